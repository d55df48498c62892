/*
 * Groups templates by kind into four lists: plain text, SMS, email and WhatsApp. The lists are
 * held by reference and never copied, so changes made through a getter, or to a list passed in,
 * are visible here. addAll merges another collection into this one by appending each of its
 * entries to the matching list.
 */
package texttemp.ps.texttemplates.modelv3;

import java.util.List;

public class Templates {
    private List<PlainTextTemplate> plainTextTemplates;
    private List<SMSTemplate> smsTemplates;
    private List<EmailTextTemplate> emailTextTemplates;
    private List<WhatsAppMessageTemplate> whatsAppMessageTemplates;

    public Templates(List<PlainTextTemplate> plainTextTemplates, List<SMSTemplate> smsTemplates, List<EmailTextTemplate> emailTextTemplates, List<WhatsAppMessageTemplate> whatsAppMessageTemplates) {
        this.plainTextTemplates = plainTextTemplates;
        this.smsTemplates = smsTemplates;
        this.emailTextTemplates = emailTextTemplates;
        this.whatsAppMessageTemplates = whatsAppMessageTemplates;
    }

    public void addAll(Templates others) {
        // Requires all eight lists, four here and four in others, to be non-null, and the lists
        // here to accept add. Entries are appended by reference with no check for duplicates, so a
        // template already present is added a second time.
        for (PlainTextTemplate template : others.getPlainTextTemplates()) {
            plainTextTemplates.add(template);
        }
        for (SMSTemplate template : others.getSmsTemplates()) {
            smsTemplates.add(template);
        }
        for (EmailTextTemplate template : others.getEmailTextTemplates()) {
            emailTextTemplates.add(template);
        }
        for (WhatsAppMessageTemplate template : others.getWhatsAppMessageTemplates()) {
            whatsAppMessageTemplates.add(template);
        }
    }

    /**
     * Leaves all four lists null until setters run.
     */
    public Templates() {
    }

    public List<PlainTextTemplate> getPlainTextTemplates() {
        return plainTextTemplates;
    }

    public void setPlainTextTemplates(List<PlainTextTemplate> plainTextTemplates) {
        this.plainTextTemplates = plainTextTemplates;
    }

    public List<SMSTemplate> getSmsTemplates() {
        return smsTemplates;
    }

    public void setSmsTemplates(List<SMSTemplate> smsTemplates) {
        this.smsTemplates = smsTemplates;
    }

    public List<EmailTextTemplate> getEmailTextTemplates() {
        return emailTextTemplates;
    }

    public void setEmailTextTemplates(List<EmailTextTemplate> emailTextTemplates) {
        this.emailTextTemplates = emailTextTemplates;
    }

    public List<WhatsAppMessageTemplate> getWhatsAppMessageTemplates() {
        return whatsAppMessageTemplates;
    }

    public void setWhatsAppMessageTemplates(List<WhatsAppMessageTemplate> whatsAppMessageTemplates) {
        this.whatsAppMessageTemplates = whatsAppMessageTemplates;
    }
}
