/*
 * Builds a WebView for ad HTML with scrollbars and zoom turned off, JavaScript on, a transparent
 * background and a generated view id, and turns each completed touch press into a ClickListener
 * callback. The static create hands the new view to a WebViewCallback before returning it, and
 * wraps any exception in a RuntimeException. loadHtml loads markup against the base URL from
 * BaseUrls, so relative references resolve there.
 */
package com.tappx.ads;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;

public class AdWebView extends BaseWebView {

    public ClickListener clickListener;

    // Reports a click when a touch goes down and comes back up
    public class ClickDetector implements View.OnTouchListener {

        /**
         * Set on ACTION_DOWN and cleared on ACTION_UP, so an up with no preceding down fires no
         * click.
         */
        public boolean pressed;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressed = true;
                    return false;
                case MotionEvent.ACTION_UP:
                    if (!pressed) return false;
                    pressed = false;

                    if (clickListener != null) clickListener.onClick();

                    // Returning false leaves the touch unconsumed, so the WebView still handles it
                    // normally.
                    return false;
                default:
                    return false;
            }
        }
    }

    public AdWebView(Context context) {
        super(context);

        configureView();

        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        enableWebFeatures(true);

        setBackgroundColor(0x0);

        setOnTouchListener(new ClickDetector());

        // The value from nextId is narrowed to int because View ids are ints.
        setId((int) IdGenerator.nextId());
    }

    private void configureView() {
        setHorizontalScrollBarEnabled(false);
        setHorizontalScrollbarOverlay(false);
        setVerticalScrollBarEnabled(false);
        setVerticalScrollbarOverlay(false);
        getSettings().setSupportZoom(false);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public static AdWebView create(Context context, WebViewCallback callback) {
        try {
            AdWebView adWebView = new AdWebView(context);
            callback.onCreated(adWebView);
            return adWebView;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void loadHtml(String html) {
        loadDataWithBaseURL(BaseUrls.getBaseUrl(), html, "text/html", "utf-8", null);
    }

    public interface ClickListener {

        void onClick();
    }
}
