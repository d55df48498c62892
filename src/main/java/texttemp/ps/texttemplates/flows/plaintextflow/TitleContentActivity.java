/*
 * Launches the title and content screen, carrying the type, package name and app name as extras.
 * The seven-argument overload also carries a title, content and template id, and those three
 * extras switch the hosted fragment into edit mode. init copies the three shared extras into
 * fields, and createFragment picks the matching TitleContentFragment factory from them.
 */
package texttemp.ps.texttemplates.flows.plaintextflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.UUID;

import texttemp.ps.texttemplates.SingleFragmentActivity;

/**
 * Hosts a fragment with 2 text inputs.
 * It takes a template title and content as an input,
 * either for a new template or for editing an existing one.
 */

public class TitleContentActivity extends SingleFragmentActivity {

    private static final String PACKAGE_NAME = "PACKAGE_NAME";
    private static final String APP_NAME = "APP_NAME";
    private static final String TYPE_KEY = "TYPE_KEY";
    private static final String TITLE = "TITLE";
    private static final String CONTENT = "CONTENT";
    private static final String TEMPLATE_ID = "TEMPLATE_ID";

    private String packageName;
    private String appName;
    private String type;

    /**
     * packageName and appName may be null, as SelectAppFragment sends for "Select while sending";
     * putExtra still adds the keys.
     */
    public static Intent newIntent(Context context, String type,  String packageName, String appName) {
        Intent intent = new Intent(context, TitleContentActivity.class);
        intent.putExtra(PACKAGE_NAME, packageName);
        intent.putExtra(APP_NAME, appName);
        intent.putExtra(TYPE_KEY, type);
        return intent;
    }

    public static Intent newIntent(Context context, String type, String packageName, String appName, String title, String content, UUID templateId){
        Intent intent = new Intent(context, TitleContentActivity.class);
        intent.putExtra(PACKAGE_NAME, packageName);
        intent.putExtra(APP_NAME, appName);
        intent.putExtra(TYPE_KEY, type);
        intent.putExtra(TITLE, title);
        intent.putExtra(CONTENT, content);
        intent.putExtra(TEMPLATE_ID, templateId);
        return intent;
    }

    @Override
    protected void init() {
        super.init();
        packageName = getIntent().getStringExtra(PACKAGE_NAME);
        appName = getIntent().getStringExtra(APP_NAME);
        type = getIntent().getStringExtra(TYPE_KEY);
    }

    @Override
    public Fragment createFragment() {
        Bundle bundle = getIntent().getExtras();
        // Only key presence is tested, so the edit overload with a null title still opens edit
        // mode; both newIntent overloads put extras, so the bundle is non-null when launched
        // through them.
        if(bundle.containsKey(TITLE) && bundle.containsKey(CONTENT) && bundle.containsKey(TEMPLATE_ID)){
            return TitleContentFragment.newInstance(type, packageName, appName, bundle.getString(TITLE), bundle.getString(CONTENT), (UUID) bundle.getSerializable(TEMPLATE_ID));
        }
        return TitleContentFragment.newInstance(type, packageName, appName);
    }
}
