package io.ionic.starter;

import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start (not a test; the default test run leaves it out): runs MainActivity under
 * Robolectric and plays the calls file named by -Dcalls, one JSON line each, printing every
 * fromNative reply in order. A line is a plugin call as the page sends it to androidBridge, or a
 * host event:
 * {"host":"message","data":{...}} an FCM message, {"host":"token","token":"..."} a new FCM token,
 * {"host":"tap"} a tap on the latest notification,
 * {"host":"popUpClick","action":"{\"type\":\"url\",...}"} a tap on an element of the in-app popup's page
 * (its data-action), {"host":"popUpClose"} a tap on the popup's close button,
 * {"host":"permission","permission":"android.permission.POST_NOTIFICATIONS","granted":true}
 * the user's answer to a permission request.
 * -Dwait sets how long (ms) to wait for a call's reply, 5000 by default. The SDK's error logs
 * ("[IND]" tags) are printed too, after "!".
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        // Milliseconds, read as a long.
        long wait = Long.getLong("wait", 5000);
        AppHarness app = AppHarness.start();
        int logged = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            // Skipped before parsing, so comment lines need not be JSON.
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            JSONObject step = new JSONObject(line);
            String host = step.optString("host");
            System.out.println("> " + line);
            switch (host) {
                // A line without "host" makes optString return "", so the line is posted as a
                // plugin call, keeping its callbackId if it has one.
                case "":
                    app.reply(app.post(step), 1, wait);
                    break;
                case "message":
                    app.fcmMessage(step.getJSONObject("data"));
                    break;
                case "token":
                    app.fcmToken(step.getString("token"));
                    break;
                case "tap":
                    System.out.println(app.tapLatestNotification() ? "(tapped)" : "(no notification)");
                    break;
                case "popUpClick":
                    app.popUpClick(step.getString("action"));
                    break;
                case "popUpClose":
                    app.popUpClose();
                    break;
                case "permission":
                    String permission = step.getString("permission");
                    boolean granted = step.getBoolean("granted");
                    // The grant is recorded before the result is delivered, so a permission check
                    // inside the callback sees it. A denial leaves the state unchanged.
                    if (granted) {
                        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
                    }
                    // 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED.
                    app.activity.onRequestPermissionsResult(50001, new String[]{permission},
                            new int[]{granted ? 0 : -1});
                    break;
                default:
                    System.out.println("(unknown host event)");
            }
            // The 200 ms of settling lets network replies land before they are printed.
            app.settle(200);
            for (JSONObject reply : app.newReplies()) {
                System.out.println("< " + reply);
            }
            List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
            // ShadowLog keeps every entry across steps, and logged skips the ones already scanned,
            // so each log prints once.
            for (ShadowLog.LogItem log : logs.subList(logged, logs.size())) {
                if (log.tag.startsWith("[IND]")) {
                    System.out.println("! " + log.tag + ": " + log.msg);
                }
            }
            logged = logs.size();
        }
    }
}
