package com.melvirix.blockchain.common;

import com.google.gson.o;

import e.b.f_2;
import e.b.x;
import e.b_2;

public interface UtilManager {

    String ETH_AVERAGE_FEE_URL = "https://www.etherchain.org/api/gasPriceOracle";

    /**
     * The URL is given on each call; ETH_AVERAGE_FEE_URL is one such value.
     */
    @f_2
    b_2<o> getAverageFee(@x String url);
}
