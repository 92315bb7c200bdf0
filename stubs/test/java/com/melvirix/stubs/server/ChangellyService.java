/*
 * Answers JSON-RPC POSTs to / with currency lists, rates, minimums and swap records loaded from
 * changelly.json, and keeps new swaps and credentials in memory. handle parses the request, passes
 * it to call, and sends any RpcError back as a JSON-RPC error in an HTTP 200 reply. Because handle
 * is synchronized, the shared maps see one request at a time.
 */
package com.melvirix.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's Changelly proxy (changelly.wallet.example): JSON-RPC on POST /, answered as
 * {id, result} or {id, error} for getCurrencies, getCurrenciesFull, getMinAmount, getExchangeAmount,
 * createTransaction, getStatus and getTransactions, plus the credentials request (username/password, no
 * method). Currencies, rates, fee and the starting swaps come from changelly.json; created swaps and
 * registered credentials live in memory.
 */
public class ChangellyService extends StandInService {
    private final BigDecimal feePercent;
    private final Map<String, JsonObject> currencies = new LinkedHashMap<>();
    private final Map<String, JsonObject> swaps = new LinkedHashMap<>();
    private final Map<String, String> credentials = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public ChangellyService(Path dataDir) throws IOException {
        JsonObject file = loadJson(dataDir.resolve("changelly.json"));
        feePercent = file.get("fee_percent").getAsBigDecimal();
        for (JsonElement c : file.getAsJsonArray("currencies")) currencies.put(str(c.getAsJsonObject(), "name"), c.getAsJsonObject());
        for (JsonElement s : file.getAsJsonArray("swaps")) swaps.put(str(s.getAsJsonObject(), "id"), s.getAsJsonObject());
    }

    @Override
    public synchronized void handle(HttpExchange exchange, String path) throws IOException {
        if (!exchange.getRequestMethod().equals("POST") || !path.equals("/")) {
            sendJson(exchange, 404, rpc(JsonNull.INSTANCE, null, error(-32600, "POST / only")));
            return;
        }
        JsonObject request;
        try {
            request = readJson(exchange);
        } catch (JsonParseException | IllegalStateException e) {
            sendJson(exchange, 400, rpc(JsonNull.INSTANCE, null, error(-32700, "Parse error")));
            return;
        }
        JsonElement id = request.has("id") ? request.get("id") : JsonNull.INSTANCE;
        String method = str(request, "method");
        JsonObject params = request.get("params") instanceof JsonObject p ? p : new JsonObject();
        JsonElement result;
        try {
            result = call(method, params, request);
        } catch (RpcError e) {
            sendJson(exchange, 200, rpc(id, null, error(e.code, e.getMessage())));
            return;
        }
        sendJson(exchange, 200, rpc(id, result, null));
    }

    private JsonElement call(String method, JsonObject params, JsonObject request) throws RpcError {
        if (method == null) {
            String username = str(request, "username"), password = str(request, "password");
            if (username == null || password == null) throw new RpcError(-32600, "Invalid request: no method");
            credentials.put(username, password);
            JsonObject registered = new JsonObject();
            registered.addProperty("username", username);
            return registered;
        }
        switch (method) {
            case "getCurrencies": {
                JsonArray names = new JsonArray();
                for (JsonObject c : currencies.values()) if (c.get("enabled").getAsBoolean()) names.add(str(c, "name"));
                return names;
            }
            case "getCurrenciesFull": {
                JsonArray full = new JsonArray();
                for (JsonObject c : currencies.values()) {
                    JsonObject entry = new JsonObject();
                    for (String key : new String[]{"name", "fullName", "enabled"}) entry.add(key, c.get(key));
                    full.add(entry);
                }
                return full;
            }
            case "getMinAmount":
                currency(str(params, "to"));
                return currency(str(params, "from")).get("min_amount");
            case "getExchangeAmount":
                return new JsonPrimitive(amountTo(params).toPlainString());
            case "createTransaction":
                return create(params);
            case "getStatus":
                return swap(str(params, "id")).get("status");
            case "getTransactions": {
                String address = str(params, "address");
                JsonArray list = new JsonArray();
                for (JsonObject s : swaps.values()) {
                    if (address == null || address.equals(str(s, "payinAddress"))) list.add(s);
                }
                return list;
            }
            default:
                throw new RpcError(-32601, "Method not found: " + method);
        }
    }

    /** The amount the swap pays out: amount * usd(from) / usd(to), less the fee. */
    private BigDecimal amountTo(JsonObject params) throws RpcError {
        JsonObject from = currency(str(params, "from")), to = currency(str(params, "to"));
        BigDecimal amount = amount(params);
        BigDecimal gross = amount.multiply(from.get("usd").getAsBigDecimal())
                .divide(to.get("usd").getAsBigDecimal(), MathContext.DECIMAL64);
        BigDecimal fee = gross.multiply(feePercent).divide(BigDecimal.valueOf(100), MathContext.DECIMAL64);
        return gross.subtract(fee).setScale(8, RoundingMode.DOWN).stripTrailingZeros();
    }

    private JsonObject create(JsonObject params) throws RpcError {
        JsonObject from = currency(str(params, "from"));
        BigDecimal amount = amount(params);
        if (amount.compareTo(from.get("min_amount").getAsBigDecimal()) < 0) {
            throw new RpcError(-32600, "Invalid amount: minimal amount is " + str(from, "min_amount"));
        }
        String address = str(params, "address");
        if (address == null || address.isEmpty()) throw new RpcError(-32602, "Invalid address");
        BigDecimal to = amountTo(params);
        JsonArray deposits = from.getAsJsonArray("deposit_addresses");
        long used = swaps.values().stream().filter(s -> str(from, "name").equals(str(s, "currencyFrom"))).count();
        String id;
        do {
            id = Long.toString(Math.abs(random.nextLong()), 36);
        } while (swaps.containsKey(id));

        JsonObject swap = new JsonObject();
        swap.addProperty("id", id);
        swap.addProperty("apiExtraFee", "0");
        swap.addProperty("changellyFee", feePercent.toPlainString());
        swap.addProperty("payinExtraId", (String) null);
        swap.addProperty("amountExpectedFrom", amount.toPlainString());
        // A created swap stays "waiting" with amountTo "0", because nothing here moves it on,
        // whereas a real exchange advances a swap once its deposit arrives.
        swap.addProperty("status", "waiting");
        swap.addProperty("currencyFrom", str(from, "name"));
        swap.addProperty("currencyTo", str(params, "to"));
        swap.addProperty("amountTo", "0");
        swap.addProperty("amountExpectedTo", to.toPlainString());
        // Unlike a real exchange, which gives each swap its own deposit address, this picks from
        // the currency's fixed list by the count of existing swaps from that currency: with three
        // addresses, the fourth swap reuses the first.
        swap.addProperty("payinAddress", deposits.get((int) (used % deposits.size())).getAsString());
        swap.addProperty("payoutAddress", address);
        swap.addProperty("createdAt", Instant.now().truncatedTo(ChronoUnit.MILLIS).toString());
        swap.addProperty("kycRequired", false);
        swaps.put(id, swap);
        return swap;
    }

    private JsonObject currency(String name) throws RpcError {
        JsonObject c = name == null ? null : currencies.get(name);
        if (c == null || !c.get("enabled").getAsBoolean()) throw new RpcError(-32602, "Invalid currency: " + name);
        return c;
    }

    private JsonObject swap(String id) throws RpcError {
        JsonObject s = id == null ? null : swaps.get(id);
        if (s == null) throw new RpcError(-32602, "Invalid transaction id: " + id);
        return s;
    }

    private static BigDecimal amount(JsonObject params) throws RpcError {
        try {
            BigDecimal amount = new BigDecimal(str(params, "amount"));
            if (amount.signum() > 0) return amount;
        } catch (RuntimeException ignored) {
        }
        throw new RpcError(-32602, "Invalid amount: " + str(params, "amount"));
    }

    private static JsonObject rpc(JsonElement id, JsonElement result, JsonObject error) {
        JsonObject answer = new JsonObject();
        answer.addProperty("jsonrpc", "2.0");
        answer.add("id", id);
        if (error != null) answer.add("error", error);
        else answer.add("result", result);
        return answer;
    }

    private static JsonObject error(int code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        return e;
    }

    private static final class RpcError extends Exception {
        final int code;

        RpcError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
