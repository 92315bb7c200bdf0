/*
 * Answers BitBox-shaped requests from the one in-process BCH ledger, under a lock on it, so a
 * pushed transaction shows at once in the address routes; unlike the public API it has no mempool
 * and no paging.
 */
package com.melvirix.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.melvirix.stubs.server.Ledger.Refused;
import com.melvirix.stubs.server.UtxoLedger.In;
import com.melvirix.stubs.server.UtxoLedger.Out;
import com.melvirix.stubs.server.UtxoLedger.Tx;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

/**
 * Stand-in for the BitBox REST API of Bitcoin Cash (rest.bitcoin.com/v2/): address/details,
 * address/utxo and address/transactions (Insight shapes; an address may be given in cashaddr, with
 * or without "bitcoincash:", or legacy form), and rawtransactions/sendRawTransaction, which checks
 * each input's SIGHASH_ALL|FORKID (BIP143) signature and applies the transaction on the BCH ledger.
 */
public class BitBoxService extends StandInService {
    private final UtxoLedger chain;

    public BitBoxService(Ledger ledger) {
        this.chain = ledger.utxo.get("bch");
    }

    @Override
    public void handle(HttpExchange exchange, String path) throws IOException {
        String[] p = path.split("/");  // "", "v2", group, action, argument
        synchronized (chain) {
            if (p.length == 4 && path.equals("/v2/rawtransactions/sendRawTransaction")) {
                JsonArray hexes = readJson(exchange).getAsJsonArray("hexes");
                JsonArray txids = new JsonArray();
                try {
                    if (hexes == null || hexes.size() == 0) throw new Refused("hexes needs to be an array");
                    for (JsonElement hex : hexes) txids.add(chain.push(hex.getAsString()).hash);
                    sendJson(exchange, 200, txids);
                } catch (Refused e) {
                    sendJson(exchange, 400, error(e.getMessage()));
                }
                return;
            }
            if (p.length != 5 || !p[1].equals("v2") || !p[2].equals("address")) {
                sendJson(exchange, 404, error("Route not found: " + path));
                return;
            }
            String legacy = chain.normalize(p[4]);
            if (legacy == null) {
                sendJson(exchange, 400, error("Invalid BCH address. Double check your address is valid: " + p[4]));
                return;
            }
            JsonObject answer = new JsonObject();
            switch (p[3]) {
                case "details": {
                    long balance = chain.balance(legacy), received = chain.received(legacy);
                    List<Tx> history = chain.history(legacy);
                    answer.add("balance", bch(balance));
                    answer.addProperty("balanceSat", balance);
                    answer.add("totalReceived", bch(received));
                    answer.addProperty("totalReceivedSat", received);
                    answer.add("totalSent", bch(received - balance));
                    answer.addProperty("totalSentSat", received - balance);
                    // Unconfirmed fields are always 0 here, unlike BitBox, which counts mempool
                    // transactions; a pushed transaction goes straight into the ledger's history.
                    answer.addProperty("unconfirmedBalance", 0);
                    answer.addProperty("unconfirmedBalanceSat", 0);
                    answer.addProperty("unconfirmedTxApperances", 0);
                    answer.addProperty("txApperances", history.size());
                    JsonArray txids = new JsonArray();
                    for (Tx tx : history) txids.add(tx.hash);
                    answer.add("transactions", txids);
                    break;
                }
                case "utxo": {
                    JsonArray utxos = new JsonArray();
                    for (Out o : chain.unspent(legacy)) {
                        JsonObject u = new JsonObject();
                        u.addProperty("txid", o.tx.hash);
                        u.addProperty("vout", o.n);
                        u.add("amount", bch(o.value));
                        u.addProperty("satoshis", o.value);
                        u.addProperty("height", o.tx.height);
                        u.addProperty("confirmations", chain.confirmations(o.tx));
                        utxos.add(u);
                    }
                    answer.add("utxos", utxos);
                    answer.addProperty("scriptPubKey", ChainCrypto.hex(chain.scriptOf(legacy)));
                    break;
                }
                case "transactions": {
                    JsonArray txs = new JsonArray();
                    for (Tx tx : chain.history(legacy)) txs.add(insight(tx));
                    // The whole history comes back as one page (pagesTotal 1, currentPage 0),
                    // where the public API splits transactions over several pages.
                    answer.addProperty("pagesTotal", 1);
                    answer.add("txs", txs);
                    break;
                }
                default:
                    sendJson(exchange, 404, error("Route not found: " + path));
                    return;
            }
            answer.addProperty("legacyAddress", legacy);
            answer.addProperty("cashAddress", UtxoLedger.cashOf(legacy));
            if (!p[3].equals("utxo")) answer.addProperty("currentPage", 0);
            if (p[3].equals("details")) answer.addProperty("pagesTotal", 1);
            sendJson(exchange, 200, answer);
        }
    }

    /** A transaction in the Insight shape BitBox passes on. */
    private JsonObject insight(Tx tx) {
        JsonObject j = new JsonObject();
        j.addProperty("txid", tx.hash);
        j.addProperty("version", tx.version);
        j.addProperty("locktime", tx.lockTime);
        JsonArray vin = new JsonArray(), vout = new JsonArray();
        long valueIn = 0, valueOut = 0;
        for (int n = 0; n < tx.ins.size(); n++) {
            In in = tx.ins.get(n);
            JsonObject i = new JsonObject();
            if (in.prev == null) {
                i.addProperty("coinbase", ChainCrypto.hex(in.script));
            } else {
                i.addProperty("txid", in.prevHash);
                i.addProperty("vout", in.prevIndex);
                JsonObject scriptSig = new JsonObject();
                scriptSig.addProperty("hex", ChainCrypto.hex(in.script));
                i.add("scriptSig", scriptSig);
                i.addProperty("addr", in.prev.address);
                i.addProperty("valueSat", in.prev.value);
                i.add("value", bch(in.prev.value));
                i.addProperty("legacyAddress", in.prev.address);
                if (in.prev.address != null) i.addProperty("cashAddress", UtxoLedger.cashOf(in.prev.address));
                valueIn += in.prev.value;
            }
            i.addProperty("sequence", in.sequence);
            i.addProperty("n", n);
            vin.add(i);
        }
        for (Out o : tx.outs) {
            JsonObject out = new JsonObject();
            out.addProperty("value", BigDecimal.valueOf(o.value, 8).toPlainString());
            out.addProperty("n", o.n);
            JsonObject script = new JsonObject();
            script.addProperty("hex", ChainCrypto.hex(o.script));
            if (o.address != null) {
                JsonArray addresses = new JsonArray(), cash = new JsonArray();
                addresses.add(o.address);
                cash.add(UtxoLedger.cashOf(o.address));
                script.add("addresses", addresses);
                script.add("cashAddrs", cash);
            }
            script.addProperty("type", o.address == null ? "nonstandard" : o.script.length == 25 ? "pubkeyhash" : "scripthash");
            out.add("scriptPubKey", script);
            out.addProperty("spentTxId", o.spentBy == null ? null : o.spentBy.hash);
            vout.add(out);
            valueOut += o.value;
        }
        j.add("vin", vin);
        j.add("vout", vout);
        // The block hash is a double SHA-256 of the text "bch block " plus the height, not a real
        // block header hash, so each height always gives the same hash.
        j.addProperty("blockhash", ChainCrypto.hex(ChainCrypto.sha256d(("bch block " + tx.height).getBytes())));
        j.addProperty("blockheight", tx.height);
        j.addProperty("confirmations", chain.confirmations(tx));
        j.addProperty("time", tx.time);
        j.addProperty("blocktime", tx.time);
        if (tx.ins.get(0).prev == null) j.addProperty("isCoinBase", true);
        j.add("valueOut", bch(valueOut));
        j.addProperty("size", tx.raw.length);
        if (tx.ins.get(0).prev != null) {
            j.add("valueIn", bch(valueIn));
            j.add("fees", bch(tx.fee));
        }
        return j;
    }

    private static JsonPrimitive bch(long satoshis) {
        BigDecimal coins = BigDecimal.valueOf(satoshis, 8).stripTrailingZeros();
        return new JsonPrimitive(coins.setScale(Math.max(0, coins.scale())));
    }

    private static JsonObject error(String message) {
        JsonObject e = new JsonObject();
        e.addProperty("error", message);
        return e;
    }
}
