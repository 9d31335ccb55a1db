package com.oblazo.android.inapp.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog that shows an in-app's HTML in a WebView, with a close button at the top right (or
 * top left). The HTML and the button are kept in fields, since an ImageButton can't go into the
 * fragment's arguments; a dialog re-created by the system after its process was killed therefore
 * shows no content.
 */
public class InDialog extends DialogFragment {

    //region PROPERTIES
    /**
     * HTML shown in the WebView.
     */
    private String html;
    /**
     * Button that closes the dialog; null to use a default one.
     */
    private ImageButton closeButton;
    /**
     * Whether the close button is placed on the right.
     */
    private boolean isBtnClosePosRight = true;
    /**
     * WebView of the dialog; null before the view exists and after it is destroyed.
     */
    private WebView webView;
    //endregion

    //region CONSTRUCTOR
    /**
     * Creates a dialog for an in-app's HTML.
     *
     * @param html               HTML to show.
     * @param closeButton        Button that closes the dialog; null for a default close icon.
     * @param isBtnClosePosRight true to place the close button at the top right, false at the
     *                           top left.
     * @return The dialog, to be shown with {@link #show(androidx.fragment.app.FragmentManager, String)}.
     */
    public static InDialog newInstance(String html, ImageButton closeButton, boolean isBtnClosePosRight) {
        // Fields are set here directly, so this factory is the only way a dialog gets its html,
        // button and position; a dialog made any other way shows an empty page with a default
        // button at the top right.
        InDialog dialog = new InDialog();
        dialog.html = html;
        dialog.closeButton = closeButton;
        dialog.isBtnClosePosRight = isBtnClosePosRight;
        return dialog;
    }
    //endregion

    //region LIFECYCLE
    /**
     * Builds a FrameLayout holding the WebView with the HTML and, above it, the close button.
     *
     * @param inflater           Not used; the views are built in code.
     * @param container          Parent view, if any.
     * @param savedInstanceState Saved state, if any.
     * @return The dialog's view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        FrameLayout root = new FrameLayout(context);

        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // A null html loads an empty page instead of failing.
        webView.loadDataWithBaseURL(null, html != null ? html : "", "text/html", "UTF-8", null);
        root.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The caller's button is reused for every view of this dialog, while a default one is made
        // fresh each time.
        ImageButton button = closeButton;
        if (button == null) {
            button = new ImageButton(context);
            button.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setContentDescription("Close");
        } else if (button.getParent() instanceof ViewGroup) {
            // A button kept from an earlier view of this dialog still has that view as parent.
            ((ViewGroup) button.getParent()).removeView(button);
        }
        // Set on every view, and it replaces any listener the caller's button already had, so the
        // button always dismisses this dialog.
        button.setOnClickListener(v -> dismiss());
        // END and START follow the layout direction, so in a right-to-left locale "right" ends up
        // on the left edge.
        root.addView(button, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | (isBtnClosePosRight ? Gravity.END : Gravity.START)));
        return root;
    }

    /**
     * Drops the reference to the WebView once the view is gone.
     */
    @Override
    public void onDestroyView() {
        // Cleared before super, so getWebView answers null once the view is gone instead of a
        // WebView from a destroyed view.
        webView = null;
        super.onDestroyView();
    }
    //endregion

    //region GETTERS
    /**
     * Get the WebView that shows the HTML.
     *
     * @return The WebView, or null before the view exists or after it is destroyed.
     */
    public WebView getWebView() {
        return webView;
    }
    //endregion
}
