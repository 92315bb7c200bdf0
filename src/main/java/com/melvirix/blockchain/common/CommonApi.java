/*
 * Routes wallet operations to a per-coin client: address derivation, balance, history, signing
 * data, broadcast, fees and spendable amounts. A caller first calls setCoinKeyToken to pick the
 * coin, store its key and build the matching client. The caller then fills the public m-fields and
 * invokes an operation, which reads those fields and reports only through mCommonListener. Most
 * operations first check the key and report a failure if it is empty. resetValues clears the coin
 * choice and request fields but keeps the clients, so one instance can serve several requests in
 * turn.
 */
package com.melvirix.blockchain.common;

import android.content.Context;
import android.text.TextUtils;

import com.melvirix.blockchain.bitcoin.Bitcoin;
import com.melvirix.blockchain.bitcoin.enums.BIP44Version;
import com.melvirix.blockchain.common.Listener.CommonListener;
import com.melvirix.blockchain.common.enums.CoinType;
import com.melvirix.blockchain.common.util.ErrorMsg;
import com.melvirix.blockchain.common.util.Util;
import com.melvirix.blockchain.erc20.Erc20;
import com.melvirix.blockchain.ethereum.Ethereum;
import com.melvirix.blockchain.ripple.Ripple;

import java.math.BigInteger;

public class CommonApi {

    /**
     * Only the Erc20 and Ethereum clients receive this flag; the Bitcoin-family clients are built
     * with fixed mainnet versions, and Ripple always gets true.
     */
    private boolean isMainnet = true;
    /**
     * Each client stays null until setCoinKeyToken selects its coin, and the operations call only
     * the client that matches mCoinType.
     */
    public Erc20 mErc20 = null;
    public Bitcoin mBitcoin = null;
    public Ethereum mEthereum = null;
    public Bitcoin mLitecoin = null;
    public Bitcoin mDash = null;
    public Bitcoin mDogecoin = null;
    public Bitcoin mBitcoinCash = null;
    public Ripple mRipple = null;

    /**
     * Every operation reads this, and all but setSub and getSpendableForRipple dereference it at
     * once, so it must be set through setCoinKeyToken before any call, including after
     * resetValues.
     */
    public CoinType mCoinType = null;

    /**
     * -1 marks a value as unset; mDecimal goes only to the Erc20 balance call and mIndex only to
     * getAccount, and both are passed on unchecked.
     */
    public int mDecimal = -1;
    public int mIndex = -1;
    public String mAddress = null;
    public String mContractAddr = null;
    public String mPublicKey = null;
    /**
     * JSON payload read by getDigestHash and sendRawHash.
     */
    public String mSendJsonData = null;

    // For fee
    public String mAmount = null;
    /**
     * mGasPrice is also the fee input to getBtcUnSpent for Bitcoin-family coins; getEthFee parses
     * mGasPrice and mGasLimit with BigInteger, so they must be decimal integer strings.
     */
    public String mGasPrice = null;
    public String mGasLimit = null;

    /**
     * Must be non-null before any operation, because even the empty-key check reports through it.
     */
    public CommonListener mCommonListener = null;

    /**
     * Read only by setSub, and only for Bitcoin and Litecoin.
     */
    public boolean mIsSub = false;

    private Context mContext;

    public CommonApi(Context context, boolean isMainnet) {
        this.mContext = context;
        this.isMainnet = isMainnet;
    }

    /**
     * Each call overwrites mCoinType and builds a new client for that coin, replacing any earlier
     * one of the same coin while clients of other coins stay alive. The key goes through the
     * CoinType constant, which is a single shared instance per coin. A null coinType throws
     * NullPointerException from the switch.
     */
    public void setCoinKeyToken(CoinType coinType, String keyToken) {
        switch (coinType) {
            case Erc20:
                mCoinType = CoinType.Erc20;
                mCoinType.setKey(keyToken);
                mErc20 = new Erc20(mContext, isMainnet, mCoinType.getKey());
                break;
            case BitCoin:
                mCoinType = CoinType.BitCoin;
                mCoinType.setKey(keyToken);
                mBitcoin = new Bitcoin(mContext, BIP44Version.BitcoinMain);
                break;
            case Ethereum:
                mCoinType = CoinType.Ethereum;
                mCoinType.setKey(keyToken);
                mEthereum = new Ethereum(mContext, isMainnet, mCoinType.getKey());
                break;
            case LiteCoin:
                mCoinType = CoinType.LiteCoin;
                mCoinType.setKey(keyToken);
                mLitecoin = new Bitcoin(mContext, BIP44Version.LitecoinMain);
                break;
            case Dash:
                mCoinType = CoinType.Dash;
                mCoinType.setKey(keyToken);
                mDash = new Bitcoin(mContext, BIP44Version.DashMain);
                break;
            case DogeCoin:
                mCoinType = CoinType.DogeCoin;
                mCoinType.setKey(keyToken);
                mDogecoin = new Bitcoin(mContext, BIP44Version.DogecoinMain);
                break;
            case BitCoinCash:
                mCoinType = CoinType.BitCoinCash;
                mCoinType.setKey(keyToken);
                mBitcoinCash = new Bitcoin(mContext, BIP44Version.BitcoinCash);
                break;
            case Ripple:
                mCoinType = CoinType.Ripple;
                mCoinType.setKey(keyToken);
                mRipple = new Ripple(mContext, true);
                break;
        }
    }

    /**
     * Derives an account from mPublicKey and mIndex; unlike the other dispatchers, a coin with no
     * case gets a "Preparing service..." failure instead of no callback.
     */
    public void addressCreate() {
        // A null or empty key fails fast through the listener, so no client is called without one.
        if (TextUtils.isEmpty(mCoinType.getKey())) {
            mCommonListener.fail(ErrorMsg.notFoundKeyMsg());
            return;
        }

        switch (mCoinType) {
            case Erc20:
                mErc20.getAccount(mPublicKey, mIndex, mCommonListener);
                break;
            case BitCoin:
                mBitcoin.getAccount(mPublicKey, mIndex, mCommonListener);
                break;
            case Ethereum:
                mEthereum.getAccount(mPublicKey, mIndex, mCommonListener);
                break;
            case LiteCoin:
                mLitecoin.getAccount(mPublicKey, mIndex, mCommonListener);
                break;
            case Dash:
                mDash.getAccount(mPublicKey, mIndex, mCommonListener);
                break;
            case DogeCoin:
                mDogecoin.getAccount(mPublicKey, mIndex, mCommonListener);
                break;
            case BitCoinCash:
                mBitcoinCash.getAccount(mPublicKey, mIndex, mCommonListener);
                break;
            case Ripple:
                mRipple.getAccount(mPublicKey, mIndex, mCommonListener);
                break;
            default:
                mCommonListener.fail(ErrorMsg.getCustomMsg(0, "Preparing service..."));
                break;
        }
    }

    /**
     * Only Erc20 also takes mContractAddr and mDecimal; a coin with no case returns without
     * calling the listener.
     */
    public void balanceGet() {
        if (TextUtils.isEmpty(mCoinType.getKey())) {
            mCommonListener.fail(ErrorMsg.notFoundKeyMsg());
            return;
        }

        switch (mCoinType) {
            case Erc20:
                mErc20.getBalance(mAddress, mContractAddr, mDecimal, mCommonListener);
                break;
            case BitCoin:
                mBitcoin.getBalance(mAddress, mCommonListener);
                break;
            case Ethereum:
                mEthereum.getBalance(mAddress, mCommonListener);
                break;
            case LiteCoin:
                mLitecoin.getBalance(mAddress, mCommonListener);
                break;
            case Dash:
                mDash.getBalance(mAddress, mCommonListener);
                break;
            case DogeCoin:
                mDogecoin.getBalance(mAddress, mCommonListener);
                break;
            case BitCoinCash:
                mBitcoinCash.getBalance(mAddress, mCommonListener);
                break;
            case Ripple:
                mRipple.getBalance(mAddress, mCommonListener);
                break;
        }
    }

    /**
     * Erc20 also passes mContractAddr, and every other client needs only mAddress.
     */
    public void getTransactionHistory() {
        if (TextUtils.isEmpty(mCoinType.getKey())) {
            mCommonListener.fail(ErrorMsg.notFoundKeyMsg());
            return;
        }

        switch (mCoinType) {
            case Erc20:
                mErc20.getTransactionList(mAddress, mContractAddr, mCommonListener);
                break;
            case BitCoin:
                mBitcoin.getTransactionList(mAddress, mCommonListener);
                break;
            case Ethereum:
                mEthereum.getTransactionList(mAddress, mCommonListener);
                break;
            case LiteCoin:
                mLitecoin.getTransactionList(mAddress, mCommonListener);
                break;
            case Dash:
                mDash.getTransactionList(mAddress, mCommonListener);
                break;
            case DogeCoin:
                mDogecoin.getTransactionList(mAddress, mCommonListener);
                break;
            case BitCoinCash:
                mBitcoinCash.getTransactionList(mAddress, mCommonListener);
                break;
            case Ripple:
                mRipple.getTransactionList(mAddress, mCommonListener);
                break;
        }
    }

    /**
     * Erc20 and Ethereum call getTransaction with the key, while the Bitcoin-family and Ripple
     * clients call getSigHash with only mSendJsonData; the result comes back through the listener.
     */
    public void getDigestHash() {
        if (TextUtils.isEmpty(mCoinType.getKey())) {
            mCommonListener.fail(ErrorMsg.notFoundKeyMsg());
            return;
        }

        switch (mCoinType) {
            case Erc20:
                mErc20.getTransaction(mSendJsonData, mCoinType.getKey(), mCommonListener);
                break;
            case BitCoin:
                mBitcoin.getSigHash(mSendJsonData, mCommonListener);
                break;
            case Ethereum:
                mEthereum.getTransaction(mSendJsonData, mCoinType.getKey(), mCommonListener);
                break;
            case LiteCoin:
                mLitecoin.getSigHash(mSendJsonData, mCommonListener);
                break;
            case Dash:
                mDash.getSigHash(mSendJsonData, mCommonListener);
                break;
            case DogeCoin:
                mDogecoin.getSigHash(mSendJsonData, mCommonListener);
                break;
            case BitCoinCash:
                mBitcoinCash.getSigHash(mSendJsonData, mCommonListener);
                break;
            case Ripple:
                mRipple.getSigHash(mSendJsonData, mCommonListener);
                break;
        }
    }

    /**
     * Broadcasts mSendJsonData, and Ripple is the only client called without the key.
     */
    public void sendRawHash() {
        if (TextUtils.isEmpty(mCoinType.getKey())) {
            mCommonListener.fail(ErrorMsg.notFoundKeyMsg());
            return;
        }

        switch (mCoinType) {
            case Erc20:
                mErc20.sendTransaction(mSendJsonData, mCoinType.getKey(), mCommonListener);
                break;
            case BitCoin:
                mBitcoin.sendTransaction(mSendJsonData, mCoinType.getKey(), mCommonListener);
                break;
            case Ethereum:
                mEthereum.sendTransaction(mSendJsonData, mCoinType.getKey(), mCommonListener);
                break;
            case LiteCoin:
                mLitecoin.sendTransaction(mSendJsonData, mCoinType.getKey(), mCommonListener);
                break;
            case Dash:
                mDash.sendTransaction(mSendJsonData, mCoinType.getKey(), mCommonListener);
                break;
            case DogeCoin:
                mDogecoin.sendTransaction(mSendJsonData, mCoinType.getKey(), mCommonListener);
                break;
            case BitCoinCash:
                mBitcoinCash.sendTransaction(mSendJsonData, mCoinType.getKey(), mCommonListener);
                break;
            case Ripple:
                mRipple.sendTransaction(mSendJsonData, mCommonListener);
                break;
        }
    }

    /**
     * Computes the amount minus gasLimit × gasPrice in wei and reports it as ETH text, with no
     * client or network call. For example, gasLimit 21000 × gasPrice 20000000000 = 420000000000000
     * wei, which is subtracted from the wei form of mAmount. A fee larger than the amount gives a
     * negative result.
     */
    public void getEthFee() {
        if (TextUtils.isEmpty(mCoinType.getKey())) {
            mCommonListener.fail(ErrorMsg.notFoundKeyMsg());
            return;
        }

        BigInteger amountWei = Util.ethToWei(mAmount);
        // A null gas string throws NullPointerException, and a non-digit one throws
        // NumberFormatException; both reach the caller instead of the listener.
        BigInteger gasFee = new BigInteger(mGasLimit).multiply(new BigInteger(mGasPrice));

        amountWei = amountWei.subtract(gasFee);

        mCommonListener.success(Util.weiToEth(amountWei.toString()).toString());
    }

    /**
     * Despite its name, this covers several coins: Bitcoin-family coins use mGasPrice as the fee
     * input, Ripple uses only the address, and Ethereum uses mAmount, mGasPrice and mGasLimit.
     * Erc20 matches no branch, so the listener is never called.
     */
    public void getBtcUnSpent() {
        if (TextUtils.isEmpty(mCoinType.getKey())) {
            mCommonListener.fail(ErrorMsg.notFoundKeyMsg());
            return;
        }

        if (mCoinType == CoinType.BitCoin) {
            mBitcoin.getSpendable(mAddress, mGasPrice, mCommonListener);
        } else if (mCoinType == CoinType.LiteCoin) {
            mLitecoin.getSpendable(mAddress, mGasPrice, mCommonListener);
        } else if (mCoinType == CoinType.DogeCoin) {
            mDogecoin.getSpendable(mAddress, mGasPrice, mCommonListener);
        } else if (mCoinType == CoinType.Dash) {
            mDash.getSpendable(mAddress, mGasPrice, mCommonListener);
        } else if (mCoinType == CoinType.BitCoinCash) {
            mBitcoinCash.getSpendable(mAddress, mGasPrice, mCommonListener);
        } else if (mCoinType == CoinType.Ripple) {
            mRipple.getSpendable(mAddress, mCommonListener);
        } else if (mCoinType == CoinType.Ethereum) {
            mEthereum.getSpendable(mAmount, mGasPrice, mGasLimit, mCommonListener);
        }
    }

    /**
     * Skips the key check, unlike getBtcUnSpent, and does nothing for other coins or a null
     * mCoinType, so no callback happens then.
     */
    public void getSpendableForRipple() {
        if (mCoinType == CoinType.Ripple) {
            mRipple.getSpendable(mAddress, mCommonListener);
        }

    }

    /**
     * Ripple has no branch here, so for Ripple the call ends with no callback.
     */
    public void getAverageFee() {
        if (TextUtils.isEmpty(mCoinType.getKey())) {
            mCommonListener.fail(ErrorMsg.notFoundKeyMsg());
            return;
        }

        if (mCoinType == CoinType.BitCoin) {
            mBitcoin.getAverageFee(mCommonListener);
        } else if (mCoinType == CoinType.LiteCoin) {
            mLitecoin.getAverageFee(mCommonListener);
        } else if (mCoinType == CoinType.DogeCoin) {
            mDogecoin.getAverageFee(mCommonListener);
        } else if (mCoinType == CoinType.Dash) {
            mDash.getAverageFee(mCommonListener);
        } else if (mCoinType == CoinType.BitCoinCash) {
            mBitcoinCash.getAverageFee(mCommonListener);
        } else if (mCoinType == CoinType.Ethereum) {
            mEthereum.getAverageFee(mCommonListener);
        } else if (mCoinType == CoinType.Erc20) {
            mErc20.getAverageFee(mCommonListener);
        }
    }

    /**
     * When it returns true, it has already sent the not-found-key failure to the listener.
     */
    public boolean isKeyTokenEmpty() {
        if (TextUtils.isEmpty(mCoinType.getKey())) {
            mCommonListener.fail(ErrorMsg.notFoundKeyMsg());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Passes the current mIsSub only to an existing Bitcoin or Litecoin client, so set mIsSub
     * before calling; other coins ignore it.
     */
    public void setSub() {
        if (mCoinType == CoinType.BitCoin) {
            if (mBitcoin != null) {
                mBitcoin.setSub(mIsSub);
            }
        } else if (mCoinType == CoinType.LiteCoin) {
            if (mLitecoin != null) {
                mLitecoin.setSub(mIsSub);
            }
        }
    }

    /**
     * Leaves the clients, isMainnet, mAmount, mGasPrice and mGasLimit unchanged. Because mCoinType
     * becomes null, setCoinKeyToken must run again before any operation that reads the key.
     */
    public void resetValues() {
        mCoinType = null;

        mDecimal = -1;
        mIndex = -1;
        mAddress = null;
        mContractAddr = null;
        mPublicKey = null;
        mSendJsonData = null;

        mCommonListener = null;

        mIsSub = false;
    }
}
