/*
 * Runs a Bluetooth readiness chain one step at a time: each call to requestPermissions finds the
 * first unmet condition, starts a dialog, a permission request or a system screen for it, and
 * returns. The step's outcome comes back through a lambda, through onRequestPermissionsResult or
 * through onActivityResult, and all three end in blePermissionStepEnd. That method reports to the
 * listener and, on success, re-enters requestPermissions so the next unmet step starts. The host
 * activity must forward its onActivityResult calls, or the location-settings and enable-Bluetooth
 * steps never resume the chain.
 */
package com.fennelin.onestart.helper

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Context.LOCATION_SERVICE
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.hjq.base.BaseDialog
import com.hjq.permissions.XXPermissions
import com.hjq.toast.Toaster
import com.fennelin.onestart.R
import com.fennelin.onestart.other.PermissionCallback
import com.fennelin.onestart.ui.dialog.MessageDialog
import com.elnedor.lock.bluetooth.interfaces.IBTPermissionListener

/**
 * Walks the user through location permission, the location service, Bluetooth permission and
 * turning Bluetooth on, in that order. The Context-only constructor takes an Activity context as
 * mActivity and builds no failure dialog; given any other context, every method that dereferences
 * mActivity!! throws.
 */
class AppBlePermissionHelper {
    /**
     * Stays null when the Context-only constructor gets a non-Activity context.
     */
    private var mActivity: Activity? = null
    private var mContext: Context
    /**
     * Set only by the Activity constructor, so with the Context constructor every listener call
     * below is skipped.
     */
    private var listener: IBTPermissionListener? = null
    private val bluetoothAdapter: BluetoothAdapter
    private val locationManager: LocationManager
    /**
     * Built only by the Activity constructor; the show and hide methods do nothing while it is
     * null.
     */
    private var mDialog: AlertDialog? = null

    /**
     * 使用这个时 必须要实现requestPermission的相关方法来触发, 及onRequestPermissionsResult等方法
     * 若未触发 相关回调为不会触发 会导致授权失败
     *
     * @param context
     */
    constructor(context: Context) {
        this.mContext = context
        // The safe cast leaves mActivity null instead of throwing when the context is not an
        // Activity.
        this.mActivity = context as? Activity
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        locationManager = mContext.getSystemService(LOCATION_SERVICE) as LocationManager
    }

    /**
     * 使用这个时 不需要 requestPermission的相关方法 只需要 调用 startRequestPermission 方法即可完成授权
     *
     * @param mActivity
     */
    @JvmOverloads
    constructor(mActivity: Activity, mListener: IBTPermissionListener? = null) {
        this.mActivity = mActivity
        mContext = mActivity
        this.listener = mListener
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        locationManager = mContext.getSystemService(LOCATION_SERVICE) as LocationManager
        // The positive button goes through jumpSetting, so choosing it also finishes the activity.
        this.mDialog = AlertDialog.Builder(mContext)
            .setTitle("获取权限")
            .setMessage("设置允许权限后才可以使用")
            .setPositiveButton("设置") { dialogInterface: DialogInterface?, i: Int -> jumpSetting() }
            .setNegativeButton("取消", null).create()
        this.mDialog!!.setCanceledOnTouchOutside(true)
    }


    /**
     * jump setting
     */
    fun jumpSetting() {
        val intent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS)
        // Opens this app's system settings page and finishes the activity. Calling it without an
        // activity throws.
        intent.data = Uri.fromParts("package", mActivity!!.packageName, null)
        mActivity!!.startActivity(intent)
        mActivity!!.finish()
    }


    /**
     * 获取GPS权限
     *
     * @param callback 权限请求回调
     */
    private fun requestGpsPermissions(callback: (Boolean) -> Unit) {
        // Returns at once without a dialog when the check passes, so the caller's lambda runs
        // synchronously in that case.
        if (XXPermissions.isGranted(mActivity!!, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            callback(true)
            return
        }
        // The dialog cannot be cancelled, so it closes only through its two buttons. Confirm hands
        // off to XXPermissions, and cancel reports false right away.
        MessageDialog.Builder(mActivity!!)
            .setMessage("当前蓝牙连接需要获取您的位置信息")
            .setConfirm(R.string.common_web_location_permission_allow)
            .setCancel(R.string.common_web_location_permission_reject)
            .setCancelable(false)
            .setAutoDismiss(true)
            .setListener(object : MessageDialog.OnListener {

                override fun onConfirm(dialog: BaseDialog?) {
                    XXPermissions.with(mActivity!!)
                        .permission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                        .permission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        .request(object : PermissionCallback() {
                            // If the user grants coarse but denies fine location, all is false and
                            // false is passed on. requestPermissions ignores that value, re-reads
                            // isLocationPermission, finds coarse enough, and still moves on.
                            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                                if (all) {
                                    callback(true)
                                } else {
                                    callback(false)
                                    Toaster.show("权限未全部同意, 请授予相关权限")
                                }
                            }
                        })
                }

                override fun onCancel(dialog: BaseDialog?) {
                    callback(false)
                    Toaster.show("权限申请取消")
                }
            })
            .show()

    }

    /**
     * 获取连接蓝牙权限
     *
     * @param callback 权限请求回调
     */
    private fun requestBlePermissions(callback: (Boolean) -> Unit) {
        if (XXPermissions.isGranted(mActivity!!, android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_SCAN)) {
            callback(true)
            return
        }
        MessageDialog.Builder(mActivity!!)
            .setMessage("当前蓝牙连接需要获取您的蓝牙权限")
            .setConfirm(R.string.common_web_location_permission_allow)
            .setCancel(R.string.common_web_location_permission_reject)
            .setCancelable(false)
            .setAutoDismiss(true)
            .setListener(object : MessageDialog.OnListener {

                override fun onConfirm(dialog: BaseDialog?) {
                    // Requests the two location permissions along with the Bluetooth pair, so all
                    // is true only when all four are granted.
                    XXPermissions.with(mActivity!!)
                        .permission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                        .permission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        .permission(android.Manifest.permission.BLUETOOTH_CONNECT)
                        .permission(android.Manifest.permission.BLUETOOTH_SCAN)
                        .request(object : PermissionCallback() {
                            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                                if (all) {
                                    callback(true)
                                } else {
                                    callback(false)
                                    Toaster.show("权限未全部同意, 请授予相关权限")
                                }
                            }
                        })
                }

                override fun onCancel(dialog: BaseDialog?) {
                    callback(false)
                    Toaster.show("权限申请取消")
                }
            })
            .show()
    }

    /**
     * 此方法是在类 使用的时候调用 实现相关回调
     */
    fun startRequestPermission() {
        // Sends the start notice before any step, even when every condition already holds and
        // success follows at once.
        listener?.onBlePermissionStart()
        requestPermissions()
    }

    /**
     * 进行权限授权流程
     */
    private fun requestPermissions() {
        // Each branch returns after starting its step. The chain continues only when
        // blePermissionStepEnd calls this method again.
        if (!isLocationPermission) {
            listener?.onBlePermissionStepStart(REQUEST_GPS_PERMISSIONS)
            // The Boolean passed to the lambda is ignored; success is judged by re-reading the
            // live permission state.
            requestGpsPermissions {
                val hasLocationPermission = isLocationPermission
                Log.e(TAG, "onRequestPermissionsResult hasLocationPermission==$hasLocationPermission")
                blePermissionStepEnd(REQUEST_GPS_PERMISSIONS, hasLocationPermission)
            }
            return
        }

        if (!isEnableGps) {
            listener?.onBlePermissionStepStart(REQUEST_CODE_LOCATION_SETTINGS)
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            // The result arrives in the host's onActivityResult with code 2001 and must be passed
            // to onActivityResult here.
            mActivity!!.startActivityForResult(intent, REQUEST_CODE_LOCATION_SETTINGS)
            return
        }

        if (!isBlPermission) {
            listener?.onBlePermissionStepStart(REQUEST_BLUETOOTH_PERMISSIONS)
            requestBlePermissions {
                val blPermission = isBlPermission
                blePermissionStepEnd(REQUEST_BLUETOOTH_PERMISSIONS, blPermission)
            }
            return
        }

        if (!isEnableBluetooth) {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            // On API 31 and above without BLUETOOTH_CONNECT, the chain stops with a failure. No
            // step-start is sent for OPEN_BLUETOOTH in that case.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(mActivity!!, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                listener?.onBlePermissionFailed("执行开启蓝牙时, 没有蓝牙权限")
                return
            }
            listener?.onBlePermissionStepStart(OPEN_BLUETOOTH)
            mActivity!!.startActivityForResult(enableBtIntent, OPEN_BLUETOOTH)
            return
        }

        // Reached only when all four checks pass without any request being made.
        listener?.onBlePermissionSuccess()
    }

    /**
     * Used on the path where the caller requested permissions through requestPermission.
     * grantResults is ignored and the permission state is re-read instead. Codes other than the
     * two listed are dropped.
     */
    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_GPS_PERMISSIONS -> {
                val hasLocationPermission = isLocationPermission
                Log.e(TAG, "onRequestPermissionsResult hasLocationPermission==$hasLocationPermission")
                blePermissionStepEnd(REQUEST_GPS_PERMISSIONS, hasLocationPermission)
            }

            REQUEST_BLUETOOTH_PERMISSIONS -> {
                val blPermission = isBlPermission
                blePermissionStepEnd(REQUEST_BLUETOOTH_PERMISSIONS, blPermission)
            }
        }
    }


    /**
     * 显示权限获取失败的弹窗
     */
    fun showPermissionFailedDialog() {
        // Showing an already visible dialog is skipped, so repeated failures do not stack it.
        if (this.mDialog == null) return
        if (!this.mDialog!!.isShowing) {
            this.mDialog!!.show()
        }
    }

    /**
     * 隐藏权限获取失败的弹窗
     */
    fun hidePermissionFailedDialog() {
        if (this.mDialog == null) return
        if (this.mDialog!!.isShowing) {
            this.mDialog!!.dismiss()
        }
    }

    /**
     * 检测是否获取播权限和开启了蓝牙 但是没有操作的回调
     *
     * @return
     */
    fun checkAllPermissionNoAction(): Boolean {
        // Applies the same four checks in the same order as requestPermissions, but shows no UI
        // and sends no listener calls.
        if (!isLocationPermission) return false
        if (!isEnableGps) return false
        if (!isBlPermission) return false
        if (!isEnableBluetooth) return false
        return true
    }

    /**
     * 检测是否获取了蓝牙权限和开启了蓝牙 但是没有操作的回调
     */
    fun checkNOpenBlNoAction(): Boolean {
        // Skips the location checks. On API levels below 31 this reduces to whether Bluetooth is
        // on.
        if (!isBlPermission) return false
        if (!isEnableBluetooth) return false
        return true
    }

    /**
     * 检查设备是否有蓝牙功能
     */
    val isSupportBLE: Boolean
        get() {
            // Below API 18 the device is reported as lacking BLE without querying the package
            // manager.
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                false
            } else mContext.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
        }

    /**
     * 研究蓝牙是否开启
     */
    val isEnableBluetooth: Boolean
        get() {
            // A device without the BLE feature reads as disabled even when its adapter is on.
            if (!isSupportBLE) return false
            return bluetoothAdapter.isEnabled
        }

    /**
     * 检查gps是否开启
     */
    val isEnableGps: Boolean
        get() {
            // Either provider counts as on, so network-only location is enough to pass the
            // settings step.
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }

    /**
     * 检测是否已经获取获取位置权限
     */
    val isLocationPermission: Boolean
        get() {
            // Coarse location alone is enough; fine is checked only when coarse is missing.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                return true
            }
            return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        }

    /**
     * 检测搜索蓝牙权限静态判断
     */
    val isBlPermission: Boolean
        get() {
            // Pre-Android 12 passes unconditionally, so the Bluetooth-permission step never starts
            // on those versions.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {// Android 12以下不需要这个权限
                return true
            }
            return ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
        }

    /**
     * 获取权限
     *
     * @param permission  权限
     * @param requestCode 请求码
     */
    fun requestPermission(permission: String, requestCode: Int) {
        // If the permission is already granted, nothing is requested and
        // onRequestPermissionsResult is never called, so the chain does not advance from here.
        if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity!!, arrayOf(permission), requestCode)
        }
    }

    /**
     * resultCode and data are ignored and the live state is re-read. A user who turns location on
     * and then presses back still passes the step.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_LOCATION_SETTINGS) {
            blePermissionStepEnd(REQUEST_CODE_LOCATION_SETTINGS, isEnableGps)
        }

        if (requestCode == OPEN_BLUETOOTH) {
            blePermissionStepEnd(OPEN_BLUETOOTH, isEnableBluetooth)
        }
    }

    /**
     * 步骤结束
     *
     * @param stepCode
     * @param isEnable
     */
    private fun blePermissionStepEnd(stepCode: Int, isEnable: Boolean) {
        // The step-end notice always comes before the success or failure notice.
        listener?.onBlePermissionStepEnd(stepCode, isEnable)
        if (isEnable) {
            // OPEN_BLUETOOTH is the last step, so success is reported directly instead of running
            // the chain again.
            if (stepCode == OPEN_BLUETOOTH) {
                listener?.onBlePermissionSuccess()
            } else {
                requestPermissions()
            }
        } else {
            // Any failed step ends the chain with the same message. Nothing retries, so the caller
            // has to call startRequestPermission again.
            listener?.onBlePermissionFailed("授权失败")
        }
    }

    /**
     * The request codes also serve as the step ids passed to onBlePermissionStepStart and
     * onBlePermissionStepEnd.
     */
    companion object {
        private const val TAG = "BleManage_helper"
        const val REQUEST_CODE_LOCATION_SETTINGS: Int = 2001
        const val REQUEST_GPS_PERMISSIONS: Int = 3001
        const val REQUEST_BLUETOOTH_PERMISSIONS: Int = 4001
        const val OPEN_BLUETOOTH: Int = 1001
    }

}
