/*
 * Runs MainActivity under Robolectric through AppHarness and checks what its start, resume and
 * plugins leave behind. A stub OblazoServer is started from stubs/server/data.json before each
 * test and stopped after it. Each test starts its own harness and drives it by bridge calls,
 * lifecycle steps or direct permission results. It then checks the replies, shared preferences,
 * the notification channel, MobileCore state, the events the server recorded, or the logs.
 */
package io.ionic.starter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.adobe.marketing.mobile.MobileCore;
import com.oblazo.server.OblazoServer;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private OblazoServer server;

    @Before
    public void setUp() throws Exception {
        // Tests take the server's address from server.url() rather than a fixed one.
        server = OblazoServer.start(0, Paths.get("stubs/server/data.json"));
    }

    @After
    public void tearDown() {
        // Stopping the server after each test lets the next setUp start a new instance.
        server.stop();
    }

    @Test
    public void appStartsAndEachPluginAnswersThroughTheBridge() throws Exception {
        AppHarness app = AppHarness.start();
        // call returns null after 10 s with no reply, so a missing reply shows here as a
        // NullPointerException rather than an assertion failure.
        JSONObject echo = app.call("CapacitorFacebookSdk", "echo", new JSONObject().put("value", "hi"));
        assertEquals("hi", echo.getJSONObject("data").getString("value"));
        JSONObject packageName = app.call("InAppCp", "getPackageName", null);
        assertEquals("io.ionic.starter", packageName.getJSONObject("data").getString("packageNam"));
        JSONObject status = app.call("OblazoCp", "getPushPermissionStatus", null);
        assertEquals("denied", status.getJSONObject("data").getString("STATUS"));
        // Unlike the calls above, this reply's flag is read at the top level, not under data.
        assertTrue(app.call("FacebookLogin", "initialize", null).getBoolean("success"));
    }

    @Test
    public void onCreateSetsUserAgentDefaultActivityChannelAndAdobe() {
        AppHarness app = AppHarness.start();
        assertTrue(app.webView.getSettings().getUserAgentString().endsWith(" OblazoApp"));
        assertEquals("io.ionic.starter.MainActivity", app.activity.getSharedPreferences("com.oblazo.prefs", Context.MODE_PRIVATE)
                .getString("com.oblazo.prefs.defaultActivity", null));
        NotificationChannel channel = ((NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("default");
        assertNotNull(channel);
        // The sound URI is built from the package and the raw resource id, so it is compared
        // against R.raw.vocento_not rather than a literal number.
        assertEquals("android.resource://io.ionic.starter/" + R.raw.vocento_not, channel.getSound().toString());
        assertTrue(MobileCore.getRegisteredExtensions().containsAll(
                Arrays.asList("Analytics", "EdgeIdentity", "Identity", "UserProfile", "Lifecycle", "Signal")));
        assertEquals("YOUR_ADOBE_LAUNCH_APP_ID", MobileCore.getAppId());
        assertTrue(MobileCore.isLifecycleRunning());
    }

    @Test
    public void resumeRefreshesOnlyAfterFifteenMinutesInTheBackground() throws Exception {
        AppHarness app = AppHarness.start();
        // startAtBg is private, so reflection sets it after pause to make resume see the app as
        // backgrounded for that long.
        Field startAtBg = MainActivity.class.getDeclaredField("startAtBg");
        startAtBg.setAccessible(true);

        app.controller.pause();
        // At 14 minutes the threshold is not reached: the same activity stays live.
        startAtBg.set(app.activity, new Date(System.currentTimeMillis() - 14 * 60 * 1000));
        app.controller.resume();
        // idle drains the plugin thread and then the main looper, so any recreate posted by resume
        // has run before the checks.
        app.idle();
        assertSame(app.activity, app.controller.get());
        assertFalse(app.activity.isDestroyed());

        app.controller.pause();
        assertFalse(MobileCore.isLifecycleRunning());
        // Fifteen minutes back is 900000 ms, and a little more has passed when resume runs, so
        // this pins that reaching fifteen minutes recreates the activity: the old one is destroyed
        // and the controller holds a new one.
        startAtBg.set(app.activity, new Date(System.currentTimeMillis() - 15 * 60 * 1000));
        app.controller.resume();
        app.idle();
        assertTrue(app.activity.isDestroyed());
        assertNotSame(app.activity, app.controller.get());
    }

    @Test
    public void notificationPermissionResultReachesTheServer() throws Exception {
        AppHarness app = AppHarness.start();
        JSONObject config = new JSONObject().put("appKey", "k1").put("senderId", "s1").put("urlDeviceApi", server.url());
        // Pointing urlDeviceApi at the stub lets the reported event be read back and matched
        // against the deviceId from this reply.
        JSONObject init = app.call("OblazoCp", "initialize", new JSONObject().put("config", config));
        String deviceId = init.getJSONObject("data").getJSONObject("device").getString("deviceId");

        // A result with only CAMERA must post nothing; the second mixes a denied CAMERA with a
        // granted POST_NOTIFICATIONS.
        app.activity.onRequestPermissionsResult(50001, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        app.activity.onRequestPermissionsResult(50001,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // The report goes over the network, so the looper is run for a second before counting.
        app.settle(1000);

        // Exactly one event shows that the CAMERA-only result sent none.
        assertEquals(1, server.events().size());
        Map<String, Object> event = server.events().get(0);
        assertEquals("permission", event.get("kind"));
        assertEquals(deviceId, event.get("deviceId"));
        assertEquals("push", event.get("permissionType"));
        assertEquals(true, event.get("enabled"));
    }

    @Test
    public void facebookCustomEventIsLoggedAndABadValueDropped() throws Exception {
        AppHarness app = AppHarness.start();
        JSONObject params = new JSONObject().put("currency", "EUR").put("contentId", "c1").put("contentType", "article");
        assertTrue(app.reply(app.post(message("buy", params.put("valueToSum", 2.5))), 1, 5000).getBoolean("success"));
        // params is copied through its string form so that the new valueToSum does not change the
        // object already sent with "buy". post idles once, so the plugin has run before the log
        // checks.
        app.post(message("broken", new JSONObject(params.toString()).put("valueToSum", "lots")));
        assertTrue(logged("sendCustomEvent: buy success"));
        assertTrue(logged("sendCustomEvent: broken failed"));
        assertFalse(logged("sendCustomEvent: broken success"));
    }

    /**
     * Builds a raw bridge message; post adds its callbackId.
     */
    private static JSONObject message(String eventName, JSONObject params) throws Exception {
        return new JSONObject().put("pluginId", "CapacitorFacebookSdk").put("methodName", "sendCustomEvent")
                .put("options", new JSONObject().put("eventName", eventName).put("params", params)).put("type", "message");
    }

    /**
     * Matches the exact message against every log recorded during the test.
     */
    private static boolean logged(String message) {
        return ShadowLog.getLogs().stream().anyMatch(log -> message.equals(log.msg));
    }
}
