/*
 * Drives BleManager through scanning, pairing, GATT connection, command exchange and disconnect on
 * Robolectric's Bluetooth shadows. Every OnBleConnectCallback call is recorded as a string, so
 * each test can compare the exact order of events. setUp clears the BleManager singleton and
 * grants permissions. It also turns on LE support, the GPS provider and the adapter before
 * initBle, so each test starts with a new manager bound to a new activity. BleManager queues work
 * on its own handler, so tests drain that looper, reached by reflection, and then the main looper
 * before they assert. The car's advertisements and GATT services come from carDevice, advertise
 * and offerCarService.
 */
package com.elnedor.lock.bluetooth

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.fennelin.onestart.R
import com.fennelin.onestart.helper.AppBlePermissionHelper
import com.fennelin.onestart.ui.activity.BluetoothConnectActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** BleManager's scan filter and connect handling against Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner::class)
class BleManagerTest {

    /**
     * Each callback appends one string, such as "target:3" or "end:-3:AA:BB:CC:DD:EE:FF", so a
     * whole run can be checked with a single assertEquals on the list.
     */
    private val events = CopyOnWriteArrayList<String>()
    /**
     * Devices handed to onScanTarget, kept so a test can check that the reported target is the
     * real device object and not null.
     */
    private val targets = CopyOnWriteArrayList<BluetoothDevice?>()
    private val recorder = object : BleManager.OnBleConnectCallback {
        override fun onScanStart() { events += "scanStart" }
        override fun onScanTarget(scanTag: Int, device: BluetoothDevice?) { events += "target:$scanTag"; targets += device }
        override fun onScanEnd() { events += "scanEnd" }
        override fun onBleConnectStart() { events += "connectStart" }
        override fun onReceiveMsg(msg: String?) { events += "msg:$msg" }
        override fun onBleConnectEnd(code: Int, macAddress: String?) { events += "end:$code:$macAddress" }
        override fun onPairStart() { events += "pairStart" }
        override fun onPairEnd(confTag: Int) { events += "pairEnd:$confTag" }
    }
    private lateinit var activity: FragmentActivity
    private lateinit var ble: BleManager
    /**
     * Looked up on each use rather than stored, so it is the default adapter of the environment
     * the current test runs in.
     */
    private val adapter: BluetoothAdapter get() = BluetoothAdapter.getDefaultAdapter()

    @Before
    fun setUp() {
        // getInstance builds a new BleManager once this static is null, so no scan state, device
        // or callback carries over from the previous test.
        BleManager.bleManager = null
        val app = RuntimeEnvironment.getApplication()
        // The permissions, LE support, location provider and enabled adapter are all in place
        // before initBle, so the manager starts where a scan may begin.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, BLUETOOTH_SCAN, BLUETOOTH_CONNECT)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(adapter).setEnabled(true)
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ble = BleManager.getInstance()
        ble.initBle(activity)
        ble.addOnBleConnectCallback(recorder)
    }

    /**
     * BleManager keeps its handler in the private field workHandler; reflection reaches its looper
     * so the test can run the work queued there.
     */
    private fun workLooper(): Looper =
        (BleManager::class.java.getDeclaredField("workHandler").apply { isAccessible = true }.get(ble) as Handler).looper

    /**
     * Drains the work handler first, then the main looper, so anything the work handler posts to
     * the main thread in that pass is delivered before the test asserts.
     */
    private fun idleAll() {
        shadowOf(workLooper()).idle()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun scanPicksTheCarByItsBroadcastRecordThenPairsAndConnectsOnAcl() {
        ble.setCurTempMacAddress("AABBCCDDEEFF", "") // as BleConnectManager passes the server's MAC
        assertTrue(ble.scanLeDevice(false, false))
        idleAll()
        assertTrue(ble.isScanning)

        advertise(carDevice("11:22:33:44:55:77", null), 0x07, 0xFF, 0xAA, 0xBB, 0xCC, 0xDD, 0xEE, 0xFF) // nameless
        advertise(carDevice("11:22:33:44:55:00"), 0x07, 0xFF, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06) // another car
        assertFalse(events.any { it.startsWith("target") })

        val car = carDevice("11:22:33:44:55:66")
        // Only this third advertisement is reported as the target; that ends the scan and starts
        // pairing, as the event list below shows.
        advertise(car, 0x02, 0x01, 0x06, 0x07, 0xFF, 0xAA, 0xBB, 0xCC, 0xDD, 0xEE, 0xFF)
        idleAll()
        assertEquals(listOf("scanStart", "scanStart", "target:3", "scanEnd", "pairStart"), events)
        // An empty list of scan callbacks on the shadow scanner shows the manager stopped its scan
        // once the car was found.
        assertTrue(shadowOf(adapter.bluetoothLeScanner).scanCallbacks.isEmpty())

        // once bonded the system links the car, and the GATT connection follows at its real address
        activity.sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, car))
        idleAll()
        // The ACL broadcast alone starts the GATT connection, while pairing is still open until
        // the bond broadcast that follows.
        assertEquals("connectStart", events.last())
        // the bond at the car's real address, not its broadcast one, ends the pairing
        activity.sendBroadcast(Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, car)
            .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED))
        idleAll()
        assertEquals("pairEnd:1", events.last())
    }

    @Test
    fun scanWithoutACarAddressPicksNoDevice() {
        ble.setCurTempMacAddress("", "")
        // The scan itself still starts with an empty address; what never happens is a match, so no
        // target event appears.
        assertTrue(ble.scanLeDevice(false, false))
        idleAll()
        advertise(carDevice("11:22:33:44:55:99"), 0x07, 0xFF, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06)
        idleAll()
        assertFalse(events.any { it.startsWith("target") })
    }

    @Test
    fun connectedCarTakesCommandsAndAnswersUntilItDisconnects() {
        // The address is given in lower case while the device's is upper case, so the match must
        // ignore case and colons.
        ble.setCurTempMacAddress("aabbccddeeff", "")
        ble.scanLeDevice(false, false)
        idleAll()
        val car = carDevice("AA:BB:CC:DD:EE:FF")
        // With the device already bonded, the match leads straight to connectStart, as the
        // assertion after advertising shows.
        shadowOf(car).setBondState(BluetoothDevice.BOND_BONDED)
        advertise(car, 0x02, 0x01, 0x06)
        idleAll()
        assertEquals("connectStart", events.last())

        // Exactly one GATT was opened on the car; the test plays the car's side on it from here
        // on.
        val gatt = shadowOf(car).bluetoothGatts.single()
        val characteristic = offerCarService(gatt)
        val cccd = characteristic.descriptors.single()

        // The shadow calls the manager's GATT callback on this thread, so isConnect can be checked
        // without idling.
        shadowOf(car).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        assertTrue(ble.isConnect)
        assertTrue(ble.getConnectStatus("aa:bb:cc:dd:ee:ff"))
        assertFalse(ble.isCanWriteValue) // no characteristic before services and MTU
        // 200 ms on the work looper's clock lets the delayed service discovery and MTU request
        // run; the MTU answer and CCCD write are then played by calling the captured callback
        // directly.
        shadowOf(workLooper()).idleFor(Duration.ofMillis(200)) // service discovery, then requestMtu(64)
        val callback = shadowOf(gatt).gattCallback
        callback.onMtuChanged(gatt, 64, BluetoothGatt.GATT_SUCCESS)
        callback.onDescriptorWrite(gatt, cccd, BluetoothGatt.GATT_SUCCESS)
        // Only after both the MTU change and the descriptor write does the connect end report code
        // 4 with the car's address.
        assertEquals("end:4:AA:BB:CC:DD:EE:FF", events.last())

        assertTrue(ble.writeBleHexStrValue("1:300:abc", null))
        // The characteristic receives the command text's own bytes.
        assertArrayEquals("1:300:abc".toByteArray(), shadowOf(gatt).latestWrittenBytes)
        characteristic.setValue("2:1234:ok".toByteArray())
        // The read returns true and the characteristic's value is delivered to onReceiveMsg as
        // text.
        assertTrue(ble.readBleHexStrValue())
        assertEquals("msg:2:1234:ok", events.last())
        // a failed read leaves the written command in place: that is no answer
        assertTrue(ble.writeBleHexStrValue("1:301:abc", null))
        callback.onCharacteristicRead(gatt, characteristic, BluetoothGatt.GATT_FAILURE)
        assertEquals("msg:2:1234:ok", events.last())

        shadowOf(car).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED)
        // A disconnect reports end with -3 and the address, and getConnectStatus turns false.
        assertEquals("end:-3:AA:BB:CC:DD:EE:FF", events.last())
        assertFalse(ble.getConnectStatus("AA:BB:CC:DD:EE:FF"))
        var sendResult = 0
        // With no connection the write returns false and hands 1 to its result callback instead of
        // sending.
        assertFalse(ble.writeBleHexStrValue("1:300:abc") { sendResult = it })
        assertEquals(1, sendResult)
    }

    @Test
    fun knownCarConnectsWithoutScanAndUnknownSwitchedCarReportsDisconnect() {
        ble.setCurTempMacAddress("AABBCCDDEEFF", "")
        val car = carDevice("AA:BB:CC:DD:EE:FF")
        shadowOf(car).setBondState(BluetoothDevice.BOND_BONDED)
        shadowOf(activity.getSystemService(BluetoothManager::class.java))
            .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, car)
        // A bonded device already GATT-connected at the target address is used without scanning,
        // so scanLeDevice returns false while scanStart, target and scanEnd are still reported.
        assertFalse(ble.scanLeDevice(true, false))
        idleAll()
        assertEquals(listOf("scanStart", "target:1", "scanEnd", "connectStart"), events)
        // targets holds exactly the car object, never null, since the pair screens use it as
        // non-null.
        assertEquals(listOf(car), targets) // the pair screens take this device as non-null
        val gatt = shadowOf(car).bluetoothGatts.single()
        val characteristic = offerCarService(gatt)
        characteristic.setValue("2:1234:ok".toByteArray())
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, characteristic) // the car notifies its answer
        assertEquals("msg:2:1234:ok", events.last())

        events.clear()
        // Switching to an address with no known device makes the next scan call end at once with
        // -3 and an empty address.
        ble.setCurTempMacAddress("001122334455", "")
        assertFalse(ble.scanLeDevice(false, true))
        assertEquals(listOf("scanStart", "scanEnd", "end:-3:"), events)
    }

    @Test
    fun connectScreenListsClassicFindsAndLetsGoOfItsReceiver() {
        // BluetoothConnectActivity registers its own receiver for classic discovery, so one
        // ACTION_FOUND broadcast should add one row to its list.
        val controller = Robolectric.buildActivity(BluetoothConnectActivity::class.java).setup()
        val screen = controller.get()
        screen.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, carDevice("11:22:33:44:55:88")))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, screen.findViewById<RecyclerView>(R.id.rv_list).adapter!!.itemCount)

        // After destroy, no receiver registered with this screen as its context may remain on the
        // application.
        controller.pause().stop().destroy()
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers.none { it.context === screen })
    }

    @Test
    fun permissionHelperBuiltOnAContextAsksThroughThatActivity() {
        // The helper is given the activity typed only as Context, yet the permission request is
        // still made through that activity.
        AppBlePermissionHelper(activity as Context).requestPermission(CAMERA, 7)
        assertEquals(listOf(CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun bluetoothSwitchReachesTheStateListener() {
        val states = mutableListOf<Int>()
        // The adapter state broadcast sent on the activity reaches the listener once the main
        // looper runs.
        ble.setBTStateListener { states += it }
        activity.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(BluetoothAdapter.STATE_OFF), states)
    }
}
