/*
 * Checks rules the screens rely on: placeholder pairing, request-code choice for notifications,
 * the six sort orders and the Favourites view, model equality, folder removal, import, the
 * scheduling time limit and grouping apps by package. Each test starts from a fresh store through
 * the data singleton, and names reduces template lists to their names so orders compare as plain
 * strings.
 */
package texttemp.ps.texttemplates;

import android.app.Activity;
import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import texttemp.ps.texttemplates.db.SQLiteDataService;
import texttemp.ps.texttemplates.db.SharedPrefsNotificationsDB;
import texttemp.ps.texttemplates.db.SortingCriteria;
import texttemp.ps.texttemplates.flows.plaintextflow.SelectAppActivity;
import texttemp.ps.texttemplates.modelv3.EmailTextTemplate;
import texttemp.ps.texttemplates.modelv3.PlaceholderInfo;
import texttemp.ps.texttemplates.modelv3.SMSTemplate;
import texttemp.ps.texttemplates.modelv3.Template;
import texttemp.ps.texttemplates.modelv3.TemplateNotification;
import texttemp.ps.texttemplates.util.TemplatizeHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static texttemp.ps.texttemplates.AppHarness.resetSingletons;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private SQLiteDataService data;

    @Before
    public void freshInstall() throws Exception {
        resetSingletons();
        data = SQLiteDataService.getInstance(context);
    }

    private static List<String> names(List<Template> templates) {
        List<String> names = new ArrayList<>();
        for (Template t : templates) {
            names.add(t.getTemplateName());
        }
        return names;
    }

    @Test
    public void placeholdersPairDelimitersInOrder() {
        // Delimiters pair left to right: # at 3 and 8, 11 and 13, 15 and 20, while the # at 22 has
        // no partner and is ignored. The repeated #name# appears once, and first-seen order is
        // kept.
        assertEquals(Arrays.asList("#name#", "#x#"),
                new ArrayList<>(TemplatizeHelper.getPlaceholders("Hi #name#, #x# #name# #odd", "#")));
        assertTrue(TemplatizeHelper.getPlaceholders("no tokens", "#").isEmpty());
        // The only space sits at index 2, so a space token finds no pair.
        assertTrue(TemplatizeHelper.getPlaceholders("Hi #a#", " ").isEmpty());
        // Matches don't overlap: after the match at 0 the rest, a single #, holds no second one.
        assertEquals(Collections.singletonList(0), TemplatizeHelper.findAll("###", "##"));

        Map<String, List<PlaceholderInfo>> info = TemplatizeHelper.getPlaceholderInfo("Hi #name#, #x# #name#", "#");
        assertEquals(new HashSet<>(Arrays.asList("name", "x")), info.keySet());
        // The first name spans 3 to 8, so end is 9; x spans 11 to 13, so end is 14.
        assertEquals(3, info.get("name").get(0).getStart());
        assertEquals(9, info.get("name").get(0).getEnd());
        assertEquals(15, info.get("name").get(1).getStart());
        assertEquals(21, info.get("name").get(1).getEnd());
        assertEquals(11, info.get("x").get(0).getStart());
        assertEquals(14, info.get("x").get(0).getEnd());
    }

    private static List<TemplateNotification> codes(int... codes) {
        List<TemplateNotification> list = new ArrayList<>();
        for (int code : codes) {
            // Only the request code varies; the other arguments stay blank, zero or null.
            list.add(new TemplateNotification(new Template(), 0, code, null));
        }
        return list;
    }

    @Test
    public void newRequestCodeIsTheLowestFreeOne() {
        // The result is the smallest positive code not in use, whatever the input order: 4, 1, 2
        // gives 3, and 3, 2 gives 1.
        assertEquals(1, SharedPrefsNotificationsDB.newRequestCode(codes()));
        assertEquals(1, SharedPrefsNotificationsDB.newRequestCode(codes(5)));
        assertEquals(2, SharedPrefsNotificationsDB.newRequestCode(codes(1)));
        assertEquals(3, SharedPrefsNotificationsDB.newRequestCode(codes(4, 1, 2)));
        assertEquals(1, SharedPrefsNotificationsDB.newRequestCode(codes(3, 2)));
        assertEquals(4, SharedPrefsNotificationsDB.newRequestCode(codes(1, 2, 3)));
    }

    @Test
    public void sixSortOrdersAndTheFavouritesFolder() {
        // name, created, modified, used last, times used
        data.addTemplate(new SMSTemplate(UUID.randomUUID(), 10, 30, 200, 1, "Bravo", "1", "b", "Work", true));
        // Charlie has no folder and no favourite flag.
        data.addTemplate(new SMSTemplate(UUID.randomUUID(), 20, 10, 300, 5, "Charlie", "1", "c"));
        data.addTemplate(new SMSTemplate(UUID.randomUUID(), 30, 20, 100, 3, "Alpha", "1", "a", "Home", true));

        // Oldest created first, by created 10, 20, 30.
        assertEquals(Arrays.asList("Bravo", "Charlie", "Alpha"), names(data.getSortedTemplates(SortingCriteria.LEAST_RECENTLY_CREATED)));
        // Newest created first: 30, 20, 10.
        assertEquals(Arrays.asList("Alpha", "Charlie", "Bravo"), names(data.getSortedTemplates(SortingCriteria.MOST_RECENTLY_CREATED)));
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), names(data.getSortedTemplates(SortingCriteria.ALPHABETICALLY)));
        // Newest modified first: 30, 20, 10.
        assertEquals(Arrays.asList("Bravo", "Alpha", "Charlie"), names(data.getSortedTemplates(SortingCriteria.LAST_MODIFIED)));
        // Last used 300, 200, 100, newest first.
        assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha"), names(data.getSortedTemplates(SortingCriteria.MOST_RECENTLY_USED)));
        // Times used 5, 3, 1, most first.
        assertEquals(Arrays.asList("Charlie", "Alpha", "Bravo"), names(data.getSortedTemplates(SortingCriteria.MOST_FREQUENTLY_USED)));

        // Favourites holds the templates flagged true, whatever their folder; a null folder
        // returns all three.
        assertEquals(Arrays.asList("Alpha", "Bravo"), names(data.getTemplatesInFolder("Favourites", SortingCriteria.ALPHABETICALLY)));
        assertEquals(Collections.singletonList("Bravo"), names(data.getTemplatesInFolder("Work", SortingCriteria.ALPHABETICALLY)));
        assertEquals(3, data.getTemplatesInFolder(null, SortingCriteria.ALPHABETICALLY).size());
    }

    @Test
    public void modelsHashAsTheyCompareAndCopyEmptyEmails() {
        UUID id = UUID.randomUUID();
        // Equal ids make equal templates in both model versions, whatever their other fields.
        assertEquals(1, new HashSet<>(Arrays.asList(new SMSTemplate(id, 1, 1, 0, 0, "A", "1", "a"),
                new SMSTemplate(id, 2, 2, 0, 0, "B", "2", "b"))).size());
        assertEquals(1, new HashSet<>(Arrays.asList(
                new texttemp.ps.texttemplates.model.SMSTemplate(id, 1, 1, 0, 0, "A", "1", "a", false),
                new texttemp.ps.texttemplates.model.SMSTemplate(id, 2, 2, 0, 0, "B", "2", "b", true))).size());
        // Two notifications built from the same arguments count once.
        assertEquals(1, new HashSet<>(codes(3, 3)).size());

        EmailTextTemplate email = new EmailTextTemplate("Hi", "Body", Arrays.asList("a@b.c"), null, null);
        // Copying from an empty email leaves the to list empty rather than null.
        email.copyFrom(new EmailTextTemplate());
        assertTrue(email.getTo().isEmpty());

        data.addTemplate(new SMSTemplate("Delta", "1", "d", true));
        // The short constructor's last argument marks a favourite, and a null sort is accepted.
        assertEquals(Collections.singletonList("Delta"), names(data.getTemplatesInFolder("Favourites", null)));
    }

    @Test
    public void theStoreOpensAgainAfterItIsClosed() {
        data.addTemplate(new SMSTemplate(UUID.randomUUID(), 1, 1, 0, 0, "Late", "1", "a"));
        data.close();
        // getInstance after close opens the store again with its data.
        assertEquals(Collections.singletonList("Late"), names(SQLiteDataService.getInstance(context).getAllTemplates()));
    }

    @Test
    public void removingAFolderTakesItsTemplatesAndSelection() {
        data.addFolder("Work");
        data.addFolder("Home");
        data.addTemplate(new SMSTemplate(UUID.randomUUID(), 1, 1, 0, 0, "Late", "1", "a", "Work"));
        data.addTemplate(new SMSTemplate(UUID.randomUUID(), 2, 2, 0, 0, "Dinner", "1", "b", "Home"));
        data.setSelectedFolder("Work");

        // Removing a folder drops its templates and the selection that pointed to it.
        assertTrue(data.removeFolder("Work"));
        assertEquals(Collections.singletonList("Home"), data.getFolderList());
        assertNull(data.getSelectedFolder());
        assertEquals(Collections.singletonList("Dinner"), names(data.getAllTemplates()));
        // A folder that no longer exists, or a null name, gives false.
        assertFalse(data.removeFolder("Work"));
        assertFalse(data.addFolder(null));
    }

    @Test
    public void importTakesTheSecondVersionsFormatAndRefusesBadText() {
        assertFalse(data.importData("not an export"));
        // A failed import returns false and adds nothing.
        assertEquals(0, data.size());

        // JSON in the second version's format is accepted, with each type's list under its own
        // field.
        assertTrue(data.importData("{\"smsTemplates\":[],\"emailTextTemplates\":[],"
                + "\"plainTextTemplates\":[{\"message\":\"Buy milk\",\"packageName\":\"com.example.notes\",\"appName\":\"Notes\","
                + "\"id\":\"0b4e6f0e-7f8c-4a4f-9d3e-2f1a6c5b9d03\",\"timeCreated\":1,\"lastModified\":1,\"lastUsed\":0,"
                + "\"timesUsed\":0,\"templateType\":\"PLAIN TEXT\",\"templateName\":\"Shopping\"}],"
                + "\"whatsAppMessageTemplates\":[{\"number\":\"15550100\",\"content\":\"Hi\","
                + "\"id\":\"0b4e6f0e-7f8c-4a4f-9d3e-2f1a6c5b9d04\",\"timeCreated\":2,\"lastModified\":2,\"lastUsed\":0,"
                + "\"timesUsed\":0,\"templateType\":\"WHATSAPP TEXT\",\"templateName\":\"Hello\"}]}"));
        assertEquals("Buy milk", data.getPlainTextTemplate(UUID.fromString("0b4e6f0e-7f8c-4a4f-9d3e-2f1a6c5b9d03")).getMessage());
        // getTemplateType reports WHATSAPP for a template stored as WHATSAPP TEXT, and PLAIN_TEXT
        // for PLAIN TEXT.
        assertEquals("WHATSAPP", data.getWhatsAppTemplate(UUID.fromString("0b4e6f0e-7f8c-4a4f-9d3e-2f1a6c5b9d04")).getTemplateType());
        assertEquals("PLAIN_TEXT", data.getTemplate(UUID.fromString("0b4e6f0e-7f8c-4a4f-9d3e-2f1a6c5b9d03")).getTemplateType());
    }

    @Test
    public void scheduledTimeMustBeAfterTheCurrentMinute() {
        Calendar now = Calendar.getInstance();
        int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH), d = now.get(Calendar.DAY_OF_MONTH);
        // lteqTime is true for the current minute and for a year ago, false for the next minute,
        // so a schedule must be at least one minute ahead.
        assertTrue(MainActivityFragment.lteqTime(y, m, d, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)));
        now.add(Calendar.MINUTE, 1);
        assertFalse(MainActivityFragment.lteqTime(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)));
        assertTrue(MainActivityFragment.lteqTime(y - 1, m, d, 23, 59));
    }

    @Test
    public void appsAreGroupedByPackage() {
        // Each entry is a label and a package name.
        List<List<String>> apps = Arrays.asList(Arrays.asList("Keep", "com.example.keep"),
                Arrays.asList("Notes", "com.example.notes"), Arrays.asList("Keep Widget", "com.example.keep"));
        Activity select = Robolectric.buildActivity(SelectAppActivity.class,
                SelectAppActivity.newIntent(context, "PLAIN_TEXT", apps)).setup().get();
        RadioGroup group = select.findViewById(R.id.selectAppRadioGroup);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Reads each radio button's text in group order.
            labels.add(((RadioButton) group.getChildAt(i)).getText().toString());
        }
        assertEquals(3, labels.size());
        // Entries with the same package share one label, their names joined by " / " and the
        // package in brackets on a new line.
        assertTrue(labels.contains("Keep / Keep Widget\n(com.example.keep)"));
        assertTrue(labels.contains("Notes\n(com.example.notes)"));
    }
}
