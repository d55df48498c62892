/*
 * Dialog that lets the user pick a SortingCriteria from a radio group and returns it to a target
 * fragment. The criteria-taking newInstance stores the enum name in the arguments, and
 * onCreateDialog uses it to pre-check the matching button. Pressing OK maps the checked button
 * back to an enum value and passes it in an Intent to the target fragment's onActivityResult with
 * RESULT_OK. getSortingCriteria reads that value back.
 */
package texttemp.ps.texttemplates;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.RadioGroup;

import texttemp.ps.texttemplates.db.SortingCriteria;

public class SortDialogFragment extends DialogFragment {

    private RadioGroup group;
    private SortingCriteria criteria;

    /**
     * SORTING_CRITERIA keys the result Intent, while SORTING_CRITERIA_INP keys the initial
     * selection in the arguments.
     */
    private static final String SORTING_CRITERIA = "SORTING_CRITERIA";
    private static final String SORTING_CRITERIA_INP = "SORTING_CRITERIA_INP";

    public static SortDialogFragment newInstance(SortingCriteria c) {
        SortDialogFragment sortDialogFragment = new SortDialogFragment();
        Bundle args = new Bundle();
        // Storing name() lets valueOf in onCreateDialog rebuild the same constant.
        args.putString(SORTING_CRITERIA_INP, c.name());
        sortDialogFragment.setArguments(args);
        return sortDialogFragment;
    }

    /**
     * Without the input key, no button is pre-checked and the layout's own default applies.
     */
    public static SortDialogFragment newInstance() {
        SortDialogFragment sortDialogFragment = new SortDialogFragment();
        Bundle args = new Bundle();
        sortDialogFragment.setArguments(args);
        return sortDialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.sort_options_layout,
                null);
        group = v.findViewById(R.id.sortRadioGroup);
        Bundle b = getArguments();
        // Arguments without the input key leave the group unchanged.
        if(b!=null && b.containsKey(SORTING_CRITERIA_INP)){
            String c = b.getString(SORTING_CRITERIA_INP);
            setRadioCheck(group, SortingCriteria.valueOf(c));
        }
        return new AlertDialog.Builder(getContext())
                .setView(v)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When no button is checked the id is -1, no case matches, and criteria
                        // stays null, so a null extra is sent.
                        int checkedRadioButton = group.getCheckedRadioButtonId();

                        SortingCriteria criteria = null;
                        switch (checkedRadioButton){
                            case R.id.mostRecentlyCreatedRadioButton:
                                criteria = SortingCriteria.MOST_RECENTLY_CREATED; break;
                            case R.id.lastModifiedRadioButton:
                                criteria = SortingCriteria.LAST_MODIFIED; break;
                            case R.id.leastRecentlyCreatedRadioButton:
                                criteria = SortingCriteria.LEAST_RECENTLY_CREATED; break;
                            case R.id.mostFreqRadioButton:
                                criteria = SortingCriteria.MOST_FREQUENTLY_USED; break;
                            case R.id.mostRecentlyRadioButton:
                                criteria = SortingCriteria.MOST_RECENTLY_USED; break;
                            case R.id.alphabeticSortRadioButton:
                                criteria = SortingCriteria.ALPHABETICALLY; break;
                        }

                        Intent intent = new Intent();
                        // The enum is stored as a Serializable, which is why getSortingCriteria
                        // casts getSerializableExtra.
                        intent.putExtra(SORTING_CRITERIA, criteria);
                        Fragment targetFragment = getTargetFragment();
                        // Without a target fragment the choice is not delivered anywhere, and the
                        // dialog still closes.
                        if(targetFragment!=null) {
                            targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .setTitle(Html.fromHtml("<font color='#000000'>"+"Sort By"+"</font>"))
                .create();
    }

    /**
     * The inverse of the id-to-criteria mapping in the OK handler. Both switches must change
     * together when a sorting option is added.
     */
    private void setRadioCheck(RadioGroup group, SortingCriteria criteria){
        switch(criteria){
            case MOST_FREQUENTLY_USED:
                group.check(R.id.mostFreqRadioButton); break;
            case MOST_RECENTLY_USED:
                group.check(R.id.mostRecentlyRadioButton); break;
            case MOST_RECENTLY_CREATED:
                group.check(R.id.mostRecentlyCreatedRadioButton); break;
            case ALPHABETICALLY:
                group.check(R.id.alphabeticSortRadioButton); break;
            case LAST_MODIFIED:
                group.check(R.id.lastModifiedRadioButton); break;
            case LEAST_RECENTLY_CREATED:
                group.check(R.id.leastRecentlyCreatedRadioButton); break;
        }
    }

    /**
     * Returns null when the user confirmed with no option checked.
     */
    public static SortingCriteria getSortingCriteria(Intent intent){
        return (SortingCriteria) intent.getSerializableExtra(SORTING_CRITERIA);
    }



}
