/*
 * Coordinates one Bluetooth LE link to the currently selected car on top of BleManager, turning
 * its scan, pair and connect callbacks into an integer connection state and forwarding them to a
 * single OnBleConnectListener. Two state fields exist: setCurrentBleState writes curAddCarBleState
 * while curAddPleType is TYPE_ADD_CAR and curBleConnectedState otherwise, so curAddPleType must be
 * set before events arrive. initSDK must run first with an activity, because it creates the
 * permission helper that many methods dereference with !!. Scans are cut off by a 10 s timer.
 * Commands sent through sendMessage carry a timestamp field that a reply must echo; reads are
 * polled every second until a match or a timeout, and the result then goes to the registered
 * IBTMessageListener objects.
 */
package com.fennelin.onestart.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.os.Build
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.fennelin.onestart.ble.callback.IBTMessageListener
import com.fennelin.onestart.config.AddBleType
import com.fennelin.onestart.manager.CarsInfoManager
import com.fennelin.onestart.manager.CarsPairStateManager
import com.fennelin.onestart.utils.AppLogUtil
import com.fennelin.onestart.utils.runOnMainThread
import com.elnedor.lock.bluetooth.BleManager
import com.elnedor.lock.bluetooth.BlePermissionHelper
import com.elnedor.lock.bluetooth.utils.BleCompareUtils
import com.elnedor.lock.bluetooth.utils.BleLogger
import com.elnedor.lock.xble.bean.BleBroadcastBean
import java.util.Timer
import java.util.TimerTask

/**
 * A single instance is shared through the companion's instance. Its fields are mutated from
 * BleManager callbacks, from Timer threads and from callers.
 */
class BleConnectManager {

    /**
     * Null until initSDK runs, and several methods use it with !!, so they must not be called
     * before initSDK.
     */
    private var blePermissionHelper: BlePermissionHelper? = null
    /**
     * Set in initSDK from BleManager.getInstance(). Before that, every ble?. call is skipped
     * without any effect.
     */
    private var ble: BleManager? = null
    /**
     * Written in this class only by startBleScan, and only to true, when goOnScan is passed.
     */
    var isGoOnBleScan = false  //是否真正的执行搜索蓝牙操作
    /**
     * Makes ble.initBle run once. initSdk or systemBleOpenCallback set it to true, and nothing
     * here clears it. autoConnect and startBleScan do nothing while it is false.
     */
    var initPermissions = false
    private var context: FragmentActivity? = null

    /**
     * Set when startBleScan has called scanLeDevice, whether or not that call succeeded, and
     * cleared by stopBleScan. onScanEnd and the 10 s timer both call stopBleScan, so this flag
     * makes the second of those calls a no-op.
     */
    private var isStartScan = false
    /**
     * Chooses which state field setCurrentBleState writes and whether scan start and end reach the
     * listener. It also chooses which MAC bleConnectSuccess compares the connected address
     * against.
     */
    var curAddPleType: AddBleType? = null
    /**
     * Holds the MAC with its colons. settingManagerBleAddress strips the colons before passing it
     * to BleManager. An empty string means no car is set.
     */
    private var currentCarMac: String = ""  //当前要连接的蓝牙地址
    private val devicesBleList = ArrayList<String>()
    private val bleDeviceList = ArrayList<BluetoothDevice>()
    private var scanBleDeviceList: ArrayList<BleBroadcastBean> = arrayListOf() // 合并-广播内容
    private var scanBleMacList: ArrayList<String> = arrayListOf() // 合并-广播mac

    /**
     * Only one listener is held, and setting a new one replaces the previous one.
     */
    private var listener: OnBleConnectListener? = null  //监听事件
    /**
     * Every listener in this list is notified when a sendMessage finishes. Afterwards only the
     * last entry is removed, so other entries stay until removeBTSendMsgListener is called.
     */
    private var sendMsgCallBackList: ArrayList<IBTMessageListener> = arrayListOf()

    /**
     * This timer ends a scan after 10 s. A new Timer is created on each startTimer.
     */
    private var scanTimer: Timer? = null
    private var scanTask: TimerTask? = null

    /**
     * True from sendMessage until onBleSendMessageEnd. It makes each send report its result to the
     * listeners once.
     */
    private var mSendMsgStart: Boolean = false
    /**
     * This value and mTempCmdTips are stored by sendMessage and handed back unchanged to every
     * listener with the result.
     */
    private var mTempCmdNetMessage: String = ""
    private var mTempCmdTips: String = ""
    /**
     * Polls readBleHexStrValue once per second after a successful write, until a reply matches or
     * the fifth read is exceeded.
     */
    private var readMsgTimer: Timer? = null
    private var readMsgTask: ReadMsgTimerTask? = null

    /**
     * Connection codes: 1 is connecting, 2 is connected and 3 is unconnected. Both public state
     * fields start at 3.
     */
    private val mConnectStateConnecting = 1
    private val mConnectStateConnected = 2
    private val mConnectStateUnConnected = 3
    /**
     * Counts the reads made by the current ReadMsgTimerTask. stopReadMsgTimer resets it to 0, so
     * each new send starts from zero.
     */
    private var readMsgCount = 0

    /**
     * This field is used outside add-car mode. isConnected also requires curConnectedBleAddress to
     * match the selected car before it trusts this value.
     */
    var curBleConnectedState = mConnectStateUnConnected //当前连接状态(搜索车蓝牙)
    /**
     * Written only while curAddPleType is TYPE_ADD_CAR. It is read by isConnected(true) and reset
     * by resetAddCarBleState.
     */
    var curAddCarBleState = mConnectStateUnConnected  //连接状态(添加车蓝牙)

    fun setOnBleConnectListener(listener: OnBleConnectListener?) {
        this.listener = listener
    }

    /**
     * ArrayList.add does not remove duplicates, so adding the same listener twice makes it receive
     * each result twice.
     */
    fun addBTSendMsgListener(listener: IBTMessageListener) {
        sendMsgCallBackList.add(listener)
    }

    /**
     * Removes only the first equal entry.
     */
    fun removeBTSendMsgListener(listener: IBTMessageListener) {
        sendMsgCallBackList.remove(listener)
    }

    companion object {
        /**
         * The SYNCHRONIZED lazy creates the instance once, even when several threads ask for it at
         * the same time.
         */
        val instance: BleConnectManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            BleConnectManager()
        }

        /**
         * The instance property already produces a JVM getter named getInstance, so this function
         * needs another JVM name to avoid the clash. Java callers see it as getSharedInstance().
         */
        @JvmName("getSharedInstance") fun getInstance() = instance
    }

    /**
     * Resets only the normal connection state. curAddCarBleState, curConnectedBleAddress and any
     * running scan are left as they are.
     */
    fun onUserLogout() {
        //退出登录
        curBleConnectedState = mConnectStateUnConnected
    }

    /**
     * Filled by onBleConnected from the selected car's bleMac, not from the address in the
     * callback. A null bleMac becomes the string "null" through toString().
     */
    private var curConnectedBleAddress: String = "" //系统蓝牙连接是否成功之后的mac地址


    /**
     * Order matters: the activity, helper and ble references are stored first. If BLE is
     * unsupported, the method returns after the toast, so no callback is registered and
     * autoConnectFromFirst is not reached.
     */
    fun initSDK(activity: FragmentActivity) {
        context = activity
        blePermissionHelper = BlePermissionHelper(activity)
        ble = BleManager.getInstance()
        if (!blePermissionHelper!!.isSupportBLE()) {
            Toast.makeText(activity, "当前设备不支持蓝牙！", Toast.LENGTH_LONG).show()
            return
        }
        val connectCallback: BleManager.OnBleConnectCallback = object :
            BleManager.OnBleConnectCallback {

            // Marks the active state field as connecting. In add-car mode the scan-start event is
            // not forwarded to the listener.
            override fun onScanStart() {
                AppLogUtil.i("-----蓝牙扫描开始(ConnectManager回调)------")
                setCurrentBleState(mConnectStateConnecting)
                if (curAddPleType != AddBleType.TYPE_ADD_CAR) {
                    listener?.onBleScanStart()
                }
            }

            // A connected state is never lowered here. Otherwise the state becomes connecting if
            // BleManager still reports isBleConnecting, or unconnected if it does not. For
            // example, a scan that ends while a connect is in progress leaves the state at 1.
            override fun onScanEnd() {
                val bleConnecting = BleManager.getInstance().isBleConnecting
                if (curBleConnectedState != mConnectStateConnected) {
                    setCurrentBleState(if (bleConnecting) mConnectStateConnecting else mConnectStateUnConnected)
                }
                AppLogUtil.i("-----蓝牙扫描结束, isBleConnecting=$bleConnecting, curBleConnectedState=$curBleConnectedState")


                if (curAddPleType != AddBleType.TYPE_ADD_CAR) {
                    listener?.onBleScanEnd()
                }
                // The scan timer is cancelled here as well. If the scan was already stopped, the
                // isStartScan check turns this call into a no-op.
                stopBleScan()  //停止扫描
            }

            // device.alias needs API 30, hence the SDK_INT check. This callback only logs.
            override fun onScanTarget(fromType: Int, device: BluetoothDevice?) {
                if (device != null) {
                    val tempBleName = device.name
                    if (Build.VERSION.SDK_INT >= 30) {
                        val alias = device.alias
                        if (alias != null) {
                            alias.length
                        }
                        AppLogUtil.i("-----扫描到目标蓝牙一个==" + device.name + "," + device.alias)
                    }
                }
            }

            // Only code 2 is handled, as a pairing failure. Outside add-car mode the selected
            // car's pair record is set to false; the !! on meid throws if meid is null. Every
            // other code is ignored.
            override fun onPairEnd(code: Int) {
                if (code == 2) {
                    setCurrentBleState(mConnectStateUnConnected)
                    AppLogUtil.e("-----蓝牙状态,配对失败------$curBleConnectedState")
                    if (curAddPleType != AddBleType.TYPE_ADD_CAR) {
                        CarsInfoManager.instance.curHomeSelectedBean?.let {
                            CarsPairStateManager.instance.updatePairState(it.meid!!, false)
                        }
                    }
                    listener?.onBleDisConnect()
                }
            }

            override fun onPairStart() {}
            override fun onBleConnectStart() {
                setCurrentBleState(mConnectStateConnecting)
                listener?.onBleConnectStart()
            }

            // Code 4 is the only success path. -3 and every other code set the state to
            // unconnected and report a disconnect.
            override fun onBleConnectEnd(code: Int, address: String?) {
                BleLogger.i("触发了配对页面连接完成BleConnectManager code==$code, address==$address")
                if (code == -3) {
                    AppLogUtil.e("----蓝牙连接断开(Manager回调)code=$code, address=$address")
                    setCurrentBleState(mConnectStateUnConnected)
                    listener?.onBleDisConnect()
                } else if (code == 4) {
                    // A success code with no address cannot be matched to a car, so it is treated
                    // as a disconnect.
                    if (address == null || address.isEmpty()) {
                        setCurrentBleState(mConnectStateUnConnected)
                        AppLogUtil.e("-----蓝牙状态, 地址连接不一致11------$curBleConnectedState")
                        listener?.onBleDisConnect()
                        return
                    }
                    // bleConnectSuccess returns false only when there is no selected car or the
                    // car has no meid. In that case the link is marked connected here without any
                    // address check. When it returns true, it has already set the state itself.
                    if (bleConnectSuccess(address)) {
                        BleLogger.i("配对页面连接完成--bleConnectSuccess()==true")
                    } else {
                        BleLogger.i("配对页面连接完成--bleConnectSuccess()==false")
                        onBleConnected()  //设置了连接成功完成
                    }
                } else {  //其他的都是断开连接
                    AppLogUtil.e("----蓝牙连接断开(Manager回调其他)code=$code, address=$address")
                    setCurrentBleState(mConnectStateUnConnected)
                    listener?.onBleDisConnect()
                }
            }

            // Acts only while mSendMessageMills is non-empty, meaning a sendMessage is waiting for
            // its reply. The reply is split on ':' and needs at least three parts. Its second part
            // must equal the stored stamp: with "123" stored, "B:123:OK" succeeds. "B:124:OK" is
            // only logged, and polling continues until the timeout.
            override fun onReceiveMsg(recvMesg: String?) {
                if (mSendMessageMills.isNotEmpty()) {
                    if (recvMesg.isNullOrEmpty()) {
                        AppLogUtil.e("发送后读取消息-返回值为空")
                        return
                    }
                    val strEtArray = recvMesg.trim().split(":")
                    if (strEtArray.size <= 2) {
                        AppLogUtil.e("发送后读取消息-格式不正确,$recvMesg")
                        return
                    }
                    val replyStr = strEtArray[1]  // 发送接收到的相同
                    if (replyStr.isEmpty()) {
                        AppLogUtil.e("发送后读取消息-时间戳为空")
                        return
                    }
                    if (replyStr == mSendMessageMills) {
                        onBleSendMessageEnd(true, "发送后读取消息--成功")
                    } else {
                        AppLogUtil.e("发送后读取消息-失败")
                    }
                }
            }

        }
        //添加连接状态监听
        ble?.addOnBleConnectCallback(connectCallback)
        ble?.registerBleBroadcast(activity)

        //添加蓝牙系统开关监听
        ble?.setBTStateListener {
            when (it) {
                BluetoothAdapter.STATE_OFF -> {
                    Log.i("BleManage", "STATE_OFF 手机蓝牙关闭")
                }

                BluetoothAdapter.STATE_ON -> {
                    BleLogger.i("手机蓝牙开启(STATE_ON)")
                    systemBleOpenCallback()
                }

                BluetoothAdapter.STATE_TURNING_OFF -> {
                    BleLogger.i("手机蓝牙正在关闭(STATE_TURNING_OFF)")
                }

                BluetoothAdapter.STATE_TURNING_ON -> {
                    BleLogger.i("手机蓝牙正在开启(STATE_TURNING_ON)")

                }
            }
        }

        // Runs after all callbacks are registered. It only initializes the SDK when the permission
        // checks pass; it does not start a scan.
        autoConnectFromFirst()
    }

    /**
     * Returns true whenever a selected car with a meid exists, whether the outcome was connected
     * or disconnected. A missing pair state counts as unpaired. When paired, the address is
     * compared with currentCarMac in add-car mode, or otherwise with CarsInfoManager's current
     * scan MAC. A mismatch sets the state to unconnected and reports a disconnect. When unpaired,
     * the link is accepted with no address check.
     */
    private fun bleConnectSuccess(address: String): Boolean {
        val currentHomeCarBean = CarsInfoManager.instance.curHomeSelectedBean ?: return false
        val curMeid = currentHomeCarBean.meid ?: return false
        val isPaired = CarsPairStateManager.instance.getPairState(curMeid) ?: false
        BleLogger.i("已连接结束回调(bleConnectSuccess-1), 是否配对-isPaired=$isPaired")
        BleLogger.i("已连接结束回调(bleConnectSuccess-2), getCurrentScanBleMac==${CarsInfoManager.instance.getCurrentScanBleMac()}")
        if (isPaired) {
            if (curAddPleType == AddBleType.TYPE_ADD_CAR) {
                if (BleCompareUtils.isTargetAddress(currentCarMac, address)) {
                    //是要连接的蓝牙
                    onBleConnected()
                } else {
                    setCurrentBleState(mConnectStateUnConnected)
                    AppLogUtil.e("-----蓝牙状态, 地址连接不一致222------${curBleConnectedState}")
                    listener?.onBleDisConnect()
                }

            } else {
                if (BleCompareUtils.isTargetAddress(
                        CarsInfoManager.instance.getCurrentScanBleMac(),
                        address
                    )
                ) { //根据mac认连接成功
                    //是要连接的蓝牙
                    onBleConnected()
                } else {
                    setCurrentBleState(mConnectStateUnConnected)
                    AppLogUtil.e("-----蓝牙状态, 地址连接不一致222------${curBleConnectedState}")
                    listener?.onBleDisConnect()
                }
            }
        } else {  //没有配对
            BleLogger.i("蓝牙已连接结束回调--未配对-回调连接成功")
            onBleConnected()
        }
        return true
    }

    /**
     * The stored address is taken from the selected car rather than from the callback, so
     * isConnected then matches whatever car is selected at this moment. If an exception is thrown
     * before setCurrentBleState, it is only logged and the state stays unchanged.
     */
    private fun onBleConnected() {
        try {
            val currentHomeCarBean = CarsInfoManager.instance.curHomeSelectedBean
            curConnectedBleAddress = currentHomeCarBean?.bleMac.toString()
            setCurrentBleState(mConnectStateConnected)
            BleLogger.i("配对页面连接完成(onBleConnected()),设置连接状态")
            listener?.onBleConnect()
        } catch (e: Exception) {
            BleLogger.e("配对页面连接完成(onBleConnected()),异常::$e")
        }
    }

    fun isConnecting(): Boolean {
        return curBleConnectedState == mConnectStateConnecting
    }

    /**
     * The add-car path reads only curAddCarBleState. The normal path first requires
     * curConnectedBleAddress to equal the selected car's bleMac string. So after a switch to
     * another car it returns false even if curBleConnectedState is still 2.
     */
    fun isConnected(isFromAddCar: Boolean = false): Boolean {
        if (isFromAddCar) {
            BleLogger.i("----蓝牙是否连接(添加车辆),curAddCarBleState=$curAddCarBleState")
            return curAddCarBleState == mConnectStateConnected
        } else { //非添加车辆情况下
            val bleAddress = CarsInfoManager.instance.curHomeSelectedBean?.bleMac.toString()
            if (curConnectedBleAddress != bleAddress) {
                BleLogger.e("----蓝牙是否连接(蓝牙地址不一致),curConnectedBleAddress==$curConnectedBleAddress,curBleAddress==$bleAddress currentCarMac==$currentCarMac")
                return false
            } else {
                BleLogger.i("----蓝牙是否连接,curBleConnectedState=$curBleConnectedState")
                return curBleConnectedState == mConnectStateConnected
            }
        }
    }

    /**
     * This is the only place, apart from resets, that routes a state to one of the two fields,
     * based on curAddPleType at the time of the call.
     */
    private fun setCurrentBleState(state: Int) {
        if (curAddPleType == AddBleType.TYPE_ADD_CAR) {
            curAddCarBleState = state
        } else {
            curBleConnectedState = state
        }
    }

    /**
     * 重置添加车的状态
     */
    fun resetAddCarBleState() {
        curAddCarBleState = mConnectStateUnConnected
    }

    fun onResumeFromControlFragment() {
        AppLogUtil.i("当前蓝牙状态==SDK是否初始化${initPermissions}, 注册广播=${BleManager.getInstance().isRegisterBleBroadcast}")
    }

    /**
     * Called on STATE_ON. If either helper check returns false, it returns without initializing.
     * Otherwise ble.initBle runs only while initPermissions is still false.
     */
    private fun systemBleOpenCallback() {
        if (!blePermissionHelper!!.checkNOpenGps()) {
            //未开启定位服务
            return
        }
        if (!blePermissionHelper!!.checkNOpenBl2()) {
            return
        }
        if (initPermissions) {
            AppLogUtil.i("蓝牙SDK已经初始化了")
        } else {
            AppLogUtil.i("蓝牙SDK开始初始化22222")
            initPermissions = true
            //授权后第一次进入需要init初始化,后面不需要重复调用
            ble?.initBle(context)
        }
    }

    /**
     * 初始化ble
     * 为你返回是否初始化成功
     * 参数:判断位置权限 蓝牙权限 和蓝牙是否开启 不做任何操作
     */
    private fun initSdk(fromTag: String, init: ((isInit: Boolean) -> Unit)? = null) {
        // The callback gets false when the helper is missing or checkAllPermissionNoAction fails,
        // and true in every other case. true follows the initBle call directly, and no result from
        // initBle is checked.
        BleLogger.i("请求权限 Manager initSdk() fromTag==$fromTag")
        blePermissionHelper ?: run {
            AppLogUtil.e("蓝牙SDK-初始化失败(blePermissionHelper == null)")
            init?.invoke(false)
            return
        }
        if (!blePermissionHelper!!.checkAllPermissionNoAction()) {
            AppLogUtil.e("蓝牙SDK-初始化失败(蓝牙相关权限未通过)")
            init?.invoke(false)
            return
        }
        if (initPermissions) {
            AppLogUtil.i("蓝牙SDK-已经初始化过了")
            init?.invoke(true)
        } else {
            AppLogUtil.i("蓝牙SDK-准备初始化")
            initPermissions = true
            //授权后第一次进入需要init初始化,后面不需要重复调用
            ble?.initBle(context)
            init?.invoke(true)
        }
    }


    //解绑
    fun unBindBle(macAddress: String?) {
        // An empty MAC is rejected before anything else. The system disconnect is attempted only
        // when initSdk reports true.
        if (macAddress.isNullOrEmpty()) {
            AppLogUtil.e("解除绑定失败, 车辆mac地址为空")
            return
        }
        initSdk("车辆解除绑定") {
            if (it) {
                BleManager.getInstance().disConnectSystemBle(macAddress)
            }
        }
    }

    /**
     * 设置当前车辆蓝牙地址
     */
    fun setCurrentCarMac(macAddress: String?) {
        // Passing false means that a new, different MAC leads to autoConnect(true) rather than the
        // add-car steps.
        setCurrentCarMac(macAddress, false)
    }

    /**
     * 设置当前车辆蓝牙地址, [fromAddCar] 是否来自添加车辆
     */
    fun setCurrentCarMac(macAddress: String?, fromAddCar: Boolean) {
        // A null or empty MAC clears the address without stopping a running scan. Passing the same
        // MAC again is a no-op, so choosing the same car again does not restart a scan.
        if (macAddress.isNullOrEmpty()) {
            currentCarMac = ""
            return
        }
        if (currentCarMac == macAddress) {
            BleLogger.e("setCurrentCarMac()跳过, 地址一样, currentCarMac=$currentCarMac")
            return
        }
        // The old scan is stopped before the address changes, so it cannot keep searching for the
        // previous car.
        stopBleScan() //停止之前的扫描
        currentCarMac = macAddress
        BleLogger.i("设置了当前蓝牙连接地址==${currentCarMac}")
        // The add-car path closes the connection, pushes the new address to BleManager and removes
        // the system bond. It does not scan.
        if (fromAddCar) {
            //添加车辆,首先需要系统移除配对信息
            BleManager.getInstance().closeConnect()
            settingManagerBleAddress()
            BleLogger.i("系统蓝牙移除配对绑定(添加车辆), result == ${BleManager.getInstance().disConnectSystemBle()}")
        } else {
            autoConnect(true)
        }
    }

    /**
     * Requires initPermissions, checkNOpenBlNoAction, a selected car with a meid and a known pair
     * state; any missing one ends the call quietly. A paired car is scanned for. An unpaired car
     * has its connection closed and its system bond removed, and the listener is told it is
     * disconnected.
     */
    private fun autoConnect(isFromSwitchCar: Boolean) {
        if (!initPermissions) {
            //没有初始化权限
            BleLogger.i("切换车辆调用自动重连---未初始化权限222")
            return
        }
        if (!blePermissionHelper!!.checkNOpenBlNoAction()) {
            //没有蓝牙相关权限
            BleLogger.i("切换车辆调用自动重连---无相关权限")
            return
        }

        val currentCarBean = CarsInfoManager.instance.curHomeSelectedBean ?: return
        val curMeid = currentCarBean.meid ?: return
        val isPaired = CarsPairStateManager.instance.getPairState(curMeid) ?: run {
            BleLogger.e("自动配对, 配对状态为null")
            return
        }
        if (isPaired) {
            startBleScan(true, "自动连接蓝牙,已经配对过的蓝牙", isFromSwitchCar) //已经配对 直接搜索蓝牙
        } else {
            BleLogger.i("切换车辆调用自动重连---未配对蓝牙, isFromSwitchCar==$isFromSwitchCar")
            BleManager.getInstance().closeConnect()
            settingManagerBleAddress()
            BleLogger.i("系统蓝牙移除配对绑定, result == ${BleManager.getInstance().disConnectSystemBle()}")
            listener?.onBleDisConnect()
        }
    }

    /**
     * Both helper checks must pass before initSdk is called, and no scan is started from here.
     */
    private fun autoConnectFromFirst() {
        if (blePermissionHelper == null) {
            AppLogUtil.e("首次进入app调用自动重连---blePermissionHelper为null")
            return
        }
        if (!blePermissionHelper!!.checkNOpenBlNoAction()) {
            //没有蓝牙相关权限
            AppLogUtil.e("初始化蓝牙SDK---无相关权限")
            return
        }
        if (blePermissionHelper!!.checkAllPermissionNoAction()) {
            initSdk("autoConnectFromFirst-11")
        }
    }


    /**
     * 是否配过对
     */
    fun isPaired(): Boolean {
        if (blePermissionHelper == null) {
            AppLogUtil.e("首次进入app调用自动重连---blePermissionHelper为null")
            return false
        }
        if (!blePermissionHelper!!.checkNOpenBlNoAction()) {
            //没有蓝牙相关权限
            AppLogUtil.e("首次进入app车辆调用自动重连---无相关权限")
            initSdk("isPaired-11")
            return true
        }
        initSdk("isPaired-22")
        if (CarsInfoManager.instance.curHomeSelectedBean == null) {
            AppLogUtil.e("首次进入app车辆调用自动重连---车辆信息为空")
            return false
        }
        val currentCarBean = CarsInfoManager.instance.curHomeSelectedBean
        val tempMeid = currentCarBean?.meid!!
        val isPaired = CarsPairStateManager.instance.getPairState(tempMeid) ?: return false
        return if (isPaired) {
            // A stored true is checked against the system. If hasDeviceFromSystemBle returns
            // false, the pair record is set to false, so later calls return false from the pair
            // state directly.
            settingManagerBleAddress()
            val hasDevice = ble?.hasDeviceFromSystemBle()!!
            if (!hasDevice) {  // 系统中已无配对蓝牙, 同步配对状态
                CarsPairStateManager.instance.updatePairState(tempMeid, false)
            }
            hasDevice
        } else {
            false
        }
    }

    /**
     * 是否当前车辆蓝牙
     */
    fun isCurrentCarBle() {
    }

    /**
     * 开始扫描蓝牙
     * [goOnScan]是否确认搜索
     * [msg] 打印的消息
     * [isFromSwitchCar] 是否从切换车辆调用搜索
     */
    fun startBleScan(
        goOnScan: Boolean = true,
        msg: String = "",
        isFromSwitchCar: Boolean = false
    ) {

        // goOnScan only sets the flag and does not change what follows.
        if (goOnScan) {
            BleLogger.i("----确认开始执行搜索蓝牙了====$msg")
            isGoOnBleScan = true
        }
        BleLogger.i("开始扫描蓝牙了startBleScan():: msg=$msg, isFromSwitchCar=$isFromSwitchCar")
        // If the permissions are granted but the SDK is not yet initialized, the first initSdk
        // sets initPermissions and the scan goes on. If the permissions are missing, both calls
        // fail and the method returns without scanning.
        if (!initPermissions) {
            BleLogger.e("开始扫描蓝牙-未初始化SDK-权限1111")
            initSdk("checkBluetoothPermissions-11")
        }
        if (!initPermissions) {
            BleLogger.e("开始扫描蓝牙-未初始化SDK-权限2222")
            initSdk("checkBluetoothPermissions-22")
            return
        }
        if (ble == null) {
            BleLogger.e("ble对象为空")
            return
        }
        // The scan needs the target address to be set first. This pushes currentCarMac, with its
        // colons removed, to BleManager.
        settingManagerBleAddress()  //设置所需要的car_mac
        val carId = CarsInfoManager.instance.curHomeSelectedBean?.meid
        // A missing or empty meid, or an unknown pair state, counts as unpaired.
        val isPaired = if (carId.isNullOrEmpty()) {
            false
        } else {
            CarsPairStateManager.instance.getPairState(carId) ?: false
        }

        BleLogger.i("(3)手动连接, 开始搜索蓝牙, 是否配对==${isPaired} isFromSwitchCar=$isFromSwitchCar")
        // In add-car mode the switch-car flag is always sent to scanLeDevice as false.
        val isFromSwitchCarTemp = if (curAddPleType == AddBleType.TYPE_ADD_CAR) {
            false
        } else {
            isFromSwitchCar
        }
        val scanResult = ble?.scanLeDevice(isPaired, isFromSwitchCarTemp)
        // isStartScan is set even when scanLeDevice returns false or null, but the 10 s cutoff is
        // armed only on true.
        isStartScan = true
        if (scanResult == true) startTimer()  //扫描 10S 后停止
    }

    /**
     * An empty newCarMac falls back to currentCarMac. Each caller here passes nothing. For
     * example, "AA:BB:CC" is sent as "AABBCC".
     */
    private fun settingManagerBleAddress(newCarMac: String = "") {
        //1.car_mac == 既是要搜索的car_mac
        val tempMac = if (newCarMac.isEmpty()) {
            currentCarMac.replace(":", "")
        } else {
            newCarMac.replace(":", "")
        }
        BleLogger.i("蓝牙管理器设置地址==${tempMac}")
        ble?.setCurTempMacAddress(tempMac, "")
    }

    /**
     * 停止扫描蓝牙
     */
    fun stopBleScan() {
        AppLogUtil.i("BleConnectManager 停止蓝牙扫描")
        if (!isStartScan) {  //未在扫描时不做处理
            return
        }
        stopTimerTask()
        ble?.stopScanLeDevice()
        isStartScan = false
    }

    /**
     * stopTimerTask cancels and clears scanTimer, so a fresh Timer is always created here. A
     * cancelled java.util.Timer throws IllegalStateException when asked to schedule again. The
     * first tick, after 10 s, calls stopBleScan, which cancels this timer, so the 10 s period
     * never produces a second tick.
     */
    private fun startTimer() {
        AppLogUtil.i("开启定时器1111")
        try {
            stopTimerTask()
            if (scanTimer == null) {
                scanTimer = Timer()
            }
            scanTask = PollTimerTask()
            if (scanTimer != null) {
                AppLogUtil.i("开启定时器2222")
                scanTimer?.schedule(scanTask!!, 10 * 1000.toLong(), 10 * 1000.toLong())
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs on the Timer's own thread, not the main thread.
     */
    inner class PollTimerTask : java.util.TimerTask() {
        override fun run() {
            AppLogUtil.i("这是倒计时停止")
            stopBleScan()
        }
    }

    //停止定时器
    private fun stopTimerTask() {
        if (scanTimer != null) {
            scanTimer?.cancel()
            scanTimer = null
        }
        if (scanTask != null) {
            scanTask?.cancel()
            scanTask = null
        }
    }

    /**
     * The timestamp field of the pending command. While it is non-empty, onReceiveMsg compares
     * replies against it. sendMessageFromPair and onBleSendMessageEnd clear it.
     */
    private var mSendMessageMills: String = ""

    /**
     * 配对页面发送蓝牙消息
     */
    fun sendMessageFromPair(
        text: String,
        callback: BleManager.OnBleSingleSendCallback
    ): Boolean {
        // Clearing the stamp turns off reply matching, so sends from the pair page get their
        // outcome only through the callback passed in.
        mSendMessageMills = ""
        return BleManager.getInstance().writeBleHexStrValue(text, callback)
    }

    /**
     * 除了配对页面其他页面发送蓝牙消息
     */
    fun sendMessage(
        curBleMsg: String?,
        cmdNetMessage: String,
        tipsMsg: String,
        ibtMessageListener: IBTMessageListener?
    ) {
        // The flags and the listener are stored before validation, so a rejected command still
        // reaches the listener through onBleSendMessageEnd.
        mSendMsgStart = true
        mTempCmdNetMessage = cmdNetMessage
        mTempCmdTips = tipsMsg
        ibtMessageListener?.let { addBTSendMsgListener(it) }
        if (curBleMsg.isNullOrEmpty()) {
            onBleSendMessageEnd(false, "发送指令为空")
            return
        }

        // A command needs at least three parts separated by ':', and the second part is the stamp.
        // "X:123:Y" stores "123", while "X:123" has only two parts and is rejected.
        val strEtArray = curBleMsg.trim().split(":")
        if (strEtArray.size <= 2) {
            onBleSendMessageEnd(false, "发送指令格式不正确,$curBleMsg")
            return
        } else {
            val mills = strEtArray[1]
            if (mills.isEmpty()) {
                onBleSendMessageEnd(false, "发送指令时间戳为空")
                return
            } else {
                mSendMessageMills = mills
            }
        }

        // The callback is empty because the outcome comes from reply matching in onReceiveMsg or
        // from the read timeout.
        val singleSendCallback = BleManager.OnBleSingleSendCallback { }
        val sendResult =
            BleManager.getInstance().writeBleHexStrValue(curBleMsg, singleSendCallback)
        AppLogUtil.i("BleConnectManager 发送蓝牙指令==$sendResult $curBleMsg")
        if (!sendResult) {
            onBleSendMessageEnd(false, "发送指令结果失败")
        } else {
            startReadMsgTimer() //发送读取的定时任务
        }
    }

    /**
     * Always clears the stamp and stops the read polling. The listeners are notified only while
     * mSendMsgStart is true, so a late reply after a timeout reports nothing. It is reached from
     * onReceiveMsg, from the read timeout on the main thread, and from sendMessage.
     */
    private fun onBleSendMessageEnd(flag: Boolean, msg: String = "") {
        mSendMessageMills = ""
        stopReadMsgTimer()
        if (mSendMsgStart) {
            mSendMsgStart = false
            for (listener in sendMsgCallBackList) {
                listener.onBleSendMessageEnd(flag, msg, mTempCmdNetMessage, mTempCmdTips)
            }
            // Only the last entry is removed, which is the listener sendMessage just added when
            // one was passed in.
            if (sendMsgCallBackList.isNotEmpty()) {
                removeBTSendMsgListener(sendMsgCallBackList.last())
            }
        }
    }

    /**
     * This runs on the Timer's own thread, 1 s after start and then every 1 s. Reads happen at 1–5
     * s with readMsgCount 0..4, and the tick at about 6 s reports the timeout. The timeout is
     * handed to the main thread and applies only if this task is still the current one.
     */
    inner class ReadMsgTimerTask : java.util.TimerTask() {
        override fun run() {
            if (readMsgCount >= 5) {
                // cancel() stops this task from ticking again. The Timer thread itself stays alive
                // until stopReadMsgTimer cancels the Timer.
                cancel()
                runOnMainThread {
                    // If a new sendMessage runs before this posted block does, readMsgTask points
                    // to the new task, and the old timeout is dropped.
                    if (readMsgTask === this@ReadMsgTimerTask) {
                        onBleSendMessageEnd(false, "发送指令后读取超时")
                    }
                }
                return
            }
            // The result is only logged. Reply content arrives through onReceiveMsg.
            val readValue = BleManager.getInstance().readBleHexStrValue()
            AppLogUtil.i("发送读取蓝牙指令状态=$readValue, 次数=$readMsgCount")
            readMsgCount++
        }
    }

    /**
     * stopReadMsgTimer resets the count and cancels the old Timer first, so each send gets a fresh
     * Timer and its full five reads.
     */
    private fun startReadMsgTimer() {
        try {
            stopReadMsgTimer()
            if (readMsgTimer == null) {
                readMsgTimer = Timer()
            }
            readMsgTask = ReadMsgTimerTask()
            if (readMsgTimer != null) { readMsgTimer?.schedule(readMsgTask!!, 1000, 1000) }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //停止定时器
    private fun stopReadMsgTimer() {
        // The count is reset before cancelling, so the next ReadMsgTimerTask starts from 0.
        readMsgCount = 0
        if (readMsgTimer != null) {
            readMsgTimer?.cancel()
            readMsgTimer = null
        }
        if (readMsgTask != null) {
            readMsgTask?.cancel()
            readMsgTask = null
        }
    }
}
