/*
 * Keeps one weight entry per day in a single SQLite table and turns it into delimited text for
 * exports, imports, reports, monthly lists, extremes and averages. Each entry has a "yyyyMMdd" day
 * in d_y, a matching datetime text in d_t that strftime groups by, weights in three units, and a
 * note in which "-1" means none. The read and write methods open the database on demand when the
 * opened flag is false, and close resets that flag so the next call reopens it. Writes upsert by
 * day: a SELECT on d_y chooses between insert and update. Most reads skip rows whose kg is not
 * above zero, which is how a cleared entry stays hidden.
 */
package com.weltevo.easybmicalc.webbridge;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.weltevo.easybmicalc.bridge.ValueFormat;
import com.weltevo.easybmicalc.bridge.WeightDbHelper;

import java.util.ArrayList;

public class WeightDatabase {

    /**
     * Creates and opens the db_w database, with the table definition passed in below; every method
     * reaches SQLite through the connection it returns.
     */
    private final WeightDbHelper helper;
    /**
     * Null until openDatabase succeeds; callers check opened, not null, before using it.
     */
    private SQLiteDatabase database;

    /**
     * Set only by openDatabase and close; it is public, so outside code can see or reset the open
     * state.
     */
    public boolean opened = false;

    public WeightDatabase(Context context){
        // w_n defaults to -1, the same "no note" marker that clearWeight, importNotes and
        // addRecord write, and getMonthRecords tests for.
        helper = new WeightDbHelper(
                context,
                "db_w",
                "tb_w",
                "CREATE TABLE tb_w(" +
                        "id_ integer primary key autoincrement not null, " +
                        "d_t text DEFAULT 0, " +
                        "d_y int DEFAULT 0, " +
                        "w_kg real DEFAULT 0, " +
                        "w_lb real DEFAULT 0, " +
                        "w_st real DEFAULT 0, " +
                        "w_n text DEFAULT -1)"
        );
    }

    // Turns "yyyyMMdd" into "yyyy-MM-dd 10:00:00"
    private String toDateTime(String yearMonthDay){
        // Needs at least 8 characters or substring throws; the fixed 10:00:00 time gives strftime
        // on d_t a valid datetime to take the day, month and year from.
        return yearMonthDay.substring(0,4) + "-" + yearMonthDay.substring(4,6)
                + "-" + yearMonthDay.substring(6,8) + " 10:00:00";
    }

    /**
     * Builds one line per entry with kg above zero, oldest day first: date, day, kg, lb and st,
     * each followed by the separator and then lineEnd. The trailing separator is harmless to
     * importRecords, because String.split drops trailing empty fields and still yields the 5
     * fields it requires. Any exception is printed and whatever was built so far is returned, so a
     * failure can give a partial or empty string.
     */
    public String exportRecords(String lineEnd, String separator){

        StringBuilder data = new StringBuilder();

        try {
            if (!opened)
            {
                openDatabase();
            }
            // Checked again because openDatabase leaves opened false when neither a writable nor a
            // readable connection can be had.
            if (opened) {

                Cursor c = database.rawQuery(
                        "SELECT * FROM tb_w WHERE w_kg > 0 ORDER BY d_y ASC", null);

                // An empty result makes moveToFirst false, so an empty table exports as an empty
                // string.
                if (c.moveToFirst()) {
                    do {
                        String date = c.getString(c.getColumnIndex("d_t"));
                        String dateYear = c.getString(c.getColumnIndex("d_y"));
                        String kg = c.getString(c.getColumnIndex("w_kg"));
                        String lb = c.getString(c.getColumnIndex("w_lb"));
                        String st = c.getString(c.getColumnIndex("w_st"));
                        // Rows with a null day, or a day containing "1970", are left out of the
                        // export.
                        if (dateYear != null && !dateYear.contains("1970")) {
                            data.append(date)
                                    .append(separator)
                                    .append(dateYear)
                                    .append(separator)
                                    .append(kg).append(separator)
                                    .append(lb).append(separator)
                                    .append(st).append(separator).append(lineEnd);
                        }
                    } while (c.moveToNext());
                }

                c.close();

            }
        } catch (Exception ex)
        { ex.printStackTrace(); }

        return data.toString();

    }

    /**
     * Emits "day<separator>note" lines with notes passed through escapeHash; importNotes splits
     * them back into exactly two fields and applies unescapeHash. Notes on cleared entries (kg not
     * above zero) are not exported.
     */
    public String exportNotes(String lineEnd, String separator)
    {
        StringBuilder data = new StringBuilder();

        try {
            if (!opened)
            {
                openDatabase();
            }
            if (opened) {

                Cursor c = database.rawQuery(
                        "SELECT * FROM tb_w WHERE w_kg > 0 ORDER BY d_y ASC", null);

                if (c.moveToFirst()) {
                    do {
                        String dateYear = c.getString(c.getColumnIndex("d_y"));
                        String note = c.getString(c.getColumnIndex("w_n"));
                        note = ValueFormat.escapeHash(note);
                        if (dateYear != null && !dateYear.contains("1970")) {
                            data.append(dateYear)
                                    .append(separator)
                                    .append(note).append(lineEnd);
                        }
                    } while (c.moveToNext());
                }

                c.close();

            }
        } catch (Exception ex)
        { ex.printStackTrace(); }

        return data.toString();
    }

    public void close()
    {
        // The flag is reset only after a successful close, so a failed close leaves opened true
        // and later calls keep using this connection.
        if (database != null&&opened) {
            try
            {
                database.close();
                opened = false;
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Gives one text line per day, newest day first: formatted date, weight in the chosen unit,
     * and the unescaped note, split by columnSeparator and ended by "\n". It does not filter on
     * kg, so cleared days still appear, with an empty weight cell when the stored text is "0".
     */
    public String buildReport(String unit, String dateOrder,
                              String columnSeparator, char decimalSep){

        if (!opened)
        { openDatabase(); }

        StringBuilder report = new StringBuilder();

        String dayFormat = "%Y%m%d";
        // The alias d_ holds the "yyyyMMdd" day from d_t; rows are sorted on that same expression
        // so each day's rows are adjacent.
        String sql = "SELECT * ," +
                " strftime('" + dayFormat + "'," + "d_t" + ") as d_" + " FROM " +
                "tb_w" + " ORDER BY strftime('" + dayFormat + "'," + "d_t" + ") DESC";

        Cursor c = database.rawQuery(sql, null);

        ArrayList<String> periods = new ArrayList<>();

        if (c.moveToFirst()) {
            do {
                String period = c.getString(c.getColumnIndex("d_"));
                if(period != null && !period.contains("1970")){
                    // Only the first row of each day is reported
                    if(!periods.contains(period)){
                        periods.add(period);
                        String date = ValueFormat.formatDate(period, dateOrder);
                        String note = c.getString(c.getColumnIndex("w_n"));
                        note = ValueFormat.unescapeText(note, true);
                        String kg = c.getString(c.getColumnIndex("w_kg"));
                        String lb = c.getString(c.getColumnIndex("w_lb"));
                        String st = c.getString(c.getColumnIndex("w_st"));
                        // "lb" and "st" select those columns; any other unit falls back to kg.
                        String weight = kg;
                        if(unit.equals("lb")){
                            weight = lb;
                        }
                        if(unit.equals("st")){
                            weight = st;
                        }
                        // Only the exact text "0" becomes an empty cell; any other value is parsed
                        // as a float and formatted with decimalSep, so it must be numeric text.
                        if(!weight.equals("0")){
                            weight = ValueFormat
                                    .formatWeight(Float.parseFloat(weight), unit, decimalSep);
                        } else {
                            weight = "";
                        }
                        report.append(date + columnSeparator + weight + columnSeparator + note + "\n");
                    }
                }
            } while (c.moveToNext());
        }

        c.close();

        return report.toString();

    }

    // Expects "<id>_<dateYear>"
    public void clearWeight(String dateYearId){

        // "<id>_<day>" splits into two integers. An input without an underscore or with
        // non-numeric parts throws here, outside the try, and the exception reaches the caller.
        String[] elements = dateYearId.split("_");
        int id = Integer.parseInt(elements[0]);
        int dateYear = Integer.parseInt(elements[1]);

        try {
            if (!opened)
            {
                openDatabase();
            }
            if(opened) {
                // Zeroing all three weights and setting the note back to "-1" keeps the row but
                // hides it from every query that requires w_kg > 0.
                ContentValues vals = new ContentValues();
                vals.put("w_kg", 0);
                vals.put("w_lb", 0);
                vals.put("w_st", 0);
                vals.put("w_n", "-1");
                // Both id and day must match, so a stale id paired with another day changes
                // nothing.
                database.update("tb_w", vals, "id_=" + id + " AND d_y=" + dateYear, null);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Tries a writable connection first and falls back to a readable one; opened is false only
     * when both throw.
     */
    public void openDatabase(){
        try
        {
            database = helper.getWritableDatabase();
            opened = true;
        } catch (SQLException ex1) {
            try
            {
                database = helper.getReadableDatabase();
                opened = true;
            } catch (SQLException ex2){
                opened = false;
            }
        }
    }

    /**
     * yearMonth is "yyyyMM", compared with strftime('%Y%m', d_t). With overview true, rows are
     * sorted newest first and only the first one is turned into "kg,lb,st". Otherwise every entry,
     * oldest first, becomes "id,day,kg,lb,st,flag#088#", where day is the two-digit day of the
     * month and flag is 1 when a real note exists and -1 when there is none; for example
     * "7,05,80.5,177.5,12.7,1#088#".
     */
    public String getMonthRecords(String yearMonth, boolean overview){

        if (!opened)
        { openDatabase(); }

        StringBuilder records = new StringBuilder();

        String sql = "SELECT *";

        sql += ", strftime('" + "%d" + "'," + "d_t" + ") as d_";

        sql += " FROM " + "tb_w" + " WHERE " + " strftime('" + "%Y%m" + "'," + "d_t" +
                ") = ? AND w_kg > 0 ORDER BY date(d_t) " +
                ((overview)?"DESC":"ASC");

        Cursor c = database.rawQuery(sql, new String[]{yearMonth});

        boolean initialized = c.moveToFirst();
        if (overview) {
            if (initialized) {
                String day = c.getString(c.getColumnIndex("d_"));
                String kg = c.getString(c.getColumnIndex("w_kg"));
                String lb = c.getString(c.getColumnIndex("w_lb"));
                String st = c.getString(c.getColumnIndex("w_st"));
                if (day != null && !day.contains("1970")) {
                    records.append(kg)
                            .append(",").append(lb)
                            .append(",").append(st);
                }
            }
        } else {
            if (initialized) {
                do {
                    String id = c.getString(c.getColumnIndex("id_"));
                    String day = c.getString(c.getColumnIndex("d_"));
                    String kg = c.getString(c.getColumnIndex("w_kg"));
                    String lb = c.getString(c.getColumnIndex("w_lb"));
                    String st = c.getString(c.getColumnIndex("w_st"));
                    String note = c.getString(c.getColumnIndex("w_n"));
                    int hasNote = -1;
                    // The note must not be null, since it is trimmed; "-1" and blank text both
                    // count as no note.
                    if(!note.trim().equals("-1") && !note.trim().isEmpty()){
                        hasNote = 1;
                    }
                    if (day != null && !day.contains("1970")) {
                        records.append(id)
                                .append(",").append(day)
                                .append(",").append(kg)
                                .append(",").append(lb)
                                .append(",").append(st)
                                .append(",").append(hasNote).append("#088#");
                    }
                } while (c.moveToNext());
            }
        }

        c.close();

        return records.toString();

    }

    /**
     * Returns the distinct "yyyyMM" months that have at least one entry with kg above zero, newest
     * first, so it can drive getMonthRecords or getMonthEntries.
     */
    public ArrayList<String> getMonths(){

        if (!opened)
        { openDatabase(); }

        ArrayList<String> dates = new ArrayList<>();

        String monthFormat = "%Y%m";
        String sql = "SELECT DISTINCT";

        sql +=  " strftime('" +monthFormat + "'," + "d_t" + ") as d_";

        sql += " FROM " + "tb_w" + " WHERE w_kg > 0" + " ORDER BY strftime('" + monthFormat + "'," + "d_t" + ") DESC";

        Cursor c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            do {
                String month = c.getString(c.getColumnIndex("d_"));
                if(month != null && !month.contains("1970")){
                    if(!dates.contains(month)){
                        dates.add(month);
                    }
                }
            } while (c.moveToNext());
        }

        c.close();

        return dates;
    }

    /**
     * Finds the lowest entry, or the highest when mode is "max", and returns it as "day,kg", or ""
     * when none exists or the query fails. Scope "month" limits the search to the yyyyMM in
     * indicator and "year" to the yyyy; any other scope searches the whole table. Ties go to the
     * newest day and then the highest id.
     */
    public String getExtremeRecord(String mode, String scope, String indicator) {

        if (!opened)
        { openDatabase(); }

        String weightColumn = "w_kg";
        String record = "";

        try {
            if (opened) {

                String minMax = "ASC";
                if (mode.equals("max"))
                {minMax = "DESC";}

                // The default all-time query; the two scope branches below replace it completely,
                // and they order ties by d_t rather than d_y.
                String sql = "SELECT * FROM tb_w WHERE w_kg > 0 " +
                        "ORDER BY w_kg " + minMax + ", d_y DESC, id_ DESC LIMIT 0,1";
                String[] args = null;

                if(scope.equals("month")){
                    sql = "SELECT * FROM tb_w WHERE " + " strftime('" + "%Y%m" + "'," + "d_t" +
                            ") = ? AND " + weightColumn + " > 0 ORDER BY " +
                            weightColumn + " " + minMax + ", " + "d_t" +
                            " DESC, id_ DESC LIMIT 0,1";
                    args = new String[]{String.valueOf(indicator)};
                }

                if(scope.equals("year")){
                    sql = "SELECT * FROM tb_w WHERE " + " strftime('" + "%Y" + "'," + "d_t" +
                            ") = ? AND " + weightColumn + " > 0 ORDER BY " +
                            weightColumn + " " + minMax + ", " + "d_t" +
                            " DESC, id_ DESC LIMIT 0,1";
                    args = new String[]{String.valueOf(indicator)};
                }

                Cursor c = database.rawQuery(sql, args);

                // LIMIT 0,1 returns at most one row, so this loop runs once at most.
                if (c.moveToFirst()) {
                    do {
                        record = c.getString(c.getColumnIndex("d_y")) + ","
                                + c.getString(c.getColumnIndex(weightColumn));
                    } while (c.moveToNext());
                }
                c.close();
            }
        } catch (Exception ex)
        { ex.printStackTrace(); }

        return record;

    }

    /**
     * With scope "n", averages each month of the year given as "yyyy" in scopeValue; any other
     * scope averages each day of the "yyyyMM" month. Each group is written as
     * "group,kg,lb,st#088#", in ascending date order; for example two entries of 80 and 82 kg on
     * day 05 give "05,81.0,...". Only entries with kg above zero count toward the averages.
     */
    public String getAverages(String scopeValue, String scope){

        if (!opened)
        { openDatabase(); }

        StringBuilder records = new StringBuilder();

        String periodFormat = "%Y%m";
        String groupFormat = "%d";
        // "n" switches from a month grouped by day ("%Y%m" / "%d") to a year grouped by month
        // ("%Y" / "%m").
        if(scope.equals("n")){
            periodFormat = "%Y";
            groupFormat = "%m";
        }

        String sql = "SELECT *, strftime('" + groupFormat + "'," + "d_t" + ") as d_ , AVG(" +
                "w_kg" + ") as w_kg" + ", AVG(" +
                "w_lb" + ") as w_lb" + ", AVG(" +
                "w_st" + ") as w_st" + " FROM " + "tb_w" + " WHERE " +
                " strftime('" + periodFormat + "'," + "d_t" +
                ") = ? AND w_kg > 0" + " GROUP" +
                " BY strftime('" + groupFormat + "'," + "d_t" + ") ORDER BY date(" +
                "d_t" + ") ASC";

        Cursor c = database.rawQuery(sql, new String[]{scopeValue});

        if (c.moveToFirst()) {
            do {
                String day = c.getString(c.getColumnIndex("d_"));
                if (day != null) {
                    records.append(day).append(",");
                    String kg = c.getString(c.getColumnIndex("w_kg"));
                    String lb = c.getString(c.getColumnIndex("w_lb"));
                    String st = c.getString(c.getColumnIndex("w_st"));
                    records.append(kg).append(",")
                            .append(lb).append(",").append(st);
                    records.append("#088#");
                }
            } while (c.moveToNext());
        }

        c.close();

        return records.toString();
    }

    /**
     * Lists distinct periods that have weights above zero, newest first: years ("yyyy") for scope
     * "n", otherwise months ("yyyyMM"). These values are what getAverages expects as scopeValue.
     */
    public ArrayList<String> getPeriods(String scope){

        if (!opened)
        { openDatabase(); }

        String period = "%Y%m";
        if(scope.equals("n")){
            period = "%Y";
        }

        ArrayList<String> periods = new ArrayList<>();
        String sql = "SELECT DISTINCT strftime('" + period + "',"
                + "d_t ) as d_ FROM tb_w WHERE w_kg>0 ORDER BY strftime('"
                + period + "'," + "d_t" + ") DESC";

        Cursor c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            do {
                String day = c.getString(c.getColumnIndex("d_"));
                if(day != null && !day.contains("1970")){
                    if(!periods.contains(day)){
                        periods.add(day);
                    }
                }
            } while (c.moveToNext());
        }

        c.close();

        return periods;
    }

    /**
     * Same month filter as getMonthRecords but always newest first. shortResult returns just the
     * latest "kg,lb,st"; the full form gives "id,day,kg,lb,st,note#088#" with the raw note text,
     * which may itself be the "-1" marker.
     */
    public String getMonthEntries(String yearMonth, boolean shortResult){

        if (!opened)
        { openDatabase(); }

        StringBuilder records = new StringBuilder();

        String sql = "SELECT *" + ", strftime('" + "%d" + "'," + "d_t" + ") as d_ ";

        sql += " FROM " + "tb_w" + " WHERE " + " strftime('" + "%Y%m" + "'," + "d_t" +
                ") = ? AND w_kg > 0 ORDER BY date(d_t) DESC";

        Cursor c = database.rawQuery(sql, new String[]{yearMonth});

        if (shortResult) {
            if (c.moveToFirst()) {
                String day = c.getString(c.getColumnIndex("d_"));
                String kg = c.getString(c.getColumnIndex("w_kg"));
                String lb = c.getString(c.getColumnIndex("w_lb"));
                String st = c.getString(c.getColumnIndex("w_st"));
                if (day != null && !day.contains("1970")) {
                    records.append(kg).append(",").append(lb)
                            .append(",").append(st);
                }
            }
        } else {
            if (c.moveToFirst()) {
                do {
                    String id = c.getString(c.getColumnIndex("id_"));
                    String day = c.getString(c.getColumnIndex("d_"));
                    String kg = c.getString(c.getColumnIndex("w_kg"));
                    String lb = c.getString(c.getColumnIndex("w_lb"));
                    String st = c.getString(c.getColumnIndex("w_st"));
                    String note = c.getString(c.getColumnIndex("w_n"));
                    if (day != null && !day.contains("1970")) {
                        records.append(id).append(",").append(day)
                                .append(",").append(kg).append(",")
                                .append(lb).append(",").append(st)
                                .append(",").append(note)
                                .append("#088#");
                    }
                } while (c.moveToNext());
            }
        }

        c.close();

        return records.toString();

    }

    /**
     * Returns the raw note stored for this id, which may be "-1". It returns "" when no such row
     * exists or its day contains "1970".
     */
    public String getNote(int id){

        if (!opened)
        { openDatabase(); }

        StringBuilder note = new StringBuilder();

        // id is an int, so only digits can reach this SQL text.
        String sql = "SELECT d_y,w_n FROM " + "tb_w" + " WHERE " + "" + "id_" + "=" + id;

        Cursor c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            do {
                String day = c.getString(c.getColumnIndex("d_y"));
                String data = c.getString(c.getColumnIndex("w_n"));
                if (day != null && !day.contains("1970")) {
                    note.append(data);
                }
            } while (c.moveToNext());
        }

        c.close();

        return note.toString();

    }

    /**
     * Replaces the whole table with exported records and returns false only if an exception is
     * thrown. lineEnd and separator go to String.split, so they are read as regular expressions
     * and regex metacharacters must be escaped. Lines without exactly 5 fields are skipped, and if
     * none qualify the table is left as it was.
     */
    public boolean importRecords(String lineEnd, String separator, String allRecords){

        try {
            String[] records = allRecords.split(lineEnd);
            boolean empty = false;

            for (String record : records) {
                String[] props = record.split(separator);
                if (props.length == 5) {
                    String dateTime = ValueFormat.escapeText(props[0]);
                    String dateYear = ValueFormat.escapeText(props[1]);
                    String kg = ValueFormat.escapeText(props[2]);
                    String lb = ValueFormat.escapeText(props[3]);
                    String st = ValueFormat.escapeText(props[4]);

                    if (!opened) {
                        openDatabase();
                    }
                    if (opened) {
                        // Existing rows are wiped once, before the first valid record
                        if (!empty) {
                            // The wipe happens only after a valid line is found, so a bad file
                            // cannot empty the table. Since ids autoincrement from 1, "id_ > 0"
                            // matches every row.
                            database.delete("tb_w", "id_ > 0", null);
                            empty = true;
                        }

                        ContentValues vals = new ContentValues();
                        vals.put("d_t", dateTime);
                        vals.put("d_y", dateYear);
                        vals.put("w_kg", kg);
                        vals.put("w_lb", lb);
                        vals.put("w_st", st);

                        String[] args = new String[]{dateYear};
                        String sql = "Select * from " + "tb_w" + " where " + "d_y" + " = ?";
                        Cursor c = database.rawQuery(sql, args);
                        // After the wipe a day is only found again if it appears twice in the
                        // input, and then the later line overwrites the earlier one. Inserted rows
                        // get the default "-1" note.
                        if (c.getCount() <= 0) {
                            c.close();
                            database.insert("tb_w", null, vals);
                        } else {
                            database.update("tb_w", vals,
                                    "d_y" + "=?", args);
                            c.close();
                        }
                    }
                }
            }
            return true;
        } catch (Exception e){
          e.printStackTrace();
        }

        return false;
    }

    /**
     * Writes notes onto days by upsert and returns false only on an exception. Because
     * importRecords deletes every row, run it first and this afterwards, or the notes are lost. A
     * note for a day with no row creates one whose weights default to 0, so weight queries stay
     * hidden from it.
     */
    public boolean importNotes(String lineEnd, String separator, String allNotes){

        try {
            String[] records = allNotes.split(lineEnd);

            for (String record : records) {
                String[] props = record.split(separator);
                if (props.length == 2) {
                    String dateYear = ValueFormat.escapeText(props[0]);
                    String note = props[1];
                    // Blank notes are checked before unescaping and stored as the "-1" marker;
                    // other notes are stored with unescapeHash applied, the reverse of
                    // exportNotes.
                    if (note.trim().isEmpty()) {
                        note = "-1";
                    }
                    note = ValueFormat.unescapeHash(note);

                    if (!opened) {
                        openDatabase();
                    }
                    if (opened) {

                        ContentValues vals = new ContentValues();
                        vals.put("d_y", dateYear);
                        vals.put("w_n", note);

                        String[] args = new String[]{dateYear};
                        String sql = "Select * from " + "tb_w" + " where " + "d_y" + " = ?";
                        Cursor c = database.rawQuery(sql, args);
                        if (c.getCount() <= 0) {
                            c.close();
                            database.insert("tb_w", null, vals);
                        } else {
                            database.update("tb_w", vals,
                                    "d_y" + "=?", args);
                            c.close();
                        }
                    }
                }
            }
            return true;
        } catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    // data is "<yyyyMMdd>#<kg>#<lb>#<st>"
    public void addRecord(String data, String note){

        try {
            if(!opened){
                openDatabase();
            }
            if(opened) {
                String[] dataElements = data.split("#");
                if(dataElements.length == 4) {
                    String dateYear = dataElements[0];
                    String kg = dataElements[1];
                    String lb = dataElements[2];
                    String st = dataElements[3];

                    ContentValues vals = new ContentValues();

                    // d_t is built from the day here, so the day part must hold at least 8
                    // characters, or toDateTime throws an exception that this SQLException handler
                    // does not catch.
                    vals.put("d_t", toDateTime(dateYear));
                    vals.put("d_y", dateYear);
                    vals.put("w_kg", kg);
                    vals.put("w_lb", lb);
                    vals.put("w_st", st);
                    vals.put("w_n", (note.trim().isEmpty()) ? "-1" : note);

                    String[] args = new String[]{dateYear};
                    String sql = "Select * from " + "tb_w" + " where " + "d_y" + " = ?";
                    // Upsert by day: a second add for the same day overwrites its weights,
                    // datetime and note instead of adding another row.
                    Cursor c = database.rawQuery(sql, args);
                    if (c.getCount() <= 0) {
                        c.close();
                        vals.put("d_y", dateYear);
                        database.insert("tb_w", null,
                                vals);
                    } else {
                        database.update("tb_w", vals,
                                "d_y" + "=?", args);
                        c.close();
                    }
                }
            }
        } catch (SQLException ex){
            ex.printStackTrace();
        }

    }

}
