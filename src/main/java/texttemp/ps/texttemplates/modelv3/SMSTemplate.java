/*
 * Holds an SMS template: a number and message content on top of the shared fields in Template. The
 * id-based constructors chain to the full one, which tags the type SMS. The name-based one instead
 * takes a new id and creation time from Template and then applies the favourite flag. copyFrom
 * updates an instance in place, and identity for equals and hashCode is the id alone.
 */
package texttemp.ps.texttemplates.modelv3;

import java.util.UUID;

public class SMSTemplate extends Template {

    private String number;
    private String content;

    @Override
    public void copyFrom(Template template) {
        super.copyFrom(template);
        // Number and content are only taken from another SMSTemplate; a WhatsAppMessageTemplate,
        // despite having the same fields, only supplies the base fields.
        if (template instanceof SMSTemplate) {
            final SMSTemplate smsTemplate = ((SMSTemplate) template);
            number = smsTemplate.number;
            content = smsTemplate.content;
        }
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    /**
     * The source template supplies id and timestamps, while the type is fixed to SMS.
     */
    public SMSTemplate(Template template, String number, String content) {
        this(
                template.getId(),
                template.getTimeCreated(),
                template.getLastModified(),
                template.getLastUsed(),
                template.getTimesUsed(),
                template.getTemplateName(),
                number,
                content,
                template.getFolder(),
                template.isFavourite()
        );
    }

    public SMSTemplate(UUID id, long timeCreated, long lastModified,long lastUsed, int timesUsed, String templateName, String number, String content) {
        this(id,timeCreated,lastModified,lastUsed,timesUsed,templateName, number, content,null,false);
    }

    public SMSTemplate(UUID id, long timeCreated, long lastModified, long lastUsed, int timesUsed, String templateName, String number, String content, String folder) {
        this(id,timeCreated,lastModified,lastUsed,timesUsed,templateName, number, content,folder,false);
    }

    public SMSTemplate(UUID id, long timeCreated, long lastModified, long lastUsed, int timesUsed, String templateName, String number, String content, String folder, boolean favourite) {
        super(id, timeCreated, lastModified, lastUsed, timesUsed, Template.TemplateType.SMS.name(), templateName,folder,favourite);
        this.number = number;
        this.content = content;
    }

    /**
     * The two-argument Template constructor always sets favourite to false, so the flag has to be
     * set after it returns.
     */
    public SMSTemplate(String templateName, String number, String content, boolean favourite) {
        super(Template.TemplateType.SMS.name(), templateName);
        this.number = number;
        this.content = content;
        setFavourite(favourite);
    }

    public SMSTemplate() {
        super();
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
    public String toString() {
        // Output is type, name and content on separate lines; the number is not included.
        String res = "";
        res += getTemplateType();
        res += "\n";
        res += getTemplateName();
        res += "\n";
        res += getContent();
        res += "\n";

        return res;
    }
}
