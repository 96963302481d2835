package com.ttlock.bl.sdk.callback;

import com.ttlock.bl.sdk.entity.LockError;

/**
 * 替身：TTLock SDK 的回调，只含本插件覆写的方法
 */
public interface GetAllValidPasscodeCallback {

    void onGetAllValidPasscodeSuccess(String passcodesJsonArray);

    void onFail(LockError error);
}
