/*
 * Handles a tap on a push notification or shortcut. In onResume it reads the launching intent's
 * action and logs one click line for the campaign through the ClickStore, then starts a view for
 * the target carried in the extras. Notification actions tag the click with the big-picture button
 * value or "N", and shortcut actions always tag it with "S". Web actions choose between
 * InAppWebView in two modes and a plain ACTION_VIEW by browser_type, and retry with ACTION_VIEW
 * when the first start throws. Market, SMS and call actions open an ACTION_VIEW on a URI taken
 * from the extras. The activity sets no layout, and each dispatch branch ends in finish().
 */
package pl.zenteno.android.smartpush;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import pl.zenteno.android.InAppWebView;
import pl.zenteno.kurswalut.AppLog;
import pl.zenteno.kurswalut.ClickStore;
import pl.zenteno.kurswalut.ComponentRegistry;
import pl.zenteno.kurswalut.PrefsHelper;

/**
 * Activity get only click action from notification
 */
public class SmartNotificationActionActivity extends Activity {

    public static final String logTag = AppLog.tagOf("SmartNotificationActionActivity");
    /**
     * Holds the intent most recently built for startActivity, not the launching one (that is
     * getIntent()). Each branch reuses it, and the web fallback replaces it, so it names the last
     * target tried.
     */
    public Intent intent = null;
    public Bundle extras = null;
    public String clientId = null;
    /**
     * Button value from the "big_picture_button" extra. It is null when the notification carried
     * none, and the click record then writes "N" in its place.
     */
    public String bigPictureButton = null;
    /**
     * Campaign id from the "campaign_id" extra, or 0 when the extra is absent.
     */
    public int campaignId = 0;
    /**
     * Click time as the 14-digit string from formatTimestamp, set again on every onResume.
     */
    public String timestamp = null;
    /**
     * Chooses how a web url opens. 0 (also the value when the extra is absent) opens InAppWebView
     * with inapp_like_browser_view true, 1 opens it with that flag false, and any other value uses
     * ACTION_VIEW.
     */
    public int browserType = 0;
    /**
     * Not assigned in this class. saveClick uses it without a null check, so it must be set before
     * onResume saves a click.
     */
    public ClickStore clickStore;

    /**
     * The pattern gives year (four digits), month, day, hour on the 24-hour clock, minute and
     * second with no separators, always 14 digits, in the device's default time zone. A new
     * formatter per call means no SimpleDateFormat instance is shared between calls.
     */
    public final String formatTimestamp(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return dateFormat.format(date);
    }

    /**
     * Joins the fields with ";" and ends the record with "#$#", so records can be concatenated
     * into one string. For example, user "c1", campaign 42, timestamp T and button "N" give
     * "c1;42;T;N#$#". A null user or button is written as the text "null".
     */
    public final String buildClickRecord(String user, int campaignId, String timestamp, String bigPictureButton) {
        return  user + ";"
                + campaignId + ";"
                + timestamp  + ";"
                + bigPictureButton + "#$#";
    }

    /**
     * Hands one record directly to the ClickStore; nothing is buffered or retried here.
     */
    public final void saveClick(String clickRecord){
        clickStore.sendClicks(clickRecord);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ComponentRegistry.get(this).injectActionActivity(this);
        // Every field that onResume fills starts from its default here, and most of them are
        // cleared again in onDestroy.
        intent = null;
        extras = null;
        clientId = null;
        bigPictureButton = null;
        campaignId = 0;
        timestamp = null;
        browserType = 0;
        AppLog.debug(logTag, "onCreate package: "+this.getApplicationInfo().processName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        intent = null;
        extras = null;
        clientId = null;
        bigPictureButton = null;
        campaignId = 0;
        timestamp = null;
        AppLog.debug(logTag, "onDestroy");
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        // The new intent is only checked for logging and is never stored. A following onResume
        // therefore still reads, through getIntent(), the intent that created this activity.
        Bundle b = newIntent.getExtras();
        AppLog.debug(logTag, "onNewIntent");
        if (b != null)
            AppLog.debug(logTag, "onNewIntent bundle not null!");

    }

    @Override
    public void onResume() {
        super.onResume();

        String action;
        AppLog.debug(logTag, "onResume");
        // The client id is read from preferences on every resume and becomes the first field of
        // the click record.
        clientId = PrefsHelper.getClientId(getApplicationContext());
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        // The click is stamped with the time this activity handles the tap.
        timestamp = formatTimestamp(date);
        action = getIntent().getAction();
        if (getIntent() != null) {
            AppLog.debug(logTag, "intent nie null, action = " + action + " dataString:" + getIntent().getDataString());
            // With no action there is nothing to dispatch, so the activity closes at once without
            // writing a click record.
            if (action == null) {
                finish();
                return;
            }
            // Actions are matched by exact string. An action that matches none of the eight falls
            // through to the last else and only finishes.
            if (action.equals("pl.zenteno.android.mobiempush.ACTION_NOTIFICATION_WEB")) {
                extras = getIntent().getExtras();
                if (extras != null) {
                    // Missing int extras default to 0, so a notification without campaign_id still
                    // logs a click with campaign 0.
                    campaignId = extras.getInt("campaign_id",0);
                    browserType = extras.getInt("browser_type", 0);
                    AppLog.debug(logTag, "ACTION_WEB browserType=" + browserType);
                    bigPictureButton = extras.getString("big_picture_button");
                    // The click is saved before the url is examined, so a tap whose url is missing
                    // or empty is still counted.
                    if (bigPictureButton == null)
                        saveClick(buildClickRecord(clientId, campaignId, timestamp, "N"));
                    else
                        saveClick(buildClickRecord(clientId, campaignId, timestamp, bigPictureButton));

                    String url = extras.getString("notification_web_url");
                    AppLog.debug(logTag, "url = " + url);
                    // A null or empty url skips the launch, and the branch goes straight to
                    // finish().
                    if(url!=null)
                        if(url.length()>0) {
                            // With browser_type 2, for example, the default case hands the url to
                            // any app that handles ACTION_VIEW. With 0 or 1 the url stays inside
                            // InAppWebView under the REDIRECT_URI extra.
                            switch(browserType){
                                case 0:
                                    intent = new Intent(this, InAppWebView.class);
                                    intent.putExtra("REDIRECT_URI", url);
                                    intent.putExtra("inapp_like_browser_view", true);
                                    break;
                                case 1:
                                    intent = new Intent(this, InAppWebView.class);
                                    intent.putExtra("REDIRECT_URI", url);
                                    intent.putExtra("inapp_like_browser_view", false);
                                     break;
                                default:
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    break;
                            }

                            // NEW_TASK and CLEAR_TOP are added to each target intent, including
                            // the fallback, before startActivity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // If the chosen target fails to start, the url is retried with a plain
                            // ACTION_VIEW. When no app handles that either, it is logged and the
                            // activity still finishes.
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                // Any exception from the first start triggers the ACTION_VIEW
                                // retry, not only ActivityNotFoundException. For browser_type
                                // values other than 0 and 1, the retry builds the same kind of
                                // intent again.
                                AppLog.error(logTag, "ACTION_WEB startActivity start default system because error: " + e.toString());
                                intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException notFound) {
                                    AppLog.error(logTag, "ACTION_WEB no app opens the url: " + notFound.toString());
                                }
                            }
                        }
                }

                // Reached whether or not a target started, and also when extras were null.
                finish();

            }
            else if (action.equals("pl.zenteno.android.mobiempush.ACTION_NOTIFICATION_MARKET")) {
                extras = getIntent().getExtras();
                if (extras != null) {
                    // Market taps read no browser_type, and the click is saved before the market
                    // name is looked up.
                    campaignId = extras.getInt("campaign_id",0);
                    bigPictureButton = extras.getString("big_picture_button");
                    if (bigPictureButton == null)
                        saveClick(buildClickRecord(clientId, campaignId, timestamp, "N"));
                    else
                        saveClick(buildClickRecord(clientId, campaignId, timestamp, bigPictureButton));

                    // A missing market name or a device without a store is logged, and the
                    // activity still finishes.
                    String url = extras.getString("notification_market_name");
                    try {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } catch (Exception e) {
                        AppLog.error(logTag, "Handle market error: " + e.toString());
                    }
                }
                finish();

            }
            else if (action.equals("pl.zenteno.android.mobiempush.ACTION_NOTIFICATION_SMS")) {
                extras = getIntent().getExtras();
                if (extras != null) {
                    campaignId = extras.getInt("campaign_id",0);
                    bigPictureButton = extras.getString("big_picture_button");
                    if (bigPictureButton == null)
                        saveClick(buildClickRecord(clientId, campaignId, timestamp, "N"));
                    else
                        saveClick(buildClickRecord(clientId, campaignId, timestamp, bigPictureButton));

                    String smsToNumber = extras.getString("notification_smsto");
                    String smsBody = extras.getString("sms_body");
                    // The "notification_smsto" extra is parsed as the data URI, and the "sms_body"
                    // extra is passed on under the same key.
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(smsToNumber));
                    intent.putExtra("sms_body", smsBody);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    try {
                        // This branch catches only ActivityNotFoundException, unlike the market
                        // branch's catch of Exception.
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        AppLog.error(logTag, "Handle sms error: " + e.toString());
                    }
                }
                finish();

            }
            else if (action.equals("pl.zenteno.android.mobiempush.ACTION_NOTIFICATION_CLICK2CALL")) {
                extras = getIntent().getExtras();
                if (extras != null) {
                    campaignId = extras.getInt("campaign_id",0);
                    bigPictureButton = extras.getString("big_picture_button");
                    if (bigPictureButton == null)
                        saveClick(buildClickRecord(clientId, campaignId, timestamp, "N"));
                    else
                        saveClick(buildClickRecord(clientId, campaignId, timestamp, bigPictureButton));

                    String url = extras.getString("notification_call_number");
                    // The "notification_call_number" extra is used as the URI without changes, so
                    // its own scheme decides which app opens it.
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        AppLog.error(logTag, "Handle click2call error: " + e.toString());
                    }
                }
                finish();

            }
            else if (action.equals("pl.zenteno.android.mobiempush.ACTION_SHORTCUT_WEB")) {
                // Shortcut web taps follow the same browser_type choice and fallback as
                // notification web taps. Here the url comes from "shortcut_web_url" and is not
                // logged.
                extras = getIntent().getExtras();
                if (extras != null) {
                    campaignId = extras.getInt("campaign_id",0);
                    browserType = extras.getInt("browser_type", 0);
                    // Shortcuts carry no button value, so every shortcut branch writes "S" in that
                    // field.
                    saveClick(buildClickRecord(clientId, campaignId, timestamp, "S"));
                    String url = extras.getString("shortcut_web_url");
                    if(url!=null)
                        if(url.length()>0) {
                            switch(browserType){
                                case 0:
                                    intent = new Intent(this, InAppWebView.class);
                                    intent.putExtra("REDIRECT_URI", url);
                                    intent.putExtra("inapp_like_browser_view", true);
                                    break;
                                case 1:
                                    intent = new Intent(this, InAppWebView.class);
                                    intent.putExtra("REDIRECT_URI", url);
                                    intent.putExtra("inapp_like_browser_view", false);
                                    break;
                                default:
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    break;
                            }
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                AppLog.error(logTag, "ACTION_WEB startActivity start default system because error: " + e.toString());
                                intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException notFound) {
                                    AppLog.error(logTag, "ACTION_WEB no app opens the url: " + notFound.toString());
                                }
                            }
                        }
                }

                finish();

            }
            else if (action.equals("pl.zenteno.android.mobiempush.ACTION_SHORTCUT_MARKET")) {
                extras = getIntent().getExtras();
                if (extras != null) {
                    campaignId = extras.getInt("campaign_id",0);
                    // The click is saved with "S" before the "shortcut_market_name" extra is read.
                    saveClick(buildClickRecord(clientId, campaignId, timestamp, "S"));
                    String url = extras.getString("shortcut_market_name");
                    // The shortcut market, sms and call branches handle a failed start as their
                    // notification branches do, so the activity still finishes.
                    try {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } catch (Exception e) {
                        AppLog.error(logTag, "Handle market error: " + e.toString());
                    }
                }
                finish();

            }
            else if (action.equals("pl.zenteno.android.mobiempush.ACTION_SHORTCUT_SMS")) {
                extras = getIntent().getExtras();
                if (extras != null) {
                    campaignId = extras.getInt("campaign_id",0);
                    saveClick(buildClickRecord(clientId, campaignId, timestamp, "S"));
                    String smsToNumber = extras.getString("shortcut_smsto");
                    String smsBody = extras.getString("sms_body");
                    // Built like the notification SMS target, but from the "shortcut_smsto" and
                    // "sms_body" extras.
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(smsToNumber));
                    intent.putExtra("sms_body", smsBody);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        AppLog.error(logTag, "Handle sms error: " + e.toString());
                    }
                }
                finish();

            }
            else if (action.equals("pl.zenteno.android.mobiempush.ACTION_SHORTCUT_CLICK2CALL")) {
                extras = getIntent().getExtras();
                if (extras != null) {
                    campaignId = extras.getInt("campaign_id",0);
                    saveClick(buildClickRecord(clientId, campaignId, timestamp, "S"));
                    String url = extras.getString("shortcut_call_number");
                    // Opens the "shortcut_call_number" extra without changes, like the
                    // notification call branch.
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        AppLog.error(logTag, "Handle click2call error: " + e.toString());
                    }
                }
                finish();

            }
            else
                finish();
        } else {
            // When getIntent() is null, the activity closes without writing a click record.
            finish();
        }
    }
}
