/*
 * Displays the text handed to it in its intent: callers build the intent with newIntent, which
 * stores the export under EXPORTED_DATA, and onCreate reads that extra back into the export text
 * view.
 */
package texttemp.ps.texttemplates;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.TextView;

/**
 * Shows the exported templates as selectable text, so the user can copy them into Import.
 */
public class ExportActivity extends AppCompatActivity {

    private static final String EXPORTED_DATA = "EXPORTED_DATA";

    public static Intent newIntent(Context context, String exportedData) {
        Intent intent = new Intent(context, ExportActivity.class);
        intent.putExtra(EXPORTED_DATA, exportedData);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export);
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + getString(R.string.app_name) + "</font>"));

        TextView textView = findViewById(R.id.exportTextView);
        // A missing extra gives null, which the text view shows as empty.
        textView.setText(getIntent().getStringExtra(EXPORTED_DATA));
    }
}
