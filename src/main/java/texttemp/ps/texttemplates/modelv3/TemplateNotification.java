/*
 * Pairs a template with a scheduled time, an int request code and a body text. The request code
 * alone decides equality and the hash, so two notifications with the same code are treated as the
 * same entry whatever template or time they carry.
 */
package texttemp.ps.texttemplates.modelv3;

import java.io.Serializable;

public class TemplateNotification implements Serializable {

    private Template template;
    private long schedTime;
    private int requestCode;
    private String body;

    public TemplateNotification() {
    }

    public TemplateNotification(Template template, long schedTime, int requestCode, String body) {
        this.template = template;
        this.schedTime = schedTime;
        this.requestCode = requestCode;
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public Template getTemplate() {
        return template;
    }

    public void setTemplate(Template template) {
        this.template = template;
    }

    public long getSchedTime() {
        return schedTime;
    }

    public void setSchedTime(long schedTime) {
        this.schedTime = schedTime;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof TemplateNotification) {
            final TemplateNotification notification = (TemplateNotification) obj;
            // Boxes requestCode and compares it with the other object's code, which amounts to a
            // plain int comparison.
            return (Integer.valueOf(requestCode).equals(notification.getRequestCode()));
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return requestCode;
    }

    @Override
    public String toString() {
        // Appends schedule time and request code after the template's own toString; the body is
        // not included.
        return template.toString() + "\nSchedTime : " + schedTime + "\nRequestCode : " + requestCode;
    }
}
