/*
 * Keeps a saved list of Bluetooth pairing states for each device, matched by meid and stored as a
 * CarsPairData through an mmkv parcelable delegate. init rebuilds the list from a car list on an
 * IO coroutine. updatePairState changes one entry, getPairState reads it back as a nullable
 * Boolean, and clear empties it. Every change is saved by assigning a whole new CarsPairData to
 * the delegated property, so init must fill the list before updates or reads can find anything.
 */
package com.fennelin.onestart.manager

import com.fennelin.onestart.http.response.BlePairStateBean
import com.fennelin.onestart.http.response.CarBean
import com.fennelin.onestart.http.response.CarsPairData
import com.fennelin.onestart.utils.AppLogUtil
import com.fennelin.onestart.utils.appGlobalScope
import com.fennelin.onestart.utils.isOnMainThread
import com.fennelin.onestart.utils.mmkv
import com.fennelin.onestart.utils.parcelable
import com.fennelin.onestart.utils.runOnMainThread
import com.elnedor.lock.bluetooth.utils.BleLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.LazyThreadSafetyMode

class CarsPairStateManager {

    /**
     * All reads and writes of the pairing data go through this mmkv-backed delegate, and changes
     * are saved by assigning a new value to it.
     */
    private var carPairData: CarsPairData? by mmkv.parcelable<CarsPairData>()
    private var isInit = false

    companion object {
        /**
         * SYNCHRONIZED lazy creation gives every thread the same single instance; Java callers
         * reach it through getSharedInstance().
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CarsPairStateManager() }

        @JvmName("getSharedInstance") fun getInstance() = instance
    }

    /**
     * 初始化/刷出车辆蓝牙状态数据
     */
    fun init(carsList: List<CarBean>) {

        // Runs as a coroutine, so init returns before the data is written, and a getPairState call
        // made right after may still see the earlier data.
        appGlobalScope.launch(Dispatchers.IO) {

            BleLogger.i("----初始化/刷出车辆蓝牙状态数据开始-isOnMainThread=${isOnMainThread()}")

            val cpd = CarsPairData().apply {
                val list = mutableListOf<BlePairStateBean>()
                carsList.forEach {
                    BleLogger.i("循环车辆蓝牙状态数据::${it.plateNumShed}, ${it.blePairState}")
                    // A car whose blePairState is null is stored as 0, which getPairState later
                    // reports as false.
                    val blePairStateBean = BlePairStateBean(it.meid, it.blePairState ?: 0)
                    list.add(blePairStateBean)
                }
                data = list
            }
            carPairData = cpd

            runOnMainThread {
                BleLogger.i("----初始化/刷出车辆蓝牙状态数据结束----")
            }

        }

    }

    /**
     * 更新配对状态
     * @param meId 设备Id
     * @param pairState 当前获取到的设备配对状态
     */
    fun updatePairState(meId: String, pairState: Boolean) {
        if (carPairData == null) {
            AppLogUtil.e("修改配对状态失败, carPairData为null")
            return
        }
        carPairData?.let {

            val newBlePairState = CarsPairData().apply {
                it.data?.let { list ->
                    for (blePairState in list) {
                        if (meId == blePairState.meid) {
                            // Only the first entry whose meid matches is changed, in place; an
                            // unknown meId leaves the list as it was, but it is still written back
                            // below.
                            blePairState.blePairState = if (pairState) 1 else 0
                            break
                        }
                    }

                    data = list

                } ?: AppLogUtil.e("修改配对状态失败, carPairData.data为null")
            }

            AppLogUtil.e("修改配对状态成功")

            carPairData = newBlePairState
        }
    }

    /**
     * 获取配对状态
     * @return 返回true: 设备已配对/false: 设备未配对/null: 本地没有缓存该配对信息
     */
    fun getPairState(meId: String?): Boolean? {
        // Null is returned for an empty id, for missing data, or for a null list, so callers can
        // tell these cases from a device that is known to be unpaired.
        if (meId.isNullOrEmpty()) {
            return null
        }
        if (carPairData == null) {
            BleLogger.e("获取配对状态失败, carPairData为null")
            return null
        }

        var blePs: BlePairStateBean? = null
        carPairData?.let {

            if (null == it.data) {
                BleLogger.e("获取配对状态失败, carPairData.data为null")
                return null
            }

            it.data?.let { list ->
                for (blePairState in list) {
                    if (meId == blePairState.meid) {
                        blePs = blePairState
                        break
                    }
                }
            }
        } ?: return null

        blePs?.let {
            // Only state 1 counts as paired, so any other stored value, for example 2, gives
            // false.
            return it.blePairState == 1
        }

        // A saved list that has no entry for this meId gives false, not null.
        return false
    }

    /**
     * 清空数据
     */
    fun clear() {
        if (carPairData == null) {
            return
        }

        if (carPairData!!.data.isNullOrEmpty()) {
            return
        }

        isInit = false

        // The saved list becomes null, so getPairState returns null for every device until init
        // runs again.
        carPairData = CarsPairData().apply {
            data = null
        }
    }

    // 暂未实现
    fun updatePairStateFromMac(macAddress: String, pairState: Boolean) {
    }
}
