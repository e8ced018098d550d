/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd; it shows no ad. A load with a non-empty
 * ad-unit id succeeds at once, one with an empty id fails; show only reports the ad opened.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.text.TextUtils;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        if (TextUtils.isEmpty(adUnitId)) {
            adListener.onAdFailedToLoad(3);
        } else {
            loaded = true;
            adListener.onAdLoaded();
        }
    }

    public void show() {
        adListener.onAdOpened();
    }
}
