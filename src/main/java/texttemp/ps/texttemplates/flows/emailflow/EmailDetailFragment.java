/*
 * Builds a form whose mode is set by its arguments: the no-argument newInstance gives a blank
 * form, and the six-value newInstance fills the form for editing. onCreate sets openForEdit from
 * the arguments, and onCreateView inflates the fields and, in edit mode, fills them.
 * onCreateOptionsMenu picks the menu by that flag. onOptionsItemSelected reads the fields back,
 * splits and checks the address lists, and finishes the activity with the collected values as
 * extras. Recipient lists are carried as ArrayLists and shown to the user as comma-separated text.
 */
package texttemp.ps.texttemplates.flows.emailflow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.UUID;

import texttemp.ps.texttemplates.R;
import texttemp.ps.texttemplates.model.TemplatesContract;
import texttemp.ps.texttemplates.modelv3.Template;
import texttemp.ps.texttemplates.util.EmailIntentBuilder;

/**
 * Form for creating or editing an email template. The result goes back to the hosting activity as
 * an Intent with a result code: RESULT_OK for new, TemplatesContract.EDITED or DELETED otherwise.
 */
public class EmailDetailFragment extends Fragment {

    /**
     * These argument keys belong to this fragment alone; the hosting activity keeps its own keys
     * and passes its message in as BODY_KEY.
     */
    private static final String SUBJECT_KEY = "SUBJECT_KEY";
    private static final String BODY_KEY = "BODY_KEY";
    private static final String TO_KEY = "TO_KEY";
    private static final String CC_KEY = "CC_KEY";
    private static final String BCC_KEY = "BCC_KEY";
    private static final String ID_KEY = "ID_KEY";

    /**
     * Set in onCreateView and read back when a menu item is chosen, so they are only valid while
     * the view exists.
     */
    private EditText subjectEdit;
    private EditText bodyEdit;
    private EditText toEdit;
    private EditText ccEdit;
    private EditText bccEdit;

    private View view;
    /**
     * Set once in onCreate. It decides which menu is inflated, whether the fields are prefilled,
     * and whether an id and the EDITED code are returned.
     */
    private boolean openForEdit;

    public static EmailDetailFragment newInstance() {
        Bundle args = new Bundle();
        EmailDetailFragment fragment = new EmailDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static EmailDetailFragment newInstance(String subject,
                                                  String body,
                                                  ArrayList<String> toList,
                                                  ArrayList<String> ccList,
                                                  ArrayList<String> bccList,
                                                  UUID id) {
        Bundle args = new Bundle();

        args.putString(SUBJECT_KEY, subject);
        args.putString(BODY_KEY, body);
        args.putSerializable(TO_KEY, toList);
        args.putSerializable(CC_KEY, ccList);
        args.putSerializable(BCC_KEY, bccList);
        args.putSerializable(ID_KEY, id);

        EmailDetailFragment fragment = new EmailDetailFragment();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // Edit mode needs all six keys present. The blank newInstance passes an empty bundle, so
        // for it the flag stays false.
        if(bundle == null){
            openForEdit = false;
        }else if(bundle.containsKey(SUBJECT_KEY) &&
                bundle.containsKey(BODY_KEY) &&
                bundle.containsKey(TO_KEY) &&
                bundle.containsKey(CC_KEY) &&
                bundle.containsKey(BCC_KEY) &&
                bundle.containsKey(ID_KEY)) {
            openForEdit = true;
        }else{
            openForEdit = false;
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.fragment_email_details, container, false);

        subjectEdit = view.findViewById(R.id.subjectEditText);
        bodyEdit = view.findViewById(R.id.bodyEditText);
        toEdit = view.findViewById(R.id.toEditText);
        ccEdit = view.findViewById(R.id.ccEditText);
        bccEdit = view.findViewById(R.id.bccEditText);

        if(openForEdit){
            Bundle args = getArguments();

            subjectEdit.setText(args.getString(SUBJECT_KEY));
            bodyEdit.setText(args.getString(BODY_KEY));

            ArrayList<String> ccList = (ArrayList<String>) args.getSerializable(CC_KEY);
            ArrayList<String> bccList = (ArrayList<String>) args.getSerializable(BCC_KEY);
            ArrayList<String> to = (ArrayList<String>) args.getSerializable(TO_KEY);

            ccEdit.setText(listToEmailString(ccList));
            bccEdit.setText(listToEmailString(bccList));
            toEdit.setText(listToEmailString(to));
        }

        return view;
    }

    /**
     * Joins addresses with a comma and a space and leaves no separator after the last one, so a,
     * b, c gives a, b, c as one string. A null or empty list gives an empty string.
     */
    private String listToEmailString(ArrayList<String> list){
        if(list == null || list.size() == 0){
            return "";
        }else {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < list.size() - 1; i++) {
                builder.append(list.get(i));
                builder.append(", ");
            }
            builder.append(list.get(list.size() - 1));
            return builder.toString();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        if(openForEdit){
            inflater.inflate(R.menu.edit_template_menu, menu);
        }else {
            inflater.inflate(R.menu.save_menu, menu);
        }
    }

    /**
     * Splits on commas, trims each part and drops blank parts, so the input a, ,b gives two
     * entries. An empty field gives an empty list, because split returns a single empty piece,
     * which is dropped.
     */
    private ArrayList<String> strCommaSeparate(String str){
        String[] strings = str.split(",");
        ArrayList<String> strList = new ArrayList<>();

        for (int i = 0; i < strings.length; i++) {
            strings[i] = strings[i].trim();

            if(!strings[i].equals("")){
                strList.add(strings[i]);
            }
        }

        return strList;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every handled item returns true so the menu event is consumed; the save branch returns
        // true even when validation stops it.
        switch (item.getItemId()){

            case R.id.newListItemSaveButton:

                String subject = subjectEdit.getText().toString();
                String body = bodyEdit.getText().toString();

                String ccList = ccEdit.getText().toString();
                String bccList = bccEdit.getText().toString();
                String toList = toEdit.getText().toString();

                // A blank or whitespace-only subject keeps the form open and shows a message.
                // Otherwise the subject becomes the template name in the result.
                if(!subject.trim().equals("")) {
                    String templateType = Template.TemplateType.EMAIL.name();
                    Intent intent = new Intent();

                    intent.putExtra("TEMPLATE_TYPE", templateType);
                    intent.putExtra("TEMPLATE_NAME", subject);
                    intent.putExtra("MESSAGE", body);

                    ArrayList<String> ccEmailList = strCommaSeparate(ccList);
                    ArrayList<String> bccEmailList = strCommaSeparate(bccList);
                    ArrayList<String> toEmailList = strCommaSeparate(toList);

                    // All three lists are checked before any result is set, so a single bad
                    // address leaves the form open and sends nothing back to the caller.
                    try {
                        checkListForEmail(ccEmailList);
                        checkListForEmail(bccEmailList);
                        checkListForEmail(toEmailList);
                    }catch (IllegalArgumentException e){
                        Log.e("TEXT_TEMP",e.toString());
                        Toast.makeText(getContext(), "Email format incorrect", Toast.LENGTH_SHORT).show();
                        return true;
                    }


                    // The lists go in as ArrayLists, so the caller reads them back as Serializable
                    // extras.
                    intent.putExtra("CC", ccEmailList);
                    intent.putExtra("BCC", bccEmailList);
                    intent.putExtra("TO", toEmailList);


                    //if the template is for edit then we should also return the id
                    //along with the result code
                    //this also means we have to communicate all the other attributes
                    //back so it can be updated.
                    if(openForEdit){
                        // The arguments are non-null here, since openForEdit only became true
                        // after all the keys were found in them.
                        Bundle bundle = getArguments();
                        UUID id = (UUID)bundle.getSerializable(ID_KEY);
                        intent.putExtra("UUID", id);

                        // EDITED marks an edit. It is distinct from RESULT_OK (-1) and
                        // RESULT_CANCELED (0), so the caller can tell edit from create.
                        getActivity().setResult(TemplatesContract.EDITED, intent);
                    }else {
                        getActivity().setResult(Activity.RESULT_OK, intent);
                    }

                    // finish hands the result that was set to the activity that started the host,
                    // if it was started for a result.
                    getActivity().finish();

                }else if(subject.trim().equals("")){
                    Toast.makeText(getContext(), "Subject cannot be empty", Toast.LENGTH_SHORT).show();
                }

                return true;
            // In a blank form the id argument is absent, so the returned UUID extra would be null.
            case R.id.newListItemDeleteButton:
                Intent intent = new Intent();
                Bundle bundle = getArguments();
                UUID id = (UUID)bundle.getSerializable(ID_KEY);

                intent.putExtra("UUID", id);
                // DELETED marks a delete; only the id is returned.
                getActivity().setResult(TemplatesContract.DELETED, intent);
                getActivity().finish();
                return true;
            default:
                // Other items fall through to the Fragment default, which reports them as not
                // handled.
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Passes each address to EmailIntentBuilder.checkEmail; an IllegalArgumentException from it
     * propagates to onOptionsItemSelected, which then shows the format error. An empty list makes
     * no calls.
     */
    private void checkListForEmail(ArrayList<String> emails){
        EmailIntentBuilder builder = EmailIntentBuilder.from(getContext());

        for (String email : emails){
            builder.checkEmail(email);
        }
    }

}
