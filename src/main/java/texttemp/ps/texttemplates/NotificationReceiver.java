/*
 * Posts a notification that sends a template when tapped. getPendingIntent packs the sending
 * PendingIntent from MainActivityFragment, the template name and a request code into a broadcast
 * aimed at this receiver. When that broadcast arrives, onReceive reads them back through
 * MainActivityFragment's getters, makes sure the channel exists and posts the notification under
 * the request code. It then drops the matching record from SharedPrefsNotificationsDB and
 * announces NOTIFICATION_DISPLAYED. The request code therefore ties together the broadcast, the
 * notification id and the stored record.
 */
package texttemp.ps.texttemplates;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import texttemp.ps.texttemplates.db.DataService;
import texttemp.ps.texttemplates.db.SharedPrefsNotificationsDB;
import texttemp.ps.texttemplates.modelv3.PlainTextTemplate;
import texttemp.ps.texttemplates.modelv3.SMSTemplate;
import texttemp.ps.texttemplates.modelv3.Template;
import texttemp.ps.texttemplates.util.AndroidHelper;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Action of the broadcast sent after each notification is posted.
     */
    public static final String NOTIFICATION_DISPLAYED = "texttemp.ps.texttemplates" +
            ".NOTIFICATION_DISPLAYED";
    /**
     * The channel id is "channeltest"; CHANNEL_NAME is the name users see. Once created,
     * the app cannot change the channel's importance.
     */
    private static final String CHANNEL_ID = "channeltest";
    private static final String CHANNEL_NAME = "Scheduled Messages";

    public NotificationReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivityFragment.getId(intent);
        // Serves as both the notification id and the key of the stored record removed below.
        int requestCode = MainActivityFragment.getRequestCode(intent);
        String title = MainActivityFragment.getNotifTitle(intent);

        PendingIntent pi = MainActivityFragment.getNotifPI(intent);
        // Without the wrapped intent there is nothing to send on tap, so no notification is posted
        // and the stored record is kept.
        if (pi != null) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android 8.0 (API 26); the lookup finds the channel on later
            // calls, so it is created just once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
                NotificationChannel notificationChannel = notificationManager.getNotificationChannel(CHANNEL_ID);
                if (notificationChannel == null) {
                    notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                            NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }
            // Before Android 8.0 the channel id is ignored, and setPriority decides how
            // prominently the notification shows.
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_send_notif)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_send_notif))
                    .setContentTitle("Click to send template")
                    .setContentText(title)
                    .setContentIntent(pi)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            Notification notification = builder.build();
            NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
            // Posting with an id that is already showing replaces that notification, so one
            // request code yields at most one notification.
            managerCompat.notify(requestCode, notification);
            SharedPrefsNotificationsDB sp = new SharedPrefsNotificationsDB(context);
            // Drops the record stored under this code now that its notification has been shown.
            sp.removeNotification(requestCode);
            context.sendBroadcast(new Intent(NOTIFICATION_DISPLAYED));
        } else {
            Log.d("TEXT_TEMPLATES", "PendingIntent was null in NotificationReceiver");
        }
    }

    /**
     * Same as the full overload, with no edited message.
     */
    public static PendingIntent getPendingIntent(Context context, Template template, int requestCode, DataService dataService, int flags) {
        return getPendingIntent(context, template, requestCode, dataService, flags, null);
    }

    public static PendingIntent getPendingIntent(Context context, Template template, int requestCode, DataService dataService, int flags, String editedMessage) {
        Intent intent = new Intent(context, NotificationReceiver.class);
        // A fixed action. Matching PendingIntents are told apart by requestCode, and since extras
        // are not compared, the flags decide whether an existing one keeps or replaces them.
        intent.setAction("dummy_action");

        // onReceive reads these keys back through MainActivityFragment's getters, so the key names
        // and those getters must stay in step.
        intent.putExtra("template_id", template.getId().toString());
        intent.putExtra("request_code", requestCode);

        PendingIntent pi = MainActivityFragment.getPIForTemplate(template, dataService, requestCode, context, editedMessage);
        // No broadcast is created when the template cannot be sent; callers get null.
        if (pi == null) {
            return null;
        }
        intent.putExtra("notif_pi", pi);
        intent.putExtra("notification_title", template.getTemplateName());

        // Uses the same requestCode that was given to getPIForTemplate above, e.g. 7 for both.
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

    /**
     * Maps the template's type name to the matching data-service getter and AndroidHelper intent.
     * A type outside the four listed returns null, and the type must be non-null because equals is
     * called on it.
     */
    private Intent sendTemplateIntent(Template template, DataService dataService, Context context) {
        Intent intent = null;
        String templateType = template.getTemplateType();
        if (templateType.equals(Template.TemplateType.PLAIN_TEXT.name())) {
            PlainTextTemplate plainTextTemplate = dataService.getPlainTextTemplate(template.getId());
            Log.d("TEXT_TEMPLATES", plainTextTemplate.toString());

            intent = AndroidHelper.getTemplateIntent(plainTextTemplate, context);
        } else if (templateType.equals(Template.TemplateType.EMAIL.name())) {
            intent = AndroidHelper.getTemplateIntent(dataService.getEmailTextTemplate(template.getId()), context);
        } else if (templateType.equals(Template.TemplateType.SMS.name())) {
            SMSTemplate smsTemplate = dataService.getSMSTemplate(template.getId());
            Log.d("TEXT_TEMPLATES", smsTemplate.toString());
            intent = AndroidHelper.getTemplateIntent(smsTemplate, context);
        } else if (templateType.equals(Template.TemplateType.WHATSAPP.name())) {
            intent = AndroidHelper.getTemplateIntent(dataService.getWhatsAppTemplate(template.getId()), context);
        }
        return intent;
    }
}
