// Plain stand-in for Google Mobile Ads: never loads or shows an ad; only members this app calls.
package com.google.android.gms.ads.rewarded;

/** The reward handed to OnUserEarnedRewardListener; never produced by this stand-in. */
public interface RewardItem {
}
