/*
 * Collects text pasted by the user and returns it to the calling activity as a RESULT_OK extra.
 * The caller starts it with newIntent and reads the text back with getImportedData.
 */
package texttemp.ps.texttemplates;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class ImportActivity extends AppCompatActivity {

    private static final String IMPORTED_DATA = "IMPORTED_DATA";

    public static Intent newIntent(Context context) {
        return new Intent(context, ImportActivity.class);
    }

    /**
     * Returns null when the given result intent has no IMPORTED_DATA extra.
     */
    public static String getImportedData(Intent intent) {
        return intent.getStringExtra(IMPORTED_DATA);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + getString(R.string.app_name) + "</font>"));

        Button button = findViewById(R.id.importButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText = findViewById(R.id.importEditText);
                String data = editText.getText().toString();
                // getText().toString() does not return null, so the check that matters rejects
                // empty or whitespace-only input, e.g. three spaces.
                if (data == null || data.trim().equals("")) {
                    Toast.makeText(ImportActivity.this, "Import data cannot be empty", Toast.LENGTH_SHORT).show();
                } else {
                    // The untrimmed text is returned, leading and trailing whitespace included.
                    Intent intent = new Intent();
                    intent.putExtra(IMPORTED_DATA, data);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }
}
