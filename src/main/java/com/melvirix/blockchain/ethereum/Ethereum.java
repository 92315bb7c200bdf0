/*
 * Turns the inherited explorer and web3j requests into CommonListener results for Ethereum:
 * account derivation, balance, history, nonce, gas price, fee, spendable amount, an unsigned
 * transfer's digest, and the signed transfer. getTransaction encodes a transfer from JSON and
 * returns its Keccak-256 digest. sendTransaction takes a DER signature, normalizes it, derives v,
 * re-encodes with v, r and s and broadcasts. Both workers wait for the nonce under a 30-second
 * timer and report through sendResponse on the main thread. The inherited useWeb3j flag chooses
 * blocking web3j calls or Retrofit callbacks.
 */
package com.melvirix.blockchain.ethereum;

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
import java.util.Timer;
import java.util.TimerTask;

import org.web3j.protocol.core.DefaultBlockParameterName;
import org.web3j.protocol.core.methods.response.EthGasPrice;
import org.web3j.protocol.core.methods.response.EthGetTransactionCount;
import org.web3j.protocol.core.methods.response.EthSendTransaction;
import org.web3j.utils.Convert;

public class Ethereum extends EthereumApi {
    private static String TAG = "Ethereum";

    /**
     * These hold the latest digest worker and the latest signing worker. A new getTransaction or
     * sendTransaction call interrupts the earlier live worker of the same kind before replacing
     * it. A worker still waiting for its nonce then reports a timeout to its own listener.
     */
    private Thread mTransactionThread;
    private Thread mSendTransactionThread;


    public Ethereum(Context context, boolean isMainnet) {
        super(context, isMainnet);
    }

    public Ethereum(Context context, boolean isMainnet, String infuraApi) {
        super(context, isMainnet, infuraApi);
    }

    /**
     * Create Eth account by extended public key
     *
     * @param publicKey
     * @param index
     * @param commonListener
     */
    public void getAccount(String publicKey, int index, CommonListener commonListener) {
        // EthAccount.get returns null on bad input, which is reported as an input error. The
        // listener is called synchronously on the calling thread.
        String result = EthAccount.get(publicKey, index);

        if (result != null) {
            commonListener.success(result);
        } else
            commonListener.fail(ErrorMsg.inputErrorMsg());
    }

    /**
     * get Eth Account Balance
     *
     * @param address        The address to check balance of
     * @param commonListener
     */
    public void getBalance(String address, CommonListener commonListener) {
        // A null url lets the inherited request use its default host. Retrofit on Android delivers
        // this callback on the main thread, so the listener runs there.
        getBalance(null, address, new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Util.Log("getAccountInfo onResponse - ethScanSend.body() : " + String.valueOf(response.body()));
                if (!response.isSuccessful() || response.body() == null) {
                    Util.Log("getAccountInfo onFailure");
                    commonListener.fail(ErrorMsg.communicationMsg());
                    return;
                }
                JsonObject jsonObject = response.body();
                EthBalance ethBalance = new Gson().fromJson(jsonObject, EthBalance.class);
                BigDecimal balance;
                try {
                    balance = Util.weiToEth(ethBalance.getResult());
                } catch (NumberFormatException e) {
                    // The explorer answered a text, such as a rate limit notice, instead of a number.
                    Util.Log("getAccountInfo onFailure");
                    commonListener.fail(ErrorMsg.communicationMsg());
                    return;
                }
                Util.Log("getAccountInfo balance : " + balance.toString());
                commonListener.success(balance);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Util.Log("getAccountInfo onFailure");
                commonListener.fail(ErrorMsg.communicationMsg());
            }
        });
    }

    /**
     * get Eth Account incoming and outgoing information
     *
     * @param address        Get address incoming and outgoing information.
     * @param commonListener
     */
    public void getTransactionList(String address, CommonListener commonListener) {
        // This is a single request with page 0 and an offset of 99999999; no further pages are
        // fetched.
        getTransaction(null, address, "0", "99999999", new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Util.Log("getTransaction onResponse - ethScanSend.body() : " + String.valueOf(response.body()));
                if (!response.isSuccessful() || response.body() == null) {
                    Util.Log("getTransactionList onFailure");
                    commonListener.fail(ErrorMsg.communicationMsg());
                    return;
                }
                JsonObject jsonObject = response.body();
                EthTransactionList ethTransactionList;
                try {
                    ethTransactionList = new Gson().fromJson(jsonObject, EthTransactionList.class);
                } catch (JsonSyntaxException e) {
                    // The explorer answered a text, such as a rate limit notice, instead of a list.
                    Util.Log("getTransactionList onFailure");
                    commonListener.fail(ErrorMsg.communicationMsg());
                    return;
                }
                // Each transaction's type is set from the queried address before the list reaches
                // the listener in the order the explorer returned it.
                for (Transaction tx : ethTransactionList.getResult()) {
                    tx.setTimeStamp(tx.getTimeStamp());
                    tx.setType(address);
                }

                Util.Log("getTransactionList ethTransactionList.size() : " + ethTransactionList.getResult().size());
                commonListener.success(ethTransactionList.getResult());
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Util.Log("getTransactionList onFailure");
                commonListener.fail(ErrorMsg.communicationMsg());
            }
        });
    }

    /**
     * get ethereum transaction counts
     *
     * @param address        Address to get the number of transactions
     * @param commonListener
     */
    public void getTransactionCount(String address, CommonListener commonListener) {
        // useWeb3j picks the path. The web3j branch blocks the calling thread and calls the
        // listener before returning. The explorer branch returns at once and answers later in a
        // Retrofit callback. The workers below spin on nonce, so they work with either behaviour.
        if (useWeb3j) {
            EthGetTransactionCount ethGetTransactionCount = null;

            try {
                // Blocks the calling thread until the node answers. Any exception, including
                // interruption, leaves the response null and is reported as a communication
                // failure; an interruption stays set on the thread.
                ethGetTransactionCount = mWeb3j.ethGetTransactionCount(address, DefaultBlockParameterName.LATEST).sendAsync().get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (Exception ignored) {

            }

            if (ethGetTransactionCount == null) {
                Util.Log("getTransactionCount onFailure");
                commonListener.fail(ErrorMsg.communicationMsg());
                return;
            }

            // On error there is no result to read; only the error code and message reach the
            // listener.
            if (ethGetTransactionCount.getError() == null) {
                BigInteger transactionCount = ethGetTransactionCount.getTransactionCount();
                Util.Log("getTransactionCount TransactionCount : " + transactionCount.toString());
                commonListener.success(transactionCount);
            } else {
                Util.Log("getTransactionCount onFailure");
                commonListener.fail(ErrorMsg.getCustomMsg(ethGetTransactionCount.getError().getCode(), ethGetTransactionCount.getError().getMessage()));

            }
        } else {
            getTransactionCount(null, address, new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    Util.Log("getTransactionCount onResponse - ethScanSend.body() : " + String.valueOf(response.body()));
                    JsonObject jsonObject = response.body();

                    // Gson returns null for a null body, and the check below turns that into a
                    // communication failure.
                    EthTransactionCount ethTransactionCount = new Gson().fromJson(jsonObject, EthTransactionCount.class);
                    if (!response.isSuccessful() || ethTransactionCount == null || ethTransactionCount.getResult() == null) {
                        Util.Log("getTransactionCount onFailure");
                        commonListener.fail(ErrorMsg.communicationMsg());
                        return;
                    }
                    // The result is a 0x-prefixed hex count. For "0x1a" the prefix is removed and
                    // base-16 parsing gives 26.
                    BigInteger count = new BigInteger(ethTransactionCount.getResult().replace("0x", ""), 16);
                    Util.Log("onResponse - TransactionCount : " + count.toString());
                    commonListener.success(count);
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    Util.Log("getTransactionCount onFailure");
                    commonListener.fail(ErrorMsg.communicationMsg());
                }
            });
        }
    }


    /**
     * get ethereum gas price
     *
     * @param commonListener
     */
    public void getGasPrice(CommonListener commonListener) {
        // As with the nonce lookup, the web3j branch blocks the calling thread until the node
        // answers.
        if (useWeb3j) {
            EthGasPrice ethGasPrice = null;
            try {
                ethGasPrice = mWeb3j.ethGasPrice().sendAsync().get();
            } catch (Exception ignored) {
            }

            if (ethGasPrice == null) {
                Util.Log("getGasPrice onFailure");
                commonListener.fail(ErrorMsg.communicationMsg());
                return;
            }

            if (ethGasPrice.getError() == null) {
                BigInteger gasPrice = ethGasPrice.getGasPrice();
                // Adds half of the node's price, with integer division rounding down. For example,
                // 20000000000 wei becomes 30000000000 and 3 wei becomes 4.
                BigInteger gasPrice_x_1_5 = gasPrice.add(gasPrice.divide(BigInteger.valueOf(2)));
                Util.Log("getGasPrice GasPrice : " + gasPrice_x_1_5.toString());
                commonListener.success(gasPrice_x_1_5);
            } else {
                Util.Log("getGasPrice onFailure");
                commonListener.fail(ErrorMsg.getCustomMsg(ethGasPrice.getError().getCode(), ethGasPrice.getError().getMessage()));
            }
        } else {
            // On the explorer path the listener receives the raw fee JsonObject, whereas the web3j
            // path gives a BigInteger. Callers of getGasPrice therefore receive different types
            // depending on useWeb3j.
            getAverageFee(null, new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (!response.isSuccessful()) {
                        Util.Log("getAverageFee onFailure");
                        commonListener.fail(ErrorMsg.communicationMsg());
                        return;
                    }

                    if (response.body() == null) {
                        Util.Log("getAverageFee onFailure");
                        commonListener.fail(ErrorMsg.communicationMsg());
                        return;
                    }

                    commonListener.success(response.body());
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    Util.Log("getAverageFee onFailure");
                    commonListener.fail(ErrorMsg.communicationMsg());
                }
            });
        }
    }

    /**
     * Makes the same request as the explorer branch of getGasPrice, but parses the body into
     * AverageFee before it reaches the listener.
     */
    public void getAverageFee(CommonListener commonListener) {
        getAverageFee(null, new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!response.isSuccessful()) {
                    Util.Log("getAverageFee onFailure");
                    commonListener.fail(ErrorMsg.communicationMsg());
                    return;
                }

                if (response.body() == null) {
                    Util.Log("getAverageFee onFailure");
                    commonListener.fail(ErrorMsg.communicationMsg());
                    return;
                }

                AverageFee averageFee = new Gson().fromJson(response.body(), AverageFee.class);
                commonListener.success(averageFee);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Util.Log("getAverageFee onFailure");
                commonListener.fail(ErrorMsg.communicationMsg());
            }
        });
    }

    /**
     * calculate ethereum spendable
     *
     * @param balance        send ethereum balance
     * @param gasPrice       gas price
     * @param gasLimit       gas Limit
     * @param commonListener
     */
    public void getSpendable(String balance, String gasPrice, String gasLimit, CommonListener commonListener) {
        // The spendable amount in wei is the ether balance converted to wei, less gasLimit times
        // gasPrice in gwei. With balance "1", gasPrice "20" and gasLimit "21000", the fee is 21000
        // × 20000000000 = 420000000000000 wei. The listener then gets "999580000000000000". Any
        // parse failure becomes an input error.
        try {
            BigInteger totalAmount = Util.ethToWei(balance);
            BigInteger gasFee = new BigInteger(gasLimit).multiply(Convert.toWei(gasPrice, Convert.Unit.GWEI).toBigInteger());
            BigInteger spendable = totalAmount.subtract(gasFee);

            commonListener.success(spendable.toString());
        } catch (Exception e) {
            commonListener.fail(ErrorMsg.inputErrorMsg());
        }
    }

    /**
     * get ethereum transaction digest
     *
     * @param hashData       json data
     * @param apiKey         not used
     * @param commonListener
     */
    public void getTransaction(String hashData, String apiKey, CommonListener commonListener) {
        if (mTransactionThread != null && mTransactionThread.isAlive()) {
            mTransactionThread.interrupt();
        }

        // A JSON syntax error here is thrown to the caller instead of reaching the listener,
        // because it happens before the worker exists.
        final EthHashData ethHashData = new Gson().fromJson(hashData, EthHashData.class);
        // Each call gets its own Timer, whose background thread ends only when cancel runs. The
        // finally block in the worker calls cancel on every exit.
        final Timer timeout = new Timer();

        mTransactionThread = new Thread(new Runnable() {
            // nonce is written by the listener and read by the spin loop. failed is volatile so
            // that a failure set from another thread is seen by the loop.
            BigInteger nonce = null;
            volatile boolean failed = false;

            @Override
            public void run() {

                try {
                    // The nonce arrives through this listener. The loop below spins until it is
                    // set, the lookup fails, or the 30-second timer interrupts the worker.
                    getTransactionCount(ethHashData.getFrom(), new CommonListener<BigInteger>() {
                        @Override
                        public void success(BigInteger value) {
                            nonce = value;
                        }

                        @Override
                        public void fail(Message result) {
                            nonce = null;
                            failed = true;
                            sendResponse(false, commonListener, result);
                        }
                    });

                    // On the web3j path, nonce is already set or failed is already true when the
                    // loop starts, because getTransactionCount returned only after calling the
                    // listener.
                    while (true) {
                        // A failed lookup has been reported already.
                        if (failed) return;

                        if (Thread.currentThread().isInterrupted()) {
                            // An interrupt comes either from the 30-second timer or from a newer
                            // call replacing this worker, and both cases report timeOutMsg.
                            sendResponse(false, commonListener, ErrorMsg.timeOutMsg());
                            SystemClock.sleep(1);
                            return;
                        }

                        if (nonce != null) break;
                    }


                    timeout.cancel();

                    // A gas price of "20" gwei becomes 20000000000 wei, and an amount of "0.5"
                    // ether becomes 500000000000000000 wei. toBigInteger drops any fraction of a
                    // wei.
                    BigInteger gasPrice = Convert.toWei(new BigDecimal(ethHashData.getGasPrice()), Convert.Unit.GWEI).toBigInteger();
                    BigInteger gasLimit = new BigInteger(ethHashData.getGasLimit());
                    BigInteger amount = Convert.toWei(new BigDecimal(ethHashData.getAmount()), Convert.Unit.ETHER).toBigInteger();
                    Util.Log("getTransaction amount : " + amount.toString());

                    // v, r and s are passed as null here. sendTransaction encodes the same fields
                    // again, this time with the signature values.
                    byte[] txMsg = mEthTransactionMsg.encode(nonce.toByteArray(),
                            gasPrice.toByteArray(),
                            gasLimit.toByteArray(),
                            Util.convertByteArray(ethHashData.getTo()),
                            amount.toByteArray(),
                            null,
                            null,
                            null,
                            null);

                    Util.Log("getTransaction - txMsg : " + Util.convertHexString(txMsg));

                    // The 32-byte Keccak-256 digest of the encoded message is what the listener
                    // receives, posted to the main thread.
                    Keccak256 keccak256 = new Keccak256();
                    keccak256.update(txMsg);
                    byte[] txDigest = keccak256.digest();
                    Util.Log("getTransaction - txDigest : " + Util.convertHexString(txDigest));
                    sendResponse(true, commonListener, txDigest);


                } catch (Exception e) {
                    // A malformed or missing JSON field, or a failure while encoding, is reported
                    // as an input error.
                    sendResponse(false, commonListener, ErrorMsg.inputErrorMsg());
                    return;
                } finally {
                    // This runs on every exit, including the early returns from the wait loop, so
                    // the Timer thread does not outlive the worker.
                    timeout.cancel();
                }
            }
        });

        // The worker is captured in a final local so the timer interrupts this worker, not
        // whatever mTransactionThread holds after a later call.
        final Thread worker = mTransactionThread;

        // Scheduled before the worker starts, as the worker cancels it when done.
        timeoutCheck(timeout, new TimeOutListener() {
            @Override
            public void timeout() {
                worker.interrupt();
            }
        });

        worker.start();
    }

    /**
     * Broadcast a signed ethereum transaction through etherscan.
     *
     * @param rawTransaction ethereum transaction data
     * @param apiKey         etherscan api key
     * @param commonListener
     */
    public void sendRawTransaction(String rawTransaction, String apiKey, CommonListener commonListener) {
        sendRawTransaction(null, rawTransaction, apiKey, new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Util.Log("sendRawTransaction onResponse - ethSend.body() : " + String.valueOf(response.body()));
                if (!response.isSuccessful() || response.body() == null) {
                    Util.Log("sendRawTransaction onFailure");
                    sendResponse(false, commonListener, ErrorMsg.communicationMsg());
                    return;
                }
                JsonObject jsonObject = response.body();

                EthSend ethSend = new Gson().fromJson(jsonObject, EthSend.class);

                // Only a non-empty result, the transaction hash, counts as success. An empty or
                // missing result is returned as an input error.
                if (!TextUtils.isEmpty(ethSend.getResult())) {
                    sendResponse(true, commonListener, ethSend.getResult());
                } else {
                    sendResponse(false, commonListener, ErrorMsg.inputErrorMsg());
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Util.Log("sendRawTransaction onFailure");
                sendResponse(false, commonListener, ErrorMsg.communicationMsg());
            }
        });
    }

    /**
     * Broadcast a signed ethereum transaction through web3j.
     *
     * @param rawTransaction ethereum transaction data
     * @param commonListener
     */
    public void sendRawTransaction(String rawTransaction, CommonListener commonListener) throws Exception{
        if (!rawTransaction.contains("0x")) {
            rawTransaction = "0x" + rawTransaction;
        }

        // This call blocks until the node answers, and its exceptions propagate to the caller.
        // Inside sendTransaction's worker they become an input error. On success the returned
        // hash, converted to bytes, goes to the listener.
        EthSendTransaction ethSendTransaction = mWeb3j.ethSendRawTransaction(rawTransaction).sendAsync().get();
        if (ethSendTransaction.getError() == null && ethSendTransaction.getResult() != null) {
            sendResponse(true, commonListener, Util.convertByteArray(ethSendTransaction.getResult()));
        } else {
            sendResponse(false, commonListener, ErrorMsg.getCustomMsg(ethSendTransaction.getError().getCode(), ethSendTransaction.getError().getMessage()));
        }
    }

    /**
     * send ethereum transaction with signed data
     *
     * @param hashData       json data
     * @param apiKey         etherscan api key
     * @param commonListener
     */
    public void sendTransaction(String hashData, String apiKey, CommonListener commonListener) {
        if (mSendTransactionThread != null && mSendTransactionThread.isAlive()) {
            mSendTransactionThread.interrupt();
        }

        final EthHashData ethHashData = new Gson().fromJson(hashData, EthHashData.class);
        final Timer timeout = new Timer();

        mSendTransactionThread = new Thread(new Runnable() {
            BigInteger nonce = null;
            volatile boolean failed = false;

            @Override
            public void run() {

                try {
                    // rsData is read as a DER signature: 0x30, total length, 0x02, r length, r,
                    // 0x02, s length, s. A 32-byte r starts at offset 4. A 33-byte r carries a
                    // leading zero pad, so it starts at offset 5. A shorter r is right-aligned.
                    // A longer r, a first byte other than 0x30, or a too-short array is an input
                    // error.
                    byte[] rsData = Util.convertByteArray(ethHashData.getRsData());

                    // r and s are fixed 32-byte big-endian fields, and any bytes not copied into
                    // them stay zero.
                    byte[] r = new byte[32];
                    byte[] s = new byte[32];

                    try {
                        if (!Util.convertHexString(rsData[0]).equalsIgnoreCase("30")) {
                            sendResponse(false, commonListener, ErrorMsg.inputErrorMsg());
                            return;
                        }

                        if (Util.convertHexString(rsData[3]).equalsIgnoreCase("20")) {
                            System.arraycopy(rsData, 4, r, 0, r.length);
                        } else if (Util.convertHexString(rsData[3]).equalsIgnoreCase("21")) {
                            System.arraycopy(rsData, 5, r, 0, r.length);
                        } else if (rsData[3] > 0 && rsData[3] < r.length) {
                            // For an r of length 31, the bytes at offsets 4 to 34 land in
                            // r[1..31], leaving r[0] zero. Java bytes are signed, so a length of
                            // 0x80 or more reads as negative and falls to the error branch.
                            System.arraycopy(rsData, 4, r, r.length - rsData[3], rsData[3]);
                        } else {
                            sendResponse(false, commonListener, ErrorMsg.inputErrorMsg());
                            return;
                        }

                        // s is taken as the last bytes by its own length, right-aligned, which
                        // also drops a leading zero pad on a 33-byte s.
                        int sLength = Math.min(rsData[5 + rsData[3]], s.length);
                        // Take a 32-byte r and a 33-byte s, which make a 71-byte array. The s
                        // length byte sits at 5 + 32 = 37, and sLength is min(33, 32) = 32. The
                        // copy starts at 71 − 32 = 39, just past the zero pad at 38.
                        System.arraycopy(rsData, rsData.length - sLength, s, s.length - sLength, sLength);
                    } catch (Exception e) {
                        sendResponse(false, commonListener, ErrorMsg.inputErrorMsg());
                        return;
                    }

                    Util.Log("getTransaction - r : " + Util.convertHexString(r));
                    Util.Log("getTransaction - s : " + Util.convertHexString(s));

                    // The leading zero byte keeps BigInteger from reading a high first bit of s as
                    // a negative sign.
                    byte[] unSignedS = new byte[33];
                    unSignedS[0] = 0;
                    System.arraycopy(s, 0, unSignedS, 1, s.length);

                    // Secp256k1.R is parsed as a decimal string and used as the curve order n.
                    BigInteger secp256k1N = new BigInteger(Secp256k1.R);
                    BigInteger secp256k1HalfN = secp256k1N.divide(BigInteger.valueOf(2));

                    BigInteger intS = new BigInteger(unSignedS);
                    // An s above n/2 is replaced by n − s, the low-s form. This happens before rs
                    // is built, so the recovery id below is computed for the s that actually gets
                    // encoded.
                    if (intS.compareTo(secp256k1HalfN) == 1) {
                        BigInteger afterS = secp256k1N.subtract(intS);
                        s = Util.bigIntegerToByteArr(afterS);
                        Util.Log("getTransaction - after s : " + Util.convertHexString(s));
                    }

                    byte[] rs = new byte[r.length + s.length];
                    System.arraycopy(r, 0, rs, 0, r.length);
                    System.arraycopy(s, 0, rs, r.length, s.length);

                    byte recId = EthRecId.getRecId(rs, Util.convertByteArray(ethHashData.getHash()), ethHashData.getFrom());
                    byte[] v = new byte[]{recId};

                    Util.Log("sendTransaction v : " + Util.convertHexString(v));

                    // v = recId + 27 + 2 × chainId + 8, which equals recId + 35 + 2 × chainId as
                    // in EIP-155. For chain id 1 and recId 1 this gives 1 + 27 + 10 = 38.
                    BigInteger vInt = (new BigInteger(v)).add(BigInteger.valueOf(27));
                    BigInteger chainId = (new BigInteger(new byte[]{mChainId.getId()}));
                    vInt = vInt.add(chainId.multiply(BigInteger.valueOf(2)).add(BigInteger.valueOf(8)));

                    // toByteArray gives the minimal two's-complement form; for example 38 becomes
                    // the single byte 0x26.
                    v = vInt.toByteArray();

                    BigInteger gasPrice = Convert.toWei(new BigDecimal(ethHashData.getGasPrice()), Convert.Unit.GWEI).toBigInteger();
                    BigInteger gasLimit = new BigInteger(ethHashData.getGasLimit());
                    BigInteger amount = Convert.toWei(new BigDecimal(ethHashData.getAmount()), Convert.Unit.ETHER).toBigInteger();

                    // The nonce is fetched only after the signature has been checked and split, so
                    // a bad rsData is reported without any network call.
                    getTransactionCount(ethHashData.getFrom(), new CommonListener<BigInteger>() {
                        @Override
                        public void success(BigInteger value) {
                            nonce = value;
                        }

                        @Override
                        public void fail(Message result) {
                            nonce = null;
                            failed = true;
                            sendResponse(false, commonListener, result);
                        }
                    });

                    while (true) {
                        // A failed lookup has been reported already.
                        if (failed) return;

                        if (Thread.currentThread().isInterrupted()) {
                            sendResponse(false, commonListener, ErrorMsg.timeOutMsg());
                            SystemClock.sleep(1);
                            return;
                        }

                        if (nonce != null) break;
                    }

                    // Once the nonce has arrived, the 30-second limit no longer applies to
                    // encoding and broadcasting.
                    timeout.cancel();

                    byte[] sendMsg = mEthTransactionMsg.encode(nonce.toByteArray(),
                            gasPrice.toByteArray(),
                            gasLimit.toByteArray(),
                            Util.convertByteArray(ethHashData.getTo()),
                            amount.toByteArray(),
                            null,
                            v,
                            r,
                            s);

                    String result = Util.convertHexString(sendMsg);
                    Util.Log("sendTransaction sendMsg : " + result);

                    // useWeb3j selects either a blocking web3j broadcast on this worker or an
                    // explorer GET that answers later through a callback.
                    if (useWeb3j) {
                        sendRawTransaction(result, commonListener);
                    } else {
                        sendRawTransaction(result, apiKey, commonListener);
                    }
                } catch (Exception e) {
                    sendResponse(false, commonListener, ErrorMsg.inputErrorMsg());
                    return;
                } finally {
                    timeout.cancel();
                }
            }
        });

        final Thread worker = mSendTransactionThread;

        // Scheduled before the worker starts, as the worker cancels it when done.
        timeoutCheck(timeout, new TimeOutListener() {
            @Override
            public void timeout() {
                worker.interrupt();
            }
        });

        worker.start();
    }

    /**
     * Posts to the main looper so listeners always run on the Android main thread, even when
     * called from a worker. On failure, result must be an android.os.Message such as those from
     * ErrorMsg. Any other type throws ClassCastException inside the posted runnable.
     */
    public void sendResponse(final boolean isSuccess, final CommonListener commonListener, final Object result) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isSuccess) commonListener.success(result);
                else commonListener.fail((Message) result);
            }
        });
    }

    /**
     * The task fires once after 30 seconds (1000 × 30 ms) on the Timer's own thread, so the
     * listener runs off the main thread. Cancelling the Timer before then stops it from firing.
     */
    public void timeoutCheck(Timer timeout, final TimeOutListener timeoutListener) {
        timeout.schedule(new TimerTask() {
            @Override
            public void run() {
                timeoutListener.timeout();
            }
        }, 1000 * 30);
    }
}
