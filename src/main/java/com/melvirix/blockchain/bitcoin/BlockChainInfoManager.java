package com.melvirix.blockchain.bitcoin;

import com.google.gson.o;

import e.b.f_2;
import e.b.k;
import e.b.s;
import e.b.t;
import e.b_2;

/**
 * Used for non-BitcoinCash requests when mIsSub is true. Balance and unspent take the address as
 * the active value.
 */
public interface BlockChainInfoManager {

	@k(a = "Content-Type: application/json")
	@f_2(a = "balance")
	b_2<o> getBalance(@t(a = "active") String active);

	@k(a = "Content-Type: application/json")
	@e.b.o(a = "unspent")
	b_2<o> getUnSpent(@t(a = "active") String active);

	@k(a = "Content-Type: application/json")
	@f_2(a = "rawaddr/{address}?limit=20")
	b_2<o> getTransactionList(@s(a = "address") String address);

	/**
	 * Takes the raw hex from BtcTransactionMsg.encode.
	 */
	@e.b.o(a = "pushtx")
	b_2<String> sendCurrencyBlockChainInfo(@t(a = "tx") String tx);

}
