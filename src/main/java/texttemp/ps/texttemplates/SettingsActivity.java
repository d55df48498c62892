/*
 * Settings screen that shows the stored placeholder token and lets the user change it. Tapping the
 * setting row opens a dialog with a text field. On OK, input that is non-blank after trimming is
 * written to the SharedPreferences-backed SettingsDB, shown in the row, and reported through
 * LogUtil to Firebase Analytics.
 */
package texttemp.ps.texttemplates;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import texttemp.ps.texttemplates.analytics.LogUtil;
import texttemp.ps.texttemplates.db.SettingsDB;
import texttemp.ps.texttemplates.db.SharedPrefsSettingsDB;

public class SettingsActivity extends AppCompatActivity {

    private View placeholderSetting;
    private FirebaseAnalytics firebaseAnalytics;
    private TextView placeholderTextView;
    private SettingsDB settingsDB;
    private String PLACEHOLDER_CHANGE_TITLE = "Set Placeholder Token";
    private static final String TITLE = "Settings";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The title is passed through Html.fromHtml so the font tag renders it in white.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">"+TITLE+"</font>"));

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        settingsDB = new SharedPrefsSettingsDB(this);

        placeholderSetting = findViewById(R.id.placeholderTokenSettingsItem);
        placeholderTextView = findViewById(R.id.placeholderTokenTextView);
        // The label is filled from the store on each onCreate, so it reflects the last saved
        // token.
        placeholderTextView.setText(settingsDB.getPlaceholderToken());

        placeholderSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh EditText is created on every tap, so the dialog always opens empty
                // rather than pre-filled with the current token.
                final EditText editText = new EditText(SettingsActivity.this);
                new AlertDialog.Builder(SettingsActivity.this)
                        .setTitle(PLACEHOLDER_CHANGE_TITLE)
                        .setView(editText)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String userInput = editText.getText().toString();
                                // Input made only of whitespace counts as empty and is rejected
                                // with a toast, leaving the stored token unchanged.
                                if(userInput.trim().equals("")){
                                    Toast.makeText(SettingsActivity.this,
                                            "Placeholder Token cannot be empty", Toast.LENGTH_SHORT).show();
                                } else {
                                    // The untrimmed input is saved, so leading or trailing spaces
                                    // become part of the token.
                                    settingsDB.setPlaceholderToken(userInput);
                                    placeholderTextView.setText(userInput);
                                    LogUtil.placeholderTokenChanged(firebaseAnalytics);
                                }
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
            }
        });
    }
}
