/*
 * Turns user actions in the template app into Firebase Analytics events. Each public static method
 * takes the caller's FirebaseAnalytics instance, builds a Bundle keyed by TTParams constants,
 * often with an item_category from EventCategories, and logs one or two events named in Events or
 * by Firebase's own constants. Some methods add a second, parameterless event that splits the
 * action by a flag, such as whether placeholders were used. No state is kept between calls, so
 * they can be called in any order.
 */
package texttemp.ps.texttemplates.analytics;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import texttemp.ps.texttemplates.db.SortingCriteria;
import texttemp.ps.texttemplates.modelv3.Template;

public class LogUtil {
    /**
     * Logs the creation event with details read from resultIntent, then, only when numPlaceholders
     * is above zero, a separate parameterless placeholder_used event; a count of 0 or less sends
     * just the first event.
     */
    public static void templateAdded(FirebaseAnalytics mFirebaseAnalytics,
                                     String templateType, Intent resultIntent, int numPlaceholders) {
        Bundle params = getBundleFromResult(templateType, resultIntent, numPlaceholders);

        mFirebaseAnalytics.logEvent(Events.ADD_NEW_TEMPLATE, params);
        if (numPlaceholders > 0)
            mFirebaseAnalytics.logEvent(Events.PLACEHOLDER_USED, new Bundle());

    }

    /**
     * Reads the name and message extras and records only their lengths, never their text; a
     * missing extra leaves its length key out of the bundle. For example, a name of "Hi" and a
     * message of "Hello {x}" give lengths 2 and 9. templateType must be non-null because equals is
     * called on it.
     */
    private static Bundle getBundleFromResult(String templateType, Intent resultIntent,
                                              int numPlaceholders) {
        String templateName = resultIntent.getStringExtra("TEMPLATE_NAME");
        String messageText = resultIntent.getStringExtra("MESSAGE");
        Bundle params = new Bundle();
        params.putString(TTParams.ITEM_CATEGORY, EventCategories.NEW_TEMPLATE_CREATED);
        params.putString(TTParams.TEMPLATE_TYPE, templateType);
        if (templateName != null)
            params.putInt(TTParams.TEMPLATE_NAME_LENGTH, templateName.length());
        if (messageText != null)
            params.putInt(TTParams.TEMPLATE_BODY_LENGTH, messageText.length());
        // The count goes in as a string, so 3 is sent as "3" rather than as an int parameter like
        // the two lengths.
        params.putString(TTParams.NUM_PLACEHOLDERS, String.valueOf(numPlaceholders));
        // App and package extras are added only for plain-text templates, matched by the enum
        // constant's name; for any other type both keys are absent. Either value can be null when
        // the intent lacks that extra.
        if (templateType.equals(Template.TemplateType.PLAIN_TEXT.name())) {
            String appName = resultIntent.getStringExtra("APP_NAME");
            String packageName = resultIntent.getStringExtra("PACKAGE_NAME");
            params.putString(TTParams.APP_NAME, appName);
            params.putString(TTParams.PACKAGE_NAME, packageName);
        }
        return params;
    }

    /**
     * The scheduling, folder and placeholder-token methods from here on log their event with an
     * empty Bundle, so only the event count is recorded.
     */
    public static void templateScheduled(FirebaseAnalytics mFirebaseAnalytics) {
        mFirebaseAnalytics.logEvent(Events.TEMPLATE_SCHEDULED, new Bundle());
    }

    public static void templateRescheduled(FirebaseAnalytics mFirebaseAnalytics) {
        mFirebaseAnalytics.logEvent(Events.TEMPLATE_RESCHEDULED, new Bundle());
    }

    /**
     * The edit, clipboard and import methods attach just the item_category, whose value mirrors
     * the event name in upper case.
     */
    public static void templateEdited(FirebaseAnalytics mFirebaseAnalytics) {
        Bundle params = new Bundle();
        params.putString(TTParams.ITEM_CATEGORY, EventCategories.EDITED);
        mFirebaseAnalytics.logEvent(Events.EDITED, params);
    }

    public static void copyToClipboardPressed(FirebaseAnalytics mFirebaseAnalytics) {
        Bundle params = new Bundle();
        params.putString(TTParams.ITEM_CATEGORY, EventCategories.COPY_TO_CLIPBOARD);
        mFirebaseAnalytics.logEvent(Events.COPY_TO_CLIPBOARD, params);
    }

    public static void templatesImported(FirebaseAnalytics mFirebaseAnalytics) {
        Bundle params = new Bundle();
        params.putString(TTParams.ITEM_CATEGORY, EventCategories.IMPORTED);
        mFirebaseAnalytics.logEvent(Events.IMPORTED, params);
    }

    public static void templatesImportFailed(FirebaseAnalytics mFirebaseAnalytics) {
        Bundle params = new Bundle();
        params.putString(TTParams.ITEM_CATEGORY, EventCategories.IMPORT_FAILED);
        mFirebaseAnalytics.logEvent(Events.IMPORT_FAILED, params);
    }

    public static void shareFolderClicked(FirebaseAnalytics mFirebaseAnalytics) {
        mFirebaseAnalytics.logEvent(Events.SHARE_FOLDER_CLICKED, new Bundle());
    }

    public static void newFolderThroughMenu(FirebaseAnalytics mFirebaseAnalytics) {
        mFirebaseAnalytics.logEvent(Events.NEW_FOLDER_USING_MENU, new Bundle());
    }

    public static void deleteFolder(FirebaseAnalytics mFirebaseAnalytics) {
        mFirebaseAnalytics.logEvent(Events.FOLDER_DELETED, new Bundle());
    }

    public static void placeholderTokenChanged(FirebaseAnalytics mFirebaseAnalytics) {
        mFirebaseAnalytics.logEvent(Events.PLACEHOLDER_TOKEN_CHANGED, new Bundle());
    }

    /**
     * Logs Firebase's standard select_content event tagged as a send-button click with the
     * template type, then exactly one of templatized_sent or non_templatized_sent according to
     * hasPlaceholders.
     */
    public static void templateSent(FirebaseAnalytics mFirebaseAnalytics, String templateType,
                                    boolean hasPlaceholders) {
        Bundle params = new Bundle();
        params.putString(TTParams.ITEM_CATEGORY, EventCategories.SEND_BUTTON_CLICKED);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
        params.putString(TTParams.TEMPLATE_TYPE, templateType);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        if (hasPlaceholders) {
            mFirebaseAnalytics.logEvent(Events.TEMPLATIZED_SENT, new Bundle());
        } else {
            mFirebaseAnalytics.logEvent(Events.NON_TEMPLATIZED_SENT, new Bundle());
        }

    }

    /**
     * Uses the same select_content event name as templateSent; only the item_category value, an
     * edit-button click, tells the two apart in reports.
     */
    public static void templateEditRequest(FirebaseAnalytics mFirebaseAnalytics,
                                           String templateType) {
        Bundle params = new Bundle();
        params.putString(TTParams.ITEM_CATEGORY, EventCategories.EDIT_BUTTON_CLICKED);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
        params.putString(TTParams.TEMPLATE_TYPE, templateType);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    /**
     * sortingCriteria must be non-null; its enum constant name becomes the sorting_criteria value.
     */
    public static void templatesSorted(FirebaseAnalytics mFirebaseAnalytics,
                                       SortingCriteria sortingCriteria) {
        Bundle params = new Bundle();
        params.putString(TTParams.ITEM_CATEGORY, EventCategories.SORT_REQUEST);
        params.putString(TTParams.SORTING_CRITERIA, sortingCriteria.name());
        mFirebaseAnalytics.logEvent(Events.SORT_REQUEST, params);
    }

    public static void folderAdded(FirebaseAnalytics mFirebaseAnalytics) {
        Bundle params = new Bundle();
        params.putString(TTParams.ITEM_CATEGORY, EventCategories.FOLDER_ADDED);
        mFirebaseAnalytics.logEvent(Events.FOLDER_ADDED, params);
    }

    /**
     * Failure events carry no details of the error, only that it happened.
     */
    public static void templateRescheduleFailed(FirebaseAnalytics mFirebaseAnalytics) {
        mFirebaseAnalytics.logEvent(Events.TEMPLATE_RESCHEDULE_FAILED, new Bundle());
    }

    public static void templateScheduleFailed(FirebaseAnalytics mFirebaseAnalytics) {
        mFirebaseAnalytics.logEvent(Events.TEMPLATE_SCHEDULE_FAILED, new Bundle());

    }

    public static void scheduledTemplateDeleted(FirebaseAnalytics mFirebaseAnalytics) {
        mFirebaseAnalytics.logEvent(Events.SCHEDULED_TEMPLATE_DELETED, new Bundle());

    }

    public static void scheduledTemplateDeleteFailed(FirebaseAnalytics mFirebaseAnalytics) {
        mFirebaseAnalytics.logEvent(Events.SCHEDULED_TEMPLATE_DELETE_FAILED, new Bundle());

    }

    /**
     * Unlike templateSent, logs its own widget_template_sent event carrying only the template type
     * and no item_category, then the same placeholder split event.
     */
    public static void templateSentThroughWidget(FirebaseAnalytics mFirebaseAnalytics,
                                                 String templateType, boolean hasPlaceholders) {
        Bundle params = new Bundle();
        params.putString(TTParams.TEMPLATE_TYPE, templateType);
        mFirebaseAnalytics.logEvent(Events.WIDGET_TEMPLATE_SENT, params);
        if (hasPlaceholders) {
            mFirebaseAnalytics.logEvent(Events.TEMPLATIZED_SENT, new Bundle());
        } else {
            mFirebaseAnalytics.logEvent(Events.NON_TEMPLATIZED_SENT, new Bundle());
        }

    }
}
