/*
 * Hosts the main screen: a navigation drawer whose menu lists All, Favourites and each stored
 * folder, plus a single MainActivityFragment that shows the templates. Picking a folder stores it
 * as the selected folder in SQLiteDataService and asks the fragment to redraw. Folder changes
 * arrive through FolderListener, which adds or removes drawer items. idMap ties each folder name
 * to its menu item id and curId hands out the next id; both are saved across recreation.
 */
package texttemp.ps.texttemplates;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.List;

import texttemp.ps.texttemplates.db.SQLiteDataService;

public class FolderNavActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, FolderListener {

    /**
     * The same string is exported as ALL_FOLDER_TAG, so the widget's folder list labels its first
     * entry exactly like this menu item.
     */
    private static final String ALL_TEMPLATES = "All";
    public static final String ALL_FOLDER_TAG = ALL_TEMPLATES;
    /**
     * Tag used to find the fragment again after recreation instead of adding a second copy.
     */
    private static final String FRAG_TAG = "textwh.ttfw.com.texttemplatesforwhatsapp" +
            "_FRAG_MAIN_TAG";
    private static final String ID_MAP = "id_map";
    private static final String CUR_ID = "cur_id";

    private Menu menu;
    private SQLiteDataService dataService;
    private List<String> folderList;
    private HashMap<String, Integer> idMap;
    private int curId;
    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the name-to-id map; loadMenuItems below still rebuilds it from the database and
        // resets curId to 100.
        if (savedInstanceState != null) {
            idMap = (HashMap<String, Integer>) savedInstanceState.getSerializable(ID_MAP);
            curId = savedInstanceState.getInt(CUR_ID, 100);
        } else {
            idMap = new HashMap<>();
        }

        setContentView(R.layout.activity_folder_nav);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        menu = navigationView.getMenu();
        loadMenuItems();

        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + getString(R.string.app_name) + "</font>"));

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        mAdView.loadAd(adRequest);

        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the fragment manager has already re-added the fragment, so
        // a new one is created only when the lookup finds none.
        fragment = fm.findFragmentByTag(FRAG_TAG);
        if (fragment == null) {
            fragment = MainActivityFragment.getInstance();
            fm.beginTransaction().add(R.id.mainActivityFragmentContainer,
                    fragment, FRAG_TAG).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(ID_MAP, idMap);
        outState.putInt(CUR_ID, curId);
    }

    /**
     * Assigns ids from 100: All gets 100, Favourites 101, then folders in database order, e.g.
     * Work 102 and Home 103. All is checked when no folder is selected, and a repeated name keeps
     * the later id in idMap.
     */
    private void loadMenuItems() {
        dataService = SQLiteDataService.getInstance(this);
        folderList = dataService.getFolderList();

        String selectedFolder = dataService.getSelectedFolder();

        MenuItem fMenuItem;
        curId = 100;

        // Add menu item for all templates
        fMenuItem = menu.add(R.id.templateGroup, curId, 0, ALL_TEMPLATES)
                .setCheckable(true);
        fMenuItem.setChecked(selectedFolder == null);
        idMap.put(ALL_TEMPLATES, curId);
        curId++;

        // Add menu item for favourites
        fMenuItem = menu.add(R.id.templateGroup, curId, 0, "Favourites")
                .setCheckable(true);
        fMenuItem.setChecked("Favourites".equals(selectedFolder));
        idMap.put("Favourites", curId);
        curId++;

        for (String folder : folderList) {
            fMenuItem = menu.add(R.id.templateGroup, curId, 0, folder)
                    .setCheckable(true);
            idMap.put(folder, curId);
            curId++;
            if (selectedFolder != null && folder.equals(selectedFolder)) {
                fMenuItem.setChecked(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.scheduledMessagesMenuItem) {
            Intent intent = new Intent(this, DisplayScheduledActivity.class);
            startActivity(intent);
        } else if (id == R.id.settingsMenuItem) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else {
            // Every item other than the two fixed ones is a folder named by its title; All is
            // stored as a null selection.
            String title = item.getTitle().toString();
            if (title.equals(ALL_TEMPLATES)) {
                dataService.setSelectedFolder(null);
            } else {
                dataService.setSelectedFolder(title);
            }
            updateFragment();

            // Close drawer
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        }

        // Returning true marks the tapped item as selected in the drawer.
        return true;
    }

    public void updateFragment() {
        // Redraws only when the hosted fragment is a MainActivityFragment.
        if (fragment instanceof MainActivityFragment) {
            ((MainActivityFragment)fragment).updateView();
        }
    }

    @Override
    public void onFolderAdded(String folder) {
        // Appends at curId and advances it, so ids stay unique within this activity instance; a
        // null name is ignored.
        if (folder != null) {
            menu.add(R.id.templateGroup, curId, 0, folder)
                    .setCheckable(true);
            idMap.put(folder, curId);
            curId++;
        }
    }

    @Override
    public void onFolderRemoved(String folder) {
        if (folder != null) {
            // The folder must be in idMap; an unknown name yields null, and unboxing that null
            // throws NullPointerException.
            int itemId = idMap.get(folder);
            menu.removeItem(itemId);
            // Re-checks the drawer item for whatever selection the data service now holds, then
            // redraws the list.
            updateSelection();
            updateFragment();
        }
    }

    /**
     * A null selection maps to All; if the id is missing from idMap or is no longer in the menu,
     * nothing is checked.
     */
    private void updateSelection() {
        String selectedFolder = dataService.getSelectedFolder();
        Integer itemToBeChecked;
        if (selectedFolder == null) {
            itemToBeChecked = idMap.get(ALL_TEMPLATES);
        }
        else {
            itemToBeChecked = idMap.get(selectedFolder);
        }
        if (itemToBeChecked != null) {
            MenuItem menuItem = menu.findItem(itemToBeChecked);
            if (menuItem != null) {
                menuItem.setChecked(true);
            }
        }
    }
}
