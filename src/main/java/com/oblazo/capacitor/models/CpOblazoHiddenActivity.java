/*
 * Receives push-notification intents and routes their payload depending on whether the plugin's
 * static listener fields are set. With both set, the payload is parsed as JSON and delivered
 * straight to the plugin interface, then the app's launcher activity is started. Otherwise the raw
 * payload string is saved to preferences and the inherited handling runs. Any exception in either
 * path is printed and swallowed.
 */
package com.oblazo.capacitor.models;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.oblazo.android.push.HiddenActivity;
import com.oblazo.capacitor.OblazoCpPlugin;
import com.oblazo.capacitor.utils.CpPreferenceUtils;

import org.json.JSONObject;

/**
 * HiddenActivity of the SDK
 */
public class CpOblazoHiddenActivity extends HiddenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onHandleIntentAction(Intent intent) {
        try {
            // Both static fields must be non-null; if either is missing, the push falls through to
            // the stored-payload path.
            if (OblazoCpPlugin.oblazoInterface != null && OblazoCpPlugin.getPushCallback != null) {
                String extraMessage = "com.oblazo.android.EXTRA_PUSH";
                if (intent.hasExtra(extraMessage)) {
                    String message = intent.getStringExtra(extraMessage);
                    JSONObject object = new JSONObject(message);
                    OblazoCpPlugin.oblazoInterface.onOblazoGetPush(null, object);
                    Context context = getApplicationContext();
                    PackageManager pm = context.getPackageManager();
                    Intent startIntent = pm.getLaunchIntentForPackage(getPackageName());
                    if (startIntent != null) {
                        startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    }
                    // The launch intent carries FLAG_ACTIVITY_NEW_TASK, which starting from the
                    // application context needs; any exception is only logged.
                    context.startActivity(startIntent);
                }
            } else {
                String extraMessage = "com.oblazo.android.EXTRA_PUSH";
                if (intent.hasExtra(extraMessage)) {
                    // An intent without the extra skips the save but still reaches the superclass
                    // handler.
                    CpPreferenceUtils.setPushString(getApplicationContext(), intent.getStringExtra(extraMessage));
                }
                super.onHandleIntentAction(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
