package com.elnedor.lock.bluetooth.interfaces;

/**
 * 蓝牙权限申请流程监听
 */
public interface IBTPermissionListener {

    //开始申请权限
    void onBlePermissionStart();

    /**
     * 单步开始
     *
     * @param step 步骤(请求码)
     */
    void onBlePermissionStepStart(int step);

    /**
     * 单步结束
     *
     * @param step      步骤(请求码)
     * @param isSuccess 是否成功
     */
    void onBlePermissionStepEnd(int step, boolean isSuccess);

    //全部权限通过
    void onBlePermissionSuccess();

    //权限申请失败
    void onBlePermissionFailed(String msg);
}
