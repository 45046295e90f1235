/*
 * Stand-in for AppLovin's AppLovinIncentivizedInterstitial (rewarded video). No network: the video
 * is loaded on creation and by preload; shown, it reports adDisplayed and then adHidden through the
 * display listener, on the main thread, and must be preloaded again.
 */
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public class AppLovinIncentivizedInterstitial {
    private AppLovinAd ad;

    public AppLovinIncentivizedInterstitial(Context context) {
        preload(null);
    }

    public void preload(AppLovinAdLoadListener listener) {
        ad = new AppLovinAd() {
        };
        Log.i("AppLovin", "rewarded video loaded");
        if (listener != null)
            listener.adReceived(ad);
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    public void show(Context context, AppLovinAdRewardListener rewardListener,
                     AppLovinAdVideoPlaybackListener playbackListener, final AppLovinAdDisplayListener displayListener) {
        final AppLovinAd shown = ad;
        if (shown == null)
            return;
        ad = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i("AppLovin", "rewarded video shown and closed");
                if (displayListener != null) {
                    displayListener.adDisplayed(shown);
                    displayListener.adHidden(shown);
                }
            }
        });
    }
}
