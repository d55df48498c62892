/*
 * Shows the about screen: a white action-bar title, the app name and a "Version " line read from
 * the build's version name.
 */
package texttemp.ps.texttemplates;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.TextView;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends AppCompatActivity {

    private static final String TITLE = "About";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Html.fromHtml turns the font tag into a white span; setTitle needs the theme to supply
        // an action bar.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + TITLE + "</font>"));

        TextView appName = findViewById(R.id.aboutAppNameTextView);
        appName.setText(R.string.app_name);
        TextView version = findViewById(R.id.aboutVersionTextView);
        version.setText("Version " + BuildConfig.VERSION_NAME);
    }
}
