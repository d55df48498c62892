/*
 * Base record for every template kind: a random UUID identity, creation, modification and last-use
 * times in epoch milliseconds, a use count, a type string, a name, an optional folder and a
 * favourite flag. Subclasses pass an enum name from TemplateType as the type string and add their
 * own content fields. Equality and hashCode rely on the id alone, so objects sharing an id stand
 * for the same template even when every other field differs.
 */
package texttemp.ps.texttemplates.modelv3;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;
import java.util.UUID;

public class Template implements Serializable {

    /**
     * Subclasses store name() of one of these constants, for example "PLAIN_TEXT", in templateType
     * rather than the enum value itself.
     */
    public enum TemplateType {
        SMS,
        WHATSAPP,
        EMAIL,
        PLAIN_TEXT
    }


    private long timeCreated;
    private long lastModified;
    private long lastUsed;
    private int timesUsed;
    private UUID id;
    private String templateType;
    private String templateName;
    private String folder;
    private boolean favourite;

    /**
     * Copies everything except id and timeCreated, so the receiver keeps its identity and creation
     * time. The type string is overwritten too, even when the source is a different subclass.
     */
    public void copyFrom(Template template) {
        templateType = template.templateType;
        templateName = template.templateName;
        lastModified = template.lastModified;
        lastUsed = template.lastUsed;
        timesUsed = template.timesUsed;
        folder = template.folder;
        favourite = template.favourite;
    }

    public Template(UUID id, long timeCreated, long lastModified, long lastUsed, int timesUsed, String templateType, String templateName, String folder, boolean favourite) {
        this.id = id;
        this.timeCreated = timeCreated;
        this.lastModified = lastModified;
        this.lastUsed = lastUsed;
        this.timesUsed = timesUsed;
        this.templateType = templateType;
        this.templateName = templateName;
        this.folder = folder;
        this.favourite = favourite;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    @Override
    public boolean equals(Object obj) {
        // Two templates are equal when their ids match; any other object falls back to identity
        // comparison, which is false for a non-template.
        if (obj != null && obj instanceof Template) {
            return ((Template) obj).getId().equals(this.id);
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        // Consistent with equals: it hashes only the id, and a null id hashes to 0.
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        String res = "";
        res += getId();
        res += "\n";
        res += getTemplateType();
        res += "\n";
        res += getTemplateName();
        res += "\n";
        res += getFolder();
        res += "\n";
        return res;
    }

    public long getLastUsed() {
        return lastUsed;
    }

    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }

    public int getTimesUsed() {
        return timesUsed;
    }

    public void setTimesUsed(int timesUsed) {
        this.timesUsed = timesUsed;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public long getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(long timeCreated) {
        this.timeCreated = timeCreated;
    }

    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public Template(UUID id, long timeCreated, long lastModified, long lastUsed, int timesUsed, String templateType, String templateName) {
        this.timeCreated = timeCreated;
        this.lastModified = lastModified;
        this.templateType = templateType;
        this.templateName = templateName;
        this.lastUsed = lastUsed;
        this.timesUsed = timesUsed;
        this.id = id;
        this.folder = null;
        this.favourite = false;
    }

    public Template(UUID id, long timeCreated, long lastModified, long lastUsed, int timesUsed, String templateName) {
        // Passes a null type, so getTemplateType returns null until setTemplateType is called.
        this(id, timeCreated, lastModified, lastUsed, timesUsed, null, templateName);
    }

    public Template(String templateType, String templateName) {
        // Creation time is the current time in epoch milliseconds, and lastModified starts equal
        // to it; lastUsed and timesUsed start at zero.
        this.timeCreated = new Date().getTime();
        this.lastModified = timeCreated;
        this.lastUsed = 0;
        this.timesUsed = 0;
        // Each call draws a fresh random id, so two templates built with the same name and type
        // are not equal.
        this.id = UUID.randomUUID();
        this.templateType = templateType;
        this.templateName = templateName;
        this.folder = null;
        this.favourite = false;
    }

    /**
     * Leaves every field at its default: id null and all times and counts zero.
     */
    public Template() {

    }
}
