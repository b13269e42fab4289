package pl.zenteno.kurswalut;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsHelper {

    public static Long getLong(SharedPreferences prefs, String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    /**
     * The push client id kept in the app's preferences; null until one is stored.
     */
    public static String getClientId(Context context) {
        return PreferenceStore.getPreferences(context).getString("pl.zenteno.android.mobiempush.client_id", null);
    }
}
