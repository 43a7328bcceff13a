/*
 * Receives messages from the page's JavaScript, each an action code plus one or two values, and
 * routes them to the activity's AppActions, Settings, DataBridge, BackupManager and other helpers.
 * call and call4 hand the work to the UI thread with runOnUiThread before dispatching. call2 and
 * call3 act directly on the thread WebView uses for interface calls, where they mostly assign
 * fields. Codes that match no case are ignored. Settings fields changed here stay in memory,
 * because this class itself never calls Settings.save().
 */
package com.weltevo.easybmicalc.bridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.weltevo.easybmicalc.MainActivity;

public class JsBridge {

    private final MainActivity activity;

    public JsBridge(Context context) {
        // The context must be the MainActivity itself; any other context makes this cast throw.
        activity = (MainActivity) context;
    }

    /**
     * Only methods carrying this annotation can be reached from page script.
     */
    @JavascriptInterface
    public void call(final String action, final int value) {
        // The action runs later on the UI thread, so the page call returns before it runs, and the
        // lambda captures the action and value.
        activity.runOnUiThread(() -> onCall(action, value));
    }

    @JavascriptInterface
    public void call2(final String action, final int value) {
        // This runs off the UI thread. Each case only sets a flag or an index, so the page's opens
        // and closes of its menu, dialog and privacy views keep the AppActions flags in step. The
        // value is used only by the three index cases.
        switch (action) {
            case "mo":
                activity.appActions.menuOpen = true;
                break;
            case "mc":
                activity.appActions.menuOpen = false;
                break;
            case "do":
                activity.appActions.dialogOpen = true;
                break;
            case "dc":
                activity.appActions.dialogOpen = false;
                break;
            case "cs_cc":
                activity.dataBridge.calendarIndex = value;
                break;
            case "hgc":
                activity.dataBridge.graphIndex = value;
                break;
            case "hlc":
                activity.dataBridge.listIndex = value;
                break;
            case "po":
                activity.appActions.privacyOpen = true;
                break;
            case "pc":
                activity.appActions.privacyOpen = false;
                break;
        }
    }

    @JavascriptInterface
    public void call3(final String action, final String value) {
        // Here the value is a string. Most codes copy it straight into the matching Settings field
        // with no parsing or checks.
        switch (action) {
            case "lo":
                // Export text is dropped when the activity has no exporter set.
                if (activity.exporter != null) {
                    activity.exporter.write(value);
                }
                break;
            case "iws":
                activity.settings.imperialWeightSystem = value;
                break;
            case "suw":
                activity.settings.selectedUnitWeight = value;
                break;
            case "suh":
                activity.settings.selectedUnitHeight = value;
                break;
            case "sfo":
                activity.settings.showFatOption = value;
                break;
            case "sg":
                activity.settings.savedGender = value;
                break;
            case "swc":
                activity.settings.showWeightGuide = value;
                break;
            case "cwa":
                activity.settings.compareWithAverage = value;
                break;
            case "sh":
                activity.settings.savedHeight = value;
                break;
            case "sda":
                activity.settings.savedDay = value;
                break;
            case "sma":
                activity.settings.savedMonth = value;
                break;
            case "sya":
                activity.settings.savedYear = value;
                break;
            case "sfd":
                activity.settings.firstDayOfWeek = value;
                break;
            case "daw":
                activity.settings.dailyActivityWeight = value;
                break;
            case "pgbga":
                activity.settings.graphBmiAlert = value;
                break;
            case "pgbma":
                activity.settings.graphBmiAverage = value;
                break;
            case "dtw":
                activity.settings.desiredTargetWeight = value;
                break;
            case "p2kg":
                activity.settings.p2WeightUnit = value;
                break;
            case "p2cm":
                activity.settings.p2HeightUnit = value;
                break;
            case "p2a":
                activity.settings.p2Age = value;
                break;
            case "p2g":
                activity.settings.p2Gender = value;
                break;
            case "cd_del":
                // The deletion code passes its string on to DataBridge.storeEntry.
                activity.dataBridge.storeEntry(value);
                break;
        }
    }

    @JavascriptInterface
    public void call4(final String action, final String first, final String second) {
        // This takes two string arguments and is dispatched on the UI thread, like call.
        activity.runOnUiThread(() -> onCall4(action, first, second));
    }

    /**
     * This runs on the UI thread. Most cases first check that the helper they use is set and do
     * nothing if it is missing; br_res calls the activity directly.
     */
    private void onCall(String action, int value) {
        switch (action) {
            case "br_sd":
                if (activity.backupManager != null) {
                    activity.backupManager.saveToDevice();
                }
                break;
            case "br_l":
                if (activity.backupManager != null) {
                    activity.backupManager.load();
                }
                break;
            case "br_s":
                if (activity.backupManager != null) {
                    activity.backupManager.save();
                }
                break;
            case "brc_y":
                if (activity.backupManager != null) {
                    activity.backupManager.confirmRestore();
                }
                break;
            case "br_csv":
                if (activity.backupManager != null) {
                    activity.backupManager.exportCsv();
                }
                break;
            case "br_res":
                activity.onBackupRestored();
                break;
            case "as":
                if (activity.dataBridge != null) {
                    activity.extraPanel.openSettings();
                }
                break;
            case "al":
                if (activity.dataBridge != null) {
                    activity.extraPanel.openList();
                }
                break;
            case "i":
                if (activity.dataBridge != null) {
                    // The i code starts the DataBridge. The read cases after it ask the DataBridge
                    // to send list, graph, calendar or note data back to the page.
                    activity.dataBridge.init();
                }
                break;
            case "cs":
                if (activity.chartSettings != null) {
                    activity.chartSettings.open();
                }
                break;
            case "list_read":
                if (activity.dataBridge != null) {
                    activity.dataBridge.sendListData();
                }
                break;
            case "graph_read":
                if (activity.dataBridge != null) {
                    activity.dataBridge.sendGraphData();
                }
                break;
            case "cd_read":
                if (activity.dataBridge != null) {
                    activity.dataBridge.sendCalendarData();
                }
                break;
            case "note_read":
                if (activity.dataBridge != null) {
                    // The int value from the page is passed through unchanged as the note
                    // argument.
                    activity.dataBridge.sendWeightNote(value);
                }
                break;

            case "ma":
                if (activity.appActions != null) {
                    activity.appActions.openDeveloperPage();
                }
                break;
            case "pp":
                if (activity.appActions != null) {
                    activity.appActions.openPrivacyPolicy();
                }
                break;
            case "ra":
                if (activity.appActions != null) {
                    // The ra code opens the store and marks the app as rated through
                    // AppActions.openMarket.
                    activity.appActions.openMarket();
                }
                break;
            case "rl":
                if (activity.appActions != null) {
                    // The rl code can persist settings, because raiseRateLevel calls save when it
                    // raises the level.
                    activity.appActions.raiseRateLevel();
                }
                break;
            case "sa":
                if (activity.appActions != null) {
                    activity.appActions.shareApp();
                }
                break;
        }
    }

    /**
     * None of these cases check for missing helpers, so DataBridge and Settings must be set on the
     * activity before the page sends these codes.
     */
    private void onCall4(String action, String first, String second) {
        switch (action) {
            case "dawa":
                activity.dataBridge.updateRecord(first,second);
                break;
            case "minmax_read":
                activity.dataBridge.sendMinMaxData(first,second);
                break;
            case "minmax_dates":
                activity.dataBridge.sendMinMaxDates();
                break;
            case "p2wh":
                // The p2wh code sets both values in one call: first goes to p2Weight and second to
                // p2Height.
                activity.settings.p2Weight = first;
                activity.settings.p2Height = second;
                break;
        }
    }

}
