/*
 * Supplies the rows of the widget's folder chooser: All, Favourites, then each stored folder. Each
 * row carries fill-in extras with the widget id, its folder name and SET_FOLDER_PREFS.
 * FavoriteWidgetProvider.onReceive uses these to store the choice and switch that widget to
 * templates.
 */
package texttemp.ps.texttemplates;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.List;

import texttemp.ps.texttemplates.db.SQLiteDataService;

class FoldersWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    private final Context context;
    private final List<String> folderList;
    private final int appWidgetId;

    public FoldersWidgetFactory(Context context, Intent intent) {
        this.context = context;
        // Defaults to 0 when the extra is absent.
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

        SQLiteDataService dataService = SQLiteDataService.getInstance(this.context);
        folderList = dataService.getFolderList();
        // Both inserts go to index 0, so the list ends up All, Favourites, then the folders;
        // List.add needs the returned list to be modifiable.
        folderList.add(0, "Favourites");
        folderList.add(0, FolderNavActivity.ALL_FOLDER_TAG);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        return folderList.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        String folderName = folderList.get(position);
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.fav_widget_choose_folder_item);
        row.setTextViewText(R.id.folderNameTextView, folderName);

        Intent fillIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        bundle.putString(FavoriteWidgetProvider.SELECTED_FOLDER, folderName);
        bundle.putBoolean(FavoriteWidgetProvider.SET_FOLDER_PREFS, true);
        fillIntent.putExtras(bundle);
        // On a tap these extras are merged into the provider's refresh broadcast template.
        row.setOnClickFillInIntent(R.id.folderNameContainer, fillIntent);

        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // null lets the widget host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions; onDataSetChanged is empty, so the list stays as loaded in the
        // constructor.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
