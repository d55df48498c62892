/*
 * Keeps the whole template collection in memory as one Templates object, loaded from a JSON string
 * in the default shared preferences and written back in full after every add, replace, delete or
 * import. Reads go through getAllTemplates, which orders the collection with currentComparator.
 * That comparator is built from a SortingCriteria and a reverse flag, and both are also stored in
 * preferences so the order survives restarts. Import and export use the same JSON form as the
 * stored string.
 */
package texttemp.ps.texttemplates.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import texttemp.ps.texttemplates.model.Template;
import texttemp.ps.texttemplates.model.Templates;

/**
 * Template storage that uses Shared Preferences.
 */
public class SharedPrefsDB {

    private static final String DB_KEY = "texttemp.ps.texttemplates.db_DB_KEY";
    private static final String TEXT_TEMPLATES = "TEXT_TEMP";
    private static final String SORTING_CRITERIA = "SORTING_CRITERIA";
    private static final String REVERSE_SORT = "REVERSE_SORT";
    private SharedPreferences sharedPreferences;
    private Templates templates;
    private Gson gson;
    /**
     * Default JSON used when nothing is stored yet: a Templates object whose four lists are empty.
     */
    private String EMPTY_TEMPLATES = "{\"emailTextTemplates\":[],\"plainTextTemplates\":[],\"smsTemplates\":[],\"whatsAppMessageTemplates\":[]}";

    /**
     * Ascending by creation time; reversing it puts the newest first.
     */
    private Comparator<Template> compareTime = new Comparator<Template>() {
        @Override
        public int compare(Template t1, Template t2) {
            if(t1.getTimeCreated() < t2.getTimeCreated()) return -1;
            else if(t1.getTimeCreated() > t2.getTimeCreated()) return 1;
            else return 0;
        }
    };
    /**
     * Uses String.compareTo, so the order is case-sensitive by character code: "Zebra" sorts
     * before "apple".
     */
    private Comparator<Template> compareTitle = new Comparator<Template>() {
        @Override
        public int compare(Template t1, Template t2) {
            return t1.getTemplateName().compareTo(t2.getTemplateName());
        }
    };
    /**
     * Starts as creation-time order; the constructor replaces it with the stored criteria.
     */
    private Comparator<Template> currentComparator = compareTime;
    private Comparator<Template> compareLastModified = new Comparator<Template>() {
        @Override
        public int compare(Template t1, Template t2) {
            if(t1.getLastModified() < t2.getLastModified()) return -1;
            else if(t1.getLastModified() > t2.getLastModified()) return 1;
            else return 0;
        }
    };
    private Comparator<Template> compareRecentlyUsed = new Comparator<Template>() {
        @Override
        public int compare(Template t1, Template t2) {
            if(t1.getLastUsed() < t2.getLastUsed()) return -1;
            else if(t1.getLastUsed() > t2.getLastUsed()) return 1;
            else return 0;
        }
    };
    /**
     * Ascending by use count, so fewer uses come first unless the order is reversed.
     */
    private Comparator<Template> compareFrequentlyUsed = new Comparator<Template>() {
        @Override
        public int compare(Template t1, Template t2) {
            if(t1.getTimesUsed() < t2.getTimesUsed()) return -1;
            else if(t1.getTimesUsed() > t2.getTimesUsed()) return 1;
            else return 0;
        }
    };

    /**
     * Restores the stored sort criteria and reverse flag before parsing the JSON, and
     * setSortingCriteria writes both back to preferences straight away.
     */
    public SharedPrefsDB(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        String json = sharedPreferences.getString(DB_KEY, EMPTY_TEMPLATES);
        setSortingCriteria(getSortingCriteria(), sharedPreferences.getBoolean(REVERSE_SORT, false));

        gson = new Gson();
        // Rebuilds the templates field from the stored string, or from EMPTY_TEMPLATES on first
        // use.
        templates = gson.fromJson(json, Templates.class);
    }

    public String getJsonFromPrefs() {
        return sharedPreferences.getString(DB_KEY, EMPTY_TEMPLATES);
    }

    /**
     * Linear scan over the sorted list; returns null when no template has this id.
     */
    public Template getTemplate(UUID id) {
        List<Template> temps = templates.getAllTemplates(currentComparator);
        for(Template t : temps) {
            if(t.getId().equals(id)) {
                return t;
            }
        }

        return null;
    }

    /**
     * commit writes synchronously; a failed write is only logged, and the in-memory templates keep
     * the change.
     */
    private void saveToPrefs(Templates t) {
        String json = gson.toJson(t, Templates.class);
        boolean success = sharedPreferences.edit()
                .putString(DB_KEY, json)
                .commit();

        if(!success) {
            Log.e(TEXT_TEMPLATES, "Failed to save templates to prefs");
        }
    }

    /**
     * Replace the given id with the new value.
     * @return true if replacement was successful, false otherwise
     */
    public boolean setTemplateAt(Template t, UUID id) {
        // The replacement must have the same template type; copyFrom then overwrites the found
        // template's fields before the whole collection is saved.
        Template replace = getTemplate(id);
        if(replace.getTemplateType().equals(t.getTemplateType())) {
            replace.copyFrom(t);
            saveToPrefs(templates);
            return true;
        } else {
            Log.e(TEXT_TEMPLATES, "Wrong template type received in setTemplateAt method");
            return false;
        }
    }

    /**
     * The collection is saved even when addTemplate reports false, and that result is passed
     * through unchanged.
     */
    public boolean addTemplate(Template t) {
        boolean result = templates.addTemplate(t);
        saveToPrefs(templates);
        return result;
    }

    public List<Template> getAllTemplates() {
        return templates.getAllTemplates(currentComparator);
    }

    /**
     * Builds currentComparator and persists the reverse flag and the criteria. For
     * MOST_RECENTLY_CREATED the flag is forced to true and stored that way, so the reversed
     * compareTime puts the largest creation time first.
     */
    private void setSortingCriteria(SortingCriteria criteria, boolean reversed) {
        Comparator<Template> criteriaComparator;
        switch (criteria) {
            case LEAST_RECENTLY_CREATED:
                criteriaComparator = compareTime;
                break;
            case MOST_RECENTLY_CREATED:
                criteriaComparator = compareTime;
                reversed = true;
                break;
            case ALPHABETICALLY:
                criteriaComparator = compareTitle;
                break;
            case LAST_MODIFIED:
                criteriaComparator = compareLastModified;
                break;
            // Unlike MOST_RECENTLY_CREATED, this case and the last-modified and recently-used
            // cases are not reversed automatically, so they list the smallest values first unless
            // reversed is true.
            case MOST_FREQUENTLY_USED:
                criteriaComparator = compareFrequentlyUsed;
                break;
            case MOST_RECENTLY_USED:
                criteriaComparator = compareRecentlyUsed;
                break;
            default:
                criteriaComparator = null;
                break;
        }

        // The stored flag is the value after forcing, and the constructor reads it back next time.
        sharedPreferences.edit().putBoolean(REVERSE_SORT, reversed).commit();
        setSortingCriteria(criteria);
        currentComparator = (!reversed) ? criteriaComparator : Collections.reverseOrder(criteriaComparator);
    }

    /**
     * Changes the stored sort settings as a side effect, so later getAllTemplates calls keep this
     * order.
     */
    public List<Template> getSortedTemplates(SortingCriteria criteria, boolean reversed) {
        setSortingCriteria(criteria, reversed);
        return getAllTemplates();
    }

    public String exportData() {
        return gson.toJson(templates, Templates.class);
    }

    public boolean contains(UUID id) {
        for(Template t : templates.getAllTemplates(currentComparator)) {
            if(t.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds each imported template that tlist.contains does not already find, then saves. Any
     * exception, including malformed JSON, returns false and skips the save.
     */
    public boolean importData(String json) {
        try {
            Templates importedTemplates = gson.fromJson(json, Templates.class);
            List<Template> tlist = getAllTemplates();
            for(Template t : importedTemplates.getAllTemplates(currentComparator)) {
                if(!tlist.contains(t)) {
                    templates.addTemplate(t);
                }
            }
            saveToPrefs(templates);
            return true;
        } catch(Exception e) {
            return false;
        }
    }

    public SortingCriteria getSortingCriteria() {
        // Defaults to LEAST_RECENTLY_CREATED when nothing is stored; valueOf throws
        // IllegalArgumentException for a stored name that is not a SortingCriteria constant.
        return SortingCriteria.valueOf(sharedPreferences.getString(SORTING_CRITERIA,
                    SortingCriteria.LEAST_RECENTLY_CREATED.name()));
    }

    /**
     * Always returns true, whatever commit reports.
     */
    public boolean setSortingCriteria(SortingCriteria criteria) {
        sharedPreferences.edit().putString(SORTING_CRITERIA, criteria.name()).commit();
        return true;
    }

    /**
     * Saves even when nothing was deleted and returns the collection's own result.
     */
    public boolean deleteTemplateAt(UUID id) {
        boolean result = templates.deleteTemplate(id);
        saveToPrefs(templates);
        return result;
    }

    public int size() {
        return getAllTemplates().size();
    }
}
