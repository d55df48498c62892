/*
 * Declares storage for scheduled template notifications: adding one for a template with a time in
 * milliseconds and a message, updating or removing one by its int id, listing them all, and
 * clearing them.
 */
package texttemp.ps.texttemplates.db;

import java.util.List;

import texttemp.ps.texttemplates.modelv3.Template;
import texttemp.ps.texttemplates.modelv3.TemplateNotification;

/**
 * A DB layer to manage notifications
 */

public interface NotificationDB {
    int addNotification(Template template, long dateTimeMillis, String message);

    boolean updateNotification(Template template, long dateTimeMillis, int notificationId,
                               String message);

    boolean removeNotification(int notificationId);

    List<TemplateNotification> getNotifications();

    boolean clear();


}
