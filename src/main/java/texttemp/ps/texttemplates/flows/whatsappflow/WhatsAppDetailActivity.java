/*
 * Hosts the WhatsApp template editor and chooses, from the launch intent's extras, between editing
 * an existing template and starting a blank one. The newIntent factories write those extras, and
 * init sets openForEdit only when all four keys are present. createFragment then reads the flag
 * and forwards the values to WhatsAppDetailFragment, which applies the same key test to its own
 * arguments.
 */
package texttemp.ps.texttemplates.flows.whatsappflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.UUID;

import texttemp.ps.texttemplates.SingleFragmentActivity;

public class WhatsAppDetailActivity extends SingleFragmentActivity {


    private static final String TITLE = "TITLE";
    private static final String NUMBER = "NUMBER";
    private static final String CONTENT = "CONTENT";
    private static final String TEMPLATE_ID = "TEMPLATE_ID";
    private boolean openForEdit;


    public static Intent newIntent(Context context) {
        return new Intent(context, WhatsAppDetailActivity.class);
    }

    /**
     * TEMPLATE_ID is written only for a non-null id. Without it, init chooses new-template mode
     * even though the other three extras are present.
     */
    public static Intent newIntent(Context packageContext, String title, String number, String content, UUID id) {
        Intent intent = new Intent(packageContext, WhatsAppDetailActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(NUMBER, number);
        intent.putExtra(CONTENT, content);
        if(id != null) {
            intent.putExtra(TEMPLATE_ID, id);
        }
        return intent;
    }

    @Override
    protected void init() {
        super.init();
        Intent receivedIntent = getIntent();
        Bundle extras = receivedIntent.getExtras();
        // Only the presence of each key is checked, so extras holding null values still open the
        // screen for editing.
        if(extras != null && extras.containsKey(TITLE) && extras.containsKey(NUMBER) &&
                extras.containsKey(CONTENT) && extras.containsKey(TEMPLATE_ID))
        {
            openForEdit = true;
        }
        else
        {
            openForEdit = false;
        }
    }

    @Override
    public Fragment createFragment() {
        // Depends on init having already set openForEdit; in this branch init has already
        // confirmed the extras are non-null.
        if(openForEdit) {
            Intent receivedIntent = getIntent();
            Bundle extras = receivedIntent.getExtras();
            String title = extras.getString(TITLE);
            String number = extras.getString(NUMBER);
            String content = extras.getString(CONTENT);
            UUID id = (UUID)extras.getSerializable(TEMPLATE_ID);

            return WhatsAppDetailFragment.newInstance(title,number,content,id);
        }
        else
        {
            return WhatsAppDetailFragment.newInstance();
        }
    }
}
