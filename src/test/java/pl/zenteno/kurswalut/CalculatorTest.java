package pl.zenteno.kurswalut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zenteno.kurswalut.AppHarness.prefs;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    static CalculatorFragment calculator() {
        return calculator(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    static CalculatorFragment calculator(MainActivity activity) {
        return (CalculatorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frag_calculator);
    }

    static void select(Spinner spinner, String item) {
        @SuppressWarnings("unchecked")
        int position = ((ArrayAdapter<String>) spinner.getAdapter()).getPosition(item);
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String calculate(CalculatorFragment calculator, String amount) {
        calculator.amountInput.setText(amount);
        calculator.calculateButton.performClick();
        return calculator.outputView.getText().toString();
    }

    @Test
    public void convertsWithTheRatesAndMultipliersOfBothCurrencies() throws Exception {
        CalculatorFragment calculator = calculator(AppHarness.firstStart());
        assertEquals(14, calculator.fromSpinner.getCount());
        assertEquals("434.200 PLN", calculate(calculator, "100"));
        assertEquals("2.171 PLN", calculate(calculator, "0,5"));
        select(calculator.toSpinner, "JPY");
        assertEquals("16755.422 JPY", calculate(calculator, "100"));

        select(calculator.rateTypeSpinner, calculator.getString(R.string.average_rate_type));
        select(calculator.toSpinner, "PLN");
        assertEquals("429.900 PLN", calculate(calculator, "100"));
    }

    @Test
    public void sameCurrencyOrNoAmountIsRejectedWithAMessage() throws Exception {
        AppHarness.downloadRates();
        CalculatorFragment calculator = calculator();
        select(calculator.fromSpinner, "USD");
        select(calculator.toSpinner, "USD");
        assertEquals("", calculate(calculator, "100"));
        assertEquals(calculator.getString(R.string.choose_other_currency), ShadowToast.getTextOfLatestToast());

        select(calculator.toSpinner, "PLN");
        assertEquals("", calculate(calculator, ","));
        assertEquals(calculator.getString(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast());
        assertEquals("", calculate(calculator, "  "));
        assertEquals(calculator.getString(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void averageOfACurrencyWithoutOneOpensTheDialogThatResetsToSell() throws Exception {
        AppHarness.downloadRates();
        CalculatorFragment calculator = calculator();
        select(calculator.fromSpinner, "AUD");
        select(calculator.rateTypeSpinner, calculator.getString(R.string.average_rate_type));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, calculator.rateTypeSpinner.getSelectedItemPosition());
        assertEquals(0, calculator.selectedRateType);
    }

    @Test
    public void spinnerPositionsAreSavedAndRestored() throws Exception {
        AppHarness.downloadRates();
        CalculatorFragment calculator = calculator();
        select(calculator.fromSpinner, "GBP");
        select(calculator.toSpinner, "CHF");
        int from = calculator.fromSpinner.getSelectedItemPosition();
        assertEquals(from, prefs().getInt("pref_calc_from", -1));

        CalculatorFragment again = calculator();
        assertEquals("GBP", again.fromSpinner.getSelectedItem());
        assertEquals("CHF", again.toSpinner.getSelectedItem());
    }

    @Test
    public void withoutSavedRatesTheFixedCodesStartAtEuroToZloty() {
        AppHarness.goOffline();
        CalculatorFragment calculator = calculator();
        assertEquals(14, calculator.fromSpinner.getCount());
        assertEquals("EUR", calculator.fromSpinner.getSelectedItem());
        assertEquals("PLN", calculator.toSpinner.getSelectedItem());
        assertEquals(calculator.getString(R.string.download_curent_rate), ShadowToast.getTextOfLatestToast());
        assertFalse(calculate(calculator, "10").contains("PLN"));
    }
}
