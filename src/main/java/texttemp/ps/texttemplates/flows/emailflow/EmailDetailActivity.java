/*
 * Hosts an EmailDetailFragment and chooses its mode from the launching Intent. The short newIntent
 * opens a blank form, while the longer one packs the subject, message, recipient lists and id so
 * the form opens for editing. init inspects the extras and sets openForEdit, and createFragment
 * then reads the same extras to build the fragment, so init must run before createFragment.
 */
package texttemp.ps.texttemplates.flows.emailflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import texttemp.ps.texttemplates.SingleFragmentActivity;

public class EmailDetailActivity extends SingleFragmentActivity {

    private static final String SUBJECT_KEY = "SUBJECT_KEY";
    private static final String MESSAGE_KEY = "MESSAGE_KEY";
    private static final String TO_KEY = "TO_KEY";
    private static final String CC_KEY = "CC_KEY";
    private static final String BCC_KEY = "BCC_KEY";
    private static final String ID_KEY = "ID_KEY";

    private boolean openForEdit;

    public static Intent newIntent(Context context){
        Intent intent = new Intent(context, EmailDetailActivity.class);
        return intent;
    }

    /**
     * Each list is copied into an ArrayList because Intent extras need a Serializable type;
     * passing a null list throws NullPointerException in the ArrayList constructor.
     */
    public static Intent newIntent(Context context,
                                   String subject,
                                   String message,
                                   List<String> toList,
                                   List<String> ccList,
                                   List<String> bccList,
                                   UUID id) {
        Intent intent = new Intent(context, EmailDetailActivity.class);

        intent.putExtra(SUBJECT_KEY, subject);
        intent.putExtra(MESSAGE_KEY, message);
        intent.putExtra(TO_KEY, new ArrayList<>(toList));
        intent.putExtra(CC_KEY, new ArrayList<>(ccList));
        intent.putExtra(BCC_KEY,new ArrayList<>(bccList));
        intent.putExtra(ID_KEY, id);

        return intent;
    }

    /**
     * Edit mode needs all six keys. containsKey only checks that a key is present, so a key put
     * with a null value still counts. An Intent from the one-argument newIntent has no extras,
     * getExtras returns null for it, and the blank form is shown.
     */
    @Override
    protected void init() {
        super.init();

        Bundle bundle = getIntent().getExtras();

        if(bundle == null){
            openForEdit = false;
        }else if(bundle.containsKey(SUBJECT_KEY) &&
                bundle.containsKey(MESSAGE_KEY) &&
                bundle.containsKey(TO_KEY) &&
                bundle.containsKey(CC_KEY) &&
                bundle.containsKey(BCC_KEY) &&
                bundle.containsKey(ID_KEY))
            openForEdit = true;
        else
            openForEdit = false;
    }

    @Override
    public Fragment createFragment() {

        Bundle bundle = getIntent().getExtras();

        if(openForEdit){
            // The message extra is handed to the fragment as its body argument.
            String subject = bundle.getString(SUBJECT_KEY);
            String message = bundle.getString(MESSAGE_KEY);
            ArrayList<String> toList = (ArrayList<String>)bundle.getSerializable(TO_KEY);
            ArrayList<String> ccList = (ArrayList<String>)bundle.getSerializable(CC_KEY);
            ArrayList<String> bccList = (ArrayList<String>)bundle.getSerializable(BCC_KEY);
            UUID id = (UUID)bundle.getSerializable(ID_KEY);

            return EmailDetailFragment.newInstance(subject,message,toList,ccList,bccList,id);
        }else {
            return EmailDetailFragment.newInstance();
        }
    }
}
