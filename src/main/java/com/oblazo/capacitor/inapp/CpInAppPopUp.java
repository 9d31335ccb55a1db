package com.oblazo.capacitor.inapp;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.oblazo.capacitor.inapp.callbacks.CpShowInAppCallback;

/**
 * Full-screen popup over the activity holding the in-app's WebView and a close button.
 */
public class CpInAppPopUp extends PopupWindow {

    private final WebView webView;

    /**
     * Builds the popup and shows it over the parent.
     *
     * @param context     Android context.
     * @param parent      View the popup is shown over.
     * @param close       Close button; a plain one when null.
     * @param disableBack Leaves the close button out.
     * @param show        Receives didClosed when the close button closes the popup.
     */
    public CpInAppPopUp(Context context, View parent, ImageButton close, boolean disableBack, CpShowInAppCallback show) {
        // The constructor also shows the popup, so the parent must already be attached to a
        // window.
        super(context);
        FrameLayout layout = new FrameLayout(context);
        webView = new WebView(context);
        layout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // With disableBack there is no button, and this class never sends didClosed.
        if (!disableBack) {
            ImageButton button = close;
            if (button == null) {
                button = new ImageButton(context);
                // A caller's button keeps its own look; only its click listener is replaced below.
                button.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            }
            button.setOnClickListener(v -> {
                // Dismissed first, so the popup is already gone when didClosed runs.
                dismiss();
                if (show != null) {
                    show.didClosed();
                }
            });
            layout.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so the popup takes key and touch input instead of the activity beneath.
        setFocusable(true);
        // Centred with no offset; with match-parent size it covers the parent's whole window.
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public WebView getWebViewInOblazoInAppPopUp() {
        return webView;
    }
}
