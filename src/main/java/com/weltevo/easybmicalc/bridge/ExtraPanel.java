/*
 * Posts the page's settings-opening or list-opening call through the activity's current WebView,
 * one call per method, and keeps no state of its own.
 */
package com.weltevo.easybmicalc.bridge;

import com.weltevo.easybmicalc.MainActivity;

/**
 * Asks the page to open its settings and list panels.
 */
public class ExtraPanel {

    private final MainActivity activity;

    public ExtraPanel(MainActivity activity) {
        this.activity = activity;
    }

    public void openSettings() {
        activity.webView.loadUrl("javascript:js_open_settings()");
    }

    public void openList() {
        activity.webView.loadUrl("javascript:js_open_list()");
    }

}
