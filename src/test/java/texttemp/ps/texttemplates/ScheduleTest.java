/*
 * Robolectric tests of scheduling an SMS template for later: picking a date and time from the
 * long-press menu, filling placeholders, and arming an alarm with the filled text. They also cover
 * posting a notification when the alarm fires, rescheduling and cancelling from the scheduled
 * screen, and re-arming stored entries on boot. Before each test, freshInstall stores one SMS
 * template, so the main list's row 0 is that template. Alarms are read from Robolectric's
 * ShadowAlarmManager and stored entries from SharedPrefsNotificationsDB. Assertions on toasts,
 * rows or alarms that come after UI work are preceded by ShadowLooper.idleMainLooper, which runs
 * queued main-thread work first.
 */
package texttemp.ps.texttemplates;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

import texttemp.ps.texttemplates.db.SQLiteDataService;
import texttemp.ps.texttemplates.db.SharedPrefsNotificationsDB;
import texttemp.ps.texttemplates.modelv3.SMSTemplate;
import texttemp.ps.texttemplates.modelv3.TemplateNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static texttemp.ps.texttemplates.AppHarness.*;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private SQLiteDataService data;
    private SMSTemplate template;
    private ShadowAlarmManager alarms;
    private SharedPrefsNotificationsDB scheduled;

    /**
     * Singletons are reset before getInstance is called, so the data service used here is the one
     * obtained after the reset.
     */
    @Before
    public void freshInstall() throws Exception {
        resetSingletons();
        data = SQLiteDataService.getInstance(context);
        // The content holds one placeholder, **place**, so scheduling this template stops to ask
        // for it; the first test fills it with "work".
        template = new SMSTemplate(UUID.randomUUID(), 1, 1, 0, 0, "Late", "5550100", "Running late to **place**");
        data.addTemplate(template);
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        scheduled = new SharedPrefsNotificationsDB(context);
    }

    /**
     * Computed from the clock on each call, and Calendar.add rolls month and year, so January 31
     * gives February 1; tests compare two separate calls and rely on both landing on the same day.
     */
    private static Calendar tomorrow() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        return day;
    }

    /** Answers the date picker, then the time picker that follows it. */
    private static void pickDateAndTime(Calendar day, int hour, int minute) {
        // The date picker must be answered first; the time dialog only becomes the latest dialog
        // after its positive button is pressed, and the casts fail with ClassCastException if the
        // order differs.
        DatePickerDialog date = (DatePickerDialog) latestDialog();
        // Calendar.MONTH is zero-based, which is what updateDate takes, so no conversion is
        // needed.
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        clickButton(date, Dialog.BUTTON_POSITIVE);
        TimePickerDialog time = (TimePickerDialog) latestDialog();
        time.updateTime(hour, minute);
        clickButton(time, Dialog.BUTTON_POSITIVE);
    }

    /**
     * Local-time epoch milliseconds with seconds and milliseconds at zero; tomorrow at 10:30 gives
     * 10:30:00.000 of that day in the default time zone, the value the alarm is expected to carry.
     */
    private static long millis(Calendar day, int hour, int minute) {
        return new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH), hour, minute).getTimeInMillis();
    }

    @Test
    public void scheduleRefusesAPastTimeAndAsksPlaceholdersFirst() throws Exception {
        FolderNavActivity main = startApp();
        longPress(main, 0, "Schedule Template");
        // Midnight today is already past, so the app refuses with a toast and sets no alarm.
        pickDateAndTime(Calendar.getInstance(), 0, 0);
        assertEquals("Time has to be greater than current time", ShadowToast.getTextOfLatestToast());
        assertNull(alarms.getNextScheduledAlarm());

        longPress(main, 0, "Schedule Template");
        pickDateAndTime(tomorrow(), 10, 30);
        // Because the content has a placeholder, a dialog asks for its value after the time is
        // picked and before anything is scheduled.
        Dialog placeholders = latestDialog();
        ((TextView) placeholders.findViewById(R.id.placeholderEditText)).setText("work");
        placeholders.findViewById(R.id.nextButton).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("Template scheduled successfully", ShadowToast.getTextOfLatestToast());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(millis(tomorrow(), 10, 30), alarm.getTriggerAtMs());
        List<TemplateNotification> stored = scheduled.getNotifications();
        assertEquals(1, stored.size());
        assertEquals("Running late to work", stored.get(0).getBody());
        // The alarm's intent carries a second PendingIntent under NOTIF_PI, and its saved intent
        // already holds the filled body, so placeholders are resolved when scheduling rather than
        // when the alarm fires.
        Intent fires = shadowOf(alarm.operation).getSavedIntent();
        PendingIntent send = fires.getParcelableExtra(MainActivityFragment.NOTIF_PI);
        assertEquals("Running late to work", shadowOf(send).getSavedIntent().getStringExtra("sms_body"));
    }

    @Test
    public void firedAlarmPostsANotificationThatSendsAndLeavesTheList() throws Exception {
        // The stored entry's returned code is reused as the PendingIntent request code;
        // FLAG_ONE_SHOT lets it be sent once.
        int code = scheduled.addNotification(template, millis(tomorrow(), 9, 0), "Running late to town");
        PendingIntent alarm = NotificationReceiver.getPendingIntent(context, template, code, data,
                PendingIntent.FLAG_ONE_SHOT, "Running late to town");
        // The list screen is opened before the alarm fires so the test can see its row disappear
        // without reopening it.
        Activity list = Robolectric.buildActivity(DisplayScheduledActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.scheduledMessagesRecyclerView);
        ShadowLooper.idleMainLooper();
        assertEquals(1, rows.getChildCount());

        // Sending the PendingIntent stands in for the alarm going off.
        alarm.send();
        ShadowLooper.idleMainLooper();

        List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Click to send template", shadowOf(posted.get(0)).getContentTitle().toString());
        assertEquals("Late", shadowOf(posted.get(0)).getContentText().toString());
        // Firing removes the entry from storage and from the visible list.
        assertEquals(0, scheduled.getNotifications().size());
        assertEquals(0, rows.getChildCount());

        // Tapping the notification opens an smsto intent with the stored body.
        posted.get(0).contentIntent.send();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("smsto:5550100", sent.getDataString());
        assertEquals("Running late to town", sent.getStringExtra("sms_body"));
    }

    @Test
    public void scheduledScreenReschedulesAndCancels() {
        // A null body is stored; this test checks only the name, times and removal.
        scheduled.addNotification(template, millis(tomorrow(), 9, 0), null);
        FolderNavActivity main = startApp();
        openDrawerItem(main, "Scheduled Messages");
        Activity list = startNext(main);
        RecyclerView rows = list.findViewById(R.id.scheduledMessagesRecyclerView);
        ShadowLooper.idleMainLooper();
        assertEquals("Late", ((TextView) rows.getChildAt(0).findViewById(R.id.scheduledNameTextView)).getText().toString());

        // The day after tomorrow, so the new time differs from the stored 09:00 tomorrow.
        Calendar later = tomorrow();
        later.add(Calendar.DAY_OF_MONTH, 1);
        rows.getChildAt(0).findViewById(R.id.setScheduleTimeButton).performClick();
        pickDateAndTime(later, 18, 45);
        assertEquals("Template successfully rescheduled", ShadowToast.getTextOfLatestToast());
        // Both the stored time and the armed alarm must move to 18:45.
        assertEquals(millis(later, 18, 45), scheduled.getNotifications().get(0).getSchedTime());
        assertEquals(millis(later, 18, 45), alarms.getNextScheduledAlarm().getTriggerAtMs());

        ShadowLooper.idleMainLooper();
        rows.getChildAt(0).findViewById(R.id.deleteScheduleButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Scheduled template successfully removed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, scheduled.getNotifications().size());
        // Removal cancels the alarm as well as deleting the entry.
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void bootSetsEveryStoredAlarmAgain() {
        // Entries are written straight to storage, so no alarm exists until the boot broadcast, as
        // checked below.
        scheduled.addNotification(template, millis(tomorrow(), 8, 0), null);
        scheduled.addNotification(template, millis(tomorrow(), 20, 0), null);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();

        assertEquals(2, alarms.getScheduledAlarms().size());
        // Both entries are armed again; the earlier one, 08:00, is the next to fire.
        assertEquals(millis(tomorrow(), 8, 0), alarms.getNextScheduledAlarm().getTriggerAtMs());
    }
}
