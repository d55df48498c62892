/*
 * Holds a WhatsApp message template: a number and message content beside the shared fields in
 * Template, with the same shape as SMSTemplate but tagged WHATSAPP. The id-based constructors
 * chain to the full one, defaulting folder to null and favourite to false. The name-only
 * constructor lets Template create a new random id and timestamps. copyFrom updates an instance in
 * place, and equals and hashCode depend on the id alone.
 */
package texttemp.ps.texttemplates.modelv3;

import java.util.UUID;

public class WhatsAppMessageTemplate extends Template {
    private String number;
    private String content;

    @Override
    public void copyFrom(Template template) {
        super.copyFrom(template);
        // Number and content are copied only from another WhatsAppMessageTemplate. From an
        // SMSTemplate only the base fields come across, including its SMS type string.
        if (template instanceof WhatsAppMessageTemplate) {
            final WhatsAppMessageTemplate whatsAppMessageTemplate = ((WhatsAppMessageTemplate) template);
            number = whatsAppMessageTemplate.number;
            content = whatsAppMessageTemplate.content;
        }
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    /**
     * Reuses the source template's id and timestamps but sets the type to WHATSAPP, so the result
     * equals the source under Template.equals.
     */
    public WhatsAppMessageTemplate(Template template, String number, String content) {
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

    public WhatsAppMessageTemplate(UUID id, long timeCreated, long lastModified,long lastUsed, int timesUsed, String templateName, String number, String content) {
        this(id, timeCreated, lastModified, lastUsed, timesUsed, templateName, number, content, null, false);
    }

    public WhatsAppMessageTemplate(UUID id, long timeCreated, long lastModified, long lastUsed, int timesUsed, String templateName, String number, String content, String folder) {
        this(id, timeCreated, lastModified, lastUsed, timesUsed, templateName, number, content, folder, false);
    }

    public WhatsAppMessageTemplate(UUID id, long timeCreated, long lastModified, long lastUsed, int timesUsed, String templateName, String number, String content, String folder, boolean favourite) {
        super(id, timeCreated, lastModified, lastUsed, timesUsed, Template.TemplateType.WHATSAPP.name(), templateName, folder, favourite);
        this.number = number;
        this.content = content;
    }

    public WhatsAppMessageTemplate(String templateName, String number, String content) {
        super(Template.TemplateType.WHATSAPP.name(), templateName);
        this.number = number;
        this.content = content;
    }

    public WhatsAppMessageTemplate() {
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
        // Gives type, name and content, one per line with a trailing newline; a null content
        // prints as null and the number is omitted.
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
