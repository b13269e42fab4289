/*
 * Lets the user choose which currencies are switched on. It loads a label-to-boolean map stored as
 * JSON under "pre_currency_json" and shows one checkbox row per entry. Each toggle updates the map
 * and, for the thirteen known codes, sends an analytics event. Pressing the save area writes the
 * map back as JSON, returns it in the "extra_pre_currency_json" extra with RESULT_OK, and closes
 * the screen. Toggles live only in memory until save is pressed, so leaving any other way discards
 * them.
 */
package pl.zenteno.kurswalut;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class AddRemoveCurrencyActivity extends AppCompatActivity {

    public LinearLayout checkboxContainer;
    public LinearLayout saveLayout;
    /**
     * Keys are the row labels shown to the user, and values say whether each currency is on.
     * loadPreferences fills the map, and the checkbox listeners edit it in place.
     */
    public Map<String, Boolean> selectedCurrencies;
    public SharedPreferences preferences;
    public Gson gson;
    public SharedPreferences.Editor editor;
    /**
     * The JSON last read from preferences, overwritten by the save handler with the JSON it
     * writes.
     */
    public String preCurrencyJson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity's hashCode serves as the screen id passed to AnalyticsTracker here and in
        // onPause and onResume.
        AnalyticsTracker.screenCreated(this.hashCode());
        setContentView(R.layout.activity_add_remove_currency);

        checkboxContainer = findViewById(R.id.ll_with_currency_checkboxes);
        saveLayout = findViewById(R.id.rl_save);
        // Must run before the loop below, which reads selectedCurrencies without a null check.
        loadPreferences();

        if (!selectedCurrencies.isEmpty()) {
            // Rows appear in the HashMap's iteration order, so the on-screen list is neither
            // sorted nor in stored order.
            for (Map.Entry<String, Boolean> entry : selectedCurrencies.entrySet()) {
                View currencyCheckboxView = getLayoutInflater().inflate(R.layout.view_single_currency_checkbox, null);
                CheckBox checkBox = currencyCheckboxView.findViewById(R.id.check_box);
                checkBox.setChecked(entry.getValue());
                TextView currencyNameTextView = currencyCheckboxView.findViewById(R.id.tv_currency_name);
                currencyNameTextView.setText(entry.getKey());
                // The listener captures this row's map entry, so a toggle writes straight into
                // selectedCurrencies.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Each key must contain "-" with the currency code right after it. For
                        // example, label "X - USD" splits to " USD" and trims to "USD", while a
                        // label with no hyphen throws ArrayIndexOutOfBoundsException.
                        String currency = entry.getKey().split("-")[1].trim();
                        // Only the thirteen codes below send events. Any other code skips the
                        // switch and just updates the map.
                        switch (currency) {
                            case "AUD":
                                if (isChecked)
                                    AnalyticsTracker.trackEvent(AddRemoveCurrencyActivity.this, "waluty_wybor", "switch", "AUD_wlacz", "waluty_wybor_switch_AUD_wlacz");
                                else
                                    AnalyticsTracker.trackEvent(AddRemoveCurrencyActivity.this, "waluty_wybor", "switch", "AUD_wylacz", "waluty_wybor_switch_AUD_wylacz");
                                break;
                            case "XDR":
                                if (isChecked)
                                    AnalyticsTracker.trackEvent(AddRemoveCurrencyActivity.this, "waluty_wybor", "switch", "XDR_wlacz", "waluty_wybor_switch_XDR_wlacz");
                                else
                                    AnalyticsTracker.trackEvent(AddRemoveCurrencyActivity.this, "waluty_wybor", "switch", "XDR_wylacz", "waluty_wybor_switch_XDR_wylacz");
                                break;
                            case "JPY":
                                if (isChecked)
                                    AnalyticsTracker.trackEvent(AddRemoveCurrencyActivity.this, "waluty_wybor", "switch", "JPY_wlacz", "waluty_wybor_switch_JPY_wlacz");
                                else
                                    AnalyticsTracker.trackEvent(AddRemoveCurrencyActivity.this, "waluty_wybor", "switch", "JPY_wylacz", "waluty_wybor_switch_JPY_wylacz");
                                break;
                            case "GBP":
                                if (isChecked)
                                    AnalyticsTracker.trackEvent(AddRemoveCurrencyActivity.this, "waluty_wybor", "switch", "GBP_wlacz", "waluty_wybor_switch_GBP_wlacz");
                                else
                                    AnalyticsTracker.trackEvent(AddRemoveCurrencyActivity.this, "waluty_wybor", "switch", "GBP_wylacz", "waluty_wybor_switch_GBP_wylacz");
                                break;
                            case "EUR":
                                if (isChecked)
                                    AnalyticsTracker.trackEvent(AddRemoveCurrencyActivity.this, "waluty_wybor", "switch", "EUR_wlacz", "waluty_wybor_switch_EUR_wlacz");
                                else
                                    AnalyticsTracker.trackEvent(AddRemoveCurrencyActivity.this, "waluty_wybor", "switch", "EUR_wylacz", "waluty_wybor_switch_EUR_wylacz");
                                break;
                            case "DKK":
                                if (isChecked)
                                    AnalyticsTracker.trackEvent(AddRemoveCurrencyActivity.this, "waluty_wybor", "switch", "DKK_wlacz", "waluty_wybor_switch_DKK_wlacz");
                                else
                                    AnalyticsTracker.trackEvent(AddRemoveCurrencyActivity.this, "waluty_wybor", "switch", "DKK_wylacz", "waluty_wybor_switch_DKK_wylacz");
                                break;
                            case "USD":
                                if (isChecked)
                                    AnalyticsTracker.trackEvent(AddRemoveCurrencyActivity.this, "waluty_wybor", "switch", "USD_wlacz", "waluty_wybor_switch_USD_wlacz");
                                else
                                    AnalyticsTracker.trackEvent(AddRemoveCurrencyActivity.this, "waluty_wybor", "switch", "USD_wylacz", "waluty_wybor_switch_USD_wylacz");
                                break;
                            case "SEK":
                                if (isChecked)
                                    AnalyticsTracker.trackEvent(AddRemoveCurrencyActivity.this, "waluty_wybor", "switch", "SEK_wlacz", "waluty_wybor_switch_SEK_wlacz");
                                else
                                    AnalyticsTracker.trackEvent(AddRemoveCurrencyActivity.this, "waluty_wybor", "switch", "SEK_wylacz", "waluty_wybor_switch_SEK_wylacz");
                                break;
                            case "CHF":
                                if (isChecked)
                                    AnalyticsTracker.trackEvent(AddRemoveCurrencyActivity.this, "waluty_wybor", "switch", "CHF_wlacz", "waluty_wybor_switch_CHF_wlacz");
                                else
                                    AnalyticsTracker.trackEvent(AddRemoveCurrencyActivity.this, "waluty_wybor", "switch", "CHF_wylacz", "waluty_wybor_switch_CHF_wylacz");
                                break;
                            case "NOK":
                                if (isChecked)
                                    AnalyticsTracker.trackEvent(AddRemoveCurrencyActivity.this, "waluty_wybor", "switch", "NOK_wlacz", "waluty_wybor_switch_NOK_wlacz");
                                else
                                    AnalyticsTracker.trackEvent(AddRemoveCurrencyActivity.this, "waluty_wybor", "switch", "NOK_wylacz", "waluty_wybor_switch_NOK_wylacz");
                                break;
                            case "CAD":
                                if (isChecked)
                                    AnalyticsTracker.trackEvent(AddRemoveCurrencyActivity.this, "waluty_wybor", "switch", "CAD_wlacz", "waluty_wybor_switch_CAD_wlacz");
                                else
                                    AnalyticsTracker.trackEvent(AddRemoveCurrencyActivity.this, "waluty_wybor", "switch", "CAD_wylacz", "waluty_wybor_switch_CAD_wylacz");
                                break;
                            case "HUF":
                                if (isChecked)
                                    AnalyticsTracker.trackEvent(AddRemoveCurrencyActivity.this, "waluty_wybor", "switch", "HUF_wlacz", "waluty_wybor_switch_HUF_wlacz");
                                else
                                    AnalyticsTracker.trackEvent(AddRemoveCurrencyActivity.this, "waluty_wybor", "switch", "HUF_wylacz", "waluty_wybor_switch_HUF_wylacz");
                                break;
                            case "CZK":
                                if (isChecked)
                                    AnalyticsTracker.trackEvent(AddRemoveCurrencyActivity.this, "waluty_wybor", "switch", "CZK_wlacz", "waluty_wybor_switch_CZK_wlacz");
                                else
                                    AnalyticsTracker.trackEvent(AddRemoveCurrencyActivity.this, "waluty_wybor", "switch", "CZK_wylacz", "waluty_wybor_switch_CZK_wylacz");
                                break;
                        }
                        // Runs for every toggle, tracked or not. setValue on a HashMap entry
                        // changes the map itself, so the save handler sees the new state.
                        entry.setValue(isChecked);
                    }
                });
                checkboxContainer.addView(currencyCheckboxView);
            }
        }

        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackEvent(AddRemoveCurrencyActivity.this, "waluty_wybor", "switch", "zapisz_ustawienia", "waluty_wybor_klik_zapisz_ustawienia");
                Intent intent = new Intent(AddRemoveCurrencyActivity.this, MainActivity.class);
                // An empty map is neither saved nor attached to the intent, so the caller still
                // gets RESULT_OK but with no currency extra.
                if (selectedCurrencies != null && !selectedCurrencies.isEmpty()) {
                    editor = preferences.edit();
                    preCurrencyJson = gson.toJson(selectedCurrencies);
                    // apply() writes the preference asynchronously. The same JSON string is also
                    // put on the result intent.
                    editor.putString("pre_currency_json", preCurrencyJson).apply();
                    intent.putExtra("extra_pre_currency_json", preCurrencyJson);
                }

                // The result is set before onBackPressed closes the activity, so it is delivered
                // with RESULT_OK.
                setResult(RESULT_OK, intent);
                onBackPressed();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsTracker.screenPaused(this.hashCode());
        // Analytics events are dispatched each time the screen pauses.
        AnalyticsTracker.dispatch(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.screenResumed(this.hashCode());
    }

    /**
     * Fills preferences, gson and selectedCurrencies. With no stored JSON the map is empty and
     * onCreate adds no rows; otherwise Gson parses the JSON into a HashMap from label to Boolean.
     */
    public final void loadPreferences() {
        preferences = PreferenceStore.getPreferences(getApplicationContext());
        gson = new Gson();
        preCurrencyJson = preferences.getString("pre_currency_json", null);
        if (preCurrencyJson != null) {
            Type type = new TypeToken<HashMap<String, Boolean>>() {
            }.getType();
            selectedCurrencies = gson.fromJson(preCurrencyJson, type);
        } else {
            selectedCurrencies = new HashMap<>();
        }
    }
}
