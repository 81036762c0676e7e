/*
 * Makes the two config-server calls: a GET for an app's first-data file and a form POST that
 * registers a scale. Both use connections made by open with fixed timeouts. Every call disconnects
 * in finally, so the connection is released on success and on exceptions alike; failures reach the
 * caller as IOException.
 */
package sdk.core.internal.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Talks to the config server. Its base URL is the system property "qn.server.url".
 */
public class HttpRequester {
    private static final int TIMEOUT_MS = 10000;

    private static String baseUrl() {
        // Read on every call, so a property set later takes effect from the next request; when it
        // is unset, a fixed local default is used.
        return System.getProperty("qn.server.url", "http://127.0.0.1:8080");
    }

    /**
     * Asks the server for the appId's first-data file.
     *
     * @return the packed body the server answered
     */
    public static String requestConfig(String appId) throws IOException {
        // The appId is URL-encoded, and a null appId is sent as empty.
        HttpURLConnection connection = open("/config?appId=" + encode(appId));
        try {
            // getInputStream throws IOException for an error status, so the caller sees an
            // exception rather than an error body.
            return read(connection);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Registers a Wi-Fi scale under the appId.
     *
     * @return true when the server accepted the registration
     */
    public static boolean registerDevice(String appId, String mac, String modelId) throws IOException {
        HttpURLConnection connection = open("/register");
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String form = "appId=" + encode(appId) + "&mac=" + encode(mac) + "&modelId=" + encode(modelId);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            // Only 200 counts as accepted; any other status, even another 2xx, returns false.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        // Ten seconds each for connecting and for waiting on data, so a stalled server ends in an
        // exception instead of blocking.
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            // Decoding once at the end keeps multi-byte characters that straddle a 4096-byte read
            // intact.
            return body.toString(StandardCharsets.UTF_8.name());
        }
    }

    private static String encode(String value) throws IOException {
        // URLEncoder turns spaces into "+", the form encoding that both the query string and the
        // POST body use.
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8.name());
    }
}
