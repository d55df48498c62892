/*
 * Turns stored templates into Android intents for sending, editing and copying. Each template kind
 * has an overloaded getTemplateIntent that only builds the intent, and a matching sendTemplate
 * that starts it right away on the given context. The WhatsApp and email sendTemplate variants
 * show a short toast when sending cannot go ahead. Each editTemplate builds the detail-screen
 * intent carrying the template's fields and id. copyTemplateToClipboard starts from a generic
 * Template and reloads the typed template through DataService by its type name and id before
 * putting its text on the clipboard.
 */
package texttemp.ps.texttemplates.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

import texttemp.ps.texttemplates.R;
import texttemp.ps.texttemplates.db.DataService;
import texttemp.ps.texttemplates.flows.emailflow.EmailDetailActivity;
import texttemp.ps.texttemplates.flows.plaintextflow.TitleContentActivity;
import texttemp.ps.texttemplates.flows.smsflow.SMSDetailActivity;
import texttemp.ps.texttemplates.flows.whatsappflow.WhatsAppDetailActivity;
import texttemp.ps.texttemplates.modelv3.EmailTextTemplate;
import texttemp.ps.texttemplates.modelv3.PlainTextTemplate;
import texttemp.ps.texttemplates.modelv3.SMSTemplate;
import texttemp.ps.texttemplates.modelv3.Template;
import texttemp.ps.texttemplates.modelv3.WhatsAppMessageTemplate;

public class AndroidHelper {

    /**
     * Starts the intent from getTemplateIntent directly, with no resolve check first.
     */
    public static void sendTemplate(SMSTemplate smsTemplate, Context context) {
        Intent intent = getTemplateIntent(smsTemplate, context);
        context.startActivity(intent);
    }

    public static Intent getTemplateIntent(SMSTemplate smsTemplate, Context context) {
        // The number goes into the smsto URI unencoded and the text travels in the sms_body extra,
        // so number 12345 gives smsto:12345.
        Uri uri = Uri.parse("smsto:" + smsTemplate.getNumber());
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", smsTemplate.getContent());
        return intent;
    }

    /**
     * The template name becomes the email subject, recipients and body are passed as stored, and
     * the builder's build result is returned as is.
     */
    public static Intent getTemplateIntent(EmailTextTemplate emailTemplate, Context context) {
        return EmailIntentBuilder.from(context)
                .to(emailTemplate.getTo())
                .cc(emailTemplate.getCc())
                .bcc(emailTemplate.getBcc())
                .subject(emailTemplate.getTemplateName())
                .body(emailTemplate.getBody())
                .build();
    }

    public static Intent getTemplateIntent(WhatsAppMessageTemplate whatsAppTemplate,
                                           Context context) {
        // Returns null when no activity in the com.whatsapp package resolves the link or the text
        // cannot be encoded, so callers must handle a null intent.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Only the message text is URL-encoded, with spaces becoming +, while the number is
            // appended as stored; content Hi there with number 12345 yields
            // send?phone=12345&text=Hi+there.
            String url = "https://api.whatsapp.com/send?phone="
                    + whatsAppTemplate.getNumber()
                    + "&text=" + URLEncoder.encode(whatsAppTemplate.getContent(), "UTF-8");
            // Pinning the package means resolveActivity succeeds only through that app, not
            // through any other handler of the https link.
            intent.setPackage("com.whatsapp");
            intent.setData(Uri.parse(url));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                return intent;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A non-blank package name targets that app directly; a null, empty or whitespace-only one
     * wraps the send intent in a chooser titled with the plain-text message string.
     */
    public static Intent getTemplateIntent(PlainTextTemplate plainTextTemplate, Context context) {
        String packageName = plainTextTemplate.getPackageName();
        Intent sendIntent = getPlainTextIntent(plainTextTemplate.getMessage(), packageName);

        if (packageName != null && !packageName.trim().equals("")) {
            return sendIntent;
        } else {
            return Intent.createChooser(
                    sendIntent,
                    context.getString(R.string.intent_plain_text_message));
        }
    }

    /**
     * Applies the same package rule as getTemplateIntent but starts the resulting intent
     * immediately.
     */
    public static void sendTemplate(PlainTextTemplate plainTextTemplate, Context context) {
        String packageName = plainTextTemplate.getPackageName();
        Intent sendIntent = getPlainTextIntent(plainTextTemplate.getMessage(), packageName);

        if (packageName != null && !packageName.trim().equals("")) {
            context.startActivity(sendIntent);
        } else {
            context.startActivity(Intent.createChooser(
                    sendIntent,
                    context.getString(R.string.intent_plain_text_message)));
        }
    }

    /**
     * Builds an ACTION_SEND text/plain intent and binds it to a package only when the name is
     * non-blank, so otherwise any matching app may receive it.
     */
    private static Intent getPlainTextIntent(String message, String packageName) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        if (packageName != null && !packageName.trim().equals("")) {
            sendIntent.setPackage(packageName);
        }

        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        return sendIntent;
    }

    /**
     * Unlike getTemplateIntent, a failed resolve shows a toast instead of returning null, and any
     * exception, including one from startActivity, is caught and only printed.
     */
    public static void sendTemplate(WhatsAppMessageTemplate whatsAppTemplate, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            String url = "https://api.whatsapp.com/send?phone="
                    + whatsAppTemplate.getNumber()
                    + "&text=" + URLEncoder.encode(whatsAppTemplate.getContent(), "UTF-8");
            intent.setPackage("com.whatsapp");
            intent.setData(Uri.parse(url));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "Unable to find WhatsApp", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A false result from start() produces a toast and nothing more.
     */
    public static void sendTemplate(EmailTextTemplate emailTemplate, Context context) {
        boolean success = EmailIntentBuilder.from(context)
                .to(emailTemplate.getTo())
                .cc(emailTemplate.getCc())
                .bcc(emailTemplate.getBcc())
                .subject(emailTemplate.getTemplateName())
                .body(emailTemplate.getBody())
                .start();

        if (!success) {
            Toast.makeText(context, "Failed to send email", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each editTemplate hands the template's current values together with its id to the detail
     * screen's newIntent factory.
     */
    public static Intent editTemplate(SMSTemplate smsTemplate, Context context) {
        return SMSDetailActivity.newIntent(
                context,
                smsTemplate.getTemplateName(),
                smsTemplate.getNumber(),
                smsTemplate.getContent(),
                smsTemplate.getId());
    }

    public static Intent editTemplate(PlainTextTemplate plainTextTemplate, Context context) {
        return TitleContentActivity.newIntent(
                context,
                plainTextTemplate.getTemplateType(),
                plainTextTemplate.getPackageName(),
                plainTextTemplate.getAppName(),
                plainTextTemplate.getTemplateName(),
                plainTextTemplate.getMessage(),
                plainTextTemplate.getId());
    }

    public static Intent editTemplate(WhatsAppMessageTemplate whatsAppTemplate, Context context) {
        return WhatsAppDetailActivity.newIntent(
                context,
                whatsAppTemplate.getTemplateName(),
                whatsAppTemplate.getNumber(),
                whatsAppTemplate.getContent(),
                whatsAppTemplate.getId());
    }

    public static Intent editTemplate(EmailTextTemplate emailTemplate, Context context) {
        // The to, cc and bcc collections are each copied into a fresh ArrayList before being
        // passed to the factory.
        return EmailDetailActivity.newIntent(
                context,
                emailTemplate.getTemplateName(),
                emailTemplate.getBody(),
                new ArrayList<>(emailTemplate.getTo()),
                new ArrayList<>(emailTemplate.getCc()),
                new ArrayList<>(emailTemplate.getBcc()),
                emailTemplate.getId());
    }

    /**
     * Returns false without touching the clipboard when the clipboard service is unavailable or
     * the template's text cannot be loaded; otherwise the clip is labelled with the template name
     * and replaces the primary clip.
     */
    public static boolean copyTemplateToClipboard(Context context,
                                                  DataService dataService, Template template) {
        ClipboardManager clipboard =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }

        String templateContents = getTemplateContents(template, dataService);
        if (templateContents == null) {
            return false;
        }

        ClipData clip = ClipData.newPlainText(template.getTemplateName(), templateContents);
        clipboard.setPrimaryClip(clip);
        return true;
    }

    /**
     * Dispatches on the type string by comparing it with the enum constant names, then reloads the
     * template by id, so the copied text is what DataService holds. Plain text yields its message,
     * email its body, and SMS and WhatsApp their content. An unknown type or a missing record
     * gives null.
     */
    private static String getTemplateContents(Template template, DataService dataService) {
        String type = template.getTemplateType();
        UUID id = template.getId();

        if (type.equals(Template.TemplateType.PLAIN_TEXT.name())) {
            PlainTextTemplate plainTextTemplate = dataService.getPlainTextTemplate(id);
            if (plainTextTemplate == null) {
                return null;
            }
            return plainTextTemplate.getMessage();
        } else if (type.equals(Template.TemplateType.EMAIL.name())) {
            EmailTextTemplate emailTextTemplate = dataService.getEmailTextTemplate(id);
            if (emailTextTemplate == null) {
                return null;
            }
            return emailTextTemplate.getBody();
        } else if (type.equals(Template.TemplateType.SMS.name())) {
            SMSTemplate smsTemplate = dataService.getSMSTemplate(id);
            if (smsTemplate == null) {
                return null;
            }
            return smsTemplate.getContent();
        } else if (type.equals(Template.TemplateType.WHATSAPP.name())) {
            WhatsAppMessageTemplate whatsAppMessageTemplate = dataService.getWhatsAppTemplate(id);
            if (whatsAppMessageTemplate == null) {
                return null;
            }
            return whatsAppMessageTemplate.getContent();
        }

        return null;
    }
}
