package com.melvirix.blockchain.common.util.cashaddr;

/**
 * The Bitcoin Cash network an address belongs to, with its cash-address prefix and the version
 * bytes of its legacy P2PKH and P2SH addresses.
 */
public enum MoneyNetwork {
    MAIN("bitcoincash", (byte) 0x00, (byte) 0x05);

    private final String prefix;
    private final byte p2pkh;
    private final byte p2sh;

    MoneyNetwork(String prefix, byte p2pkh, byte p2sh) {
        this.prefix = prefix;
        this.p2pkh = p2pkh;
        this.p2sh = p2sh;
    }

    String getPrefix() {
        return prefix;
    }

    byte getP2pkh() {
        return p2pkh;
    }

    byte getP2sh() {
        return p2sh;
    }
}
