package pl.zenteno.android.smartpush;

import android.content.Context;

import pl.zenteno.kurswalut.PushConfig;

/**
 * Stand-in for the push server's background worker (a server that commands devices is not
 * rebuilt): it keeps the config it was last scheduled with.
 */
public final class SmartPushWorker {
    public static PushConfig scheduledConfig;

    public static void schedule(Context context, PushConfig config) {
        scheduledConfig = config;
    }
}
