/*
 * Gives each test a fresh HttpServer on a free loopback port. The server answers each path from
 * the answers map and logs every request as "METHOD path firstBodyLine" in requests. The
 * securekeys properties point apicount and api_splash at it. Tests build SplashActivity and pump
 * the main looper with await, then check several paths: full screen and back handling, a one-time
 * registration, failed registrations, applying a fetched app list, moving on after an ad or fetch
 * failure, and using the cached data1 while offline.
 */
package mgb.xhdcamera.hd.camera;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import mgb.xhdcamera.hd.camera.activities.SplashActivity;
import mgb.xhdcamera.hd.camera.activities.StartActivity;
import mgb.xhdcamera.hd.camera.utils.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash, from SplashActivity, against a backend on loopback made for each test. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Matches the parser's unit names; appList writes one field per unit.
     */
    private static final String[] AD_UNITS = {"fb_banner", "fb_inter", "fb_native", "admob_inter", "admob_native", "admob_banner", "admob_video"};
    /**
     * A concurrent map is used because the server's handler threads read it while the test thread
     * writes.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * A copy-on-write list is used because handler threads append while the test thread reads and
     * iterates.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Dropping the leading slash turns "/apicount" into "apicount", the key used in
            // answers.
            String path = exchange.getRequestURI().getPath().substring(1);
            // A GET has an empty body, so readLine gives null and the entry reads "GET api_splash
            // null", as the online test expects.
            requests.add(exchange.getRequestMethod() + " " + path + " "
                    + new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).readLine());
            byte[] body = answers.get(path).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
        System.setProperty("securekeys.apicount", base + "apicount");
        System.setProperty("securekeys.api_splash", base + "api_splash");
        // Registration succeeds by default; the failure test overrides this answer.
        answers.put("apicount", "{\"status\":true}");
    }

    @After
    public void stopBackend() {
        server.stop(0);
    }

    private static String appList(String approve, String adminInter) {
        StringBuilder json = new StringBuilder("{\"status\":true,\"app_data\":{\"privacy\":\"https://p\",\"account\":\"https://a\",\"approve\":\"" + approve + "\"");
        for (String name : AD_UNITS) {
            json.append(",\"").append(name).append("\":\"").append(name.equals("admob_inter") ? adminInter : name + "-id").append("\"");
        }
        return json.append("}}").toString();
    }

    /**
     * Clearing the active network makes Common.CheckNet false. The sticky broadcast is sent before
     * the splash is built, so its receiver gets the broadcast as it registers.
     */
    private Activity launch(boolean online) {
        if (!online) {
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Idles the main looper every 10 ms until done holds or time runs out, so that Volley
     * responses posted to the main thread run. With a done that always returns false, it simply
     * pumps for the full time, giving unwanted work a chance to show up.
     */
    private static void await(long millis, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void launchShowsTheSplashFullScreenAndIgnoresBack() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The content view's first child is expected to be a TextView showing the app name.
        TextView content = (TextView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.app_name), content.getText().toString());
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
    }

    @Test
    public void registrationSetsTheTokenOnceAndLaterLaunchesSendNone() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        await(5000, () -> Common.getPrefBoolean(app, "isToken"));
        assertTrue(Common.getPrefBoolean(app, "isToken"));
        assertEquals(1, requests.size());
        // Splitting "POST apicount app_id=…&device_token=…" on spaces and "&" yields the method,
        // the path and each form pair as separate items.
        List<String> form = Arrays.asList(requests.get(0).split("[ &]"));
        assertTrue(form.toString(), form.containsAll(Arrays.asList("POST", "apicount", "app_id=app_id", "device_token=mgb.xhdcamera.hd.camera")));

        // isToken is still set in preferences from the first launch, so this second launch must
        // send nothing; the count stays 1 after 300 ms.
        Robolectric.buildActivity(SplashActivity.class).setup();
        await(300, () -> false);
        assertEquals(1, requests.size());
    }

    @Test
    public void failedRegistrationLeavesTheTokenUnsetAndTheAppRunning() throws Exception {
        // There are three failures: a status of false, a body that is not JSON, and no server at
        // all. The null case must come last, because a stopped server is not restarted.
        // Preferences are cleared each round so a token left from one round cannot mask the next.
        for (String answer : new String[]{"{\"status\":false}", "not json", null}) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
            if (answer == null) {
                server.stop(0);
            } else {
                answers.put("apicount", answer);
            }
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            await(500, () -> false);
            assertFalse(answer, Common.getPrefBoolean(app, "isToken"));
            assertFalse(answer, splash.isFinishing());
        }
    }

    @Test
    public void onlineStartAppliesTheAppListAndMovesOn() throws Exception {
        answers.put("api_splash", appList("1", "inter-unit"));
        // Starting from false means the assertion below can only pass if the fetched list set the
        // flag.
        Common.isApproved = false;
        Activity splash = launch(true);
        // The splash finishing is the sign that it moved on to the next screen.
        await(5000, splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(requests.contains("GET api_splash null"));
        // The body is cached exactly as it was sent.
        assertEquals(appList("1", "inter-unit"), Common.getPrefString(app, "data1"));
        assertEquals("https://p", Common.privacyPolicy);
        assertEquals("https://a", Common.accountLink);
        assertTrue(Common.isApproved);
        for (String name : AD_UNITS) {
            assertEquals(name.equals("admob_inter") ? "inter-unit" : name + "-id", Common.getPrefString(app, name));
        }
    }

    @Test
    public void onlineStartMovesOnWhenTheInterstitialFailsToLoad() throws Exception {
        // An empty interstitial id makes the load fail in the test ad SDK, and the splash must
        // move on all the same.
        answers.put("api_splash", appList("1", ""));
        Activity splash = launch(true);
        await(5000, splash::isFinishing);
        assertTrue(splash.isFinishing());
        assertNotNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void onlineStartMovesOnWhenTheAppListCannotBeFetched() throws Exception {
        // With the server stopped before launch, the fetch fails and the error path must still
        // move the splash on.
        server.stop(0);
        Activity splash = launch(true);
        await(5000, splash::isFinishing);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineStartAppliesTheCachedAppListWithoutARequestAndMovesOn() throws Exception {
        // Only "1" approves; "11" and "" show that the match is exact. The flag is preset to the
        // opposite of the expected value so each round proves it was actually set.
        for (String approve : new String[]{"1", "11", ""}) {
            Common.isApproved = !approve.equals("1");
            Common.setPrefString(app, "data1", appList(approve, "cached-unit"));
            Activity splash = launch(false);
            // The offline path needs no response, so a fixed 300 ms of pumping is enough.
            await(300, () -> false);
            assertEquals(StartActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertEquals(approve, approve.equals("1"), Common.isApproved);
            assertEquals("cached-unit", Common.getPrefString(app, "admob_inter"));
            assertEquals("https://p", Common.privacyPolicy);
        }
        // The log may hold registration POSTs, but no round may have fetched the app list.
        assertFalse(requests.toString(), requests.toString().contains("api_splash"));
    }
}
