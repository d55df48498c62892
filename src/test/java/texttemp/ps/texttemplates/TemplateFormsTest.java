/*
 * Tests of the template forms: the plain-text wizard with an app choice, the SMS form's contacts
 * picker, required-field and address checks on the WhatsApp and email forms, and editing and
 * deleting from the main list. Forms are either started on their own through form or reached from
 * the main list through the harness's startNext. For the multi-screen wizard, finishInto passes
 * each result back from the innermost screen outward. Before each test, the harness singletons are
 * reset.
 */
package texttemp.ps.texttemplates;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import texttemp.ps.texttemplates.db.SQLiteDataService;
import texttemp.ps.texttemplates.flows.emailflow.EmailDetailActivity;
import texttemp.ps.texttemplates.flows.smsflow.SMSDetailActivity;
import texttemp.ps.texttemplates.flows.whatsappflow.WhatsAppDetailActivity;
import texttemp.ps.texttemplates.modelv3.SMSTemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static texttemp.ps.texttemplates.AppHarness.*;

@RunWith(RobolectricTestRunner.class)
public class TemplateFormsTest {

    @Before
    public void freshInstall() throws Exception {
        resetSingletons();
    }

    /**
     * setup runs the activity through create, start and resume, so its views and menu are ready
     * for clicks.
     */
    private static Activity form(Class<? extends Activity> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    @Test
    public void plainTextTemplateForAChosenApp() {
        // A fake share target answering text/plain ACTION_SEND, so the select-app screen lists it
        // with the label "Notes".
        ResolveInfo notes = new ResolveInfo();
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.packageName = "com.example.notes";
        notes.activityInfo.name = "com.example.notes.Share";
        notes.nonLocalizedLabel = "Notes";
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(share, notes);

        FolderNavActivity main = startApp();
        clickMenu(main, R.id.newTemplateEntryMenu);
        Activity choose = startNext(main);
        clickMenu(choose, R.id.nextButton);

        Activity selectApp = startNext(choose);
        RadioGroup apps = selectApp.findViewById(R.id.selectAppRadioGroup);
        // The first choice is always the "choose when sending" option; installed apps follow,
        // labelled "label\n(package)".
        assertEquals("Select while sending", ((RadioButton) apps.getChildAt(0)).getText().toString());
        RadioButton notesButton = (RadioButton) apps.getChildAt(1);
        assertEquals("Notes\n(com.example.notes)", notesButton.getText().toString());
        notesButton.setChecked(true);
        clickMenu(selectApp, R.id.nextButton);

        Activity titleContent = startNext(selectApp);
        // Content is filled but the title is left empty, so the first save is refused with a
        // toast.
        setText(titleContent, R.id.entryContentEditText, "Buy milk");
        clickMenu(titleContent, R.id.newListItemSaveButton);
        assertEquals("Title cannot be empty", ShadowToast.getTextOfLatestToast());
        setText(titleContent, R.id.entryTitleEditText, "Shopping");
        clickMenu(titleContent, R.id.newListItemSaveButton);

        // Results go back in reverse order of opening: title screen to app screen, app screen to
        // type screen, then type screen to main.
        finishInto(selectApp, titleContent);
        finishInto(choose, selectApp);
        finishInto(main, choose);
        assertEquals(Collections.singletonList("Shopping | PLAIN TEXT, Notes"), rows(main));
    }

    /** Answers the contacts picker's query with one phone row. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.NUMBER, Phone.DISPLAY_NAME});
            // The number has a plus, spaces and a dash, so the test can check that the form keeps
            // digits only.
            cursor.addRow(new Object[]{"+1 555-0100", "Ana"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void smsFormTakesTheNumberFromTheContactsPicker() {
        // Registered under the contacts authority, so the form's lookup of the picked content URI
        // reaches this provider.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        Activity sms = form(SMSDetailActivity.class, SMSDetailActivity.newIntent(RuntimeEnvironment.getApplication()));
        sms.findViewById(R.id.pickFromContactsButton).performClick();
        Intent pick = shadowOf(sms).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(Phone.CONTENT_TYPE, pick.getType());

        // Delivers the picked row's URI as the picker's result, as the contacts app would.
        shadowOf(sms).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        // "+1 555-0100" is reduced to its digits, "15550100".
        assertEquals("15550100", ((TextView) sms.findViewById(R.id.phoneNumberEdit)).getText().toString());
    }

    @Test
    public void whatsAppFormRefusesEmptyContentAndReturnsTheTemplate() {
        Activity whatsApp = form(WhatsAppDetailActivity.class, WhatsAppDetailActivity.newIntent(RuntimeEnvironment.getApplication()));
        setText(whatsApp, R.id.entryTitleEditText, "Hi");
        setText(whatsApp, R.id.phoneNumberEdit, "15550100");
        clickMenu(whatsApp, R.id.newListItemSaveButton);
        assertEquals("Contents cannot be empty", ShadowToast.getTextOfLatestToast());
        // A refused save leaves the form open.
        assertFalse(whatsApp.isFinishing());

        setText(whatsApp, R.id.entryContentEditText, "Hello");
        clickMenu(whatsApp, R.id.newListItemSaveButton);
        // On success the form finishes with RESULT_OK and returns its fields as string extras.
        Intent result = shadowOf(whatsApp).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(whatsApp).getResultCode());
        assertEquals("WHATSAPP", result.getStringExtra("TEMPLATE_TYPE"));
        assertEquals("15550100", result.getStringExtra("NUMBER"));
        assertEquals("Hello", result.getStringExtra("MESSAGE"));
    }

    @Test
    public void emailFormRefusesABadAddress() {
        Activity email = form(EmailDetailActivity.class, EmailDetailActivity.newIntent(RuntimeEnvironment.getApplication()));
        setText(email, R.id.subjectEditText, "Report");
        setText(email, R.id.bodyEditText, "Attached");
        // "bob@" has no domain, so the whole list is refused with a toast.
        setText(email, R.id.toEditText, "ana@example.com, bob@");
        clickMenu(email, R.id.newListItemSaveButton);
        assertEquals("Email format incorrect", ShadowToast.getTextOfLatestToast());
        assertFalse(email.isFinishing());

        setText(email, R.id.toEditText, "ana@example.com, bob@example.org");
        // A cc address containing a space is also refused; only no finish is checked, not the
        // message.
        setText(email, R.id.ccEditText, "a b@c.d");
        clickMenu(email, R.id.newListItemSaveButton);
        assertFalse(email.isFinishing());

        // An empty cc passes, so cc is optional while to is checked.
        setText(email, R.id.ccEditText, "");
        clickMenu(email, R.id.newListItemSaveButton);
        assertTrue(email.isFinishing());
        // The to field is split at commas and trimmed, giving two entries without the space.
        assertEquals(Arrays.asList("ana@example.com", "bob@example.org"),
                shadowOf(email).getResultIntent().getSerializableExtra("TO"));
    }

    @Test
    public void editSavesChangesAndDeleteRemoves() {
        SQLiteDataService data = SQLiteDataService.getInstance(RuntimeEnvironment.getApplication());
        UUID id = UUID.randomUUID();
        data.addTemplate(new SMSTemplate(id, 1, 1, 0, 0, "Late", "5550100", "Running late"));
        FolderNavActivity main = startApp();

        // The row's edit button opens the form prefilled from the stored template.
        row(main, 0).findViewById(R.id.editButtonImage).performClick();
        Activity edit = startNext(main);
        assertEquals("Running late", ((TextView) edit.findViewById(R.id.entryContentEditText)).getText().toString());
        setText(edit, R.id.entryTitleEditText, "Very late");
        clickMenu(edit, R.id.newListItemSaveButton);
        finishInto(main, edit);
        assertEquals(Collections.singletonList("Very late | SMS"), rows(main));
        // Only the title changed; the stored content is kept.
        assertEquals("Running late", data.getSMSTemplate(id).getContent());

        // The long-press "Edit" item opens the same form, where the delete button removes the
        // template.
        longPress(main, 0, "Edit");
        Activity longPressEdit = startNext(main);
        clickMenu(longPressEdit, R.id.newListItemDeleteButton);
        finishInto(main, longPressEdit);
        assertEquals(0, rows(main).size());
        // Deletion removes the template from storage, not just from the list.
        assertEquals(0, data.size());
    }
}
