// Stand-in for the hotel's ICS web service, which can't be had: an HTTP server on 127.0.0.1 (a
// free port) that answers each POST path of ics-data.json with the records of that path whose
// languageId, storeId and guestId match the fields posted (a record without a field matches any
// value). A path whose value is a string serves the records of the path it names.
package com.tornelia.icedroidplus.ics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class IcsStandIn implements AutoCloseable {
    public static final File DATA_FILE = new File("stubs/ics/ics-data.json");
    private static final String ROOT = "/ICS/";
    private static final String[] FILTER_FIELDS = {"languageId", "storeId", "guestId"};

    private final JSONObject data;
    private final HttpServer server;

    public IcsStandIn(File dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(ROOT, this::handle);
        server.start();
    }

    /**
     * The service's base URL, ending with "/" as GlobalSettings.icsUrl does.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(ROOT.length());
        Object records = data.opt(path);
        if (records instanceof String) {
            records = data.opt((String) records);
        }
        int status = 404;
        String body = "";
        try {
            if ("POST".equals(exchange.getRequestMethod()) && records instanceof JSONArray) {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JSONArray reply = new JSONArray();
                for (int i = 0; i < ((JSONArray) records).length(); i++) {
                    JSONObject record = ((JSONArray) records).getJSONObject(i);
                    if (matches(record, request)) {
                        reply.put(record);
                    }
                }
                status = 200;
                body = reply.toString();
            }
        } catch (JSONException e) {
            status = 400;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static boolean matches(JSONObject record, JSONObject request) {
        for (String field : FILTER_FIELDS) {
            if (record.has(field) && !String.valueOf(record.opt(field)).equals(String.valueOf(request.opt(field)))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
