package com.ttlock.bl.sdk.entity;

/**
 * 替身：TTLock SDK 的错误，这里没有门锁，只有无响应一种
 */
public enum LockError {

    LOCK_NO_RESPONSE(1, "门锁无响应");

    private final int errorCode;
    private final String description;

    LockError(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return description;
    }
}
