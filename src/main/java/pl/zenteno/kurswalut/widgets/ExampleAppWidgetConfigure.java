package pl.zenteno.kurswalut.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import pl.zenteno.kurswalut.R;
import pl.zenteno.kurswalut.CurrencyRate;
import pl.zenteno.kurswalut.PreferenceStore;
import pl.zenteno.kurswalut.AppUtils;
import pl.zenteno.kurswalut.AppLog;

/**
 * The configuration screen for the {@link ExampleAppWidgetProvider ExampleAppWidgetProvider} AppWidget.
 */
public class ExampleAppWidgetConfigure extends AppCompatActivity {

    public static final String logTag = AppLog.tagOf(ExampleAppWidgetConfigure.class);
    /**
     * Zero equals AppWidgetManager.INVALID_APPWIDGET_ID, so if the launching intent carries no
     * extras, the id stays invalid and onCreate finishes the activity.
     */
    public int widgetId = 0;
    public ArrayList<CurrencyRate> rates;
    public Spinner currencySpinner, rateSpinner;
    public TextView currencyView, rateView, titleView;
    public LinearLayout saveLayout;
    public ArrayAdapter<String> currencyAdapter, rateAdapter;
    public ArrayList<String> rateLabels;
    public String selectedRate;

    /**
     * Saves the choice, draws the widget once with the values now on screen, and returns RESULT_OK
     * with the widget id. Without the id in the result, the host keeps the placement cancelled.
     */
    public View.OnClickListener saveClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Context context = ExampleAppWidgetConfigure.this;

            // save selection as shared preference
            saveSelection(ExampleAppWidgetConfigure.this, widgetId, currencySpinner.getSelectedItem().toString(), rateSpinner.getSelectedItem().toString());

            // It is the responsibility of the configuration activity to update the app widget
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // The title shown is the rate type label, the value is selectedRate and the currency
            // is the full spinner label. selectedRate may still be null if no rate was found.
            ExampleAppWidgetProvider.updateWidget(context, appWidgetManager, widgetId, rateSpinner.getSelectedItem().toString(), selectedRate, currencySpinner.getSelectedItem().toString(), loadUpdateDate(getApplicationContext()));

            // Make sure we pass back the original appWidgetId
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            setResult(RESULT_OK, resultValue);
            finish();
        }
    };

    // Write the selected currency and rate type to the SharedPreferences object for this widget
    public static void saveSelection(Context context, int appWidgetId, String currency, String rateType) {
        // Keys start with the widget id, e.g. widget 7 stores "7waluta_" and "7kurs_".
        // clearSelection removes these two keys.
        SharedPreferences.Editor prefs = PreferenceStore.getPreferences(context).edit();
        prefs.putString(appWidgetId + "waluta_", currency);
        prefs.putString(appWidgetId + "kurs_", rateType);
        // commit() writes synchronously, so the selection is stored before the widget is redrawn
        // and the activity finishes.
        prefs.commit();
    }

    /**
     * Deletes the preferences that saveSelection wrote for the given appWidgetId.
     */
    public static void clearSelection(Context context, int appWidgetId) {
        // Only the id's own keys: widget 1 leaves "12waluta_" of widget 12 in place.
        SharedPreferences prefs = PreferenceStore.getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Map<String, ?> prefMap = prefs.getAll();
        Set<String> keySet = prefMap.keySet();
        for (String key : keySet) {
            if (key.equals(appWidgetId + "waluta_") || key.equals(appWidgetId + "kurs_")) {
                editor.remove(key);
            }
        }
        // Removals are collected on one editor and written in a single apply().
        editor.apply();
    }

    // Read the saved rate for the given currency and rate type, or null if there is none
    public static String loadRate(Context context, String kursType, String waluta) {
        // The key is the currency followed directly by the rate type, with no separator. The value
        // is not written in this class.
        SharedPreferences prefs = PreferenceStore.getPreferences(context);
        return prefs.getString(waluta + kursType, null);
    }

    // If there is no preference saved, get the default from a resource
    public static String loadCurrency(Context context, int appWidgetId) {
        SharedPreferences prefs = PreferenceStore.getPreferences(context);
        String currency = prefs.getString(appWidgetId + "waluta_", null);
        return (currency != null) ? currency : context.getString(R.string.appwidget_domyslna_waluta);
    }

    /**
     * Falls back to the average-rate label, so a widget that was never configured still has a rate
     * type.
     */
    public static String loadRateType(Context context, int appWidgetId) {
        SharedPreferences prefs = PreferenceStore.getPreferences(context);
        String rateType = prefs.getString(appWidgetId + "kurs_", null);
        return (rateType != null) ? rateType : context.getString(R.string.average_rate_type);
    }

    /**
     * One date is shared by all widgets. It is null until something stores "updateDate".
     */
    public static String loadUpdateDate(Context context) {
        SharedPreferences prefs = PreferenceStore.getPreferences(context);
        return prefs.getString("updateDate", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the result to CANCELED. This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.appwidget_configure);

        // UI initialization and setup
        titleView = findViewById(R.id.appwidget_conf_tytul);
        rateView = findViewById(R.id.appwidget_conf_kurs);
        currencyView = findViewById(R.id.appwidget_conf_waluta);
        rateSpinner = findViewById(R.id.appwidget_conf_spinner_kurs);
        currencySpinner = findViewById(R.id.appwidget_conf_spinner_waluta);

        // Must run before the labels are built, because it fills rates from storage.
        loadRates(getApplicationContext());

        // transforming rates ArrayList<CurrencyRate> into ArrayList<String>
        // for use in currencyAdapter & currencySpinner
        rateLabels = new ArrayList<String>();
        if (!AppUtils.isNullOrEmpty(rates)) {
            for (CurrencyRate rate : rates) {
                // A label is the name, a space, then the code, e.g. "dolar amerykański USD". The
                // listeners take the last three characters ("USD") back out as the code, so codes
                // are assumed to be exactly three letters.
                rateLabels.add(rate.getName() + " " + rate.getCode());
            }
        }

        // setting adapters to spinners
        rateAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.array_rate_type_three_types)));
        rateAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        rateSpinner.setAdapter(rateAdapter);

        // set listeners for the spinners
        rateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String kurs = rateSpinner.getItemAtPosition(position).toString();
                titleView.setText(kurs);
                currencyView.setText(currencySpinner.getSelectedItem().toString());
                String waluta = currencySpinner.getSelectedItem().toString().substring(currencySpinner.getSelectedItem().toString().length() - 3);
                if (kurs.contains("SPRZEDA")) {
                    // we search for the currency of which kurs we need (SPRZEDAŻ)
                    for (CurrencyRate rate : rates) {
                        if (rate.getCode().equals(waluta)) {
                            selectedRate = rate.getSellRate();
                            break;
                        }
                    }
                    // set the rateView to proper value
                    rateView.setText(selectedRate);
                } else if (kurs.contains("KUPN")) {
                    for (CurrencyRate rate : rates) {
                        if (rate.getCode().equals(waluta)) {
                            selectedRate = rate.getBuyRate();
                            break;
                        }
                    }
                    rateView.setText(selectedRate);
                } else {
                    for (CurrencyRate rate : rates) {
                        if (rate.getCode().equals(waluta)) {
                            // When the currency has no average rate, selectedRate is left
                            // unchanged and a non-cancellable dialog is shown. Its OK button moves
                            // the rate spinner back to position 0.
                            if (!(rate.getAverageRate() == null) && !rate.getAverageRate().isEmpty()) {
                                selectedRate = rate.getAverageRate();
                            } else {
                                // ta waluta nie ma takiego kursu
                                AlertDialog.Builder builder = new AlertDialog.Builder(ExampleAppWidgetConfigure.this, R.style.AppCompatAlertDialogStyle);
                                builder.setTitle(ExampleAppWidgetConfigure.this.getString(R.string.dialog_title));
                                builder.setMessage(ExampleAppWidgetConfigure.this.getString(R.string.dialog_content));
                                builder.setCancelable(false).setPositiveButton(ExampleAppWidgetConfigure.this.getString(R.string.ok_caps), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // ustaw domyślny kurs - rateType = 0
                                        rateSpinner.setSelection(0);
                                    }
                                });
                                builder.create().show();
                            }
                            break;
                        }
                    }
                    rateView.setText(selectedRate);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                String currency = currencySpinner.getSelectedItem().toString();
                currency = currency.substring(currency.length() - 3);
                for (CurrencyRate rate : rates) {
                    if (rate.getCode().equals(currency)) {
                        selectedRate = rate.getSellRate();
                        break;
                    }
                }
                rateView.setText(selectedRate);
            }
        });

        currencyAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, rateLabels);
        currencyAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        currencySpinner.setAdapter(currencyAdapter);

        // set listeners for the spinners
        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String kurs = rateSpinner.getSelectedItem().toString();
                titleView.setText(kurs);
                currencyView.setText(currencySpinner.getSelectedItem().toString());
                String waluta = currencySpinner.getSelectedItem().toString().substring(currencySpinner.getSelectedItem().toString().length() - 3);
                if (kurs.contains("SPRZEDA")) {
                    // we search for the currency of which kurs we need (SPRZEDAŻ)
                    for (CurrencyRate rate : rates) {
                        if (rate.getCode().equals(waluta)) {
                            selectedRate = rate.getSellRate();
                            break;
                        }
                    }
                    // set the rateView to proper value
                    rateView.setText(selectedRate);
                } else if (kurs.contains("KUPN")) {
                    for (CurrencyRate rate : rates) {
                        if (rate.getCode().equals(waluta)) {
                            selectedRate = rate.getBuyRate();
                            break;
                        }
                    }
                    rateView.setText(selectedRate);
                } else {
                    // Same average lookup as in the rate-type listener, including the dialog that
                    // resets the rate spinner to position 0 when the average is missing.
                    for (CurrencyRate rate : rates) {
                        if (rate.getCode().equals(waluta)) {
                            if (!(rate.getAverageRate() == null) && !rate.getAverageRate().isEmpty()) {
                                selectedRate = rate.getAverageRate();
                            } else {
                                // ta waluta nie ma takiego kursu
                                AlertDialog.Builder builder = new AlertDialog.Builder(ExampleAppWidgetConfigure.this, R.style.AppCompatAlertDialogStyle);
                                builder.setTitle(ExampleAppWidgetConfigure.this.getString(R.string.dialog_title));
                                builder.setMessage(ExampleAppWidgetConfigure.this.getString(R.string.dialog_content));
                                builder.setCancelable(false)
                                        .setPositiveButton(ExampleAppWidgetConfigure.this.getString(R.string.ok_caps), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // ustaw domyślny kurs - rateType = 0
                                                rateSpinner.setSelection(0);
                                            }
                                        });
                                builder.create().show();
                            }
                            break;
                        }
                    }
                    rateView.setText(selectedRate);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                String currency = currencySpinner.getItemAtPosition(0).toString();
                currency = currency.substring(currency.length() - 3);
                for (CurrencyRate rate : rates) {
                    if (rate.getCode().equals(currency)) {
                        selectedRate = rate.getSellRate();
                        break;
                    }
                }
                rateView.setText(selectedRate);
            }
        });

        saveLayout = findViewById(R.id.appwidget_conf_zapisz);
        saveLayout.setOnClickListener(saveClickListener);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // INVALID_APPWIDGET_ID is the default, so a missing id leads to the finish() below.
            widgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // If they gave us an intent without the widget id, just bail.
            finish();
        }
    }

    /**
     * Loads only while rates is null or empty, so a list that is already loaded is reused. If
     * nothing is stored, an empty list is kept and the activity finishes, so the host gets the
     * RESULT_CANCELED set in onCreate and the user downloads the rates in the app first.
     */
    public final void loadRates(Context context) {
        SharedPreferences prefs = PreferenceStore.getPreferences(context);
        if (AppUtils.isNullOrEmpty(rates)) {
            String jsonRates = prefs.getString("rateValues", null);
            if (jsonRates != null) {
                // The type-token subclass keeps the generic ArrayList<CurrencyRate> type for Gson,
                // which a plain class literal would lose.
                rates = new Gson().fromJson(jsonRates, new TypeToken<ArrayList<CurrencyRate>>() {
                }.getType());
            } else {
                // if shared preferences are not set yet show toast
                // and empty rates
                Toast.makeText(context, R.string.download_curent_rate, Toast.LENGTH_SHORT).show();
                rates = new ArrayList<CurrencyRate>();
                finish();
            }
        }
    }
}
