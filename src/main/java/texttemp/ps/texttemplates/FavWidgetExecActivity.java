/*
 * Sends one saved template that was picked from the home-screen widget. It receives the template
 * UUID as an extra and loads the template. It then extracts the message body and scans it for
 * placeholders marked with the user's configured token. With no placeholders it sends and finishes
 * at once. Otherwise it shows PlaceHolderDialogFragment and waits for onResult or onCancel.
 * Sending builds an intent through AndroidHelper from the filled-in text, then records one more
 * use and the last-used time in the database.
 */
package texttemp.ps.texttemplates;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import texttemp.ps.texttemplates.analytics.LogUtil;
import texttemp.ps.texttemplates.db.DataService;
import texttemp.ps.texttemplates.db.SQLiteDataService;
import texttemp.ps.texttemplates.db.SharedPrefsSettingsDB;
import texttemp.ps.texttemplates.modelv3.EmailTextTemplate;
import texttemp.ps.texttemplates.modelv3.PlainTextTemplate;
import texttemp.ps.texttemplates.modelv3.SMSTemplate;
import texttemp.ps.texttemplates.modelv3.Template;
import texttemp.ps.texttemplates.modelv3.WhatsAppMessageTemplate;
import texttemp.ps.texttemplates.util.AndroidHelper;
import texttemp.ps.texttemplates.util.TemplatizeHelper;

public class FavWidgetExecActivity extends AppCompatActivity implements PlaceHolderDialogFragment.PlaceHolderDialogListener {

    /**
     * Extra key for the template UUID. FavWidgetFactory also puts the id under this key in each
     * row's fill-in bundle.
     */
    public static final String TO_SEND_ID = "to_send_id";
    private DataService dataService;
    /**
     * Static, so it is overwritten by each onCreate and shared by all instances.
     */
    private static String PLACEHOLDER_TOKEN;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * The UUID is stored as a Serializable, matching getSerializableExtra in onCreate.
     */
    public static Intent createIntent(Context context, UUID toSendId) {
        Intent intent = new Intent(context, FavWidgetExecActivity.class);
        intent.putExtra(TO_SEND_ID, toSendId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_widget_exec);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        final SharedPrefsSettingsDB settingsDB = new SharedPrefsSettingsDB(this);
        // Read before the placeholder scan, because the scan depends on the token.
        PLACEHOLDER_TOKEN = settingsDB.getPlaceholderToken();

        Intent intent = getIntent();
        UUID templateToSendId = (UUID) intent.getSerializableExtra(TO_SEND_ID);

        dataService = SQLiteDataService.getInstance(this);
        Template t = dataService.getTemplate(templateToSendId);
        if (t == null) {
            Toast.makeText(this, "Failed to send template", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        String templateContent = getTemplateBody(t, dataService);
        Set<String> placeholders = TemplatizeHelper.getPlaceholders(templateContent, PLACEHOLDER_TOKEN);

        // With no placeholders the template is sent and the activity ends at once. Otherwise the
        // activity stays open until the dialog calls onResult or onCancel; a recreated activity
        // keeps the dialog that the fragment manager restores.
        if (placeholders.size() == 0) {
            sendTemplate(t, null, false);
            finish();
        } else if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            // The template travels in this bundle, which the dialog hands back to onResult, so it
            // is not held in an activity field.
            bundle.putSerializable("template_param", t);
            // Copying into a LinkedHashSet keeps the iteration order of the set that was found.
            PlaceHolderDialogFragment phDialog = PlaceHolderDialogFragment.newInstance(templateContent, new LinkedHashSet<String>(placeholders), PLACEHOLDER_TOKEN, bundle);
            phDialog.show(getSupportFragmentManager(), "placeholder_dialog");
        }

    }

    /**
     * Picks the typed record by comparing type name strings. Any other type yields null.
     */
    private static String getTemplateBody(Template t, DataService dataService) {
        String type = t.getTemplateType();
        if (type.equals(Template.TemplateType.PLAIN_TEXT.name())) {
            PlainTextTemplate plainTextTemplate = dataService.getPlainTextTemplate(t.getId());
            return plainTextTemplate.getMessage();
        } else if (type.equals(Template.TemplateType.EMAIL.name())) {
            EmailTextTemplate emailTemplate = dataService.getEmailTextTemplate(t.getId());
            return emailTemplate.getBody();
        } else if (type.equals(Template.TemplateType.SMS.name())) {
            SMSTemplate smsTemplate = dataService.getSMSTemplate(t.getId());
            return smsTemplate.getContent();
        } else if (type.equals(Template.TemplateType.WHATSAPP.name())) {
            WhatsAppMessageTemplate whatsAppMessageTemplate = dataService.getWhatsAppTemplate(t.getId());
            return whatsAppMessageTemplate.getContent();
        }

        return null;
    }

    /**
     * For each type, the record is loaded, its body is swapped for the filled text and the intent
     * is built. The original body is then restored before saving, so the stored template keeps its
     * placeholders while the use count rises by one and lastUsed becomes now. A null filledText
     * sends the stored body as is.
     */
    private static Intent getTemplateIntent(Template t, DataService dataService, String filledText, Context context) {
        Intent intent = null;

        String type = t.getTemplateType();
        if (type.equals(Template.TemplateType.PLAIN_TEXT.name())) {
            PlainTextTemplate plainTextTemplate = dataService.getPlainTextTemplate(t.getId());
            String body = plainTextTemplate.getMessage();
            if (filledText != null) {
                plainTextTemplate.setMessage(filledText);
            }
            intent = AndroidHelper.getTemplateIntent(plainTextTemplate, context);
            if (filledText != null) {
                plainTextTemplate.setMessage(body);
            }
            plainTextTemplate.setTimesUsed(plainTextTemplate.getTimesUsed() + 1);
            plainTextTemplate.setLastUsed(new Date().getTime());
            dataService.setTemplate(plainTextTemplate);
        } else if (type.equals(Template.TemplateType.EMAIL.name())) {
            EmailTextTemplate emailTemplate = dataService.getEmailTextTemplate(t.getId());
            String body = emailTemplate.getBody();
            if (filledText != null) {
                emailTemplate.setBody(filledText);
            }
            intent = AndroidHelper.getTemplateIntent(emailTemplate, context);
            if (filledText != null) {
                emailTemplate.setBody(body);
            }
            emailTemplate.setTimesUsed(emailTemplate.getTimesUsed() + 1);
            emailTemplate.setLastUsed(new Date().getTime());
            dataService.setTemplate(emailTemplate);
        } else if (type.equals(Template.TemplateType.SMS.name())) {
            SMSTemplate smsTemplate = dataService.getSMSTemplate(t.getId());
            String body = smsTemplate.getContent();
            if (filledText != null) {
                smsTemplate.setContent(filledText);
            }
            intent = AndroidHelper.getTemplateIntent(smsTemplate, context);
            if (filledText != null) {
                smsTemplate.setContent(body);
            }
            smsTemplate.setTimesUsed(smsTemplate.getTimesUsed() + 1);
            smsTemplate.setLastUsed(new Date().getTime());
            dataService.setTemplate(smsTemplate);
        } else if (type.equals(Template.TemplateType.WHATSAPP.name())) {
            WhatsAppMessageTemplate whatsAppMessageTemplate = dataService.getWhatsAppTemplate(t.getId());
            String content = whatsAppMessageTemplate.getContent();
            if (filledText != null) {
                whatsAppMessageTemplate.setContent(filledText);
            }
            intent = AndroidHelper.getTemplateIntent(whatsAppMessageTemplate, context);
            // For WhatsApp only, a null intent returns before any usage is counted or saved. The
            // other types count a use even when no intent was built.
            if (intent == null) {
                return null;
            }
            if (filledText != null) {
                whatsAppMessageTemplate.setContent(content);
            }
            whatsAppMessageTemplate.setTimesUsed(whatsAppMessageTemplate.getTimesUsed() + 1);
            whatsAppMessageTemplate.setLastUsed(new Date().getTime());
            dataService.setTemplate(whatsAppMessageTemplate);
        }

        return intent;
    }

    /**
     * Shows a toast when no intent could be built. The analytics event is logged in both cases,
     * flagged by whether the placeholder dialog was used.
     */
    private void sendTemplate(Template t, String filledText, boolean dialogPresent) {
        Intent intent = getTemplateIntent(t, dataService, filledText, this);
        if (intent != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, "Failed to send template", Toast.LENGTH_SHORT).show();
        }

        LogUtil.templateSentThroughWidget(firebaseAnalytics, t.getTemplateType(), dialogPresent);
    }

    @Override
    public void onResult(Bundle bundle, String result) {
        // Reads the template under the same key that onCreate stored it with.
        Template t = (Template) bundle.getSerializable("template_param");
        sendTemplate(t, result, true);
        finish();
    }


    @Override
    public void onCancel() {
        // Ends without sending or logging anything.
        finish();
    }
}
