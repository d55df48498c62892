/*
 * Holds an email template made of a body and to, cc and bcc address lists, and turns it into an
 * email through EmailIntentBuilder, with the template name as the subject. The two constructors
 * that take arguments copy the given lists and turn null into empty lists, while the setters store
 * the caller's list itself. Sending and editing read the same fields, and sending also raises the
 * use count and last-used time inherited from Template.
 */
package texttemp.ps.texttemplates.model;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import texttemp.ps.texttemplates.flows.emailflow.EmailDetailActivity;
import texttemp.ps.texttemplates.util.EmailIntentBuilder;

public class EmailTextTemplate extends Template {
    private String body;
    private List<String> to;
    private List<String> cc;
    private List<String> bcc;

    @Override
    public void copyFrom(Template template) {
        super.copyFrom(template);
        // Email fields are copied only when the source is also an EmailTextTemplate; otherwise
        // only the shared Template fields change. The lists are copied so that later edits to one
        // template's recipients do not show up in the other.
        if(template instanceof EmailTextTemplate){
            EmailTextTemplate e = (EmailTextTemplate)template;
            body = e.body;
            to = new ArrayList<>(e.to);
            cc = new ArrayList<>(e.cc);
            bcc = new ArrayList<>(e.bcc);
        }
    }

    public EmailTextTemplate(UUID id, long timeCreated, long lastModified,
                             long lastUsed, int timesUsed, String templateName,
                             String body, List<String> to, List<String> cc, List<String> bcc) {
        super(id, timeCreated, lastModified, lastUsed, timesUsed, TemplateType.EMAIL, templateName);
        this.body = body;
        // Null becomes an empty list and a non-null list is copied, so later changes the caller
        // makes to its own list do not reach this template.
        this.to = (to == null)?new ArrayList<>():new ArrayList<>(to);
        this.cc = (cc == null)?new ArrayList<>():new ArrayList<>(cc);
        this.bcc = (bcc == null)?new ArrayList<>():new ArrayList<>(bcc);
    }

    public EmailTextTemplate(String templateName, String body, List<String> to, List<String> cc, List<String> bcc) {
        super(TemplateType.EMAIL, templateName);
        this.body = body;
        this.to = (to == null)?new ArrayList<>():new ArrayList<>(to);
        this.cc = (cc == null)?new ArrayList<>():new ArrayList<>(cc);
        this.bcc = (bcc == null)?new ArrayList<>():new ArrayList<>(bcc);
    }

    /**
     * Leaves every field null, including the three lists, until a setter or copyFrom fills them.
     */
    public EmailTextTemplate() {
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public List<String> getTo() {
        // Returns the stored list itself, so a caller who changes it changes this template's
        // recipients.
        return to;
    }

    public void setTo(List<String> to) {
        // Unlike the constructors, this keeps a non-null list as given instead of copying it; only
        // null is replaced by an empty list.
        this.to = (to == null)?new ArrayList<>():to;
    }

    public List<String> getCc() {
        return cc;
    }

    public void setCc(List<String> cc) {
        this.cc = (cc == null)?new ArrayList<>():cc;
    }

    public List<String> getBcc() {
        return bcc;
    }

    public void setBcc(List<String> bcc) {
        this.bcc = (bcc == null)?new ArrayList<>():bcc;
    }

    @Override
    public void sendTemplate(Context context) {
        // A false result from start() only triggers the failure toast below.
        boolean success = EmailIntentBuilder.from(context)
                .to(to)
                .cc(cc)
                .bcc(bcc)
                .subject(getTemplateName())
                .body(body)
                .start();
        if (!success){
            Toast.makeText(context, "Failed to send email", Toast.LENGTH_SHORT).show();
        }
        // The use count and last-used time are updated even when start() reported failure.
        this.setTimesUsed(this.getTimesUsed() + 1);
        this.setLastUsed(new Date().getTime());
    }

    @Override
    public Intent editTemplate(Context context) {
        // Fresh copies of the lists go to the edit screen, so it cannot change this template's
        // lists directly.
        return EmailDetailActivity.newIntent(context, getTemplateName(), body, new ArrayList<>(to),
                new ArrayList<>(cc), new ArrayList<>(bcc), getId());
    }
}
