/*
 * Holds an email template: a body and to, cc and bcc address lists on top of the shared fields in
 * Template. The id-based constructors all funnel into the full constructor, which tags the type as
 * EMAIL and stores private copies of the recipient lists, turning null into an empty list. The
 * name-only constructor instead gets a fresh id and creation time from Template. copyFrom
 * overwrites an existing instance in place, and equality and hashing come from Template, so two
 * instances with the same id are equal whatever their body or recipients.
 */
package texttemp.ps.texttemplates.modelv3;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class EmailTextTemplate extends Template {
    private String body;
    /**
     * After any constructor except the no-argument one, all three recipient lists are non-null;
     * the no-argument one leaves them null until a setter runs.
     */
    private List<String> to;
    private List<String> cc;
    private List<String> bcc;

    @Override
    public void copyFrom(Template template) {
        super.copyFrom(template);
        // Base fields are always copied. Body and recipients are copied only when the source is
        // also an email template. A null list in the source becomes an empty list, as in the
        // constructors.
        if (template instanceof EmailTextTemplate) {
            final EmailTextTemplate emailTextTemplate = ((EmailTextTemplate) template);
            body = emailTextTemplate.body;
            to = emailTextTemplate.to == null ? new ArrayList<>() : new ArrayList<>(emailTextTemplate.to);
            cc = emailTextTemplate.cc == null ? new ArrayList<>() : new ArrayList<>(emailTextTemplate.cc);
            bcc = emailTextTemplate.bcc == null ? new ArrayList<>() : new ArrayList<>(emailTextTemplate.bcc);
        }
    }

    /**
     * Takes id, timestamps, use count, name, folder and favourite flag from the given template but
     * always sets the type to EMAIL. Passing an SMSTemplate yields an email with that SMS
     * template's id, so the two compare equal.
     */
    public EmailTextTemplate(Template template, String body, List<String> to, List<String> cc, List<String> bcc) {
        this(
                template.getId(),
                template.getTimeCreated(),
                template.getLastModified(),
                template.getLastUsed(),
                template.getTimesUsed(),
                template.getTemplateName(),
                body, to, cc, bcc,
                template.getFolder(), template.isFavourite()
        );
    }

    public EmailTextTemplate(UUID id, long timeCreated, long lastModified, long lastUsed, int timesUsed, String templateName, String body, List<String> to, List<String> cc, List<String> bcc) {
        this(id,timeCreated,lastModified,lastUsed,timesUsed,templateName, body, to, cc, bcc,null,false);
    }

    public EmailTextTemplate(UUID id, long timeCreated, long lastModified, long lastUsed, int timesUsed, String templateName, String body, List<String> to, List<String> cc, List<String> bcc, String folder) {
        this(id,timeCreated,lastModified,lastUsed,timesUsed,templateName, body, to, cc, bcc, folder,false);
    }

    public EmailTextTemplate(UUID id, long timeCreated, long lastModified, long lastUsed, int timesUsed, String templateName, String body, List<String> to, List<String> cc, List<String> bcc, String folder, boolean favourite) {
        super(id, timeCreated, lastModified, lastUsed, timesUsed, Template.TemplateType.EMAIL.name(), templateName,folder,favourite);
        this.body = body;
        // Copying the list means later changes to the caller's list do not reach this template.
        this.to = to == null ? new ArrayList<>() : new ArrayList<>(to);
        this.cc = cc == null ? new ArrayList<>() : new ArrayList<>(cc);
        this.bcc = bcc == null ? new ArrayList<>() : new ArrayList<>(bcc);
    }

    public EmailTextTemplate(String templateName, String body, List<String> to, List<String> cc, List<String> bcc) {
        super(Template.TemplateType.EMAIL.name(), templateName);
        this.body = body;
        this.to = to == null ? new ArrayList<>() : new ArrayList<>(to);
        this.cc = cc == null ? new ArrayList<>() : new ArrayList<>(cc);
        this.bcc = bcc == null ? new ArrayList<>() : new ArrayList<>(bcc);
    }

    public EmailTextTemplate() {
        super();
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public List<String> getTo() {
        return to;
    }

    /**
     * Unlike the constructors, the setter keeps the caller's list itself rather than a copy, so
     * edits to that list afterwards show in this template; null still becomes a fresh empty list.
     */
    public void setTo(List<String> to) {
        this.to = (to==null)?new ArrayList<>():to;
    }

    public List<String> getCc() {
        return cc;
    }

    public void setCc(List<String> cc) {
        this.cc = (cc==null)?new ArrayList<>():cc;
    }

    public List<String> getBcc() {
        return bcc;
    }

    public void setBcc(List<String> bcc) {
        this.bcc = (bcc==null)?new ArrayList<>():bcc;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public String toString() {
        // Gives type, name and body, one per line with a trailing newline; recipients and id are
        // left out, and a null body prints as null.
        String res = "";
        res += getTemplateType();
        res += "\n";
        res += getTemplateName();
        res += "\n";
        res += getBody();
        res += "\n";

        return res;
    }
}
