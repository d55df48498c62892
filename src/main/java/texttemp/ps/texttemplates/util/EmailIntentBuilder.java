/*
 * Collects recipients, subject and body through chained calls, then build assembles one mailto URI
 * and wraps it in an ACTION_SENDTO intent, and start sends that intent through the context. The
 * recipient lists only grow, so repeated to, cc or bcc calls add up rather than replace, while
 * subject and body keep the last value set.
 */
package texttemp.ps.texttemplates.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds an ACTION_SENDTO intent with a mailto: URI (RFC 6068): the to addresses form the path,
 * cc, bcc, subject and body follow as percent-encoded query fields.
 */
public class EmailIntentBuilder {

    private final Context context;
    private final List<String> to = new ArrayList<>();
    private final List<String> cc = new ArrayList<>();
    private final List<String> bcc = new ArrayList<>();
    private String subject;
    private String body;

    private EmailIntentBuilder(Context context) {
        this.context = context;
    }

    public static EmailIntentBuilder from(Context context) {
        return new EmailIntentBuilder(context);
    }

    public EmailIntentBuilder to(List<String> addresses) {
        return addAll(to, addresses);
    }

    public EmailIntentBuilder cc(List<String> addresses) {
        return addAll(cc, addresses);
    }

    public EmailIntentBuilder bcc(List<String> addresses) {
        return addAll(bcc, addresses);
    }

    public EmailIntentBuilder subject(String subject) {
        this.subject = subject;
        return this;
    }

    public EmailIntentBuilder body(String body) {
        this.body = body;
        return this;
    }

    /**
     * Throws IllegalArgumentException when the text is not a plain email address.
     */
    public void checkEmail(String email) {
        if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            throw new IllegalArgumentException("Not an email address: " + email);
        }
    }

    public Intent build() {
        StringBuilder uri = new StringBuilder("mailto:").append(join(to));
        String separator = "?";
        String[][] fields = {{"cc", join(cc)}, {"bcc", join(bcc)}, {"subject", encode(subject)},
                {"body", encode(body)}};
        for (String[] field : fields) {
            if (field[1] != null && !field[1].isEmpty()) {
                uri.append(separator).append(field[0]).append('=').append(field[1]);
                // Only the first present field gets "?" and each later one "&", so skipped fields
                // leave no stray separators.
                separator = "&";
            }
        }
        return new Intent(Intent.ACTION_SENDTO, Uri.parse(uri.toString()));
    }

    /**
     * Starts the email intent. Returns false when no app takes it.
     */
    public boolean start() {
        try {
            context.startActivity(build());
            return true;
        } catch (ActivityNotFoundException e) {
            // Only a missing handler is caught; other failures from startActivity propagate.
            return false;
        }
    }

    private EmailIntentBuilder addAll(List<String> list, List<String> addresses) {
        // A null list is ignored, so callers can pass optional recipients straight through.
        if (addresses != null) {
            list.addAll(addresses);
        }
        return this;
    }

    private static String join(List<String> addresses) {
        StringBuilder joined = new StringBuilder();
        for (String address : addresses) {
            if (joined.length() > 0) {
                joined.append(',');
            }
            // Uri.encode leaves '@' alone but percent-encodes commas inside an address, so the
            // joining commas stay the only list separators.
            joined.append(Uri.encode(address, "@"));
        }
        return joined.toString();
    }

    private static String encode(String text) {
        // Null stays null so build skips the field instead of writing the text null.
        return text == null ? null : Uri.encode(text);
    }
}
