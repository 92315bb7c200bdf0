/*
 * Sends block-explorer token queries and Ethereum proxy requests through Retrofit, and builds a
 * web3j client for node calls. A constructor fixes the chain (ChainIdHomestead when isMainnet,
 * otherwise ChainIdRopsten), the host web3j talks to, and the transaction message encoder for that
 * chain. Each request method takes an optional base URL and falls back to the explorer host from
 * getUrl. It then builds a fresh Retrofit instance and enqueues a single call whose outcome goes
 * to the caller's Callback.
 */
package com.melvirix.blockchain.erc20;

import android.content.Context;
import android.text.TextUtils;

import com.melvirix.blockchain.common.UtilManager;
import com.melvirix.blockchain.ethereum.EtherscanManager;
import com.melvirix.blockchain.ethereum.derivate.EthTransactionMsg;
import com.melvirix.blockchain.ethereum.enums.ChainId;
import com.melvirix.blockchain.common.util.ServerRedirect;
import com.google.gson.JsonObject;

import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

import java.net.MalformedURLException;
import java.net.URL;

import org.web3j.protocol.Web3j;
import org.web3j.protocol.Web3jFactory;
import org.web3j.protocol.http.HttpService;

@SuppressWarnings("deprecation")
public class Erc20Api {
    public static final String HTTPS = "https";
    public static final String TAG = "Erc20Api";

    /**
     * Records which host the constructors gave web3j. It is false after the two-argument
     * constructor and true after the one taking an Infura key. The request methods here do not
     * read it; with no url they always use the explorer host.
     */
    public boolean useWeb3j = true;
    public Context mContext;
    public ChainId mChainId;
    public Web3j mWeb3j;
    public EthTransactionMsg mEthTransactionMsg;


    public Erc20Api(Context context, boolean isMainnet) {
        useWeb3j = false;
        mContext = context;
        // mChainId must be assigned before getUrl runs on the next line, because getUrl reads it
        // to pick the host.
        mChainId = isMainnet ? ChainId.ChainIdHomestead : ChainId.ChainIdRopsten;

        // With useWeb3j false, getUrl(false) gives the explorer host, so this web3j client is
        // built against the explorer rather than an Infura URL.
        mWeb3j = Web3jFactory.build(new HttpService(getUrl(useWeb3j), ServerRedirect.client(), false));
        mEthTransactionMsg = new EthTransactionMsg(mChainId);
    }

    public Erc20Api(Context context, boolean isMainnet, String infuraApi) {
        useWeb3j = true;
        mContext = context;
        mChainId = isMainnet ? ChainId.ChainIdHomestead : ChainId.ChainIdRopsten;
        // The key is appended to the https Infura URL with nothing inserted between them.
        mWeb3j = Web3jFactory.build(new HttpService(getUrl(useWeb3j) + infuraApi, ServerRedirect.client(), false));
        mEthTransactionMsg = new EthTransactionMsg(mChainId);
    }

    private String getUrl(boolean useInfura) {
        URL url;
        try {
            if (useInfura) {
                url = new URL(HTTPS + "://" + mChainId.getInfuraUrl());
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

    private Retrofit getBuilder(String url) {

        // Each call gets a new Retrofit instance that parses bodies with Gson into JsonObject and
        // sends over the client from ServerRedirect.client().
        return new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(ServerRedirect.client())
                .build();
    }

    /* ------------------------ get Balance ------------------------ */
    public void getBalance(String url, String address, String contractAddress, Callback<JsonObject> callback) {
        // A null or empty url selects the explorer host. If that host cannot be built either,
        // nothing is sent and the callback is never invoked. Every request method below follows
        // the same rule.
        if (TextUtils.isEmpty(url)) url = getUrl(false);

        if (!TextUtils.isEmpty(url)) {
            Call<JsonObject> ethscanBalance = getBuilder(url).create(Erc20Manager.class)
                    .getBalance("account", "tokenbalance", contractAddress, address, "latest");

            if (ethscanBalance != null) ethscanBalance.enqueue(callback);
        }
    }

    public void getTransactionList(String url, String address, String contractAddress, String page, String offset, Callback<JsonObject> callback) {
        if (TextUtils.isEmpty(url)) url = getUrl(false);

        if (!TextUtils.isEmpty(url)) {
            // Requests token transfers of address in contractAddress, with page and offset passed
            // through as strings and sort set to desc.
            Call<JsonObject> ethscanTransaction = getBuilder(url).create(Erc20Manager.class)
                    .getTransaction("account", "tokentx", contractAddress, address, page, offset, "desc");

            if (ethscanTransaction != null) {
                ethscanTransaction.enqueue(callback);
            }
        }
    }

    /* ------------------------ send Transaction ------------------------ */
    public void getTransactionCount(String url, String address, String apiKey, Callback<JsonObject> callback ) {
        if (TextUtils.isEmpty(url)) url = getUrl(false);

        if (!TextUtils.isEmpty(url)) {
            // This call and the gas price and broadcast calls below use the EtherscanManager
            // interface with the proxy module, not Erc20Manager.
            Call<JsonObject> ethscanTransactionCount = getBuilder(url).create(EtherscanManager.class)
                    .getTransactionCount("proxy", "eth_getTransactionCount", address, "latest");

            if (ethscanTransactionCount != null) {
                ethscanTransactionCount.enqueue(callback);
            }
        }
    }

    public void getGasPrice(String url, String apiKey, Callback<JsonObject> callback ) {
        if (TextUtils.isEmpty(url)) url = getUrl(false);

        if (!TextUtils.isEmpty(url)) {
            Call<JsonObject> ethscanGasPrice = getBuilder(url).create(EtherscanManager.class)
                    .getGasPrice("proxy", "eth_gasPrice");

            if (ethscanGasPrice != null) {
                ethscanGasPrice.enqueue(callback);
            }
        }
    }

    public void getAverageFee(String url, Callback<JsonObject> callback) {
        if (TextUtils.isEmpty(url)) url = getUrl(false);

        if (!TextUtils.isEmpty(url)) {
            // The request target comes from UtilManager.ETH_AVERAGE_FEE_URL through the
            // UtilManager interface, and url serves only as the Retrofit base.
            Call<JsonObject> ethereumFee = getBuilder(url).create(UtilManager.class)
                    .getAverageFee(UtilManager.ETH_AVERAGE_FEE_URL);

            if (ethereumFee != null) {
                ethereumFee.enqueue(callback);
            }

        }

    }

    public void sendRawTransaction(String url, String rawTransaction, String apikey, Callback<JsonObject> callback) {
        if (TextUtils.isEmpty(url)) url = getUrl(false);

        if (!TextUtils.isEmpty(url)) {
            // The signed transaction travels as the hex query parameter of a GET request, together
            // with apikey.
            Call<JsonObject> ethscanSend = getBuilder(url).create(EtherscanManager.class)
                    .sendRawTransaction("proxy", "eth_sendRawTransaction", rawTransaction, apikey);

            if (ethscanSend != null) {
                ethscanSend.enqueue(callback);
            }
        }
    }
}
