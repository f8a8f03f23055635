// Stand-in for Google Mobile Ads rewarded ads: type only (no reward is ever paid here).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
