/*
 * Sends over-the-air requests through WCoreInterface and reshapes the RawPacket lists that come
 * back into plain byte arrays. It also forwards collected packets for a wait result or a JSON
 * conversion, and reads a file into bytes. The string constants are API names;
 * WalletTag.getApiString returns literals equal to several of them, so a renamed constant must be
 * changed there too.
 */
package com.melvirix.sdk.wallet.api;

import com.melvirix.sdk.common.api.CommonApi;
import com.melvirix.sdk.core.WCoreInterface;
import com.melvirix.sdk.core.data.RawPacket;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WalletApi {

  private static final String TAG = WalletApi.class.getSimpleName();

  public static final String CAPDU_TAG = "CapduTag";
  public static final String RAPDU_TAG = "RapduTag";
  public static final String GET_CONFIG_STAT = "ConfigStat";
  public static final String START_APDU = "StartApdu";
  public static final String CANCEL_APDU = "CancelApdu";
  public static final String END_APDU = "EndApdu";
  public static final String GET_BATTERY_STAT = "GetBatteryStat";
  public static final String BLE_UPDATE = "Ble_update";
  public static final String MCU_UPDATE = "Mcu_update";
  public static final String GET_SEID = "GetSeid";
  public static final String GET_VERSION = "GetVersion";
  public static final String PUT_DEVICE_NAME = "PutDeviceName";
  public static final String PUT_DO_FACTORY_RESET = "DoFactoryReset";
  public static final String CONFIRM_FACTORY_RESET = "ConfirmFactoryReset";

  // Account API
  public static final String ADD_ACCOUNT = "AddAccount";
  public static final String PUT_ALL_ACCOUNTS = "PutAllAccounts";

  // Currency API
  public static final String ADD_CURRENCY = "AddCurrency";
  public static final String GET_CURRENCY_LIST = "GetCurrencyList";
  public static final String PUT_CURRENCY_ENABLE = "PutCurrencyEnable";
  public static final String PUT_CURRENCY_ORDER = "PutCurrencyOrder";

  //tx api
  public static final String GET_SIGNATURE = "GetSignature";
  public static final String GET_SIGNATURE_WITH_INFORM = "GetSignatureWithInform";
  public static final String SHOW_TRANSACTION_INFORM = "ShowTransactionInform";
  public static final String MAUTH = "MAuth";

  /**
   * Flattens every returned group into one list in order. Example: groups [[a,b],[c]] give
   * [a,b,c]. A null reqBytes throws on reqBytes.length.
   */
  public static List<byte[]> otaReq(byte[] reqBytes) {
    List<byte[]> res = new ArrayList<>();
    List<ArrayList<RawPacket>> response = WCoreInterface.btsCommanderSendOTA(reqBytes, reqBytes.length);
    for (ArrayList<RawPacket> list : response) {
      Iterator<RawPacket> iterator = list.iterator();
      while (iterator.hasNext()) {
        res.add(iterator.next().getPacket());
      }
    }
    return res;
  }

  /**
   * Keeps the grouping. Example: groups [[a,b],[c]] give [[a,b],[c]], with each inner list built
   * by convertPacketList.
   */
  public static List<List<byte[]>> otaOriginalReq(byte[] reqBytes) {
    List<List<byte[]>> res = new ArrayList<>();
    List<ArrayList<RawPacket>> response = WCoreInterface.btsCommanderSendOTA(reqBytes, reqBytes.length);
    for (ArrayList<RawPacket> list : response) {
      res.add(convertPacketList(list));
    }
    return res;
  }

  /**
   * Adds the arrays that getPacket returns, so the result holds the same array objects as the
   * RawPackets, not copies.
   */
  private static List<byte[]> convertPacketList(ArrayList<RawPacket> list) {
    List<byte[]> res = new ArrayList<>();
    Iterator<RawPacket> iterator = list.iterator();
    while (iterator.hasNext()) {
      res.add(iterator.next().getPacket());
    }
    return res;
  }

  public static String otaUpdateRes(RawPacket[] rawPackets) {
    // Passes the array length along with the array; a null array throws here.
    return WCoreInterface.btsCommanderGetWaitRes(rawPackets, rawPackets.length);
  }

  public static String convertJson(byte resTag, RawPacket[] packets) {
    // Wraps CommonApi.res, which takes the reply tag along with the packets.
    return CommonApi.res(resTag, packets);
  }

  /**
   * Any exception, a missing file included, makes the method return null rather than throw.
   */
  public static byte[] getBytesFromInputStream(String filePath) {
    try {
      File file = new File(filePath);
      InputStream fis = new FileInputStream(file);
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      // The buffer is sized from File.length() cast to int, so it covers the whole file only for
      // files under 2 GiB.
      byte[] byteArray = new byte[(int) file.length()];
      int read;
      while ((read = fis.read(byteArray, 0, byteArray.length)) > 0) {
        bos.write(byteArray, 0, read);
      }
      return byteArray;
    } catch (Exception e) {
      return null;
    }
  }
}
