/*
 * Abstract base for every message template. It holds an identity (a random UUID), timestamps in
 * epoch milliseconds, a use counter, a type string from TemplateType and a display name.
 * Subclasses add their own content and implement sendTemplate, which sends the message and updates
 * lastUsed and timesUsed, and editTemplate, which returns an Intent for an edit screen. Equality
 * and hash code depend only on the id, so two objects with the same id count as the same template.
 */
package texttemp.ps.texttemplates.model;

import android.content.Context;
import android.content.Intent;

import java.util.Date;
import java.util.Objects;
import java.util.UUID;

public abstract class Template {

    private UUID id;
    private long timeCreated;
    private long lastModified;
    private long lastUsed;
    private int timesUsed;
    private String templateType;
    private String templateName;

    /**
     * Copies everything except id and timeCreated, so the receiver keeps its identity and creation
     * time while taking on the source's type, name, modification time and usage data. Subclasses
     * call this first and then copy their own fields.
     */
    public void copyFrom(Template template) {
        this.templateType = template.templateType;
        this.templateName = template.templateName;
        this.lastModified = template.lastModified;
        this.lastUsed = template.lastUsed;
        this.timesUsed = template.timesUsed;
    }

    @Override
    public boolean equals(Object o) {
        // Any two templates with equal ids are equal, whatever their subclass or content. For null
        // or a non-template argument this falls back to Object identity, which gives false.
        if (o!= null && o instanceof Template){
            Template t = (Template)o;
            return (t.getId().equals(this.id));
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Uses the same field as equals, so equal templates always get equal hashes; a null id
        // hashes to 0.
        return Objects.hashCode(id);
    }

    public abstract void sendTemplate(Context context);

    public abstract Intent editTemplate(Context context);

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

    /**
     * Values stored in templateType. Templates.addTemplate switches on these exact strings, so a
     * new type needs a matching case there.
     */
    public class TemplateType {

        public static final String PLAIN_TEXT = "PLAIN TEXT";
        public static final String EMAIL = "EMAIL";
        public static final String SMS = "SMS";
        public static final String WHATSAPP_TEXT = "WHATSAPP TEXT";
    }

    /**
     * Sets every field from the arguments; unlike the two-argument constructor, it generates no id
     * or timestamp.
     */
    public Template(UUID id, long timeCreated, long lastModified, long lastUsed,
                    int timesUsed, String templateType, String templateName) {
        this.timeCreated = timeCreated;
        this.lastModified = lastModified;
        this.templateType = templateType;
        this.templateName = templateName;
        this.lastUsed = lastUsed;
        this.timesUsed = timesUsed;
        this.id = id;
    }

    /**
     * A new template gets the current time as both creation and modification time, lastUsed 0,
     * timesUsed 0 and a fresh random UUID.
     */
    public Template(String templateType, String templateName) {
        this.timeCreated = new Date().getTime();
        this.lastModified = this.timeCreated;
        this.lastUsed = 0;
        this.timesUsed = 0;
        this.id = UUID.randomUUID();
        this.templateType = templateType;
        this.templateName = templateName;
    }

    /**
     * Leaves every field at its Java default, including a null id and a null type.
     */
    public Template() {

    }
}
