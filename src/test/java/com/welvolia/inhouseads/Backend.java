package com.welvolia.inhouseads;

import crosspromo.CrossPromoServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

/** The stub backend on 127.0.0.1, serving a copy of the sample folder; the plugin's settings point at it. */
final class Backend {
    /**
     * Shared by all tests; start() returns early once this is set, so the folder and port stay the
     * same for the whole run and configs written by earlier tests remain.
     */
    static CrossPromoServer server;
    static File folder;
    static String base;

    interface Edit {
        void apply(JSONObject config) throws JSONException;
    }

    static void start() throws Exception {
        if (server != null)
            return;
        folder = Files.createTempDirectory("crosspromo").toFile();
        for (File file : new File("stubs/crosspromo/www").listFiles())
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
        // Port 0 lets the system pick a free port; baseUrl() then gives the address that replaces
        // the sample host in every config.
        server = new CrossPromoServer(0, folder);
        base = server.baseUrl();
        System.setProperty("inhouseads.serverLink", base);
        System.setProperty("inhouseads.checkIpLink", base + "geoip?pass=test");
    }

    /** Serves the sample config, pointed at this server and edited, under name; returns its link. */
    static String config(String name, Edit edit) throws Exception {
        String text = new String(Files.readAllBytes(new File(folder, "config.json").toPath()));
        // The sample links name a fixed host and port; replacing them with base makes media and
        // click links hit this server. Edits run after the replace, so links they add must be
        // built from base themselves.
        JSONObject config = new JSONObject(text.replace("http://127.0.0.1:8765/", base));
        edit.apply(config);
        Files.write(new File(folder, name).toPath(), config.toString().getBytes());
        return base + name;
    }

    static JSONObject variant(JSONObject config, int item) throws JSONException {
        // item indexes cross_items, and only the first variant of that item is returned; a missing
        // item or variant throws JSONException.
        return config.getJSONArray("cross_items").getJSONObject(item).getJSONArray("variants").getJSONObject(0);
    }
}
