package io.dcloud.feature.uniapp.common;

/**
 * 替身：uni-app 宿主的模块基类，只含本插件用到的成员，宿主运行时不在此重建
 */
public class UniModule {

    public UniSDKInstance mUniSDKInstance;

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
