/*
 * Persists scheduled template notifications as one JSON array under a single key in a private
 * preferences file. Every change reads the full list with getNotifications, edits it in memory and
 * writes the whole list back with saveNotifications, whose synchronous commit result becomes the
 * method's result. Each new notification gets the lowest positive request code not already in use,
 * computed by newRequestCode.
 */
package texttemp.ps.texttemplates.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import texttemp.ps.texttemplates.modelv3.Template;
import texttemp.ps.texttemplates.modelv3.TemplateNotification;

/**
 * Stores the template notifications in a string of JSON format.
 */
public class SharedPrefsNotificationsDB implements NotificationDB {

    private static final String NOTIFICATION_PREFS = "notification_prefs";
    private static final String NOTIFICATION_JSON = "notification_json";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public SharedPrefsNotificationsDB(Context context) {
        preferences = context.getSharedPreferences(NOTIFICATION_PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public int addNotification(Template template, long timeMillis, String msg) {
        if(template == null) return -1;
        List<TemplateNotification> notifications = getNotifications();
        // newRequestCode sorts notifications in place, so the list is saved in request-code order
        // with the new entry appended at the end.
        int requestCode = newRequestCode(notifications);
        notifications.add(new TemplateNotification(template, timeMillis, requestCode, msg));

        return (saveNotifications(notifications, gson, preferences)) ? requestCode : -1;
    }

    private boolean saveNotifications(List<TemplateNotification> notifications, Gson gson,
                                      SharedPreferences preferences) {
        String json = gson.toJson(notifications);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(NOTIFICATION_JSON, json);

        // commit blocks until the data is written and returns whether the write succeeded.
        return editor.commit();
    }

    /**
     * Returns the lowest free request code, starting from 1. Sorts the given list by request code.
     */
    public static int newRequestCode(List<TemplateNotification> notifications) {
        if(notifications == null || notifications.size() == 0) {
            return 1;
        } else if(notifications.size() == 1) {
            // With one entry, code 1 is free if that entry's code is above 1; otherwise the next
            // code is used. For example [1] gives 2 and [5] gives 1.
            int requestCode = notifications.get(0).getRequestCode();
            return (requestCode > 1) ? 1 : requestCode + 1;
        } else {
            Collections.sort(notifications, new Comparator<TemplateNotification>() {
                @Override
                public int compare(TemplateNotification n1, TemplateNotification n2) {
                    return Integer.valueOf(n1.getRequestCode()).compareTo(n2.getRequestCode());
                }
            });

            // Walks the sorted codes looking for the first gap. For example [1, 2, 4] passes 1 and
            // 2, then sees 4 - 2 = 2 and returns 3, while [2, 3] returns 1 at the first element.
            // Duplicates give a difference of 0 and are passed over.
            for(int i=0; i<notifications.size(); i++) {
                int requestCode = notifications.get(i).getRequestCode();
                if(i == 0) {
                    if(requestCode > 1) return 1;
                } else {
                    int prevCode = notifications.get(i-1).getRequestCode();
                    if(requestCode - prevCode > 1) return (prevCode + 1);
                }
            }

            // No gap was found, so the result is one past the largest code: [1, 2, 3] gives 4.
            return notifications.get(notifications.size() - 1).getRequestCode() + 1;
        }
    }


    @Override
    public List<TemplateNotification> getNotifications() {
        // Nothing stored yet yields an empty, modifiable list.
        String json = preferences.getString(NOTIFICATION_JSON, null);
        if(json == null) {
            return new ArrayList<>();
        } else {
            try {
                Type listType = new TypeToken<List<TemplateNotification>>(){}.getType();
                return gson.fromJson(json, listType);
            } catch (JsonParseException e) {
                Log.e("TEXT_TEMPLATES", "List of notification not in the format expected by gson.");
                return new ArrayList<>();
            }
        }
    }

    @Override
    public boolean updateNotification(Template template, long timeMillis, int requestCode, String message) {
        if(template == null) return false;
        List<TemplateNotification> notifications = getNotifications();
        TemplateNotification notification = new TemplateNotification(template, timeMillis, requestCode, message);
        // Finds the existing entry with indexOf, so which entry matches depends on
        // TemplateNotification.equals; with no match it returns false and writes nothing.
        int index = notifications.indexOf(notification);
        if(index == -1) return false;

        notifications.set(index, notification);
        return saveNotifications(notifications, gson, preferences);
    }

    @Override
    public boolean removeNotification(int requestCode) {
        List<TemplateNotification> notifications = getNotifications();
        // The probe holds the request code with an empty Template, time 0 and a null message, so
        // whether it finds an entry depends on what TemplateNotification.equals compares.
        int index = notifications.indexOf(new TemplateNotification(new Template(), 0, requestCode,
                null));
        if(index == -1) return false;

        notifications.remove(index);
        return saveNotifications(notifications, gson, preferences);
    }

    @Override
    public boolean clear() {
        // Writes an empty JSON array instead of removing the key, so getNotifications then parses
        // an empty list.
        List<TemplateNotification> notifications = new ArrayList<>();
        return saveNotifications(notifications, gson, preferences);
    }

}
