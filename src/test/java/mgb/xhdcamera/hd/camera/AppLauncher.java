/*
 * Starts the splash in Robolectric against a loopback backend that serves
 * stubs/backend/app_data.json. It first points the securekeys URL properties at that backend and
 * optionally seeds the creations folder with images. It pumps the main looper until the splash has
 * both started another screen and stored isToken, or until 20 seconds pass. It prints the
 * registration and app-list results. It then builds the next screen from the captured intent and
 * prints the grid's images.
 */
package mgb.xhdcamera.hd.camera;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import backend.BackendServer;
import mgb.xhdcamera.hd.camera.activities.SplashActivity;
import mgb.xhdcamera.hd.camera.activities.StartActivity;
import mgb.xhdcamera.hd.camera.utils.Common;
import mgb.xhdcamera.hd.camera.utils.Utilities;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric against the backend stand-in and prints each screen that opens.
 * Not part of the test run: start it with the README's command; -Dimages=FOLDER names a folder
 * whose images are put in the creations folder first.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        BackendServer backend = new BackendServer(new File("stubs/backend/app_data.json"));
        // The SecureEnvironment used in tests answers "securekeys.<key>" from system properties at
        // each lookup, so these must be set before the splash starts.
        System.setProperty("securekeys.apicount", backend.url("apicount"));
        System.setProperty("securekeys.api_splash", backend.url("api_splash"));
        Application app = RuntimeEnvironment.getApplication();
        // This is the same folder StartActivity lists, named after the app_name string.
        File creations = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getString(R.string.app_name));
        creations.mkdirs();
        // When no images property is given, or the folder cannot be listed, nothing is copied.
        File[] images = System.getProperty("images") == null ? null : new File(System.getProperty("images")).listFiles();
        for (File image : images == null ? new File[0] : images) {
            // REPLACE_EXISTING lets repeated runs overwrite copies left by an earlier run.
            Files.copy(image.toPath(), new File(creations, image.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Because the broadcast is sticky, a connectivity receiver registered later by the splash
        // still receives it as soon as it registers.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Screen: SplashActivity (" + app.getString(R.string.app_name) + ", full screen)");
        Intent next = null;
        // The loop continues while either the next intent or the token is missing, idling the main
        // looper every 20 ms so that callbacks posted to the main thread can run.
        for (long end = System.currentTimeMillis() + 20000; (next == null || !Common.getPrefBoolean(app, "isToken")) && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            // The first intent is kept, because getNextStartedActivity consumes it and a later
            // call would return null.
            next = next == null ? shadowOf(splash).getNextStartedActivity() : next;
        }
        System.out.println("  registration: isToken=" + Common.getPrefBoolean(app, "isToken") + ", sent " + backend.registrations.size());
        System.out.println("  app list: data1 stored=" + !Common.getPrefString(app, "data1").isEmpty() + ", isApproved=" + Common.isApproved
                + ", admob_inter=" + Common.getPrefString(app, "admob_inter"));
        // The backend is shut down here whether or not the splash moved on, since a splash that
        // stayed ends the run.
        backend.stop();
        if (next == null) {
            System.out.println("The splash did not move on.");
            return;
        }
        System.out.println("  splash finishing=" + splash.isFinishing());

        // Building the screen from the captured intent starts it exactly as the splash launched
        // it.
        Activity start = Robolectric.buildActivity(StartActivity.class, next).setup().get();
        System.out.println("Screen: " + start.getClass().getSimpleName() + " (creations folder " + creations + ")");
        System.out.println("  grid: " + ((GridView) start.findViewById(R.id.gridView)).getAdapter().getCount() + " image(s)");
        for (String path : Utilities.IMAGEGALLARY) {
            System.out.println("  - " + new File(path).getName());
        }
    }
}
