package texttemp.ps.texttemplates;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * ChooseTemplateTypeActivity encompasses the first step when creating a new template
 */
public class ChooseTemplateTypeActivity extends SingleFragmentActivity {
    /**
     * newIntent writes these extra keys and createFragment reads them back, so both must use the
     * same constants.
     */
    private static final String FOLDER_LIST = "folder_list";
    private static final String DEFAULT_FOLDER = "default_folder";

    /**
     * @param ctx            Context
     * @param folders        List of all folders
     * @param defaultFolder  The preselected folder in spinner.
     *                       If null, then selected is "All".
     */
    public static Intent newIntent(Context ctx, ArrayList<String> folders, String defaultFolder) {
        Intent intent = new Intent(ctx, ChooseTemplateTypeActivity.class);
        intent.putExtra(FOLDER_LIST, folders);
        intent.putExtra(DEFAULT_FOLDER, defaultFolder);
        return intent;
    }

    @Override
    public Fragment createFragment() {
        // The cast is unchecked, and the extra is null if the intent lacks it. The fragment
        // replaces a null list with an empty one.
        ArrayList<String> folderList = (ArrayList<String>) getIntent().getSerializableExtra(FOLDER_LIST);
        String defaultFolder = getIntent().getStringExtra(DEFAULT_FOLDER);
        return ChooseTemplateTypeFragment.newInstance(folderList, defaultFolder);
    }

}
