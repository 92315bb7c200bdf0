/*
 * Thin static wrappers over WCoreInterface that turn its packet objects into plain byte arrays and
 * back. Requests named by function become a list of packet byte arrays, a firmware image becomes
 * one packet list per chunk group, and received packets are passed with their count to be parsed
 * into a response string. No state is kept between calls.
 */
package com.melvirix.sdk.common.api;

import com.melvirix.sdk.core.WCoreInterface;
import com.melvirix.sdk.core.data.RawPacket;

import java.util.ArrayList;
import java.util.List;

public class CommonApi {
    public static final String TAG = "CommonApi";

    /**
     * The body's own length is passed as the native length argument; a null body throws before the
     * native call.
     */
    public static int getMaxPacketCount(byte body[]) {
        return WCoreInterface.fuzeCommanderMeasureMaxPacketCount(body, body.length);
    }

    public static List<byte[]> req(String func, String arg) {
        return convertPacketList(WCoreInterface.btsCommanderReq(func, arg));
    }

    public static String res(byte tag, RawPacket[] packets) {
        return WCoreInterface.btsCommanderRes(packets, packets.length);
    }

    private static List<byte[]> convertPacketList(ArrayList<RawPacket> list) {
        List<byte[]> result = new ArrayList<>();
        for(RawPacket pkt: list) {
            result.add(pkt.getPacket());
        }
        return result;
    }

    public static List<List<byte[]>> otaOriginalReq(byte body[]) {
        List<List<byte[]>> result = new ArrayList<>();
        ArrayList<ArrayList<RawPacket>> tempResult = WCoreInterface.btsCommanderSendOTA(body, body.length);
        // Each inner list is one framed group, kept in order so the outer index matches the
        // chunk's position in the image.
        for(ArrayList<RawPacket> array:tempResult) {
            List<byte[]> pckResult = new ArrayList<>();
            for(RawPacket pck:array) {
                pckResult.add(pck.getPacket());
            }
            result.add(pckResult);
        }

        return result;
    }

    public static String otaUpdateRes(RawPacket packets[]) {
        return WCoreInterface.btsCommanderGetWaitRes(packets, packets.length);
    }
}
