package pl.zenteno.kurswalut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pl.zenteno.kurswalut.AppHarness.prefs;
import static pl.zenteno.kurswalut.AppHarness.waitFor;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RatesScreenTest {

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
        AppHarness.serveFeeds();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View spinner = activity.findViewById(R.id.fr_progress_spinner);
        waitFor(() -> prefs().contains("rateValues") && spinner.getVisibility() == View.GONE);

        List<String> rows = rows(activity);
        assertEquals(13, rows.size());
        assertEquals("1 USD|3,9470|4,0268| 3,9870", rows.get(0));
        assertEquals("1 AUD|2,5830|2,6352|-", rows.get(1));
        assertEquals("100 JPY|2,5400|2,5914| 2,5657", rows.get(7));
        String date = prefs().getString("updateDate", null);
        assertEquals("Kurs z dnia " + date, ((TextView) activity.findViewById(R.id.tv_update_time)).getText().toString());
        assertEquals("4,3420", prefs().getString("euro EUR" + "SPRZEDAŻ", null));
        assertTrue(prefs().getString("pre_currency_json", "").contains("\"euro - EUR\":true"));
    }
}
