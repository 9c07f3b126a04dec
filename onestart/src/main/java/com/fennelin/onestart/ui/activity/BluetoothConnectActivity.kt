/*
 * Shows nearby Bluetooth devices in a refreshable list and lets the user start bonding with one.
 * initView sets up the BleManager singleton with bleConnectCallback. When BleManager reports a
 * scan start, the activity begins classic discovery, and bluetoothScanBroadcastReceiver passes
 * each named device it finds back into that callback's onScanTarget. onScanTarget keeps an address
 * list for the adapter and a parallel BluetoothDevice list for clicks. Connection-end reports
 * either select the connected row or toast a disconnect, discovery broadcasts drive the title bar
 * text, and onDestroy detaches the scan, callback and receiver.
 */
package com.fennelin.onestart.ui.activity

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.BaseAdapter
import com.hjq.widget.layout.WrapRecyclerView
import com.fennelin.onestart.R
import com.fennelin.onestart.action.StatusAction
import com.fennelin.onestart.app.AppActivity
import com.fennelin.onestart.http.response.BleInfo
import com.fennelin.onestart.widget.StatusLayout
import com.elnedor.lock.bluetooth.BleManager
import com.elnedor.lock.bluetooth.BlePermissionHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

class BluetoothConnectActivity : AppActivity(), StatusAction, OnRefreshLoadMoreListener ,
    BaseAdapter.OnItemClickListener, BaseAdapter.OnChildClickListener  {
    private val TAG = "BleManage_Act"
    /**
     * Views are looked up lazily on first access and typed nullable, so every use goes through ?.
     * and a missing id leads to a skipped call rather than a crash.
     */
    private val hintLayout: StatusLayout? by lazy { findViewById<StatusLayout>(R.id.hl_hint) }
    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById<SmartRefreshLayout>(R.id.rl_refresh) }
    private val rvBluetooth: WrapRecyclerView? by lazy {
        findViewById<WrapRecyclerView>(R.id.rv_list)
    }
    /**
     * Holds one BleInfo per named ACTION_FOUND report; scanBluetooth empties it when each scan
     * starts.
     */
    private val deviceList: ArrayList<BleInfo> = ArrayList()
    /**
     * Holds device names already seen from ACTION_FOUND, each kept once.
     */
    private  val devicesList: ArrayList<String> =  ArrayList()
    /**
     * Holds the addresses shown by deviceAdapter. This list and bleDeviceList are appended
     * together only in onScanTarget, so index i in one matches index i in the other; onItemClick
     * and onBleConnectEnd rely on that match.
     */
    private val devicesBleList: ArrayList<String> =  ArrayList()
    /**
     * Holds the devices behind the list rows, in the same order as devicesBleList.
     */
    private val bleDeviceList: ArrayList<BluetoothDevice> =  ArrayList()

    private var ble: BleManager? = null
    private var blePermissionHelper: BlePermissionHelper? = null
    private var bluetoothAdapter: BluetoothAdapter? = null
    /**
     * Set in preDeviceAdapter; any access before that throws UninitializedPropertyAccessException,
     * since the property is lateinit.
     */
    private lateinit var deviceAdapter: BleDeviceListAdapter
    private lateinit var openBluetoothActivityForResult: ActivityResultLauncher<Intent>

    /**
     * A single callback instance, registered with BleManager in initView and removed in onDestroy.
     * The receiver also calls its onScanTarget directly, so classic discovery results go through
     * the same de-duplication as results BleManager reports.
     */
    private val bleConnectCallback = object :
        BleManager.OnBleConnectCallback {
        // A scan start reported by BleManager also starts classic discovery through scanBluetooth.
        override fun onScanStart() {
            scanBluetooth()
        }

        // fromType is ignored. Devices are de-duplicated by address: a device reported twice, for
        // example once by BleManager and once by ACTION_FOUND, is added only the first time. The
        // adapter update is posted to the UI thread because this method is called both from
        // BleManager and from the receiver.
        override fun onScanTarget(fromType: Int, data: BluetoothDevice?) {
            data?.let {
                val bleAddress = it.address
                if (!devicesBleList.contains(bleAddress)) {
                    bleDeviceList.add(it)
                    devicesBleList.add(bleAddress)
                    runOnUiThread {
                        deviceAdapter.setData(devicesBleList as MutableList<String?>)
                    }
                }
            }
        }

        // Status 4 is logged as a successful connection and -3 as a disconnect; other statuses are
        // ignored. On success, the row with the matching address is selected. An address not in
        // devicesBleList gives indexOf -1, which is passed on as the selected position.
        override fun onBleConnectEnd(status: Int, bleAddress: String?) {
            if (status == 4) {
                Log.e(TAG, "-----蓝牙连接成功==${bleAddress}")
                if (!bleAddress.isNullOrEmpty()) {
                    Log.e(TAG, "-----蓝牙连接成功11111==${devicesBleList.indexOf(bleAddress   )}")
                    runOnUiThread {
                        deviceAdapter.selectedPosition = devicesBleList.indexOf(bleAddress)
                    }
                }
            }
            if (status == -3) {
                Log.e(TAG, "-----蓝牙连接断开==")
                runOnUiThread {
                    toast("蓝牙连接断开")
                }
            }
        }

        override fun onPairStart() {

        }

        override fun onPairEnd(status: Int) {

        }

        override fun onReceiveMsg(data: String?) {

        }

        override fun onBleConnectStart() {


        }

        override fun onScanEnd() {

        }

    }

    override fun getLayoutId(): Int =  R.layout.activity_bluetooth_connect

    /**
     * Runs the setup in sequence: BleManager and its callback first, then pull-to-refresh, the
     * adapter, the result launcher, the receiver and the list adapter, with startBleSearch last.
     * Load-more is turned off, so only pull-to-refresh reaches this listener.
     */
    override fun initView() {
        ble = BleManager.getInstance() //获取实例
        ble?.initBle(this)
        blePermissionHelper = BlePermissionHelper(this)
        ble?.addOnBleConnectCallback(bleConnectCallback)
        refreshLayout?.setOnRefreshLoadMoreListener(this)
        refreshLayout?.setEnableLoadMore(false);
        initBluetooth()
        registerActivityResultLauncher()
        registerBluetoothScan()
        initListener()
        preDeviceAdapter()
        startBleSearch()


    }

    override fun initData() {

    }

    /**
     * BluetoothManager.getAdapter returns null on hardware without Bluetooth, so bluetoothAdapter
     * stays nullable and every use of it goes through ?..
     */
    private fun initBluetooth() {
        val bluetoothManager =
            this.getSystemService(android.content.Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = bluetoothManager.adapter
    }

    /**
     * Rows show addresses from devicesBleList. A tap on a row goes to onItemClick, and a tap on
     * the tv_ble_status child goes to onChildClick.
     */
    private fun preDeviceAdapter() {

        deviceAdapter =  BleDeviceListAdapter(this)
        deviceAdapter.setOnItemClickListener(this)
        deviceAdapter.setOnChildClickListener(R.id.tv_ble_status,this)
        rvBluetooth?.let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = deviceAdapter
        }
    }

    /**
     * 注册广播
     */
    private fun registerBluetoothScan() {
        // The same receiver object is registered three times, with one action each; the single
        // unregisterReceiver call in onDestroy removes all three registrations.
        registerReceiver(bluetoothScanBroadcastReceiver, IntentFilter(BluetoothDevice.ACTION_FOUND))
        registerReceiver(bluetoothScanBroadcastReceiver, IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED))
        registerReceiver(bluetoothScanBroadcastReceiver, IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
    }

    /**
     * 注册ActivityResultLauncher
     */
    private fun registerActivityResultLauncher() {
        // The Activity Result API needs this registration before the activity is started. The
        // result only produces a toast saying whether Bluetooth was turned on.
        openBluetoothActivityForResult =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                if (result.resultCode == RESULT_OK) {
                    toast("蓝牙开启")
                } else {
                    toast("未能开启")
                }
            }
    }

    /**
     * 扫描蓝牙设备
     */
    private fun scanBluetooth() {
        // Posted to the UI thread so that the list clear and the adapter notify run there,
        // whichever thread calls onScanStart.
        runOnUiThread {
            deviceList.clear()
            deviceAdapter.notifyDataSetChanged()
            // Classic discovery reports results as ACTION_FOUND broadcasts to
            // bluetoothScanBroadcastReceiver, which hands named ones to bleConnectCallback.
            bluetoothAdapter?.startDiscovery()
        }
    }




    /**
     * 判断是否支持蓝牙
     */
    private fun checkBluetooth() {
        if (bluetoothAdapter == null) {
            toast("没有蓝牙")
        } else {
            toast("有蓝牙")
            openBluetooth()
        }
    }
    /**
     * 打开蓝牙
     */
    private fun openBluetooth() {
        bluetoothAdapter?.let {
            if (!it.isEnabled) {
                toast("即将开启蓝牙")
                val bluetoothIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                openBluetoothActivityForResult.launch(bluetoothIntent)
            } else {
                toast("蓝牙以开启")
            }
        }
    }






    /**
     * 重写初始化广播接收器的方法
     */
    private val bluetoothScanBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Receivers registered without a handler run on the main thread, once for each broadcast
        // that matches a registered filter.
        override fun onReceive(context: Context, intent: Intent) {
            intent?.let { intent ->
                when (intent.action) {
                    BluetoothDevice.ACTION_FOUND -> {
                        // Only devices with a non-null name are passed on; results without a name
                        // are dropped.
                        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                        device?.let {
                            if (it.name != null) {
                                Log.e(TAG, "蓝牙==" + device.name)
                                // The adapter lists addresses, so a named result joins the scan's
                                // address list as an LE result does.
                                bleConnectCallback.onScanTarget(0, it)
                                // deviceList gets an entry for every named report, because this
                                // add runs before the name check below.
                                deviceList.add(BleInfo(device?.name ?: "", 0))

                                // This return leaves onReceive entirely, so a name already in
                                // devicesList is not added again.
                                if (devicesList.contains(device?.name ?: "")) {
                                    return
                                }

                                devicesList.add(device.name)


                            }
                        }

                    }
                    BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                        device?.let {
                            if (it.name != null) {
                                when (device.bondState) {
                                    BluetoothDevice.BOND_NONE -> {
                                        Log.i("ble_pair", "取消配对")
                                    }
                                    BluetoothDevice.BOND_BONDING -> {
                                        Log.d("ble_pair", "正在配对......")
                                    }
                                    BluetoothDevice.BOND_BONDED -> {
                                        Log.d("ble_pair", "完成配对")
                                    }
                                    else -> {}
                                }
                            }
                        }
                    }
                    BluetoothAdapter.ACTION_DISCOVERY_STARTED -> {
                        Log.e(TAG, "蓝牙 开始扫描")
                        // Discovery start only changes the title bar text; because the title bar
                        // is nullable, the update is skipped when it is absent.
                        titleBar?.title = "蓝牙搜索中..."
                    }
                    BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                        titleBar?.title = "搜索完成"
                        // When classic discovery ends, the BleManager LE scan is stopped as well.
                        // 500 ms later the title switches from the finished text to the connect
                        // prompt, and a failure in that delayed update only prints a stack trace.
                        ble?.stopScanLeDevice()

                        Log.e(TAG, "蓝牙停止检索-扫描结束" )
                        postDelayed({
                                    try {
                                        titleBar?.title = "选择蓝牙连接"
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }, 500)
                    }
                    else -> {
                        toast("其他");
                        Log.e(TAG, "其他")
                    }




                }

            }
        }
    }


    /**
     * 连接
     */
    private fun connectA2dp(device: BluetoothDevice?) {
        if (device == null) {
            return
        }
        try {
            if (device.bondState == BluetoothDevice.BOND_NONE) {
                try {
                    BluetoothDevice::class.java.getMethod("createBond").invoke(device)
                } catch (e: NoSuchMethodException) {
                    e.printStackTrace()
                } catch (e: InvocationTargetException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
            }
            // 等待配对完成
            while (device.bondState != BluetoothDevice.BOND_BONDED) {
                SystemClock.sleep(100)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 初始化监听器
     */
    private fun initListener() {
    }



    //返回的data ,如果你是直接startActivity()的，就没有data
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 1 is handled as the result of asking to enable Bluetooth, and 2 as the
        // location-settings result. Each branch rechecks the actual state through
        // blePermissionHelper instead of reading resultCode.
        if(requestCode == 1) {
            //用户打开蓝牙的回调
            if (blePermissionHelper?.isEnableBluetooth() == true) {
                Log.e(TAG, "打开蓝牙open bluetooth 已经打开了" )
                startBleSearch()
            } else {
                Log.e(TAG, "打开蓝牙open bluetooth 依然没有打开的处理")
            }
        }
        if (requestCode ==  2) {
            if (blePermissionHelper?.isEnableGps() == true) {
                //请求开启GPS回调
                Log.e(TAG, "授权GPS request location setting 已经打开了" )
                startBleSearch()
            } else {
                Log.e(TAG, "授权GPS request location setting依然没有打开的处理")
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Logs each permission with its request code, then lets blePermissionHelper judge
        // grantResults. Its Boolean? result is compared with true, so null counts the same as
        // false.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        for (x in permissions) {
            Log.e(TAG, "1111===onRequestPermissionsResult: ${requestCode} ${x}" )
        }

        var b =  blePermissionHelper?.showSetPermissionDialogIfDeny(requestCode, grantResults)
        Log.e(TAG, "2222===onRequestPermissionsResult: ${b}")
        if (b == true) {
            startBleSearch()
        }

        startBleSearch()

    }


    private fun startBleSearch () {
    }


    /**
     * Returns hintLayout to StatusAction; the value is null if the view id is missing from the
     * layout.
     */
    override fun getStatusLayout(): StatusLayout? = hintLayout

    override fun onDestroy() {
        // BleManager comes from getInstance, so it is not tied to this activity. Stopping the scan,
        // removing the callback and the receiver first keeps them from calling into a destroyed
        // activity.
        ble?.stopScanLeDevice()
        ble?.removeOnBleConnectCallback(bleConnectCallback)
        unregisterReceiver(bluetoothScanBroadcastReceiver)
        Log.e(TAG, "蓝牙停止检索onDestroy" )
        super.onDestroy()
    }

    /**
     * Pull-to-refresh does not restart a scan; it only closes the refresh indicator after 500 ms.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        postDelayed({
            this.refreshLayout?.finishRefresh()
        }, 500)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {

    }

    /**
     * position indexes bleDeviceList, which matches the adapter's address list row for row. A
     * device that is already bonded only gets a toast. Otherwise, createBond is called through
     * reflection, and any exception, including one thrown inside createBond, shows the
     * pairing-failed toast. The bond outcome is not awaited here.
     */
    override fun onItemClick(recyclerView: RecyclerView, itemView: View, position: Int) {
        val device = bleDeviceList[position]
        if (device.bondState == BluetoothDevice.BOND_BONDED) {
            toast("连接中")
        } else {
            try {
                val method: Method = BluetoothDevice::class.java.getMethod("createBond")
                method.invoke(device)
            } catch (e: Exception) {
                e.printStackTrace()
                toast("无法执行配对")
            }
        }
    }

    override fun onChildClick(recyclerView: RecyclerView, childView: View, position: Int) {


    }


}
