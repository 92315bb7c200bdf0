package com.melvirix.blockchain;

import android.content.Context;
import android.text.TextUtils;

import com.melvirix.blockchain.bitcoin.Bitcoin;
import com.melvirix.blockchain.common.CommonApi;
import com.melvirix.blockchain.common.Listener.CommonListener;
import com.melvirix.blockchain.common.call.CommonUtil;
import com.melvirix.blockchain.common.call.GetAccount;
import com.melvirix.blockchain.common.call.GetDigest;
import com.melvirix.blockchain.common.call.GetHistory;
import com.melvirix.blockchain.common.call.Getbalance;
import com.melvirix.blockchain.common.call.SendCurrency;
import com.melvirix.blockchain.common.enums.CoinType;

/**
 * The app's entry point to the coin classes: setters fill a CommonApi, and each boolean action
 * runs one CommonApi operation. Results and failures arrive only through the listener; a
 * failure's Message.what holds the HTTP status when the server answered with one. An action
 * returns false, without calling the listener, when no coin or listener is set or the coin has
 * no such operation; otherwise true.
 *
 * Select the coin with setCoinKeyToken (it stores the key token and builds the coin's client) or
 * setCoinType (which uses the key token already stored for that coin).
 */
public class BlockChainApi implements CommonUtil, GetAccount, GetDigest, GetHistory, Getbalance, SendCurrency {

    private CommonApi mCommonApi;

    public BlockChainApi(Context context, boolean isMainnet) {
        mCommonApi = new CommonApi(context, isMainnet);
    }

    public void setCoinKeyToken(CoinType coinType, String keyToken) {
        mCommonApi.setCoinKeyToken(coinType, keyToken);
    }

    /**
     * Keeps the client when the coin is already selected, so a sub setting made on it stays.
     */
    @Override
    public void setCoinType(CoinType coinType) {
        if (coinType != null && coinType != mCommonApi.mCoinType) {
            mCommonApi.setCoinKeyToken(coinType, coinType.getKey());
        }
    }

    @Override
    public void setAddress(String address) {
        mCommonApi.mAddress = address;
    }

    /**
     * Applies to the Bitcoin and Litecoin clients only; select the coin first.
     */
    @Override
    public void setSub(boolean isSub) {
        mCommonApi.mIsSub = isSub;
        mCommonApi.setSub();
    }

    @Override
    public void setAmount(String amount) {
        mCommonApi.mAmount = amount;
    }

    @Override
    public void setGasLimit(String gasLimit) {
        mCommonApi.mGasLimit = gasLimit;
    }

    /**
     * The fee rate for Bitcoin-family coins, the gas price in gwei for Ethereum.
     */
    @Override
    public void setGasPrice(String price) {
        mCommonApi.mGasPrice = price;
    }

    @Override
    public void setListener(CommonListener listener) {
        mCommonApi.mCommonListener = listener;
    }

    /**
     * The extended public key: hex of the 33-byte compressed key and the 32-byte chain code.
     */
    @Override
    public void setPublicKey(String key) {
        mCommonApi.mPublicKey = key;
    }

    @Override
    public void setIndex(int index) {
        mCommonApi.mIndex = index;
    }

    @Override
    public void setContractAddrress(String contract) {
        mCommonApi.mContractAddr = contract;
    }

    @Override
    public void setDecimal(int num) {
        mCommonApi.mDecimal = num;
    }

    @Override
    public void setSendData(String sendData) {
        mCommonApi.mSendJsonData = sendData;
    }

    /**
     * Answers an AverageFee. Ripple has none.
     */
    @Override
    public boolean getCoinAverageFee(CoinType coinType) {
        setCoinType(coinType);

        if (!isReady() || mCommonApi.mCoinType == CoinType.Ripple) {
            return false;
        }

        mCommonApi.getAverageFee();
        return true;
    }

    /**
     * With a fee rate (setGasPrice) set, answers the spendable amount as decimal text in the
     * coin's smallest unit (satoshi, wei, drops). With none set, a Bitcoin-family coin answers
     * the raw unspent-outputs JsonObject of its provider instead, and the caller works out the
     * fee. Ripple needs no rate; Ethereum also needs setAmount and setGasLimit.
     */
    @Override
    public boolean getCoinUnSpent(CoinType coinType) {
        setCoinType(coinType);

        if (!isReady() || mCommonApi.mCoinType == CoinType.Erc20) {
            return false;
        }

        Bitcoin bitcoin = getBitcoinClient();

        if (bitcoin != null && TextUtils.isEmpty(mCommonApi.mGasPrice)) {
            if (!mCommonApi.isKeyTokenEmpty()) {
                bitcoin.getUnSpent(mCommonApi.mAddress, mCommonApi.mCommonListener);
            }
            return true;
        }

        mCommonApi.getBtcUnSpent();
        return true;
    }

    /**
     * Answers mAmount less the fee, in ETH. Here the gas price is read in wei.
     */
    @Override
    public boolean getEthereumFee() {
        if (!isReady()) {
            return false;
        }

        mCommonApi.getEthFee();
        return true;
    }

    /**
     * Answers the spendable XRP in drops, as decimal text.
     */
    public boolean getSpendableForRipple() {
        if (!isReady() || mCommonApi.mCoinType != CoinType.Ripple) {
            return false;
        }

        mCommonApi.getSpendableForRipple();
        return true;
    }

    /**
     * Answers the address (String) of the public key at the index.
     */
    @Override
    public boolean getAccount() {
        if (!isReady()) {
            return false;
        }

        mCommonApi.addressCreate();
        return true;
    }

    /**
     * Answers the balance as a BigDecimal in whole coins.
     */
    @Override
    public boolean getBalance() {
        if (!isReady()) {
            return false;
        }

        mCommonApi.balanceGet();
        return true;
    }

    /**
     * Answers an ArrayList of Transaction.
     */
    @Override
    public boolean getHistory() {
        if (!isReady()) {
            return false;
        }

        mCommonApi.getTransactionHistory();
        return true;
    }

    /**
     * Answers what the card must sign: a TxJson whose tosign holds one digest per input
     * (Bitcoin family), or the 32-byte digest as a byte[] (Ethereum, ERC20, Ripple).
     */
    @Override
    public boolean getDigest() {
        if (!isReady()) {
            return false;
        }

        mCommonApi.getDigestHash();
        return true;
    }

    /**
     * Assembles the signed transaction from the send data and broadcasts it.
     */
    @Override
    public boolean sendCurrency() {
        if (!isReady()) {
            return false;
        }

        mCommonApi.sendRawHash();
        return true;
    }

    private boolean isReady() {
        return mCommonApi.mCoinType != null && mCommonApi.mCommonListener != null;
    }

    /**
     * The selected coin's client when it is a Bitcoin-family coin, otherwise null.
     */
    private Bitcoin getBitcoinClient() {
        switch (mCommonApi.mCoinType) {
            case BitCoin:
                return mCommonApi.mBitcoin;
            case LiteCoin:
                return mCommonApi.mLitecoin;
            case Dash:
                return mCommonApi.mDash;
            case DogeCoin:
                return mCommonApi.mDogecoin;
            case BitCoinCash:
                return mCommonApi.mBitcoinCash;
            default:
                return null;
        }
    }
}
