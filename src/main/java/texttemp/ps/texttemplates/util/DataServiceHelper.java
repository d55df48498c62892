/*
 * Persists a favourite-flag change for any template kind. setFavourite reads the template's type
 * name and loads the matching typed record from DataService by the template's id. It sets the flag
 * on that loaded record, writes it back with setTemplate and returns the save result.
 */
package texttemp.ps.texttemplates.util;

import texttemp.ps.texttemplates.db.DataService;
import texttemp.ps.texttemplates.modelv3.EmailTextTemplate;
import texttemp.ps.texttemplates.modelv3.PlainTextTemplate;
import texttemp.ps.texttemplates.modelv3.SMSTemplate;
import texttemp.ps.texttemplates.modelv3.Template;
import texttemp.ps.texttemplates.modelv3.WhatsAppMessageTemplate;

public class DataServiceHelper {

    /**
     * Returns false without saving when the type name matches no known kind or no record exists
     * for the id; otherwise it returns whatever setTemplate reports.
     */
    public static boolean setFavourite(Template template, boolean isFav, DataService dataService) {
        String type = template.getTemplateType();
        if (type.equals(Template.TemplateType.PLAIN_TEXT.name())) {
            PlainTextTemplate plainTextTemplate = dataService.getPlainTextTemplate(template.getId());
            if (plainTextTemplate == null) {
                return false;
            }

            plainTextTemplate.setFavourite(isFav);
            return dataService.setTemplate(plainTextTemplate);
        } else if (type.equals(Template.TemplateType.EMAIL.name())) {
            EmailTextTemplate emailTextTemplate = dataService.getEmailTextTemplate(template.getId());
            if (emailTextTemplate == null) {
                return false;
            }

            emailTextTemplate.setFavourite(isFav);
            return dataService.setTemplate(emailTextTemplate);
        } else if (type.equals(Template.TemplateType.SMS.name())) {
            SMSTemplate smsTemplate = dataService.getSMSTemplate(template.getId());
            if (smsTemplate == null) {
                return false;
            }

            smsTemplate.setFavourite(isFav);
            return dataService.setTemplate(smsTemplate);
        } else if (type.equals(Template.TemplateType.WHATSAPP.name())) {
            WhatsAppMessageTemplate whatsAppMessageTemplate = dataService.getWhatsAppTemplate(template.getId());
            if (whatsAppMessageTemplate == null) {
                return false;
            }

            whatsAppMessageTemplate.setFavourite(isFav);
            return dataService.setTemplate(whatsAppMessageTemplate);
        }

        return false;
    }
}
