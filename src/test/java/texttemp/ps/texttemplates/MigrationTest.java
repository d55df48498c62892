/*
 * Checks that templates kept by the first and second versions in default preferences move into the
 * list on first start and are not added a second time.
 */
package texttemp.ps.texttemplates;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static texttemp.ps.texttemplates.AppHarness.*;

@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

    /**
     * Preference keys under which the first and second versions stored their templates as JSON.
     */
    private static final String V1_KEY = "textwh.ttfw.com.texttemplatesforwhatsapp_JSON_TEXT_REP_KEY";
    private static final String V2_KEY = "texttemp.ps.texttemplates.db_DB_KEY";

    @Test
    public void olderTemplatesMoveIntoTheListOnce() throws Exception {
        resetSingletons();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Seeds one first-version note plus one SMS and one WhatsApp template in the second
        // version's format.
        prefs.edit()
                .putString(V1_KEY, "{\"template\":[{\"title\":\"Old note\",\"contents\":\"From the first version\"}]}")
                .putString(V2_KEY, "{\"plainTextTemplates\":[],\"emailTextTemplates\":[],"
                        + "\"smsTemplates\":[{\"number\":\"5550100\",\"content\":\"Running late\",\"oneClickSend\":false,"
                        + "\"id\":\"0b4e6f0e-7f8c-4a4f-9d3e-2f1a6c5b9d01\",\"timeCreated\":1,\"lastModified\":1,"
                        + "\"lastUsed\":0,\"timesUsed\":3,\"templateType\":\"SMS\",\"templateName\":\"Late\"}],"
                        + "\"whatsAppMessageTemplates\":[{\"number\":\"15550100\",\"content\":\"Hi\","
                        + "\"id\":\"0b4e6f0e-7f8c-4a4f-9d3e-2f1a6c5b9d02\",\"timeCreated\":2,\"lastModified\":2,"
                        + "\"lastUsed\":0,\"timesUsed\":0,\"templateType\":\"WHATSAPP TEXT\",\"templateName\":\"Hello\"}]}")
                .commit();

        // Second-version templates come first, then the first-version note as plain text.
        List<String> migrated = Arrays.asList("Late | SMS", "Hello | WHATSAPP", "Old note | PLAIN TEXT");
        assertEquals(migrated, rows(startApp()));
        // Once moved, the first-version store is rewritten to an empty list.
        assertEquals("{\"template\":[]}", prefs.getString(V1_KEY, null));

        resetSingletons();
        // Starting again after closing gives the same three rows, not duplicates.
        assertEquals(migrated, rows(startApp()));
    }

    @Test
    public void aFirstVersionStoreWithoutItsListStartsEmpty() throws Exception {
        resetSingletons();
        // With no template field, JSONData keeps its empty default list, so nothing moves and the
        // list stays empty.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(V1_KEY, "{}").commit();
        assertEquals(Arrays.asList(), rows(startApp()));
    }
}
