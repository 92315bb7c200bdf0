/*
 * Builds ERC-20 token transfer transactions, gets them ready for signing, broadcasts them, and
 * wraps account queries (address, balance, transfer list, nonce, gas price, average fee) on top of
 * request methods and fields inherited from Erc20Api. Query methods turn Retrofit JSON callbacks
 * or blocking web3j calls into CommonListener success or fail calls, mapping failures to ErrorMsg
 * messages. Signing takes two calls. getTransaction fetches the nonce on a worker thread, encodes
 * the unsigned transaction with its call data and returns the Keccak-256 digest. sendTransaction
 * takes the DER signature and hash, rebuilds the transaction with a fresh nonce, adds v, r and s,
 * and broadcasts it. Each worker has its own 30-second Timer and is interrupted by a newer call of
 * the same kind; useWeb3j chooses between web3j and Retrofit for the nonce lookup and the
 * broadcast.
 */
package com.melvirix.blockchain.erc20;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.melvirix.blockchain.common.Listener.CommonListener;
import com.melvirix.blockchain.common.Listener.TimeOutListener;
import com.melvirix.blockchain.common.darivate.Secp256k1;
import com.melvirix.blockchain.common.darivate.keccak.Keccak256;
import com.melvirix.blockchain.common.data.Transaction;
import com.melvirix.blockchain.common.data.bitcoindata.AverageFee;
import com.melvirix.blockchain.common.data.ethereumdata.EthBalance;
import com.melvirix.blockchain.common.data.ethereumdata.EthGasPrice;
import com.melvirix.blockchain.common.data.ethereumdata.EthHashData;
import com.melvirix.blockchain.common.data.ethereumdata.EthSend;
import com.melvirix.blockchain.common.data.ethereumdata.EthTransactionCount;
import com.melvirix.blockchain.common.data.ethereumdata.EthTransactionList;
import com.melvirix.blockchain.common.util.ErrorMsg;
import com.melvirix.blockchain.common.util.Util;
import com.melvirix.blockchain.ethereum.derivate.EthAccount;
import com.melvirix.blockchain.ethereum.derivate.EthRecId;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.web3j.protocol.core.DefaultBlockParameterName;
import org.web3j.protocol.core.methods.response.EthGetTransactionCount;
import org.web3j.protocol.core.methods.response.EthSendTransaction;
import org.web3j.utils.Convert;

public class Erc20 extends Erc20Api {
    private static String TAG = Erc20.class.getSimpleName();
    /**
     * Latest sendTransaction worker. A newer sendTransaction call interrupts it, so an older
     * worker that is still polling for its nonce stops and reports a timeout message to its own
     * listener.
     */
    private Thread mSendTransactionThread;
    /**
     * Latest getTransaction worker, handled the same way as mSendTransactionThread but only by
     * getTransaction.
     */
    private Thread mTransactionThread;

    public Erc20(Context context, boolean isMainnet) {
        super(context, isMainnet);
    }

    public Erc20(Context context, boolean isMainnet, String infuraApi) {
        super(context, isMainnet, infuraApi);
    }

    /*---------------------------------------- Erc20Api Call Function ----------------------------------------*/

    /**
     * account from address
     *
     * @param publicKey
     * @param index
     * @param listener
     */
    public void getAccount(String publicKey, int index, CommonListener listener) {
        // The listener is called synchronously on the caller's thread, not through sendResponse; a
        // null address from EthAccount.get is reported as an input error.
        String address = EthAccount.get(publicKey, index);
        if ( address != null )
            listener.success(address);
        else
            listener.fail(ErrorMsg.inputErrorMsg());
    }

    /**
     * get balance
     *
     * @param address
     * @param contractAddress
     * @param mScale
     * @param listener
     */
    public void getBalance(String address, String contractAddress, final int mScale, final CommonListener listener) {
        // The listener runs from the Retrofit callback, not through sendResponse, and receives a
        // BigDecimal on success.
        getBalance(null, address, contractAddress, new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Util.Log("getAccountInfo onResponse - ethScanSend.body() : " + String.valueOf(response.body()));

                if ( !response.isSuccessful() || response.body() == null ) {
                    Util.Log("getAccountInfo onFailure");
                    listener.fail(ErrorMsg.communicationMsg());
                    return;
                }

                JsonObject ethScanBalance = response.body();
                EthBalance ethBalance = new Gson().fromJson(ethScanBalance, EthBalance.class);
                BigDecimal balDec = new BigDecimal(0);

                // If the result is not a number, such as a rate limit notice, the failure is
                // reported.
                try {
                    // The raw integer result is shifted by mScale decimal places, e.g. "1500000"
                    // with mScale 6 gives 1.5. Dividing by a power of ten always terminates, so no
                    // rounding mode is needed.
                    balDec = new BigDecimal(ethBalance.getResult()).divide(BigDecimal.TEN.pow(mScale));
                } catch (NumberFormatException e) {
                    Util.Log("getAccountInfo onFailure");
                    listener.fail(ErrorMsg.communicationMsg());
                    return;
                }
                Util.Log("getAccountInfo balance : " + balDec.toString());
                listener.success(balDec);
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Util.Log("getAccountInfo onFailure");
                listener.fail(ErrorMsg.communicationMsg());
            }
        });
    }

    /**
     * get transaction list
     *
     * @param address
     * @param contractAddress
     * @param listener
     */
    public void getTransactionList(String address, String contractAddress, final CommonListener listener) {
        // "1" and "100" are passed unchanged as fixed string arguments to the inherited request.
        getTransactionList(null, address, contractAddress, "1", "100", new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    Util.Log("getTransaction onResponse - fxt.body() : " + String.valueOf(response.body()));
                    if ( !response.isSuccessful() || response.body() == null ) {
                        Util.Log("getTransactionList onFailure");
                        listener.fail(ErrorMsg.communicationMsg());
                        return;
                    }

                    JsonObject ethScanTransaction = response.body();
                    EthTransactionList ethTransactionList = new Gson().fromJson(ethScanTransaction, EthTransactionList.class);

                    // Each entry's timestamp is passed back through its setter and its type is set
                    // from the queried address; the same list object is then handed to the
                    // listener.
                    for ( Transaction mTr : ethTransactionList.getResult() ) {
                        mTr.setTimeStamp(mTr.getTimeStamp());
                        mTr.setType(address);
                    }

                    Util.Log("getTransactionList ethTransactionList.size() : " + ethTransactionList.getResult().size());
                    listener.success(ethTransactionList.getResult());
                } catch (JsonSyntaxException e){
                    listener.success(new ArrayList<Transaction>());
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Util.Log("getTransactionList onFailure");
                listener.fail(ErrorMsg.communicationMsg());
            }
        });
    }

    /**
     * get transaction count
     *
     * @param mAddress
     * @param mApiKey
     * @param listener
     */
    public void getTransactionCount(String mAddress, String mApiKey, final CommonListener listener) {
        getTransactionCount(null, mAddress, mApiKey, new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Util.Log("getTransactionCount onResponse - ethScanSend.body() : " + String.valueOf(response.body()));

                JsonObject ethScanTransactionCount = response.body();
                EthTransactionCount transactionCount = new Gson().fromJson(ethScanTransactionCount, EthTransactionCount.class);
                // Gson returns null for a null body, so a missing body fails through the same
                // check as a missing result field.
                if ( !response.isSuccessful() || transactionCount == null || transactionCount.getResult() == null ) {
                    Util.Log("getTransactionCount onFailure");
                    listener.fail(ErrorMsg.communicationMsg());
                    return;
                }
                // The "0x" prefix is stripped because radix-16 parsing rejects the 'x'; e.g.
                // "0x1a" becomes 26.
                BigInteger bigNonce = new BigInteger(transactionCount.getResult().replace("0x", ""), 16);
                Util.Log("onResponse - TransactionCount : " + bigNonce.toString());
                listener.success(bigNonce);
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Util.Log("getTransactionCount onFailure");
                listener.fail(ErrorMsg.communicationMsg());
            }
        });
    }

    /**
     * get transaction count by web3j
     *
     * @param mAddress
     * @param listener
     */
    public void getTransactionCount(String mAddress, final CommonListener listener) throws Exception {
        // Blocks the calling thread until the node answers. Exceptions from get() propagate to the
        // caller. The listener runs before this method returns, so inside a worker the nonce is
        // already set when the poll loop starts.
        EthGetTransactionCount ethTransactionCount =
                mWeb3j.ethGetTransactionCount(mAddress, DefaultBlockParameterName.LATEST).sendAsync().get();
        if ( ethTransactionCount.getError() == null ) {
            BigInteger bigNonce = ethTransactionCount.getTransactionCount();
            Util.Log("getTransactionCount TransactionCount : " + bigNonce.toString());
            listener.success(bigNonce);
        } else {
            Util.Log("getTransactionCount onFailure");
            listener.fail(ErrorMsg.communicationMsg());
        }
    }

    /**
     * get gas price
     *
     * @param mApiKey
     * @param listener
     */
    public void getGasPrice(String mApiKey, final CommonListener listener) {
        getGasPrice(null, mApiKey, new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Util.Log("getGasPrice onResponse - ethScanSend.body() : " + String.valueOf(response.body()));

                JsonObject ethScanGasPrice = response.body();
                EthGasPrice gasPrice = new Gson().fromJson(ethScanGasPrice, EthGasPrice.class);
                // A null body turns into a null gasPrice through Gson and is reported as a
                // communication failure here.
                if ( !response.isSuccessful() || gasPrice == null || gasPrice.getResult() == null ) {
                    Util.Log("getGasPrice onFailure");
                    listener.fail(ErrorMsg.communicationMsg());
                    return;
                }
                BigInteger bigGasPrice = new BigInteger(gasPrice.getResult().replace("0x", ""), 16);

                // raise the gas price by half
                bigGasPrice = bigGasPrice.add(bigGasPrice.divide(BigInteger.valueOf(2)));
                Util.Log("getGasPrice GasPrice : " + bigGasPrice.toString());
                // Example: a reported 20000000000 becomes 20000000000 + 10000000000 = 30000000000.
                // Integer division rounds the added half down, so 3 becomes 3 + 1 = 4.
                listener.success(bigGasPrice);
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Util.Log("getGasPrice onFailure");
                listener.fail(ErrorMsg.communicationMsg());
            }
        });
    }

    /**
     * get gas price by web3j
     *
     * @param listener
     */
    public void getGasPrice(final CommonListener listener) throws Exception {
        // Blocks the calling thread; any exception from get() propagates to the caller instead of
        // reaching the listener.
        org.web3j.protocol.core.methods.response.EthGasPrice ethGasPrice = mWeb3j.ethGasPrice().sendAsync().get();
        if (ethGasPrice.getError() == null) {
            BigInteger bigGasPrice = ethGasPrice.getGasPrice();

            // raise the gas price by half
            bigGasPrice = bigGasPrice.add(bigGasPrice.divide(BigInteger.valueOf(2)));
            Util.Log("getGasPrice GasPrice : " + bigGasPrice.toString());
            listener.success(bigGasPrice);
        } else {
            Util.Log("getGasPrice onFailure");
            // Unlike the Retrofit path, the failure carries the node's own error code and message.
            listener.fail(ErrorMsg.getCustomMsg(ethGasPrice.getError().getCode(), ethGasPrice.getError().getMessage()));
        }

    }

    /**
     * get average fee
     *
     * @param listener
     */
    public void getAverageFee(final CommonListener listener) {
        // The body is converted straight into AverageFee with no further checks on its fields.
        getAverageFee(null, new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Both a false isSuccessful() and a null body() are reported as a communication failure.
                if ( !response.isSuccessful() ) {
                    Util.Log("getAverageFee onFailure");
                    listener.fail(ErrorMsg.communicationMsg());
                    return;
                }

                if ( response.body() == null ) {
                    Util.Log("getAverageFee onFailure");
                    listener.fail(ErrorMsg.communicationMsg());

                } else {
                    AverageFee averageFee = new Gson().fromJson(response.body(), AverageFee.class);
                    listener.success(averageFee);
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Util.Log("getAverageFee onFailure");
                listener.fail(ErrorMsg.communicationMsg());
            }
        });
    }

    /**
     * get transaction hash data for signing
     *
     * @param hashData
     * @param mApiKey
     * @param listener
     */
    public void getTransaction(String hashData, final String mApiKey, final CommonListener listener) {
        // Interrupting the previous worker makes it report a timeout if it is still waiting for
        // its nonce; its own finally block cancels its timer.
        if ( mTransactionThread != null && mTransactionThread.isAlive() ) {
            mTransactionThread.interrupt();
        }

        // hashData is a JSON object holding addresses, amount, decimals, gas price and gas limit,
        // all parsed into EthHashData.
        final EthHashData ethHashData = new Gson().fromJson(hashData, EthHashData.class);

        try {
            // if converting an address to hex fails, respond with an input error
            ethHashData.changeTo();
            ethHashData.changeContractAddr();
        } catch (Exception e) {
            sendResponse(false, listener, ErrorMsg.inputErrorMsg());
            return;
        }

        // Each call owns its Timer, so cancelling it never affects another call's timeout.
        final Timer timeout = new Timer();

        mTransactionThread = new Thread(new Runnable() {
            // nonce and failed are written by the nonce listener and read by the poll loop below;
            // failed marks a failure that was already reported.
            BigInteger nonce = null;
            volatile boolean failed = false;

            @Override
            public void run() {
                try {
                    if (useWeb3j) {
                        // The web3j lookup finishes synchronously inside this worker; if it
                        // throws, the outer catch reports an input error.
                        getTransactionCount(ethHashData.getFrom(), new CommonListener <BigInteger>() {
                            @Override
                            public void success(BigInteger data) {
                                nonce = data;
                            }

                            @Override
                            public void fail(Message msg) {
                                nonce = null;
                                failed = true;
                                // The failure is reported here once, and failed makes the poll
                                // loop return without sending a second message.
                                sendResponse(false, listener, msg);
                            }
                        });
                    } else {
                        // The Retrofit lookup returns at once, and the nonce arrives later through
                        // the callback while the loop below polls.
                        getTransactionCount(ethHashData.getFrom(), mApiKey, new CommonListener<BigInteger>() {
                            @Override
                            public void success(BigInteger data) {
                                nonce = data;
                            }

                            @Override
                            public void fail(Message msg) {
                                nonce = null;
                                failed = true;
                                sendResponse(false, listener, msg);
                            }
                        });
                    }

                    // This polls until the nonce arrives, the lookup fails (already reported), or
                    // this thread is interrupted by its 30-second timer or by a newer call.
                    while ( true ) {
                        if ( failed ) return;

                        // An interrupt comes from this call's 30-second timer or from a newer
                        // getTransaction call; both are reported as a timeout.
                        if ( Thread.currentThread().isInterrupted() ) {
                            sendResponse(false, listener, ErrorMsg.timeOutMsg());
                            SystemClock.sleep(1);
                            return;
                        }

                        if ( nonce != null ) {
                            // The timer is cancelled as soon as the nonce arrives so it cannot
                            // interrupt the encoding below; the finally block cancels it again,
                            // which Timer allows.
                            timeout.cancel();
                            break;
                        }
                    }

                    // Generate the entire transaction
                    BigInteger traGasPrice = Convert.toWei(new BigDecimal(ethHashData.getGasPrice()), Convert.Unit.GWEI).toBigInteger();
                    // The gas price on the line above is given in gwei and converted to wei, e.g.
                    // 30 becomes 30000000000. The gas limit must be a plain decimal integer
                    // string.
                    BigInteger gasLimit = new BigInteger(ethHashData.getGasLimit());
                    // Without decimals the amount is truncated toward zero, e.g. "1.9" becomes 1.
                    // With a non-zero decimal count, exchaingeToken computes it instead.
                    BigInteger amount = new BigDecimal(ethHashData.getAmount()).toBigInteger();
                    if ( ethHashData.getDecimal() != 0 ) {
                        amount = Util.exchaingeToken(new BigDecimal(ethHashData.getAmount()), ethHashData.getDecimal()).toBigInteger();
                    }

                    // The call data is a 4-byte method id followed by two 32-byte words: the
                    // receiver address, then the token amount.
                    byte[] methodId = Util.convertByteArray("a9059cbb");
                    byte[] receiver = new byte[32];
                    // The receiver is right-aligned with zero padding, so a 20-byte address fills
                    // bytes 12 to 31. Input longer than 32 bytes throws, and the catch reports an
                    // input error.
                    System.arraycopy(Util.convertByteArray(ethHashData.getTo()), 0, receiver, receiver.length - Util.convertByteArray(ethHashData.getTo()).length, Util.convertByteArray(ethHashData.getTo()).length);
                    byte[] tokenAmount = new byte[32];
                    // The amount is right-aligned too. For example, 1000 gives [0x03, 0xE8] in the
                    // last two bytes, and 200 gives [0x00, 0xC8], whose sign byte still fits.
                    System.arraycopy(amount.toByteArray(), 0, tokenAmount, tokenAmount.length - amount.toByteArray().length, amount.toByteArray().length);

                    // 4 + 32 + 32 = 68 bytes of call data.
                    byte[] data = new byte[methodId.length + receiver.length + tokenAmount.length];
                    System.arraycopy(methodId, 0, data, 0, methodId.length);
                    System.arraycopy(receiver, 0, data, methodId.length, receiver.length);
                    System.arraycopy(tokenAmount, 0, data, methodId.length + receiver.length, tokenAmount.length);

                    Util.Log("getTransaction amount : " + tokenAmount.toString());
                    Util.Log("getTransaction data : " + Util.convertHexString(data));
                    // Encoded with an empty value and null v, r and s, so this is the unsigned
                    // form. The recipient field is the contract address, and the token receiver
                    // only appears inside the call data.
                    byte[] txMsg = mEthTransactionMsg.encode(nonce.toByteArray(), traGasPrice.toByteArray(), gasLimit.toByteArray(), Util.convertByteArray(ethHashData.getContractAddr()), new byte[0], data, null, null, null);
                    Util.Log("getTransaction - txMsg : " + Util.convertHexString(txMsg));
                    // Calculate transaction digest value
                    Keccak256 transactionKeccak = new Keccak256();
                    // The Keccak-256 digest of the unsigned encoding is what the caller signs.
                    // sendTransaction later needs a signature over this digest.
                    transactionKeccak.update(txMsg);
                    byte[] txDigest = transactionKeccak.digest();
                    Util.Log("getTransaction - txDigest : " + Util.convertHexString(txDigest));

                    // The 32-byte digest reaches the listener on the main thread.
                    sendResponse(true, listener, txDigest);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while building, such as a non-numeric gas value or an exception
                    // from a web3j lookup, is reported as an input error.
                    sendResponse(false, listener, ErrorMsg.inputErrorMsg());
                } finally {
                    // Cancels the timer on every exit path, including early returns from the poll
                    // loop.
                    timeout.cancel();
                }
            }
        });

        final Thread worker = mTransactionThread;

        // The timer is scheduled before the worker starts, as the worker cancels it when done. It
        // fires once after 30 s unless cancelled first, and interrupts only this call's worker.
        timeoutCheck(timeout, new TimeOutListener() {
            @Override
            public void timeout() {
                worker.interrupt();
            }
        });

        worker.start();
    }

    /**
     * send raw transaction
     *
     * @param mTransaction
     * @param mApiKey
     * @param listener
     */
    public void sendRawTransaction(String mTransaction, String mApiKey, final CommonListener listener) {
        sendRawTransaction(null, mTransaction, mApiKey, new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Util.Log("sendTransaction onResponse - ethSend.body() : " + String.valueOf(response.body()));
                if ( !response.isSuccessful() || response.body() == null ) {
                    Util.Log("sendTransaction onFailure");
                    sendResponse(false, listener, ErrorMsg.communicationMsg());
                    return;
                }

                JsonObject ethSend = response.body();
                EthSend ethSendModel = new Gson().fromJson(ethSend, EthSend.class);
                // The node's result is the transaction hash in hex and is delivered as bytes; an
                // empty result (e.g. when the node returned an error object) is reported as an
                // input error.
                if ( !TextUtils.isEmpty(ethSendModel.getResult()) ) {
                    sendResponse(true, listener, Util.convertByteArray(ethSendModel.getResult()));
                } else {
                    sendResponse(false, listener, ErrorMsg.inputErrorMsg());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Util.Log("sendTransaction onFailure");
                sendResponse(false, listener, ErrorMsg.communicationMsg());
            }
        });
    }

    /**
     * send raw transaction by web3j
     *
     * @param mTransaction
     * @param listener
     */
    public void sendRawTransaction(String mTransaction, final CommonListener listener) throws Exception {
        String hexValue = mTransaction;
        // prefix hex for transaction hash
        if (!hexValue.contains("0x"))
            hexValue = "0x" + hexValue;

        // Blocks the calling thread, which is the sendTransaction worker when that method calls
        // it; exceptions propagate to the caller.
        EthSendTransaction ethSendTransaction = mWeb3j.ethSendRawTransaction(hexValue).sendAsync().get();

        // Success needs both no error object and a non-null hash; the hash hex is converted to
        // bytes for the listener.
        if ( ethSendTransaction.getError() == null && ethSendTransaction.getResult() != null ) {
            sendResponse(true, listener, Util.convertByteArray(ethSendTransaction.getResult()));
        } else {
            sendResponse(false, listener, ErrorMsg.getCustomMsg(ethSendTransaction.getError().getCode(), ethSendTransaction.getError().getMessage()));
        }
    }

    /**
     * send transaction
     *
     * @param hashData
     * @param mApiKey
     * @param listener
     */
    public void sendTransaction(String hashData, final String mApiKey, final CommonListener listener) {
        // Same replacement rule as getTransaction, applied to the sendTransaction worker field.
        if ( mSendTransactionThread != null && mSendTransactionThread.isAlive() ) {
            mSendTransactionThread.interrupt();
        }

        final EthHashData ethHashData = new Gson().fromJson(hashData, EthHashData.class);

        try {
            // if converting an address to hex fails, respond with an input error
            ethHashData.changeTo();
            ethHashData.changeContractAddr();
        } catch (Exception e) {
            sendResponse(false, listener, ErrorMsg.inputErrorMsg());
            return;
        }

        final Timer timeout = new Timer();

        mSendTransactionThread = new Thread(new Runnable() {
            BigInteger nonce = null;
            volatile boolean failed = false;

            @Override
            public void run() {
                try {
                    // rsData is the DER-encoded signature in hex; r and s are rebuilt below as
                    // fixed 32-byte values.
                    byte[] rsData = Util.convertByteArray(ethHashData.getRsData());
                    byte[] r = new byte[32];
                    byte[] s = new byte[32];

                    try {
                        // The signature arrives DER encoded: byte 0 must be the 0x30 sequence tag,
                        // and byte 3 holds the length of r. A length of 0x21 means r carries one
                        // leading zero byte, so r starts at offset 5 instead of 4. A shorter r is
                        // right-aligned. Any other layout is reported as an input error.
                        if ( Util.convertHexString(rsData[0]).equalsIgnoreCase("30") ) {
                            if ( Util.convertHexString(rsData[3]).equalsIgnoreCase("20") ) {
                                System.arraycopy(rsData, 4, r, 0, r.length);
                            } else if ( Util.convertHexString(rsData[3]).equalsIgnoreCase("21") ) {
                                System.arraycopy(rsData, 5, r, 0, r.length);
                            } else if ( rsData[3] > 0 && rsData[3] < r.length ) {
                                // The length byte is signed, so lengths of 0x80 and above fail
                                // this range check. Example: length 0x1f (31) copies r into bytes
                                // 1 to 31, leaving r[0] zero.
                                System.arraycopy(rsData, 4, r, r.length - rsData[3], rsData[3]);
                            } else {
                                sendResponse(false, listener, ErrorMsg.inputErrorMsg());
                                return;
                            }
                        } else {
                            sendResponse(false, listener, ErrorMsg.inputErrorMsg());
                            return;
                        }

                        // s is taken as the last bytes of the signature by its own length byte,
                        // right-aligned; a 33-byte s loses its leading zero pad.
                        int sLength = Math.min(rsData[5 + rsData[3]], s.length);
                        System.arraycopy(rsData, rsData.length - sLength, s, s.length - sLength, sLength);
                    } catch (Exception e) {
                        sendResponse(false, listener, ErrorMsg.inputErrorMsg());
                        return;
                    }

                    Util.Log("getTransaction - r : " + Util.convertHexString(r));
                    Util.Log("getTransaction - s : " + Util.convertHexString(s));

                    // S values above half of R are replaced by R - S
                    byte[] fixS = new byte[s.length + 1];
                    // The leading zero byte makes BigInteger read s as positive. Without it, an s
                    // whose first byte is 0x80 or higher would read as negative and never exceed
                    // half of R.
                    fixS[0] = 0x00;
                    System.arraycopy(s, 0, fixS, 1, s.length);

                    BigInteger checkBigInt = new BigInteger(Secp256k1.R);
                    // halfCheckBigInt is R divided by two, rounded down; compareTo returning 1
                    // means s is strictly greater.
                    BigInteger halfCheckBigInt = checkBigInt.divide(BigInteger.valueOf(2));
                    BigInteger sBigInt = new BigInteger(fixS);

                    // When s is above R/2, it is replaced by R - s, kept as 32 bytes.
                    if ( sBigInt.compareTo(halfCheckBigInt) == 1 ) {
                        s = Util.bigIntegerToByteArr(checkBigInt.subtract(sBigInt));
                        Util.Log("getTransaction - after s : " + Util.convertHexString(s));
                    }

                    // r and s are joined into 64 bytes for the recovery id lookup.
                    byte[] rsData2 = new byte[r.length + s.length];
                    System.arraycopy(r, 0, rsData2, 0, r.length);
                    System.arraycopy(s, 0, rsData2, r.length, s.length);

                    // EthRecId.getRecId receives the signature, the signed hash from hashData and
                    // the sender address, and returns one byte.
                    byte[] recIds = new byte[]{EthRecId.getRecId(rsData2, Util.convertByteArray(ethHashData.getHash()), ethHashData.getFrom())};
                    Util.Log("sendTransaction v : " + Util.convertHexString(recIds));
                    int v_temp = new BigInteger(recIds).intValue();
                    // v is chainId * 2 + 8 + recId + 27. For example, chain id 1 gives 37 for
                    // recId 0 and 38 for recId 1, encoded as the single byte 0x25 or 0x26. The
                    // chain id byte is read signed, so ids above 127 come out negative.
                    byte[] v = BigInteger.valueOf((new BigInteger(new byte[]{mChainId.getId()}).intValue() * 2) + 8 + (v_temp + 27)).toByteArray();

                    // The nonce is fetched only after the signature parses, so a malformed
                    // signature fails without a network request.
                    if (useWeb3j) {
                        getTransactionCount(ethHashData.getFrom(), new CommonListener <BigInteger>() {
                            @Override
                            public void success(BigInteger data) {
                                nonce = data;
                            }

                            @Override
                            public void fail(Message msg) {
                                nonce = null;
                                failed = true;
                                sendResponse(false, listener, msg);
                            }
                        });
                    } else {
                        getTransactionCount(ethHashData.getFrom(), mApiKey, new CommonListener<BigInteger>() {
                            @Override
                            public void success(BigInteger data) {
                                nonce = data;
                            }

                            @Override
                            public void fail(Message msg) {
                                nonce = null;
                                failed = true;
                                sendResponse(false, listener, msg);
                            }
                        });
                    }

                    // This polls until the nonce arrives, the lookup fails (already reported), or
                    // this thread is interrupted by its 30-second timer or by a newer call.
                    while ( true ) {
                        if ( failed ) return;

                        if ( Thread.currentThread().isInterrupted() ) {
                            sendResponse(false, listener, ErrorMsg.timeOutMsg());
                            SystemClock.sleep(1);
                            return;
                        }

                        if ( nonce != null ) {
                            timeout.cancel();
                            break;
                        }
                    }

                    // Generate the entire transaction
                    BigInteger traGasPrice = Convert.toWei(new BigDecimal(ethHashData.getGasPrice()), Convert.Unit.GWEI).toBigInteger();
                    BigInteger gasLimit = new BigInteger(ethHashData.getGasLimit());
                    BigInteger amount = new BigDecimal(ethHashData.getAmount()).toBigInteger();
                    if ( ethHashData.getDecimal() != 0 ) {
                        amount = Util.exchaingeToken(new BigDecimal(ethHashData.getAmount()), ethHashData.getDecimal()).toBigInteger();
                    }

                    byte[] methodId = Util.convertByteArray("a9059cbb");
                    byte[] receiver = new byte[32];
                    System.arraycopy(Util.convertByteArray(ethHashData.getTo()), 0, receiver, receiver.length - Util.convertByteArray(ethHashData.getTo()).length, Util.convertByteArray(ethHashData.getTo()).length);
                    byte[] tokenAmount = new byte[32];
                    System.arraycopy(amount.toByteArray(), 0, tokenAmount, tokenAmount.length - amount.toByteArray().length, amount.toByteArray().length);

                    byte[] data = new byte[methodId.length + receiver.length + tokenAmount.length];
                    System.arraycopy(methodId, 0, data, 0, methodId.length);
                    System.arraycopy(receiver, 0, data, methodId.length, receiver.length);
                    System.arraycopy(tokenAmount, 0, data, methodId.length + receiver.length, tokenAmount.length);

                    // Rebuilds the transaction with the same field derivation as getTransaction,
                    // but with a freshly fetched nonce and with v, r and s added. If nonce, gas or
                    // amount differ from what was hashed, the signature covers a different
                    // message.
                    String sendMsg = Util.convertHexString(mEthTransactionMsg.encode(nonce.toByteArray(), traGasPrice.toByteArray(), gasLimit.toByteArray(), Util.convertByteArray(ethHashData.getContractAddr()), new byte[0], data, v, r, s));

                    //send it
                    Util.Log("sendTransaction sendMsg : " + sendMsg);
                    // The web3j broadcast blocks inside this worker, and its exceptions land in
                    // the catch below. The Retrofit broadcast returns at once and reports later,
                    // after the finally block has already cancelled the timer.
                    if (useWeb3j) {
                        sendRawTransaction(sendMsg, listener);
                    } else {
                        sendRawTransaction(sendMsg, mApiKey, listener);
                    }

                } catch (Exception e) {
                    // Reported as an input error even when the cause is a network exception from a
                    // blocking web3j call.
                    sendResponse(false, listener, ErrorMsg.inputErrorMsg());
                } finally {
                    timeout.cancel();
                }
            }
        });

        final Thread worker = mSendTransactionThread;

        // The timer is scheduled before the worker starts, as the worker cancels it when done. It
        // fires once after 30 s unless cancelled first, and interrupts only this call's worker.
        timeoutCheck(timeout, new TimeOutListener() {
            @Override
            public void timeout() {
                worker.interrupt();
            }
        });

        worker.start();
    }

    /**
     * send response to UI main thread
     *
     * @param isSuccess
     * @param listener
     * @param response
     */
    public void sendResponse(boolean isSuccess, CommonListener listener, Object response) {
        // A new Handler on the main Looper is created per call, so the listener always runs on the
        // UI thread after messages already queued. A failure response must be a Message, or the
        // cast throws on the main thread.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if ( isSuccess )
                    listener.success(response);
                else
                    listener.fail((Message) response);
            }
        });
    }

    /**
     * set timeout for calling external apis
     *
     * @param mTime
     * @param mListener
     */
    public void timeoutCheck(Timer mTime, final TimeOutListener mListener) {
        // Runs once after 30000 ms on the Timer's own thread, so timeout() is never called on the
        // main thread. Cancelling the Timer before then suppresses it.
        mTime.schedule(new TimerTask() {
            @Override
            public void run() {
                mListener.timeout();
            }
        }, 30 * 1000);
    }

    /**
     * Exposes the inherited flag that decides whether nonce lookups and broadcasts go through
     * web3j or Retrofit.
     */
    public boolean useWeb3j() {
        return useWeb3j;
    }
}
