/*
 * Body that getVersion2 posts to /v1/fuzew/ota with the auth interceptor. Gson writes each field
 * under its SerializedName key. os_type and os_version are filled when the object is created; the
 * other fields stay null until set. With default settings Gson leaves null fields out, so an unset
 * field is absent from the JSON rather than sent as null.
 */
package com.melvirix.fuzew.http.data;

import android.os.Build;

public class OtaRequestData {

    @com.google.gson.annotations.SerializedName("os_type")
    @com.google.gson.annotations.Expose
    private String osType = "android";

    @com.google.gson.annotations.SerializedName("os_version")
    @com.google.gson.annotations.Expose
    private String osVersion = Build.VERSION.RELEASE;

    @com.google.gson.annotations.SerializedName("app_version")
    @com.google.gson.annotations.Expose
    private String appVersion;

    @com.google.gson.annotations.SerializedName("model_name")
    @com.google.gson.annotations.Expose
    private String modelName;

    @com.google.gson.annotations.SerializedName("hw_version")
    @com.google.gson.annotations.Expose
    private String hwVersion;

    @com.google.gson.annotations.SerializedName("mcu_version")
    @com.google.gson.annotations.Expose
    private String mcuVersion;

    @com.google.gson.annotations.SerializedName("ble_version")
    @com.google.gson.annotations.Expose
    private String bleVersion;

    @com.google.gson.annotations.SerializedName("cplc")
    @com.google.gson.annotations.Expose
    private String cplc;

    @com.google.gson.annotations.SerializedName("applet_version")
    @com.google.gson.annotations.Expose
    private String appletVersion;

    @com.google.gson.annotations.SerializedName("serial_number")
    @com.google.gson.annotations.Expose
    private String serialNumber;

    public String getOsVersion() {
        return osVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getHwVersion() {
        return hwVersion;
    }

    public void setHwVersion(String hwVersion) {
        this.hwVersion = hwVersion;
    }

    public String getMcuVersion() {
        return mcuVersion;
    }

    public void setMcuVersion(String mcuVersion) {
        this.mcuVersion = mcuVersion;
    }

    public String getBleVersion() {
        return bleVersion;
    }

    public void setBleVersion(String bleVersion) {
        this.bleVersion = bleVersion;
    }

    public String getCplc() {
        return cplc;
    }

    public void setCplc(String cplc) {
        this.cplc = cplc;
    }

    public String getAppletVersion() {
        return appletVersion;
    }

    public void setAppletVersion(String appletVersion) {
        this.appletVersion = appletVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String getOsType() {
        return osType;
    }
}
