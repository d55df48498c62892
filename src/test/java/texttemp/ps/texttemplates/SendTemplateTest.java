/*
 * Tests what pressing a template's send button starts for each template type. They cover SMS,
 * WhatsApp with and without the app installed, email, and plain text aimed at a chosen app or a
 * chooser. They also check that use counters update and that placeholders are asked in turn. Each
 * test stores templates directly through the data service and then launches the main list.
 * pressSend clicks row 0's send button and returns the started intent, or null when nothing was
 * started.
 */
package texttemp.ps.texttemplates;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import texttemp.ps.texttemplates.db.SQLiteDataService;
import texttemp.ps.texttemplates.modelv3.EmailTextTemplate;
import texttemp.ps.texttemplates.modelv3.PlainTextTemplate;
import texttemp.ps.texttemplates.modelv3.SMSTemplate;
import texttemp.ps.texttemplates.modelv3.WhatsAppMessageTemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static texttemp.ps.texttemplates.AppHarness.*;

@RunWith(RobolectricTestRunner.class)
public class SendTemplateTest {

    private SQLiteDataService data;

    @Before
    public void freshInstall() throws Exception {
        resetSingletons();
        data = SQLiteDataService.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * A null return means no activity was started; the WhatsApp test relies on this.
     */
    private Intent pressSend(FolderNavActivity main) {
        row(main, 0).findViewById(R.id.sendButtonImage).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void sendSmsOpensSmstoWithBodyAndCountsTheUse() {
        UUID id = UUID.randomUUID();
        data.addTemplate(new SMSTemplate(id, 1, 1, 0, 0, "Late", "5550100", "Running late"));
        FolderNavActivity main = startApp();

        Intent sent = pressSend(main);
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("smsto:5550100", sent.getDataString());
        assertEquals("Running late", sent.getStringExtra("sms_body"));
        // One send raises times-used from 0 to 1 and stamps a positive last-used time.
        assertEquals(1, data.getSMSTemplate(id).getTimesUsed());
        assertTrue(data.getSMSTemplate(id).getLastUsed() > 0);
    }

    @Test
    public void sendWhatsAppNeedsWhatsAppInstalled() {
        data.addTemplate(new WhatsAppMessageTemplate(UUID.randomUUID(), 1, 1, 0, 0, "Hi", "15550100", "Hi there"));
        FolderNavActivity main = startApp();

        // With no WhatsApp package known to the package manager, nothing starts and a toast
        // explains why.
        assertNull(pressSend(main));
        assertEquals("Unable to find WhatsApp", ShadowToast.getTextOfLatestToast());

        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        // Registers a WhatsApp activity that answers VIEW on https, so the package's https link
        // can resolve on the second press.
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        pm.addActivityIfNotPresent(whatsApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        pm.addIntentFilterForActivity(whatsApp, filter);

        Intent sent = pressSend(main);
        assertEquals("com.whatsapp", sent.getPackage());
        // The space in "Hi there" is form-encoded as '+', giving text=Hi+there.
        assertEquals("https://api.whatsapp.com/send?phone=15550100&text=Hi+there", sent.getDataString());
    }

    @Test
    public void sendEmailBuildsMailtoThatDecodesBackToTheTemplate() {
        data.addTemplate(new EmailTextTemplate(UUID.randomUUID(), 1, 1, 0, 0, "Meet up?", "Tea & cake at 5",
                Arrays.asList("ana@example.com", "bob@example.org"), Arrays.asList("cy@example.net"), null));
        FolderNavActivity main = startApp();

        Intent sent = pressSend(main);
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        // Split at the first '?' only, into the address list and the query; limit 2 keeps any
        // later '?' in the query part.
        String[] parts = sent.getData().getEncodedSchemeSpecificPart().split("\\?", 2);
        assertEquals("mailto", sent.getData().getScheme());
        assertEquals("ana@example.com,bob@example.org", Uri.decode(parts[0]));
        Map<String, String> fields = new HashMap<>();
        // Splitting on '&' only works because the body "Tea & cake at 5" has its '&'
        // percent-encoded; a raw '&' would break the body into two fields and fail the map check.
        for (String field : parts[1].split("&")) {
            // Limit 2 keeps any '=' inside a value.
            String[] kv = field.split("=", 2);
            fields.put(kv[0], Uri.decode(kv[1]));
        }
        Map<String, String> expected = new HashMap<>();
        expected.put("cc", "cy@example.net");
        expected.put("subject", "Meet up?");
        expected.put("body", "Tea & cake at 5");
        // Map equality ignores field order but requires exactly these three fields, so an extra
        // field such as an empty bcc would fail.
        assertEquals(expected, fields);
    }

    @Test
    public void sendPlainTextGoesToChosenAppOrChooser() {
        data.addTemplate(new PlainTextTemplate(UUID.randomUUID(), 1, 1, 0, 0, "Note", "Buy milk", "com.example.notes", "Notes"));
        data.addTemplate(new PlainTextTemplate(UUID.randomUUID(), 2, 2, 0, 0, "Any", "Buy bread", null, null));
        FolderNavActivity main = startApp();
        // Row text is "title | TYPE", followed by ", label" only when an app was chosen.
        assertEquals(Arrays.asList("Note | PLAIN TEXT, Notes", "Any | PLAIN TEXT"), rows(main));

        Intent direct = pressSend(main);
        assertEquals(Intent.ACTION_SEND, direct.getAction());
        assertEquals("com.example.notes", direct.getPackage());
        assertEquals("Buy milk", direct.getStringExtra(Intent.EXTRA_TEXT));

        // Row 1 has no target app, so sending wraps the text in a chooser and the real send intent
        // is its EXTRA_INTENT.
        row(main, 1).findViewById(R.id.sendButtonImage).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Buy bread", inner.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void placeholdersAreAskedInTurnAndOnlyTheSentTextIsFilled() {
        UUID id = UUID.randomUUID();
        // **name** appears twice but should be asked for once, with both places filled.
        data.addTemplate(new SMSTemplate(id, 1, 1, 0, 0, "Hello", "5550100", "Hi **name**, see you **day**, **name**"));
        FolderNavActivity main = startApp();
        row(main, 0).findViewById(R.id.sendButtonImage).performClick();

        Dialog dialog = latestDialog();
        TextView asked = dialog.findViewById(R.id.placeholderTextView);
        assertEquals("name", asked.getText().toString());
        ((TextView) dialog.findViewById(R.id.placeholderEditText)).setText("Ana");
        dialog.findViewById(R.id.nextButton).performClick();
        assertEquals("day", asked.getText().toString());
        // On the last placeholder the button label changes to "Done".
        assertEquals("Done", ((TextView) dialog.findViewById(R.id.nextButton)).getText().toString());
        ((TextView) dialog.findViewById(R.id.placeholderEditText)).setText("Monday");
        dialog.findViewById(R.id.nextButton).performClick();

        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals("Hi Ana, see you Monday, Ana", sent.getStringExtra("sms_body"));
        // Only the sent text is filled; the stored content keeps its placeholders.
        assertEquals("Hi **name**, see you **day**, **name**", data.getSMSTemplate(id).getContent());
    }
}
