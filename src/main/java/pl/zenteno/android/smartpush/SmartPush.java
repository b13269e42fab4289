package pl.zenteno.android.smartpush;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import pl.zenteno.android.PermissionConfigurator;
import pl.zenteno.kurswalut.AppLog;
import pl.zenteno.kurswalut.ClickStore;
import pl.zenteno.kurswalut.ComponentRegistry;
import pl.zenteno.kurswalut.PrefsHelper;
import pl.zenteno.kurswalut.PushConfig;

/**
 * Main Smart-Push object
 */
public class SmartPush {
    /**
     * Process-wide instance, created only through getInstance. Volatile, so the unlocked check
     * there never sees a partly built instance.
     */
    public static volatile SmartPush instance;
    public final Context context;
    public SharedPreferences prefs;
    public static final String logTag = AppLog.tagOf("instance");
    public ClickStore clickStore;


    public SmartPush(Context cx) {
        AppLog.debug(logTag, "instantiate smartpush");

        context = cx;
        ComponentRegistry.get(context).injectSmartPush(this);
    }

    /**
     * Method to get SmartPush instance
     *
     * @param cx - application context
     * @return SmartPush instance
     */
    public static SmartPush getInstance(Context cx) {
        // The context of the first caller is kept for the life of the process; contexts passed
        // later are ignored.
        if (SmartPush.instance == null) {
            synchronized (SmartPush.class) {
                if (SmartPush.instance == null) {
                    SmartPush.instance = new SmartPush(cx);
                }
            }
        }
        return SmartPush.instance;
    }

    /**
     * Static for the whole process; setClient replaces it for every user of SmartPush.
     */
    public static SmartPushClient client = SmartPushClient.ZENTENO;

    public static SmartPushClient getClient() {
        return client;
    }

    public static void setClient(SmartPushClient smartPushClient) {
        client = smartPushClient;
    }

    /**
     * One time configure permissions during enter activity
     *
     * @param activity sours activity
     */
    public void configurePermissions(AppCompatActivity activity) {

        new PermissionConfigurator(activity);
    }

    /**
     * Smart-Push configuration for release
     *
     * @param developerId assigned to SmartPush
     */
    public void configure(String developerId) {

        AppLog.info(logTag, "configure with developerId = " + developerId);
        // The interval falls back to 3600000 ms (1 hour) when none is stored. 172800000 ms is 48
        // hours.
        Long time = PrefsHelper.getLong(prefs, "time_between_notification", 3600000L);
        PushConfig processingConfig = new PushConfig(developerId, time, 172800000L, false);
        startWorker(processingConfig);
    }

    public final void startWorker(PushConfig config) {
        // Saved clicks are flushed each time the worker is scheduled, before scheduling.
        flushSavedClicks();
        SmartPushWorker.schedule(context, config);
    }

    /**
     * Smart-Push configuration for debug purpose perform communication every 3 minutes
     *
     * @param developerId assigned to SmartPush
     */
    public void configureDebug(String developerId) {

        AppLog.info(logTag, "configure with developerId = " + developerId);
        // 180000 ms is 3 minutes. 0 takes the place of the 48 hours used by configure.
        PushConfig config = new PushConfig(developerId, 180000L, 0L, true);
        startWorker(config);
    }

    public final void flushSavedClicks() {
        String clicksLine = "";
        try {
            clicksLine = prefs.getString("notification_saved_clicks", "");
        } catch (OutOfMemoryError error) {
            prefs.edit().putString("notification_saved_clicks", "").apply();
        }

        if (!clicksLine.equals("")) {
            clickStore.sendClicks(clicksLine);
        }
    }

    public void setRodoStatus(String status) {
        AppLog.info(logTag, "setRodoStatus " + status);
        // An empty status is stored as "0". A null status throws on isEmpty.
        prefs.edit().putString("pl.zenteno.android.mobiempush.rodo", status.isEmpty() ? "0" : status).apply();
    }

}
