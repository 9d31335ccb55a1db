/*
 * Drives the InAppCp plugin through AppHarness, posting each method as the page does, against an
 * OblazoServer whose data.json campaigns answer the codes welcome, promo, old and survey and
 * reject nothing. config builds the params each call carries: schema code, app key k1 and the
 * server URL as the in-app domain. shownInApp asserts inAppWasShown succeeded and returns the
 * in-app JSON that later calls pass back; stored reads the row from the SDK database; events
 * settles the looper before filtering recorded events by type. Tests cover show limits, clicks,
 * print and dismiss events, topics, the pop-up and forms.
 */
package com.oblazo.capacitor.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.oblazo.android.inapp.dao.InAppDatabase;
import com.oblazo.android.inapp.models.InApp;
import com.oblazo.capacitor.inapp.interfaces.WebCpInAppInterface;
import com.oblazo.server.OblazoServer;

import io.ionic.starter.AppHarness;

import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The InAppCp plugin's jobs, each sent through androidBridge as the page sends it, against the
 * server replacement's campaigns.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppCpTest {

    private OblazoServer server;
    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        // A fresh server and harness per test keep recorded events and subscriptions separate
        // between tests.
        server = OblazoServer.start(0, Paths.get("stubs/server/data.json"));
        app = AppHarness.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject config(String code) throws Exception {
        return new JSONObject().put("inAppSchemaCode", code).put("appKey", "k1").put("domainInApp", server.url());
    }

    private JSONObject call(String method, JSONObject options) throws Exception {
        return app.call("InAppCp", method, options);
    }

    /**
     * Returns the reply unchecked, so tests can read a refusal's error message.
     */
    private JSONObject wasShown(String code) throws Exception {
        return call("inAppWasShown", new JSONObject().put("params", config(code)));
    }

    /** The in-app as the page holds it: inAppWasShown's reply. */
    private JSONObject shownInApp(String code) throws Exception {
        JSONObject reply = wasShown(code);
        assertTrue(reply.toString(), reply.getBoolean("success"));
        return reply.getJSONObject("data").getJSONObject("inApp");
    }

    private String showPopUp(JSONObject options) throws Exception {
        return app.post(new JSONObject().put("pluginId", "InAppCp").put("methodName", "showPopUp")
                .put("options", new JSONObject().put("inApp", options)).put("type", "message"));
    }

    private InApp stored(String code) {
        // Opens and closes its own connection so each read sees the counts the plugin last stored.
        InAppDatabase database = new InAppDatabase(app.activity).open();
        InApp inApp = database.getMInAppDao().searchInApp(code);
        database.close();
        return inApp;
    }

    private List<Map<String, Object>> events(String eventType) {
        // Settles first so event requests still queued reach the server before filtering.
        app.settle(1000);
        return server.events().stream().filter(e -> eventType.equals(e.get("eventType"))).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void inAppWasShownCountsShowingsUpToTheLimitAndInAppGetFetches() throws Exception {
        // The first three showings succeed and store timesShowed 3; the fourth is refused with the
        // maximum-times message.
        assertEquals(1, shownInApp("welcome").getInt("inAppId"));
        shownInApp("welcome");
        shownInApp("welcome");
        assertEquals(Integer.valueOf(3), stored("welcome").getInAppShow().getTimesShowed());
        assertEquals("The in-app was shown its maximum number of times",
                wasShown("welcome").getJSONObject("error").getString("message"));

        // inAppGet returns the campaign without storing it, so no promo row exists afterwards.
        JSONObject promo = call("inAppGet", new JSONObject().put("inAppSchemaCode", "promo"));
        assertEquals(2, promo.getJSONObject("data").getJSONObject("inApp").getInt("inAppId"));
        assertNull(stored("promo"));
        // An unknown code fails with the server's message, which is also written to the log.
        JSONObject nothing = call("inAppGet", new JSONObject().put("inAppSchemaCode", "nothing"));
        assertEquals("The in-app campaign does not exist", nothing.getJSONObject("error").getString("message"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("The in-app campaign does not exist")));

        // Starting and stopping a server leaves a URL with nothing listening, so inAppWasShown for
        // survey fails.
        OblazoServer down = OblazoServer.start(0, Paths.get("stubs/server/data.json"));
        JSONObject params = config("survey").put("domainInApp", down.url());
        down.stop();
        assertFalse(call("inAppWasShown", new JSONObject().put("params", params)).getBoolean("success"));
    }

    @Test
    public void aClickIsCountedAndSentAndLaunchesItsActionUnlessNoAction() throws Exception {
        JSONObject welcome = shownInApp("welcome");
        // Clearing earlier launches makes the check below see only the click's own activity.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertTrue(call("addNewInAppClick", new JSONObject().put("inApp", welcome)).getBoolean("success"));
        assertEquals(1, stored("welcome").getInAppShow().getTimesClicked());
        Intent launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://example.com/offer", launched.getDataString());
        // The click event's clickedButton holds the action's actionId, read back as 1L.
        assertEquals(1L, events("click").get(0).get("clickedButton"));

        // noAction true sent with inAppWasShown stays in effect for the later click: it is counted
        // and sent, but nothing launches.
        JSONObject promo = call("inAppWasShown", new JSONObject().put("params", config("promo").put("noAction", true)))
                .getJSONObject("data").getJSONObject("inApp");
        call("addNewInAppClick", new JSONObject().put("inApp", promo));
        assertEquals(1, stored("promo").getInAppShow().getTimesClicked());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(2, events("click").size());

        // Showing again with noAction false makes the same promo JSON launch its action on the
        // next click.
        call("inAppWasShown", new JSONObject().put("params", config("promo").put("noAction", false)));
        call("addNewInAppClick", new JSONObject().put("inApp", promo));
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void printClickAndDismissForeverRequests() throws Exception {
        JSONObject welcome = shownInApp("welcome");
        // Both requests send one event each; the print event carries the in-app id 1.
        call("eventPrintInAppRequest", new JSONObject().put("inApp", welcome));
        call("eventClickInAppRequest", new JSONObject().put("inApp", welcome));
        assertEquals(1L, events("print").get(0).get("inAppId"));
        assertEquals(1, events("click").size());

        // After dismiss-forever, inAppWasShown refuses welcome with the dismissed-forever message.
        call("addNewInAppToDismissForever", new JSONObject().put("inApp", welcome));
        assertEquals("The in-app was dismissed forever", wasShown("welcome").getJSONObject("error").getString("message"));
    }

    @Test
    public void topicsGoThroughTheInAppApi() throws Exception {
        // The topic calls need a registered device, so OblazoCp's initialize runs first and its
        // device id is kept.
        String deviceId = app.call("OblazoCp", "initialize", new JSONObject().put("config", new JSONObject()
                .put("appKey", "k1").put("senderId", "s1").put("urlDeviceApi", server.url())))
                .getJSONObject("data").getJSONObject("device").getString("deviceId");
        wasShown("welcome");
        // topicList wraps the topics array in an object, and topicsSubscribe returns its topics as
        // JSON text, hence the contains check.
        JSONObject topics = call("topicList", null).getJSONObject("data").getJSONObject("topics");
        assertEquals(2, topics.getJSONArray("topics").length());
        JSONObject both = new JSONObject().put("topics", new JSONArray().put("news").put("sports"));
        assertTrue(call("topicsSubscribe", both).getJSONObject("data").getString("topics").contains("\"subscribed\":true"));
        assertEquals(2, server.subscriptions(deviceId).size());
        call("topicsUnsubscribe", both);
        assertTrue(server.subscriptions(deviceId).isEmpty());
    }

    @Test
    public void showPopUpDrawsTheCampaignAndRepliesToAClickAndTheClose() throws Exception {
        // The returned call id stays open: the click, the close and the failure below arrive as
        // replies 1, 2 and 3.
        String popUp = showPopUp(config("welcome"));
        app.settle(1000);
        PopupWindow popup = app.popUp();
        assertTrue(popup.isShowing());
        WebView webView = app.popUp().getWebViewInOblazoInAppPopUp();
        // The pop-up's page has its placeholder filled from the campaign's custom data, and
        // showing it sends one print event.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<h1>Hello Ana</h1>"));
        assertEquals(1, events("print").size());

        // The click replies didClicked with the action as actionValue and also counts the click in
        // the stored row.
        app.popUpClick("{\"type\":\"url\",\"url\":\"https://example.com/offer\",\"actionId\":1}");
        JSONObject clicked = app.reply(popUp, 1, 5000).getJSONObject("data");
        assertEquals("didClicked", clicked.getString("action"));
        assertEquals(1, clicked.getJSONObject("actionValue").getInt("actionId"));
        assertEquals(1, stored("welcome").getInAppShow().getTimesClicked());

        // Closing replies didCancel and dismisses the pop-up window.
        app.popUpClose();
        assertEquals("didCancel", app.reply(popUp, 2, 5000).getJSONObject("data").getString("action"));
        assertFalse(popup.isShowing());

        ((WebCpInAppInterface) shadowOf(webView).getJavascriptInterface("InAppOblazoInterface")).onClick("not json");
        // The page bridge still answers after the close; text that is not JSON gives a failed
        // reply 3.
        assertFalse(app.reply(popUp, 3, 5000).getBoolean("success"));
    }

    private String refusal(JSONObject options) throws Exception {
        // The first reply of a new pop-up request names why it was refused.
        return app.reply(showPopUp(options), 1, 5000).getJSONObject("data").getString("action");
    }

    @Test
    public void aStoredPopUpThatMayNotShowAgainRepliesWhy() throws Exception {
        // The first request stores promo and old; each campaign's stored limits then refuse the
        // second request for it.
        showPopUp(config("promo"));
        showPopUp(config("old"));
        app.settle(1000);
        assertEquals("didShowManyTimes", refusal(config("promo")));
        assertEquals("didExpired", refusal(config("old")));

        JSONObject welcome = shownInApp("welcome");
        // Two clicks on welcome make the next pop-up request for it refused with didClickOut.
        call("addNewInAppClick", new JSONObject().put("inApp", welcome));
        call("addNewInAppClick", new JSONObject().put("inApp", welcome));
        assertEquals("didClickOut", refusal(config("welcome")));

        // A campaign dismissed forever is refused with didDismissForever.
        call("addNewInAppToDismissForever", new JSONObject().put("inApp", shownInApp("survey")));
        assertEquals("didDismissForever", refusal(config("survey")));
    }

    @Test
    public void formSubmitChecksTheFieldsAndSendsTheCustomerData() throws Exception {
        JSONObject survey = shownInApp("survey");
        // email is required and must be an email address; age must be a number.
        String definition = "{\"fields\":[{\"name\":\"email\",\"type\":\"email\",\"required\":true},"
                + "{\"name\":\"age\",\"type\":\"number\"}]}";
        // The form array is positional: in-app JSON, field definitions, answers, then customer
        // fields.
        JSONObject valid = call("formSubmit", new JSONObject().put("form", new JSONArray().put(survey).put(definition)
                .put("{\"email\":\"ana@example.com\",\"age\":\"30\"}").put("{\"city\":\"Madrid\"}")));
        // A valid form replies with the survey's in-app id 3, and its form event carries the
        // answers.
        assertEquals(3, valid.getJSONObject("data").getJSONObject("inApp").getInt("inAppId"));
        assertEquals("ana@example.com", ((Map<?, ?>) events("form").get(0).get("form")).get("email"));

        // Both problems, the missing email and the non-numeric age, come back together in one
        // error message.
        JSONObject invalid = call("formSubmit", new JSONObject().put("form", new JSONArray().put(survey).put(definition)
                .put("{\"age\":\"old\"}").put("{\"city\":\"Sevilla\"}")));
        String errors = invalid.getJSONObject("error").getString("message");
        assertTrue(errors, errors.contains("A required field is missing: email") && errors.contains("A field is not valid: age"));
        // Removing filters from the in-app JSON does not stop a valid submission.
        survey.remove("filters");
        assertTrue(call("formSubmit", new JSONObject().put("form", new JSONArray().put(survey).put(definition)
                .put("{\"email\":\"ana@example.com\"}").put("{}"))).getBoolean("success"));

        app.settle(1000);
        // Both cities reach the server as customer events, including the one from the rejected
        // form, while the empty customer object sends none.
        List<Object> customers = server.events().stream().filter(e -> "customer".equals(e.get("kind")))
                .map(e -> ((Map<?, ?>) e.get("fields")).get("city")).collect(java.util.stream.Collectors.toList());
        assertEquals(java.util.Arrays.asList("Madrid", "Sevilla"), customers);
        // Only the two valid submissions produced form events.
        assertEquals(2, events("form").size());
    }
}
