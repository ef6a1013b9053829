/*
 * Stand-in for the scale maker's cloud server, which can't be had. A small HTTP server (the JDK's
 * com.sun.net.httpserver) on this machine's loopback:
 *   GET  /sdk/file?appId=...       always refused (403): config files are the maker's.
 *   POST /device/register          form appId, mac, modelId; records the registration, answers 200.
 * Start it by hand (java ... com.qingniu.cloud.StandInCloudServer [port], default 8070) or from a
 * test on a free port (0), and point the SDK at it with the system property qn.server.
 */
package com.qingniu.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInCloudServer {

    private final HttpServer server;
    private final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();

    public StandInCloudServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sdk/file", exchange -> answer(exchange, 403, "config files are not served here"));
        server.createContext("/device/register", this::register);
    }

    public static void main(String[] args) throws IOException {
        StandInCloudServer server = new StandInCloudServer(args.length > 0 ? Integer.parseInt(args[0]) : 8070);
        server.start();
        System.out.println("stand-in cloud server on " + server.getUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    /**
     * Each registration's form fields, in the order they came.
     */
    public List<Map<String, String>> getRegistrations() {
        return registrations;
    }

    private void register(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "POST only");
            return;
        }
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        for (String field : new String[]{"appId", "mac", "modelId"}) {
            if (form.getOrDefault(field, "").isEmpty()) {
                answer(exchange, 400, "missing " + field);
                return;
            }
        }
        registrations.add(form);
        answer(exchange, 200, "{\"code\":\"20000\"}");
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
