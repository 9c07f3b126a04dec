/*
 * Shows the selected car's last reported position on an AMap view, alongside the phone's own
 * location dot, and keeps it refreshed. initView registers the activity with CarsInfoManager,
 * loads the car list, then checks location permission and posts a car-location request. The
 * coordinates in that reply go to a second request that resolves an address, and the combined
 * result is passed to CarsInfoManager; onCarLocation, the listener callback, redraws the marker
 * and texts. A Timer repeats the lookup every five seconds on the UI thread, and the
 * isRequestLocEnd flag lets only one lookup run at a time.
 */
package com.fennelin.onestart.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.gyf.immersionbar.ImmersionBar
import com.hjq.bar.TitleBar
import com.hjq.base.BaseDialog
import com.hjq.base.BasePopupWindow
import com.hjq.http.listener.HttpCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.hjq.toast.Toaster
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppActivity
import com.fennelin.onestart.config.SystemConfigManager
import com.fennelin.onestart.http.api.CarAddressApi
import com.fennelin.onestart.http.api.CarLocationApi
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.http.response.CarAddress
import com.fennelin.onestart.http.response.CarBean
import com.fennelin.onestart.http.response.CarLocation
import com.fennelin.onestart.manager.ApiRequestManager
import com.fennelin.onestart.manager.CarsInfoManager
import com.fennelin.onestart.manager.NetWorkManager
import com.fennelin.onestart.manager.SelectCarListener
import com.fennelin.onestart.manager.UserInfoManager
import com.fennelin.onestart.other.PermissionCallback
import com.fennelin.onestart.ui.dialog.MessageDialog
import com.fennelin.onestart.ui.helper.ControlCarHelper
import com.fennelin.onestart.ui.helper.IBaseView
import com.fennelin.onestart.ui.popup.ListPopup
import com.fennelin.onestart.utils.AppLogUtil
import com.fennelin.onestart.utils.TimeUtils
import com.fennelin.onestart.utils.WxShareUtils
import okhttp3.Call
import java.util.Timer
import java.util.TimerTask

/**
 * Acts as both SelectCarListener, receiving selection and location updates, and IBaseView, which
 * ControlCarHelper is built with.
 */
class CarLocationActivity : AppActivity(), SelectCarListener, IBaseView {

    /**
     * Created in initView and set to null in onDestroy, so calls made through ?. after destruction
     * do nothing.
     */
    private var controlUIHelper: ControlCarHelper? = null
    /**
     * Coordinates from the previous onCarLocation call, starting at 0.0. They are used to detect
     * movement and to build the shared map link.
     */
    private var tempLatitude = 0.0
    private var tempLongitude = 0.0
    /**
     * Position of the marker drawn last. moveMapCenter does nothing while this is null.
     */
    private var curMapLatLng: LatLng? = null
    /**
     * Each view is looked up on first access, after setContentView.
     */
    private val viewContent: View? by lazy { findViewById(R.id.view_location_content) }
    private val viewCarEmpty: View? by lazy { findViewById(R.id.view_car_empty) }
    private val root: LinearLayout? by lazy { findViewById(R.id.model_root) }
    private val btnCarCardName: TextView? by lazy { findViewById(R.id.btn_car_card_name) }
    private val btnCarLocation: TextView? by lazy { findViewById(R.id.btn_car_location) }
    private val tvLocTime: TextView? by lazy { findViewById(R.id.btn_car_loc_time) }
    /**
     * The map view needs the activity lifecycle forwarded by hand: onCreate, onResume, onPause and
     * onDestroy below.
     */
    private val mMapView: MapView? by lazy { findViewById(R.id.map) }

    /**
     * Set by startTimer; stopReadMsgTimer cancels both the timer and the task and clears them.
     */
    private var mTimer: Timer? = null
    private var mTask: MTimerTask? = null
    /**
     * Number of timer ticks since the last stopReadMsgTimer call. It is only written to the log.
     */
    private var mCount: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_car_location
    }

    override fun isStatusBarEnabled(): Boolean {
        return false
    }

    override fun createStatusBarConfig(): ImmersionBar {
        return super.createStatusBarConfig()
            .navigationBarColor(R.color.white)
    }

    /**
     * The activity is registered as a listener before cars are requested, so selection callbacks
     * can reach it. addInitLocation(true) may call finish when no car is selected.
     */
    override fun initView() {
        AppLogUtil.i("CarLocationFragment定位InitView()")
        CarsInfoManager.getInstance().add(this)

        controlUIHelper = ControlCarHelper(this)

        setOnClickListener(
            R.id.btn_car_card_name,
            R.id.btn_car_location,
            R.id.btn_add_car,
            R.id.btn_common_call
        )

        requestCarsInfo()
        addInitLocation(true)

        // The first tick comes 5000 ms after this call.
        startTimer()
    }

    override fun initData() {

    }

    override fun onRightClick(titleBar: TitleBar) {
        super.onRightClick(titleBar)
        // tempAddress stays empty until onCarLocation gets a resolved address. A failed address
        // lookup passes "", so sharing is refused in that case.
        if (tempAddress.isEmpty()) {
            toast("未获取到车辆信息")
            return
        }
        // Example: latitude 31.2 and longitude 121.5 give a position parameter of 121.5,31.2.
        val url = getMapUrl(tempLatitude, tempLongitude)
        AppLogUtil.i("分享地址==$url")
        WxShareUtils.shareWeb(this, "YOUR_WX_APP_ID", url, tempAddress, "", null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The map view must receive onCreate with the saved state before its map is used.
        mMapView?.onCreate(savedInstanceState)
        val map = mMapView?.map
        map?.isTrafficEnabled = true
        map?.mapType = AMap.MAP_TYPE_NORMAL
        val locationStyle = MyLocationStyle() //初始化定位蓝点样式类
        // The blue location dot refreshes every 2000 ms in continuous mode.
        locationStyle.interval(2000) //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        // map!! throws if the layout has no R.id.map view.
        map!!.myLocationStyle = locationStyle //设置定位蓝点的Style
        map.isMyLocationEnabled = true
    }

    override fun onLeftClick(titleBar: TitleBar) {
        finish()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_add_car -> openActivity(AddCarActivity::class.java)

            R.id.btn_car_card_name -> {

                // When CarsInfoManager reports that no list should be shown, a toast appears
                // instead of the popup.
                if (CarsInfoManager.getInstance().notDisplayDialog()) {
                    toast("没有车辆了")
                    return
                }

                val selectedBean = CarsInfoManager.getInstance().curHomeSelectedBean
                // The default passed to the popup is the selected car's plate text, not an index,
                // or "" when no car is selected.
                val defaultIndex = if (selectedBean != null) selectedBean.plateNumShed.toString() else ""
                ListPopup.Builder(this)
                    .setList(CarsInfoManager.getInstance().getCarNames(), defaultIndex)
                    .setYOffset(-resources.getDimension(R.dimen.dp_20).toInt())
                    .addOnShowListener(object : BasePopupWindow.OnShowListener {
                        override fun onShow(popupWindow: BasePopupWindow?) {

                        }
                    })
                    .addOnDismissListener(object : BasePopupWindow.OnDismissListener {
                        override fun onDismiss(popupWindow: BasePopupWindow?) {

                        }
                    })
                    .setListener(object : ListPopup.OnListener<String> {
                        override fun onSelected(popupWindow: BasePopupWindow?, position: Int, data: String) {
                            // Only the position is forwarded, so the order of getCarNames must
                            // match the manager's own list order.
                            CarsInfoManager.getInstance().onCarSelected(position)
                        }
                    })
                    .showAsDropDown(view)
            }

            R.id.btn_common_call -> {
                // The permission dialog may be shown. openBluetooth is called only after both
                // location permissions are held.
                requestLocationPermission(true) { isSuccess: Boolean ->
                    if (isSuccess) {
                        controlUIHelper?.openBluetooth("寻车", 99)
                    }
                }
            }

            R.id.btn_car_location -> {
                // Recentres on the last drawn marker, not on the phone's position.
                requestLocationPermission(true) { isSuccess: Boolean ->
                    if (isSuccess) {
                        moveMapCenter()
                    }
                }
            }
        }
    }

    private fun requestCarsInfo() {
        // The trailing lambda refreshes the empty or content views once the manager invokes it.
        ApiRequestManager.instance().requestCarsInfo(this, this) { //显示状态
            onRefreshStatusView()
        }
    }

    /**
     * A CAR_NUM of zero or less shows the empty placeholder; otherwise the location content is
     * shown. Each visibility is set only when it differs from the current one.
     */
    private fun onRefreshStatusView() {

        val carNum = UserInfoManager.CAR_NUM
        if (carNum <= 0) {
            if (viewCarEmpty?.visibility != View.VISIBLE) viewCarEmpty?.visibility = View.VISIBLE
            if (viewContent?.visibility != View.GONE) viewContent?.visibility = View.GONE
        } else {
            if (viewCarEmpty?.visibility != View.GONE) viewCarEmpty?.visibility = View.GONE
            if (viewContent?.visibility != View.VISIBLE) viewContent?.visibility = View.VISIBLE
        }
    }

    override fun onPause() {
        super.onPause()
        mMapView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        mMapView?.onResume()
        // Re-checks the car count every time the page returns to the foreground.
        onRefreshStatusView()
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLogUtil.i("CarLocationFragment被销毁了")
        // Pairs with the add in initView, so the manager no longer calls back into a destroyed
        // activity.
        CarsInfoManager.getInstance().remove(this)
        mMapView?.onDestroy()
        controlUIHelper = null
    }

    override fun onCarSelected(isInit: Boolean, bean: CarBean) {
        // The work is posted to the plate button's queue so it runs on the main thread. If
        // btnCarCardName is null, the whole block is skipped, including the status refresh.
        btnCarCardName?.post {
            if (isInit) {
                onRefreshStatusView()
            }
            AppLogUtil.i(
                "首页执行了当前选中车辆==${bean.plateNumShed}, ${btnCarCardName == null}"
            )
            btnCarCardName?.text = bean.plateNumShed
        }
    }

    /**
     * True when no car-location lookup is pending. requestCarLocation clears it, and each outcome
     * sets it back: null data, the address callback, or failure.
     */
    private var isRequestLocEnd = true

    /**
     * fromInit is true only from initView: it updates the plate text and may prompt for permission
     * while isFirstLocationPermission is set. Timer calls pass false, never prompt, and skip the
     * lookup when permission is missing.
     */
    private fun addInitLocation(fromInit: Boolean) {
        val currBean = CarsInfoManager.getInstance().curHomeSelectedBean
        if (currBean == null) {
            finish()
            return
        }

        if (fromInit) {
            onCarSelected(true, currBean)
        }

        if (fromInit) {
            requestLocationPermission(SystemConfigManager.isFirstLocationPermission) { isSuccess: Boolean ->
                if (isSuccess) {
                    // A car whose meid is null gets no location request.
                    currBean.meid?.let { requestCarLocation(it) }
                }
            }
        } else {
            requestLocationPermission(false) { isSuccess: Boolean ->
                if (isSuccess) {
                    currBean.meid?.let { requestCarLocation(it) }
                }
            }
        }
    }

    /**
     * Calls callback(true) at once when both location permissions are already held, and
     * callback(false) when they are not held and needRequestPermission is false. In the dialog
     * path the callback runs only with true, after every permission is granted. Partial grants and
     * cancelling show a toast and never call the callback.
     */
    private fun requestLocationPermission(
        needRequestPermission: Boolean,
        callback: (Boolean) -> Unit
    ) {
        if (XXPermissions.isGranted(
                this,
                Permission.ACCESS_FINE_LOCATION,
                Permission.ACCESS_COARSE_LOCATION
            )
        ) {
            callback(true)
            return
        }

        if (needRequestPermission) {
            MessageDialog.Builder(this)
                .setMessage(R.string.car_location_permission_title)
                .setConfirm(R.string.common_web_location_permission_allow)
                .setCancel(R.string.common_web_location_permission_reject)
                .setCancelable(false)
                .setAutoDismiss(true)
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        XXPermissions.with(this@CarLocationActivity)
                            .permission(Permission.ACCESS_FINE_LOCATION)
                            .permission(Permission.ACCESS_COARSE_LOCATION)
                            .request(object : PermissionCallback() {
                                override fun onGranted(
                                    permissions: MutableList<String>,
                                    all: Boolean
                                ) {
                                    if (all) {
                                        callback(true)
                                    } else {
                                        Toaster.show("权限未全部同意, 请授予相关权限")
                                    }
                                }
                            })
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        Toaster.show("权限申请取消")
                    }
                })
                .show()
            // The flag is cleared as soon as the dialog is shown, before the user answers, so
            // later initial loads do not prompt again.
            SystemConfigManager.isFirstLocationPermission = false
        } else {
            callback(false)
        }
    }

    private fun requestCarLocation(carMeId: String) {
        // Timer ticks that arrive while a lookup is still running are dropped rather than queued.
        if (!isRequestLocEnd) {
            AppLogUtil.i("请求定位请求中, 跳过----")
            return
        }

        isRequestLocEnd = false

        val param: HashMap<String, Any> = HashMap()
        param["meId"] = carMeId
        NetWorkManager.instance().post(this, param, CarLocationApi(),
            object : HttpCallback<HttpData<CarLocation?>>(this) {
                override fun onSucceed(data: HttpData<CarLocation?>) {
                    // This shadows the callback parameter, so data from here on refers to the
                    // CarLocation payload.
                    val data = data.data
                    if (data == null) {
                        isRequestLocEnd = true
                        return
                    }

                    // The address request is chained inside the location reply, so isRequestLocEnd
                    // stays false until both requests have answered.
                    requestCarAddress(
                        data.latitude,
                        data.longitude
                    ) { isSuccess: Boolean, address: String ->

                        if (isSuccess) {
                            CarsInfoManager.getInstance().onCarLocation(
                                data.latitude,
                                data.longitude, address, data.lastTime
                            )
                        } else {
                            // When address resolution fails, the coordinates are still published,
                            // with "" as the address and 0L as the time. onCarLocation then draws
                            // the marker but blanks the time text.
                            CarsInfoManager.getInstance().onCarLocation(
                                data.latitude,
                                data.longitude, "", 0L
                            )
                        }
                        isRequestLocEnd = true
                    }
                }

                override fun onFail(e: Exception?) {
                    AppLogUtil.e("请求失败==$e")
                    isRequestLocEnd = true
                }

                override fun onStart(call: Call) {

                }

                override fun onEnd(call: Call) {
                }
            })
    }

    /**
     * The callback gets false with a fixed message on null data or failure; that text is not an
     * address. address!! throws if the reply holds data without an address.
     */
    fun requestCarAddress(
        latitude: Double,
        longitude: Double,
        callback: ((isSuccess: Boolean, result: String) -> Unit)
    ) {
        val param = HashMap<String, Any>()
        param["longitude"] = longitude
        param["latitude"] = latitude
        NetWorkManager.instance().post(this, param, CarAddressApi(),
            object : HttpCallback<HttpData<CarAddress?>>(this) {
                override fun onStart(call: Call) {
                }

                override fun onEnd(call: Call) {}
                override fun onSucceed(data: HttpData<CarAddress?>) {
                    val data = data.data
                    if (data == null) {
                        callback(false, "data null")
                    } else {
                        val address = data.address!!
                        callback(true, address)
                    }
                }

                override fun onFail(e: Exception?) {
                    AppLogUtil.e("请求失败==$e")
                    callback(false, "request failed")
                }
            })
    }

    /**
     * Address from the last onCarLocation call; onRightClick refuses to share while it is empty.
     */
    private var tempAddress = ""

    override fun onCarLocation(latitude: Double, longitude: Double, address: String, lastTime: Long) {
        tempAddress = address
        btnCarLocation?.text = CarsInfoManager.getInstance().getResultCarLocation(address)

        // Clearing every overlay before adding the new marker keeps a single car marker on the
        // map.
        mMapView?.map?.clear()

        // 加入Marker
        val ll = LatLng(latitude, longitude)

        val marker: Marker = mMapView?.map!!.addMarker(
            MarkerOptions().position(ll)
                .icon(
                    BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_marker_car)
                ).title("车辆位置").snippet(address)
        )

        marker.`object` = String

        // A lastTime of zero or less blanks the update-time text.
        if (lastTime <= 0) tvLocTime?.text = "" else tvLocTime?.text =
            "更新时间:" + TimeUtils.stampToDate(
                lastTime,
                TimeUtils.Format_TIME5
            )

        curMapLatLng = ll

        // Recentres only with a resolved address and when both coordinates differ from the
        // previous values. Example: a previous value of (31.2, 121.5) and a new one of (31.3,
        // 121.5) share a longitude, so the camera stays put. On the first call the previous values
        // are 0.0, so any non-zero position recentres.
        if (address.isNotEmpty() && tempLatitude != latitude && tempLongitude != longitude) {
            moveMapCenter()
        }

        // Stored after the comparison, so the next call compares against this position.
        tempLatitude = latitude
        tempLongitude = longitude
    }

    /**
     * The position is given as longitude then latitude, separated by a comma.
     */
    private fun getMapUrl(latitude: Double, longitude: Double): String {
        return "https://uri.amap.com/marker?position=$longitude,$latitude"
    }


    private fun moveMapCenter() {
        val ll = curMapLatLng ?: return
        // Zoom level 17 is used for every recentring.
        mMapView?.map!!.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 17f))
    }

    private fun clearMarkers() {
        val markers = mMapView?.map!!.mapScreenMarkers
        val len = markers.size
        for (i in 0 until len) {
            val marker = markers[i]
            if (marker.`object` is String) {
                marker.remove()
            }
        }

        mMapView?.invalidate()
    }


    /**
     * run executes on the Timer's background thread; addInitLocation touches views and may call
     * finish, so it is moved onto the UI thread.
     */
    inner class MTimerTask : TimerTask() {
        override fun run() {
            AppLogUtil.i("定位----定时器=次数=$mCount")
            mCount++
            runOnUiThread {
                addInitLocation(false)
            }
        }
    }

    override fun toast(msg: String?) {
        super.toast(msg)
    }

    override fun showDialog(msg: String) {
        // The IBaseView dialog calls are forwarded to AppActivity with "" as the extra argument.
        super.showDialog(msg, "")
    }

    override fun hideDialog() {
        super.hideDialog("")
    }

    private fun startTimer() {
        // Any previous schedule is stopped first so only one timer ever ticks. stopReadMsgTimer
        // always leaves mTimer null, so a fresh Timer is created, because a cancelled
        // java.util.Timer throws IllegalStateException on schedule.
        try {
            stopReadMsgTimer()
            if (mTimer == null) {
                mTimer = Timer()
            }
            val task = MTimerTask()
            mTask = task
            mTimer?.schedule(task, 5000, 5000)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Also resets mCount, so the log count restarts with each new schedule.
     */
    private fun stopReadMsgTimer() {
        mCount = 0
        if (mTimer != null) {
            mTimer!!.cancel()
            mTimer = null
        }
        if (mTask != null) {
            mTask!!.cancel()
            mTask = null
        }
    }

    /**
     * Stops the five-second refresh when AppActivity releases the page.
     */
    override fun onPageRelease() {
        super.onPageRelease()
        stopReadMsgTimer()
    }
}
