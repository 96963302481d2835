/*
 * Fields are never set; getters return 0.
 */
package com.ttlock.bl.sdk.entity;

/**
 * 替身：TTLock SDK 的开关锁结果
 */
public class ControlLockResult {

    private long lockTime;
    private int battery;
    private long uniqueid;

    public long getLockTime() {
        return lockTime;
    }

    public int getBattery() {
        return battery;
    }

    public long getUniqueid() {
        return uniqueid;
    }
}
