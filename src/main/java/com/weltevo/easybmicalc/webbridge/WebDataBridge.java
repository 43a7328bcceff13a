/*
 * Passes stored weight records between the activity's record store and its WebView. Data goes to
 * the page as javascript: URLs that call page functions, and edits come back into the store
 * through storeEntry and updateRecord. init sends month names, weekday names and the mode, calls
 * the activity's onBridgeInit, and then sends calendar data. The three public index fields track
 * which month or period the page is showing, and each send method pulls its index back to the last
 * available entry before using it. Several methods catch and print exceptions rather than
 * rethrowing them.
 */
package com.weltevo.easybmicalc.webbridge;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.weltevo.easybmicalc.MainActivity;
import com.weltevo.easybmicalc.bridge.ValueFormat;
import java.util.ArrayList;

public class WebDataBridge {

    private final MainActivity activity;
    /**
     * Passed as the last argument of js_init; it starts at 1.
     */
    public int mode = 1;
    /**
     * Index into the getMonths() list for the calendar view. It may be set past the end, because
     * sendCalendarData clamps it.
     */
    public int calendarIndex = 0;
    public int listIndex = 0;
    public int graphIndex = 0;

    public WebDataBridge(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Despite the method name, this only calls clearWeight on the given id; any failure is printed
     * and ignored.
     */
    public void storeEntry(String dateYearId) {
        try {
            this.activity.recordStore.clearWeight(dateYearId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init() {
        int uiMode = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        this.activity.webView.loadUrl("javascript:js_init("
                + ValueFormat.monthNames()
                + "," + ValueFormat.weekdayNames()
                + "," + mode
                + ")");

        // Runs after the js_init call is queued and before the calendar data is sent, so the page
        // is initialised before data arrives.
        this.activity.onBridgeInit();

        sendCalendarData();
    }

    public void sendCalendarData() {

        try {
            ArrayList<String> records = this.activity.recordStore.getMonths();
            if (records.size() > 0) {
                // Clamps a stale index, for example one left over after records were removed: with
                // 3 months and calendarIndex 5, the index becomes 2 and stays 2 for later calls.
                if (calendarIndex >= records.size()) {
                    calendarIndex = records.size() - 1;
                }
                String recordData = this.activity.recordStore.getMonthRecords(records.get(calendarIndex), false);
                // "-1" tells the page that no following month exists; otherwise the next month is
                // fetched with the flag set to true.
                String nextRecordData = "-1";
                if (records.size() > calendarIndex + 1) {
                    nextRecordData = this.activity.recordStore.getMonthRecords(records.get(calendarIndex + 1), true);
                }
                // The month identifier is inserted without quotes, while both record strings are
                // wrapped in single quotes.
                this.activity.webView.loadUrl("javascript:js_calendar_data("
                        + calendarIndex + ","
                        + records.size() + ","
                        + records.get(calendarIndex) + ","
                        + "'" + recordData + "',"
                        + "'" + nextRecordData + "')");
            } else {
                // With an empty store the page gets only two arguments, 0 and 1, instead of the
                // usual five.
                this.activity.webView.loadUrl("javascript:js_calendar_data("
                        + "0,1" + ")");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendMinMaxData(String kind, String period) {
        // Min and max are looked up separately for the same kind and period and sent as one call.
        String dataMin = this.activity.recordStore.getExtremeRecord("min", kind, period);
        String dataMax = this.activity.recordStore.getExtremeRecord("max", kind, period);
        this.activity.webView.loadUrl("javascript:js_minmax_data("
                + "'" + kind + "',"
                + "'" + dataMin + "',"
                + "'" + dataMax + "')");
    }

    public void sendMinMaxDates() {
        // The "y" and "n" period lists are each joined into one comma-separated string.
        ArrayList<String> recordsMin = this.activity.recordStore.getPeriods("y");
        ArrayList<String> recordsMax = this.activity.recordStore.getPeriods("n");
        String recordsStringMin = TextUtils.join(",", recordsMin);
        String recordsStringMax = TextUtils.join(",", recordsMax);
        this.activity.webView.loadUrl("javascript:js_minmax_dates("
                + "'" + recordsStringMin + "',"
                + "'" + recordsStringMax + "')");
    }

    public void sendGraphData() {
        try {
            // The graphBmiAverage setting picks both the period list and how getAverages groups
            // the data, so both calls stay consistent.
            ArrayList<String> records = this.activity.recordStore.getPeriods(this.activity.settings.graphBmiAverage);
            if (records.size() > 0) {
                if (graphIndex >= records.size()) {
                    graphIndex = records.size() - 1;
                }
                String recordData = this.activity.recordStore.getAverages(records.get(graphIndex), this.activity.settings.graphBmiAverage);
                this.activity.webView.loadUrl("javascript:js_graph_data("
                        + graphIndex + ","
                        + records.size() + ","
                        + records.get(graphIndex) + ","
                        + "'" + recordData + "')");
            } else {
                this.activity.webView.loadUrl("javascript:js_graph_data("
                        + "0,1" + ")");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendListData() {
        try {
            ArrayList<String> records = this.activity.recordStore.getMonths();
            if (records.size() > 0) {
                if (listIndex >= records.size()) {
                    listIndex = records.size() - 1;
                }
                // The current month uses getMonthEntries, but the following month uses
                // getMonthRecords, as in the calendar.
                String recordData = this.activity.recordStore.getMonthEntries(records.get(listIndex), false);
                String nextRecordData = "-1";
                if (records.size() > listIndex + 1) {
                    nextRecordData = this.activity.recordStore.getMonthRecords(records.get(listIndex + 1), true);
                }
                this.activity.webView.loadUrl("javascript:js_list_data("
                        + listIndex + ","
                        + records.size() + ","
                        + records.get(listIndex) + ","
                        + "'" + recordData + "',"
                        + "'" + nextRecordData + "')");
            } else {
                // An empty store sends one empty-string argument.
                this.activity.webView.loadUrl("javascript:js_list_data("
                        + "''" + ")");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendWeightNote(int weightId) {
        try {
            String note = this.activity.recordStore.getNote(weightId);
            this.activity.webView.loadUrl("javascript:js_weightnote_data("
                    + "'" + escapeJsString(note) + "')");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    public void updateRecord(String data, String note) {
        try {
            // If there is no store, the record is dropped silently.
            if (this.activity.recordStore != null) {
                this.activity.recordStore.addRecord(data, note);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
