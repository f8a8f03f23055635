// Stand-in for Google Mobile Ads rewarded ads: loading always reports no fill, so no reward is ever paid.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public abstract class RewardedAd {
    /** There is no ad network here: the callback gets the SDK's no-fill error (code 3). */
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        callback.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
    }

    public abstract void show(Activity activity, OnUserEarnedRewardListener listener);
}
