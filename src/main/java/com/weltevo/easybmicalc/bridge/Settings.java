/*
 * Keeps the app's counters, rating state, daily key and the page's display and input options as
 * public fields, and mirrors them to a private SharedPreferences file. load() reads each field
 * under its own key and uses the field's current value as the default, so a value that was never
 * stored keeps its initial value below. save() writes every persisted field back in one commit.
 * JsBridge and AppActions change the fields directly, and those changes reach storage only when
 * save() runs.
 */
package com.weltevo.easybmicalc.bridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class Settings {

    public int appCount = 0;
    public int rateCount = 0;
    public int rateLevel = 2;
    public int appFlag = 0;
    public long appTime = 0;
    public boolean rated = false;
    public boolean firstRun = true;
    /**
     * Neither load() nor save() touches this field, so it starts at 0 in each new instance until
     * AppActions sets it.
     */
    public int dailyVisits;

    /**
     * Written by AppActions.
     */
    public String dailyKey = "";

    /**
     * These options are kept as strings, with flags such as y/n or yes, because JsBridge.call3
     * delivers them as text.
     */
    public String showFatOption = "n";
    public String imperialWeightSystem = "y";
    public String compareWithAverage = "y";
    public String selectedUnitWeight = "kg";
    public String selectedUnitHeight = "cm";
    public String savedHeight = "180";
    public String savedDay = "1";
    public String savedMonth = "1";
    public String savedYear = "2001";
    public String savedGender = "m";
    public String firstDayOfWeek = "mon";
    public String showWeightGuide = "yes";
    public String dailyActivityWeight = "80";
    public String graphBmiAlert = "y";
    public String graphBmiAverage = "y";
    public String desiredTargetWeight = "80";

    /**
     * The p2 group is set by JsBridge.call3 and by the p2wh action of call4.
     */
    public String p2WeightUnit = "1";
    public String p2HeightUnit = "1";
    public String p2Weight = "80";
    public String p2Height = "180";
    public String p2Gender = "1";
    public String p2Age = "25";

    private SharedPreferences prefs;
    /**
     * One editor is created in the constructor and reused by every save().
     */
    private SharedPreferences.Editor prefsEditor;

    @SuppressLint("CommitPrefEdits")
    public Settings(Context c) {
        try {
            // MODE_PRIVATE limits the file to this app.
            prefs = c.getSharedPreferences("data_state", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
            load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each key name here must match the one used in save(); a mismatch would silently fall back to
     * the default.
     */
    public void load() {

        appCount = prefs.getInt("APP", appCount);
        rateCount = prefs.getInt("APP_RATE", rateCount);
        rateLevel = prefs.getInt("APP_RATEL", rateLevel);
        appFlag = prefs.getInt("APP_A", appFlag);
        appTime = prefs.getLong("APP_T", appTime);
        rated = prefs.getBoolean("RATED", rated);
        firstRun = prefs.getBoolean("FIRST", firstRun);

        // dailyKey lives under its own key, separate from the option keys below.
        dailyKey = prefs.getString("ANO1", dailyKey);

        showFatOption = prefs.getString("SFO", showFatOption);
        imperialWeightSystem = prefs.getString("IWS", imperialWeightSystem);
        compareWithAverage = prefs.getString("CWA", compareWithAverage);
        selectedUnitWeight = prefs.getString("SUW", selectedUnitWeight);
        selectedUnitHeight = prefs.getString("SUH", selectedUnitHeight);
        savedHeight = prefs.getString("SH", savedHeight);
        savedDay = prefs.getString("SDA", savedDay);
        savedMonth = prefs.getString("SMA", savedMonth);
        savedYear = prefs.getString("SYA", savedYear);
        savedGender = prefs.getString("SG", savedGender);
        firstDayOfWeek = prefs.getString("SFD", firstDayOfWeek);
        showWeightGuide = prefs.getString("SWG", showWeightGuide);
        dailyActivityWeight = prefs.getString("DAW", dailyActivityWeight);
        graphBmiAlert = prefs.getString("PGBGA", graphBmiAlert);
        graphBmiAverage = prefs.getString("PGBMA", graphBmiAverage);
        desiredTargetWeight = prefs.getString("DTW", desiredTargetWeight);

        p2WeightUnit = prefs.getString("P2kg", p2WeightUnit);
        p2HeightUnit = prefs.getString("P2cm", p2HeightUnit);
        p2Weight = prefs.getString("P2W", p2Weight);
        p2Height = prefs.getString("P2H", p2Height);
        p2Gender = prefs.getString("P2G", p2Gender);
        p2Age = prefs.getString("P2A", p2Age);
    }

    /**
     * Writes every persisted field, including unchanged ones, so after a successful commit the
     * stored set equals the in-memory one.
     */
    public void save() {
        try {
            prefsEditor.putInt("APP", appCount);
            prefsEditor.putInt("APP_RATE", rateCount);
            prefsEditor.putInt("APP_RATEL", rateLevel);
            prefsEditor.putInt("APP_A", appFlag);
            prefsEditor.putLong("APP_T", appTime);
            prefsEditor.putBoolean("RATED", rated);
            prefsEditor.putBoolean("FIRST", firstRun);

            prefsEditor.putString("ANO1", dailyKey);

            prefsEditor.putString("SFO", showFatOption);
            prefsEditor.putString("IWS", imperialWeightSystem);
            prefsEditor.putString("CWA", compareWithAverage);
            prefsEditor.putString("SUW", selectedUnitWeight);
            prefsEditor.putString("SUH", selectedUnitHeight);
            prefsEditor.putString("SH", savedHeight);
            prefsEditor.putString("SDA", savedDay);
            prefsEditor.putString("SMA", savedMonth);
            prefsEditor.putString("SYA", savedYear);
            prefsEditor.putString("SG", savedGender);
            prefsEditor.putString("SFD", firstDayOfWeek);
            prefsEditor.putString("SWG", showWeightGuide);
            prefsEditor.putString("DAW", dailyActivityWeight);
            prefsEditor.putString("PGBGA", graphBmiAlert);
            prefsEditor.putString("PGBMA", graphBmiAverage);
            prefsEditor.putString("DTW", desiredTargetWeight);

            prefsEditor.putString("P2kg", p2WeightUnit);
            prefsEditor.putString("P2cm", p2HeightUnit);
            prefsEditor.putString("P2W", p2Weight);
            prefsEditor.putString("P2H", p2Height);
            prefsEditor.putString("P2G", p2Gender);
            prefsEditor.putString("P2A", p2Age);

            // commit() writes synchronously on the calling thread. Its boolean result is ignored,
            // and exceptions are only logged.
            prefsEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
