package com.melvirix.blockchain.bitcoin;

import com.google.gson.i;
import com.google.gson.o;

import e.b.a_2;
import e.b.f_2;
import e.b.k;
import e.b.s;
import e.b.x;
import e.b_2;

import okhttp3.ad;

/**
 * Bitcoin Cash endpoints, used by BitcoinApi only when mBIP44Version is BitcoinCash. The paths are
 * relative to the url passed to BitcoinApi.
 */
public interface BitBoxManager {

	@k(a = "Content-Type: application/json")
	@f_2(a = "address/details/{address}")
	b_2<o> getBalance(@s(a = "address") String address);

	@k(a = "Content-Type: application/json")
	@f_2(a = "address/utxo/{address}")
	b_2<o> getUnSpent(@s(a = "address") String address);

	@k(a = "Content-Type: application/json")
	@f_2(a = "address/transactions/{address}")
	b_2<o> getTransactionList(@s(a = "address") String address);

	@k(a = "Content-Type: application/json")
	@f_2()
	b_2<o> getAverageFee(@x String Url);

	/**
	 * The body is built in sendCurrencyBitBox as {"hexes":[txHex]}.
	 */
	@k(a = "Content-Type: application/json")
	@e.b.o(a = "rawtransactions/sendRawTransaction")
	b_2<i> sendCurrencyBitBox(@a_2 ad data);

}
