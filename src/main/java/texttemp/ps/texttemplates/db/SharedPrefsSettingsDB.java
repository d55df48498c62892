/*
 * Stores the placeholder token setting in a private SharedPreferences file, writing it
 * synchronously and reading it back with a fixed default.
 */
package texttemp.ps.texttemplates.db;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsSettingsDB implements SettingsDB {

    private static final String PREFS_NAME = "settings_prefs";
    private static final String SETTING_PLACEHOLDER_TOKEN = "placeholder_token";
    /**
     * Returned by getPlaceholderToken whenever no token has been stored yet.
     */
    private static final String DEFAULT_PLACEHOLDER = "**";

    private final SharedPreferences preferences;


    public SharedPrefsSettingsDB(Context context) {
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }


    /*
     * @return if the changes were successfully committed
     */
    @Override
    public boolean setPlaceholderToken(String token) {
        // commit blocks until the write finishes and returns the outcome; putting a null token
        // removes the entry, so the getter then falls back to the default.
        return preferences.edit()
                .putString(SETTING_PLACEHOLDER_TOKEN, token)
                .commit();
    }

    @Override
    public String getPlaceholderToken() {
        return preferences.getString(SETTING_PLACEHOLDER_TOKEN, DEFAULT_PLACEHOLDER);
    }

}
