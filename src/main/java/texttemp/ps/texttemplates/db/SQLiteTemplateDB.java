/*
 * Stores templates in SQLite across a shared base table, templates, which holds the common fields,
 * and one detail table per kind (SMS, WhatsApp, plain text, email) keyed by the same ID. Reading a
 * specific kind first loads the base row through getTemplate and then merges in the matching
 * detail row. Inserts and updates write the base row first and the detail row only if that
 * succeeded, while removals go the other way, detail row first. Listing and sorting read only the
 * base table and turn a SortingCriteria into an ORDER BY clause. One lazily created instance holds
 * a single writable connection until close().
 */
package texttemp.ps.texttemplates.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import texttemp.ps.texttemplates.modelv3.EmailTextTemplate;
import texttemp.ps.texttemplates.modelv3.PlainTextTemplate;
import texttemp.ps.texttemplates.modelv3.SMSTemplate;
import texttemp.ps.texttemplates.modelv3.Template;
import texttemp.ps.texttemplates.modelv3.WhatsAppMessageTemplate;

public class SQLiteTemplateDB implements TemplateDB {

    /**
     * Kept next to the connection it opened; the methods shown use only db.
     */
    private final TemplateDBSQLHelper dbHelper;
    /**
     * Writable connection opened once in the constructor and shared by every method until close().
     */
    private final SQLiteDatabase db;
    /**
     * Single shared instance. getInstance creates it on the first call and returns the same object
     * afterwards, until close() drops it.
     */
    private static SQLiteTemplateDB ourInstance = null;

    /**
     * The context is used only when no instance exists yet; later calls return the existing object
     * and ignore the argument.
     */
    public static SQLiteTemplateDB getInstance(Context context) {
        if(ourInstance == null) {
            ourInstance = new SQLiteTemplateDB(context);
        }
        return ourInstance;
    }

    private SQLiteTemplateDB(Context context) {
        dbHelper = new TemplateDBSQLHelper(context);
        db =  dbHelper.getWritableDatabase();
    }

    @Override
    public List<Template> getAllTemplates() {
        // A null criteria means no ORDER BY, so rows come back in whatever order SQLite returns
        // them.
        return getSortedTemplates(null);
    }

    @Override
    public List<Template> getTemplatesInFolder(String folder, SortingCriteria criteria) {
        // A null folder means no folder filter: every base row, sorted by criteria.
        if(folder == null)
            return getSortedTemplates(criteria);

        else if(folder.equals("Favourites")) {
            // The folder name "Favourites" is not matched against FOLDER; it selects rows whose
            // FAVOURITE column is 1, whatever their folder, so a template whose FOLDER is
            // literally "Favourites" shows up here only if it is also flagged favourite.
            Cursor c = db.query("templates", null, "FAVOURITE=?",
                    new String[]{String.valueOf(boolToInt(true))}, null, null, (criteria != null) ? getSortingCriteriaName(criteria) : null);
            return getTemplatesFromCursor(c);
        } else {
            // Exact match on FOLDER, passed as a bound argument.
            Cursor c = db.query("templates", null, "FOLDER=?",
                    new String[]{folder}, null, null, (criteria != null) ? getSortingCriteriaName(criteria) : null);
            return getTemplatesFromCursor(c);
        }
    }

    /**
     * Reads the base columns of the cursor's current row into a Template, so the cursor must
     * already be positioned on a row. Columns are found by name, so their order in the query does
     * not matter, and ID must hold a UUID string or UUID.fromString throws.
     */
    private Template parseTemplate(Cursor c) {
        int idIndex = c.getColumnIndex("ID");
        String id = c.getString(idIndex);

        int typeIndex = c.getColumnIndex("TEMPLATE_TYPE");
        String type = c.getString(typeIndex);

        int nameIndex = c.getColumnIndex("TEMPLATE_NAME");
        String name = c.getString(nameIndex);

        int timesUsedIndex = c.getColumnIndex("TIMES_USED");
        int timesUsed = c.getInt(timesUsedIndex);

        int timeCreatedIndex = c.getColumnIndex("TIME_CREATED");
        long timeCreated = c.getLong(timeCreatedIndex);

        int lastUsedIndex = c.getColumnIndex("LAST_USED");
        long lastUsed = c.getLong(lastUsedIndex);

        int lastModifiedIndex = c.getColumnIndex("LAST_MODIFIED");
        long lastModified = c.getLong(lastModifiedIndex);

        int favouriteIndex = c.getColumnIndex("FAVOURITE");
        // FAVOURITE is stored as an integer; see intToBool.
        boolean favourite = intToBool(c.getInt(favouriteIndex));

        int folderIndex = c.getColumnIndex("FOLDER");
        String folder = c.getString(folderIndex);

        return new Template(UUID.fromString(id), timeCreated, lastModified, lastUsed, timesUsed,
                type, name, folder, favourite);
    }

    /**
     * Only exactly 1 reads as true: 0, 2 or -1 all give false.
     */
    private boolean intToBool(int x) {
        return x == 1;
    }

    /**
     * Inverse of intToBool: true is stored as 1 and false as 0, matching the argument of the
     * FAVOURITE=? query.
     */
    private int boolToInt(boolean x) {
        return x ? 1 : 0;
    }

    /**
     * Reads the SMS columns from a detail-table cursor and wraps them around the base template
     * that was already loaded.
     */
    private SMSTemplate parseSMSTemplate(Template template, Cursor c) {
        int contentIndex = c.getColumnIndex("CONTENT");
        String content = c.getString(contentIndex);

        int numberIndex = c.getColumnIndex("NUMBER");
        String number = c.getString(numberIndex);

        return new SMSTemplate(template, number, content);
    }

    /**
     * Reads the message and target app columns of a plain_text_templates row and combines them
     * with the loaded base template.
     */
    private PlainTextTemplate parsePlainTextTemplate(Template template, Cursor c) {
        int messageIndex = c.getColumnIndex("MESSAGE");
        String message = c.getString(messageIndex);

        int packageNameIndex = c.getColumnIndex("PACKAGE_NAME");
        String packageName = c.getString(packageNameIndex);

        int appIndex = c.getColumnIndex("APP_NAME");
        String app = c.getString(appIndex);

        return new PlainTextTemplate(template, message, packageName, app);
    }

    /**
     * SEND_TO, CC and BCC hold JSON arrays written by emailContentValues. They are parsed back as
     * raw ArrayLists, so the element types are whatever Gson picks for plain JSON: strings for a
     * list of strings.
     */
    private EmailTextTemplate parseEmailTextTemplate(Template template, Cursor c) {
        int bodyIndex = c.getColumnIndex("BODY");
        String body = c.getString(bodyIndex);

        int toIndex = c.getColumnIndex("SEND_TO");
        String toJson = c.getString(toIndex);

        int ccIndex = c.getColumnIndex("CC");
        String ccJson = c.getString(ccIndex);

        int bccIndex = c.getColumnIndex("BCC");
        String bccJson = c.getString(bccIndex);

        Gson gson = new Gson();
        List to = gson.fromJson(toJson, ArrayList.class);
        List cc = gson.fromJson(ccJson, ArrayList.class);
        List bcc = gson.fromJson(bccJson, ArrayList.class);

        return new EmailTextTemplate(template, body, to, cc, bcc);
    }

    /**
     * Same columns as the SMS table but read from whatsapp_template; the two kinds differ only by
     * table and resulting type.
     */
    private WhatsAppMessageTemplate parseWhatsAppMessageTemplate(Template template, Cursor c) {
        int contentIndex = c.getColumnIndex("CONTENT");
        String content = c.getString(contentIndex);

        int numberIndex = c.getColumnIndex("NUMBER");
        String number = c.getString(numberIndex);

        return new WhatsAppMessageTemplate(template, number, content);
    }

    @Override
    public Template getTemplate(UUID id) {
        // Returns only the common fields from the base table, without the kind-specific content,
        // and null when no row has this ID.
        Cursor c =  db.query("templates", null, "ID=?",
                new String[] {id.toString()}, null, null, null);
        try {
            if(c.moveToFirst()) {
                return parseTemplate(c);
            } else {
                return null;
            }
        } finally {
            // Closed in finally so the cursor is released both on return and when parseTemplate
            // throws.
            c.close();
        }
    }

    @Override
    public SMSTemplate getSMSTemplate(UUID id) {
        // The base row is loaded first, and a missing base row ends the lookup without touching
        // the detail table.
        Template template = getTemplate(id);
        if(template == null) return null;

        Cursor c = db.query("sms_template", null,
                "ID=?", new String[] {id.toString()}, null, null, null);

        try {
            if(c.moveToFirst()) {
                return parseSMSTemplate(template, c);
            }
        } finally {
            c.close();
        }

        // Reached when the base row exists but the detail table has no row for this ID.
        return null;
    }

    @Override
    public WhatsAppMessageTemplate getWhatsAppTemplate(UUID id) {
        Template template = getTemplate(id);
        if(template == null) return null;

        Cursor c = db.query("whatsapp_template", null,
                "ID=?", new String[] {id.toString()}, null, null, null);

        try {
            if(c.moveToFirst()) {
                return parseWhatsAppMessageTemplate(template, c);
            }
        } finally {
            c.close();
        }

        return null;
    }

    @Override
    public PlainTextTemplate getPlainTextTemplate(UUID id) {
        Template template = getTemplate(id);
        if(template == null) return null;

        Cursor c = db.query("plain_text_templates", null,
                "ID=?", new String[] {id.toString()}, null, null, null);

        try {
            if(c.moveToFirst()) {
                return parsePlainTextTemplate(template, c);
            }
        } finally {
            c.close();
        }

        return null;
    }

    @Override
    public EmailTextTemplate getEmailTextTemplate(UUID id) {
        Template template = getTemplate(id);
        if(template == null) return null;

        Cursor c = db.query("email_template", null,
                "ID=?", new String[] {id.toString()}, null, null, null);

        try {
            if(c.moveToFirst()) {
                return parseEmailTextTemplate(template, c);
            }
        } finally {
            c.close();
        }

        return null;
    }

    @Override
    public long size() {
        // Counts base rows only, so templates of every kind are counted together.
        return DatabaseUtils.queryNumEntries(db, "templates");
    }

    @Override
    public boolean setTemplate(EmailTextTemplate template) {
        boolean mainUpdate = setBaseTemplate(template);

        // The specific table is only updated when the base row was updated
        return mainUpdate && db.update("email_template", emailContentValues(template),
                "ID=?", new String[] {template.getId().toString()}) > 0;
    }

    @Override
    public boolean setTemplate(WhatsAppMessageTemplate template) {
        boolean mainUpdate = setBaseTemplate(template);

        // If the detail update fails, the base row stays changed and the method returns false.
        return mainUpdate && db.update("whatsapp_template", whatsappContentValues(template),
                "ID=?", new String[]{template.getId().toString()}) > 0;
    }

    @Override
    public boolean setTemplate(SMSTemplate template) {
        boolean mainUpdate = setBaseTemplate(template);

        return mainUpdate && db.update("sms_template", smsContentValues(template),
                "ID=?", new String[]{template.getId().toString()}) > 0;
    }

    @Override
    public boolean setTemplate(PlainTextTemplate template) {
        boolean mainUpdate = setBaseTemplate(template);

        return mainUpdate && db.update("plain_text_templates", plainTextContentValues(template),
                "ID=?", new String[]{template.getId().toString()}) > 0;
    }

    /**
     * True when at least one base row matched the ID; a template never stored returns false, so no
     * detail update follows.
     */
    private boolean setBaseTemplate(Template template) {
        return db.update("templates", templateContentValues(template),
                "ID=?", new String[]{template.getId().toString()}) > 0;
    }

    /**
     * The three address lists are stored as JSON text so one column can hold any number of
     * entries; for example a to list of two strings becomes a JSON array string like ["a","b"].
     */
    private ContentValues emailContentValues(EmailTextTemplate template) {
        ContentValues contentValues = new ContentValues();
        Gson gson = new Gson();

        // ID is included so the same values serve both insert and update; on update it rewrites ID
        // with its own value.
        contentValues.put("ID", template.getId().toString());
        contentValues.put("BODY", template.getBody());
        contentValues.put("SEND_TO", gson.toJson(template.getTo()));
        contentValues.put("CC", gson.toJson(template.getCc()));
        contentValues.put("BCC", gson.toJson(template.getBcc()));

        return contentValues;
    }

    private ContentValues whatsappContentValues(WhatsAppMessageTemplate template) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("ID", template.getId().toString());
        contentValues.put("CONTENT", template.getContent());
        contentValues.put("NUMBER", template.getNumber());

        return contentValues;
    }

    private ContentValues smsContentValues(SMSTemplate template) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("ID", template.getId().toString());
        contentValues.put("CONTENT", template.getContent());
        contentValues.put("NUMBER", template.getNumber());

        return contentValues;
    }

    private ContentValues plainTextContentValues(PlainTextTemplate template) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("ID", template.getId().toString());
        contentValues.put("MESSAGE", template.getMessage());
        contentValues.put("APP_NAME", template.getAppName());
        contentValues.put("PACKAGE_NAME", template.getPackageName());

        return contentValues;
    }

    /**
     * Every base column is written, so an update replaces all common fields, counters and
     * timestamps included, with the object's current values.
     */
    private ContentValues templateContentValues(Template template) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("ID", template.getId().toString());
        contentValues.put("TEMPLATE_NAME", template.getTemplateName());
        contentValues.put("TEMPLATE_TYPE", template.getTemplateType());
        contentValues.put("LAST_MODIFIED", template.getLastModified());
        contentValues.put("LAST_USED", template.getLastUsed());
        contentValues.put("TIME_CREATED", template.getTimeCreated());
        contentValues.put("TIMES_USED", template.getTimesUsed());
        contentValues.put("FOLDER", template.getFolder());
        contentValues.put("FAVOURITE", boolToInt(template.isFavourite()));

        return contentValues;
    }

    @Override
    public boolean removeSMSTemplate(UUID id) {
        // The detail row is deleted first; if it is missing, the base row is left in place and
        // false is returned.
        boolean specificUpdate = db.delete("sms_template",
                "ID=?", new String[] {id.toString()}) > 0;

        // True only when both rows were deleted; a base delete that matches nothing after a
        // successful detail delete also yields false.
        return specificUpdate && removeBaseTemplate(id);
    }

    @Override
    public boolean removeWhatsAppTemplate(UUID id) {
        boolean specificUpdate = db.delete("whatsapp_template",
                "ID=?", new String[] {id.toString()}) > 0;

        return specificUpdate && removeBaseTemplate(id);
    }

    @Override
    public boolean removePlainTextTemplate(UUID id) {
        boolean specificUpdate = db.delete("plain_text_templates",
                "ID=?", new String[] {id.toString()}) > 0;

        return specificUpdate && removeBaseTemplate(id);
    }

    @Override
    public boolean removeEmailTextTemplate(UUID id) {
        boolean specificUpdate = db.delete("email_template",
                "ID=?", new String[] {id.toString()}) > 0;

        return specificUpdate && removeBaseTemplate(id);
    }

    private boolean removeBaseTemplate(UUID id) {
        return db.delete("templates", "ID=?",
                new String[] {id.toString()}) > 0;
    }

    @Override
    public boolean addTemplate(EmailTextTemplate template) {
        boolean mainInsert = addBaseTemplate(template);

        // The specific row is only inserted when the base row was inserted
        return mainInsert && db.insert("email_template", null,
                emailContentValues(template)) != -1;
    }

    @Override
    public boolean addTemplate(WhatsAppMessageTemplate template) {
        boolean mainInsert = addBaseTemplate(template);

        // If the detail insert fails, the base row stays inserted and the method returns false.
        return mainInsert && db.insert("whatsapp_template", null,
                whatsappContentValues(template)) != -1;
    }

    @Override
    public boolean addTemplate(SMSTemplate template) {
        boolean mainInsert = addBaseTemplate(template);

        return mainInsert && db.insert("sms_template", null,
                smsContentValues(template)) != -1;
    }

    @Override
    public boolean addTemplate(PlainTextTemplate template) {
        boolean mainInsert = addBaseTemplate(template);

        return mainInsert && db.insert("plain_text_templates", null,
                plainTextContentValues(template)) != -1;
    }

    /**
     * Inserts the common fields; SQLiteDatabase.insert returns -1 when the row cannot be written,
     * which maps to false here.
     */
    private boolean addBaseTemplate(Template template) {
        return db.insert("templates", null, templateContentValues(template)) != -1;
    }

    @Override
    public List<Template> getSortedTemplates(SortingCriteria criteria) {
        // A null criteria gives a null ORDER BY, so the row order is not defined.
        String SORT_ORDER = (criteria != null) ? getSortingCriteriaName(criteria) : null;
        Cursor c = db.query("templates", null, null, null, null, null, SORT_ORDER);
        return getTemplatesFromCursor(c);
    }

    @NonNull
    private List<Template> getTemplatesFromCursor(Cursor c) {
        List<Template> temps = new ArrayList<>();

        try {
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
            // never runs and an empty list is returned.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                Template t = parseTemplate(c);
                temps.add(t);
                c.moveToNext();
            }
        } finally {
            c.close();
        }

        return temps;
    }

    /**
     * Maps criteria to an ORDER BY clause; columns without DESC sort ascending. For example
     * MOST_RECENTLY_CREATED gives "TIME_CREATED DESC", largest creation time first, while
     * ALPHABETICALLY sorts TEMPLATE_NAME ascending under SQLite's default text collation.
     */
    private String getSortingCriteriaName(SortingCriteria criteria) {
        switch (criteria) {
            case LEAST_RECENTLY_CREATED:
                return "TIME_CREATED";
            case MOST_RECENTLY_CREATED:
                return "TIME_CREATED DESC";
            case ALPHABETICALLY:
                return "TEMPLATE_NAME";
            case LAST_MODIFIED:
                return "LAST_MODIFIED DESC";
            case MOST_FREQUENTLY_USED:
                return "TIMES_USED DESC";
            case MOST_RECENTLY_USED:
                return "LAST_USED DESC";
            // A null clause leaves the query unsorted.
            default:
                return null;
        }
    }

    @Override
    public void close() {
        // Closes the one connection shared by every holder of the singleton; the next getInstance
        // opens a new one.
        db.close();
        ourInstance = null;
    }
}
