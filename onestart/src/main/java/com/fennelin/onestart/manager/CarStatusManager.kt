/*
 * Holds an in-memory boolean status per car and action in a HashMap keyed by "meid_action". Both
 * setters and getters accept either a CarBean or a meid string. A missing car or empty meid is
 * ignored when setting and reads false, as does any key never set. clearData empties the map.
 */
package com.fennelin.onestart.manager

import com.fennelin.onestart.http.response.CarBean

/**
 * desc   : 车辆蓝牙状态管理
 */
class CarStatusManager {

    companion object {

        const val ACTION_STATUS_LOCK = 1
        const val ACTION_STATUS_TRUNK = 2

        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CarStatusManager() }

        @JvmName("getSharedInstance") fun getInstance() = instance
    }

    /**
     * Example key: meid "ABC" with ACTION_STATUS_LOCK gives "ABC_1". The map has no locking.
     */
    private val bleCmdStatusMap = HashMap<String, Boolean>()

    fun setCarBleStatus(carInfo: CarBean?, actionName: Int = ACTION_STATUS_LOCK, isOpen: Boolean) {
        carInfo?:return
        val key = getKey(carInfo, actionName)
        bleCmdStatusMap[key] = isOpen
    }

    fun setCarBleStatus(carMeId: String, actionName: Int = ACTION_STATUS_LOCK, isOpen: Boolean) {
        if (carMeId.isEmpty()) return
        val key = getKey(carMeId, actionName)
        bleCmdStatusMap[key] = isOpen
    }

    fun getCarBleStatus(carInfo: CarBean?, actionName: Int = ACTION_STATUS_LOCK): Boolean {
        carInfo?:return false
        val key = getKey(carInfo, actionName)

        return bleCmdStatusMap[key] ?: false
    }

    fun getCarBleStatus(meid: String?, actionName: Int = ACTION_STATUS_LOCK): Boolean {
        meid?:return false
        if (meid.isEmpty()) return false
        val key = getKey(meid, actionName)

        return bleCmdStatusMap[key] ?: false
    }

    private fun getKey(carInfo: CarBean, actionName: Int = ACTION_STATUS_LOCK): String {
        // A null meid becomes "", giving a key such as "_1"; the String overloads instead reject
        // empty meids.
        return getKey(carInfo.meid ?: "", actionName)
    }

    private fun getKey(carMeId: String?, actionName: Int = ACTION_STATUS_LOCK): String {
        // String concatenation turns a null carMeId into "null_1".
        return  carMeId+"_"+actionName
    }

    fun clearData() {
        bleCmdStatusMap.clear()
    }

}
