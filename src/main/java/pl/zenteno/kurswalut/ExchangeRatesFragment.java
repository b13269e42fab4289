/*
 * Shows a table of currency buy, sell and average rates, either restored from SharedPreferences
 * JSON or fetched in two background stages. RateTableCFetchTask downloads one RSS feed, follows
 * its first item's enclosure URL to an XML file, and turns each "pozycja" element into a
 * CurrencyRate. RateTableAFetchTask then reads a second feed whose first item's description holds
 * an HTML table, and copies average rates onto matching codes. The rates are then saved and the
 * table is rebuilt. The stages pass data through shared fields (xmlContent, document, items,
 * rates), so they must run one after the other. A map of selected currencies, edited in
 * AddRemoveCurrencyActivity, filters which rows appear.
 */
package pl.zenteno.kurswalut;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pl.interia.rodo.RodoAppConnector;

public class ExchangeRatesFragment extends Fragment {

    public static final String TAG = AppLog.tagOf(ExchangeRatesFragment.class);

    public Context context;
    public View rootView;
    public TableLayout tableLayout;
    public RelativeLayout refreshLayout, addRemoveLayout, noInternetLayout;
    public TextView updateTimeView;
    public FrameLayout progressSpinner;

    public Document document;
    public NodeList items;
    /**
     * xmlContent holds whichever download finished last: first the table C feed, then the
     * enclosure file, then the table A feed. The parse methods read this field, so each parse must
     * run right after its own download.
     */
    public String xmlContent, rateDescription, updateDate, preCurrencyJson, rateValuesJson;
    public ArrayList<CurrencyRate> rates;
    /**
     * Keys are "name - code" strings mapped to whether that row is shown. An empty map means every
     * rate is shown.
     */
    public HashMap<String, Boolean> selectedCurrencies;

    public Gson gson;
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;

    public RssXmlLoader rateDownloader;
    public EnclosureParser enclosureParser;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public ExchangeRatesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every key this fragment reads or writes lives in this store. saveRatesToPrefs opens it
        // again before writing.
        this.preferences = PreferenceStore.getPreferences(getActivity());
        this.preferencesEditor = this.preferences.edit();
        this.gson = new Gson();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_exchange_rates, container, false);
        this.tableLayout = rootView.findViewById(R.id.table_layout);
        this.refreshLayout = rootView.findViewById(R.id.rl_refresh);
        this.addRemoveLayout = rootView.findViewById(R.id.rl_add_remove_currency_code);
        this.noInternetLayout = rootView.findViewById(R.id.rl_no_inet_placeholder);
        this.updateTimeView = rootView.findViewById(R.id.tv_update_time);
        this.progressSpinner = rootView.findViewById(R.id.fr_progress_spinner);
        this.progressSpinner.setVisibility(View.GONE);
        loadSelectedCurrencies();
        // Saved rates mean a fetch succeeded before. Without them, the add/remove button stays
        // hidden until displayRateTable shows it. When offline, the placeholder replaces the table
        // and the date.
        if (hasSavedRates()) {
            this.updateDate = this.preferences.getString("updateDate", null);
            this.rateValuesJson = this.preferences.getString("rateValues", null);
            // The JSON must have the shape saveRatesToPrefs writes, which is a Gson list of
            // CurrencyRate.
            this.rates = this.gson.fromJson(this.rateValuesJson, new TypeToken<ArrayList<CurrencyRate>>() {
            }.getType());
            displayRateTable();
        } else {
            this.addRemoveLayout.setVisibility(View.GONE);
            if (AppUtils.isOnline(getActivity())) {
                new RateTableCFetchTask().execute();
            } else {
                this.noInternetLayout.setVisibility(View.VISIBLE);
                this.tableLayout.setVisibility(View.GONE);
                this.updateTimeView.setVisibility(View.GONE);
            }
        }
        this.refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackEvent(getContext(), "kurs_walut", "klik", "pobierz_kurs", "kurs_walut_klik_pobierz_kurs");
                onRefreshClick(v);
            }
        });
        this.addRemoveLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                AnalyticsTracker.trackEvent(getContext(), "kurs_walut", "klik", "dodaj_usun_waluty", "kurs_walut_klik_dodaj_usun_waluty");
                onAddRemoveClick(v);
            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 is the request code passed in onAddRemoveClick. If the result carries no Intent, the
        // catch swallows the NullPointerException, and the selection and table stay unchanged.
        if (requestCode == 123) {
            try {
                this.preCurrencyJson = data.getStringExtra("extra_pre_currency_json");
                if (this.preCurrencyJson != null) {
                    this.selectedCurrencies = this.gson.fromJson(this.preCurrencyJson, new TypeToken<HashMap<String, Boolean>>() {
                    }.getType());
                }
                // When no JSON comes back, the old selection is kept and the table is still
                // rebuilt.
                displayRateTable();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    /**
     * Treats the saved rates JSON as the sign of an earlier successful fetch. parseRatesXml uses
     * it to choose between marking every currency shown and adding only new ones.
     */
    public final boolean hasSavedRates() {
        return this.preferences.getString("rateValues", null) != null;
    }

    private void onRefreshClick(View view) {
        if (AppUtils.isOnline(getActivity())) {
            new RateTableCFetchTask().execute();
        } else {
            Toast.makeText(getActivity(), R.string.no_inet_connection, Toast.LENGTH_LONG).show();
        }
    }

    private void onAddRemoveClick(View view) {
        Intent intent = new Intent(getActivity(), AddRemoveCurrencyActivity.class);
        // The request code must match the 123 checked in onActivityResult.
        startActivityForResult(intent, 123);
    }

    /**
     * Rebuilds the whole table from rates. Does nothing while AppUtils.isNullOrEmpty(rates) holds.
     */
    public final void displayRateTable() {
        // The table is emptied and refilled on every call, so calling it again after a selection
        // change does not duplicate rows.
        if (!AppUtils.isNullOrEmpty(this.rates)) {
            this.tableLayout.removeAllViewsInLayout();
            this.tableLayout.setStretchAllColumns(true);

            TableRow trHead = (TableRow) View.inflate(getContext(), R.layout.table_row_header, null);
            this.tableLayout.addView(trHead);

            // Counts the table's children, starting at 1 for the header row. The ad loop compares
            // each fixed position against it.
            int processedRowCount = 1;
            for (CurrencyRate rate : this.rates) {
                TableRow tr = (TableRow) View.inflate(getContext(), R.layout.table_row, null);
                TextView tvCurrencyName = tr.findViewById(R.id.tv_currency);
                TextView tvBuyRate = tr.findViewById(R.id.tv_buy);
                TextView tvSellRate = tr.findViewById(R.id.tv_sell);
                TextView tvAverageRate = tr.findViewById(R.id.tv_average);
                // When the map is non-empty, every rate's "name - code" key must be in it, because
                // the Boolean is unboxed. parseRatesXml adds a key for each currency it parses.
                if (!this.selectedCurrencies.isEmpty()) {
                    boolean value = this.selectedCurrencies.get(rate.getName() + " - " + rate.getCode());
                    if (value) {
                        processedRowCount++;
                        tvCurrencyName.setText(rate.getMultiplier() + " " + rate.getCode());
                        tvBuyRate.setText(rate.getBuyRate());
                        tvSellRate.setText(rate.getSellRate());
                        // A rate keeps a null average when table A gave none for its code, and the
                        // cell then shows "-".
                        tvAverageRate.setText((rate.getAverageRate() != null) ? rate.getAverageRate() : "-");
                        this.tableLayout.addView(tr);
                    }
                } else {
                    processedRowCount++;
                    tvCurrencyName.setText(rate.getMultiplier() + " " + rate.getCode());
                    tvBuyRate.setText(rate.getBuyRate());
                    tvSellRate.setText(rate.getSellRate());
                    tvAverageRate.setText((rate.getAverageRate() != null) ? rate.getAverageRate() : "-");
                    this.tableLayout.addView(tr);
                }
            }
            // Each inserted ad also raises the count, so later positions can come within reach.
            // Example: the header plus 4 shown rates gives a count of 5. Position 3 fits, so an ad
            // goes between the second and third rates and the count becomes 6. Position 8 exceeds
            // 6, so no further ads are added. A position equal to the count appends the ad at the
            // end.
            int[] insertAtPositions = new int[]{3, 8, 13, 18, 23};
            // an ad row goes in at each fixed table index the table has already reached
            for (int position : insertAtPositions) {
                if (position <= processedRowCount) {
                    LinearLayout ll_insert = (LinearLayout) View.inflate(getContext(), R.layout.item_rectangle_ad, null);
                    final LinearLayout ll_rect_ad = ll_insert.findViewById(R.id.rectangle_view);
                    final AdManagerAdView lv_rect_ad = ll_insert.findViewById(R.id.fluid_view);
                    // The ad box stays hidden until onAdLoaded, so an ad that never loads leaves
                    // no empty space.
                    ll_rect_ad.setVisibility(View.GONE);
                    // A single custom key-value pair from RodoAppConnector is attached to each ad
                    // request.
                    final Pair<String, String> dfpTargeting = RodoAppConnector.INSTANCE.getDFPKeyword();
                    lv_rect_ad.loadAd(new AdManagerAdRequest.Builder()
                            .addCustomTargeting(dfpTargeting.first, dfpTargeting.second).build());
                    lv_rect_ad.setAdListener(new AdListener() {
                        @Override public void onAdLoaded() {
                            ll_rect_ad.setVisibility(View.VISIBLE);
                        }
                    });
                    // Inserting at an index pushes later children down, so the count is raised to
                    // keep the next position check in step.
                    this.tableLayout.addView(ll_insert, position);
                    processedRowCount++;
                }
            }

            // Reaching this point means rates exist, so the offline placeholder is hidden and the
            // table, the add/remove button and the date are shown.
            this.noInternetLayout.setVisibility(View.GONE);
            this.tableLayout.setVisibility(View.VISIBLE);
            this.addRemoveLayout.setVisibility(View.VISIBLE);
            // updateDate comes either from preferences in onCreateView or from the most recent
            // saveRatesToPrefs.
            this.updateTimeView.setText(getString(R.string.rate_from_date) + " " + this.updateDate);
            this.updateTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Splits the HTML on "/tr>" into row chunks, turns each chunk into plain text, and strips any
     * leftover "<". Only chunks 1 to 5 are read. In each one, the text after the first "=" is the
     * value, and the three characters ending one place before "=" are the code. Example: with "="
     * at index 6, the code is characters 2 to 4 and the value starts at index 7. Any failure, such
     * as fewer than six chunks, no "=" or a null rates list, ends parsing silently. Averages
     * already set stay, and the rest remain null.
     */
    public final void parseHtmlTable(String html) {
        try {
            String[] htmlTable = html.split("/tr>");
            for (int i = 0; i < htmlTable.length; i++) {
                htmlTable[i] = Html.fromHtml(htmlTable[i]).toString().replace("<", "").trim();
            }
            for (int i = 1; i < 6; i++) {
                int idx_equal_sign = htmlTable[i].indexOf("=") + 1;
                String rateValue = htmlTable[i].substring(idx_equal_sign);
                int begin_currency_label = htmlTable[i].indexOf("=") - 4;
                int end_currency_label = htmlTable[i].indexOf("=") - 1;
                String currencyCode = htmlTable[i].substring(begin_currency_label, end_currency_label);
                // Only the first rate whose code matches, ignoring case, receives the value.
                for (CurrencyRate r : this.rates) {
                    if (currencyCode.equalsIgnoreCase(r.getCode())) {
                        r.setAverageRate(rateValue);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Appends one CurrencyRate per "pozycja" element to rates, which the caller resets first.
     * Without saved rates, every currency is marked shown. Otherwise only currencies missing from
     * the map are added as shown, so entries the user set to false are kept.
     */
    public final void parseRatesXml() {

        this.document = this.rateDownloader.parseXml(this.xmlContent);
        this.document.getDocumentElement().normalize();
        this.items = this.document.getElementsByTagName("pozycja");
        for (int i = 0; i < this.items.getLength(); i++) {
            Element cNodeElement = (Element) this.items.item(i);
            CurrencyRate rate = new CurrencyRate();
            rate.setCode(this.rateDownloader.getTagValue(cNodeElement, "kod_waluty"));
            rate.setBuyRate(this.rateDownloader.getTagValue(cNodeElement, "kurs_kupna"));
            rate.setSellRate(this.rateDownloader.getTagValue(cNodeElement, "kurs_sprzedazy"));
            rate.setMultiplier(this.rateDownloader.getTagValue(cNodeElement, "przelicznik"));
            rate.setName(this.rateDownloader.getTagValue(cNodeElement, "nazwa_waluty"));
            this.rates.add(rate);
            if (!hasSavedRates()) {
                this.selectedCurrencies.put(rate.getName() + " - " + rate.getCode(), true);
                this.preCurrencyJson = this.gson.toJson(this.selectedCurrencies);
                // commit writes synchronously on the background thread and rewrites the whole map
                // once for each currency added.
                this.preferencesEditor.putString("pre_currency_json", this.preCurrencyJson).commit();
            } else {
                if (!this.selectedCurrencies.containsKey(rate.getName() + " - " + rate.getCode())) {
                    // this currency was not present at first exchange rate table parsing
                    this.selectedCurrencies.put(rate.getName() + " - " + rate.getCode(), true);
                    this.preCurrencyJson = this.gson.toJson(this.selectedCurrencies);
                    this.preferencesEditor.putString("pre_currency_json", this.preCurrencyJson).commit();
                }
            }
        }
    }

    /**
     * Re-reads preferences through getActivity, so it needs an attached activity, which
     * RateTableAFetchTask checks. Per-currency values are stored under "name code" plus the
     * rate-type string, as the widget and ActualizationReceiver read them.
     */
    public final void saveRatesToPrefs() {
        this.gson = new Gson();
        this.preferences = PreferenceStore.getPreferences(getActivity());
        this.preferencesEditor = this.preferences.edit();
        if (!AppUtils.isNullOrEmpty(this.rates)) {
            this.rateValuesJson = this.gson.toJson(this.rates);
            this.preferencesEditor.putString("rateValues", this.rateValuesJson).apply();
            // The stored date is the moment of saving, not a date read from either feed.
            this.updateDate = DateTime.now().toString(AppConstants.DATE_FORMATTER);
            this.preferencesEditor.putString("updateDate", this.updateDate).apply();
            for (CurrencyRate rate : this.rates) {
                this.preferencesEditor.putString(rate.getName() + " " + rate.getCode() + getActivity().getString(R.string.buy_rate_type), rate.getBuyRate()).apply();
                this.preferencesEditor.putString(rate.getName() + " " + rate.getCode() + getActivity().getString(R.string.sell_rate_type), rate.getSellRate()).apply();
                this.preferencesEditor.putString(rate.getName() + " " + rate.getCode() + getActivity().getString(R.string.average_rate_type), rate.getAverageRate()).apply();
            }
        }

    }

    /**
     * Parses xmlContent again and reads only the first "item". The result is the HTML string that
     * parseHtmlTable splits.
     */
    public final String fetchRateDescription() {
        this.document = this.rateDownloader.parseXml(this.xmlContent);
        this.document.getDocumentElement().normalize();
        this.items = this.document.getElementsByTagName("item");
        Element cNodeElement = (Element) this.items.item(0);
        return this.rateDownloader.getTagValue(cNodeElement, "description");
    }

    /**
     * Like fetchRateDescription, this uses only the first "item". The url attribute of its
     * "enclosure" goes through a new EnclosureParser, kept in enclosureParser, and getUrl's result
     * is the address downloaded next.
     */
    public final String fetchEnclosureUrl() {
        this.document = this.rateDownloader.parseXml(this.xmlContent);
        this.document.getDocumentElement().normalize();
        this.items = this.document.getElementsByTagName("item");
        Element cNodeElement = (Element) this.items.item(0);

        (enclosureParser = new EnclosureParser()).parse(this.rateDownloader.getAttributeValue(cNodeElement, "enclosure", "url"));
        return enclosureParser.getUrl();
    }

    /**
     * With nothing saved, the map starts empty, which displayRateTable treats as showing every
     * rate.
     */
    public final void loadSelectedCurrencies() {
        this.preCurrencyJson = this.preferences.getString("pre_currency_json", null);
        if (this.preCurrencyJson != null) {
            this.selectedCurrencies = this.gson.fromJson(this.preCurrencyJson, new TypeToken<HashMap<String, Boolean>>() {
            }.getType());
        } else {
            this.selectedCurrencies = new HashMap<>();
        }
    }

    /**
     * First stage, started from onCreateView or a refresh click when online. doInBackground calls
     * getString, so the fragment must still be attached while it runs. It replaces rates only when
     * both downloads return content.
     */
    public class RateTableCFetchTask extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Stays visible across both stages. The stage that ends the chain hides it.
            progressSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        public Void doInBackground(Void... voids) {
            rateDownloader = new RssXmlLoader();
            // Every download in both stages passes ISO-8859-2 as the charset.
            xmlContent = rateDownloader.loadXml(getString(R.string.nbp_rss_url_tabelaC), "ISO-8859-2");
            if (xmlContent != null) {
                String enclosureUrl = fetchEnclosureUrl();
                xmlContent = rateDownloader.loadXml(enclosureUrl, "ISO-8859-2");
                // The linked rates file can fail to download too; then rates stays as it was.
                if (xmlContent != null) {
                    rates = new ArrayList<>();
                    parseRatesXml();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (xmlContent != null && !AppUtils.isNullOrEmpty(rates) && getActivity() != null) {
                // Table A only adds average rates to currencies just parsed from table C, so it
                // runs only when both of C's downloads gave rates, and only while the fragment is
                // attached, since it reads its address with getString.
                new RateTableAFetchTask().execute(); // when parsed Table C proceed with Table A
            } else {
                // Nothing new to save or show: the saved rates and their date stay as they were.
                progressSpinner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Second stage, started only from RateTableCFetchTask.onPostExecute. It reuses that task's
     * rateDownloader and fills averages into the rates list that task just built.
     */
    public class RateTableAFetchTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... voids) {
            // If this download fails, onPostExecute still saves and shows the rates, just without
            // averages.
            xmlContent = rateDownloader.loadXml(getString(R.string.nbp_rss_url_tabelaA), "ISO-8859-2");
            if (xmlContent != null) {
                rateDescription = fetchRateDescription();
                parseHtmlTable(rateDescription);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // saveRatesToPrefs and displayRateTable need the activity, so when detached the rates
            // are neither saved nor shown.
            if (getActivity() != null) {
                saveRatesToPrefs();
                displayRateTable();
            }
            progressSpinner.setVisibility(View.GONE);
        }
    }

}
