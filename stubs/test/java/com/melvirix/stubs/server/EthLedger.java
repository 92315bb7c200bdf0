/*
 * Keeps one Ethereum network's ether balances, nonces, ERC20 token balances and transaction list
 * in memory, seeded by the constructor from the config and token list. send checks a signed legacy
 * transaction, applies it to the accounts and records it, and the query methods read back that
 * record.
 */
package com.melvirix.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvirix.stubs.server.Ledger.Refused;

import org.web3j.crypto.Keys;
import org.web3j.crypto.Sign;
import org.web3j.rlp.RlpDecoder;
import org.web3j.rlp.RlpEncoder;
import org.web3j.rlp.RlpList;
import org.web3j.rlp.RlpString;
import org.web3j.rlp.RlpType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the blockchain stand-ins: the state of one Ethereum network as its nodes keep it: ether
 * balances and nonces, the balances of the ERC20 tokens named in ledger.json, and the transactions.
 * It takes signed legacy raw transactions (EIP-155 or not): decodes them with web3j's RLP, recovers
 * the sender with web3j's Sign, checks chain id, low S, nonce, intrinsic gas and balance, then
 * moves ether, or tokens for a transfer(address,uint256) call to a known token.
 */
final class EthLedger {
    static final BigInteger TOKEN_CALL_GAS = BigInteger.valueOf(30000);

    final int chainId;
    final BigInteger gasPrice;
    long block;
    private final Map<String, Account> accounts = new HashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    private final List<Tx> txs = new ArrayList<>();

    static final class Account {
        BigInteger wei = BigInteger.ZERO;
        long nonce;
        final Map<String, BigInteger> tokens = new HashMap<>();
    }

    static final class Token {
        String name, symbol;
        int decimals;
    }

    static final class Tx {
        String hash, from, to, input, tokenTo;
        long block, time, nonce;
        BigInteger value, gas, gasPrice, gasUsed, tokenValue;
        boolean failed;
    }

    EthLedger(JsonObject config, JsonObject tokenList) {
        chainId = config.get("chain_id").getAsInt();
        gasPrice = config.get("gas_price_wei").getAsBigInteger();
        block = config.get("block").getAsLong();
        for (Map.Entry<String, JsonElement> e : tokenList.entrySet()) {
            JsonObject t = e.getValue().getAsJsonObject();
            Token token = new Token();
            token.name = t.get("name").getAsString();
            token.symbol = t.get("symbol").getAsString();
            token.decimals = t.get("decimals").getAsInt();
            tokens.put(key(e.getKey()), token);
        }
        for (Map.Entry<String, JsonElement> e : config.getAsJsonObject("funds").entrySet()) {
            JsonObject f = e.getValue().getAsJsonObject();
            Account a = account(key(e.getKey()));
            a.wei = f.has("wei") ? f.get("wei").getAsBigInteger() : BigInteger.ZERO;
            a.nonce = f.has("nonce") ? f.get("nonce").getAsLong() : 0;
            if (f.has("tokens")) {
                for (Map.Entry<String, JsonElement> t : f.getAsJsonObject("tokens").entrySet()) {
                    a.tokens.put(key(t.getKey()), t.getValue().getAsBigInteger());
                }
            }
        }
    }

    /** The lower-case 0x form of an address, or null when it is not 20 bytes of hex. */
    static String key(String address) {
        if (address == null) return null;
        String a = address.toLowerCase(Locale.ROOT);
        if (!a.startsWith("0x")) a = "0x" + a;
        return a.matches("0x[0-9a-f]{40}") ? a : null;
    }

    private Account account(String key) {
        return accounts.computeIfAbsent(key, k -> new Account());
    }

    BigInteger balance(String key) {
        Account a = accounts.get(key);
        return a == null ? BigInteger.ZERO : a.wei;
    }

    long nonce(String key) {
        Account a = accounts.get(key);
        return a == null ? 0 : a.nonce;
    }

    BigInteger tokenBalance(String contract, String key) {
        Account a = accounts.get(key);
        return a == null ? BigInteger.ZERO : a.tokens.getOrDefault(contract, BigInteger.ZERO);
    }

    /** The transactions sent from or to an address, oldest first. */
    List<Tx> txlist(String key) {
        List<Tx> list = new ArrayList<>();
        for (Tx tx : txs) if (key.equals(tx.from) || key.equals(tx.to)) list.add(tx);
        return list;
    }

    /** The token transfers (successful transfer calls) from or to an address, oldest first. */
    List<Tx> tokentx(String key, String contract) {
        List<Tx> list = new ArrayList<>();
        for (Tx tx : txs) {
            if (tx.tokenTo != null && !tx.failed && (contract == null || contract.equals(tx.to))
                    && (key.equals(tx.from) || key.equals(tx.tokenTo))) list.add(tx);
        }
        return list;
    }

    Tx tx(String hash) {
        for (Tx tx : txs) if (tx.hash.equalsIgnoreCase(hash)) return tx;
        return null;
    }

    /** Checks a signed raw transaction and applies it in a new block; Refused says why not, as geth does. */
    Tx send(String rawHex) throws Refused {
        List<RlpType> f;
        byte[] raw;
        try {
            raw = ChainCrypto.unhex(rawHex.trim());
            f = ((RlpList) RlpDecoder.decode(raw).getValues().get(0)).getValues();
        } catch (RuntimeException e) {
            throw new Refused("rlp: invalid transaction encoding");
        }
        // Only the nine-field legacy form is accepted; a typed transaction such as EIP-1559, which
        // geth accepts, already fails at the RLP step above.
        if (f.size() != 9) throw new Refused("rlp: too few elements for types.LegacyTx");
        BigInteger nonce = num(f.get(0)), price = num(f.get(1)), gas = num(f.get(2)), value = num(f.get(4));
        BigInteger v = num(f.get(6)), r = num(f.get(7)), s = num(f.get(8));
        byte[] to = bytes(f.get(3)), data = bytes(f.get(5));
        if (to.length != 20) throw new Refused("contract creation is not supported by this stand-in");
        int recId;
        List<RlpType> signing = new ArrayList<>(f.subList(0, 6));
        if (v.intValue() == 27 || v.intValue() == 28) {
            recId = v.intValue() - 27;
        } else {
            if (v.compareTo(BigInteger.valueOf(35)) < 0 || v.subtract(BigInteger.valueOf(35)).shiftRight(1).intValue() != chainId) {
                throw new Refused("invalid sender");
            }
            recId = v.subtract(BigInteger.valueOf(35)).testBit(0) ? 1 : 0;
            signing.add(RlpString.create(BigInteger.valueOf(chainId)));
            signing.add(RlpString.create(new byte[0]));
            signing.add(RlpString.create(new byte[0]));
        }
        if (r.signum() == 0 || !ChainCrypto.isLowS(s)) throw new Refused("invalid transaction v, r, s values");
        String from;
        try {
            BigInteger publicKey = Sign.signedMessageToKey(RlpEncoder.encode(new RlpList(signing)),
                    new Sign.SignatureData((byte) (27 + recId), fixed(r), fixed(s)));
            from = "0x" + Keys.getAddress(publicKey);
        } catch (Exception e) {
            throw new Refused("invalid sender");
        }
        Account sender = account(from);
        if (nonce.longValue() < sender.nonce) throw new Refused("nonce too low");
        // A nonce above the account's is refused here, while geth queues such a transaction until
        // the gap is filled.
        if (nonce.longValue() > sender.nonce) throw new Refused("nonce too high");
        BigInteger intrinsic = BigInteger.valueOf(21000);
        for (byte b : data) intrinsic = intrinsic.add(BigInteger.valueOf(b == 0 ? 4 : 16));
        if (gas.compareTo(intrinsic) < 0) throw new Refused("intrinsic gas too low");
        if (value.add(gas.multiply(price)).compareTo(sender.wei) > 0) throw new Refused("insufficient funds for gas * price + value");

        Tx tx = new Tx();
        tx.hash = "0x" + ChainCrypto.hex(ChainCrypto.keccak(raw));
        tx.from = from;
        tx.to = "0x" + ChainCrypto.hex(to);
        tx.nonce = nonce.longValue();
        tx.value = value;
        tx.gas = gas;
        tx.gasPrice = price;
        tx.input = "0x" + ChainCrypto.hex(data);
        tx.gasUsed = intrinsic;
        Account receiver = account(tx.to);
        // No contract code runs: a token transfer uses a fixed 30000 gas over the intrinsic cost,
        // capped at the gas limit, and call data sent to any other address only moves the value.
        if (tokens.containsKey(tx.to) && data.length == 68 && tx.input.startsWith("0xa9059cbb")) {
            tx.gasUsed = gas.min(intrinsic.add(TOKEN_CALL_GAS));
            tx.tokenTo = "0x" + ChainCrypto.hex(Arrays.copyOfRange(data, 16, 36));
            tx.tokenValue = new BigInteger(1, Arrays.copyOfRange(data, 36, 68));
            BigInteger held = sender.tokens.getOrDefault(tx.to, BigInteger.ZERO);
            tx.failed = held.compareTo(tx.tokenValue) < 0 || !Arrays.equals(Arrays.copyOfRange(data, 4, 16), new byte[12]);
            if (!tx.failed) {
                sender.tokens.put(tx.to, held.subtract(tx.tokenValue));
                Account holder = account(tx.tokenTo);
                holder.tokens.put(tx.to, holder.tokens.getOrDefault(tx.to, BigInteger.ZERO).add(tx.tokenValue));
            }
        }
        sender.nonce++;
        sender.wei = sender.wei.subtract(tx.gasUsed.multiply(price));
        if (!tx.failed) {
            sender.wei = sender.wei.subtract(value);
            receiver.wei = receiver.wei.add(value);
        }
        // Each accepted transaction is mined at once into a block of its own instead of waiting in
        // a pool.
        tx.block = ++block;
        tx.time = System.currentTimeMillis() / 1000;
        txs.add(tx);
        return tx;
    }

    private static BigInteger num(RlpType item) {
        return new BigInteger(1, bytes(item));
    }

    private static byte[] bytes(RlpType item) {
        if (!(item instanceof RlpString)) throw new IllegalArgumentException("list where a value belongs");
        return ((RlpString) item).getBytes();
    }

    private static byte[] fixed(BigInteger n) {
        byte[] b = n.toByteArray();
        byte[] out = new byte[32];
        int len = Math.min(b.length, 32);
        System.arraycopy(b, b.length - len, out, 32 - len, len);
        return out;
    }
}
