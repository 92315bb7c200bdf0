package com.melvirix.blockchain.bitcoin;

import com.google.gson.o;

import e.b.a_2;
import e.b.f_2;
import e.b.k;
import e.b.s;
import e.b.t;
import e.b.x;
import e.b_2;

import okhttp3.ad;

/**
 * Default endpoints for non-BitcoinCash requests when mIsSub is false.
 */
public interface BlockCypherManager {

	@f_2(a = "addrs/{address}/balance")
	b_2<o> getBalance(@s(a = "address") String address);

	/**
	 * The body is {"tx": hex}. BitcoinApi passes its script argument as token.
	 */
	@k(a = "Content-Type: application/json")
	@e.b.o(a = "txs/push")
	b_2<o> sendCurrencyBlockCypher(@a_2 ad data, @t(a = "token") String token
	);

	/**
	 * BitcoinApi always passes true for unspentOnly.
	 */
	@f_2(a = "addrs/{address}")
	b_2<o> getUnSpent(@s(a = "address") String address, @t(a = "unspentOnly") boolean unspentOnly);

	@k(a = "Content-Type: application/json")
	@f_2(a = "addrs/{address}/full?limit=20")
	b_2<o> getTransactionList(@s(a = "address") String address);

	@k(a = "Content-Type: application/json")
	@e.b.o(a = "txs/new")
	b_2<o> getSigHash(@a_2 ad data);

	@k(a = "Content-Type: application/json")
	@f_2()
	b_2<o> getAverageFee(@x String Url);

}
