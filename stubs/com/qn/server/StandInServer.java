/*
 * Every request under /config gets the same packed answer, whatever its method or body. /register
 * keys each device on appId and mac joined by "|", so a missing form field is stored as "null".
 * Passing port 0 lets start report which free port it chose.
 */
package com.qn.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.yl.pack.YLPacker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the outside config and registration server that HttpRequester asks, on this
 * machine's loopback address. The config request is always refused: the answer is a packed
 * {"code":"50000"}, which QNBleApi turns into ERROR_INVALIDATE_APP_ID. A device registration is
 * recorded in memory per appId and MAC and answered with success.
 */
public class StandInServer {
    private final Set<String> registered = ConcurrentHashMap.newKeySet();
    private HttpServer server;

    /**
     * @param port the port to bind, 0 for any free one
     * @return the bound port
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/config", exchange -> answer(exchange, YLPacker.pack("{\"code\":\"50000\"}")));
        server.createContext("/register", this::register);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public boolean isRegistered(String appId, String mac) {
        return registered.contains(appId + "|" + mac);
    }

    private void register(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(readBody(exchange.getRequestBody()));
        registered.add(form.get("appId") + "|" + form.get("mac"));
        answer(exchange, "{\"code\":\"20000\"}");
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        return body.toString(StandardCharsets.UTF_8.name());
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8.name()));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
