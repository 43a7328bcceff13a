/*
 * Holds the activity only to reach its current WebView and post the page's chart-opening call.
 */
package com.weltevo.easybmicalc.bridge;

import com.weltevo.easybmicalc.MainActivity;

/**
 * Asks the page to open its chart panel.
 */
public class ChartSettings {

    private final MainActivity activity;

    public ChartSettings(MainActivity activity) {
        this.activity = activity;
    }

    public void open() {
        activity.webView.loadUrl("javascript:js_open_chart()");
    }

}
