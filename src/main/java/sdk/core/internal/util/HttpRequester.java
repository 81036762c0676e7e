package sdk.core.internal.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class HttpRequester {
    public static String requestConfig(String appId) throws IOException {
        throw new IOException("no server");
    }

    /**
     * TEMPORARY (issue 6), only so WifiRegisterTask compiles: issue 3's registerDevice replaces it
     * at merge. Contract: true when the server at System property qn.server.url took the
     * registration, IOException when it cannot be reached.
     */
    public static boolean registerDevice(String appId, String mac, String modelId) throws IOException {
        String body = "appId=" + URLEncoder.encode(String.valueOf(appId), "UTF-8")
                + "&mac=" + URLEncoder.encode(String.valueOf(mac), "UTF-8")
                + "&modelId=" + URLEncoder.encode(String.valueOf(modelId), "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("qn.server.url") + "/register").openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            return connection.getResponseCode() == 200;
        } finally {
            connection.disconnect();
        }
    }
}
