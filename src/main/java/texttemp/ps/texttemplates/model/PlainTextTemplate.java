/*
 * Holds a plain-text message that is shared through an ACTION_SEND intent, optionally aimed at a
 * single app package, with appName passed only to the edit screen. sendTemplate builds the intent
 * with getPlainTextIntent and wraps it in a system chooser, titled from a string resource, when no
 * package is set. In both cases the usage statistics inherited from Template are updated
 * afterwards. editTemplate hands the stored fields and the id to TitleContentActivity.
 */
package texttemp.ps.texttemplates.model;

import android.content.Context;
import android.content.Intent;

import java.util.Date;
import java.util.UUID;

import texttemp.ps.texttemplates.R;
import texttemp.ps.texttemplates.flows.plaintextflow.TitleContentActivity;

public class PlainTextTemplate extends Template {
    private String message;
    private String packageName;
    private String appName;

    @Override
    public void copyFrom(Template template) {
        super.copyFrom(template);
        // Message, package and app name are copied only when the source is also a
        // PlainTextTemplate.
        if (template instanceof PlainTextTemplate){
            PlainTextTemplate p = (PlainTextTemplate)template;
            message = p.message;
            packageName = p.packageName;
            appName = p.appName;
        }
    }

    public PlainTextTemplate(UUID id, long timeCreated, long lastModified,
                             long lastUsed, int timesUsed, String templateName, String message, String packageName, String appName) {
        super(id, timeCreated, lastModified, lastUsed, timesUsed, TemplateType.PLAIN_TEXT, templateName);
        this.message = message;
        this.packageName = packageName;
        this.appName = appName;
    }

    public PlainTextTemplate(String templateName, String message, String packageName, String appName) {
        super(TemplateType.PLAIN_TEXT, templateName);
        this.message = message;
        this.packageName = packageName;
        this.appName = appName;
    }

    public PlainTextTemplate() {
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
    public void sendTemplate(Context context) {
        Intent intent = getPlainTextIntent(message, packageName);
        // A null, empty or whitespace-only package means there is no fixed target: for example "
        // " trims to "" and opens the chooser. This is the same test that getPlainTextIntent uses,
        // so the direct start below only happens for an intent that has a package set.
        if (packageName == null || packageName.trim().equals("")){
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.intent_plain_text_message)));
        } else {
            // If the package has no activity for ACTION_SEND, startActivity throws
            // ActivityNotFoundException, and nothing here catches it.
            context.startActivity(intent);
        }
        // Counted as a use as soon as the intent is started; whether the user actually shares the
        // text is not known here.
        this.setTimesUsed(this.getTimesUsed() + 1);
        this.setLastUsed(new Date().getTime());
    }

    @Override
    public Intent editTemplate(Context context) {
        // Unlike the other edit screens' newIntent calls in this model, this one also passes the
        // template type along with the fields and id.
        return TitleContentActivity.newIntent(context, getTemplateType(), packageName, appName, getTemplateName(), getMessage(), getId());
    }

    //Intent to send a plain text message, restricted to the package shareTarget when one is given
    private Intent getPlainTextIntent(String message, String shareTarget) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        if (shareTarget != null && !shareTarget.trim().equals("")) {
            intent.setPackage(shareTarget);
        }
        intent.putExtra(Intent.EXTRA_TEXT, message);
        return intent;
    }
}
