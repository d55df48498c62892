/*
 * Holds a plain-text template: a message plus a package name and app name, layered on the shared
 * fields of Template. Every id-based constructor ends in the one that tags the type PLAIN_TEXT,
 * and the shorter ones default folder to null and favourite to false. The name-only constructor
 * lets Template assign a new random id and the current time. copyFrom updates an instance in
 * place, while equals and hashCode depend only on the id held in Template.
 */
package texttemp.ps.texttemplates.modelv3;

import java.util.UUID;

public class PlainTextTemplate extends Template {

    private String message;
    private String packageName;
    private String appName;

    @Override
    public void copyFrom(Template template) {
        super.copyFrom(template);
        // Base fields are copied from any template, but message, package and app name only from
        // another PlainTextTemplate. Copying from an EmailTextTemplate leaves those three
        // unchanged yet sets the type string to EMAIL.
        if (template instanceof PlainTextTemplate) {
            final PlainTextTemplate plainTextTemplate = ((PlainTextTemplate) template);
            message = plainTextTemplate.message;
            packageName = plainTextTemplate.packageName;
            appName = plainTextTemplate.appName;
        }
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    /**
     * The type comes out as PLAIN_TEXT regardless of the source template's type, while id,
     * timestamps, folder and favourite flag are carried over.
     */
    public PlainTextTemplate(Template template, String message, String packageName, String appName) {
        this(
                template.getId(),
                template.getTimeCreated(),
                template.getLastModified(),
                template.getLastUsed(),
                template.getTimesUsed(),
                template.getTemplateName(),
                message,
                packageName,
                appName,
                template.getFolder(),
                template.isFavourite()
        );
    }

    public PlainTextTemplate(UUID id, long timeCreated, long lastModified, long lastUsed,int timesUsed,String templateName, String message, String packageName, String appName) {
        this(id,timeCreated,lastModified,lastUsed,timesUsed,templateName, message, packageName, appName, null,false);
    }

    public PlainTextTemplate(UUID id, long timeCreated, long lastModified, long lastUsed, int timesUsed,String templateName, String message, String packageName, String appName, String folder) {
        this(id,timeCreated,lastModified,lastUsed,timesUsed,templateName, message, packageName, appName, folder,false);
    }

    public PlainTextTemplate(UUID id, long timeCreated, long lastModified, long lastUsed, int timesUsed,String templateName, String message, String packageName, String appName, String folder, boolean favourite) {
        super(id, timeCreated, lastModified, lastUsed, timesUsed, Template.TemplateType.PLAIN_TEXT.name(), templateName,folder,favourite);
        this.message = message;
        this.packageName = packageName;
        this.appName = appName;
    }

    public PlainTextTemplate(String templateName, String message, String packageName, String appName) {
        super(Template.TemplateType.PLAIN_TEXT.name(), templateName);
        this.message = message;
        this.packageName = packageName;
        this.appName = appName;
    }

    /**
     * Leaves every field at its Java default, with id null and counters zero, until setters fill
     * it.
     */
    public PlainTextTemplate() {
        super();
    }
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    @Override
    public String toString() {
        // Lists type, name and message, each ending in a newline; package and app name are left
        // out.
        String res = "";
        res += getTemplateType();
        res += "\n";
        res += getTemplateName();
        res += "\n";
        res += getMessage();
        res += "\n";

        return res;
    }
}
