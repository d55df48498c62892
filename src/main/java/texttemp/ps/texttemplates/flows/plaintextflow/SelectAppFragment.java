package texttemp.ps.texttemplates.flows.plaintextflow;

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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.HashMap;

import texttemp.ps.texttemplates.R;

/**
 * Takes input from the user about which app a template is meant for.
 * The "Select while sending" option leaves the app unset.
 *
 * Input : Names of the apps and their corresponding package names
 */

public class SelectAppFragment extends Fragment {

    private static final String APP_AND_PACKAGE = "APP_AND_PACKAGE";
    private static final String TYPE_KEY = "TYPE_KEY";
    /**
     * Tag of the "Select while sending" button. A package named exactly this would be read as
     * "select later".
     */
    private final String SELECT_LATER_TAG = "SELECT_LATER";
    /**
     * Request code that marks results coming back from TitleContentActivity.
     */
    private static final int TITLE_CONTENT_CODE = 1;
    private HashMap<String, ArrayList<String>> packageToAppNames;
    private RadioGroup radioGroup;
    private View view;

    public static SelectAppFragment getInstance(HashMap<String, ArrayList<String>> appAndPackage){
        Bundle bundle = new Bundle();
        bundle.putSerializable(APP_AND_PACKAGE, appAndPackage);

        SelectAppFragment selectAppFragment = new SelectAppFragment();
        selectAppFragment.setArguments(bundle);

        return selectAppFragment;
    }

    public static SelectAppFragment getInstance(String type, HashMap<String, ArrayList<String>> appAndPackage){
        Bundle bundle = new Bundle();
        bundle.putSerializable(APP_AND_PACKAGE, appAndPackage);
        bundle.putString(TYPE_KEY, type);

        SelectAppFragment selectAppFragment = new SelectAppFragment();
        selectAppFragment.setArguments(bundle);

        return selectAppFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreateView iterates this map, so the fragment must be built through a getInstance with
        // a non-null map.
        packageToAppNames = (HashMap<String, ArrayList<String>>) getArguments().getSerializable(APP_AND_PACKAGE);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_next, menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result code, including a cancel or the custom codes EDITED and DELETED from
        // TitleContentFragment, is forwarded unchanged and closes this screen too.
        if(requestCode == TITLE_CONTENT_CODE){
            // Return the result directly to the calling activity
            // Set the result code further up as well to have it cascade to the main activity
            getActivity().setResult(resultCode, data);
            getActivity().finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.nextButton:
                // Call the title content activity with the app to be sent to
                // Take another input (title and content) and return
                RadioButton radioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                String packageName = (String)radioButton.getTag();
                String appName;
                // "Select later" sends a null package and a null app name to TitleContentActivity.
                if(packageName.equals(SELECT_LATER_TAG)){
                    packageName = appName = null;
                } else {
                    // Several apps under one package are joined, e.g. "A / B".
                    appName = appendAppNames(packageToAppNames.get(packageName));
                }
                startActivityForResult(TitleContentActivity.newIntent(getContext(), getArguments().getString(TYPE_KEY), packageName, appName), TITLE_CONTENT_CODE);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_select_app, container, false);

        radioGroup = view.findViewById(R.id.selectAppRadioGroup);

        // Add the current set of radio buttons
        int id = 1;

        // Add the default button for "select while sending"
        RadioButton radioButton = (RadioButton)inflater.inflate(R.layout.app_entry, radioGroup, false);
        radioButton.setId(id++);
        radioButton.setTag(SELECT_LATER_TAG);
        radioButton.setText("Select while sending");
        radioButton.setChecked(true);
        radioGroup.addView(radioButton);

        // HashMap iteration order is unspecified, so the order of the buttons is not stable.
        for(String packageName: packageToAppNames.keySet()){
            radioButton = (RadioButton)inflater.inflate(R.layout.app_entry, radioGroup, false);
            radioButton.setId(id++);
            radioButton.setTag(packageName);
            // Label example: apps [A, B] under com.x give "A / B" on one line and "(com.x)" below.
            radioButton.setText(appendAppNames(packageToAppNames.get(packageName)) + "\n(" + packageName + ")");
            radioGroup.addView(radioButton);
        }

        return view;
    }

    private String appendAppNames(ArrayList<String> appNames){
        // A missing or empty list yields an empty name rather than throwing.
        if(appNames == null || appNames.size() == 0){
            Log.e("TEXT_TEMP", "AppNames list is either null or empty");
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        // A separator follows every name but the last: [A, B, C] gives "A / B / C".
        for(int i = 0; i < appNames.size() - 1; ++i){
            stringBuilder.append(appNames.get(i)).append(" / ");
        }
        stringBuilder.append(appNames.get(appNames.size() - 1));

        return stringBuilder.toString();
    }
}
