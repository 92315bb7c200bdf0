package com.melvirix.blockchain.erc20;

import android.content.Context;
import android.text.TextUtils;

import com.melvirix.blockchain.common.UtilManager;
import com.melvirix.blockchain.ethereum.EtherscanManager;
import com.melvirix.blockchain.ethereum.derivate.EthTransactionMsg;
import com.melvirix.blockchain.ethereum.enums.ChainId;
import com.google.gson.o;

import e.a.a.a_2;
import e.b_2;
import e.d_2;
import e.n;

import java.net.MalformedURLException;
import java.net.URL;

import org.web3j.protocol.Web3j;
import org.web3j.protocol.Web3jFactory;
import org.web3j.protocol.http.HttpService;

/**
 * Holds one chain choice and one Web3j client per instance. Every request method takes an optional
 * base url. A null or empty url falls back to the Etherscan host for the chain. If no url can be
 * built at all, the request is never sent and the callback is never called.
 */
@SuppressWarnings("deprecation")
public class Erc20Api {
    public static final String HTTPS = "https";
    public static final String TAG = "Erc20Api";

    public boolean useWeb3j = true;
    public Context mContext;
    public ChainId mChainId;
    public Web3j mWeb3j;
    public EthTransactionMsg mEthTransactionMsg;


    public Erc20Api(Context context, boolean isMainnet) {
        useWeb3j = false;
        mContext = context;
        // Must be set before getUrl runs below, because getUrl reads mChainId.
        mChainId = isMainnet ? ChainId.ChainIdHomestead : ChainId.ChainIdRopsten;

        // Here useWeb3j is false, so the Web3j client is built on the Etherscan base url rather
        // than on Infura.
        mWeb3j = Web3jFactory.build(new HttpService(getUrl(useWeb3j)));
        mEthTransactionMsg = new EthTransactionMsg(mChainId);
    }

    public Erc20Api(Context context, boolean isMainnet, String infuraApi) {
        useWeb3j = true;
        mContext = context;
        mChainId = isMainnet ? ChainId.ChainIdHomestead : ChainId.ChainIdRopsten;
        // The base url is built with an empty file part, so infuraApi is joined straight after
        // whatever getInfuraUrl returns and must bring its own separator.
        mWeb3j = Web3jFactory.build(new HttpService(getUrl(useWeb3j) + infuraApi));
        mEthTransactionMsg = new EthTransactionMsg(mChainId);
    }

    /**
     * Only Ropsten gets the "api-" prefix on its Etherscan host; other chains use getEtherScanUrl
     * as is. Returns null when the URL cannot be formed, which callers treat the same as an empty
     * url.
     */
    private String getUrl(boolean useInfura) {
        URL url;
        try {
            if (useInfura) {
                url = new URL(HTTPS, mChainId.getInfuraUrl(), "");
            } else {
                String etherscanUrl;
                if (mChainId == ChainId.ChainIdRopsten) {
                    etherscanUrl = "api-" + mChainId.getEtherScanUrl();
                } else {
                    etherscanUrl = mChainId.getEtherScanUrl();
                }
                url = new URL(HTTPS, etherscanUrl, "");
            }
        } catch (MalformedURLException e) {
            return null;
        }

        return url.toString();
    }

    private n getBuilder(String url) {

        // Built anew on every call, so nothing is shared between requests.
        return new n.a_2()
                .a(url)
                .a(a_2.a())
                .c();
    }

    /* ------------------------ get Balance ------------------------ */
    public void getBalance(String url, String address, String contractAddress, d_2<o> callback) {
        if (TextUtils.isEmpty(url)) url = getUrl(false);

        if (!TextUtils.isEmpty(url)) {
            b_2<o> ethscanBalance = getBuilder(url).a(Erc20Manager.class)
                    .getBalance("account", "tokenbalance", contractAddress, address, "latest");

            if (ethscanBalance != null) ethscanBalance.a(callback);
        }
    }

    public void getTransactionList(String url, String address, String contractAddress, String page, String offset, d_2<o> callback) {
        if (TextUtils.isEmpty(url)) url = getUrl(false);

        if (!TextUtils.isEmpty(url)) {
            // Token transfers are requested newest first.
            b_2<o> ethscanTransaction = getBuilder(url).a(Erc20Manager.class)
                    .getTransaction("account", "tokentx", contractAddress, address, page, offset, "desc");

            if (ethscanTransaction != null) {
                ethscanTransaction.a(callback);
            }
        }
    }

    /* ------------------------ send Transaction ------------------------ */
    public void getTransactionCount(String url, String address, String contractAddress, d_2<o> callback ) {
        if (TextUtils.isEmpty(url)) url = getUrl(false);

        if (!TextUtils.isEmpty(url)) {
            b_2<o> ethscanTransactionCount = getBuilder(url).a(EtherscanManager.class)
                    .getTransactionCount("proxy", "eth_getTransactionCount", address, "latest");

            if (ethscanTransactionCount != null) {
                ethscanTransactionCount.a(callback);
            }
        }
    }

    public void getGasPrice(String url, String contractAddress, d_2<o> callback ) {
        if (TextUtils.isEmpty(url)) url = getUrl(false);

        if (!TextUtils.isEmpty(url)) {
            b_2<o> ethscanGasPrice = getBuilder(url).a(EtherscanManager.class)
                    .getGasPrice("proxy", "eth_gasPrice");

            if (ethscanGasPrice != null) {
                ethscanGasPrice.a(callback);
            }
        }
    }

    public void getAverageFee(String url, d_2<o> callback) {
        if (TextUtils.isEmpty(url)) url = getUrl(false);

        if (!TextUtils.isEmpty(url)) {
            // The fee request names its own absolute address, yet a non-empty base url is still
            // needed before the request is built.
            b_2<o> ethereumFee = getBuilder(url).a(UtilManager.class)
                    .getAverageFee("https://www.etherchain.org/api/gasPriceOracle");

            if (ethereumFee != null) {
                ethereumFee.a(callback);
            }

        }

    }

    public void sendRawTransaction(String url, String rawTransaction, String apikey, d_2<o> callback) {
        if (TextUtils.isEmpty(url)) url = getUrl(false);

        if (!TextUtils.isEmpty(url)) {
            b_2<o> ethscanSend = getBuilder(url).a(EtherscanManager.class)
                    .sendRawTransaction("proxy", "eth_sendRawTransaction", rawTransaction, apikey);

            if (ethscanSend != null) {
                ethscanSend.a(callback);
            }
        }
    }
}
