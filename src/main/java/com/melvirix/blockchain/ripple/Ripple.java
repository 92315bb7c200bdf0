/*
 * Wraps RippleApi's JSON calls into XRP wallet operations that answer a CommonListener from the
 * response callbacks. Balance and spendable amount each make one account_info call. History makes
 * one account_tx call, which toParserInput reshapes for TransactionParser. Sending takes two
 * steps. getSigHash checks the input, reads the sender on the current ledger for its balance and
 * Sequence, reads the destination on the validated ledger for its flags, and answers the digest to
 * sign. sendTransaction reads the Sequence again, rebuilds the same payment with the card's
 * signature and submits it. readAccountInfo and getError hold the shared rules for failed replies
 * and unfunded accounts.
 */
package com.melvirix.blockchain.ripple;

import android.content.Context;

import com.melvirix.blockchain.common.Listener.CommonListener;
import com.melvirix.blockchain.common.data.Transaction;
import com.melvirix.blockchain.common.data.rippledata.RippleAccountInfo;
import com.melvirix.blockchain.common.data.rippledata.RippleConst;
import com.melvirix.blockchain.common.data.rippledata.RippleSendInfo;
import com.melvirix.blockchain.common.util.ErrorMsg;
import com.melvirix.blockchain.common.util.Util;
import com.melvirix.blockchain.ripple.derivate.XrpAccount;
import com.melvirix.blockchain.ripple.parser.RippleTransaction;
import com.melvirix.blockchain.ripple.parser.TransactionParser;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * XRP on top of RippleApi: address, balance, history, spendable amount, the digest to sign and
 * the signed payment. Results come from the response callbacks. Amounts to the listener are XRP
 * (balance) or drops (spendable); see RippleSendInfo for the send data.
 */
public class Ripple extends RippleApi {
    private static final String TAG = "Ripple";

    /**
     * tfFullyCanonical: the payment is valid only with a low-S signature.
     */
    private static final long TF_FULLY_CANONICAL = 0x80000000L;

    /**
     * AccountRoot flags of a destination that asks for a tag or refuses XRP.
     */
    private static final int LSF_REQUIRE_DEST_TAG = 0x00020000;
    private static final int LSF_DISALLOW_XRP = 0x00080000;

    /**
     * rippled's error code for an account that holds no AccountRoot. readAccountInfo and
     * getTransactionList treat it as an unfunded account rather than a failure.
     */
    private static final String ERROR_ACCOUNT_NOT_FOUND = "actNotFound";

    /**
     * The row count asked of account_tx; filtering to validated payments can leave fewer rows in
     * the answer.
     */
    private static final int HISTORY_LIMIT = 20;

    public Ripple(Context context, boolean isMainnet) {
        super(context, isMainnet);
    }

    public void getAccount(String publicKey, int index, CommonListener commonListener) {
        // An address is derived from the extended public key and child index with no network call.
        // A null from XrpAccount.get is answered as an input error.
        String address = XrpAccount.get(publicKey, index);

        if (address != null) {
            commonListener.success(address);
        } else {
            commonListener.fail(ErrorMsg.inputErrorMsg());
        }
    }

    /**
     * Answers the validated balance in XRP. An unfunded account has balance 0.
     */
    public void getBalance(String address, final CommonListener commonListener) {
        getAccountInfo(null, address, "validated", new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A null means readAccountInfo has already failed the listener. For an unfunded
                // account the placeholder balance "0" gives an answer of 0 XRP.
                RippleAccountInfo.Result result = readAccountInfo(response, commonListener);

                if (result != null) {
                    // Drops become XRP by dividing by 10^6; e.g. "25000000" gives 25.
                    BigDecimal balance = Util.dropsToXrp(result.getAccountData().getBalance());
                    Util.Log("getBalance balance : " + balance.toPlainString());
                    commonListener.success(balance);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Util.Log("getBalance onFailure : " + t.getMessage());
                commonListener.fail(ErrorMsg.communicationMsg());
            }
        });
    }

    /**
     * Answers the latest validated payments as an ArrayList of Transaction, read by
     * TransactionParser. An unfunded account has an empty history.
     */
    public void getTransactionList(final String address, final CommonListener commonListener) {
        getAccountTx(null, address, HISTORY_LIMIT, new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A non-2xx status or an empty body fails with the HTTP code in what and the raw
                // error body in obj.
                if (!response.isSuccessful() || response.body() == null) {
                    commonListener.fail(ErrorMsg.getCustomMsg(response.code(), response.errorBody()));
                    return;
                }

                JsonObject result = response.body().getAsJsonObject("result");
                // getError is checked before the parse because an error reply has no transactions
                // array to reshape.
                String error = getError(response.body());

                // An unfunded account answers an empty list instead of failing, matching
                // getBalance's answer of 0.
                if (ERROR_ACCOUNT_NOT_FOUND.equals(error)) {
                    commonListener.success(new ArrayList<Transaction>());
                    return;
                } else if (error != null) {
                    // Server-side errors use code 0 in what, so they can be told apart from HTTP
                    // statuses and the negative fixed codes.
                    commonListener.fail(ErrorMsg.getCustomMsg(0, getErrorMessage(response.body())));
                    return;
                }

                ArrayList<Transaction> transactions = null;

                try {
                    // toParserInput runs inside the try as well, so a row missing its date or
                    // holding an unexpected shape is caught here and ends as a communication
                    // error.
                    transactions = TransactionParser.getTransaction(address, new JSONObject(toParserInput(result).toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (transactions == null) {
                    commonListener.fail(ErrorMsg.communicationMsg());
                } else {
                    commonListener.success(transactions);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Util.Log("getTransactionList onFailure : " + t.getMessage());
                commonListener.fail(ErrorMsg.communicationMsg());
            }
        });
    }

    /**
     * Answers the most that can be sent, in drops, as decimal text: the validated balance less
     * the reserve (RippleConst.MIN_DROPS) and the default fee.
     */
    public void getSpendable(String address, final CommonListener commonListener) {
        getAccountInfo(null, address, "validated", new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The result is null when readAccountInfo has already failed the listener.
                RippleAccountInfo.Result result = readAccountInfo(response, commonListener);

                if (result == null) {
                    return;
                }

                // The balance text is integer drops. Subtracting the reserve and the default fee
                // leaves what one payment can move at the default fee.
                BigInteger spendable = new BigInteger(result.getAccountData().getBalance())
                        .subtract(RippleConst.MIN_DROPS)
                        .subtract(RippleConst.DEFAULT_FEE);

                // Zero is rejected as well as negative values, since a payment of nothing is not
                // worth offering.
                if (spendable.signum() <= 0) {
                    commonListener.fail(ErrorMsg.getCustomMsg(RippleConst.RIPPLE_ERROR_VALIDATION_BALANCE_ACCOUNT, "not enough balance"));
                } else {
                    commonListener.success(spendable.toString());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Util.Log("getSpendable onFailure : " + t.getMessage());
                commonListener.fail(ErrorMsg.communicationMsg());
            }
        });
    }

    /**
     * Checks the payment against the ledger, then answers the 32-byte digest (SHA-512Half of the
     * signing form) as a byte[]. The sender's next Sequence goes into it, so sendTransaction must
     * follow before the account sends anything else. A failed check is answered with the
     * RippleConst.RIPPLE_ERROR_* code in what.
     */
    public void getSigHash(String sendInfo, final CommonListener commonListener) {
        final RippleSendInfo info;
        final String childKey;
        final BigInteger amount;
        final BigInteger fee;

        try {
            // Any parse problem is answered as an input error: malformed JSON, a missing key, a
            // non-numeric fee, or an amount finer than a drop (toDrops throws). For example,
            // "0.0000005" XRP is half a drop and lands here.
            info = new Gson().fromJson(sendInfo, RippleSendInfo.class);
            childKey = XrpAccount.getChildKey(info.getPublicKey(), info.getIndex());
            amount = toDrops(info.getAmount());
            fee = new BigInteger(info.getFees());
        } catch (Exception e) {
            commonListener.fail(ErrorMsg.inputErrorMsg());
            return;
        }

        if (childKey == null) {
            commonListener.fail(ErrorMsg.inputErrorMsg());
            return;
        }

        try {
            // The result is ignored; the call is used only because it throws on a destination
            // address it cannot decode.
            XrpAccount.getScriptPubKey(info.getTo());
        } catch (Exception e) {
            commonListener.fail(ErrorMsg.getCustomMsg(RippleConst.RIPPLE_ERROR_VALIDATION_INVALID_ACCOUNT, "invalid destination address"));
            return;
        }

        // The "current" (open) ledger is read so that the Sequence already counts transactions the
        // sender has pending, not only validated ones.
        getAccountInfo(null, info.getFrom(), "current", new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                RippleAccountInfo.Result sender = readAccountInfo(response, commonListener);

                if (sender == null) {
                    return;
                }

                RippleAccountInfo.AccountData senderData = sender.getAccountData();
                // The sender must keep the reserve after paying amount and fee. For example,
                // 1000000 drops sent with a fee of 12 needs 1000012 drops plus
                // RippleConst.MIN_DROPS.
                BigInteger needed = amount.add(fee).add(RippleConst.MIN_DROPS);

                if (sender.isNullAccount() || new BigInteger(senderData.getBalance()).compareTo(needed) < 0) {
                    commonListener.fail(ErrorMsg.getCustomMsg(RippleConst.RIPPLE_ERROR_VALIDATION_BALANCE_ACCOUNT, "not enough balance"));
                    return;
                }

                // This Sequence is signed into the digest. sendTransaction reads it again and must
                // get the same value for the signature to match.
                final int sequence = senderData.getSequence();

                // The destination is read on the validated ledger, since its flags and existence
                // decide whether the payment can succeed.
                getAccountInfo(null, info.getTo(), "validated", new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        RippleAccountInfo.Result destination = readAccountInfo(response, commonListener);

                        if (destination == null) {
                            return;
                        }

                        // The flags are tested only for an existing account; an unfunded
                        // destination goes through the reserve check instead.
                        int flags = destination.getAccountData().getFlags();

                        if (destination.isNullAccount()) {
                            // A new account is created only by a payment of at least the reserve.
                            if (amount.compareTo(RippleConst.MIN_DROPS) < 0) {
                                commonListener.fail(ErrorMsg.getCustomMsg(RippleConst.RIPPLE_ERROR_VALIDATION_BALANCE_DESTINATION, "destination needs at least the reserve"));
                                return;
                            }
                        } else if ((flags & LSF_DISALLOW_XRP) != 0) {
                            commonListener.fail(ErrorMsg.getCustomMsg(RippleConst.RIPPLE_ERROR_VALIDATION_DISALLOWXRP, "destination does not accept XRP"));
                            return;
                        } else if ((flags & LSF_REQUIRE_DEST_TAG) != 0 && !info.isDestinationTag()) {
                            commonListener.fail(ErrorMsg.getCustomMsg(RippleConst.RIPPLE_ERROR_VALIDATION_REQUIREDESTINATION_TAG, "destination tag required"));
                            return;
                        }

                        // The TF_FULLY_CANONICAL flag is part of the signed fields, so the card's
                        // signature has to be low-S for the payment to be accepted.
                        String digest = RippleTransaction.prepareTransaction(info.getFrom(), childKey, amount.longValue(), fee.longValue(),
                                TF_FULLY_CANONICAL, sequence, info.getTo(), info.isDestinationTag(), info.getDestinationTag());

                        if (digest == null) {
                            commonListener.fail(ErrorMsg.inputErrorMsg());
                        } else {
                            Util.Log("getSigHash digest : " + digest);
                            // The hex digest is answered as bytes, the form the card signs.
                            commonListener.success(Util.convertByteArray(digest));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Util.Log("getSigHash onFailure : " + t.getMessage());
                        commonListener.fail(ErrorMsg.communicationMsg());
                    }
                });
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Util.Log("getSigHash onFailure : " + t.getMessage());
                commonListener.fail(ErrorMsg.communicationMsg());
            }
        });
    }

    /**
     * Rebuilds the payment with the sender's next Sequence and the card's signature
     * (signatures[0], low-S DER) and submits it. Answers the submit result JsonObject when the
     * server applied or queued it (tesSUCCESS, terQUEUED); any other engine result fails.
     */
    public void sendTransaction(String sendInfo, final CommonListener commonListener) {
        final RippleSendInfo info;
        final String childKey;
        final BigInteger amount;
        final BigInteger fee;
        final String signature;

        try {
            info = new Gson().fromJson(sendInfo, RippleSendInfo.class);
            childKey = XrpAccount.getChildKey(info.getPublicKey(), info.getIndex());
            amount = toDrops(info.getAmount());
            fee = new BigInteger(info.getFees());
            // A null or empty signatures list throws here and is answered as an input error.
            signature = info.getSignatures().get(0);
        } catch (Exception e) {
            commonListener.fail(ErrorMsg.inputErrorMsg());
            return;
        }

        // A null or empty first signature is rejected before any network call.
        if (childKey == null || signature == null || signature.isEmpty()) {
            commonListener.fail(ErrorMsg.inputErrorMsg());
            return;
        }

        getAccountInfo(null, info.getFrom(), "current", new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                RippleAccountInfo.Result sender = readAccountInfo(response, commonListener);

                if (sender == null) {
                    return;
                }

                // The Sequence is read again instead of being carried over from getSigHash. If the
                // account sent anything in between, it differs and the signature no longer matches
                // the rebuilt payment.
                int sequence = sender.getAccountData().getSequence();

                // Only an unfunded sender is refused here. The balance was checked in getSigHash,
                // and any shortfall since then is reported by the server's engine result.
                if (sender.isNullAccount()) {
                    commonListener.fail(ErrorMsg.getCustomMsg(RippleConst.RIPPLE_ERROR_VALIDATION_BALANCE_ACCOUNT, "not enough balance"));
                    return;
                }

                // The arguments must equal those given to prepareTransaction in getSigHash, apart
                // from the signature, or the signed digest will not match.
                String txBlob = RippleTransaction.makeTransaction(info.getFrom(), childKey, amount.longValue(), fee.longValue(),
                        TF_FULLY_CANONICAL, sequence, info.getTo(), info.isDestinationTag(), info.getDestinationTag(), signature);

                if (txBlob == null) {
                    commonListener.fail(ErrorMsg.inputErrorMsg());
                    return;
                }

                Util.Log("sendTransaction tx_blob : " + txBlob);

                submit(null, txBlob, new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (!response.isSuccessful() || response.body() == null) {
                            commonListener.fail(ErrorMsg.getCustomMsg(response.code(), response.errorBody()));
                            return;
                        }

                        // A request-level error, such as a malformed blob, is told apart from an
                        // engine result, which arrives in a reply whose status is not "error".
                        if (getError(response.body()) != null) {
                            commonListener.fail(ErrorMsg.getCustomMsg(0, getErrorMessage(response.body())));
                            return;
                        }

                        JsonObject result = response.body().getAsJsonObject("result");
                        String engineResult = getString(result, "engine_result");

                        // terQUEUED counts as success because the server holds the payment to
                        // apply it in a later ledger.
                        if ("tesSUCCESS".equals(engineResult) || "terQUEUED".equals(engineResult)) {
                            commonListener.success(result);
                        } else {
                            // Any other engine result is reported as "code : message", e.g.
                            // "tefPAST_SEQ : ..." when the Sequence has already been used.
                            commonListener.fail(ErrorMsg.getCustomMsg(0, engineResult + " : " + getString(result, "engine_result_message")));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Util.Log("sendTransaction onFailure : " + t.getMessage());
                        commonListener.fail(ErrorMsg.communicationMsg());
                    }
                });
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Util.Log("sendTransaction onFailure : " + t.getMessage());
                commonListener.fail(ErrorMsg.communicationMsg());
            }
        });
    }

    /**
     * Returns the account_info result, or null after failing the listener. An unfunded account
     * (actNotFound) is a result whose getAccountData is the "0" placeholder and whose
     * isNullAccount is then true.
     */
    private RippleAccountInfo.Result readAccountInfo(Response<JsonObject> response, CommonListener commonListener) {
        // The same non-2xx handling as getTransactionList: the HTTP code goes in what and the
        // error body in obj.
        if (!response.isSuccessful() || response.body() == null) {
            commonListener.fail(ErrorMsg.getCustomMsg(response.code(), response.errorBody()));
            return null;
        }

        String error = getError(response.body());

        // actNotFound passes through so that callers can treat an unfunded account as zero balance
        // or a new destination. Other errors use the RIPPLE_ERROR_GET_ACCOUNTS code.
        if (error != null && !ERROR_ACCOUNT_NOT_FOUND.equals(error)) {
            commonListener.fail(ErrorMsg.getCustomMsg(RippleConst.RIPPLE_ERROR_GET_ACCOUNTS, getErrorMessage(response.body())));
            return null;
        }

        // Gson maps the whole reply body, so the RippleAccountInfo fields follow the rippled JSON
        // names.
        RippleAccountInfo accountInfo = new Gson().fromJson(response.body(), RippleAccountInfo.class);

        if (accountInfo == null || accountInfo.getResult() == null) {
            commonListener.fail(ErrorMsg.communicationMsg());
            return null;
        }

        RippleAccountInfo.Result result = accountInfo.getResult();
        // Sets isNullAccount when the reply has no account_data.
        result.getAccountData();
        // Callers must test isNullAccount only after this point, since the getAccountData call
        // above is what sets it.
        return result;
    }

    /**
     * Rewrites an account_tx result in the form TransactionParser reads: {"result":status,
     * "transactions":[{"hash", "date", "tx"}]}, keeping validated payments only. date is the
     * ledger close time as "yyyy-MM-dd'T'HH:mm:ss" in UTC, as the parser reads it back.
     */
    private static JsonObject toParserInput(JsonObject result) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonArray rows = new JsonArray();
        // A result without a transactions array yields an empty rows array; the status is still
        // copied.
        JsonArray transactions = result.getAsJsonArray("transactions");

        if (transactions != null) {
            for (JsonElement element : transactions) {
                JsonObject entry = element.getAsJsonObject();
                JsonObject tx = entry.getAsJsonObject("tx");

                // Non-payment rows, such as trust lines or offers, are dropped because the parser
                // reads Payment fields only.
                if (tx == null || !"Payment".equals(getString(tx, "TransactionType"))) {
                    continue;
                }

                // A row without a validated field is kept; only an explicit false is skipped.
                if (entry.has("validated") && !entry.get("validated").getAsBoolean()) {
                    continue;
                }

                // The ledger date counts seconds from 2000-01-01 UTC. Adding
                // RippleConst.T_2000_01_01 gives the seconds that Date expects once multiplied by
                // 1000. For example, a sum of 1000000000 formats as "2001-09-09T01:46:40".
                long seconds = tx.get("date").getAsLong() + RippleConst.T_2000_01_01;

                JsonObject row = new JsonObject();
                row.addProperty("hash", getString(tx, "hash"));
                row.addProperty("date", dateFormat.format(new Date(seconds * 1000)));
                row.add("tx", tx);
                rows.add(row);
            }
        }

        JsonObject parserInput = new JsonObject();
        // The account_tx status ("success") is passed on under the key "result", which the parser
        // reads.
        parserInput.addProperty("result", getString(result, "status"));
        parserInput.add("transactions", rows);
        return parserInput;
    }

    /**
     * Returns result.error when result.status is "error", otherwise null.
     */
    private static String getError(JsonObject body) {
        JsonObject result = body.getAsJsonObject("result");

        // A body without a result object counts as the error "noResult", so callers that check for
        // null never go on to read a missing result.
        if (result == null) {
            return "noResult";
        }

        if ("error".equals(getString(result, "status"))) {
            String error = getString(result, "error");
            // A status of "error" with no error code still returns a non-null value, so the reply
            // is treated as failed.
            return error != null ? error : "error";
        }

        return null;
    }

    private static String getErrorMessage(JsonObject body) {
        JsonObject result = body.getAsJsonObject("result");

        if (result == null) {
            // With no result object, the whole body text is the message, so something readable
            // still reaches the listener.
            return body.toString();
        }

        String message = getString(result, "error_message");
        // The human-readable error_message is preferred; the bare error code is used when it is
        // absent.
        return message != null ? message : getString(result, "error");
    }

    private static String getString(JsonObject object, String name) {
        JsonElement element = object.get(name);
        // An absent key and a JSON null both give null, which lets callers compare with
        // constant.equals(...) without a separate check.
        return (element == null || element.isJsonNull()) ? null : element.getAsString();
    }

    /**
     * XRP decimal text to drops. A fraction of a drop throws ArithmeticException.
     */
    private static BigInteger toDrops(String xrp) {
        // For example, "1.5" moves six places to 1500000 drops; "1.0000001" leaves a fraction and
        // throws.
        return new BigDecimal(xrp).movePointRight(6).toBigIntegerExact();
    }
}
