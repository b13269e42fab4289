package pl.zenteno.kurswalut.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import pl.zenteno.kurswalut.MainActivity;
import pl.zenteno.kurswalut.R;
import pl.zenteno.kurswalut.AppUtils;
import pl.zenteno.kurswalut.AppLog;

/**
 * Implementation of App Widget functionality.
 */
public class ExampleAppWidgetProvider extends AppWidgetProvider {

    public static final String logTag = AppLog.tagOf(ExampleAppWidgetProvider.class);

    /**
     * kurs may be null when nothing is stored for that currency and rate type. The title is the
     * rate type label.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String tytul, String kurs, String waluta, String data) {

        // Construct the RemoteViews object
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.appwidget_provider);
        widgetView.setTextViewText(R.id.appwidget_text_tytul, tytul);

        if (kurs == null) {
            AppLog.debug(logTag, "kurs == null");
        } else {
            AppLog.debug(logTag, "kurs != null");
        }

        // A null kurs is passed through, and the TextView shows it as empty text.
        widgetView.setTextViewText(R.id.appwidget_text_kurs, kurs);
        widgetView.setTextViewText(R.id.appwidget_text_waluta, waluta);

        // Click on widget
        Intent intent = new Intent(context, MainActivity.class);
        // Request code 0 and an identical intent give every widget the same PendingIntent, which
        // opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, AppUtils.pendingIntentFlags(0));
        widgetView.setOnClickPendingIntent(R.id.appwidget_ll, pendingIntent);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, widgetView);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // When the user deletes the widget, delete the preference associated with it.
        for (int appWidgetId : appWidgetIds) {
            // Removes each deleted widget's own stored currency and rate type keys.
            ExampleAppWidgetConfigure.clearSelection(context, appWidgetId);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        AppLog.debug(logTag, "onUpdate");

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Currency and rate type come first because together they form the key loadRate reads.
            // Widgets without a saved choice get the resource defaults.
            String waluta = ExampleAppWidgetConfigure.loadCurrency(context, appWidgetId);
            String tytul = ExampleAppWidgetConfigure.loadRateType(context, appWidgetId);
            String kurs = ExampleAppWidgetConfigure.loadRate(context, tytul, waluta);
            String data = ExampleAppWidgetConfigure.loadUpdateDate(context);
            updateWidget(context, appWidgetManager, appWidgetId, tytul, kurs, waluta, data);
        }
    }
}
