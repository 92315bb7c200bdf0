package com.melvirix.blockchain.bitcoin;

import android.content.Context;
import android.text.TextUtils;

import com.melvirix.blockchain.bitcoin.derivate.BtcTransactionMsg;
import com.melvirix.blockchain.bitcoin.enums.BIP44Version;
import com.melvirix.blockchain.common.data.bitcoindata.TxJson;
import com.melvirix.blockchain.common.util.Util;
import com.google.gson.f_2;
import com.google.gson.g;
import com.google.gson.i;
import com.google.gson.o;

import e.a.a.a_2;
import e.b_2;
import e.d_2;
import e.n;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.ad;
import okhttp3.x;
import okhttp3.z;

/**
 * Bitcoin Rest API Retrofit
 *
 */
public class BitcoinApi {

	public static final String HTTPS = "https";

	public static final String TAG = "BitcoinApi";

	protected boolean mIsSub = false;

	public Context mContext;

	public BIP44Version mBIP44Version;

	public BtcTransactionMsg mBtcTransactionMsg;

	/**
	 * Only this constructor sets mBIP44Version, which getUrl and every BitcoinCash check read.
	 */
	public BitcoinApi(Context context, BIP44Version bip44Version) {

		mContext = context;

		mBIP44Version = bip44Version;

		mBtcTransactionMsg = new BtcTransactionMsg();
	}

	public BitcoinApi(Context context, boolean isTest) {

		mContext = context;

		mBtcTransactionMsg = new BtcTransactionMsg();

	}

	public BitcoinApi(Context context, boolean isTest, String name) {

		mContext = context;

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

			URL url = new URL(HTTPS, mBIP44Version.getUrl(), "");

			finalUrl = url.toString();
		}
		catch (MalformedURLException e) {
			return null;
		}

		return finalUrl;
	}

	/**
	 * Retrofit Builder
	 * @param urlApi
	 */
	private n getBuilder(String urlApi) {

		f_2 gson = new g()
				.d()
				.c()
				.a(1)
				.f()
				.a(1.0d)
				.j();

		int timeOut = 15;

		// A new client is built for every request, with two 15-second timeouts and one 20-second
		// timeout.
		z.a_2 client = new z.a_2();

		client.a(timeOut, TimeUnit.SECONDS)
				.b(timeOut, TimeUnit.SECONDS)
				.c(timeOut + 5, TimeUnit.SECONDS);

		z cliet = client.c();

		return new n.a_2()
				.a(urlApi)
				.a(a_2.a(gson))
				.a(cliet)
				.c();

	}

	/**
	 * Get Balance
	 * @param url
	 * @param address
	 * @param callback
	 */
	public void getBalance(String url, String address, d_2<o> callback) {

		// If url is empty, fall back to getUrl. If it is still empty, return without ever invoking
		// callback; every request method here follows this rule.
		if (TextUtils.isEmpty(url)) {
			url = getUrl(mIsSub);
		}

		if (TextUtils.isEmpty(url)) {
			return;
		}

		b_2<o> call;

		// BitcoinCash always goes to BitBox. Otherwise mIsSub picks BlockChainInfo over
		// BlockCypher.
		if (mBIP44Version == BIP44Version.BitcoinCash) {

			BitBoxManager apiManager = getBuilder(url).a(BitBoxManager.class);

			Util.Log(apiManager.getBalance(address).f().a().toString());

			call = apiManager.getBalance(address);
		}
		else {

			if (!mIsSub) {

				BlockCypherManager apiManager = getBuilder(url).a(BlockCypherManager.class);

				Util.Log(apiManager.getBalance(address).f().a().toString());

				call = apiManager.getBalance(address);
			}
			else {

				BlockChainInfoManager apiManager = getBuilder(url).a(BlockChainInfoManager.class);

				Util.Log(apiManager.getBalance(address).f().a().toString());

				call = apiManager.getBalance(address);
			}
		}
		
		if(call != null) {
			call.a(callback);
		}
			
	}

	/**
	 * Get Transaction List
	 * @param url
	 * @param address
	 * @param callback
	 */
	public void getTransactionList(String url, String address, d_2<o> callback) {

		if (TextUtils.isEmpty(url)) {
			url = getUrl(mIsSub);
		}

		if(TextUtils.isEmpty(url)) {
			return;
		}

		b_2<o> call;

		if (mBIP44Version == BIP44Version.BitcoinCash) {

			BitBoxManager apiManager = getBuilder(url).a(BitBoxManager.class);

			call = apiManager.getTransactionList(address);

		}
		else {

			if (!mIsSub) {

				BlockCypherManager apiManager = getBuilder(url).a(BlockCypherManager.class);

				call = apiManager.getTransactionList(address);
			}
			else {

				BlockChainInfoManager apiManager = getBuilder(url).a(BlockChainInfoManager.class);

				call = apiManager.getTransactionList(address);
			}
		}
		if(call != null) {
			call.a(callback);
		}
	}

	/**
	 * Get Tx HexData
	 * @param url
	 * @param toSign
	 * @param callback
	 */
	public void getSigHash(String url, String toSign, d_2<o> callback) {

		if (TextUtils.isEmpty(url)) {
			// This always uses BlockCypher, whatever mIsSub or mBIP44Version is. toSign is posted
			// unchanged as the JSON body.
			url = getUrl();
		}

		if(TextUtils.isEmpty(url)) {
			return;
		}

		java.lang.String data = toSign;

		BlockCypherManager apiManager = getBuilder(url).a(BlockCypherManager.class);

		b_2<o> call = apiManager.getSigHash(ad.a(x.b("application/json"), data));

		if(call != null) {
			call.a(callback);
		}
	}

	/**
	 * Send Tx BlockCypher
	 * @param url
	 * @param script
	 * @param pubKey
	 * @param txJson
	 * @param callback
	 */
	public void sendCurrencyBlockCypher(String url, String script, TxJson txJson, ArrayList<String> pubKey, String script2, d_2<o> callback) {

		// Encoded with SIGHASH_ALL. script2 is the input script written after each signature,
		// while script is sent as the token query value.
		String txHex = mBtcTransactionMsg.encode(txJson, pubKey, script2);

		if (TextUtils.isEmpty(url)) {
			url = getUrl();
		}

		if(TextUtils.isEmpty(url)) {
			return;
		}

		BlockCypherManager apiManager = getBuilder(url).a(BlockCypherManager.class);

		o jsonBody = new o();
		jsonBody.a("tx", txHex);

		java.lang.String data = jsonBody.toString();

		b_2<o> call = apiManager.sendCurrencyBlockCypher(ad.a(x.b("application/json"), data), script);

		if(call != null) {
			call.a(callback);
		}
	}

	/**
	 * Send Tx BlockChainInfo
	 * @param url
	 * @param script
	 * @param pubKey
	 * @param txJson
	 * @param callback
	 */
	public void sendCurrencyBlockChainInfo(String url, String script, TxJson txJson, ArrayList<String> pubKey, String script2, d_2<String> callback) {

		String txHex = mBtcTransactionMsg.encode(txJson, pubKey, script2);

		if (TextUtils.isEmpty(url)) {
			url = getUrl(mIsSub);
		}

		if(TextUtils.isEmpty(url)) {
			return;
		}

		BlockChainInfoManager apiManager = getBuilder(url).a(BlockChainInfoManager.class);

		Util.Log(apiManager.sendCurrencyBlockChainInfo(txHex).f().a().toString());

		b_2<String> call = apiManager.sendCurrencyBlockChainInfo(txHex);

		if(call != null) {
			call.a(callback);
		}

	}

	/**
	 * Send Tx BitBox Node
	 * @param url
	 * @param script
	 * @param pubKey
	 * @param txJson
	 * @param callback
	 */
	public void sendCurrencyBitBox(String url, String script, TxJson txJson, ArrayList<String> pubKey, String script2, final d_2<i> callback) {

		// Bitcoin Cash signatures carry the fork id: 0x40 | 0x01 = 0x41, appended as "41" after
		// each signature.
		int forkId = BtcTransactionMsg.SIGHASH_FORK_ID | BtcTransactionMsg.SIGHASH_ALL; // ForkId + SigHashAll

		String txHex = mBtcTransactionMsg.encode(txJson, pubKey, script2, forkId);

		if (TextUtils.isEmpty(url)) {
			url = getUrl();
		}

		if(TextUtils.isEmpty(url)) {
			return;
		}

		BitBoxManager apiManager = getBuilder(url).a(BitBoxManager.class);

		o jsonBody = new o();
		i jsonArray = new i();
		jsonArray.a(txHex);
		// The transaction goes out as a one-element "hexes" array.
		jsonBody.a("hexes", jsonArray);

		Util.Log(jsonBody.toString());

		java.lang.String data = jsonBody.toString();

		b_2<i> call = apiManager.sendCurrencyBitBox(ad.a(x.b("application/json"), data));

		if(call != null) {
			call.a(callback);
		}
	}

	/**
	 * Get UnSpent
	 * @param url
	 * @param address
	 * @param callback
	 */
	public void getUnSpent(String url, String address, d_2<o> callback) {

		if (TextUtils.isEmpty(url)) {
			url = getUrl(mIsSub);
		}

		if(TextUtils.isEmpty(url)) {
			return;
		}

		b_2<o> call;

		if (mBIP44Version == BIP44Version.BitcoinCash) {

			BitBoxManager apiManager = getBuilder(url).a(BitBoxManager.class);

			call = apiManager.getUnSpent(address);

		}
		else {

			if (!mIsSub) {

				BlockCypherManager apiManager = getBuilder(url).a(BlockCypherManager.class);

				// true restricts the BlockCypher reply to unspent outputs.
				call = apiManager.getUnSpent(address, true);
			}
			else {

				BlockChainInfoManager apiManager = getBuilder(url).a(BlockChainInfoManager.class);

				Util.Log(apiManager.getUnSpent(address).f().a().toString());

				call = apiManager.getUnSpent(address);
			}
		}

		if(call != null) {
			call.a(callback);
		}
	}

	/**
	 * Get Average Fee
	 * @param url
	 * @param callback
	 */
	public void getAverageFee(String url, d_2<o> callback) {

		if (TextUtils.isEmpty(url)) {
			url = getUrl();
		}

		if(TextUtils.isEmpty(url)) {
			return;
		}

		b_2<o> call;

		// For BitcoinCash the fee data comes from the fixed blockchair address, not from url.
		if (mBIP44Version == BIP44Version.BitcoinCash) {

			BitBoxManager apiManager = getBuilder(url).a(BitBoxManager.class);

			call = apiManager.getAverageFee(getBitBoxTransactionsUrl());

		}
		else {

			BlockCypherManager apiManager = getBuilder(url).a(BlockCypherManager.class);

			// This passes the base URL from getUrl, not the url argument.
			call = apiManager.getAverageFee(getUrl());
		}

		if(call != null) {
			call.a(callback);
		}
	}

	/**
	 * A fixed address that asks for at most 100 Bitcoin Cash transactions. It does not depend on
	 * url or mBIP44Version.
	 */
	private String getBitBoxTransactionsUrl() {
		return "https://api.blockchair.com/bitcoin-cash/transactions?limit=100";
	}

}
