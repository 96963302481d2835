/*
 * Robolectric tests for TTLockModule that call the module the way the uni-app host would, with a
 * real test Activity behind its UniSDKInstance. Each test gets a fresh Activity and module from
 * setUp. The call helper uses reflection to invoke a JS-facing method with one shared JSON
 * payload, and Answers records what comes back. The tests expect every exposed method to answer
 * only with the refusal JSON when no valid app sign is present, including when the signing
 * certificate and meta-data sign are faked. A third test expects the Bluetooth-enable request to
 * start only after the location permission is granted.
 */
package com.brinetro.uniplugin.ttlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TTLockModuleTest {

    private Activity activity;
    private TTLockModule module;

    @Before
    public void setUp() {
        // setup() takes the Activity through create, start and resume, so it can start other
        // activities and has a package manager the tests can shadow.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new TTLockModule();
        // The event listener ignores every event, because these tests only look at what comes back
        // through the callbacks.
        module.mUniSDKInstance = new UniSDKInstance(activity, (eventName, params) -> { });
    }

    /** 记下每次回调，常驻回调前加 keepAlive: */
    private static class Answers implements UniJSCallback {
        /**
         * Answers are stored in the order they arrive. A refused call must leave exactly one plain
         * entry, with no keepAlive: prefix.
         */
        final List<String> list = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            list.add(String.valueOf(data));
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            list.add("keepAlive:" + data);
        }
    }

    /**
     * The check is exact string equality on String.valueOf of whatever the module passes, so the
     * key order and the wording must match.
     */
    private static final String REFUSED = "{\"errorCode\":-1,\"errorMsg\":\"签名验证失败\"}";

    /**
     * The payload holds every field that any of the methods may read, so one payload serves them
     * all, and endDate is later than startDate. Method.invoke needs a (JSONObject, UniJSCallback)
     * signature. Any other signature throws IllegalArgumentException, and an exception thrown by
     * the method arrives wrapped in InvocationTargetException; either one fails the test.
     */
    private List<String> call(Method method) throws Exception {
        JSONObject json = new JSONObject();
        json.put("controlAction", "UNLOCK");
        json.put("currentTimeStamp", 1767225600000L);
        json.put("startDate", 1767225600000L);
        json.put("endDate", 1798761600000L);
        json.put("passcode", "123456");
        json.put("originalPasscode", "123456");
        json.put("newPasscode", "654321");
        json.put("cardNum", "3591234567");
        json.put("fingerprintNum", "1002003004");
        json.put("lockData", "lockData");
        json.put("lockMac", "AA:BB:CC:DD:EE:FF");
        Answers answers = new Answers();
        method.invoke(module, json, answers);
        return answers.list;
    }

    @Test
    public void everyCallIsRefusedWithoutTheAppsSign() throws Exception {
        int count = 0;
        // getMethods returns public methods, inherited ones included, and only those carrying
        // @UniJSMethod are counted and called.
        for (Method method : TTLockModule.class.getMethods()) {
            if (method.isAnnotationPresent(UniJSMethod.class)) {
                count++;
                // The method name is the assertion message, so a failure shows which call was not
                // refused.
                assertEquals(method.getName(), List.of(REFUSED), call(method));
            }
        }
        // This pins the number of exposed methods, so adding or removing a @UniJSMethod means
        // updating 23.
        assertEquals(23, count);
    }

    @Test
    public void aForgedSignIsRefused() throws Exception {
        // This PackageInfo is the one the shadow package manager hands out, so edits made here are
        // seen by later lookups in the module.
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // This is an arbitrary certificate that is not the app's own.
        info.signatures = new Signature[]{new Signature("3082010a0282010100c0ffee")};
        info.applicationInfo.metaData = new Bundle();
        // This puts a sign value of the expected Base64 form under xhttlock_sign, so the refusal
        // comes from a mismatch and not from a missing entry.
        info.applicationInfo.metaData.putString("xhttlock_sign", Base64.encodeToString(new byte[64], Base64.NO_WRAP));

        assertEquals(List.of(REFUSED), call(TTLockModule.class.getMethod("stopScanBleDevice", JSONObject.class, UniJSCallback.class)));
    }

    @Test
    public void aGrantedLocationStartsTheScanAndAsksForBluetooth() {
        // The adapter is switched off so that a granted permission should lead to a request to
        // enable Bluetooth.
        BluetoothAdapter adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(false);
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};

        module.onRequestPermissionsResult(TTLockModule.REQUEST_PERMISSION_REQ_CODE, location, new int[]{PackageManager.PERMISSION_DENIED});
        // An empty grantResults array must be handled without an index error and must start
        // nothing, just like the denial above.
        module.onRequestPermissionsResult(TTLockModule.REQUEST_PERMISSION_REQ_CODE, location, new int[0]);
        // getNextStartedActivity returns null when neither of the two results started an intent.
        assertNull(shadowOf(activity).getNextStartedActivity());

        module.onRequestPermissionsResult(TTLockModule.REQUEST_PERMISSION_REQ_CODE, location, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
