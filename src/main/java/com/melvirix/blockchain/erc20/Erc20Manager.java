package com.melvirix.blockchain.erc20;

import com.google.gson.o;

import e.b.f_2;
import e.b.t;
import e.b_2;

/**
 * All operations share the /api? path and differ only by the module and action values callers
 * pass, such as account with tokenbalance or proxy with eth_sendRawTransaction.
 */
public interface Erc20Manager {
    @f_2(a = "/api?")
    b_2<o> getBalance(@t(a = "module") String module,
                      @t(a = "action") String action,
                      @t(a = "contractaddress") String contractAddress,
                      @t(a = "address") String address,
                      @t(a = "tag") String tag);

    @f_2(a = "/api?")
    b_2<o> getGasPrice(@t(a = "module") String module,
                       @t(a = "action") String action);

    /**
     * page, offset and sort are passed through as given; Erc20Api always sends desc.
     */
    @f_2(a = "/api?")
    b_2<o> getTransaction(@t(a = "module") String module,
                          @t(a = "action") String action,
                          @t(a = "contractaddress") String contractAddress,
                          @t(a = "address") String address,
                          @t(a = "page") String page,
                          @t(a = "offset") String offset,
                          @t(a = "sort") String sort);

    @f_2(a = "/api?")
    b_2<o> getTransactionCount(@t(a = "module") String module,
                               @t(a = "action") String action,
                               @t(a = "address") String address,
                               @t(a = "tag") String tag);

    @f_2(a = "/api?")
    b_2<o> sendRawTransaction(@t(a = "module") String module,
                              @t(a = "action") String action,
                              @t(a = "hex") String hex,
                              @t(a = "apikey") String apikey);
}
