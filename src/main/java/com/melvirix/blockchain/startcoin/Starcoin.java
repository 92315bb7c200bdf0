/*
 * Bitcoin-style API client whose constructors only pass through to BitcoinApi, plus named script
 * opcode values and a list of script types.
 */
package com.melvirix.blockchain.startcoin;

import android.content.Context;

import com.melvirix.blockchain.bitcoin.BitcoinApi;

public class Starcoin extends BitcoinApi {

    public static int ERROR_CODE_LIMIT = 429;

    public Starcoin(Context context, boolean isTest) {
        super(context, isTest);
    }

    public Starcoin(Context context, boolean isTest, String url) {
        super(context, isTest, url);
    }

    public static final int OP_DUP = 118;
    public static final int OP_HASH160 = 169;
    public static final int OP_EQUAL = 135;
    public static final int OP_EQUALVERIFY = 136;
    public static final int OP_CHECKSIG = 172;

    /**
     * Each constant carries a fixed numeric id, 1 to 5 in declaration order.
     */
    public enum ScriptType {
        P2PKH(1), P2PK(2), P2SH(3), P2WPKH(4), P2WSH(5);

        public final int id;
        ScriptType(int id) {
            this.id = id;
        }
    }

}
