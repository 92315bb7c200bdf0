/*
 * Sends asynchronous REST requests for one Bitcoin-style chain to one of three back ends. Each
 * public method takes the caller's URL or one built from mBIP44Version, builds a fresh Retrofit
 * client on it and enqueues the call, so the result arrives on the given callback. For the
 * balance, history and unspent reads, BitcoinCash goes to BitBoxManager and other versions go to
 * BlockCypherManager, or to BlockChainInfoManager when mIsSub is true. The send methods first
 * serialize the signed transaction with the shared BtcTransactionMsg and then post the hex.
 */
package com.melvirix.blockchain.bitcoin;

import android.content.Context;
import android.text.TextUtils;

import com.melvirix.blockchain.bitcoin.derivate.BtcTransactionMsg;
import com.melvirix.blockchain.bitcoin.enums.BIP44Version;
import com.melvirix.blockchain.common.data.bitcoindata.TxJson;
import com.melvirix.blockchain.common.util.ServerRedirect;
import com.melvirix.blockchain.common.util.Util;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

/**
 * Bitcoin Rest API Retrofit
 *
 */
public class BitcoinApi {

	public static final String HTTPS = "https";

	public static final String TAG = "BitcoinApi";

	/**
	 * Picks BlockChainInfoManager over BlockCypherManager for non-Cash reads, and is passed to
	 * getUrl(boolean); false by default and never assigned in this class.
	 */
	protected boolean mIsSub = false;

	public Context mContext;

	public BIP44Version mBIP44Version;

	/**
	 * Shared encoder for the three send methods; its header fields are fixed when it is built, so
	 * one instance serves every call.
	 */
	public BtcTransactionMsg mBtcTransactionMsg;

	/**
	 * Sets mBIP44Version, which getUrl and every BitcoinCash check read. The boolean-flag
	 * constructors take Bitcoin test or main.
	 */
	public BitcoinApi(Context context, BIP44Version bip44Version) {

		mContext = context;

		mBIP44Version = bip44Version;

		mBtcTransactionMsg = new BtcTransactionMsg();
	}

	/**
	 * True selects BitcoinTest, otherwise BitcoinMain; Bitcoin Cash can only be chosen through the
	 * BIP44Version constructor.
	 */
	public BitcoinApi(Context context, boolean isTest) {

		mContext = context;

		mBIP44Version = isTest ? BIP44Version.BitcoinTest : BIP44Version.BitcoinMain;

		mBtcTransactionMsg = new BtcTransactionMsg();

	}

	/**
	 * Same setup as the two-argument flag constructor.
	 */
	public BitcoinApi(Context context, boolean isTest, String name) {

		mContext = context;

		mBIP44Version = isTest ? BIP44Version.BitcoinTest : BIP44Version.BitcoinMain;

		mBtcTransactionMsg = new BtcTransactionMsg();
	}

	/**
	 * getUrl
	 */
	private String getUrl() {
		return getUrl(false);
	}

	/**
	 * getUrl
	 **/
	private String getUrl(boolean isTest) {

		String finalUrl = null;

		try {

			// Puts the scheme in front of the host string from mBIP44Version; building a URL
			// checks that the string parses, and a parse failure gives null.
			URL url = new URL(HTTPS + "://" + mBIP44Version.getUrl());

			finalUrl = url.toString();
		}
		catch (MalformedURLException e) {
			// Each public method that falls back to getUrl returns on null or empty before
			// building a request, so its callback is then never invoked.
			return null;
		}

		return finalUrl;
	}

	/**
	 * Retrofit Builder
	 * @param urlApi
	 */
	private Retrofit getBuilder(String urlApi) {

		// Converter Gson that parses each response body into the JsonObject or JsonArray the
		// endpoint declares; request bodies here are prebuilt RequestBody strings.
		Gson gson = new GsonBuilder()
				.enableComplexMapKeySerialization()
				.serializeNulls()
				.setDateFormat(DateFormat.LONG)
				.setPrettyPrinting()
				.setVersion(1.0d)
				.create();

		int timeOut = 15;

		// ServerRedirect.apply runs first, so the timeouts below are set on the builder it
		// returns.
		OkHttpClient.Builder client = ServerRedirect.apply(new OkHttpClient.Builder());

		// 15 s to connect and read, 20 s to write.
		client.connectTimeout(timeOut, TimeUnit.SECONDS)
				.readTimeout(timeOut, TimeUnit.SECONDS)
				.writeTimeout(timeOut + 5, TimeUnit.SECONDS);

		// Retrofit rejects a base URL whose path does not end in '/', so any url reaching here
		// must end in one.
		return new Retrofit.Builder()
				.baseUrl(urlApi)
				.addConverterFactory(GsonConverterFactory.create(gson))
				.client(client.build())
				.build();

	}

	/**
	 * Get Balance
	 * @param url
	 * @param address
	 * @param callback
	 */
	public void getBalance(String url, String address, Callback<JsonObject> callback) {

		// TextUtils.isEmpty is true for null as well as "", so both fall back to the chain's
		// default host.
		if (TextUtils.isEmpty(url)) {
			url = getUrl(mIsSub);
		}

		if (TextUtils.isEmpty(url)) {
			return;
		}

		Call<JsonObject> call;

		// BitcoinCash uses the BitBox path; otherwise mIsSub picks BlockChainInfo (true) or
		// BlockCypher (false), each with its own URL layout for the address.
		if (mBIP44Version == BIP44Version.BitcoinCash) {

			BitBoxManager apiManager = getBuilder(url).create(BitBoxManager.class);

			// Builds a separate Call only to log its URL; a Retrofit Call can run once, and the
			// one that is enqueued is made on the next line.
			Util.Log(apiManager.getBalance(address).request().url().toString());

			call = apiManager.getBalance(address);
		}
		else {

			if (!mIsSub) {

				BlockCypherManager apiManager = getBuilder(url).create(BlockCypherManager.class);

				Util.Log(apiManager.getBalance(address).request().url().toString());

				call = apiManager.getBalance(address);
			}
			else {

				// BlockChainInfo takes the address as the "active" query value instead of a path
				// segment.
				BlockChainInfoManager apiManager = getBuilder(url).create(BlockChainInfoManager.class);

				Util.Log(apiManager.getBalance(address).request().url().toString());

				call = apiManager.getBalance(address);
			}
		}
		
		if(call != null) {
			// enqueue runs the request off the calling thread; on Android, Retrofit delivers the
			// callback on the main thread.
			call.enqueue(callback);
		}
			
	}

	/**
	 * Get Transaction List
	 * @param url
	 * @param address
	 * @param callback
	 */
	public void getTransactionList(String url, String address, Callback<JsonObject> callback) {

		if (TextUtils.isEmpty(url)) {
			// Same routing as getBalance; both the BlockCypher and BlockChainInfo history
			// endpoints fix the page size at 20 in their paths.
			url = getUrl(mIsSub);
		}

		if(TextUtils.isEmpty(url)) {
			return;
		}

		Call<JsonObject> call;

		if (mBIP44Version == BIP44Version.BitcoinCash) {

			BitBoxManager apiManager = getBuilder(url).create(BitBoxManager.class);

			call = apiManager.getTransactionList(address);

		}
		else {

			if (!mIsSub) {

				BlockCypherManager apiManager = getBuilder(url).create(BlockCypherManager.class);

				call = apiManager.getTransactionList(address);
			}
			else {

				BlockChainInfoManager apiManager = getBuilder(url).create(BlockChainInfoManager.class);

				call = apiManager.getTransactionList(address);
			}
		}
		if(call != null) {
			call.enqueue(callback);
		}
	}

	/**
	 * Get Tx HexData
	 * @param url
	 * @param toSign
	 * @param callback
	 */
	public void getSigHash(String url, String toSign, Callback<JsonObject> callback) {

		if (TextUtils.isEmpty(url)) {
			url = getUrl();
		}

		if(TextUtils.isEmpty(url)) {
			return;
		}

		// Always BlockCypher, whatever the chain or mIsSub.
		BlockCypherManager apiManager = getBuilder(url).create(BlockCypherManager.class);

		// toSign goes out unchanged as the JSON body of txs/new.
		Call<JsonObject> call = apiManager.getSigHash(RequestBody.create(MediaType.parse("application/json"), toSign));

		if(call != null) {
			call.enqueue(callback);
		}
	}

	/**
	 * Send Tx BlockCypher
	 * @param url
	 * @param token
	 * @param signatures
	 * @param txJson
	 * @param callback
	 */
	public void sendCurrencyBlockCypher(String url, String token, TxJson txJson, ArrayList<String> signatures, String childKey, Callback<JsonObject> callback) {

		// Encoded with SIGHASH_ALL. childKey is the input script written after each signature,
		// while token goes out as the token query value.
		String txHex = mBtcTransactionMsg.encode(txJson, signatures, childKey);

		if (TextUtils.isEmpty(url)) {
			url = getUrl();
		}

		if(TextUtils.isEmpty(url)) {
			return;
		}

		BlockCypherManager apiManager = getBuilder(url).create(BlockCypherManager.class);

		JsonObject jsonBody = new JsonObject();
		// Body is a one-field object, e.g. {"tx":"01000000..."}, since every encoded transaction
		// starts with the version field.
		jsonBody.addProperty("tx", txHex);

		Call<JsonObject> call = apiManager.sendCurrencyBlockCypher(RequestBody.create(MediaType.parse("application/json"), jsonBody.toString()), token);

		if(call != null) {
			call.enqueue(callback);
		}
	}

	/**
	 * Send Tx BlockChainInfo
	 * @param url
	 * @param token
	 * @param signatures
	 * @param txJson
	 * @param callback
	 */
	public void sendCurrencyBlockChainInfo(String url, String token, TxJson txJson, ArrayList<String> signatures, String childKey, Callback<String> callback) {

		// Encoded with SIGHASH_ALL like the BlockCypher send, but the hex then travels as the tx
		// query value, not in a body.
		String txHex = mBtcTransactionMsg.encode(txJson, signatures, childKey);

		if (TextUtils.isEmpty(url)) {
			url = getUrl(mIsSub);
		}

		if(TextUtils.isEmpty(url)) {
			return;
		}

		BlockChainInfoManager apiManager = getBuilder(url).create(BlockChainInfoManager.class);

		Util.Log(apiManager.sendCurrencyBlockChainInfo(txHex).request().url().toString());

		Call<String> call = apiManager.sendCurrencyBlockChainInfo(txHex);

		if(call != null) {
			call.enqueue(callback);
		}

	}

	/**
	 * Send Tx BitBox Node
	 * @param url
	 * @param token
	 * @param signatures
	 * @param txJson
	 * @param callback
	 */
	public void sendCurrencyBitBox(String url, String token, TxJson txJson, ArrayList<String> signatures, String childKey, final Callback<JsonArray> callback) {

		// 0x40 | 0x01 = 0x41, so each signature is followed by the byte 41 instead of 01.
		int forkId = BtcTransactionMsg.SIGHASH_FORK_ID | BtcTransactionMsg.SIGHASH_ALL; // ForkId + SigHashAll

		String txHex = mBtcTransactionMsg.encode(txJson, signatures, childKey, forkId);

		if (TextUtils.isEmpty(url)) {
			url = getUrl();
		}

		if(TextUtils.isEmpty(url)) {
			return;
		}

		BitBoxManager apiManager = getBuilder(url).create(BitBoxManager.class);

		JsonObject jsonBody = new JsonObject();
		JsonArray jsonArray = new JsonArray();
		jsonArray.add(txHex);
		// Body shape is {"hexes":["<txHex>"]}, a list holding just this one transaction.
		jsonBody.add("hexes", jsonArray);

		Util.Log(jsonBody.toString());

		Call<JsonArray> call = apiManager.sendCurrencyBitBox(RequestBody.create(MediaType.parse("application/json"), jsonBody.toString()));

		if(call != null) {
			call.enqueue(callback);
		}
	}

	/**
	 * Get UnSpent
	 * @param url
	 * @param address
	 * @param callback
	 */
	public void getUnSpent(String url, String address, Callback<JsonObject> callback) {

		if (TextUtils.isEmpty(url)) {
			url = getUrl(mIsSub);
		}

		if(TextUtils.isEmpty(url)) {
			return;
		}

		Call<JsonObject> call;

		if (mBIP44Version == BIP44Version.BitcoinCash) {

			BitBoxManager apiManager = getBuilder(url).create(BitBoxManager.class);

			call = apiManager.getUnSpent(address);

		}
		else {

			if (!mIsSub) {

				BlockCypherManager apiManager = getBuilder(url).create(BlockCypherManager.class);

				// Sends unspentOnly=true on the query string of the same addrs/{address} resource.
				call = apiManager.getUnSpent(address, true);
			}
			else {

				BlockChainInfoManager apiManager = getBuilder(url).create(BlockChainInfoManager.class);

				Util.Log(apiManager.getUnSpent(address).request().url().toString());

				call = apiManager.getUnSpent(address);
			}
		}

		if(call != null) {
			call.enqueue(callback);
		}
	}

	/**
	 * Get Average Fee
	 * @param url
	 * @param callback
	 */
	public void getAverageFee(String url, Callback<JsonObject> callback) {

		if (TextUtils.isEmpty(url)) {
			// Uses getUrl() rather than getUrl(mIsSub), unlike the read methods above.
			url = getUrl();
		}

		if(TextUtils.isEmpty(url)) {
			return;
		}

		Call<JsonObject> call;

		if (mBIP44Version == BIP44Version.BitcoinCash) {

			BitBoxManager apiManager = getBuilder(url).create(BitBoxManager.class);

			// An @Url argument replaces the base URL, so Bitcoin Cash fees come from the fixed
			// query in getBitBoxTransactionsUrl, and url only serves as the Retrofit base.
			call = apiManager.getAverageFee(getBitBoxTransactionsUrl());

		}
		else {

			BlockCypherManager apiManager = getBuilder(url).create(BlockCypherManager.class);

			// Here the @Url value is the chain's default root from getUrl(), whatever url the
			// caller passed.
			call = apiManager.getAverageFee(getUrl());
		}

		if(call != null) {
			call.enqueue(callback);
		}
	}

	/**
	 * Fixed Bitcoin Cash transactions query capped by limit=100, read only by the BitcoinCash
	 * branch of getAverageFee.
	 */
	private String getBitBoxTransactionsUrl() {
		return "https://api.blockchair.com/bitcoin-cash/transactions?limit=100";
	}

}
