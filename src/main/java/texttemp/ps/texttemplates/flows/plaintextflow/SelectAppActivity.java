/*
 * Builds the launch intent for the app-picking screen and hands its data to SelectAppFragment.
 * Callers pass (app name, package name) pairs, which are grouped into a map from each package name
 * to the app names sharing it and stored as a serializable extra, optionally with a type string.
 * init reads that map back into a field, and createFragment passes the field and the type to the
 * fragment, so init must run before createFragment or the fragment gets null.
 */
package texttemp.ps.texttemplates.flows.plaintextflow;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import texttemp.ps.texttemplates.SingleFragmentActivity;

public class SelectAppActivity extends SingleFragmentActivity {

    private static final String TYPE_KEY = "TYPE_KEY";
    private static final String APP_AND_PACKAGE = "APP_AND_PACKAGE";
    private HashMap<String, ArrayList<String>> appAndPackage;


    public static Intent newIntent(Context context, List<List<String>> appAndPackageList){
        Intent intent = new Intent(context, SelectAppActivity.class);
        intent.putExtra(APP_AND_PACKAGE, createPackageAppMap(appAndPackageList));
        return intent;
    }

    /**
     * Same as the overload above plus the type; with the other overload TYPE_KEY is absent and
     * createFragment passes a null type.
     */
    public static Intent newIntent(Context context, String type, List<List<String>> appAndPackageList){
        Intent intent = new Intent(context, SelectAppActivity.class);
        intent.putExtra(APP_AND_PACKAGE, createPackageAppMap(appAndPackageList));
        intent.putExtra(TYPE_KEY, type);
        return intent;
    }

    @Override
    protected void init() {
        super.init();
        // The unchecked cast holds because createPackageAppMap always builds a HashMap whose
        // values are ArrayLists.
        appAndPackage = (HashMap<String, ArrayList<String>>) getIntent().getSerializableExtra(APP_AND_PACKAGE);
    }

    @Override
    public Fragment createFragment() {
        String type = getIntent().getStringExtra(TYPE_KEY);
        return SelectAppFragment.getInstance(type, appAndPackage);
    }

    // Each pair holds the app name at index 0 and the package name at index 1
    private static HashMap<String, ArrayList<String>> createPackageAppMap(List<List<String>> appAndPackageList){
        HashMap<String, ArrayList<String>> map = new HashMap<>();
        // Example: [[Chat, com.a], [Chat Lite, com.a], [Mail, com.b]] gives {com.a: [Chat, Chat
        // Lite], com.b: [Mail]}; names keep input order, a repeated pair adds a repeated name, and
        // a pair shorter than two throws.
        for(List<String> pair: appAndPackageList) {
            String packName = pair.get(1);
            String appName = pair.get(0);
            if (map.containsKey(packName)) {
                ArrayList<String> list = map.get(packName);
                list.add(appName);
            } else {
                ArrayList<String> list = new ArrayList<>();
                list.add(appName);
                map.put(packName, list);
            }
        }
        return map;
    }
}
