/*
 * Decides, when a broadcast arrives and the device is online, whether to start the periodic rate
 * update. The stored "actualization_period" index selects an interval from AppConstants.PERIODS,
 * and 0 means updates are off. If no "updateDate" is stored, or at least one interval has passed
 * since it, a repeating alarm is set that broadcasts to ActualizationReceiver, starting
 * immediately.
 */
package pl.zenteno.kurswalut.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;

import org.joda.time.DateTime;

import pl.zenteno.kurswalut.AppConstants;
import pl.zenteno.kurswalut.AppLog;
import pl.zenteno.kurswalut.AppUtils;
import pl.zenteno.kurswalut.PreferenceStore;

public class InternetReceiver extends BroadcastReceiver {
    private static final String TAG = AppLog.tagOf(InternetReceiver.class);
    private SharedPreferences preferences;

    @Override
    public void onReceive(Context receivedContext, Intent intent) {
        AppLog.debug(TAG, "onReceiver");
        String updateDate;
        long nextUpdateTime;
        int period;
        if (AppUtils.isOnline(receivedContext)) {
            AppLog.debug(TAG, "onReceiver internet");
            preferences = PreferenceStore.getPreferences(receivedContext);

            // The index must be a valid position in AppConstants.PERIODS; 0 returns before
            // anything else is read or scheduled.
            period = preferences.getInt("actualization_period", 0);
            if (period == 0)
                return;
            updateDate = preferences.getString("updateDate", null);
            nextUpdateTime = -1;
            if( updateDate != null) {
                // If the stored date cannot be parsed, the current time is used instead, so the
                // check below sees almost no elapsed time.
                DateTime previousUpdate = DateTime.now();
                try {
                    previousUpdate = AppConstants.DATE_FORMATTER.parseDateTime(updateDate);
                } catch (Exception e) {
                    AppLog.error(TAG, "parseDateTime (" + updateDate + ")  exception:", e);
                }
                nextUpdateTime = previousUpdate.getMillis();
            }

            Calendar calendarNow = Calendar.getInstance();
            long now = calendarNow.getTimeInMillis();
            // Example: with the last update three hours ago and a one-hour interval, the elapsed
            // time is at least one interval, so the alarm is scheduled; with thirty minutes
            // elapsed it would not be.
            if (nextUpdateTime == -1 || (now - nextUpdateTime >= AppConstants.PERIODS[period])) {
                scheduleAlarm(receivedContext, AppConstants.PERIODS[period]);
            }
        } else {
            AppLog.info(TAG, "onReceiver no internet");
        }
    }

    private void scheduleAlarm(Context receivedContext, long period) {
        AlarmManager alarmManager = (AlarmManager) receivedContext.getSystemService(Context.ALARM_SERVICE);

        Intent serviceIntent = new Intent(receivedContext, ActualizationReceiver.class);
        // Cancels any alarm holding an equal PendingIntent (same receiver, request code 0), so
        // scheduling again replaces the earlier alarm instead of adding a second one.
        alarmManager.cancel(PendingIntent.getBroadcast(receivedContext, 0, serviceIntent, AppUtils.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)));

        // A zero period leaves only the cancellation.
        if (period == 0) {
            return;
        }

        Calendar cal = Calendar.getInstance();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(receivedContext, 0, serviceIntent, AppUtils.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        // The first trigger time is now, so ActualizationReceiver fires right away and then
        // repeats every period milliseconds.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), period, pendingIntent);

    }

}
