/*
 * Keeps text templates in memory as a JSONData object, which Gson parses from one string stored in
 * the default SharedPreferences; saveDb writes it back as JSON. getInstance builds a single shared
 * instance with the first Context it gets, and later calls reuse it. Add, edit, delete and clear
 * change only memory, so saveDb must follow them for the change to last, while importFromData
 * saves by itself.
 */
package texttemp.ps.texttemplates.v1.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import texttemp.ps.texttemplates.model.PlainTextTemplate;

public class JSONTemplateDatabase {
    private static final String JSON_TEXT_REP_KEY = "textwh" +
            ".ttfw.com.texttemplatesforwhatsapp_JSON_TEXT_REP_KEY";
    private static JSONTemplateDatabase ourInstance;
    private String jsonString;
    SharedPreferences preferences;
    private Context context;

    private Gson gson;
    /**
     * Null means nothing has been stored, imported or added yet; isEmpty checks only this, so a
     * database cleared to an empty list is not empty.
     */
    private JSONData jsonData;

    public JSONTemplateDatabase(Context context) {
        this.context = context;
        gson = new Gson();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String val = preferences.getString(JSON_TEXT_REP_KEY, null);
        jsonString = val;
        jsonData = loadFromJSON(val);
    }

    public static JSONTemplateDatabase getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new JSONTemplateDatabase(context);
        }
        return ourInstance;
    }

    private JSONData loadFromJSON(String data) {
        if (data != null)
            return gson.fromJson(data, JSONData.class);
        return null;
    }

    public String getExportData() {
        return generateJSONString();

    }

    public boolean importFromData(String data_raw) {
        JSONData newIn;
        try {
            // Gson returns null rather than throwing for empty input, which the next check
            // handles.
            newIn = gson.fromJson(data_raw, JSONData.class);
        } catch (JsonSyntaxException e) {
            Toast.makeText(context, "Invalid format", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Empty input parses to null
        if (newIn == null) {
            Toast.makeText(context, "Invalid format", Toast.LENGTH_SHORT).show();
            return false;
        }
        //Add data
        if (jsonData == null) {
            jsonData = newIn;
        } else {
            // Imports append, so duplicates are kept: 3 stored plus 2 imported gives 5.
            jsonData.getTemplate().addAll(newIn.getTemplate());
        }
        saveDb();
        return true;

    }

    private String generateJSONString() {
        if (jsonData != null)
            return gson.toJson(jsonData);
        return null;
    }

    public boolean addTemplate(Template template) {
        if (jsonData == null) {
            jsonData = new JSONData();

            jsonData.setTemplate(new ArrayList<Template>());

        }
        // Returns the list's add result; nothing is saved here.
        return jsonData.getTemplate().add(template);
    }

    public Template getTemplateAt(int id) {
        if (jsonData == null)
            return null;
        // id is a list index, so an out-of-range id makes get throw IndexOutOfBoundsException.
        Template ref = jsonData.getTemplate().get(id);
        // Returns a copy holding only title and contents, so changes by the caller do not reach
        // the stored template until editTemplateAt is called.
        Template t = new Template();
        t.setContents(ref.getContents());
        t.setTitle(ref.getTitle());
        return t;
    }

    public boolean editTemplateAt(int id, Template newTemplate) {
        // Needs jsonData to be non-null, because there is no check for null here.
        jsonData.getTemplate().set(id, newTemplate);
        return true;
    }

    public boolean deleteTemplateAt(int id) {
        // Removing by index shifts later templates down by one, so an index held for id+1 now
        // refers to what was at id+2.
        jsonData.getTemplate().remove(id);
        return true;
    }

    public List<Template> getAllTemplates() {
        List<Template> tlist;
        if (jsonData != null) {


            // The list is new, but it holds the same Template objects.
            tlist = new ArrayList<>(jsonData.getTemplate());
        } else {
            tlist = new ArrayList<>();
        }
        return tlist;
    }

    public List<texttemp.ps.texttemplates.model.Template> getAllv2Templates() {
        ArrayList<texttemp.ps.texttemplates.model.Template> templates = new ArrayList<>();
        for (Template t : getAllTemplates()) {
            templates.add(new PlainTextTemplate(t.getTitle(), t.getContents(), null, null));
        }
        return templates;
    }

    public boolean isEmpty() {
        return jsonData == null;
    }

    public boolean saveDb() {
        String data = generateJSONString();
        // Null when jsonData is null, so nothing is written and false is returned.
        if (data != null) {
            preferences.edit().putString(JSON_TEXT_REP_KEY, data).commit();
            return true;
        }
        return false;
    }

    public int getNumTemplates() {
        if (jsonData == null)
            return 0;
        return jsonData.getTemplate().size();
    }

    public void clear() {
        if (jsonData != null) {
            // Keeps jsonData non-null, so isEmpty stays false; the cleared list is not saved.
            jsonData.setTemplate(new ArrayList<>());
        }
    }
}
