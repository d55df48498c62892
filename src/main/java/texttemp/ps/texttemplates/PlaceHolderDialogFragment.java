/*
 * Collects a value for each placeholder in a template string, one per step, and returns the
 * filled-in text. newInstance packs the text, the ordered placeholder set, the placeholder token
 * and a caller bundle into arguments. onCreateDialog rebuilds the working state from saved state
 * or those arguments. Each Next click substitutes the typed value into the text and advances
 * placeholderIdx. After the last placeholder, sendResult delivers the text to the target fragment
 * if one is set, otherwise to the attached context as a PlaceHolderDialogListener, and then
 * dismisses. Cancelling notifies only the hosting activity, and only when there is no target
 * fragment.
 */
package texttemp.ps.texttemplates;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;

public class PlaceHolderDialogFragment extends DialogFragment {

    /**
     * TO_EDIT and PLACEHOLDER_SET are used both as argument keys and as saved-state keys, and
     * PLACEHOLDER_IDX as a saved-state key. PLACEHOLDER_TOKEN and EXTRAS appear only in the
     * arguments, and EDITED_STR only in the result Intent.
     */
    private static final String TO_EDIT = "to_edit";
    private static final String PLACEHOLDER_SET = "placeholder_set";
    private static final String PLACEHOLDER_TOKEN = "placeholder_token";
    private static final String TITLE = "Placeholder Values";
    private static final String DONE = "Done";
    private static final String EXTRAS = "extras";
    private static final String EDITED_STR = "edited_str";
    private static final String PLACEHOLDER_IDX = "placeholder_idx";

    private TextView toEditTextView;
    private TextView placeholderTextView;
    private EditText placeholderEditText;
    private Button nextButton;

    /**
     * The list follows the iteration order of the set passed in, and placeholderIdx indexes the
     * placeholder currently being asked for. After the final replacement it equals the list size.
     */
    private ArrayList<String> placeholderList;
    private String toEdit;
    private String placeholderToken;
    private int placeholderIdx;

    private Context context;

    /**
     * The placeholder set must be non-empty, since setTokenText reads index 0 when the dialog is
     * built. The extras bundle is handed back untouched with the result so the caller can tell
     * which template was being filled.
     */
    public static PlaceHolderDialogFragment newInstance(String toEdit,
                                                        LinkedHashSet<String> placeholders,
                                                        String placeholderToken,
                                                        Bundle extras){
        Bundle b = new Bundle();
        b.putString(TO_EDIT, toEdit);
        b.putSerializable(PLACEHOLDER_SET, placeholders);
        b.putString(PLACEHOLDER_TOKEN, placeholderToken);
        b.putParcelable(EXTRAS, extras);
        PlaceHolderDialogFragment fragment = new PlaceHolderDialogFragment();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Saves the partially replaced text and the current index so a rotation resumes at the same
     * placeholder instead of restarting from the original text.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(PLACEHOLDER_SET, placeholderList);
        outState.putString(TO_EDIT, toEdit);
        outState.putInt(PLACEHOLDER_IDX, placeholderIdx);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle extras = getArguments();
        placeholderToken = extras.getString(PLACEHOLDER_TOKEN);
        // Each saved value falls back to its argument when absent, so a saved-state bundle without
        // these keys still yields a usable dialog.
        if(savedInstanceState != null){
            placeholderList = savedInstanceState.getStringArrayList(PLACEHOLDER_SET);
            if(placeholderList==null){
                // The cast works for the LinkedHashSet given to newInstance because LinkedHashSet
                // extends HashSet.
                HashSet<String> placeholderSet = (HashSet<String>) extras.getSerializable(PLACEHOLDER_SET);
                placeholderList = new ArrayList<>(placeholderSet);
            }
            toEdit = savedInstanceState.getString(TO_EDIT);
            if(toEdit==null){
                toEdit = extras.getString(TO_EDIT);
            }
            // A missing key returns the -1 default, which is then treated as the first
            // placeholder.
            placeholderIdx = savedInstanceState.getInt(PLACEHOLDER_IDX, -1);
            if(placeholderIdx == -1) placeholderIdx = 0;
        } else {
            HashSet<String> placeholderSet = (HashSet<String>) extras.getSerializable(PLACEHOLDER_SET);
            placeholderList = new ArrayList<>(placeholderSet);
            toEdit = extras.getString(TO_EDIT);
            placeholderIdx = 0;
        }
        View v = LayoutInflater.from(getContext()).inflate(R.layout.fragment_placeholder_dialog, null);
        toEditTextView = v.findViewById(R.id.toEditTextView);
        placeholderTextView = v.findViewById(R.id.placeholderTextView);
        placeholderEditText = v.findViewById(R.id.placeholderEditText);
        nextButton = v.findViewById(R.id.nextButton);

        toEditTextView.setText(toEdit);
        setTokenText();

        // For the case where both screen rotation and token replacement for dialog fragment
        // happen after the second last token and the last token is highlighted
        // we need the done button to show up
        if(placeholderIdx==placeholderList.size()-1){
            nextButton.setText(DONE);
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(placeholderIdx<placeholderList.size()){
                    String userInput = placeholderEditText.getText().toString();
                    // String.replace substitutes every occurrence, so repeated placeholders take
                    // one answer. For example, with "Hi #name#, bye #name#", placeholder "#name#"
                    // and input "Ann", the result is "Hi Ann, bye Ann".
                    toEdit = toEdit.replace(placeholderList.get(placeholderIdx), userInput);
                    // On the last placeholder the index is pushed to the list size before sending,
                    // so the guard above ignores any further clicks before the dismissal.
                    if (placeholderIdx == placeholderList.size() - 1) {
                        placeholderIdx++;
                        sendResult(toEdit);
                    } else {
                        toEditTextView.setText(toEdit);
                        placeholderEditText.setText("");
                        placeholderIdx++;
                        // Relabels the button as soon as the final placeholder becomes current,
                        // not when it is submitted.
                        if (placeholderIdx == placeholderList.size() - 1) {
                            nextButton.setText(DONE);
                        }
                        setTokenText();
                    }
                }
            }
        });

        return new AlertDialog.Builder(getContext())
                .setTitle(Html.fromHtml("<font color='#000000'>"+TITLE+"</font>"))
                .setView(v).
                create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        cancelled();
    }

    /**
     * With a target fragment set, nothing is notified on cancel. Otherwise the activity is cast to
     * the listener, and a host that does not implement it is only logged.
     */
    private void cancelled(){
        if(getTargetFragment()==null){
            try {
                PlaceHolderDialogListener listener = (PlaceHolderDialogListener) getActivity();
                if(listener!=null){
                    listener.onCancel();
                }
            }catch(ClassCastException e){
                Log.e("TEXT_TEMPLATES", "The parent activity does not implement PlaceHolderDialogListener");
            }
        }
    }

    /**
     * Caller extras are copied into the Intent first, and EDITED_STR is put afterwards, so it
     * overwrites any extra with that key.
     */
    private void sendResult(String editedStr) {
        Intent intent = new Intent();
        Bundle b = getArguments();
        Parcelable p = b.getParcelable(EXTRAS);
        if(p!=null && p instanceof Bundle) intent.putExtras((Bundle)p);
        intent.putExtra(EDITED_STR, editedStr);
        Fragment targetFragment = getTargetFragment();
        if(targetFragment!=null) {
            targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }else {
            try {
                // This path uses the context stored in onAttach, not getActivity(). onResult is
                // called only when the extras argument is a Bundle.
                PlaceHolderDialogListener listener = (PlaceHolderDialogListener) context;
                if(p instanceof Bundle) listener.onResult((Bundle)p, editedStr);
            }catch(ClassCastException e){
                Log.e("TEXT_TEMPLATES", "The parent activity does not implement PlaceHolderDialogListener");
            }
        }
        dismiss();
    }

    /**
     * Reads the filled-in text from the Intent that sendResult passes to a target fragment's
     * onActivityResult.
     */
    public static String getEditedStr(Intent intent){
        return intent.getStringExtra(EDITED_STR);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Store reference to context to callback parent activity
        this.context = context;
    }

    /**
     * Shows the current placeholder with every token occurrence stripped. For example, "#name#"
     * with token "#" displays as "name".
     */
    private void setTokenText(){
        placeholderTextView.setText(placeholderList.get(placeholderIdx).
                replace(placeholderToken, ""));
    }

    /**
     * Implemented by a host activity that launches the dialog without a target fragment.
     */
    public interface PlaceHolderDialogListener {
        void onResult(Bundle extras, String editedStr);
        void onCancel();
    }
}
