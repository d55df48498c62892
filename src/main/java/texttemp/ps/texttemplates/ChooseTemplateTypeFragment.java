/*
 * First step of template creation: the user picks a template type with radio buttons and a folder,
 * either from a spinner or by typing a new name, then taps Next. The folder list and default
 * folder arrive in the fragment arguments, and an "All" entry is shown first in the spinner. Next
 * checks the folder, maps the checked radio button to a Template.TemplateType name and starts the
 * matching detail activity for a result, with one request code per type. When that activity
 * returns RESULT_OK, the chosen folder (null for "All") is added to the returned Intent and the
 * host activity finishes with it.
 */
package texttemp.ps.texttemplates;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import texttemp.ps.texttemplates.flows.emailflow.EmailDetailActivity;
import texttemp.ps.texttemplates.flows.plaintextflow.SelectAppActivity;
import texttemp.ps.texttemplates.flows.smsflow.SMSDetailActivity;
import texttemp.ps.texttemplates.flows.whatsappflow.WhatsAppDetailActivity;
import texttemp.ps.texttemplates.modelv3.Template;

public class ChooseTemplateTypeFragment extends Fragment {
    private static final String FOLDER_LIST = "folder_list";
    private static final String DEFAULT_FOLDER = "default_folder";
    /**
     * Key for the folder choice saved in onSaveInstanceState; it may hold a spinner item or typed
     * text.
     */
    private static final String FOLDER_SELECTION = "folder_selection";
    /**
     * Spinner label meaning no folder; onActivityResult turns it into a null folder name.
     */
    private static final String ALL_TEMPLATES = "All";

    /**
     * Request codes for startActivityForResult, one per template type; onActivityResult handles
     * all four the same way.
     */
    private static final int PLAIN_TEXT_FLOW = 1;
    private static final int WHATSAPP_FLOW = 2;
    private static final int SMS_FLOW = 3;
    private static final int EMAIL_FLOW = 4;

    /**
     * Kept so getSelectedTemplateType can look up the checked radio button after onCreateView
     * returns.
     */
    private RadioGroup radioGroup;
    private View view;
    private Spinner folderSpinner;
    private EditText folderEditText;

    /**
     * The inputs go in the arguments Bundle so they survive recreation; folders may be null, and a
     * null defaultFolder means "All".
     */
    public static ChooseTemplateTypeFragment newInstance(ArrayList<String> folders, String defaultFolder) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(FOLDER_LIST, folders);
        bundle.putString(DEFAULT_FOLDER, defaultFolder);
        ChooseTemplateTypeFragment fragment = new ChooseTemplateTypeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);    // We have a menu item
        view = inflater.inflate(R.layout.fragment_select_template_type, container, false);  // Inflate the layout

        // Grab UI elements from view
        radioGroup = view.findViewById(R.id.templateTypeRadioGroup);
        folderSpinner = view.findViewById(R.id.folderSelectionSpinner);
        folderEditText = view.findViewById(R.id.newFolderEditText);

        // Set folder spinner selection to preselected folder name, as well as "All" option
        Bundle extras = getArguments();
        // The cast is unchecked; a missing list becomes empty, which leaves only "All" in the
        // spinner.
        List<String> folderList = (List<String>) extras.getSerializable(FOLDER_LIST);
        if (folderList == null) {
            folderList = new ArrayList<>();
        }
        // Index 0 is always "All", so each real folder sits one place later. The lookup below must
        // run after this insert, which goes into a copy so the arguments keep the plain folders.
        folderList = new ArrayList<>(folderList);
        folderList.add(0, ALL_TEMPLATES);   // "All" is special because it is not a folder, it is all templates
        String defaultFolder = extras.getString(DEFAULT_FOLDER);
        // With no default, "All" at index 0 is preselected.
        defaultFolder = defaultFolder == null ? ALL_TEMPLATES : defaultFolder;
        // Example: folders [Work, Home] with default Home give the list [All, Work, Home] and
        // index 2. An unknown name gives -1, and the spinner stays on its first item, All.
        int defaultFolderIndex = folderList.indexOf(defaultFolder);
        ArrayAdapter folderSpinnerAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item,
                folderList);
        folderSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        folderSpinner.setAdapter(folderSpinnerAdapter);
        // The listener does nothing; getFolderSelection reads the selection only when it is
        // needed.
        folderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        if (defaultFolderIndex >= 0) {
            folderSpinner.setSelection(defaultFolderIndex);
        }

        // If activity dies, then restore folder selection dropdown
        if (savedInstanceState != null) {
            String saveFolderName = savedInstanceState.getString(FOLDER_SELECTION, null);
            if (saveFolderName != null) {
                restoreFolderSelection(saveFolderName, folderList);
            }
        }

        // Prevents keyboard from opening automatically
        folderEditText.clearFocus();

        return view;
    }

    /**
     * Set dropdown folder selection to the correct folder from after parent activity dies
     */
    private void restoreFolderSelection(String selectedFolderName, List<String> folderList) {
        // A saved name found in the list goes back to the spinner, otherwise into the text field.
        // Example: saved "Travel" with list [All, Work] is restored as typed text. A typed name
        // equal to an existing folder comes back as a spinner choice, which getFolderSelection
        // reads as the same string.
        int selectedFolderIdx = folderList.indexOf(selectedFolderName);
        if (selectedFolderIdx != -1) {
            folderSpinner.setSelection(selectedFolderIdx);
        } else {
            folderEditText.setText(selectedFolderName);
        }
    }

    /**
     * Add the action bar item for this fragment
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the Next action handled in onOptionsItemSelected; this is only called because
        // onCreateView calls setHasOptionsMenu(true).
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.action_next, menu);
    }

    /**
     * Get enum representation of current template type selection
     */
    private String getSelectedTemplateType() {
        // Expects one button to be checked; its id is mapped to the enum name string that nextFlow
        // compares against.
        RadioButton radioButton = view.findViewById(radioGroup.getCheckedRadioButtonId());
        switch (radioButton.getId()) {
            case R.id.plainTextRadioButton:
                return Template.TemplateType.PLAIN_TEXT.name();
            case R.id.smsRadioButton:
                return Template.TemplateType.SMS.name();
            case R.id.whatsappRadioButton:
                return Template.TemplateType.WHATSAPP.name();
            case R.id.emailRadioButton:
                return Template.TemplateType.EMAIL.name();
            default:
                // Can't happen
                Log.e("TEXT_TEMP", "Invalid radio button selected");
                return null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nextButton:
                // Typed text wins over the spinner; null comes back only if both are empty.
                String folder = getFolderSelection();
                if (folder == null) {
                    Toast.makeText(getContext(), "Please select a folder or enter " +
                            "the name for a new folder", Toast.LENGTH_SHORT).show();
                    return true;
                }
                // The match is exact and case-sensitive, so "Favourites" is refused but
                // "favourites" passes.
                if ("Favourites".equals(folder)) {
                    Toast.makeText(getContext(), "Folder may not be named \"" +
                            folder + "\"", Toast.LENGTH_SHORT).show();
                    return true;
                }
                String templateType = getSelectedTemplateType();
                // A null type leaves the user on this screen; true is returned either way to mark
                // the click as handled.
                if (templateType != null)
                    nextFlow(templateType);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * @return Return the String representation of the selected folder
     */
    private String getFolderSelection() {
        // Blank or whitespace-only text falls back to the spinner item, so typing "  " selects the
        // spinner folder, while non-blank text is returned untrimmed, spaces included.
        String selected = null;
        if (folderEditText.getText() != null) {
            selected = folderEditText.getText().toString();
        }
        if (selected == null || selected.trim().equals("")) {
            selected = null;
            Object item = folderSpinner.getSelectedItem();
            if (item != null) {
                selected = item.toString();
            }
        }
        return selected;
    }

    /**
     * Save the folder selection, for when the activity or fragment gets killed
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the folder selection
        String selected = getFolderSelection();
        // Stores null when nothing is chosen; onCreateView then skips the restore.
        outState.putString(FOLDER_SELECTION, selected);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only these four request codes are handled here; a cancelled flow leaves this screen open
        // so the user can pick again.
        switch (requestCode) {
            case PLAIN_TEXT_FLOW:   // Fall through
            case WHATSAPP_FLOW:     // Fall through
            case SMS_FLOW:          // Fall through
            case EMAIL_FLOW:        // Fall through
                if (resultCode == Activity.RESULT_OK) {
                    String folderName = getFolderSelection();
                    // "All" is not a real folder, so it is sent as null.
                    if (folderName != null && folderName.equals(ALL_TEMPLATES))
                        folderName = null;
                    // The folder goes under "folder_name" in the detail flow's own result Intent,
                    // which then becomes this activity's result.
                    data.putExtra("folder_name", folderName);
                    getActivity().setResult(resultCode, data);
                    getActivity().finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Handle the next flow depending on template type
     *
     * @param templateType A string of one of the enum elements from Template.TemplateType
     */
    private void nextFlow(String templateType) {
        // Only plain text needs the list of apps that accept a text share, passed on to
        // SelectAppActivity; the other types open their detail screens directly.
        if (templateType.equals(Template.TemplateType.PLAIN_TEXT.name())) {    // Plain text flow
            List<List<String>> appLabels = getPackageAndAppName();
            Intent nextIntent = SelectAppActivity.newIntent(getContext(), templateType, appLabels);
            startActivityForResult(nextIntent, PLAIN_TEXT_FLOW);
            return;
        }
        if (templateType.equals(Template.TemplateType.EMAIL.name())) {
            Intent emailIntent = EmailDetailActivity.newIntent(getContext());
            startActivityForResult(emailIntent, EMAIL_FLOW);
            return;
        }
        if (templateType.equals(Template.TemplateType.SMS.name())) {
            Intent smsIntent = SMSDetailActivity.newIntent(getContext());
            startActivityForResult(smsIntent, SMS_FLOW);
            return;
        }
        if (templateType.equals(Template.TemplateType.WHATSAPP.name())) {
            Intent whatsAppIntent = WhatsAppDetailActivity.newIntent(getContext());
            startActivityForResult(whatsAppIntent, WHATSAPP_FLOW);
            return;
        }

        // Can't get here
        Log.e("TEXT_TEMPLATES", "Invalid template type");
    }

    private List<List<String>> getPackageAndAppName() {
        // Get the app names
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, "Hello world");
        PackageManager manager = getActivity().getPackageManager();

        return getIntentPackageDetails(intent, manager);
    }

    // Returns List<List<String appName, String packageName>>
    public static List<List<String>> getIntentPackageDetails(Intent intent, PackageManager manager) {

        List<List<String>> intentList = new ArrayList<>();
        // Flags 0 add no filter such as MATCH_DEFAULT_ONLY.
        List<ResolveInfo> resolveInfos = manager.queryIntentActivities(intent, 0);

        for (int i = 0; i < resolveInfos.size(); i++) {
            // Each entry is a two-item list [app label, package name]; an app with several
            // matching activities appears once per activity.
            String name = resolveInfos.get(i).loadLabel(manager).toString();
            String packageName = resolveInfos.get(i).activityInfo.packageName;
            intentList.add(Arrays.asList(name, packageName));
        }

        return intentList;
    }

}
