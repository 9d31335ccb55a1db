package com.oblazo.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.oblazo.android.commons.models.CoreAction;

/**
 * Opened by a tap on one of the SDK's notifications: hands the push on and closes.
 */
public class HiddenActivity extends Activity {

    /**
     * Extra with the push's JSON text.
     */
    public static final String EXTRA_PUSH = "com.oblazo.android.EXTRA_PUSH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The push is handled before finish, so an override of onHandleIntentAction still runs
        // inside a live activity.
        onHandleIntentAction(getIntent());
        finish();
    }

    /**
     * The SDK's default handling of an opened push: starts the app's default activity (its
     * launcher activity when none is stored) with the push under {@link #EXTRA_PUSH}.
     *
     * @param intent The intent of the tapped notification.
     */
    protected void onHandleIntentAction(Intent intent) {
        Intent start = CoreAction.getAppIntent(this);
        // With no app intent to start, the push is dropped and the activity just closes.
        if (start == null) {
            return;
        }
        if (intent != null && intent.hasExtra(EXTRA_PUSH)) {
            start.putExtra(EXTRA_PUSH, intent.getStringExtra(EXTRA_PUSH));
        }
        // SINGLE_TOP hands the intent to onNewIntent of a target already on top, instead of
        // stacking a second copy.
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(start);
    }
}
