/*
 * Holds a WhatsApp message, made of a phone number and text, and opens it in the WhatsApp app
 * through a WhatsApp send link. sendTemplate builds the link, limits the intent to the
 * com.whatsapp package and starts it only if an activity resolves it, otherwise showing a toast.
 * It then updates the inherited usage statistics. editTemplate hands the fields and id to
 * WhatsAppDetailActivity.
 */
package texttemp.ps.texttemplates.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.Date;
import java.util.UUID;

import texttemp.ps.texttemplates.flows.whatsappflow.WhatsAppDetailActivity;

public class WhatsAppMessageTemplate extends Template {
    private String number;
    private String content;

    @Override
    public void copyFrom(Template template) {
        super.copyFrom(template);
        // Number and content are copied only when the source is also a WhatsAppMessageTemplate.
        if (template instanceof WhatsAppMessageTemplate){
            WhatsAppMessageTemplate w = (WhatsAppMessageTemplate)template;
            number = w.number;
            content = w.content;

        }
    }

    public WhatsAppMessageTemplate(UUID id, long timeCreated, long lastModified, long lastUsed,
                                   int timesUsed, String templateName, String number, String content) {
        super(id, timeCreated, lastModified, lastUsed, timesUsed,
                TemplateType.WHATSAPP_TEXT, templateName);
        this.number = number;
        this.content = content;
    }

    public WhatsAppMessageTemplate(String templateName, String number, String content) {
        super(TemplateType.WHATSAPP_TEXT, templateName);
        this.number = number;
        this.content = content;
    }

    public WhatsAppMessageTemplate() {
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void sendTemplate(Context context) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // Only the text is URL-encoded as UTF-8, so "hi there" becomes "hi+there"; the number
            // goes in as stored. A null content makes URLEncoder throw, and the catch below
            // absorbs that.
            String url = "https://api.whatsapp.com/send?phone=" + number + "&text=" + URLEncoder.encode(content, "UTF-8");
            intent.setPackage("com.whatsapp");
            intent.setData(Uri.parse(url));
            // resolveActivity returns null when no activity in that package handles the link, so
            // startActivity is reached only when WhatsApp can take it.
            if (intent.resolveActivity(context.getPackageManager()) != null){
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "Unable to find WhatsApp", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e){
            // Any failure is only printed; the user sees nothing.
            e.printStackTrace();
        }
        // Counted as a use even when WhatsApp was missing or an exception was caught.
        this.setTimesUsed(this.getTimesUsed() + 1);
        this.setLastUsed(new Date().getTime());
    }

    @Override
    public Intent editTemplate(Context context) {
        return WhatsAppDetailActivity.newIntent(context, getTemplateName(), number, content, getId());
    }
}
