/*
 * Tracks one multi-packet write and the reply to it, reporting each stage to a ManipulatorCallback
 * under one tag byte. initSend stores the packets and starts a write timer. The caller then passes
 * each confirmed packet to checkSuccessSent, which drops it from the list. Once the list is empty
 * it reports the send and either arms a response timer or reports an empty reply at once. Incoming
 * chunks go to checkSuccessReceived, which fills a ReceiveBuffer until it returns whole packets
 * and then reports the reply. Both timers post to main-looper handlers, and when one fires it
 * reports a timeout and clears the related state.
 */
package com.melvirix.sdk;

import android.os.Handler;
import android.os.Looper;

import com.melvirix.sdk.common.BLog;
import com.melvirix.sdk.core.data.RawPacket;
import com.melvirix.sdk.core.data.RawResult;
import com.melvirix.sdk.core.data.ReceiveBuffer;
import com.melvirix.sdk.wallet.api.WalletApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ManipulatorManager {
    private final String TAG = ManipulatorManager.class.getSimpleName();

    public static final String API_TYPE_EXTRA = "API_TYPE_EXTRA";

    private ReceiveBuffer mReceiveBuffer;
    /**
     * Holds the tag of the last new packet list, so a resend (newPacket false) reports under the
     * same tag.
     */
    private byte mLastSentTag;
    private byte mSentTag;
    private byte mReceivedTag;
    /**
     * Copy of the packets still waiting for confirmation; its head is compared in
     * checkSuccessSent, and it is null after resetSent.
     */
    private List<byte[]> sentPackets;

    private ManipulatorCallback mManipulatorCallback;

    /**
     * Timeouts are in milliseconds (20 s and 15 s) and are re-armed on every packet event, so they
     * limit the gap between events, not the whole exchange.
     */
    private final int RESPONSE_TIME = 20*1000;
    private final int WRITE_TIME = 15*1000;
    private boolean mHasResponse = true;
    /**
     * Both handlers use the main looper, so timeout callbacks run on the main thread.
     */
    private Handler mWriteTimeoutHandler = new Handler(Looper.getMainLooper());
    private Handler mResponseTimeoutHandler = new Handler(Looper.getMainLooper());

    public static enum API_TYPE{
        PAY,
        W,
        X;
        /**
         * valueOf throws for an unknown or null name, and that case falls back to PAY.
         */
        public static API_TYPE toEnum(String value) {
            try {
                return valueOf(value);
            } catch (Exception ex) {
                return PAY;
            }

        }
    }

    private API_TYPE mApi = API_TYPE.PAY;

    public void setApi(API_TYPE api) {
        mApi = api;
    }

    public boolean isOnlyReceiveTag(byte tag){
        return false;
    }

    /**
     * Fires when nothing is confirmed within WRITE_TIME, reports under the current tag, then
     * clears the tag to 0.
     */
    private Runnable mWriteTimeoutCallback = new Runnable() {
        @Override
        public void run() {
            if(mManipulatorCallback != null)
                mManipulatorCallback.onFailSent(mSentTag, ERROR_WRITE_TIME_OUT);
            resetSent();
            mSentTag = 0x00;
        }
    };

    /**
     * Reports the timeout under the tag the reply was awaited for, then discards any partly filled
     * buffer.
     */
    private Runnable mResponseTimeoutCallback = new Runnable() {
        @Override
        public void run() {
            mManipulatorCallback.onFailReceived(mReceivedTag, ERROR_RESPONSE_TIME_OUT, null, null);
            resetReceived();
        }
    };


    public ManipulatorManager(ManipulatorCallback callback) {
        mManipulatorCallback = callback;
    }

    public static final int ERROR_WRITE_TIME_OUT = 1;
    public static final int ERROR_RESPONSE_TIME_OUT = 2;
    public static final int ERROR_WRITE_PARSING = 3;
    public static final int ERROR_RESPONSE_PARSING = 4;
    public static final int ERROR_RECEIVE_CODE = 5;

    /**
     * The tag is taken from byte index 2 of the first packet only for a new list longer than 2
     * bytes; e.g. [0xAA,0x01,0x30,…] gives tag 0x30. A single packet with no reply expected is
     * confirmed at once.
     */
    public void initSend(List<byte[]> packets, boolean newPacket, boolean hasResponse){
        mHasResponse = hasResponse;
        mWriteTimeoutHandler.removeCallbacks(mWriteTimeoutCallback);
        mWriteTimeoutHandler.postDelayed(mWriteTimeoutCallback, WRITE_TIME);

        if(packets == null) BLog.e("Dev", "packets null");
        sentPackets = new ArrayList<>();
        sentPackets.addAll(packets);

        if(newPacket) {
            if(packets.size() > 0 && packets.get(0).length > 2) {
                mSentTag = sentPackets.get(0)[2];
                mLastSentTag = mSentTag;
            }
        } else {
            mSentTag = mLastSentTag;
        }
        if(!mHasResponse && sentPackets.size() == 1){
            checkSuccessSent(sentPackets.get(0));
        }
    }

    /**
     * Packets must be confirmed in order, since only the head is removed and only when its bytes
     * match. A call with nothing pending throws inside the try and is reported as
     * ERROR_WRITE_PARSING.
     */
    public void checkSuccessSent(byte[] packet){
        mWriteTimeoutHandler.removeCallbacks(mWriteTimeoutCallback);
        mWriteTimeoutHandler.postDelayed(mWriteTimeoutCallback, WRITE_TIME);
        try{
            if(Arrays.equals(sentPackets.get(0), packet))
                sentPackets.remove(0);
            if(sentPackets.size() == 0) {
                mManipulatorCallback.onSuccessSent(mSentTag);

                if(mHasResponse) {
                    startResponseTimeOut();
                } else {
                    // communication only send
                    mManipulatorCallback.onSuccessReceived(mSentTag, null);
                    resetReceived();
                }

                // Stops the write timer that was re-armed at the top of this call.
                resetSent();
            }
        } catch(Exception e){
            e.printStackTrace();
            resetSent();
            mManipulatorCallback.onFailSent(mSentTag, ERROR_WRITE_PARSING);
        }

    }

    private void startResponseTimeOut(){
        // The timer is armed only when no complete reply is already buffered.
        if(mReceiveBuffer == null || !mReceiveBuffer.isDone()) {
            mReceivedTag = mSentTag;
            mResponseTimeoutHandler.removeCallbacks(mResponseTimeoutCallback);
            mResponseTimeoutHandler.postDelayed(mResponseTimeoutCallback, RESPONSE_TIME);
        }
    }

    public void resetSent(){
        mWriteTimeoutHandler.removeCallbacks(mWriteTimeoutCallback);
        sentPackets = null;
    }

    /**
     * Each chunk restarts the response timer. The first chunk creates the buffer and its tag
     * replaces the sent tag. A non-null result from addPacket means the reply is complete.
     */
    public void checkSuccessReceived(byte[] packet){
        try{
            mResponseTimeoutHandler.removeCallbacks(mResponseTimeoutCallback);
            mResponseTimeoutHandler.postDelayed(mResponseTimeoutCallback, RESPONSE_TIME);

            if(mReceiveBuffer == null){
                mReceiveBuffer = new ReceiveBuffer(packet);
                mReceivedTag = mReceiveBuffer.getTag();
            }

            RawPacket[] rawPackets = mReceiveBuffer.addPacket(packet);
            if(rawPackets != null){
                synchronized (this){
                    String json = null;
                    // Defaults to OK, so PAY and X replies are reported as success with null JSON.
                    String code = RawResult.RESULT_OK;
                    switch (mApi){
                        case W:
                            json = WalletApi.convertJson(mReceivedTag, rawPackets);
                            code = RawResult.getResultCode(json);
                            break;
                        case PAY:
                            break;
                        case X:
                            break;
                    }

                    if(isSuccessCode(code)) {
                        BLog.e(TAG, "json : " + json);
                        mManipulatorCallback.onSuccessReceived(mReceivedTag, json);
                    } else {
                        // A failing code with null JSON sends no callback, but the state is still
                        // reset below.
                        if(json != null) mManipulatorCallback.onFailReceived(mReceivedTag, ERROR_RECEIVE_CODE, json, code);
                    }
                    resetReceived();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            // Any error from buffering or conversion is reported as ERROR_RESPONSE_PARSING, and
            // the partial buffer is dropped.
            mManipulatorCallback.onFailReceived(mReceivedTag, ERROR_RESPONSE_PARSING, null, null);
            resetReceived();
        }
    }

    private boolean isSuccessCode(String code){
        // Null counts as failure, and the comparison with RESULT_OK ignores case.
        if(code == null) return false;
        if(code.equalsIgnoreCase(RawResult.RESULT_OK))
            return true;

        return false;
    }


    /**
     * Dropping the buffer makes the next chunk start a new reply.
     */
    private void resetReceived(){
        mReceivedTag = 0x00;
        mReceiveBuffer = null;
        mResponseTimeoutHandler.removeCallbacks(mResponseTimeoutCallback);
    }

    /**
     * Codes outside the five constants map to an empty string.
     */
    public static String errorToString(int error){
        switch (error){
            case ERROR_WRITE_TIME_OUT:
                return "ERROR_WRITE_TIME_OUT";
            case ERROR_RESPONSE_TIME_OUT:
                return "ERROR_RESPONSE_TIME_OUT";
            case ERROR_WRITE_PARSING:
                return "ERROR_WRITE_PARSING";
            case ERROR_RESPONSE_PARSING:
                return "ERROR_RESPONSE_PARSING";
            case ERROR_RECEIVE_CODE:
                return "ERROR_RECEIVE_CODE";
        }
        return "";
    }

}
