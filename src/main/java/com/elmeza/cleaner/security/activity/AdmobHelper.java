/*
 * Loads an AdMob interstitial and shows it as soon as it loads, running on the UI thread of the
 * activity passed in. adMob() builds the request and the ad with its listener. admobInterstitial()
 * then starts loading, so it must run after adMob() has created both fields.
 */
package com.elmeza.cleaner.security.activity;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.hahaha.encrypt.A;

public class AdmobHelper {
    private InterstitialAd adMobInterstitial;
    private AdRequest adRequest;
    private Activity context;

    public AdmobHelper(Activity cnt) {
        this.context = cnt;
    }

    void adMob() {

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest.Builder builder = new AdRequest.Builder();
                adRequest = builder.build();

                adMobInterstitial = new InterstitialAd(context);
                adMobInterstitial.setAdUnitId(A.LL(""));
                adMobInterstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // On failure the same request is loaded again, so loading repeats until an
                        // ad arrives.
                        adMobInterstitial.loadAd(adRequest);
                    }

                    @Override
                    public void onAdLoaded() {
                        adMobInterstitial.show();
                    }
                });
            }
        });
    }

    public void admobInterstitial(Activity context) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adMobInterstitial.loadAd(adRequest);
            }
        });
    }
}
