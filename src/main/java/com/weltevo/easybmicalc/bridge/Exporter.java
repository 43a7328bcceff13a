package com.weltevo.easybmicalc.bridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Receives the text of the page's "lo" action from JsBridge.call3, and BackupManager's backup and
 * report, and writes it to its file as UTF-8, replacing what was there.
 */
public class Exporter {

    private final File file;

    public Exporter(File file) {
        this.file = file;
    }

    public void write(String data) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
