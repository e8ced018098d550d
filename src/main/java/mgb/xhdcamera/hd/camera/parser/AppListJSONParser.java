/*
 * Fetches the app settings with one Volley GET and caches the raw body in preferences as "data1".
 * It then copies the privacy link, the account link and the approval flag into Common's static
 * fields, and each ad-unit id into preferences under its own key. The success path and the error
 * path both stop the queue and call the listener once. The cast to AppListListener happens before
 * any request is made.
 */
package mgb.xhdcamera.hd.camera.parser;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.u.securekeys.SecureEnvironment;

import mgb.xhdcamera.hd.camera.utils.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class AppListJSONParser {
    /**
     * Each name is resolved through SecureEnvironment, and the resolved key is used both as the
     * JSON field to read and as the preference key to write.
     */
    private static final String[] AD_UNITS = {"fb_banner", "fb_inter", "fb_native", "admob_inter", "admob_native", "admob_banner", "admob_video"};

    public interface AppListListener {
        void OnAppListReceived();
    }

    /**
     * Fetches the app list, caches it under "data1", applies its app_data and calls the context
     * back, which must be an AppListListener. A failed fetch calls back too, so the splash moves on.
     * The queue stops once the request has answered.
     */
    public void SelectAllApps(final Context context) {
        // A context that does not implement AppListListener throws ClassCastException here, before
        // a queue is created.
        final AppListListener listener = (AppListListener) context;
        final RequestQueue queue = Volley.newRequestQueue(context);
        StringRequest request = new StringRequest(Request.Method.GET, SecureEnvironment.getString("api_splash"), new Response.Listener<String>() {
            public void onResponse(String response) {
                queue.stop();
                // The body is stored before parsing, so even one that is not valid JSON is cached
                // as it came.
                Common.setPrefString(context, "data1", response);
                try {
                    JSONObject appData = new JSONObject(response).getJSONObject("app_data");
                    Common.privacyPolicy = appData.getString(SecureEnvironment.getString("privacy"));
                    Common.accountLink = appData.getString(SecureEnvironment.getString("account"));
                    // Only the exact string "1" sets true; "11" or "" set false.
                    Common.isApproved = appData.getString(SecureEnvironment.getString("approve")).equals("1");
                    for (String name : AD_UNITS) {
                        String key = SecureEnvironment.getString(name);
                        // getString throws on a missing field, which ends the loop: units read
                        // earlier stay saved and later ones are not written.
                        Common.setPrefString(context, key, appData.getString(key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This call sits outside the try, so the listener runs whether or not parsing
                // succeeded.
                listener.OnAppListReceived();
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError volleyError) {
                queue.stop();
                listener.OnAppListReceived();
            }
        });
        queue.add(request);
    }
}
