/*
 * Unlike the TTLock SDK, which talks to locks over Bluetooth, this stub never connects. Every lock
 * operation calls onFail with LOCK_NO_RESPONSE synchronously, before returning, and no success
 * callback is ever made.
 */
package com.ttlock.bl.sdk.api;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import com.ttlock.bl.sdk.callback.AddFingerprintCallback;
import com.ttlock.bl.sdk.callback.AddICCardCallback;
import com.ttlock.bl.sdk.callback.ClearAllFingerprintCallback;
import com.ttlock.bl.sdk.callback.ClearAllICCardCallback;
import com.ttlock.bl.sdk.callback.ControlLockCallback;
import com.ttlock.bl.sdk.callback.CreateCustomPasscodeCallback;
import com.ttlock.bl.sdk.callback.DeleteFingerprintCallback;
import com.ttlock.bl.sdk.callback.DeleteICCardCallback;
import com.ttlock.bl.sdk.callback.DeletePasscodeCallback;
import com.ttlock.bl.sdk.callback.GetAllValidFingerprintCallback;
import com.ttlock.bl.sdk.callback.GetAllValidICCardCallback;
import com.ttlock.bl.sdk.callback.GetAllValidPasscodeCallback;
import com.ttlock.bl.sdk.callback.GetBatteryLevelCallback;
import com.ttlock.bl.sdk.callback.GetLockTimeCallback;
import com.ttlock.bl.sdk.callback.InitLockCallback;
import com.ttlock.bl.sdk.callback.ModifyFingerprintPeriodCallback;
import com.ttlock.bl.sdk.callback.ModifyICCardPeriodCallback;
import com.ttlock.bl.sdk.callback.ModifyPasscodeCallback;
import com.ttlock.bl.sdk.callback.ResetLockCallback;
import com.ttlock.bl.sdk.callback.ResetPasscodeCallback;
import com.ttlock.bl.sdk.callback.ScanLockCallback;
import com.ttlock.bl.sdk.callback.SetLockTimeCallback;
import com.ttlock.bl.sdk.entity.LockError;

/**
 * 替身：TTLock SDK 的客户端。这里没有门锁设备：蓝牙开关照实处理，扫描与每个门锁操作都回调门锁无响应
 */
public class TTLockClient {

    private static final int REQUEST_ENABLE_BT = 1;
    private static final TTLockClient instance = new TTLockClient();

    public static TTLockClient getDefault() {
        return instance;
    }

    public boolean isBLEEnabled(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void requestBleEnable(Activity activity) {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
    }

    /**
     * The SDK prepares its Bluetooth service here; this stub does nothing, so skipping the call
     * changes nothing.
     */
    public void prepareBTService(Context context) {
    }

    /**
     * The SDK reports each lock it finds through the scan callback; here the scan fails at once,
     * so no ExtendedBluetoothDevice is ever produced.
     */
    public void startScanLock(ScanLockCallback callback) {
        callback.onFail(LockError.LOCK_NO_RESPONSE);
    }

    /**
     * Empty, since no scan is ever running.
     */
    public void stopScanLock() {
    }

    public void initLock(ExtendedBluetoothDevice device, InitLockCallback callback) {
        callback.onFail(LockError.LOCK_NO_RESPONSE);
    }

    public void controlLock(int controlAction, String lockData, String lockMac, ControlLockCallback callback) {
        callback.onFail(LockError.LOCK_NO_RESPONSE);
    }

    public void setLockTime(long timestamp, String lockData, String lockMac, SetLockTimeCallback callback) {
        callback.onFail(LockError.LOCK_NO_RESPONSE);
    }

    public void getLockTime(String lockData, String lockMac, GetLockTimeCallback callback) {
        callback.onFail(LockError.LOCK_NO_RESPONSE);
    }

    public void getBatteryLevel(String lockData, String lockMac, GetBatteryLevelCallback callback) {
        callback.onFail(LockError.LOCK_NO_RESPONSE);
    }

    public void resetLock(String lockData, String lockMac, ResetLockCallback callback) {
        callback.onFail(LockError.LOCK_NO_RESPONSE);
    }

    public void createCustomPasscode(String passcode, long startDate, long endDate, String lockData, String lockMac, CreateCustomPasscodeCallback callback) {
        callback.onFail(LockError.LOCK_NO_RESPONSE);
    }

    public void modifyPasscode(String originalPasscode, String newPasscode, long startDate, long endDate, String lockData, String lockMac, ModifyPasscodeCallback callback) {
        callback.onFail(LockError.LOCK_NO_RESPONSE);
    }

    public void deletePasscode(String passcode, String lockData, String lockMac, DeletePasscodeCallback callback) {
        callback.onFail(LockError.LOCK_NO_RESPONSE);
    }

    public void getAllValidPasscodes(String lockData, String lockMac, GetAllValidPasscodeCallback callback) {
        callback.onFail(LockError.LOCK_NO_RESPONSE);
    }

    public void resetPasscode(String lockData, String lockMac, ResetPasscodeCallback callback) {
        callback.onFail(LockError.LOCK_NO_RESPONSE);
    }

    public void addICCard(long startDate, long endDate, String lockData, String lockMac, AddICCardCallback callback) {
        callback.onFail(LockError.LOCK_NO_RESPONSE);
    }

    public void modifyICCardValidityPeriod(long startDate, long endDate, String cardNum, String lockData, String lockMac, ModifyICCardPeriodCallback callback) {
        callback.onFail(LockError.LOCK_NO_RESPONSE);
    }

    public void deleteICCard(String cardNum, String lockData, String lockMac, DeleteICCardCallback callback) {
        callback.onFail(LockError.LOCK_NO_RESPONSE);
    }

    public void clearAllICCard(String lockData, String lockMac, ClearAllICCardCallback callback) {
        callback.onFail(LockError.LOCK_NO_RESPONSE);
    }

    public void getAllValidICCards(String lockData, String lockMac, GetAllValidICCardCallback callback) {
        callback.onFail(LockError.LOCK_NO_RESPONSE);
    }

    public void addFingerprint(long startDate, long endDate, String lockData, String lockMac, AddFingerprintCallback callback) {
        callback.onFail(LockError.LOCK_NO_RESPONSE);
    }

    public void modifyFingerprintValidityPeriod(long startDate, long endDate, String fingerprintNum, String lockData, String lockMac, ModifyFingerprintPeriodCallback callback) {
        callback.onFail(LockError.LOCK_NO_RESPONSE);
    }

    public void deleteFingerprint(String fingerprintNum, String lockData, String lockMac, DeleteFingerprintCallback callback) {
        callback.onFail(LockError.LOCK_NO_RESPONSE);
    }

    public void clearAllFingerprints(String lockData, String lockMac, ClearAllFingerprintCallback callback) {
        callback.onFail(LockError.LOCK_NO_RESPONSE);
    }

    public void getAllValidFingerprints(String lockData, String lockMac, GetAllValidFingerprintCallback callback) {
        callback.onFail(LockError.LOCK_NO_RESPONSE);
    }
}
