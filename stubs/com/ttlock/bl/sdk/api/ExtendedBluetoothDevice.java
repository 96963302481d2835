/*
 * Fields are never set here, so every getter returns null, 0 or false.
 */
package com.ttlock.bl.sdk.api;

/**
 * 替身：TTLock SDK 扫描到的门锁
 */
public class ExtendedBluetoothDevice {

    private String name;
    private String address;
    private int protocolType;
    private int protocolVersion;
    private int scene;
    public int groupId;
    public int orgId;
    private boolean settingMode;
    private int batteryCapacity;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getProtocolType() {
        return protocolType;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public int getScene() {
        return scene;
    }

    public boolean isSettingMode() {
        return settingMode;
    }

    public int getBatteryCapacity() {
        return batteryCapacity;
    }
}
