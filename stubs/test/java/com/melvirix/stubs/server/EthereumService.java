/*
 * Answers Etherscan account and proxy calls and Infura JSON-RPC from the EthLedger under a lock on
 * it; unlike the real services it runs no contract code and answers only from the ledger's current
 * state.
 */
package com.melvirix.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.melvirix.stubs.server.EthLedger.Token;
import com.melvirix.stubs.server.EthLedger.Tx;
import com.melvirix.stubs.server.Ledger.Refused;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Ethereum services of one network, over its ledger: the Etherscan API
 * (api.etherscan.io / api-ropsten.etherscan.io, GET /api?module=account: balance, tokenbalance,
 * txlist, tokentx; module=proxy: eth_getTransactionCount, eth_gasPrice, eth_sendRawTransaction,
 * eth_blockNumber, eth_call, eth_estimateGas) and Infura's JSON-RPC (mainnet.infura.io /
 * ropsten.infura.io, POST /v3/{project id}: the same eth_ methods plus eth_getBalance, eth_chainId,
 * net_version). Any key or project id is taken.
 */
public class EthereumService extends StandInService {
    private final EthLedger chain;

    public EthereumService(EthLedger chain) {
        this.chain = chain;
    }

    private static final class RpcError extends Exception {
        final int code;

        RpcError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    @Override
    public void handle(HttpExchange exchange, String path) throws IOException {
        synchronized (chain) {
            if (path.equals("/api")) {
                etherscan(exchange, query(exchange));
            } else if (path.startsWith("/v3/") && exchange.getRequestMethod().equals("POST")) {
                JsonObject request;
                try {
                    request = readJson(exchange);
                } catch (JsonParseException | IllegalStateException e) {
                    sendJson(exchange, 200, rpc(JsonNull.INSTANCE, null, new RpcError(-32700, "parse error")));
                    return;
                }
                JsonElement id = request.has("id") ? request.get("id") : JsonNull.INSTANCE;
                JsonArray params = request.get("params") instanceof JsonArray a ? a : new JsonArray();
                try {
                    sendJson(exchange, 200, rpc(id, call(str(request, "method"), params), null));
                } catch (RpcError e) {
                    sendJson(exchange, 200, rpc(id, null, e));
                }
            } else {
                send(exchange, 404, "text/plain", "404 page not found\n".getBytes());
            }
        }
    }

    private void etherscan(HttpExchange exchange, Map<String, String> q) throws IOException {
        String module = q.getOrDefault("module", ""), action = q.getOrDefault("action", "");
        if (module.equals("proxy")) {
            JsonArray params = new JsonArray();
            switch (action) {
                case "eth_getTransactionCount": case "eth_getBalance":
                    params.add(q.get("address"));
                    // The block tag is passed on, but call() never reads it, so every query
                    // answers for the current state; Etherscan and real nodes answer for the block
                    // named.
                    params.add(q.getOrDefault("tag", "latest"));
                    break;
                case "eth_sendRawTransaction":
                    params.add(q.get("hex"));
                    break;
                case "eth_call": case "eth_estimateGas": {
                    JsonObject call = new JsonObject();
                    call.addProperty("to", q.get("to"));
                    call.addProperty("data", q.getOrDefault("data", "0x"));
                    params.add(call);
                    params.add(q.getOrDefault("tag", "latest"));
                    break;
                }
                default:
                    break;
            }
            try {
                sendJson(exchange, 200, rpc(new JsonPrimitive(1), call(action, params), null));
            } catch (RpcError e) {
                sendJson(exchange, 200, rpc(new JsonPrimitive(1), null, e));
            }
            return;
        }
        if (!module.equals("account")) {
            sendJson(exchange, 200, scan("0", "NOTOK", new JsonPrimitive("Error! Missing Or invalid Module name")));
            return;
        }
        String address = EthLedger.key(q.get("address"));
        if (address == null) {
            sendJson(exchange, 200, scan("0", "NOTOK", new JsonPrimitive("Error! Invalid address format")));
            return;
        }
        String contract = q.containsKey("contractaddress") ? EthLedger.key(q.get("contractaddress")) : null;
        switch (action) {
            case "balance":
                sendJson(exchange, 200, scan("1", "OK", new JsonPrimitive(chain.balance(address).toString())));
                return;
            case "tokenbalance":
                if (contract == null) {
                    sendJson(exchange, 200, scan("0", "NOTOK", new JsonPrimitive("Error! Invalid contract address format")));
                } else {
                    sendJson(exchange, 200, scan("1", "OK", new JsonPrimitive(chain.tokenBalance(contract, address).toString())));
                }
                return;
            case "txlist": case "tokentx": {
                boolean tokens = action.equals("tokentx");
                List<Tx> list = tokens ? chain.tokentx(address, contract) : chain.txlist(address);
                long start = Long.parseLong(q.getOrDefault("startblock", "0")), end = Long.parseLong(q.getOrDefault("endblock", "99999999"));
                list.removeIf(tx -> tx.block < start || tx.block > end);
                if ("desc".equals(q.get("sort"))) Collections.reverse(list);
                int offset = Integer.parseInt(q.getOrDefault("offset", "10000")), page = Integer.parseInt(q.getOrDefault("page", "1"));
                list = list.subList(Math.min(list.size(), (page - 1) * offset), Math.min(list.size(), page * offset));
                JsonArray result = new JsonArray();
                for (Tx tx : list) result.add(tokens ? tokenJson(tx) : txJson(tx));
                sendJson(exchange, 200, result.size() == 0 ? scan("0", "No transactions found", result) : scan("1", "OK", result));
                return;
            }
            default:
                sendJson(exchange, 200, scan("0", "NOTOK", new JsonPrimitive("Error! Missing Or invalid Action name")));
        }
    }

    /** The JSON-RPC methods both Infura and the Etherscan proxy module answer. */
    private JsonElement call(String method, JsonArray params) throws RpcError {
        switch (method == null ? "" : method) {
            case "eth_chainId":
                return hex(BigInteger.valueOf(chain.chainId));
            case "net_version":
                return new JsonPrimitive(Integer.toString(chain.chainId));
            case "eth_blockNumber":
                return hex(BigInteger.valueOf(chain.block));
            case "eth_gasPrice":
                return hex(chain.gasPrice);
            case "eth_getBalance":
                return hex(chain.balance(address(params)));
            case "eth_getTransactionCount":
                return hex(BigInteger.valueOf(chain.nonce(address(params))));
            case "eth_sendRawTransaction":
                try {
                    if (params.size() < 1 || params.get(0).isJsonNull()) throw new RpcError(-32602, "missing value for required argument 0");
                    return new JsonPrimitive(chain.send(params.get(0).getAsString()).hash);
                } catch (Refused e) {
                    throw new RpcError(-32000, e.getMessage());
                }
            case "eth_call": case "eth_estimateGas": {
                JsonObject call = params.size() > 0 && params.get(0).isJsonObject() ? params.get(0).getAsJsonObject() : new JsonObject();
                String to = EthLedger.key(str(call, "to")), data = str(call, "data") == null ? "0x" : str(call, "data");
                Token token = to == null ? null : chain.tokens.get(to);
                if (method.equals("eth_estimateGas")) {
                    // A fixed figure rather than a simulation as on a real node: 21000 for any
                    // target that is not a known token, else 21000 plus TOKEN_CALL_GAS plus 1088,
                    // whatever the data.
                    return hex(BigInteger.valueOf(21000).add(token == null ? BigInteger.ZERO : EthLedger.TOKEN_CALL_GAS.add(BigInteger.valueOf(1088))));
                }
                // Only two fixed call-data forms sent to a known token get an answer, with the
                // holder taken from the last 40 hex digits of 74 characters; any other call gives
                // 0x, where a real node would run the contract.
                String holder = data.length() == 74 ? EthLedger.key(data.substring(34)) : null;
                if (token != null && data.startsWith("0x70a08231") && holder != null) return word(chain.tokenBalance(to, holder));
                if (token != null && data.equals("0x313ce567")) return word(BigInteger.valueOf(token.decimals));
                return new JsonPrimitive("0x");
            }
            default:
                throw new RpcError(-32601, "the method " + method + " does not exist/is not available");
        }
    }

    private static String address(JsonArray params) throws RpcError {
        String key = params.size() > 0 && !params.get(0).isJsonNull() ? EthLedger.key(params.get(0).getAsString()) : null;
        if (key == null) throw new RpcError(-32602, "invalid argument 0: hex string has length " + (params.size() > 0 ? params.get(0).toString().length() - 4 : 0) + ", want 40 for common.Address");
        return key;
    }

    private JsonObject txJson(Tx tx) {
        JsonObject j = base(tx);
        j.addProperty("transactionIndex", "0");
        j.addProperty("value", tx.value.toString());
        j.addProperty("isError", tx.failed ? "1" : "0");
        j.addProperty("txreceipt_status", tx.failed ? "0" : "1");
        j.addProperty("input", tx.input);
        j.addProperty("contractAddress", "");
        return tail(j, tx);
    }

    private JsonObject tokenJson(Tx tx) {
        Token token = chain.tokens.get(tx.to);
        JsonObject j = base(tx);
        j.addProperty("contractAddress", tx.to);
        j.addProperty("to", tx.tokenTo);
        j.addProperty("value", tx.tokenValue.toString());
        j.addProperty("tokenName", token.name);
        j.addProperty("tokenSymbol", token.symbol);
        j.addProperty("tokenDecimal", Integer.toString(token.decimals));
        j.addProperty("transactionIndex", "0");
        j.addProperty("input", "deprecated");
        return tail(j, tx);
    }

    private static JsonObject base(Tx tx) {
        JsonObject j = new JsonObject();
        j.addProperty("blockNumber", Long.toString(tx.block));
        j.addProperty("timeStamp", Long.toString(tx.time));
        j.addProperty("hash", tx.hash);
        j.addProperty("nonce", Long.toString(tx.nonce));
        j.addProperty("blockHash", "0x" + ChainCrypto.hex(ChainCrypto.keccak(("block " + tx.block).getBytes())));
        j.addProperty("from", tx.from);
        j.addProperty("to", tx.to);
        return j;
    }

    private JsonObject tail(JsonObject j, Tx tx) {
        j.addProperty("gas", tx.gas.toString());
        j.addProperty("gasPrice", tx.gasPrice.toString());
        j.addProperty("gasUsed", tx.gasUsed.toString());
        // cumulativeGasUsed repeats gasUsed and callers set transactionIndex to 0, where Etherscan
        // gives the block's running total and the real position.
        j.addProperty("cumulativeGasUsed", tx.gasUsed.toString());
        j.addProperty("confirmations", Long.toString(chain.block - tx.block + 1));
        return j;
    }

    private static JsonObject scan(String status, String message, JsonElement result) {
        JsonObject j = new JsonObject();
        j.addProperty("status", status);
        j.addProperty("message", message);
        j.add("result", result);
        return j;
    }

    private static JsonObject rpc(JsonElement id, JsonElement result, RpcError error) {
        JsonObject j = new JsonObject();
        j.addProperty("jsonrpc", "2.0");
        j.add("id", id);
        if (error == null) {
            j.add("result", result);
        } else {
            JsonObject e = new JsonObject();
            e.addProperty("code", error.code);
            e.addProperty("message", error.getMessage());
            j.add("error", e);
        }
        return j;
    }

    private static JsonPrimitive hex(BigInteger n) {
        return new JsonPrimitive("0x" + n.toString(16));
    }

    private static JsonPrimitive word(BigInteger n) {
        String h = n.toString(16);
        return new JsonPrimitive("0x" + "0".repeat(64 - h.length()) + h);
    }
}
