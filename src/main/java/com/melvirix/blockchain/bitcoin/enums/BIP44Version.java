/*
 * Lists the supported coin networks, each with a one-byte type id and the p2pkh and p2sh prefix
 * bytes, and maps each network to the base host and path of its REST service. getUrl sends Bitcoin
 * Cash to its own host and passes every other entry to getBlockCypherUrl, which builds the path
 * from a coin code and a main or test segment.
 */
package com.melvirix.blockchain.bitcoin.enums;

public enum BIP44Version {
    /**
     * BIP protocol version number (Mainnet).
     */
    BitcoinMain(0, 0, 5),

    /**
     * BIP protocol version number (Testnet).
     */
    BitcoinTest(1, 111, 196),

    /**
     * LITECOIN BIP44 PROTOCOL VERSION
     */
    LitecoinMain(2, 48, 5),

    /**
     * DOGECOIN BIP44 PROTOCOL VERSION
     */
    DogecoinMain(3, 30, 22),

    /**
     * DASH BIP44 PROTOCOL VERSION
     */
    DashMain(5, 76, 16),

    /**
     * BITCOIN CASH BIP44 PROTOCOL VERSION
     */
    BitcoinCash(145, 0, 5);

    byte type;
    byte p2pkh;
    byte p2sh;

    /**
     * Each int is narrowed to a byte, so values above 127 wrap: 196 is stored as -60 and 145 as
     * -111, and callers needing the unsigned value must mask with 0xFF.
     */
    BIP44Version(int type, int p2pkh, int p2sh) {
        this.type = (byte)type;
        this.p2pkh = (byte)p2pkh;
        this.p2sh = (byte)p2sh;
    }

    public byte getType() {
        return type;
    }

    public byte getP2pkh() {
        return p2pkh;
    }

    public byte getP2sh() {
        return p2sh;
    }

    public String getUrl() {
        // The six type bytes are all distinct, so comparing them works as an identity check
        // between constants.
        if (type == BitcoinCash.type) {
            return "rest.bitcoin.com/v2/";
        }

        return getBlockCypherUrl();
    }

    /**
     * BitcoinCash has no branch here and throws, which is why getUrl checks for it first; for
     * example, BitcoinTest gives api.blockcypher.com/v1/btc/test/.
     */
    public String getBlockCypherUrl() {
        String chainUrl;
        String mainType = "main";

        if (type == BitcoinMain.type) {
            chainUrl = "btc";
        } else if (type == BitcoinTest.type) {
            chainUrl = "btc";
            mainType = "test";
        } else if (type == LitecoinMain.type) {
            chainUrl = "ltc";
        } else if (type == DogecoinMain.type) {
            chainUrl = "doge";
        } else if (type == DashMain.type) {
            chainUrl = "dash";
        } else {
            throw new AssertionError("Not found BIP44Version");
        }

        return String.format("api.blockcypher.com/v1/%s/%s/", chainUrl, mainType);
    }
}
