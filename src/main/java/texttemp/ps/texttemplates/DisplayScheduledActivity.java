/*
 * Hosts DisplayScheduledFragment through SingleFragmentActivity and gives the screen the title
 * "Scheduled Messages".
 */
package texttemp.ps.texttemplates;

import android.support.v4.app.Fragment;

public class DisplayScheduledActivity extends SingleFragmentActivity {
    private static final String ACTIVITY_NAME = "Scheduled Messages";

    @Override
    public Fragment createFragment() {
        return DisplayScheduledFragment.newInstance();
    }

    @Override
    public String getTitleStr() {
        return ACTIVITY_NAME;
    }
}
