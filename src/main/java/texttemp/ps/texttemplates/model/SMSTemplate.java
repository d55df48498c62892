/*
 * Holds an SMS template made of a recipient number, the text and a one-click flag, and sends it
 * either directly from the app or through the user's messaging app. With oneClickSend set,
 * sendTemplate hands the text to SmsManager; otherwise it opens an smsto: ACTION_SENDTO intent
 * with the text filled in. Both branches then update the inherited use count and last-used time,
 * and editTemplate opens SMSDetailActivity with the name, number, content and id.
 */
package texttemp.ps.texttemplates.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.Toast;

import java.util.Date;
import java.util.UUID;

import texttemp.ps.texttemplates.flows.smsflow.SMSDetailActivity;

public class SMSTemplate extends Template {
    private String number;
    private String content;
    private boolean oneClickSend;

    @Override
    public void copyFrom(Template template) {
        super.copyFrom(template);
        // Number, content and the one-click flag are copied only when the source is also an
        // SMSTemplate.
        if(template instanceof SMSTemplate){
            SMSTemplate s = (SMSTemplate) template;
            number = s.number;
            content = s.content;
            oneClickSend = s.oneClickSend;
        }
    }

    public SMSTemplate(UUID id, long timeCreated, long lastModified, long lastUsed, int timesUsed,
                       String templateName, String number, String content, boolean oneClickSend) {
        super(id, timeCreated, lastModified, lastUsed, timesUsed, TemplateType.SMS, templateName);
        this.number = number;
        this.content = content;
        this.oneClickSend = oneClickSend;
    }

    public SMSTemplate(String templateName, String number, String content, boolean oneClickSend) {
        super(TemplateType.SMS, templateName);
        this.number = number;
        this.content = content;
        this.oneClickSend = oneClickSend;
    }

    public SMSTemplate() {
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

    public boolean isOneClickSend() {
        return oneClickSend;
    }

    public void setOneClickSend(boolean oneClickSend) {
        this.oneClickSend = oneClickSend;
    }

    @Override
    public void sendTemplate(Context context) {
        // One-click send uses SmsManager with no sent or delivery intents, in as many parts as the
        // content needs. The "SMS Sent" toast therefore appears without any confirmation, and the
        // app needs the SEND_SMS permission.
        if (oneClickSend){
            SmsManager smgr = SmsManager.getDefault();
            // divideMessage splits text longer than one SMS into parts, so 200 plain characters
            // become two parts. The null service-centre address selects the default one.
            smgr.sendMultipartTextMessage(number, null, smgr.divideMessage(content), null, null);
            Toast.makeText(context, "SMS Sent", Toast.LENGTH_SHORT).show();
        } else {
            // The number goes into the smsto: URI as stored. The sms_body extra fills in the text
            // in the messaging app, where the user still has to press send.
            Uri uri = Uri.parse("smsto:" + number);
            Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
            intent.putExtra("sms_body", content);
            context.startActivity(intent);
        }
        // Counted as a use in both branches, whether or not a message was actually sent.
        this.setTimesUsed(this.getTimesUsed() + 1);
        this.setLastUsed(new Date().getTime());
    }

    @Override
    public Intent editTemplate(Context context) {
        return SMSDetailActivity.newIntent(context, getTemplateName(), number, content, getId());
    }

}
