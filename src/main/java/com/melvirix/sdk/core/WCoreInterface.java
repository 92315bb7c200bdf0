package com.melvirix.sdk.core;

import com.melvirix.sdk.core.data.RawPacket;
import com.melvirix.sdk.core.data.RawResult;

import java.util.ArrayList;

/**
 * JNI bindings into the corelib native library. Each Req method returns a packet list, and each
 * Res method takes a packet array plus a count.
 */
public class WCoreInterface {

    static {
        // Runs once at class initialisation. If loading fails, the first use of this class throws
        // UnsatisfiedLinkError, and later uses throw NoClassDefFoundError.
        System.loadLibrary("corelib");
    }

    public native static void initLogger();
    /**
     * CommonApi passes the body length as pass.
     */
    public native static int fuzeCommanderMeasureMaxPacketCount(byte[] body, int pass);
    public native static ArrayList<RawPacket> fuzeCommanderGetSeidReq();
    public native static RawResult fuzeCommanderGetSeidResResultMap(RawPacket[] element, int size);
    public native static RawResult fuzeCommanderCheckResponsePacket(byte[] data, int size);

    public native static ArrayList<RawPacket> btsCommanderReq(String func, String arg);
    /**
     * size and pack_size are the number of packets in the array; the callers shown pass the
     * array's own length.
     */
    public native static String btsCommanderRes(RawPacket[] element, int size);
    public native static String btsCommanderGetWaitRes(RawPacket[] element, int size);

    public native static ArrayList<RawPacket> btsCommanderGetSignatureReq(int keyIndex, byte data[], int needCertChain);
    public native static String btsCommanderGetSignatureRes(RawPacket[] packet, int pack_size);

    public native static ArrayList<RawPacket> btsCommanderGetVersionReq();
    public native static String btsCommanderGetVersionRes(RawPacket[] packet, int pack_size);

    public native static ArrayList<RawPacket> btsCommanderFactoryResetCallReq();
    public native static String btsCommanderFactoryResetCallRes(RawPacket[] packet, int pack_size);

    public native static ArrayList<RawPacket> btsCommanderFactoryResetConfirmReq(boolean confirm);
    public native static String btsCommanderFactoryResetConfirmRes(RawPacket[] packet, int pack_size);

    public native static ArrayList<RawPacket> btsCommanderGetSignatureWithInformationReq(int keyIndex,
                                                                                        String fromAddress,
                                                                                        String toAddress,
                                                                                        byte cryptoIdentify[],
                                                                                        byte amount[]);

    public native static String btsCommanderGetSignatureWithInformationRes(RawPacket[] packet, int pack_size);

    public native static ArrayList<RawPacket> btsCommanderAddCurrencyReq(
            int currencyIndex,
            boolean calculateHash,
            int decimals,
            byte contractAddress[],
            String ticker,
            String is_token
    );

    public native static String btsCommanderAddCurrencyRes(RawPacket[] packet, int pack_size);

    public native static ArrayList<RawPacket> btsCommanderShowTransactionInformReq(
            int keyIndex,
            boolean flagForErc20,
            boolean flagKeccak256Hash,
            String toAddress);

    public native static String btsCommanderShowTransactionInformRes(RawPacket[] packet, int pack_size);

    public native static ArrayList<RawPacket> btsCommanderPutCurrencyEnabledReq(String currencyInfoWithSignature);
    public native static String btsCommanderPutCurrencyEnabledRes(RawPacket[] packet, int pack_size);

    public native static ArrayList<RawPacket> btsCommanderPutCurrencyOrderReq(String currencyOrderInfoWithSignature);
    public native static String btsCommanderPutCurrencyOrderRes(RawPacket[] packet, int pack_size);

    public native static ArrayList<RawPacket> btsCommanderAddAccountReq(
            int accIndex,
            int startAccIndex,
            int endAccIndex,
            String encData,
            String pubData,
            String symData,
            String signature);

    public native static String btsCommanderAddAccountRes(RawPacket[] packet, int pack_size);

    public native static ArrayList<RawPacket> btsCommanderPutCardNameReq(String cardNameWithSignature);
    public native static String btsCommanderPutCardNameRes(RawPacket[] packet, int pack_size);

    public native static ArrayList<RawPacket> btsCommanderPutAllAccountReq(String allAccountWithSignature);
    public native static String btsCommanderPutAllAccountRes(RawPacket[] packet, int pack_size);

    public native static ArrayList<RawPacket> btsCommanderGetBatteryStateReq();
    public native static String btsCommanderGetBatteryStateRes(RawPacket[] packet, int pack_size);

    public native static ArrayList<RawPacket> btsCommanderGetCurrencyListReq();
    public native static String btsCommanderGetCurrencyListRes(RawPacket[] packet, int pack_size);

    public native static ArrayList<RawPacket> btsCommanderMutualAuthReq(byte signedData[]);
    public native static String btsCommanderMutualAuthRes(RawPacket[] packet, int pack_size);

    /**
     * Takes a long length, unlike the int counts elsewhere, and returns the packets grouped into
     * lists. CommonApi passes body.length.
     */
    public native static ArrayList<ArrayList<RawPacket>> btsCommanderSendOTA(byte[] binaries, long length);

    public native static ArrayList<RawPacket> btsCommanderConfigurationStateReq();
    public native static String btsCommanderConfigurationStateRes(RawPacket[] packet, int pack_size);
}
