/*
 * Holds one chain's transactions in memory and puts each into a block of its own as soon as it is
 * funded or pushed, so there is no mempool and every accepted transaction is confirmed at once,
 * unlike a real node.
 */
package com.melvirix.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvirix.stubs.server.Ledger.Refused;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the blockchain stand-ins: the ledger of one Bitcoin-family chain (BTC, LTC, DOGE, DASH or
 * BCH) as its nodes keep it: transactions, their outputs and which are spent. It builds unsigned
 * transactions with their legacy SIGHASH_ALL digests (as BlockCypher txs/new does) and takes signed
 * raw transactions after checking every input (P2PKH only): strict DER, low S, the public key
 * hashing to the spent output's address, and the signature over the legacy digest, or over the
 * BIP143 digest with SIGHASH_ALL|FORKID on BCH.
 */
final class UtxoLedger {
    private static final Map<String, int[]> VERSIONS = Map.of(
            "btc/main", new int[]{0, 5}, "btc/test", new int[]{111, 196}, "ltc/main", new int[]{48, 50, 5},
            "doge/main", new int[]{30, 22}, "dash/main", new int[]{76, 16}, "bch", new int[]{0, 5});
    static final long DUST = 546;

    final String name;
    final boolean forkId;
    final JsonObject fees;
    private final int p2pkh;
    private final int[] p2sh;
    int height;
    private final Map<String, Out> outputs = new LinkedHashMap<>();
    private final List<Tx> txs = new ArrayList<>();

    static final class Tx {
        String hash;
        byte[] raw;
        int version = 1, height;
        long lockTime, time, fee;
        final List<In> ins = new ArrayList<>();
        final List<Out> outs = new ArrayList<>();
    }

    static final class In {
        String prevHash;
        long prevIndex;
        byte[] script = new byte[0];
        long sequence = 0xffffffffL;
        Out prev;
    }

    static final class Out {
        Tx tx;
        int n;
        long value;
        byte[] script;
        String address;
        Tx spentBy;
    }

    UtxoLedger(String name, JsonObject config) {
        this.name = name;
        int[] v = VERSIONS.get(name);
        if (v == null) throw new IllegalArgumentException("unknown chain " + name);
        p2pkh = v[0];
        p2sh = Arrays.copyOfRange(v, 1, v.length);
        forkId = name.equals("bch");
        fees = config.getAsJsonObject("fees");
        height = config.get("height").getAsInt();
        long time = System.currentTimeMillis() / 1000 - 3600;
        for (Map.Entry<String, JsonElement> e : config.getAsJsonObject("funds").entrySet()) {
            String address = normalize(e.getKey());
            if (address == null) throw new IllegalArgumentException(name + ": bad address " + e.getKey());
            Tx tx = new Tx();
            In coinbase = new In();
            coinbase.prevHash = "0".repeat(64);
            coinbase.prevIndex = 0xffffffffL;
            coinbase.script = concat(new byte[]{3, (byte) height, (byte) (height >> 8), (byte) (height >> 16)},
                    ("stand-in funding " + address).getBytes());
            tx.ins.add(coinbase);
            for (JsonElement amount : e.getValue().getAsJsonArray()) addOutput(tx, amount.getAsLong(), scriptOf(address));
            tx.time = time;
            // These funding transactions imitate coinbases, but their outputs can be spent right
            // away, without the 100-block maturity real nodes require.
            add(tx, serialize(tx, -1, null));
        }
    }

    // ---- addresses ----

    /** The legacy (Base58Check) form of an address of this chain, or null; BCH also takes cashaddr. */
    String normalize(String text) {
        if (text == null) return null;
        if (forkId) {
            byte[] cash = ChainCrypto.fromCashAddress(text, "bitcoincash");
            if (cash != null) {
                return cash[0] > 1 ? null : ChainCrypto.base58Check(cash[0] == 0 ? p2pkh : p2sh[0],
                        Arrays.copyOfRange(cash, 1, 21), ChainCrypto.BITCOIN_ALPHABET);
            }
        }
        byte[] body = ChainCrypto.fromBase58Check(text, ChainCrypto.BITCOIN_ALPHABET);
        if (body == null || body.length != 21) return null;
        int version = body[0] & 0xff;
        if (version == p2pkh) return text;
        for (int v : p2sh) if (version == v) return text;
        return null;
    }

    /** The cashaddr form (with its prefix) of a legacy BCH address. */
    static String cashOf(String legacy) {
        byte[] body = ChainCrypto.fromBase58Check(legacy, ChainCrypto.BITCOIN_ALPHABET);
        return ChainCrypto.cashAddress("bitcoincash", body[0] == 0 ? 0 : 1, Arrays.copyOfRange(body, 1, 21));
    }

    /** The output script paying a (normalized) address. */
    byte[] scriptOf(String address) {
        byte[] body = ChainCrypto.fromBase58Check(address, ChainCrypto.BITCOIN_ALPHABET);
        byte[] hash = Arrays.copyOfRange(body, 1, 21);
        if ((body[0] & 0xff) == p2pkh) return concat(new byte[]{0x76, (byte) 0xa9, 20}, hash, new byte[]{(byte) 0x88, (byte) 0xac});
        return concat(new byte[]{(byte) 0xa9, 20}, hash, new byte[]{(byte) 0x87});
    }

    /** The address an output script pays (P2PKH or P2SH), or null. */
    String addressOf(byte[] s) {
        if (s.length == 25 && s[0] == 0x76 && s[1] == (byte) 0xa9 && s[2] == 20 && s[23] == (byte) 0x88 && s[24] == (byte) 0xac) {
            return ChainCrypto.base58Check(p2pkh, Arrays.copyOfRange(s, 3, 23), ChainCrypto.BITCOIN_ALPHABET);
        }
        if (s.length == 23 && s[0] == (byte) 0xa9 && s[1] == 20 && s[22] == (byte) 0x87) {
            return ChainCrypto.base58Check(p2sh[0], Arrays.copyOfRange(s, 2, 22), ChainCrypto.BITCOIN_ALPHABET);
        }
        return null;
    }

    static String scriptType(byte[] script) {
        if (script.length == 25 && script[0] == 0x76) return "pay-to-pubkey-hash";
        if (script.length == 23 && script[0] == (byte) 0xa9) return "pay-to-script-hash";
        return script.length > 0 && script[0] == 0x6a ? "null-data" : "unknown";
    }

    // ---- reads ----

    int confirmations(Tx tx) {
        return height - tx.height + 1;
    }

    /** The unspent outputs of a (normalized) address, oldest first. */
    List<Out> unspent(String address) {
        List<Out> list = new ArrayList<>();
        for (Out o : outputs.values()) if (o.spentBy == null && address.equals(o.address)) list.add(o);
        return list;
    }

    long balance(String address) {
        long sum = 0;
        for (Out o : unspent(address)) sum += o.value;
        return sum;
    }

    long received(String address) {
        long sum = 0;
        for (Out o : outputs.values()) if (address.equals(o.address)) sum += o.value;
        return sum;
    }

    /** The transactions touching an address, newest first. */
    List<Tx> history(String address) {
        List<Tx> list = new ArrayList<>();
        for (int i = txs.size() - 1; i >= 0; i--) {
            Tx tx = txs.get(i);
            boolean touches = false;
            for (In in : tx.ins) touches |= in.prev != null && address.equals(in.prev.address);
            for (Out o : tx.outs) touches |= address.equals(o.address);
            if (touches) list.add(tx);
        }
        return list;
    }

    Tx tx(String hash) {
        for (Tx tx : txs) if (tx.hash.equals(hash)) return tx;
        return null;
    }

    /** The fee rate in satoshi per kB for a BlockCypher preference (high, medium or low). */
    long feePerKb(String preference) {
        String key = (preference == null ? "high" : preference) + "_fee_per_kb";
        if (!fees.has(key)) throw new IllegalArgumentException("unknown preference " + preference);
        return fees.get(key).getAsLong();
    }

    // ---- building (BlockCypher txs/new) ----

    /**
     * An unsigned transaction from the sender's unspent outputs (oldest first) to the given
     * outputs, with change back to the sender, and its tosign digests. fee is the absolute fee, or
     * null to take feePerKb times the estimated size.
     */
    Tx build(String from, List<String> to, List<Long> values, Long fee, long feePerKb, List<String> tosign) throws Refused {
        Tx tx = new Tx();
        long total = 0;
        for (int i = 0; i < to.size(); i++) {
            if (values.get(i) <= 0) throw new Refused("Output value must be positive.");
            addOutput(tx, values.get(i), scriptOf(to.get(i)));
            total += values.get(i);
        }
        long have = 0, needFee = fee != null ? fee : feePerKb * (10 + 148L + 34L * (to.size() + 1)) / 1000;
        for (Out o : unspent(from)) {
            if (have >= total + needFee && !tx.ins.isEmpty()) break;
            In in = new In();
            in.prevHash = o.tx.hash;
            in.prevIndex = o.n;
            in.prev = o;
            tx.ins.add(in);
            have += o.value;
            if (fee == null) needFee = feePerKb * (10 + 148L * tx.ins.size() + 34L * (to.size() + 1)) / 1000;
        }
        if (have < total + needFee) {
            throw new Refused(String.format("Address %s with balance %d does not have enough funds to cover for value "
                    + "transacted %d and fees %d. Total transaction needed: %d.", from, have, total, needFee, total + needFee));
        }
        long change = have - total - needFee;
        if (change >= DUST) addOutput(tx, change, scriptOf(from));
        tx.fee = have - total - (change >= DUST ? change : 0);
        for (int i = 0; i < tx.ins.size(); i++) tosign.add(ChainCrypto.hex(legacyDigest(tx, i, tx.ins.get(i).prev.script, 1)));
        tx.raw = serialize(tx, -1, null);
        tx.hash = ChainCrypto.hex(ChainCrypto.reverse(ChainCrypto.sha256d(tx.raw)));
        return tx;
    }

    // ---- broadcast ----

    /** Checks a signed raw transaction and applies it in a new block; Refused tells why not. */
    Tx push(String rawHex) throws Refused {
        byte[] raw;
        Tx tx;
        try {
            raw = ChainCrypto.unhex(rawHex.trim());
            tx = parse(raw);
        } catch (RuntimeException e) {
            throw new Refused("TX decode failed");
        }
        if (tx.ins.isEmpty() || tx.outs.isEmpty()) throw new Refused("bad-txns-vin-empty or vout-empty");
        Set<String> seen = new HashSet<>();
        long in = 0, out = 0;
        for (In i : tx.ins) {
            String key = i.prevHash + ":" + i.prevIndex;
            if (!seen.add(key)) throw new Refused("bad-txns-inputs-duplicate");
            i.prev = outputs.get(key);
            if (i.prev == null || i.prev.spentBy != null) throw new Refused("bad-txns-inputs-missingorspent");
            in += i.prev.value;
        }
        for (Out o : tx.outs) {
            // Only negative values are refused; real nodes also refuse outputs above the money
            // supply and, by policy, dust outputs.
            if (o.value < 0) throw new Refused("bad-txns-vout-negative");
            out += o.value;
        }
        if (out > in) throw new Refused("bad-txns-in-belowout, value in (" + in + ") < value out (" + out + ")");
        for (int n = 0; n < tx.ins.size(); n++) checkInput(tx, n);
        // No minimum fee is enforced, so a zero-fee transaction is accepted, whereas real nodes
        // refuse one below their minimum relay fee.
        tx.fee = in - out;
        tx.time = System.currentTimeMillis() / 1000;
        // No lock time or relative lock time rule is checked before the transaction is applied,
        // unlike on a real node.
        add(tx, raw);
        return tx;
    }

    private void checkInput(Tx tx, int n) throws Refused {
        In in = tx.ins.get(n);
        String where = "input " + n + ": ";
        byte[] prevScript = in.prev.script;
        // Only P2PKH outputs can be spent; real nodes also spend P2SH, multisig and, on chains
        // that have it, segwit outputs.
        if (!"pay-to-pubkey-hash".equals(scriptType(prevScript))) throw new Refused(where + "only P2PKH outputs can be spent here");
        List<byte[]> pushes = pushes(in.script);
        // The input script must be exactly two pushes, matched by pattern rather than run through
        // a script interpreter as a real node does.
        if (pushes == null || pushes.size() != 2) throw new Refused(where + "mandatory-script-verify-flag-failed (Operation not valid with the current stack size)");
        byte[] sigAndType = pushes.get(0), pubKey = pushes.get(1);
        if (!Arrays.equals(ChainCrypto.hash160(pubKey), Arrays.copyOfRange(prevScript, 3, 23))) {
            throw new Refused(where + "mandatory-script-verify-flag-failed (Script failed an OP_EQUALVERIFY operation)");
        }
        if (sigAndType.length < 2) throw new Refused(where + "mandatory-script-verify-flag-failed (Non-canonical DER signature)");
        int hashType = sigAndType[sigAndType.length - 1] & 0xff;
        BigInteger[] rs = ChainCrypto.parseDer(Arrays.copyOf(sigAndType, sigAndType.length - 1));
        if (rs == null) throw new Refused(where + "mandatory-script-verify-flag-failed (Non-canonical DER signature)");
        if (!ChainCrypto.isLowS(rs[1])) throw new Refused(where + "non-mandatory-script-verify-flag (Non-canonical signature: S value is unnecessarily high)");
        byte[] digest;
        // Only SIGHASH_ALL (with FORKID on BCH) is taken; real nodes also verify NONE, SINGLE and
        // ANYONECANPAY signatures.
        if (forkId) {
            if (hashType != 0x41) throw new Refused(where + "mandatory-script-verify-flag-failed (Signature must use SIGHASH_FORKID)");
            digest = forkIdDigest(tx, n, prevScript, in.prev.value, hashType);
        } else {
            if (hashType != 0x01) throw new Refused(where + "non-mandatory-script-verify-flag (Signature hash type missing or not understood)");
            digest = legacyDigest(tx, n, prevScript, hashType);
        }
        if (!ChainCrypto.verify(digest, rs[0], rs[1], pubKey)) {
            throw new Refused(where + "mandatory-script-verify-flag-failed (Signature must be zero for failed CHECK(MULTI)SIG operation)");
        }
    }

    /** Records a transaction in a new block of its own. */
    private void add(Tx tx, byte[] raw) {
        // Each call opens a new block, so height grows by one per transaction and every earlier
        // transaction gains a confirmation whenever a later one is added.
        height++;
        tx.raw = raw;
        tx.height = height;
        tx.hash = ChainCrypto.hex(ChainCrypto.reverse(ChainCrypto.sha256d(raw)));
        for (In in : tx.ins) if (in.prev != null) in.prev.spentBy = tx;
        for (Out o : tx.outs) {
            o.tx = tx;
            o.address = addressOf(o.script);
            outputs.put(tx.hash + ":" + o.n, o);
        }
        txs.add(tx);
    }

    private static void addOutput(Tx tx, long value, byte[] script) {
        Out o = new Out();
        o.n = tx.outs.size();
        o.value = value;
        o.script = script;
        o.tx = tx;
        tx.outs.add(o);
    }

    // ---- digests ----

    /** The legacy signature hash of input n: its script slot holds scriptCode, the others are empty. */
    static byte[] legacyDigest(Tx tx, int n, byte[] scriptCode, int hashType) {
        return ChainCrypto.sha256d(serialize(tx, n, scriptCode), le(hashType, 4));
    }

    /** The BIP143 signature hash (Bitcoin Cash with SIGHASH_FORKID) of input n. */
    static byte[] forkIdDigest(Tx tx, int n, byte[] scriptCode, long value, int hashType) {
        ByteArrayOutputStream prevouts = new ByteArrayOutputStream(), sequences = new ByteArrayOutputStream(),
                outs = new ByteArrayOutputStream();
        for (In in : tx.ins) {
            prevouts.writeBytes(outpoint(in));
            sequences.writeBytes(le(in.sequence, 4));
        }
        for (Out o : tx.outs) writeOut(outs, o);
        In in = tx.ins.get(n);
        return ChainCrypto.sha256d(le(tx.version, 4), ChainCrypto.sha256d(prevouts.toByteArray()),
                ChainCrypto.sha256d(sequences.toByteArray()), outpoint(in), varInt(scriptCode.length), scriptCode,
                le(value, 8), le(in.sequence, 4), ChainCrypto.sha256d(outs.toByteArray()), le(tx.lockTime, 4), le(hashType, 4));
    }

    // ---- wire format ----

    /** The transaction; with n >= 0 every input script is emptied except input n's, which is scriptCode. */
    static byte[] serialize(Tx tx, int n, byte[] scriptCode) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.writeBytes(le(tx.version, 4));
        b.writeBytes(varInt(tx.ins.size()));
        for (int i = 0; i < tx.ins.size(); i++) {
            In in = tx.ins.get(i);
            byte[] script = n < 0 ? in.script : i == n ? scriptCode : new byte[0];
            b.writeBytes(outpoint(in));
            b.writeBytes(varInt(script.length));
            b.writeBytes(script);
            b.writeBytes(le(in.sequence, 4));
        }
        b.writeBytes(varInt(tx.outs.size()));
        for (Out o : tx.outs) writeOut(b, o);
        b.writeBytes(le(tx.lockTime, 4));
        return b.toByteArray();
    }

    private static byte[] outpoint(In in) {
        return concat(ChainCrypto.reverse(ChainCrypto.unhex(in.prevHash)), le(in.prevIndex, 4));
    }

    private static void writeOut(ByteArrayOutputStream b, Out o) {
        b.writeBytes(le(o.value, 8));
        b.writeBytes(varInt(o.script.length));
        b.writeBytes(o.script);
    }

    /**
     * Only the legacy serialization is read: a witness transaction's marker byte reads as zero
     * inputs, so it ends refused as undecodable or as having no inputs.
     */
    private static Tx parse(byte[] raw) {
        int[] p = {0};
        Tx tx = new Tx();
        tx.version = (int) readLe(raw, p, 4);
        long nIn = readVarInt(raw, p);
        for (long i = 0; i < nIn; i++) {
            In in = new In();
            in.prevHash = ChainCrypto.hex(ChainCrypto.reverse(read(raw, p, 32)));
            in.prevIndex = readLe(raw, p, 4);
            in.script = read(raw, p, (int) readVarInt(raw, p));
            in.sequence = readLe(raw, p, 4);
            tx.ins.add(in);
        }
        long nOut = readVarInt(raw, p);
        for (long i = 0; i < nOut; i++) {
            Out o = new Out();
            o.n = (int) i;
            o.value = readLe(raw, p, 8);
            o.script = read(raw, p, (int) readVarInt(raw, p));
            tx.outs.add(o);
        }
        tx.lockTime = readLe(raw, p, 4);
        if (p[0] != raw.length) throw new IllegalArgumentException("trailing bytes");
        return tx;
    }

    /** The data pushes of a push-only script, or null when it holds anything else. */
    private static List<byte[]> pushes(byte[] script) {
        List<byte[]> list = new ArrayList<>();
        int[] p = {0};
        try {
            while (p[0] < script.length) {
                int op = script[p[0]++] & 0xff;
                // Only direct pushes and PUSHDATA1/2 count; OP_1 to OP_16 and PUSHDATA4, which are
                // push-only on real nodes, make this return null.
                int len = op < 0x4c ? op : op == 0x4c ? (int) readLe(script, p, 1) : op == 0x4d ? (int) readLe(script, p, 2) : -1;
                if (len < 0) return null;
                list.add(read(script, p, len));
            }
        } catch (RuntimeException e) {
            return null;
        }
        return list;
    }

    static byte[] le(long value, int size) {
        byte[] out = new byte[size];
        for (int i = 0; i < size; i++) out[i] = (byte) (value >>> (8 * i));
        return out;
    }

    static byte[] varInt(long v) {
        if (v < 0xfd) return new byte[]{(byte) v};
        if (v <= 0xffff) return concat(new byte[]{(byte) 0xfd}, le(v, 2));
        return v <= 0xffffffffL ? concat(new byte[]{(byte) 0xfe}, le(v, 4)) : concat(new byte[]{(byte) 0xff}, le(v, 8));
    }

    private static byte[] read(byte[] b, int[] p, int n) {
        if (n < 0 || p[0] + n > b.length) throw new IllegalArgumentException("short data");
        byte[] out = Arrays.copyOfRange(b, p[0], p[0] + n);
        p[0] += n;
        return out;
    }

    private static long readLe(byte[] b, int[] p, int n) {
        byte[] bytes = read(b, p, n);
        long v = 0;
        for (int i = n - 1; i >= 0; i--) v = v << 8 | (bytes[i] & 0xff);
        return v;
    }

    private static long readVarInt(byte[] b, int[] p) {
        // Non-canonical sizes, such as 0xfd followed by a value under 0xfd, are accepted here,
        // while real nodes refuse them.
        int first = (int) readLe(b, p, 1);
        return first < 0xfd ? first : readLe(b, p, first == 0xfd ? 2 : first == 0xfe ? 4 : 8);
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] part : parts) b.writeBytes(part);
        return b.toByteArray();
    }
}
