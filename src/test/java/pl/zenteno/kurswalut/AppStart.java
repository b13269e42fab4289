package pl.zenteno.kurswalut;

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
        MainActivity activity = AppHarness.firstStart();
        System.out.println(((TextView) activity.findViewById(R.id.tv_update_time)).getText());
        System.out.println("waluta | kupno | sprzedaż | średni");
        for (String row : RatesScreenTest.rows(activity)) {
            System.out.println(row.replace("|", " | "));
        }
    }
}
