/*
 * Edits a WhatsApp template's title, number and message and returns them to the starting activity
 * through setResult. newInstance stores the values as arguments, and onCreate turns them into the
 * openForEdit flag and the prefill fields. onCreateView then fills the EditTexts and attaches a
 * contacts picker whose chosen number is cleaned and written into the number field by
 * onActivityResult. On save the flag decides between RESULT_OK for a new template and EDITED
 * carrying the UUID, and delete returns DELETED with the same id.
 */
package texttemp.ps.texttemplates.flows.whatsappflow;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import java.util.UUID;

import texttemp.ps.texttemplates.R;
import texttemp.ps.texttemplates.model.TemplatesContract;
import texttemp.ps.texttemplates.modelv3.Template;

public class WhatsAppDetailFragment extends Fragment {


    private static final String TITLE = "TITLE";
    private static final String NUMBER = "NUMBER";
    private static final String CONTENT = "CONTENT";
    private static final String TEMPLATE_ID = "TEMPLATE_ID";
    /**
     * Matches the contacts pick launched from the button with the branch in onActivityResult that
     * reads it.
     */
    private static final int CONTACTS_REQUEST_CODE = 1;

    private EditText numberEdit;
    private EditText titleEdit;
    private EditText contentEdit;
    private View view;


    /**
     * Copied from the arguments only in edit mode, and used once to prefill the EditTexts in
     * onCreateView.
     */
    private String number;
    private String title;
    private String content;
    /**
     * Set in onCreate and read by onCreateView, onCreateOptionsMenu and the save branch, so all
     * three agree on the mode.
     */
    private boolean openForEdit;
    /**
     * Sent back under the UUID extra on save in edit mode and on delete; stays null for a new
     * template.
     */
    private UUID id;


    public WhatsAppDetailFragment() {
        // Required empty public constructor
    }

    /**
     * With no keys in the arguments, onCreate sets openForEdit to false and the form starts blank.
     */
    public static WhatsAppDetailFragment newInstance() {

        Bundle args = new Bundle();

        WhatsAppDetailFragment fragment = new WhatsAppDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static WhatsAppDetailFragment newInstance(String title, String number, String content, UUID id) {
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(NUMBER, number);
        args.putString(CONTENT, content);

        // A null id leaves out TEMPLATE_ID, which alone makes onCreate choose new-template mode
        // despite the other values.
        if(id != null) {
            args.putSerializable(TEMPLATE_ID, id);
        }

        WhatsAppDetailFragment fragment = new WhatsAppDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The mode depends on which keys exist, not on their values, so null strings under the
        // keys still mean edit mode.
        if(arguments != null && arguments.containsKey(TITLE) && arguments.containsKey(NUMBER) &&
                arguments.containsKey(CONTENT)   && arguments.containsKey(TEMPLATE_ID))
        {
            openForEdit = true;
        }
        else
        {
            openForEdit = false;
        }

        if(openForEdit)
        {
            title = arguments.getString(TITLE);
            number = arguments.getString(NUMBER);
            content = arguments.getString(CONTENT);
            // Edit mode already guarantees this key, so the else branch is not reached from here.
            if(arguments.containsKey(TEMPLATE_ID))
            {
                id = (UUID)arguments.getSerializable(TEMPLATE_ID);
            }
            else
            {
                id = null;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without this call the fragment's menu would not be inflated and the save and delete
        // items would not show.
        setHasOptionsMenu(true);

        view =  inflater.inflate(R.layout.fragment_whatsapp_details, container, false);

        numberEdit = view.findViewById(R.id.phoneNumberEdit);
        titleEdit = view.findViewById(R.id.entryTitleEditText);
        contentEdit = view.findViewById(R.id.entryContentEditText);
        // Only edit mode overwrites the fields; a new template keeps the layout's initial
        // contents.
        if(openForEdit)
        {
            numberEdit.setText(number);
            titleEdit.setText(title);
            contentEdit.setText(content);
        }

        View contactsButton = view.findViewById(R.id.pickFromContactsButton);
        contactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the contacts picker filtered to phone entries; its result returns to
                // onActivityResult with CONTACTS_REQUEST_CODE.
                Uri uri = Uri.parse("content://contacts");
                Intent intent = new Intent(Intent.ACTION_PICK, uri);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, CONTACTS_REQUEST_CODE);
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode ==CONTACTS_REQUEST_CODE) {

            // A cancelled pick leaves the number field unchanged.
            if (resultCode == Activity.RESULT_OK)  {

                Cursor cursor = null;
                // getData() method will have the Content Uri of the selected contact
                Uri uri = data.getData();

                //Query the content uri
                cursor = getActivity().getContentResolver().query(uri, new String[]{ ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, null,null,null);

                try {
                    // Set the value to the textviews
                    cursor.moveToFirst();
                    // Reads the number column from the first row only; the picked contact's number
                    // replaces the current field text.
                    String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Drops every plus sign, space and hyphen, so "+1 555-0100" becomes
                    // "15550100".
                    number = number.replaceAll("\\+| |-","");
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    numberEdit.setText(number);
                }
                finally {
                    // Runs even when a column read fails, so the cursor is always closed.
                    cursor.close();
                }
            }

        }
        // Forwards each result to the base class after any handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The edit menu carries the delete item handled in onOptionsItemSelected; new templates
        // get only the save menu.
        if(openForEdit)
        {
            inflater.inflate(R.menu.edit_template_menu, menu);
        }
        else
        {
            inflater.inflate(R.menu.save_menu, menu);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.newListItemSaveButton:

                String newEntryTitle = titleEdit.getText().toString();
                String newEntryMessage = contentEdit.getText().toString();
                String newEntryPhoneNumber = numberEdit.getText().toString();

                // Trimming first makes whitespace-only input fail the check, just like empty
                // input.
                if(newEntryTitle == null || newEntryTitle.trim().equals("") || newEntryMessage == null || newEntryMessage.trim().equals("") ||
                        newEntryPhoneNumber.trim().equals("")){

                    // Shows a single toast for the first empty field in the order title, contents,
                    // number. For example, a blank title and blank number show only "Title cannot
                    // be empty", and the screen stays open.
                    if (newEntryTitle.trim().equals("")) {
                        Toast.makeText(getContext(), "Title cannot be empty", Toast.LENGTH_SHORT).show();
                    } else if (newEntryMessage.trim().equals("")) {
                        Toast.makeText(getContext(), "Contents cannot be empty", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), "Number cannot be empty", Toast.LENGTH_SHORT).show();
                    }

                }
                else
                {
                    // Marks the result as a WhatsApp template for the receiver.
                    String templateType = Template.TemplateType.WHATSAPP.name();

                    Intent data = new Intent();
                    // These extra keys, together with result codes EDITED and DELETED, are what the
                    // starting activity reads back. The codes are distinct from RESULT_OK (-1) and
                    // RESULT_CANCELED (0).
                    data.putExtra("TEMPLATE_TYPE", templateType);
                    data.putExtra("TEMPLATE_NAME", newEntryTitle);
                    data.putExtra("MESSAGE", newEntryMessage);
                    data.putExtra("NUMBER", newEntryPhoneNumber);

                    // Edit mode adds the UUID and uses EDITED so the receiver updates the existing
                    // entry; otherwise RESULT_OK signals a new one.
                    if (openForEdit) {
                        data.putExtra("UUID", id);
                        // result code for an updated item
                        getActivity().setResult(TemplatesContract.EDITED, data);
                    } else {
                        getActivity().setResult(Activity.RESULT_OK, data);
                    }
                    // Closes the screen so the result set just above reaches the starting
                    // activity.
                    getActivity().finish();
                }
                return true;
            case R.id.newListItemDeleteButton:
                Intent deleteData = new Intent();
                // Returns the stored id so the receiver can remove the matching entry.
                deleteData.putExtra("UUID", id);
                // result code for a deleted item
                getActivity().setResult(TemplatesContract.DELETED, deleteData);
                getActivity().finish();
                return true;


            default:
                // Items not handled here go to the default handling.
                return super.onOptionsItemSelected(item);
        }


    }


}
