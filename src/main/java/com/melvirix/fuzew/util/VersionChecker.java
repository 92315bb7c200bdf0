/*
 * Stores one record of the latest available versions and one record of the device versions parsed
 * from JSON, both in Realm, and compares them to decide what to update. saveNewVersionInfo and
 * saveVersionInfo each replace or update their single row. getUpdateStatus reports NOT_READY until
 * both rows exist. needsFirmwareUpdate does the numeric comparison through Version. Each
 * Realm-using method opens the default instance and closes it before returning.
 */
package com.melvirix.fuzew.util;

import com.melvirix.fuzew.screen.data.JsonData;
import com.melvirix.fuzew.screen.data.NewVersionInfo;
import com.melvirix.fuzew.screen.data.VersionInfo;
import com.google.gson.Gson;

import io.realm.Realm;

public class VersionChecker {
    /**
     * NOT_READY means no comparison was possible because one of the two stored records is missing.
     */
    public enum UpdateStatus{
        NONE
        ,APP
        ,FIRMWARE
        ,NOT_READY
    }

    /**
     * Log tag for the version dump in getUpdateStatus.
     */
    private final static String TAG = "VersionUtil";
    /**
     * Returns NOT_READY until new-version info and the card's version info have been saved. An
     * app update takes precedence over firmware. Firmware is flagged when the MCU or BLE version
     * is older. The applet version is logged but not compared.
     */
    public static UpdateStatus getUpdateStatus(){
        Realm realm = Realm.getDefaultInstance();

        NewVersionInfo newVersionInfo = realm.where(NewVersionInfo.class).findFirst();
        VersionInfo versionInfo = realm.where(VersionInfo.class).findFirst();

        if(newVersionInfo == null || versionInfo == null){
            realm.close();
            return UpdateStatus.NOT_READY;
        }

        LogUtil.error(TAG, "versionInfo.getMcuVersion() : " + versionInfo.getMcuVersion());
        LogUtil.error(TAG, "newVersionInfo.getNewMcuVersion() : " + newVersionInfo.getNewMcuVersion());
        LogUtil.error(TAG, "versionInfo.getBleVersion() : " + versionInfo.getBleVersion());
        LogUtil.error(TAG, "newVersionInfo.getNewBleVersion() : " + newVersionInfo.getNewBleVersion());
        LogUtil.error(TAG, "versionInfo.getAppletVersion() : " + versionInfo.getAppletVersion());
        LogUtil.error(TAG, "newVersionInfo.getNewAppletVersion() : " + newVersionInfo.getNewAppletVersion());

        // needsFirmwareUpdate short-circuits, so the BLE versions are parsed only when the MCU
        // version is up to date.
        UpdateStatus result = newVersionInfo != null ? newVersionInfo.hasAppUpdate() ? UpdateStatus.APP
                : needsFirmwareUpdate(versionInfo.getMcuVersion(), newVersionInfo.getNewMcuVersion()) || needsFirmwareUpdate(versionInfo.getBleVersion(), newVersionInfo.getNewBleVersion()) ? UpdateStatus.FIRMWARE
                : UpdateStatus.NONE
                : UpdateStatus.NONE
                ;

        // The result is computed before close, because managed Realm objects cannot be read after
        // their instance closes.
        realm.close();

        return result;
    }

    /**
     * Within one transaction, deletes any existing NewVersionInfo and copies the given object in,
     * so at most one row remains.
     */
    public static void saveNewVersionInfo(final NewVersionInfo newVersionInfo){
        Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction(new Realm.Transaction() {
            @Override public void execute(Realm realm) {
                NewVersionInfo dbObject = realm.where(NewVersionInfo.class).findFirst();

                if (dbObject != null) {
                    realm.delete(NewVersionInfo.class);
                }

                realm.copyToRealm(newVersionInfo);
            }
        });

        realm.close();
    }

    /**
     * Returns true only when oldVersion is strictly older. A null or "none" newVersion, in any
     * case, means nothing is offered. oldVersion must be a valid dotted version, or Version throws
     * IllegalArgumentException. Example: "1.2" against "1.10" is true; "1.2.0" against "1.2" is
     * false.
     */
    public static boolean needsFirmwareUpdate(String oldVersion, String newVersion){
        boolean result = false;

        if( newVersion == null ) return false;
        else if(newVersion.equalsIgnoreCase("none")) return false;

        Version oldVer = new Version(oldVersion);
        Version newVer = new Version(newVersion);
        result = oldVer.compareVersions(newVer) == -1;

        return result;
    }

    /**
     * Parses the JSON and updates the single VersionInfo row, creating it when absent, in one
     * transaction. A parse failure inside the transaction throws, and Realm cancels the
     * transaction.
     */
    public static VersionInfo saveVersionInfo(final String json){
        Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction(new Realm.Transaction() {
            @Override public void execute(Realm realm) {

                JsonData.VersionData parsedJson = (new Gson()).fromJson(json, JsonData.VersionData.class);

                VersionInfo dbObject = realm.where(VersionInfo.class).findFirst();

                if(dbObject == null){
                    dbObject = realm.createObject(VersionInfo.class);
                }

                dbObject.setHwVersion(VersionInfo.convertVersion(parsedJson.getHwVer()));
                dbObject.setMcuVersion(VersionInfo.convertMcuVersion(parsedJson.getMcuVer()));
                dbObject.setBleVersion(VersionInfo.convertVersion(parsedJson.getBleVer()));
                dbObject.setCplc(parsedJson.getCplc());
                dbObject.setAppletVersion(VersionInfo.convertVersion(parsedJson.getSeAppletVer()));
                dbObject.setModelName(parsedJson.getModelName());
                dbObject.setSerialNum(parsedJson.getSerialNum());
            }
        });

        // copyFromRealm returns a detached copy, so the returned object stays readable after the
        // close below.
        VersionInfo dbObject = realm.copyFromRealm(realm.where(VersionInfo.class).findFirst());

        realm.close();

        return dbObject;
    }

    public static void doNothing(){}
}
