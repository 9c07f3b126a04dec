/*
 * Shows the selected car's position on an AMap map and lets the user switch cars, recenter the map
 * or send a Bluetooth find-car command. During setup the fragment registers as a car-selection
 * listener with CarsInfoManager and as a send-message listener with BleConnectManager, and it
 * unregisters both in onDestroy. Fetching a location takes two chained POSTs: CarLocationApi
 * returns coordinates, then CarAddressApi turns them into an address. The combined result goes to
 * CarsInfoManager.onCarLocation instead of being drawn here. The fragment's own onCarLocation
 * override sets the address text, replaces the map marker and recenters the camera, and the
 * MapView lifecycle calls are forwarded from the matching fragment callbacks.
 */
package com.fennelin.onestart.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.hjq.bar.TitleBar
import com.hjq.base.BasePopupWindow
import com.hjq.base.bean.event.HomeCarSwitchEvent
import com.hjq.base.event.ApplicationScopeViewModelProvider
import com.hjq.base.event.EventBus
import com.hjq.http.listener.HttpCallback
import com.fennelin.onestart.R
import com.fennelin.onestart.aop.SingleClick
import com.fennelin.onestart.app.TitleBarFragment
import com.fennelin.onestart.ble.BleConnectManager
import com.fennelin.onestart.ble.OnBleConnectListener
import com.fennelin.onestart.ble.callback.IBTMessageListener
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
import com.fennelin.onestart.ui.activity.AddCarActivity
import com.fennelin.onestart.ui.activity.CarLocationActivity
import com.fennelin.onestart.ui.helper.ControlUIHelper
import com.fennelin.onestart.ui.helper.IBaseView
import com.fennelin.onestart.ui.popup.ListPopup
import com.fennelin.onestart.utils.AppLogUtil
import okhttp3.Call

class CarLocationFragment : TitleBarFragment<CarLocationActivity>(), SelectCarListener, IBaseView,
    OnBleConnectListener, IBTMessageListener {

    /**
     * Each view is looked up lazily on first access and treated as nullable, so every use below
     * goes through a safe call.
     */
    private val viewContent by lazy { findViewById<View>(R.id.view_location_content) }
    private val viewCarEmpty by lazy { findViewById<View>(R.id.view_car_empty) }
    private val root by lazy { findViewById<LinearLayout>(R.id.model_root) }
    private val btnCarCardName by lazy { findViewById<TextView>(R.id.btn_car_card_name) }
    private val btnCarLocation by lazy { findViewById<TextView>(R.id.btn_car_location) }

    private val mMapView by lazy { findViewById<MapView>(R.id.map) }

    /**
     * Position of the last marker drawn. It stays null until the first onCarLocation, and
     * moveMapCenter does nothing while it is null.
     */
    private var curMapLatLng: LatLng? = null

    // 控制下发指令的UI帮助类
    private var controlUIHelper: ControlUIHelper? = null

    companion object {
        fun newInstance(): CarLocationFragment {
            return CarLocationFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_car_location
    }

    override fun initView() {
        AppLogUtil.i("CarLocationFragment定位InitView()")
        // The listeners are registered before the helper is created. A send-end callback that
        // arrives in between is dropped by the null-safe call in onBleSendMessageEnd.
        CarsInfoManager.getInstance().add(this)
        BleConnectManager.getInstance().addBTSendMsgListener(this)

        controlUIHelper = ControlUIHelper(this)

        setOnClickListener(R.id.btn_car_card_name, R.id.btn_car_location, R.id.btn_add_car, R.id.btn_common_call)

        // requestCarsInfo is asynchronous, so addInitLocation runs right away with whatever
        // selection CarsInfoManager already holds, not with the freshly requested list.
        requestCarsInfo()
        addInitLocation()

    }

    override fun initData() {

    }

    override fun isStatusBarEnabled(): Boolean {
        return false
    }

    /**
     * The MapView must receive onCreate with the saved bundle before its map is configured. It
     * then gets the live traffic layer on the normal map type.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        mMapView?.onCreate(savedInstanceState)
        val aMap = mMapView?.map
        aMap?.isTrafficEnabled = true // 显示实时路况图层
        aMap?.mapType = AMap.MAP_TYPE_NORMAL // 普通地图
    }

    override fun onLeftClick(titleBar: TitleBar) {
        getAttachActivity()?.finish()
    }

    @SingleClick
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_add_car -> startActivity(AddCarActivity::class.java)
            R.id.btn_car_card_name -> {
                // When notDisplayDialog() reports there is nothing to pick, the user only sees a
                // toast and no popup opens.
                if (CarsInfoManager.getInstance().notDisplayDialog()) {
                    toast("没有车辆了")
                    return
                }
                val curHomeSelectedBean = CarsInfoManager.getInstance().curHomeSelectedBean
                // This is the current plate, or an empty string when nothing is selected. It is
                // passed to the popup together with the name list.
                val showDesc = if (curHomeSelectedBean != null) curHomeSelectedBean.plateNumShed.toString() else ""

                ListPopup.Builder(requireActivity())
                    .setList(CarsInfoManager.getInstance().getCarNames(), showDesc)
                    .setYOffset(-requireContext().resources.getDimension(R.dimen.dp_20).toInt())
                    .addOnShowListener(object : BasePopupWindow.OnShowListener {
                        override fun onShow(popupWindow: BasePopupWindow?) {

                        }

                    })
                    .addOnDismissListener(object : BasePopupWindow.OnDismissListener {
                        override fun onDismiss(popupWindow: BasePopupWindow?) {

                        }
                    })
                    .setListener(object : ListPopup.OnListener<String> {
                        override fun onSelected(
                            popupWindow: BasePopupWindow?,
                            position: Int,
                            data: String
                        ) {
                            // Only the position is forwarded and the chosen string is ignored, so
                            // getCarNames() must list cars in the same order CarsInfoManager uses
                            // for onCarSelected.
                            CarsInfoManager.getInstance().onCarSelected(position)
                        }

                    })
                    .showAsDropDown(view)
            }
            R.id.btn_car_location -> moveMapCenter()
            // The label and the number are passed to the helper unchanged. The outcome comes back
            // later through onBleSendMessageEnd.
            R.id.btn_common_call -> controlUIHelper?.openBluetooth("寻车", 99)
        }
    }


    private fun requestCarsInfo() {
        ApiRequestManager.instance().requestCarsInfo(this, this) {
            onRefreshStatusView()
        }
    }

    /**
     * Switches between the empty-garage view and the map content based on UserInfoManager.CAR_NUM,
     * so zero or a negative count shows the empty view. Visibility is only written when it differs
     * from the current value.
     */
    private fun onRefreshStatusView() {
        if (UserInfoManager.CAR_NUM <= 0) {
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
        onRefreshStatusView()

        // The location text is still empty or shows the placeholder "未定位", so a HomeCarSwitchEvent
        // is posted for the selected car's meid. Nothing is posted if there is no selection or no
        // meid.
        if (btnCarLocation?.text?.toString()?.isEmpty() == true || btnCarLocation?.text?.toString() == "未定位") {
            val curHomeSelectedBean = CarsInfoManager.getInstance().curHomeSelectedBean ?: return
            val carMeId = curHomeSelectedBean.meid ?: return
            ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBus::class.java)
                .postEvent(
                    HomeCarSwitchEvent::class.java.name,
                    HomeCarSwitchEvent(carMeId),
                    0L
                )
        }
    }

    /**
     * Unregisters from both managers and destroys the MapView. Nulling the helper makes any later
     * BLE send result a no-op.
     */
    override fun onDestroy() {
        super.onDestroy()
        AppLogUtil.i("CarLocationFragment被销毁了")
        CarsInfoManager.getInstance().remove(this)
        BleConnectManager.getInstance().removeBTSendMsgListener(this)

        mMapView?.onDestroy()
        controlUIHelper = null

    }

    /**
     * The update is posted to the button's message queue, so it runs on the UI thread whichever
     * thread calls this. Only an initial selection (isInit true) also refreshes the empty/content
     * views.
     */
    override fun onCarSelected(isInit: Boolean, bean: CarBean) {
        btnCarCardName?.post {
            if (isInit) onRefreshStatusView()
            AppLogUtil.i("首页执行了当前选中车辆==${bean.plateNumShed}, ${btnCarCardName == null}")
            btnCarCardName?.text = bean.plateNumShed
        }
    }


    /**
     * With no selected car there is nothing to show, so the host activity is closed. Otherwise the
     * plate is shown at once, passing isInit false so the status views are not refreshed here.
     */
    private fun addInitLocation() {

        val curHomeSelectedBean = CarsInfoManager.getInstance().curHomeSelectedBean
        if (curHomeSelectedBean == null) {
            getAttachActivity()?.finish()
            return
        }
        onCarSelected(false, curHomeSelectedBean)
        // Without a meid there is no location to request.
        val carMeId = curHomeSelectedBean.meid ?: return
        requestCarLocation(carMeId)
    }

    /**
     * Requests the coordinates for one device id. When they arrive, it chains the address lookup
     * and passes both to CarsInfoManager.
     */
    private fun requestCarLocation(carMeId: String) {
        val params = HashMap<String, Any>()
        params["meId"] = carMeId
        NetWorkManager.instance().post(
            this, params, CarLocationApi(),
            object : HttpCallback<HttpData<CarLocation>>(this) {

                override fun onStart(call: Call) {

                }

                override fun onSucceed(data: HttpData<CarLocation>) {
                    // A response without data ends the flow silently and no address lookup is
                    // made.
                    val result = data.data ?: return

                    requestCarAddress(
                        result.latitude,
                        result.longitude
                    ) { isSuccess: Boolean, address: String ->
                        if (isSuccess) {
                            CarsInfoManager.getInstance().onCarLocation(
                                result.latitude,
                                result.longitude,
                                address,
                                result.lastTime
                            )
                        } else {
                            // If the address lookup fails, the coordinates are still published,
                            // with an empty address and lastTime 0, so the marker is placed
                            // anyway.
                            CarsInfoManager.getInstance()
                                .onCarLocation(
                                    result.latitude,
                                    result.longitude,
                                    "",
                                    0
                                )
                        }
                    }

                }

                // A failed location request is only logged. The text stays as it was, which lets
                // onResume retry when it is empty or still the placeholder.
                override fun onFail(e: Exception?) {
                    AppLogUtil.e("请求失败==$e")
                }

                override fun onEnd(call: Call) {

                }

            }
        )
    }

    /**
     * Calls the callback once per outcome. It passes true with the address on success, and false
     * with a short reason when data is null or the request fails. requestCarLocation ignores that
     * reason.
     */
    private fun requestCarAddress(
        latitude: Double, longitude: Double, callback: (Boolean, String) -> Unit
    ) {
        val params = HashMap<String, Any>()
        params["longitude"] = longitude
        params["latitude"] = latitude
        NetWorkManager.instance().post(
            this, params, CarAddressApi(),
            object : HttpCallback<HttpData<CarAddress>>(this) {

                override fun onStart(call: Call) {

                }

                override fun onSucceed(data: HttpData<CarAddress>) {
                    val result = data.data
                    if (result == null) {
                        callback.invoke(false, "data null")
                    } else {
                        callback.invoke(true, result.address!!)
                    }
                }

                override fun onFail(e: Exception?) {
                    AppLogUtil.e("请求失败==$e")
                    callback.invoke(false, "request failed")
                }

                override fun onEnd(call: Call) {

                }

            }
        )
    }

    /**
     * Draws one reported location. For example, coordinates (30.5, 114.3) set the address text,
     * replace every overlay with a single car marker at that point, store it in curMapLatLng and
     * animate the camera there.
     */
    override fun onCarLocation(
        latitude: Double,
        longitude: Double,
        address: String,
        lastTime: Long
    ) {
        btnCarLocation?.text = CarsInfoManager.getInstance().getResultCarLocation(address)

        // Clearing the whole map first keeps at most one car marker visible after each update.
        mMapView?.map?.clear()

        val latLng = LatLng(latitude, longitude)

        mMapView?.map!!.addMarker(
            MarkerOptions()
                .position(latLng)
                .icon(
                    BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_marker_car)
                )
                .title("车辆位置")
                .snippet(address)
        ).apply {
            `object` = String
        }

        curMapLatLng = latLng

        moveMapCenter()


    }

    /**
     * Animates to the last reported position at zoom level 10. Before any location has arrived it
     * returns without moving the camera.
     */
    private fun moveMapCenter() {
        val latLng = curMapLatLng ?: return
        mMapView?.map!!.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10f))
    }

    private fun clearMarkers() {
        val screenMarkers = mMapView?.map!!.mapScreenMarkers

        for (i in 0..screenMarkers.size - 1) {
            val marker = screenMarkers[i]
            if (marker.`object` is String) {
                marker.remove()
            }
        }

        mMapView?.invalidate()
    }

    override fun toast(msg: String?) {
        super.toast(msg)
    }

    override fun showDialog(msg: String) {
        super.showDialog(msg)
    }

    /**
     * Connection and scan events need no handling in this screen. Only the send-completion
     * callback below is acted on.
     */
    override fun onBleConnectStart() {

    }

    override fun onBleConnect() {

    }

    override fun onBleDisConnect() {

    }

    override fun onBleScanStart() {

    }

    override fun onBleScanEnd() {

    }

    override fun onBleSendMessageEnd(
        success: Boolean,
        errorMsg: String,
        cmdNetMessage: String,
        cmdTips: String
    ) {
        // Forwards the command result to the helper that started it through openBluetooth. After
        // onDestroy the helper is null and the result is dropped.
        controlUIHelper?.onBleSendMessageEnd(success, errorMsg, cmdNetMessage, cmdTips)
    }


}
