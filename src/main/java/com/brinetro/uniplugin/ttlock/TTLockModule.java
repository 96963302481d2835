/*
 * Bridges uni-app JavaScript calls to the TTLock Bluetooth SDK for lock control, clock, battery,
 * passcode, IC card and fingerprint operations. Each exposed method first runs verify, which
 * checks a signature from the app's manifest meta-data against this app's package name and
 * signing-certificate digest. It then reads its arguments from the JSONObject, usually calls
 * ensureBluetoothIsEnabled, and forwards the work to TTLockClient.getDefault(). The SDK's success
 * or LockError callback is turned into a JSONObject with errorCode and errorMsg for the JS
 * callback. Scanning is the only stateful path: startScanBleDevice, startScanLock and
 * onRequestPermissionsResult fill the locks list, and initLock looks its device up there, so a
 * lock must be found by a scan before it can be initialised.
 */
package com.brinetro.uniplugin.ttlock;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.ttlock.bl.sdk.api.ExtendedBluetoothDevice;
import com.ttlock.bl.sdk.api.TTLockClient;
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
import com.ttlock.bl.sdk.entity.ControlLockResult;
import com.ttlock.bl.sdk.entity.LockError;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.LinkedList;

/**
 * One module instance holds the scan state (scanCallback and locks) across JS calls. It uses the
 * inherited mUniSDKInstance both as the Android context and to fire global events back to
 * JavaScript.
 */
public class TTLockModule extends UniModule {

    /**
     * Every log call here writes at error level under this tag, including the success messages.
     */
    String TAG = "TTLockModule";
    /**
     * The same value is checked in onRequestPermissionsResult to recognise the answer to the
     * location-permission request made in startScanBleDevice.
     */
    protected static final int REQUEST_PERMISSION_REQ_CODE = 11;
    /**
     * Set by startScanBleDevice before any permission prompt, so that startScanLock can still
     * answer the JS caller when it runs later from onRequestPermissionsResult. A newer scan
     * request overwrites it.
     */
    private UniJSCallback scanCallback;

    /**
     * Devices found by the current scan, at most one entry per address when filled through
     * addOrReplaceLock. startScanLock replaces the list, and initLock searches it by MAC.
     * stopScanBleDevice leaves it as it is, so initLock still works after a scan is stopped.
     */
    private LinkedList<ExtendedBluetoothDevice> locks = new LinkedList<>();
    /**
     * Base64 of an X.509-encoded RSA public key. verifySignPublicKey checks the manifest signature
     * against it.
     */
    private static final String PUBLIC_KEY_STR = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALS8hcEhKauOTgUxIz3f8jYqRwvTYg2sWRdNf1WRVu3djbLj19iz2CoTPMwxZcjxfRsXYmI5x9fphIiN6CpRWNUCAwEAAQ==";

    /**
     * Builds the message "XH-TTLockUniPlugin,<package>,<MD5 of signing cert>" and checks the
     * xhttlock_sign meta-data value as a signature over it. It runs afresh on every JS call,
     * because nothing caches the result.
     */
    private boolean verify() {
        String packageName = mUniSDKInstance.getContext().getPackageName();
        Log.e(TAG, "packageName--" + packageName);
        // Both start empty. If anything in the try block throws, sign stays empty and the check
        // below returns false.
        String MD5 = "";
        String sign = "";
        try {
            // Takes only the first signing certificate of this app. Any exception thrown here
            // skips the meta-data read, so verification fails.
            byte[] cert = mUniSDKInstance.getContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(cert);
            byte[] byteArray = messageDigest.digest();
            StringBuilder builder = new StringBuilder();
            // Formats the digest as colon-separated, two-digit hex. For example, bytes 0x0A and
            // 0xFF (stored as -1, masked by 0xFF to 255) become "0a:ff", which is then uppercased
            // to "0A:FF".
            for (int i = 0; i < byteArray.length; i++) {
                if (builder.length() > 0) {
                    builder.append(":");
                }
                String hex = Integer.toHexString(byteArray[i] & 0x00FF);
                // Integer.toHexString drops leading zeros, so values below 16 get a "0" prepended
                // to keep every pair two characters long.
                if (hex.length() == 1) {
                    builder.append("0");
                }
                builder.append(hex);
            }
            // An MD5 digest is 16 bytes, so the result is always 16 hex pairs and 15 colons, 47
            // characters in all.
            MD5 = builder.toString().toUpperCase();
            Log.e(TAG, "MD5--" + MD5);

            // If the manifest declares no meta-data, info.metaData is null and getString throws.
            // The catch block absorbs this, and sign stays empty.
            android.content.pm.ApplicationInfo info = mUniSDKInstance.getContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            sign = info.metaData.getString("xhttlock_sign");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing or empty signature fails at once, without any crypto work.
        if (sign == null || sign.length() == 0) {
            return false;
        } else {
            // The message must match the signed text byte for byte. For package a.b.c and a digest
            // starting 0A:FF, it reads "XH-TTLockUniPlugin,a.b.c,0A:FF:...".
            return verifySignPublicKey("XH-TTLockUniPlugin," + packageName + "," + MD5, PUBLIC_KEY_STR, sign);
        }
    }

    /**
     * Decodes the Base64 X.509 public key, runs SHA256withRSA over the UTF-8 bytes of dataStr, and
     * checks the Base64-decoded signature. Any exception (bad Base64, a malformed key, an
     * unsupported algorithm) is logged and reported as false rather than thrown.
     */
    private boolean verifySignPublicKey(String dataStr, String publicKeyBase64, String signature) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] decodedKey = Base64.decode(publicKeyBase64, Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decodedKey);
            PublicKey publicKey = keyFactory.generatePublic(keySpec);
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initVerify(publicKey);
            // The signer must have used UTF-8 bytes of the same string, or the check returns
            // false.
            sig.update(dataStr.getBytes("utf-8"));
            // Returns false on a mismatch. A signature string that is not valid Base64 throws and
            // ends in the catch below.
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Locks or unlocks the lock given by lockData and lockMac. uiThread = true makes uni-app run
     * this on the UI thread. Like every operation below, it reports exactly one result object
     * through callback.
     */
    @UniJSMethod(uiThread = true)
    public void controlLock(JSONObject json, UniJSCallback callback) {
        Log.e(TAG, "controlLock");
        // Verification runs before any argument is read, so a failed check answers with errorCode
        // -1 even for malformed input.
        if (!verify()) {
            // 验证错误，返回错误信息给js
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("errorCode", -1);
                ret.put("errorMsg", "签名验证失败");
                callback.invoke(ret);
            }
            return;
        }

        // controlAction must be present. It is compared by exact, case-sensitive equality.
        String controlAction = json.getString("controlAction");
        // Exactly "LOCK" selects 6; any other value, such as "lock" or "UNLOCK", selects 3.
        int action = controlAction.equals("LOCK") ? 6 : 3;
        String lockData = json.getString("lockData");
        String lockMac = json.getString("lockMac");
        // Called before the SDK call so that Bluetooth is prompted on and the SDK service is
        // prepared. It does not wait for the user's answer to the prompt.
        ensureBluetoothIsEnabled();

        TTLockClient.getDefault().controlLock(action, lockData, lockMac, new ControlLockCallback() {
            @Override
            public void onControlLockSuccess(ControlLockResult controlLockResult) {
                Log.e(TAG, "操作成功");
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", 0);
                    ret.put("errorMsg", "操作成功");
                    // Besides errorCode 0, the success result carries the lock time, battery level
                    // and unique id reported by the SDK for this operation.
                    ret.put("lockTime", controlLockResult.getLockTime());
                    ret.put("battery", controlLockResult.getBattery());
                    ret.put("uniqueId", controlLockResult.getUniqueid());
                    callback.invoke(ret);
                }
            }

            @Override
            public void onFail(LockError error) {
                Log.e(TAG, "操作失败，原因：" + error.getDescription());
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    // Failures pass the SDK's own error code and description through unchanged. JS
                    // can tell them from the plugin's own failures because those use -1.
                    ret.put("errorCode", error.getErrorCode());
                    ret.put("errorMsg", error.getDescription());
                    callback.invoke(ret);
                }
            }
        });
    }

    /**
     * Starts a Bluetooth lock scan and answers once with "scanning started". Found locks arrive
     * separately as sanNewLock global events, not through this callback.
     */
    @UniJSMethod(uiThread = true)
    public void startScanBleDevice(JSONObject json, UniJSCallback callback) {
        Log.e(TAG, "startScanBleDevice--" + json);
        if (!verify()) {
            // 验证错误，返回错误信息给js
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("errorCode", -1);
                ret.put("errorMsg", "签名验证失败");
                callback.invoke(ret);
            }
            return;
        }

        // Stored before the permission branch because, when permission is missing, the reply is
        // sent only later from onRequestPermissionsResult. If permission is denied, this callback
        // is never invoked.
        scanCallback = callback;
        // Scanning needs fine location permission here. The context is cast to Activity to request
        // it, so the module must run inside an Activity.
        if (ContextCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ((Activity) mUniSDKInstance.getContext()).requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_REQ_CODE);
        } else {
            // Permission already granted: start right away, and scanCallback is answered inside
            // startScanLock.
            startScanLock();
        }
    }

    /**
     * Stops the SDK scan and always reports success, whatever state the scan was in. It does not
     * clear locks or scanCallback.
     */
    @UniJSMethod(uiThread = true)
    public void stopScanBleDevice(JSONObject json, UniJSCallback callback) {
        Log.e(TAG, "stopScanBleDevice--" + json);
        if (!verify()) {
            // 验证错误，返回错误信息给js
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("errorCode", -1);
                ret.put("errorMsg", "签名验证失败");
                callback.invoke(ret);
            }
            return;
        }

        TTLockClient.getDefault().stopScanLock();
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("errorCode", 0);
            ret.put("errorMsg", "停止成功");
            callback.invoke(ret);
        }
    }

    /**
     * Initialises a lock found by the latest scan and returns the lockData string from the SDK.
     * Every other lock operation here takes that lockData as input.
     */
    @UniJSMethod(uiThread = true)
    public void initLock(JSONObject json, UniJSCallback callback) {
        Log.e(TAG, "initLock--" + json);
        if (!verify()) {
            // 验证错误，返回错误信息给js
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("errorCode", -1);
                ret.put("errorMsg", "签名验证失败");
                callback.invoke(ret);
            }
            return;
        }

        // The address is matched against scan results by exact, case-sensitive string equality. A
        // missing lockMac (null) matches nothing.
        String lockMac = json.getString("lockMac");
        ExtendedBluetoothDevice device = null;
        // Linear search over the scan list that stops at the first device with the same address.
        for (int i = 0; i < locks.size(); i++) {
            ExtendedBluetoothDevice tmpDevice = locks.get(i);
            if (tmpDevice.getAddress().equals(lockMac)) {
                device = tmpDevice;
                break;
            }
        }

        // Also reached when no scan has run since the list was last replaced, or when the scan has
        // not yet seen this lock. Both report errorCode -1 with a "device not online" message.
        if (device == null) {
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("errorCode", -1);
                ret.put("errorMsg", "初始化失败：设备不在线");
                callback.invoke(ret);
            }
            return;
        }

        // Unlike the other operations, this path does not call ensureBluetoothIsEnabled. It relies
        // on the scan having prepared Bluetooth, and it hands the SDK the scanned device object
        // rather than a MAC string.
        TTLockClient.getDefault().initLock(device, new InitLockCallback() {
            @Override
            public void onInitLockSuccess(String lockData) {
                Log.e(TAG, "初始化成功");
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", 0);
                    ret.put("errorMsg", "初始化成功");
                    // The caller must keep this lockData, because every later operation on this
                    // lock reads it from its arguments.
                    ret.put("lockData", lockData);
                    callback.invoke(ret);
                }
            }

            @Override
            public void onFail(LockError error) {
                Log.e(TAG, "初始化失败：" + error.getDescription());
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", error.getErrorCode());
                    // The failure message is the SDK description prefixed with the same "init
                    // failed" text used on success paths, unlike other methods that pass the
                    // description alone.
                    ret.put("errorMsg", "初始化失败：" + error.getDescription());
                    callback.invoke(ret);
                }
            }
        });
    }

    /**
     * Sets the lock's clock to the caller-supplied timestamp, which is passed through to the SDK
     * unchanged.
     */
    @UniJSMethod(uiThread = true)
    public void setLockTime(JSONObject json, UniJSCallback callback) {
        Log.e(TAG, "setLockTime");
        if (!verify()) {
            // 验证错误，返回错误信息给js
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("errorCode", -1);
                ret.put("errorMsg", "签名验证失败");
                callback.invoke(ret);
            }
            return;
        }

        // Read as a boxed Long, so a missing key yields null rather than a default of zero.
        Long currentTimeStamp = json.getLong("currentTimeStamp");
        String lockData = json.getString("lockData");
        String lockMac = json.getString("lockMac");
        ensureBluetoothIsEnabled();

        TTLockClient.getDefault().setLockTime(currentTimeStamp, lockData, lockMac, new SetLockTimeCallback() {
            @Override
            public void onSetTimeSuccess() {
                Log.e(TAG, "校时成功");
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", 0);
                    ret.put("errorMsg", "校时成功");
                    callback.invoke(ret);
                }
            }

            @Override
            public void onFail(LockError error) {
                Log.e(TAG, "校时失败，原因：" + error.getDescription());
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", error.getErrorCode());
                    ret.put("errorMsg", error.getDescription());
                    callback.invoke(ret);
                }
            }
        });
    }

    /**
     * Reads the lock's clock and returns it as lockTime, exactly as the SDK reports it.
     */
    @UniJSMethod(uiThread = true)
    public void getLockTime(JSONObject json, UniJSCallback callback) {
        Log.e(TAG, "getLockTime");
        if (!verify()) {
            // 验证错误，返回错误信息给js
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("errorCode", -1);
                ret.put("errorMsg", "签名验证失败");
                callback.invoke(ret);
            }
            return;
        }

        String lockData = json.getString("lockData");
        String lockMac = json.getString("lockMac");
        ensureBluetoothIsEnabled();

        TTLockClient.getDefault().getLockTime(lockData, lockMac, new GetLockTimeCallback() {
            @Override
            public void onGetLockTimeSuccess(long lockTime) {
                Log.e(TAG, "获取门锁时间成功，当前时间：" + lockTime);
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", 0);
                    ret.put("errorMsg", "获取门锁时间成功");
                    // The SDK's value is placed in the reply as is, with no unit conversion here.
                    ret.put("lockTime", lockTime);
                    callback.invoke(ret);
                }
            }

            @Override
            public void onFail(LockError error) {
                Log.e(TAG, "获取门锁时间失败，原因：" + error.getDescription());
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", error.getErrorCode());
                    ret.put("errorMsg", error.getDescription());
                    callback.invoke(ret);
                }
            }
        });
    }

    /**
     * Reads the battery level and returns it under battery, the same key controlLock uses for its
     * battery figure.
     */
    @UniJSMethod(uiThread = true)
    public void getBatteryLevel(JSONObject json, UniJSCallback callback) {
        Log.e(TAG, "getBatteryLevel");
        if (!verify()) {
            // 验证错误，返回错误信息给js
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("errorCode", -1);
                ret.put("errorMsg", "签名验证失败");
                callback.invoke(ret);
            }
            return;
        }

        String lockData = json.getString("lockData");
        String lockMac = json.getString("lockMac");
        ensureBluetoothIsEnabled();

        TTLockClient.getDefault().getBatteryLevel(lockData, lockMac, new GetBatteryLevelCallback() {
            @Override
            public void onGetBatteryLevelSuccess(int electricQuantity) {
                Log.e(TAG, "获取门锁电量成功，当前电量：" + electricQuantity);
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", 0);
                    ret.put("errorMsg", "获取电量成功");
                    ret.put("battery", electricQuantity);
                    callback.invoke(ret);
                }
            }

            @Override
            public void onFail(LockError error) {
                Log.e(TAG, "获取门锁电量失败，原因：" + error.getDescription());
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", error.getErrorCode());
                    ret.put("errorMsg", error.getDescription());
                    callback.invoke(ret);
                }
            }
        });
    }

    /**
     * Resets the lock through the SDK. The reply carries only errorCode and errorMsg.
     */
    @UniJSMethod(uiThread = true)
    public void resetLock(JSONObject json, UniJSCallback callback) {
        Log.e(TAG, "resetLock");
        if (!verify()) {
            // 验证错误，返回错误信息给js
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("errorCode", -1);
                ret.put("errorMsg", "签名验证失败");
                callback.invoke(ret);
            }
            return;
        }

        String lockData = json.getString("lockData");
        String lockMac = json.getString("lockMac");
        ensureBluetoothIsEnabled();

        TTLockClient.getDefault().resetLock(lockData, lockMac, new ResetLockCallback() {
            @Override
            public void onResetLockSuccess() {
                Log.e(TAG, "重置成功");
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", 0);
                    ret.put("errorMsg", "重置成功");
                    callback.invoke(ret);
                }
            }

            @Override
            public void onFail(LockError error) {
                Log.e(TAG, "重置失败，原因：" + error.getDescription());
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", error.getErrorCode());
                    ret.put("errorMsg", error.getDescription());
                    callback.invoke(ret);
                }
            }
        });
    }

    /**
     * Adds a caller-chosen passcode valid from startDate to endDate. The dates are forwarded
     * untouched.
     */
    @UniJSMethod(uiThread = true)
    public void createCustomPasscode(JSONObject json, UniJSCallback callback) {
        Log.e(TAG, "createCustomPasscode");
        if (!verify()) {
            // 验证错误，返回错误信息给js
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("errorCode", -1);
                ret.put("errorMsg", "签名验证失败");
                callback.invoke(ret);
            }
            return;
        }

        String passcode = json.getString("passcode");
        Long startDate = json.getLong("startDate");
        Long endDate = json.getLong("endDate");
        String lockData = json.getString("lockData");
        String lockMac = json.getString("lockMac");
        ensureBluetoothIsEnabled();

        TTLockClient.getDefault().createCustomPasscode(passcode, startDate, endDate, lockData, lockMac, new CreateCustomPasscodeCallback() {
            @Override
            public void onCreateCustomPasscodeSuccess(String passcode) {
                Log.e(TAG, "添加自定义密码成功");
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", 0);
                    ret.put("errorMsg", "添加自定义密码成功");
                    ret.put("passcode", passcode);
                    callback.invoke(ret);
                }
            }

            @Override
            public void onFail(LockError error) {
                Log.e(TAG, "添加自定义密码失败，原因：" + error.getDescription());
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", error.getErrorCode());
                    ret.put("errorMsg", error.getDescription());
                    callback.invoke(ret);
                }
            }
        });
    }

    /**
     * Changes an existing passcode to newPasscode with a new validity window. Both passcodes and
     * both dates are forwarded as read.
     */
    @UniJSMethod(uiThread = true)
    public void modifyPasscode(JSONObject json, UniJSCallback callback) {
        Log.e(TAG, "modifyPasscode");
        if (!verify()) {
            // 验证错误，返回错误信息给js
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("errorCode", -1);
                ret.put("errorMsg", "签名验证失败");
                callback.invoke(ret);
            }
            return;
        }

        String originalPasscode = json.getString("originalPasscode");
        String newPasscode = json.getString("newPasscode");
        Long startDate = json.getLong("startDate");
        Long endDate = json.getLong("endDate");
        String lockData = json.getString("lockData");
        String lockMac = json.getString("lockMac");
        ensureBluetoothIsEnabled();

        TTLockClient.getDefault().modifyPasscode(originalPasscode, newPasscode, startDate, endDate, lockData, lockMac, new ModifyPasscodeCallback() {
            @Override
            public void onModifyPasscodeSuccess() {
                Log.e(TAG, "修改自定义密码成功");
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", 0);
                    ret.put("errorMsg", "修改自定义密码成功");
                    callback.invoke(ret);
                }
            }

            @Override
            public void onFail(LockError error) {
                Log.e(TAG, "修改自定义密码失败，原因：" + error.getDescription());
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", error.getErrorCode());
                    ret.put("errorMsg", error.getDescription());
                    callback.invoke(ret);
                }
            }
        });
    }

    /**
     * Deletes one passcode from the lock. The reply carries only errorCode and errorMsg.
     */
    @UniJSMethod(uiThread = true)
    public void deletePasscode(JSONObject json, UniJSCallback callback) {
        Log.e(TAG, "deletePasscode");
        if (!verify()) {
            // 验证错误，返回错误信息给js
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("errorCode", -1);
                ret.put("errorMsg", "签名验证失败");
                callback.invoke(ret);
            }
            return;
        }

        String passcode = json.getString("passcode");
        String lockData = json.getString("lockData");
        String lockMac = json.getString("lockMac");
        ensureBluetoothIsEnabled();

        TTLockClient.getDefault().deletePasscode(passcode, lockData, lockMac, new DeletePasscodeCallback() {
            @Override
            public void onDeletePasscodeSuccess() {
                Log.e(TAG, "删除自定义密码成功");
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", 0);
                    ret.put("errorMsg", "删除自定义密码成功");
                    callback.invoke(ret);
                }
            }

            @Override
            public void onFail(LockError error) {
                Log.e(TAG, "删除自定义密码失败，原因：" + error.getDescription());
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", error.getErrorCode());
                    ret.put("errorMsg", error.getDescription());
                    callback.invoke(ret);
                }
            }
        });
    }

    /**
     * Fetches the lock's valid passcodes.
     */
    @UniJSMethod(uiThread = true)
    public void getAllValidPasscodes(JSONObject json, UniJSCallback callback) {
        Log.e(TAG, "getAllValidPasscodes");
        if (!verify()) {
            // 验证错误，返回错误信息给js
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("errorCode", -1);
                ret.put("errorMsg", "签名验证失败");
                callback.invoke(ret);
            }
            return;
        }

        String lockData = json.getString("lockData");
        String lockMac = json.getString("lockMac");
        ensureBluetoothIsEnabled();

        TTLockClient.getDefault().getAllValidPasscodes(lockData, lockMac, new GetAllValidPasscodeCallback() {
            @Override
            public void onGetAllValidPasscodeSuccess(String passcodesJsonArray) {
                Log.e(TAG, "获取密码成功");
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", 0);
                    ret.put("errorMsg", "获取密码成功");
                    // The SDK's string is stored unparsed, so JS receives it as text and must
                    // parse it itself.
                    ret.put("passcodes", passcodesJsonArray);
                    callback.invoke(ret);
                }
            }

            @Override
            public void onFail(LockError error) {
                Log.e(TAG, "获取密码失败，原因：" + error.getDescription());
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", error.getErrorCode());
                    ret.put("errorMsg", error.getDescription());
                    callback.invoke(ret);
                }
            }
        });
    }

    /**
     * Resets the lock's passcodes. Success returns a lockData string from the SDK under the
     * lockData key.
     */
    @UniJSMethod(uiThread = true)
    public void resetPasscode(JSONObject json, UniJSCallback callback) {
        Log.e(TAG, "resetPasscode");
        if (!verify()) {
            // 验证错误，返回错误信息给js
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("errorCode", -1);
                ret.put("errorMsg", "签名验证失败");
                callback.invoke(ret);
            }
            return;
        }

        String lockData = json.getString("lockData");
        String lockMac = json.getString("lockMac");
        ensureBluetoothIsEnabled();

        TTLockClient.getDefault().resetPasscode(lockData, lockMac, new ResetPasscodeCallback() {
            @Override
            public void onResetPasscodeSuccess(String lockData) {
                Log.e(TAG, "重置密码成功");
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", 0);
                    ret.put("errorMsg", "重置密码成功");
                    ret.put("lockData", lockData);
                    callback.invoke(ret);
                }
            }

            @Override
            public void onFail(LockError error) {
                Log.e(TAG, "重置密码失败，原因：" + error.getDescription());
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", error.getErrorCode());
                    ret.put("errorMsg", error.getDescription());
                    callback.invoke(ret);
                }
            }
        });
    }

    /**
     * A multi-step operation: the lock first enters add mode, then either reports the new card
     * number or fails. The type field tells JS which step a reply is: 2 for add mode entered and 1
     * for card added. Failures carry no type.
     */
    @UniJSMethod(uiThread = true)
    public void addICCard(JSONObject json, UniJSCallback callback) {
        Log.e(TAG, "addICCard");
        if (!verify()) {
            // 验证错误，返回错误信息给js
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("errorCode", -1);
                ret.put("errorMsg", "签名验证失败");
                callback.invoke(ret);
            }
            return;
        }

        Long startDate = json.getLong("startDate");
        Long endDate = json.getLong("endDate");
        String lockData = json.getString("lockData");
        String lockMac = json.getString("lockMac");
        ensureBluetoothIsEnabled();

        TTLockClient.getDefault().addICCard(startDate, endDate, lockData, lockMac, new AddICCardCallback() {
            @Override
            public void onEnterAddMode() {
                Log.e(TAG, "进入添加IC卡模式");
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", 0);
                    ret.put("errorMsg", "进入添加IC卡模式");
                    ret.put("type", 2);
                    // invokeAndKeepAlive keeps the uni-app callback usable, so the later final
                    // invoke can still reach JS. A plain invoke here would release it after the
                    // first message.
                    callback.invokeAndKeepAlive(ret);
                }
            }

            @Override
            public void onAddICCardSuccess(long cardNum) {
                Log.e(TAG, "IC卡添加成功");
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", 0);
                    ret.put("errorMsg", "IC卡添加成功");
                    // The final step uses invoke, which ends the callback's life after this
                    // message.
                    ret.put("type", 1);
                    ret.put("cardNum", cardNum);
                    callback.invoke(ret);
                }
            }

            // A failure can follow the add-mode message. It ends the exchange with the SDK's error
            // code and no type key.
            @Override
            public void onFail(LockError error) {
                Log.e(TAG, "IC卡添加失败，原因：" + error.getDescription());
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", error.getErrorCode());
                    ret.put("errorMsg", error.getDescription());
                    callback.invoke(ret);
                }
            }
        });
    }

    /**
     * Changes the validity window of one IC card identified by cardNum.
     */
    @UniJSMethod(uiThread = true)
    public void modifyICCardValidityPeriod(JSONObject json, UniJSCallback callback) {
        Log.e(TAG, "modifyICCardValidityPeriod");
        if (!verify()) {
            // 验证错误，返回错误信息给js
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("errorCode", -1);
                ret.put("errorMsg", "签名验证失败");
                callback.invoke(ret);
            }
            return;
        }

        Long startDate = json.getLong("startDate");
        Long endDate = json.getLong("endDate");
        // Read as a string here, although addICCard reports the card number as a long.
        String cardNum = json.getString("cardNum");
        String lockData = json.getString("lockData");
        String lockMac = json.getString("lockMac");
        ensureBluetoothIsEnabled();

        TTLockClient.getDefault().modifyICCardValidityPeriod(startDate, endDate, cardNum, lockData, lockMac, new ModifyICCardPeriodCallback() {
            @Override
            public void onModifyICCardPeriodSuccess() {
                Log.e(TAG, "IC卡修改成功");
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", 0);
                    ret.put("errorMsg", "IC卡修改成功");
                    callback.invoke(ret);
                }
            }

            @Override
            public void onFail(LockError error) {
                Log.e(TAG, "IC卡修改失败，原因：" + error.getDescription());
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", error.getErrorCode());
                    ret.put("errorMsg", error.getDescription());
                    callback.invoke(ret);
                }
            }
        });
    }

    /**
     * Deletes one IC card, whose number is read as a string as in modifyICCardValidityPeriod.
     */
    @UniJSMethod(uiThread = true)
    public void deleteICCard(JSONObject json, UniJSCallback callback) {
        Log.e(TAG, "deleteICCard");
        if (!verify()) {
            // 验证错误，返回错误信息给js
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("errorCode", -1);
                ret.put("errorMsg", "签名验证失败");
                callback.invoke(ret);
            }
            return;
        }

        String cardNum = json.getString("cardNum");
        String lockData = json.getString("lockData");
        String lockMac = json.getString("lockMac");
        ensureBluetoothIsEnabled();

        TTLockClient.getDefault().deleteICCard(cardNum, lockData, lockMac, new DeleteICCardCallback() {
            @Override
            public void onDeleteICCardSuccess() {
                Log.e(TAG, "IC卡删除成功");
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", 0);
                    ret.put("errorMsg", "IC卡删除成功");
                    callback.invoke(ret);
                }
            }

            @Override
            public void onFail(LockError error) {
                Log.e(TAG, "IC卡删除失败，原因：" + error.getDescription());
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", error.getErrorCode());
                    ret.put("errorMsg", error.getDescription());
                    callback.invoke(ret);
                }
            }
        });
    }

    /**
     * Removes every IC card from the lock in one SDK call.
     */
    @UniJSMethod(uiThread = true)
    public void clearAllICCard(JSONObject json, UniJSCallback callback) {
        Log.e(TAG, "clearAllICCard");
        if (!verify()) {
            // 验证错误，返回错误信息给js
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("errorCode", -1);
                ret.put("errorMsg", "签名验证失败");
                callback.invoke(ret);
            }
            return;
        }

        String lockData = json.getString("lockData");
        String lockMac = json.getString("lockMac");
        ensureBluetoothIsEnabled();

        TTLockClient.getDefault().clearAllICCard(lockData, lockMac, new ClearAllICCardCallback() {
            @Override
            public void onClearAllICCardSuccess() {
                Log.e(TAG, "IC卡清空成功");
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", 0);
                    ret.put("errorMsg", "IC卡清空成功");
                    callback.invoke(ret);
                }
            }

            @Override
            public void onFail(LockError error) {
                Log.e(TAG, "IC卡清空失败，原因：" + error.getDescription());
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", error.getErrorCode());
                    ret.put("errorMsg", error.getDescription());
                    callback.invoke(ret);
                }
            }
        });
    }

    /**
     * Fetches the lock's valid IC cards.
     */
    @UniJSMethod(uiThread = true)
    public void getAllValidICCards(JSONObject json, UniJSCallback callback) {
        Log.e(TAG, "getAllValidICCards");
        if (!verify()) {
            // 验证错误，返回错误信息给js
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("errorCode", -1);
                ret.put("errorMsg", "签名验证失败");
                callback.invoke(ret);
            }
            return;
        }

        String lockData = json.getString("lockData");
        String lockMac = json.getString("lockMac");
        ensureBluetoothIsEnabled();

        TTLockClient.getDefault().getAllValidICCards(lockData, lockMac, new GetAllValidICCardCallback() {
            @Override
            public void onGetAllValidICCardSuccess(String cardNumList) {
                Log.e(TAG, "获取IC卡成功");
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", 0);
                    ret.put("errorMsg", "获取IC卡成功");
                    // The SDK's string goes back unparsed under cardNums, so JS must parse it
                    // itself.
                    ret.put("cardNums", cardNumList);
                    callback.invoke(ret);
                }
            }

            @Override
            public void onFail(LockError error) {
                Log.e(TAG, "获取IC卡失败，原因：" + error.getDescription());
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", error.getErrorCode());
                    ret.put("errorMsg", error.getDescription());
                    callback.invoke(ret);
                }
            }
        });
    }

    /**
     * A multi-step enrolment: enter add mode (type 2), then zero or more collection progress
     * messages (type 3), then either the final fingerprint number (type 1) or a failure. Each
     * message before the final one keeps the JS callback alive.
     */
    @UniJSMethod(uiThread = true)
    public void addFingerprint(JSONObject json, UniJSCallback callback) {
        Log.e(TAG, "addFingerprint");
        if (!verify()) {
            // 验证错误，返回错误信息给js
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("errorCode", -1);
                ret.put("errorMsg", "签名验证失败");
                callback.invoke(ret);
            }
            return;
        }

        Long startDate = json.getLong("startDate");
        Long endDate = json.getLong("endDate");
        String lockData = json.getString("lockData");
        String lockMac = json.getString("lockMac");
        ensureBluetoothIsEnabled();

        TTLockClient.getDefault().addFingerprint(startDate, endDate, lockData, lockMac, new AddFingerprintCallback() {
            @Override
            public void onEnterAddMode(int totalCount) {
                Log.e(TAG, "进入添加指纹模式----" + totalCount);
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", 0);
                    ret.put("errorMsg", "进入添加指纹模式");
                    ret.put("type", 2);
                    // totalCount is the SDK-reported figure for this enrolment and is passed on so
                    // JS can show progress against currentCount.
                    ret.put("totalCount", totalCount);
                    callback.invokeAndKeepAlive(ret);
                }
            }

            @Override
            public void onCollectFingerprint(int currentCount) {
                Log.e(TAG, "正在添加指纹----" + currentCount);
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", 0);
                    ret.put("errorMsg", "请继续按手指");
                    // Type 3 marks a progress step. It can repeat, so keepAlive is needed on every
                    // one.
                    ret.put("type", 3);
                    ret.put("currentCount", currentCount);
                    callback.invokeAndKeepAlive(ret);
                }
            }

            @Override
            public void onAddFingerpintFinished(long fingerprintNum) {
                Log.e(TAG, "指纹添加成功");
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", 0);
                    ret.put("errorMsg", "指纹添加成功");
                    // Only this message and the failure path use invoke, which closes the
                    // callback.
                    ret.put("type", 1);
                    ret.put("fingerprintNum", fingerprintNum);
                    callback.invoke(ret);
                }
            }

            @Override
            public void onFail(LockError error) {
                Log.e(TAG, "指纹添加失败，原因：" + error.getDescription());
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", error.getErrorCode());
                    ret.put("errorMsg", error.getDescription());
                    callback.invoke(ret);
                }
            }
        });
    }

    /**
     * Changes the validity window of one fingerprint. fingerprintNum is read as a string, though
     * addFingerprint reports it as a long.
     */
    @UniJSMethod(uiThread = true)
    public void modifyFingerprintValidityPeriod(JSONObject json, UniJSCallback callback) {
        Log.e(TAG, "modifyFingerprintValidityPeriod");
        if (!verify()) {
            // 验证错误，返回错误信息给js
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("errorCode", -1);
                ret.put("errorMsg", "签名验证失败");
                callback.invoke(ret);
            }
            return;
        }

        Long startDate = json.getLong("startDate");
        Long endDate = json.getLong("endDate");
        String fingerprintNum = json.getString("fingerprintNum");
        String lockData = json.getString("lockData");
        String lockMac = json.getString("lockMac");
        ensureBluetoothIsEnabled();

        TTLockClient.getDefault().modifyFingerprintValidityPeriod(startDate, endDate, fingerprintNum, lockData, lockMac, new ModifyFingerprintPeriodCallback() {
            @Override
            public void onModifyPeriodSuccess() {
                Log.e(TAG, "指纹修改成功");
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", 0);
                    ret.put("errorMsg", "指纹修改成功");
                    callback.invoke(ret);
                }
            }

            @Override
            public void onFail(LockError error) {
                Log.e(TAG, "指纹修改失败，原因：" + error.getDescription());
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", error.getErrorCode());
                    ret.put("errorMsg", error.getDescription());
                    callback.invoke(ret);
                }
            }
        });
    }

    /**
     * Deletes one fingerprint, identified by the string form of its number.
     */
    @UniJSMethod(uiThread = true)
    public void deleteFingerprint(JSONObject json, UniJSCallback callback) {
        Log.e(TAG, "deleteFingerprint");
        if (!verify()) {
            // 验证错误，返回错误信息给js
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("errorCode", -1);
                ret.put("errorMsg", "签名验证失败");
                callback.invoke(ret);
            }
            return;
        }

        String fingerprintNum = json.getString("fingerprintNum");
        String lockData = json.getString("lockData");
        String lockMac = json.getString("lockMac");
        ensureBluetoothIsEnabled();

        TTLockClient.getDefault().deleteFingerprint(fingerprintNum, lockData, lockMac, new DeleteFingerprintCallback() {
            @Override
            public void onDeleteFingerprintSuccess() {
                Log.e(TAG, "指纹删除成功");
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", 0);
                    ret.put("errorMsg", "指纹删除成功");
                    callback.invoke(ret);
                }
            }

            @Override
            public void onFail(LockError error) {
                Log.e(TAG, "指纹删除失败，原因：" + error.getDescription());
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", error.getErrorCode());
                    ret.put("errorMsg", error.getDescription());
                    callback.invoke(ret);
                }
            }
        });
    }

    /**
     * Removes every fingerprint from the lock in one SDK call.
     */
    @UniJSMethod(uiThread = true)
    public void clearAllFingerprints(JSONObject json, UniJSCallback callback) {
        Log.e(TAG, "clearAllFingerprints");
        if (!verify()) {
            // 验证错误，返回错误信息给js
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("errorCode", -1);
                ret.put("errorMsg", "签名验证失败");
                callback.invoke(ret);
            }
            return;
        }

        String lockData = json.getString("lockData");
        String lockMac = json.getString("lockMac");
        ensureBluetoothIsEnabled();

        TTLockClient.getDefault().clearAllFingerprints(lockData, lockMac, new ClearAllFingerprintCallback() {
            @Override
            public void onClearAllFingerprintSuccess() {
                Log.e(TAG, "指纹清空成功");
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", 0);
                    ret.put("errorMsg", "指纹清空成功");
                    callback.invoke(ret);
                }
            }

            @Override
            public void onFail(LockError error) {
                Log.e(TAG, "指纹清空失败，原因：" + error.getDescription());
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", error.getErrorCode());
                    ret.put("errorMsg", error.getDescription());
                    callback.invoke(ret);
                }
            }
        });
    }

    /**
     * Fetches the lock's valid fingerprints.
     */
    @UniJSMethod(uiThread = true)
    public void getAllValidFingerprints(JSONObject json, UniJSCallback callback) {
        Log.e(TAG, "getAllValidFingerprints");
        if (!verify()) {
            // 验证错误，返回错误信息给js
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("errorCode", -1);
                ret.put("errorMsg", "签名验证失败");
                callback.invoke(ret);
            }
            return;
        }

        String lockData = json.getString("lockData");
        String lockMac = json.getString("lockMac");
        ensureBluetoothIsEnabled();

        TTLockClient.getDefault().getAllValidFingerprints(lockData, lockMac, new GetAllValidFingerprintCallback() {
            @Override
            public void onGetAllFingerprintsSuccess(String fingerprintList) {
                Log.e(TAG, "获取指纹成功");
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", 0);
                    ret.put("errorMsg", "获取指纹成功");
                    // The SDK's string is stored unparsed under fingerprintNums, so JS must parse
                    // it itself.
                    ret.put("fingerprintNums", fingerprintList);
                    callback.invoke(ret);
                }
            }

            @Override
            public void onFail(LockError error) {
                Log.e(TAG, "指纹获取失败，原因：" + error.getDescription());
                if (callback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("errorCode", error.getErrorCode());
                    ret.put("errorMsg", error.getDescription());
                    callback.invoke(ret);
                }
            }
        });
    }

    /**
     * 蓝牙是否开启的校验
     */
    public void ensureBluetoothIsEnabled() {
        // Does nothing unless the context is an Activity, because the enable request needs one.
        // The SDK call that follows still runs either way.
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            if (!TTLockClient.getDefault().isBLEEnabled(mUniSDKInstance.getContext())) {
                // Only shows the enable request. This method does not wait for the user's choice
                // before returning.
                TTLockClient.getDefault().requestBleEnable((Activity) mUniSDKInstance.getContext());
            }
            // Prepared on every call, whether Bluetooth was already on or was just requested.
            TTLockClient.getDefault().prepareBTService(mUniSDKInstance.getContext());
        }
    }

    /**
     * 添加或替换同地址的门锁
     */
    private void addOrReplaceLock(ExtendedBluetoothDevice lock, LinkedList<ExtendedBluetoothDevice> locks) {
        // With list [A@m1, B@m2], a new A'@m1 gives [A'@m1, B@m2], and C@m3 gives [A@m1, B@m2,
        // C@m3]. The loop does not break, so it would overwrite every entry sharing the address.
        int size = locks.size();
        boolean contains = false;
        for (int i = 0; i < size; i++) {
            ExtendedBluetoothDevice device = locks.get(i);
            // Addresses are compared as exact strings, the same way initLock matches lockMac.
            if (lock.getAddress().equals(device.getAddress())) {
                locks.set(i, lock);
                contains = true;
            }
        }
        if (!contains) {
            locks.add(lock);
        }
    }

    /**
     * Starts a fresh scan, reporting each found lock as a global event and answering scanCallback
     * once. It is reached directly from startScanBleDevice or after permission is granted.
     */
    private void startScanLock() {
        ensureBluetoothIsEnabled();
        // Results from earlier scans are dropped, so initLock can only use locks seen after this
        // point.
        locks = new LinkedList<>();
        TTLockClient.getDefault().startScanLock(new ScanLockCallback() {

            @Override
            public void onScanLockSuccess(ExtendedBluetoothDevice device) {
                Log.e(TAG, "device--" + device);

                // The field is read when each result arrives, so results always go into whichever
                // list is current at that moment.
                addOrReplaceLock(device, locks);
                // Protocol and grouping details of the lock are nested under lockVersion in the
                // event data.
                JSONObject lockVersion = new JSONObject();
                lockVersion.put("protocolVersion", device.getProtocolVersion());
                lockVersion.put("protocolType", device.getProtocolType());
                lockVersion.put("groupId", device.groupId);
                lockVersion.put("scene", device.getScene());
                lockVersion.put("orgId", device.orgId);

                JSONObject data = new JSONObject();
                data.put("lockName", device.getName());
                data.put("lockMac", device.getAddress());
                data.put("lockVersion", lockVersion);
                data.put("isSettingMode", device.isSettingMode());
                data.put("battery", device.getBatteryCapacity());
                // The event name is used exactly as written here, so JS listeners must subscribe
                // to sanNewLock.
                mUniSDKInstance.fireGlobalEventCallback("sanNewLock", data);
            }

            @Override
            public void onFail(LockError error) {
                // Scan failures are only logged. Neither scanCallback nor any event tells JS about
                // them.
                Log.e(TAG, "扫描失败：" + error.getDescription());
            }
        });

        // This reply means only that scanning has been started. It is sent right after
        // startScanLock returns, before any lock is found.
        JSONObject ret = new JSONObject();
        ret.put("errorCode", 0);
        ret.put("errorMsg", "正在扫描门锁");
        Log.e(TAG, "startScanLock：" + ret);
        // Null when startScanLock runs without a stored callback, such as when JS passed none.
        if (scanCallback != null) {
            scanCallback.invoke(ret);
        }
    }

    /**
     * Resumes a scan that was waiting for location permission. The super call comes first so the
     * base class still sees every result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, is ignored and nothing is
        // started.
        if (grantResults.length == 0) {
            return;
        }
        if (requestCode == REQUEST_PERMISSION_REQ_CODE) {
            // Only the first result is checked, matching the single permission requested. A denial
            // leaves scanCallback unanswered.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScanLock();
            }
        }
    }

}
