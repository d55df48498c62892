/*
 * Shows a credits dialog: it inflates a layout, makes its text view follow links, and wraps it in
 * an AlertDialog titled "Credits" whose OK button just closes it.
 */
package texttemp.ps.texttemplates;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class CreditsDialogFragment extends DialogFragment {
    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater li = LayoutInflater.from(getContext());
        // A null root is fine here because the AlertDialog supplies the parent once the view is
        // set.
        @SuppressLint("InflateParams") View view = li.inflate(R.layout.credits_dialog_layout, null);
        TextView tv = view.findViewById(R.id.creditsTextView);
        // Without LinkMovementMethod, links in the text would show but not react to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        return new AlertDialog.Builder(getContext())
                .setTitle(Html.fromHtml("<font color='#000000'>Credits</font>"))
                .setView(view)
                .setPositiveButton("OK", null)
                .create();
    }
}
