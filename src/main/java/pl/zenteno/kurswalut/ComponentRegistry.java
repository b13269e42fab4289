package pl.zenteno.kurswalut;

import android.content.Context;
import android.content.SharedPreferences;

import pl.zenteno.android.smartpush.SmartNotificationActionActivity;
import pl.zenteno.android.smartpush.SmartPush;

/**
 * Hands SmartPush and the notification activity what they use: the app's preferences and the
 * click store. One per process (per application context).
 */
public final class ComponentRegistry {
    private static ComponentRegistry registry;
    private final Context appContext;
    private final SharedPreferences prefs;
    private final ClickStore clickStore = new ClickStore();

    private ComponentRegistry(Context appContext) {
        this.appContext = appContext;
        this.prefs = PreferenceStore.getPreferences(appContext);
    }

    public static synchronized ComponentRegistry get(Context context) {
        Context appContext = context.getApplicationContext();
        if (registry == null || registry.appContext != appContext) {
            registry = new ComponentRegistry(appContext);
        }
        return registry;
    }

    public void injectSmartPush(SmartPush smartPush) {
        smartPush.prefs = prefs;
        smartPush.clickStore = clickStore;
    }

    public void injectActionActivity(SmartNotificationActionActivity activity) {
        activity.clickStore = clickStore;
    }
}
