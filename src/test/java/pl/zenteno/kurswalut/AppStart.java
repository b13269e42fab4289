package pl.zenteno.kurswalut;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): Robolectric hosts MainActivity, the feed stand-in serves the sample feeds;
 * prints what the rates screen shows. Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHarness.serveFeeds();
        MainActivity activity = AppHarness.startMain();
        View spinner = activity.findViewById(R.id.fr_progress_spinner);
        AppHarness.waitFor(() -> AppHarness.prefs().contains("rateValues") && spinner.getVisibility() == View.GONE);
        System.out.println(((TextView) activity.findViewById(R.id.tv_update_time)).getText());
        System.out.println("waluta | kupno | sprzedaż | średni");
        for (String row : RatesScreenTest.rows(activity)) {
            System.out.println(row.replace("|", " | "));
        }
    }
}
