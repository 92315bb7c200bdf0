package com.melvirix.fuzew.util;

import android.content.Context;

import com.google.gson.Gson;
import com.melvirix.blockchain.BlockChainApi;
import com.melvirix.blockchain.common.data.bitcoindata.BtcHashData;
import com.melvirix.blockchain.common.data.bitcoindata.TxJson;
import com.melvirix.blockchain.common.data.ethereumdata.EthHashData;
import com.melvirix.blockchain.common.enums.CoinType;
import com.melvirix.fuzew.screen.data.CurrencyMapping;
import com.melvirix.fuzew.screen.data.InformData;

/**
 * Builds the BlockChainApi that broadcasts a signed send: the coin of the inform, and the send data made from the
 * inform, its digests (sigSources), the card's signatures and the Bitcoin-family skeleton (jsonData) that
 * DigestFetcher gave. The caller sets the listener and calls sendCurrency().
 */
public class TxInfoGenerator {

    public TxInfoGenerator() {
    }

    public BlockChainApi createBlockChainApi(Context context, InformData inform, boolean isMainnet) {
        CoinType coinType = CurrencyMapping.getCoinType(inform.getPlatformId());

        BlockChainApi api = new BlockChainApi(context, isMainnet);
        api.setCoinKeyToken(coinType, "YOUR_BLOCKCHAIN_API_KEY");
        api.setSendData(makeSendData(coinType, inform));
        return api;
    }

    /** The send data each coin reads: BtcHashData, EthHashData, or the inform itself for Ripple. */
    private String makeSendData(CoinType coinType, InformData inform) {
        Gson gson = new Gson();

        switch (coinType) {
            case BitCoin:
            case LiteCoin:
            case DogeCoin:
            case Dash:
            case BitCoinCash:
                BtcHashData btcHashData = new BtcHashData();
                btcHashData.setPublicKey(inform.getPublicKey());
                btcHashData.setIndex(inform.getIndex());
                btcHashData.setTxJson(gson.fromJson(inform.getJsonData(), TxJson.class));
                btcHashData.setArrSignature(inform.getSignatures());
                return gson.toJson(btcHashData);
            case Ethereum:
            case Erc20:
                EthHashData ethHashData = DigestFetcher.ethHashData(inform);
                ethHashData.setRsData(inform.getSignatures().get(0));
                ethHashData.setHash(inform.getSigSources().get(0));
                return gson.toJson(ethHashData);
            default:
                return gson.toJson(inform);
        }
    }
}
