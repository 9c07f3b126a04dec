package com.fennelin.onestart.ui.activity

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.content.pm.PackageManager
import android.inputmethodservice.KeyboardView
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.elnedor.lock.bluetooth.BleManager
import com.elnedor.lock.bluetooth.advertise
import com.elnedor.lock.bluetooth.carDevice
import com.elnedor.lock.bluetooth.offerCarService
import com.fennelin.onestart.R
import com.fennelin.onestart.ServerTest
import com.fennelin.onestart.ble.BleConnectManager
import com.fennelin.onestart.http.api.CarsInfoApi
import com.fennelin.onestart.http.response.CarBean
import com.fennelin.onestart.http.response.CarsList
import com.fennelin.onestart.manager.CarsInfoManager
import com.fennelin.onestart.manager.CarsPairStateManager
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Adding a car (to BLE pairing with it) or a bike, against the stand-in server and Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class AddCarTest : ServerTest() {

    private val app get() = RuntimeEnvironment.getApplication()
    private val adapter: BluetoothAdapter get() = BluetoothAdapter.getDefaultAdapter()

    @Before
    fun bluetoothOn() {
        BleManager.bleManager = null
        BleConnectManager.getInstance().initPermissions = false
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, BLUETOOTH_SCAN, BLUETOOTH_CONNECT, CAMERA, READ_EXTERNAL_STORAGE)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(adapter).setEnabled(true)
    }

    /** Runs the main looper and BleManager's work looper, the clock going on, until done (ten seconds of app time at most). */
    private fun runUntil(done: () -> Boolean) {
        repeat(100) {
            if (done()) return
            BleManager.bleManager?.let {
                val work = BleManager::class.java.getDeclaredField("workHandler").apply { isAccessible = true }.get(it) as Handler?
                work?.let { h -> shadowOf(h.looper).idle() }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
        assertTrue(done())
    }

    /** The app's next started screen of this class (waiting for it, as it may follow a server reply), launched from its intent. */
    private inline fun <reified A : Activity> started(): A {
        var intent: Intent? = null
        idleUntil {
            while (intent?.component?.className != A::class.java.name) intent = shadowOf(app).nextStartedActivity ?: return@idleUntil false
            true
        }
        return Robolectric.buildActivity(A::class.java, intent).setup().get()
    }

    private fun touch(view: View) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    /** Presses the plate keyboard's key with this label. */
    private fun press(keyboard: KeyboardView, label: String) {
        val key = keyboard.keyboard.keys.first { it.label == label }
        val listener = KeyboardView::class.java.getDeclaredMethod("getOnKeyboardActionListener")
            .apply { isAccessible = true }.invoke(keyboard) as KeyboardView.OnKeyboardActionListener
        listener.onKey(key.codes[0], key.codes)
    }

    /**
     * Pairing from the pair screen's button: the app scans, the car with this MAC advertises it in its maker data and is
     * found, the bond is asked for, and the car's link (ACL) comes up. Answers the car once the app has opened its GATT.
     */
    private fun carFoundAndLinked(pair: Activity, address: String): BluetoothDevice {
        pair.findViewById<View>(R.id.btn_confirm).performClick()
        runUntil { shadowOf(adapter.bluetoothLeScanner).scanCallbacks.isNotEmpty() }
        val car = carDevice(address)
        advertise(car, 0x02, 0x01, 0x06, 0x07, 0xFF, *address.split(":").map { it.toInt(16) }.toIntArray())
        // the main thread takes the connect the scan posted at once, as a phone's idle main thread does, before the scan's end is told
        shadowOf(Looper.getMainLooper()).idle()
        runUntil { shadowOf(adapter.bluetoothLeScanner).scanCallbacks.isEmpty() } // found: the scan stops, the bond is asked for
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, car))
        runUntil { shadowOf(car).bluetoothGatts.isNotEmpty() }
        return car
    }

    /** The car's GATT side: it links, offers its service and answers a pair command "2:t:key" with "2:t:secret". */
    private fun carAnswersPairing(car: BluetoothDevice, secret: String): List<String> {
        val written = mutableListOf<String>()
        val gatt = shadowOf(car).bluetoothGatts.single()
        val characteristic = offerCarService(gatt)
        val cccd = characteristic.descriptors.single()
        shadowOf(car).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        runUntil { shadowOf(gatt).gattCallback != null && BleManager.getInstance().isConnect }
        shadowOf(gatt).gattCallback.onMtuChanged(gatt, 64, BluetoothGatt.GATT_SUCCESS)
        shadowOf(gatt).gattCallback.onDescriptorWrite(gatt, cccd, BluetoothGatt.GATT_SUCCESS)
        runUntil { shadowOf(gatt).latestWrittenBytes != null }
        val command = String(shadowOf(gatt).latestWrittenBytes).split(":")
        written += command.joinToString(":")
        characteristic.setValue("2:${command[1]}:$secret".toByteArray())
        return written
    }

    @Test
    fun scannedImeiCarIsBoundAfterBlePairingAndTheHomePageTakesItPaired() {
        login("13900000031")
        val imei = "860000000000003"
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        runUntil { home.get().findViewById<View>(R.id.btn_add_car)?.isShown == true }
        home.get().findViewById<View>(R.id.btn_add_car).performClick()
        val addCar = started<AddCarActivity>()

        // the scan stand-in: the scan screen answers with the code on the device
        addCar.findViewById<View>(R.id.btn_scan).performClick()
        val scan = shadowOf(addCar).nextStartedActivityForResult
        assertEquals(ScanUtil.ACTION_SCAN, scan.intent.action)
        shadowOf(addCar).receiveResult(scan.intent, Activity.RESULT_OK,
            Intent().putExtra(ScanUtil.RESULT, HmsScan(HmsScan.QRCODE_SCAN_TYPE, imei)))
        assertEquals(imei, addCar.findViewById<EditText>(R.id.et_device_imei).text.toString())
        addCar.findViewById<View>(R.id.btn_next).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val fromCar = started<AddCarFromCarActivity>()

        // brand 丰田 (2) then its first series; plate by the plate keyboard, VIN typed
        val brands = fromCar.findViewById<Spinner>(R.id.brand_spinner)
        runUntil { brands.adapter?.count == 2 }
        // laid out at once: a pick left to the next layout was at times reported twice here, and the second
        // report cleared the model id after the series had arrived
        brands.setSelection(1, false)
        val models = fromCar.findViewById<Spinner>(R.id.model_spinner)
        runUntil { models.adapter?.getItem(0) == "卡罗拉" }
        val keyboard = fromCar.findViewById<KeyboardView>(R.id.keyboard_view)
        touch(fromCar.findViewById(R.id.etProvince))
        assertEquals(View.VISIBLE, keyboard.visibility)
        "粤B12345".forEachIndexed { i, c ->
            press(keyboard, c.toString())
            if (i == 5) touch(fromCar.findViewById(R.id.et6)) // the auto-advance ends at et6
        }
        press(keyboard, "6")
        fromCar.findViewById<EditText>(R.id.et_car_vin).setText("LSV123456")
        fromCar.findViewById<View>(R.id.btn_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val pair = started<AddCarPairActivity>()

        // pairing: the pair key (with the car's MAC) from the server, then scan, bond, link, command, reply
        val car = carFoundAndLinked(pair, "C8:47:8C:00:00:03")
        val command = carAnswersPairing(car, "c0ffee").single().split(":")
        assertEquals("2", command[0])
        runUntil { pair.isFinishing }

        assertEquals("绑定成功!", ShadowToast.getTextOfLatestToast())
        assertTrue(addCar.isFinishing && fromCar.isFinishing)
        // the finish event has the home page load the car, paired (the server kept the pairing)
        runUntil { CarsInfoManager.getInstance().curHomeSelectedBean?.meid == imei }
        runUntil { CarsPairStateManager.getInstance().getPairState(imei) == true }
        home.pause().stop().destroy()
    }

    @Test
    fun backFirstHidesThePlateKeyboardAndThenClosesTheScreen() {
        login("13900000035")
        val fromCar = Robolectric.buildActivity(AddCarFromCarActivity::class.java,
            Intent(app, AddCarFromCarActivity::class.java).putExtra("bundle_key_imei", "860000000000003")).setup().get()
        val keyboard = fromCar.findViewById<KeyboardView>(R.id.keyboard_view)
        touch(fromCar.findViewById(R.id.etProvince))
        assertEquals(View.VISIBLE, keyboard.visibility)
        fun back() = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { fromCar.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
        back()
        assertTrue(keyboard.visibility != View.VISIBLE && !fromCar.isFinishing)
        back()
        assertTrue(fromCar.isFinishing)
    }

    @Test
    fun bikeIsBoundWithTheBrandItsTypedNameNamesAndAPlateOfEightOrMore() {
        login("13900000032")
        val addCar = Robolectric.buildActivity(AddCarActivity::class.java).setup().get()
        addCar.findViewById<EditText>(R.id.et_device_imei).setText(" 861000000000002 ")
        addCar.findViewById<View>(R.id.btn_next).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val bike = started<AddCarFromBikeActivity>()

        val brands = bike.findViewById<Spinner>(R.id.moto_brand_spinner)
        val brand = bike.findViewById<EditText>(R.id.et_car_brand)
        runUntil { brands.adapter?.count == 2 && brand.text.toString() == "雅迪" }
        // the spinner picked 雅迪 (3), the typed name is 爱玛 (4): the name's id goes with it
        brand.setText("爱玛")
        val plate = bike.findViewById<EditText>(R.id.et_car_code)
        plate.setText("粤B1234 ")
        bike.findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals("车牌照不能少于8位", ShadowToast.getTextOfLatestToast())
        plate.setText("粤B123456")
        bike.findViewById<View>(R.id.btn_confirm).performClick()
        runUntil { bike.isFinishing }
        assertEquals("绑定成功!", ShadowToast.getTextOfLatestToast())
        assertTrue(addCar.isFinishing)

        val cars = call<CarsList<CarBean>> { net, cb ->
            net.get(owner, CarsInfoApi(), cb)
        } as CarsList<*>
        val bound = cars.carGroup!!.single() as CarBean
        assertEquals("861000000000002" to "爱玛", bound.meid to bound.brandName)
    }

    @Test
    fun homeCarNotPairedIsPairedFromTheBluetoothButtonAndThePairStateIsStored() {
        val imei = "860000000000006"
        ownerOfCar("13900000033", imei)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        runUntil { CarsInfoManager.getInstance().curHomeSelectedBean?.meid == imei && CarsPairStateManager.getInstance().getPairState(imei) == false }
        home.get().findViewById<View>(R.id.btn_bluetooth_status).performClick()
        val pair = started<BluetoothPairActivity>()

        val car = carFoundAndLinked(pair, "C8:47:8C:00:00:06")
        assertEquals("2", carAnswersPairing(car, "5ec2e7").single().split(":")[0])
        runUntil { pair.isFinishing }
        assertEquals("配对成功", ShadowToast.getTextOfLatestToast())
        assertEquals(true, CarsPairStateManager.getInstance().getPairState(imei))
        home.pause().stop().destroy()
    }
}
