/*
 * Converts an amount between PLN and other currencies using rates stored as JSON in shared
 * preferences. onCreateView loads the rates and fills both currency spinners with one list: the
 * codes from the saved selection map plus PLN, or a resource array when that map is empty. It then
 * restores saved positions and wires listeners; each spinner change records its currency or rate
 * type and calls computeRates, which fills fromRate and toRate. The calculate button runs
 * validateInput, ensureRatesLoaded and computeConversion in that order, because each step leaves
 * in fields what the next one reads. PLN is the base currency, with rate 1 in computeRates.
 */
package pl.zenteno.kurswalut;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main currency calculation fragment
 */
public class CalculatorFragment extends Fragment {

    public static final String TAG = AppLog.tagOf(CalculatorFragment.class);
    /**
     * Set by validateInput from the input text, then scaled in place by computeConversion, so it
     * holds a fresh value only right after validation.
     */
    public double amount;
    public String fromCurrency;
    public String toCurrency;
    /**
     * Filled by computeRates from the chosen rate column; computeConversion treats each one as the
     * PLN value of that currency's multiplier units.
     */
    public double fromRate;
    public double toRate;
    public LinearLayout calculateButton;
    public EditText amountInput;
    public TextView outputView;
    public List<String> currencyCodes;
    public Spinner toSpinner;
    public Spinner fromSpinner;
    public Spinner rateTypeSpinner;
    public DecimalFormat decimalFormat;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public ArrayList<CurrencyRate> rates;
    public HashMap<String, Boolean> availableRates;
    public ArrayAdapter<String> currencyAdapter;
    public ArrayAdapter<String> toAdapter;
    public ArrayAdapter<String> rateTypeAdapter;
    /**
     * Position in the rate type spinner: 0 sell, 1 buy, 2 average, matching the cases in
     * computeRates.
     */
    public int selectedRateType;

    public CalculatorFragment() {
        // Three decimals with an optional integer part, so 430 prints as "430.000" and 0.5 as
        // ".500", using the default locale's separator.
        this.decimalFormat = new DecimalFormat("#.000");
        this.selectedRateType = 0;
        // EUR to PLN with zero rates holds only until the spinner listeners report their first
        // selection and run computeRates.
        this.fromCurrency = "EUR";
        this.toCurrency = "PLN";
        this.toRate = 0.0;
        this.fromRate = 0.0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened here because onCreateView reads the preferences before anything else uses them.
        prefs = PreferenceStore.getPreferences(getActivity());
        prefsEditor = prefs.edit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_calculator, container, false);
        fromSpinner = view.findViewById(R.id.sp_from);
        toSpinner = view.findViewById(R.id.sp_to);
        rateTypeSpinner = view.findViewById(R.id.sp_kurs);

        amountInput = view.findViewById(R.id.et_amount);
        outputView = view.findViewById(R.id.tv_output);

        calculateButton = view.findViewById(R.id.rl_count);

        // Rates are cached as a Gson JSON list of CurrencyRate under "rateValues". Without that
        // key the list starts empty and the user is asked to download rates.
        String rateJson = prefs.getString(
                "rateValues", null);
        if (rateJson != null) {
            rates = new Gson().fromJson(rateJson,
                    new TypeToken<ArrayList<CurrencyRate>>() {
                    }.getType());
        } else {
            rates = new ArrayList<>();
            Toast.makeText(getActivity(), R.string.download_curent_rate,
                    Toast.LENGTH_LONG).show();

        }


        availableRates = AppUtils.loadSelectedCurrencies(prefs);
        if (!availableRates.isEmpty()) {
            currencyCodes = new ArrayList<>();
            for (Map.Entry<String, Boolean> entry : availableRates.entrySet()) {
                // Takes the last three characters of each key as the code, so a key ending in
                // "USD" gives "USD". Map order decides the spinner order.
                String currencyCode = entry.getKey().substring(entry.getKey().length() - 3);
                currencyCodes.add(currencyCode);
            }
            // PLN is added by hand because it is the base currency, and computeRates gives it a
            // fixed rate of 1 instead of looking it up.
            this.currencyCodes.add("PLN");

            currencyAdapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.spinner_item, currencyCodes);
        } else {
            this.currencyCodes = new ArrayList<>(
                    Arrays.asList(getActivity().getResources().getStringArray(
                            R.array.currency_codes_array)));
            currencyCodes = Arrays.asList(getActivity().getResources().getStringArray(R.array.currency_codes_array));

            currencyAdapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.spinner_item, currencyCodes);
        }

        currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fromSpinner.setAdapter(currencyAdapter);
        // Both spinners share one adapter, so they always offer the same currencies and saved
        // positions index the same list.
        toAdapter = currencyAdapter;
        toSpinner.setAdapter(toAdapter);

        // Restores the saved positions before any selection listener is attached; the listeners
        // then take the restored currencies on the first layout.
        restoreSpinnerSelections();

        rateTypeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                Arrays.asList(getActivity().getResources().getStringArray(R.array.array_rate_type_three_types)));
        rateTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        rateTypeSpinner.setAdapter(rateTypeAdapter);

        rateTypeSpinner.setSelected(false);
        // The rate type is not persisted; each new view starts at the first entry (sell).
        rateTypeSpinner.setSelection(0, true);

        rateTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

                AnalyticsTracker.trackEvent(getContext(),"kalkulator","klik", "kurs","kalkulator_klik_kurs");
                // Stores the type before recomputing, since the currency listeners also pass
                // selectedRateType to computeRates.
                selectedRateType = position;
                computeRates(fromCurrency, toCurrency, selectedRateType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // With nothing selected, sell rates are used.
                selectedRateType = 0;
                computeRates(fromCurrency, toCurrency, selectedRateType);
            }
        });


        fromSpinner.setSelected(false);


        fromSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {


                AnalyticsTracker.trackEvent(getContext(),"kalkulator","klik","przelicz_z", "kalkulator_klik_przelicz_z");

                fromCurrency = fromSpinner.getItemAtPosition(position).toString();
                // commit() writes the position synchronously; restoreSpinnerSelections reads it
                // back the next time the view is created.
                prefsEditor.putInt(
                        "pref_calc_from",
                        position).commit();
                computeRates(fromCurrency, toCurrency, selectedRateType);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // Falls back to the first list item; this fallback is not saved.
                fromCurrency = fromSpinner.getItemAtPosition(0).toString();
                computeRates(fromCurrency, toCurrency, selectedRateType);
            }

        });

        toSpinner.setSelected(false);


        toSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

                AnalyticsTracker.trackEvent( getContext(), "kalkulator","klik", "przelicz_na", "kalkulator_klik_przelicz_na");
                toCurrency = toSpinner.getItemAtPosition(position).toString();
                prefsEditor.putInt(
                        "pref_calc_to",
                        position).commit();
                computeRates(fromCurrency, toCurrency, selectedRateType);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                toCurrency = toSpinner.getItemAtPosition(0).toString();
                computeRates(fromCurrency, toCurrency, selectedRateType);

            }

        });

        calculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AnalyticsTracker.trackEvent(getContext(),"kalkulator","klik","oblicz", "kalkulator_klik_oblicz");

                // Besides rejecting bad input, validation stores the parsed amount that
                // computeConversion reads.
                if (!validateInput()) {
                    return;
                }
                //we need rates to be set
                ensureRatesLoaded();
                // An empty list at this point means no rates were ever saved, so the result is
                // left unchanged.
                if(rates.isEmpty())return; // nothing to convert without rates
                // The target rate goes first, matching the (rate, reverseRate) order in
                // computeConversion.
                double result = computeConversion(toRate, fromRate);
                outputView.setText(decimalFormat.format(result) + " " +
                        toCurrency);
            }

        });

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    if(before==0  && start==0)  //text inserted at the start without replacing anything
                        AnalyticsTracker.trackEvent(getContext(),"kalkulator","klik", "kwota", "kalkulator_klik_kwota");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        return view;
    }

    /**
     * Rejects equal currencies before looking at the amount. A comma is read as the decimal
     * separator, as in the stored rates, so "1,5" is 1.5; text that is still no number, like ".",
     * is rejected like an empty amount.
     */
    public final boolean validateInput() {

        String amountStr = amountInput.getText().toString().trim();

        // Equal currencies are rejected before the amount is read, so the toast about them wins
        // over the one about an empty amount.
        if (toCurrency.equals(fromCurrency)) {
            Toast.makeText(getActivity(), R.string.choose_other_currency,
                    Toast.LENGTH_SHORT).show();
            return false;

        }

        if (amountStr.matches("") || amountStr.length() == 0) {

            Toast.makeText(getActivity(), R.string.fill_all_fields,
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        try {
            // The parsed value goes into the amount field, not a local, because computeConversion
            // takes it from there.
            amount = Double.parseDouble(amountStr.replace(',', '.'));
        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), R.string.fill_all_fields,
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;

    }

    /**
     * Picks each side's rate from the chosen column: sell for 0, buy for 1, average for 2, with
     * PLN fixed at 1. Stored rates use a comma, so "4,3215" becomes 4.3215. If several entries
     * share a code, the last one wins. If none matches, the field keeps its previous value, and
     * for type 2 that side counts as missing.
     */
    public final void computeRates(String from, String to, int rateType) {
        boolean fromRateSet = false;
        boolean toRateSet = false;
        if (to.equals("PLN")) {
            toRate = 1;
            toRateSet = true;
        } else {
            for (CurrencyRate item : rates) {
                if (item.getCode().equals(to)) {
                    switch (rateType) {

                        case 0://Sprzedaż
                            toRate = Double.parseDouble(item.getSellRate().replace(
                                    ',', '.'));
                            break;

                        case 1://Kupno
                            toRate = Double.parseDouble(item.getBuyRate().replace(
                                    ',', '.'));
                            break;

                        case 2://Średnio
                            // An average can be null or empty in the stored data. That side then
                            // gets rate 0 and is marked missing, which triggers the dialog below.
                            if (item.getAverageRate() != null && !item.getAverageRate().isEmpty()) {
                                toRate = Double.parseDouble(item.getAverageRate().replace(
                                        ',', '.'));
                                toRateSet = true;
                            } else {
                                toRate = 0;
                                toRateSet = false;
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        }

        if (!from.equals("PLN")) {
            for (CurrencyRate item : rates) {
                if (item.getCode().equals(from)) {

                    switch (rateType) {

                        case 0://Sprzedaż
                            fromRate = Double.parseDouble(item.getSellRate().replace(
                                    ',', '.'));
                            break;

                        case 1://Kupno
                            fromRate = Double.parseDouble(item.getBuyRate().replace(
                                    ',', '.'));
                            break;

                        case 2://Średnio
                            if (item.getAverageRate() != null && !item.getAverageRate().isEmpty()) {
                                fromRate = Double.parseDouble(item.getAverageRate().replace(
                                        ',', '.'));
                                fromRateSet = true;
                            } else {
                                fromRate = 0;
                                fromRateSet = false;
                            }
                            break;

                    }
                }
            }

        } else {
            fromRate = 1;
            fromRateSet = true;
        }
        //ustal typ kursu, tjkw. średniego nie ma to pokaż alert

        if (rateType == 2) {
            if (fromRateSet && toRateSet) {
                AppLog.debug(TAG,"average is supported, toRate: " + toRate + ", fromRate: " + fromRate);
            } else {
                showRateTypeDialog();
                AppLog.warn(TAG,"nie ma średniego, ustaw spinner na SPRZEDAZ");
            }
        }
    }

    /**
     * Scales amount by the target multiplier, divides by the source multiplier, then converts
     * through PLN. For example, 10 USD (multiplier 1, rate 4.0) to HUF (multiplier 100, rate 1.1)
     * gives 10×100/1 = 1000, then 1000×4.0/1.1 ≈ 3636.364. Because amount is changed in place,
     * validateInput must run before each call.
     */
    public final double computeConversion(double rate, double reverseRate) {

        double result;
        if (!toCurrency.equals("PLN")) {//multiply by the target currency's unit

            for (CurrencyRate aRates : rates) {
                if (aRates.getCode().equals(
                        toCurrency)) {
                    // Multipliers are strings parsed with Integer.valueOf, so a non-numeric one
                    // throws NumberFormatException.
                    amount = amount
                            * Integer.valueOf(aRates.getMultiplier());

                }

            }

        }

        if (!fromCurrency.equals("PLN")) {//divide by the source currency's unit
            for (CurrencyRate aRates : rates) {
                if (aRates.getCode().equals(
                        fromCurrency)) {
                    amount = amount
                            / Integer.valueOf(aRates.getMultiplier());

                }
            }
        }
        // With PLN as the source, only the target rate is needed: 1000 PLN to JPY at 2.8 per 100
        // becomes 1000×100/2.8 ≈ 35714.286.
        if (fromCurrency.equals("PLN")) {//devide by toRate
            result = amount / rate;

        } else if (toCurrency.equals("PLN")) {//multile by fromRate
            result = amount * reverseRate;
        } else {

            result = (amount * reverseRate) / rate;
        }
        return result;
    }


    public final void ensureRatesLoaded() {
        // Reloads from prefs only while the list is empty, and then works the rates out again.
        // A non-empty list is never refreshed here.
        if (AppUtils.isNullOrEmpty(rates)) {
                String rateJson = prefs.getString("rateValues", null);
                if (rateJson != null) {
                    rates = new Gson().fromJson(rateJson,
                            new TypeToken<ArrayList<CurrencyRate>>() {
                            }.getType());
                    // Rates are recomputed right after loading, because fromRate and toRate were
                    // computed against the empty list.
                    computeRates(fromCurrency, toCurrency, selectedRateType);
                } else {
                    Toast.makeText(getActivity(), R.string.download_curent_rate,
                            Toast.LENGTH_SHORT).show();
                    rates = new ArrayList<>();
                }
        }
    }

    /**
     * Runs before the listeners are attached, so the restored positions become the currencies
     * those listeners report first. Any exception while reading or applying a saved position, such
     * as a non-int value under the key, falls back to the first item.
     */
    public final void restoreSpinnerSelections(){
        int toPosition = 13;
        try {
            toPosition = prefs.getInt("pref_calc_to", 13);

            toSpinner.setSelection(toPosition);
        } catch (Exception e) {

            toSpinner.setSelection(0);
        }

        int fromPosition = 7;
        try {
            fromPosition = prefs.getInt("pref_calc_from", 7);

            fromSpinner.setSelection(fromPosition);
        } catch (Exception e) {

            fromSpinner.setSelection(0);
        }

    }

    /**
     * The dialog cannot be cancelled, so only OK closes it. OK moves the spinner off the average
     * entry to position 0, which fires the rate type listener and recomputes with sell rates.
     */
    public final void showRateTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getString(R.string.dialog_title));
        builder.setMessage(getString(R.string.dialog_content));
        builder.setCancelable(false)
                .setPositiveButton(getString(R.string.ok_caps),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {

                                rateTypeSpinner.setSelection(0);
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();


    }
}
