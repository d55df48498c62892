/*
 * Shows the templates of the selected folder in a list and handles what the user does with them:
 * sending, editing, deleting, moving to another folder, favouriting, copying and scheduling. Data
 * goes from the DataService into the templates field through updateView, and the adapter binds
 * rows from that field. Most changes are written back through the DataService and then followed by
 * updateView, which reloads the list. Editors, import, the sort and folder-delete dialogs and the
 * placeholder dialog all report back through onActivityResult, told apart by the request-code
 * constants. A template whose body holds placeholders goes through PlaceHolderDialogFragment
 * before it is sent or scheduled, and scheduling arms an AlarmManager alarm and records it in
 * SharedPrefsNotificationsDB.
 */
package texttemp.ps.texttemplates;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import texttemp.ps.texttemplates.analytics.LogUtil;
import texttemp.ps.texttemplates.db.DataService;
import texttemp.ps.texttemplates.db.NotificationDB;
import texttemp.ps.texttemplates.db.SQLiteDataService;
import texttemp.ps.texttemplates.db.SharedPrefsNotificationsDB;
import texttemp.ps.texttemplates.db.SharedPrefsSettingsDB;
import texttemp.ps.texttemplates.db.SortingCriteria;
import texttemp.ps.texttemplates.model.TemplatesContract;
import texttemp.ps.texttemplates.modelv3.EmailTextTemplate;
import texttemp.ps.texttemplates.modelv3.PlainTextTemplate;
import texttemp.ps.texttemplates.modelv3.SMSTemplate;
import texttemp.ps.texttemplates.modelv3.Template;
import texttemp.ps.texttemplates.modelv3.WhatsAppMessageTemplate;
import texttemp.ps.texttemplates.util.AndroidHelper;
import texttemp.ps.texttemplates.util.DataServiceHelper;
import texttemp.ps.texttemplates.util.TemplatizeHelper;

/**
 * Must be attached to a context that implements FolderListener, or be given one through
 * setFolderListener, because folder additions and removals are reported to that listener.
 */
public class MainActivityFragment extends Fragment {

    /**
     * Intent extra keys. The static getters below read the same keys back, so a writer and a
     * reader of these extras must agree on them.
     */
    public static final String REQUEST_CODE = "request_code";
    public static final String NOTIFICATION_TITLE = "notification_title";
    public static final String NOTIF_PI = "notif_pi";
    public static final String TEMPLATE_ID = "template_id";
    public static final String TEMPLATE_PARAM = "template_param";

    /**
     * Request codes for startActivityForResult and for dialogs whose target is this fragment. All
     * of them go through one switch in onActivityResult, so each value must stay distinct from the
     * others.
     */
    public static final int NEW_ENTRY_REQ_CODE = 1;
    public static final int IS_EDITED_REQUEST_CODE = 0;
    private static final int FOLDER_DEL_REQ_CODE = 4;
    public static final int SORTING_REQ_CODE = 3;
    private static final int IMPORTED_REQ_CODE = 2;
    private static final int SEND_TEMPLATIZE_REQ = 5;
    private static final int SCHEDULE_TEMPLATIZE_REQ = 6;

    /**
     * Labels shown in the long-press menu and the dialogs. onLongPressHandler switches on these
     * same strings, so a label change also changes which case matches.
     */
    public static final String PLACEHOLDER_DIALOG = "placeholder_dialog";
    private static final String FOLDER_DEL_DIALOG = "folder_del_dialog";
    private static final String FOLDER_ADDED_LISTENER = "folder_added_listener";
    private static final String NEW_FOLDER_TITLE = "Enter Folder Name";
    private static final String EDIT = "Edit";
    private static final String COPY_TO_CLIP = "Copy to Clipboard";
    private static final String CHANGE_FOLDER = "Change Folder";
    private static final String DELETE = "Delete";
    private static final String SCHEDULE_TEMPLATE = "Schedule Template";
    private static final String FAVOURITE = "Add to favourites";
    private static final String UNFAVOURITE = "Remove from favourites";
    private static final String OKAY = "Okay";
    private static final String CANCEL = "Cancel";
    private static final String EXTRA_SCHED_TIME = "sched_time";

    private static final String TT_PRO_PACKAGE_NAME = "texttemp.ps.texttemplates.pro";

    /**
     * Index 0 is rewritten on each long press to either FAVOURITE or UNFAVOURITE, depending on the
     * template pressed. The array is static, so that label is shared by every instance of this
     * fragment.
     */
    private static final String[] LONG_PRESS_OPTIONS = {FAVOURITE, EDIT, SCHEDULE_TEMPLATE, COPY_TO_CLIP, CHANGE_FOLDER, DELETE};
    /**
     * Marker that starts a placeholder in a template body. It is reloaded from settings in
     * onResume, and it is static, so all instances share the last value read.
     */
    private static String PLACEHOLDER_TOKEN;

    /**
     * Folder picked in the change-folder dialog. It is reset to an empty string each time the
     * dialog opens, and an empty value means nothing was tapped.
     */
    private String editFolderSelection = "";

    /**
     * Gets the attached activity in onAttach if that activity implements FolderListener; it stays
     * null otherwise, unless setFolderListener supplies one.
     */
    private FolderListener folderListener;

    RecyclerView recyclerView;
    TemplateAdapter adapter;

    /**
     * Templates of the selected folder in the current sort order. The list reference is replaced
     * by updateView, and adapter positions index into it.
     */
    List<Template> templates;
    DataService dataService;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Builds a fresh fragment with no arguments; all of its state is loaded from the data service.
     */
    public static Fragment getInstance() {
        return new MainActivityFragment();
    }

    /**
     * Returns null when the intent has no notification title extra.
     */
    public static String getNotifTitle(Intent intent) {
        return intent.getStringExtra(NOTIFICATION_TITLE);
    }

    /**
     * Returns -1 when the intent carries no request code extra.
     */
    public static int getRequestCode(Intent intent) {
        return intent.getIntExtra(REQUEST_CODE, -1);
    }

    /**
     * Reads the PendingIntent stored under NOTIF_PI and returns null if none is present.
     */
    public static PendingIntent getNotifPI(Intent intent) {
        return intent.getParcelableExtra(NOTIF_PI);
    }

    /**
     * Reads the template id as a string, not as a UUID.
     */
    public static String getId(Intent intent) {
        return intent.getStringExtra(TEMPLATE_ID);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be invoked.
        setHasOptionsMenu(true);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        // The same data service object is then used by every read and write in this fragment.
        dataService = SQLiteDataService.getInstance(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The token is read again on every resume, so a token changed in settings is used as soon
        // as the user returns here.
        SharedPrefsSettingsDB settingsDB = new SharedPrefsSettingsDB(getContext());
        PLACEHOLDER_TOKEN = settingsDB.getPlaceholderToken();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A ClassCastException is caught and logged, so attaching to a context that does not
            // implement FolderListener does not crash and leaves the listener unset.
            folderListener = (FolderListener) context;
        } catch (ClassCastException cce) {
            Log.e("TEXT_TEMPLATES", "Activity must implement FolderListener. " + cce.toString());
        }
    }

    /**
     * Reloads the list for the selected folder using the stored sorting criteria and redraws all
     * rows. This has to run after onCreateView has created the adapter.
     */
    public void updateView() {
        templates = dataService.getTemplatesInFolder(dataService.getSelectedFolder(), dataService.getSortingCriteria());
        adapter.notifyDataSetChanged();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.main_fragment_layout, container, false);
        recyclerView = v.findViewById(R.id.templateButtonsRecyclerView);
        // The adapter must exist before updateView runs below, because updateView calls
        // notifyDataSetChanged on it.
        adapter = new TemplateAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        updateView();
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.template_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.newTemplateEntryMenu :
                // The folder list is copied into an ArrayList so it can be passed to the activity;
                // the currently selected folder is passed as its preselected folder.
                Intent intent = ChooseTemplateTypeActivity.newIntent(getContext(), new ArrayList<>(dataService.getFolderList()), dataService.getSelectedFolder());
                startActivityForResult(intent, NEW_ENTRY_REQ_CODE);
                return true;
            case R.id.displayCreditsButton :
                new CreditsDialogFragment().show(getActivity().getSupportFragmentManager(), "CRED");
                return true;
            case R.id.aboutMenu :
                startActivity(new Intent(getActivity(), AboutActivity.class));
                return true;
            case R.id.addFolderMenuItem :
                // The new folder's name is read from this field when OK is pressed.
                final EditText editText = new EditText(getContext());
                new AlertDialog.Builder(getContext())
                        .setTitle(NEW_FOLDER_TITLE)
                        .setView(editText)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String newFolder = editText.getText().toString();

                                // These two names are reserved. A null selected folder stands for
                                // the All folder, and Favourites is treated as a built-in folder
                                // elsewhere in this class.
                                if (newFolder.equals("All") || newFolder.equals("Favourites")) {
                                    Toast.makeText(getContext(), "Folder may not be named as \"" + newFolder + "\"", Toast.LENGTH_SHORT).show();
                                } else if (addFolder(newFolder, getContext(), dataService, folderListener, mFirebaseAnalytics)) {
                                    Toast.makeText(getContext(), "Added folder : " + newFolder, Toast.LENGTH_SHORT).show();
                                    LogUtil.newFolderThroughMenu(mFirebaseAnalytics);
                                }
                            }
                        })
                        .setNegativeButton(CANCEL, null)
                        .show();

                return true;
            case R.id.exportDataMenu :
                // The whole data set is serialised to a string and handed to ExportActivity, which
                // shows or shares it.
                String exportedData = dataService.exportData();
                startActivity(ExportActivity.newIntent(getContext(), exportedData));
                return true;
            case R.id.importDataMenu :
                Intent iR = new Intent(getActivity(), ImportActivity.class);
                // On success the imported text comes back under IMPORTED_REQ_CODE and is applied
                // in onActivityResult.
                startActivityForResult(iR, IMPORTED_REQ_CODE);
                return true;
            case R.id.sortMenu :
                // The dialog opens with the current criteria preselected. Its choice comes back
                // through onActivityResult under SORTING_REQ_CODE because this fragment is its
                // target.
                SortDialogFragment sortDialogFragment = SortDialogFragment.newInstance(dataService.getSortingCriteria());
                sortDialogFragment.setTargetFragment(this, SORTING_REQ_CODE);
                sortDialogFragment.show(getActivity().getSupportFragmentManager(), "SORT");
                return true;
            case R.id.deleteFolderMenuItem :
                // A null selection means the All folder is showing. Neither All nor Favourites may
                // be deleted, so only other folders reach the confirmation dialog.
                String f = dataService.getSelectedFolder();

                if (f == null) {
                    Toast.makeText(getContext(), "Cannot delete the \"All\" folder", Toast.LENGTH_SHORT).show();
                } else if (f.equals("Favourites")) {
                    Toast.makeText(getContext(), "Cannot delete the \"Favourites\" folder", Toast.LENGTH_SHORT).show();
                } else {
                    FolderDeleteConfirmFragment folderDeleteConfirmFragment =
                            FolderDeleteConfirmFragment.newInstance();
                    // On confirmation the dialog reports back under FOLDER_DEL_REQ_CODE, and
                    // deleteFolder then removes the folder that is selected at that moment.
                    folderDeleteConfirmFragment.setTargetFragment(this, FOLDER_DEL_REQ_CODE);
                    folderDeleteConfirmFragment.show(getActivity().getSupportFragmentManager(), FOLDER_DEL_DIALOG);
                }
                return true;
            case R.id.shareFolderMenuItem :
                // Exports just the selected folder's templates as text and offers them to any app
                // that accepts plain-text ACTION_SEND through a chooser.
                String folderData = dataService.exportDataInFolder(dataService.getSelectedFolder());
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, folderData);
                startActivity(Intent.createChooser(shareIntent, "Share folder"));
                LogUtil.shareFolderClicked(mFirebaseAnalytics);
                return true;
            case R.id.buyProMenuItem :
                new AlertDialog.Builder(getContext())
                        .setTitle("Why buy Text Templates Pro?")
                        .setView(R.layout.dialog_buy_pro)
                        .setPositiveButton("Get Pro", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // First tries to open the store app's page for the package named
                                // by TT_PRO_PACKAGE_NAME. If no activity can handle that URI, the
                                // same page is opened in a web browser instead.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + TT_PRO_PACKAGE_NAME)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + TT_PRO_PACKAGE_NAME)));
                                }
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
                return true;
            default :
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Removes the folder that is selected when this runs. The listener is told only when the
     * removal succeeds, so the navigation stays in step with the stored folders.
     */
    public void deleteFolder() {
        String selectedFolder = dataService.getSelectedFolder();

        if (dataService.removeFolder(selectedFolder)) {
            folderListener.onFolderRemoved(selectedFolder);
            Toast.makeText(getContext(), "Folder Removed", Toast.LENGTH_SHORT).show();
            LogUtil.deleteFolder(mFirebaseAnalytics);
        } else {
            Toast.makeText(getContext(), "Failed to remove folder", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles results from started activities and from dialogs whose target is this fragment; all
     * request codes share this switch. For edits, result code EDITED means the template was changed
     * and DELETED means it should be deleted. The early return for a reserved folder name skips the
     * final notifyDataSetChanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case IS_EDITED_REQUEST_CODE :
                if (resultCode == TemplatesContract.EDITED) {
                    // The editor reports which kind of template it edited. Without a type the
                    // result is ignored, and the list is only redrawn at the end of the method.
                    String templateType = data.getStringExtra("TEMPLATE_TYPE");

                    if (templateType == null) {
                        break;
                    } else if (setTemplate(templateType, data, dataService)) {
                        LogUtil.templateEdited(mFirebaseAnalytics);
                        updateView();
                    }
                } else if (resultCode == TemplatesContract.DELETED) {
                    // Deletion looks the UUID up in the currently loaded list to find the
                    // template's type before removing it.
                    UUID uuid = (UUID) data.getSerializableExtra("UUID");

                    if (deleteTemplate(uuid, dataService)) {
                        Toast.makeText(getContext(), "Template Deleted", Toast.LENGTH_SHORT).show();
                        updateView();
                    } else {
                        Log.e("TEXT_TEMP", "Unable to delete template");
                    }
                }
                break;
            case NEW_ENTRY_REQ_CODE :
                if (resultCode == Activity.RESULT_OK) {
                    // The template type, its target folder and its fields all arrive as extras
                    // from the creation screen.
                    String templateType = data.getStringExtra("TEMPLATE_TYPE");
                    String folder = data.getStringExtra("folder_name");

                    // Compared with "All".equals so that a null folder extra passes this check
                    // instead of failing.
                    if ("All".equals(folder) || "Favourites".equals(folder)) {
                        Toast.makeText(getContext(), "Folder may not be named as \"" + folder + "\"", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (templateType == null) {
                        break;
                    }

                    // The template is stored before its folder is registered, so a template can be
                    // saved with a folder name that is not in the folder list yet.
                    boolean updated = addTemplate(templateType, data, dataService);

                    // Registers the folder only when it is new, so choosing an existing folder
                    // does not trigger the duplicate-name toast in addFolder.
                    if (folder != null && dataService.getFolderList().indexOf(folder) == -1) {
                        addFolder(folder, getContext(), dataService, folderListener, mFirebaseAnalytics);
                    }

                    if (updated) {
                        String message = data.getStringExtra("MESSAGE");
                        int phCount = 0;
                        if (message != null) {
                            // Counts the distinct placeholders in the new message for analytics;
                            // getPlaceholders returns a set, so a repeated placeholder counts
                            // once.
                            phCount = TemplatizeHelper.getPlaceholders(message, PLACEHOLDER_TOKEN).size();
                        }

                        LogUtil.templateAdded(mFirebaseAnalytics, templateType, data, phCount);
                        updateView();
                    }
                }
                break;
            case SORTING_REQ_CODE :
                if (resultCode == Activity.RESULT_OK) {
                    SortingCriteria sc = SortDialogFragment.getSortingCriteria(data);
                    dataService.setSortingCriteria(sc);
                    updateView();

                    LogUtil.templatesSorted(mFirebaseAnalytics, sc);
                }
                break;
            case IMPORTED_REQ_CODE :
                if (resultCode == Activity.RESULT_OK) {
                    String importedData = ImportActivity.getImportedData(data);
                    // The folder list is read before the import so that addNewFolders can compare
                    // it with the list after the import and announce only new folders.
                    List<String> oldFolderList = dataService.getFolderList();

                    // On failure nothing is reloaded and the listener is not told about any
                    // folders.
                    if (dataService.importData(importedData)) {
                        updateView();

                        List<String> newFolderList = dataService.getFolderList();
                        addNewFolders(oldFolderList, newFolderList);

                        Toast.makeText(getContext(), "Imported successfully", Toast.LENGTH_SHORT).show();
                        LogUtil.templatesImported(mFirebaseAnalytics);
                    } else {
                        Toast.makeText(getContext(), "Failed to import data.", Toast.LENGTH_SHORT).show();
                        LogUtil.templatesImportFailed(mFirebaseAnalytics);
                    }
                }
                break;
            case FOLDER_DEL_REQ_CODE :
                if (resultCode == Activity.RESULT_OK) {
                    deleteFolder();
                }
                break;
            case SEND_TEMPLATIZE_REQ :
                if (resultCode == Activity.RESULT_OK) {
                    // The template was put into the dialog's extras bundle when the dialog was
                    // opened, and it comes back here with the filled-in message.
                    Template template = (Template) data.getSerializableExtra(TEMPLATE_PARAM);
                    String editedMessage = PlaceHolderDialogFragment.getEditedStr(data);
                    sendPressedAction(template, editedMessage);
                    // The true flag records a send that went through the placeholder dialog; a
                    // direct send from a row logs false.
                    LogUtil.templateSent(mFirebaseAnalytics, template.getTemplateType(), true);
                }
                break;
            case SCHEDULE_TEMPLATIZE_REQ :
                if (resultCode == Activity.RESULT_OK) {
                    Template template = (Template) data.getSerializableExtra(TEMPLATE_PARAM);
                    // The trigger time was worked out with toMillis when the dialog was opened. If
                    // the extra is missing, it falls back to 0.
                    long schedTime = data.getLongExtra(EXTRA_SCHED_TIME, 0);
                    String editedMessage = PlaceHolderDialogFragment.getEditedStr(data);

                    if (scheduleTemplate(template, schedTime, editedMessage)) {
                        Toast.makeText(getContext(), "Template scheduled successfully", Toast.LENGTH_SHORT).show();
                        LogUtil.templateScheduled(mFirebaseAnalytics);
                    } else {
                        Toast.makeText(getContext(), "Failed to schedule template", Toast.LENGTH_SHORT).show();
                    }
                }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Static so it can also be used outside this fragment. Names are compared exactly and
     * case-sensitively against the existing list; on a duplicate it shows a toast and returns
     * false without changing anything. Callers must reject the reserved names themselves.
     */
    public static boolean addFolder(String newFolder, Context context, DataService dataService, FolderListener folderListener, FirebaseAnalytics mFirebaseAnalytics) {
        if (dataService.getFolderList().contains(newFolder)) {
            Toast.makeText(context, "There is already a folder with the same name", Toast.LENGTH_SHORT).show();
            return false;
        }

        dataService.addFolder(newFolder);
        folderListener.onFolderAdded(newFolder);

        LogUtil.folderAdded(mFirebaseAnalytics);

        return true;
    }

    /**
     * Announces each folder that appears in the new list but not in the old one, in the new list's
     * order. For example, old [Work] and new [Work, Home] announce only Home.
     */
    private void addNewFolders(List<String> oldFolderList, List<String> newFolderList) {

        for (String folder : newFolderList) {
            if (!oldFolderList.contains(folder)) {
                folderListener.onFolderAdded(folder);
            }
        }

    }

    /**
     * The template is looked up in the loaded list only to learn its type; removal then goes
     * through the matching type-specific call. A type that matches no branch returns false.
     */
    private boolean deleteTemplate(UUID uuid, DataService dataService) {
        Template temp = findTemplateAt(templates, uuid);
        String templateType = temp.getTemplateType();
        boolean res = false;

        if (templateType.equals(Template.TemplateType.PLAIN_TEXT.name())) {
            res = dataService.removePlainTextTemplate(uuid);
        } else if (templateType.equals(Template.TemplateType.EMAIL.name())) {
            res = dataService.removeEmailTextTemplate(uuid);
        } else if (templateType.equals(Template.TemplateType.SMS.name())) {
            res = dataService.removeSMSTemplate(uuid);
        } else if (templateType.equals(Template.TemplateType.WHATSAPP.name())) {
            res = dataService.removeWhatsAppTemplate(uuid);
        }

        return res;
    }

    /**
     * Builds a new template with a random UUID and with the current time passed twice. The next
     * two arguments are 0, and the remaining fields come from type-specific extras. A type that
     * matches no branch stores nothing and returns false.
     */
    private boolean addTemplate(String templateType, Intent data, DataService dataService) {
        String templateName = data.getStringExtra("TEMPLATE_NAME");
        String message = data.getStringExtra("MESSAGE");
        String folder = data.getStringExtra("folder_name");

        // Read once so that both timestamp arguments of the new template get the same value.
        long time = new Date().getTime();

        if (templateType.equals(Template.TemplateType.PLAIN_TEXT.name())) {
            String appName = data.getStringExtra("APP_NAME");
            String packageName = data.getStringExtra("PACKAGE_NAME");
            PlainTextTemplate temp = new PlainTextTemplate(UUID.randomUUID(), time, time, 0, 0, templateName, message, packageName, appName, folder);

            return dataService.addTemplate(temp);
        } else if (templateType.equals(Template.TemplateType.EMAIL.name())) {
            // These lists come as Serializable extras and are cast without checking, so the sender
            // must put ArrayList<String> values under these keys.
            ArrayList<String> cc = (ArrayList<String>) data.getSerializableExtra("CC");
            ArrayList<String> bcc = (ArrayList<String>) data.getSerializableExtra("BCC");
            ArrayList<String> to = (ArrayList<String>) data.getSerializableExtra("TO");
            EmailTextTemplate temp = new EmailTextTemplate(UUID.randomUUID(), time, time, 0, 0, templateName, message, to, cc, bcc, folder);

            return dataService.addTemplate(temp);
        } else if (templateType.equals(Template.TemplateType.SMS.name())) {
            String number = data.getStringExtra("NUMBER");
            SMSTemplate temp = new SMSTemplate(UUID.randomUUID(), time, time, 0, 0, templateName, number, message, folder);

            return dataService.addTemplate(temp);
        } else if (templateType.equals(Template.TemplateType.WHATSAPP.name())) {
            String number = data.getStringExtra("NUMBER");
            WhatsAppMessageTemplate temp = new WhatsAppMessageTemplate(UUID.randomUUID(), time, time, 0, 0, templateName, number, message, folder);

            return dataService.addTemplate(temp);
        }

        return false;
    }

    /**
     * Finds the template in the loaded list, sets its name and modified time on that object, and
     * then builds a typed copy with the new content for saving. It returns false when the UUID is
     * not in the loaded list or the type matches no branch.
     */
    private boolean setTemplate(String templateType, Intent data, DataService dataService) {
        UUID uuid = (UUID) data.getSerializableExtra("UUID");
        String templateName = data.getStringExtra("TEMPLATE_NAME");
        String message = data.getStringExtra("MESSAGE");
        Template temp = findTemplateAt(templates, uuid);

        if (temp != null) {
            temp.setTemplateName(templateName);
            // The modified time is set before the typed copy is built, so the copy is created from
            // the updated object.
            temp.setLastModified(new Date().getTime());

            if (templateType.equals(Template.TemplateType.PLAIN_TEXT.name())) {
                String appName = data.getStringExtra("APP_NAME");
                String packageName = data.getStringExtra("PACKAGE_NAME");
                PlainTextTemplate ptt = new PlainTextTemplate(temp, message, packageName, appName);

                return dataService.setTemplate(ptt);
            } else if (templateType.equals(Template.TemplateType.EMAIL.name())) {
                ArrayList<String> cc = (ArrayList<String>) data.getSerializableExtra("CC");
                ArrayList<String> bcc = (ArrayList<String>) data.getSerializableExtra("BCC");
                ArrayList<String> to = (ArrayList<String>) data.getSerializableExtra("TO");
                EmailTextTemplate ett = new EmailTextTemplate(temp, message, to, cc, bcc);

                return dataService.setTemplate(ett);
            } else if (templateType.equals(Template.TemplateType.SMS.name())) {
                String number = data.getStringExtra("NUMBER");
                SMSTemplate st = new SMSTemplate(temp, number, message);

                return dataService.setTemplate(st);
            } else if (templateType.equals(Template.TemplateType.WHATSAPP.name())) {
                String number = data.getStringExtra("NUMBER");
                WhatsAppMessageTemplate wmt = new WhatsAppMessageTemplate(temp, number, message);

                return dataService.setTemplate(wmt);
            }
        }

        return false;
    }

    /**
     * Linear search by id over the given list. It returns null when no template matches, which
     * includes a null uuid, because equals(null) is false.
     */
    private Template findTemplateAt(List<Template> templates, UUID uuid) {
        for (Template t : templates) {
            if (t.getId().equals(uuid)) {
                return t;
            }
        }

        return null;
    }

    /**
     * Supplies the listener when the host context does not implement FolderListener, or replaces
     * the one taken in onAttach.
     */
    public void setFolderListener(FolderListener folderListener) {
        this.folderListener = folderListener;
    }

    /**
     * Loads the full stored record for the template's type and returns its text field: message,
     * body or content depending on the type. It returns null for a type that matches no branch.
     */
    private String getTemplateBody(Template template) {
        String templateType = template.getTemplateType();

        String message = null;

        if (templateType.equals(Template.TemplateType.PLAIN_TEXT.name())) {
            PlainTextTemplate ptt = dataService.getPlainTextTemplate(template.getId());
            message = ptt.getMessage();

        } else if (templateType.equals(Template.TemplateType.EMAIL.name())) {
            EmailTextTemplate ett = dataService.getEmailTextTemplate(template.getId());
            message = ett.getBody();

        } else if (templateType.equals(Template.TemplateType.SMS.name())) {
            SMSTemplate st = dataService.getSMSTemplate(template.getId());
            message = st.getContent();

        } else if (templateType.equals(Template.TemplateType.WHATSAPP.name())) {
            WhatsAppMessageTemplate wmt = dataService.getWhatsAppTemplate(template.getId());
            message = wmt.getContent();

        }

        return message;
    }

    /**
     * Sends the template, then reloads the list so that the row order and usage data match what
     * sendTemplate saved.
     */
    private void sendPressedAction(Template template, String editedMessage) {
        sendTemplate(template, dataService, editedMessage);
        updateView();
        adapter.notifyDataSetChanged();
    }

    /**
     * Carries out the long-press menu option whose label is given, on the template whose row was
     * pressed.
     */
    private void onLongPressHandler(String option, final Template template) {
        switch (option) {
            case EDIT:
                editPressed(template);
                break;

            case COPY_TO_CLIP:
                // The helper reports success or failure, and only success is logged to analytics.
                boolean res = AndroidHelper.copyTemplateToClipboard(getContext(), dataService, template);
                if (res) {
                    Toast.makeText(getContext(), "Copied to clipboard", Toast.LENGTH_SHORT).show();
                    LogUtil.copyToClipboardPressed(mFirebaseAnalytics);
                } else {
                    Toast.makeText(getContext(), "Could not copy to clipboard", Toast.LENGTH_SHORT).show();
                }
                break;

            case CHANGE_FOLDER:
                changeFolderPressed(template);
                break;

            case DELETE:
                if (deletePressed(template)) {
                    Toast.makeText(getContext(), "Template deleted", Toast.LENGTH_SHORT).show();
                    updateView();
                } else {
                    Toast.makeText(getContext(), "Failed to delete template", Toast.LENGTH_SHORT).show();
                }
                break;

            case SCHEDULE_TEMPLATE:
                // One Calendar is read when the menu option is picked. It gives the date picker's
                // starting date and, later, the time picker's default time.
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, final int year, final int month, final int day) {

                                // A date set while the picker view is not on screen is ignored.
                                if (!view.isShown())
                                    return;

                                int mHour = c.get(Calendar.HOUR_OF_DAY);
                                int mMinute = c.get(Calendar.MINUTE);
                                // The time picker starts one minute after the time read above, and
                                // a minute of 59 rolls over to the next hour. For example, 14:20
                                // gives 14:21 and 14:59 gives 15:00.
                                mHour = mMinute == 59 ? (++mHour) : mHour;
                                mMinute = mMinute == 59 ? 0 : ++mMinute;
                                TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(),
                                        new TimePickerDialog.OnTimeSetListener() {
                                            @Override
                                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                                                // A time set while the picker view is not on screen
                                                // is ignored.
                                                if (!view.isShown())
                                                    return;

                                                // lteqTime rejects any minute that is not after the
                                                // present one, so a past or current time shows a
                                                // toast and nothing is scheduled.
                                                if (lteqTime(year, month, day, hourOfDay, minute)) {
                                                    Toast.makeText(getContext(), "Time has to be greater than current time", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    String message = getTemplateBody(template);

                                                    Set<String> tokens = TemplatizeHelper.getPlaceholders(message, PLACEHOLDER_TOKEN);
                                                    // With no placeholders the template is scheduled
                                                    // right away and no edited message is stored, so the
                                                    // saved body is used when the alarm fires.
                                                    if (tokens.size() == 0) {
                                                        if (scheduleTemplate(template, year, month, day, hourOfDay, minute, null)) {
                                                            Toast.makeText(getContext(), "Template scheduled successfully", Toast.LENGTH_SHORT).show();
                                                            LogUtil.templateScheduled(mFirebaseAnalytics);
                                                        } else {
                                                            Toast.makeText(getContext(), "Failed to schedule template", Toast.LENGTH_SHORT).show();
                                                            LogUtil.templateScheduleFailed(mFirebaseAnalytics);
                                                        }
                                                    } else {
                                                        Bundle extras = new Bundle();
                                                        extras.putSerializable(TEMPLATE_PARAM, template);
                                                        // The trigger time is worked out now and carried in
                                                        // the extras, so the placeholder dialog only needs
                                                        // to return it; it is read back under
                                                        // SCHEDULE_TEMPLATIZE_REQ.
                                                        extras.putLong(EXTRA_SCHED_TIME, toMillis(year, month, day, hourOfDay, minute));
                                                        PlaceHolderDialogFragment phdf = PlaceHolderDialogFragment.newInstance(message,
                                                                new LinkedHashSet<>(tokens), PLACEHOLDER_TOKEN,extras);
                                                        phdf.setTargetFragment(MainActivityFragment.this, SCHEDULE_TEMPLATIZE_REQ);
                                                        phdf.show(getActivity().getSupportFragmentManager(), PLACEHOLDER_DIALOG);
                                                    }
                                                }
                                            }
                                        }, mHour, mMinute, false);
                                timePickerDialog.show();
                            }
                        }, mYear, mMonth, mDay);
                // Days before today cannot be picked, while today stays selectable.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
                break;

            case FAVOURITE :
                // On success the list is reloaded because favourite state affects what the
                // Favourites folder shows.
                if (DataServiceHelper.setFavourite(template, true, dataService)) {
                    Toast.makeText(getContext(), "Template added to favourites", Toast.LENGTH_SHORT).show();
                    updateView();
                } else {
                    Toast.makeText(getContext(), "Failed to add to favourites", Toast.LENGTH_SHORT).show();
                }
                break;

            case UNFAVOURITE :
                if (DataServiceHelper.setFavourite(template, false, dataService)) {
                    Toast.makeText(getContext(), "Template removed from favourites", Toast.LENGTH_SHORT).show();
                    updateView();
                } else {
                    Toast.makeText(getContext(), "Failed to remove from favourites", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    /**
     * Returns true when the picked minute is not after now. The picked fields are set on the
     * Calendar that read "now", so its seconds and milliseconds carry over and only the date, hour
     * and minute change.
     * For example, at 10:15:42.300, picking 10:15 gives exactly nowTime and is rejected, while
     * picking 10:16 gives 10:16:42.300 and is accepted. Month is zero-based, as delivered by
     * DatePicker.
     */
    public static boolean lteqTime(int year, int month, int day, int hour, int minute) {
        Calendar now = Calendar.getInstance();
        long nowTime = now.getTime().getTime();
        // nowTime is read before set() changes the fields.
        now.set(year, month, day, hour, minute);
        long thenTime = now.getTime().getTime();

        return thenTime <= nowTime;
    }

    /**
     * Turns the picked date and time into epoch milliseconds with toMillis and then schedules at
     * that instant.
     */
    private boolean scheduleTemplate(Template template, int year, int month, int day, int hour, int minute, String editedMessage) {
        long millis = toMillis(year, month, day, hour, minute);
        return scheduleTemplate(template, millis, editedMessage);
    }

    /**
     * Uses the device's default time zone, with seconds and milliseconds set to 0; month is
     * zero-based. For example, month 0, day 5, hour 9, minute 30 gives 09:30:00.000 local time on
     * the fifth of January in the given year.
     */
    private long toMillis(int year, int month, int day, int hour, int minute) {
        GregorianCalendar triggerTime = new GregorianCalendar(year, month, day, hour, minute);
        return triggerTime.getTimeInMillis();
    }

    private boolean scheduleTemplate(Template template, long millis, String editedMessage) {
        // Get a new notification request code and add the scheduled notification to the NotificationsDB
        NotificationDB notificationDB = new SharedPrefsNotificationsDB(getContext());
        // The new request code is derived from the notifications already stored, so each scheduled
        // alarm gets its own PendingIntent instead of replacing another one.
        int newRequestCode = SharedPrefsNotificationsDB.newRequestCode(notificationDB.getNotifications());
        // A null result means no PendingIntent could be built for this template, and nothing is
        // scheduled.
        PendingIntent notificationPI = NotificationReceiver.getPendingIntent(getContext().getApplicationContext(), template, newRequestCode, dataService, PendingIntent.FLAG_ONE_SHOT, editedMessage);

        if (notificationPI == null) {
            return false;
        }

        // Get an instance of the alarm manager and schedule the task
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return false;
        }

        // From KitKat onward AlarmManager.set may deliver late because alarms are batched, so
        // setExact is used to fire at the chosen minute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, millis, notificationPI);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, millis, notificationPI);
        }

        // Success depends on the notification record being stored; addNotification returns -1 when
        // it fails.
        return notificationDB.addNotification(template, millis, editedMessage) != -1;

    }

    /**
     * Opens a single-choice list of folders with the template's current folder preselected. If
     * that folder is not in the list, indexOf returns -1 and no item is checked.
     */
    private void changeFolderPressed(final Template template) {

        final List<String> folders = dataService.getFolderList();
        int selInd = folders.indexOf(template.getFolder());

        editFolderSelection = "";
        new AlertDialog.Builder(getContext())
                .setTitle("Select Folder")
                .setSingleChoiceItems(folders.toArray(new String[folders.size()]), selInd, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only records the choice. Nothing is saved until OK is pressed.
                        editFolderSelection = folders.get(which);
                    }
                })
                .setPositiveButton(OKAY, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saves only when a folder was tapped and it differs from the current one,
                        // so OK with no change does nothing.
                        if (!(editFolderSelection == null || editFolderSelection.equals("") || editFolderSelection.equals(template.getFolder()))) {
                            if (updateFolder(template, editFolderSelection)) {
                                Toast.makeText(getContext(), "Folder updated", Toast.LENGTH_SHORT).show();
                                updateView();
                            }
                        }
                    }
                })
                .setNegativeButton(CANCEL, null)
                .show();

    }

    /**
     * Loads the stored record for the template's type, sets its folder and saves it. It returns
     * false for a type that matches no branch.
     */
    private boolean updateFolder(Template template, String folder) {
        String templateType = template.getTemplateType();

        if (templateType.equals(Template.TemplateType.PLAIN_TEXT.name())) {
            PlainTextTemplate ptt = dataService.getPlainTextTemplate(template.getId());
            ptt.setFolder(folder);
            return dataService.setTemplate(ptt);
        } else if (templateType.equals(Template.TemplateType.EMAIL.name())) {
            EmailTextTemplate ett = dataService.getEmailTextTemplate(template.getId());
            ett.setFolder(folder);
            return dataService.setTemplate(ett);
        } else if (templateType.equals(Template.TemplateType.SMS.name())) {
            SMSTemplate st = dataService.getSMSTemplate(template.getId());
            st.setFolder(folder);
            return dataService.setTemplate(st);
        } else if (templateType.equals(Template.TemplateType.WHATSAPP.name())) {
            WhatsAppMessageTemplate wmt = dataService.getWhatsAppTemplate(template.getId());
            wmt.setFolder(folder);
            return dataService.setTemplate(wmt);
        }

        return false;
    }

    /**
     * Removes by the id of the template passed in, using the remove call that matches its type. It
     * returns false for an unknown type.
     */
    private boolean deletePressed(Template template) {
        String templateType = template.getTemplateType();

        if (templateType.equals(Template.TemplateType.PLAIN_TEXT.name())) {
            return dataService.removePlainTextTemplate(template.getId());
        } else if (templateType.equals(Template.TemplateType.EMAIL.name())) {
            return dataService.removeEmailTextTemplate(template.getId());
        } else if (templateType.equals(Template.TemplateType.SMS.name())) {
            return dataService.removeSMSTemplate(template.getId());
        } else if (templateType.equals(Template.TemplateType.WHATSAPP.name())) {
            return dataService.removeWhatsAppTemplate(template.getId());
        }

        return false;
    }

    /**
     * The editor's result comes back under IS_EDITED_REQUEST_CODE, where it either updates or
     * deletes the template.
     */
    private void editPressed(Template template) {
        Intent editIntent = editTemplate(template, dataService);
        LogUtil.templateEditRequest(mFirebaseAnalytics, template.getTemplateType());
        startActivityForResult(editIntent, IS_EDITED_REQUEST_CODE);
    }

    /**
     * Loads the full stored record for the template's type and has AndroidHelper build the editor
     * intent from it. It returns null for a type that matches no branch.
     */
    private Intent editTemplate(Template template, DataService dataService) {
        String templateType = template.getTemplateType();
        Intent editIntent = null;

        if (templateType.equals(Template.TemplateType.PLAIN_TEXT.name())) {
            PlainTextTemplate tempPlain = dataService.getPlainTextTemplate(template.getId());
            editIntent = AndroidHelper.editTemplate(tempPlain, getContext());
        } else if (templateType.equals(Template.TemplateType.EMAIL.name())) {
            EmailTextTemplate tempEmail = dataService.getEmailTextTemplate(template.getId());
            editIntent = AndroidHelper.editTemplate(tempEmail, getContext());
        } else if (templateType.equals(Template.TemplateType.SMS.name())) {
            SMSTemplate tempSMS = dataService.getSMSTemplate(template.getId());
            editIntent = AndroidHelper.editTemplate(tempSMS, getContext());
        } else if (templateType.equals(Template.TemplateType.WHATSAPP.name())) {
            WhatsAppMessageTemplate wmt = dataService.getWhatsAppTemplate(template.getId());
            editIntent = AndroidHelper.editTemplate(wmt, getContext());
        }

        return editIntent;
    }

    /**
     * For each type it loads the stored record, puts the edited message in place only while the
     * message is being sent, then puts the original text back. Restoring before saving keeps the
     * placeholders in the stored template, while the times-used count and last-used time are still
     * updated and saved.
     */
    private void sendTemplate(Template template, DataService dataService, String editedMessage) {
        String templateType = template.getTemplateType();

        if (templateType.equals(Template.TemplateType.PLAIN_TEXT.name())) {
            PlainTextTemplate tempPlain = dataService.getPlainTextTemplate(template.getId());

            String originalMessage = tempPlain.getMessage();
            // A null edited message means the template had no placeholders, so the stored text is
            // sent unchanged.
            if (editedMessage != null) {
                tempPlain.setMessage(editedMessage);
            }

            AndroidHelper.sendTemplate(tempPlain, getContext());

            if (editedMessage != null) {
                tempPlain.setMessage(originalMessage);
            }

            // Usage is counted once for each send and saved together with the restored original
            // message.
            tempPlain.setTimesUsed(tempPlain.getTimesUsed() + 1);
            tempPlain.setLastUsed((new Date()).getTime());
            dataService.setTemplate(tempPlain);
        } else if (templateType.equals(Template.TemplateType.EMAIL.name())) {
            EmailTextTemplate tempEmail = dataService.getEmailTextTemplate(template.getId());

            String originalMessage = tempEmail.getBody();
            if (editedMessage != null) {
                tempEmail.setBody(editedMessage);
            }

            AndroidHelper.sendTemplate(tempEmail, getContext());

            if (editedMessage != null) {
                tempEmail.setBody(originalMessage);
            }

            tempEmail.setTimesUsed(tempEmail.getTimesUsed() + 1);
            tempEmail.setLastUsed((new Date()).getTime());
            dataService.setTemplate(tempEmail);
        } else if (templateType.equals(Template.TemplateType.SMS.name())) {
            SMSTemplate tempSMS = dataService.getSMSTemplate(template.getId());

            String originalMessage = tempSMS.getContent();
            if (editedMessage != null) {
                tempSMS.setContent(editedMessage);
            }

            AndroidHelper.sendTemplate(tempSMS, getContext());

            if (editedMessage != null) {
                tempSMS.setContent(originalMessage);
            }

            tempSMS.setTimesUsed(tempSMS.getTimesUsed() + 1);
            tempSMS.setLastUsed((new Date()).getTime());
            dataService.setTemplate(tempSMS);
        } else if (templateType.equals(Template.TemplateType.WHATSAPP.name())) {
            WhatsAppMessageTemplate wmt = dataService.getWhatsAppTemplate(template.getId());

            String originalMessage = wmt.getContent();
            if (editedMessage != null) {
                wmt.setContent(editedMessage);
            }

            AndroidHelper.sendTemplate(wmt, getContext());

            if (editedMessage != null) {
                wmt.setContent(originalMessage);
            }

            wmt.setTimesUsed(wmt.getTimesUsed() + 1);
            wmt.setLastUsed((new Date()).getTime());
            dataService.setTemplate(wmt);
        }

    }

    /**
     * Builds a one-shot PendingIntent that opens the template's send intent, using the same
     * swap-and-restore of the edited message as sendTemplate. The times-used count and last-used
     * time are updated and saved when the PendingIntent is built, not when it fires. It returns
     * null when the stored record is missing or the type matches no branch.
     */
    public static PendingIntent getPIForTemplate(Template template, DataService dataService, int requestCode, Context context, String editedMessage) {
        String templateType = template.getTemplateType();
        PendingIntent pi = null;

        if (templateType.equals(Template.TemplateType.PLAIN_TEXT.name())) {
            PlainTextTemplate tempPlain = dataService.getPlainTextTemplate(template.getId());

            // A template deleted since scheduling has no stored record, so no PendingIntent is
            // made.
            if (tempPlain == null) {
                return null;
            }

            String originalMessage = tempPlain.getMessage();
            if (editedMessage != null) {
                tempPlain.setMessage(editedMessage);
            }

            // The intent is built while the edited message is in place, so the PendingIntent
            // carries the filled-in text even after the original is restored below.
            pi = PendingIntent.getActivity(context, requestCode, AndroidHelper.getTemplateIntent(tempPlain, context), PendingIntent.FLAG_ONE_SHOT);

            if (editedMessage != null) {
                tempPlain.setMessage(originalMessage);
            }

            tempPlain.setTimesUsed(tempPlain.getTimesUsed() + 1);
            tempPlain.setLastUsed((new Date()).getTime());
            dataService.setTemplate(tempPlain);
        } else if (templateType.equals(Template.TemplateType.EMAIL.name())) {
            EmailTextTemplate tempEmail = dataService.getEmailTextTemplate(template.getId());

            if (tempEmail == null) {
                return null;
            }

            String originalMessage = tempEmail.getBody();
            if (editedMessage != null) {
                tempEmail.setBody(editedMessage);
            }

            pi = PendingIntent.getActivity(context, requestCode, AndroidHelper.getTemplateIntent(tempEmail, context), PendingIntent.FLAG_ONE_SHOT);

            if (editedMessage != null) {
                tempEmail.setBody(originalMessage);
            }

            tempEmail.setTimesUsed(tempEmail.getTimesUsed() + 1);
            tempEmail.setLastUsed((new Date()).getTime());
            dataService.setTemplate(tempEmail);
        } else if (templateType.equals(Template.TemplateType.SMS.name())) {
            SMSTemplate tempSMS = dataService.getSMSTemplate(template.getId());

            if (tempSMS == null) {
                return null;
            }

            String originalMessage = tempSMS.getContent();
            if (editedMessage != null) {
                tempSMS.setContent(editedMessage);
            }

            pi = PendingIntent.getActivity(context, requestCode, AndroidHelper.getTemplateIntent(tempSMS, context), PendingIntent.FLAG_ONE_SHOT);

            if (editedMessage != null) {
                tempSMS.setContent(originalMessage);
            }

            tempSMS.setTimesUsed(tempSMS.getTimesUsed() + 1);
            tempSMS.setLastUsed((new Date()).getTime());
            dataService.setTemplate(tempSMS);
        } else if (templateType.equals(Template.TemplateType.WHATSAPP.name())) {
            WhatsAppMessageTemplate wmt = dataService.getWhatsAppTemplate(template.getId());

            if (wmt == null) {
                return null;
            }

            String originalMessage = wmt.getContent();
            if (editedMessage != null) {
                wmt.setContent(editedMessage);
            }

            // AndroidHelper can return null for this type. In that case no PendingIntent is
            // created and usage is not updated.
            Intent intent = AndroidHelper.getTemplateIntent(wmt, context);
            if (intent == null) {
                return null;
            }

            pi = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);

            if (editedMessage != null) {
                wmt.setContent(originalMessage);
            }

            wmt.setTimesUsed(wmt.getTimesUsed() + 1);
            wmt.setLastUsed((new Date()).getTime());
            dataService.setTemplate(wmt);
        }

        return pi;
    }

    /**
     * Binds each row from the templates field and wires its send, edit and long-press actions.
     */
    private class TemplateAdapter extends RecyclerView.Adapter<TemplateView> {

        @Override
        public TemplateView onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TemplateView(LayoutInflater.from(getContext()), parent);
        }

        @Override
        public void onBindViewHolder(final TemplateView holder, final int position) {
            // The row's template is captured when it is bound. The click handlers below read
            // templates.get(position) again when clicked, while the long-press dialog uses this
            // captured template.
            final Template template = templates.get(position);
            holder.getTemplateName().setText(template.getTemplateName());

            if (template.getTemplateType().equals(Template.TemplateType.PLAIN_TEXT.name())) {
                PlainTextTemplate plainTextTemplate = dataService.getPlainTextTemplate(template.getId());
                String appName = plainTextTemplate.getAppName();
                // Only plain-text rows have underscores replaced and the app name added. For
                // example, PLAIN_TEXT with app name X shows "PLAIN TEXT, X", while an email row
                // shows "EMAIL".
                holder.getTemplateType().setText(template.getTemplateType().replaceAll("_", " ") + (appName == null ? "" : (", " + appName)));
            } else {
                holder.getTemplateType().setText(template.getTemplateType());
            }

            // For an unknown type imgResFor returns -1, and the button keeps whatever image it
            // already has.
            int imgRes = imgResFor(template.getTemplateType());
            if (imgRes != -1) {
                holder.getSendButton().setImageResource(imgRes);
            }

            holder.getSendButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Template selTemplate = templates.get(position);
                    String message = getTemplateBody(selTemplate);
                    Set<String> tokens = TemplatizeHelper.getPlaceholders(message, PLACEHOLDER_TOKEN);

                    // With no placeholders the template is sent right away; otherwise the
                    // placeholder dialog collects the values and the send finishes in
                    // onActivityResult under SEND_TEMPLATIZE_REQ.
                    if (tokens.size() == 0) {
                        sendPressedAction(selTemplate, null);
                        LogUtil.templateSent(mFirebaseAnalytics, selTemplate.getTemplateType(), false);
                    } else {
                        Bundle bundle = new Bundle();
                        // The template goes into the dialog's extras so that onActivityResult can
                        // tell which template to send when the dialog returns.
                        bundle.putSerializable(TEMPLATE_PARAM, selTemplate);

                        PlaceHolderDialogFragment phdf = PlaceHolderDialogFragment.newInstance(message, new LinkedHashSet<>(tokens), PLACEHOLDER_TOKEN, bundle);
                        phdf.setTargetFragment(MainActivityFragment.this, SEND_TEMPLATIZE_REQ);
                        phdf.show(getActivity().getSupportFragmentManager(), PLACEHOLDER_DIALOG);
                    }
                }
            });

            holder.getEditButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editPressed(templates.get(position));
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The first menu label is chosen from the pressed template's current favourite
                    // state before the dialog is built, so the same menu entry can add or remove a
                    // favourite.
                    LONG_PRESS_OPTIONS[0] = templates.get(position).isFavourite() ? UNFAVOURITE : FAVOURITE;

                    new AlertDialog.Builder(getContext())
                            .setTitle(template.getTemplateName())
                            .setItems(LONG_PRESS_OPTIONS, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The tapped index is read back from the same static array, so
                                    // it gives the label shown, including the favourite toggle set
                                    // above.
                                    String selected = LONG_PRESS_OPTIONS[which];
                                    onLongPressHandler(selected, template);
                                }
                            })
                            .show();

                    return false;
                }
            });
        }

        /**
         * Maps a template type to its send-button drawable, or -1 for a type that matches no
         * branch.
         */
        private int imgResFor(String templateType) {
            if (templateType.equals(Template.TemplateType.PLAIN_TEXT.name())) {
                return R.drawable.plain_text_send;
            } else if (templateType.equals(Template.TemplateType.EMAIL.name())) {
                return R.drawable.email_send;
            } else if (templateType.equals(Template.TemplateType.SMS.name())) {
                return R.drawable.sms_send;
            } else if (templateType.equals(Template.TemplateType.WHATSAPP.name())) {
                return R.drawable.whatsapp_send;
            }

            return -1;
        }

        @Override
        public int getItemCount() {
            // Reads the size of whatever list updateView last loaded.
            return templates.size();
        }
    }

    /**
     * Inflates one template_element row and keeps references to its two text views and two
     * buttons, so binding does not look them up again.
     */
    private class TemplateView extends RecyclerView.ViewHolder {

        private TextView templateName;
        private TextView templateType;
        private ImageButton sendButton;
        private ImageButton editButton;

        public TemplateView(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.template_element, parent, false));

            templateName = itemView.findViewById(R.id.templateNameText);
            templateType = itemView.findViewById(R.id.templateTypeText);
            sendButton = itemView.findViewById(R.id.sendButtonImage);
            editButton = itemView.findViewById(R.id.editButtonImage);
        }

        public ImageButton getSendButton() {
            return sendButton;
        }

        public TextView getTemplateName() {
            return templateName;
        }

        public TextView getTemplateType() {
            return templateType;
        }

        public ImageButton getEditButton() {
            return editButton;
        }

    }

}
