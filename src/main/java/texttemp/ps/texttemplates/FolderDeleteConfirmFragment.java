/*
 * Shows a confirmation dialog before a folder and its templates are deleted. The choice goes back
 * to whichever fragment was set as the target, through that fragment's onActivityResult with
 * RESULT_OK or RESULT_CANCELED.
 */
package texttemp.ps.texttemplates;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Html;

public class FolderDeleteConfirmFragment extends DialogFragment {

    public static FolderDeleteConfirmFragment newInstance() {

        Bundle args = new Bundle();

        FolderDeleteConfirmFragment fragment = new FolderDeleteConfirmFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Html.fromHtml on text without tags returns the same text as a Spanned.
        return new AlertDialog.Builder(getContext())
                .setTitle(Html.fromHtml("Confirm Deletion"))
                .setMessage("Are you sure you want to delete the folder along with all it's templates?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Requires the caller to have called setTargetFragment; the request code
                        // it passed comes back unchanged, and no data intent is sent.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel reports RESULT_CANCELED with the same request code, so the target
                        // can tell the two answers apart by result code alone.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                    }
                })
                .create();
    }
}
