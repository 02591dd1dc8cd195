package com.dradario.network.util;

import com.blankj.utilcode.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Where the app finds its server: the setting assets/server.properties.
 */
public final class ServerConfig {
    /**
     * volatile so that other threads see a fully loaded Properties object.
     */
    private static volatile Properties properties;

    /** The base URL of the HTTP API, DNS answers and navigation (key api.url). */
    public static String apiUrl() {
        return load().getProperty("api.url");
    }

    private static Properties load() {
        // No lock: two first calls may both read the asset, but both load the same file.
        if (properties == null) {
            Properties loaded = new Properties();
            try (InputStream in = Utils.getApp().getAssets().open("server.properties")) {
                loaded.load(in);
            } catch (IOException e) {
                // Unchecked, so every apiUrl() caller fails at once when the asset is missing.
                throw new IllegalStateException("assets/server.properties is missing", e);
            }
            properties = loaded;
        }
        return properties;
    }
}
