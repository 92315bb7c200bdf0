/*
 * Serves the gas oracle as stored in the ledger; the Blockchair rows are made up from fee settings
 * rather than real recent transactions.
 */
package com.melvirix.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * Stand-in for the two fee sources the app reads: Blockchair's Bitcoin Cash transaction list
 * (api.blockchair.com, GET /bitcoin-cash/transactions?limit=), whose rows carry the fee_per_kb
 * values of ledger.json (utxo.bch.fees.fee_per_kb, taken in turn), and the etherchain gas price
 * oracle (www.etherchain.org, GET /api/gasPriceOracle), answered with ledger.json's gas_oracle.
 */
public class FeeOracleService extends StandInService {
    private static final DateTimeFormatter BLOCKCHAIR_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private final Ledger ledger;

    public FeeOracleService(Ledger ledger) {
        this.ledger = ledger;
    }

    @Override
    public void handle(HttpExchange exchange, String path) throws IOException {
        if (path.equals("/api/gasPriceOracle")) {
            sendJson(exchange, 200, ledger.gasOracle);
        } else if (path.equals("/bitcoin-cash/transactions")) {
            UtxoLedger bch = ledger.utxo.get("bch");
            JsonArray rates = bch.fees.getAsJsonArray("fee_per_kb");
            int limit = Math.max(1, Math.min(100, Integer.parseInt(query(exchange).getOrDefault("limit", "10"))));
            JsonArray data = new JsonArray();
            long now = System.currentTimeMillis() / 1000;
            for (int i = 0; i < limit; i++) {
                // Each row is a made-up 226-byte transaction whose fee is fee_per_kb × 226 / 1000
                // (1000 per kb gives 226); rates wrap around the list.
                long feePerKb = rates.get(i % rates.size()).getAsLong(), size = 226;
                JsonObject row = new JsonObject();
                row.addProperty("block_id", -1);
                row.addProperty("id", 1_000_000_000L - i);
                row.addProperty("hash", ChainCrypto.hex(ChainCrypto.sha256(("blockchair row " + i).getBytes(StandardCharsets.UTF_8))));
                row.addProperty("time", BLOCKCHAIR_TIME.format(Instant.ofEpochSecond(now - i * 7L)));
                row.addProperty("size", size);
                row.addProperty("is_coinbase", false);
                row.addProperty("input_count", 1);
                row.addProperty("output_count", 2);
                row.addProperty("fee", feePerKb * size / 1000);
                row.addProperty("fee_per_kb", feePerKb);
                data.add(row);
            }
            JsonObject context = new JsonObject();
            context.addProperty("code", 200);
            context.addProperty("source", "D");
            context.addProperty("limit", limit);
            context.addProperty("offset", 0);
            context.addProperty("rows", limit);
            context.addProperty("state", bch.height);
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            answer.add("context", context);
            sendJson(exchange, 200, answer);
        } else {
            JsonObject answer = new JsonObject();
            answer.addProperty("error", "not found: " + path.toLowerCase(Locale.ROOT));
            sendJson(exchange, 404, answer);
        }
    }
}
