package io.dcloud.feature.uniapp.bridge;

/**
 * 替身：uni-app 宿主的 js 回调，由宿主实现并传入
 */
public interface UniJSCallback {

    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
