/*
 * Re-arms scheduled template notifications after the device boots. onReceive reads the saved
 * notification list from shared preferences and passes each entry's template, request code, time
 * and body to setNotification. setNotification builds a one-shot PendingIntent through
 * NotificationReceiver and hands it to AlarmManager as an RTC_WAKEUP alarm. It reports failure
 * with false instead of throwing.
 */
package texttemp.ps.texttemplates;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.List;

import texttemp.ps.texttemplates.db.DataService;
import texttemp.ps.texttemplates.db.SQLiteDataService;
import texttemp.ps.texttemplates.db.SharedPrefsNotificationsDB;
import texttemp.ps.texttemplates.modelv3.Template;
import texttemp.ps.texttemplates.modelv3.TemplateNotification;

public class BootupReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Read scheduled notifications from shared preferences
        List<TemplateNotification> notifications = new SharedPrefsNotificationsDB(context).getNotifications();

        // Instance of SQLiteDataService
        DataService dataService = SQLiteDataService.getInstance(context);

        // Start each notification again
        for (TemplateNotification notification : notifications) {
            // A failed entry is only logged and the loop goes on, so one bad notification does not
            // stop the rest from being rescheduled.
            if (!setNotification(context, dataService, notification.getTemplate(),
                    notification.getRequestCode(), notification.getSchedTime(), notification.getBody())) {
                Log.d("TEXT_TEMPLATES", "Failed to schedule template on bootup.");
            }
        }
    }

    /**
     * Set notification, return true if successful, false otherwise
     */
    public static boolean setNotification(Context context, DataService dataService, Template template, int requestCode,
                                   long schedTimeMillis, String customText) {

        // Get pending intent for notification
        PendingIntent pendingIntent = NotificationReceiver.getPendingIntent(context.getApplicationContext(), template,
                requestCode, dataService, PendingIntent.FLAG_ONE_SHOT, customText);

        // No alarm is set when NotificationReceiver gives back no PendingIntent.
        if (pendingIntent == null) {
            return false;
        }

        // Schedule notification
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return false;
        }
        // From KitKat on, set() may be deferred or batched by the system, so setExact keeps the
        // alarm at the stored wall-clock time; schedTimeMillis is epoch milliseconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, schedTimeMillis, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, schedTimeMillis, pendingIntent);
        }
        // True only means the alarm was handed to AlarmManager; a time already in the past fires
        // at once.
        return true;
    }
}
