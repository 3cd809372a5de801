// Stand-in for the ad service's interstitial: a load is ready at once, and show puts up a
// plain dialog in its place.
package com.google.ads;

import android.app.Activity;
import android.app.AlertDialog;

public class InterstitialAd {

    private final Activity activity;
    private boolean ready;

    public InterstitialAd(Activity activity, String adUnitId) {
        this.activity = activity;
    }

    /**
     * Ready at once; the SDK's load is asynchronous and networked.
     */
    public void loadAd(AdRequest request) {
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        ready = false;
        new AlertDialog.Builder(activity).setMessage("Ad").show();
    }
}
