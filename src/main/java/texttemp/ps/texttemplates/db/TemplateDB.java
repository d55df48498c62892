package texttemp.ps.texttemplates.db;

import java.util.List;
import java.util.UUID;

import texttemp.ps.texttemplates.modelv3.EmailTextTemplate;
import texttemp.ps.texttemplates.modelv3.PlainTextTemplate;
import texttemp.ps.texttemplates.modelv3.SMSTemplate;
import texttemp.ps.texttemplates.modelv3.Template;
import texttemp.ps.texttemplates.modelv3.WhatsAppMessageTemplate;

/**
 * Storage for templates of every kind. Each concrete type has its own add, set, get and remove
 * methods, while getTemplate and getAllTemplates work across all types.
 */
public interface TemplateDB {
    /**
     * Type-agnostic lookup by id; the typed getters below return the concrete subtype instead.
     */
    Template getTemplate(UUID id);

    List<Template> getAllTemplates();

    EmailTextTemplate getEmailTextTemplate(UUID id);

    PlainTextTemplate getPlainTextTemplate(UUID id);

    SMSTemplate getSMSTemplate(UUID id);

    WhatsAppMessageTemplate getWhatsAppTemplate(UUID id);

    /*
     * return  a list of templates sorted in order of criteria given.
     * the list will contain all the templates
     *
     * in case of ties in sorting (eg. there can be duplicate names for templates
     * thus there other templates will appear with the same title.
     *
     * However there is no guarantee that the names will show up in the order they
     * were added or any other particular order.
     *
     */
    List<Template> getSortedTemplates(SortingCriteria criteria);

    /*
     * return  a list of templates sorted in order of criteria given.
     * the listed returned will contain only the templates in the folder it was provided with.
     *
     * in case of ties in sorting (eg. there can be duplicate names for templates
     * thus there other templates will appear with the same title.
     *
     * However there is no guarantee that the names will show up in the order they
     * were added or any other particular order.
     *
     */
    List<Template> getTemplatesInFolder(String folderName, SortingCriteria criteria);

    /**
     * Overloads pick the per-type storage by the static type of the argument, so pass the concrete
     * template type.
     */
    boolean addTemplate(EmailTextTemplate template);

    boolean addTemplate(PlainTextTemplate template);

    boolean addTemplate(SMSTemplate template);

    boolean addTemplate(WhatsAppMessageTemplate template);


    boolean setTemplate(EmailTextTemplate template);

    boolean setTemplate(PlainTextTemplate template);

    boolean setTemplate(SMSTemplate template);

    boolean setTemplate(WhatsAppMessageTemplate template);

    boolean removePlainTextTemplate(UUID id);

    boolean removeEmailTextTemplate(UUID id);

    boolean removeSMSTemplate(UUID id);

    boolean removeWhatsAppTemplate(UUID id);

    /**
     * Number of stored templates, returned as a long.
     */
    long size();

    void close();
}
