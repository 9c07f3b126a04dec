package com.elnedor.lock.xble.bean;

/**
 * 扫描到的蓝牙广播内容
 */
public class BleBroadcastBean {
}
