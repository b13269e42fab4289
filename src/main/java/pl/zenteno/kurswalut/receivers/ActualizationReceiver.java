/*
 * Downloads currency rates in two chained background steps when the broadcast arrives and the
 * device is online, then stores them and refreshes the home-screen widgets. onReceive keeps the
 * context, preferences editor, Gson instance and current currency selection in fields that both
 * tasks read after it returns. TableCDownloadTask reads the first feed, follows the enclosure URL
 * of its first item and turns each "pozycja" element into a CurrencyRate with buy and sell rates.
 * TableAFetchTask runs only if that list is non-empty; it reuses the same loader to read a second
 * feed whose HTML description supplies average rates for matching codes. Rates are saved and
 * widgets notified only when the second task ends without an exception.
 */
package pl.zenteno.kurswalut.receivers;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Html;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pl.zenteno.kurswalut.AppConstants;
import pl.zenteno.kurswalut.AppLog;
import pl.zenteno.kurswalut.AppUtils;
import pl.zenteno.kurswalut.CurrencyRate;
import pl.zenteno.kurswalut.EnclosureParser;
import pl.zenteno.kurswalut.PreferenceStore;
import pl.zenteno.kurswalut.R;
import pl.zenteno.kurswalut.RssXmlLoader;
import pl.zenteno.kurswalut.widgets.ExampleAppWidgetProvider;

public class ActualizationReceiver extends BroadcastReceiver {
    private static final String TAG = AppLog.tagOf(ActualizationReceiver.class);
    /**
     * Assigned in onReceive and read later by both AsyncTasks, so it must be set before the first
     * task starts.
     */
    private Context context;

    /**
     * Created in TableCDownloadTask and reused by TableAFetchTask, which therefore depends on the
     * first task having run.
     */
    private RssXmlLoader xmlLoader;
    /**
     * Holds whichever XML text was loaded most recently; each load overwrites it before the
     * matching parse method reads it.
     */
    private String xmlSource;
    private Document document;
    private NodeList itemNodes;
    private String rateTableHtml;
    private ArrayList<CurrencyRate> rates;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Gson gson;
    private String ratesJson;
    private String updateDate;
    private HashMap<String, Boolean> selectedCurrencies;
    private String preCurrencyJson;
    private EnclosureParser enclosureParser;

    public static String getTag() {
        return TAG;
    }

    @Override
    public void onReceive(Context receivedContext, Intent intent) {
        AppLog.debug(getTag(), "onReceive");

        context = receivedContext;

        gson = new Gson();
        preferences = PreferenceStore.getPreferences(receivedContext);
        editor = preferences.edit();
        // Loaded here so parseRatesXml can add newly seen currencies to the stored selection.
        selectedCurrencies = AppUtils.loadSelectedCurrencies(preferences);

        // When offline the broadcast does nothing, and no retry is scheduled here.
        if (AppUtils.isOnline(context)) {
            new TableCDownloadTask().execute();
        }
    }

    private class TableCDownloadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            xmlLoader = new RssXmlLoader();

            xmlSource = xmlLoader.loadXml(context.getString(R.string.nbp_rss_url_tabelaC), "ISO-8859-2");

            if (xmlSource != null) {
                // The first feed only points to the data: its first item's enclosure URL names the
                // XML file that holds the actual table.
                String enclosureUrl = readEnclosureUrl();
                try {
                    xmlSource = xmlLoader.loadXml(enclosureUrl, "ISO-8859-2");
                    rates = new ArrayList<>();
                    parseRatesXml();
                } catch (NullPointerException e) {
                    AppLog.warn(getTag(), "NullPointerException, getXmlFromUrl");
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A null or empty list stops the chain, so nothing is saved and the widgets are not
            // updated.
            if (!AppUtils.isNullOrEmpty(rates)) {
                new TableAFetchTask().execute();
            }
        }


    }

    private class TableAFetchTask extends AsyncTask<Void, Void, Void> {

        /**
         * Set only by exceptions from readDescription, since parseRateTable catches its own. If
         * the feed fails to load, failed stays false and the rates from the first task are still
         * saved without average rates.
         */
        boolean failed = false;

        @Override
        protected Void doInBackground(Void... params) {
            // Runs after the first task's onPostExecute, so rates is already filled when
            // parseRateTable matches codes against it.
            xmlSource = xmlLoader.loadXml(context.getString(R.string.nbp_rss_url_tabelaA), "ISO-8859-2");

            if (xmlSource != null) {
                try {
                    rateTableHtml = readDescription();
                    parseRateTable(rateTableHtml);
                } catch (Exception e) {
                    failed = true;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!failed) {
                saveRates();
                sendWidgetUpdate(context);
            }
        }
    }

    /**
     * True once saveRates has written the "rateValues" JSON at least once.
     */
    private boolean hasSavedRates() {
        String ratesJson = preferences.getString("rateValues", null);
        return ratesJson != null;
    }

    private void parseRateTable(String rateTableValues) {
        try {
            // Splitting on "/tr>" leaves a stray "<" at the end of each chunk; fromHtml strips the
            // remaining tags and the replace removes that "<".
            String[] rows = rateTableValues.split("/tr>");
            for (int i = 0; i < rows.length; i++) {
                rows[i] = Html.fromHtml(rows[i]).toString().replace("<", "").trim();
            }

            // Rows 1-5 read "... CODE = rate"; the three-letter code ends one character before '='
            for (int i = 1; i < 6; i++) {
                String row = rows[i];
                // Example: for "1 USD = 4,0000" the '=' is at index 6, so code is substring(2, 5)
                // = "USD" and value is " 4,0000" with its leading space kept. The value goes to
                // the first CurrencyRate whose code matches ignoring case; codes with no match are
                // skipped.
                String value = row.substring(row.indexOf("=") + 1);
                String code = rows[i].substring(rows[i].indexOf("=") - 4, rows[i].indexOf("=") - 1);
                for (CurrencyRate cr : rates) {
                    if (code.equalsIgnoreCase(cr.getCode())) {
                        cr.setAverageRate(value);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Builds one CurrencyRate per "pozycja" element and registers its "name - code" key in the
     * currency selection, the key every reader of the selection uses.
     */
    private void parseRatesXml() {
        document = xmlLoader.parseXml(xmlSource);
        document.getDocumentElement().normalize();
        itemNodes = document.getElementsByTagName("pozycja");
        for (int position = 0; position < itemNodes.getLength(); position++) {
            Element element = (Element) itemNodes.item(position);
            CurrencyRate rate = new CurrencyRate();
            rate.setCode(xmlLoader.getTagValue(element, "kod_waluty"));
            rate.setBuyRate(xmlLoader.getTagValue(element, "kurs_kupna"));
            rate.setSellRate(xmlLoader.getTagValue(element, "kurs_sprzedazy"));
            rate.setMultiplier(xmlLoader.getTagValue(element, "przelicznik"));
            rate.setName(xmlLoader.getTagValue(element, "nazwa_waluty"));
            rates.add(rate);

            // Before any rates have been saved, every parsed currency is marked selected.
            // Afterwards only keys not yet present are added, so an existing entry keeps its
            // value, including false. Each change is committed synchronously right away.
            if (!hasSavedRates()) {
                selectedCurrencies.put(rate.getName() + " - " + rate.getCode(), true);
                preCurrencyJson = gson.toJson(selectedCurrencies);
                editor.putString("pre_currency_json", preCurrencyJson);
                editor.commit();
            } else {
                if (!selectedCurrencies.containsKey(rate.getName() + " - " + rate.getCode())) {
                    selectedCurrencies.put(rate.getName() + " - " + rate.getCode(), true);
                    preCurrencyJson = gson.toJson(selectedCurrencies);
                    editor.putString("pre_currency_json", preCurrencyJson);
                    editor.commit();
                }
            }
        }
    }

    /**
     * Returns the description of the first "item" in the second feed, the HTML table that
     * parseRateTable reads.
     */
    private String readDescription() {
        document = xmlLoader.parseXml(xmlSource);
        document.getDocumentElement().normalize();
        itemNodes = document.getElementsByTagName("item");
        Element element = (Element) itemNodes.item(0);

        return xmlLoader.getTagValue(element, "description");

    }

    /**
     * Passes the first item's enclosure "url" attribute through EnclosureParser and returns the
     * URL it extracts.
     */
    private String readEnclosureUrl() {
        document = xmlLoader.parseXml(xmlSource);
        document.getDocumentElement().normalize();
        itemNodes = document.getElementsByTagName("item");
        Element element = (Element) itemNodes.item(0);

        enclosureParser = new EnclosureParser();
        enclosureParser.parse(xmlLoader.getAttributeValue(element, "enclosure", "url"));

        return enclosureParser.getUrl();

    }

    private void saveRates() {
        if (!AppUtils.isNullOrEmpty(rates)) {
            // "rateValues" is also the flag that hasSavedRates checks, and "updateDate" is what
            // InternetReceiver parses with the same formatter to decide when to schedule updates.
            ratesJson = gson.toJson(rates);
            editor.putString("rateValues", ratesJson);

            updateDate = DateTime.now().toString(AppConstants.DATE_FORMATTER);
            editor.putString("updateDate", updateDate);
            editor.commit();

            // Each rate is also stored under its own key: "name code" followed by the rate-type
            // string. Name and code are separated by a space, not the " - " used in the selection
            // keys.
            for (CurrencyRate cr : rates) {
                editor.putString(cr.getName() + " " + cr.getCode() + context.getString(R.string.buy_rate_type), cr.getBuyRate()).apply();
                editor.putString(cr.getName() + " " + cr.getCode() + context.getString(R.string.sell_rate_type), cr.getSellRate()).apply();
                editor.putString(cr.getName() + " " + cr.getCode() + context.getString(R.string.average_rate_type), cr.getAverageRate()).apply();
            }
        }
    }

    private void sendWidgetUpdate(Context context) {
        // Broadcasts the standard widget-update action with the ids of every placed
        // ExampleAppWidgetProvider widget, so the provider receives an update request covering all
        // of them.
        Intent intent = new Intent(context, ExampleAppWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, ExampleAppWidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

}
