/*
 * Events go to the constructor's receiver, not to uni-app page listeners.
 */
package io.dcloud.feature.uniapp.common;

import android.content.Context;

import java.util.Map;
import java.util.function.BiConsumer;

/**
 * 替身：uni-app 宿主的页面实例，全局事件交给宿主给的接收者
 */
public class UniSDKInstance {

    private final Context context;
    private final BiConsumer<String, Map<String, Object>> globalEventReceiver;

    public UniSDKInstance(Context context, BiConsumer<String, Map<String, Object>> globalEventReceiver) {
        this.context = context;
        this.globalEventReceiver = globalEventReceiver;
    }

    public Context getContext() {
        return context;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        globalEventReceiver.accept(eventName, params);
    }
}
