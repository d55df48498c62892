/*
 * Implements the template data service on top of SQLiteTemplateDB, and keeps folder names, the
 * selected folder and the sort setting in the app's default SharedPreferences. On first
 * construction it runs a one-time migration. It reads the v2 template set stored as JSON in
 * preferences, merges in whatever the v1 JSON database still holds, converts the result to v3
 * models and inserts it into SQLite. Template add, get, set and remove calls pass straight through
 * to the database. Export regroups the database's flat template list by type into a v3 container
 * and serializes it with Gson. Import parses v3 or, failing that, v2 JSON, inserts the templates
 * and registers any folders they name.
 */
package texttemp.ps.texttemplates.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import texttemp.ps.texttemplates.model.Templates;
import texttemp.ps.texttemplates.modelv3.EmailTextTemplate;
import texttemp.ps.texttemplates.modelv3.PlainTextTemplate;
import texttemp.ps.texttemplates.modelv3.SMSTemplate;
import texttemp.ps.texttemplates.modelv3.Template;
import texttemp.ps.texttemplates.modelv3.WhatsAppMessageTemplate;
import texttemp.ps.texttemplates.v1.db.JSONTemplateDatabase;

public class SQLiteDataService implements DataService {

    /**
     * Lazily created by the first getInstance call, so the Context passed on later calls is
     * ignored. close resets it to null, and the next getInstance then builds a fresh service and
     * database handle.
     */
    private static SQLiteDataService ourInstance;
    public static SQLiteDataService getInstance(Context context) {
        if(ourInstance == null){
            ourInstance = new SQLiteDataService(context);
        }
        return ourInstance;
    }
    private final SQLiteTemplateDB db;
    /**
     * Holds the folder list, selected folder, sort settings, the migration flag and the legacy v2
     * template JSON.
     */
    private SharedPreferences sharedPreferences;
    private Gson gson;


    private final static String TEXT_TEMPLATES = "TEXT_TEMP";
    /**
     * Preference key under which the v2 format stored the whole template set as one JSON object.
     */
    private final static String DB_KEY = "texttemp.ps.texttemplates.db_DB_KEY";
    /**
     * Set to true once the v1/v2 to v3 migration has finished, so later starts skip it.
     */
    private final static String MIGRATION_V3 = "migration_v3";
    /**
     * The folder names are stored under this key as a JSON array of strings, for example
     * ["Work","Home"].
     */
    private final static String FOLDER_LIST = "folder_list";
    private final static String FOLDER_SELECTED = "folder_selected";
    private final static String SORTING_CRITERIA = "SORTING_CRITERIA";
    /**
     * Returned by getSortingCriteria when nothing has been saved yet.
     */
    private final static SortingCriteria DEFAULT_SORTING_CRITERIA = SortingCriteria.LEAST_RECENTLY_CREATED;
    /**
     * Boolean preference written together with the sort criteria by the two-argument
     * setSortingCriteria.
     */
    private static final String REVERSE_SORT = "REVERSE_SORT";

    private SQLiteDataService(Context c) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(c);
        gson = new Gson();
        db = SQLiteTemplateDB.getInstance(c);

        // The flag is written only after both migration steps return. If either step throws, the
        // migration runs again on the next start. v1 templates are merged into the v2 container
        // before conversion, so both sources reach SQLite in one pass.
        if(!sharedPreferences.getBoolean(MIGRATION_V3, false)){
            Templates v2Templates = getV2Templates(sharedPreferences);
            migrateV1ToV2(c, v2Templates);
            migrateV2ToV3(db, v2Templates);
            sharedPreferences.edit().putBoolean(MIGRATION_V3, true).commit();
        }


    }

    /**
     * Converts the whole v2 set first, then inserts each typed list into SQLite. The ids come from
     * the v2 objects unchanged.
     */
    private static void migrateV2ToV3(SQLiteTemplateDB db, Templates v2Templates) {
        texttemp.ps.texttemplates.modelv3.Templates templates = templatesV2ToV3(v2Templates);
        for (WhatsAppMessageTemplate wht: templates.getWhatsAppMessageTemplates()){
            db.addTemplate(wht);
        }

        for (PlainTextTemplate plt: templates.getPlainTextTemplates()){
            db.addTemplate(plt);
        }

        for (SMSTemplate smst: templates.getSmsTemplates()){
            db.addTemplate(smst);
        }

        for (EmailTextTemplate emt: templates.getEmailTextTemplates()){
            db.addTemplate(emt);
        }
    }


    /**
     * Each converter copies the shared fields through templateV2ToV3 and then adds the
     * type-specific ones. Here that is the phone number and the message content.
     */
    private static List<WhatsAppMessageTemplate> whatsAppV2ToV3(List<texttemp.ps.texttemplates.model.WhatsAppMessageTemplate> v2){
        List<WhatsAppMessageTemplate> newWHTList = new ArrayList<>();

        for (texttemp.ps.texttemplates.model.WhatsAppMessageTemplate v2Template: v2){
            Template t = templateV2ToV3(v2Template);
            newWHTList.add(new WhatsAppMessageTemplate(t, v2Template.getNumber(), v2Template.getContent()));
        }
        return newWHTList;
    }

    private static List<SMSTemplate> smsV2ToV3(List<texttemp.ps.texttemplates.model.SMSTemplate> v2){
        List<SMSTemplate> newSMST = new ArrayList<>();

        for (texttemp.ps.texttemplates.model.SMSTemplate v2Template: v2){
            Template t = templateV2ToV3(v2Template);
            newSMST.add(new SMSTemplate(t, v2Template.getNumber(), v2Template.getContent()));
        }
        return newSMST;
    }


    /**
     * Plain-text templates also carry the target app's package name and display name.
     */
    private static List<PlainTextTemplate> plainTextV2ToV3(List<texttemp.ps.texttemplates.model.PlainTextTemplate> v2){
        List<PlainTextTemplate> newPT = new ArrayList<>();

        for (texttemp.ps.texttemplates.model.PlainTextTemplate v2Template: v2){
            Template t = templateV2ToV3(v2Template);
            newPT.add(new PlainTextTemplate(t, v2Template.getMessage(), v2Template.getPackageName(), v2Template.getAppName() ));
        }
        return newPT;
    }



    /**
     * Email templates carry a body plus to, cc and bcc recipients.
     */
    private static List<EmailTextTemplate> emailV2ToV3(List<texttemp.ps.texttemplates.model.EmailTextTemplate> v2){
        List<EmailTextTemplate> newEmT = new ArrayList<>();

        for (texttemp.ps.texttemplates.model.EmailTextTemplate v2Template: v2){
            Template t = templateV2ToV3(v2Template);
            newEmT.add(new EmailTextTemplate(t, v2Template.getBody(), v2Template.getTo(), v2Template.getCc(), v2Template.getBcc()));
        }
        return newEmT;
    }

    /**
     * Each of the four v2 lists is iterated, so each must be non-null. getV2Templates supplies
     * empty lists when no v2 data was stored.
     */
    private static texttemp.ps.texttemplates.modelv3.Templates templatesV2ToV3(Templates v2){
        texttemp.ps.texttemplates.modelv3.Templates v3Templates = new texttemp.ps.texttemplates.modelv3.Templates();
        v3Templates.setEmailTextTemplates(emailV2ToV3(v2.getEmailTextTemplates()));
        v3Templates.setPlainTextTemplates(plainTextV2ToV3(v2.getPlainTextTemplates()));
        v3Templates.setSmsTemplates(smsV2ToV3(v2.getSmsTemplates()));
        v3Templates.setWhatsAppMessageTemplates(whatsAppV2ToV3(v2.getWhatsAppMessageTemplates()));
        return v3Templates;
    }

    /**
     * Keeps the id, created, modified and last-used times, the use count, the type string and the
     * name. Old type strings such as "PLAIN TEXT" are not rewritten here.
     */
    private static Template templateV2ToV3(texttemp.ps.texttemplates.model.Template v2){
        return new Template(v2.getId(),
                v2.getTimeCreated(),
                v2.getLastModified(),
                v2.getLastUsed(),
                v2.getTimesUsed(),
                v2.getTemplateType(),
                v2.getTemplateName());
    }


    /**
     * This copies the templates from db version 1 (json) to a post json version
     */
    private static void migrateV1ToV2(Context  c, Templates templates) {

        // Appends every v1 template to the v2 container, then clears and saves the old database so
        // those templates are not picked up again. An empty v1 database is left untouched.
        JSONTemplateDatabase oldDb = new JSONTemplateDatabase(c);
        List<texttemp.ps.texttemplates.model.Template> v1AsV2 = oldDb.getAllv2Templates();

        if(v1AsV2.size() > 0){
            for (texttemp.ps.texttemplates.model.Template template: v1AsV2){
                templates.addTemplate(template);
            }
            oldDb.clear();
            oldDb.saveDb();
        }
    }

    private static Templates getV2Templates(SharedPreferences prefs) {
        // When the key is missing, an empty four-list container is returned. Otherwise the stored
        // JSON is parsed into the v2 model.
        String jsonTemplatesString = prefs.getString(DB_KEY, null);
        Templates templates;
        if(jsonTemplatesString == null){
            templates  = new Templates(new ArrayList(),
                    new ArrayList(),
                    new ArrayList(),
                    new ArrayList());
        }else{
            Gson gson1 = new Gson();
            templates = gson1.fromJson(jsonTemplatesString, Templates.class);
        }
        return templates;

    }

    @Override
    public boolean addTemplate(EmailTextTemplate t) {
        return db.addTemplate(t);
    }

    @Override
    public boolean removeSMSTemplate(UUID uuid) {
        return db.removeSMSTemplate(uuid);
    }

    @Override
    public boolean removeWhatsAppTemplate(UUID uuid) {
        return db.removeWhatsAppTemplate(uuid);
    }

    @Override
    public boolean removePlainTextTemplate(UUID uuid) {
        return db.removePlainTextTemplate(uuid);
    }

    @Override
    public boolean removeEmailTextTemplate(UUID uuid) {
        return db.removeEmailTextTemplate(uuid);
    }

    @Override
    public boolean addTemplate(SMSTemplate smsTemplate) {
        return db.addTemplate(smsTemplate);
    }

    @Override
    public boolean addTemplate(PlainTextTemplate t) {
        return db.addTemplate(t);
    }

    @Override
    public boolean addTemplate(WhatsAppMessageTemplate wht) {
        return db.addTemplate(wht);
    }

    /**
     * The typed getters look a template up by its id in the table for that type.
     */
    @Override
    public SMSTemplate getSMSTemplate(UUID uuid) {
        return db.getSMSTemplate(uuid);
    }

    @Override
    public WhatsAppMessageTemplate getWhatsAppTemplate(UUID uuid) {
        return db.getWhatsAppTemplate(uuid);
    }

    @Override
    public PlainTextTemplate getPlainTextTemplate(UUID uuid) {
        return db.getPlainTextTemplate(uuid);
    }

    @Override
    public EmailTextTemplate getEmailTextTemplate(UUID uuid) {
        return db.getEmailTextTemplate(uuid);
    }

    @Override
    public long size() {
        return db.size();
    }

    @Override
    public List<Template> getAllTemplates() {
        // These base Template objects carry only the shared fields. Exports therefore refetch each
        // full typed template by id.
        return db.getAllTemplates();
    }

    @Override
    public Template getTemplate(UUID uuid){
        return db.getTemplate(uuid);
    }

    @Override
    public boolean setTemplate(SMSTemplate smsTemplate) {
        return db.setTemplate(smsTemplate);
    }

    @Override
    public boolean setTemplate(PlainTextTemplate t) {
        return db.setTemplate(t);
    }

    @Override
    public boolean setTemplate(WhatsAppMessageTemplate t) {
        return db.setTemplate(t);
    }

    @Override
    public boolean setTemplate(EmailTextTemplate t) {
        return db.setTemplate(t);
    }

    @Override
    public List<Template> getSortedTemplates(SortingCriteria sortingCriteria) {
        return db.getSortedTemplates(sortingCriteria);
    }

    @Override
    public void close() {
        // Closing the database without clearing ourInstance would leave getInstance returning a
        // service with a closed handle. After the reset, a new instance rechecks the migration
        // flag, which is already true.
        db.close();
        ourInstance = null;
    }

    @Override
    public String exportData() {
        texttemp.ps.texttemplates.modelv3.Templates templates = templateListToTemplates(db.getAllTemplates());

        return gson.toJson(templates);
    }

    @Override
    public String exportDataInFolder(String folder) {
        // Uses the unsorted folder query, because export order does not matter.
        texttemp.ps.texttemplates.modelv3.Templates templates = templateListToTemplates(getTemplatesInFolder(folder));
        return gson.toJson(templates);
    }

    @NonNull
    private texttemp.ps.texttemplates.modelv3.Templates templateListToTemplates(List<Template> templatesList) {
        // Starts from four empty lists so the JSON always contains all four arrays, even empty
        // ones. Each entry costs one extra lookup by id. Example: [SMS id a, EMAIL id b] produces
        // smsTemplates=[full a] and emailTextTemplates=[full b]. A type string that matches none
        // of the four enum names is skipped.
        texttemp.ps.texttemplates.modelv3.Templates templates = new texttemp.ps.texttemplates.modelv3.Templates(new ArrayList(),
                new ArrayList(),
                new ArrayList(),
                new ArrayList());

        for (Template t:
                templatesList) {
            String templateType = t.getTemplateType();
            if(templateType.equals(Template.TemplateType.PLAIN_TEXT.name())){
                templates.getPlainTextTemplates().add(getPlainTextTemplate(t.getId()));
            }else if(templateType.equals(Template.TemplateType.EMAIL.name())){
                templates.getEmailTextTemplates().add(getEmailTextTemplate(t.getId()));
            }else if(templateType.equals(Template.TemplateType.SMS.name())){
                templates.getSmsTemplates().add(getSMSTemplate(t.getId()));
            }else if(templateType.equals(Template.TemplateType.WHATSAPP.name())){
                templates.getWhatsAppMessageTemplates().add(getWhatsAppTemplate(t.getId()));
            }
        }
        return templates;
    }

    @Override
    public boolean importData(String json) {

        texttemp.ps.texttemplates.modelv3.Templates templates;

        try {
            // Tries the v3 layout first. Gson throws JsonParseException only when the JSON cannot
            // be bound to that class, and only then is the v2 layout tried and converted.
            templates = gson.fromJson(json, texttemp.ps.texttemplates.modelv3.Templates.class);
        }catch (JsonParseException exp){
            try {
                Templates v2import = gson.fromJson(json, Templates.class);
                templates = new texttemp.ps.texttemplates.modelv3.Templates();
                templates.addAll(templatesV2ToV3(v2import));
            }catch (JsonParseException exp2){
                // Both parse errors are logged, and nothing has been written to the database when
                // false is returned.
                Log.d("TEXT_TEMPLATES", exp.toString());
                Log.d("TEXT_TEMPLATES", exp2.toString());
                return false;
            }
        }



        // Type names are normalized before insertion because export and folder removal compare
        // them against the enum names.
        changeTempTypev2ToV3(templates);

        for (EmailTextTemplate e: templates.getEmailTextTemplates()){
            db.addTemplate(e);
        }

        for (SMSTemplate sms: templates.getSmsTemplates()){
            db.addTemplate(sms);
        }

        for (PlainTextTemplate plt: templates.getPlainTextTemplates()){
            db.addTemplate(plt);
        }

        for (WhatsAppMessageTemplate wht: templates.getWhatsAppMessageTemplates()){
            db.addTemplate(wht);
        }

        // Runs after the inserts, so every folder named by an imported template ends up in the
        // preference folder list.
        addFolders(templates);

        return true;

    }

    private void addFolders(texttemp.ps.texttemplates.modelv3.Templates templates) {
        // The current list is read once and compared against. Duplicates inside the import cannot
        // slip in, because getFoldersFromTemplates returns distinct names. A null folder from a
        // template is passed to addFolder, which rejects it.
        List<String> folders = getFolderList();
        List<String> foldersInTemplates = getFoldersFromTemplates(templates);
        for(String folder: foldersInTemplates){
            if(!folders.contains(folder)){
                addFolder(folder);
            }
        }
    }

    private List<String> getFoldersFromTemplates(texttemp.ps.texttemplates.modelv3.Templates templates) {
        // A HashSet collapses repeated folder names across all four template lists. The resulting
        // list order is therefore unspecified.
        Set<String> foldersSet = new HashSet<>();

        for (EmailTextTemplate e: templates.getEmailTextTemplates()){
            foldersSet.add(e.getFolder());
        }

        for (SMSTemplate sms: templates.getSmsTemplates()){
            foldersSet.add(sms.getFolder());
        }

        for (PlainTextTemplate plt: templates.getPlainTextTemplates()){
            foldersSet.add(plt.getFolder());
        }

        for (WhatsAppMessageTemplate wht: templates.getWhatsAppMessageTemplates()){
            foldersSet.add(wht.getFolder());
        }

        return new ArrayList<>(foldersSet);
    }

    private void changeTempTypev2ToV3(texttemp.ps.texttemplates.modelv3.Templates templates) {
        // older exports use different names for the template types
        for (PlainTextTemplate plt: templates.getPlainTextTemplates()){
            // Only plain-text and WhatsApp templates are rewritten. For example, "WHATSAPP TEXT"
            // becomes "WHATSAPP", while SMS and email type strings are left as they are.
            if(plt.getTemplateType().equals("PLAIN TEXT")){
                plt.setTemplateType(Template.TemplateType.PLAIN_TEXT.name());
            }
        }

        for (WhatsAppMessageTemplate wht: templates.getWhatsAppMessageTemplates()){
            if(wht.getTemplateType().equals("WHATSAPP TEXT")){
                wht.setTemplateType(Template.TemplateType.WHATSAPP.name());
            }
        }
    }

    @Override
    public SortingCriteria getSortingCriteria() {
        // The stored enum name goes back through valueOf, which throws IllegalArgumentException if
        // the stored string is not a SortingCriteria constant.
        final String sortingCriteria = sharedPreferences.getString(SORTING_CRITERIA, DEFAULT_SORTING_CRITERIA.name());
        return SortingCriteria.valueOf(sortingCriteria);
    }

    @Override
    public boolean setSortingCriteria(SortingCriteria sortingCriteria) {
        // Stores the enum's name so getSortingCriteria can turn it back into a constant.
        sharedPreferences.edit().putString(SORTING_CRITERIA, sortingCriteria.name()).commit();
        return true;
    }

    @Override
    public List<Template> getTemplatesInFolder(String selectedFolder, SortingCriteria sortingCriteria) {
        return db.getTemplatesInFolder(selectedFolder, sortingCriteria);
    }

    @Override
    public List<Template> getTemplatesInFolder(String selectedFolder) {
        // A null criteria is passed through to the database query for the unsorted case.
        return db.getTemplatesInFolder(selectedFolder, null);
    }

    @Override
    public List<String> getFolderList() {
        // Each call parses a new list, so changes a caller makes are kept only if written back
        // through foldersToPrefs.
        String jsonFolderList = sharedPreferences.getString(FOLDER_LIST, null);

        if(jsonFolderList == null){
            // On first use an empty JSON array is written, so later calls take the parse branch.
            List<String> frontFolderList = new ArrayList<>();
            foldersToPrefs(frontFolderList);
            return frontFolderList;
        }else{
            try{
                return gson.fromJson(jsonFolderList, new TypeToken<ArrayList<String>>(){}.getType());
            }catch (JsonParseException exp){
                Log.d("TEXT_TEMPLATES", "Failed to get folder list\n" + exp.toString());
                // A null return signals an unreadable stored list. addFolder and
                // removeFolderFromPrefs check for it and return false.
                return null;
            }
        }
    }

    @Override
    public boolean addFolder(String folder) {
        List<String> folderList = getFolderList();

        if(folder != null && folderList != null){
            // Appends without a duplicate check. Adding "Home" to ["Work","Home"] stores
            // ["Work","Home","Home"]. addFolders filters beforehand.
            folderList.add(folder);
            foldersToPrefs(folderList);
            return true;
        }else{
            return false;
        }
    }

    private boolean foldersToPrefs(List<String> folderList) {
        // commit writes synchronously and returns whether the write succeeded, which the folder
        // methods pass on.
        return sharedPreferences.edit().putString(FOLDER_LIST, gson.toJson(folderList)).commit();
    }

    private boolean removeFolderFromPrefs(String folder) {

        List<String> folderList = getFolderList();

        if(folder != null && folderList != null){
            // List.remove(Object) drops only the first matching name. The list is saved even when
            // nothing matched, in which case false is returned.
            boolean removed = folderList.remove(folder);
            boolean saved = foldersToPrefs(folderList);
            return removed && saved;
        }else{
            return false;
        }
    }

    @Override
    public boolean removeFolder(String folder) {

        // The selection is cleared first so it cannot name a deleted folder. Putting a null string
        // makes SharedPreferences remove the key, and getSelectedFolder then returns null.
        String selectedFolder = getSelectedFolder();
        if(selectedFolder != null && selectedFolder.equals(folder)){
            setSelectedFolder(null);
        }

        // The && short-circuits. If the folder could not be removed from preferences, its
        // templates stay in the database.
        return removeFolderFromPrefs(folder) &&
                removeFolderFromDB(folder);
    }

    private boolean removeFolderFromDB(String folder) {

        // All templates in the folder are fetched unsorted. Each is then deleted from the table
        // for its type.
        List<Template> templateList = db.getTemplatesInFolder(folder, null);
        boolean deleted = true;
        // stops removing once a removal has failed
        for (Template template: templateList){
            deleted = deleted && removeTemplate(template, db);
        }
        return deleted;
    }

    /**
     * Dispatches on the type string to the matching table. An unrecognized type returns false,
     * which stops removeFolderFromDB from deleting any further templates.
     */
    private boolean removeTemplate(Template template, SQLiteTemplateDB db) {
        final String t = template.getTemplateType();
        if(t.equals(Template.TemplateType.PLAIN_TEXT.name())){
            return db.removePlainTextTemplate(template.getId());
        }else if(t.equals(Template.TemplateType.EMAIL.name())){
            return db.removeEmailTextTemplate(template.getId());
        }else if(t.equals(Template.TemplateType.SMS.name())){
            return db.removeSMSTemplate(template.getId());
        }else if(t.equals(Template.TemplateType.WHATSAPP.name())){
            return db.removeWhatsAppTemplate(template.getId());
        }else{
            return false;
        }
    }

    @Override
    public String getSelectedFolder() {
        // Returns null when no folder is selected or the selection was cleared by removeFolder.
        return sharedPreferences.getString(FOLDER_SELECTED, null);
    }

    @Override
    public boolean setSelectedFolder(String folder) {
        return sharedPreferences.edit().putString(FOLDER_SELECTED, folder).commit();
    }

    /**
     * Saves both the criteria name and the reversal flag, each in its own committed edit, and
     * returns true after both.
     */
    public boolean setSortingCriteria(SortingCriteria sortingCriteria, boolean reverseSort) {
        sharedPreferences.edit().putString(SORTING_CRITERIA, sortingCriteria.name()).commit();
        sharedPreferences.edit().putBoolean(REVERSE_SORT, reverseSort).commit();
        return true;
    }
}
