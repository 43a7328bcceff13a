/*
 * Carries out the page's app-level requests. It opens store, developer and privacy pages through
 * ACTION_VIEW intents, starts a share chooser, and runs JavaScript in the activity's WebView to
 * open and close the page's dialogs. It reads and writes rating and daily fields in the activity's
 * Settings. That object must exist before this one is built, because the constructor already runs
 * the daily check. The dialogOpen, menuOpen and privacyOpen flags are plain public fields, and
 * JsBridge also sets them from page messages.
 */
package com.weltevo.easybmicalc.bridge;

import android.content.Intent;
import android.net.Uri;

import androidx.core.app.ShareCompat;

import com.weltevo.easybmicalc.MainActivity;
import com.weltevo.easybmicalc.R;

import java.security.MessageDigest;
import java.util.Calendar;

public class AppActions {

    private final String language;
    private final MainActivity activity;
    /**
     * Both store URLs only become complete once the constructor appends the package name to them.
     */
    private String webStoreUrl = "https://play.google.com/store/apps/details?id=";
    private String marketUrl = "market://details?id=";
    public boolean privacyOpen = false;
    public boolean menuOpen = false;
    public boolean dialogOpen = false;

    public AppActions(MainActivity activity) {
        this.activity = activity;
        final String packageName = activity.getPackageName();
        webStoreUrl += packageName;
        marketUrl += packageName;
        // This language code from the string resources becomes the l query parameter of the
        // privacy page.
        language = activity.getString(R.string.lng);

        // This must run after the activity's settings are loaded, since it reads and may save
        // dailyKey.
        checkDailyState();
    }

    // a key derived from today's date tells whether the app was already opened today
    private void checkDailyState() {
        // Compares a key for the current day with the stored one. On a mismatch the new key is
        // saved at once, so a later construction on the same day finds a match and sets
        // dailyVisits to 1. dailyVisits itself is not among the keys that save() writes.
        try {
            boolean isToday = false;

            Calendar cal = Calendar.getInstance();
            cal.setFirstDayOfWeek(Calendar.MONDAY);

            // The year, the 1-based month and the day of month are concatenated without padding.
            String today = "" + cal.get(Calendar.YEAR);
            today += (1 + cal.get(Calendar.MONTH));
            today += cal.get(Calendar.DAY_OF_MONTH);

            String key = buildKey(today);

            // An empty key, which comes from a failed hash, never counts as today and is stored as
            // the new key.
            if(!key.isEmpty()) {
                if(activity.settings.dailyKey.equals(key)) {
                    isToday = true;
                }
            }
            if(!isToday) {
                activity.settings.dailyKey = key;
                activity.settings.save();

                activity.settings.dailyVisits = 0;
            } else {
                activity.settings.dailyVisits = 1;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the page to close its dialog through js_close and clears the flag right away, without
     * waiting for the page.
     */
    public void closeDialog() {
        activity.webView.loadUrl("javascript:js_close()");
        dialogOpen = false;
    }

    public void showRating() {
        // This resets rateCount only in memory, because nothing here calls save().
        activity.settings.rateCount = 0;
        // The page also sets dialogOpen through "do" and "dc".
        dialogOpen = true;
        activity.webView.loadUrl("javascript:js_rate()");
    }

    /**
     * Returns the first ten hex characters of the MD5 of the fixed prefix plus the day string. A
     * successful md5() yields 16 to 32 characters, so the first branch is taken. An empty hash
     * makes substring throw, and the catch turns that into an empty key.
     */
    public String buildKey(String today) {
        try {
            String prefix = "ca-app-pub-0000000000000000/0000000000";
            String hash = md5(prefix + today);
            if (hash.length() > 10) {
                return hash.substring(0, 10);
            }
            return hash.substring(0, hash.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(text.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte anArray : array) {
                // Each byte becomes one or two lowercase hex digits with no padding, so the length
                // of the result varies.
                sb.append(Integer.toHexString((anArray & 0xFF)));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void openDeveloperPage() {
        closeDialog();
        // open the developer page in the store app
        try {
            // If no app handles the market scheme, startActivity throws and the browser URL is
            // tried instead. A failure there is only logged.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://apps/developer?id=exampledev")));
        } catch (Exception ex) {
            // fallback to open the browser
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=exampledev")));
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }

    public void openPrivacyPolicy() {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://app.exampledev.example/privacy-policy/?l=" + language)));
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    public void openMarket() {
        closeDialog();
        //app rated
        activity.settings.rated = true;
        dialogOpen = false;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(marketUrl)));
        } catch (Exception ex) {
            // This web URL is the fallback when no store app accepts the market URL.
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(webStoreUrl)));
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }

    public void raiseRateLevel() {
        // The level is raised and persisted only when it is below 2, so repeated calls write
        // nothing.
        if (activity.settings.rateLevel < 2) {
            activity.settings.rateLevel = 2;
            activity.settings.save();
        }
    }

    public void shareApp() {
        try {
            // The share text is the app name and the web store URL, on separate lines.
            String sharingBody = activity.getString(R.string.app_name) + "\n" + webStoreUrl;
            ShareCompat.IntentBuilder shareBuilder = ShareCompat.IntentBuilder.from(activity);
            shareBuilder.setType("text/plain");
            shareBuilder.setText(sharingBody);
            shareBuilder.startChooser();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closePage() {
        // This closes the page through js_close_page and also clears the dialog flag.
        activity.webView.loadUrl("javascript:js_close_page()");
        dialogOpen = false;
    }

}
