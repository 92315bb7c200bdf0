/*
 * Message tag bytes that identify each command in the framed protocol; each value appears in
 * WCoreInterface's TAGS table, and MCU_OTA_UPDATE is the tag put on every firmware chunk group.
 */
package com.melvirix.sdk.common.api;

public class CommonTag {

    public static final byte GET_DEVICE_VERSION = 0x02;
    public static final byte FACTORY_RESET_REQUEST = 0x04;
    public static final byte FACTORY_RESET_CONFIRM = 0x05;

    public static final byte START_APDU = 0x2A;
    public static final byte SEND_APDU = 0x22;
    public static final byte RECEIVE_APDU = 0x23;
    public static final byte END_APDU = 0x2B;
    public static final byte CANCEL_APDU = 0x2C;

    public static final byte UPDATE_DEVICE_NAME = 0x03;
    public static final byte BATTERY_STATE = 0x01;

    public static final byte BLE_OTA_UPDATE = (byte)0xFE;
    public static final byte MCU_OTA_UPDATE = 0x71;
}
