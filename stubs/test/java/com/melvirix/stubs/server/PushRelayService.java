/*
 * Handle is synchronized, so requests are served one at a time; a repeat connect with the same
 * sessionID replaces the stored request, and sessions() hands out a copy.
 */
package com.melvirix.stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the push relay (203.0.113.20:8080): POST /connect/recv {uuid, sessionID, fcm_url} records a
 * session, POST /disconnect/{sessionID} ends it. Sessions live in memory.
 */
public class PushRelayService extends StandInService {
    private final Map<String, JsonObject> sessions = new LinkedHashMap<>();

    @Override
    public synchronized void handle(HttpExchange exchange, String path) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            sendJson(exchange, 405, reply("fail", "POST only"));
        } else if (path.equals("/connect/recv")) {
            JsonObject body = readJson(exchange);
            String sessionId = str(body, "sessionID");
            if (sessionId == null || sessionId.isEmpty() || str(body, "uuid") == null || str(body, "fcm_url") == null) {
                sendJson(exchange, 400, reply("fail", "uuid, sessionID and fcm_url are required"));
                return;
            }
            sessions.put(sessionId, body);
            JsonObject answer = reply("success", "connected");
            answer.addProperty("sessionID", sessionId);
            sendJson(exchange, 200, answer);
        } else if (path.startsWith("/disconnect/")) {
            String sessionId = path.substring("/disconnect/".length());
            if (sessions.remove(sessionId) == null) {
                sendJson(exchange, 404, reply("fail", "no session " + sessionId));
                return;
            }
            JsonObject answer = reply("success", "disconnected");
            answer.addProperty("sessionID", sessionId);
            sendJson(exchange, 200, answer);
        } else {
            sendJson(exchange, 404, reply("fail", "no such call: " + path));
        }
    }

    /** The open sessions: sessionID -> the connect request {uuid, sessionID, fcm_url}. */
    public synchronized Map<String, JsonObject> sessions() {
        return new LinkedHashMap<>(sessions);
    }
}
