/*
 * Exercises the favourite-templates home-screen widget end to end under Robolectric, acting as the
 * widget host itself. Before each test the app's singletons are reset and the shadow widget
 * manager is set to rebuild views on every update. widgetList turns the widget's remote list into
 * a real adapter backed by FavoriteWidgetService's factory and lays it out. widgetRows and tapRow
 * both go through it to read or click rows. The single test moves through folder choice, refresh,
 * plain send, placeholder send and sending a deleted template, in that order.
 */
package texttemp.ps.texttemplates;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import texttemp.ps.texttemplates.db.SQLiteDataService;
import texttemp.ps.texttemplates.modelv3.SMSTemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static texttemp.ps.texttemplates.AppHarness.*;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Both ids are bound to the provider, but only WIDGET is tapped; OTHER_WIDGET shows that a
     * folder chosen on one widget does not change the other.
     */
    private static final int WIDGET = 7;
    private static final int OTHER_WIDGET = 8;
    private final Context context = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;

    @Before
    public void freshInstall() throws Exception {
        resetSingletons();
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        // Each update rebuilds the widget view from its RemoteViews, so a list adapter swapped in
        // by widgetList does not survive an update and is rebound on the next read.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
    }

    /**
     * The host's part: binds the service that the widget's list names and shows the factory's
     * rows in the list, marked as collection items as the system marks them.
     */
    private ListView widgetList() {
        View widget = widgets.getViewFor(WIDGET);
        ListView list = widget.findViewById(R.id.fav_templates_list);
        // Once swapped, the adapter is already the local BaseAdapter; returning early avoids
        // starting a second service and factory for the same view.
        if (!(list.getAdapter() instanceof RemoteViewsAdapter)) {
            return list;
        }
        // The intent the provider set on the list is handed to onGetViewFactory, so the factory
        // sees the same extras a system-bound service would.
        Intent service = ((RemoteViewsAdapter) list.getAdapter()).getRemoteViewsServiceIntent();
        final RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.setupService(FavoriteWidgetService.class).onGetViewFactory(service);
        list.setAdapter(new BaseAdapter() {
            @Override public int getCount() { return factory.getCount(); }
            @Override public Object getItem(int position) { return null; }
            @Override public long getItemId(int position) { return factory.getItemId(position); }
            @Override public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews row = factory.getViewAt(position);
                // Marking each row as a collection child lets its fill-in click merge with the
                // list's pending intent template, as on a real host.
                row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                return row.apply(context, parent);
            }
        });
        // Without a measure and layout pass the ListView creates no children, getChildCount stays
        // 0 and widgetRows would return an empty list.
        widget.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 480, 800);
        return list;
    }

    private List<String> widgetRows(int textId) {
        ListView list = widgetList();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private void tapRow(int position) {
        ListView list = widgetList();
        // The row position doubles as its id; idling the main looper then runs whatever the click
        // posted or broadcast.
        list.performItemClick(list.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void chooseAFolderThenSendItsTemplatesFromTheWidget() {
        SQLiteDataService data = SQLiteDataService.getInstance(context);
        data.addFolder("Work");
        UUID late = UUID.randomUUID();
        // Late and Where belong to the Work folder, while Home is built without a folder, so
        // choosing Work must show only those two.
        data.addTemplate(new SMSTemplate(late, 1, 1, 0, 0, "Late", "5550100", "Running late", "Work"));
        UUID where = UUID.randomUUID();
        data.addTemplate(new SMSTemplate(where, 2, 2, 0, 0, "Where", "5550100", "Meet at **place**", "Work"));
        data.addTemplate(new SMSTemplate(UUID.randomUUID(), 3, 3, 0, 0, "Home", "5550101", "Home soon"));

        ComponentName provider = new ComponentName(context, FavoriteWidgetProvider.class);
        widgets.bindAppWidgetId(WIDGET, provider);
        widgets.bindAppWidgetId(OTHER_WIDGET, provider);
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{WIDGET, OTHER_WIDGET}));
        ShadowLooper.idleMainLooper();
        // Before any choice the list offers folders rather than templates: the fixed All and
        // Favourites entries, then Work.
        assertEquals(Arrays.asList("All", "Favourites", "Work"), widgetRows(R.id.folderNameTextView));

        // Position 2 is Work; choosing it adds a refresh label naming the folder to WIDGET only.
        tapRow(2);
        assertNull(widgets.getViewFor(OTHER_WIDGET).findViewById(R.id.refreshWidgetText));
        assertEquals("Refresh Work", ((TextView) widgets.getViewFor(WIDGET).findViewById(R.id.refreshWidgetText)).getText().toString());
        assertEquals(Arrays.asList("Late", "Where"), widgetRows(R.id.favWidgetItemButton));

        data.addTemplate(new SMSTemplate(UUID.randomUUID(), 4, 4, 0, 0, "Later", "5550100", "Much later", "Work"));
        // Later is added after the list was built, so it appears only once the refresh label is
        // clicked and the list is reloaded.
        widgets.getViewFor(WIDGET).findViewById(R.id.refreshWidgetText).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Late", "Where", "Later"), widgetRows(R.id.favWidgetItemButton));

        tapRow(0);
        Activity exec = start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Intent sent = shadowOf(exec).getNextStartedActivity();
        assertEquals("Running late", sent.getStringExtra("sms_body"));
        assertTrue(exec.isFinishing());

        tapRow(1);
        exec = start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ((TextView) latestDialog().findViewById(R.id.placeholderEditText)).setText("the station");
        latestDialog().findViewById(R.id.nextButton).performClick();
        assertEquals("Meet at the station", shadowOf(exec).getNextStartedActivity().getStringExtra("sms_body"));

        // The deleted template's row is still shown because no refresh follows, so tapping it must
        // end in the failure toast.
        data.removeSMSTemplate(late);
        tapRow(0);
        start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("Failed to send template", ShadowToast.getTextOfLatestToast());
    }
}
