/*
 * Answers rippled JSON-RPC calls from the shared XRP ledger under a lock on it, wrapping each
 * result with a status and echoing the request on errors; much of what it reports is fixed rather
 * than measured, unlike a real rippled server.
 */
package com.melvirix.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.melvirix.stubs.server.Ledger.Refused;
import com.melvirix.stubs.server.XrpLedger.Account;
import com.melvirix.stubs.server.XrpLedger.Result;
import com.melvirix.stubs.server.XrpLedger.Tx;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for a rippled server's JSON-RPC (s1.ripple.com:51234 and s2.ripple.com, POST / with
 * {"method", "params":[{...}]}), over the XRP ledger: account_info, account_tx, submit (tx_blob,
 * checked and applied by XrpLedger), fee and server_info. Answers are {"result":{..., "status"}}
 * with rippled's error names (actNotFound, actMalformed, invalidTransaction, unknownCmd, ...).
 */
public class RippledService extends StandInService {
    private final XrpLedger chain;

    public RippledService(Ledger ledger) {
        this.chain = ledger.xrp;
    }

    @Override
    public void handle(HttpExchange exchange, String path) throws IOException {
        JsonObject request;
        try {
            request = readJson(exchange);
        } catch (JsonParseException | IllegalStateException e) {
            send(exchange, 400, "text/plain", "Unable to parse request: invalid JSON".getBytes());
            return;
        }
        String method = str(request, "method");
        JsonObject params = request.get("params") instanceof JsonArray a && a.size() > 0 && a.get(0).isJsonObject()
                ? a.get(0).getAsJsonObject() : new JsonObject();
        JsonObject result;
        synchronized (chain) {
            result = call(method == null ? "" : method, params);
        }
        if (result.has("error")) {
            result.addProperty("status", "error");
            result.add("request", request);
        } else {
            result.addProperty("status", "success");
        }
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        sendJson(exchange, 200, answer);
    }

    private JsonObject call(String method, JsonObject params) {
        JsonObject r = new JsonObject();
        switch (method) {
            case "account_info": case "account_tx": {
                String address = str(params, "account");
                Account account = chain.account(address);
                if (XrpLedger.accountId(address) == null) return error(r, "actMalformed", 35, "Account malformed.");
                if (account == null) {
                    r.addProperty("account", address);
                    r.addProperty("ledger_current_index", chain.ledgerIndex);
                    r.addProperty("validated", false);
                    return error(r, "actNotFound", 19, "Account not found.");
                }
                if (method.equals("account_tx")) return accountTx(r, address, params);
                JsonObject data = new JsonObject();
                data.addProperty("Account", address);
                data.addProperty("Balance", account.drops.toString());
                data.addProperty("Flags", account.flags);
                data.addProperty("LedgerEntryType", "AccountRoot");
                // OwnerCount is always 0 in this stub, whereas rippled counts the ledger objects
                // the account owns.
                data.addProperty("OwnerCount", 0);
                data.addProperty("PreviousTxnID", account.previousTxn);
                data.addProperty("PreviousTxnLgrSeq", account.previousLedger);
                data.addProperty("Sequence", account.sequence);
                data.addProperty("index", hex(ChainCrypto.sha512Half(new byte[]{0, 0x61}, XrpLedger.accountId(address))));
                r.add("account_data", data);
                if ("current".equals(str(params, "ledger_index"))) {
                    r.addProperty("ledger_current_index", chain.ledgerIndex + 1);
                    r.addProperty("validated", false);
                } else {
                    // The ledger hash here is a hash of the text "ledger N", not of a ledger
                    // header as on rippled, so it only depends on the index.
                    r.addProperty("ledger_hash", ledgerHash(chain.ledgerIndex));
                    r.addProperty("ledger_index", chain.ledgerIndex);
                    r.addProperty("validated", true);
                }
                return r;
            }
            case "submit": {
                String blob = str(params, "tx_blob");
                if (blob == null) return error(r, "invalidParams", 31, "Missing field 'tx_blob'.");
                try {
                    Result result = chain.submit(blob);
                    boolean applied = result.applied();
                    r.addProperty("accepted", applied);
                    r.addProperty("applied", applied);
                    r.addProperty("broadcast", applied);
                    r.addProperty("engine_result", result.engine);
                    r.addProperty("engine_result_code", result.code);
                    r.addProperty("engine_result_message", result.message);
                    r.addProperty("kept", applied);
                    // queued is always false because this stub has no transaction queue, unlike
                    // rippled.
                    r.addProperty("queued", false);
                    r.addProperty("tx_blob", blob.toUpperCase(Locale.ROOT));
                    r.add("tx_json", result.json);
                    r.addProperty("validated_ledger_index", chain.ledgerIndex);
                    return r;
                } catch (Refused e) {
                    r.addProperty("error", e.code);
                    r.addProperty("error_exception", e.getMessage());
                    return r;
                }
            }
            case "fee": {
                JsonObject drops = new JsonObject();
                drops.addProperty("base_fee", Long.toString(chain.baseFee));
                // Fee and queue figures are fixed or derived from the base fee, whereas rippled
                // reports its current load and its ledger and queue sizes; with a base fee of 10
                // drops the median fee reads 5000.
                drops.addProperty("median_fee", Long.toString(chain.baseFee * 500));
                drops.addProperty("minimum_fee", Long.toString(chain.baseFee));
                drops.addProperty("open_ledger_fee", Long.toString(chain.baseFee));
                r.addProperty("current_ledger_size", "0");
                r.addProperty("current_queue_size", "0");
                r.add("drops", drops);
                r.addProperty("expected_ledger_size", "32");
                r.addProperty("ledger_current_index", chain.ledgerIndex + 1);
                r.addProperty("max_queue_size", "640");
                return r;
            }
            case "server_info": {
                JsonObject validated = new JsonObject();
                validated.addProperty("age", 1);
                validated.addProperty("base_fee_xrp", xrp(chain.baseFee));
                validated.addProperty("hash", ledgerHash(chain.ledgerIndex));
                validated.addProperty("reserve_base_xrp", xrp(chain.reserveBase));
                validated.addProperty("reserve_inc_xrp", xrp(chain.reserveInc));
                validated.addProperty("seq", chain.ledgerIndex);
                JsonObject info = new JsonObject();
                // Build version, host id, server state, age, load factor and the low end of
                // complete_ledgers are fixed values here, not the status rippled would report.
                info.addProperty("build_version", "1.9.4");
                info.addProperty("complete_ledgers", "32570-" + chain.ledgerIndex);
                info.addProperty("hostid", "STAND-IN");
                info.addProperty("load_factor", 1);
                info.addProperty("server_state", "full");
                info.add("validated_ledger", validated);
                r.add("info", info);
                return r;
            }
            default:
                return error(r, "unknownCmd", 32, "Unknown method.");
        }
    }

    private JsonObject accountTx(JsonObject r, String address, JsonObject params) {
        List<Tx> history = chain.history(address);
        int limit = params.has("limit") ? Math.max(1, Math.min(400, params.get("limit").getAsInt())) : 200;
        JsonArray transactions = new JsonArray();
        for (int i = 0; i < history.size() && i < limit; i++) {
            Tx tx = history.get(i);
            JsonObject meta = new JsonObject();
            // AffectedNodes is always empty and TransactionIndex always 0, while rippled lists the
            // changed ledger entries and the transaction's position in its ledger.
            meta.add("AffectedNodes", new JsonArray());
            meta.addProperty("TransactionIndex", 0);
            meta.addProperty("TransactionResult", tx.result);
            meta.addProperty("delivered_amount", tx.delivered.toString());
            JsonObject entry = new JsonObject();
            entry.add("meta", meta);
            entry.add("tx", tx.json);
            entry.addProperty("validated", true);
            transactions.add(entry);
        }
        // No marker is ever returned: history beyond the limit is dropped, where rippled would let
        // the caller page on with a marker.
        r.addProperty("account", address);
        r.addProperty("ledger_index_max", chain.ledgerIndex);
        r.addProperty("ledger_index_min", 32570);
        r.addProperty("limit", limit);
        r.add("transactions", transactions);
        r.addProperty("validated", true);
        return r;
    }

    private static JsonObject error(JsonObject r, String error, int code, String message) {
        r.addProperty("error", error);
        r.addProperty("error_code", code);
        r.addProperty("error_message", message);
        return r;
    }

    private static BigDecimal xrp(long drops) {
        BigDecimal xrp = BigDecimal.valueOf(drops, 6).stripTrailingZeros();
        return xrp.setScale(Math.max(0, xrp.scale()));
    }

    private static String ledgerHash(long index) {
        return hex(ChainCrypto.sha512Half(("ledger " + index).getBytes()));
    }

    private static String hex(byte[] bytes) {
        return ChainCrypto.hex(bytes).toUpperCase(Locale.ROOT);
    }
}
