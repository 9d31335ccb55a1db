/*
 * Main Capacitor activity that, on creation, extends the WebView user agent, starts New Relic,
 * records itself as oblazo's default activity, creates a notification channel, registers the
 * Facebook login plugin and starts the Adobe mobile SDK. onPause and onResume bracket time in the
 * background through a shared timestamp field, and a gap of fifteen minutes or more rebuilds the
 * activity. Notification-permission results are forwarded to oblazo.
 */
package io.ionic.starter;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.adobe.marketing.mobile.AdobeCallback;
import com.adobe.marketing.mobile.Analytics;
import com.adobe.marketing.mobile.InvalidInitException;
import com.adobe.marketing.mobile.Lifecycle;
import com.adobe.marketing.mobile.LoggingMode;
import com.adobe.marketing.mobile.MobileCore;
import com.adobe.marketing.mobile.Signal;
import com.adobe.marketing.mobile.UserProfile;
import com.adobe.marketing.mobile.edge.identity.Identity;
import com.getcapacitor.BridgeActivity;
import com.getcapacitor.Logger;
import com.getcapacitor.community.facebooklogin.FacebookLogin;
import com.oblazo.capacitor.implementations.OblazoCp;
import com.newrelic.agent.android.NewRelic;

import java.util.Date;

public class MainActivity extends BridgeActivity {
    /**
     * Set in onPause and read in onResume; it is still null on the first resume, which then counts
     * as zero seconds away.
     */
    private Date startAtBg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String appendUserAgent = getString(R.string.appendUserAgent);
        // The resource value is appended after a space to the WebView's default agent; an empty
        // value leaves the agent unchanged.
        if (appendUserAgent != null && !appendUserAgent.isEmpty()) {
            WebView webView = findViewById(R.id.webview);
            webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " " + appendUserAgent);
        }

        NewRelic.
                withApplicationToken(getString(R.string.new_relic)).
                start(this.getApplication());
        NewRelic.setAttribute("media", getString(R.string.medio));

        // Saves this activity as the oblazo default activity, writing only when the stored
        // value differs so repeat launches skip the write.
        String defaultActivityActualConfigured = getApplicationContext().getSharedPreferences("com.oblazo.prefs", Context.MODE_PRIVATE).getString("com.oblazo.prefs.defaultActivity", null);
        if (!"io.ionic.starter.MainActivity".equals(defaultActivityActualConfigured)) {
            getApplicationContext().getSharedPreferences("com.oblazo.prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putString("com.oblazo.prefs.defaultActivity", "io.ionic.starter.MainActivity")
                    .apply();
        }

        String theme = getString(R.string.theme);
        // Any theme other than "abc", compared ignoring case, gets the channel; "abc" skips
        // channel setup entirely.
        if (!theme.equalsIgnoreCase("abc")) {

            // Get a Notification manager
            NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Create a NotificationChannel
            NotificationChannel notificationChannel = new NotificationChannel("default", "CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);

            AudioAttributes att = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            // The sound is an android.resource URI built from the package name and a raw resource
            // id. Android ignores later sound and importance changes once a channel with this id
            // exists, so edits here only take effect where the channel does not exist yet.
            notificationChannel.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                    + "://" + getPackageName() + "/" + R.raw.vocento_not), att);

            // Submit the notification channel object to the notification manager
            nManager.createNotificationChannel(notificationChannel);

        }
        registerPlugin(FacebookLogin.class);
        //Integrate Adobe extensions
        //Set application
        MobileCore.setApplication(getApplication());
        MobileCore.setLogLevel(LoggingMode.DEBUG);

        // A failed registration is only printed: the remaining registrations in the block are
        // skipped, but MobileCore.start still runs. Both the edge and the core Identity extensions
        // are registered.
        try {
            Analytics.registerExtension();
            Identity.registerExtension();
            com.adobe.marketing.mobile.Identity.registerExtension();
            UserProfile.registerExtension();
            Lifecycle.registerExtension();
            Signal.registerExtension();
        } catch (InvalidInitException e) {
            e.printStackTrace();
        }
        // The app ID is configured inside the start callback, so it is applied only after
        // MobileCore has started.
        MobileCore.start(new AdobeCallback() {
            @Override
            public void call(Object o) {
                MobileCore.configureWithAppID("YOUR_ADOBE_LAUNCH_APP_ID");
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        MobileCore.lifecyclePause();
        // Stamped after pausing Adobe lifecycle tracking; onResume measures the time away from
        // this moment.
        startAtBg = new Date();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobileCore.setApplication(this.getApplication());
        MobileCore.lifecycleStart(null);
        Date endAtBg = new Date();
        // Example: paused at 10:00:00 and resumed at 10:16:40 gives 1000 seconds, which reaches
        // the 900-second threshold and recreates the activity; Math.abs keeps a backwards clock
        // change from producing a negative gap.
        long secondsToResumeActivity = Math.abs((startAtBg != null ? startAtBg : new Date()).getTime() - endAtBg.getTime()) / 1000;
        if (secondsToResumeActivity >= 15 * 60) {
            Logger.debug("onResume: App refresh required");
            this.recreate();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards to oblazo only when POST_NOTIFICATIONS is among the results, passing the
        // full arrays with a fixed request code.
        for (String permission : permissions) {
            if (Manifest.permission.POST_NOTIFICATIONS.equals(permission)) {
                OblazoCp.onRequestPermissionsResult(this, 50001, permissions, grantResults);
            }
        }
    }
}
