/*
 * Runs the in-app SDK under Robolectric against an OblazoServer started from data.json, covering
 * showing, drawing, taps and clicks, the shown check, the DAO, intent transport and the request
 * and response classes. Before each test, setUp starts the server and points the SDK
 * configuration, with app key k1, at it; tearDown stops it. The inApp helper builds campaigns
 * whose content URL lives on that server. The shared show callback appends each success InApp or
 * failure ErrorModel to results, which tests read only after settle has drained the main looper.
 */
package com.oblazo.android.inapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;
import android.webkit.WebView;

import com.oblazo.android.commons.api.requests.JsonRequest;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.inapp.Utils.InAppPreferenceUtils;
import com.oblazo.android.inapp.Utils.InAppUtils;
import com.oblazo.android.inapp.Utils.PopUpUtils;
import com.oblazo.android.inapp.Utils.ShowInAppUtils;
import com.oblazo.android.inapp.api.responses.InAppResponse;
import com.oblazo.android.inapp.callbacks.InAppWasShownCallback;
import com.oblazo.android.inapp.callbacks.ShowInAppCallback;
import com.oblazo.android.inapp.dao.InAppDao;
import com.oblazo.android.inapp.dao.InAppDatabase;
import com.oblazo.android.inapp.interfaces.WebAppInterface;
import com.oblazo.android.inapp.models.InApp;
import com.oblazo.android.inapp.models.InAppErrorModel;
import com.oblazo.android.inapp.models.InAppNotification;
import com.oblazo.android.inapp.models.InDialog;
import com.oblazo.server.OblazoServer;

import io.ionic.starter.AppHarness;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The in-app SDK calls of the first commit: InAppNotification, InAppUtils, InAppDao, InAppResponse
 * and BaseRequest.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppSdkTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance per method, so this list starts empty in every test and
     * holds outcomes in arrival order.
     */
    private final List<Object> results = new ArrayList<>();
    /**
     * Both outcomes go into one list, so tests tell them apart with instanceof and, for failures,
     * by error id.
     */
    private final ShowInAppCallback show = new ShowInAppCallback() {
        @Override
        public void onSuccess(InApp inApp) {
            results.add(inApp);
        }

        @Override
        public void onFail(ErrorModel error) {
            results.add(error);
        }
    };
    private OblazoServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port; server.url() then gives the real address used
        // for the API and content URLs.
        server = OblazoServer.start(0, Paths.get("stubs/server/data.json"));
        // Must run before any SDK call so the in-app API URL and app key k1 apply; helpers and
        // inAppWasShownTellsWhetherTheStoredInAppMayShow later clear the key to reach the no-key
        // branches.
        InAppOblazo.setConfiguration(context, new InAppConfiguration.Builder("k1").setUrlInAppApi(server.url()).build());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The action is parsed from the given text so each test picks its own action type; the content
     * URL is /content/{id} on this test's server.
     */
    private InApp inApp(String code, int id, int version, String action) throws JSONException {
        return new InApp(context, new JSONObject().put("inAppId", id).put("version", version).put("name", code)
                .put("schema", new JSONObject().put("code", code))
                .put("customData", new JSONObject().put("name", "Ana"))
                .put("filters", new JSONObject().put("platform", "android"))
                .put("properties", new JSONObject().put("contentUrl", server.url() + "/content/" + id)
                        .put("numberOfShows", 2).put("layout", new JSONObject().put("borderRadius", 8))
                        .put("action", new JSONObject(action))));
    }

    private InApp welcome() throws JSONException {
        // Id 1, version 1 and a URL action with actionId 1; the DAO test reads these values back
        // after storing.
        return inApp("welcome", 1, 1, "{\"type\":\"url\",\"url\":\"https://example.com/offer\",\"actionId\":1}");
    }

    private static void settle() {
        // Runs queued main-looper work for up to 1000 ms so asynchronous callbacks and event
        // requests land before any assertion.
        AppHarness.settleMainLooper(1000);
    }

    @Test
    public void showInAppLoadsTheHtmlOrReportsWhatIsMissing() throws Exception {
        WebView webView = new WebView(context);
        // Each of the three calls yields exactly one callback: the full call succeeds, while the
        // null WebView and the null content URL each fail with their own error id.
        InAppNotification.showInApp(context, webView, welcome(), show);
        InAppNotification.showInApp(context, null, welcome(), show);
        InApp noHtml = welcome();
        noHtml.getProperties().setContentUrl(null);
        InAppNotification.showInApp(context, webView, noHtml, show);
        settle();
        assertEquals(3, results.size());
        // showInApp loads the fetched page as it is, so the {{name}} placeholder is still present,
        // unlike drawInApp below.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Hello {{name}}"));
        assertTrue(results.stream().anyMatch(r -> r instanceof InApp));
        assertTrue(results.stream().anyMatch(r -> r instanceof ErrorModel && ((ErrorModel) r).getErrorId() == 3002));
        assertTrue(results.stream().anyMatch(r -> r instanceof ErrorModel && ((ErrorModel) r).getErrorId() == 3003));
    }

    @Test
    public void showPopUpShowsTheHtmlInADialog() throws Exception {
        // The harness provides a started activity and its WebView, which the pop-up dialog needs.
        AppHarness app = AppHarness.start();
        InAppNotification.showPopUp(app.activity, app.webView, welcome(), null, true, show);
        app.settle(1000);
        // The cast and the isShowing check fail unless an InDialog was added under the fragment
        // tag dialog by the time the looper settled.
        InDialog dialog = (InDialog) app.activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog.getDialog().isShowing());
        assertTrue(shadowOf(dialog.getWebView()).getLastLoadDataWithBaseURL().data.contains("Hello {{name}}"));
        // The dialog's success is reported to the same show callback as an InApp.
        assertTrue(results.get(0) instanceof InApp);
    }

    @Test
    public void drawInAppFillsThePlaceholdersAndItsPageClicksCarryOutTheAction() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        // {{name}} is filled from the campaign's customData, while {{missing}}, with no matching
        // key, stays as written; the SDK's script is appended after the HTML.
        InAppUtils.INSTANCE.drawInApp(activity, welcome(), webView, "<h1>Hi {{name}} {{missing}}</h1>", show);
        settle();
        assertEquals("<h1>Hi Ana {{missing}}</h1>" + InAppConstants.INSTANCE.getSCRIPT(),
                shadowOf(webView).getLastLoadDataWithBaseURL().data);
        // Drawing also sends a print event; a fresh server per test makes it the first recorded
        // event.
        assertEquals("print", server.events().get(0).get("eventType"));

        // drawInApp registers this bridge under the name InAppOblazoInterface, which the page
        // script calls.
        WebAppInterface page = (WebAppInterface) shadowOf(webView).getJavascriptInterface("InAppOblazoInterface");
        // A click whose payload has a url action starts an activity with that URL as its data, not
        // the campaign's own offer URL.
        page.onClick("{\"action\":{\"type\":\"url\",\"url\":\"https://example.com/b\"}}");
        assertEquals("https://example.com/b", shadowOf(context).getNextStartedActivity().getDataString());
        // A null payload does not throw; it fails through the show callback, and finding this
        // error at index 0 shows drawInApp itself added nothing to results.
        page.onClick(null);
        assertEquals("inAppWasClicked no action 1", ((ErrorModel) results.get(0)).getErrorMessage().getErrorMessage());
    }

    @Test
    public void clicksStartTheActionCountAndSendTheEvent() throws Exception {
        InApp welcome = welcome();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Here the action is a JSON string inside the payload, escaped twice; inAppWasTapped still
        // parses it, launches the URL and returns null.
        assertNull(InAppUtils.INSTANCE.inAppWasTapped(activity, welcome, "{\"action\":\"{\\\"type\\\":\\\"url\\\",\\\"url\\\":\\\"https://a.b\\\"}\"}"));
        assertEquals("https://a.b", shadowOf(context).getNextStartedActivity().getDataString());
        try {
            // A payload without an action key throws JSONException out of inAppWasTapped rather
            // than reporting a failure.
            InAppUtils.INSTANCE.inAppWasTapped(context, welcome, "{}");
            throw new AssertionError("a tap without action must throw");
        } catch (JSONException expected) {
            // the caller handles it
        }

        // App actions start the default activity stored in preferences, so it is set before the
        // click.
        CorePreferenceUtils.setDefaultActivity(context, "io.ionic.starter.MainActivity");
        InApp promo = inApp("promo", 2, 1, "{\"type\":\"app\",\"actionId\":2}");
        // The started intent carries the campaign as JSON text under EXTRA_INAPP, which new
        // InApp(context, text) reads back with its id 2.
        assertTrue(InAppUtils.INSTANCE.inAppWasClicked(context, promo, null));
        Intent app = shadowOf(context).getNextStartedActivity();
        assertEquals("io.ionic.starter.MainActivity", app.getComponent().getClassName());
        assertEquals(2, new InApp(context, app.getStringExtra(InApp.EXTRA_INAPP)).getInAppId());

        // With intent actions disabled the click still returns true and is counted and sent, but
        // no activity starts.
        InAppPreferenceUtils.INSTANCE.setIntentActionDisabled(context, true);
        assertTrue(InAppUtils.INSTANCE.inAppWasClicked(context, promo, promo.getProperties().getAction(), null, true));
        assertNull(shadowOf(context).getNextStartedActivity());
        // Both promo clicks land in the stored row, so clicking keeps a row for promo even though
        // the test never added it.
        assertEquals(2, dao().searchInApp("promo").getInAppShow().getTimesClicked());
        AppHarness.settleMainLooper(1000);
        // Settling lets the queued click requests reach the server before the click events
        // recorded in this test are counted.
        assertEquals(3, server.events().stream().filter(e -> "click".equals(e.get("eventType"))).count());
    }

    private InAppDao dao() {
        // Opens the database on each call, so a read sees what earlier SDK calls stored.
        return new InAppDatabase(context).open().getMInAppDao();
    }

    @Test
    public void inAppWasShownTellsWhetherTheStoredInAppMayShow() throws Exception {
        // The returned InApp is the stored copy that the shown checks below work on.
        InApp welcome = ShowInAppUtils.INSTANCE.addNewInApp(context, welcome());
        List<Object> shown = new ArrayList<>();
        InAppWasShownCallback callback = new InAppWasShownCallback() {
            @Override
            public void onSuccess(InApp inApp) {
                shown.add(inApp.getName());
            }

            @Override
            public void onError(InApp inApp, InAppErrorModel error) {
                shown.add(error.getErrorId());
            }
        };
        // The first check succeeds and records the name; after dismiss-forever the second reports
        // 3005; with no app key the third reaches neither callback, so the list ends with exactly
        // two entries.
        InAppUtils.INSTANCE.inAppWasShown(context, welcome, callback);
        PopUpUtils.INSTANCE.addNewInAppToDismissForever(context, welcome);
        InAppUtils.INSTANCE.inAppWasShown(context, welcome, callback);
        CorePreferenceUtils.setAppKey(context, null);
        InAppUtils.INSTANCE.inAppWasShown(context, welcome, callback);
        assertEquals(List.of("welcome", 3005), shown);
    }

    @Test
    public void helpers() throws Exception {
        ShowInAppUtils.INSTANCE.addNewInApp(context, welcome());
        // clearDatabase removes the row added just before, so the search finds nothing.
        InAppUtils.INSTANCE.clearDatabase(context);
        assertNull(dao().searchInApp("welcome"));

        // Array text is parsed; object text or null gives an empty array instead of throwing.
        assertEquals(2, InAppUtils.INSTANCE.convertToJSONArray("[1,2]").length());
        assertEquals(0, InAppUtils.INSTANCE.convertToJSONArray("{}").length());
        assertEquals(0, InAppUtils.INSTANCE.convertToJSONArray(null).length());

        // The expected value is computed here independently: the lowercase hex HMAC-SHA256 of the
        // external code, keyed with the app key k1.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("k1".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal("user-7".getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.toString(), InAppUtils.INSTANCE.setExternalCode(context, "user-7"));
        // Without an app key there is no HMAC key, and setExternalCode returns null.
        CorePreferenceUtils.setAppKey(context, null);
        assertNull(InAppUtils.INSTANCE.setExternalCode(context, "user-7"));
    }

    @Test
    public void daoStoresFindsUpdatesAndDeletes() throws Exception {
        InAppDao dao = dao();
        assertTrue(dao.addNewInApp(welcome()));
        assertTrue(dao.addNewInApp(inApp("promo", 2, 3, "{\"type\":\"app\"}")));
        InApp found = dao.searchInApp("welcome");
        // Reflection reads the DAO's private cursor field to check that each search closes its
        // cursor.
        Field cursor = InAppDao.class.getDeclaredField("cursor");
        cursor.setAccessible(true);
        assertTrue(((Cursor) cursor.get(dao)).isClosed());
        assertEquals("https://example.com/offer", found.getProperties().getAction().getUrl());
        assertEquals(1, found.getProperties().getAction().getActionId());
        // Layout and filters are stored and returned with the same JSON content.
        assertEquals("{\"borderRadius\":8}", found.getProperties().getLayout().toString());
        assertEquals("Ana", found.getCustomData().get("name"));
        assertEquals("{\"platform\":\"android\"}", found.getFilters().toString());
        // A row just added reports timesShowed 1.
        assertEquals(Integer.valueOf(1), found.getInAppShow().getTimesShowed());
        assertEquals("promo", dao.searchInAppWithInAppId(2).getName());
        assertTrue(((Cursor) cursor.get(dao)).isClosed());

        // updateInAppField writes the changed counters and returns the number of rows changed,
        // here 1.
        found.getInAppShow().setTimesClicked(4);
        assertEquals(1, dao.updateInAppField(found));
        assertEquals(4, dao.searchInApp("welcome").getInAppShow().getTimesClicked());
        // With welcome and promo stored, fetchInApp yields welcome and fetchAllInApp both rows.
        assertEquals(1, dao.fetchInApp().getInAppId());
        assertEquals(2, dao.fetchAllInApp().size());

        // promo is stored at version 3: passing version 2 gives false, passing version 3 gives
        // true.
        assertFalse(dao.deleteInAppIfOldVersion(inApp("promo", 2, 2, "{}")));
        assertTrue(dao.deleteInAppIfOldVersion(inApp("promo", 2, 3, "{}")));
        assertTrue(dao.deleteInApp(found));
        // A null InApp returns false rather than throwing.
        assertFalse(dao.deleteInApp(null));
        dao.addNewInApp(welcome());
        // Only the re-added welcome remains, and deleteInAppDatabase returns 1.
        assertEquals(1, dao.deleteInAppDatabase());
    }

    @Test
    public void anInAppTravelsInAnIntentWithItsCustomData() throws Exception {
        Parcel parcel = Parcel.obtain();
        // Writing the intent to a Parcel and reading it back sends the InApp extra through
        // serialization, so the copy is a new object whose toString must match the source.
        new Intent().putExtra(InApp.EXTRA_INAPP, welcome()).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        InApp copy = (InApp) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra(InApp.EXTRA_INAPP);
        assertEquals(welcome().toString(), copy.toString());
    }

    @Test
    public void inAppResponseAndBaseRequest() throws Exception {
        List<String> calls = new ArrayList<>();
        BaseCallback callback = new BaseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                calls.add("success " + json);
            }

            @Override
            public void onFail(ErrorModel error) {
                calls.add("fail " + error);
            }

            @Override
            public void onError(int errorId, String errorMessage, String message) {
                calls.add("error " + errorId + " " + errorMessage + " " + message);
            }
        };
        // Status 200 passes the body to onSuccess, 204 becomes onError 3001 with the status text
        // as its last argument, and 500 becomes onFail with an ErrorModel built from the status
        // and text.
        new InAppResponse(context, callback).processData(200, "OK", new JSONObject().put("inAppId", 1));
        new InAppResponse(context, callback).processData(204, "OK", new JSONObject());
        new InAppResponse(context, callback).processData(500, "boom", new JSONObject());
        assertEquals(List.of("success {\"inAppId\":1}", "error 3001 The in-app campaign does not exist OK",
                "fail {\"errorId\":500,\"errorMessage\":\"boom\"}"), calls);

        // The device id fills the {deviceId} placeholder in request paths.
        CorePreferenceUtils.setDeviceId(context, "d1");
        JsonRequest request = new JsonRequest(context, new JSONObject().put("a", 1), "page=2");
        // The app key comes first in the query, followed by the extra parameters given to the
        // request.
        assertEquals("?appKey=k1&page=2", request.getParams());
        assertEquals("/device/d1/topics", request.getPath("/device/{deviceId}/topics"));
        // The body is the JSON printed with a four-space indent.
        assertEquals("{\n    \"a\": 1\n}", request.getBody());
        assertArrayEquals(new String[]{"Content-Type", "application/json; charset=utf-8"}, request.addHeaders());
        CorePreferenceUtils.setAppKey(context, null);
        // With no app key and null body, the query shows the literal text null and the body is
        // empty.
        assertEquals("?appKey=null", new JsonRequest(context, null, null).getParams());
        assertEquals("", new JsonRequest(context, null, null).getBody());
    }
}
