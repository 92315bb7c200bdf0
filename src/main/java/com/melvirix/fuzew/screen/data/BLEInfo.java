package com.melvirix.fuzew.screen.data;

import io.realm.RealmObject;

/**
 * Realm로 관리될 객체로 BLE 연결 관련 상태를 담습니다.
 * */
public class BLEInfo extends RealmObject {
    private String deviceAddress; // 기기와 연결할 BLE의 장치 주소
    private String deviceName; // 기기와 연결할 BLE의 장치 이름
    /**
     * Realm needs a public no-argument constructor to create instances.
     */
    public BLEInfo() {}
    public String getDeviceAddress() {
        return deviceAddress;
    }
    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }
    public String getDeviceName() {
        return deviceName;
    }
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
