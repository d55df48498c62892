/*
 * Keeps the templates in four lists, one per concrete type, and offers adding, deleting by id and
 * a merged, sorted view. addTemplate chooses the list by the template's type string, so that
 * string has to match the object's class or the cast throws. deleteTemplate searches the lists one
 * after another by id. The lists are held as passed in by the constructor or setters, not copied,
 * so callers and this object share them, and getAllTemplates needs all four to be non-null.
 */
package texttemp.ps.texttemplates.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class Templates {

    private List<PlainTextTemplate> plainTextTemplates;
    private List<SMSTemplate> smsTemplates;
    private List<EmailTextTemplate> emailTextTemplates;
    private List<WhatsAppMessageTemplate> whatsAppMessageTemplates;

    public Templates() {
    }

    public Templates(List<PlainTextTemplate> plainTextTemplates, List<SMSTemplate> smsTemplates,
                     List<EmailTextTemplate> emailTextTemplates, List<WhatsAppMessageTemplate> whatsAppMessageTemplates) {
        this.plainTextTemplates = plainTextTemplates;
        this.smsTemplates = smsTemplates;
        this.emailTextTemplates = emailTextTemplates;
        this.whatsAppMessageTemplates = whatsAppMessageTemplates;
    }

    //Orders templates by creation time, oldest first
    private transient Comparator<Template> compareTime =  new Comparator<Template>() {
        @Override
        public int compare(Template template, Template t1) {
            return (template.getTimeCreated() < t1.getTimeCreated())?-1:
                    ((template.getTimeCreated() > t1.getTimeCreated())?1:0);
        }
    };

    /**
     * Builds a new list on each call, so sorting or changing it leaves the four stored lists as
     * they are, though the template objects themselves are shared. Collections.sort is stable, so
     * templates the comparator rates equal keep the order plain text, SMS, email, WhatsApp.
     */
    public List<Template> getAllTemplates(Comparator<Template> comparator) {
        List<Template> all = new ArrayList<>();
        all.clear();
        all.addAll(plainTextTemplates);
        all.addAll(smsTemplates);
        all.addAll(emailTextTemplates);
        all.addAll(whatsAppMessageTemplates);
        Collections.sort(all, comparator);
        return all;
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

    /**
     * Chooses by type string, not by class: a template whose type is PLAIN TEXT but whose class is
     * SMSTemplate throws ClassCastException. An unknown type returns false and adds nothing, and a
     * null type makes the String switch throw NullPointerException.
     */
    public boolean addTemplate(Template template) {
        switch(template.getTemplateType()){
            case Template.TemplateType.PLAIN_TEXT:
                this.plainTextTemplates.add((PlainTextTemplate)template);
                return true;
            case Template.TemplateType.EMAIL:
                this.emailTextTemplates.add((EmailTextTemplate)template);
                return true;
            case Template.TemplateType.SMS:
                this.smsTemplates.add((SMSTemplate) template);
                return true;
            case Template.TemplateType.WHATSAPP_TEXT:
                this.whatsAppMessageTemplates.add((WhatsAppMessageTemplate)template);
                return true;
            default:
                return false;
        }
    }

    /**
     * Removes only the first entry with a matching id and then stops. remove(int) is allowed on
     * the wildcard list because no element is added to it.
     */
    private boolean deleteTemplate(List<? extends Template> list, UUID id){
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equals(id)){
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    //Deletes the template with the given id
    public boolean deleteTemplate(UUID id) {
        if (this.deleteTemplate(plainTextTemplates, id)){
            return true;
        }
        if (this.deleteTemplate(emailTextTemplates, id)){
            return true;
        }
        if (this.deleteTemplate(whatsAppMessageTemplates, id)){
            return true;
        }
        if (this.deleteTemplate(smsTemplates, id)){
            return true;
        }
        return false;
    }
}
