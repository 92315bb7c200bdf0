/*
 * Pairs a one-byte chain id with a network name used to build BlockCypher and other service paths.
 */
package com.melvirix.blockchain.bitcoin.enums;

public enum ChainId {
    ChainIdMain((byte)(1), "main"),
    ChainIdTest((byte)(2), "test3"),

    ;

    byte ChainId;
    String Url;

    ChainId(byte chainId, String url) {
        ChainId = chainId;
        Url = url;
    }

    public byte getId() {
        return ChainId;
    }

    public String getUrl() {
        // With no arguments, format returns the stored name as is, for example test3, as long as
        // it holds no % sign.
        return String.format(Url);
    }

    public String getBlockCypherUrl() {
        return String.format("api.blockcypher.com/v1/btc/%s/", Url);
    }

    public String getBlockChainInfo() {
        return "blockchain.info/";
    }
}
