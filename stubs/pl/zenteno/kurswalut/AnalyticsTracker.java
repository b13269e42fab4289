/*
 * Each call writes one AppLog debug line built from its arguments; the Context arguments go
 * unused.
 */
package pl.zenteno.kurswalut;

import android.content.Context;

/**
 * Stand-in for the analytics service (no service here): each call is logged through AppLog.
 */
public final class AnalyticsTracker {
    private static final String TAG = AppLog.tagOf(AnalyticsTracker.class);

    public static void trackEvent(Context context, String category, String action, String label, String name) {
        AppLog.debug(TAG, "event " + category + "/" + action + "/" + label + " " + name);
    }

    public static void screenCreated(int screenId) {
        AppLog.debug(TAG, "screen created " + screenId);
    }

    public static void screenResumed(int screenId) {
        AppLog.debug(TAG, "screen resumed " + screenId);
    }

    public static void screenPaused(int screenId) {
        AppLog.debug(TAG, "screen paused " + screenId);
    }

    public static void dispatch(Context context) {
        AppLog.debug(TAG, "dispatch");
    }
}
