package com.elnedor.lock.xble.listener;

import com.elnedor.lock.xble.bean.BleBroadcastBean;

public interface OnBleScanFilterListener {

    /**
     * 开始扫描
     */
    default void onStartScan() {

    }

    /**
     * 扫描结果发现条件目标
     *
     * @param bleBroadcastBean
     */
    default void onScanBleInfo(BleBroadcastBean bleBroadcastBean) {

    }

    /**
     * 过滤扫描结果
     *
     * @param bleBroadcastBean
     * @return
     */

    default boolean onBleFilter(BleBroadcastBean bleBroadcastBean) {
        // By default every scan result passes the filter.
        return true;
    }


    /**
     * 扫描完成
     */
    default void onScanComplete() {

    }

    /**
     * 扫描错误 code 为 1 时转发给 onScanErr(long)
     */
    default void onScanErr(int code, long errCode) {
        // Only code 1 is forwarded to the single-argument overload. Other codes are dropped unless
        // this method is overridden.
        if (code == 1) {
            onScanErr(errCode);
        }
    }

    @Deprecated
    /**
     * 扫描错误
     *
     * @param code
     */
    default void onScanErr(long code) {

    }


}
