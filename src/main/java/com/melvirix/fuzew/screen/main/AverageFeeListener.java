/*
 * Handles the result of an average-fee request for TransactionActivity: a success stores the fee
 * and unlocks the fee spinner, and a failure shows an error dialog whose dismissal either retries
 * the request or falls back. It reads and writes the activity's mAverageFee,
 * mFailCountGetAverageFee and fee spinner directly.
 */
package com.melvirix.fuzew.screen.main;

import android.os.Message;

import com.melvirix.blockchain.common.Listener.CommonListener;
import com.melvirix.blockchain.common.data.bitcoindata.AverageFee;
import com.melvirix.blockchain.common.enums.CoinType;
import com.melvirix.fuzew.R;
import com.melvirix.fuzew.util.CommonUtil;
import com.melvirix.fuzew.util.LogUtil;

import java.io.IOException;

import okhttp3.ResponseBody;

class AverageFeeListener implements CommonListener {
    final TransactionActivity activity;

    AverageFeeListener(TransactionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(Object result) {
        // A result of any other type is ignored, but the spinner is still enabled and the loading
        // dialog closed.
        if ((result instanceof AverageFee)) {
            this.activity.mAverageFee = ((AverageFee) result);
        }
        this.activity.mFeeGasPriceSpinner.setEnabled(true);
        this.activity.hideLoadingDialog();
    }

    @Override
    public void fail(Message message) {
        if ((message.obj instanceof ResponseBody)) {
            try {
                LogUtil.error(this.activity.TAG, ((ResponseBody) message.obj).string());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        CommonUtil.showErrorDialog(this.activity, R.string.average_fee_fail)
                .setOnDismissListener(dialog -> {
                    // Retry counting, starting from 0: the first two failures raise the count to 1
                    // and 2 and call getAverageFee again, and the third falls back and resets it
                    // to 0. Ethereum and Erc20 get spinner entry 3 fixed and disabled; other coins
                    // go to clickReceive.
                    if (this.activity.mFailCountGetAverageFee >= 2) {
                        if ((this.activity.mCoinType == CoinType.Ethereum)
                                || (this.activity.mCoinType == CoinType.Erc20)) {
                            this.activity.mFeeGasPriceSpinner.setSelection(3);
                            this.activity.mFeeGasPriceSpinner.setEnabled(false);
                        } else {
                            this.activity.clickReceive();
                        }
                        this.activity.mFailCountGetAverageFee = 0;
                    } else {
                        this.activity.mFailCountGetAverageFee += 1;
                        LogUtil.error(this.activity.TAG, "mAverageFee here?");
                        this.activity.getAverageFee();
                    }
                });
        // Closes the loading dialog at once, while the error dialog is still showing.
        this.activity.hideLoadingDialog();
    }
}
