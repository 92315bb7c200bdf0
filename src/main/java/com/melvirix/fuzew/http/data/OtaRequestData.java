package com.melvirix.fuzew.http.data;

import android.os.Build;

public class OtaRequestData {

    @com.google.gson.a.c_2(a = "os_type")
    @com.google.gson.a.a_2
    private String osType = "android";

    @com.google.gson.a.c_2(a = "os_version")
    @com.google.gson.a.a_2
    private String osVersion = Build.VERSION.RELEASE;

    @com.google.gson.a.c_2(a = "app_version")
    @com.google.gson.a.a_2
    private String appVersion;

    @com.google.gson.a.c_2(a = "model_name")
    @com.google.gson.a.a_2
    private String modelName;

    @com.google.gson.a.c_2(a = "hw_version")
    @com.google.gson.a.a_2
    private String hwVersion;

    @com.google.gson.a.c_2(a = "mcu_version")
    @com.google.gson.a.a_2
    private String mcuVersion;

    @com.google.gson.a.c_2(a = "ble_version")
    @com.google.gson.a.a_2
    private String bleVersion;

    @com.google.gson.a.c_2(a = "cplc")
    @com.google.gson.a.a_2
    private String cplc;

    @com.google.gson.a.c_2(a = "applet_version")
    @com.google.gson.a.a_2
    private String appletVersion;

    @com.google.gson.a.c_2(a = "serial_number")
    @com.google.gson.a.a_2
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
