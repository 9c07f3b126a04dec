/*
 * Keeps a Bluetooth auto/manual mode for each car, keyed by meid, in one BleAutoData list reached
 * through an mmkv-delegated property. refreshData rebuilds the whole list from a car list on an IO
 * coroutine, then posts BleAutoStateChangedEvent on the main thread. changStatus writes the mode
 * of the car currently selected on the home screen, and getCurrentState reads it back, defaulting
 * to manual. Both writers take the lock on the manager instance.
 */
package com.fennelin.onestart.manager

import com.hjq.base.bean.event.BleAutoStateChangedEvent
import com.hjq.base.event.ApplicationScopeViewModelProvider
import com.hjq.base.event.EventBus
import com.fennelin.onestart.http.response.BleAutoData
import com.fennelin.onestart.http.response.BleAutoStateBean
import com.fennelin.onestart.http.response.CarBean
import com.fennelin.onestart.utils.AppLogUtil
import com.fennelin.onestart.utils.appGlobalScope
import com.fennelin.onestart.utils.isOnMainThread
import com.fennelin.onestart.utils.mmkv
import com.fennelin.onestart.utils.parcelable
import com.fennelin.onestart.utils.runOnMainThread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BleAutoStateManager {


    companion object {

        /**
         * Created on first access; the SYNCHRONIZED lazy mode keeps concurrent first callers on
         * one instance.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BleAutoStateManager() }

        /**
         * The instance property's getter already compiles to getInstance() for Java, so this
         * function is renamed to avoid a clashing JVM signature.
         */
        @JvmName("getSharedInstance") fun getInstance() = instance

        const val STATE_MANUAL: Int = 0 //手动
        const val STATE_AUTO: Int = 1 //自动
    }


    /**
     * Reads and writes go through the mmkv.parcelable delegate rather than a backing field, so
     * each assignment hands the new value to that delegate.
     */
    var mClassData: BleAutoData? by mmkv.parcelable<BleAutoData>()

    /**
     * Saves state for the home-selected car; nothing is saved when no car is selected.
     */
    fun changStatus(state: Int) {

        getCurrentState()
        saveOpenMode(state)

    }


    fun refreshData(carsList: List<CarBean>) {

        // carsList is iterated on an IO thread, so the caller should not mutate it while this
        // runs.
        appGlobalScope.launch(Dispatchers.IO) {

            AppLogUtil.i("BleAutoStateManager refreshData 主线程====" + isOnMainThread())

            val classData = BleAutoData()

            val list = ArrayList<BleAutoStateBean>()

            carsList.forEach {

                AppLogUtil.i("初始化蓝牙自动状态模式数据====${it.plateNumShed}, ${it.meid},  ${it.bleAutoState}")

                list.add(
                    BleAutoStateBean(
                        it.meid, it.bleAutoState ?: 0
                    )
                )
            }
            classData.data = list

            // The whole list is replaced, so a car absent from carsList loses its saved mode; the
            // lock is the same monitor that @Synchronized uses on saveOpenMode.
            synchronized(this@BleAutoStateManager) { mClassData = classData }

            // Listeners are notified on the main thread, keyed by the event class's name.
            runOnMainThread {
                val event = BleAutoStateChangedEvent()
                ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBus::class.java).postEvent(
                    BleAutoStateChangedEvent::class.java.name, event, 0L
                )
            }

        }

    }

    @Synchronized
    private fun saveOpenMode(state: Int) {
        // Returns without saving when no home car is selected.
        val currentMeid = (CarsInfoManager.instance.curHomeSelectedBean ?: return).meid

        if (mClassData == null) {
            val classData = BleAutoData()

            val list = ArrayList<BleAutoStateBean>()
            list.add(BleAutoStateBean(currentMeid, state))
            classData.data = list

            mClassData = classData

        } else {

            // 每次读取都会从 MMKV 解码出新对象，因此只读取一次并在修改后写回
            val classData = mClassData!!
            val dataIs = classData.data

            if ((dataIs != null)) {

                var isUpdated = false

                // Only the first entry with a matching meid is updated.
                for (e in dataIs) {
                    if (currentMeid == e.meid) {
                        e.state = state
                        isUpdated = true
                        break
                    }
                }

                // Example: with data [A:0], selected car B and state 1, the list becomes [A:0,
                // B:1].
                if (!isUpdated) dataIs.add(BleAutoStateBean(currentMeid, state))
                classData.data = dataIs
            } else {
                val list = ArrayList<BleAutoStateBean>()
                list.add(BleAutoStateBean(currentMeid, state))
                classData.data = list
            }
            // Assigning back through the delegated property is what hands the changed list to
            // storage.
            mClassData = classData
        }
    }


    fun getCurrentState(): Int {
        // Otherwise returns the state of the first entry whose meid matches the selected car, or
        // manual when none matches.
        if (mClassData == null) return STATE_MANUAL //默认蓝牙手动模式

        val currentMeid = (CarsInfoManager.instance.curHomeSelectedBean ?: return STATE_MANUAL).meid

        mClassData?.data?.let {
            it.forEach { e ->
                if (currentMeid == e.meid) {
                    return e.state
                }
            }
        }
        return STATE_MANUAL
    }
}
