package com.weltevo.easybmicalc.bridge;

/**
 * Receives the text of the page's "lo" action from JsBridge.call3.
 */
public class Exporter {

    public void write(String data) {
        throw null;
    }

}
