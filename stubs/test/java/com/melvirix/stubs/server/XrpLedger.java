/*
 * Keeps an in-memory XRP ledger of accounts and transactions seeded from a JSON config. submit
 * decodes a signed Payment blob, verifies the signature over the sorted fields, and checks the
 * amount, fee, key, sequence and reserve. It then charges the fee, moves the drops and records the
 * result for history.
 */
package com.melvirix.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvirix.stubs.server.Ledger.Refused;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the blockchain stand-ins: the XRP ledger as a rippled server keeps it: account roots
 * (drops, Sequence, Flags) and the transactions. It takes signed XRP Payments in the binary format
 * (the fields RippleTransaction.makeTransaction writes, plus LastLedgerSequence), checks the
 * secp256k1 signature over the signing hash (SHA-512Half of "STX\0" and the fields in canonical
 * order without TxnSignature), the key against the Account, the Sequence and the fee, then moves
 * the drops. Results carry rippled's engine codes; a tec result takes the fee and the Sequence.
 */
final class XrpLedger {
    /** Seconds from the Unix epoch to the Ripple epoch (2000-01-01). */
    static final long RIPPLE_EPOCH = 946684800L;

    final long baseFee, reserveBase, reserveInc;
    long ledgerIndex;
    private final Map<String, Account> accounts = new HashMap<>();
    private final List<Tx> txs = new ArrayList<>();

    static final class Account {
        String address, previousTxn = "0".repeat(64);
        BigInteger drops;
        long sequence, flags, previousLedger;
    }

    static final class Tx {
        String hash, account, destination, result;
        long ledgerIndex, date;
        BigInteger delivered;
        JsonObject json;
    }

    /** An engine result (tesSUCCESS, tec..., tef..., ter..., tel..., tem...) with its code and text. */
    static final class Result {
        final String engine, message;
        final int code;
        final Tx tx;
        final JsonObject json;

        Result(String engine, int code, String message, Tx tx, JsonObject json) {
            this.engine = engine;
            this.code = code;
            this.message = message;
            this.tx = tx;
            this.json = json;
        }

        boolean applied() {
            return engine.startsWith("tes") || engine.startsWith("tec");
        }
    }

    XrpLedger(JsonObject config) {
        baseFee = config.get("base_fee").getAsLong();
        reserveBase = config.get("reserve_base").getAsLong();
        reserveInc = config.get("reserve_inc").getAsLong();
        ledgerIndex = config.get("ledger_index").getAsLong();
        for (Map.Entry<String, JsonElement> e : config.getAsJsonObject("funds").entrySet()) {
            if (accountId(e.getKey()) == null) throw new IllegalArgumentException("xrp: bad address " + e.getKey());
            JsonObject f = e.getValue().isJsonObject() ? e.getValue().getAsJsonObject() : new JsonObject();
            Account a = new Account();
            a.address = e.getKey();
            a.drops = e.getValue().isJsonObject() ? f.get("drops").getAsBigInteger() : e.getValue().getAsBigInteger();
            a.sequence = f.has("sequence") ? f.get("sequence").getAsLong() : 1;
            a.flags = f.has("flags") ? f.get("flags").getAsLong() : 0;
            a.previousLedger = ledgerIndex;
            accounts.put(a.address, a);
        }
    }

    /** The 20-byte account ID of a classic address with a good checksum, or null. */
    static byte[] accountId(String address) {
        byte[] body = address == null ? null : ChainCrypto.fromBase58Check(address, ChainCrypto.RIPPLE_ALPHABET);
        return body == null || body.length != 21 || body[0] != 0 ? null : Arrays.copyOfRange(body, 1, 21);
    }

    static String address(byte[] accountId) {
        return ChainCrypto.base58Check(0, accountId, ChainCrypto.RIPPLE_ALPHABET);
    }

    Account account(String address) {
        return accounts.get(address);
    }

    /** The transactions of an account, newest first. */
    List<Tx> history(String address) {
        List<Tx> list = new ArrayList<>();
        for (int i = txs.size() - 1; i >= 0; i--) {
            Tx tx = txs.get(i);
            if (address.equals(tx.account) || address.equals(tx.destination)) list.add(tx);
        }
        return list;
    }

    /** One field of a serialized transaction: type code, field code, the value bytes and all its bytes. */
    private static final class Field {
        int type, code;
        byte[] value, all;
    }

    /**
     * Submits a signed transaction blob. A blob that fails the local checks (decoding, signature)
     * is Refused with rippled's error name; every other outcome is a Result.
     */
    Result submit(String blobHex) throws Refused {
        byte[] blob;
        List<Field> fields;
        try {
            blob = ChainCrypto.unhex(blobHex.trim());
            fields = decode(blob);
        } catch (RuntimeException e) {
            throw new Refused("invalidTransaction", "fails local checks: " + e.getMessage());
        }
        Map<Integer, byte[]> byId = new HashMap<>();
        for (Field f : fields) byId.put(f.type << 8 | f.code, f.value);
        byte[] type = byId.get(1 << 8 | 2), account = byId.get(8 << 8 | 1), destination = byId.get(8 << 8 | 3);
        byte[] amount = byId.get(6 << 8 | 1), fee = byId.get(6 << 8 | 8), sequence = byId.get(2 << 8 | 4);
        byte[] pubKey = byId.get(7 << 8 | 3), signature = byId.get(7 << 8 | 4), tag = byId.get(2 << 8 | 14);
        if (type == null || account == null || fee == null || sequence == null || pubKey == null || signature == null) {
            throw new Refused("invalidTransaction", "fails local checks: Missing required field.");
        }
        // Only Payment is served; rippled accepts many other transaction types.
        if (type[0] != 0 || type[1] != 0) throw new Refused("invalidTransaction", "fails local checks: only Payment is served by this stand-in.");
        if (destination == null || amount == null) throw new Refused("invalidTransaction", "fails local checks: Field 'Destination' is required but missing.");
        // Only XRP amounts are served; rippled also accepts issued-currency amounts.
        if ((amount[0] & 0x80) != 0) throw new Refused("invalidTransaction", "fails local checks: only XRP amounts are served by this stand-in.");

        List<Field> signed = new ArrayList<>(fields);
        signed.removeIf(f -> f.type == 7 && f.code == 4);
        signed.sort(Comparator.comparingInt((Field f) -> f.type).thenComparingInt(f -> f.code));
        byte[] signingData = new byte[]{0x53, 0x54, 0x58, 0x00};
        for (Field f : signed) signingData = UtxoLedger.concat(signingData, f.all);
        BigInteger[] rs = ChainCrypto.parseDer(signature);
        if (pubKey.length != 33 || rs == null || !ChainCrypto.isLowS(rs[1])
                || !ChainCrypto.verify(ChainCrypto.sha512Half(signingData), rs[0], rs[1], pubKey)) {
            throw new Refused("invalidTransaction", "fails local checks: Invalid signature.");
        }

        String from = address(account), to = address(destination);
        long drops = new BigInteger(1, amount).clearBit(62).longValue(), feeDrops = new BigInteger(1, fee).clearBit(62).longValue();
        long seq = new BigInteger(1, sequence).longValue();
        JsonObject json = txJson(fields, from, to, drops, feeDrops, seq);
        json.addProperty("hash", ChainCrypto.hex(ChainCrypto.sha512Half(new byte[]{0x54, 0x58, 0x4e, 0x00}, blob)).toUpperCase(Locale.ROOT));
        Account sender = accounts.get(from);
        if (drops <= 0 || (amount[0] & 0x40) == 0) return result("temBAD_AMOUNT", -298, "Can only send positive amounts.", json);
        if (from.equals(to)) return result("temREDUNDANT", -275, "The transaction is redundant.", json);
        // LastLedgerSequence is read only into the JSON and never enforced here, whereas rippled
        // fails a transaction whose LastLedgerSequence has passed.
        if (feeDrops < baseFee) return result("telINSUF_FEE_P", -394, "Fee insufficient.", json);
        if (sender == null) return result("terNO_ACCOUNT", -96, "The source account does not exist.", json);
        // Only the master key is authorized here; rippled also accepts a key set as the account's
        // regular key.
        if (!Arrays.equals(ChainCrypto.hash160(pubKey), account)) return result("tefBAD_AUTH", -196, "Transaction's public key is not authorized.", json);
        if (seq < sender.sequence) return result("tefPAST_SEQ", -190, "This sequence number has already passed.", json);
        if (seq > sender.sequence) return result("terPRE_SEQ", -92, "Missing/inapplicable prior transaction.", json);
        if (sender.drops.compareTo(BigInteger.valueOf(feeDrops)) < 0) return result("terINSUF_FEE_B", -97, "Account balance can't pay fee.", json);

        Account receiver = accounts.get(to);
        String engine = "tesSUCCESS", message = "The transaction was applied. Only final in a validated ledger.";
        int code = 0;
        if (receiver == null && drops < reserveBase) {
            engine = "tecNO_DST_INSUF_XRP";
            code = 125;
            message = "Destination does not exist. Too little XRP sent to create it.";
        } else if (receiver != null && (receiver.flags & 0x00020000) != 0 && tag == null) {
            engine = "tecDST_TAG_NEEDED";
            code = 143;
            message = "A destination tag is required.";
        } else if (sender.drops.subtract(BigInteger.valueOf(feeDrops + drops)).compareTo(BigInteger.valueOf(reserveBase)) < 0) {
            engine = "tecUNFUNDED_PAYMENT";
            code = 104;
            message = "Insufficient XRP balance to send.";
        }
        Tx tx = new Tx();
        tx.hash = json.get("hash").getAsString();
        tx.account = from;
        tx.destination = to;
        tx.result = engine;
        // Each applied transaction gets its own new ledger index here, whereas rippled closes many
        // transactions into one ledger.
        tx.ledgerIndex = ++ledgerIndex;
        tx.date = System.currentTimeMillis() / 1000 - RIPPLE_EPOCH;
        tx.delivered = code == 0 ? BigInteger.valueOf(drops) : BigInteger.ZERO;
        sender.drops = sender.drops.subtract(BigInteger.valueOf(feeDrops));
        sender.sequence++;
        if (code == 0) {
            if (receiver == null) {
                receiver = new Account();
                receiver.address = to;
                receiver.drops = BigInteger.ZERO;
                receiver.sequence = ledgerIndex;
                accounts.put(to, receiver);
            }
            sender.drops = sender.drops.subtract(tx.delivered);
            receiver.drops = receiver.drops.add(tx.delivered);
            touch(receiver, tx);
        }
        touch(sender, tx);
        json.addProperty("date", tx.date);
        json.addProperty("ledger_index", tx.ledgerIndex);
        tx.json = json;
        txs.add(tx);
        return new Result(engine, code, message, tx, json);
    }

    private static void touch(Account a, Tx tx) {
        a.previousTxn = tx.hash;
        a.previousLedger = tx.ledgerIndex;
    }

    private static Result result(String engine, int code, String message, JsonObject json) {
        return new Result(engine, code, message, null, json);
    }

    private static JsonObject txJson(List<Field> fields, String from, String to, long drops, long fee, long seq) {
        JsonObject json = new JsonObject();
        json.addProperty("Account", from);
        json.addProperty("Amount", Long.toString(drops));
        json.addProperty("Destination", to);
        json.addProperty("Fee", Long.toString(fee));
        for (Field f : fields) {
            if (f.type == 2 && f.code != 4) {
                String name = f.code == 2 ? "Flags" : f.code == 14 ? "DestinationTag" : f.code == 27 ? "LastLedgerSequence"
                        : f.code == 3 ? "SourceTag" : "UInt32_" + f.code;
                json.addProperty(name, new BigInteger(1, f.value).longValue());
            }
        }
        json.addProperty("Sequence", seq);
        for (Field f : fields) {
            if (f.type == 7) json.addProperty(f.code == 3 ? "SigningPubKey" : f.code == 4 ? "TxnSignature" : "Blob_" + f.code,
                    ChainCrypto.hex(f.value).toUpperCase(Locale.ROOT));
        }
        json.addProperty("TransactionType", "Payment");
        return json;
    }

    /** The fields of a serialized transaction in their order; IllegalArgumentException when it is malformed. */
    private static List<Field> decode(byte[] b) {
        List<Field> fields = new ArrayList<>();
        int p = 0;
        while (p < b.length) {
            int start = p, head = b[p++] & 0xff;
            Field f = new Field();
            f.type = head >> 4;
            f.code = head & 15;
            if (f.type == 0) f.type = b[p++] & 0xff;
            if (f.code == 0) f.code = b[p++] & 0xff;
            int len;
            switch (f.type) {
                case 1: len = 2; break;
                case 2: len = 4; break;
                case 3: len = 8; break;
                case 4: len = 16; break;
                case 5: len = 32; break;
                case 17: len = 20; break;
                case 6: len = (b[p] & 0x80) == 0 ? 8 : 48; break;
                case 7: case 8: {
                    int b1 = b[p++] & 0xff;
                    if (b1 <= 192) len = b1;
                    else if (b1 <= 240) len = 193 + (b1 - 193) * 256 + (b[p++] & 0xff);
                    else len = 12481 + (b1 - 241) * 65536 + (b[p++] & 0xff) * 256 + (b[p++] & 0xff);
                    break;
                }
                default: throw new IllegalArgumentException("Unknown field type " + f.type + ".");
            }
            if (p + len > b.length) throw new IllegalArgumentException("Transaction is truncated.");
            f.value = Arrays.copyOfRange(b, p, p + len);
            p += len;
            f.all = Arrays.copyOfRange(b, start, p);
            if (f.type == 8 && len != 20) throw new IllegalArgumentException("Bad account ID length.");
            fields.add(f);
        }
        return fields;
    }
}
