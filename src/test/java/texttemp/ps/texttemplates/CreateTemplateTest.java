/*
 * Checks the first screen on a fresh install and the create flow from the main menu through the
 * type chooser to the SMS editor, including the inputs refused on the way.
 */
package texttemp.ps.texttemplates;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static texttemp.ps.texttemplates.AppHarness.*;

@RunWith(RobolectricTestRunner.class)
public class CreateTemplateTest {

    @Before
    public void freshInstall() throws Exception {
        resetSingletons();
    }

    @Test
    public void startShowsTitleDrawerAndEmptyList() {
        FolderNavActivity main = startApp();
        assertEquals("Text Templates", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(Arrays.asList("All", "Favourites", "Scheduled Messages", "Settings"), drawer(main));
        assertEquals(0, rows(main).size());
    }

    @Test
    public void newSmsTemplateInNewFolderIsListedAndFolderJoinsDrawer() {
        FolderNavActivity main = startApp();
        clickMenu(main, R.id.newTemplateEntryMenu);
        Activity choose = startNext(main);
        ((RadioGroup) choose.findViewById(R.id.templateTypeRadioGroup)).check(R.id.smsRadioButton);
        setText(choose, R.id.newFolderEditText, "Favourites");
        clickMenu(choose, R.id.nextButton);
        // A reserved folder name is refused with a toast, so the chooser stays open and the name
        // can be corrected.
        assertEquals("Folder may not be named \"Favourites\"", ShadowToast.getTextOfLatestToast());
        setText(choose, R.id.newFolderEditText, "Work");
        clickMenu(choose, R.id.nextButton);

        Activity sms = startNext(choose);
        setText(sms, R.id.entryTitleEditText, "Late");
        setText(sms, R.id.entryContentEditText, "Running late");
        clickMenu(sms, R.id.newListItemSaveButton);
        assertEquals("Number cannot be empty", ShadowToast.getTextOfLatestToast());
        // Saving without a number only shows a toast; the editor stays open.
        assertTrue(!sms.isFinishing());
        setText(sms, R.id.phoneNumberEdit, "5550100");
        clickMenu(sms, R.id.newListItemSaveButton);

        // Results go back innermost first: the editor into the chooser, then the chooser into the
        // main screen, which then lists the template.
        finishInto(choose, sms);
        finishInto(main, choose);
        assertEquals(Arrays.asList("Late | SMS"), rows(main));
        // The new folder shows up between the fixed drawer entries.
        assertEquals(Arrays.asList("All", "Favourites", "Work", "Scheduled Messages", "Settings"), drawer(main));
    }
}
