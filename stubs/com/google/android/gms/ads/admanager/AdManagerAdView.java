package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.ads.AdListener;

/**
 * Stand-in for the ad SDK's view (the SDK is not served here): an empty view that loads no ad,
 * so its listener is never told of one.
 */
public class AdManagerAdView extends View {

    public AdManagerAdView(Context context) {
        super(context);
    }

    public AdManagerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing in this stub; the SDK requests an ad and notifies its listener.
     */
    public void loadAd(AdManagerAdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }
}
