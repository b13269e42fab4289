package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's listener (the SDK is not served here): the stand-in ad view never
 * loads an ad, so onAdLoaded is never called and the ad slots stay hidden.
 */
public abstract class AdListener {
    /**
     * Only callback in this stub; the SDK class also has onAdFailedToLoad and onAdClicked.
     */
    public void onAdLoaded() {
    }
}
