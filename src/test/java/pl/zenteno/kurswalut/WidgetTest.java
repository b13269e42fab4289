/*
 * Robolectric tests for the home screen widget and its configuration activity, with rates from
 * AppHarness.downloadRates. The activity shows the stored rate for the chosen currency and rate
 * type. Saving writes both under the widget id followed by waluta_ or kurs_, redraws that widget,
 * returns RESULT_OK with the id and finishes; with no widget id or no rates the activity finishes
 * cancelled. The provider draws a widget with no choice as the euro average, opens MainActivity on
 * a tap and, on deletion, removes only that widget's keys.
 */
package pl.zenteno.kurswalut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zenteno.kurswalut.AppHarness.app;
import static pl.zenteno.kurswalut.AppHarness.prefs;
import static pl.zenteno.kurswalut.CalculatorTest.select;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.zenteno.kurswalut.widgets.ExampleAppWidgetConfigure;
import pl.zenteno.kurswalut.widgets.ExampleAppWidgetProvider;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    static ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app()));
    }

    static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /**
     * Runs the activity through setup() (create, start, resume) with the widget id as an extra, so
     * its layout and spinners are live.
     */
    static ExampleAppWidgetConfigure configure(int widgetId) {
        Intent intent = new Intent(app(), ExampleAppWidgetConfigure.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(ExampleAppWidgetConfigure.class, intent).setup().get();
    }

    @Test
    public void configurationShowsTheStoredRateAndSavesTheChoice() throws Exception {
        AppHarness.downloadRates();
        int widgetId = widgets().createWidget(ExampleAppWidgetProvider.class, R.layout.appwidget_provider);
        ExampleAppWidgetConfigure activity = configure(widgetId);
        select(activity.currencySpinner, "euro EUR");
        select(activity.rateSpinner, "ŚREDNI");
        // The view shows the stored string unchanged, leading space included.
        assertEquals(" 4,2990", activity.rateView.getText().toString());
        select(activity.rateSpinner, "KUPNO");
        // Changing either spinner refreshes the view: the buy rate stays chosen while the currency
        // switches to CHF.
        select(activity.currencySpinner, "frank szwajcarski CHF");
        assertEquals("4,5010", activity.rateView.getText().toString());

        activity.saveLayout.performClick();
        assertEquals("frank szwajcarski CHF", prefs().getString(widgetId + "waluta_", null));
        assertEquals("KUPNO", prefs().getString(widgetId + "kurs_", null));
        // getViewFor returns the widget as last drawn, so these checks show that saving redrew it.
        View widget = widgets().getViewFor(widgetId);
        assertEquals("4,5010", text(widget, R.id.appwidget_text_kurs));
        assertEquals("frank szwajcarski CHF", text(widget, R.id.appwidget_text_waluta));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The -1 default makes a missing id extra fail the check.
        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void averageOfACurrencyWithoutOneOpensTheDialog() throws Exception {
        AppHarness.downloadRates();
        ExampleAppWidgetConfigure activity = configure(widgets().createWidget(ExampleAppWidgetProvider.class, R.layout.appwidget_provider));
        select(activity.rateSpinner, "ŚREDNI");
        // The average comes first, then a currency that has none; that pair is what opens the
        // dialog.
        select(activity.currencySpinner, "dolar australijski AUD");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button left queued on the main looper before the checks; accepting moves
        // the rate spinner to its first entry and shows that AUD rate.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.rateSpinner.getSelectedItemPosition());
        assertEquals("2,6352", activity.rateView.getText().toString());
    }

    @Test
    public void configurationWithoutAWidgetIdOrRatesFinishesCancelled() {
        // A finished activity goes no further than onCreate on a device (no window, no layout).
        Intent withId = new Intent(app(), ExampleAppWidgetConfigure.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                widgets().createWidget(ExampleAppWidgetProvider.class, R.layout.appwidget_provider));
        // With no rates downloaded yet, the activity shows the download toast and finishes
        // cancelled even though it has a widget id.
        ExampleAppWidgetConfigure beforeRates = Robolectric.buildActivity(ExampleAppWidgetConfigure.class, withId).create().get();
        assertEquals(app().getString(R.string.download_curent_rate), ShadowToast.getTextOfLatestToast());
        assertTrue(beforeRates.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(beforeRates).getResultCode());

        // No widget id extra at all also finishes cancelled.
        ExampleAppWidgetConfigure activity = Robolectric.buildActivity(ExampleAppWidgetConfigure.class).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void widgetsAreDrawnWithTheirChoiceAndOpenTheApp() throws Exception {
        AppHarness.downloadRates();
        int[] ids = widgets().createWidgets(ExampleAppWidgetProvider.class, R.layout.appwidget_provider, 2);
        // The widgets are drawn on creation, and one with no saved choice falls back to the euro
        // average.
        View unconfigured = widgets().getViewFor(ids[0]);
        assertEquals("ŚREDNI", text(unconfigured, R.id.appwidget_text_tytul));
        assertEquals("euro EUR", text(unconfigured, R.id.appwidget_text_waluta));
        assertEquals(" 4,2990", text(unconfigured, R.id.appwidget_text_kurs));

        // saveSelection writes the same keys as the save button, without the activity; onUpdate
        // then redraws every id passed.
        ExampleAppWidgetConfigure.saveSelection(app(), ids[1], "dolar amerykański USD", "SPRZEDAŻ");
        new ExampleAppWidgetProvider().onUpdate(app(), AppWidgetManager.getInstance(app()), ids);
        View configured = widgets().getViewFor(ids[1]);
        assertEquals("4,0268", text(configured, R.id.appwidget_text_kurs));

        // A tap on the widget's layout starts MainActivity.
        configured.findViewById(R.id.appwidget_ll).performClick();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        // Appends a digit to the id (for example, 7 becomes 72), so this widget's keys begin with
        // the same characters as the deleted one's; onDeleted must leave them.
        int longerId = Integer.parseInt(ids[1] + "2");
        ExampleAppWidgetConfigure.saveSelection(app(), longerId, "euro EUR", "KUPNO");
        new ExampleAppWidgetProvider().onDeleted(app(), new int[]{ids[1]});
        assertFalse(prefs().contains(ids[1] + "waluta_") || prefs().contains(ids[1] + "kurs_"));
        assertEquals("euro EUR", prefs().getString(longerId + "waluta_", null));
    }
}
