/*
 * Holds device version details that Gson fills from JSON: BLE, hardware and MCU versions, model
 * name, cplc, serial number and applet version. The @SerializedName annotations give the JSON key
 * for each string field.
 */
package com.melvirix.sdk.wallet.data;

import com.google.gson.annotations.SerializedName;

public class DeviceVersion {

  /**
   * Gson fills this from the "ble_ver" key; a missing key leaves it null.
   */
  @SerializedName("ble_ver")
  private String bleString;
  /**
   * This field has no annotation or setter, so Gson fills it only from a JSON key named
   * "bleInteger"; otherwise it stays 0. The same holds for hardwareInteger and mcuInteger.
   */
  private int bleInteger;

  @SerializedName("hw_ver")
  private String hardwareString;
  private int hardwareInteger;

  @SerializedName("mcu_ver")
  private String mcuString;
  private int mcuInteger;

  @SerializedName("model_name")
  private String modelName;

  /**
   * Gson reads the "cplc" key, which matches the field name, so the annotation does not change the
   * mapping.
   */
  @SerializedName("cplc")
  private String cplc;

  @SerializedName("serial_num")
  private String serialNumber;

  @SerializedName("se_applet_ver")
  private String seAppletVer;

  public int getBleInteger() {
    return bleInteger;
  }

  public String getBleString() {
    return bleString;
  }

  public void setBleString(String bleString) {
    this.bleString = bleString;
  }

  public int getHardwareInteger() {
    return hardwareInteger;
  }

  public String getHardwareString() {
    return hardwareString;
  }

  public void setHardwareString(String hardwareString) {
    this.hardwareString = hardwareString;
  }

  public int getMcuInteger() {
    return mcuInteger;
  }

  public String getMcuString() {
    return mcuString;
  }

  public void setMcuString(String mcuString) {
    this.mcuString = mcuString;
  }

  public String getModelName() {
    return modelName;
  }

  public void setModelName(String modelName) {
    this.modelName = modelName;
  }

  public String getCplc() {
    return cplc;
  }

  public void setCplc(String cplc) {
    this.cplc = cplc;
  }

  public String getSeAppletVer() {
    return seAppletVer;
  }

  public void setSeAppletVer(String seAppletVer) {
    this.seAppletVer = seAppletVer;
  }

  public String getSerialNumber() {
    return serialNumber;
  }

  public void setSerialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
  }
}
