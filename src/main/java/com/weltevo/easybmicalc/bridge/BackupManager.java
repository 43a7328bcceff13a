/*
 * Joins the record store's records and then its notes into one text, and writes it through
 * Exporter to the internal files folder or the external files folder. Restoring takes two calls in
 * order: load reads a file and asks the page to confirm, then confirmRestore imports the text that
 * load kept. exportCsv writes the report using the weight unit and decimal separator in effect at
 * the time of the call.
 */
package com.weltevo.easybmicalc.bridge;

import com.weltevo.easybmicalc.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Keeps the records and notes as one text, backup.txt, in the app's files folder or on the
 * device's storage, restores it once the page confirms, and writes the CSV report.
 */
public class BackupManager {

    private static final String BACKUP_FILE = "backup.txt";
    private final MainActivity activity;
    /**
     * Set only by a successful load and never cleared, so confirmRestore before any load finds
     * null and changes nothing.
     */
    private String restoreData;

    public BackupManager(MainActivity activity) {
        this.activity = activity;
    }

    // Record lines have five fields and note lines two, so each import takes its own lines.
    private String backupText() {
        return activity.recordStore.exportRecords("\n", "#")
                + activity.recordStore.exportNotes("\n", "#");
    }

    public void save() {
        new Exporter(new File(activity.getFilesDir(), BACKUP_FILE)).write(backupText());
    }

    public void saveToDevice() {
        new Exporter(new File(activity.getExternalFilesDir(null), BACKUP_FILE)).write(backupText());
    }

    // The app's own backup comes first, the device copy only where the app has none.
    public void load() {
        File file = new File(activity.getFilesDir(), BACKUP_FILE);
        if (!file.exists()) {
            file = new File(activity.getExternalFilesDir(null), BACKUP_FILE);
        }
        try {
            if (file.exists()) {
                restoreData = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                // The page is asked to confirm only when a file was found and read; if there is
                // none, nothing is sent and restoreData keeps its earlier value.
                activity.webView.loadUrl("javascript:js_restore_confirm()");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void confirmRestore() {
        if (restoreData != null) {
            // importRecords wipes the table, so the notes go in after it.
            activity.recordStore.importRecords("\n", "#", restoreData);
            activity.recordStore.importNotes("\n", "#", restoreData);
        }
    }

    public void exportCsv() {
        try {
            // The weight unit and the decimal separator are read at call time, so settings changed
            // since start apply; "," separates the fields.
            String report = activity.recordStore.buildReport(activity.settings.selectedUnitWeight,
                    ValueFormat.dateOrder, ",", ValueFormat.decimalSeparator);
            new Exporter(new File(activity.getExternalFilesDir(null), "report.csv")).write(report);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
