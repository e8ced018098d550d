/*
 * Lists the creations folder each time the screen is created and keeps, in sorted order, the files
 * whose lowercased names end in png, jpg, jpeg, webp or bmp. Their absolute paths go into the
 * shared Utilities.IMAGEGALLARY list, which is the same list handed to the grid adapter.
 */
package mgb.xhdcamera.hd.camera.activities;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;

import java.io.File;
import java.util.Arrays;

import mgb.xhdcamera.hd.camera.R;
import mgb.xhdcamera.hd.camera.utils.Utilities;

/**
 * Shows the images of the creations folder, Pictures/&lt;app name&gt; on external storage, in a grid.
 */
public class StartActivity extends AppCompatActivity {

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_start);
        // This is set before the folder path is built below, because the folder is named after it.
        Utilities.app_name = getString(R.string.app_name);
        Utilities.package_name = getPackageName();
        // Without this clear, recreating the screen would append every path again, since the list
        // is static.
        Utilities.IMAGEGALLARY.clear();
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Utilities.app_name).listFiles();
        // listFiles gives null for a missing folder, and that yields an empty grid.
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                // The pattern must match the whole lowercased name, so "X.JPG" is kept and
                // "notes.txt" is skipped.
                if (file.getName().toLowerCase().matches(".*\\.(png|jpe?g|webp|bmp)")) {
                    Utilities.IMAGEGALLARY.add(file.getAbsolutePath());
                }
            }
        }
        ((GridView) findViewById(R.id.gridView)).setAdapter(new Creation_adapter(this, Utilities.IMAGEGALLARY));
    }
}
