package mgb.xhdcamera.hd.camera.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mgb.xhdcamera.hd.camera.activities.SplashActivity;

/**
 * Hands each connectivity change on to the splash, which then picks the online or offline start.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private final SplashActivity activity;

    public NetworkChangeReceiver(SplashActivity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        this.activity.setNetworkdetail();
    }
}
