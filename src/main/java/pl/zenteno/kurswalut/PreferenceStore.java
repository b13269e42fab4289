package pl.zenteno.kurswalut;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore {

    /**
     * The app's preferences, shared by the screens, the widget, the receivers and SmartPush.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
