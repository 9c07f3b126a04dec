/*
 * Runs the home control tab. It switches between an empty page and a control page based on the car
 * count, and shows the selected car's Bluetooth pairing and connection state in a status label. It
 * sends lock, trunk, window and motorcycle commands through ControlCarHelper as numeric action
 * codes. curSelectBean is the shared state: in this class only onCarSelected writes it, and most
 * refresh methods return early while it is null. tempCmdActionType remembers the last command so
 * onSendCmdSuccess knows which flags and images to change. initView registers the listeners and
 * helpers that onDestroy releases, and HomeFloatUIHelper's animation flags guard the two float
 * menus.
 */
package com.fennelin.onestart.ui.fragment

import android.content.Intent
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.hjq.base.BaseDialog
import com.hjq.base.BasePopupWindow
import com.hjq.base.bean.event.BleAutoStateChangedEvent
import com.hjq.base.bean.event.ExitCarModeEvent
import com.hjq.base.bean.event.InitCarModeEvent
import com.hjq.base.bean.event.NotifyCarWindowRefresh
import com.hjq.base.bean.event.OpenCarModeEvent
import com.hjq.base.event.ApplicationScopeViewModelProvider
import com.hjq.base.event.EventBus
import com.hjq.base.event.countDown
import com.fennelin.onestart.R
import com.fennelin.onestart.app.TitleBarFragment
import com.fennelin.onestart.ble.BleConnectManager
import com.fennelin.onestart.ble.OnBleConnectListener
import com.fennelin.onestart.config.HomeBleState
import com.fennelin.onestart.http.api.AuthRecordsApi
import com.fennelin.onestart.http.api.BleAutoStateApi
import com.fennelin.onestart.http.api.CarBleConfigReadApi
import com.fennelin.onestart.http.api.CarModeStopApi
import com.fennelin.onestart.http.response.CarBean
import com.fennelin.onestart.manager.ApiRequestManager
import com.fennelin.onestart.manager.BleAutoStateManager
import com.fennelin.onestart.manager.CarStatusManager
import com.fennelin.onestart.manager.CarsInfoManager
import com.fennelin.onestart.manager.CarsModeManager
import com.fennelin.onestart.manager.CarsPairStateManager
import com.fennelin.onestart.manager.NetWorkManager
import com.fennelin.onestart.manager.SelectCarListener
import com.fennelin.onestart.manager.UserInfoManager
import com.fennelin.onestart.ui.activity.AddCarActivity
import com.fennelin.onestart.ui.activity.AuthBindActivity
import com.fennelin.onestart.ui.activity.BluetoothPairActivity
import com.fennelin.onestart.ui.activity.CarAuthActivity
import com.fennelin.onestart.ui.activity.CarLocationActivity
import com.fennelin.onestart.ui.activity.HomeActivity
import com.fennelin.onestart.ui.activity.MineInfoActivity
import com.fennelin.onestart.ui.activity.ModeCleanActivity
import com.fennelin.onestart.ui.dialog.BlurPromptDialog
import com.fennelin.onestart.ui.dialog.MessageDialog
import com.fennelin.onestart.ui.helper.ControlCarHelper
import com.fennelin.onestart.ui.helper.HomeFloatUIHelper
import com.fennelin.onestart.ui.helper.IBaseView
import com.fennelin.onestart.ui.popup.ListPopup
import com.fennelin.onestart.utils.AppLogUtil
import com.fennelin.onestart.utils.DateTextUtils
import com.fennelin.onestart.utils.VibrateUtils
import com.fennelin.onestart.utils.runOnMainThread
import com.fennelin.onestart.widget.CarSlideLockView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.HashMap
import java.util.Locale

/**
 * Each OnBleConnectListener callback below moves its view work onto the main dispatcher through
 * lifecycleScope instead of relying on the caller's thread. SelectCarListener delivers car changes
 * through onCarSelected and onCarLocation.
 */
class ControlFragment : TitleBarFragment<HomeActivity>(),
    SelectCarListener,
    IBaseView, OnBleConnectListener {

    companion object {
        fun newInstance() = ControlFragment()
    }

    // 总控制层
    private var controlUIHelper: ControlCarHelper? = null

    // 两个动画
    private var floatUIHelper: HomeFloatUIHelper?=null
    /**
     * The car whose controls are shown. It stays null until the first selection, and
     * refreshBleStatus, setCurrentBleStatus, getCarWindowStatus and the mode refreshers do little
     * or nothing while it is null.
     */
    internal var curSelectBean: CarBean? = null
    /**
     * Becomes true when a STATE_CONNECT_ING status arrives and is cleared only by a
     * setCurrentBleStatus call with isFinish = true. While it is true, a plain STATE_UN_CONNECT
     * update leaves the label unchanged.
     */
    private var isConnectStart: Boolean = false
    /**
     * The most recent state handed to setCurrentBleStatus after the null-car check. It is assigned
     * before the comparison near the end of that method, so that comparison tests the incoming
     * state.
     */
    private var tempState: HomeBleState?= null
    /**
     * The lock state as the UI believes it. showAskLockDialog writes it before the command is
     * sent, and onSendCmdSuccess writes it again for codes 3, 4 and 7.
     */
    internal var curCarIsOpen: Boolean = false
    /**
     * Holds the last value requested from the slide view's mode switch; showAskModeDialog writes
     * it before any server call.
     */
    internal var curCarIsMode: Boolean = false

    /**
     * Each view below is resolved by findViewById on first access and then cached by lazy. Every
     * use goes through ?. so a failed lookup only skips the UI update.
     */
    private val viewContent: View? by lazy { findViewById(R.id.view_control_content) }
    private val viewCarEmpty: View? by lazy { findViewById(R.id.view_control_empty) }
    private val viewMotoBg: View? by lazy { findViewById(R.id.iv_moto_bg) }
    private val viewTypeMoto: View? by lazy { findViewById(R.id.view_type_moto) }
    private val viewTypeCar: View? by lazy { findViewById(R.id.view_type_car) }
    /**
     * Filled by switchOfCarType with the authorization period, or cleared when either time is
     * missing.
     */
    private val tvCarAuthInfo: TextView? by lazy { findViewById(R.id.tv_car_auth_time) }
    private val btnCarCardName: TextView? by lazy { findViewById(R.id.btn_car_card_name) }
    /**
     * Text is written only by setCurrentBleStatus. A tap requests Bluetooth permissions, and the
     * unpaired prompt in showAskModeDialog taps it programmatically.
     */
    private val btnBluetoothStatus: TextView? by lazy { findViewById(R.id.btn_bluetooth_status) }
    /**
     * Its visibility follows the isMine argument of switchOfCarType in both the car and motorcycle
     * branches.
     */
    private val btnCommonAuth: AppCompatButton? by lazy { findViewById(R.id.btn_common_auth) }
    /**
     * tvName and tvEmptyName are re-synced with the stored user name in onResume, and only when
     * their text differs.
     */
    private val tvName: TextView? by lazy { findViewById(R.id.tv_control_uname) }
    private val tvEmptyName: TextView? by lazy { findViewById(R.id.tv_empty_control_uname) }
    // 车辆图片
    private val ivHomeCarRes: ImageView? by lazy { findViewById(R.id.iv_home_car_res) }
    // 车辆底部打开后备箱按钮
    private val btnOpenWindow: TextView? by lazy { findViewById(R.id.btn_car_open_trunk) }

    // 更多菜单
    private val btnWindowMore: View? by lazy { findViewById(R.id.btn_car_window_more) }
    /**
     * Close button of the window menu. btnWindowMore is the opener, and the show and close paths
     * swap the two buttons' visibility.
     */
    private val btnWindowMenuExpand: View? by lazy { findViewById(R.id.btn_window_menu_expand) }
    // 中间切换图标
    private val ivWindowMenuCenter: ImageView? by lazy { findViewById(R.id.iv_window_menu_icon) }
    /**
     * Overlay behind the window menu; it is in the click list, so tapping it closes the menu with
     * animation.
     */
    private val viewWindowMoreMenu: View? by lazy { findViewById(R.id.view_window_more_menu) }
    // 上下菜单项
    private val btnWindowMenuUp: View? by lazy { findViewById(R.id.btn_window_menu_up) }
    /**
     * The up and down items send window commands 6 and 5, then close the window menu without
     * animation.
     */
    private val btnWindowMenuDown: View? by lazy { findViewById(R.id.btn_window_menu_down) }
    
    // 更多菜单
    private val btnMenuNormal: View? by lazy { findViewById(R.id.btn_car_more_normal) }
    /**
     * Close button of the general menu, paired with btnMenuNormal; showMoreMenu and closeMoreMenu
     * swap which one is visible.
     */
    private val btnMenuExpand: View? by lazy { findViewById(R.id.btn_car_more_expand) }
    // 中间切换图标
    private val ivMenuCenterIcon: ImageView? by lazy { findViewById(R.id.iv_menu_icon) }
    /**
     * Overlay behind the general menu; tapping it runs the animated close.
     */
    private val viewMoreMenu: View? by lazy { findViewById(R.id.view_more_menu) }
    // 三个菜单项
    private val btnMenuItem2: View? by lazy { findViewById(R.id.btn_menu_item2) }
    /**
     * Items 2, 3 and 4 start ModeCleanActivity with modes 1, 2 and 3, respectively.
     */
    private val btnMenuItem3: View? by lazy { findViewById(R.id.btn_menu_item3) }
    private val btnMenuItem4: View? by lazy { findViewById(R.id.btn_menu_item4) }
    // 模式开启view
    private val viewModeOpened: View? by lazy { findViewById(R.id.view_mode_opened) }
    /**
     * ivModeState, tvModeInfo, ivModeImage and tvModeTips live inside viewModeOpened and are
     * filled only by openMode.
     */
    private val ivModeState: ImageView? by lazy { findViewById(R.id.iv_home_mode_state) }
    private val tvModeInfo: TextView? by lazy { findViewById(R.id.tv_home_mode_info) }
    private val ivModeImage: ImageView? by lazy { findViewById(R.id.iv_home_mode_image) }
    private val tvModeTips: TextView? by lazy { findViewById(R.id.tv_home_mode_tips) }
    /**
     * Its callbacks are set in initLockView. onSendCmdSuccess moves it to the new lock state, and
     * onSendCmdFailed calls restoreLockStatus.
     */
    internal val slideLockView: CarSlideLockView? by lazy { findViewById(R.id.carSlideLockView) }

    // 蓝牙指令持续时间
    private val bleCmdDuration = 6
    private var curBleCountdownText = ""

    // 蓝牙指定类型
    private var tempCmdActionType = 3

    /**
     * tempWindowUpStatus and tempWindowDownStatus hold the last window read. A value of 9 in
     * either one makes btnWindowMore visible and enables that direction in onClick; reset and
     * failure set both to 0.
     */
    private var tempWindowUpStatus = 0
    private var tempWindowDownStatus =0
    /**
     * True only after a successful window-status read. onResume re-requests the read while it is
     * false.
     */
    private var tempGetCarWindowStatus =false


    // 菜单动画时长
    private val mAnimDuration = 250L

    // 自定义打开动画的Drawable
    private val openingAnimatedIcon =R.drawable.avd_home_menu_to_cross
    private val closingAnimatedIcon =R.drawable.avd_home_cross_to_menu


    override fun getLayoutId(): Int {
        return R.layout.fragment_tab_control
    }

    /**
     * Order matters here. The slide-view callbacks and the car and BLE listeners are registered
     * first, then both helpers are built, then five EventBus observers are attached. Click ids,
     * the initial unconnected label and a replay of the current selection come last.
     */
    override fun initView() {
        AppLogUtil.i("Fragment控车InitView()")
        initLockView()

        // Registered here and removed in onDestroy; the BLE listener is likewise cleared there.
        CarsInfoManager.getInstance().add(this)
        BleConnectManager.getInstance().setOnBleConnectListener(this)

        floatUIHelper = HomeFloatUIHelper(this, InitViewNoOpListener)

        // The helper reports each command result through this lambda, which hands the result to
        // CommandResultAction on the main thread.
        controlUIHelper = ControlCarHelper(this) {
            runOnMainThread(CommandResultAction(this,it))
        }

        // 统一打开模式通知
        ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBus::class.java)
            .observeEvent<OpenCarModeEvent>(
                viewLifecycleOwner,
                OpenCarModeEvent::class.java.name,
                Lifecycle.State.CREATED,
                Dispatchers.Main.immediate,
                false
            ) {
                AppLogUtil.i("-----HomeFragment 打开模式通知-----------")
                // Uses the mode carried by the event, whereas the refresh event below reads the
                // mode again from CarsModeManager.
                this.openMode(it.mode)
            }

        // 统一退出模式通知
        ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBus::class.java)
            .observeEvent<ExitCarModeEvent>(
                viewLifecycleOwner,
                ExitCarModeEvent::class.java.name,
                Lifecycle.State.CREATED,
                Dispatchers.Main.immediate,
                false
            ) {
                AppLogUtil.i("-----HomeFragment 退出模式通知-----------")
                // exitMode ignores the mode value and simply hides the mode panel.
                this.exitMode(it.mode)
            }

        // 统一车辆模式状态数据刷新通知
        ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBus::class.java)
            .observeEvent<InitCarModeEvent>(
                viewLifecycleOwner,
                InitCarModeEvent::class.java.name,
                Lifecycle.State.CREATED,
                Dispatchers.Main.immediate,
                false
            ) {
                AppLogUtil.i("-----HomeFragment 车辆模式状态数据刷新-----------")
                // Returns at once if no car is selected yet.
                this.refreshViewCarMode()
            }

        // 统一蓝牙自动状态数据刷新通知
        ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBus::class.java)
            .observeEvent<BleAutoStateChangedEvent>(
                viewLifecycleOwner,
                BleAutoStateChangedEvent::class.java.name,
                Lifecycle.State.CREATED,
                Dispatchers.Main.immediate,
                false
            ) {
                AppLogUtil.i("-----HomeFragment 蓝牙自动状态数据刷新-----------")
                this.refreshViewCarBleAuto()
            }

        // 通知首页车辆刷新
        ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBus::class.java)
            .observeEvent<NotifyCarWindowRefresh>(
                viewLifecycleOwner,
                NotifyCarWindowRefresh::class.java.name,
                Lifecycle.State.CREATED,
                Dispatchers.Main.immediate,
                false
            ) {
                AppLogUtil.i("-----HomeFragment 通知首页车辆车窗状态刷新-----------")
                // The window refresh is posted through runOnMainThread, even though the observer
                // already runs on the main dispatcher.
                runOnMainThread(CarWindowStatusRefreshAction(this))
            }

        // Only the ids listed here reach onClick. A new button needs both an entry here and a
        // branch there.
        setOnClickListener(R.id.btn_car_card_name, R.id.btn_bluetooth_status,
            R.id.btn_car_location, R.id.btn_car_location_mode,
            R.id.view_more_menu, R.id.btn_car_more_normal, R.id.btn_car_more_expand,
            R.id.btn_menu_item2, R.id.btn_menu_item3, R.id.btn_menu_item4,
            R.id.btn_user_name,R.id.btn_empty_user_name,
            R.id.btn_moto_power_open, R.id.btn_moto_power_close, R.id.btn_moto_open_seat,
            R.id.btn_auth_car, R.id.btn_add_car, R.id.btn_common_auth,
            R.id.btn_car_open_door, R.id.btn_car_close_door, R.id.btn_car_open_trunk,
            R.id.btn_car_close_window, R.id.btn_exit_mode,
            R.id.btn_car_window_more, R.id.btn_window_menu_expand,
            R.id.view_window_more_menu, R.id.btn_window_menu_up, R.id.btn_window_menu_down)

        AppLogUtil.i("设置蓝牙未连接位置====111111")
        // No car is selected at this point, so setCurrentBleStatus only writes "未连接" and returns.
        this.setCurrentBleStatus(HomeBleState.STATE_UN_CONNECT)

        // 车辆位置补充
        this.initCarLocation()
    }

    override fun initData() {
    }

    /**
     * Runs only on the first resume. It asks the activity for Bluetooth permission, shows a
     * loading dialog and loads the car list. finishCallBack hides the dialog after a delay, and
     * the trailing lambda re-evaluates the empty/content switch.
     */
    override fun onFragmentResume(first: Boolean) {
        super.onFragmentResume(first)
        if (first) {
            attachActivity?.requestBluetoothPermission()
            // 获取车辆信息
            showDialog("获取车辆数据...")
            ApiRequestManager.instance().requestCarsInfo(this, this, finishCallBack = {
                hideDialogDelay()
            }) {
                this.onRefreshStatusView()
            }
        }
    }

    /**
     * Every resume re-checks the car count and Bluetooth label, notifies BleConnectManager, syncs
     * the user names, and retries the window read if the last one did not succeed.
     */
    override fun onResume() {
        super.onResume()
        this.onRefreshStatusView()
        BleConnectManager.getInstance().onResumeFromControlFragment()
        // The empty-page name is refreshed inside tvName's let block, so it is updated only when
        // tvName was found.
        tvName?.let {
            if (it.text != UserInfoManager.getUserInfo()?.name) {
                it.text = UserInfoManager.getUserInfo()?.name
            }

            if (tvEmptyName?.text != UserInfoManager.getUserInfo()?.name) {
                tvEmptyName?.let {
                    it.text = UserInfoManager.getUserInfo()?.name
                }
            }
        }
        if (!tempGetCarWindowStatus) {
            this.getCarWindowStatus()
        }
    }

    /**
     * 根据车辆数量切换空页面和控车页面
     */
    private fun onRefreshStatusView() {
        // With zero or fewer cars, the empty page shows and the content and motorcycle background
        // hide. Otherwise the content shows and the motorcycle background is left for
        // switchOfCarType to decide. Each write is skipped when the visibility already matches.
        if (UserInfoManager.CAR_NUM <= 0) {
            if (viewCarEmpty?.visibility != View.VISIBLE) {
                viewCarEmpty?.visibility = View.VISIBLE
            }
            if (viewContent?.visibility != View.GONE) {
                viewContent?.visibility = View.GONE
            }
            if (viewMotoBg?.visibility != View.GONE) {
                viewMotoBg?.visibility = View.GONE
            }
        } else {
            if (viewCarEmpty?.visibility != View.GONE) {
                viewCarEmpty?.visibility = View.GONE
            }
            if (viewContent?.visibility != View.VISIBLE) {
                viewContent?.visibility = View.VISIBLE
            }
        }
        this.refreshBleStatus()
    }

    /**
     * 刷新蓝牙状态
     */
    private fun refreshBleStatus() {
        // Picks the label state as follows. With no car the label is unconnected. A car that is
        // neither server-paired (blePairState 1) nor locally paired is unpaired, and otherwise the
        // connection decides. Example: blePairState 0, local pair true, not connected gives
        // STATE_UN_CONNECT.
        if (curSelectBean == null) {
            AppLogUtil.i("设置蓝牙未连接位置====222222")
            this.setCurrentBleStatus(HomeBleState.STATE_UN_CONNECT)
            return
        }
        // A null pair state from CarsPairStateManager counts as not paired. The !! requires the
        // selected car to carry a meid.
        val tempPairedStatus = CarsPairStateManager.getInstance().getPairState(curSelectBean?.meid!!) ?: false
        AppLogUtil.i("设置蓝牙未配对状态(1)==${curSelectBean?.blePairState},$tempPairedStatus")
        if (curSelectBean?.blePairState != 1 && !tempPairedStatus) {
            this.setCurrentBleStatus(HomeBleState.STATE_UN_PAIR)
        } else if (BleConnectManager.getInstance().isConnected()) {
            this.setCurrentBleStatus(HomeBleState.STATE_CONNECT_SUCCESS)
        } else {
            AppLogUtil.i("设置蓝牙未连接位置====333333")
            this.setCurrentBleStatus(HomeBleState.STATE_UN_CONNECT)
        }
    }

    /**
     * Detaches from both singletons, then destroys and nulls the helpers, so later ?. calls on
     * them do nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        AppLogUtil.i("ControlFragment被销毁了")
        BleConnectManager.getInstance().setOnBleConnectListener(null)
        CarsInfoManager.getInstance().remove(this)
        controlUIHelper?.onDestroy()
        controlUIHelper = null
        floatUIHelper?.onDestroy()
        floatUIHelper = null
    }

    /**
     * 蓝牙开始搜索
     */
    override fun onBleScanStart() {

        // lifecycleScope is cancelled when the fragment's lifecycle is destroyed, so a callback
        // arriving after that never reaches the update function.
        lifecycleScope.launch {
            withContext(Dispatchers.Main){
                this@ControlFragment.updateBleScanStart()
            }
        }
    }

    /**
     * 蓝牙停止搜索
     */
    override fun onBleScanEnd() {
        lifecycleScope.launch {
            withContext(Dispatchers.Main){
                this@ControlFragment.updateBleScanEnd()
            }
        }
    }

    /**
     * 蓝牙连接开始
     */
    override fun onBleConnectStart() {

        lifecycleScope.launch {
            withContext(Dispatchers.Main){
                this@ControlFragment.updateBleConnectStart()
            }
        }
    }

    /**
     * 蓝牙连接成功
     */
    override fun onBleConnect() {

        lifecycleScope.launch {
            withContext(Dispatchers.Main){
                this@ControlFragment.updateBleConnected()
            }
        }
    }

    /**
     * 蓝牙断开连接
     */
    override fun onBleDisConnect() {

        lifecycleScope.launch {
            withContext(Dispatchers.Main){
                this@ControlFragment.updateBleDisConnected()
            }
        }
    }

    /**
     * Matches by the state's value rather than by identity. Any value outside the four known
     * states gives "---".
     */
    private fun getBleStatus(state: HomeBleState): String{
        return when (state.value) {
            HomeBleState.STATE_UN_PAIR.value ->  "未配对"
            HomeBleState.STATE_UN_CONNECT.value  ->  "未连接"
            HomeBleState.STATE_CONNECT_ING.value  ->  "连接中"
            HomeBleState.STATE_CONNECT_SUCCESS.value  ->  "已连接"
            else -> "---"
        }
    }

    /**
     * 设置当前蓝牙连接状态
     */
    internal fun setCurrentBleStatus(state: HomeBleState, isFinish: Boolean = false) {
        // Worked sequence for a paired car: CONNECT_ING sets isConnectStart and shows "连接中". A
        // later non-finish UN_CONNECT keeps "连接中" because the flag is still set. A finish call
        // with CONNECT_SUCCESS shows "已连接"; any other finish state shows "未连接", and both finish
        // cases clear the flag.
        if (curSelectBean == null) {
            // 首次进来
            AppLogUtil.i("设置蓝牙状态====未连接")
            btnBluetoothStatus?.text = "未连接"
            return
        }
        // The flag is set before the pairing check, so it can be raised even for a car that then
        // shows "未配对".
        if (state== HomeBleState.STATE_CONNECT_ING) {
            isConnectStart = true
        }
        tempState = state
        val tempPairedStatus = CarsPairStateManager.getInstance().getPairState(curSelectBean?.meid!!) ?: false
        AppLogUtil.i(
            "设置蓝牙未配对状态(3):" +
                    "blePairState=" + curSelectBean?.blePairState + ",tempPairedStatus=" + tempPairedStatus + "," +
                    "bleMac=" + curSelectBean?.bleMac!!
        )
        // Paired means blePairState is 1 on the server record; the local pair state is the
        // alternative checked next.
        val paired = curSelectBean?.blePairState == 1

        // 配对
        if (!paired && !tempPairedStatus) {
            AppLogUtil.i("设置蓝牙状态====未配对")
            btnBluetoothStatus?.text = "未配对"
            return
        }
        if (isFinish) {
            isConnectStart = false
            if (state== HomeBleState.STATE_CONNECT_SUCCESS) {
                btnBluetoothStatus?.text = getBleStatus(state)
                AppLogUtil.i("设置蓝牙状态动态(连接结束1)====${btnBluetoothStatus?.text}")
            } else {
                btnBluetoothStatus?.text = getBleStatus(HomeBleState.STATE_UN_CONNECT)
                AppLogUtil.i("设置蓝牙状态动态(连接结束2)====${btnBluetoothStatus?.text}")
            }
            return
        }
        // Writes the label unless a connection attempt is running and the incoming state is
        // UN_CONNECT; that case keeps the connecting text.
        if (!(isConnectStart && tempState==HomeBleState.STATE_UN_CONNECT)) {
            btnBluetoothStatus?.text = getBleStatus(state)
            AppLogUtil.i("设置蓝牙状态动态(4)====${btnBluetoothStatus?.text}")
        } else {
            AppLogUtil.i("设置蓝牙状态动态(3)====连接中")
        }
    }

    /**
     * The cast makes the call resolve to the base class's CharSequence overload.
     */
    override fun toast(msg: String?) {
        super.toast(msg as CharSequence?)
    }

    /**
     * Positions at or past the current list size are ignored. For example, with 2 cars, position 2
     * does nothing; otherwise selection goes through CarsInfoManager, which leads back to
     * onCarSelected.
     */
    private val onClickListListener: ListPopup.OnListener<String> = object : ListPopup.OnListener<String> {
        override fun onSelected(popupWindow: BasePopupWindow?, position: Int, data: String) {
            if (CarsInfoManager.getInstance().carsList.size <= position) {
                return
            }
            CarsInfoManager.getInstance().onCarSelected(position)
        }
    }

    /**
     * Dismissing restores the unfolded icon; the show listener below swaps in the folded icon.
     * Both use the left-drawable layout.
     */
    private val onClickDismissListener: BasePopupWindow.OnDismissListener = BasePopupWindow.OnDismissListener {
        onClickView(
            btnCarCardName,
            R.drawable.home_car_card_unfolded
        )
    }

    /**
     * isClosed true puts a 16x16dp icon on the left with 30dp left padding and a 10dp gap. false
     * puts a 20x16dp icon on the right with no padding and a 20dp gap. setCompoundDrawables uses
     * the bounds set here rather than intrinsic ones.
     */
    private fun onClickView(view: TextView?, dropResId: Int,isClosed :Boolean=true) {
        view?.let{
            val drawable = ContextCompat.getDrawable(context!!, dropResId)
            if (isClosed) {
                val left = context!!.resources.getDimension(R.dimen.dp_30)
                it.setPadding(left.toInt(), 0, 0, 0)
                it.compoundDrawablePadding = context!!.resources.getDimension(R.dimen.dp_10).toInt()
                drawable!!.setBounds(0, 0, context!!.resources.getDimension(R.dimen.dp_16).toInt(), context!!.resources.getDimension(R.dimen.dp_16).toInt())
                it.setCompoundDrawables(drawable, null, null, null)
            } else {
                it.setPadding(0, 0, 0, 0)
                it.compoundDrawablePadding = context!!.resources.getDimension(R.dimen.dp_20).toInt()
                drawable!!.setBounds(0, 0, context!!.resources.getDimension(R.dimen.dp_20).toInt(), context!!.resources.getDimension(R.dimen.dp_16).toInt())
                it.setCompoundDrawables(null, null, drawable, null)
            }
        }
    }

    private val onClickShowListener: BasePopupWindow.OnShowListener = BasePopupWindow.OnShowListener{
        onClickView(
            btnCarCardName,
            R.drawable.home_car_card_folded
        )
    }

    /**
     * 蓝牙指令发送成功
     */
    internal fun onSendCmdSuccess() {
        // Beeps and vibrates for any code, but only codes 3, 4 and 7 change state.
        // CarStatusManager index 1 holds the lock flag and index 2 the trunk flag. The image
        // combines the new lock state with the stored trunk flag.
        VibrateUtils.playBeepSoundAndVibrate(context)
        when (tempCmdActionType) {
            3 -> {
                curCarIsOpen = true
                slideLockView?.switchLockStatus(curCarIsOpen)
                CarStatusManager.getInstance().setCarBleStatus(curSelectBean, 1, true)
                this.switchCarImage(true, CarStatusManager.getInstance().getCarBleStatus(curSelectBean, 2))
            }

            4 -> {
                curCarIsOpen = false
                slideLockView?.switchLockStatus(curCarIsOpen)
                CarStatusManager.getInstance().setCarBleStatus(curSelectBean, 1, false)
                this.switchCarImage(false, CarStatusManager.getInstance().getCarBleStatus(curSelectBean, 2))
            }

            // Code 7 stores the trunk as open. A trunk opening also marks the lock open if it was
            // closed, shows the unlocked-with-trunk image, and starts the trunk countdown for the
            // selected car's meid, or "" when it has none.
            7 -> {
                // 只有成功后才变化
                CarStatusManager.getInstance().setCarBleStatus(curSelectBean, 2, true)
                if (!CarStatusManager.getInstance().getCarBleStatus(curSelectBean, 1)) {
                    AppLogUtil.i("切换后备箱成功, 改变开锁状态")
                    curCarIsOpen = true
                    slideLockView?.switchLockStatus(curCarIsOpen)
                    CarStatusManager.getInstance().setCarBleStatus(curSelectBean, 1, true)
                }

                // 图像变化不持久化保存
                switchCarImage(true, true)

                // 倒计时
                this.delayOpenTrunk(curSelectBean?.meid?:"")
            }
        }
    }

    /**
     * Runs only while an activity is attached. It starts a countdown of 30 through countDown; the
     * end action receives the meid captured now and this fragment.
     */
    private fun delayOpenTrunk(carMeId: String) {

        activity?.let {
            it.countDown(
                30, DelayOpenTrunkStartLogger(carMeId)
            ,
                DelayOpenTrunkProgressLogger
                , DelayOpenTrunkEndAction(carMeId,this))
        }
    }

    /**
     * Only the slide view is rolled back here; no CarStatusManager flag or image is changed.
     */
    internal fun onSendCmdFailed() {

        slideLockView?.restoreLockStatus()
    }

    /**
     * 初始化车辆位置
     */
    private fun initCarLocation() {
        // Uses isInit false, so onCarSelected skips the status-view refresh. The stored address is
        // forwarded only when non-empty, to onCarLocation, which does nothing.
        CarsInfoManager.getInstance().curHomeSelectedBean?.let { this.onCarSelected(false, it) }
        if (CarsInfoManager.getInstance().curHomeCarAddress.isNotEmpty())
            this.onCarLocation(0.0, 0.0, CarsInfoManager.getInstance().curHomeCarAddress,0)
    }

    override fun onCarLocation(latitude: Double, longitude: Double, address: String,lastTime:Long) {
        // 不用
    }

    /**
     * Flow: an optional status-view refresh, then store the car, refresh mode and auto-Bluetooth
     * views, set the plate name, lay out by car type with the auth button visible, show the label
     * as unpaired when neither pair source says paired, then reload window status.
     */
    override fun onCarSelected(isInit: Boolean, bean: CarBean) {

        AppLogUtil.i("ControlFragment onCarSelected isInit==$isInit")
        if (isInit) {
            // Runs before curSelectBean is replaced, so refreshBleStatus inside it still sees the
            // previous car, or null on the first selection.
            this.onRefreshStatusView()
        }
        curSelectBean = bean
        this.refreshViewCarMode()
        this.refreshViewCarBleAuto()

        // 显示名称
        btnCarCardName?.text = bean.plateNumShed

        // 根据车辆类型展示
        this.switchOfCarType(true, bean.carType!!,bean)

        // 默认显示
        btnBluetoothStatus?.visibility = View.VISIBLE

        // 当前蓝牙状态, 已配对时不在这里设置
        val tempPairedStatus = CarsPairStateManager.getInstance().getPairState(curSelectBean?.meid!!) ?: false
        AppLogUtil.i("设置蓝牙未配对状态(2)==${curSelectBean?.blePairState},$tempPairedStatus")
        // Paired states are left to refreshBleStatus and the BLE callbacks; this only forces the
        // unpaired text.
        if (curSelectBean?.blePairState != 1 && !tempPairedStatus) {
            // 未配对
            this.setCurrentBleStatus(HomeBleState.STATE_UN_PAIR)
        }

       // Each selection hides the window button and starts a fresh window read for cars.
       this.getCarWindowStatus()
    }

    /**
     * State is reset before the checks. With no car, or carType other than 1, the button stays
     * hidden and tempGetCarWindowStatus stays false, so every onResume calls this again and
     * returns early.
     */
    internal fun getCarWindowStatus() {
        btnWindowMore?.visibility=View.INVISIBLE
        tempGetCarWindowStatus = false
        tempWindowUpStatus=0
        tempWindowDownStatus=0
        if (curSelectBean ==null) {
            AppLogUtil.e("不刷新车窗状态, 车辆数据为空")
            return
        }
        if (curSelectBean?.carType!=1) {
            AppLogUtil.e("不刷新车窗状态, 不是汽车的")
            return
        }

        // 获取车窗状态数据
        showDialog("获取车窗状态")
        // A loading dialog is requested first; showDialog below drops it when the page is not
        // visible.
        this.requestReadDistance()
    }

    /**
     * Skips the dialog while the page is not visible to the user, and catches any exception thrown
     * while the base class shows it.
     */
    override fun showDialog(msg: String) {
        AppLogUtil.e("首页控制页面, isVisible==" + isVisibleToUser() + " $msg")
        if (!isVisibleToUser()) {
            return
        }
        try {
            super.showDialog(msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stores both values and marks the read as done. Example: up 9 and down 0 shows the button,
     * and a tap sends code 6; up 0 and down 0 keeps it hidden.
     */
    internal fun onCarWindowStatusSuccess(windowUpStatus: Int, windowDownStatus: Int) {
        tempGetCarWindowStatus=true
        tempWindowUpStatus=windowUpStatus
        tempWindowDownStatus=windowDownStatus
        if (windowUpStatus ==9 || windowDownStatus == 9){
            btnWindowMore?.visibility=View.VISIBLE
            return
        }
        btnWindowMore?.visibility=View.INVISIBLE
    }

    /**
     * Clears everything, so onResume tries the read again.
     */
    internal fun onCarWindowStatusFailed() {
        btnWindowMore?.visibility=View.INVISIBLE
        tempGetCarWindowStatus =false
        tempWindowUpStatus =0
        tempWindowDownStatus =0
    }

    /**
     * 获取车窗状态
     */
    private fun requestReadDistance() {

        AppLogUtil.i("requestReadDistance=====执行请求了(3)================")

        // Posts the selected car's meId to CarBleConfigReadApi; ReadDistanceCallback receives the
        // response with this fragment.
        val paramsMap = HashMap<String, Any?>()
        paramsMap["meId"] = curSelectBean?.meid
        NetWorkManager.instance().post(this, paramsMap, CarBleConfigReadApi(), ReadDistanceCallback(this))
    }

    /**
     * 刷新车辆模式
     */
    private fun refreshViewCarMode() {
        // The open mode comes from CarsModeManager and does not depend on which car is selected. A
        // mode of 0 hides the panel; any other value fills it.
        if (curSelectBean == null) {
            return
        }
        val mode = CarsModeManager.getInstance().getOpenMode()
        if (mode == 0) {
            this.exitMode(0)
        } else {
            AppLogUtil.i("当前车辆开启模式===$mode")
            this.openMode(mode)
        }
    }

    /**
     * 刷新车辆蓝牙自动状态
     */
    private fun refreshViewCarBleAuto() {
        // Auto-Bluetooth counts as on only when the manager's state equals 1; every other value
        // shows it as off.
        if (curSelectBean == null) {
            return
        }
        val currentState = BleAutoStateManager.getInstance().getCurrentState()
        val isOpen = currentState == 1
        slideLockView?.switchMode(isOpen,false)
    }

    /**
     * Lock and trunk open gives car3, only the lock gives car4, only the trunk gives car5, and
     * neither gives car2.
     */
    internal fun switchCarImage(isLockOpen: Boolean, isTrunkOpen: Boolean) {

        ivHomeCarRes?.setImageResource(
            if (isLockOpen && isTrunkOpen) R.drawable.ic_icon_type_car3 else if (isLockOpen) R.drawable.ic_icon_type_car4 else if (isTrunkOpen) R.drawable.ic_icon_type_car5 else R.drawable.ic_icon_type_car2
        )
    }

    /**
     * 切换车辆类型, 摩托车隐藏汽车, 汽车隐藏摩托车
     */
    private fun switchOfCarType(isMine:Boolean,carType: Int,bean:CarBean) {
        // 车辆信息
        if (carType == 2) {
            // 摩托车底部显示数据
            viewTypeMoto?.visibility = View.VISIBLE
            // carType 2 takes the motorcycle branch; every other value, including 1, takes the car
            // branch below.
            viewTypeCar?.visibility = View.GONE

            // The motorcycle background is shown here and set INVISIBLE in the car branch, while
            // onRefreshStatusView sets it GONE with no cars.
            viewMotoBg?.visibility = View.VISIBLE
            btnCommonAuth?.visibility = if (isMine) View.VISIBLE else View.INVISIBLE
        } else {
            // Besides its views, the car branch draws the car image from the stored lock and trunk
            // flags of this bean.
            btnCommonAuth?.visibility = if (isMine) View.VISIBLE else View.INVISIBLE

            // 车辆图片显示
            this.switchCarImage(
                CarStatusManager.getInstance().getCarBleStatus(bean, 1),
                CarStatusManager.getInstance().getCarBleStatus(bean, 2)
            )

            // 汽车底部显示数据
            viewTypeMoto?.visibility = View.GONE
            viewTypeCar?.visibility = View.VISIBLE
            viewMotoBg?.visibility = View.INVISIBLE

            // 授权时间
            if (bean.authStartTime!=null && bean.authEndTime!=null) {
                // Builds HTML with the plain label followed by the period in white. On API 24 and
                // later it uses fromHtml with FROM_HTML_MODE_LEGACY, and the one-argument form on
                // older versions.
                val authTimes = DateTextUtils.getAuthTimeFormat1(bean.authStartTime,bean.authEndTime)
                val conTextStr = String.format(Locale.getDefault(), "%s<font color='#FFFFFF'>%s</font>","授权时间:",authTimes)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        tvCarAuthInfo?.text = Html.fromHtml(conTextStr,Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        tvCarAuthInfo?.text = Html.fromHtml(conTextStr)
                    }
                } else {
                    // A missing start or end time clears the text, so no stale period from a
                    // previous car remains.
                    tvCarAuthInfo?.text = ""
                }
        }
    }

    override fun onClick(view: View) {
        when(view.id) {
            R.id.btn_car_card_name -> {
                // When CarsInfoManager reports no list to show, only a toast appears and no popup
                // opens.
                if (CarsInfoManager.getInstance().notDisplayDialog()) {
                    toast("没有车辆了")
                    return
                }
                // The current plate is passed to the popup as the checked entry, or "" when
                // nothing is selected.
                val checkCarName = if (CarsInfoManager.getInstance().curHomeSelectedBean != null) CarsInfoManager.getInstance().curHomeSelectedBean?.plateNumShed+"" else ""
                // The list drops down under the name button, shifted 20dp up. The show and dismiss
                // listeners flip the arrow icon, and a selection goes to onClickListListener.
                ListPopup.Builder(
                    requireActivity()
                )
                    .setList(
                        CarsInfoManager.getInstance().getCarNames(),
                        checkCarName
                    )
                    .setYOffset(-context!!.resources.getDimension(R.dimen.dp_20).toInt())
                    .addOnShowListener(
                        onClickShowListener
                    )
                    .addOnDismissListener(
                        onClickDismissListener
                    )
                    .setListener(
                        onClickListListener
                    )
                    .showAsDropDown(view)

            }

            // The permission result path ends in onRequestBlePermissionsSuccess, which chooses
            // between reconnecting and opening pairing.
            R.id.btn_bluetooth_status -> {
                attachActivity?.startRequestBlePermissions()
            }

            // The normal button opens the menu; the overlay or the expand button closes it with
            // animation.
            R.id.btn_car_more_normal,R.id.view_more_menu,R.id.btn_car_more_expand -> {
                if (view.id== R.id.btn_car_more_normal) {
                    this@ControlFragment.showMoreMenu()
                } else {
                    this@ControlFragment.closeMoreMenu(true)
                }
            }

            R.id.btn_add_car -> startActivity(AddCarActivity::class.java)

            R.id.btn_auth_car -> startActivity(AuthBindActivity::class.java)

            // 升窗或降窗
            R.id.btn_car_window_more -> {
                // Both directions at 9 open the two-item menu, a single 9 sends that command
                // directly, and neither does nothing.
                if (tempWindowUpStatus==9 && tempWindowDownStatus==9)
                    this@ControlFragment.showWindowMoreMenu()
                else if (tempWindowUpStatus==9)
                    this@ControlFragment.openBluetooth("升窗",6)
                else if (tempWindowDownStatus==9)
                    this@ControlFragment.openBluetooth("降窗",5)
            }

            // 关闭车窗菜单
            R.id.btn_window_menu_expand, R.id.view_window_more_menu -> {
                this@ControlFragment.closeWindowMoreMenu(true)
            }

            R.id.btn_user_name -> startActivity(MineInfoActivity::class.java)
            R.id.btn_empty_user_name -> startActivity(MineInfoActivity::class.java)

            // 摩托车启动
            R.id.btn_moto_power_open -> {
                this@ControlFragment.openBluetooth("启动", 1)
            }

            // 摩托车熄火
            R.id.btn_moto_power_close -> {
                this@ControlFragment.openBluetooth("熄火",2)
            }

            // 摩托车打开底箱
            R.id.btn_moto_open_seat -> {
                this@ControlFragment.openBluetooth("打开底箱",8)
            }

            R.id.btn_car_location, R.id.btn_car_location_mode -> startActivity(
                CarLocationActivity::class.java
            )

            // 选菜单
            R.id.btn_menu_item2 -> {
                // Each item opens ModeCleanActivity with its mode, then hides the menu at once
                // without animation.
                ModeCleanActivity.start(
                    requireActivity(),
                    1
                )
                this@ControlFragment.closeMoreMenu()
            }

            R.id.btn_menu_item3 -> {
                ModeCleanActivity.start(
                    requireActivity(),
                    2
                )
                this@ControlFragment.closeMoreMenu()
            }

            R.id.btn_menu_item4 ->  {
                ModeCleanActivity.start(
                    requireActivity(),
                    3
                )
                this@ControlFragment.closeMoreMenu()
            }

            // Unlock is code 3 and lock code 4. The slide view sends the same codes without a
            // loading dialog.
            R.id.btn_car_open_door -> this@ControlFragment.openBluetooth("开锁", 3)

            R.id.btn_car_close_door -> this@ControlFragment.openBluetooth("关锁", 4)

            R.id.btn_car_open_trunk -> { // 打开后备箱
                this@ControlFragment.openBluetooth("打开后备箱", 7)
            }

            R.id.btn_car_close_window -> {
                toast("功能暂未开放")
            }

            // Sends the command first, then hides the window menu without animation.
            R.id.btn_window_menu_up -> {
                this@ControlFragment.openBluetooth("升窗",6)

                this@ControlFragment.closeWindowMoreMenu()
            }

            R.id.btn_window_menu_down -> {
                this@ControlFragment.openBluetooth("降窗",5)

                this@ControlFragment.closeWindowMoreMenu()
            }

            // With a car but no meid, the tap does nothing; otherwise the auth list request runs.
            R.id.btn_common_auth -> {
                if (curSelectBean == null) {
                    toast("数据出错, 请稍后重试")
                    return
                }
                curSelectBean?.meid?.let { requestAuthList(it) }
            }

            // activity?.let gates everything on an attached activity. The return inside it leaves
            // onClick when no mode is open; otherwise a confirm dialog names the mode and leads to
            // requestStopMode.
            R.id.btn_exit_mode -> {

                activity?.let {
                    val openMode = CarsModeManager.getInstance().getOpenMode()
                    if (openMode == 0) {
                        toastStyle("未开启模式")
                        return
                    }
                    val modeName: String = CarsModeManager.getInstance().getModeName(openMode)
                    MessageDialog.Builder(it)
                        .setTitle("是否退出$modeName?")
                        .setConfirm(getString(R.string.common_confirm))
                        .setCancel(getString(R.string.common_cancel))
                        .setListener(object : MessageDialog.OnListener {
                            override fun onConfirm(dialog: BaseDialog?) {
                                this@ControlFragment.requestStopMode()
                            }

                            override fun onCancel(dialog: BaseDialog?) {
                            }
                        })
                        .show()
                }
            }
        }
    }

    /**
     * 退出模式
     */
    private fun requestStopMode() {
        // Uses CarsInfoManager's current selection rather than curSelectBean, and returns silently
        // when there is none.
        val curCarBean = CarsInfoManager.getInstance().curHomeSelectedBean
        curCarBean ?: return

        val paramsMap = HashMap<String, Any?>()
        paramsMap["meId"] = curCarBean.meid
        NetWorkManager.instance().post(this, paramsMap, CarModeStopApi(), StopModeCallback(this))
    }

    /**
     * 已经配对了, 点击
     */
    private fun onPairedAction() {
        // Decision order: not paired locally opens pairing. Mid-connection shows a toast. If
        // BleConnectManager is paired, a connected link gets a toast and a dropped one starts a
        // scan. If it is not paired, pairing opens. Example: locally paired, manager paired, not
        // connected leads to startBleScan(true, ...).
        val curCarBean = CarsInfoManager.getInstance().curHomeSelectedBean
        curCarBean ?: return

        val tempPairedStatus = CarsPairStateManager.getInstance().getPairState(curCarBean.meid!!) ?: false
        if (tempPairedStatus) {
            if (BleConnectManager.getInstance().isConnecting()) {
                toast("蓝牙连接中")
            } else if (BleConnectManager.getInstance().isPaired()){
                // 连接
                if (BleConnectManager.getInstance().isConnected()) {
                    toast("蓝牙已连接了")
                } else {
                    toast("蓝牙未连接")
                    // 立即重连
                    BleConnectManager.getInstance().startBleScan(true,"首页点击重连蓝牙")
                }
            } else {
                // 未配对
                 startActivity(BluetoothPairActivity::class.java)
            }
        } else {
            // 未配对
             startActivity(BluetoothPairActivity::class.java)
        }
    }

    /**
     * Public entry for the end of the permission flow; it continues straight into onPairedAction.
     */
    fun onRequestBlePermissionsSuccess() {

        // 权限获取成功
        this.onPairedAction()
    }

    /**
     * 通过蓝牙发送控车指令
     */
    private fun openBluetooth( msg: String, actionType: Int, showDialog: Boolean = true) {
        // The code must be stored before delegating, since the later result is read against this
        // field. showDialog false is used by the slide-view path.
        tempCmdActionType = actionType

        controlUIHelper?.openBluetooth(msg, actionType, showDialog)
    }

    private fun showMoreMenu() {

        // Does nothing unless the helper exists and its flag says the last animation ended. The
        // visibility flips and the animation start are queued with post, after showWindowFloatUI
        // has run.
        if (floatUIHelper?.isMenuAnimEnd!= true) {
            return
        }
        floatUIHelper?.run {
            val btnMenuExpand= btnMenuExpand
            val btnMenuNormal=btnMenuNormal
            btnMenuExpand?.let {  btnMenuNormal?.let { it1 -> this.showWindowFloatUI(it1,it,btnMenuItem2,btnMenuItem3,btnMenuItem4) } }

            this@ControlFragment.post() {

                viewMoreMenu?.visibility = View.VISIBLE
                btnMenuItem2?.visibility = View.VISIBLE
                btnMenuItem3?.visibility = View.VISIBLE
                btnMenuItem4?.visibility = View.VISIBLE

                // 隐藏不可见, 更多
                this@ControlFragment.btnMenuNormal?.visibility= View.INVISIBLE
                // 展开可见, 关闭
                this@ControlFragment.btnMenuExpand?.visibility= View.VISIBLE

                // 动画进行中
                this@ControlFragment.floatUIHelper?.isMenuAnimEnd = false

                // 设置开始的状态
                val animatedVectorDrawable: AnimatedVectorDrawable = this@ControlFragment.getIconDrawable(true) as AnimatedVectorDrawable
                this@ControlFragment.ivMenuCenterIcon?.setImageDrawable(animatedVectorDrawable)
                animatedVectorDrawable.start()

                this@ControlFragment.floatUIHelper?.showMenuAnim(btnMenuItem2,btnMenuItem3,btnMenuItem4)
            }
        }
    }

    // 获取自定义Drawable
    private fun getIconDrawable(isOpening: Boolean): Drawable {

        // true gives the menu-to-cross animation and false gives the cross-to-menu one, tinted
        // white. The caller's cast depends on both being animated vector drawables.
        val drawableResId = if (isOpening) openingAnimatedIcon else closingAnimatedIcon
        val drawable = ContextCompat.getDrawable(requireActivity(), drawableResId)
        drawable!!.setTint(ContextCompat.getColor(requireActivity(), R.color.white)) // 确保颜色统一
        return drawable
    }

    /**
     * isExpand true runs the animated close only when the previous animation has ended; false
     * hides the menu at once. The false path leaves the flag and the center icon untouched.
     */
    private fun closeMoreMenu(isExpand: Boolean = false) {
        if (isExpand) {
            if (floatUIHelper?.isMenuAnimEnd!!) {
                // 更多显示, 关闭可见
                floatUIHelper?.run {
                    // 动画进行中
                    this.isMenuAnimEnd = false

                    this.closeMenuAnim(btnMenuItem2,btnMenuItem3,btnMenuItem4)

                    // 设置开始的状态
                    val animatedVectorDrawable: AnimatedVectorDrawable =
                        this@ControlFragment.getIconDrawable(false) as AnimatedVectorDrawable
                    this@ControlFragment.ivMenuCenterIcon?.setImageDrawable(animatedVectorDrawable)
                    animatedVectorDrawable.start()

                    this@ControlFragment.btnMenuExpand?.visibility=View.INVISIBLE
                    // 可见, 更多
                    this@ControlFragment.btnMenuNormal?.visibility=View.VISIBLE

                    // Waits mAnimDuration (250 ms) so the close animation can play before the menu
                    // container and items are removed from layout.
                    postDelayed({
                        viewMoreMenu?.visibility = View.GONE
                        btnMenuItem2?.visibility = View.GONE
                        btnMenuItem3?.visibility = View.GONE
                        btnMenuItem4?.visibility = View.GONE

                        // 可见, 更多
                        this@ControlFragment.btnMenuNormal?.visibility=View.VISIBLE
                        // 隐藏, 关闭
                        this@ControlFragment.btnMenuExpand?.visibility=View.GONE
                    }, mAnimDuration)
                }
            }
        } else {
            // Used after a menu item starts its activity, so the menu disappears without waiting
            // for an animation.
            viewMoreMenu?.visibility = View.GONE
            btnMenuItem2?.visibility = View.GONE
            btnMenuItem3?.visibility = View.GONE
            btnMenuItem4?.visibility = View.GONE


            // 可见, 更多
            this@ControlFragment.btnMenuNormal?.visibility=View.VISIBLE
            // 隐藏, 关闭
            this@ControlFragment.btnMenuExpand?.visibility=View.GONE
        }
    }

    /**
     * Mirrors showMoreMenu for the two window items, guarded by isWindowMenuAnimEnd instead of
     * isMenuAnimEnd.
     */
    private fun showWindowMoreMenu() {

        if (floatUIHelper?.isWindowMenuAnimEnd== true) {
            floatUIHelper?.run {
                val btnMenuExpand=btnWindowMenuExpand
                val btnMenuNormal=btnWindowMore
                btnMenuExpand?.let {  btnMenuNormal?.let { it1 -> this.showWindowFloatUI(it1,it,btnWindowMenuUp,btnWindowMenuDown) } }

                this@ControlFragment.post() {

                    viewWindowMoreMenu?.visibility = View.VISIBLE
                    // 隐藏更多, 显示关闭
                    this@ControlFragment.btnWindowMore?.visibility= View.INVISIBLE
                    this@ControlFragment.btnWindowMenuExpand?.visibility=View.VISIBLE

                    // Cleared before the animation starts; closeWindowMoreMenu with isExpand true
                    // then returns early until it is true again.
                    this@ControlFragment.floatUIHelper?.isWindowMenuAnimEnd = false
                    // 显示车窗上下
                    this@ControlFragment.btnWindowMenuUp?.visibility= View.VISIBLE
                    this@ControlFragment.btnWindowMenuDown?.visibility= View.VISIBLE

                    // 设置开始的状态
                    val animatedVectorDrawable: AnimatedVectorDrawable = this@ControlFragment.getIconDrawable(true) as AnimatedVectorDrawable
                    this@ControlFragment.ivWindowMenuCenter?.setImageDrawable(animatedVectorDrawable)
                    animatedVectorDrawable.start()

                    // The window animation starts only when both the up and down views were found.
                    this@ControlFragment.btnWindowMenuUp?.let { up ->
                        this@ControlFragment.btnWindowMenuDown?.let { down ->
                            this@ControlFragment.floatUIHelper?.showWindowMenuAnim(up, down)
                        }
                    }
                }
            }
        }
    }

    /**
     * The same two paths as closeMoreMenu: an animated close guarded by the window flag, or an
     * immediate hide.
     */
    private fun closeWindowMoreMenu(isExpand: Boolean = false) {
        if (isExpand) {
            if (!floatUIHelper?.isWindowMenuAnimEnd!!) {
                return
            }
            floatUIHelper?.run {
                this.isWindowMenuAnimEnd = false


                this@ControlFragment.btnWindowMenuUp?.let { up ->
                    this@ControlFragment.btnWindowMenuDown?.let { down ->
                        this.closeWindowMenuAnim(up, down)
                    }
                }

                this@ControlFragment.btnWindowMenuExpand?.visibility=View.INVISIBLE
                this@ControlFragment.btnWindowMore?.visibility=View.VISIBLE

                // After 250 ms the window menu leaves the layout, the more button stays visible
                // and the close button becomes GONE.
                postDelayed({
                    viewWindowMoreMenu?.visibility = View.GONE
                    this@ControlFragment.btnWindowMenuUp?.visibility= View.GONE
                    this@ControlFragment.btnWindowMenuDown?.visibility= View.GONE

                    this@ControlFragment.btnWindowMore?.visibility= View.VISIBLE
                    this@ControlFragment.btnWindowMenuExpand?.visibility=View.GONE
                }, mAnimDuration)
            }
        } else {
            viewWindowMoreMenu?.visibility = View.GONE
            this@ControlFragment.btnWindowMenuUp?.visibility= View.GONE
            this@ControlFragment.btnWindowMenuDown?.visibility= View.GONE

            this@ControlFragment.btnWindowMore?.visibility= View.VISIBLE
            this@ControlFragment.btnWindowMenuExpand?.visibility=View.GONE
        }
    }

    /**
     * Shows the panel with "<mode name>安全保护中" and clears the tips. Modes 1 and 3 use the security
     * state icon, with clean and park backgrounds; mode 2 uses the warning icon with the repair
     * background. Any other value keeps whatever images were set before.
     */
    private fun openMode(modeValue: Int, tempLastControlType: String="") {

        // 开启view
        viewModeOpened?.visibility = View.VISIBLE

        val modeName: String = CarsModeManager.getInstance().getModeName(modeValue)

        tvModeInfo?.text = "${modeName}安全保护中"
        tvModeTips?.text = ""
        when (modeValue) {
            1 -> {
                ivModeState?.setImageResource(R.drawable.ic_mode_state_security)
                ivModeImage?.setImageResource(R.drawable.ic_mode_clean_bg)
            }

            2 -> {
                ivModeState?.setImageResource(R.drawable.ic_mode_state_warning)
                ivModeImage?.setImageResource(R.drawable.ic_mode_repair_bg)
            }

            3 -> {
                ivModeState?.setImageResource(R.drawable.ic_mode_state_security)
                ivModeImage?.setImageResource(R.drawable.ic_mode_park_bg)
            }
        }
    }

    /**
     * Both callbacks return false after handing the gesture on, so the result travels through
     * openBluetooth or requestSetBleAutoState.
     */
    private fun initLockView() {
        slideLockView?.setCallback(object : CarSlideLockView.UnlockCallback {
            override fun onLockResult(isUnlock: Boolean):Boolean {
                this@ControlFragment.showAskLockDialog(isUnlock)
                return false
            }

            override fun onSwitchMode(isOnMode: Boolean):Boolean {
                this@ControlFragment.showAskModeDialog(isOnMode)
                return false
            }
        })
    }

    /**
     * Despite its name, no dialog is shown. It records the intended lock state, then sends code 3
     * or 4 without a loading dialog.
     */
    private fun showAskLockDialog(isOpen: Boolean) {

        curCarIsOpen = isOpen
        if (isOpen)
            this@ControlFragment.openBluetooth( "开锁", 3,false)
        else
            this@ControlFragment.openBluetooth( "关锁", 4,false)
    }

    /**
     * Switching on needs BleConnectManager to report paired. If it does not, a prompt is shown,
     * and its confirm taps the Bluetooth status button to start the permission and pairing path.
     * Switching off requests state 0 without any pairing check.
     */
    private fun showAskModeDialog(isAuto: Boolean) {

        curCarIsMode = isAuto
        if (isAuto) {
            if (BleConnectManager.getInstance().isPaired()) {
                requestSetBleAutoState(1)
            } else {
                activity?.let {
                    BlurPromptDialog.Builder(it)
                        .setTitle("您的车辆还未配对蓝牙\n请配对后再进行切换")
                        .setConfirm(getString(R.string.common_confirm))
                        .setCancel(getString(R.string.common_cancel))
                        .setCanceledOnTouchOutside(false)
                        .setListener(object : BlurPromptDialog.OnListener {
                            override fun onConfirm(dialog: BaseDialog) {
                                btnBluetoothStatus?.performClick()
                            }

                            override fun onCancel(dialog: BaseDialog) {
                            }
                        })
                        .create()
                        .show()
                }
            }
            return
        } else {
            requestSetBleAutoState(0)
            return
        }
    }

    /**
     * 设置蓝牙自动状态
     */
    private fun requestSetBleAutoState(setState: Int) {

        // Posts the current selection's meId with state 1 for on or 0 for off.
        // SetBleAutoStateCallback receives the requested state along with this fragment.
        val curCarBean = CarsInfoManager.getInstance().curHomeSelectedBean
        curCarBean ?: return
        val paramsMap = HashMap<String, Any?>()
        paramsMap["meId"] = curCarBean.meid
        paramsMap["state"] = setState

        NetWorkManager.instance().post(this, paramsMap, BleAutoStateApi(), SetBleAutoStateCallback(this, setState))
    }

    /**
     * modeValue is not used; every call just hides the mode panel.
     */
    private fun exitMode(modeValue: Int) {
        // 隐藏view
        viewModeOpened?.visibility = View.GONE
    }

    /**
     * 授权或预授权
     */
    private fun requestAuthList(pageImei: String) {
        // pageNum, pageSize and useState all come from the single value 1, so this asks for one
        // record on page one. AuthListCallback handles the response.
        val paramsMap = HashMap<String, Any?>()
        paramsMap["meId"] = pageImei
        val pageValue = 1
        paramsMap["pageNum"] = pageValue //页码
        paramsMap["pageSize"] = pageValue //单页大小
        paramsMap["useState"] = pageValue
        NetWorkManager.instance().post(this, paramsMap, AuthRecordsApi(), AuthListCallback(this))
    }

    /**
     * Without a selected car, it shows the error toast. Otherwise it opens CarAuthActivity with
     * the meid, plate, brand and series under the keys "meid", "carNumber", "brandName" and
     * "serieName".
     */
    internal fun requestAuthListFailed() {
        if (curSelectBean == null) {
            toast("数据出错, 请稍后重试")
            return
        }
        val intent = Intent(activity, CarAuthActivity::class.java)
        val bundle = Bundle()
        bundle.putString("meid", curSelectBean?.meid)
        bundle.putString("carNumber", curSelectBean?.plateNumShed)
        bundle.putString("brandName", curSelectBean?.brandName)
        bundle.putString("serieName", curSelectBean?.serieName)
        intent.putExtras(bundle)
        startActivity(intent)
    }
}
