/*
 * Builds the helper objects in a fixed order, hosts the page in a JavaScript-enabled WebView with
 * JsBridge exposed to it, and answers the page's start-up by sending the saved settings as one
 * JSON call. The helpers keep a reference to this activity and reach the page through its public
 * webView field each time they send something, so replacing that field redirects all their output.
 * Settings changed through the bridge are written in onPause, and the record store is closed in
 * onDestroy.
 */
package com.weltevo.easybmicalc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.weltevo.easybmicalc.bridge.AppActions;
import com.weltevo.easybmicalc.bridge.BackupManager;
import com.weltevo.easybmicalc.bridge.ChartSettings;
import com.weltevo.easybmicalc.bridge.Exporter;
import com.weltevo.easybmicalc.bridge.ExtraPanel;
import com.weltevo.easybmicalc.bridge.JsBridge;
import com.weltevo.easybmicalc.bridge.Settings;
import com.weltevo.easybmicalc.bridge.ValueFormat;
import com.weltevo.easybmicalc.webbridge.WebDataBridge;
import com.weltevo.easybmicalc.webbridge.WeightDatabase;

import org.json.JSONObject;

import java.io.File;
import java.text.DecimalFormatSymbols;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows the page in a WebView and holds the parts that JsBridge reaches.
 */
public class MainActivity extends Activity {

    /**
     * Public and read by the helpers at each call, so a replacement assigned here receives every
     * later loadUrl they make.
     */
    public WebView webView;
    public Settings settings;
    public WeightDatabase recordStore;
    public AppActions appActions;
    public WebDataBridge dataBridge;
    public Exporter exporter;
    public BackupManager backupManager;
    public ExtraPanel extraPanel;
    public ChartSettings chartSettings;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppActions reads the loaded settings in its constructor.
        settings = new Settings(this);
        // Static, and taken from the default locale each time the activity is created; the CSV
        // report reads it.
        ValueFormat.decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        recordStore = new WeightDatabase(this);
        appActions = new AppActions(this);
        // The day's first start counts towards the rating prompt.
        if (settings.dailyVisits == 0) {
            settings.rateCount++;
        }
        dataBridge = new WebDataBridge(this);
        exporter = new Exporter(new File(getExternalFilesDir(null), "export.txt"));
        backupManager = new BackupManager(this);
        extraPanel = new ExtraPanel(this);
        chartSettings = new ChartSettings(this);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Registered under "Android", the name the page's script uses to call JsBridge; it has to
        // be added before loadUrl so the page sees it on this load.
        webView.addJavascriptInterface(new JsBridge(this), "Android");
        setContentView(webView);
        webView.loadUrl("file:///android_asset/index.html");
    }

    /**
     * Called by WebDataBridge.init: sends the settings under JsBridge's keys, then the rating
     * prompt when it is due.
     */
    public void onBridgeInit() {
        // LinkedHashMap keeps the put order, so the JSON keys reach js_settings in exactly this
        // order, starting with iws and suw.
        Map<String, String> values = new LinkedHashMap<>();
        values.put("iws", settings.imperialWeightSystem);
        values.put("suw", settings.selectedUnitWeight);
        values.put("suh", settings.selectedUnitHeight);
        values.put("sfo", settings.showFatOption);
        values.put("sg", settings.savedGender);
        values.put("swc", settings.showWeightGuide);
        values.put("cwa", settings.compareWithAverage);
        values.put("sh", settings.savedHeight);
        values.put("sda", settings.savedDay);
        values.put("sma", settings.savedMonth);
        values.put("sya", settings.savedYear);
        values.put("sfd", settings.firstDayOfWeek);
        values.put("daw", settings.dailyActivityWeight);
        values.put("pgbga", settings.graphBmiAlert);
        values.put("pgbma", settings.graphBmiAverage);
        values.put("dtw", settings.desiredTargetWeight);
        values.put("p2kg", settings.p2WeightUnit);
        values.put("p2cm", settings.p2HeightUnit);
        values.put("p2a", settings.p2Age);
        values.put("p2g", settings.p2Gender);
        values.put("p2w", settings.p2Weight);
        values.put("p2h", settings.p2Height);
        // JSONObject quotes and escapes every value, so the object can be placed directly in the
        // javascript: URL as the call's argument.
        webView.loadUrl("javascript:js_settings(" + new JSONObject(values) + ")");

        // Shown only while the app is not yet rated and the count of started days exceeds
        // rateLevel; for example, a count of 3 against a level of 2 shows it.
        if (!settings.rated && settings.rateCount > settings.rateLevel) {
            appActions.showRating();
        }
    }

    /**
     * Resets all three page indexes before init, so the page redraws from page 0 of the restored
     * data and not from an index that may no longer exist.
     */
    public void onBackupRestored() {
        dataBridge.calendarIndex = 0;
        dataBridge.listIndex = 0;
        dataBridge.graphIndex = 0;
        dataBridge.init();
    }

    @Override
    public void onBackPressed() {
        // Back closes the innermost layer first: an open dialog or menu, then the privacy page,
        // and only then the default action that leaves the activity.
        if (appActions.dialogOpen || appActions.menuOpen) {
            appActions.closeDialog();
        } else if (appActions.privacyOpen) {
            appActions.closePage();
        } else {
            super.onBackPressed();
        }
    }

    // JsBridge changes the settings in memory only.
    @Override
    protected void onPause() {
        super.onPause();
        settings.save();
    }

    @Override
    protected void onDestroy() {
        recordStore.close();
        super.onDestroy();
    }

}
