/*
 * Shows the scheduled template notifications in a list and lets the user reschedule or delete each
 * one. The adapter reads a snapshot list from a SharedPreferences-backed NotificationDB.
 * Rescheduling goes date picker, then time picker, then setNotification to re-arm the AlarmManager
 * alarm, and only then updates the stored entry. Deleting cancels the alarm's PendingIntent first
 * and then removes the entry. The list is reloaded by a broadcast receiver, which is registered in
 * onStart and unregistered in onStop, and again in onResume.
 */
package texttemp.ps.texttemplates;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import texttemp.ps.texttemplates.analytics.LogUtil;
import texttemp.ps.texttemplates.db.DataService;
import texttemp.ps.texttemplates.db.NotificationDB;
import texttemp.ps.texttemplates.db.SQLiteDataService;
import texttemp.ps.texttemplates.db.SharedPrefsNotificationsDB;
import texttemp.ps.texttemplates.modelv3.Template;
import texttemp.ps.texttemplates.modelv3.TemplateNotification;

public class DisplayScheduledFragment extends Fragment {

    private ScheduledMessagesAdapter scheduledMessagesAdapter;

    private RecyclerView recyclerView;

    private FirebaseAnalytics firebaseAnalytics;

    private class ScheduledMessagesAdapter extends RecyclerView.Adapter<ScheduledMessagesViewHolder> {

        /**
         * The pattern gives a 12-hour clock with an AM/PM marker and a time zone name. No locale
         * or zone is passed, so the device defaults apply.
         */
        private static final String DATE_FORMAT = "dd MMM, yyyy - h:mm a z";

        /**
         * SimpleDateFormat is not thread-safe. It is only used from onBindViewHolder, on the UI
         * thread.
         */
        final private SimpleDateFormat dateFormat;

        private NotificationDB notificationDB;
        private SQLiteDataService dataService;

        /**
         * Snapshot of the stored notifications. It is replaced as a whole after every change and
         * must be reloaded before notifyDataSetChanged, because positions and getItemCount are
         * read from it.
         */
        private List<TemplateNotification> notifications;


        /**
         * The list is loaded at once, so getContext must already be non-null. The adapter is only
         * built in onCreateView, when the fragment is attached.
         */
        public ScheduledMessagesAdapter(NotificationDB notificationDB) {
            this.notificationDB = notificationDB;
            notifications = notificationDB.getNotifications();
            dateFormat = new SimpleDateFormat(DATE_FORMAT);
            dataService = SQLiteDataService.getInstance(getContext());
        }

        /**
         * Rebuilds the whole list rather than diffing it, because the store gives no change
         * details.
         */
        public void dataSetChanged() {
            notifications = notificationDB.getNotifications();
            notifyDataSetChanged();
        }


        @NonNull
        @Override
        public ScheduledMessagesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ScheduledMessagesViewHolder(LayoutInflater.from(DisplayScheduledFragment.this.getContext()), parent);
        }


        @Override
        public void onBindViewHolder(@NonNull final ScheduledMessagesViewHolder holder, int position) {
            // These values are captured by the click listeners below. A click acts on the
            // notification as it was at bind time, even if the list has been reloaded since.
            final TemplateNotification tn = notifications.get(position);
            final Template t = tn.getTemplate();
            holder.getNameText().setText(t.getTemplateName());
            final Date date = new Date(tn.getSchedTime());
            holder.getTimeText().setText(dateFormat.format(date));
            final int requestCode = tn.getRequestCode();

            holder.getChangeTime().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The calendar is seeded with the current scheduled time, so both pickers open
                    // on the existing date and time.
                    final Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    int year = calendar.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based. DatePickerDialog and the GregorianCalendar
                    // constructor use the same convention, so the month passes through unchanged.
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);


                    DatePickerDialog datePickerDialog = new DatePickerDialog(DisplayScheduledFragment.this.getContext(), R.style.DialogWithTitle, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, final int year, final int month, final int dayOfMonth) {
                            // Goes on only while the picker view is still on screen, so a date
                            // callback that arrives after the dialog is gone does not open a time
                            // picker.
                            if(datePicker.isShown()) {
                                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                                int minute = calendar.get(Calendar.MINUTE);
                                // Hour and minute default to the old scheduled time, and the date
                                // comes from the picker. The final false argument selects 12-hour
                                // mode.
                                TimePickerDialog timePickerDialog = new TimePickerDialog(DisplayScheduledFragment.this.getContext(), R.style.DialogWithTitle, new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                                        if(timePicker.isShown()) {
                                            // When lteqTime returns true, the choice is rejected
                                            // with a toast and nothing is rescheduled or stored.
                                            if (MainActivityFragment.lteqTime(year, month, dayOfMonth, hour, minute)) {
                                                Toast.makeText(DisplayScheduledFragment.this.getContext(), "Time has to be greater than current time", Toast.LENGTH_SHORT).show();
                                            } else {
                                                // Seconds and milliseconds are zero and the default
                                                // time zone is used, so choosing 9:30 arms the alarm
                                                // at exactly 9:30:00.000 local time.
                                                GregorianCalendar gregorianCalendar = new GregorianCalendar(year, month, dayOfMonth, hour, minute);
                                                final long timeInMillis = gregorianCalendar.getTimeInMillis();

                                                // The contains check short-circuits, so a row
                                                // removed since binding is not re-armed. The
                                                // application context is used to build the alarm so
                                                // that it does not hold the activity. The alarm is
                                                // set before the stored entry is updated.
                                                if (notifications.contains(tn) &&
                                                        DisplayScheduledFragment.updateNotification(DisplayScheduledFragment.this.getContext().getApplicationContext(), dataService, t, requestCode, timeInMillis, tn.getBody())) {
                                                    if (notificationDB.updateNotification(t, timeInMillis, requestCode, tn.getBody())) {
                                                        // Reload before notifying so the row shows the new
                                                        // time.
                                                        notifications = notificationDB.getNotifications();
                                                        Toast.makeText(DisplayScheduledFragment.this.getContext(), "Template successfully rescheduled", Toast.LENGTH_SHORT).show();

                                                        LogUtil.templateRescheduled(firebaseAnalytics);

                                                        notifyDataSetChanged();
                                                    } else {
                                                        LogUtil.templateRescheduleFailed(firebaseAnalytics);

                                                        Toast.makeText(DisplayScheduledFragment.this.getContext(), "Failed to reschedule template", Toast.LENGTH_SHORT).show();
                                                    }
                                                } else {
                                                    LogUtil.templateRescheduleFailed(firebaseAnalytics);

                                                    Toast.makeText(DisplayScheduledFragment.this.getContext(), "Failed to reschedule template", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    }
                                }, hour, minute, false);
                                timePickerDialog.show();
                            }
                        }
                    }, year, month, day);

                    // Days before today can't be picked. Subtracting one second keeps today
                    // selectable, and the past-time check for today happens after the time is
                    // chosen.
                    datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                    datePickerDialog.setTitle("Reschedule Template");
                    datePickerDialog.show();
                }
            });

            holder.getDelete().setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   // The && order means the stored entry is removed only after the alarm was
                   // cancelled. If cancelling fails, the entry stays.
                   if (DisplayScheduledFragment.cancelNotification(DisplayScheduledFragment.this.getContext().getApplicationContext(), dataService, t, requestCode) &&
                           notificationDB.removeNotification(requestCode)) {
                       notifications = notificationDB.getNotifications();
                       Toast.makeText(DisplayScheduledFragment.this.getContext(), "Scheduled template successfully removed", Toast.LENGTH_SHORT).show();

                       LogUtil.scheduledTemplateDeleted(firebaseAnalytics);

                       notifyDataSetChanged();
                   } else {
                       //If the template no longer exists, drop the stale notification entry anyway

                       if (dataService.getTemplate(t.getId()) == null) {
                           Toast.makeText(DisplayScheduledFragment.this.getContext(), "Could not find template in database", Toast.LENGTH_SHORT).show();
                           // The result is ignored, and the list is reloaded either way.
                           notificationDB.removeNotification(requestCode);
                           notifications = notificationDB.getNotifications();

                           LogUtil.scheduledTemplateDeleted(firebaseAnalytics);

                           notifyDataSetChanged();
                       } else {
                           Toast.makeText(DisplayScheduledFragment.this.getContext(), "Failed to cancel scheduled template", Toast.LENGTH_SHORT).show();
                           LogUtil.scheduledTemplateDeleteFailed(firebaseAnalytics);
                       }
                   }
               }
            });
        }

        @Override
        public int getItemCount() {
            return notifications.size();
        }
    }

    /**
     * Inflates one row and looks up its four child views once, so binding does no view lookups.
     */
    private class ScheduledMessagesViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;

        TextView timeText;

        ImageButton changeTime;

        ImageButton delete;


        public ScheduledMessagesViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.scheduled_messages_view, parent, false));
            nameText = itemView.findViewById(R.id.scheduledNameTextView);
            timeText = itemView.findViewById(R.id.scheduledTimeTextView);
            changeTime = itemView.findViewById(R.id.setScheduleTimeButton);
            delete = itemView.findViewById(R.id.deleteScheduleButton);
        }

        public TextView getNameText() {
            return nameText;
        }

        public void setNameText(TextView nameText) {
            this.nameText = nameText;
        }

        public TextView getTimeText() {
            return timeText;
        }

        public void setTimeText(TextView timeText) {
            this.timeText = timeText;
        }

        public ImageButton getChangeTime() {
            return changeTime;
        }

        public void setChangeTime(ImageButton changeTime) {
            this.changeTime = changeTime;
        }

        public ImageButton getDelete() {
            return delete;
        }

        public void setDelete(ImageButton delete) {
            this.delete = delete;
        }
    }

    /**
     * Uses an empty arguments bundle, because the fragment reads no arguments.
     */
    public static DisplayScheduledFragment newInstance() {
        Bundle args = new Bundle();

        DisplayScheduledFragment fragment = new DisplayScheduledFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set here so it is ready before any click handler logs an event.
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();

        //Catches notifications displayed while the receiver was not registered
        refreshUI();
    }

    //Refreshes the list while the fragment is visible; onResume covers the time the receiver is unregistered
    private BroadcastReceiver notifDisplayedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUI();
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // Only broadcasts with this exact action string trigger a refresh.
        IntentFilter filter = new IntentFilter("texttemp.ps.texttemplates.NOTIFICATION_DISPLAYED");
        getActivity().registerReceiver(notifDisplayedReceiver, filter);
    }


    @Override
    public void onStop() {
        // Must pair with the register call in onStart, because unregistering a receiver that isn't
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(notifDisplayedReceiver);
        super.onStop();
    }


    private void refreshUI() {
        // The adapter only exists after onCreateView, so a refresh before then is skipped.
        if (scheduledMessagesAdapter != null) {
            scheduledMessagesAdapter.dataSetChanged();
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_display_scheduled, container, false);

        AdView adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        recyclerView = view.findViewById(R.id.scheduledMessagesRecyclerView);
        // A new adapter is created each time the view is created, so it always starts from a fresh
        // read of the store.
        scheduledMessagesAdapter = new ScheduledMessagesAdapter(new SharedPrefsNotificationsDB(this.getContext()));
        recyclerView.setAdapter(scheduledMessagesAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        return view;
    }

    /**
     * True only when all three parts match. The month convention is whatever the caller passes.
     */
    private boolean isToday(int year, int month, int day, int year1, int month1, int day1) {
        return year == year1 && month == month1 && day == day1;
    }

    /**
     * Re-arms the alarm under the same request id with FLAG_ONE_SHOT and returns setNotification's
     * result. AlarmManager replaces an existing alarm whose PendingIntent is equal.
     */
    public static boolean updateNotification(Context context, DataService dataService, Template t, int id, long time, String body) {
       if (DisplayScheduledFragment.setNotification(context, dataService, t, id, time, PendingIntent.FLAG_ONE_SHOT, body)) {
           return true;
       } else {
           return false;
       }
    }


    /**
     * Returns false if no PendingIntent is built or no AlarmManager is available, and true once
     * the alarm is set. The time is in wall-clock epoch milliseconds, and RTC_WAKEUP wakes the
     * device. From KitKat on, plain set may be delivered inexactly, so setExact is used there.
     */
    public static boolean setNotification(Context applicationContext, DataService dataService, Template t, int id, long time, int flag, String body) {
        PendingIntent pendingIntent = NotificationReceiver.getPendingIntent(applicationContext, t, id, dataService, flag, body);

        if (pendingIntent == null) {
            return false;
        }

        final AlarmManager alarmManager = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            }

            return true;
        } else {
            return false;
        }
    }


    public static boolean cancelNotification(Context applicationContext, DataService dataService, Template t, int id) {
        //this cancels the pending intent, not the notification
        PendingIntent pendingIntent = NotificationReceiver.getPendingIntent(applicationContext, t, id, dataService, PendingIntent.FLAG_ONE_SHOT);

        // Without a PendingIntent there is nothing to match, so the alarm cannot be cancelled.
        if (pendingIntent == null) {
            return false;
        }

        final AlarmManager alarmManager = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent itself, beyond the alarm, means it can no longer be
            // sent by anyone holding it.
            pendingIntent.cancel();
            return true;
        } else {
            return false;
        }
    }
}
