// Stand-in for Google Mobile Ads: called when a rewarded ad pays out (never here: no ad is loaded).
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
