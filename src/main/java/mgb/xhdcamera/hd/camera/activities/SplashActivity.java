/*
 * Shows a full-screen splash, registers the app once with a remote API, and moves on to
 * StartActivity after the ad setup has settled. onCreate posts the registration only while the
 * "isToken" preference is false, and a reply whose "status" is true sets that preference so later
 * launches skip the call. A NetworkChangeReceiver is registered in onResume and removed in
 * onPause. setNetworkdetail either requests the app list when online or, when offline, applies
 * cached settings and moves on. When the list arrives, OnAppListReceived starts loading an
 * interstitial whose load or failure both call nextactivity, and nextactivity shows the ad only
 * when it is approved and loaded.
 */
package mgb.xhdcamera.hd.camera.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.WindowManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.u.securekeys.SecureEnvironment;

import java.util.HashMap;
import java.util.Map;

import mgb.xhdcamera.hd.camera.R;
import mgb.xhdcamera.hd.camera.parser.AppListJSONParser;
import mgb.xhdcamera.hd.camera.reciever.NetworkChangeReceiver;
import mgb.xhdcamera.hd.camera.utils.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements AppListJSONParser.AppListListener {
    private InterstitialAd mInterstitialAdMob;
    private NetworkChangeReceiver mNetworkBroadcastReceiver;
    /**
     * Created by init during onCreate; requestAppList relies on it being non-null.
     */
    private AppListJSONParser objAppListJSONParser = null;

    /**
     * Left empty so that Back does nothing while the splash is showing.
     */
    public void onBackPressed() {
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        init();
        // Registration runs on every launch until a successful reply has stored the flag.
        if (!Common.getPrefBoolean(this, "isToken")) {
            RegisterToken();
        }
    }

    private void RegisterToken() {
        try {
            // The endpoint and app id come from SecureEnvironment keys; any exception while
            // building or queueing the request is only logged.
            String url = SecureEnvironment.getString("apicount");
            // Builds a new request queue on every call, stopped once its request has answered.
            final RequestQueue queue = Volley.newRequestQueue(this);
            // A POST, so getParams below is sent as form fields.
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                // Stops the queue before anything else, so its dispatchers end whether or not the
                // reply parses.
                public void onResponse(String response) {
                    queue.stop();
                    if (response != null) {
                        try {
                            if (!response.equals("")) {
                                // The token is marked as stored only for a non-empty JSON reply
                                // whose "status" is true. A missing key or a malformed body throws
                                // and is logged, which leaves the flag unset so the next launch
                                // retries.
                                if (new JSONObject(response).getBoolean("status")) {
                                    Common.setPrefBoolean(SplashActivity.this, "isToken", true);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                // A failed request only stops the queue; the flag stays false, so the next launch
                // tries again.
                public void onErrorResponse(VolleyError volleyError) {
                    queue.stop();
                }
            }) {
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("app_id", SecureEnvironment.getString("app_id"));
                    // The package name is sent as the device_token value.
                    params.put("device_token", SplashActivity.this.getPackageName());
                    return params;
                }
            };
            queue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        this.objAppListJSONParser = new AppListJSONParser();
    }

    /**
     * The interstitial is shown after StartActivity is launched, and finish removes the splash
     * from the back stack so Back cannot return to it.
     */
    private void nextactivity() {
        startActivity(new Intent(this, StartActivity.class));
        showAdmobInterstitial();
        finish();
    }

    protected void onResume() {
        super.onResume();
        // A new receiver, given this activity, is registered on each resume and unregistered in
        // onPause, so only one is registered at a time while the activity is resumed.
        this.mNetworkBroadcastReceiver = new NetworkChangeReceiver(this);
        registerReceiver(this.mNetworkBroadcastReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    protected void onPause() {
        super.onPause();
        // Must pair with the registration in onResume; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(this.mNetworkBroadcastReceiver);
    }

    /**
     * Online fetches a fresh app list; offline applies the copy cached under "data1" and moves on.
     */
    public void setNetworkdetail() {
        // When offline, the cached settings are applied before nextactivity runs, so
        // showAdmobInterstitial sees the cached approval flag.
        if (Common.CheckNet(this)) {
            requestAppList();
        } else {
            showMoreApps();
            nextactivity();
        }
    }

    private void requestAppList() {
        // The parser receives this activity, which implements AppListListener, so
        // OnAppListReceived is where this path continues.
        this.objAppListJSONParser.SelectAllApps(this);
    }

    private void showMoreApps() {
        // An empty or missing cache leaves Common's fields and the stored ad-id preferences
        // unchanged.
        String prefString = Common.getPrefString(this, "data1");
        if (!TextUtils.isEmpty(prefString)) {
            try {
                JSONObject json = new JSONObject(prefString);
                if (json != null) {
                    json = json.getJSONObject("app_data");
                    if (json != null) {
                        // org.json's getString throws on a missing key. If a later key is absent,
                        // the fields set before it stay set and the rest of this block is skipped.
                        Common.privacyPolicy = json.getString(SecureEnvironment.getString("privacy"));
                        Common.accountLink = json.getString(SecureEnvironment.getString("account"));
                        // Approval holds only when the value is exactly "1"; "0", "" or "true" all
                        // give false.
                        if (json.getString(SecureEnvironment.getString("approve")) == null || json.getString(SecureEnvironment.getString("approve")).equals("") || !json.getString(SecureEnvironment.getString("approve")).equals("1")) {
                            Common.isApproved = false;
                        } else {
                            Common.isApproved = true;
                        }
                        // Each ad id is stored under the same key name it has in the JSON, which
                        // is the preference initAdmobFullAd reads the interstitial unit id from.
                        Common.setPrefString(this, SecureEnvironment.getString("fb_banner"), json.getString(SecureEnvironment.getString("fb_banner")));
                        Common.setPrefString(this, SecureEnvironment.getString("fb_inter"), json.getString(SecureEnvironment.getString("fb_inter")));
                        Common.setPrefString(this, SecureEnvironment.getString("fb_native"), json.getString(SecureEnvironment.getString("fb_native")));
                        Common.setPrefString(this, SecureEnvironment.getString("admob_inter"), json.getString(SecureEnvironment.getString("admob_inter")));
                        Common.setPrefString(this, SecureEnvironment.getString("admob_native"), json.getString(SecureEnvironment.getString("admob_native")));
                        Common.setPrefString(this, SecureEnvironment.getString("admob_banner"), json.getString(SecureEnvironment.getString("admob_banner")));
                        Common.setPrefString(this, SecureEnvironment.getString("admob_video"), json.getString(SecureEnvironment.getString("admob_video")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs when the app list request completes. It builds the interstitial and starts loading it,
     * and the ad listener then moves the splash on.
     */
    public void OnAppListReceived() {
        initAdmobFullAd(this);
        loadAdmobAd();
    }

    public void initAdmobFullAd(Context context) {
        // Keeps an ad that is already loaded; otherwise it builds a fresh one using the stored
        // unit id.
        if (this.mInterstitialAdMob == null || !this.mInterstitialAdMob.isLoaded()) {
            this.mInterstitialAdMob = new InterstitialAd(context);
            this.mInterstitialAdMob.setAdUnitId(Common.getPrefString(context, SecureEnvironment.getString("admob_inter")));
            this.mInterstitialAdMob.setAdListener(new AdListener() {
                public void onAdClosed() {
                }

                // Both loading and failing advance, so the splash waits only for a load result
                // before leaving.
                public void onAdLoaded() {
                    super.onAdLoaded();
                    SplashActivity.this.nextactivity();
                }

                // After a failure no ad is loaded, so showAdmobInterstitial inside nextactivity
                // shows nothing.
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    SplashActivity.this.nextactivity();
                }

                public void onAdOpened() {
                    super.onAdOpened();
                }

                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                public void onAdClicked() {
                    super.onAdClicked();
                }

                public void onAdImpression() {
                    super.onAdImpression();
                }
            });
        }
    }

    public void loadAdmobAd() {
        // Skips the request when an ad is already loaded.
        if (this.mInterstitialAdMob != null && !this.mInterstitialAdMob.isLoaded()) {
            this.mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
        }
    }

    public void showAdmobInterstitial() {
        // When not approved the interstitial is never shown, even if one has loaded.
        if (!Common.isApproved) {
            return;
        }
        if (this.mInterstitialAdMob != null && this.mInterstitialAdMob.isLoaded()) {
            this.mInterstitialAdMob.show();
        }
    }
}
