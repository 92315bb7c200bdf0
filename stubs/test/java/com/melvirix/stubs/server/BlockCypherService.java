/*
 * Serves BlockCypher and blockchain.info shapes from the in-process ledger chosen by coin and
 * network, each request under a lock on that ledger; unlike the live services it has no mempool,
 * derives block hashes from heights and fixes peer, relay and fork data.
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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for BlockCypher (api.blockcypher.com) on /v1/{btc,ltc,doge,dash}/{main,test,test3}/:
 * the chain endpoint with the fees of ledger.json, addrs/{a}/balance, addrs/{a} (unspentOnly),
 * addrs/{a}/full, txs/{hash}, txs/new (the unsigned transaction from the sender's unspent outputs
 * with change, and the legacy SIGHASH_ALL digests as tosign) and txs/push (checked and applied on
 * the ledger). The same base also answers the blockchain.info shapes the app's "sub" mode sends
 * there: balance?active=, unspent?active=, rawaddr/{a} and pushtx?tx=.
 */
public class BlockCypherService extends StandInService {
    private final Ledger ledger;

    public BlockCypherService(Ledger ledger) {
        this.ledger = ledger;
    }

    @Override
    public void handle(HttpExchange exchange, String path) throws IOException {
        String[] p = path.split("/", 5);  // "", "v1", coin, network, rest
        UtxoLedger chain = p.length >= 4 && p[1].equals("v1") && !p[2].equals("bch")
                ? ledger.utxo.get(p[2] + "/" + (p[3].startsWith("test") ? "test" : "main")) : null;
        if (chain == null || !(p[3].equals("main") || p[3].equals("test") || (p[3].equals("test3") && p[2].equals("btc")))) {
            sendJson(exchange, 404, error("Chain not found: " + path));
            return;
        }
        String base = "https://api.blockcypher.com/v1/" + p[2] + "/" + p[3];
        String rest = p.length > 4 ? p[4] : "";
        Map<String, String> q = query(exchange);
        String[] r = rest.split("/");
        synchronized (chain) {
            if (rest.isEmpty()) {
                sendJson(exchange, 200, chainInfo(chain, p[2], p[3], base));
            } else if (r[0].equals("addrs") && r.length >= 2) {
                String address = chain.normalize(r[1]);
                if (address == null) {
                    sendJson(exchange, 400, error("Unable to find transactions for address " + r[1] + ": invalid address"));
                } else if (r.length == 2) {
                    sendJson(exchange, 200, address(chain, r[1], address, base, Boolean.parseBoolean(q.get("unspentOnly"))));
                } else if (r[2].equals("balance")) {
                    sendJson(exchange, 200, summary(chain, r[1], address));
                } else if (r[2].equals("full")) {
                    JsonObject answer = summary(chain, r[1], address);
                    JsonArray txs = new JsonArray();
                    List<Tx> history = chain.history(address);
                    int limit = Math.min(50, Integer.parseInt(q.getOrDefault("limit", "10")));
                    for (Tx tx : history.subList(0, Math.min(limit, history.size()))) txs.add(tx(chain, tx, false));
                    answer.add("txs", txs);
                    if (history.size() > limit) answer.addProperty("hasMore", true);
                    sendJson(exchange, 200, answer);
                } else {
                    sendJson(exchange, 404, error("Endpoint not found."));
                }
            } else if (rest.equals("txs/new")) {
                newTx(exchange, chain);
            } else if (rest.equals("txs/push")) {
                String hex = str(readJson(exchange), "tx");
                try {
                    if (hex == null) throw new Refused("Missing tx.");
                    sendJson(exchange, 201, single("tx", tx(chain, chain.push(hex), false)));
                } catch (Refused e) {
                    sendJson(exchange, 400, error("Error validating generated transaction: " + e.getMessage()));
                }
            } else if (r[0].equals("txs") && r.length == 2) {
                Tx tx = chain.tx(r[1]);
                sendJson(exchange, tx == null ? 404 : 200, tx == null ? error("Transaction " + r[1] + " not found.") : tx(chain, tx, false));
            } else if (rest.equals("balance") || rest.equals("unspent") || r[0].equals("rawaddr") || rest.equals("pushtx")) {
                subMode(exchange, chain, rest, r, q);
            } else {
                sendJson(exchange, 404, error("Endpoint not found."));
            }
        }
    }

    /** POST txs/new: {"inputs":[{"addresses":[from]}],"outputs":[{"addresses":[to],"value":n}],"fees"?,"preference"?}. */
    private void newTx(HttpExchange exchange, UtxoLedger chain) throws IOException {
        JsonObject body = readJson(exchange);
        List<String> errors = new ArrayList<>();
        String from = null;
        List<String> to = new ArrayList<>();
        List<Long> values = new ArrayList<>();
        try {
            JsonArray from0 = body.getAsJsonArray("inputs").get(0).getAsJsonObject().getAsJsonArray("addresses");
            from = chain.normalize(from0.get(0).isJsonNull() ? null : from0.get(0).getAsString());
            if (from == null) errors.add("Unable to build transaction: invalid input address " + from0.get(0));
            for (JsonElement o : body.getAsJsonArray("outputs")) {
                JsonElement a = o.getAsJsonObject().getAsJsonArray("addresses").get(0);
                String address = a.isJsonNull() ? null : chain.normalize(a.getAsString());
                if (address == null) errors.add("Unable to build transaction: invalid output address " + a);
                to.add(address);
                values.add(o.getAsJsonObject().get("value").getAsLong());
            }
        } catch (RuntimeException e) {
            errors.add("Unable to build transaction: the request needs inputs[].addresses and outputs[].{addresses,value}.");
        }
        JsonObject answer = new JsonObject();
        if (errors.isEmpty()) {
            try {
                Long fees = body.has("fees") && !body.get("fees").isJsonNull() ? body.get("fees").getAsLong() : null;
                List<String> tosign = new ArrayList<>();
                Tx tx = chain.build(from, to, values, fees, chain.feePerKb(str(body, "preference")), tosign);
                JsonObject json = tx(chain, tx, true);
                json.addProperty("preference", str(body, "preference") == null ? "high" : str(body, "preference"));
                answer.add("tx", json);
                answer.add("tosign", GSON.toJsonTree(tosign));
                sendJson(exchange, 201, answer);
                return;
            } catch (Refused e) {
                errors.add("Error building transaction: " + e.getMessage());
            } catch (IllegalArgumentException e) {
                errors.add(e.getMessage());
            }
        }
        JsonArray list = new JsonArray();
        for (String e : errors) list.add(single("error", new JsonPrimitive(e)));
        answer.add("errors", list);
        sendJson(exchange, 400, answer);
    }

    /** The blockchain.info endpoints the app's "sub" mode sends to this base (balance, unspent, rawaddr, pushtx). */
    private void subMode(HttpExchange exchange, UtxoLedger chain, String rest, String[] r, Map<String, String> q) throws IOException {
        if (rest.equals("pushtx")) {
            String hex = q.get("tx");
            if (hex == null) {
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                hex = query(form).get("tx");
            }
            try {
                if (hex == null) throw new Refused("Parameter <tx> not found");
                chain.push(hex);
                send(exchange, 200, "text/plain", "Transaction Submitted".getBytes(StandardCharsets.UTF_8));
            } catch (Refused e) {
                send(exchange, 500, "text/plain", ("Unable to push transaction: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        String given = rest.equals("balance") || rest.equals("unspent") ? q.getOrDefault("active", "") : r.length > 1 ? r[1] : "";
        List<String> addresses = new ArrayList<>();
        for (String a : given.split("[|,]")) {
            if (chain.normalize(a) == null) {
                send(exchange, 500, "text/plain", ("Invalid Bitcoin Address " + a).getBytes(StandardCharsets.UTF_8));
                return;
            }
            addresses.add(chain.normalize(a));
        }
        JsonObject answer = new JsonObject();
        if (rest.equals("balance")) {
            for (String a : addresses) {
                JsonObject entry = new JsonObject();
                entry.addProperty("final_balance", chain.balance(a));
                entry.addProperty("n_tx", chain.history(a).size());
                entry.addProperty("total_received", chain.received(a));
                answer.add(a, entry);
            }
        } else if (rest.equals("unspent")) {
            JsonArray list = new JsonArray();
            for (String a : addresses) {
                for (Out o : chain.unspent(a)) {
                    JsonObject u = new JsonObject();
                    u.addProperty("tx_hash", ChainCrypto.hex(ChainCrypto.reverse(ChainCrypto.unhex(o.tx.hash))));
                    u.addProperty("tx_hash_big_endian", o.tx.hash);
                    u.addProperty("tx_output_n", o.n);
                    u.addProperty("script", ChainCrypto.hex(o.script));
                    u.addProperty("value", o.value);
                    u.addProperty("value_hex", Long.toHexString(o.value));
                    u.addProperty("confirmations", chain.confirmations(o.tx));
                    // tx_index carries the block height here, unlike blockchain.info, which gives
                    // its own transaction index; the same holds in the rawaddr answers below.
                    u.addProperty("tx_index", o.tx.height);
                    list.add(u);
                }
            }
            answer.addProperty("notice", "");
            answer.add("unspent_outputs", list);
        } else {
            String a = addresses.get(0);
            answer.addProperty("hash160", ChainCrypto.hex(Arrays.copyOfRange(chain.scriptOf(a), 3, 23)));
            answer.addProperty("address", a);
            List<Tx> history = chain.history(a);
            answer.addProperty("n_tx", history.size());
            answer.addProperty("total_received", chain.received(a));
            answer.addProperty("total_sent", chain.received(a) - chain.balance(a));
            answer.addProperty("final_balance", chain.balance(a));
            JsonArray txs = new JsonArray();
            int limit = Math.min(50, Integer.parseInt(q.getOrDefault("limit", "50")));
            for (Tx tx : history.subList(0, Math.min(limit, history.size()))) {
                JsonObject t = new JsonObject();
                t.addProperty("hash", tx.hash);
                t.addProperty("ver", tx.version);
                t.addProperty("vin_sz", tx.ins.size());
                t.addProperty("vout_sz", tx.outs.size());
                t.addProperty("size", tx.raw.length);
                t.addProperty("fee", tx.fee);
                t.addProperty("lock_time", tx.lockTime);
                t.addProperty("tx_index", tx.height);
                t.addProperty("time", tx.time);
                t.addProperty("block_height", tx.height);
                JsonArray inputs = new JsonArray();
                for (In in : tx.ins) {
                    JsonObject i = new JsonObject();
                    i.addProperty("sequence", in.sequence);
                    i.addProperty("script", ChainCrypto.hex(in.script));
                    if (in.prev != null) i.add("prev_out", chainInfoOut(in.prev));
                    inputs.add(i);
                }
                JsonArray outs = new JsonArray();
                for (Out o : tx.outs) outs.add(chainInfoOut(o));
                t.add("inputs", inputs);
                t.add("out", outs);
                txs.add(t);
            }
            answer.add("txs", txs);
        }
        sendJson(exchange, 200, answer);
    }

    private static JsonObject chainInfoOut(Out o) {
        JsonObject j = new JsonObject();
        j.addProperty("type", 0);
        j.addProperty("spent", o.spentBy != null);
        j.addProperty("value", o.value);
        j.addProperty("n", o.n);
        j.addProperty("tx_index", o.tx.height);
        j.addProperty("script", ChainCrypto.hex(o.script));
        if (o.address != null) j.addProperty("addr", o.address);
        return j;
    }

    private static JsonObject chainInfo(UtxoLedger chain, String coin, String network, String base) {
        JsonObject j = new JsonObject();
        j.addProperty("name", coin.toUpperCase(Locale.ROOT) + "." + (network.equals("main") ? "main" : "test3"));
        j.addProperty("height", chain.height);
        j.addProperty("hash", blockHash(chain, chain.height));
        j.addProperty("time", Instant.now().toString());
        j.addProperty("latest_url", base + "/blocks/" + blockHash(chain, chain.height));
        j.addProperty("previous_hash", blockHash(chain, chain.height - 1));
        j.addProperty("previous_url", base + "/blocks/" + blockHash(chain, chain.height - 1));
        // peer_count is fixed at 250 and unconfirmed_count at 0, where BlockCypher reports live
        // counts.
        j.addProperty("peer_count", 250);
        j.addProperty("unconfirmed_count", 0);
        for (String level : new String[]{"high", "medium", "low"}) j.addProperty(level + "_fee_per_kb", chain.feePerKb(level));
        // The last fork is always placed 1000 blocks below the tip, a fixed offset rather than an
        // observed fork.
        j.addProperty("last_fork_height", chain.height - 1000);
        j.addProperty("last_fork_hash", blockHash(chain, chain.height - 1000));
        return j;
    }

    private static String blockHash(UtxoLedger chain, int height) {
        // Block hashes are a double SHA-256 of the ledger name, " block " and the height, not real
        // header hashes, so the same height always gives the same hash.
        return ChainCrypto.hex(ChainCrypto.sha256d((chain.name + " block " + height).getBytes(StandardCharsets.UTF_8)));
    }

    /** The address summary (addrs/{a}/balance), also the head of the other address endpoints. */
    private static JsonObject summary(UtxoLedger chain, String given, String address) {
        long received = chain.received(address), balance = chain.balance(address);
        int n = chain.history(address).size();
        JsonObject j = new JsonObject();
        j.addProperty("address", given);
        j.addProperty("total_received", received);
        j.addProperty("total_sent", received - balance);
        j.addProperty("balance", balance);
        // Unconfirmed figures are always 0, unlike BlockCypher, which counts mempool transactions;
        // pushed transactions land straight in the ledger.
        j.addProperty("unconfirmed_balance", 0);
        j.addProperty("final_balance", balance);
        j.addProperty("n_tx", n);
        j.addProperty("unconfirmed_n_tx", 0);
        j.addProperty("final_n_tx", n);
        return j;
    }

    /** addrs/{a}: the summary with txrefs, of the unspent outputs only when unspentOnly. */
    private static JsonObject address(UtxoLedger chain, String given, String address, String base, boolean unspentOnly) {
        JsonObject j = summary(chain, given, address);
        JsonArray refs = new JsonArray();
        List<Tx> history = chain.history(address);
        Map<Tx, Long> after = new HashMap<>();
        long running = 0;
        for (int i = history.size() - 1; i >= 0; i--) {
            Tx tx = history.get(i);
            for (In in : tx.ins) if (in.prev != null && address.equals(in.prev.address)) running -= in.prev.value;
            for (Out o : tx.outs) if (address.equals(o.address)) running += o.value;
            after.put(tx, running);
        }
        // Every matching output and input becomes a txref; the limit and before parameters that
        // BlockCypher pages with are not read here.
        for (Tx tx : history) {
            for (Out o : tx.outs) {
                if (!address.equals(o.address) || (unspentOnly && o.spentBy != null)) continue;
                JsonObject ref = ref(chain, tx, -1, o.n, o.value, after.get(tx));
                ref.addProperty("spent", o.spentBy != null);
                if (o.spentBy != null) ref.addProperty("spent_by", o.spentBy.hash);
                refs.add(ref);
            }
            for (int n = 0; n < tx.ins.size() && !unspentOnly; n++) {
                Out prev = tx.ins.get(n).prev;
                if (prev != null && address.equals(prev.address)) refs.add(ref(chain, tx, n, -1, prev.value, after.get(tx)));
            }
        }
        if (refs.size() > 0) j.add("txrefs", refs);
        j.addProperty("tx_url", base + "/txs/");
        return j;
    }

    private static JsonObject ref(UtxoLedger chain, Tx tx, int inputN, int outputN, long value, long refBalance) {
        JsonObject ref = new JsonObject();
        ref.addProperty("tx_hash", tx.hash);
        ref.addProperty("block_height", tx.height);
        ref.addProperty("tx_input_n", inputN);
        ref.addProperty("tx_output_n", outputN);
        ref.addProperty("value", value);
        ref.addProperty("ref_balance", refBalance);
        if (inputN < 0) ref.addProperty("spent", false);
        ref.addProperty("confirmations", chain.confirmations(tx));
        ref.addProperty("confirmed", Instant.ofEpochSecond(tx.time).toString());
        // double_spend is fixed at false rather than checked.
        ref.addProperty("double_spend", false);
        return ref;
    }

    /** A transaction in BlockCypher's shape; unsigned is a txs/new skeleton (not in a block). */
    private static JsonObject tx(UtxoLedger chain, Tx tx, boolean unsigned) {
        JsonObject j = new JsonObject();
        if (!unsigned) j.addProperty("block_hash", blockHash(chain, tx.height));
        j.addProperty("block_height", unsigned ? -1 : tx.height);
        j.addProperty("block_index", unsigned ? -1 : 0);
        j.addProperty("hash", tx.hash);
        JsonArray addresses = new JsonArray();
        JsonArray inputs = new JsonArray(), outputs = new JsonArray();
        long total = 0;
        for (In in : tx.ins) {
            JsonObject i = new JsonObject();
            i.addProperty("prev_hash", in.prevHash);
            i.addProperty("output_index", in.prevIndex);
            if (in.script.length > 0) i.addProperty("script", ChainCrypto.hex(in.script));
            if (in.prev != null) {
                i.addProperty("output_value", in.prev.value);
                addAddress(i, in.prev.address, addresses);
                i.addProperty("script_type", UtxoLedger.scriptType(in.prev.script));
                i.addProperty("age", in.prev.tx.height);
            } else {
                i.addProperty("script_type", "empty");
            }
            i.addProperty("sequence", in.sequence);
            inputs.add(i);
        }
        for (Out o : tx.outs) {
            JsonObject out = new JsonObject();
            out.addProperty("value", o.value);
            out.addProperty("script", ChainCrypto.hex(o.script));
            if (o.spentBy != null) out.addProperty("spent_by", o.spentBy.hash);
            addAddress(out, unsigned ? chain.addressOf(o.script) : o.address, addresses);
            out.addProperty("script_type", UtxoLedger.scriptType(o.script));
            outputs.add(out);
            total += o.value;
        }
        j.add("addresses", addresses);
        j.addProperty("total", total);
        j.addProperty("fees", tx.fee);
        j.addProperty("size", tx.raw.length);
        // vsize is set to the full size, unlike BlockCypher, where a segwit transaction's vsize is
        // smaller.
        j.addProperty("vsize", tx.raw.length);
        // preference is always "high" here (newTx then replaces it with the request's value), and
        // relayed_by is fixed at the loopback address.
        j.addProperty("preference", "high");
        j.addProperty("relayed_by", "127.0.0.1");
        if (!unsigned) j.addProperty("confirmed", Instant.ofEpochSecond(tx.time).toString());
        j.addProperty("received", Instant.ofEpochSecond(unsigned ? System.currentTimeMillis() / 1000 : tx.time).toString());
        j.addProperty("ver", tx.version);
        j.addProperty("double_spend", false);
        j.addProperty("vin_sz", tx.ins.size());
        j.addProperty("vout_sz", tx.outs.size());
        j.addProperty("confirmations", unsigned ? 0 : chain.confirmations(tx));
        if (!unsigned) j.addProperty("confidence", 1);
        j.add("inputs", inputs);
        j.add("outputs", outputs);
        return j;
    }

    private static void addAddress(JsonObject target, String address, JsonArray all) {
        if (address == null) return;
        JsonArray one = new JsonArray();
        one.add(address);
        target.add("addresses", one);
        if (!all.contains(new JsonPrimitive(address))) all.add(address);
    }

    private static JsonObject single(String name, JsonElement value) {
        JsonObject j = new JsonObject();
        j.add(name, value);
        return j;
    }

    private static JsonObject error(String message) {
        return single("error", new JsonPrimitive(message));
    }

    private static Map<String, String> query(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }
}
