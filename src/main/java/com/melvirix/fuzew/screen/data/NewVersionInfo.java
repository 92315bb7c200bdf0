/*
 * Stores update information for a hardware device and the app as a Realm object that Gson can fill
 * from a server response, with @SerializedName tying each snake_case key to a field. The applet,
 * MCU and BLE entries each pair a version with a script or download URL; the MCU and BLE pairs are
 * written together through one setter each. needGetDeviceVersion has no annotation, so Gson would
 * only fill it from a key spelled exactly like the field. Every public accessor routes through the
 * realmGet$/realmSet$ methods.
 */
package com.melvirix.fuzew.screen.data;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class NewVersionInfo extends RealmObject {
    @SerializedName("hw_version")
    private String hwVersion;

    @SerializedName("model_name")
    private String modelName;

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("applet_script")
    private String newAppletScript;

    @SerializedName("applet_version")
    private String newAppletVersion;

    @SerializedName("mcu_version")
    private String newMcuVersion;

    @SerializedName("mcu_url")
    private String newMcuUrl;

    @SerializedName("ble_version")
    private String newBleVersion;

    @SerializedName("ble_url")
    private String newBleUrl;

    /**
     * A response without this key leaves the value false, since Gson keeps a field's default when
     * its key is absent.
     */
    @SerializedName("has_app_update")
    private boolean hasAppUpdate;

    /**
     * Never marked with a key annotation, unlike every other field; it is read and written through
     * isNeedGetDeviceVersion and setNeedGetDeviceVersion.
     */
    private boolean needGetDeviceVersion;

    /**
     * MCU, BLE setter
     */
    public void setNewMcu(String version, String url) {
        // Writes the version and the URL in one call, so both MCU fields are replaced together,
        // including with null if that is what is passed.
        realmSet$newMcuVersion(version);
        realmSet$newMcuUrl(url);
    }

    public void setNewBle(String version, String url) {
        realmSet$newBleVersion(version);
        realmSet$newBleUrl(url);
    }

    public String getNewMcuVersion() {
        return realmGet$newMcuVersion();
    }

    public String getNewMcuUrl() {
        return realmGet$newMcuUrl();
    }

    public String getNewBleVersion() {
        return realmGet$newBleVersion();
    }

    public String getNewBleUrl() {
        return realmGet$newBleUrl();
    }

    public boolean isNeedGetDeviceVersion() {
        return realmGet$needGetDeviceVersion();
    }

    public void setNeedGetDeviceVersion(boolean needGet) {
        realmSet$needGetDeviceVersion(needGet);
    }

    public boolean hasAppUpdate() {
        return realmGet$hasAppUpdate();
    }

    public void setHasAppUpdate(boolean hasAppUpdate) {
        realmSet$hasAppUpdate(hasAppUpdate);
    }

    public String getNewAppletVersion() {
        return realmGet$newAppletVersion();
    }

    public void setNewAppletVersion(String appletVersion) {
        realmSet$newAppletVersion(appletVersion);
    }

    public String getNewAppletScript() {
        return realmGet$newAppletScript();
    }

    public void setNewAppletScript(String appletScript) {
        realmSet$newAppletScript(appletScript);
    }

    /**
     * The methods from here on read and write the fields directly, and the public methods above
     * delegate to them. hwVersion, modelName, status and message are reachable only through these
     * methods.
     */
    public boolean realmGet$hasAppUpdate() {
        return hasAppUpdate;
    }

    public String realmGet$hwVersion() {
        return hwVersion;
    }

    public String realmGet$message() {
        return message;
    }

    public String realmGet$modelName() {
        return modelName;
    }

    public boolean realmGet$needGetDeviceVersion() {
        return needGetDeviceVersion;
    }

    public String realmGet$newAppletScript() {
        return newAppletScript;
    }

    public String realmGet$newAppletVersion() {
        return newAppletVersion;
    }

    public String realmGet$newBleUrl() {
        return newBleUrl;
    }

    public String realmGet$newBleVersion() {
        return newBleVersion;
    }

    public String realmGet$newMcuUrl() {
        return newMcuUrl;
    }

    public String realmGet$newMcuVersion() {
        return newMcuVersion;
    }

    public String realmGet$status() {
        return status;
    }

    public void realmSet$hasAppUpdate(boolean hasAppUpdate) {
        this.hasAppUpdate = hasAppUpdate;
    }

    public void realmSet$hwVersion(String hwVersion) {
        this.hwVersion = hwVersion;
    }

    public void realmSet$message(String message) {
        this.message = message;
    }

    public void realmSet$modelName(String modelName) {
        this.modelName = modelName;
    }

    public void realmSet$needGetDeviceVersion(boolean needGetDeviceVersion) {
        this.needGetDeviceVersion = needGetDeviceVersion;
    }

    public void realmSet$newAppletScript(String newAppletScript) {
        this.newAppletScript = newAppletScript;
    }

    public void realmSet$newAppletVersion(String newAppletVersion) {
        this.newAppletVersion = newAppletVersion;
    }

    public void realmSet$newBleUrl(String newBleUrl) {
        this.newBleUrl = newBleUrl;
    }

    public void realmSet$newBleVersion(String newBleVersion) {
        this.newBleVersion = newBleVersion;
    }

    public void realmSet$newMcuUrl(String newMcuUrl) {
        this.newMcuUrl = newMcuUrl;
    }

    public void realmSet$newMcuVersion(String newMcuVersion) {
        this.newMcuVersion = newMcuVersion;
    }

    public void realmSet$status(String status) {
        this.status = status;
    }
}
