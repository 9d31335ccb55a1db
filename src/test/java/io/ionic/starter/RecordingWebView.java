package io.ionic.starter;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView shadow that keeps every evaluated script (Capacitor's replies), not only
 * the last one. Installed by robolectric.properties.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

    /**
     * Grows for the WebView's whole life. replies() re-reads it from the start every time.
     */
    public final List<String> scripts = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        // Recorded before delegating, so every script is kept in call order, not only the last
        // one.
        scripts.add(script);
        super.evaluateJavascript(script, callback);
    }
}
