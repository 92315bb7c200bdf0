/*
 * Plain holder for a device's descriptive strings, each read and written only through its getter
 * and setter, with no checks or defaults. Every field is therefore null until set. Unlike
 * OtaRequestData it has no SerializedName annotations, so if Gson serializes it the JSON keys are
 * the Java field names, for example hardwareVersion rather than hw_version.
 */
package com.melvirix.fuzew.http.data;

public class DeviceProfile {

    private String name;
    private String model;
    /**
     * OtaRequestData has no field of this name; its nearest key is hwVersion.
     */
    private String hardwareVersion;
    private String firmwareVersion;
    private String bleVersion;
    private String cplc;
    private String appletVersion;
    private String serialNumber;
    private String osVersion;
    /**
     * No default here, unlike OtaRequestData, where osType starts as android.
     */
    private String osType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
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

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }
}
