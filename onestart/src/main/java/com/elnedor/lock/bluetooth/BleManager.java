/*
 * Finds one target BLE device, connects to it over GATT and exchanges messages with it on behalf
 * of an Android activity. initBle must run first: it builds the scan, GATT and broadcast
 * callbacks, a main-thread handler for connect, disconnect and close, and a work-thread handler
 * for scanning and queued sends. scanLeDevice first looks for the target among the phone's
 * GATT-connected and bonded devices and otherwise starts a scan, whose matching result bonds or
 * connects through CONNECT_GATT, with bonding finished through the broadcast receiver. After a
 * connection, services are discovered, the MTU is raised, the characteristic is taken, and a Timer
 * retries enabling notifications until onDescriptorWrite reports code 4 or the attempt ends with
 * -3. Target addresses, bluetoothGatt, writeCharacteristic and the connection flags are shared by
 * the main thread, the work thread, GATT callback threads and the Timer thread, and each outcome
 * is fanned out to the registered OnBleConnectCallback listeners.
 */
package com.elnedor.lock.bluetooth;

import android.app.PendingIntent;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.elnedor.lock.bluetooth.beacon.Beacon;
import com.elnedor.lock.bluetooth.interfaces.IBTStateListener;
import com.elnedor.lock.bluetooth.utils.BleCompareUtils;
import com.elnedor.lock.bluetooth.utils.BleLogger;
import com.elnedor.lock.bluetooth.utils.BlueDataUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every caller of getInstance shares one instance, so the target address, the current gatt, the
 * listener list and the connection flags held in its fields are process-wide. Changing them from
 * one screen changes them for every other user of the manager.
 */
public class BleManager {

    public static final String BLUE_TOOTH_TAG = "BleManage";

    /**
     * START_SCAN, STOP_SCAN and SEND_DATA are handled only by workHandler. CONNECT_GATT,
     * DISCONNECT_GATT and CLOSE_GATT are handled only by mainHandler. A code sent to the other
     * handler falls through its switch and is dropped.
     */
    private static final int START_SCAN = 0x01;
    private static final int STOP_SCAN = 0x02;
    private static final int CONNECT_GATT = 0x03;
    private static final int DISCONNECT_GATT = 0x04;
    private static final int CLOSE_GATT = 0x05;
    private static final int SEND_DATA = 0x06;

    /**
     * Used both to look up the service after discovery and as the scan filter in
     * startScanFromService.
     */
    private final String SERVICE_UUID = "0000181c-0000-1000-8000-00805f9b34fb";
    /**
     * The single characteristic used for writes, reads and notifications.
     */
    private final String CHARACTERISTIC_UUID2 = "00002b45-0000-1000-8000-00805f9b34fb";

    private final String READ_DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * This constant is false, so startBleScan uses scanCallbackH rather than startScanFromService.
     */
    private static final boolean isScanTypeFromService = false;//是否执行后台扫描
    /**
     * volatile is needed for the double-checked locking in getInstance.
     */
    public static volatile BleManager bleManager = null;
    /**
     * Set by initBle. connectGatt, the main handler's looper and the scan PendingIntent all use
     * it, so any path that reaches them needs initBle to have run first.
     */
    private FragmentActivity context;
    private BluetoothManager bluetoothManager;
    /**
     * Both handlers are created in initHandler and stay null until initBle reaches it, which is
     * why stopScanLeDevice checks workHandler for null before posting.
     */
    private Handler mainHandler;
    private HandlerThread handlerThread;
    private Handler workHandler;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner bleScanner;
    /**
     * The connection that reads, writes and descriptor setup use. connectGattIml replaces it.
     * CONNECT_GATT, CLOSE_GATT, closeConnect and scanLeDevice set it back to null, while
     * gattHashMap may still hold gatt objects for other addresses.
     */
    private BluetoothGatt bluetoothGatt;
    private BlePermissionHelper blePermissionHelper;
    /**
     * The device chosen by the scan callback or by connectGattFromSystem. CONNECT_GATT
     * dereferences it without a null check, so both of those set it before posting the message.
     */
    private BluetoothDevice bleDevice;

    /**
     * These flags are plain fields written from the main thread, the work thread and GATT callback
     * threads. isConnect in particular gates writeBleHexStrValue, readBleHexStrValue and
     * isCanWriteValue.
     */
    public boolean isScanning = false;//是否正在扫描
    public boolean isBleConnecting = false;//是否正在连接
    public boolean isConnect = false;//是否已连接
    /**
     * Addresses already examined in the current scan. initBle creates the list and startBleScan
     * clears it at each start.
     */
    private List<String> devicesMacList;
    private StringBuilder packet;//数据读取完整包接收
    private int readLength;//指令读取长度
    /**
     * Keys are upper-cased addresses. An entry is put on a successful STATE_CONNECTED callback and
     * removed by either close method.
     */
    private volatile Map<String, CustomBleDevice> mBleDeviceMap = new HashMap<>();//已连接的蓝牙设备对象集合
    private PendingIntent callbackServiceIntent;
    /**
     * A plain ArrayList that each event iterates on whichever thread raised that event. Null
     * entries are skipped at each dispatch rather than rejected when added.
     */
    private List<OnBleConnectCallback> connectCallbackList = new ArrayList<>();
    /**
     * Set by setBleService after a successful MTU change. Reads, writes and notifications all go
     * through this one characteristic, and its null state gates isCanWriteValue, the send methods
     * and each descriptor timer tick.
     */
    private BluetoothGattCharacteristic writeCharacteristic;

    private boolean isDiscoverServices = false;

    /**
     * Replaced on every writeBleHexStrValue call, so sendNextPacket and SEND_DATA report to
     * whichever listener was stored last.
     */
    private OnBleSingleSendCallback onBleSingleSendCallback;

    /**
     * Matched against scan addresses and searched for as hex inside scan records.
     * curTempRealMacAddress is derived from it when no server address is given, and is replaced by
     * the scanned address once the target is found.
     */
    private String curTempBroadCastAddress = "";//mac-蓝牙对象
    private String curTempRealMacAddress = "";//真实 mac-蓝牙对象
    /**
     * -1 means the bond state is not yet known. It is set from bond broadcasts and CONNECT_GATT,
     * and notifyBleDescriptor requires BOND_BONDED.
     */
    private int curBlePairStatus = -1;//蓝牙配对状态

    /**
     * Set before registerReceiver and not cleared anywhere in this class, so the receiver is
     * registered at most once per instance.
     */
    private boolean isRegisterBleBroadcast = false;
    /**
     * Set at the end of initBle. Until then the receiver forwards adapter state changes and
     * returns before the bond and ACL branches.
     */
    private boolean isInitBleCallBack = false;
    /**
     * Becomes true on a successful descriptor write. A timer tick that sees it stops the timer
     * instead of writing again.
     */
    private boolean isSettingDescriptor = false;

    /**
     * Keyed by device.getAddress() exactly as returned, not upper-cased as mBleDeviceMap is.
     * getBluetoothGatt, close(String) and connectedAddressList must use the same form.
     */
    private final Map<String, BluetoothGatt> gattHashMap = Collections.synchronizedMap(new HashMap<String, BluetoothGatt>());
    /**
     * Holds addresses in getAddress() form. An address is added on a successful STATE_CONNECTED
     * and removed by close.
     */
    private final List<String> connectedAddressList = Collections.synchronizedList(new ArrayList<String>());

    /**
     * The unsynchronized outer check skips locking once the instance exists. The inner check, made
     * while holding the class lock, stops two threads that both saw null from each creating an
     * instance.
     */
    public static BleManager getInstance() {
        if (bleManager == null) {
            synchronized (BleManager.class) {
                if (bleManager == null) {
                    bleManager = new BleManager();
                }
            }
        }
        return bleManager;
    }

    /**
     * Starts true so that the first notifyBleDescriptor call can proceed.
     */
    private final AtomicBoolean isDescriptorEnd = new AtomicBoolean(true);

    /**
     * Compares only against the broadcast address. Callers that must also accept the real address,
     * such as notifyBlePairState, call the two-argument form as well.
     */
    private boolean isTargetBleAddress(String address) {
        return isTargetBleAddress(this.curTempBroadCastAddress, address);
    }

    /**
     * @param macA
     * @param macB
     * @return 是否是同一个蓝牙
     */
    private boolean isTargetBleAddress(String macA, String macB) {
        return BleCompareUtils.isTargetAddress(macA, macB);
    }

    /**
     * Registered without a scheduler handler, so onReceive runs on the main thread. Adapter state
     * changes reach mBTStateListener before the isInitBleCallBack gate, and bond and ACL events
     * are handled only after it.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // BluetoothAdapter.ERROR is the default when the extra is missing. It is
                    // forwarded to the listener unchanged, as are the turning-on and turning-off
                    // states that only the log switch ignores.
                    int mBlueToothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    switch (mBlueToothState) {
                        case BluetoothAdapter.STATE_OFF:
                            Log.i(BLUE_TOOTH_TAG, "STATE_OFF 手机蓝牙关闭");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Log.i(BLUE_TOOTH_TAG, "STATE_ON 手机蓝牙开启");
                            break;
                    }
                    if (mBTStateListener != null) {
                        mBTStateListener.onStateChange(mBlueToothState);
                    }
                    break;
            }
            //以下配对必须关闭
            if (!isInitBleCallBack) {
                BleLogger.e("手机蓝牙相关权限和回调未初始化");
                return;
            }

            // An ACTION_STATE_CHANGED intent also reaches this chain once initialization is done,
            // but it matches none of these branches and ends here.
            if (action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                BleLogger.i("ACTION_PAIRING_REQUEST 配对请求");
            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {//配对状态变更回调
                int blePairStatus = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                BluetoothDevice bondDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                notifyBlePairState(bondDevice, blePairStatus);
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // An empty real address means no target has been chosen, so ACL events for any
                // device are ignored.
                if (TextUtils.isEmpty(curTempRealMacAddress)) {
                    BleLogger.i("蓝牙已连接Acl_connected:(真实保存地址为空, 不执行连接)" + device.getName() + "," + device.getAddress() + "蓝牙已成功连接！！");
                    return;
                }
                String address = device.getAddress();
                // If the gatt stored for this address is already the current one, no new
                // connection is opened, so one device does not get a second gatt from a later ACL
                // event.
                if (bluetoothGatt != null && bluetoothGatt == getBluetoothGatt(address)) {
                    BleLogger.i("蓝牙已连接Acl_connected:(已有Gatt, 不执行连接)" + device.getName() + "," + address);
                } else if (isTargetBleAddress(curTempRealMacAddress, address)) {
                    BleLogger.i("蓝牙已连接Acl_connected:(执行连接)" + device.getName() + "," + device.getAddress() + "," + curTempRealMacAddress + "蓝牙已成功连接！！");
                    connectGattIml(device, "蓝牙已连接通知");
                } else {
                    BleLogger.i("蓝牙已连接Acl_connected:(不相等, 不执行连接)" + device.getName() + "," + device.getAddress() + "蓝牙已成功连接！！");
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {//Acl_disconnected断开连接
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (TextUtils.isEmpty(curTempRealMacAddress)) {
                    BleLogger.e("蓝牙断开连接:(真实保存地址为空, 不执行连接)" + device.getName() + ", hashCode==" + device.hashCode() + "！！");
                    return;
                }
                String address = device.getAddress();
                // The disconnect path matches the error branch of onConnectionStateChange: report
                // -3, clear isConnect, disconnect the current gatt on the main thread, and drop
                // the stored gatt and map entries for this address.
                if (isTargetBleAddress(curTempRealMacAddress, address)) {
                    BleLogger.i("蓝牙断开连接Acl_disConnected:" + device.getName() + "," + device.getAddress() + "蓝牙连接已断开！！");
                    // Here the key is upper-cased, while other connectEnd calls pass getAddress()
                    // unchanged or an empty string. onBleConnectEnd receivers should compare
                    // addresses without regard to case.
                    String key = device.getAddress().toUpperCase();
                    connectEnd(-3, key, "蓝牙断开连接(广播AclDisConnected)::断开连接");
                    isConnect = false;
                    // DISCONNECT_GATT is queued on the main thread, which is running this
                    // receiver, so it is handled after close below has already closed the gatt
                    // stored for the address. The handler then closes bluetoothGatt, which may be
                    // that same object.
                    mainHandler.sendEmptyMessage(DISCONNECT_GATT);
                    close(device.getAddress());
                } else {
                    BleLogger.e("蓝牙断开连接:(不相等, 不执行连接)" + device.getName() + "," + device.hashCode() + "！！");
                }
            }
        }
    };

    //根据广播数据判断是否是目标蓝牙
    private boolean isTargetBle(String address, byte[] scanRecord) {
        // Without a target address the pattern below would be "07ff" alone, which any device with
        // a manufacturer field of that length matches.
        if (scanRecord == null || TextUtils.isEmpty(curTempBroadCastAddress)) {
            return false;
        }
        try {
            // The Beacon parse is only for the log. Any exception it throws is printed and
            // ignored, so a record it cannot parse still reaches the hex match below.
            BleLogger.i("扫描到的scanRecord信息==" + new Beacon(scanRecord).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // bytesToHex pads each byte to two lowercase digits, so the whole record becomes one
        // lowercase string twice its byte length.
        String result16Hex = bytesToHex(scanRecord);
        BleLogger.i("isTargetBle curTempMacAddress==$" + curTempBroadCastAddress + ",result16Hex==" + result16Hex);
        // Plain substring match on the lowercase hex of the whole scan record.
        // curTempBroadCastAddress is hex with no separators, lower-cased here. Example: record bytes
        // 07 FF A1 B2 give "07ffa1b2", which matches a broadcast address starting with "A1B2".
        return result16Hex.contains("07ff" + curTempBroadCastAddress.toLowerCase());
    }

    public boolean isRegisterBleBroadcast() {
        return isRegisterBleBroadcast;
    }

    /**
     * 设置要换绑或要连接的蓝牙
     *
     * @param curBroadCastAddress 广播地址
     * @param net_ble_mac         服务器 真实地址-默认为null
     */
    public void setCurTempMacAddress(String curBroadCastAddress, String net_ble_mac) {
        // The broadcast address must be stored before the real address is derived, since
        // setCurTempRealMacAddress formats the broadcast address when net_ble_mac is empty or
        // null.
        this.curTempBroadCastAddress = curBroadCastAddress;
        BleLogger.i("BleManager设置当前蓝牙地址(1)::curBroadCastAddress==" + curBroadCastAddress);
        setCurTempRealMacAddress(net_ble_mac);
    }

    /**
     * An empty or null server address falls back to macFormat of the broadcast address.
     */
    private void setCurTempRealMacAddress(String net_ble_mac) {
        if (TextUtils.isEmpty(net_ble_mac)) {
            curTempRealMacAddress = BleCompareUtils.macFormat(curTempBroadCastAddress);//默认处理, 取消不确定性
        } else {
            curTempRealMacAddress = net_ble_mac;
        }
        BleLogger.i("BleManager设置当前蓝牙地址(2)::curTempRealMacAddress==" + curTempRealMacAddress);
    }

    /**
     * Holds only one listener. A later setBTStateListener replaces the earlier one, and null stops
     * forwarding.
     */
    private IBTStateListener mBTStateListener;

    public void setBTStateListener(IBTStateListener btStateListener) {
        this.mBTStateListener = btStateListener;
    }

    //当前蓝牙连接状态
    public boolean getConnectStatus(String address) {
        // address must be non-null. The lookup is upper-cased.
        CustomBleDevice device = mBleDeviceMap.get(address.toUpperCase());
        if (device != null) return device.isConnectSuccess();
        else return false;
    }

    //根据mac地址获取bleDevice对象
    public CustomBleDevice getBleDevice(String address) {
        // Returns null for a null or empty address.
        if (address == null || address.isEmpty())
            return null;
        return mBleDeviceMap.get(address.toUpperCase());
    }

    //获取所有蓝牙设备信息
    public List<CustomBleDevice> getBleDeviceAll() {
        // Returns a copy, so changes to the list do not affect the map.
        return new ArrayList<>(mBleDeviceMap.values());
    }


    /**
     * 系统蓝牙取消配对
     */
    public boolean disConnectSystemBle() {
        // Uses the broadcast address as the key, not the real address found by a scan.
        return disConnectSystemBle(curTempBroadCastAddress);
    }

    /**
     * 系统蓝牙取消配对
     *
     * @param key
     * @return 是否已找到, 并取消
     */
    public boolean disConnectSystemBle(String key) {
        // bluetoothManager is null until initBle has run, so before initialization this returns
        // false instead of dereferencing it.
        if (bluetoothManager == null) {
            BleLogger.e("系统蓝牙取消配对:::失败, bluetoothManager == null");
            return false;
        }
        // GATT-connected devices are checked before bonded ones, and the first match ends the
        // search, so at most one device is unbonded. A true result means a match was found, and
        // removeBond's own result is ignored.
        List<BluetoothDevice> systemConnectedDevices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
        for (BluetoothDevice device : systemConnectedDevices) {
            if (isTargetBleAddress(key, device.getAddress())) {
                BleLogger.i("系统蓝牙取消连接(11):::系统已连接, 定位到当前蓝牙");
                removeBond(device);
                return true;
            }
        }

        // Bonded devices are searched only when no GATT-connected device matched the key.
        Set<BluetoothDevice> systemBondedDevices = bluetoothAdapter.getBondedDevices();
        if (systemBondedDevices != null && !systemBondedDevices.isEmpty()) {
            for (BluetoothDevice device : systemBondedDevices) {
                if (isTargetBleAddress(key, device.getAddress())) {
                    BleLogger.i("系统蓝牙取消配对(22):::系统已配对, 定位到当前蓝牙");
                    removeBond(device);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 系统蓝牙配对
     *
     * @return 是否定位到当前蓝牙
     */
    public boolean autoConnectSystemBle(boolean isCloseFirst, boolean isBondPair) {
        // isCloseFirst decides whether a match is acted on at all, and with false the method only
        // reports whether the target is connected or bonded. isBondPair then chooses between
        // connecting and removing the bond. For example, a bonded device that matches the
        // broadcast address, with isCloseFirst true and isBondPair false, is unbonded and false is
        // returned, so scanLeDevice goes on to scan for it.
        BluetoothDevice tempDevice;
        // Requires initBle, since bluetoothManager here and bluetoothAdapter below are
        // dereferenced directly.
        List<BluetoothDevice> systemConnectedDevices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
        for (BluetoothDevice device : systemConnectedDevices) {
            tempDevice = device;
            String address = tempDevice.getAddress();
            BleLogger.i("系统已连接(2),XBle自动连接创建BleDevice对象" + address + ", curTempRealMacAddress==" + curTempRealMacAddress + ", 需要连接=" + isCloseFirst);
            // scanTag 1 tells listeners that the target was found among GATT-connected devices.
            // Matches in the bonded list below pass 2, and scan results pass 3.
            if (isTargetBleAddress(address)) {
                BleLogger.e("固定蓝牙地址:::系统已连接, 定位到当前蓝牙");
                if (isCloseFirst) {
                    for (OnBleConnectCallback callback : connectCallbackList) {
                        if (callback != null) callback.onScanTarget(1, tempDevice);
                    }

                    if (isBondPair) {
                        connectGattFromSystem(tempDevice);
                    } else {
                        removeBond(device);
                        return false;
                    }
                }
                return true;
            }

            // A real-address match among GATT-connected devices is connected whatever isBondPair
            // is. In this first loop only a broadcast-address match can lead to removeBond.
            if (curTempRealMacAddress != null) {//直接匹配真实保存地址
                if (isTargetBleAddress(curTempRealMacAddress, address)) {
                    if (isCloseFirst) {
                        for (OnBleConnectCallback callback : connectCallbackList) {
                            if (callback != null) callback.onScanTarget(1, tempDevice);
                        }
                        connectGattFromSystem(tempDevice);
                    }
                    return true;
                }
            }
        }
        // Reached only when no GATT-connected device matched. In this loop both the
        // broadcast-address and real-address matches follow isBondPair.
        Set<BluetoothDevice> systemBondedDevices = bluetoothAdapter.getBondedDevices();
        if (systemBondedDevices != null && !systemBondedDevices.isEmpty()) {
            for (BluetoothDevice device : systemBondedDevices) {
                tempDevice = device;
                String address = tempDevice.getAddress();
                BleLogger.i("系统已配对(2),XBle自动连接创建BleDevice对象==" + address + ", curTempRealMacAddress==" + curTempRealMacAddress + " needConnect:" + isCloseFirst + " isPaired:" + isBondPair);
                //固定广播地址
                if (isTargetBleAddress(address)) {
                    BleLogger.e("固定蓝牙地址:::系统已配对, 定位到当前蓝牙");
                    if (isCloseFirst) {
                        for (OnBleConnectCallback callback : connectCallbackList) {
                            if (callback != null) callback.onScanTarget(2, tempDevice);
                        }

                        if (isBondPair) {
                            bluetoothManager.getConnectedDevices(BluetoothProfile.GATT).add(tempDevice);
                            connectGattFromSystem(tempDevice);
                        } else {
                            removeBond(tempDevice);
                            return false;
                        }
                    }
                    return true;
                }
                if (curTempRealMacAddress != null) {//直接匹配真实保存地址
                    if (isTargetBleAddress(curTempRealMacAddress, address)) {
                        if (isCloseFirst) {
                            for (OnBleConnectCallback callback : connectCallbackList) {
                                if (callback != null) callback.onScanTarget(2, tempDevice);
                            }

                            if (isBondPair) {
                                bluetoothManager.getConnectedDevices(BluetoothProfile.GATT).add(tempDevice);
                                connectGattFromSystem(tempDevice);
                            } else {
                                removeBond(tempDevice);
                                return false;
                            }
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /***********************************************************************************************
     *                                    初始化函数及其他初始函数
     **********************************************************************************************/
    public void initBle(final FragmentActivity activity) {
        // Must run before any scan, connect or send. When BLE or the adapter is missing it
        // finishes the activity and returns early, which leaves the handlers and callbacks null. A
        // second call builds another HandlerThread and new callbacks, but does not register the
        // receiver again.
        this.context = activity;
        // Recreated on each initBle call, which drops the addresses seen by any earlier scan.
        devicesMacList = new ArrayList<>();
        blePermissionHelper = new BlePermissionHelper(activity);
        //检查支持蓝牙传输
        if (!blePermissionHelper.isSupportBLE()) {
            Toast.makeText(activity, "当前设备不支持蓝牙！", Toast.LENGTH_LONG).show();
            activity.finish();
            return;
        }
        bluetoothManager = (BluetoothManager) activity.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(activity, "设备不支持蓝牙", Toast.LENGTH_LONG).show();
            activity.finish();
            return;
        }
        // The LE scanner exists only from Lollipop on. Below that, scanning and stopping use
        // startLeScan and stopLeScan with scanCallbackL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bleScanner = bluetoothAdapter.getBluetoothLeScanner();
        }
        // Profile proxies are requested on a separate thread. Results arrive later in mListener,
        // so mBluetoothA2dp and mBluetoothHeadset may still be null right after initBle returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                bluetoothAdapter.getProfileProxy(activity, mListener, BluetoothProfile.A2DP);
                bluetoothAdapter.getProfileProxy(activity, mListener, BluetoothProfile.HEADSET);
                // GATT and GATT_SERVER proxies are requested as well. onServiceConnected stores
                // A2DP, HEADSET and GATT proxies and has no branch for GATT_SERVER.
                bluetoothAdapter.getProfileProxy(context, mListener, BluetoothProfile.GATT);
                bluetoothAdapter.getProfileProxy(context, mListener, BluetoothProfile.GATT_SERVER);
            }
        }).start();

        initHandler();

        scanCallbackH = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                // Nameless results return before the address is recorded in devicesMacList, so
                // they are examined again on every report.
                if (result.getDevice().getName() == null) {
                    return;
                }
                String address = result.getDevice().getAddress();
                // The raw record is fetched before the duplicate check, so it is available to
                // isTargetBle only for addresses not yet seen in this scan.
                byte[] scanRecord = result.getScanRecord().getBytes();
                BleLogger.i("搜索tag name:" + result.getDevice().getName() + " rssi:" + result.getRssi() + " curTempBroadCastAddress:" + curTempBroadCastAddress + " address:" + result.getDevice().getAddress());
                // Each address is examined once per scan. startBleScan clears this list.
                if (devicesMacList.contains(address)) {
                    return;
                }
                // An address match is tried before the scan-record match. Either match updates the
                // real address, stops scanning asynchronously through workHandler, and posts
                // CONNECT_GATT with obj true so an unbonded device can be bonded.
                if (isTargetBleAddress(address)) {
                    BleLogger.i("系统已扫描到目标蓝牙(mac地址判断):::" + address + "," + result.getDevice().getName());
                    // From here on curTempRealMacAddress holds the scanned address, so ACL and
                    // bond broadcasts for this device match it even when the broadcast address has
                    // a different form.
                    setCurTempRealMacAddress(address);
                    // This only queues STOP_SCAN on the work thread. The method goes on at once,
                    // and the connect message is posted while the scan may still be delivering
                    // results.
                    stopScanLeDevice();
                    bleDevice = result.getDevice();
                    for (OnBleConnectCallback callback : connectCallbackList) {
                        if (callback != null)
                            callback.onScanTarget(3, bleDevice);
                    }

                    Message message = new Message();
                    message.what = CONNECT_GATT;
                    message.obj = true;
                    mainHandler.sendMessage(message);
                    // The address is recorded after dispatch, so repeated results for the same
                    // device in this scan do not post a second connect.
                    devicesMacList.add(address);
                    return;
                }

                // Reached only when the scanned address does not match the broadcast address. The
                // target is then recognised from the hex of its scan record.
                if (isTargetBle(address, scanRecord)) {
                    BleLogger.i("系统已扫描到目标蓝牙(广播地址判断):::" + address + "," + result.getDevice().getName());
                    setCurTempRealMacAddress(address);
                    stopScanLeDevice();
                    bleDevice = result.getDevice();
                    for (OnBleConnectCallback callback : connectCallbackList) {
                        if (callback != null)
                            callback.onScanTarget(3, bleDevice);
                    }

                    Message message = new Message();
                    message.what = CONNECT_GATT;
                    message.obj = true;
                    mainHandler.sendMessage(message);
                    devicesMacList.add(address);
                    return;
                }
                BleLogger.i("last name:" + result.getDevice().getName() + " rssi:" + result.getRssi() + " getUuids:" + Arrays.toString(result.getDevice().getUuids()) + " address:" + result.getDevice().getAddress() + " bondState:" + result.getDevice().getBondState());
                // Devices that do not match are recorded too, so each one is logged and checked
                // once per scan.
                devicesMacList.add(address);
            }
        };
        scanCallbackL = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                if (bleDevice != null) {
                    Log.e(BLUE_TOOTH_TAG, "低版本api扫描回调 onLeScan " + device.getName());
                }
            }
        };

        // One callback object serves every connectGatt call made in connectGattIml. Events from
        // different connections are told apart only by the gatt argument and its device address.
        bluetoothGattCallback = new BluetoothGattCallback() {

            @Override
            public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                Log.i(BLUE_TOOTH_TAG, "回调蓝牙连接状态改变 " + status + "," + newState);
                final BluetoothDevice device = gatt.getDevice();
                if (device == null) {
                    return;
                }
                // Any connection-state callback ends the connecting phase, whatever its outcome.
                isBleConnecting = false;
                // Upper-cased to match mBleDeviceMap. connectedAddressList, gattHashMap and close
                // use the unmodified address form.
                String key = gatt.getDevice().getAddress().toUpperCase();
                // Any non-success status is treated as a disconnect: code -3 is reported, the
                // current gatt is disconnected on the main thread, and the map entry for this
                // address is closed.
                if (status == BluetoothGatt.GATT_SUCCESS) {//连接成功
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        connectedAddressList.add(device.getAddress());
                        // The new CustomBleDevice replaces any earlier entry for the same
                        // upper-cased address, and getConnectStatus reads this entry.
                        mBleDeviceMap.put(key, new CustomBleDevice(true));
                        stateChangeConnected(gatt);

                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) { //连接失败
                        stateChangeDisConnect(status, gatt);
                        // close runs on this callback thread straight away, while the CLOSE_GATT
                        // queued by stateChangeDisConnect waits for the main thread and then
                        // closes and clears bluetoothGatt.
                        close(device.getAddress());
                    }
                } else { //错误回调原则上不应该执行到该代码，执行到需要修改
                    String msg = "蓝牙连接状态改变异常::" + status;

                    connectEnd(-3, key, msg);
                    isConnect = false;
                    mainHandler.sendEmptyMessage(DISCONNECT_GATT);
                    close(device.getAddress());
                }
            }

            // discoverServices runs 100 ms later on the work thread. It is skipped if
            // bluetoothGatt is null at the time of this callback.
            private void stateChangeConnected(BluetoothGatt gatt) {
                final String key = gatt.getDevice().getAddress().toUpperCase();
                // refreshDeviceCache is called inside the log string, so the refresh runs on every
                // connect, against whatever bluetoothGatt holds at that moment.
                BleLogger.i("回调蓝牙连接成功:" + key + ", 刷新缓存状态==" + refreshDeviceCache());
                // Stops any scan that is still running. A connection can also come from the ACL
                // broadcast or from a system device, and neither path goes through the scan
                // callback's own stop.
                workHandler.sendEmptyMessage(STOP_SCAN);
                BleLogger.i("蓝牙连接成功:" + gatt.getDevice().getName() + " address---" + gatt.getDevice().getAddress());
                isConnect = true;
                if (bluetoothGatt != null) {
                    BleLogger.i("stateChangeConnected当前线程是否是主线程===" + (Looper.myLooper() == Looper.getMainLooper()) + "," + System.currentTimeMillis());
                    workHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the work thread. The gatt captured here is the one that
                            // reported the connection, not whatever the bluetoothGatt field holds
                            // 100 ms later.
                            boolean isOK = gatt.discoverServices();
                            BleLogger.i("开始查找服务 " + isOK);
                        }
                    }, 100);
                }
            }

            private void stateChangeDisConnect(final int status, final BluetoothGatt gatt) {
                final String name = gatt.getDevice().getName();
                final String address = gatt.getDevice().getAddress();
                BleLogger.i("蓝牙断开连接:" + name + " address---" + address);
                if (status == 19) {//系统断开回调, 异常处理, 再次删除
                    removeBond(gatt.getDevice());
                }
                String msg = "蓝牙断开连接(stateChangeDisConnect)::" + status;

                connectEnd(-3, address, msg);
                isConnect = false;

                // CLOSE_GATT closes without disconnecting, since the link is already down, and
                // clears the field so that later sends and reads fail their null checks.
                mainHandler.sendEmptyMessage(CLOSE_GATT);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                Log.i(BLUE_TOOTH_TAG, "111执行到查找到服务了==" + status + ",");
                super.onServicesDiscovered(gatt, status);
                // Set before the status check, so a failed discovery still marks services as
                // discovered.
                isDiscoverServices = true;

                Log.i(BLUE_TOOTH_TAG, "222执行到查找到服务了==" + status + ",");
                if (status == BluetoothGatt.GATT_SUCCESS) {//成功查找到GATT服务
                    for (BluetoothGattService service : bluetoothGatt.getServices()) {
                        Log.i(BLUE_TOOTH_TAG, "查找到服务了== " + service.getUuid());
                        List<BluetoothGattCharacteristic> characteristicList = service.getCharacteristics();
                        if (characteristicList != null) {
                            for (BluetoothGattCharacteristic characteristic : characteristicList) {
                                Log.i(BLUE_TOOTH_TAG, "查找到服务的特征值== " + characteristic.getUuid() + "," + characteristic.getInstanceId());
                            }
                        }
                    }
                    // setBleService is reached only from a successful onMtuChanged. If this
                    // request fails, writeCharacteristic is never set and the descriptor timer
                    // never starts.
                    gatt.requestMtu(64);//设置蓝牙最大传输值
                }
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    String key = gatt.getDevice().getAddress();
                    BleLogger.i("onMtuChanged success MTU = " + mtu + ", 地址:" + key);
                    // Requires connectGattIml to have stored a gatt under this exact address
                    // string.
                    BluetoothGatt bluetoothGatt1 = getBluetoothGatt(key);
                    BleLogger.i("onMtuChanged gatt1 = " + gatt.hashCode() + ", gatt2:" + bluetoothGatt1.hashCode());
                    setBleService(bluetoothGatt1);//设置蓝牙服务
                } else {
                    BleLogger.e("onMtuChanged fail ");
                }
            }

            /**
             * 反射方式设置VDBG日志开关, 以方便打印VDBG日志
             * @param bluetoothGatt
             */
            private void reflectFinalValue(BluetoothGatt bluetoothGatt) {
                // Reflection failures are only printed, and setBleService continues either way.
                try {
                    Field field = BluetoothGatt.class.getDeclaredField("VDBG");
                    field.setAccessible(true);
                    field.set(bluetoothGatt, true);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            // If the service is absent, nothing is set and the descriptor timer does not start. If
            // the characteristic is absent, setWriteType throws and the exception is only logged.
            private void setBleService(BluetoothGatt gatt) {
                reflectFinalValue(gatt);
                final String name = gatt.getDevice().getName();
                final String address = gatt.getDevice().getAddress();

                try {
                    UUID service_uuid = UUID.fromString(SERVICE_UUID);
                    UUID characteristic_uuid_read = UUID.fromString(CHARACTERISTIC_UUID2);
                    BluetoothGattService gattService = bluetoothGatt.getService(service_uuid);
                    if (gattService != null) {
                        writeCharacteristic = gattService.getCharacteristic(characteristic_uuid_read);
                        // Write type 2 is WRITE_TYPE_DEFAULT, a write with response.
                        // onCharacteristicWrite then fires only after the peer acknowledges, and
                        // the chunked sender waits for that callback.
                        writeCharacteristic.setWriteType(2);

                        BleLogger.i("设置MTU完成, 设置了((writeCharacteristic == null))==" + (writeCharacteristic == null));

                        readLength = 0;

                        isSettingDescriptor = false;
                        // The timer runs on its own thread with a 500 ms first delay, and
                        // notifyBleDescriptor sleeps 800 ms and then 1200 ms before writing. The
                        // first descriptor write therefore goes out about 2.5 s after the MTU
                        // change, once the device is bonded.
                        startDescriptorTimer(address);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    BleLogger.e("搜索服务异常了222==" + e);
                }

            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                // A failed read leaves the value last written there, which is no answer.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    return;
                }
                // Callbacks receive an empty string when the value is null or decoding throws.
                String readDataResult = "";
                try {
                    String receiveDataHex = BlueDataUtils.bytesToHexString2(characteristic.getValue());
                    if (receiveDataHex != null)
                        readDataResult = BlueDataUtils.decode(receiveDataHex);
                    Log.e(BLUE_TOOTH_TAG, "消息读取完成==" + readDataResult);
                } catch (Exception e) {
                    Log.e(BLUE_TOOTH_TAG, "Read异常==" + e);
                }

                // Reads and notifications both end in onReceiveMsg, so a listener cannot tell from
                // the message which of the two produced it.
                for (OnBleConnectCallback callback : connectCallbackList) {
                    if (callback != null)
                        callback.onReceiveMsg(readDataResult);
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                // writeBleHexStrValue sends its whole value in one write and does not set
                // sendDataLen. For those writes this callback only logs. The chained path below is
                // started only by sendInPackets.
                BleLogger.i("写入数据回调完成==" + BlueDataUtils.decode(BlueDataUtils.bytesToHexString2(characteristic.getValue())));
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // A positive sendDataLen means a chunked send is still in progress, so the
                    // next chunk goes out from here. Any other status ends the chain with
                    // sendDataLen still above zero, and no result callback is made.
                    if (sendDataLen > 0) {
                        Log.e(BLUE_TOOTH_TAG, "Write OK,Send again");
                        sendNextPacket();
                    } else {
                        Log.e(BLUE_TOOTH_TAG, "Write Finish");
                    }
                } else if (status == BluetoothGatt.GATT_FAILURE) {
                    Log.i(BLUE_TOOTH_TAG, "写入失败");
                } else if (status == BluetoothGatt.GATT_WRITE_NOT_PERMITTED) {
                    Log.e(BLUE_TOOTH_TAG, "写入数据-没权限");
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                // The value is converted three ways for the logs and then decoded for listeners.
                // If decoding throws, no listener is called, whereas onCharacteristicRead still
                // delivers an empty string.
                Log.e(BLUE_TOOTH_TAG, "数据接收了哦" + byteArrToHex(characteristic.getValue()));
                try {
                    byte[] resultArr = characteristic.getValue();
                    Log.e(BLUE_TOOTH_TAG, "数据接收了哦11" + Arrays.toString(resultArr));

                    Log.e(BLUE_TOOTH_TAG, "数据接收了哦2222==" + BlueDataUtils.bytesToHexString(resultArr));
                    String receiveDataHex = BlueDataUtils.bytesToHexString2(resultArr);
                    String resultStr = "";
                    if (receiveDataHex != null) {
                        resultStr = BlueDataUtils.decode(receiveDataHex);
                    }
                    Log.e(BLUE_TOOTH_TAG, "数据接收了哦33333==" + resultStr);
                    for (OnBleConnectCallback callback : connectCallbackList) {
                        if (callback != null)
                            callback.onReceiveMsg(resultStr);
                    }
                } catch (Exception e) {
                    Log.e(BLUE_TOOTH_TAG, "数据接收了哦异常==" + e);
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                BleLogger.i("onDescriptorWrite当前线程是否是主线程===" + (Looper.myLooper() == Looper.getMainLooper()) + "," + System.currentTimeMillis());
                final String address = gatt.getDevice().getAddress();
                // On success, stopDescriptorTimer runs before connectEnd reports code 4, and
                // connectEnd uses the device address taken from gatt.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    BleLogger.i("onDescriptorWrite设置描述符后回调==" + descriptor.getCharacteristic().getUuid().equals(CHARACTERISTIC_UUID2) + ", 可以相互收发数据了");
                    try {
                        isSettingDescriptor = true;
                        // isSettingDescriptor is set first, so a tick already running when the
                        // timer is cancelled stops itself. If that tick is inside
                        // notifyBleDescriptor, the zeroed count makes it give up after its sleep.
                        stopDescriptorTimer();
                        connectEnd(4, address, "成功连接(设置描述符成功)");

                    } catch (Exception e) {
                        BleLogger.e("onDescriptorWrite蓝牙连接成功回调, 异常===" + e);
                    }
                } else {
                    BleLogger.e("设置描述符后回调失败, " + descriptor.getUuid() + "," + descriptor.getValue() + "," + status);
                    settingDescriptorFailed(mDescriptorAddress);
                }
            }
        };
        isInitBleCallBack = true;
        registerBleBroadcast(activity);
    }

    /**
     * Tick count at the last system descriptor write. 0 means no write has been issued since the
     * timer started.
     */
    private int tempSystemDescriptorCount = 0;
    /**
     * Passed to notifyBleDescriptor on each tick and to failure reports. stopDescriptorTimer
     * resets it to an empty string.
     */
    private String mDescriptorAddress = "";

    /**
     * 通知蓝牙数据
     */
    private void notifyBleDescriptor(String address) throws InterruptedException {
        // The check is a flag rather than a lock: a caller that finds an earlier call still inside
        // returns at once instead of waiting.
        if (!isDescriptorEnd.get()) {
            BleLogger.e("设置蓝牙描述符, 跳过::上次还未结束");
            return;
        }
        // Checked before the sleep, so a tick costs no waiting while the device is unbonded.
        // CONNECT_GATT sets BOND_BONDED for a device that is already bonded, and the bond
        // broadcast sets it when a new bond completes.
        if (curBlePairStatus != BluetoothDevice.BOND_BONDED) {
            BleLogger.e("设置蓝牙描述符, 跳过::蓝牙未配对成功");
            return;
        }
        BleLogger.i("设置蓝牙描述符--开始::写入线程是否是主线程===" + (Looper.myLooper() == Looper.getMainLooper()));
        if (writeCharacteristic == null) {
            BleLogger.e("设置蓝牙描述符--失败::writeCharacteristic为null");
            return;
        }
        isDescriptorEnd.set(false);
        // The sleep comes before the mDescriptorCount check. If stopDescriptorTimer zeroes the
        // count meanwhile, this late run gives up instead of writing descriptors.
        Thread.sleep(800L);
        if (mDescriptorCount <= 0) {
            isDescriptorEnd.set(true);
            BleLogger.e("设置蓝牙描述符--跳过::mDescriptorCount为0,一般为销毁后延迟异常执行");
            return;
        }
        // A system write is issued on the first tick, and after that only once ten more ticks have
        // passed since the last one. Example: the first write at count 1 sets
        // tempSystemDescriptorCount to 1, and the next write waits until count reaches 11.
        boolean isTimeOut = mDescriptorCount - tempSystemDescriptorCount >= 10;
        BleLogger.i("触发了描述符--单次执行(notifyBleDescriptor)::mDescriptorCount=" + mDescriptorCount + ",isTimeOut=" + isTimeOut + ",tempSystemDescriptorCount=" + tempSystemDescriptorCount);
        if (tempSystemDescriptorCount <= 0 || isTimeOut) {//执行第一次的蓝牙描述符操作-直接调用系统
            BleLogger.i("设置蓝牙描述符--真正触发到了系统设置描述符-----");
            // The gatt stored for the address is preferred, with the current bluetoothGatt as
            // fallback.
            BluetoothGatt target = getBluetoothGatt(address);
            if (target == null) {
                if (bluetoothGatt == null) {
                    BleLogger.e("设置蓝牙描述符--失败::对象为null");
                } else {
                    BleLogger.i("设置蓝牙描述符--执行使用:bluetoothGatt");
                    enableNotification(bluetoothGatt, writeCharacteristic, true);
                }
            } else {
                BleLogger.i("设置蓝牙描述符--执行使用:targetGatt");
                enableNotification(target, writeCharacteristic, true);
            }
            // Recorded even when neither gatt exists, so the next system attempt still waits ten
            // ticks.
            tempSystemDescriptorCount = mDescriptorCount;
        }
        BleLogger.i("单次设置蓝牙描述符-标识位-单次结束");
        isDescriptorEnd.set(true);
    }

    /**
     * The local notification must be enabled first. If setCharacteristicNotification returns
     * false, no descriptor is written. Every descriptor of the characteristic is written, not only
     * one UUID, and result keeps only the last write's value.
     */
    private void enableNotification(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, Boolean enable) throws InterruptedException {
        if (bluetoothGatt == null || characteristic == null)
            return;
        if (!bluetoothGatt.setCharacteristicNotification(characteristic, enable))
            return;
        BleLogger.i("enableNotification() 通知启动成功");
        List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
        if (descriptors == null || descriptors.size() == 0)
            return;
        // The 1200 ms pause falls after notifications are enabled locally and before any
        // descriptor write, and it blocks the calling Timer thread for that long.
        Thread.sleep(1200);
        int result = 0;
        if (enable) {
            for (BluetoothGattDescriptor desc : descriptors) {
                Log.i(BLUE_TOOTH_TAG, "根据特征属性设置指示/通知, 结果:" + desc.getUuid().toString().equals(READ_DESCRIPTOR_UUID) + "," + desc.getPermissions() + "," + desc.getUuid());
                result = customWriteDescriptor(bluetoothGatt, characteristic, desc, true);
                Log.d(BLUE_TOOTH_TAG, "enable写入成功值==" + result);
            }
        } else {
            for (BluetoothGattDescriptor desc : descriptors) {
                Log.e(BLUE_TOOTH_TAG, "根据特征属性设置writeDescriptor1122 == 通知关闭");
                result = customWriteDescriptor(bluetoothGatt, characteristic, desc, false);
                Log.d(BLUE_TOOTH_TAG, "enable通知关闭返回值==" + result);
            }
        }
    }

    /**
     * On API 33 and above, writeDescriptor returns a status code, where 0 means success. Older
     * APIs return a boolean, which is mapped here to 0 or -1, so callers can test for 0 on every
     * version. Indication is used when the characteristic lacks PROPERTY_NOTIFY.
     */
    private int customWriteDescriptor(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, BluetoothGattDescriptor desc, Boolean enable) {

        int result;
        if (Build.VERSION.SDK_INT >= 33 /*Build.VERSION_CODES.TIRAMISU*/) {
            if (enable) {
                // A missing PROPERTY_NOTIFY selects indication whatever the other property bits
                // are.
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
                    result = bluetoothGatt.writeDescriptor(desc, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    BleLogger.i("根据特征属性设置,支持指示(1) == " + result);
                } else {
                    result = bluetoothGatt.writeDescriptor(desc, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    BleLogger.i("根据特征属性设置,支持通知(1) == " + result);
                }
            } else {
                result = bluetoothGatt.writeDescriptor(desc, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
        } else {

            if (enable) {
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
                    BleLogger.i("根据特征属性设置,支持指示(2) == " + desc.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE));
                } else {
                    BleLogger.i("根据特征属性设置,支持通知(2) == " + desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE));
                }
            } else {
                desc.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
            result = bluetoothGatt.writeDescriptor(desc) ? 0 : -1;
        }
        return result;
    }

    /**
     * Registers only once while the flag is set. The receiver is registered on the application
     * context of the given activity.
     */
    public void registerBleBroadcast(FragmentActivity activity) {
        if (isRegisterBleBroadcast)
            return;
        isRegisterBleBroadcast = true;
        IntentFilter filter = new IntentFilter();
        // All nine actions reach mBroadcastReceiver. Only the adapter state, pairing request, bond
        // state and the two ACL actions have branches there, and the others pass through without
        // effect.
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);//1
        filter.addAction(BluetoothDevice.ACTION_UUID);//2
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);//3
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);//4
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);//5
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);//6
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);//7
        filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");//8
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);//9
        // Registered on the application context, so the receiver stays registered after the
        // activity that passed it in is finished.
        activity.getApplicationContext().registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * True while the last bond state stored for the target was BOND_BONDING. notifyBlePairState
     * reads it before storing the new state.
     */
    private boolean pairFailedClose() {
        //是否处于配对中
        return curBlePairStatus == BluetoothDevice.BOND_BONDING;
    }

    /**
     * The previous state must be read before curBlePairStatus is overwritten. A change to
     * BOND_NONE straight after BOND_BONDING aborts descriptor setup through manualCloseDescriptor.
     * bondDevice must be non-null. The current broadcast address and the real address, which
     * differ for a car found by its broadcast record, are handled.
     */
    private void notifyBlePairState(BluetoothDevice bondDevice, int blePairStatus) {

        String address = bondDevice.getAddress();
        if (isTargetBleAddress(address) || isTargetBleAddress(curTempRealMacAddress, address)) {
            BleLogger.i("onReceive::配对状态--变更::旧=" + curBlePairStatus + ",新" + blePairStatus);
            boolean isPairFailedClose = pairFailedClose();
            curBlePairStatus = blePairStatus;
            // BOND_BONDED lets the next timer tick go past the bond check in notifyBleDescriptor,
            // which returns early while curBlePairStatus holds any other value.
            if (blePairStatus == BluetoothDevice.BOND_BONDED) {
                BleLogger.i("onReceive::配对状态--已配对, " + bondDevice.getName() + "," + address);
                for (OnBleConnectCallback callback : connectCallbackList) {
                    if (callback != null) callback.onPairEnd(1);
                }
            } else if (blePairStatus == BluetoothDevice.BOND_NONE) {
                BleLogger.i("onReceive::配对状态--未配对, " + bondDevice.getName() + "," + address);
                // With BONDING followed by NONE, -3 is reported and the descriptor timer stops
                // before onPairEnd(2). A NONE that arrives from any other state only notifies
                // onPairEnd(2).
                if (isPairFailedClose) manualCloseDescriptor();
                for (OnBleConnectCallback callback : connectCallbackList) {
                    if (callback != null) callback.onPairEnd(2);
                }
            } else if (blePairStatus == BluetoothDevice.BOND_BONDING) {
                BleLogger.i("onReceive::配对状态--配对中, " + bondDevice.getName() + "," + address);
            }
        }
    }

    /***********************************************************************************************
     *                                    系统蓝牙连接
     **********************************************************************************************/

    private boolean connectFromSystem(BluetoothDevice device) {
        //所有设备类型处理方式相同: 先连接Headset, 再连接A2dp
        boolean ok = connectA2dpAndHeadSet(BluetoothHeadset.class, mBluetoothHeadset, device);
        // Both profiles are tried even when the first fails. ok is true if either reflective call
        // returned without throwing.
        if (connectA2dpAndHeadSet(BluetoothA2dp.class, mBluetoothA2dp, device)) {
            ok = true;
        }
        return ok;
    }

    /**
     * Only profiles that currently list the device are disconnected. ok reflects the last attempt
     * made.
     */
    private boolean disconnectFromSystem(BluetoothDevice device) {
        boolean ok = false;
        if (mBluetoothA2dp != null) {
            List<BluetoothDevice> sinks = mBluetoothA2dp.getConnectedDevices();
            if (sinks != null && sinks.contains(device)) {
                Log.d(BLUE_TOOTH_TAG, "disconnect A2dp");
                ok = disConnectA2dpAndHeadSet(BluetoothA2dp.class, mBluetoothA2dp, device);
            }
        }
        if (mBluetoothHeadset != null) {
            List<BluetoothDevice> sinks = mBluetoothHeadset.getConnectedDevices();
            if (sinks != null && sinks.contains(device)) {
                Log.d(BLUE_TOOTH_TAG, "disconnect Headset");
                ok = disConnectA2dpAndHeadSet(BluetoothHeadset.class, mBluetoothHeadset, device);
            }
        }
        return ok;
    }

    private BluetoothProfile.ServiceListener mListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.A2DP) {
                mBluetoothA2dp = null;
            } else if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = null;
            } else if (profile == BluetoothProfile.GATT) {
                mBluetoothGatt = null;
            }
        }

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            Log.i(BLUE_TOOTH_TAG, "蓝牙Gatt ServiceListener已连接======" + profile);
            if (profile == BluetoothProfile.A2DP) {
                mBluetoothA2dp = (BluetoothA2dp) proxy;
            } else if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = (BluetoothHeadset) proxy;
            } else if (profile == BluetoothProfile.GATT) {
                // mBluetoothGatt is a separate field from bluetoothGatt. Reads, writes and
                // descriptor setup never go through it.
                mBluetoothGatt = (BluetoothGatt) proxy;
                mBluetoothGatt.connect();
            }
        }
    };

    private BluetoothA2dp mBluetoothA2dp;
    private BluetoothHeadset mBluetoothHeadset;
    private BluetoothGatt mBluetoothGatt;

    /**
     * ok only means the reflective call did not throw. The connect method's own return value is
     * ignored, and A2DP priority 100 is set first.
     */
    private boolean connectA2dpAndHeadSet(Class clazz, BluetoothProfile proxy, BluetoothDevice device) {
        setPriority(device, 100);
        boolean ok = false;
        try {
            Method method = clazz.getMethod("connect", BluetoothDevice.class);
            method.setAccessible(true);
            method.invoke(proxy, device);
            ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }

    private boolean disConnectA2dpAndHeadSet(Class clazz, BluetoothProfile proxy, BluetoothDevice device) {
        // Priority 0 is applied before disconnecting, in the same way that connectA2dpAndHeadSet
        // applies 100 before connecting.
        setPriority(device, 0);
        boolean ok = false;
        try {
            Method method = clazz.getMethod("disconnect", BluetoothDevice.class);
            method.setAccessible(true);
            method.invoke(proxy, device);
            ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }

    /**
     * Skipped while the A2DP proxy is not yet bound.
     */
    private void setPriority(BluetoothDevice device, int priority) {
        if (mBluetoothA2dp == null) return;
        try {
            Method setPriorityMethod = BluetoothA2dp.class.getMethod("setPriority", BluetoothDevice.class, int.class);
            setPriorityMethod.setAccessible(true);
            setPriorityMethod.invoke(mBluetoothA2dp, device, priority);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the hidden refresh method by reflection on the current bluetoothGatt. Returns false
     * when there is no gatt or the call fails.
     */
    private Boolean refreshDeviceCache() {
        if (bluetoothGatt == null) return false;
        try {
            Method refreshMethod = bluetoothGatt.getClass().getMethod("refresh");
            if (refreshMethod != null) {
                return (Boolean) refreshMethod.invoke(bluetoothGatt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Must run after context is set, because the main handler is built on context.getMainLooper().
     * Connection control goes to the main thread, while scanning and queued sends go to a newly
     * started HandlerThread.
     */
    private void initHandler() {
        //主线程连接等处理
        mainHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Any previous bluetoothGatt is disconnected and closed first, so the field
                    // refers to at most one connection. bleDevice must already be set, by the scan
                    // callback or connectGattFromSystem. A bonded device is connected at once. An
                    // unbonded one gets createBond only when msg.obj is true, and its GATT
                    // connection then waits for the ACL_CONNECTED broadcast.
                    case CONNECT_GATT:
                        isBleConnecting = true;
                        isConnect = false;
                        isDiscoverServices = false;
                        if (bluetoothGatt != null) {
                            bluetoothGatt.disconnect();
                            bluetoothGatt.close();
                            bluetoothGatt = null;
                        }
                        BleLogger.i("连接蓝牙Gatt======");
                        // bleDevice is not null-checked here. Both senders of CONNECT_GATT assign
                        // it before posting.
                        if (bleDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                            // Stored here because no bond-state broadcast arrives for a device
                            // that is already bonded, and notifyBleDescriptor needs BOND_BONDED to
                            // proceed.
                            curBlePairStatus = BluetoothDevice.BOND_BONDED;
                            BleLogger.i("开始连接Gatt-已配对: " + bleDevice.getName() + "," + bleDevice.getAddress());
                            connectGattIml(bleDevice, "已配对蓝牙");
                        } else {//配对态API BluetoothDevice.ACTION_BOND_STATE_CHANGED
                            // Reset to NONE so that a BONDED value left from an earlier device
                            // cannot let descriptor setup start before this device's bond
                            // completes.
                            curBlePairStatus = BluetoothDevice.BOND_NONE;
                            // msg.obj is false from connectGattFromSystem and true from the scan
                            // callback, so only devices found by scanning are bonded from here.
                            if (msg.obj != null) {
                                boolean isCanDoDescriptor = (boolean) msg.obj;//是否需要配对
                                BleLogger.i("开始连接Gatt-开始配对::是否需要配对== " + isCanDoDescriptor);
                                if (isCanDoDescriptor) {
                                    try {
                                        // createBond runs inside the log string. Its result, false
                                        // when bonding could not be started, is only logged, and
                                        // onPairStart fires either way.
                                        BleLogger.i("开始连接Gatt-开始配对: " + bleDevice.createBond() + "," + bleDevice.getName() + "," + bleDevice.getAddress());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        BleLogger.i("开始连接Gatt-开始配对: 无法执行配对," + bleDevice.getName() + "," + bleDevice.getAddress());
                                    }
                                    for (OnBleConnectCallback callback : connectCallbackList) {
                                        if (callback != null) callback.onPairStart();
                                    }
                                }
                            }
                        }
                        break;
                    // This leaves the closed object in bluetoothGatt. Only CLOSE_GATT and
                    // CONNECT_GATT clear the field.
                    case DISCONNECT_GATT:
                        Log.e(BLUE_TOOTH_TAG, "取消蓝牙Gatt连接======");
                        if (bluetoothGatt != null) {
                            bluetoothGatt.disconnect();
                            bluetoothGatt.close();
                        }
                        break;
                    case CLOSE_GATT:
                        Log.e(BLUE_TOOTH_TAG, "关闭蓝牙Gatt连接======");
                        //关闭蓝牙连接
                        if (bluetoothGatt != null) {
                            bluetoothGatt.close();
                        }
                        bluetoothGatt = null;
                        break;

                }
            }
        };

        //扫描工作线程处理
        handlerThread = new HandlerThread("BleWorkHandlerThread");
        handlerThread.start();
        // Sleeps inside this handler block its thread, so a START_SCAN or SEND_DATA queued behind
        // STOP_SCAN waits out the 100 ms pause.
        workHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case START_SCAN:
                        startBleScan();
                        break;
                    case STOP_SCAN:
                        // Stopping is a no-op unless a scan is running. The 100 ms pause comes
                        // before onScanEnd is delivered.
                        if (isScanning) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                if (bleScanner == null) {
                                    bleScanner = bluetoothAdapter.getBluetoothLeScanner();
                                }
                                // Stopping must pass the same ScanCallback object that
                                // startBleScan gave to startScan, which is why both use the
                                // scanCallbackH field.
                                bleScanner.stopScan(scanCallbackH);
                            } else {
                                bluetoothAdapter.stopLeScan(scanCallbackL);
                            }
                            isScanning = false;
                            try {
                                Thread.sleep(100);
                                for (OnBleConnectCallback callback : connectCallbackList) {
                                    if (callback != null) {
                                        BleLogger.e("扫描结束---(Handler停止扫描)");
                                        callback.onScanEnd();
                                    }
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case SEND_DATA:
                        // msg.obj must be the String posted by sendData2Ble. The single-send
                        // listener used is whichever one was stored last.
                        writeBleHexStrValue((String) msg.obj, onBleSingleSendCallback);
                        break;

                }
            }
        };


    }

    /**
     * Calls the hidden removeBond by reflection and returns false if the call fails.
     */
    public boolean removeBond(BluetoothDevice bluetoothDevice) {
        BleLogger.i("取消蓝牙配对::" + bluetoothDevice.getName() + "," + bluetoothDevice.getAddress());
        try {
            Method rbond = bluetoothDevice.getClass().getMethod("removeBond");
            rbond.setAccessible(true);
            // The boolean only says whether the request was accepted. The bond is actually removed
            // later, and BOND_NONE then arrives through the receiver.
            return (boolean) rbond.invoke(bluetoothDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /***********************************************************************************************
     *                                    BLE连接部分
     **********************************************************************************************/
    public void closeConnect() {
        // Acts only while isConnect is true and leaves isConnect unchanged. gattHashMap,
        // connectedAddressList and mBleDeviceMap are not touched here.
        if (isConnect) {
            BleLogger.i("开始扫描蓝牙---断开之前的蓝牙连接(99)");
            isDiscoverServices = false;
            //关闭蓝牙连接
            if (bluetoothGatt != null) {
                // The refresh runs while the gatt is still open, before disconnect and close.
                refreshDeviceCache();
                bluetoothGatt.disconnect();//关闭启动service, 释放相关资源
                bluetoothGatt.close();
                bluetoothGatt = null;
            }
        }
    }

    /**
     * 扫描蓝牙
     *
     * @param isBondPair 如果未配对, 是否手动配对, 一般后期要换绑车辆, 才需要手动配对
     * @return 是否扫描
     */
    public boolean scanLeDevice(boolean isBondPair, boolean isCanToSystemSearch) {
        // Runs on the caller's thread and can block it: 500 ms after dropping a connection, and
        // 100 ms before onScanEnd when a system device is used.
        if (isConnect) {
            BleLogger.i("开始扫描蓝牙---断开之前的蓝牙连接(11)");
            isDiscoverServices = false;
            //关闭蓝牙连接
            if (bluetoothGatt != null) {
                refreshDeviceCache();
                bluetoothGatt.disconnect();//关闭启动service, 释放相关资源
                bluetoothGatt.close();
                bluetoothGatt = null;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        BleLogger.i("开始扫描蓝牙(11)---isPaired=" + isBondPair + ",isFromSwitchCar=" + isCanToSystemSearch);
        isBleConnecting = false;
        for (OnBleConnectCallback callback : connectCallbackList) {
            if (callback != null) callback.onScanStart();
        }

        // Example: with the target already bonded and isBondPair true, CONNECT_GATT is posted,
        // onScanStart and onScanEnd both fire, and no scan starts. The false result here means no
        // scan was needed, not that the call failed.
        if (autoConnectSystemBle(true, isBondPair)) {
            BleLogger.i("已绑定或已连接的设备, 不进行扫描(1)");
            try {
                Thread.sleep(100);
                for (OnBleConnectCallback callback : connectCallbackList) {
                    if (callback != null) {
                        BleLogger.i("扫描结束---(scanLeDevice搜索蓝牙方法1)");
                        callback.onScanEnd();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return false;
        }
        // With isCanToSystemSearch true and no system match, no scan starts at all. Listeners get
        // onScanEnd followed by a -3 connection end.
        if (isCanToSystemSearch) {
            for (OnBleConnectCallback callback : connectCallbackList) {
                if (callback != null) {
                    BleLogger.e("扫描结束---(scanLeDevice搜索蓝牙方法2)");
                    callback.onScanEnd();
                }
            }
            // An empty address is passed here, so receivers cannot tie this end to a device.
            connectEnd(-3, "", "搜索蓝牙, 切换车辆(scanLeDevice)");
            return false;
        }

        // Because of &&, checkNOpenBl is not called when checkNOpenGps returns false. The scan
        // itself starts on the work thread, so true only means START_SCAN was queued.
        if (blePermissionHelper.checkNOpenGps() && blePermissionHelper.checkNOpenBl()) {
            Log.e(BLUE_TOOTH_TAG, "BleManager权限通过, 开始扫描蓝牙了(3)-----");
            workHandler.sendEmptyMessage(START_SCAN);
            return true;
        }
        return false;
    }

    /**
     * No side effects, because autoConnectSystemBle is called with isCloseFirst false.
     */
    public boolean hasDeviceFromSystemBle() {
        return autoConnectSystemBle(false, false);
    }

    /**
     * Asynchronous: isScanning changes only when workHandler handles STOP_SCAN.
     */
    public void stopScanLeDevice() {
        if (workHandler == null) {
            Log.e(BLUE_TOOTH_TAG, "停止扫描方法异常====(workHandler == null)");
            return;
        }
        BleLogger.i("调用停止扫描方法====stopScanLeDevice()");
        workHandler.sendEmptyMessage(STOP_SCAN);
    }


    /**
     * obj false means CONNECT_GATT will not call createBond for this device.
     */
    public void connectGattFromSystem(BluetoothDevice device) {//连接Gatt
        // Returns before touching bleDevice when initBle has not set the adapter, so nothing is
        // posted in that case.
        try {
            if (bluetoothAdapter == null) {
                return;
            }
            //连接已绑定蓝牙，跳过配对步骤
            bleDevice = device;
            Message message = new Message();
            message.what = CONNECT_GATT;
            message.obj = false;//是否需要配对
            mainHandler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(BLUE_TOOTH_TAG, "连接蓝牙异常==" + e);
        }
    }

    /**
     * refreshDeviceCache acts on the previous bluetoothGatt, before it is replaced. autoConnect
     * false asks for a direct connection. On M and above TRANSPORT_LE keeps dual-mode devices on
     * LE. The new gatt is stored under device.getAddress().
     */
    private void connectGattIml(BluetoothDevice device, String from) {
        refreshDeviceCache();
        BleLogger.i("开始连接Gatt, connectGattIml()开始::" + from);
        // onBleConnectStart fires before connectGatt is called, even if connectGatt then returns
        // null and nothing is stored.
        for (OnBleConnectCallback callback : connectCallbackList) {
            if (callback != null) callback.onBleConnectStart();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bluetoothGatt = device.connectGatt(context, false, bluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            bluetoothGatt = device.connectGatt(context, false, bluetoothGattCallback);
        }
        final String key = device.getAddress();
        if (bluetoothGatt != null) {
            // put replaces any gatt stored earlier for this address. The replaced object is not
            // closed by this method.
            gattHashMap.put(key, bluetoothGatt);
            BleLogger.i("添加一个新的蓝牙Gatt到gattHashMap");
        }
    }

    public BluetoothGatt getBluetoothGatt(String key) {
        return gattHashMap.get(key);
    }

    /**
     * Also removes the address from connectedAddressList and mBleDeviceMap even when no gatt is
     * stored for it.
     */
    public void close(String key) {
        BluetoothGatt bluetoothGatt = getBluetoothGatt(key);
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            gattHashMap.remove(key);
        }
        connectedAddressList.remove(key);
        // key must be non-null, since toUpperCase is called on it unconditionally.
        mBleDeviceMap.remove(key.toUpperCase());
    }

    public void close() {
        // Holding the map's own lock is needed because iterating a view of a synchronizedMap is
        // not synchronized by the wrapper.
        synchronized (gattHashMap) {
            for (BluetoothGatt gatt : gattHashMap.values()) {
                if (gatt != null) {
                    gatt.close();
                }
            }
            gattHashMap.clear();
        }
        // bluetoothGatt, writeCharacteristic and isConnect are left as they are.
        connectedAddressList.clear();
        mBleDeviceMap.clear();
    }

    //是否可以写入数据
    public boolean isCanWriteValue() {
        // Makes the same checks as writeBleHexStrValue, so true means a write call will reach
        // writeCharacteristic, not that the peer will accept it.
        if (!isConnect) {
            Log.e(BLUE_TOOTH_TAG, "writeBleHexStrValue发送消息失败11==未连接");
            return false;
        }
        if (writeCharacteristic == null || bluetoothGatt == null) {
            Log.e(BLUE_TOOTH_TAG, "writeBleHexStrValue发送消息失败22=");
            return false;
        }
        return true;
    }


    /**
     * 写入十六进制蓝牙数据
     *
     * @param content
     * @return
     */
    public boolean writeBleHexStrValue(String content, OnBleSingleSendCallback callback) {
        // Stored before validation, so even a rejected call replaces the listener that SEND_DATA
        // and sendNextPacket will use.
        onBleSingleSendCallback = callback;
        if (!isConnect || content == null || content.equals("")) {
            Log.e(BLUE_TOOTH_TAG, "writeBleHexStrValue发送消息失败11==未连接");
            if (callback != null) {
                // onResult(1) is used both for these failures and for chunked-send completion in
                // sendNextPacket, so the code alone does not tell a listener which of the two
                // happened.
                callback.onResult(1);
            }
            return false;
        }
        if (writeCharacteristic == null || bluetoothGatt == null) {
            Log.e(BLUE_TOOTH_TAG, "writeBleHexStrValue发送消息失败22=");
            if (callback != null) {
                callback.onResult(1);
            }
            return false;
        }
        // The whole converted array is written in a single call. Once the write is issued,
        // onBleSingleSendCallback is not called on this path.
        byte[] data = BlueDataUtils.toByteArray(BlueDataUtils.bin2hex(content));//string 转string2 再转 byte
        BleLogger.i("写入消息==" + content + ", 长度==" + data.length);
        writeCharacteristic.setValue(data);
        // Returns whether the write was queued. The peer's answer comes later in
        // onCharacteristicWrite.
        return bluetoothGatt.writeCharacteristic(writeCharacteristic);//发送数据，结果在BluetoothGattCallback回调中
    }

    /**
     * The buffer of the current chunked send. sendIndex is the offset of the next chunk and
     * sendDataLen the number of bytes still unsent.
     */
    byte[] sendBuf;

    /**
     * 自定义发送蓝牙数据
     *
     * @param buf
     */
    private void sendInPackets(byte[] buf) {
        // The first chunk goes out now and each later one from onCharacteristicWrite. A new call
        // before completion resets the offsets of the send in progress.
        sendIndex = 0;
        sendBuf = buf;
        sendDataLen = buf.length;

        sendNextPacket();
    }

    int sendIndex = 0;
    int sendDataLen = 0;

    /**
     * 分包发送数据, 每包20字节
     */
    private void sendNextPacket() {
        Log.i(BLUE_TOOTH_TAG, "sendNextPacket本次sendDataLen===" + sendDataLen);
        // Example: 45 bytes go out as 20 from offset 0 (25 left), then 20 from offset 20 (5 left),
        // then 5 from offset 40. The final write resets the counters and reports onResult(1) as
        // soon as it is queued. A 20-byte buffer goes out as a single final chunk, because the
        // test is strictly greater than 20.
        if (sendDataLen > 20) {
            byte[] writeBuf = new byte[20];
            for (int i = 0; i < 20; i++) {
                writeBuf[i] = sendBuf[sendIndex + i];
            }

            sendIndex += 20;
            writeData(writeBuf);
            sendDataLen -= 20;
        } else {
            byte[] writeBuf = new byte[sendDataLen];
            for (int i = 0; i < sendDataLen; i++) {
                writeBuf[i] = sendBuf[sendIndex + i];
            }
            writeData(writeBuf);
            sendDataLen = 0;
            sendIndex = 0;
            if (onBleSingleSendCallback != null) {
                onBleSingleSendCallback.onResult(1);
            }
        }

    }

    /**
     * 数据写特征值
     *
     * @param value 写入的内容
     */
    public boolean writeData(byte[] value) {
        // A missing characteristic or a null value gives false without writing. Otherwise the
        // result says whether the write was queued.
        if (writeCharacteristic == null) {
            return false;
        }
        if (value != null) {
            Log.i(BLUE_TOOTH_TAG, "写入字节长度===" + value.length);
            writeCharacteristic.setValue(value);
            boolean writeResult = bluetoothGatt.writeCharacteristic(writeCharacteristic);
            Log.i(BLUE_TOOTH_TAG, "writeData 结果===" + writeResult);
            return writeResult;
        } else {
            return false;
        }
    }

    /**
     * @return 蓝牙读取十六进制数据
     */
    public boolean readBleHexStrValue() {
        // The value arrives in onCharacteristicRead and is delivered through onReceiveMsg. The
        // boolean only says the read was queued.
        if (!isConnect) {
            Log.e(BLUE_TOOTH_TAG, "writeBleHexStrValue发送消息失败11==未连接");
            return false;
        }
        if (writeCharacteristic == null || bluetoothGatt == null) {
            Log.e(BLUE_TOOTH_TAG, "writeBleHexStrValue发送消息失败22=");
            return false;
        }

        return bluetoothGatt.readCharacteristic(writeCharacteristic);
    }

    /**
     * 使用handler下发蓝牙消息
     *
     * @param content
     */
    private void sendData2Ble(String content) {
        // Queues the send on the work thread, where SEND_DATA calls writeBleHexStrValue with the
        // single-send listener stored last.
        Message message = new Message();
        message.what = SEND_DATA;
        message.obj = content;
        workHandler.sendMessage(message);
    }

    /**
     * Adds rather than replaces, so calling it twice registers the listener twice. Removal takes
     * out one occurrence.
     */
    public void setOnBleConnectCallback(OnBleConnectCallback callback) {
        addOnBleConnectCallback(callback);
    }

    public void addOnBleConnectCallback(OnBleConnectCallback callback) {
        // A null listener can be added, and each dispatch loop skips it. Listeners are called on
        // whichever thread raised the event: the main thread for scan results and broadcasts, GATT
        // callback threads for connection and data events, the Timer thread for descriptor
        // failures, and the work thread for STOP_SCAN.
        connectCallbackList.add(callback);
    }

    public void removeOnBleConnectCallback(OnBleConnectCallback callback) {
        connectCallbackList.remove(callback);
    }

    /*******************************************接口**********************************************/
    public interface OnBleConnectCallback {
        //蓝牙搜索开始
        void onScanStart();

        //搜索到目标蓝牙
        void onScanTarget(int scanTag, BluetoothDevice device);

        //蓝牙搜索结束(扫描结束)
        void onScanEnd();

        //蓝牙连接开始
        void onBleConnectStart();

        //蓝牙连接发送数据蓝牙回调
        void onReceiveMsg(String msg);

        /**
         * 蓝牙连接结束
         * code: 4-设置描述符成功, -3-断开或失败
         */
        void onBleConnectEnd(int code, String macAddress);

        //开始配对蓝牙
        void onPairStart();

        //蓝牙配对
        void onPairEnd(int confTag);//1-配对成功, 2-配对失败
    }

    /**
     * Every call site in this class passes confTag 1.
     */
    public static interface OnBleSingleSendCallback {
        void onResult(int confTag);
    }

    //将byte数组转换为表示16进制值的字符串， 如：byte[]{8,18}转换为：0812
    public static String byteArrToHex(byte... bytes) {
        // Gives uppercase digits, unlike bytesToHex, which gives lowercase, so the two outputs are
        // not interchangeable in string matches. The & 0xFF maps a negative byte to 0 to 255
        // before the nibble lookups. For example, {0x0A, (byte) 0xF0} gives "0AF0".
        char[] hexChar = new char[bytes.length * 2];  // 每个字节用2个字符才能表示，所以字符数组长度是字节数组长度的2倍
        for (int j = 0; j < bytes.length; j++) {   // 遍历字节数组，通过位运算（位运算效率高），转换成字符放到字符数组中去
            int v = bytes[j] & 0xFF;
            hexChar[j * 2] = hexArray[v >>> 4];
            hexChar[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChar);
    }


    /**
     * Static initialisation finishes before any call to byteArrToHex, so declaring the table after
     * the method has no effect.
     */
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * The isScanning guard makes repeated START_SCAN messages start only one scan.
     */
    private void startBleScan() {
        if (isScanning) {
            return;
        }
        isScanning = true;
        Log.e(BLUE_TOOTH_TAG, "扫描");
        for (OnBleConnectCallback callback : connectCallbackList) {
            if (callback != null) callback.onScanStart();
        }

        // Cleared on every start, so devices seen in an earlier scan are examined again.
        devicesMacList.clear();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (bleScanner == null) {
                bleScanner = bluetoothAdapter.getBluetoothLeScanner();
            }
            if (isScanTypeFromService) {
                startScanFromService();
            } else {
                Log.e(BLUE_TOOTH_TAG, "开始执行扫描");
                try {
                    bleScanner.startScan(scanCallbackH); //开始搜索
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(BLUE_TOOTH_TAG, "扫描蓝牙异常==" + e);
                    // On a failed start the flag is rolled back and onScanEnd is sent, so
                    // listeners see a start and an end just as for a normal scan.
                    isScanning = false;
                    for (OnBleConnectCallback callback : connectCallbackList) {
                        if (callback != null) callback.onScanEnd();
                    }
                }
            }
        } else {
            // Below Lollipop, isScanning stays true until STOP_SCAN, which stops the scan with the
            // same legacy callback.
            bluetoothAdapter.startLeScan(scanCallbackL);
        }
    }


    private void manualCloseDescriptor() {
        // Reports -3 with whatever mDescriptorAddress holds and then stops the timer.
        BleLogger.i("触发了描述符--手动关闭设置,mDescriptorCount=" + mDescriptorCount);
        settingDescriptorFailed(mDescriptorAddress);
    }

    private void settingDescriptorFailed(String address) {
        // Failure is reported before the timer is cancelled. When this is called from the task
        // itself, cancelling its own Timer stops further ticks while the current run finishes
        // normally.
        connectEnd(-3, address, "设置描述符失败(settingDescriptorFailed)");
        stopDescriptorTimer();
    }

    /**
     * 蓝牙读取指令定时器
     */
    private Timer descriptorMsgTimer = null;
    private ReadDescriptorTask descriptorTimerTask = null;
    private int mDescriptorCount = 0;

    //描述符设置定时任务类
    private class ReadDescriptorTask extends TimerTask {
        public void run() {
            // The count is raised first, so tick 40 ends the attempt before any other check.
            // Example: while the device stays unbonded, each tick returns at once and failure
            // comes about 20 s after the start (40 ticks 500 ms apart). Once the device is bonded,
            // each tick also sleeps 800 ms, and system writes happen at counts 1, 11, 21 and 31.
            mDescriptorCount++;
            BleLogger.i("触发了描述符--单次倒计时执行::mDescriptorCount=" + mDescriptorCount + ",descriptorCount=" + 40);
            int descriptorCount = 40;
            if (mDescriptorCount >= descriptorCount) {
                Log.i(BLUE_TOOTH_TAG, "触发了描述符倒计时结束, 停止倒计时");
                settingDescriptorFailed(mDescriptorAddress);
                return;
            }
            // onDescriptorWrite normally stops the timer itself. This check covers a tick that was
            // already queued when success arrived.
            if (isSettingDescriptor) {
                BleLogger.i("触发了描述符--倒计时,设置描述符成功, 停止倒计时");
                stopDescriptorTimer();
                return;
            }
            try {
                if (writeCharacteristic != null) {
                    notifyBleDescriptor(mDescriptorAddress);
                } else {
                    BleLogger.i("触发了描述符--重新执行对象为空==" + mDescriptorCount);
                    settingDescriptorFailed(mDescriptorAddress);
                }

            } catch (Exception e) {
                e.printStackTrace();
                BleLogger.i("触发了描述符--重新执行异常==" + mDescriptorCount);
                settingDescriptorFailed(mDescriptorAddress);
            }
        }
    }

    /**
     * Used both as the first delay and as the period. Because schedule is used rather than
     * scheduleAtFixedRate, each period counts from the end of the previous run, so sleeps inside a
     * tick push back later ticks.
     */
    private final long mDescriptorDelay = 500;

    //开启描述符定时器函数
    private void startDescriptorTimer(String address) {
        // Counters and flags are reset before the old timer is cancelled. A cancelled
        // java.util.Timer cannot schedule again, so a new Timer is created after
        // stopDescriptorTimer.
        tempSystemDescriptorCount = 0;
        mDescriptorCount = 0;
        isSettingDescriptor = false;
        mDescriptorAddress = address;
        try {
            stopDescriptorTimer();
            BleLogger.i("触发了描述符--BleManager倒计时开始");
            if (descriptorMsgTimer == null) {
                descriptorMsgTimer = new Timer();
            }
            descriptorTimerTask = new ReadDescriptorTask();
            if (descriptorMsgTimer != null) {
                descriptorMsgTimer.schedule(descriptorTimerTask, mDescriptorDelay, mDescriptorDelay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //销毁描述符定时器函数
    private void stopDescriptorTimer() {
        tempSystemDescriptorCount = 0;
        mDescriptorCount = 0;
        mDescriptorAddress = "";
        if (descriptorMsgTimer != null) {
            // cancel lets a task that is already running finish but stops any further runs. The
            // count reset above makes such a run give up after its sleep.
            descriptorMsgTimer.cancel();
            descriptorMsgTimer = null;
        }
        if (descriptorTimerTask != null) {
            descriptorTimerTask.cancel();
            descriptorTimerTask = null;
        }
        BleLogger.i("触发了描述符--BleManager倒计时结束");
    }

    /**
     * Does nothing when no callback is registered. Codes are 4 for descriptor setup success and -3
     * for disconnect or failure.
     */
    private void connectEnd(int code, String key, String msg) {
        if (connectCallbackList == null) {
            BleLogger.e("连接结束(connectEnd)::回调失败,connectCallbackList为null");
            return;
        }
        // A list that holds only null entries passes this check and then calls no one.
        if (connectCallbackList.size() <= 0) {
            BleLogger.e("连接结束(connectEnd)::回调失败,connectCallbackList大小为0");
            return;
        }
        BleLogger.i("连接结束(connectEnd)::回调成功, code=" + code + ",address=" + key + ",msg=" + msg);
        for (OnBleConnectCallback callback : connectCallbackList) {
            if (callback != null) {
                callback.onBleConnectEnd(code, key);
            }
        }
    }


    /**
     * ############################################################
     * 后台服务
     */
    public void startScanFromService() {
        // Results go to the PendingIntent rather than to scanCallbackH, so none of the address or
        // scan-record matching in the scan callback applies to this scan. bleScanner must already
        // be set, which startBleScan ensures before calling here.
        List<ScanFilter> filters = new ArrayList<>();
        try {
            ScanFilter.Builder builder = new ScanFilter.Builder();
            builder.setServiceUuid(ParcelUuid.fromString(SERVICE_UUID));
            filters.add(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ScanSettings.Builder settingsBuilder = new ScanSettings.Builder();
        // Low latency, aggressive matching and the all-matches callback type favour fast, repeated
        // reports. On O and above, setLegacy(true) restricts results to legacy advertisements.
        settingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
            settingsBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settingsBuilder.setLegacy(true);
        }
        ScanSettings settings = settingsBuilder.build();
        initCallbackServiceIntent();
        bleScanner.startScan(filters, settings, callbackServiceIntent);
    }

    private void stopScanFromService() {
        initCallbackServiceIntent();
        bleScanner.stopScan(callbackServiceIntent);
    }

    /**
     * Built once and reused, so stopScan receives the same PendingIntent that startScan was given.
     */
    private void initCallbackServiceIntent() {
        if (callbackServiceIntent == null) {
            final String action = "com.elnedor.lock.bluetooth.BleService";
            final String packageName = context.getPackageName();

            Intent intent = new Intent(action).setPackage(packageName);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On O and above the intent starts a foreground service and is immutable, so the
                // scan results are added by the system rather than merged into an editable intent.
                final int flags = PendingIntent.FLAG_IMMUTABLE;
                final int requestCode = 1;
                callbackServiceIntent = PendingIntent.getForegroundService(context, requestCode, intent, flags);
            } else {
                final int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                final int requestCode = 1;
                callbackServiceIntent = PendingIntent.getService(context, requestCode, intent, flags);
            }
        }
    }

    private ScanCallback scanCallbackH;
    private BluetoothAdapter.LeScanCallback scanCallbackL;
    private BluetoothGattCallback bluetoothGattCallback;

    public boolean isEnabled() {
        return bluetoothAdapter.isEnabled();
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    /**
     * 字节数组转十六进制字符串(小写)
     *
     * @param bytes
     * @return
     */
    public String bytesToHex(byte[] bytes) {
        // Each byte is printed in lowercase, with a leading 0 added when it is a single digit, so
        // {0x07, (byte) 0xFF} gives "07ff". This is the form that isTargetBle matches against.
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < bytes.length; i++) {
            String str = Integer.toHexString(0xFF & bytes[i]);

            if (str.length() < 2) {
                sb.append(0);
            }
            sb.append(str);
        }
        return sb.toString();
    }

}
