/*
 * Collects a template title and content and returns them to the hosting activity as its result.
 * onCreate decides edit mode from the arguments; edit mode pre-fills both fields and inflates a
 * different menu. Saving checks both fields are non-empty, copies type, package and app name from
 * the arguments into a result intent, and ends the activity with RESULT_OK for a new template or
 * EDITED plus the UUID for an edit. The delete item returns DELETED with the UUID.
 */
package texttemp.ps.texttemplates.flows.plaintextflow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

/**
 * A fragment specialising in input of title and content.
 * It either takes input for a new template or edits an existing one.
 *
 *  Types of input can be decided from the bundle arguments
 *
 */

public class TitleContentFragment extends Fragment {

    private static final String PACKAGE_NAME = "PACKAGE_NAME";
    private static final String APP_NAME = "APP_NAME";
    private static final String TYPE_KEY = "TYPE_KEY";
    private static final String TITLE = "TITLE";
    private static final String CONTENT = "CONTENT";
    private static final String TEMPLATE_ID = "TEMPLATE_ID";

    private View view;
    private EditText titleEdit;
    private EditText contentEdit;
    private boolean openForEdit; // Whether to open it in edit mode or in fresh state

    public static TitleContentFragment newInstance(String type, String packageName, String appName){
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_KEY, type);
        bundle.putString(PACKAGE_NAME, packageName);
        bundle.putString(APP_NAME, appName);
        TitleContentFragment titleContentFragment = new TitleContentFragment();
        titleContentFragment.setArguments(bundle);
        return titleContentFragment;
    }

    public static TitleContentFragment newInstance(String type, String packageName, String appName, String title, String content, UUID templateId){
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_KEY, type);
        bundle.putString(PACKAGE_NAME, packageName);
        bundle.putString(APP_NAME, appName);
        bundle.putString(TITLE, title);
        bundle.putString(CONTENT, content);
        bundle.putSerializable(TEMPLATE_ID, templateId);

        TitleContentFragment titleContentFragment = new TitleContentFragment();
        titleContentFragment.setArguments(bundle);

        return titleContentFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Check to tell if the fragment is open in new state or edit mode
        Bundle extras = getArguments();
        // Matches the test in TitleContentActivity.createFragment; the six-argument newInstance
        // always adds all three keys, even for null values.
        if(extras.containsKey(TITLE) && extras.containsKey(CONTENT) && extras.containsKey(TEMPLATE_ID)){
            openForEdit = true;
        } else {
            openForEdit = false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // onCreateOptionsMenu relies on openForEdit, which onCreate has already set by this point.
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.new_list_item_fragment_layout,container, false);

        titleEdit = view.findViewById(R.id.entryTitleEditText);
        contentEdit = view.findViewById(R.id.entryContentEditText);

        if(openForEdit){
            Bundle bundle = getArguments();
            titleEdit.setText(bundle.getString(TITLE));
            contentEdit.setText(bundle.getString(CONTENT));
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Edit mode uses edit_template_menu; new templates get save_menu, and both are handled by
        // the one onOptionsItemSelected below.
        if(openForEdit) {
            inflater.inflate(R.menu.edit_template_menu, menu);
            return;
        }
        inflater.inflate(R.menu.save_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.newListItemSaveButton:
                String title = titleEdit.getText().toString();
                String content = contentEdit.getText().toString();
                // Only an exact empty string is rejected, so "  " passes; the title is checked
                // first, so if both are empty only the title toast shows and the screen stays
                // open.
                if(title == null || title.equals("")){
                    Toast.makeText(getContext(), "Title cannot be empty", Toast.LENGTH_SHORT).show();
                } else if(content ==null || content.equals("")){
                    Toast.makeText(getContext(), "Contents cannot be empty", Toast.LENGTH_SHORT).show();
                } else {
                    // Get the type of template, package name and app name from the bundle and return them to the calling activity
                    String packageName = getArguments().getString(PACKAGE_NAME);
                    String appName = getArguments().getString(APP_NAME);
                    String type = getArguments().getString(TYPE_KEY);
                    Intent intent = new Intent();
                    // The caller reads these literal keys, which differ from the argument keys
                    // except PACKAGE_NAME and APP_NAME.
                    intent.putExtra("TEMPLATE_TYPE", type);
                    intent.putExtra("TEMPLATE_NAME", title);
                    intent.putExtra("MESSAGE", content);
                    intent.putExtra("PACKAGE_NAME", packageName);
                    intent.putExtra("APP_NAME", appName);

                    // The caller tells results apart by code: RESULT_OK creates, EDITED edits the
                    // template with this UUID, and DELETED deletes it.
                    if(openForEdit){
                        // TEMPLATE_ID is guaranteed only in edit mode, which this branch requires.
                        UUID uuid = (UUID) getArguments().getSerializable(TEMPLATE_ID);
                        intent.putExtra("UUID", uuid);
                        getActivity().setResult(TemplatesContract.EDITED, intent);
                    } else {
                        // The default CREATION of the template
                        getActivity().setResult(Activity.RESULT_OK, intent);
                    }
                    // setResult must precede finish; SelectAppFragment.onActivityResult then
                    // forwards the same code and data further up.
                    getActivity().finish();
                }
                return true;
            case R.id.newListItemDeleteButton:
                // Reads the id supplied through the edit-mode arguments, the same one sent back on
                // an edited save.
                UUID uuid = (UUID) getArguments().getSerializable(TEMPLATE_ID);
                Intent intent = new Intent();
                intent.putExtra("UUID", uuid);
                getActivity().setResult(TemplatesContract.DELETED, intent);
                getActivity().finish();
                return true;
        }
        // Items not matched above, such as navigation items, go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
