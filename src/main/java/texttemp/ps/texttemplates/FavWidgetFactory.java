/*
 * Supplies the rows of the favourites widget list. The constructor loads the templates of the
 * folder chosen for the widget once. Because onDataSetChanged does nothing, the list stays fixed
 * for the factory's lifetime. Each row shows the template name and a type label. It carries a
 * fill-in intent with the template id and widget id, which merges into the click template intent
 * set on the widget.
 */
package texttemp.ps.texttemplates;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.List;

import texttemp.ps.texttemplates.db.DataService;
import texttemp.ps.texttemplates.db.SQLiteDataService;
import texttemp.ps.texttemplates.modelv3.Template;

class FavWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

    private final List<Template> templates;
    private Context context = null;
    private int appWidgetId;

    public FavWidgetFactory(Context ctxt, Intent intent) {
        this.context = ctxt;
        // The widget id is the extra minus the number from getRandomNumber. For example, an extra
        // of 107 with a random number of 100 gives 7.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID) - FavoriteWidgetProvider.getRandomNumber(intent);

        DataService dataService = SQLiteDataService.getInstance(context);
        String selectedFolder = FavoriteWidgetProvider.getSelectedFolder(intent);
        // The folder name "All" becomes a null folder argument. Any other name is passed through
        // unchanged.
        templates = dataService.getTemplatesInFolder("All".equals(selectedFolder) ? null : selectedFolder);
    }

    @Override
    public void onCreate() {
        //Nothing needed
    }

    @Override
    public void onDataSetChanged() {
        //Nothing needed
    }

    @Override
    public void onDestroy() {
        //Nothing needed
    }

    @Override
    public int getCount() {
        return templates.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.fav_widget_item);

        Template template = templates.get(position);
        row.setTextViewText(R.id.favWidgetItemButton, template.getTemplateName());
        String templateType = template.getTemplateType();
        row.setTextViewText(R.id.favWidgetTypeText, getTemplateTypeText(templateType));

        Intent extras = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable(FavWidgetExecActivity.TO_SEND_ID, template.getId());
        bundle.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        extras.putExtras(bundle);

        // The fill-in extras apply to clicks anywhere on the row container.
        row.setOnClickFillInIntent(R.id.favWidgetItemContainer, extras);

        return(row);
    }

    /**
     * Only PLAIN_TEXT gets a friendlier label. Other type names are shown unchanged.
     */
    private String getTemplateTypeText(String type) {
        if (type.equals(Template.TemplateType.PLAIN_TEXT.name())) {
            return "PLAIN TEXT";
        }

        return type;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the widget use its default loading view.
        return(null);
    }

    @Override
    public int getViewTypeCount() {
        return(1);
    }

    private static Intent getPlainTextIntent(String template, String packageName) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        if(packageName != null && !packageName.trim().equals("")) {
            intent.setPackage(packageName);
        }

        intent.putExtra(Intent.EXTRA_TEXT, template);

        return intent;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id. That is stable here because the list never changes after
        // construction.
        return(position);
    }

    @Override
    public boolean hasStableIds() {
        return(true);
    }
}
