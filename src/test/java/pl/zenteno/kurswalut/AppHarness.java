package pl.zenteno.kurswalut;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import pl.zenteno.kurswalut.receivers.ActualizationReceiver;

/**
 * What the tests share: the feed stand-in, the app's preferences, going offline, waiting for the
 * app's background tasks.
 */
final class AppHarness {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceStore.getPreferences(app());
    }

    static void serveFeeds() throws Exception {
        NbpFeedServer.start(new File("stubs/feeds"));
    }

    static void goOffline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until condition holds (the app's AsyncTasks run on real threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The first start: serves the feeds, starts MainActivity with nothing saved and waits until
     * the download is saved and shown. The download is held until both fragments stand, as the
     * network's delay does on a device: the loopback feeds are fast enough for the download to
     * write a part of the selection before the calculator reads it.
     */
    static MainActivity firstStart() throws Exception {
        serveFeeds();
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        View spinner = activity.findViewById(R.id.fr_progress_spinner);
        waitFor(() -> prefs().contains("rateValues") && spinner.getVisibility() == View.GONE);
        return activity;
    }

    /** Saves the sample rates the way the background update does. */
    static void downloadRates() throws Exception {
        serveFeeds();
        new ActualizationReceiver().onReceive(app(), new Intent());
        waitFor(() -> prefs().contains("rateValues"));
    }
}
