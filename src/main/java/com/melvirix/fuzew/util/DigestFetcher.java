package com.melvirix.fuzew.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.melvirix.blockchain.BlockChainApi;
import com.melvirix.blockchain.common.Listener.CommonListener;
import com.melvirix.blockchain.common.data.bitcoindata.BtcSendInfo;
import com.melvirix.blockchain.common.data.bitcoindata.TxJson;
import com.melvirix.blockchain.common.data.ethereumdata.EthHashData;
import com.melvirix.blockchain.common.enums.CoinType;
import com.melvirix.blockchain.common.util.Util;
import com.melvirix.fuzew.R;
import com.melvirix.fuzew.screen.data.CurrencyMapping;
import com.melvirix.fuzew.screen.data.InformData;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

/**
 * Asks the account's coin for the unsigned transaction of a send and hands back the digests the card must sign,
 * in signing order (hex): the tosign list of the transaction skeleton for the Bitcoin family, the one 32-byte
 * digest for Ethereum, ERC20 and Ripple. The callback runs on the UI thread; a failure carries the text to show.
 */
public class DigestFetcher {
    private static final String TAG = DigestFetcher.class.getSimpleName();

    public interface DigestCallback {
        /** txJson is the Bitcoin-family skeleton the digests belong to, null for the other coins. */
        void complete(ArrayList<String> sigSources, TxJson txJson);

        void fail(String errorMessage);
    }

    public static void requestDigest(final Context context, final InformData inform, final DigestCallback callback) {
        final CoinType coinType = CurrencyMapping.getCoinType(inform.getPlatformId());
        final Handler ui = new Handler(Looper.getMainLooper());

        BlockChainApi api = new BlockChainApi(context, AppConstants.ENABLED_FLAG);
        api.setCoinKeyToken(coinType, "YOUR_BLOCKCHAIN_API_KEY");
        api.setSendData(makeSendData(coinType, inform));
        api.setListener(new CommonListener() {
            @Override
            public void success(Object result) {
                final ArrayList<String> sigSources = new ArrayList<>();
                TxJson txJson = null;

                if (result instanceof TxJson) {
                    txJson = (TxJson) result;
                    if (txJson.getTosign() != null) {
                        sigSources.addAll(txJson.getTosign());
                    }
                } else if (result instanceof byte[]) {
                    sigSources.add(Util.convertHexString((byte[]) result));
                }

                final TxJson finalTxJson = txJson;
                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sigSources.isEmpty()) {
                            callback.fail(context.getString(R.string.send_fail));
                        } else {
                            callback.complete(sigSources, finalTxJson);
                        }
                    }
                });
            }

            @Override
            public void fail(Message msg) {
                final String message = toText(context, msg);
                LogUtil.error(TAG, coinType + " digest fail : " + msg.what + " " + message);
                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.fail(message);
                    }
                });
            }
        });
        api.getDigest();
    }

    /** The send data each coin reads: BtcSendInfo, EthHashData, or the inform itself for Ripple. */
    private static String makeSendData(CoinType coinType, InformData inform) {
        Gson gson = new Gson();

        switch (coinType) {
            case BitCoin:
            case LiteCoin:
            case DogeCoin:
            case Dash:
            case BitCoinCash:
                BtcSendInfo btcSendInfo = new BtcSendInfo();
                btcSendInfo.setFrom(inform.getFrom());
                btcSendInfo.setTo(inform.getTo());
                btcSendInfo.setAmount(Util.BtcToSatoshi(inform.getAmount()).toString());
                btcSendInfo.setFees(inform.getFees());
                btcSendInfo.setPreference(inform.isFast() ? TxJson.Builder.EnumPreference.high : TxJson.Builder.EnumPreference.medium);
                return gson.toJson(btcSendInfo);
            case Ethereum:
            case Erc20:
                return gson.toJson(ethHashData(inform));
            default:
                return gson.toJson(inform);
        }
    }

    /** The Ethereum and ERC20 transaction of the inform, as hashed here and rebuilt with its signature for the broadcast. */
    static EthHashData ethHashData(InformData inform) {
        EthHashData ethHashData = new EthHashData();
        ethHashData.setFrom(inform.getFrom());
        ethHashData.setTo(inform.getTo());
        ethHashData.setAmount(inform.getAmount());
        ethHashData.setGasPrice(inform.getGasPrice());
        ethHashData.setGasLimit(inform.getGasLimit());
        ethHashData.setDecimal(inform.getDecimal());
        ethHashData.setContractAddr(inform.getContractAddress());
        return ethHashData;
    }

    /** The coin's own words for a failure, or send_fail when it gave none. */
    private static String toText(Context context, Message msg) {
        String text = null;

        if (msg.obj instanceof String) {
            text = (String) msg.obj;
        } else if (msg.obj instanceof ResponseBody) {
            try {
                text = ((ResponseBody) msg.obj).string();
            } catch (IOException e) {
                LogUtil.error(TAG, "error body : " + e.getMessage());
            }
        }

        return TextUtils.isEmpty(text) ? context.getString(R.string.send_fail) : text;
    }
}
