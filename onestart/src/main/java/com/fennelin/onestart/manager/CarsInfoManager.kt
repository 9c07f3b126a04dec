/*
 * Singleton holding the car list, the selected car and the selection observers. onInitSelectedCar
 * picks the car saved by meid, or the first car, and hands it to the private onCarSelected.
 * onCarSelected stores the car, persists its meid, notifies each registered SelectCarListener,
 * passes its BLE MAC to BleConnectManager and posts a HomeCarSwitchEvent. The car list is cached
 * through an mmkv-delegated parcelable, and unbinding rewrites that cache. CarsControlManager
 * reads curHomeSelectedBean from here, so a selection must exist before commands can be built.
 */
package com.fennelin.onestart.manager

import com.hjq.base.bean.event.HomeCarSwitchEvent
import com.hjq.base.event.ApplicationScopeViewModelProvider
import com.hjq.base.event.EventBus
import com.fennelin.onestart.ble.BleConnectManager
import com.fennelin.onestart.http.response.CacheCarsInfo
import com.fennelin.onestart.http.response.CarBean
import com.fennelin.onestart.utils.AppLogUtil
import com.fennelin.onestart.utils.mmkv
import com.fennelin.onestart.utils.parcelable
import com.fennelin.onestart.utils.string
import com.elnedor.lock.bluetooth.utils.BleLogger

/**
 * 管理 车辆测消息通知 /选中车辆 ，相关逻辑
 */
class CarsInfoManager {

    /**
     * add does not check for duplicates, so a listener registered twice is notified twice.
     */
    private val list = arrayListOf<SelectCarListener>()
    var curHomeSelectedBean: CarBean? = null
    var carsList: ArrayList<CarBean> = arrayListOf()

    companion object {
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CarsInfoManager() }

        fun getInstance(): CarsInfoManager {
            return lazyInstance.value
        }

        @get:JvmName("getSharedInstance") val instance: CarsInfoManager get() = getInstance()
    }

    /**
     * After a mutation the property is always reassigned, so the delegate's setter runs and the
     * change is written back.
     */
    private var cacheCarsInfoData: CacheCarsInfo? by mmkv.parcelable()

    var curHomeCarAddress = ""

    var curSelectedCarMeId: String by mmkv.string()

    /**
     * True when the user has no cars or none is selected.
     */
    fun notDisplayDialog(): Boolean = (UserInfoManager.CAR_NUM <= 0 || curHomeSelectedBean == null)

    fun hasSelectedCar(): Boolean = curHomeSelectedBean != null

    fun refreshCacheCarsData(carsList: List<CarBean>?) {
        // Both branches end by assigning the whole object. A null list is stored as an empty list.
        if (cacheCarsInfoData == null) {
            val info = CacheCarsInfo()
            info.carList = carsList ?: arrayListOf()
            cacheCarsInfoData = info
        } else {
            val cacheInfo = cacheCarsInfoData
            cacheInfo?.carList = carsList ?: arrayListOf()
            cacheCarsInfoData = cacheInfo
        }
    }

    fun getCarsFromCache(): List<CarBean> {
        if (cacheCarsInfoData == null) {
            return arrayListOf()
        }
        return cacheCarsInfoData?.carList ?: arrayListOf()
    }

    /**
     * Removes every entry with this meid from both the in-memory list and the cached list.
     */
    fun unBindCar(meId: String?) {
        if (meId.isNullOrEmpty()) return

        if (carsList.isNotEmpty()) {
            val iterator = carsList.iterator()
            while (iterator.hasNext()) {
                val carBean = iterator.next()
                if (carBean.meid == meId) {
                    iterator.remove()
                }
            }
        }
        // toMutableList copies the cached list, so removals here do not touch the stored list
        // until refreshCacheCarsData writes it back.
        val saveCacheList = getCarsFromCache().toMutableList()
        if (saveCacheList.isNotEmpty()) {
            val iterator = saveCacheList.iterator()
            while (iterator.hasNext()) {
                val carBean = iterator.next()
                if (carBean.meid == meId) {
                    iterator.remove()
                }
            }
        }

        // The cache is rewritten from carsList, or from the filtered cache list when carsList is
        // empty. Both have already had the unbound car removed above.
        refreshCacheCarsData(if (carsList.isNotEmpty()) carsList else saveCacheList)

        val info = "result: " + carsList
        AppLogUtil.i(info)
    }

    fun clearCacheCarsData() {
        val info = CacheCarsInfo()
        info.carList = arrayListOf()
        cacheCarsInfoData = info
    }

    fun onInitSelectedCar(carsList: List<CarBean>, fromNet: Boolean = false) {
        // Non-network calls keep an existing selection. Network calls always re-run the selection.
        val ignoreRefresh: Boolean = fromNet == false && curHomeSelectedBean != null
        if (ignoreRefresh) {
            return
        }
        AppLogUtil.i("初始化第一个选中车辆")

        // 没有保存过选中车辆时，默认选第一辆
        if (curSelectedCarMeId.isEmpty()) {
            // carsList must be non-empty, because index 0 throws on an empty list.
            onCarSelected(true, carsList[0])
        } else {
            // 优先拿上次选中的车辆
            onCarSelected(true, getTargetCarInfo(curSelectedCarMeId, carsList))
        }
    }

    /**
     * Falls back to the first car when the saved meid is no longer in the list, for example after
     * unBindCar removed it.
     */
    private fun getTargetCarInfo(meid: String?, carsList: List<CarBean>): CarBean {
        for (carInfo in carsList) {
            if (meid == carInfo.meid) {
                return carInfo
            }
        }
        return carsList[0]
    }

    fun getCarNames(): List<Any> {
        val list = arrayListOf<String>()
        if (carsList.isEmpty()) return arrayListOf()
        for (carInfo in carsList) {
            // Gives one string per car. A null plateNumShed becomes the text "null".
            list.add("" + carInfo.plateNumShed)
        }
        return list
    }

    fun add(observerListener: SelectCarListener) {
        // 添加到首页观察者列表，当选中车辆时，通知观察者
        list.add(observerListener)
    }

    /**
     * position indexes carsList, not the cache, and the selection is reported with isInit false.
     */
    fun onCarSelected(position: Int) {
        val carInfo = carsList[position]
        onCarSelected(false, carInfo)
    }

    /**
     * Returns "" rather than null when nothing is selected.
     */
    fun getCurrentScanBleMac(): String? {
        if (curHomeSelectedBean == null) {
            BleLogger.i("获取保存蓝牙地址2222222222")
            return "";
        } else {
            return curHomeSelectedBean!!.bleMac
        }
    }

    /**
     * Two guards, full equality and then matching meid, so re-selecting the same car triggers no
     * notification, MAC change or event.
     */
    private fun onCarSelected(isInit: Boolean = false, bean: CarBean) {
        if (curHomeSelectedBean != null && curHomeSelectedBean == bean) {
            AppLogUtil.i("切换车辆---但是和上次选择的同一辆车!!!(1)")
            BleLogger.i("切换车辆---但是和上次选择的同一辆车!!!(1)")
            return
        }

        if (curHomeSelectedBean != null && curHomeSelectedBean!!.meid == bean.meid) {
            AppLogUtil.i("切换车辆---但是和上次选择的同一辆车!!!(2)")
            BleLogger.i("切换车辆---但是和上次选择的同一辆车!!!(2)")
            return
        }

        // State is updated before listeners run, so listeners that read curHomeSelectedBean see
        // the new car.
        curHomeSelectedBean = bean
        bean.meid?.let {
            curSelectedCarMeId = it
        }

        AppLogUtil.i("选中车辆, 当前车辆信息 ${bean.plateNumShed}, ${bean.bleMac}, ${bean.blePairState}")
        // If one listener throws, the remaining listeners are skipped. The exception is caught, so
        // the MAC update and event still happen.
        try {
            list.forEach {
                it.onCarSelected(isInit, bean)
            }
        } catch (e: Exception) {
            AppLogUtil.e("选中车辆, 通知观察者刷新数据, 异常==${e}")
        }

        BleConnectManager.getInstance().setCurrentCarMac(bean.bleMac)
        // The switch event is posted only when meid is non-null.
        bean.meid?.let {
            ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBus::class.java).postEvent(
                HomeCarSwitchEvent::class.java.name,
                HomeCarSwitchEvent(it),
                0L
            )
        }
    }

    fun onCarLocation(
        latitude: Double,
        longitude: Double,
        address: String,
        lastTime: Long
    ) {
        // There is no try here, so an exception in a listener propagates to the caller.
        curHomeCarAddress = address
        AppLogUtil.i("选中车辆定位---通知观察者刷新数据---${list.size}")
        list.forEach {
            it.onCarLocation(latitude, longitude, address, lastTime)
        }
    }

    fun getResultCarLocation(address: String): String {
        // An empty address becomes the "未定位" placeholder.
        return address.ifEmpty { "未定位" }
    }

    fun remove(observerListener: SelectCarListener) {
        list.remove(observerListener)
    }
}
