/*
 * Before each test, writes two real PNGs, a.png at 8×8 and b.png at 16×8, plus a non-image
 * notes.txt into Pictures/XHD Camera. The folder name must equal the app_name string, because
 * StartActivity builds its path from that string. Each test builds StartActivity and drives cells
 * obtained straight from the adapter's getView, without waiting for layout. The tests check the
 * grid's contents and cell size, thumbnail loading, the full-screen dialog on tap, sharing through
 * a chooser, and deletion behind a confirmation.
 */
package mgb.xhdcamera.hd.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import mgb.xhdcamera.hd.camera.activities.StartActivity;
import mgb.xhdcamera.hd.camera.utils.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The creations grid, from StartActivity, on PNG files written into the creations folder. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "XHD Camera");
    private final File a = new File(folder, "a.png");
    private final File b = new File(folder, "b.png");

    @Before
    public void writeImages() throws Exception {
        folder.mkdirs();
        for (File file : new File[]{a, b}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The two widths differ so that a later bitmap-width check tells which file is on
                // screen.
                Bitmap.createBitmap(file == a ? 8 : 16, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // This name fails the image pattern, so it must never appear in the grid.
        new File(folder, "notes.txt").createNewFile();
    }

    private static GridView grid(Activity activity) {
        return activity.findViewById(R.id.gridView);
    }

    /**
     * Passing a view as recycled exercises the adapter's reuse of an old cell.
     */
    private static View cell(GridView grid, int position, View recycled) {
        return grid.getAdapter().getView(position, recycled, grid);
    }

    @Test
    public void gridShowsEachImageOnceInHalfScreenCellsWithThumbnails() throws Exception {
        // The screen is launched twice; because onCreate clears the shared list, the list still
        // holds two paths rather than four.
        Robolectric.buildActivity(StartActivity.class).setup();
        GridView grid = grid(Robolectric.buildActivity(StartActivity.class).setup().get());
        // The files are sorted, so a comes before b, and notes.txt is left out.
        assertEquals(Arrays.asList(a.getPath(), b.getPath()), Utilities.IMAGEGALLARY);
        assertEquals(2, grid.getAdapter().getCount());
        // Idling lets the grid lay out its children, so getChildAt(0) exists.
        shadowOf(Looper.getMainLooper()).idle();
        View cell = grid.getChildAt(0);
        DisplayMetrics metrics = grid.getResources().getDisplayMetrics();
        // For example, on a 480×800 display a cell should be 240 wide and 800/2 − 80 = 320 high.
        assertEquals(metrics.widthPixels / 2, cell.getLayoutParams().width);
        assertEquals(metrics.heightPixels / 2 - 80, cell.getLayoutParams().height);
        ImageView thumbnail = cell.findViewById(R.id.imgIcon);
        // Thumbnails load asynchronously, so the looper is polled for up to 5 seconds.
        for (long end = System.currentTimeMillis() + 5000; thumbnail.getDrawable() == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(thumbnail.getDrawable());
    }

    @Test
    public void emptyOrMissingFolderGivesAnEmptyGrid() {
        // Deleting every file, notes.txt included, covers an empty folder; removing the folder
        // afterwards covers the null from listFiles.
        for (File file : folder.listFiles()) {
            file.delete();
        }
        assertEquals(0, grid(Robolectric.buildActivity(StartActivity.class).setup().get()).getAdapter().getCount());
        folder.delete();
        assertEquals(0, grid(Robolectric.buildActivity(StartActivity.class).setup().get()).getAdapter().getCount());
    }

    @Test
    public void tappingAThumbnailShowsItFullScreen() {
        GridView grid = grid(Robolectric.buildActivity(StartActivity.class).setup().get());
        // Position 1 is rendered into the view first built for position 0, so the cell must rebind
        // to b; the width of 16 below proves that b, not a, is shown.
        cell(grid, 1, cell(grid, 0, null)).findViewById(R.id.imgIcon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView image = dialog.findViewById(R.id.imgDisplay);
        assertEquals(16, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void shareSendsTheImageThroughAChooser() {
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        cell(grid(activity), 1, null).findViewById(R.id.imgShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(b), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The text is the app name, then " Create By : ", then the package name.
        assertEquals("XHD Camera Create By : mgb.xhdcamera.hd.camera", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deleteAsksThenCancelKeepsAndYesDeletes() {
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        GridView grid = grid(activity);
        cell(grid, 0, null).findViewById(R.id.imgDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Cancel closes the dialog while keeping the file and the grid count unchanged.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(a.exists());
        assertEquals(2, grid.getCount());

        // Cell 0 is deleted twice: first a, then b, which has moved to position 0.
        for (File file : new File[]{a, b}) {
            cell(grid, 0, null).findViewById(R.id.imgDelete).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(file.exists());
            assertFalse(Utilities.IMAGEGALLARY.contains(file.getPath()));
            // Each delete sends a media-scan broadcast for the deleted file; clearing them
            // afterwards makes get(0) the current round's intent.
            Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
            assertEquals(Uri.fromFile(file), scan.getData());
            shadowOf(activity.getApplication()).clearBroadcastIntents();
            assertEquals(Utilities.IMAGEGALLARY.size(), grid.getCount());
        }
        // Deleting the last image shows this toast.
        assertEquals("No Image Found..", ShadowToast.getTextOfLatestToast());
    }
}
