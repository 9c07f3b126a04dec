package com.elnedor.lock.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/* The car's Bluetooth side as the BLE tests play it, on Robolectric's Bluetooth shadows. */

fun carDevice(address: String, name: String? = "car"): BluetoothDevice =
    BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).also { shadowOf(it).setName(name) }

/** The device is heard by every running scan, with this advertising record. */
fun advertise(device: BluetoothDevice, vararg record: Int) {
    val result = ScanResult(device, ScanRecord.parseFromBytes(ByteArray(record.size) { record[it].toByte() }), -50, 0)
    shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).scanCallbacks.toList()
        .forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
}

/** The car's service (0x181C) with its read/write/notify characteristic (0x2B45) and that one's CCCD, offered on this GATT. */
fun offerCarService(gatt: BluetoothGatt): BluetoothGattCharacteristic {
    val characteristic = BluetoothGattCharacteristic(
        UUID.fromString("00002b45-0000-1000-8000-00805f9b34fb"),
        BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE or
            BluetoothGattCharacteristic.PROPERTY_NOTIFY,
        BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE
    )
    characteristic.addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE))
    val service = BluetoothGattService(UUID.fromString("0000181c-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY)
    service.addCharacteristic(characteristic)
    shadowOf(gatt).addDiscoverableService(service)
    return characteristic
}
