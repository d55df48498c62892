/*
 * Drives a home-screen widget that first lists folders and, once one is tapped, lists that
 * folder's templates. A folder tap arrives as an update broadcast. onReceive reads its extras and
 * saves the folder under a per-widget key in private preferences, and only then lets the base
 * class dispatch to onUpdate or onDeleted. onUpdate then builds, for each widget id, either the
 * folder chooser or the template list, depending on whether a folder is stored. onReceive must run
 * first for every broadcast, since it sets the preferences handle and the action field the other
 * callbacks read.
 */
package texttemp.ps.texttemplates;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.widget.RemoteViews;

/**
 * Implementation of App Widget functionality.
 */
public class FavoriteWidgetProvider extends AppWidgetProvider {

    public static final String DISPLAY_FOLDERS = "display_folders";
    public static final String DISPLAY_TEMPLATES = "display_templates";
    private static final String WIDGET_PREFS = "widget_prefs";
    private static final String FOLDER_KEY_PREFIX = "appid_";
    private static final String RANDOM_NUMBER = "random_number";
    private static final String EXEC_ACTION = "exec_action";
    public static final String SELECTED_FOLDER = "selected_folder";
    public static final String SET_FOLDER_PREFS = "set_folder_prefs";

    /**
     * Set at the top of each onReceive; onUpdate and onDeleted run inside super.onReceive, so they
     * always see it set.
     */
    private SharedPreferences preferences;

    /**
     * Action of the broadcast being handled; never null after onReceive, because a missing extra
     * falls back to DISPLAY_FOLDERS.
     */
    private String execAction;
    private String selectedFolder;

    /**
     * Reads the offset that displayTemplates adds to the widget id; 0 when the extra is absent.
     */
    public static int getRandomNumber(Intent intent) {
        return intent.getIntExtra(RANDOM_NUMBER, 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        preferences = context.getSharedPreferences(WIDGET_PREFS, Context.MODE_PRIVATE);

        // -1 marks a broadcast without a single widget id, such as a system update that carries
        // only the id array; no preference is read or written then.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        execAction = intent.getStringExtra(EXEC_ACTION);
        execAction = execAction == null ? DISPLAY_FOLDERS : execAction;

        if (DISPLAY_TEMPLATES.equals(execAction)) {
            selectedFolder = intent.getStringExtra(SELECTED_FOLDER);
            // Only folder-list rows set this flag, so the refresh button, which also sends
            // DISPLAY_TEMPLATES, leaves the stored folder untouched.
            boolean setFolderPrefs = setFolderPrefs(intent);
            if (setFolderPrefs && (appWidgetId != -1)) {
                // apply writes to disk later but updates the in-memory preferences at once, so
                // onUpdate, called from super.onReceive below, already reads the new folder.
                preferences.edit().putString(getFolderKey(appWidgetId), selectedFolder).apply();
            }
        } else if (appWidgetId != -1) {
            // For any other action, a widget that already has a folder is switched to template
            // mode, e.g. key appid_42 holding Work.
            String folderValue = preferences.getString(getFolderKey(appWidgetId), null);
            if (folderValue != null) {
                selectedFolder = folderValue;
                execAction = DISPLAY_TEMPLATES;
            }
        }
        // Must come last: the base class dispatches to onUpdate or onDeleted, which rely on the
        // fields set above.
        super.onReceive(context, intent);
    }

    private boolean setFolderPrefs(Intent intent) {
        return intent.getBooleanExtra(SET_FOLDER_PREFS, false);
    }

    /**
     * Per-widget key, e.g. widget 42 gives appid_42.
     */
    private String getFolderKey(int appWidgetId) {
        return FOLDER_KEY_PREFIX + appWidgetId;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Reads the folder from preferences, which onReceive has just written for a folder tap. A
        // widget with no stored folder yet keeps its folder chooser.
        if (DISPLAY_TEMPLATES.equals(execAction) || DISPLAY_FOLDERS.equals(execAction)) {
            // Reached only for the two known actions; any other value leaves the widgets as they
            // are.
            for (int i = 0; i < appWidgetIds.length; i++) {
                int appWidgetId = appWidgetIds[i];
                String folderValue = preferences.getString(getFolderKey(appWidgetId), null);
                RemoteViews rv = (folderValue != null) ? displayTemplates(context, appWidgetIds, appWidgetId, folderValue)
                        : displayFolders(context, appWidgetIds, appWidgetId);
                appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    public static String getExecAction(Intent intent) {
        return intent.getStringExtra(EXEC_ACTION);
    }

    /**
     * Builds the chooser. FavoriteWidgetService fills the list with a DISPLAY_FOLDERS factory, and
     * each row's fill-in extras are merged into the refresh broadcast template, so a tap becomes a
     * DISPLAY_TEMPLATES update carrying the chosen folder.
     */
    private RemoteViews displayFolders(Context context, int[] appWidgetIds, int appWidgetId) {
        Intent intent = new Intent(context, FavoriteWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra(EXEC_ACTION, DISPLAY_FOLDERS);
        // Encoding the intent, extras included, into its data URI makes the intents for different
        // widgets compare unequal, so the service does not hand two widgets the same cached
        // factory.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.fav_widget_choose_folder);
        rv.setRemoteAdapter(R.id.fav_templates_list, intent);

        Intent refresh = new Intent(context, FavoriteWidgetProvider.class);
        refresh.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        refresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        refresh.putExtra(EXEC_ACTION, DISPLAY_TEMPLATES);

        // A request code not yet in use keeps this PendingIntent apart from other matching ones;
        // FLAG_UPDATE_CURRENT would otherwise replace the extras of an existing match.
        PendingIntent refreshPIntent = PendingIntent.getBroadcast(context, getRequestCode(context, refresh), refresh, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setPendingIntentTemplate(R.id.fav_templates_list, refreshPIntent);

        return rv;
    }

    /**
     * Picks a random code in 0..499 and retries while a broadcast PendingIntent with that code and
     * an equal intent already exists, up to 500 retries; after that the last pick is returned even
     * if it is taken.
     */
    private int getRequestCode(Context context, Intent intent) {
        int requestCode = (int) (Math.random() * 500);
        int count = 0;
        // FLAG_NO_CREATE only looks up; a null result means the code is free for this intent.
        while ((PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_NO_CREATE) != null) && (count < 500)) {
            requestCode = (int) (Math.random() * 500);
            count++;
        }
        return requestCode;
    }

    public static String getSelectedFolder(Intent intent) {
        return intent.getStringExtra(SELECTED_FOLDER);
    }

    @NonNull
    private RemoteViews displayTemplates(Context context, int[] appWidgetIds, int appWidgetId, String folderValue) {
        // Offset in 0..999, e.g. widget 42 with 317 gives id 359; it is also sent as
        // RANDOM_NUMBER, so a reader can subtract it and get 42 back.
        int randomNumber = (int) (Math.random() * 1000);

        Intent intent = new Intent(context, FavoriteWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, (appWidgetId + randomNumber));
        // Set before the remaining extras, so the URI encodes only the component and the offset
        // id; a new offset gives a new URI and thus a fresh factory on each rebuild.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        intent.putExtra(EXEC_ACTION, DISPLAY_TEMPLATES);
        intent.putExtra(RANDOM_NUMBER, randomNumber);
        intent.putExtra(SELECTED_FOLDER, folderValue);

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.fav_widget);
        rv.setRemoteAdapter(R.id.fav_templates_list, intent);

        Intent clickIntent = new Intent(context, FavWidgetExecActivity.class);
        PendingIntent clickPIntent = PendingIntent.getActivity(context, getRequestCode(context, clickIntent), clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setPendingIntentTemplate(R.id.fav_templates_list, clickPIntent);

        Intent refresh = new Intent(context, FavoriteWidgetProvider.class);
        refresh.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        refresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        refresh.putExtra(EXEC_ACTION, DISPLAY_TEMPLATES);
        // No SET_FOLDER_PREFS here, so a refresh tap rebuilds the widget without rewriting the
        // stored folder.
        refresh.putExtra(SELECTED_FOLDER, folderValue);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, getRequestCode(context, refresh),
                refresh, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setTextViewText(R.id.refreshWidgetText, "Refresh " + folderValue);
        rv.setOnClickPendingIntent(R.id.refreshWidgetText, pendingIntent);

        return rv;
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; i++) {
            // commit writes synchronously, removing each deleted widget's folder key so no stale
            // entry remains.
            preferences.edit().remove(getFolderKey(appWidgetIds[i])).commit();
        }
        super.onDeleted(context, appWidgetIds);
    }
}
