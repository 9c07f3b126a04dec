package com.elnedor.lock.xble.listener;

import java.util.UUID;

/**
 * 关于对特征值的操作结果
 */
public interface OnBleSendResultListener {



    /**
     * @param uuid 写入结果
     */
    default void onWriteResult(UUID uuid,boolean isOk) {

    }


    /**
     * 读取结果
     *
     * @param uuid
     * @param isOk
     */
    default void onReadResult(UUID uuid,boolean isOk) {

    }

    /**
     * 通知是否成功
     * @param notifyUUID
     * @param isOk
     */
    default void onNotifyResult(UUID notifyUUID,boolean isOk) {

    }
}
