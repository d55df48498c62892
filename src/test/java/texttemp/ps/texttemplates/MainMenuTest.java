/*
 * Exercises the main screen's menus on a fresh store: the long-press options, folder handling,
 * sorting, export and import, the placeholder token from settings and the about, credits and
 * buy-pro items. Each test resets the data singleton, then seeds templates straight into the store
 * before or after starting the app, and checks both the visible rows and the stored data. Toast
 * texts are compared exactly, so any change to their wording in the app breaks these tests.
 */
package texttemp.ps.texttemplates;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import texttemp.ps.texttemplates.db.SQLiteDataService;
import texttemp.ps.texttemplates.modelv3.EmailTextTemplate;
import texttemp.ps.texttemplates.modelv3.SMSTemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static texttemp.ps.texttemplates.AppHarness.*;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * The same application context the app uses, so getInstance hands tests and activities one
     * shared store.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private SQLiteDataService data;

    @Before
    public void freshInstall() throws Exception {
        resetSingletons();
        data = SQLiteDataService.getInstance(context);
    }

    @Test
    public void longPressMenuFavouritesCopyMoveAndDelete() {
        UUID id = UUID.randomUUID();
        // Arguments: id, created, modified, last used, times used, name, number and content; later
        // tests add a folder after the content.
        data.addTemplate(new SMSTemplate(id, 1, 1, 0, 0, "Late", "5550100", "Running late"));
        data.addFolder("Work");
        FolderNavActivity main = startApp();

        longPress(main, 0, "Add to favourites");
        openDrawerItem(main, "Favourites");
        assertEquals(Collections.singletonList("Late | SMS"), rows(main));
        // Removing while the Favourites view is shown drops the row at once.
        longPress(main, 0, "Remove from favourites");
        assertEquals(0, rows(main).size());

        // Back to All, since row 0 no longer exists in the Favourites view.
        openDrawerItem(main, "All");
        longPress(main, 0, "Copy to Clipboard");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the content on the clipboard, not the name.
        assertEquals("Running late", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        longPress(main, 0, "Change Folder");
        Dialog folders = latestDialog();
        clickItem((android.support.v7.app.AlertDialog) folders, "Work");
        clickButton(folders, Dialog.BUTTON_POSITIVE);
        // Checked in the store, because the All view lists templates of every folder and shows no
        // change.
        assertEquals("Work", data.getSMSTemplate(id).getFolder());

        longPress(main, 0, "Delete");
        assertEquals(0, rows(main).size());
        // Delete removes the template from the store, not just from the list.
        assertEquals(0, data.size());
    }

    @Test
    public void foldersAddSelectShareAndDelete() {
        FolderNavActivity main = startApp();
        clickMenu(main, R.id.addFolderMenuItem);
        answer("Favourites");
        assertEquals("Folder may not be named as \"Favourites\"", ShadowToast.getTextOfLatestToast());
        clickMenu(main, R.id.addFolderMenuItem);
        answer("Work");
        clickMenu(main, R.id.addFolderMenuItem);
        answer("Work");
        // A second folder with the same name is refused, so the drawer keeps one Work entry.
        assertEquals("There is already a folder with the same name", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("All", "Favourites", "Work", "Scheduled Messages", "Settings"), drawer(main));

        // Added after start; the next drawer tap reloads the list, showing only the Work template,
        // while Home has no folder.
        data.addTemplate(new SMSTemplate(UUID.randomUUID(), 1, 1, 0, 0, "Late", "5550100", "Running late", "Work"));
        data.addTemplate(new SMSTemplate(UUID.randomUUID(), 2, 2, 0, 0, "Home", "5550101", "On my way"));
        openDrawerItem(main, "Work");
        assertEquals(Collections.singletonList("Late | SMS"), rows(main));

        clickMenu(main, R.id.shareFolderMenuItem);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Sharing goes through a chooser whose EXTRA_INTENT carries the text of the selected
        // folder's templates only.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.contains("Running late"));
        assertFalse(shared.contains("On my way"));

        clickMenu(main, R.id.deleteFolderMenuItem);
        // Deleting a folder asks for confirmation first.
        clickButton(latestDialog(), Dialog.BUTTON_POSITIVE);
        assertEquals("Folder Removed", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("All", "Favourites", "Scheduled Messages", "Settings"), drawer(main));
        // The view falls back to All, and Late is gone because removing a folder deletes its
        // templates.
        assertEquals(Collections.singletonList("Home | SMS"), rows(main));

        clickMenu(main, R.id.deleteFolderMenuItem);
        // Neither All nor Favourites can be deleted; each refusal names the folder.
        assertEquals("Cannot delete the \"All\" folder", ShadowToast.getTextOfLatestToast());
        openDrawerItem(main, "Favourites");
        clickMenu(main, R.id.deleteFolderMenuItem);
        assertEquals("Cannot delete the \"Favourites\" folder", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sortOrderIsChosenInTheDialogAndKeptAcrossStarts() throws Exception {
        data.addTemplate(new SMSTemplate(UUID.randomUUID(), 1, 1, 0, 0, "Bravo", "1", "b"));
        data.addTemplate(new SMSTemplate(UUID.randomUUID(), 2, 2, 0, 0, "Alpha", "1", "a"));
        data.addTemplate(new SMSTemplate(UUID.randomUUID(), 3, 3, 0, 0, "Charlie", "1", "c"));
        FolderNavActivity main = startApp();
        // With no sort chosen, rows follow the creation times 1, 2, 3.
        assertEquals(Arrays.asList("Bravo | SMS", "Alpha | SMS", "Charlie | SMS"), rows(main));

        clickMenu(main, R.id.sortMenu);
        Dialog sort = latestDialog();
        ((RadioGroup) sort.findViewById(R.id.sortRadioGroup)).check(R.id.alphabeticSortRadioButton);
        clickButton(sort, Dialog.BUTTON_POSITIVE);
        List<String> alphabetical = Arrays.asList("Alpha | SMS", "Bravo | SMS", "Charlie | SMS");
        assertEquals(alphabetical, rows(main));

        // Closing the store and starting again shows the same order, so the choice outlives the
        // data singleton.
        resetSingletons();
        assertEquals(alphabetical, rows(startApp()));
    }

    @Test
    public void exportedTextImportsIntoAFreshInstall() throws Exception {
        data.addTemplate(new SMSTemplate(UUID.randomUUID(), 1, 1, 0, 0, "Late", "5550100", "Running late", "Work"));
        data.addTemplate(new EmailTextTemplate(UUID.randomUUID(), 2, 2, 0, 0, "Report", "Attached",
                Collections.singletonList("ana@example.com"), null, null, "Office"));
        data.addFolder("Work");
        data.addFolder("Office");
        FolderNavActivity main = startApp();
        clickMenu(main, R.id.exportDataMenu);
        Activity export = startNext(main);
        String exported = ((TextView) export.findViewById(R.id.exportTextView)).getText().toString();

        // Deleting the database file and clearing the default preferences leaves the app with
        // nothing stored, as the empty list confirms.
        resetSingletons();
        context.deleteDatabase("texttemplates.db");
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        main = startApp();
        assertEquals(0, rows(main).size());

        clickMenu(main, R.id.importDataMenu);
        Activity importer = startNext(main);
        importer.findViewById(R.id.importButton).performClick();
        // Empty input is refused on the import screen itself, which stays open.
        assertEquals("Import data cannot be empty", ShadowToast.getTextOfLatestToast());
        setText(importer, R.id.importEditText, "not an export");
        importer.findViewById(R.id.importButton).performClick();
        // Unparseable text still finishes the import screen; the failure toast is checked only
        // after the result reaches the main screen.
        finishInto(main, importer);
        assertEquals("Failed to import data.", ShadowToast.getTextOfLatestToast());

        clickMenu(main, R.id.importDataMenu);
        importer = startNext(main);
        setText(importer, R.id.importEditText, exported);
        importer.findViewById(R.id.importButton).performClick();
        finishInto(main, importer);
        assertEquals("Imported successfully", ShadowToast.getTextOfLatestToast());
        // Both templates come back with their types, and their folders reappear in the drawer.
        assertEquals(Arrays.asList("Late | SMS", "Report | EMAIL"), rows(main));
        List<String> drawer = drawer(main);
        assertTrue(drawer.contains("Work") && drawer.contains("Office"));
    }

    @Test
    public void placeholderTokenSetInSettingsIsUsedByTheList() {
        data.addTemplate(new SMSTemplate(UUID.randomUUID(), 1, 1, 0, 0, "Hello", "5550100", "Hi $name$"));
        ActivityController<FolderNavActivity> app = Robolectric.buildActivity(FolderNavActivity.class).setup();
        openDrawerItem(app.get(), "Settings");
        Activity settings = startNext(app.get());
        TextView token = settings.findViewById(R.id.placeholderTokenTextView);
        // The default token is **, so $name$ is not a placeholder yet.
        assertEquals("**", token.getText().toString());
        settings.findViewById(R.id.placeholderTokenSettingsItem).performClick();
        // A blank answer counts as empty and is refused.
        answer(" ");
        assertEquals("Placeholder Token cannot be empty", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.placeholderTokenSettingsItem).performClick();
        answer("$");
        assertEquals("$", token.getText().toString());

        // Pausing and resuming the main screen makes it use the new token.
        app.pause().resume();
        row(app.get(), 0).findViewById(R.id.sendButtonImage).performClick();
        // Send opens the placeholder dialog, which shows the name found between the $ signs.
        assertEquals("name", ((TextView) latestDialog().findViewById(R.id.placeholderTextView)).getText().toString());
    }

    @Test
    public void creditsAboutAndBuyPro() {
        FolderNavActivity main = startApp();
        clickMenu(main, R.id.displayCreditsButton);
        assertTrue(latestDialog().findViewById(R.id.creditsTextView).isShown());

        clickMenu(main, R.id.aboutMenu);
        Activity about = startNext(main);
        assertEquals("Text Templates", ((TextView) about.findViewById(R.id.aboutAppNameTextView)).getText().toString());
        // The version line comes from the build's version name.
        assertTrue(((TextView) about.findViewById(R.id.aboutVersionTextView)).getText().toString().contains("5.0.3"));

        clickMenu(main, R.id.buyProMenuItem);
        // Buying pro asks first; confirming starts a view intent for the store page of the pro
        // package.
        clickButton(latestDialog(), Dialog.BUTTON_POSITIVE);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=texttemp.ps.texttemplates.pro", store.getDataString());
    }
}
