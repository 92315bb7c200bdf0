/*
 * Queries account data and broadcasts raw transactions through Retrofit calls to the host returned
 * by getEtherScanUrl, and also holds a web3j client and a transaction encoder for the same chain.
 * Each constructor sets mChainId first, because getUrl reads it to choose the host, and only then
 * builds mWeb3j and mEthTransactionMsg. Every request method falls back to the chain's Etherscan
 * host when baseUrl is empty. It then builds a fresh Retrofit instance on the shared
 * ServerRedirect client and enqueues the call, so the result arrives asynchronously in the
 * caller's Callback.
 */
package com.melvirix.blockchain.ethereum;

import android.content.Context;
import android.text.TextUtils;

import com.melvirix.blockchain.common.UtilManager;
import com.melvirix.blockchain.ethereum.derivate.EthTransactionMsg;
import com.melvirix.blockchain.ethereum.enums.ChainId;
import com.melvirix.blockchain.common.util.ServerRedirect;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.net.MalformedURLException;
import java.net.URL;

import org.web3j.protocol.Web3j;
import org.web3j.protocol.Web3jFactory;
import org.web3j.protocol.http.HttpService;

public class EthereumApi {

    public static final String TAG = "EthereumApi";

    public static final String HTTPS = "https";

    /**
     * Records which host mWeb3j was built against: true is the Infura URL with a project id
     * appended, false is the Etherscan host.
     */
    public boolean useWeb3j = true;

    public ChainId mChainId = null;
    public Web3j mWeb3j;
    public EthTransactionMsg mEthTransactionMsg;

    public Context mContext;

    /**
     * Without a project id, mWeb3j is pointed at the Etherscan host instead of an Infura endpoint.
     */
    public EthereumApi(Context context, boolean isMainNet) {
        useWeb3j = false;
        mContext = context;
        mChainId = isMainNet ? ChainId.ChainIdHomestead : ChainId.ChainIdRopsten;
        mWeb3j = Web3jFactory.build(new HttpService(getUrl(useWeb3j), ServerRedirect.client(), false));

        mEthTransactionMsg = new EthTransactionMsg(mChainId);
    }

    public EthereumApi(Context context, boolean isMainNet, String projectId) {
        useWeb3j = true;
        mContext = context;
        mChainId = isMainNet ? ChainId.ChainIdHomestead : ChainId.ChainIdRopsten;
        // The project id is appended to the Infura URL string as it is, with no separator added
        // here.
        mWeb3j = Web3jFactory.build(new HttpService(getUrl(useWeb3j) + projectId, ServerRedirect.client(), false));
        mEthTransactionMsg = new EthTransactionMsg(mChainId);
    }

    /**
     * Builds an https URL for the current chain, so mChainId must already be set. On Ropsten the
     * Etherscan host gains an "api-" prefix, while other hosts are used unchanged. Returns null if
     * URL rejects the parts, which the request methods treat as empty and then skip.
     */
    private String getUrl(boolean useWeb3j) {
        try {
            if (useWeb3j) {
                return new URL(HTTPS + "://" + mChainId.getInfuraUrl()).toString();
            } else {
                return new URL(HTTPS, (mChainId == ChainId.ChainIdRopsten) ? "api-" + mChainId.getEtherScanUrl() : mChainId.getEtherScanUrl(), "").toString();
            }
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * A new Retrofit is built for every request; responses are parsed into Gson JsonObject over
     * ServerRedirect.client().
     */
    private Retrofit getBuilder(String url) {
        return new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(ServerRedirect.client())
                .build();
    }

    /**
     * Reads the balance of address at the latest block. When no base URL can be found, the request
     * is dropped and callback is never invoked; the methods below behave the same way.
     */
    public void getBalance(String baseUrl, String address, Callback<JsonObject> callback) {
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = getUrl(false);
        }

        if (!TextUtils.isEmpty(baseUrl)) {
            Call<JsonObject> model = getBuilder(baseUrl)
                    .create(EtherscanManager.class)
                    .getBalance("account", "balance", address, "latest");
            if (model != null) {
                model.enqueue(callback);
            }
        }
    }

    /**
     * Lists the transactions of address between startBlock and endBlock, newest first. The block
     * bounds are passed through as strings without checks.
     */
    public void getTransaction(String baseUrl, String address, String startBlock, String endBlock, Callback<JsonObject> callback) {
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = getUrl(false);
        }

        if (!TextUtils.isEmpty(baseUrl)) {
            Call<JsonObject> model = getBuilder(baseUrl)
                    .create(EtherscanManager.class)
                    .getTransaction("account", "txlist", address, startBlock, endBlock, "desc");
            if (model != null) {
                model.enqueue(callback);
            }
        }
    }

    /**
     * Asks the proxy module for eth_getTransactionCount of address at the latest block, which is
     * the next nonce to use.
     */
    public void getTransactionCount(String baseUrl, String address, Callback<JsonObject> callback) {
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = getUrl(false);
        }

        if (!TextUtils.isEmpty(baseUrl)) {
            Call<JsonObject> model = getBuilder(baseUrl)
                    .create(EtherscanManager.class).getTransactionCount("proxy", "eth_getTransactionCount", address, "latest");
            if (model != null) {
                model.enqueue(callback);
            }
        }
    }

    public void getGasPrice(String baseUrl, Callback<JsonObject> callback) {
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = getUrl(false);
        }

        if (!TextUtils.isEmpty(baseUrl)) {
            Call<JsonObject> model = getBuilder(baseUrl)
                    .create(EtherscanManager.class).getGasPrice("proxy", "eth_gasPrice");
            if (model != null) {
                model.enqueue(callback);
            }
        }
    }

    /**
     * The request goes through UtilManager with the fixed ETH_AVERAGE_FEE_URL, so baseUrl serves
     * only as the Retrofit base, yet it must still be non-empty for the call to go out.
     */
    public void getAverageFee(String baseUrl, Callback<JsonObject> callback) {
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = getUrl(false);
        }

        if (!TextUtils.isEmpty(baseUrl)) {
            Call<JsonObject> model = getBuilder(baseUrl)
                    .create(UtilManager.class)
                    .getAverageFee(UtilManager.ETH_AVERAGE_FEE_URL);
            if (model != null) {
                model.enqueue(callback);
            }
        }
    }

    /**
     * Sends hex to the proxy module's eth_sendRawTransaction with apikey, both as query parameters
     * of a GET request.
     */
    public void sendRawTransaction(String baseUrl, String hex, String apikey, Callback<JsonObject> callback) {
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = getUrl(false);
        }

        if (!TextUtils.isEmpty(baseUrl)) {
            Call<JsonObject> model = getBuilder(baseUrl)
                    .create(EtherscanManager.class)
                    .sendRawTransaction("proxy", "eth_sendRawTransaction", hex, apikey);
            if (model != null) {
                model.enqueue(callback);
            }
        }
    }
}
