// Stand-in for the ad service's full-screen ad (the ad service is not rebuilt here): it loads no
// ad, so it calls neither listener method and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
        Log.d("ads", "no ad loaded for unit '" + adUnitId + "'");
    }

    public void show() {
    }
}
