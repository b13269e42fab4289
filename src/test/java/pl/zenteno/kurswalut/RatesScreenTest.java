/*
 * Robolectric tests of the rates screen. They cover the first download of tables C and A, the
 * offline placeholder, display of saved rates, manual refresh, failed downloads, leaving during a
 * download, choosing currencies and header font style. The network is shaped through AppHarness, a
 * replaced ProxySelector or a held AsyncTask executor, and results are read from the table as text
 * through rows(). Whatever global selector or executor a test replaces is restored in finally, so
 * later tests see the normal feeds.
 */
package pl.zenteno.kurswalut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zenteno.kurswalut.AppHarness.prefs;
import static pl.zenteno.kurswalut.AppHarness.waitFor;

import android.os.Looper;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RatesScreenTest {

    /**
     * Flattens each data row into its cell texts joined by "|". Index 0 is the header row and is
     * skipped, and children that are not TableRows are ignored. For example, the USD row reads "1
     * USD|3,9470|4,0268| 3,9870".
     */
    static List<String> rows(MainActivity activity) {
        TableLayout table = activity.findViewById(R.id.table_layout);
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < table.getChildCount(); i++) {
            if (table.getChildAt(i) instanceof TableRow) {
                TableRow row = (TableRow) table.getChildAt(i);
                StringBuilder line = new StringBuilder();
                for (int c = 0; c < row.getChildCount(); c++) {
                    line.append(c == 0 ? "" : "|").append(((TextView) row.getChildAt(c)).getText());
                }
                rows.add(line.toString());
            }
        }
        return rows;
    }

    @Test
    public void firstStartDownloadsTablesCAndAAndShowsThem() throws Exception {
        MainActivity activity = AppHarness.firstStart();

        List<String> rows = rows(activity);
        // One row per currency, 13 in all.
        assertEquals(13, rows.size());
        // Rates use a comma decimal point and four places. A value in the last column carries a
        // leading space, while AUD shows "-" there.
        assertEquals("1 USD|3,9470|4,0268| 3,9870", rows.get(0));
        assertEquals("1 AUD|2,5830|2,6352|-", rows.get(1));
        // JPY is quoted per 100 units.
        assertEquals("100 JPY|2,5400|2,5914| 2,5657", rows.get(7));
        String date = prefs().getString("updateDate", null);
        // The label is built from the saved updateDate.
        assertEquals("Kurs z dnia " + date, ((TextView) activity.findViewById(R.id.tv_update_time)).getText().toString());
        // A sell rate is saved under the currency's name, then its code, then "SPRZEDAŻ".
        assertEquals("4,3420", prefs().getString("euro EUR" + "SPRZEDAŻ", null));
        // On first start every currency is stored as shown (true) in pre_currency_json.
        assertTrue(prefs().getString("pre_currency_json", "").contains("\"euro - EUR\":true"));
    }

    @Test
    public void offlineWithNothingSavedShowsThePlaceholder() {
        AppHarness.goOffline();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_no_inet_placeholder).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.table_layout).getVisibility());
        assertFalse(prefs().contains("rateValues"));
    }

    @Test
    public void savedRatesAreShownWithoutADownload() throws Exception {
        AppHarness.downloadRates();
        AppHarness.goOffline();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(13, rows(activity).size());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_no_inet_placeholder).getVisibility());
    }

    @Test
    public void refreshDownloadsAgainOnlineAndToastsOffline() throws Exception {
        AppHarness.serveFeeds();
        // An empty saved list counts as saved data, so the screen starts with no rows and no
        // download.
        prefs().edit().putString("rateValues", "[]").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, rows(activity).size());

        activity.findViewById(R.id.rl_refresh).performClick();
        // The download runs in the background, so the test polls until all 13 rows appear.
        waitFor(() -> rows(activity).size() == 13);

        AppHarness.goOffline();
        activity.findViewById(R.id.rl_refresh).performClick();
        // An offline refresh only shows the no-connection toast.
        assertEquals(activity.getString(R.string.no_inet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedDownloadHidesTheSpinnerAndKeepsWhatWasSaved() throws Exception {
        AppHarness.downloadRates();
        // A distinct saved date lets the test detect whether a failed refresh overwrote it.
        prefs().edit().putString("updateDate", "01.12.2026 10:00").commit();
        ProxySelector feeds = ProxySelector.getDefault();
        List<String> reachable = new ArrayList<>();
        // A URI whose path ends with an entry in reachable goes through the original selector. Any
        // other URI throws, which fails its connection. reachable starts empty, so at first every
        // feed fails.
        ProxySelector.setDefault(new ProxySelector() {
            @Override public List<Proxy> select(URI uri) {
                if (reachable.stream().anyMatch(uri.getPath()::endsWith)) {
                    return feeds.select(uri);
                }
                throw new UncheckedIOException(new IOException("unreachable"));
            }
            @Override public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            // a refresh whose table C can't be had keeps the saved rates and their date
            MainActivity refreshed = Robolectric.buildActivity(MainActivity.class).setup().get();
            refreshed.findViewById(R.id.rl_refresh).performClick();
            View spinner = refreshed.findViewById(R.id.fr_progress_spinner);
            // The spinner must be hidden even after a failed download.
            waitFor(() -> spinner.getVisibility() == View.GONE);
            assertEquals("01.12.2026 10:00", prefs().getString("updateDate", null));
            assertEquals(13, rows(refreshed).size());

            // a first start whose linked rates file can't be had ends with nothing saved
            prefs().edit().clear().commit();
            reachable.add("TabelaC.xml");
            MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
            View firstSpinner = first.findViewById(R.id.fr_progress_spinner);
            waitFor(() -> firstSpinner.getVisibility() == View.GONE);
            assertFalse(prefs().contains("rateValues"));
        } finally {
            ProxySelector.setDefault(feeds);
        }
    }

    @Test
    public void leavingWhileTheDownloadRunsStopsAtTheDetachedFragment() throws Exception {
        AppHarness.serveFeeds();
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is held in a list instead of being run, so the test chooses when each
        // background step executes.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            // left while table A downloads: its result reaches the detached fragment
            ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
            // Runs table C's background work. Idling the looper delivers its result, which queues
            // table A. A's work is then run, and the activity is destroyed before A's result
            // reaches the fragment.
            held.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
            held.remove(0).run();
            left.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();

            // left while table C downloads: table A is not started for the detached fragment
            left = Robolectric.buildActivity(MainActivity.class).setup();
            // Only table C runs, and the activity is destroyed before its result arrives. The
            // detached fragment must then not queue table A, so the list ends empty.
            held.remove(0).run();
            left.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(held.isEmpty());
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    @Test
    public void chosenCurrenciesAreSavedAndFilterTheTable() throws Exception {
        AppHarness.downloadRates();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_add_remove_currency_code).performClick();
        // The choice screen is started for a result, and its request intent is reused to launch
        // it.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        AddRemoveCurrencyActivity choice = Robolectric.buildActivity(AddRemoveCurrencyActivity.class, request).setup().get();

        LinearLayout boxes = choice.findViewById(R.id.ll_with_currency_checkboxes);
        // There is one checkbox per currency.
        assertEquals(13, boxes.getChildCount());
        for (int i = 0; i < boxes.getChildCount(); i++) {
            View box = boxes.getChildAt(i);
            String name = ((TextView) box.findViewById(R.id.tv_currency_name)).getText().toString();
            if (name.endsWith("USD") || name.endsWith("JPY")) {
                ((CheckBox) box.findViewById(R.id.check_box)).setChecked(false);
            }
        }
        choice.findViewById(R.id.rl_save).performClick();
        assertTrue(choice.isFinishing());
        Intent result = shadowOf(choice).getResultIntent();
        // The result JSON marks each unchecked currency false and matches what was saved to prefs.
        assertTrue(result.getStringExtra("extra_pre_currency_json").contains("\"dolar amerykański - USD\":false"));
        assertEquals(result.getStringExtra("extra_pre_currency_json"), prefs().getString("pre_currency_json", null));

        // Delivering the result filters the table: 13 currencies minus USD and JPY leaves 11 rows.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        List<String> rows = rows(main);
        assertEquals(11, rows.size());
        assertFalse(rows.toString().contains("USD") || rows.toString().contains("JPY"));
    }

    @Test
    public void textViewRobotoAppliesItsStyleAttribute() throws Exception {
        AppHarness.downloadRates();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TableLayout table = activity.findViewById(R.id.table_layout);
        Typeface header = ((TextView) ((TableRow) table.getChildAt(0)).getChildAt(0)).getTypeface();
        Typeface row = ((TextView) ((TableRow) table.getChildAt(1)).getChildAt(0)).getTypeface();
        // The header cell is bold and data cells are normal.
        assertEquals(Typeface.BOLD, header.getStyle());
        assertEquals(Typeface.NORMAL, row.getStyle());
    }
}
