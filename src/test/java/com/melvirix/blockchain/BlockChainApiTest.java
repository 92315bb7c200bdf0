/*
 * Each test runs BlockChainApi operations against a local HTTP server that starts from a temporary
 * copy of the stub ledger, which setup funds with the index-1 addresses of XPUB. Requests reach
 * that server because ServerRedirect.PROPERTY holds its URL; tests that point it elsewhere set it
 * back, and @After clears it. call turns a listener's asynchronous answer into a return value, and
 * send chains DigestFetcher, locally made card signatures and TxInfoGenerator as the app does.
 * assertTransfer then checks balances and the newest history entries on both sides, and since
 * every test gets a fresh ledger, each starts from the funded amounts.
 */
package com.melvirix.blockchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvirix.blockchain.common.Listener.CommonListener;
import com.melvirix.blockchain.common.data.Transaction;
import com.melvirix.blockchain.common.data.bitcoindata.AverageFee;
import com.melvirix.blockchain.common.data.bitcoindata.BtcSendInfo;
import com.melvirix.blockchain.common.data.bitcoindata.TxJson;
import com.melvirix.blockchain.common.data.rippledata.RippleConst;
import com.melvirix.blockchain.common.enums.CoinType;
import com.melvirix.blockchain.common.enums.TRANSACTION_TYPE;
import com.melvirix.blockchain.common.util.ServerRedirect;
import com.melvirix.blockchain.common.util.Util;
import com.melvirix.fuzew.screen.data.InformData;
import com.melvirix.fuzew.util.DigestFetcher;
import com.melvirix.fuzew.util.ServerSyncTest;
import com.melvirix.fuzew.util.TxInfoGenerator;
import com.melvirix.stubs.server.StandInServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.sec.SECNamedCurves;
import org.web3j.crypto.ECDSASignature;
import org.web3j.crypto.ECKeyPair;
import org.web3j.utils.Numeric;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * The blockchain jobs through BlockChainApi as the app drives it (BalanceUtil, DigestFetcher, the card's signatures
 * through Util.subtractSignatureS, TxInfoGenerator), against the explorer and node stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockChainApiTest {
    /** BIP32 test vector 1, chain m/0H: public key and chain code, the extended key the card gives for a currency. */
    private static final String XPUB = "035a784662a4a20a65bf6aab9ae98a6c068a81c52e4b032c0fb5400c706cfccc56"
            + "47fdacbd0f1097043b78c63c20c34ef4ed9a111d980047ad16282c7ae6236141";
    /** The vector's private key of m/0H/1: the account at index 1, whose addresses the test funds. */
    private static final BigInteger KEY = new BigInteger("3c6cb8d0f6a264c91ea8b5030fadaa8e538b020f0a387421a12de9319dc93368", 16);
    /** m/0H/1 (identifier bef5a2f9..7bbe) as P2PKH, cashaddr (shown without its prefix), EIP-55 and Ripple address. */
    private static final String BTC = "1JQheacLPdM5ySCkrZkV66G2ApAXe1mqLj";
    private static final String BCH = "qzl0tghe544ff243y3vlw2kee7x0r8rmhcd0wd5lgy";
    private static final String ETH = "0x29379f45F515C494483298225d1B347F73D1babF";
    private static final String XRP = "rJQ6e2cLPdMnySUkiZkVaaGpwFwXermqLj";
    private static final String USDT = "0xdac17f958d2ee523a2206206994597c13d831ec7";

    /**
     * Robolectric's application context, the one context handed to every BlockChainApi and
     * DigestFetcher here.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // The stub data is copied so that the funding and every send stay out of the checked-in
        // files; subdirectories are not copied.
        Path data = Files.createTempDirectory("server-data");
        try (Stream<Path> files = Files.list(Paths.get("stubs/server-data"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                if (Files.isRegularFile(file)) Files.copy(file, data.resolve(file.getFileName()));
            }
        }
        JsonObject ledger = JsonParser.parseString(Files.readString(data.resolve("ledger.json"))).getAsJsonObject();
        // Two outputs, 1.0 and 0.5 BTC in satoshi, so the account holds 1.5 and a 1.2 send has to
        // spend both.
        ledger.getAsJsonObject("utxo").getAsJsonObject("btc/main").getAsJsonObject("funds").add(BTC, array(100000000, 50000000));
        // 2 BCH in one output, stored under the cashaddr with its prefix.
        ledger.getAsJsonObject("utxo").getAsJsonObject("bch").getAsJsonObject("funds").add("bitcoincash:" + BCH, array(200000000));
        // 5 ether in wei with nonce 0, plus 250 tokens, because 250000000 at 6 decimals is 250.
        ledger.getAsJsonObject("eth").getAsJsonObject("mainnet").getAsJsonObject("funds").add(ETH, JsonParser.parseString(
                "{\"wei\":\"5000000000000000000\",\"nonce\":0,\"tokens\":{\"" + USDT + "\":\"250000000\"}}"));
        // 1000 XRP written in drops, at 1000000 drops to the XRP.
        ledger.getAsJsonObject("xrp").getAsJsonObject("funds").addProperty(XRP, "1000000000");
        Files.writeString(data.resolve("ledger.json"), ledger.toString());
        // Port 0 lets the system pick a free port; server.url() then carries the port actually
        // bound.
        server = StandInServer.start(0, data);
        System.setProperty(ServerRedirect.PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(ServerRedirect.PROPERTY);
        server.stop();
    }

    @Test
    public void addressesOfOneExtendedKeyAndIndexMatchKnownValues() {
        String[][] expected = {{"BitCoin", BTC}, {"LiteCoin", "LcdeunvAUHb9EEtv2hjnN7KnP2Xoj12SsS"},
                {"DogeCoin", "DNYoBqYyh3FNWSPMb9k3drRd3wtpwEwrV2"}, {"Dash", "Xt6YUqGEMLZg8NoLiT4hwcwp19kDfe7rWW"},
                {"BitCoinCash", BCH}, {"Ethereum", ETH}, {"Erc20", ETH}, {"Ripple", XRP}};
        for (String[] coin : expected) {
            // api() leaves the address null here, since getAccount derives it from the public key
            // and index.
            BlockChainApi api = api(CoinType.valueOf(coin[0]), null);
            api.setPublicKey(XPUB);
            api.setIndex(1);
            assertEquals(coin[0], coin[1], call(api, BlockChainApi::getAccount));
        }
        // A hardened index needs the private key, which stays on the card.
        BlockChainApi api = api(CoinType.BitCoin, null);
        api.setPublicKey(XPUB);
        // 0x80000001 sets bit 31, which makes it the hardened form of index 1.
        api.setIndex(0x80000001);
        assertEquals(-2, ((Message) call(api, BlockChainApi::getAccount)).what);
    }

    @Test
    public void btcSendMovesCoinsAndShowsInBothHistories() {
        String to = "1Go4QEKCRDhUktRJuxrbMcb8WPMPzbJfDM";
        // 1.5 is the sum of the two funded outputs.
        assertEquals(0, new BigDecimal("1.5").compareTo(balance(CoinType.BitCoin, BTC)));
        // Both outputs are spent: two digests, and the card's two signatures come in high-S and in low-S form.
        JsonObject tx = ((JsonObject) sent(inform(CoinType.BitCoin, BTC, to, "1.2"))).getAsJsonObject("tx");
        assertEquals(2, tx.getAsJsonArray("inputs").size());
        BigDecimal fee = Util.satoshiToBtc(tx.get("fees").getAsString());
        // The sender keeps 1.5 - 1.2 - fee; the recipient held nothing before, so it ends at
        // exactly 1.2.
        assertTransfer(CoinType.BitCoin, BTC, to, tx.get("hash").getAsString(), new BigDecimal("0.3").subtract(fee), new BigDecimal("1.2"));
    }

    @Test
    public void broadcastWithAWrongSignatureIsRefusedAndBalancesStay() {
        String to = "1Go4QEKCRDhUktRJuxrbMcb8WPMPzbJfDM";
        // KEY + 1 signs with a key that does not own the inputs, so the signatures cannot verify.
        Message refused = (Message) send(inform(CoinType.BitCoin, BTC, to, "0.3"), KEY.add(BigInteger.ONE));
        assertEquals(400, refused.what);
        assertEquals(0, new BigDecimal("1.5").compareTo(balance(CoinType.BitCoin, BTC)));
        // No broadcast took place, so the recipient still holds nothing.
        assertEquals(0, BigDecimal.ZERO.compareTo(balance(CoinType.BitCoin, to)));
    }

    @Test
    public void spendableAmountFollowsTheFeeRateAsTransactionActivityAsksIt() {
        AverageFee fee = (AverageFee) call(api(CoinType.BitCoin, null), a -> a.getCoinAverageFee(CoinType.BitCoin));
        // The fee arrives per byte: 15000 per kB becomes 15.0.
        assertEquals(15.0, fee.getMediumFee(), 0);  // medium_fee_per_kb 15000
        BlockChainApi btc = api(CoinType.BitCoin, BTC);
        assertTrue(call(btc, a -> a.getCoinUnSpent(CoinType.BitCoin)) instanceof JsonObject);  // no rate: the raw outputs
        btc.setGasPrice(String.valueOf(fee.getMediumFee()));
        // 150000000 - 15 * (2 * 148 + 78) = 150000000 - 5610; that is two inputs of 148 bytes and
        // 78 bytes for the rest of the transaction.
        assertEquals("149994390", call(btc, a -> a.getCoinUnSpent(CoinType.BitCoin)));  // less 15 * (2 * 148 + 78)
        BlockChainApi xrp = api(CoinType.Ripple, XRP);
        xrp.setGasPrice(RippleConst.DEFAULT_FEE.toString());
        // 1000000000 - 979999988 = 20000012 drops held back, which is a 20 XRP reserve plus a
        // 12-drop fee.
        assertEquals("979999988", call(xrp, a -> a.getCoinUnSpent(CoinType.Ripple)));  // less the reserve and the fee
        BlockChainApi eth = api(CoinType.Ethereum, ETH);
        eth.setAmount("5");
        eth.setGasPrice("20");
        eth.setGasLimit("21000");
        // 20 gwei * 21000 gas = 420000 gwei = 0.00042 ether, so 5 ether less the fee is
        // 4999580000000000000 wei.
        assertEquals("4999580000000000000", call(eth, a -> a.getCoinUnSpent(CoinType.Ethereum)));
    }

    @Test
    public void bchSendWithTheAppsOwnDigestsMovesCoins() {
        String to = "bitcoincash:qzfacrqzp4anas09y0gdxtqg7ed0lwce8s6d9jvu9n";
        assertEquals(0, new BigDecimal("2").compareTo(balance(CoinType.BitCoinCash, BCH)));
        InformData inform = inform(CoinType.BitCoinCash, BCH, to, "0.5");
        AverageFee fee = (AverageFee) call(api(CoinType.BitCoinCash, null), a -> a.getCoinAverageFee(CoinType.BitCoinCash));
        inform.setFees(String.valueOf(fee.getMediumFee()));
        // For this coin the broadcast answers with an array whose first entry is the transaction
        // id.
        String txid = ((JsonArray) sent(inform)).get(0).getAsString();
        // One 148-byte input plus 78 bytes at the medium per-byte rate, turned into BCH at 8
        // decimals.
        BigDecimal paid = BigDecimal.valueOf((long) (fee.getMediumFee() * (148 + 78)), 8);
        assertTransfer(CoinType.BitCoinCash, BCH, to, txid, new BigDecimal("1.5").subtract(paid), new BigDecimal("0.5"));
    }

    @Test
    public void bchSendTakesAnotherInputWhenTheFirstFallsShortAndRefusesMoreThanAll() {
        String to = "bitcoincash:qzfacrqzp4anas09y0gdxtqg7ed0lwce8s6d9jvu9n";
        InformData split = inform(CoinType.BitCoinCash, BCH, "bitcoincash:" + BCH, "0.5");
        split.setFees("2");
        // Sending 0.5 back to its own address leaves the account two outputs: 0.5 first, then the
        // change.
        sent(split);  // the account now holds 0.5 first, then the change
        InformData inform = inform(CoinType.BitCoinCash, BCH, to, "0.500001");
        inform.setFees("2");
        // 0.500001 plus the fee is more than the 0.5 output, so a second input has to be added.
        sent(inform);  // 0.5 alone is short of amount plus fee
        assertEquals(0, new BigDecimal("0.500001").compareTo(balance(CoinType.BitCoinCash, to)));
        // 2 BCH is more than the account still holds after two fee-paying sends, so asking for the
        // digests has to fail.
        InformData tooMuch = inform(CoinType.BitCoinCash, BCH, to, "2");
        tooMuch.setFees("2");
        AtomicReference<Object> digests = new AtomicReference<>();
        DigestFetcher.requestDigest(context, tooMuch, new DigestFetcher.DigestCallback() {
            public void complete(ArrayList<String> sigSources, TxJson txJson) {
                digests.set(sigSources);
            }

            public void fail(String errorMessage) {
                digests.set(errorMessage);
            }
        });
        // DigestFetcher reports a failure as a String message and a success as the list of
        // digests.
        assertTrue(ServerSyncTest.await(digests) instanceof String);
    }

    @Test
    public void btcSendInSubModeGetsItsDigestsAndTellsAFailedBroadcast() {
        String to = "1Go4QEKCRDhUktRJuxrbMcb8WPMPzbJfDM";
        BlockChainApi digest = api(CoinType.BitCoin, null);
        // Sub mode goes through a separate path, so both the digest request and the broadcast are
        // set to it.
        digest.setSub(true);
        BtcSendInfo sendInfo = new BtcSendInfo();
        sendInfo.setFrom(BTC);
        sendInfo.setTo(to);
        // 0.3 BTC in satoshi, the same amount the inform below carries.
        sendInfo.setAmount("30000000");
        sendInfo.setPreference(TxJson.Builder.EnumPreference.medium);
        digest.setSendData(new Gson().toJson(sendInfo));
        TxJson txJson = (TxJson) call(digest, BlockChainApi::getDigest);
        InformData inform = inform(CoinType.BitCoin, BTC, to, "0.3");
        inform.setJsonData(new Gson().toJson(txJson));
        // Here every signature is in low-S form, unlike send(), which alternates between the two
        // forms.
        for (String sigSource : txJson.getTosign()) inform.getSignatures().add(Util.subtractSignatureS(cardSignature(KEY, sigSource, false)));
        BlockChainApi push = new TxInfoGenerator().createBlockChainApi(context, inform, true);
        push.setSub(true);
        // Port 1 on the loopback has no listener, so the broadcast fails and the listener gets a
        // Message.
        System.setProperty(ServerRedirect.PROPERTY, "http://127.0.0.1:1");  // no server answers
        assertTrue(call(push, BlockChainApi::sendCurrency) instanceof Message);
        System.setProperty(ServerRedirect.PROPERTY, server.url());
        // The same api, now pointed back at the server, repeats the broadcast with the same
        // signatures.
        assertTrue(call(push, BlockChainApi::sendCurrency) instanceof String);  // the plain-text answer of pushtx
        assertEquals(0, new BigDecimal("0.3").compareTo(balance(CoinType.BitCoin, to)));
    }

    @Test
    public void ethSendMovesEtherAndShowsInBothHistories() {
        String to = "0x8b6F4b63422640Eaf6bdC111472B909a7F449959";
        assertEquals(0, new BigDecimal("5").compareTo(balance(CoinType.Ethereum, ETH)));
        InformData inform = inform(CoinType.Ethereum, ETH, to, "0.5");
        inform.setGasPrice("20");
        inform.setGasLimit("21000");
        inform.setDecimal(18);
        // Ethereum broadcasts answer with the transaction hash as raw bytes.
        String hash = Numeric.toHexString((byte[]) sent(inform));
        // 5 - 0.5 - 0.00042 fee (20 gwei * 21000) = 4.49958.
        assertTransfer(CoinType.Ethereum, ETH, to, hash, new BigDecimal("4.49958"), new BigDecimal("0.5"));
    }

    @Test
    public void erc20TransferMovesTokensAndShowsInBothHistories() {
        String to = "0x8b6F4b63422640Eaf6bdC111472B909a7F449959";
        assertEquals(0, new BigDecimal("250").compareTo(balance(CoinType.Erc20, ETH)));
        InformData inform = inform(CoinType.Erc20, ETH, to, "12.5");
        inform.setGasPrice("20");
        inform.setGasLimit("200000");
        inform.setContractAddress(USDT);
        inform.setDecimal(6);
        String hash = Numeric.toHexString((byte[]) sent(inform));
        // Only the token balances are checked here; the ether spent on gas does not show in these
        // amounts.
        assertTransfer(CoinType.Erc20, ETH, to, hash, new BigDecimal("237.5"), new BigDecimal("12.5"));
    }

    @Test
    public void ethKeysAddressesAndSignaturesWithLeadingZeroBytesWork() {
        // Index 505 derives a key whose y coordinate starts with a zero byte.
        BlockChainApi account = api(CoinType.Ethereum, null);
        account.setPublicKey(XPUB);
        account.setIndex(505);
        // Deriving this address depends on the public key keeping its leading zero byte through
        // hashing.
        assertEquals("0x640c8602B2508481DFb36Ab0762e532ccC91DE5e", call(account, BlockChainApi::getAccount));
        // An address that starts with a zero byte, and an amount whose signature has r and s of 31 bytes.
        String to = "0x00a329c0648769a73afac7f9381e08fb43dbea72";
        InformData inform = inform(CoinType.Ethereum, ETH, to, "0.500024665");
        inform.setGasPrice("20");
        inform.setGasLimit("21000");
        inform.setDecimal(18);
        String hash = Numeric.toHexString((byte[]) sent(inform));
        // 5 - 0.500024665 - 0.00042 = 4.499555335.
        assertTransfer(CoinType.Ethereum, ETH, to, hash, new BigDecimal("4.499555335"), new BigDecimal("0.500024665"));
    }

    @Test
    public void explorerErrorsReachTheListenerAsFailures() throws IOException {
        // An address the explorer refuses: it answers an error text where the number belongs.
        assertTrue(call(api(CoinType.Erc20, "0x12"), BlockChainApi::getBalance) instanceof Message);
        assertTrue(call(api(CoinType.Ethereum, "0x12"), BlockChainApi::getBalance) instanceof Message);
        // A busy explorer: 429 with no body.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A length of -1 sends the 429 with no body at all.
        busy.createContext("/", exchange -> { exchange.sendResponseHeaders(429, -1); exchange.close(); });
        busy.start();
        System.setProperty(ServerRedirect.PROPERTY, "http://127.0.0.1:" + busy.getAddress().getPort());
        try {
            assertTrue(call(api(CoinType.Erc20, ETH), BlockChainApi::getBalance) instanceof Message);
            assertTrue(call(api(CoinType.Ethereum, ETH), BlockChainApi::getBalance) instanceof Message);
            assertTrue(call(api(CoinType.Erc20, ETH), BlockChainApi::getHistory) instanceof Message);
            assertTrue(call(api(CoinType.Ethereum, ETH), BlockChainApi::getHistory) instanceof Message);
        } finally {
            busy.stop(0);
        }
    }

    @Test
    public void xrpPaymentMovesDropsAndShowsInBothHistories() {
        String to = "rDDDERYyvgGQ52WjZZ9W5mJwRD3UzyRMFv";
        assertEquals(0, new BigDecimal("1000").compareTo(balance(CoinType.Ripple, XRP)));
        InformData inform = inform(CoinType.Ripple, XRP, to, "15");
        inform.setFees(RippleConst.DEFAULT_FEE.toString());
        JsonObject result = (JsonObject) sent(inform);
        String hash = result.getAsJsonObject("tx_json").get("hash").getAsString();
        // 1000 - 15 - 0.000012 fee = 984.999988; the recipient ends at 40, which means it held 25
        // before the payment.
        assertTransfer(CoinType.Ripple, XRP, to, hash, new BigDecimal("984.999988"), new BigDecimal("40"));
    }

    /** Balances after the send, and the send in the newest entries of both histories. */
    private void assertTransfer(CoinType coin, String from, String to, String hash, BigDecimal fromBalance, BigDecimal toBalance) {
        assertEquals(0, fromBalance.compareTo(balance(coin, from)));
        assertEquals(0, toBalance.compareTo(balance(coin, to)));
        // Index 0 of each history is taken as the newest entry.
        Transaction sent = history(coin, from).get(0), received = history(coin, to).get(0);
        // Hashes are compared without case, since the sources may write hex in either case.
        assertTrue(hash + " vs " + sent.getHash(), hash.equalsIgnoreCase(sent.getHash()));
        assertEquals(TRANSACTION_TYPE.TRANSACTION_TYPE_SEND, sent.getType());
        assertTrue(hash.equalsIgnoreCase(received.getHash()));
        assertEquals(TRANSACTION_TYPE.TRANSACTION_TYPE_RECEIVE, received.getType());
    }

    /** The send data TransactionActivity makes for the account at index 1 of XPUB. */
    private static InformData inform(CoinType coin, String from, String to, String amount) {
        InformData inform = new InformData(1, coin.getIndex(), coin.getIndex(), from, to, amount, 8, System.currentTimeMillis());
        inform.setIndex(1);
        inform.setPublicKey(XPUB);
        return inform;
    }

    /** A send signed by the account's own key, which must go through. */
    private Object sent(InformData inform) {
        // Signing with KEY, the private key of the funded addresses.
        Object result = send(inform, KEY);
        // A Message means the digests or the broadcast failed, and its text becomes the assertion
        // message.
        assertTrue(String.valueOf(result), !(result instanceof Message));
        return result;
    }

    /**
     * The send as TransactionActivity and TransactionConfirmedActivity make it: the digests, one card signature
     * each through Util.subtractSignatureS, then the broadcast. Answers what the broadcast's listener got.
     */
    private Object send(InformData inform, BigInteger signer) {
        AtomicReference<Object> digests = new AtomicReference<>();
        DigestFetcher.requestDigest(context, inform, new DigestFetcher.DigestCallback() {
            public void complete(ArrayList<String> sigSources, TxJson txJson) {
                inform.setSigSources(sigSources);
                // The Bitcoin-family skeleton is kept as JSON because TxInfoGenerator parses it
                // back for the broadcast; other coins get null.
                inform.setJsonData(txJson != null ? new Gson().toJson(txJson) : null);
                digests.set(sigSources);
            }

            public void fail(String errorMessage) {
                digests.set(errorMessage);
            }
        });
        // A String here is DigestFetcher's failure text, and String.valueOf(digests) shows it in
        // the failure.
        assertTrue(String.valueOf(digests), ServerSyncTest.await(digests) instanceof List);
        for (String digest : inform.getSigSources()) {
            // The size before the add decides the form: the 1st, 3rd and later odd-numbered
            // signatures are high-S and the rest low-S, so a two-input send covers both forms.
            boolean highS = inform.getSignatures().size() % 2 == 0;
            inform.getSignatures().add(Util.subtractSignatureS(cardSignature(signer, digest, highS)));
        }
        return call(new TxInfoGenerator().createBlockChainApi(context, inform, true), BlockChainApi::sendCurrency);
    }

    /** The card's answer: the DER of an ECDSA signature over the digest, in either of its two forms (high or low S). */
    private static String cardSignature(BigInteger key, String digest, boolean highS) {
        ECDSASignature signature = ECKeyPair.create(key).sign(Numeric.hexStringToByteArray(digest));
        // n - s with the same r is the other valid signature over the digest, since both verify on
        // secp256k1.
        BigInteger s = highS ? SECNamedCurves.getByName("secp256k1").getN().subtract(signature.s) : signature.s;
        try {
            // A DER SEQUENCE of the two INTEGERs r and s, hex without the 0x prefix.
            return Numeric.toHexStringNoPrefix(new DERSequence(new ASN1Encodable[]{new ASN1Integer(signature.r), new ASN1Integer(s)}).getEncoded());
        } catch (java.io.IOException e) {
            // Encoding these values should not throw; if it does, the test fails instead of
            // sending a wrong signature.
            throw new AssertionError(e);
        }
    }

    private BigDecimal balance(CoinType coin, String address) {
        return (BigDecimal) call(api(coin, address), BlockChainApi::getBalance);
    }

    @SuppressWarnings("unchecked")
    private List<Transaction> history(CoinType coin, String address) {
        return (List<Transaction>) call(api(coin, address), BlockChainApi::getHistory);
    }

    /** A BlockChainApi set up as BalanceUtil sets it up for an account. */
    private BlockChainApi api(CoinType coin, String address) {
        BlockChainApi api = new BlockChainApi(context, true);
        api.setCoinKeyToken(coin, "YOUR_BLOCKCHAIN_API_KEY");
        api.setAddress(address);
        // Erc20 reads the token at USDT with 6 decimals, matching the funding written in setup.
        if (coin == CoinType.Erc20) {
            api.setContractAddrress(USDT);
            api.setDecimal(6);
        }
        return api;
    }

    /** Runs one action and answers what its listener got: the result, or the Message of a failure. */
    private static Object call(BlockChainApi api, Predicate<BlockChainApi> action) {
        AtomicReference<Object> result = new AtomicReference<>();
        // Success and failure land in the same reference, so callers tell them apart by type, with
        // Message for failures.
        api.setListener(new CommonListener<Object>() {
            public void success(Object value) {
                result.set(value);
            }

            public void fail(Message message) {
                result.set(message);
            }
        });
        // The action returns false when the request was not started, and the test stops there
        // instead of waiting for an answer that will not come.
        assertTrue(action.test(api));
        return ServerSyncTest.await(result);
    }

    /**
     * Builds a JSON array of satoshi amounts, one entry for each unspent output.
     */
    private static JsonArray array(long... values) {
        JsonArray array = new JsonArray();
        for (long value : values) array.add(value);
        return array;
    }
}
