/*
 * Static helpers that turn locale names, dates and weights into strings for the page and encode
 * free text for storage. escapeText and unescapeText form a pair: escapeText removes existing
 * marker tokens, then replaces quotes, line breaks, commas and angle brackets with #nnn# markers,
 * and unescapeText maps them back. Weights are formatted with a fixed dot and then passed through
 * quoteNumber for the chosen separator.
 */
package com.weltevo.easybmicalc.bridge;

import android.text.TextUtils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ValueFormat {

    /**
     * formatDate and formatWeight take their own parameters of the same names instead of reading
     * these fields.
     */
    public static char decimalSeparator = 0;
    public static String dateOrder = "DMY";

    public static String weekdayNames() {
        // getShortWeekdays has an empty first entry followed by Sunday to Saturday. Empty entries
        // are skipped, then the first remaining day is moved to the end so the list starts on
        // Monday. In English this gives Mon_Tue_Wed_Thu_Fri_Sat_Sun wrapped in single quotes.
        String[] days = new DateFormatSymbols().getShortWeekdays();
        List<String> daysList = new ArrayList<String>();
        List<String> sortDaysList = new ArrayList<String>();
        for(String day : days) {
            if(!day.trim().isEmpty()) {
                daysList.add(day);
            }
        }
        for(int i = 0; i < daysList.size(); i++) {
            if(i > 0) {
                sortDaysList.add(daysList.get(i));
            }
        }
        sortDaysList.add(daysList.get(0));
        String daysRet = TextUtils.join("_", sortDaysList);
        return "'" + daysRet + "'";
    }

    public static String monthNames() {
        // The filter drops the empty entries from getShortMonths, and the remaining names are
        // joined by underscores and wrapped in single quotes.
        String[] months = new DateFormatSymbols().getShortMonths();
        List<String> monthsList = new ArrayList<String>();
        for(String month : months) {
            if(!month.trim().isEmpty()) {
                monthsList.add(month);
            }
        }
        String monthsRet = TextUtils.join("_", monthsList);
        return "'" + monthsRet + "'";
    }

    /**
     * This reverses escapeHash, turning _77_ back into #; null becomes an empty string.
     */
    public static String unescapeHash(String text) {
        if(text != null) {
            text = text.replaceAll("_77_", "#");
            return text;
        }
        return "";
    }

    public static String escapeHash(String text) {
        if(text != null) {
            text = text.replaceAll("#", "_77_");
            return text;
        }
        return "";
    }

    /**
     * This is the inverse of escapeText. The stored -1, which escapeText writes for blank text,
     * gives an empty string, and so does null. In replaceAll, the replacement \\' yields a plain
     * apostrophe. With quote set, double-quote markers also become apostrophes and the result is
     * wrapped in double quotes.
     */
    public static String unescapeText(String text, boolean quote) {
        String ret = "";
        if(text != null) {
            if(!text.trim().equals("-1")) {
                text = text.replaceAll("#022#", "\\'");
                text = text.replaceAll("#044#", "\n");
                text = text.replaceAll("#066#", "\r");
                text = text.replaceAll("#055#", ",");
                text = text.replaceAll("#110#", "<");
                text = text.replaceAll("#220#", ">");
                if(quote) {
                    text = text.replaceAll("#033#", "\\'");
                    ret = "\"" + text + "\"";
                } else {
                    text = text.replaceAll("#033#", "\"");
                    ret = text;
                }
            }
        }
        return ret;
    }

    public static String escapeText(String text) {
        if(text != null) {
            // Blank input is stored as -1, and null is returned as null.
            if(text.trim().equals("")) {
                text = "-1";
            } else {
                // Existing markers and _77_ are removed first, so decoding cannot turn user text
                // into characters it did not contain.
                text = text.replaceAll("#000#", "");
                text = text.replaceAll("#011#", "");
                text = text.replaceAll("#022#", "");
                text = text.replaceAll("#033#", "");
                text = text.replaceAll("#044#", "");
                text = text.replaceAll("#055#", "");
                text = text.replaceAll("#066#", "");
                text = text.replaceAll("#077#", "");
                text = text.replaceAll("#088#", "");
                text = text.replaceAll("#099#", "");
                text = text.replaceAll("#110#", "");
                text = text.replaceAll("#220#", "");
                text = text.replaceAll("#330#", "");
                text = text.replaceAll("#440#", "");
                text = text.replaceAll("#550#", "");
                text = text.replaceAll("#660#", "");
                text = text.replaceAll("#770#", "");
                text = text.replaceAll("#880#", "");
                text = text.replaceAll("#990#", "");
                text = text.replaceAll("_77_", "");

                text = text.replaceAll("'", "#022#");
                text = text.replaceAll("\"", "#033#");
                // As a regex, \\n matches a newline character.
                text = text.replaceAll("\\n", "#044#");
                text = text.replaceAll("\\r", "#066#");
                text = text.replaceAll(",", "#055#");
                text = text.replaceAll("<", "#110#");
                text = text.replaceAll(">", "#220#");

                return text;
            }
        }
        return text;
    }

    /**
     * text must start with yyyyMMdd digits, and a month outside 01 to 12 makes months.get throw.
     * Any order other than YMD puts the day first: month 03 with day 07 gives 7 Mar followed by
     * the year in English. YMD puts the year first instead.
     */
    public static String formatDate(String text, String dateOrder) {
        int yy = Integer.parseInt(text.substring(0, 4));
        int mm = Integer.parseInt(text.substring(4, 6));
        int dd = Integer.parseInt(text.substring(6, 8));

        List<String> months = shortMonthList();

        String data = dd + " " + months.get(mm - 1) + " " + yy;
        if(dateOrder.equals("YMD")) {
            data = yy + " " + months.get(mm - 1) + " " + dd;
        }

        return data;
    }

    private static List<String> shortMonthList() {
        String[] months = new DateFormatSymbols().getShortMonths();
        List<String> monthsList = new ArrayList<String>();
        for (String month : months) {
            if (!month.trim().isEmpty()) {
                monthsList.add(month);
            }
        }
        return monthsList;
    }

    /**
     * lb and kg both round to one decimal. For st, the whole part is the stones and the fraction
     * times 14 is the pounds, so 10.5 gives 10st 7.0lb. When rounding reaches 14.0 pounds a stone
     * is added instead, so 10.999 gives 11st 0lb.
     */
    public static String formatWeight(Float weight, String weightUnit, char decimalSeparator) {
        String newValue;

        if(weightUnit.equals("lb")) {
            newValue = String.format(Locale.ENGLISH, "%.1f", weight);
        } else if(weightUnit.equals("st")) {
            final String[] parts = (weight + "").split("\\.");
            Float pounds = (weight - Integer.parseInt(parts[0])) * 14;
            newValue = String.format(Locale.ENGLISH, "%.1f", pounds);
            int stones = Integer.parseInt(parts[0]);
            if(newValue.equals("14.0")) {
                stones++;
                newValue = "0";
            }
            newValue = stones + "st " + newValue + "lb";
        } else {
            newValue = String.format(Locale.ENGLISH, "%.1f", weight);
        }
        return quoteNumber(newValue, decimalSeparator);
    }

    /**
     * Only a separator other than a dot changes the text: each dot is replaced by it and the
     * result is wrapped in double quotes. For example, 72.5 with a comma gives 72,5 in quotes,
     * while with a dot the text is returned unchanged.
     */
    public static String quoteNumber(String text, char decimalSeparator) {
        if(!(decimalSeparator + "").contains(".")) {
            text = text.replace(".", (decimalSeparator + ""));
            text = "\"" + text + "\"";
        }
        return text;
    }

}
