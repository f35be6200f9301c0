// A stand-in for the app's REST server (shared/API.md), which cannot be had here: one process on 127.0.0.1,
// all data in memory, every call doing the real work. Files: StandInServer (HTTP), Routes (calls), Store (data).
package com.renrovio.evterel.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
    private final HttpServer http;
    private final Store store = new Store();
    private final Routes routes = new Routes(store);

    private StandInServer(int port, String seedPath) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store.base = baseUrl();
        if (seedPath != null) store.load(seedPath);
        http.createContext("/", this::serve);
        http.start();
    }

    public static StandInServer start(int port) { return start(port, null); }

    /** Starts on port (0 = any free port), first loading the seed JSON file when seedPath is not null (format: Store.load). */
    public static StandInServer start(int port, String seedPath) {
        try { return new StandInServer(port, seedPath); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/ws/v1/"; }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws InterruptedException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : null);
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Object r = routes.handle(new Req(ex));
            if (r instanceof Store.Blob) { out = ((Store.Blob) r).bytes; type = ((Store.Blob) r).type; } else out = r.toString().getBytes(UTF_8);
        } catch (Fail f) {
            status = f.status;
            out = Store.o("errors", List.of(f.getMessage())).toString().getBytes(UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            out = Store.o("errors", List.of("Bad request: " + e)).toString().getBytes(UTF_8);
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(out); }
    }

    /** A refusal: the status code and the message sent as {"errors":[message]}. */
    static final class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message, null, false, false); this.status = status; }
    }

    /** One request; key is the method and the path under /ws/v1/ with numeric segments as "*" (kept in ids). */
    static final class Req {
        private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
        final String path, key;
        final List<Integer> ids = new ArrayList<>();
        final Map<String, String> q = new HashMap<>();
        final Headers h;
        final byte[] body;
        String session, token;

        Req(HttpExchange ex) throws IOException {
            h = ex.getRequestHeaders();
            body = ex.getRequestBody().readAllBytes();
            String p = ex.getRequestURI().getRawPath(), rq = ex.getRequestURI().getRawQuery();
            path = p.startsWith("/ws/v1/") ? p.substring(7) : null;
            if (rq != null) for (String kv : rq.split("&")) {
                int i = kv.indexOf('=');
                q.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
            }
            StringJoiner k = new StringJoiner("/", ex.getRequestMethod() + " ", "");
            if (path != null) for (String s : path.split("/")) {
                if (s.isEmpty()) continue;
                if (s.matches("\\d+")) { ids.add(Integer.parseInt(s)); k.add("*"); } else k.add(dec(s));
            }
            key = k.toString();
        }

        private static String dec(String s) { return URLDecoder.decode(s, UTF_8); }

        String q(String k) { return q.getOrDefault(k, ""); }

        int id(int i) { return ids.get(i); }

        JsonObject json() {
            String s = new String(body, UTF_8).trim();
            return s.isEmpty() ? new JsonObject() : new JsonParser().parse(s).getAsJsonObject();
        }

        /** multipart/form-data text parts by name, in order (a name may repeat, e.g. interest_ids[]). */
        Map<String, List<String>> form() {
            Map<String, List<String>> m = new HashMap<>();
            String s = new String(body, ISO_8859_1);
            int nl = s.indexOf("\r\n");
            if (nl < 0) return m;
            for (String part : s.split(Pattern.quote(s.substring(0, nl)))) {
                int end = part.indexOf("\r\n\r\n");
                if (end < 0) continue;
                Matcher n = NAME.matcher(part.substring(0, end));
                if (!n.find()) continue;
                String v = part.substring(end + 4);
                if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
                m.computeIfAbsent(n.group(1), x -> new ArrayList<>()).add(new String(v.getBytes(ISO_8859_1), UTF_8));
            }
            return m;
        }
    }
}
