/*
 * Robolectric tests for the update receivers, each starting from empty preferences. A background
 * update must store every rate, the currency JSON and a parseable updateDate, then broadcast a
 * widget update; offline it stores and sends nothing. InternetReceiver, handed a connectivity
 * change, must arm a repeating alarm aimed at ActualizationReceiver only when all of these hold:
 * actualization_period is set, the device is online, and updateDate is missing or old enough for
 * that period.
 */
package pl.zenteno.kurswalut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zenteno.kurswalut.AppHarness.app;
import static pl.zenteno.kurswalut.AppHarness.prefs;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import pl.zenteno.kurswalut.receivers.ActualizationReceiver;
import pl.zenteno.kurswalut.receivers.InternetReceiver;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    /**
     * Hands InternetReceiver a connectivity-change intent directly, then returns the next alarm
     * the shadow AlarmManager holds, or null when none was scheduled, which the tests read as
     * nothing armed.
     */
    static ShadowAlarmManager.ScheduledAlarm alarmAfterConnecting() {
        new InternetReceiver().onReceive(app(), new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    @Test
    public void backgroundUpdateSavesTheRatesAndUpdatesTheWidgets() throws Exception {
        AppHarness.downloadRates();
        // Keys join the currency name to the rate type; the average is expected with a leading
        // space, the buy rate without one.
        assertEquals(" 4,2990", prefs().getString("euro EUR" + "ŚREDNI", null));
        assertEquals("2,5400", prefs().getString("jen (Japonia) JPY" + "KUPNO", null));
        assertTrue(prefs().getString("pre_currency_json", "").contains("\"jen (Japonia) - JPY\":true"));
        assertNotNull(AppConstants.DATE_FORMATTER.parseDateTime(prefs().getString("updateDate", null)));
        Intent update = shadowOf(app()).getBroadcastIntents().get(0);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
    }

    @Test
    public void backgroundUpdateOfflineChangesNothing() {
        AppHarness.goOffline();
        new ActualizationReceiver().onReceive(app(), new Intent());
        // Runs what onReceive left queued on the main looper, so the empty checks come after any
        // posted work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs().getAll().isEmpty());
        assertTrue(shadowOf(app()).getBroadcastIntents().isEmpty());
    }

    @Test
    public void connectingArmsTheUpdateAlarmWhenAnUpdateIsDue() {
        prefs().edit().putInt("actualization_period", 1).commit();
        ShadowAlarmManager.ScheduledAlarm alarm = alarmAfterConnecting();
        // Period index 1 with no updateDate counts as due, and the alarm repeats every PERIODS[1].
        assertEquals(AppConstants.PERIODS[1], alarm.getIntervalMs());
        assertEquals(ActualizationReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void connectingArmsNothingWhenOffUpToDateOrOffline() {
        assertNull(alarmAfterConnecting());

        // Sixty-one minutes keeps the date past an hour old; with period index 2 that still arms
        // nothing.
        String anHourAgo = DateTime.now().minusMinutes(61).toString(AppConstants.DATE_FORMATTER);
        prefs().edit().putInt("actualization_period", 2).putString("updateDate", anHourAgo).commit();
        assertNull(alarmAfterConnecting());

        // The updateDate from the step above is kept, so being offline is the only difference from
        // the last test, which does arm the alarm.
        prefs().edit().putInt("actualization_period", 1).commit();
        AppHarness.goOffline();
        assertNull(alarmAfterConnecting());
    }

    @Test
    public void connectingArmsTheAlarmWhenTheLastUpdateIsAPeriodOld() {
        String anHourAgo = DateTime.now().minusMinutes(61).toString(AppConstants.DATE_FORMATTER);
        prefs().edit().putInt("actualization_period", 1).putString("updateDate", anHourAgo).commit();
        assertFalse(alarmAfterConnecting() == null);
    }
}
