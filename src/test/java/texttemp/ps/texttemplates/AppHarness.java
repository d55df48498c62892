/*
 * Test-side helpers that drive the app through Robolectric. They start activities from the intents
 * a parent recorded, pass a child's result back, click menus, dialogs and drawer items, and read
 * the list rows and drawer titles back as strings. Most actions end by idling the main looper, so
 * work the app posts runs before a test asserts on it. Tests call resetSingletons first, then
 * startApp, then chain startNext and finishInto in the order the screens opened.
 */
package texttemp.ps.texttemplates;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import texttemp.ps.texttemplates.db.SQLiteDataService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app the way a user and the system do: starts screens from the intents the app sends,
 * hands their results back and reads what the list shows.
 */
final class AppHarness {

    private AppHarness() {
    }

    /**
     * The data singletons outlive one Robolectric test; each test starts from a fresh install.
     * close() drops both, so the next getInstance opens the new install's store.
     */
    static void resetSingletons() throws Exception {
        // Reads the private static instance by reflection; when none was created yet there is
        // nothing to close.
        Field f = SQLiteDataService.class.getDeclaredField("ourInstance");
        f.setAccessible(true);
        if (f.get(null) != null) {
            ((SQLiteDataService) f.get(null)).close();
        }
    }

    static FolderNavActivity startApp() {
        // setup runs create, start and resume, so the toolbar, drawer and list exist when this
        // returns.
        return Robolectric.buildActivity(FolderNavActivity.class).setup().get();
    }

    /** Starts the activity that {@code parent} last asked for, as the system would. */
    static Activity startNext(Activity parent) {
        // Peeking reads the recorded intent without taking it from the parent's queue.
        Intent intent = shadowOf(parent).peekNextStartedActivity();
        return start(intent);
    }

    static Activity start(Intent intent) {
        try {
            // The intent must name its component class, as explicit intents do; the child is built
            // with that intent so getIntent sees its extras.
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A missing class fails the test as an assertion instead of a checked exception every
            // caller would have to declare.
            throw new AssertionError(e);
        }
    }

    /** Hands the finished child's result back to the parent that started it. */
    static void finishInto(Activity parent, Activity child) {
        // Takes the parent's recorded for-result start and replays it with the child's result code
        // and data, which calls the parent's onActivityResult.
        Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    static void clickMenu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        ShadowLooper.idleMainLooper();
    }

    static List<String> rows(Activity main) {
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.findViewById(R.id.templateButtonsRecyclerView);
        List<String> names = new ArrayList<>();
        // Only child views the list has laid out are read, each as name and type joined by " | ",
        // for example "Late | SMS".
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            names.add(((TextView) row.findViewById(R.id.templateNameText)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.templateTypeText)).getText());
        }
        return names;
    }

    static View row(Activity main, int position) {
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.findViewById(R.id.templateButtonsRecyclerView);
        // position indexes laid-out child views, not adapter items.
        return list.getChildAt(position);
    }

    /** Long-presses a list row and picks the named option from its menu. */
    static void longPress(Activity main, int position, String option) {
        row(main, position).performLongClick();
        // The long click is expected to open a support AlertDialog whose list holds the options.
        clickItem((AlertDialog) latestDialog(), option);
    }

    static void clickItem(AlertDialog dialog, String label) {
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (label.equals(items.getItemAtPosition(i).toString())) {
                // The first item whose text equals the label is clicked, passing its position as
                // the id; no match fails the test.
                items.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    static void clickButton(Dialog dialog, int which) {
        // Support and framework AlertDialog share no type that has getButton, so each is cast on
        // its own; any other dialog type fails the cast.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Types into the text field of the latest dialog and presses OK. */
    static void answer(String text) {
        Dialog dialog = latestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText(text);
        clickButton(dialog, Dialog.BUTTON_POSITIVE);
    }

    static View find(View view, Class<?> type) {
        // Depth-first search that checks a view before its children; returns null when nothing
        // matches.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a drawer item by its title. */
    static void openDrawerItem(Activity main, String title) {
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Titles are CharSequence, so contentEquals compares the text regardless of the
            // title's class.
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    static List<String> drawer(Activity main) {
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    static Dialog latestDialog() {
        // Idling first lets a dialog shown by posted work exist; the result is null when no dialog
        // was shown.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    static void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
