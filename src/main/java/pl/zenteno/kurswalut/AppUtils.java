package pl.zenteno.kurswalut;

import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

/**
 * Small helpers shared by the screens, the widget and the receivers.
 */
public final class AppUtils {

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Adds FLAG_IMMUTABLE, which PendingIntents need from Android 12 on.
     */
    public static int pendingIntentFlags(int flags) {
        return flags | PendingIntent.FLAG_IMMUTABLE;
    }

    public static boolean isNullOrEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * The "name - code" to shown map kept under "pre_currency_json"; empty when nothing is stored.
     */
    public static HashMap<String, Boolean> loadSelectedCurrencies(SharedPreferences preferences) {
        String json = preferences.getString("pre_currency_json", null);
        if (json == null) {
            return new HashMap<>();
        }
        return new Gson().fromJson(json, new TypeToken<HashMap<String, Boolean>>() {
        }.getType());
    }
}
