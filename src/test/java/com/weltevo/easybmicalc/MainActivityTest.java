/*
 * Runs MainActivity under Robolectric and plays the page's part: each test calls JsBridge directly
 * with its short action codes and checks the javascript: URLs and files the Java side produces.
 * start() has to run first; it swaps in a recording WebView, so every later loadUrl lands in urls
 * in order, and last() gives the newest. Days are entered as date#number#number#number with a
 * note, and the expected strings show how the store numbers the days, orders them and groups them
 * by month.
 */
package com.weltevo.easybmicalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.weltevo.easybmicalc.bridge.JsBridge;
import com.weltevo.easybmicalc.bridge.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Drives MainActivity as the page does, through the JsBridge it registers, and reads the
 * javascript: URLs that the Java side sends back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The month data expected for the two January days of addThreeDays, oldest first: id, day of
     * month, the three numbers as entered, then 1 for a day with a note and -1 for one without,
     * each entry ending in #088#.
     */
    private static final String JANUARY = "1,05,72.5,159.8,11.4,1#088#2,10,74,163.1,11.66,-1#088#";
    /**
     * The February day was entered with note "-1" and shows -1, like a day with no note; its 80.0
     * comes back as 80.
     */
    private static final String FEBRUARY = "3,01,80,176.4,12.6,-1#088#";

    /**
     * Kept so that restoreLocale can undo the default-locale change made by the CSV test.
     */
    private final Locale locale = Locale.getDefault();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView page;
    private JsBridge bridge;
    private final List<String> urls = new ArrayList<>();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    // Starts the app and puts a WebView that keeps every loaded URL where the Java side sends them.
    private void start() {
        // setup() runs onCreate, so the real WebView has already loaded index.html and holds the
        // JsBridge when it is read back here.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        page = activity.webView;
        bridge = (JsBridge) shadowOf(page).getJavascriptInterface("Android");
        // The helpers read activity.webView at each call, so swapping it after setup sends their
        // later loadUrl calls into urls instead of to a page.
        activity.webView = new WebView(activity) {
            @Override
            public void loadUrl(String url) {
                urls.add(url);
            }
        };
    }

    private void restart() {
        // pause saves the settings and destroy closes the record store, so the new start reads
        // both back from storage; clearing urls keeps indexes such as urls.get(1) tied to the new
        // run.
        controller.pause().stop().destroy();
        urls.clear();
        start();
    }

    private String last() {
        return urls.get(urls.size() - 1);
    }

    private void addThreeDays() {
        // Three days over two months, which get ids 1, 2 and 3 in this order: Jan 5 with a note,
        // Jan 10 without one, and Feb 1 with note "-1".
        bridge.call4("dawa", "20260105#72.5#159.8#11.4", "note");
        bridge.call4("dawa", "20260110#74#163.1#11.66", "");
        bridge.call4("dawa", "20260201#80.0#176.4#12.6", "-1");
    }

    private String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void start_opensPageAndAnswersInit() {
        start();
        assertEquals("file:///android_asset/index.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());

        // Init answers with three calls in order: the month and weekday names, the settings, then
        // the first calendar page, which is only (0,1) while the store is empty.
        bridge.call("i", 0);
        assertEquals(3, urls.size());
        assertEquals("javascript:js_init('Jan_Feb_Mar_Apr_May_Jun_Jul_Aug_Sep_Oct_Nov_Dec',"
                + "'Mon_Tue_Wed_Thu_Fri_Sat_Sun',1)", urls.get(0));
        assertTrue(urls.get(1).startsWith("javascript:js_settings({\"iws\":\"y\",\"suw\":\"kg\","));
        assertEquals("javascript:js_calendar_data(0,1)", urls.get(2));
    }

    @Test
    public void calendar_newestMonthFirstWithPaging() {
        start();
        addThreeDays();
        // Month pages run newest first, so page 0 of 2 is February 2026, and the last argument
        // carries the newest day before that month, the Jan 10 numbers.
        bridge.call("cd_read", 0);
        assertEquals("javascript:js_calendar_data(0,2,202602,'" + FEBRUARY + "','74,163.1,11.66')", last());

        // Page 1 is January; no day comes before it, so the last argument is -1.
        bridge.call2("cs_cc", 1);
        bridge.call("cd_read", 0);
        assertEquals("javascript:js_calendar_data(1,2,202601,'" + JANUARY + "','-1')", last());
    }

    @Test
    public void list_carriesNotes() {
        start();
        // With no records, the list receives an empty string and no paging numbers.
        bridge.call("list_read", 0);
        assertEquals("javascript:js_list_data('')", last());

        addThreeDays();
        // In the list, days run newest first and end with the note text or -1, so Jan 10 comes
        // before Jan 5 and its "note".
        bridge.call2("hlc", 1);
        bridge.call("list_read", 0);
        assertEquals("javascript:js_list_data(1,2,202601,"
                + "'2,10,74,163.1,11.66,-1#088#1,05,72.5,159.8,11.4,note#088#','-1')", last());
    }

    @Test
    public void graph_monthAndYearView() {
        start();
        // An empty store gives only the page index and the page count.
        bridge.call("graph_read", 0);
        assertEquals("javascript:js_graph_data(0,1)", last());

        addThreeDays();
        // Page 1 of 2 is January; graph entries leave out the id and the note field.
        bridge.call2("hgc", 1);
        bridge.call("graph_read", 0);
        assertEquals("javascript:js_graph_data(1,2,202601,"
                + "'05,72.5,159.8,11.4#088#10,74,163.1,11.66#088#')", last());

        // After pgbma is set to "n" and page 0 is chosen, the expected data covers the year 2026
        // with one mean per month: January's first number is (72.5 + 74) / 2 = 73.25 and its third
        // is (11.4 + 11.66) / 2 = 11.53.
        bridge.call3("pgbma", "n");
        bridge.call2("hgc", 0);
        bridge.call("graph_read", 0);
        assertEquals("javascript:js_graph_data(0,1,2026,"
                + "'01,73.25,161.45,11.53#088#02,80,176.4,12.6#088#')", last());
    }

    @Test
    public void minMax_periodsAndExtremes() {
        start();
        addThreeDays();
        // minmax_dates lists the months newest first, then the years; minmax_read returns the
        // lowest and highest day of the chosen period as date,first number, and two empty strings
        // for a period with no records.
        bridge.call4("minmax_dates", "", "");
        assertEquals("javascript:js_minmax_dates('202602,202601','2026')", last());
        bridge.call4("minmax_read", "month", "202601");
        assertEquals("javascript:js_minmax_data('month','20260105,72.5','20260110,74')", last());
        bridge.call4("minmax_read", "all", "");
        assertEquals("javascript:js_minmax_data('all','20260105,72.5','20260201,80')", last());
        bridge.call4("minmax_read", "year", "2025");
        assertEquals("javascript:js_minmax_data('year','','')", last());
    }

    @Test
    public void noteRead_sendsTheNoteEscapedForJavaScript() {
        start();
        bridge.call4("dawa", "20260105#72.5#159.8#11.4", "Good#055# day");
        bridge.call("note_read", 1);
        assertEquals("javascript:js_weightnote_data('Good\\u0023055\\u0023 day')", last());
    }

    @Test
    public void delete_needsTheDaysIdAndDate() {
        start();
        addThreeDays();
        // cd_del takes id_date, and id 2 belongs to Jan 10, so "2_20260105" matches no record and
        // January is left as it was.
        bridge.call2("cs_cc", 1);
        bridge.call3("cd_del", "2_20260105");
        bridge.call("cd_read", 0);
        assertEquals("javascript:js_calendar_data(1,2,202601,'" + JANUARY + "','-1')", last());

        // Id and date now match, so Jan 5 goes and Jan 10 keeps its id 2.
        bridge.call3("cd_del", "1_20260105");
        bridge.call("cd_read", 0);
        assertEquals("javascript:js_calendar_data(1,2,202601,'2,10,74,163.1,11.66,-1#088#','-1')", last());
    }

    @Test
    public void settings_savedOnPauseAndSentOnNextStart() {
        start();
        bridge.call3("suw", "lb");
        // p2wh sets two settings in one call; they come out as p2w and p2h, side by side, in the
        // settings JSON.
        bridge.call4("p2wh", "90", "175");
        // Nothing saves these explicitly, so they survive the restart only through the save in
        // onPause.
        restart();
        bridge.call("i", 0);
        assertTrue(urls.get(1).contains("\"suw\":\"lb\""));
        assertTrue(urls.get(1).contains("\"p2w\":\"90\",\"p2h\":\"175\""));
    }

    @Test
    public void rules_sameDayReplacesMalformedIgnoredIndexClamped() {
        start();
        addThreeDays();
        // A second entry for Jan 5 replaces the first in place: it keeps id 1, and the empty note
        // turns its flag to -1.
        bridge.call4("dawa", "20260105#70#154.3#11.02", "");
        // This entry has only three fields, so it is ignored and Jan 6 never appears.
        bridge.call4("dawa", "20260106#70#154.3", "");
        bridge.call2("cs_cc", 1);
        bridge.call("cd_read", 0);
        assertEquals("javascript:js_calendar_data(1,2,202601,"
                + "'1,05,70,154.3,11.02,-1#088#2,10,74,163.1,11.66,-1#088#','-1')", last());

        bridge.call3("cd_del", "1_20260105");
        bridge.call3("cd_del", "2_20260110");
        // Once both January days are gone only February remains, so page 7 is clamped to the last
        // page, 0 of 1.
        bridge.call2("cs_cc", 7);
        bridge.call("cd_read", 0);
        assertEquals("javascript:js_calendar_data(0,1,202602,'" + FEBRUARY + "','-1')", last());
    }

    @Test
    public void backup_restoresExactlyTheSavedDaysAndNotes() {
        start();
        bridge.call4("dawa", "20260105#72.5#159.8#11.4", "first#055# day");
        bridge.call4("dawa", "20260110#74#163.1#11.66", "");
        // br_s writes backup.txt to the app's files folder with Jan 5, its note and Jan 10; the
        // delete and the Jan 20 entry both come after it.
        bridge.call("br_s", 0);
        bridge.call3("cd_del", "1_20260105");
        bridge.call4("dawa", "20260120#75#165.3#11.81", "later");

        bridge.call("br_l", 0);
        assertEquals("javascript:js_restore_confirm()", last());
        // brc_y imports the kept text in place of all records, and br_res resets the page indexes
        // and reruns init; the restored days come back as ids 4 and 5, and Jan 20 is gone.
        bridge.call("brc_y", 0);
        bridge.call("br_res", 0);
        assertTrue(urls.contains("javascript:js_calendar_data(0,1,202601,"
                + "'4,05,72.5,159.8,11.4,1#088#5,10,74,163.1,11.66,-1#088#','-1')"));
        bridge.call("list_read", 0);
        assertEquals("javascript:js_list_data(0,1,202601,"
                + "'5,10,74,163.1,11.66,-1#088#4,05,72.5,159.8,11.4,first#055# day#088#','-1')", last());
    }

    @Test
    public void backup_loadsTheDeviceCopyOnlyWhereTheAppHasNone() {
        start();
        bridge.call4("dawa", "20260105#72.5#159.8#11.4", "");
        // With no backup file in either folder, br_l sends nothing and brc_y has no text to
        // import, so the record stays.
        bridge.call("br_l", 0);
        bridge.call("brc_y", 0);
        assertTrue(urls.isEmpty());
        bridge.call("cd_read", 0);
        assertTrue(last().startsWith("javascript:js_calendar_data(0,1,202601,"));

        // br_sd writes only to the external folder, so the next br_l falls back to that copy and
        // Jan 5 returns as id 2.
        bridge.call("br_sd", 0);
        assertTrue(new File(activity.getExternalFilesDir(null), "backup.txt").exists());
        bridge.call3("cd_del", "1_20260105");
        bridge.call("br_l", 0);
        assertEquals("javascript:js_restore_confirm()", last());
        bridge.call("brc_y", 0);
        bridge.call("cd_read", 0);
        assertEquals("javascript:js_calendar_data(0,1,202601,'2,05,72.5,159.8,11.4,-1#088#','-1')", last());
    }

    @Test
    public void csvReport_inChosenUnitWithTheLocalesSeparator() throws Exception {
        // This locale's decimal separator is a comma, which onCreate copies into ValueFormat
        // during start().
        Locale.setDefault(new Locale("en", "DE"));
        start();
        bridge.call3("suw", "lb");
        addThreeDays();
        bridge.call4("dawa", "20260105#72.5#159.8#11.4", "Good#055# day");
        bridge.call("br_csv", 0);
        // With the unit set to lb, the report takes the second number of each day, newest first,
        // for example 176.4 for Feb 1; values containing the comma separator are quoted, and the
        // note fills a quoted last column that stays empty for days without one.
        assertEquals("1 Feb 2026,\"176,4\",\n10 Jan 2026,\"163,1\",\n5 Jan 2026,\"159,8\",\"Good, day\"\n",
                read(new File(activity.getExternalFilesDir(null), "report.csv")));
    }

    @Test
    public void textExport_writesThePagesText() throws Exception {
        start();
        // lo passes the text to the Exporter built on export.txt, which writes it unchanged,
        // newlines included.
        bridge.call3("lo", "Week 1\n72.5 kg");
        assertEquals("Week 1\n72.5 kg", read(new File(activity.getExternalFilesDir(null), "export.txt")));
    }

    @Test
    public void panels_openOnThePage() {
        start();
        // as, al and cs each post exactly one opening call, in call order and with nothing in
        // between.
        bridge.call("as", 0);
        bridge.call("al", 0);
        bridge.call("cs", 0);
        assertEquals(Arrays.asList("javascript:js_open_settings()", "javascript:js_open_list()",
                "javascript:js_open_chart()"), urls);
    }

    @Test
    public void shareApp_startsChooserWithNameAndStoreLink() {
        start();
        // sa starts a chooser around an intent whose text is the app name on its own line,
        // followed by a link ending in the package id.
        bridge.call("sa", 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("BMI Calculator\n"));
        assertTrue(text.endsWith("?id=com.weltevo.easybmicalc"));
    }

    @Test
    public void rateAndLinks_openTheirPages() {
        start();
        // ra opens the store page and closes the dialog on the page; rated reaches storage only
        // once pause saves the settings, which a fresh Settings then reads.
        bridge.call("ra", 0);
        assertEquals("market://details?id=com.weltevo.easybmicalc",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("javascript:js_close()", last());
        controller.pause();
        assertTrue(new Settings(activity).rated);

        bridge.call("ma", 0);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://apps/developer"));
        bridge.call("pp", 0);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("?l=en"));

        // From a rateLevel of 0, rl leaves 2 in storage, read back here without a pause in
        // between.
        activity.settings.rateLevel = 0;
        bridge.call("rl", 0);
        assertEquals(2, new Settings(activity).rateLevel);
    }

    @Test
    public void ratingPrompt_comesWhenTheDailyCountPassesTheLevel() {
        // Six starts, each made a new day by removing the daily key so that it counts towards the
        // prompt; the prompt is expected on the third start only, and after ra on the fourth start
        // it never returns.
        boolean[] shown = new boolean[6];
        for (int day = 0; day < shown.length; day++) {
            if (controller != null) {
                controller.pause().stop().destroy();
            }
            // A new day: the daily key no longer matches.
            RuntimeEnvironment.getApplication().getSharedPreferences("data_state", 0)
                    .edit().remove("ANO1").commit();
            urls.clear();
            start();
            bridge.call("i", 0);
            shown[day] = urls.contains("javascript:js_rate()");
            if (day == 3) {
                bridge.call("ra", 0);
            }
        }
        assertEquals("[false, false, true, false, false, false]", Arrays.toString(shown));
    }

    @Test
    public void backKey_closesDialogThenPrivacyPageThenLeaves() {
        start();
        // do sets the dialog flag, so back sends js_close; mo does the same for the menu and adds
        // a second js_close.
        bridge.call2("do", 0);
        activity.onBackPressed();
        assertEquals("javascript:js_close()", last());
        bridge.call2("mo", 0);
        activity.onBackPressed();
        assertEquals(2, urls.size());
        // mc clears the menu flag before the privacy page opens.
        bridge.call2("mc", 0);

        // po marks the privacy page open, so back sends js_close_page; after pc clears it, back
        // falls through to the default action, which finishes the activity.
        bridge.call2("po", 0);
        activity.onBackPressed();
        assertEquals("javascript:js_close_page()", last());
        bridge.call2("pc", 0);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

}
