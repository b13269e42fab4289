/*
 * Robolectric tests for the push integration. They check how MainActivity and SmartPush build the
 * worker's PushConfig, how saved click records are flushed, how the rodo status is stored, and how
 * SmartNotificationActionActivity handles each click action. For a click, the activity records it
 * in its click store, starts the target (falling back to ACTION_VIEW where possible) and always
 * finishes. SmartPush.instance and SmartPushWorker.scheduledConfig are static and would otherwise
 * carry over between tests, so they are reset before each test.
 */
package pl.zenteno.kurswalut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zenteno.kurswalut.AppHarness.app;
import static pl.zenteno.kurswalut.AppHarness.prefs;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import pl.zenteno.android.InAppWebView;
import pl.zenteno.android.smartpush.SmartNotificationActionActivity;
import pl.zenteno.android.smartpush.SmartPush;
import pl.zenteno.android.smartpush.SmartPushWorker;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The tests append a kind such as NOTIFICATION_WEB to this prefix to form the click action.
     */
    static final String ACTION = "pl.zenteno.android.mobiempush.ACTION_";

    @Before
    public void newProcess() {
        // Clearing both statics makes each test behave like a fresh process start.
        SmartPush.instance = null;
        SmartPushWorker.scheduledConfig = null;
        // The client id "u1" becomes the first field of every click record asserted below.
        prefs().edit().putString("pl.zenteno.android.mobiempush.client_id", "u1").commit();
    }

    /**
     * Runs the full create/start/resume lifecycle for the given click intent and returns the
     * activity.
     */
    static SmartNotificationActionActivity click(Intent intent) {
        return Robolectric.buildActivity(SmartNotificationActionActivity.class, intent).setup().get();
    }

    @Test
    public void mainActivityStartsSmartPushWithTheStoredIntervalAndFlushesSavedClicks() {
        AppHarness.goOffline();
        // A click record left from an earlier run, with fields client;campaign;14-digit
        // timestamp;kind and ending in #$#, is expected to be handed to the click store when
        // MainActivity starts.
        prefs().edit().putString("notification_saved_clicks", "u1;7;20261215120000;N#$#")
                .putLong("time_between_notification", 600000L).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        PushConfig config = SmartPushWorker.scheduledConfig;
        assertEquals("kurswalut", config.developerId);
        // The interval comes from the stored pref: 600000 ms is 10 minutes.
        assertEquals(Long.valueOf(600000L), config.interval);
        // Outside debug mode the lifetime is 172800000 ms, which is 48 hours.
        assertEquals(172800000L, config.lifetime);
        assertFalse(config.debug);
        assertEquals(Collections.singletonList("u1;7;20261215120000;N#$#"), SmartPush.getInstance(app()).clickStore.sentClicks);
        // Starting the main screen asks for the notification permission.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void intervalDefaultsToAnHourAndDebugRunsEveryThreeMinutes() {
        SmartPush push = SmartPush.getInstance(app());
        // A wrapper context still yields the same instance, so there is one SmartPush per process.
        assertSame(push, SmartPush.getInstance(new ContextWrapper(app())));
        push.configure("dev");
        // With no stored interval, the default is 3600000 ms, one hour.
        assertEquals(Long.valueOf(3600000L), SmartPushWorker.scheduledConfig.interval);

        push.configureDebug("dev");
        PushConfig debug = SmartPushWorker.scheduledConfig;
        // Debug mode uses 180000 ms, three minutes, and a lifetime of 0.
        assertEquals(Long.valueOf(180000L), debug.interval);
        assertEquals(0L, debug.lifetime);
        assertTrue(debug.debug);
        // Configuring with nothing saved sends no clicks.
        assertTrue(push.clickStore.sentClicks.isEmpty());
    }

    @Test
    public void rodoStatusIsStoredWithEmptyAsZero() {
        SmartPush push = SmartPush.getInstance(app());
        // An empty status is stored as "0".
        push.setRodoStatus("");
        assertEquals("0", prefs().getString("pl.zenteno.android.mobiempush.rodo", null));
        push.setRodoStatus("1");
        assertEquals("1", prefs().getString("pl.zenteno.android.mobiempush.rodo", null));
    }

    @Test
    public void notificationClickIsRecordedAndOpensTheInAppView() {
        SmartNotificationActionActivity activity = click(new Intent(ACTION + "NOTIFICATION_WEB")
                .putExtra("campaign_id", 7).putExtra("browser_type", 0).putExtra("notification_web_url", "https://example.org/a"));
        assertEquals(1, activity.clickStore.sentClicks.size());
        // A notification click is recorded as client;campaign;14-digit timestamp;N followed by
        // #$#.
        assertTrue(activity.clickStore.sentClicks.get(0).matches("u1;7;\\d{14};N#\\$#"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InAppWebView.class.getName(), started.getComponent().getClassName());
        assertEquals("https://example.org/a", started.getStringExtra("REDIRECT_URI"));
        assertTrue(started.getBooleanExtra("inapp_like_browser_view", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bigPictureButtonIsRecordedAndTheStoreOpens() {
        SmartNotificationActionActivity activity = click(new Intent(ACTION + "NOTIFICATION_MARKET")
                .putExtra("campaign_id", 3).putExtra("big_picture_button", "B2").putExtra("notification_market_name", "market://details?id=x"));
        assertTrue(activity.clickStore.sentClicks.get(0).endsWith(";B2#$#"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=x", started.getDataString());
    }

    @Test
    public void shortcutClickIsRecordedAsSAndSendsTheSms() {
        // Shortcut clicks are recorded with kind S, and the SMS body travels as an extra.
        SmartNotificationActionActivity activity = click(new Intent(ACTION + "SHORTCUT_SMS")
                .putExtra("campaign_id", 9).putExtra("shortcut_smsto", "smsto:123").putExtra("sms_body", "hej"));
        assertTrue(activity.clickStore.sentClicks.get(0).matches("u1;9;\\d{14};S#\\$#"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("smsto:123", started.getDataString());
        assertEquals("hej", started.getStringExtra("sms_body"));
    }

    @Test
    public void webClickFallsBackToActionViewWhenTheViewCannotStart() {
        String url = "https://example.org/b";
        // checkActivities makes a start fail when nothing resolves. Removing InAppWebView makes
        // the in-app start fail, while the registered browser resolves ACTION_VIEW for the URL, so
        // only the fallback can succeed.
        shadowOf(app()).checkActivities(true);
        shadowOf(app().getPackageManager()).removeActivity(new ComponentName(app(), InAppWebView.class));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);

        SmartNotificationActionActivity activity = click(new Intent(ACTION + "NOTIFICATION_WEB")
                .putExtra("browser_type", 1).putExtra("notification_web_url", url));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clickWhoseTargetNoAppOpensStillFinishes() {
        // Nothing is registered, so every start fails. Each action, including a market click with
        // no market name, must still finish the activity.
        shadowOf(app()).checkActivities(true);
        Intent[] clicks = {
                new Intent(ACTION + "NOTIFICATION_WEB").putExtra("browser_type", 2).putExtra("notification_web_url", "https://example.org/d"),
                new Intent(ACTION + "SHORTCUT_WEB").putExtra("browser_type", 2).putExtra("shortcut_web_url", "https://example.org/d"),
                new Intent(ACTION + "NOTIFICATION_MARKET").putExtra("notification_market_name", "market://details?id=x"),
                new Intent(ACTION + "NOTIFICATION_MARKET").putExtra("campaign_id", 3),
                new Intent(ACTION + "SHORTCUT_MARKET").putExtra("shortcut_market_name", "market://details?id=x"),
                new Intent(ACTION + "SHORTCUT_SMS").putExtra("shortcut_smsto", "smsto:123"),
                new Intent(ACTION + "SHORTCUT_CLICK2CALL").putExtra("shortcut_call_number", "tel:123")};
        for (Intent intent : clicks) {
            // The action is used as the failure message, so a failure names the action that did
            // not finish.
            assertTrue(intent.getAction(), click(intent).isFinishing());
        }
    }

    @Test
    public void launchWithoutAnActionOnlyFinishes() {
        // Without an action, nothing is recorded and nothing is started.
        SmartNotificationActionActivity activity = click(new Intent());
        assertTrue(activity.isFinishing());
        assertTrue(activity.clickStore.sentClicks.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void inAppWebViewShowsTheRedirectUri() {
        Intent intent = new Intent(app(), InAppWebView.class).putExtra("REDIRECT_URI", "https://example.org/c");
        InAppWebView activity = Robolectric.buildActivity(InAppWebView.class, intent).setup().get();
        // The WebView is the first child of the content view.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.org/c", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shadowOf(webView).getWebViewClient());
    }
}
