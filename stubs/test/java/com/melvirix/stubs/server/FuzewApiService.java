/*
 * Answers the app's API calls over HTTP. Ticker GETs go to the shared price service, and sign-up
 * and sign-in need no token. Every other accepted call must carry a Bearer token that sign-up
 * minted into the in-memory users and tokens maps, so a client has to sign up or sign in first.
 * Token tables, newest versions and applet scripts are read from the data folder on each request,
 * and any other GET serves a file from under ota/.
 */
package com.melvirix.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

/**
 * Stand-in for the app's API server (api.wallet.example, and its unused fallback host): sign-up and
 * sign-in issue a token per user, and the calls FuzewApiClient sends with auth (tokens, ota, ota/script,
 * file downloads) need it as "Authorization: Bearer". Token table from tokens.json, newest versions from
 * versions.json, applet scripts and firmware files from the folder ota/. Users live in memory.
 */
public class FuzewApiService extends StandInService {
    private final Path dataDir;
    private final Path otaDir;
    private final PriceApiService prices;
    private final Map<String, String[]> users = new HashMap<>();   // username -> {password, token}
    private final Map<String, String> tokens = new HashMap<>();    // token -> username
    private final SecureRandom random = new SecureRandom();

    public FuzewApiService(Path dataDir, PriceApiService prices) {
        this.dataDir = dataDir;
        this.otaDir = dataDir.resolve("ota").toAbsolutePath().normalize();
        this.prices = prices;
    }

    @Override
    public void handle(HttpExchange exchange, String path) throws IOException {
        String method = exchange.getRequestMethod();
        if (path.startsWith("/v2/ticker/") && method.equals("GET")) {
            prices.handleTicker(exchange, path);
            return;
        }
        if (method.equals("POST") && (path.equals("/v1/fuzew/signup") || path.equals("/v1/fuzew/signin"))) {
            sign(exchange, path.endsWith("signup"));
            return;
        }
        if (!method.equals("GET") && !(method.equals("POST") && path.startsWith("/v1/"))) {
            sendJson(exchange, 404, reply("fail", "no such call: " + method + " " + path));
            return;
        }
        if (user(exchange) == null) {
            sendJson(exchange, 401, reply("fail", "unauthorized"));
            return;
        }
        switch (method + " " + path) {
            case "POST /v1/fuzew/tokens" -> tokens(exchange);
            case "POST /v1/fuzew/ota" -> versions(exchange);
            case "POST /v1/fuzew/ota/script" -> script(exchange);
            default -> {
                if (method.equals("GET")) download(exchange, path);
                else sendJson(exchange, 404, reply("fail", "no such call: " + method + " " + path));
            }
        }
    }

    /** Sign-up makes the user; both hand out the user's token. */
    private synchronized void sign(HttpExchange exchange, boolean signUp) throws IOException {
        JsonObject body = readJson(exchange);
        String username = str(body, "username");
        String password = str(body, "password");
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            sendJson(exchange, 400, reply("fail", "username and password are required"));
            return;
        }
        String[] user = users.get(username);
        if (signUp && user != null) {
            sendJson(exchange, 409, reply("fail", "user already exists"));
            return;
        }
        if (!signUp && (user == null || !user[0].equals(password))) {
            sendJson(exchange, 401, reply("fail", "wrong username or password"));
            return;
        }
        if (user == null) {
            byte[] bytes = new byte[24];
            random.nextBytes(bytes);
            user = new String[]{password, HexFormat.of().formatHex(bytes)};
            users.put(username, user);
            tokens.put(user[1], username);
        }
        JsonObject answer = reply("success", signUp ? "signed up" : "signed in");
        answer.addProperty("token", user[1]);
        sendJson(exchange, 200, answer);
    }

    private synchronized String user(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        return auth == null || !auth.startsWith("Bearer ") ? null : tokens.get(auth.substring(7).trim());
    }

    /** The token table of the platform asked (all when none is named); none when the table version is current. */
    private void tokens(HttpExchange exchange) throws IOException {
        JsonObject body = readJson(exchange);
        String platform = str(body, "platform_name");
        JsonObject table = loadJson(dataDir.resolve("tokens.json"));
        String tableVersion = str(table, "table_version");
        boolean current = tableVersion.equals(str(body, "table_version"));
        JsonArray list = new JsonArray();
        if (!current) {
            for (JsonElement token : table.getAsJsonArray("tokens")) {
                String tokenPlatform = str(token.getAsJsonObject(), "platform_name");
                if (platform == null || platform.isEmpty() || platform.equalsIgnoreCase(tokenPlatform)) list.add(token);
            }
        }
        JsonObject answer = reply("success", current ? "token table is up to date" : list.size() + " tokens");
        answer.addProperty("table_version", tableVersion);
        answer.add("tokens", list);
        sendJson(exchange, 200, answer);
    }

    /** NewVersionInfo: for each part the newest version and file when the version reported is older, else "none". */
    private void versions(HttpExchange exchange) throws IOException {
        JsonObject body = readJson(exchange);
        JsonObject newest = loadJson(dataDir.resolve("versions.json"));
        String base = "https://" + exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "") + "/";
        JsonObject answer = reply("success", "newest versions");
        answer.addProperty("hw_version", str(body, "hw_version"));
        answer.addProperty("model_name", str(body, "model_name"));
        answer.addProperty("has_app_update", isOlder(str(body, "app_version"), str(newest.getAsJsonObject("app"), "version")));
        for (String part : new String[]{"mcu", "ble", "applet"}) {
            JsonObject entry = newest.getAsJsonObject(part);
            boolean update = isOlder(str(body, part + "_version"), str(entry, "version"));
            answer.addProperty(part + "_version", update ? str(entry, "version") : "none");
            if (part.equals("applet")) {
                answer.addProperty("applet_script", update ? "applet_" + str(entry, "version") + ".hex" : "none");
            } else {
                answer.addProperty(part + "_url", update ? base + str(entry, "file") : null);
            }
        }
        sendJson(exchange, 200, answer);
    }

    /** The applet script of script_version, read from ota/applet_{version}.hex, as one hex string. */
    private void script(HttpExchange exchange) throws IOException {
        String version = query(exchange).get("script_version");
        Path file = version == null || !version.matches("[0-9]+(\\.[0-9]+)*") ? null : otaDir.resolve("applet_" + version + ".hex");
        if (file == null || !Files.isRegularFile(file)) {
            sendJson(exchange, 404, reply("fail", "no applet script for version " + version));
            return;
        }
        JsonObject answer = reply("success", "applet script");
        answer.addProperty("script_version", version);
        answer.addProperty("apdu", Files.readString(file, StandardCharsets.UTF_8).replaceAll("\\s", ""));
        sendJson(exchange, 200, answer);
    }

    /** Firmware files: GET /{name} serves ota/{name}. */
    private void download(HttpExchange exchange, String path) throws IOException {
        Path file = otaDir.resolve(path.substring(1)).normalize();
        if (!file.startsWith(otaDir) || !Files.isRegularFile(file)) {
            sendJson(exchange, 404, reply("fail", "no such file: " + path));
            return;
        }
        send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
    }

    /** True when reported is older than newest; a missing reported version counts as older. */
    static boolean isOlder(String reported, String newest) {
        if (reported == null || reported.isEmpty()) return true;
        if (!reported.matches("[0-9]+(\\.[0-9]+)*")) throw new IllegalArgumentException("invalid version " + reported);
        String[] a = reported.split("\\."), b = newest.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) return x < y;
        }
        return false;
    }
}
