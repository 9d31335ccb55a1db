/*
 * Drives the OblazoCp Capacitor plugin through AppHarness, sending each method as a message the
 * way the page does and reading the replies, while an OblazoServer started from data.json serves
 * the device API. setUp resets the plugin's static listener fields and starts the server;
 * initialize starts the harness and registers a device with app key k1 and sender id s1, returning
 * its id. Tests cover permission status, device and topic calls, custom events, token and push
 * checks, and how a tapped push reaches the page's listener and the default view.
 */
package com.oblazo.capacitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import com.oblazo.server.OblazoServer;

import io.ionic.starter.AppHarness;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The OblazoCp plugin's jobs, each sent through androidBridge as the page sends it, against the
 * server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class OblazoCpTest {

    private OblazoServer server;
    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        // Static fields persist between tests in one JVM, so listeners from an earlier test are
        // cleared before a new harness starts.
        OblazoCpPlugin.getPushCallback = null;
        OblazoCpPlugin.notificationCall = null;
        OblazoCpPlugin.oblazoInterface = null;
        server = OblazoServer.start(0, Paths.get("stubs/server/data.json"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sends the method and waits for its reply JSON, which carries success plus data or error.
     */
    private JSONObject call(String method, JSONObject options) throws Exception {
        return app.call("OblazoCp", method, options);
    }

    private String initialize() throws Exception {
        app = AppHarness.start();
        // The reply reports permission states too; with nothing granted under Robolectric, both
        // are denied.
        JSONObject reply = call("initialize", new JSONObject().put("config",
                new JSONObject().put("appKey", "k1").put("senderId", "s1").put("urlDeviceApi", server.url())));
        assertTrue(reply.toString(), reply.getBoolean("success"));
        assertEquals("denied", reply.getJSONObject("data").getString("pushPermission"));
        assertEquals("denied", reply.getJSONObject("data").getString("locationPermission"));
        // The id of the device the server registered, used to read the server's copy.
        return reply.getJSONObject("data").getJSONObject("device").getString("deviceId");
    }

    /**
     * Asserting success first makes a failing reply show up in full in the assertion message.
     */
    private static JSONObject device(JSONObject reply) throws Exception {
        assertTrue(reply.toString(), reply.getBoolean("success"));
        return reply.getJSONObject("data").getJSONObject("device");
    }

    @Test
    public void pushPermissionStatusFollowsTheGrantAndIsRequested() throws Exception {
        app = AppHarness.start();
        // The status is read under the uppercase key STATUS.
        assertEquals("denied", call("getPushPermissionStatus", null).getJSONObject("data").getString("STATUS"));
        // Posted without waiting for a reply; the check is that POST_NOTIFICATIONS alone was
        // requested from the activity.
        app.post(new JSONObject().put("pluginId", "OblazoCp").put("methodName", "requestPushPermission")
                .put("options", new JSONObject()).put("type", "message"));
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS),
                Arrays.asList(shadowOf(app.activity).getLastRequestedPermission().requestedPermissions));
        // After the grant the same call reports granted, so the status is read fresh on each call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals("granted", call("getPushPermissionStatus", null).getJSONObject("data").getString("STATUS"));
    }

    @Test
    public void initializeRegistersTheDeviceOnlyWithAppKeyAndSenderId() throws Exception {
        String deviceId = initialize();
        assertEquals("android", server.device(deviceId).get("platform"));

        // A second initialize with an app key but no sender id sends nothing: the server still
        // holds only the first registration request.
        app.post(new JSONObject().put("pluginId", "OblazoCp").put("methodName", "initialize").put("type", "message")
                .put("options", new JSONObject().put("config", new JSONObject().put("appKey", "k2").put("urlDeviceApi", server.url()))));
        // Settling gives any request that would be sent time to arrive before counting.
        app.settle(500);
        assertEquals(1, server.requests().size());
    }

    @Test
    public void deviceCallsChangeTheServersDevice() throws Exception {
        String deviceId = initialize();
        // Each device call replies with the updated device, and the server's copy changes to
        // match.
        assertFalse(device(call("deviceDisable", null)).getBoolean("enabled"));
        assertEquals(false, server.device(deviceId).get("enabled"));
        assertTrue(device(call("deviceEnable", null)).getBoolean("enabled"));
        assertEquals(deviceId, device(call("deviceGet", null)).getString("deviceId"));
        assertEquals("user-7", device(call("logIn", new JSONObject().put("externalCode", "user-7"))).getString("externalCode"));
        assertEquals("user-7", server.device(deviceId).get("externalCode"));
        // logOut drops externalCode from the reply, and the server's value becomes null.
        assertFalse(device(call("logOut", null)).has("externalCode"));
        assertNull(server.device(deviceId).get("externalCode"));
    }

    @Test
    public void topicsAreListedSubscribedAndUnsubscribed() throws Exception {
        String deviceId = initialize();
        // data.json lists two topics, and the new device starts subscribed to neither.
        JSONArray topics = call("topicsList", null).getJSONObject("data").getJSONArray("topics");
        assertEquals(2, topics.length());
        assertFalse(topics.getJSONObject(0).getBoolean("subscribed"));
        JSONObject both = new JSONObject().put("topics", new JSONArray().put("news").put("sports"));
        // The subscribe reply lists all topics with their new state; the server then holds both
        // names for this device.
        assertTrue(call("topicsSubscribe", both).getJSONObject("data").getJSONArray("topics").getJSONObject(1).getBoolean("subscribed"));
        assertEquals(new HashSet<>(Arrays.asList("news", "sports")), server.subscriptions(deviceId));
        // Unsubscribing the same two names leaves the device with no subscriptions.
        call("topicsUnsubscribe", both);
        assertTrue(server.subscriptions(deviceId).isEmpty());
    }

    @Test
    public void customEventIsRecordedAndCustomDataThatIsNotJsonRejects() throws Exception {
        String deviceId = initialize();
        // customData travels as JSON text and the server stores it parsed, so sku reads back from
        // a map.
        JSONObject event = new JSONObject().put("event", "purchase").put("customData", "{\"sku\":\"a1\"}");
        assertTrue(call("sendCustomEvent", new JSONObject().put("customEvent", event)).getBoolean("success"));
        Map<String, Object> recorded = server.events().get(0);
        assertEquals(deviceId, recorded.get("deviceId"));
        assertEquals("purchase", recorded.get("eventType"));
        assertEquals("a1", ((Map<?, ?>) recorded.get("customData")).get("sku"));

        // Text that is not JSON makes the call fail before anything is sent: the server still has
        // one event.
        event.put("customData", "not json");
        assertFalse(call("sendCustomEvent", new JSONObject().put("customEvent", event)).getBoolean("success"));
        assertEquals(1, server.events().size());
    }

    @Test
    public void aDeviceTheServerDoesNotKnowRejectsWithItsMessage() throws Exception {
        initialize();
        // Overwrites the device id in the SDK's preferences file, so deviceGet asks about an id
        // the server lacks and the failure carries the server's message.
        app.activity.getSharedPreferences("com.oblazo.prefs", Context.MODE_PRIVATE).edit()
                .putString("com.oblazo.prefs.deviceId", "gone").commit();
        JSONObject reply = call("deviceGet", null);
        assertFalse(reply.getBoolean("success"));
        assertEquals("Device not found", reply.getJSONObject("error").getString("message"));
    }

    @Test
    public void tokenAndPushChecks() throws Exception {
        String deviceId = initialize();
        // getToken returns the new token at once; the upload to the server needs the looper
        // settled.
        app.fcmToken("token-1");
        assertEquals("token-1", call("getToken", null).getJSONObject("data").getString("token"));
        app.settle(1000);
        assertEquals("token-1", server.device(deviceId).get("pushToken"));

        // A secured push with the configured key k1 passes, while the same push with another key
        // fails.
        JSONObject secured = new JSONObject().put("appKey", "k1").put("secured", true);
        assertTrue(call("isPushSecure", new JSONObject().put("notification", secured)).getJSONObject("data").getBoolean("state"));
        JSONObject other = new JSONObject().put("appKey", "other").put("secured", true);
        assertFalse(call("isPushSecure", new JSONObject().put("notification", other)).getJSONObject("data").getBoolean("state"));

        // A payload with an appKey is accepted, while one with only a title is rejected with Not a
        // Oblazo Push.
        assertTrue(call("isOblazoPushNotification", new JSONObject().put("notification", secured)).getBoolean("success"));
        JSONObject rejected = call("isOblazoPushNotification", new JSONObject().put("notification", new JSONObject().put("title", "x")));
        assertEquals("Not a Oblazo Push", rejected.getJSONObject("error").getString("message"));
    }

    @Test
    public void anOpenedPushIsStoredUntilTheListenerRegisters() throws Exception {
        app = AppHarness.start();
        // With no message listener registered, an arriving message becomes a shown notification.
        app.fcmMessage(new JSONObject().put("appKey", "k1").put("id", "7").put("title", "Hello"));
        assertEquals("Hello", shadowOf(app.latestNotification()).getContentTitle());
        // The tap happens before any push listener exists, so the push is kept and handed over as
        // the first reply once the listener registers.
        assertTrue(app.tapLatestNotification());

        String listener = app.post(new JSONObject().put("pluginId", "OblazoCp").put("methodName", "onOblazoGetPush")
                .put("options", new JSONObject()).put("type", "message"));
        JSONObject push = app.reply(listener, 1, 5000).getJSONObject("data").getJSONObject("push");
        assertEquals("Hello", push.getString("title"));
        // The id sent as the text 7 reaches the page as the number 7.
        assertEquals(7, push.getInt("id"));
    }

    @Test
    public void anOpenedPushReachesTheListenerAndLoadsTheDefaultView() throws Exception {
        app = AppHarness.start();
        // The listener registers first and the default view news is set before the push arrives.
        String listener = app.post(new JSONObject().put("pluginId", "OblazoCp").put("methodName", "onOblazoGetPush")
                .put("options", new JSONObject()).put("type", "message"));
        app.post(new JSONObject().put("pluginId", "OblazoCp").put("methodName", "setDefaultViewUrl")
                .put("options", new JSONObject().put("defaultView", "news")).put("type", "message"));
        app.fcmMessage(new JSONObject().put("appKey", "k1").put("id", "8").put("title", "Again"));
        assertTrue(app.tapLatestNotification());
        assertEquals("Again", app.reply(listener, 1, 5000).getJSONObject("data").getJSONObject("push").getString("title"));
        // Besides replying, the tap loads the default view under the bridge's local URL.
        assertEquals(app.bridge.getLocalUrl() + "/news", shadowOf(app.webView).getLastLoadedUrl());

        // After clearViewUrl the next tap still replies, but the WebView stays on the page loaded
        // by hand.
        app.post(new JSONObject().put("pluginId", "OblazoCp").put("methodName", "clearViewUrl")
                .put("options", new JSONObject()).put("type", "message"));
        app.webView.loadUrl("http://localhost/home");
        app.fcmMessage(new JSONObject().put("appKey", "k1").put("id", "9").put("title", "Third"));
        assertTrue(app.tapLatestNotification());
        // Reply 2 on the same call id shows the listener stays registered after answering.
        assertNotNull(app.reply(listener, 2, 5000));
        assertEquals("http://localhost/home", shadowOf(app.webView).getLastLoadedUrl());
    }

    @Test
    public void aMessageReachesTheMessageListenerInsteadOfANotification() throws Exception {
        app = AppHarness.start();
        // With a message listener registered, the message goes to the page as data and no
        // notification is posted.
        String listener = app.post(new JSONObject().put("pluginId", "OblazoCp").put("methodName", "onMessageReceived")
                .put("options", new JSONObject()).put("type", "message"));
        app.fcmMessage(new JSONObject().put("appKey", "k1").put("id", "9").put("title", "Live"));
        assertEquals("Live", app.reply(listener, 1, 5000).getJSONObject("data").getString("title"));
        assertNull(app.latestNotification());
    }

    @Test
    public void getPushReadsTheLaunchingIntentAndRedirectGoesToTheDefaultView() throws Exception {
        // The push arrives in the launching intent under EXTRA_PUSH, which getPush reads.
        String push = new JSONObject().put("appKey", "k1").put("id", 3).put("title", "Cold").toString();
        app = AppHarness.start(new Intent().putExtra("com.oblazo.android.EXTRA_PUSH", push));
        assertEquals("Cold", call("getPush", null).getJSONObject("data").getJSONObject("push").getString("title"));

        app.post(new JSONObject().put("pluginId", "OblazoCp").put("methodName", "setDefaultViewUrl")
                .put("options", new JSONObject().put("defaultView", "offers")).put("type", "message"));
        app.post(new JSONObject().put("pluginId", "OblazoCp").put("methodName", "oblazoPushRedirect")
                .put("options", new JSONObject()).put("type", "message"));
        assertEquals("http://localhost", shadowOf(app.webView).getLastLoadedUrl());
        // Writing the push string preference directly makes the next redirect load the offers
        // view, which also shows that getPush did not store it.
        app.activity.getSharedPreferences("com.oblazo.prefs", Context.MODE_PRIVATE).edit()
                .putString("com.oblazo.prefs.cp.pushString", push).commit();
        app.post(new JSONObject().put("pluginId", "OblazoCp").put("methodName", "oblazoPushRedirect")
                .put("options", new JSONObject()).put("type", "message"));
        assertEquals(app.bridge.getLocalUrl() + "/offers", shadowOf(app.webView).getLastLoadedUrl());
    }
}
