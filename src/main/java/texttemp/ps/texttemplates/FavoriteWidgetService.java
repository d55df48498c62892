/*
 * Hands the widget list a factory chosen by the intent's exec action: DISPLAY_TEMPLATES gives the
 * template factory and DISPLAY_FOLDERS the folder factory.
 */
package texttemp.ps.texttemplates;

import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViewsService;

public class FavoriteWidgetService extends RemoteViewsService {
    public FavoriteWidgetService() {
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        String execAction = FavoriteWidgetProvider.getExecAction(intent);
        if (FavoriteWidgetProvider.DISPLAY_TEMPLATES.equals(execAction)) {
            return new FavWidgetFactory(getApplicationContext(), intent);
        } else if (FavoriteWidgetProvider.DISPLAY_FOLDERS.equals(execAction)) {
            return new FoldersWidgetFactory(getApplicationContext(), intent);
        }
        // Any other or missing action is logged and falls back to the folder list, so the widget
        // still shows rows.
        Log.e("TEXT_TEMPLATES", "Unexpected exec action in Favorite Widget Service : "+ execAction);
        return new FoldersWidgetFactory(getApplicationContext(), intent);
    }
}
