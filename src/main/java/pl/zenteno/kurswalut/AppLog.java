package pl.zenteno.kurswalut;

import android.util.Log;

/**
 * The app's one logger.
 */
public final class AppLog {

    public static String tagOf(Class<?> cls) {
        return tagOf(cls.getSimpleName());
    }

    public static String tagOf(String name) {
        return "kurswalut." + name;
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
