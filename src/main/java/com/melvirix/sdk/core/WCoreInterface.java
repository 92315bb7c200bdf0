/*
 * Bridges Java callers to a native command library, and builds or parses frames for a handful of
 * commands directly in Java. Requests go through frame, which wraps a payload in a header and
 * check byte and cuts it into fixed-size packets. Responses are rebuilt by joining packets in
 * order and validated by start byte, declared length and check byte before the payload text is
 * returned. Firmware images are split into fixed-size chunks, each framed as its own group. FUNCS
 * and TAGS are parallel tables that must stay the same length and order.
 */
package com.melvirix.sdk.core;

import com.melvirix.sdk.common.Util;
import com.melvirix.sdk.common.api.CommonTag;
import com.melvirix.sdk.core.data.RawPacket;
import com.melvirix.sdk.core.data.RawResult;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * JNI bindings into the corelib native library. Each Req method returns a packet list, and each
 * Res method takes a packet array plus a count.
 * The corelib library is not in the project: the four methods the code calls (btsCommanderReq,
 * btsCommanderRes, fuzeCommanderMeasureMaxPacketCount, btsCommanderSendOTA) are Java here. A message
 * is 0x02 | N | TAG | LEN_hi | LEN_lo | payload[LEN] | LRC (Util.calculateLRC), sent in 20-byte
 * packets, N being the number of packets; the payload is the JSON text ("{}" for no argument).
 */
public class WCoreInterface {

    /**
     * Frames are cut every 20 bytes and the last packet holds the remainder, so a 26-byte frame
     * becomes packets of 20 and 6 bytes.
     */
    private static final int PACKET_SIZE = 20;
    /** Firmware bytes per Mcu_update group; each group's payload is offset(4) | total(4) | data. */
    private static final int OTA_CHUNK_SIZE = 1024;
    /**
     * Index-aligned with TAGS: the position of a name here picks the tag at the same position, so
     * "GetVersion" at index 1 maps to 0x02; adding or reordering entries in one table without the
     * other sends wrong tags.
     */
    private static final String[] FUNCS = {"GetBatteryStat", "GetVersion", "PutDeviceName", "DoFactoryReset",
            "ConfirmFactoryReset", "AddCurrency", "GetCurrencyList", "PutCurrencyEnable", "PutCurrencyOrder",
            "AddAccount", "PutAllAccounts", "GetSignatureWithInform", "GetSignature", "MAuth", "ConfigStat",
            "ShowTransactionInform", "StartApdu", "EndApdu", "CancelApdu", "CapduTag", "RapduTag", "Mcu_update",
            "Ble_update"};
    private static final byte[] TAGS = {0x01, 0x02, 0x03, 0x04, 0x05, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17,
            0x18, 0x19, 0x1A, 0x1B, 0x2A, 0x2B, 0x2C, 0x22, 0x23, 0x71, (byte) 0xFE};

    public native static void initLogger();
    /**
     * CommonApi passes the body's own length.
     */
    public static int fuzeCommanderMeasureMaxPacketCount(byte[] body, int length) {
        // Reads the packet count from byte 1 of a body that starts with 0x02, as an unsigned
        // value; bodies under three bytes or without the marker give 0. For {0x02, 0x03, 0x22,
        // ...} the result is 3.
        return length > 2 && body[0] == 0x02 ? body[1] & 0xFF : 0;
    }
    public native static ArrayList<RawPacket> fuzeCommanderGetSeidReq();
    public native static RawResult fuzeCommanderGetSeidResResultMap(RawPacket[] element, int size);
    public native static RawResult fuzeCommanderCheckResponsePacket(byte[] data, int size);

    public static ArrayList<RawPacket> btsCommanderReq(String func, String arg) {
        // indexOf returns -1 for a name not in FUNCS, so an unknown name throws
        // ArrayIndexOutOfBoundsException before anything is framed.
        return frame(TAGS[Arrays.asList(FUNCS).indexOf(func)], (arg == null ? "{}" : arg).getBytes(StandardCharsets.UTF_8));
    }
    public static String btsCommanderRes(RawPacket[] element, int size) {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        // Packets are appended in array order, so the caller must pass them in the order received;
        // only the first size entries are read.
        for (int i = 0; i < size; i++) message.write(element[i].getPacket(), 0, element[i].getPacket().length);
        byte[] m = message.toByteArray();
        // The whole message must equal the 5-byte header plus the payload plus the check byte:
        // with LEN 0x0002 it must be exactly 8 bytes. A mismatch is reported as a JSON object with
        // a res_code rather than thrown.
        if (m.length < 6 || m[0] != 0x02 || m.length != 6 + ((m[3] & 0xFF) << 8 | m[4] & 0xFF)) return "{\"res_code\":\"" + RawResult.RESULT_NOT_MATCH_LENGTH + "\"}";
        // The check byte covers count, tag, length and payload, the same span frame uses when it
        // stores it.
        if (Util.calculateLRC(m) != m[m.length - 1]) return "{\"res_code\":\"" + RawResult.RESULT_NOT_MATCH_CHECK_SUM + "\"}";
        // The payload begins after the five header bytes and stops before the final check byte.
        return new String(m, 5, m.length - 6, StandardCharsets.UTF_8);
    }

    /** One message split into packets: byte[2] of the first is the tag, byte[1] the packet count. */
    public static ArrayList<RawPacket> frame(byte tag, byte[] payload) {
        // The packet count is the ceiling of (payload + 6) / 20: a 30-byte payload makes a 36-byte
        // frame and (36 + 19) / 20 = 2 packets. The count is cast to one byte and the length to a
        // 16-bit short, so larger values are truncated.
        byte[] m = ByteBuffer.allocate(6 + payload.length).put((byte) 0x02).put((byte) ((payload.length + 6 + PACKET_SIZE - 1) / PACKET_SIZE))
                .put(tag).putShort((short) payload.length).put(payload).array();
        // The last slot is still zero from allocate and is filled only after the body is in place;
        // calculateLRC skips that slot, so its zero value does not enter the XOR.
        m[m.length - 1] = Util.calculateLRC(m);
        ArrayList<RawPacket> packets = new ArrayList<>();
        for (int i = 0; i < m.length; i += PACKET_SIZE) packets.add(new RawPacket(Arrays.copyOfRange(m, i, Math.min(m.length, i + PACKET_SIZE))));
        return packets;
    }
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

    public static ArrayList<ArrayList<RawPacket>> btsCommanderSendOTA(byte[] binaries, long length) {
        ArrayList<ArrayList<RawPacket>> groups = new ArrayList<>();
        // Each group carries 1024 firmware bytes except possibly the last: a 2500-byte image
        // yields groups at offsets 0, 1024 and 2048 holding 1024, 1024 and 452 bytes. A length of
        // 0 returns an empty list.
        for (int offset = 0; offset < length; offset += OTA_CHUNK_SIZE) {
            int n = (int) Math.min(OTA_CHUNK_SIZE, length - offset);
            // Offset and total are written big-endian, the ByteBuffer default. A full group has a
            // 1032-byte payload and a 1038-byte frame, sent as (1038 + 19) / 20 = 52 packets.
            groups.add(frame(CommonTag.MCU_OTA_UPDATE, ByteBuffer.allocate(8 + n).putInt(offset).putInt((int) length).put(binaries, offset, n).array()));
        }
        return groups;
    }

    public native static ArrayList<RawPacket> btsCommanderConfigurationStateReq();
    public native static String btsCommanderConfigurationStateRes(RawPacket[] packet, int pack_size);
}
