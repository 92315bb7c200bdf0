/*
 * Wraps a wallet backend for Bitcoin and Bitcoin Cash. It derives addresses, reads balances,
 * history, unspent outputs and fee rates, builds unsigned transactions with the digest each input
 * must sign, and broadcasts signed ones. Each public operation reports through a CommonListener,
 * calling success with a parsed object or fail with an ErrorMsg message, mostly from inside a
 * Retrofit callback. The BIP44Version given to the constructor separates Bitcoin Cash
 * (BitBox-shaped JSON) from Bitcoin, and for Bitcoin the flag set by setSub picks
 * BlockCypher-shaped or blockchain-shaped JSON; both are read at each call. A send runs
 * getSigHash, then signing of the returned tosign digests elsewhere, then sendTransaction with the
 * signatures.
 */
package com.melvirix.blockchain.bitcoin;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.melvirix.blockchain.bitcoin.derivate.BitcoinAccount;
import com.melvirix.blockchain.bitcoin.enums.BIP44Version;
import com.melvirix.blockchain.common.Listener.CommonListener;
import com.melvirix.blockchain.common.darivate.Base58;
import com.melvirix.blockchain.common.data.Transaction;
import com.melvirix.blockchain.common.data.bitcoindata.AverageFee;
import com.melvirix.blockchain.common.data.bitcoindata.BtcHashData;
import com.melvirix.blockchain.common.data.bitcoindata.BtcSendInfo;
import com.melvirix.blockchain.common.data.bitcoindata.TxJson;
import com.melvirix.blockchain.common.data.bitcoindata.TxJson.InputData;
import com.melvirix.blockchain.common.data.bitcoindata.TxJson.OutputData;
import com.melvirix.blockchain.common.data.bitcoindata.error.BlockCypherError;
import com.melvirix.blockchain.common.data.bitcoindata.transaction.bitbox.TransactionHistoryBitbox;
import com.melvirix.blockchain.common.data.bitcoindata.transaction.bitbox.Tx;
import com.melvirix.blockchain.common.data.bitcoindata.transaction.bitbox.Vin;
import com.melvirix.blockchain.common.data.bitcoindata.transaction.bitbox.Vout;
import com.melvirix.blockchain.common.data.bitcoindata.transaction.blockchain.Input;
import com.melvirix.blockchain.common.data.bitcoindata.transaction.blockchain.Out;
import com.melvirix.blockchain.common.data.bitcoindata.transaction.blockchain.TransactionHistoryChain;
import com.melvirix.blockchain.common.data.bitcoindata.transaction.blockcypher.Output;
import com.melvirix.blockchain.common.data.bitcoindata.transaction.blockcypher.TransactionHistoryCypher;
import com.melvirix.blockchain.common.data.bitcoindata.unspent.Txref;
import com.melvirix.blockchain.common.data.bitcoindata.unspent.UnSpent;
import com.melvirix.blockchain.common.data.bitcoindata.unspent.UnSpentFromChain;
import com.melvirix.blockchain.common.data.bitcoindata.unspent.UnSpentFromChain.UnspentOutput;
import com.melvirix.blockchain.common.data.bitcoindata.unspent.bitbox.UnSpentFromBitbox;
import com.melvirix.blockchain.common.data.bitcoindata.unspent.bitbox.Utxo;
import com.melvirix.blockchain.common.enums.TRANSACTION_TYPE;
import com.melvirix.blockchain.common.util.ErrorMsg;
import com.melvirix.blockchain.common.util.Util;
import com.melvirix.blockchain.common.util.cashaddr.BitcoinCashAddressFormatter;
import com.melvirix.blockchain.common.util.cashaddr.MoneyNetwork;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.MalformedJsonException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The overloads called with a leading null argument, such as getBalance(null, account, callback),
 * are the network requests of the superclass. This class turns their replies into listener
 * results.
 */
public class Bitcoin extends BitcoinApi {
    
    /**
     * Kinds of output script. getOutputScript builds a script only for P2PKH and P2SH; any other
     * kind falls to its default branch and yields null.
     */
    public enum ScriptType {
        P2PKH(0x01),  // pay-to-pubkey-hash
        P2PK(0x02),  // pay-to-pubkey
        P2SH(0x03),  // pay-to-script-hash
        P2WPKH(0x04), // P2WPKH pay-to-witness-pubkey-hash
        P2WSH(0x05);  // P2WSH pay-to-witness-script-hash

        /**
         * Fixed small code for each kind, set once by the enum constructor.
         */
        public final int id;
        private ScriptType(int id) {
            this.id = id;
        }
    }

    /**
     * HTTP status 429, Too Many Requests.
     */
    static public int ERROR_CODE_LIMIT = 429;

    /**
     * Script opcode byte values that getOutputScript writes, each as two hex digits through
     * intToHex, for example OP_DUP as "76".
     */
    public static final int OP_DUP = 0x76;  // 118
    public static final int OP_EQUAL = 0x87;  // 135
    public static final int OP_EQUALVERIFY = 0x88;  // 136
    public static final int OP_HASH160 = 0xA9;  // 169
    public static final int OP_CHECKSIG = 0xAC;  // 172

    /**
     * The version passed here is what mBIP44Version holds, and every branch in this class tests it
     * to choose between Bitcoin Cash and Bitcoin handling.
     */
    public Bitcoin(Context context, BIP44Version bip44Version) {
        super(context, bip44Version);
    }

    /**
     * Derives the address at index from the given public key with this version's P2PKH prefix
     * byte, and reports it through the listener. A null derivation reports an input error.
     */
    public void getAccount(String publicKey, int index, CommonListener commonListener) {
        String address = BitcoinAccount.get(publicKey, index, mBIP44Version.getP2pkh());

        // Bitcoin Cash callers get the cash-address form. The derivation itself produces the
        // legacy Base58 form.
        if (mBIP44Version == BIP44Version.BitcoinCash) {
            address = BitcoinCashAddressFormatter.toSimpleCashAddress(address);
        }

        if(address != null) {
            commonListener.success(address);
        } else {
            commonListener.fail(ErrorMsg.inputErrorMsg());
        }
    }

    /**
     * Derives the child public key at index and reports it. A null result reports an input error;
     * nothing here touches the network.
     */
    public void getChildKey(String publicKey, int index, CommonListener commonListener) {
        String child = BitcoinAccount.getChildKey(publicKey, index);

        if(child != null) {
            commonListener.success(child);
        } else {
            commonListener.fail(ErrorMsg.inputErrorMsg());
        }
    }

    /**
     * Reports the balance as a BigDecimal in coins. Bitcoin Cash reads a top-level "balance"
     * string as is. Bitcoin parses the reply as a BlockCypher-style history and converts its final
     * balance from satoshis. An HTTP error reports the status code with errorToString's message,
     * and a transport failure reports a communication error.
     */
    public void getBalance(String account, final CommonListener commonListener) {
        
        getBalance(null, account, new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if(!response.isSuccessful()) {
                    commonListener.fail(ErrorMsg.getCustomMsg(response.code(), errorToString(response.errorBody())));
                } else {
                    Util.Log("getAccountInfo onResponse - ethScanSend.body() : " + response.body());

                    JsonObject balanceJson = response.body();
                    BigDecimal bigDecimal = null;

                    Gson gson = new Gson();
                    // Only for Bitcoin Cash is the balance field already in coins, so no satoshi
                    // conversion follows.
                    if( mBIP44Version == BIP44Version.BitcoinCash ) {
                        if(balanceJson.get("balance") != null ) {
                            bigDecimal = new BigDecimal(balanceJson.get("balance").getAsString());
                        } else {
                            Util.Log("balance == null");
                        }
                    } else {
                        // In sub mode the reply is an object keyed by address, {address: {...}},
                        // so the account's own entry is taken before parsing.
                        if(mIsSub) {
                            balanceJson = balanceJson.getAsJsonObject(account);
                        }

                        TransactionHistoryCypher history = gson.fromJson(balanceJson, TransactionHistoryCypher.class);

                        if(history == null) {
                            Util.Log("balance == null");
                        } else {
                            // finalBalance is only used for the log line below. It defaults to
                            // zero so that logging does not fail when the field is absent.
                            BigDecimal finalBalance = BigDecimal.ZERO;

                            if(history.getFinalBalance() != null) {
                                finalBalance = new BigDecimal(history.getFinalBalance());
                            } else {
                                Util.Log("getFinalBalance() == null");
                            }

                            Util.Log("getAccountInfo balance : " + Util.BtcToSatoshi(finalBalance.toPlainString()));

                            // The reported value comes straight from satoshiToBtc on the raw
                            // final-balance string, for example 150000000 satoshis becomes 1.5.
                            bigDecimal = Util.satoshiToBtc(history.getFinalBalance());
                        }
                    }
                    
                    // When the balance could not be read, bigDecimal is still null here, and
                    // success is called with null rather than fail.
                    commonListener.success(bigDecimal);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Util.Log("getAccountInfo onFailure");
                commonListener.fail(ErrorMsg.communicationMsg());
            }
        });
    }

    /**
     * Fetches the account's history and hands the reply to one of three parsers: the BitBox parser
     * for Bitcoin Cash, the BlockCypher parser for Bitcoin, or the blockchain parser in sub mode.
     * A null body or a null parse result reports a failure built from the response code.
     */
    public void getTransactionList(String account, final CommonListener commonListener) {

        getTransactionList(null, account, new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if(!response.isSuccessful()) {
                    commonListener.fail(ErrorMsg.getCustomMsg(response.code(), errorToString(response.errorBody())));
                } else {
                    JsonObject jsonObject = response.body();
                    ArrayList<Transaction> transactions = null;

                    // The parsers take the JSON as a string, so the body is serialized again with
                    // toString before Gson maps it.
                    if(jsonObject != null) {
                        
                        if( mBIP44Version == BIP44Version.BitcoinCash ) {
                            transactions = parseBitBoxTransactionHistory(account, jsonObject.toString());
                        } else {
                            if (!mIsSub) {
                                transactions = parseBlockCypherTransactionHistory(account, jsonObject.toString());
                            } else {
                                transactions = parseBlockChainTransactionHistory(account, jsonObject.toString());
                            }
                        }

                        if(transactions != null) {
                            commonListener.success(transactions);
                        } else {
                            Util.Log("Transaction history error");
                            commonListener.fail(ErrorMsg.getCustomMsg(response.code(), errorToString(response.errorBody())));
                        }
                    } else {
                        Util.Log("Transaction history error");
                        commonListener.fail(ErrorMsg.getCustomMsg(response.code(), errorToString(response.errorBody())));
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Util.Log("jdoe onFailure : " + t.getMessage());
                commonListener.fail(ErrorMsg.communicationMsg());
            }
        });
    }
    
    /**
     * Turns a BitBox history into Transaction records. Each confirmed transaction gets the
     * account's net change in satoshis: inputs the account spent subtract, outputs paying the
     * account add. A negative net becomes a send and anything else a receive, and the value is the
     * absolute net. Example: a 50000 input from the account, 30000 paid elsewhere and 19000 back
     * to the account give -31000, a send of 31000 with the fee included.
     */
    private ArrayList<Transaction> parseBitBoxTransactionHistory(String account, String json) {
        ArrayList<Transaction> arrayList = new ArrayList<>();

        Gson gson = new Gson();
        TransactionHistoryBitbox history = gson.fromJson(json, TransactionHistoryBitbox.class);

        // A null parse makes the caller report failure. An empty list still counts as success.
        if (history == null) {
            return null;
        }
        
        for (Tx data : history.getTxs()) {
            // BitBox reports addresses in legacy form, so account is converted before comparing.
            // This repeats on each pass because the end of the previous pass turns account back
            // into cash-address form.
            account = BitcoinCashAddressFormatter.toLegecyAddress(account);
            
            // Transactions with zero confirmations are left out, so a pending payment does not
            // appear until it is mined.
            if (data.getConfirmations().compareTo(BigInteger.ZERO) == 0) {
                continue;
            }
            
            Transaction transaction = new Transaction();
            transaction.setHash(data.getTxid());
            transaction.setTimeStamp(String.valueOf(data.getTime()));

            BigInteger txValue = BigInteger.ZERO;
            String from = null;
            String to = null;

            // from keeps the first input address that is not the account's. It stays null when
            // every input belongs to the account.
            for (Vin vin : data.getVin()) {
                if (account.equalsIgnoreCase(vin.getAddr())) {
                    txValue = txValue.subtract(vin.getValueSat());
                } else {
                    if (from == null) {
                        from = vin.getAddr();
                    }
                }
            }

            BigDecimal toAmount = BigDecimal.ZERO;

            for (Vout vout : data.getVout()) {
                // Outputs without an address list, for example data-only outputs, take no part in
                // the net value.
                if (vout.getScriptPubKey().getAddresses() == null) {
                    continue;
                }

                // Only the first matching address of an output credits the account, thanks to the
                // break. Foreign addresses seen before it still set to, so to ends up as the last
                // foreign address encountered.
                for (String add : vout.getScriptPubKey().getAddresses()) {
                    if (account.equalsIgnoreCase(add)) {
                        // Output values arrive in coins, so movePointRight(8) turns them into
                        // satoshis, for example 0.0019 becomes 190000, matching the satoshi values
                        // of the inputs.
                        txValue = txValue.add(vout.getValue().movePointRight(8).toBigInteger());
                        break;
                    } else {
                        toAmount = toAmount.add(vout.getValue());
                        to = add;
                    }
                }
            }
            
            // Puts account back into cash-address form for the record; the next pass converts it
            // to legacy again.
            if (!BitcoinCashAddressFormatter.isValidCashAddress(account, MoneyNetwork.MAIN)) {
                account = BitcoinCashAddressFormatter.toSimpleCashAddress(account);
            }
            
            // Counterparty addresses are shown in cash-address form, like the account.
            if (to != null) {
                to = BitcoinCashAddressFormatter.toSimpleCashAddress(to);
            }

            if (from != null) {
                from = BitcoinCashAddressFormatter.toSimpleCashAddress(from);
            }

            // For a send, to falls back to the account itself when every output went back to it,
            // so a self-transfer shows account on both sides.
            if (txValue.compareTo(BigInteger.ZERO) < 0) {
                transaction.setType(TRANSACTION_TYPE.TRANSACTION_TYPE_SEND);
                transaction.setFrom(account);
                if (to != null) {
                    transaction.setTo(to);
                } else {
                    transaction.setTo(account);
                }
            } else {
                // A net of exactly zero also lands here as a receive, and from may be null if all
                // inputs were the account's.
                transaction.setType(TRANSACTION_TYPE.TRANSACTION_TYPE_RECEIVE);
                transaction.setTo(account);
                transaction.setFrom(from);
            }
            
            // Only the magnitude is stored; the sign is carried by the type set above.
            transaction.setValue(txValue.abs().toString());
            arrayList.add(transaction);
        }

        return arrayList;
    }

    /**
     * Turns a blockchain-style history into Transaction records with the same net-value rule as
     * the other parsers: spent previous outputs subtract, outputs paying the account add. Unlike
     * the other two parsers, it keeps unconfirmed transactions, and the time string from the reply
     * is stored as is.
     */
    private ArrayList<Transaction> parseBlockChainTransactionHistory(String account, String json) {
        ArrayList<Transaction> arrayList = new ArrayList<>();

        Gson gson = new Gson();

        Util.Log("json : " + json);
        TransactionHistoryChain history = gson.fromJson(json, TransactionHistoryChain.class);

        if(history == null) {
            return null;
        }
        
        // Records come out in the order of the reply's txs array.
        for(com.melvirix.blockchain.common.data.bitcoindata.transaction.blockchain.Tx data : history.getTxs()) {

            Transaction transaction = new Transaction();
            transaction.setHash(data.getHash());
            transaction.setTimeStamp(data.getTime());

            BigInteger txValue = BigInteger.ZERO;
            String otherInputArea = null;

            // otherInputArea ends up as the last foreign input address, not the first, because
            // each match overwrites it.
            for(Input input : data.getInputs()) {

                // Inputs with no previous output, as in a block reward, carry no address or value
                // and are skipped.
                if(input.getPrevOut() == null) continue;

                if(account.equalsIgnoreCase(input.getPrevOut().getAddr())) {
                    txValue = txValue.subtract(new BigInteger(input.getPrevOut().getValue()));
                } else {
                    otherInputArea = input.getPrevOut().getAddr();
                }
            }

            String otherOutputArea = null;

            // otherOutputArea likewise holds the last output address that is not the account's;
            // outputs without an address are ignored.
            for(Out out : data.getOut()) {

                if(out.getAddr() == null) continue;

                if(account.equalsIgnoreCase(out.getAddr())) {
                    txValue = txValue.add(new BigInteger(out.getValue()));
                } else {
                    otherOutputArea = out.getAddr();
                }
            }
            
            // BigInteger.compareTo returns only -1, 0 or 1, so the branches below can test == 1
            // for a positive net.
            int txValueSignum = txValue.compareTo(BigInteger.ZERO);
            
            // With no foreign address on either side and a negative net, the account only paid
            // itself and the fee, so both ends are the account. A zero net matches none of the
            // three branches and leaves from and to unset.
            if (otherInputArea == null && otherOutputArea == null && txValueSignum < 0) {
                //가스비
                transaction.setFrom(account);
                transaction.setTo(account);
            } else if(txValueSignum == 1) {
                //받은금액
                if(otherInputArea == null) {
                    Util.Log("otherAddressInputArea == null");
                    otherInputArea = "";
                }
                transaction.setFrom(otherInputArea);
                transaction.setTo(account);
            } else if(txValueSignum < 0) {
                //보낸금액
                transaction.setFrom(account);
                transaction.setTo(otherOutputArea);
            }

            // setType gets the account address here too, as in the BlockCypher parser, while the
            // BitBox parser passes a TRANSACTION_TYPE constant.
            transaction.setType(account);
            transaction.setValue(txValue.abs().toString());

            arrayList.add(transaction);
        }


        return arrayList;
    }

    /**
     * Turns a BlockCypher history into Transaction records, skipping unconfirmed ones and working
     * out the account's net satoshi change from inputs and outputs. Membership is an exact,
     * case-sensitive contains on each address list, unlike the case-insensitive checks of the
     * other parsers.
     */
    private ArrayList<Transaction> parseBlockCypherTransactionHistory(String account, String json) {
        ArrayList<Transaction> arrayList = new ArrayList<>();

        Gson gson = new Gson();
        TransactionHistoryCypher history = gson.fromJson(json, TransactionHistoryCypher.class);

        if(history == null) {
            return null;
        }
        
        for(com.melvirix.blockchain.common.data.bitcoindata.transaction.blockcypher.Tx data : history.getTxs()) {

            // Zero confirmations means still pending, and those entries are dropped.
            if(data.getConfirmations().intValue() == 0) {
                continue;
            }
            
            Transaction transaction = new Transaction();
            transaction.setHash(data.getHash());
            
            // The received time is an ISO string. strDateToUTC gives milliseconds, which are
            // stored as seconds, for example 1500000000000 ms becomes "1500000000". When neither
            // date format matches, it returns 0 and the time stamp is left unset.
            long timeStamp = strDateToUTC(data.getReceived());
            
            if (timeStamp > 0) {
                transaction.setTimeStamp(String.valueOf(timeStamp / 1000));
            }

            BigInteger txValue = BigInteger.ZERO;
            BigInteger inputValue = BigInteger.ZERO;
            String from = null;

            // Each account-owned input subtracts its output_value. For foreign inputs, from is set
            // to the first address of the last one.
            for(com.melvirix.blockchain.common.data.bitcoindata.transaction.blockcypher.Input input : data.getInputs()) {

                if(input.getAddresses() == null) continue;

                if(input.getAddresses().contains(account)) {
                    txValue = txValue.subtract(new BigInteger(input.getOutputValue()));
                } else {
                    from = input.getAddresses().get(0);
                    inputValue = inputValue.add(new BigInteger(input.getOutputValue()));
                }
            }

            BigInteger outputValue = BigInteger.ZERO;
            String to = null;

            // Account outputs add their value. to becomes the first address of the last foreign
            // output.
            for(Output output : data.getOutputs()) {

                if(output.getAddresses() == null) continue;

                if(output.getAddresses().contains(account)) {
                    txValue = txValue.add(new BigInteger(output.getValue()));
                } else {
                    to = output.getAddresses().get(0);
                    outputValue = outputValue.add(new BigInteger(output.getValue()));
                }
            }
            
            // For a send the fee is added back to the negative net, so the amount shown excludes
            // it. Example: a 50000 input, 30000 out, 19000 change and a 1000 fee give -31000 +
            // 1000 = -30000, shown as 30000. A self-transfer (no foreign output) keeps the fee in
            // its value, and a zero net sets neither address.
            int txValueSignum = txValue.compareTo(BigInteger.ZERO);
            
            // No foreign output and a negative net means the account paid only itself plus the
            // fee.
            if (to == null && txValueSignum < 0) {
                //가스비
                transaction.setFrom(account);
                transaction.setTo(account);
                transaction.setType(account);
            } else if(txValueSignum == 1) {
                //받은금액
                transaction.setFrom(from);
                transaction.setTo(account);
                transaction.setType(account);
            } else if(txValueSignum == -1) {
                //보낸금액
                //받는 자리에 보내려는 주소를 적는 것으로 한다.
                txValue = txValue.add(new BigInteger(data.getFees()));
                transaction.setFrom(account);
                transaction.setTo(to);
                transaction.setType(account);
            }

            transaction.setValue(String.valueOf(txValue.abs()));

            arrayList.add(transaction);
        }

        return arrayList;
    }

    /**
     * Produces the unsigned transaction and its digests to sign for sendInfo, a BtcSendInfo JSON
     * with from, to, amount and optional fees and preference. Bitcoin Cash builds it locally from
     * BitBox UTXOs, sub mode builds it locally from blockchain UTXOs and average fees, and plain
     * Bitcoin asks the backend to build it. Every route reports a TxJson.
     */
    public void getSigHash(String sendInfo, final CommonListener commonListener) {
        Gson gson = new Gson();

        // A malformed sendInfo makes Gson throw here, synchronously, before any listener call.
        BtcSendInfo btcSendInfo = gson.fromJson(sendInfo, BtcSendInfo.class);

        if(mBIP44Version == BIP44Version.BitcoinCash) {
            getScriptSigForBitBox(btcSendInfo, commonListener);
        } else {
            if (mIsSub) {
                getDigestForBlockChainInfo(sendInfo, commonListener);
            } else {
                // Fees and preference are set only when present, so the builder's own defaults
                // apply otherwise.
                TxJson.Builder bu = new TxJson.Builder();
                bu.setFromAddress(btcSendInfo.getFrom())
                        .setToAddress(btcSendInfo.getTo()).setValue(btcSendInfo.getAmount());
                if (btcSendInfo.getFees() != null) bu.setFees(btcSendInfo.getFees());
                if (btcSendInfo.getPreference() != null)
                    bu.setPreference(btcSendInfo.getPreference());

                TxJson.ParentData data = bu.build();

                Util.Log(gson.toJson(data));

                // The backend reply is mapped onto TxJson as is; its tosign list is what the
                // caller signs.
                getSigHash(null, gson.toJson(data), new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (!response.isSuccessful()) {
                            commonListener.fail(ErrorMsg.getCustomMsg(response.code(), errorToString(response.errorBody())));
                        } else {
                            JsonObject jsonObject = response.body();

                            Gson gson = new Gson();
                            TxJson txJson = gson.fromJson(jsonObject.toString(), TxJson.class);

                            // Gson returns null only for an empty or JSON-null body, which is
                            // reported as a failure with the response code.
                            if (txJson == null) {
                                Util.Log("TxJson Null");
                                commonListener.fail(ErrorMsg.getCustomMsg(response.code(), errorToString(response.errorBody())));
                            } else {
                                commonListener.success(txJson);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Util.Log("jdoe onFailure : " + t.getMessage());
                        commonListener.fail(ErrorMsg.communicationMsg());
                    }
                });
            }
        }
    }

    /**
     * Builds a Bitcoin Cash transaction locally. It picks UTXOs until amount plus fee is covered,
     * adds a recipient output and a change output, and computes one digest per input in the
     * BIP143-style layout logged below. Fees in btcSendInfo are a rate multiplied by an estimated
     * size. The resulting TxJson holds inputs, outputs and the tosign digests in input order.
     */
    private void getScriptSigForBitBox(final BtcSendInfo btcSendInfo, final CommonListener commonListener) {

        final Gson gson = new Gson();

        // Both addresses are rewritten to legacy form on the caller's own object, because
        // getOutputScript decodes Base58 and the UTXO lookup takes the legacy from address.
        btcSendInfo.setFrom(BitcoinCashAddressFormatter.toLegecyAddress(btcSendInfo.getFrom()));
        btcSendInfo.setTo(BitcoinCashAddressFormatter.toLegecyAddress(btcSendInfo.getTo()));
        
        // The fee and amount are read inside the callback, so btcSendInfo must not be changed by
        // the caller while the request is in flight.
        getUnSpent(btcSendInfo.getFrom(), new CommonListener() {
            @Override
            public void success(Object obj) {
                if (obj instanceof JsonObject) {
                    String json = ((JsonObject) obj).toString();
                    
                    Util.Log("btcSendInfo.getAmount() : " + btcSendInfo.getAmount());
                    Util.Log("btcSendInfo.getTo() : " + btcSendInfo.getTo());
                    Util.Log("btcSendInfo.getFees() : " + btcSendInfo.getFees());
                    Util.Log("btcSendInfo.getFrom() : " + btcSendInfo.getFrom());
                    Util.Log("btcSendInfo.getPreference() : " + btcSendInfo.getPreference());
                    
                    final ArrayList<TxJson.InputData> inputDataArrayList = new ArrayList<>();
                    final ArrayList<OutputData> outputDataArrayList = new ArrayList<>();

                    // getFees must be a decimal string; it is treated as a rate and multiplied by
                    // the size estimate below.
                    final BigDecimal fee = new BigDecimal(btcSendInfo.getFees());
                    BigDecimal feeCalculate = BigDecimal.ZERO;

                    BigInteger unspentValue = BigInteger.ZERO;
                    BigInteger sendAmount = new BigInteger(btcSendInfo.getAmount());
                    BigInteger changeAmount = null;

                    ArrayList<Utxo> utxoArrayList = new ArrayList<>();
                    UnSpentFromBitbox unSpent = gson.fromJson(json, UnSpentFromBitbox.class);
                    // UTXOs are taken in reply order with no confirmation filter, and selection
                    // stops at the first prefix that covers amount plus fee. Example: rate 2,
                    // amount 100000, UTXOs 60000 then 50000. After one input the fee is
                    // 2*(148+78)=452, which is short; after two it is 2*(296+78)=748, so 100748 is
                    // covered by 110000 and the change is 9252.
                    for (int i = 0; i < unSpent.getUtxos().size(); i++) {
                        Utxo unspentData = unSpent.getUtxos().get(i);

                        // Every UTXO examined becomes an input, including the one that finally
                        // covers the total, so the inputs match utxoArrayList one to one.
                        TxJson.InputData inputData = new TxJson.InputData(unspentData.getTxid(), unspentData.getVout());
                        inputDataArrayList.add(inputData);
                        unspentValue = unspentValue.add(unspentData.getSatoshis());

                        // The fee grows with the input count, and the fractional part of the
                        // BigDecimal product is dropped by toBigInteger in the comparison.
                        feeCalculate = fee.multiply(new BigDecimal((i + 1) * 148 + 78));

                        utxoArrayList.add(unspentData);
                        if (sendAmount.add(feeCalculate.toBigInteger()).compareTo(unspentValue) <= 0) {
                            changeAmount = unspentValue.subtract(sendAmount.add(feeCalculate.toBigInteger()));
                            break;
                        }
                    }

                    // No prefix covered amount plus fee: all UTXOs together are not enough.
                    if (changeAmount == null) {
                        commonListener.fail(ErrorMsg.getCustomMsg(0, "Your Bitcoin balance is not sufficient enough to process the transaction."));
                        return;
                    }

                    // The recipient amount is written as an 8-byte field in hex, which is the
                    // amount part of the serialized output.
                    String sendAmountStr = Util.convertHexString(Util.bigIntegerToByteArr(sendAmount, 8, true));
                    String toScriptPubKey = getOutputScript(btcSendInfo.getTo());
                    // A recipient that does not decode is reported as an input error.
                    if (toScriptPubKey == null) {
                        commonListener.fail(ErrorMsg.inputErrorMsg());
                        return;
                    }

                    Util.Log("sendAmountStr : " + sendAmountStr);
                    Util.Log("toScriptPubKey : " + toScriptPubKey);

                    // The recipient output always comes first, and the change output, when there
                    // is one, second; hexScript below is built in the same order, so hashOutputs
                    // and the outputs list agree.
                    OutputData outputData = new OutputData(sendAmount, toScriptPubKey);
                    outputDataArrayList.add(outputData);

                    // An output is its amount, a one-byte script length and the script. A P2PKH
                    // script of 50 hex characters is 25 bytes, written "19". intToHex gives two
                    // digits only below 256.
                    String hexScript = sendAmountStr + intToHex(toScriptPubKey.length() / 2) + toScriptPubKey;

                    // Change is added only when it is above zero; an exact match leaves a single
                    // output and nothing returns to the sender.
                    if(changeAmount != null) {
                        if (changeAmount.compareTo(BigInteger.ZERO) > 0) {
                            String senderScriptPubKey = unSpent.getScriptPubKey();
                            String changeAmountStr = Util.convertHexString(Util.bigIntegerToByteArr(changeAmount, 8, true));

                            hexScript += (changeAmountStr + intToHex(senderScriptPubKey.length() / 2) + senderScriptPubKey);

                            Util.Log("changeAmountStr : " + changeAmountStr);
                            Util.Log("scriptPubKey : " + senderScriptPubKey);

                            OutputData outputData1 = new OutputData(changeAmount, senderScriptPubKey);
                            outputDataArrayList.add(outputData1);
                        }
                    }
                    
                    // The sender's scriptPubKey from the UTXO reply serves as the scriptCode of
                    // every input, as all inputs come from the same address.
                    String scriptAddresUnspent = unSpent.getScriptPubKey();
                    // hashOutputs is the double SHA-256 of all serialized outputs. It is the same
                    // for every input, so it is computed once.
                    String hashOutputsDoubleSha256 = Util.doubleSha256(hexScript);
                    ArrayList<String> arrayList = new ArrayList<>();

                    // hashPrevouts is the double SHA-256 of all outpoints in input order: each
                    // txid in reversed byte order followed by its 4-byte output index reversed.
                    StringBuilder hashPreOuts = new StringBuilder();
                    for(Utxo hashPreOut : utxoArrayList) {
                        hashPreOuts.append(Util.reverseByte(hashPreOut.getTxid())).append(Util.reverseByte(Util.convertHexString(Util.intToByteArray(hashPreOut.getVout()))));
                    }

                    Util.Log("hashPrevOutsStr.toString() : " + hashPreOuts.toString());
                    String hashPrevOutDouableSha256 = Util.doubleSha256(hashPreOuts.toString());

                    // hashSequence covers 4 bytes of 0xFF per input, matching the FFFFFFFF
                    // sequence written for each input below, so three inputs hash 12 bytes of
                    // 0xFF.
                    byte[] sequenceTotalBytes = new byte[utxoArrayList.size() * 4];
                    Arrays.fill(sequenceTotalBytes,(byte) 0xff);
                    Util.Log("Util.convertHexString(sequenceTotal) : " + Util.convertHexString(sequenceTotalBytes));
                    String sequenceDoubleSha256 = Util.doubleSha256(Util.convertHexString(sequenceTotalBytes));

                    // One preimage per input; its double SHA-256 is that input's digest, so the
                    // i-th tosign entry belongs to the i-th input.
                    for(Utxo utxo : utxoArrayList) {
                        StringBuilder origianl = new StringBuilder();

                        // The outpoint repeats the layout used in hashPrevouts for this single
                        // input; a mismatch between the two would make signatures fail to verify.
                        String outpoint = Util.reverseByte(utxo.getTxid()) + Util.reverseByte(Util.convertHexString(Util.intToByteArray(utxo.getVout())));
                        // The amount is the spent UTXO's value, committed in the preimage, so a
                        // wrong satoshi value gives a signature that does not verify.
                        String amount = Util.convertHexString(Util.bigIntegerToByteArr(utxo.getSatoshis(), 8, true));
                        // Fixed fields in hex: sequence all ones, version 1, lock time 0, and the
                        // hash type, each written as 4 bytes in little-endian order.
                        String nSequence = "FFFFFFFF";
                        String nHashType = "41000000";
                        String nLockTime = "00000000";
                        String nVersion = "01000000";

                        Util.Log("nVersion : " + nVersion);
                        Util.Log("---outpoint : " + outpoint);
                        Util.Log("hashPrevouts : " + hashPrevOutDouableSha256);
                        Util.Log("hashSequence : " + sequenceDoubleSha256);
                        Util.Log("outpoint : " + outpoint);
                        Util.Log("i2h(scriptCode.length() / 2) : " + intToHex(scriptAddresUnspent.length() / 2));
                        Util.Log("scriptCode : " + scriptAddresUnspent);
                        Util.Log("amount : " + amount);
                        Util.Log("nSequence : " + nSequence);
                        Util.Log("----outputPart : " + hexScript);
                        Util.Log("hashOutputs : " + hashOutputsDoubleSha256);
                        Util.Log("nLockTime : " + nLockTime);
                        Util.Log("nHashType : " + nHashType);

                        // The append order is the digest field order: version, hashPrevouts,
                        // hashSequence, outpoint, script length, scriptCode, amount, sequence,
                        // hashOutputs, lock time, hash type. Reordering these steps changes every
                        // digest.
                        origianl.append(nVersion);
                        origianl.append(hashPrevOutDouableSha256);
                        origianl.append(sequenceDoubleSha256);
                        origianl.append(outpoint);
                        origianl.append(intToHex(scriptAddresUnspent.length() / 2));
                        origianl.append(scriptAddresUnspent);
                        origianl.append(amount);
                        origianl.append(nSequence);
                        origianl.append(hashOutputsDoubleSha256);
                        origianl.append(nLockTime);
                        origianl.append(nHashType);

                        Util.Log("sig original : " + origianl.toString());
                        arrayList.add(Util.doubleSha256(origianl.toString()));

                        Util.Log("d sig  : " + Util.doubleSha256(origianl.toString()));
                    }
                    
                    // The same shape the backend returns on the plain Bitcoin route, so callers
                    // handle both the same way.
                    TxJson.ParentData data = new TxJson.ParentData();
                    data.setInputs(inputDataArrayList);
                    data.setOutputs(outputDataArrayList);

                    TxJson txjson = new TxJson();
                    txjson.setTx(data);
                    txjson.setTosign(arrayList);

                    commonListener.success(txjson);

                } else {
                    // A success that is not a JsonObject is turned into a failure with a fixed
                    // message.
                    commonListener.fail(ErrorMsg.getCustomMsg(0, "can not received information for Bitcoin transaction"));
                }
            }

            @Override
            public void fail(Message message) {
                // Failures from the UTXO request are passed on unchanged after logging a string
                // payload.
                if (message.obj instanceof String) {
                    Util.Log("fail message : " + message.obj.toString());
                }

                commonListener.fail(message);
            }
        });
    }

    /**
     * Builds a Bitcoin transaction locally in sub mode. It first fetches the average fee, then the
     * sender's unspent outputs, then lets convertToBlockCypherTxJson choose inputs and compute
     * digests. A null result is reported as insufficient balance; request failures are passed on
     * unchanged.
     */
    private void getDigestForBlockChainInfo(final String sendInfo, final CommonListener commonListener) {
        final Gson gson = new Gson();
        final BtcSendInfo btcSendInfo = gson.fromJson(sendInfo, BtcSendInfo.class);

        // The fee request must finish first because its rate decides how many UTXOs are needed.
        getAverageFee(new CommonListener() {
            @Override
            public void success(Object obj) {
                if (obj instanceof AverageFee) {
                    AverageFee averageFee = (AverageFee) obj;

                    if (averageFee == null) {
                        commonListener.fail(ErrorMsg.communicationMsg());
                    } else {
                        // The UTXO request is nested inside the fee callback, so the two calls run
                        // strictly one after the other.
                        getUnSpent(btcSendInfo.getFrom(), new CommonListener() {
                            @Override
                            public void success(Object obj) {
                                if (obj instanceof JsonObject) {
                                    String json = ((JsonObject) obj).toString();

                                    UnSpentFromChain unSpentFromChain = gson.fromJson(json, UnSpentFromChain.class);

                                    // Returns null when all UTXOs together cannot cover amount
                                    // plus fee.
                                    TxJson txJson = convertToBlockCypherTxJson(btcSendInfo, unSpentFromChain, averageFee);

                                    if (txJson != null) {
                                        commonListener.success(txJson);
                                    } else {
                                        commonListener.fail(ErrorMsg.getCustomMsg(0, "Your Bitcoin balance is not sufficient enough to process the transaction."));
                                    }
                                } else {
                                    commonListener.fail(ErrorMsg.getCustomMsg(0, "can not received information for Bitcoin transaction"));
                                }
                            }

                            @Override
                            public void fail(Message message) {
                                if (message.obj instanceof String) {
                                    Util.Log("fail message : " + message.obj.toString());
                                }

                                commonListener.fail(message);
                            }
                        });
                    }

                }
            }

            @Override
            public void fail(Message message) {
                if (message.obj instanceof String) {
                    Util.Log("fail message : " + message.obj.toString());
                }

                commonListener.fail(message);
            }
        });
    }

    /**
     * Fetches unspent outputs for address and reports the raw JsonObject. Each caller maps it to
     * the model of its own backend: UnSpentFromBitbox, UnSpentFromChain or UnSpent.
     */
    public void getUnSpent(String address, final CommonListener commonListener) {

        getUnSpent(null, address, new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if(!response.isSuccessful()) {
                    commonListener.fail(ErrorMsg.getCustomMsg(response.code(), errorToString(response.errorBody())));
                } else {
                    JsonObject jsonObject = response.body();

                    if(jsonObject != null) {
                        // No parsing happens here, so a body in an unexpected shape surfaces only
                        // when the caller maps it.
                        commonListener.success(jsonObject);
                    } else {
                        Util.Log("unSpent fail");
                        commonListener.fail(ErrorMsg.getCustomMsg(response.code(), errorToString(response.errorBody())));
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Util.Log("jdoe onFailure : " + t.getMessage());
                commonListener.fail(ErrorMsg.communicationMsg());
            }
        });
    }
    
    /**
     * Reports the spendable amount in satoshis as a string: the sum of unspent values minus a
     * size-based fee at bytePerFee. With no usable outputs it reports the sum, "0", without any
     * fee.
     */
    public void getSpendable(final String account, String bytePerFee, final CommonListener commonListener) {

        // bytePerFee is parsed up front. A non-numeric value throws NumberFormatException here,
        // before any request is made.
        final double feePerByte = Double.parseDouble(bytePerFee);

        getUnSpent(account, new CommonListener() {
            @Override
            public void success(Object obj) {
                Gson gson = new Gson();

                BigInteger balance = BigInteger.ZERO;
                String spendable = null;

                int txrefSize = 0;

                // The Bitcoin Cash branch counts only confirmed UTXOs, both in the sum and in the
                // input count used for the fee.
                if (mBIP44Version == BIP44Version.BitcoinCash) {
                    if (obj instanceof JsonObject) {
                        String json = ((JsonObject) obj).toString();

                        UnSpentFromBitbox unSpent = gson.fromJson(json, UnSpentFromBitbox.class);

                        BigInteger utxoSum = BigInteger.ZERO;

                        for (Utxo utxoData : unSpent.getUtxos()) {
                            if (utxoData.getConfirmations().compareTo(BigInteger.ZERO) == 0) {
                                continue;
                            }

                            utxoSum = utxoSum.add(utxoData.getSatoshis());
                            txrefSize++;
                        }

                        if (txrefSize == 0) {
                            commonListener.success(utxoSum.toString());
                        } else {
                            // Bitcoin Cash estimate: (inputs*148 + 44) * rate, truncated to int.
                            // Two inputs at rate 1.0 give 340, so 100000 satoshis leaves 99660.
                            String fee = String.valueOf((int) ((txrefSize * 148 + 44) * feePerByte));
                            BigInteger feeVal = new BigInteger(fee);

                            spendable = utxoSum.subtract(feeVal).toString();

                            commonListener.success(spendable);
                        }
                    }
                } else {
                    Util.Log(obj.toString());
                    if (obj instanceof JsonObject) {
                        String json = ((JsonObject) obj).toString();

                        // The Bitcoin branch sums every txref value, with no confirmation filter.
                        UnSpent unSpent = gson.fromJson(json, UnSpent.class);

                        if (unSpent != null && unSpent.getTxrefs() != null) {
                            for (Txref ref : unSpent.getTxrefs()) {
                                String value = ref.getValue();

                                balance = balance.add(new BigInteger(value));
                            }

                            txrefSize = unSpent.getTxrefs().size();
                        }

                        if (txrefSize == 0) {
                            commonListener.success(balance.toString());
                        } else {
                            // Bitcoin estimate: rate * (inputs*148 + 78), truncated. Three txrefs
                            // at 5.5 give 5.5*522=2871, so 100000 leaves 97129.
                            String fee = String.valueOf((int) (feePerByte * (txrefSize * 148 + 78)));
                            balance = balance.subtract(new BigInteger(fee));

                            // Only this branch rejects a non-positive result, reporting "not
                            // enough balance" rather than a zero or negative amount.
                            if (balance.compareTo(BigInteger.ZERO) <= 0) {
                                commonListener.fail(ErrorMsg.getCustomMsg(0, "not enough balance"));
                            } else {
                                spendable = balance.toString();
                                commonListener.success(spendable);
                            }
                        }
                    }
                }
            }

            @Override
            public void fail(Message message) {
                commonListener.fail(message);
            }
        });
    }

    /**
     * Reports an AverageFee. For Bitcoin Cash it is computed from a "data" array of fee_per_kb
     * entries as a trimmed mean. For Bitcoin the body is mapped directly onto AverageFee.
     */
    public void getAverageFee(final CommonListener commonListener) {

        getAverageFee(null, new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                Util.Log("average response : " + response);

                Util.Log("average response.message() : " + response.message());
                Util.Log("average response.code() : " + response.code());
                Util.Log("average response.body() : " + response.body());

                if(!response.isSuccessful()) {
                    Util.Log(response.toString());
                    commonListener.fail(ErrorMsg.getCustomMsg(response.code(), errorToString(response.errorBody())));
                } else {
                    if(response.body() == null) {
                        commonListener.fail(ErrorMsg.getCustomMsg(response.code(), errorToString(response.errorBody())));
                    } else {

                        // The body is already a JsonObject; it is serialized and parsed again to
                        // get the "data" array.
                        if( mBIP44Version == BIP44Version.BitcoinCash ) {

                            JsonParser parser = new JsonParser();

                            JsonObject obj = parser.parse(response.body().toString()).getAsJsonObject();

                            // Each element must be an object with a numeric fee_per_kb, or the
                            // cast or getAsBigDecimal throws inside the callback.
                            JsonArray arr = obj.getAsJsonArray("data");

                            BigDecimal feeTotal = BigDecimal.ZERO;

                            ArrayList<BigDecimal> feeArrayList = new ArrayList<>();

                            for(JsonElement obj1 : arr) {

                                JsonObject jsonObject = (JsonObject)obj1;

                                BigDecimal fee = jsonObject.get("fee_per_kb").getAsBigDecimal();

                                feeArrayList.add(fee);

                                feeTotal = feeTotal.add(fee);
                            }

                            // Sorting in descending order puts the highest fees at the front and
                            // the lowest at the back, which the trim loop relies on when it pairs
                            // index i with size-1-i.
                            Collections.sort(feeArrayList, Collections.reverseOrder());

                            BigDecimal trimFeeTotal = BigDecimal.ZERO;

                            int arraySize = arr.size();

                            // drop the highest and lowest 20% of fees before averaging
                            int trimArraySize = arraySize / 10 * 2;

                            // Example: 10 entries give trimArraySize 10/10*2 = 2, so the two
                            // highest and two lowest are removed and the middle six are averaged.
                            // Below 10 entries the integer division gives 0 and nothing is
                            // trimmed.
                            for(int i = 0; i < trimArraySize; i++) {

                                trimFeeTotal = trimFeeTotal.add(feeArrayList.get(i)).add(feeArrayList.get(feeArrayList.size() - (1 + i)));
                            }

                            feeTotal = feeTotal.subtract(trimFeeTotal);
                            // divideToIntegralValue drops the fraction, for example 6005 / 6 gives
                            // 1000.
                            BigDecimal averageFee = feeTotal.divideToIntegralValue(new BigDecimal(arraySize - trimArraySize * 2));

                            // Low and medium both get the trimmed mean and high gets three times
                            // it, for example 1000 / 1000 / 3000.
                            long lowFee = averageFee.toBigInteger().longValue();
                            long highFee = averageFee.toBigInteger().multiply(new BigInteger("3")).longValue();

                            AverageFee fee = new AverageFee();
                            fee.setMediumFeePerKb(lowFee);
                            fee.setLowFeePerKb(lowFee);
                            fee.setHighFeePerKb(highFee);

                            commonListener.success(fee);

                        } else {
                            // On the Bitcoin route the reply fields are taken as they are, with no
                            // averaging here.
                            final Gson gson = new Gson();

                            final AverageFee averageFee = gson.fromJson(response.body(), AverageFee.class);
                            commonListener.success(averageFee);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Util.Log("jdoe onFailure : " + t.getMessage());
                commonListener.fail(ErrorMsg.communicationMsg());
            }
        });
    }

    /**
     * Broadcasts a signed transaction. dataForCurrency is BtcHashData JSON carrying the TxJson,
     * the signatures in tosign order, the public key and an index. The child public key derived
     * from those two goes along with keyToken to the backend of the current route, and the reply
     * body is reported on success.
     */
    public void sendTransaction(final String dataForCurrency, String keyToken, final CommonListener commonListener) {
        Gson gson = new Gson();

        final BtcHashData data = gson.fromJson(dataForCurrency, BtcHashData.class);

        // The child key is derived the same way as in getChildKey, so the index must be the one
        // whose address funded the inputs.
        String childKey = BitcoinAccount.getChildKey(data.getPublicKey(), data.getIndex());

        // Bitcoin Cash replies with a JSON array; the other two routes reply with an object and a
        // plain string respectively.
        if(mBIP44Version == BIP44Version.BitcoinCash) {

            sendCurrencyBitBox(null, keyToken, data.getTxJson(), data.getArrSignature(), childKey, new Callback<JsonArray>() {
                @Override
                public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {

                    if (!response.isSuccessful()) {

                        // On an HTTP error the error body is logged and passed on with the status
                        // code, and the method returns. The generic "Send error BitBox" message is
                        // used only when there is no error body or reading it throws.
                        if(response.errorBody() != null) {

                            try {
                                Util.Log("response.errorBody().string() : " + response.errorBody().string());
                                commonListener.fail(ErrorMsg.getCustomMsg(response.code(), response.errorBody()));
                                return;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        commonListener.fail(ErrorMsg.getCustomMsg(response.code(), "Send error BitBox"));
                    } else {
                        Util.Log("response.body() : " + response.body());
                        Util.Log("response.errorBody() : " + response.errorBody());

                        // Even a successful reply may carry an error body; it is only logged here.
                        if(response.errorBody() != null) {
                            try {
                                Util.Log("response.errorBody().string() : " + response.errorBody().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // A successful status with an empty body is still reported as a failure.
                        if (response.body() == null) {
                            Util.Log("sendCurrency fail");
                            commonListener.fail(ErrorMsg.getCustomMsg(response.code(), errorToString(response.errorBody())));
                        } else {
                            commonListener.success(response.body());
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArray> call, Throwable t) {
                    Util.Log("jdoe onFailure : " + t.getMessage());
                    // A MalformedJsonException in sub mode is reported as success with the
                    // exception message, as in the other two branches.
                    if(mIsSub && t instanceof MalformedJsonException) {
                        commonListener.success(t.getMessage());
                    } else {
                        commonListener.fail(ErrorMsg.communicationMsg());
                    }
                }
            });
        } else {
            // Plain Bitcoin posts to BlockCypher, and sub mode posts to blockchain.info, whose
            // reply arrives as a String.
            if (!mIsSub) {

                sendCurrencyBlockCypher(null, keyToken, data.getTxJson(), data.getArrSignature(), childKey, new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                        if (!response.isSuccessful()) {
                            commonListener.fail(ErrorMsg.getCustomMsg(response.code(), errorToString(response.errorBody())));
                        } else {
                            if (response.body() == null) {
                                Util.Log("sendCurrency fail");
                                commonListener.fail(ErrorMsg.getCustomMsg(response.code(), errorToString(response.errorBody())));
                            } else {
                                commonListener.success(response.body());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Util.Log("jdoe onFailure : " + t.getMessage());
                        if(mIsSub && t instanceof MalformedJsonException) {
                            commonListener.success(t.getMessage());
                        } else {
                            commonListener.fail(ErrorMsg.communicationMsg());
                        }
                    }
                });
            } else {
                // The signed data goes to the blockchain.info broadcast call; the body string is
                // reported as success.
                sendCurrencyBlockChainInfo(null, keyToken, data.getTxJson(), data.getArrSignature(), childKey, new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        if (!response.isSuccessful()) {
                            commonListener.fail(ErrorMsg.getCustomMsg(response.code(), errorToString(response.errorBody())));
                        } else {
                            if (response.body() == null) {
                                Util.Log("sendCurrency fail");
                                commonListener.fail(ErrorMsg.getCustomMsg(response.code(), errorToString(response.errorBody())));
                            } else {
                                commonListener.success(response.body());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Util.Log("jdoe onFailure : " + t.getMessage());
                        // blockchain.info answers pushtx in plain text, which the Gson converter cannot read: only that
                        // reply counts as sent, a failed request stays a failure.
                        if(mIsSub && t instanceof MalformedJsonException) {
                            commonListener.success(t.getMessage());
                        } else {
                            commonListener.fail(ErrorMsg.communicationMsg());
                        }
                    }
                });
            }
        }
    }

    /**
     * Chooses blockchain-shaped handling for Bitcoin balance, history, signing and sending. It has
     * no effect on Bitcoin Cash, whose routes never test it.
     */
    public void setSub(boolean isSub) {
        mIsSub = isSub;
    }

    /**
     * Chooses UTXOs and outputs for a sub-mode Bitcoin send and computes one legacy digest per
     * input. The fee rate is the medium fee, or the high fee when preference is high. It returns
     * null when even all UTXOs fall short.
     */
    private TxJson convertToBlockCypherTxJson(final BtcSendInfo btcSendInfo, UnSpentFromChain unSpentFromChain, AverageFee averageFee) {
        int averageFeeInt = (int)averageFee.getMediumFee();

        // Preference is compared by reference with the enum constant, so a null preference keeps
        // the medium rate.
        if(btcSendInfo.getPreference() == TxJson.Builder.EnumPreference.high) {
            averageFeeInt = (int)averageFee.getHighFee();
        }

        BigInteger amount = new BigInteger(btcSendInfo.getAmount());
        // The fee starts at rate*78 and grows by rate*148 for each input added below.
        BigInteger fee = new BigInteger(String.valueOf(averageFeeInt * 78));

        int compareValue = 0;

        ArrayList<UnSpentFromChain.UnspentOutput> unspentOutputArrayList = new ArrayList<>();
        BigInteger value = BigInteger.ZERO;

        // UTXOs are added in reply order until amount plus fee is covered. Example: rate 20,
        // amount 100000, UTXOs 80000 then 40000. After the first the fee is 4520 and 104520 is
        // short; after the second it is 7480, and 107480 ≤ 120000 leaves 12520 change.
        for(UnSpentFromChain.UnspentOutput unspentOutput : unSpentFromChain.getUnspentOutputs()) {

            unspentOutputArrayList.add(unspentOutput);

            value = value.add(new BigInteger(unspentOutput.getValue()));

            fee = fee.add(new BigInteger(String.valueOf(averageFeeInt * 148)));

            // compareValue keeps the result of the last comparison, so after a full loop without a
            // break it is 1 and the method returns null.
            compareValue = amount.add(fee).compareTo(value);

            if(compareValue <= 0) {
                break;
            }
        }

        ArrayList<OutputData> outputDatas = new ArrayList<>();

        // -1 means a surplus, and the remainder after amount and fee goes back to the sender as a
        // second output.
        if (compareValue == -1) {
            Util.Log("amount : " + amount.toString());
            Util.Log("fee : " + fee.toString());
            Util.Log("sumValueUTXO : " + value.toString());

            outputDatas.add(new OutputData(new BigInteger(btcSendInfo.getAmount()), getOutputScript(btcSendInfo.getTo())));
            // The change output pays back to the sender's own script, rebuilt from the from
            // address.
            outputDatas.add(new OutputData(value.subtract(amount).subtract(fee), getOutputScript(btcSendInfo.getFrom())));

        } else if(compareValue == 0) {
            Util.Log("amount : " + amount.toString());
            Util.Log("fee : " + fee.toString());
            Util.Log("sumValueUTXO : " + value.toString());

            // 0 means an exact match, so there is only the recipient output and no change.
            outputDatas.add(new OutputData(new BigInteger(btcSendInfo.getAmount()), getOutputScript(btcSendInfo.getTo())));

        } else {
            // 1 means the selected UTXOs could not cover amount plus fee.
            return null;
        }

        ArrayList<InputData> inputDatas = new ArrayList<>();

        // Inputs take the big-endian tx hash from the reply; getToSign reverses it when
        // serializing.
        for(UnspentOutput unspentOutput : unspentOutputArrayList) {
            inputDatas.add(new InputData(unspentOutput.getTxHashBigEndian(), unspentOutput.getTxOutputN().intValue()));
        }

        ArrayList<String> toSign = new ArrayList<>();
        
        // One digest per input, each from a serialization where only that input carries the
        // sender's script.
        for(int i = 0; i < inputDatas.size(); i++) {
            String sToSign = getToSign(i, btcSendInfo.getFrom(), inputDatas, outputDatas);
            toSign.add(sToSign);
        }
        
        TxJson txJson = new TxJson();

        TxJson.ParentData parentData = new TxJson.ParentData();
        parentData.setInputs(inputDatas);
        parentData.setOutputs(outputDatas);

        txJson.setTx(parentData);
        txJson.setTosign(toSign);

        return txJson;
    }

    /**
     * Builds the legacy signature digest for the input at index. It serializes the whole
     * transaction with the sender's output script in that input and empty scripts in the others,
     * appends a 4-byte hash type of 1, and returns the double SHA-256 as hex. The counts and
     * script lengths are single bytes from intToHex.
     */
    private String getToSign(final int index, final String senderFromAddress, ArrayList<InputData> inputDatas,
                            ArrayList<OutputData> outputDatas) {
        // Every input is assumed to spend from senderFromAddress, so its output script stands in
        // for the script of the signed input.
        String scriptForVerify = getOutputScript(senderFromAddress);

        // Fields are hex strings appended in transaction order, starting with a 4-byte version 1
        // in little-endian order.
        String incompleteRawTX = "01000000"; //Version

        incompleteRawTX += intToHex(inputDatas.size()); //number of inputs

        // Each input is written as the reversed prev hash, the reversed 4-byte output index, a
        // script and a sequence.
        for (int i = 0; i < inputDatas.size(); i++) {
            incompleteRawTX += Util.reverseByte(inputDatas.get(i).getPrevHash()); //OutputHash
            incompleteRawTX += Util.reverseByte(Util.convertHexString(Util.intToByteArray(inputDatas.get(i).getOutputIndex()))); //Output-Index

            // Only the input being signed carries the script; this is why a separate
            // serialization, and digest, is needed per input.
            if (i == index) {
                incompleteRawTX += intToHex(scriptForVerify.length() / 2); //Script-Length
                incompleteRawTX += scriptForVerify; // script
            } else {
                // Other inputs get a zero script length, written "00".
                incompleteRawTX += intToHex(0); //Script-Length
            }

            incompleteRawTX += "ffffffff"; // 4-byte sequence_no (normally 0xFFFFFFFF; irrelevant unless transaction's lock_time is > 0)
        }

        // The output count comes from the list, which is one or two here.
        incompleteRawTX += intToHex(outputDatas.size()); //number of outputs

        // Each output is an 8-byte amount, a one-byte script length and the script, in list order,
        // recipient first.
        for(OutputData oData : outputDatas) {
            // The value is turned into 8 bytes and reversed before hex encoding, so the bytes are
            // in the order written on the wire.
            byte[] amountBytes = Util.longToBytes(oData.getValue().longValue());
            Util.reverseBytes(amountBytes);
            incompleteRawTX += Util.convertHexString(amountBytes);
            incompleteRawTX += intToHex(oData.getScript().length() / 2); //TxOut-script length
            incompleteRawTX += oData.getScript();
        }

        // Lock time 0 is followed by the hash type 1 as 4 bytes; the hash type is part of the
        // hashed data, not of the transaction itself.
        incompleteRawTX += "00000000"; //lock_time
        incompleteRawTX += "01000000"; // hash code type
        Util.Log("toSignTx : " + incompleteRawTX);
        Util.Log("toSign : " + Util.doubleSha256(incompleteRawTX));
        return Util.doubleSha256(incompleteRawTX);
    }

    /**
     * Maps an address to a script kind by its leading characters; anything unrecognized counts as
     * P2PKH.
     */
    private ScriptType getScriptType(String address) {

        if (address.startsWith("1")) {
            return ScriptType.P2PKH;
        } else if (address.startsWith("3")) {
            return ScriptType.P2SH;
        } else if (address.startsWith("bc1")) {
            return ScriptType.P2WPKH;
        }

        // The fallback makes unknown prefixes build a P2PKH script.
        return ScriptType.P2PKH;
    }

    /**
     * Maps the version byte of a decoded address to a script kind by comparing it with this
     * version's P2PKH and P2SH prefix bytes; any other byte counts as P2PKH.
     */
    private ScriptType getScriptType(byte address) {

        Log.e(TAG, String.format("getScriptType : %02X", address));
        Log.e(TAG, String.format("mBIP44Version.getP2pkh() : %02X", mBIP44Version.getP2pkh()));
        Log.e(TAG, String.format("mBIP44Version.getP2sh() : %02X", mBIP44Version.getP2sh()));

        // Both sides are bytes here, so the prefixes are compared as signed byte values.
        if (address == mBIP44Version.getP2pkh()) {
            return ScriptType.P2PKH;
        } else if (address == mBIP44Version.getP2sh()) {
            return ScriptType.P2SH;
        }

        return ScriptType.P2PKH;
    }

    /**
     * Builds the hex output script for a Base58 address from its version byte and 20-byte hash.
     * Decoding that throws, or a decoded length other than 25 bytes, yields null, which callers
     * treat as a bad address.
     */
    private String getOutputScript(String address) {

        try {

            // A Base58Check address decodes to 25 bytes: 1 version byte, a 20-byte hash and a
            // 4-byte checksum.
            byte[] decoded = Base58.decode(address);
            ScriptType scriptType = getScriptType(decoded[0]);

            // Only 25-byte payloads have the layout copied below.
            if (decoded.length != 25) {
                return null;
            }

            // Bytes 1 to 20 hold the hash; the version byte before them and the checksum after
            // them are left out.
            byte[] pubKeyHash = new byte[20];
            System.arraycopy(decoded, 1, pubKeyHash, 0, 20);

            String keyHash = Util.convertHexString(pubKeyHash);

            StringBuilder script = new StringBuilder();
            // The result for P2PKH is 76 A9 14 <hash> 88 AC and for P2SH is A9 14 <hash> 87, since
            // 20 bytes is 0x14.
            switch (scriptType) {
                case P2PKH:

                    script.append(intToHex(OP_DUP));        // OP_DUP
                    script.append(intToHex(OP_HASH160));    // OP_HASH160

                    script.append(intToHex(keyHash.length() / 2));
                    script.append(keyHash);
                    script.append(intToHex(OP_EQUALVERIFY));        // OP_EQUALVERIFY
                    script.append(intToHex(OP_CHECKSIG));        // OP_CHECKSIG

                    return script.toString();
                // A P2SH script checks only the hash equality; the redeem script is supplied when
                // spending.
                case P2SH:
                    script.append(intToHex(OP_HASH160));    // OP_HASH160
                    script.append(intToHex(keyHash.length() / 2));
                    script.append(keyHash);
                    script.append(intToHex(OP_EQUAL));        // OP_EQUAL

                    return script.toString();
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception during decoding or building ends in the null return below.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Writes an int as uppercase hex with at least two digits: 172 becomes "AC" and 5 becomes
     * "05", but 300 becomes "12C".
     */
    private String intToHex(int data) {
        return String.format("%02X", data);
    }

    /**
     * Turns an HTTP error body into a message. It is the first BlockCypher error text when the
     * body parses as one with errors, otherwise the raw body. A null body, or any exception while
     * reading or parsing, gives "".
     */
    private String errorToString(ResponseBody responseBody) {
        if(responseBody == null) return "";

        String message = "";

        try {
            // ResponseBody.string reads the stream once, so the body cannot be read again after
            // this call.
            String errorString = responseBody.string();
            // fall back to the raw error body when it is not a BlockCypher error
            message = errorString;
            Gson gson = new Gson();
            BlockCypherError err = gson.fromJson(errorString, BlockCypherError.class);

            // The message is taken from the first error entry only; any others are ignored.
            if(err != null && err.getErrors().size() > 0) {
                message = err.getErrors().get(0).getError();
            }
        } catch (Exception e) {
            message = "";
        }

        return message;
    }

    /**
     * Parses an ISO time ending in Z as UTC and returns epoch milliseconds. Formats are tried with
     * milliseconds first, then without, and 0 comes back when neither parses.
     */
    private long strDateToUTC(String strDate)  {

        ArrayList<SimpleDateFormat> arrayList = new ArrayList<>();
        
        // The format with fractional seconds is tried first, so a string without them falls
        // through to the second.
        arrayList.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()));
        arrayList.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault()));

        // Each formatter is set to UTC before parsing, since the trailing Z is matched as a
        // literal and carries no zone.
        for (SimpleDateFormat simpleDateFormat : arrayList) {
            try {
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                Date date = simpleDateFormat.parse(strDate);

                // The first format that parses wins; a ParseException moves on to the next one.
                return date.getTime();
            } catch (ParseException e) {
                // try the next format
            }
        }

        // 0 tells the caller no format matched; parseBlockCypherTransactionHistory then leaves the
        // time stamp unset.
        return 0;
    }
    
    /**
     * Orders unspent outputs by value, smallest first.
     */
    class UnSpentCompare implements java.util.Comparator<UnspentOutput> {

        /**
         * Values are decimal strings compared as BigInteger; a non-numeric value makes the
         * comparison throw NumberFormatException.
         */
        public int compare(UnspentOutput a, UnspentOutput b) {
            return new BigInteger(a.getValue()).compareTo(new BigInteger(b.getValue()));
        }
    }
}
