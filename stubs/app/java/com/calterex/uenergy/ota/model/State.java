// Stand-in for the vendor's CSR uEnergy OTA library (its State): the connection, OTA and CS block read states.
package com.calterex.uenergy.ota.model;

/**
 * The states of the one OTA update running, kept statically as the library kept them.
 */
public class State {

    public enum ConnectionState {
        STATE_DISCONNECTED, STATE_CONNECTED, STATE_INVALID
    }

    public enum OtaState {
        STATE_OTA_IDLE,
        STATE_OTA_REFRESH_ATTRIBUTES,
        STATE_OTA_READ_CS_BLOCK,
        STATE_OTA_INIT_READ_BT_ADDRESS,
        STATE_OTA_INIT_READ_XTAL_TRIM,
        STATE_OTA_INIT_READ_IDENTITY_ROOT,
        STATE_OTA_INIT_READ_ENCRYPTION_ROOT,
        STATE_OTA_INIT_READ_CHALLENGE,
        STATE_OTA_WRITE_RESPONSE,
        STATE_OTA_SET_MODE,
        STATE_OTA_RECONNECT_GATT,
        STATE_OTA_SET_CURRENT_APP,
        STATE_OTA_SET_TRANSFER_CTRL,
        STATE_OTA_PAUSE_DATA_TRANSFER,
        STATE_OTA_ABORT_DATA_TRANSFER,
        STATE_OTA_SET_TRANSFER_COMPLETE
    }

    /** The parts of the CS block, read in this order; valueOf() is the CS key id of the part (0 for the build id). */
    public enum ReadCsBlockState {
        READ_CS_BLOCK_BUILD_ID(0),
        READ_CS_BLOCK_BT_ADDRESS(1),
        READ_CS_BLOCK_XLST(2),
        READ_CS_BLOCK_IDENTITY_ROOT(17),
        READ_CS_BLOCK_ENCRYPTION_ROOT(18);

        private final int mCsKeyId;

        ReadCsBlockState(int csKeyId) {
            mCsKeyId = csKeyId;
        }

        public int valueOf() {
            return mCsKeyId;
        }
    }

    private static volatile ConnectionState sState = ConnectionState.STATE_DISCONNECTED;
    private static volatile OtaState sOtaState = OtaState.STATE_OTA_IDLE;
    /** null once every part has been read. */
    private static volatile ReadCsBlockState sReadCsBlockState = ReadCsBlockState.READ_CS_BLOCK_BUILD_ID;

    public static void setState(ConnectionState state) {
        sState = state;
    }

    public static void setOtaState(OtaState state) {
        sOtaState = state;
    }

    public static OtaState getOtaState() {
        return sOtaState;
    }

    public static ReadCsBlockState getReadCsBlockState() {
        return sReadCsBlockState;
    }

    static void setReadCsBlockState(ReadCsBlockState state) {
        sReadCsBlockState = state;
    }
}
