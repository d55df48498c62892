/*
 * Base activity that hosts exactly one fragment. Subclasses supply it through createFragment and
 * may override init and getTitleStr.
 */
package texttemp.ps.texttemplates;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;

public abstract class SingleFragmentActivity extends AppCompatActivity {

    protected void init(){

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs before setContentView, so subclasses can prepare state before the layout
        // exists.
        init();
        setContentView(R.layout.activity_single_fragment);
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">"+getTitleStr()+"</font>"));
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.singleFragmentContainer);
        // After recreation the fragment manager has already restored the fragment into the
        // container, so a new one is added only on first creation, which avoids stacking
        // duplicates.
        if(fragment==null){
            fragment = createFragment();
            fm.beginTransaction().add(R.id.singleFragmentContainer, fragment).commit();
        }
    }

    /**
     * Defaults to the app name and is shown in white in the action bar.
     */
    public String getTitleStr(){
        return getString(R.string.app_name);
    }

    public abstract Fragment createFragment();
}
