package com.google.android.gms.ads.admanager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad SDK's request (the SDK is not served here): it only carries its targeting.
 */
public final class AdManagerAdRequest {
    /**
     * Public field in this stub; the SDK returns targeting through getCustomTargeting() as a
     * Bundle.
     */
    public final Map<String, String> customTargeting;

    private AdManagerAdRequest(Map<String, String> customTargeting) {
        this.customTargeting = customTargeting;
    }

    public static final class Builder {
        private final Map<String, String> customTargeting = new HashMap<>();

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(customTargeting);
        }
    }
}
