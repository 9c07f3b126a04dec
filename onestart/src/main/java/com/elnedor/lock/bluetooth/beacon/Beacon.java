/*
 * Splits a BLE advertising record into AD structures, each kept as a type and data pair, and
 * prints them as hex for logs. Parsing stops at a zero length or at a structure that would run
 * past the array end.
 */
package com.elnedor.lock.bluetooth.beacon;

import java.util.ArrayList;
import java.util.List;

/**
 * 广播包(scanRecord)解析: 依次为 长度(1字节) + 类型(1字节) + 数据(长度-1字节) 的 AD 结构
 */
public class Beacon {

    private final List<AdData> adDataList = new ArrayList<>();

    public Beacon(byte[] scanRecord) {
        int index = 0;
        while (index < scanRecord.length) {
            int length = scanRecord[index] & 0xFF;
            // 长度为0表示后面是填充数据
            if (length == 0 || index + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[index + 1] & 0xFF;
            byte[] data = new byte[length - 1];
            System.arraycopy(scanRecord, index + 2, data, 0, data.length);
            adDataList.add(new AdData(type, data));
            // The length byte counts type and data but not itself, so the next structure starts
            // length + 1 bytes on; for 02 01 06 that is index 3.
            index += length + 1;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Beacon{");
        for (AdData adData : adDataList) {
            sb.append(adData);
        }
        return sb.append('}').toString();
    }

    private static class AdData {
        private final int type;
        private final byte[] data;

        AdData(int type, byte[] data) {
            this.type = type;
            this.data = data;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(String.format("[type=0x%02X data=", type));
            for (byte b : data) {
                sb.append(String.format("%02X", b));
            }
            return sb.append(']').toString();
        }
    }
}
