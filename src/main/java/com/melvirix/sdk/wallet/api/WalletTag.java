/*
 * Adds wallet command tags to the tags inherited from CommonTag, and maps a tag byte to the API
 * name string used in WalletApi. Tag bytes and names are paired by hand in one switch.
 */
package com.melvirix.sdk.wallet.api;

import com.melvirix.sdk.common.api.CommonTag;

public class WalletTag extends CommonTag {

  /**
   * Each tag value must differ from every other case in getApiString, the inherited CommonTag tags
   * included; Java rejects duplicate case labels at compile time.
   */
  public static final byte CREATE_CURRENCY = 0x11;
  public static final byte UPDATE_CURRENCY_ENABLED = 0x13;
  public static final byte UPDATE_CURRENCY_ORDER = 0x14;
  public static final byte CREATE_ACCOUNT = 0x15;
  public static final byte UPDATE_ALL_ACCOUNT = 0x16;

  public static final byte GET_CURRENCY_LIST = 0x12;
  public static final byte GET_SIGNATURE_WITH_INFORMATION = 0x17;
  public static final byte GET_SIGNATURE = 0x18;

  public static final byte MUTUAL_AUTHENTICATION = 0x19;
  public static final byte CONFIGURATION_STATUS = 0x1A;
  public static final byte SHOW_TRANSACTION_INFORMATION = 0x1B;

  /**
   * Maps a tag byte to its WalletApi name.
   */
  public static String getApiString(byte key) {
    // Example: getApiString((byte) 0x17) returns "GetSignatureWithInform". An unlisted tag such as
    // 0x7F gives the same result as BATTERY_STATE, so the returned name cannot tell the two apart.
    switch (key) {
      // BLE_OTA_UPDATE, BATTERY_STATE, GET_DEVICE_VERSION, UPDATE_DEVICE_NAME,
      // FACTORY_RESET_REQUEST and MCU_OTA_UPDATE come from CommonTag.
      case BLE_OTA_UPDATE:
        return "Ble_update";
      case BATTERY_STATE:
        return "GetBatteryStat";
      case GET_DEVICE_VERSION:
        return "GetVersion";
      case UPDATE_DEVICE_NAME:
        return "PutDeviceName";
      case FACTORY_RESET_REQUEST:
        return "DoFactoryReset";
      case CREATE_CURRENCY:
        return "AddCurrency";
      case GET_CURRENCY_LIST:
        return "GetCurrencyList";
      case UPDATE_CURRENCY_ENABLED:
        return "PutCurrencyEnable";
      case UPDATE_CURRENCY_ORDER:
        return "PutCurrencyOrder";
      case CREATE_ACCOUNT:
        return "AddAccount";
      case UPDATE_ALL_ACCOUNT:
        return "PutAllAccounts";
      case GET_SIGNATURE_WITH_INFORMATION:
        return "GetSignatureWithInform";
      case GET_SIGNATURE:
        return "GetSignature";
      case MUTUAL_AUTHENTICATION:
        return "MAuth";
      case CONFIGURATION_STATUS:
        return "ConfigStat";
      case SHOW_TRANSACTION_INFORMATION:
        return "ShowTransactionInform";
      case MCU_OTA_UPDATE:
        return "Mcu_update";
      default:
        // tags without an entry fall back to the battery status name
        return "GetBatteryStat";
    }
  }
}
