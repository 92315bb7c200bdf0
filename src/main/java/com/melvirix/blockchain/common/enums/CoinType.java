/*
 * Lists coin types, each with a fixed index and an optional key kept on the constant.
 */
package com.melvirix.blockchain.common.enums;

public enum CoinType {
	Erc20(0),
	BitCoin(1),
	Ethereum(2),
	LiteCoin(3),
	Ripple(4),
	Qtum(5),
	StarCoin(6),
	DogeCoin(7),
	Dash(8),
	BitCoinCash(9);

	private int  Index;
	private String[] Keys = null;

	private CoinType(int index)
	{
		this.Index=index;
	}

	public int getIndex(){
		return Index;
	}

	/**
	 * Each constant allocates its own array on first call and writes only its own slot at
	 * getIndex.
	 */
	public void setKey(String key)
	{
		if(Keys == null)
			Keys = new String[CoinType.values().length];

		Keys[this.getIndex()] = key;
	}

	/**
	 * Returns an empty string, never null, when no key was set.
	 */
	public String getKey()
	{
		if((Keys == null) || (Keys[this.getIndex()] == null))
			return new String("");

		return Keys[this.getIndex()];
	}
}
