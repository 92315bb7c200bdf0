/*
 * Holds a device's version and identity strings as a Realm model, plus two static helpers that
 * turn a hex-encoded version into dotted decimal text. Each public getter and setter goes through
 * the matching realmGet$/realmSet$ method, so a Realm-managed proxy can route the access to the
 * database while an unmanaged instance just reads or writes the plain fields. Only setModelName
 * changes its input before storing it.
 */
package com.melvirix.fuzew.screen.data;

import com.melvirix.blockchain.common.util.Util;
import com.melvirix.fuzew.util.CommonUtil;

import io.realm.RealmObject;
import io.realm.com_melvirix_fuzew_screen_data_VersionInfoRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class VersionInfo extends RealmObject implements com_melvirix_fuzew_screen_data_VersionInfoRealmProxyInterface {

    private String cplc;
    private String mcuVersion;
    private String bleVersion;
    private String hwVersion;
    private String appVersion;
    private String appletVersion;
    private String serialNum;
    private String modelName;

    private String deviceName;

    public String getAppVersion() {
        return realmGet$appVersion();
    }

    public void setAppVersion(String version) {
        realmSet$appVersion(version);
    }

    public String getHwVersion() {
        return realmGet$hwVersion();
    }

    public void setHwVersion(String version) {
        realmSet$hwVersion(version);
    }

    public String getBleVersion() {
        return realmGet$bleVersion();
    }

    public void setBleVersion(String version) {
        realmSet$bleVersion(version);
    }

    public String getMcuVersion() {
        return realmGet$mcuVersion();
    }

    public void setMcuVersion(String version) {
        realmSet$mcuVersion(version);
    }

    public String getCplc() {
        return realmGet$cplc();
    }

    public void setCplc(String cplc) {
        realmSet$cplc(cplc);
    }

    public String getAppletVersion() {
        return realmGet$appletVersion();
    }

    public void setAppletVersion(String appletVersion) {
        realmSet$appletVersion(appletVersion);
    }

    public String getModelName() {
        return realmGet$modelName();
    }

    public void setModelName(String modelName) {
        // The argument is run through CommonUtil.hexToAscii before it is stored, so getModelName
        // returns the converted text rather than the string that was passed in.
        realmSet$modelName(CommonUtil.hexToAscii(modelName));
    }

    public String getSerialNum() {
        return realmGet$serialNum();
    }

    public void setSerialNum(String serialNum) {
        realmSet$serialNum(serialNum);
    }

    /**
     * Turns every decoded byte into its unsigned decimal value and joins them with dots; a null
     * input, or one that decodes to no bytes, gives an empty string. Formatting with %02X before
     * parsing base 16 keeps bytes above 0x7F positive: bytes 0x01, 0x02, 0xC8 become "1.2.200",
     * not "1.2.-56".
     */
    public static String convertVersion(String version) {

        StringBuilder sb = new StringBuilder();

        if( version != null ) {

            byte[] data = Util.convertByteArray(version);

            for(byte dt : data) {

                String hex = String.format("%02X", dt);
                sb.append(Integer.valueOf(hex, 16)).append(".");
            }

            // Drops the trailing dot left by the loop; the guard skips this when nothing was
            // appended.
            if( sb.length() > 0 ) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        return sb.toString();
    }

    /**
     * Reads only the first four decoded bytes as unsigned decimals: the first two are each
     * followed by a dot and the last two are appended back to back, so bytes 0x01, 0x02, 0x01,
     * 0x0A give "1.2.110" and 0x01, 0x02, 0x00, 0x05 give "1.2.05".
     */
    public static String convertMcuVersion(String version) {

        StringBuilder sb = new StringBuilder();

        if( version != null ) {
            try {

                byte[] data = Util.convertByteArray(version);
                // A leading 0x09 is reported as 1, so 0x09, 0x02, 0x00, 0x05 also yields "1.2.05".
                if( data[0] == 0x09 ) data[0] = 0x01;

                sb.append(Integer.valueOf(String.format("%02X", data[0]), 16)).append(".");
                sb.append(Integer.valueOf(String.format("%02X", data[1]), 16)).append(".");
                sb.append(Integer.valueOf(String.format("%02X", data[2]), 16));
                sb.append(Integer.valueOf(String.format("%02X", data[3]), 16));
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public String getDeviceName() {
        return realmGet$deviceName();
    }

    public void setDeviceName(String deviceName) {
        realmSet$deviceName( deviceName );
    }

    /**
     * Realm proxies get their object context injected here; for a plain new VersionInfo() the
     * check fails and the object stays unmanaged.
     */
    public VersionInfo() {
        if(this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
    }

    /**
     * The realmGet$ and realmSet$ methods below only touch the backing fields; a Realm proxy
     * overrides them, which is why the public accessors call these rather than the fields.
     */
    @Override
    public String realmGet$appVersion() {
        return this.appVersion;
    }

    @Override
    public String realmGet$appletVersion() {
        return this.appletVersion;
    }

    @Override
    public String realmGet$bleVersion() {
        return this.bleVersion;
    }

    @Override
    public String realmGet$cplc() {
        return this.cplc;
    }

    @Override
    public String realmGet$deviceName() {
        return this.deviceName;
    }

    @Override
    public String realmGet$hwVersion() {
        return this.hwVersion;
    }

    @Override
    public String realmGet$mcuVersion() {
        return this.mcuVersion;
    }

    @Override
    public String realmGet$modelName() {
        return this.modelName;
    }

    @Override
    public String realmGet$serialNum() {
        return this.serialNum;
    }

    @Override
    public void realmSet$appVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    @Override
    public void realmSet$appletVersion(String appletVersion) {
        this.appletVersion = appletVersion;
    }

    @Override
    public void realmSet$bleVersion(String bleVersion) {
        this.bleVersion = bleVersion;
    }

    @Override
    public void realmSet$cplc(String cplc) {
        this.cplc = cplc;
    }

    @Override
    public void realmSet$deviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public void realmSet$hwVersion(String hwVersion) {
        this.hwVersion = hwVersion;
    }

    @Override
    public void realmSet$mcuVersion(String mcuVersion) {
        this.mcuVersion = mcuVersion;
    }

    @Override
    public void realmSet$modelName(String modelName) {
        this.modelName = modelName;
    }

    @Override
    public void realmSet$serialNum(String serialNum) {
        this.serialNum = serialNum;
    }
}
