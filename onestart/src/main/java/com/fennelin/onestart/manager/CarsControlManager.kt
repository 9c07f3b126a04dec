/*
 * Builds command strings for controlling the car that CarsInfoManager currently has selected.
 * getCarBleCommand returns "2:<seconds>:<pairKey>" for the verify action. For every other known
 * action it returns "1:<expire>:<text>", taken from that action's BleCmdInfo. getCarNetCommand
 * returns only the command's property name, and only if the command's class declares that field.
 * Apart from verify, every path needs a selected car with non-null carCmd and carType, and any
 * missing piece gives an empty string.
 */
package com.fennelin.onestart.manager

import com.fennelin.onestart.http.response.BleCmdInfo
import com.fennelin.onestart.utils.AppLogUtil

class CarsControlManager {
    companion object {
        /**
         * getCarBleCommand treats this value as the verify request. getCarNetCommand has no branch
         * for it, so its default argument falls to else and returns an empty string.
         */
        const val BLUETOOTH_VERIFY: Int = 1000
        const val ACTION_OPEN_POWER: Int = 1
        const val ACTION_CLOSE_POWER: Int = 2
        const val ACTION_OPEN_LOCK = 3
        const val ACTION_CLOSE_LOCK = 4
        const val ACTION_OPEN_WINDOW = 5
        const val ACTION_CLOSE_WINDOW = 6
        const val ACTION_OPEN_TRUNK = 7
        const val ACTION_OPEN_SEAT = 8
        const val ACTION_CAR_CALL = 99

        /**
         * Synchronized lazy singleton, built on the first getInstance call.
         */
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CarsControlManager() }

        fun getInstance(): CarsControlManager {
            return lazyInstance.value
        }
    }

    /**
     * 获取蓝牙控车指令，BLUETOOTH_VERIFY 时返回校验指令
     */
    fun getCarBleCommand(actionType: Int = BLUETOOTH_VERIFY, pairKey: String = ""): String {
        // Verification needs no selected car. The default empty pairKey still produces
        // "2:<seconds>:".
        if (actionType == BLUETOOTH_VERIFY) {
            return getVerifyCommand(pairKey)
        }
        // Any missing selection, command set or car type yields "" rather than a partial command.
        val info = CarsInfoManager.getInstance().curHomeSelectedBean ?: return ""
        val carCmd = info.carCmd ?: return ""
        val carType = info.carType ?: return ""
        val isTravel = (carType == 1)
        return when (actionType) {
            // The power commands are suppressed when carType is 1. All other actions ignore
            // carType.
            ACTION_OPEN_POWER -> if (isTravel) "" else getControlCommand(carCmd.oenPower)
            ACTION_CLOSE_POWER -> if (isTravel) "" else getControlCommand(carCmd.closePower)
            ACTION_OPEN_LOCK -> getControlCommand(carCmd.openLock)
            ACTION_CLOSE_LOCK -> getControlCommand(carCmd.closeLock)
            ACTION_CAR_CALL -> getControlCommand(carCmd.seekCar)
            ACTION_OPEN_WINDOW -> getControlCommand(carCmd.downWindow)
            ACTION_CLOSE_WINDOW -> getControlCommand(carCmd.upWindow)
            ACTION_OPEN_TRUNK -> getControlCommand(carCmd.openTrunk)
            ACTION_OPEN_SEAT -> getControlCommand(carCmd.openSeat)
            else -> ""
        }
    }

    fun getCarNetCommand(actionType: Int = BLUETOOTH_VERIFY): String {
        val info = CarsInfoManager.getInstance().curHomeSelectedBean ?: return ""
        val carCmd = info.carCmd ?: return ""
        val carType = info.carType ?: return ""
        val isTravel = (carType == 1)
        // Reflection on the runtime class of carCmd. declaredFields excludes inherited fields, so
        // only names declared on that class itself count.
        val keys = carCmd.javaClass.declaredFields.map { it.name }.toTypedArray()

        return when (actionType) {
            ACTION_OPEN_POWER -> if (isTravel) "" else getNetControlCommand(carCmd.oenPower, "oenPower", keys)
            ACTION_CLOSE_POWER -> if (isTravel) "" else getNetControlCommand(carCmd.closePower, "closePower", keys)
            ACTION_OPEN_LOCK -> getNetControlCommand(carCmd.openLock, "openLock", keys)
            ACTION_CLOSE_LOCK -> getNetControlCommand(carCmd.closeLock, "closeLock", keys)
            ACTION_CAR_CALL -> getNetControlCommand(carCmd.seekCar, "seekCar", keys)
            ACTION_OPEN_WINDOW -> getNetControlCommand(carCmd.downWindow, "downWindow", keys)
            ACTION_CLOSE_WINDOW -> getNetControlCommand(carCmd.upWindow, "upWindow", keys)
            ACTION_OPEN_TRUNK -> getNetControlCommand(carCmd.openTrunk, "openTrunk", keys)
            ACTION_OPEN_SEAT -> getNetControlCommand(carCmd.openSeat, "openSeat", keys)
            else -> ""
        }
    }

    private fun getControlCommand(cmdInfo: BleCmdInfo?): String {
        if (cmdInfo == null) return ""
        // For example, expire 300 and text "abc" give "1:300:abc".
        return ("1:" + cmdInfo.expire + ":" + cmdInfo.text)
    }

    private fun getNetControlCommand(cmdInfo: BleCmdInfo?, defaultText: String, hasKeys: Array<String>): String {
        if (cmdInfo == null) return ""
        AppLogUtil.i("属性名1111==" + hasKeys.contains(defaultText))
        // The result is the field name itself, such as "openLock", not the command content. It is
        // "" when that name is not a declared field.
        return if (hasKeys.contains(defaultText)) defaultText else ""
    }

    //前缀 1：控车 2：校验
    private fun getVerifyCommand(command: String): String {
        // Server-derived milliseconds are integer-divided to seconds. For example, 5678900 ms with
        // key "k" gives "2:5678:k".
        val millis: Long = ServerTimeManager.getServerTimeFromLocal()
        return "2:" + millis / 1000 + ":" + command
    }

}
