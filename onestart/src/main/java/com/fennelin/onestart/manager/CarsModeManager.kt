/*
 * Keeps a per-car maintenance mode (clean, repair, park) in MMKV through carModeData, keyed by
 * each car's meid, and tells the rest of the app about changes by posting events on the
 * application-scoped EventBus. The mode being read or written always belongs to the car currently
 * selected in CarsInfoManager. initModeStatusData seeds the list from server car data, openMode
 * and exitMode change it, and getOpenMode reads it.
 */
package com.fennelin.onestart.manager

import com.hjq.base.bean.event.ExitCarModeEvent
import com.hjq.base.bean.event.InitCarModeEvent
import com.hjq.base.bean.event.OpenCarModeEvent
import com.hjq.base.event.ApplicationScopeViewModelProvider
import com.hjq.base.event.EventBus
import com.fennelin.onestart.http.response.CarBean
import com.fennelin.onestart.http.response.CarsModeBean
import com.fennelin.onestart.http.response.CarsModeData
import com.fennelin.onestart.utils.AppLogUtil
import com.fennelin.onestart.utils.appGlobalScope
import com.fennelin.onestart.utils.mmkv
import com.fennelin.onestart.utils.runOnMainThread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 *  保养模式管理类
 */
class CarsModeManager {
    companion object {
        /**
         *  未选择模式
         */
        const val MODE_UN_OPENED = 0

        /**
         *  洗车模式
         */
        const val MODE_CLEAN_CAR = 1

        /**
         *  修车模式
         */
        const val MODE_REPAIR_CAR = 2

        /**
         *  泊车模式
         */
        const val MODE_PARK_CAR = 3

        /**
         *  单例模式，线程安全
         */
        val instance: CarsModeManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            CarsModeManager()
        }

        /**
         * The instance property already creates a JVM getter named getInstance, so this function
         * is renamed to getSharedInstance to avoid a signature clash.
         */
        @JvmName("getSharedInstance") fun getInstance() = instance
    }

    /**
     *  是否已初始化模式数据
     */
    private var isInit = false

    /**
     *  当前服务器车辆模式数据
     */
    var carModeData: CarsModeData? by ParcelableMmkvDelegate(mmkv, null, null)

    /**
     *  打开模式
     */
    fun openMode(mode: Int) {
        // 保存模式
        saveOpenMode(mode)

        // 通知开启模式
        ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBus::class.java).postEvent(
            OpenCarModeEvent::class.java.name,
            OpenCarModeEvent(mode),
            0L
        )
    }

    /**
     *  退出模式
     */
    fun exitMode() {
        // The mode is read before it is removed, so the exit event carries the mode being left;
        // after removal getOpenMode would return MODE_UN_OPENED.
        val mode = getOpenMode()

        // 删除当前选中模式
        removeOpenMode()

        // 通知退出模式
        ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBus::class.java).postEvent(
            ExitCarModeEvent::class.java.name,
            ExitCarModeEvent(mode),
            0L
        )
    }

    /**
     *  车辆模式列表
     */
    fun initModeStatusData(carsList: List<CarBean>) {
        // Only the first call builds the data. isInit is never reset, so later calls are ignored
        // for the rest of the process, even with a different car list.
        if (isInit) {
            return
        }
        isInit = true

        // The list is built and written to MMKV on the IO dispatcher, and only then is
        // InitCarModeEvent posted on the main thread, so listeners already see the new data.
        appGlobalScope.launch(Dispatchers.IO) {
            val carModeData = CarsModeData()
            val modesList = ArrayList<CarsModeBean>()
            carsList.forEach {
                AppLogUtil.i("初始化车辆模式数据====${it.plateNumShed}, ${it.meid},  ${it.specificMode}")
                // A null specificMode is stored as 0, which is MODE_UN_OPENED.
                modesList.add(CarsModeBean(it.meid, it.specificMode ?: 0))
            }
            carModeData.data = modesList
            // Replaces any stored data entirely, so modes of cars missing from carsList are
            // dropped.
            this@CarsModeManager.carModeData = carModeData

            runOnMainThread {
                ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBus::class.java).postEvent(
                    InitCarModeEvent::class.java.name,
                    InitCarModeEvent(),
                    0L
                )
            }
        }
    }

    /**
     *  保存当前选中车辆的模式
     */
    private fun saveOpenMode(mode: Int) {
        // With no selected car nothing is saved, but openMode still posts its event.
        val itemBean = CarsInfoManager.instance.curHomeSelectedBean ?: return

        // When nothing is stored yet, a one-entry list is created and persisted, and the method
        // returns early.
        var wrapData = carModeData ?: kotlin.run {
            val carModeData = CarsModeData()
            val modesList = ArrayList<CarsModeBean>()
            modesList.add(
                CarsModeBean(itemBean.meid, mode)
            )
            carModeData.data = modesList
            this@CarsModeManager.carModeData = carModeData

            return
        }

        // Example: with stored [(A,1)] and mode 3, selecting car A gives [(A,3)], and selecting
        // car B gives [(A,1),(B,3)].
        var isFound = false
        wrapData.data?.let {
            for (item in it) {
                if (item.meid == itemBean.meid) {
                    isFound = true
                    item.mode = mode
                    break
                }
            }

            if (!isFound) {
                it.add(CarsModeBean(itemBean.meid, mode))
            }
            wrapData.data = it
        } ?: run {
            val modesList = ArrayList<CarsModeBean>()
            modesList.add(CarsModeBean(itemBean.meid, mode))
            wrapData.data = modesList
        }

        // The getter decodes from MMKV on every read, so changes to wrapData are stored only when
        // it is assigned back here.
        carModeData = wrapData
    }

    /**
     *  移除当前选中模式
     */
    private fun removeOpenMode() {
        if (carModeData == null) {
            return
        }

        if (CarsInfoManager.instance.curHomeSelectedBean == null) {
            return
        }
        val meid = CarsInfoManager.instance.curHomeSelectedBean!!.meid

        // Rebuilds the list without the selected car's entry. If the stored list is null, an empty
        // list is saved.
        val newList = ArrayList<CarsModeBean>()
        carModeData?: return
        carModeData!!.data?.let {
            it.forEach { item ->
                if (meid != item.meid) {
                    newList.add(item)
                }
            }
        }

        var wrapData = carModeData!!
        wrapData.data = newList
        carModeData = wrapData
    }

    /**
     *  获取当前选中模式
     */
    fun getOpenMode(): Int {
        // Returns MODE_UN_OPENED when there is no stored data, no selected car, or no entry for
        // that car.
        if (carModeData == null) {
            return MODE_UN_OPENED
        }

        if (CarsInfoManager.instance.curHomeSelectedBean == null) {
            return MODE_UN_OPENED
        }
        val meid = CarsInfoManager.instance.curHomeSelectedBean!!.meid

        // The first entry whose meid matches decides the result.
        carModeData!!.data?.let {
            it.forEach { item ->
                if (meid == item.meid) {
                    AppLogUtil.i("获取车辆模式数据====${item.mode}")
                    return item.mode
                }
            }
        }
        return MODE_UN_OPENED
    }

    /**
     * 根据模式获取模式名
     */
    fun getModeName(mode: Int): String {
        // Any other value, including MODE_UN_OPENED, yields an empty string.
        return when(mode) {
            MODE_CLEAN_CAR -> "洗车模式"
            MODE_REPAIR_CAR -> "修车模式"
            MODE_PARK_CAR -> "泊车模式"
            else -> ""
        }
    }

}
