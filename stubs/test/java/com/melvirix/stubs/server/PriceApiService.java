/*
 * Prices come from a table read once at start, so answers never move, unlike the live feeds
 * imitated.
 */
package com.melvirix.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the CryptoCompare price API (min-api.cryptocompare.com): GET /data/pricemulti?fsyms=&tsyms=
 * answered from the price table prices.json, for the symbols asked only. Also answers the
 * CoinMarketCap-v2-style ticker GET /v2/ticker/{id}/?convert= that the app sends to its API server
 * (FuzewApiService hands it over), from the same table.
 */
public class PriceApiService extends StandInService {
    private final JsonObject prices;
    private final JsonObject ticker;

    public PriceApiService(Path dataDir) throws IOException {
        JsonObject file = loadJson(dataDir.resolve("prices.json"));
        prices = file.getAsJsonObject("prices");
        ticker = file.getAsJsonObject("ticker");
    }

    @Override
    public void handle(HttpExchange exchange, String path) throws IOException {
        if (!path.equals("/data/pricemulti")) {
            sendJson(exchange, 404, error("path does not exist: " + path));
            return;
        }
        Map<String, String> q = query(exchange);
        String fsyms = q.get("fsyms");
        String tsyms = q.get("tsyms");
        if (fsyms == null || fsyms.isEmpty() || tsyms == null || tsyms.isEmpty()) {
            sendJson(exchange, 200, error((fsyms == null || fsyms.isEmpty() ? "fsyms" : "tsyms") + " is a required param."));
            return;
        }
        JsonObject answer = new JsonObject();
        for (String from : fsyms.toUpperCase(Locale.ROOT).split(",")) {
            JsonObject row = prices.getAsJsonObject(from.trim());
            if (row == null) continue;
            JsonObject out = new JsonObject();
            for (String to : tsyms.toUpperCase(Locale.ROOT).split(",")) {
                if (row.has(to.trim())) out.add(to.trim(), row.get(to.trim()));
            }
            if (out.size() > 0) answer.add(from.trim(), out);
        }
        // CryptoCompare answers with status 200 and an error object when nothing matches.
        sendJson(exchange, 200, answer.size() > 0 ? answer
                : error("There is no data for any of the toSymbols " + tsyms + " for the fromSymbols " + fsyms + " ."));
    }

    /** GET /v2/ticker/{id}/?convert= : the coin of that id with its USD price and the price in convert. */
    void handleTicker(HttpExchange exchange, String path) throws IOException {
        String id = path.replaceFirst("^/v2/ticker/", "").replaceFirst("/$", "");
        String convert = query(exchange).getOrDefault("convert", "USD").toUpperCase(Locale.ROOT);
        JsonObject coin = ticker.getAsJsonObject(id);
        JsonObject row = coin == null ? null : prices.getAsJsonObject(str(coin, "symbol"));
        JsonObject metadata = new JsonObject();
        metadata.addProperty("timestamp", System.currentTimeMillis() / 1000);
        JsonObject answer = new JsonObject();
        if (row == null || !row.has(convert)) {
            metadata.addProperty("error", row == null ? "id not found" : "invalid value for convert: " + convert);
            answer.add("data", JsonNull.INSTANCE);
            answer.add("metadata", metadata);
            sendJson(exchange, 404, answer);
            return;
        }
        metadata.add("error", JsonNull.INSTANCE);
        JsonObject quotes = new JsonObject();
        for (String currency : new String[]{"USD", convert}) {
            JsonObject quote = new JsonObject();
            // Each quote carries only a price, where CoinMarketCap's v2 ticker also gives volume,
            // market cap and percent changes.
            quote.add("price", row.get(currency));
            quotes.add(currency, quote);
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", Integer.parseInt(id));
        data.addProperty("name", str(coin, "name"));
        data.addProperty("symbol", str(coin, "symbol"));
        data.add("quotes", quotes);
        data.addProperty("last_updated", metadata.get("timestamp").getAsLong());
        answer.add("data", data);
        answer.add("metadata", metadata);
        sendJson(exchange, 200, answer);
    }

    private static JsonElement error(String message) {
        JsonObject e = new JsonObject();
        e.addProperty("Response", "Error");
        e.addProperty("Message", message);
        e.addProperty("HasWarning", false);
        e.addProperty("Type", 2);
        return e;
    }
}
