package com.melvirix.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the blockchain stand-ins: the shared ledger behind the explorer and node stand-ins
 * (BlockCypher, BitBox, Etherscan, Infura, rippled) and the fee settings behind the fee answers.
 * It is funded from ledger.json in the data folder at start; every later change comes from the
 * transactions the stand-ins accept. Each chain mines every accepted transaction into a block of its
 * own at once. See ledger.json for the file format.
 */
final class Ledger {
    /** Bitcoin-family chains by BlockCypher path ("btc/main", "ltc/main", ...) and "bch". */
    final Map<String, UtxoLedger> utxo = new LinkedHashMap<>();
    /** Ethereum networks by name ("mainnet", "ropsten"). */
    final Map<String, EthLedger> eth = new LinkedHashMap<>();
    final XrpLedger xrp;
    /** The etherchain gas oracle answer (gwei). */
    final JsonObject gasOracle;

    Ledger(Path dataDir) throws IOException {
        JsonObject file = StandInService.loadJson(dataDir.resolve("ledger.json"));
        JsonObject chains = file.getAsJsonObject("utxo");
        for (Map.Entry<String, JsonElement> e : chains.entrySet()) {
            utxo.put(e.getKey(), new UtxoLedger(e.getKey(), e.getValue().getAsJsonObject()));
        }
        JsonObject tokens = file.getAsJsonObject("tokens");
        for (Map.Entry<String, JsonElement> e : file.getAsJsonObject("eth").entrySet()) {
            eth.put(e.getKey(), new EthLedger(e.getValue().getAsJsonObject(), tokens));
        }
        xrp = new XrpLedger(file.getAsJsonObject("xrp"));
        gasOracle = file.getAsJsonObject("gas_oracle");
    }

    /** A transaction a ledger does not take; the message says why, in the words of a node. */
    static final class Refused extends Exception {
        final String code;

        Refused(String message) {
            this(null, message);
        }

        Refused(String code, String message) {
            super(message);
            this.code = code;
        }
    }
}
