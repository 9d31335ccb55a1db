package io.ionic.starter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.FacebookSdk;
import com.getcapacitor.Bridge;
import com.getcapacitor.MessageHandler;
import com.google.firebase.messaging.RemoteMessage;
import com.oblazo.capacitor.OblazoCpMessagingService;
import com.oblazo.capacitor.inapp.CpInAppPopUp;
import com.oblazo.capacitor.inapp.interfaces.WebCpInAppInterface;
import com.oblazo.capacitor.models.CpOblazoHiddenActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the host under Robolectric: starts MainActivity as Android would, posts the page's plugin
 * calls to Capacitor's androidBridge, collects the fromNative replies, and delivers the host
 * events no plugin call makes (an FCM message or token, a tap on the latest notification, a tap
 * in an in-app popup).
 */
public class AppHarness {

    /**
     * Capacitor replies by evaluating this prefix, then the reply JSON, then a closing ")".
     * replies() strips both ends to get the JSON.
     */
    private static final String REPLY = "window.Capacitor.fromNative(";

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final Bridge bridge;
    public final WebView webView;
    private final MessageHandler handler;
    /**
     * Ids start at "1" and grow for each harness, so two calls share an id only when a message
     * brings its own.
     */
    private int nextCallbackId = 1;
    /**
     * Count of replies newReplies() has already returned. It is an index into replies() and never
     * passes its size.
     */
    private int printed;

    private AppHarness(Intent intent) {
        // Capacitor checks the WebView provider's version; Robolectric has none unless told.
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "120.0.6099.230";
        // Set before buildActivity below, because the check runs while the activity sets up.
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        // Android starts FacebookInitProvider before the activity; its background work stays off.
        FacebookSdk.setExecutor(command -> { });
        // The no-op executor is set first, so the work sdkInitialize queues is dropped rather than
        // run.
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        // setup() runs create, start, postCreate, resume and visible, so the bridge and its
        // WebView exist by the next lines.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        bridge = activity.getBridge();
        webView = bridge.getWebView();
        // The page's script posts plugin calls to this interface. post() does the same.
        handler = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
    }

    public static AppHarness start() {
        return start(null);
    }

    /**
     * @param intent The launching intent, null for the launcher's.
     */
    public static AppHarness start(Intent intent) {
        return new AppHarness(intent);
    }

    /**
     * Posts a plugin call and waits for its first reply.
     *
     * @return The reply, null when none came within the timeout.
     */
    public JSONObject call(String pluginId, String methodName, JSONObject options) throws JSONException {
        // Null options become {}, so the plugin always gets an options object.
        String callbackId = post(new JSONObject()
                .put("pluginId", pluginId)
                .put("methodName", methodName)
                .put("options", options != null ? options : new JSONObject())
                .put("type", "message"));
        return reply(callbackId, 1, 10_000);
    }

    /**
     * Posts a message to androidBridge, giving it the next callback id when it has none.
     *
     * @return Its callback id.
     */
    public String post(JSONObject message) throws JSONException {
        // A callbackId the caller set is kept. Reusing one makes reply() count the replies of both
        // messages together.
        if (!message.has("callbackId")) {
            message.put("callbackId", String.valueOf(nextCallbackId++));
        }
        handler.postMessage(message.toString());
        // After this idle(), a reply the plugin sends at once is already recorded when post()
        // returns.
        idle();
        return message.getString("callbackId");
    }

    /**
     * Waits until the call has replied {@code count} times.
     *
     * @return Its count-th reply, null when it did not come within timeoutMs.
     */
    public JSONObject reply(String callbackId, int count, long timeoutMs) throws JSONException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        // The loop body runs at least once, so replies are checked even when timeoutMs is 0.
        do {
            int seen = 0;
            for (JSONObject reply : replies()) {
                // seen restarts each pass because replies() rebuilds the list from the first
                // reply. With count 2, the second reply carrying this id is returned.
                if (callbackId.equals(reply.optString("callbackId")) && ++seen == count) {
                    return reply;
                }
            }
            idle();
        } while (System.currentTimeMillis() < deadline && sleep());
        return null;
    }

    /**
     * @return Every fromNative reply so far, in order.
     */
    public List<JSONObject> replies() throws JSONException {
        List<JSONObject> replies = new ArrayList<>();
        // This cast holds only while RecordingWebView is the installed WebView shadow.
        for (String script : ((RecordingWebView) Shadow.extract(webView)).scripts) {
            if (script.startsWith(REPLY)) {
                // Drops the prefix and the last character. For example,
                // "window.Capacitor.fromNative({"a":1})" gives {"a":1}.
                replies.add(new JSONObject(script.substring(REPLY.length(), script.length() - 1)));
            }
        }
        return replies;
    }

    /**
     * @return The replies not returned by an earlier call.
     */
    public List<JSONObject> newReplies() throws JSONException {
        List<JSONObject> replies = replies();
        // Replies are never removed, so printed stays within the list's size.
        List<JSONObject> fresh = new ArrayList<>(replies.subList(printed, replies.size()));
        printed = replies.size();
        return fresh;
    }

    /**
     * Runs what is pending: the plugin thread, then the main looper.
     */
    public void idle() {
        CountDownLatch drained = new CountDownLatch(1);
        // The countdown is queued behind any pending plugin work, so the latch opens only after
        // that work has run.
        bridge.execute(drained::countDown);
        try {
            // A 10 s timeout is not reported. The main looper is idled anyway.
            drained.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // The looper runs last because the plugin work run above may post to it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps running the main looper for a while, for replies that come over the network.
     */
    public void settle(long ms) {
        long deadline = System.currentTimeMillis() + ms;
        do {
            idle();
        } while (System.currentTimeMillis() < deadline && sleep());
    }

    /**
     * Runs the main looper for a while, with no app started.
     */
    public static void settleMainLooper(long ms) {
        long deadline = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (System.currentTimeMillis() < deadline && sleep());
    }

    /**
     * Polls every 20 ms. On interrupt it restores the flag and returns false, which stops the
     * polling loops.
     */
    private static boolean sleep() {
        try {
            Thread.sleep(20);
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * FCM hands a message to the app's messaging service.
     */
    public void fcmMessage(JSONObject data) throws JSONException {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // FCM data is string to string, so each JSON value is added in its string form.
            message.addData(key, data.getString(key));
        }
        // Each message gets a fresh service instance, created through onCreate.
        Robolectric.buildService(OblazoCpMessagingService.class).create().get().onMessageReceived(message.build());
        idle();
    }

    /**
     * FCM hands a new token to the app's messaging service.
     */
    public void fcmToken(String token) {
        Robolectric.buildService(OblazoCpMessagingService.class).create().get().onNewToken(token);
        idle();
    }

    /**
     * @return The in-app popup shown last, null when none was.
     */
    public CpInAppPopUp popUp() {
        // This assumes the latest popup window is the in-app popup; any other PopupWindow shown
        // later fails the cast.
        return (CpInAppPopUp) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * The user taps an element of the popup's page whose data-action is actionJson: the page's
     * script hands {"action": actionJson} to InAppOblazoInterface.
     */
    public void popUpClick(String actionJson) throws JSONException {
        // The popup's WebView holds the interface. Calling onClick here does what the page's
        // script does on a tap.
        WebCpInAppInterface page = (WebCpInAppInterface) shadowOf(popUp().getWebViewInOblazoInAppPopUp())
                .getJavascriptInterface("InAppOblazoInterface");
        page.onClick(new JSONObject().put("action", actionJson).toString());
        idle();
    }

    /**
     * The user taps the popup's close button.
     */
    public void popUpClose() {
        ((ViewGroup) popUp().getContentView()).getChildAt(1).performClick();
        idle();
    }

    /**
     * @return The latest notification shown, null when none is.
     */
    public Notification latestNotification() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // The last notification the manager holds is treated as the latest.
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /**
     * Taps the latest notification: its activity starts with the notification's intent, and an
     * activity that it starts in turn is handed to the running MainActivity.
     *
     * @return Whether a notification was there to tap.
     */
    public boolean tapLatestNotification() {
        Notification notification = latestNotification();
        if (notification == null) {
            return false;
        }
        // This is the intent the content PendingIntent would deliver on a tap.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        // Cleared first, so the getNextStartedActivity call below sees only what the hidden
        // activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The intent goes to CpOblazoHiddenActivity, whatever component it names.
        Robolectric.buildActivity(CpOblazoHiddenActivity.class, intent).setup();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Only a start aimed at MainActivity is forwarded, as a new intent to the running instance
        // rather than a second activity. Any other start is ignored.
        if (started != null && started.getComponent() != null
                && MainActivity.class.getName().equals(started.getComponent().getClassName())) {
            controller.newIntent(started);
        }
        idle();
        // Returns true even when nothing was forwarded to MainActivity.
        return true;
    }
}
