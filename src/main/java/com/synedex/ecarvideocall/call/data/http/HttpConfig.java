/*
 * Picks the backend base URL from http.properties, which is read once from the class's own
 * package. The environment defaults to formal until setIsFormalEnvironment changes it. A missing
 * or unreadable file throws IllegalStateException during class initialization, and a missing key
 * returns null.
 */
package com.synedex.ecarvideocall.call.data.http;

import java.io.InputStream;
import java.util.Properties;

/**
 * The backend's environment. The base URL of each one is set in http.properties beside this class.
 */
public class HttpConfig {

    private static boolean isFormalEnvironment = true;
    private static final Properties urls = load();

    public static void setIsFormalEnvironment(boolean formal) {
        isFormalEnvironment = formal;
    }

    public static boolean getIsFormalEnvironment() {
        return isFormalEnvironment;
    }

    public static String getBaseUrl() {
        return urls.getProperty(isFormalEnvironment ? "formal.url" : "test.url");
    }

    private static Properties load() {
        Properties properties = new Properties();
        try (InputStream in = HttpConfig.class.getResourceAsStream("http.properties")) {
            properties.load(in);
        } catch (Exception e) {
            throw new IllegalStateException("http.properties", e);
        }
        return properties;
    }
}
