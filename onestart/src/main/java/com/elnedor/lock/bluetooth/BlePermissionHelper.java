/*
 * Checks, one step at a time, what a Bluetooth LE scan needs and asks the user for each missing
 * piece: location permission, location services switched on, the Android 12 Bluetooth scan and
 * connect permissions, and Bluetooth itself switched on. startRequestPermission calls
 * requestPermissions, which stops at the first unmet condition, tells the listener that step has
 * started and launches the matching permission request or settings screen. The host activity must
 * pass its onRequestPermissionsResult and onActivityResult calls on to this helper.
 * blePermissionStepEnd then reports the step's outcome and either checks the conditions again or
 * reports failure. Other public methods give one-shot checks, with or without prompting, and a
 * dialog that opens the app's settings page.
 */
package com.elnedor.lock.bluetooth;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;
import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
import static android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elnedor.lock.bluetooth.interfaces.IBTPermissionListener;

/**
 * 蓝牙相关-权限校验和开启 辅助类
 */
public class BlePermissionHelper {

    private final static String TAG = "BleManage_helper";

    /**
     * These request codes also serve as step ids in the listener's step callbacks, and the result
     * handlers tell steps apart by them, so they must stay distinct.
     */
    public final static int REQUEST_CODE_LOCATION_SETTINGS = 2;
    public final static int REQUEST_GPS_PERMISSIONS = 3;
    public final static int REQUEST_BLUETOOTH_PERMISSIONS = 4;
    public final static int OPEN_BLUETOOTH = 1;

    /**
     * mActivity and mDialog are set only by the Activity constructors, so methods that request
     * permissions, start activities or show the dialog need an instance built with an Activity.
     */
    private Context mContext;
    private Activity mActivity;

    private final BluetoothAdapter bluetoothAdapter;
    private final LocationManager locationManager;

    /**
     * Location counts as granted when either of these two is granted.
     */
    private final String[] gpsPermissions = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION};
    /**
     * Both of these must be granted, and they are checked only on Android 12 (S) and above.
     */
    private final String[] blPermissions = {BLUETOOTH_SCAN, BLUETOOTH_CONNECT};

    /**
     * Listener may be null, and every callback site checks for that.
     */
    private IBTPermissionListener listener;
    private AlertDialog mDialog;


    public BlePermissionHelper(Activity activity, IBTPermissionListener listener) {
        mActivity = activity;
        mContext = activity;
        this.listener = listener;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        // Builds the permission-failed dialog once, up front; its positive button opens this app's
        // settings page through jumpSetting.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("获取权限").setMessage("设置允许权限后才可以使用")
                .setPositiveButton("设置", (dialog, which) -> jumpSetting())
                .setNegativeButton("取消", null);
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Gives no listener and no dialog, so only the check methods that need just a Context fit this
     * instance.
     */
    public BlePermissionHelper(Context mContext) {
        this.mContext = mContext;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        locationManager = (LocationManager) this.mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public BlePermissionHelper(Activity activity) {
        this(activity, null);
    }

    /**
     * 跳转设置
     */
    public void jumpSetting() {
        // Opens the system details page for this package, then finishes the current activity.
        Intent intent = new Intent(ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
        intent.setData(uri);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    /**
     * 获取定位权限
     */
    public void requestGpsPermissions() {
        // Runtime permissions exist from Android 6 (M) on, so nothing is requested on older
        // releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isLocationPermission()) {
                Log.e(TAG, "request gps permission" + mActivity.getLocalClassName());
                ActivityCompat.requestPermissions(mActivity, gpsPermissions, REQUEST_GPS_PERMISSIONS);
            }
        }
    }

    /**
     * 获取蓝牙权限
     */
    public void requestBlePermissions(String tag) {
        // Below Android 12 these permissions are not requested at runtime, and isBlPermission
        // reports them as granted there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!isBlPermission()) {
                Log.e(TAG, "request bl requestBlePermissions() tag==" + tag);
                ActivityCompat.requestPermissions(mActivity, blPermissions, REQUEST_BLUETOOTH_PERMISSIONS);

            }
        }
    }

    public void startRequestPermission() {
        if (listener != null) {
            listener.onBlePermissionStart();
        }

        requestPermissions();
    }


    /**
     * Checks the conditions in a fixed order, acts only on the first that fails and then returns;
     * the flow resumes through blePermissionStepEnd. Example: location is granted but location
     * services are off, so step 2 is reported and location settings open. On return, if services
     * are now on, this method runs again, passes steps 1 and 2, and moves on to the Bluetooth
     * permissions.
     */
    private void requestPermissions() {
        // 1.是否授权 位置权限
        if (!isLocationPermission()) {
            if (listener != null) listener.onBlePermissionStepStart(REQUEST_GPS_PERMISSIONS);
            requestGpsPermissions();
            return;
        }

        // 2.是否开启定位
        if (!isEnableGps()) {
            if (listener != null) listener.onBlePermissionStepStart(REQUEST_CODE_LOCATION_SETTINGS);
            Intent enableLocationIntent = new Intent(ACTION_LOCATION_SOURCE_SETTINGS);
            mActivity.startActivityForResult(enableLocationIntent, REQUEST_CODE_LOCATION_SETTINGS);
            return;
        }

        // 3.是否授权 双蓝牙权限
        if (!isBlPermission()) {
            if (listener != null) listener.onBlePermissionStepStart(REQUEST_BLUETOOTH_PERMISSIONS);
            requestBlePermissions("checkNOpenBl");
            return;
        }

        // 4.是否开启蓝牙
        if (!isEnableBluetooth()) {
            // The enable-Bluetooth request needs BLUETOOTH_CONNECT from Android 12 on, so without
            // it this step fails right away.
            Intent localIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // On Android 12 and above, without BLUETOOTH_CONNECT this step reports failure instead
            // of starting the enable request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && ActivityCompat.checkSelfPermission(mActivity, BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {

                if (listener != null)
                    listener.onBlePermissionFailed("执行开启蓝牙时, 没有蓝牙权限");
                return;

            } else {
                if (listener != null)
                    listener.onBlePermissionStepStart(OPEN_BLUETOOTH);
                // onActivityResult decides this step's outcome by reading the adapter state again,
                // not from the result code.
                mActivity.startActivityForResult(localIntent, OPEN_BLUETOOTH);
            }
            return;
        }

        // Reached only when all four conditions already hold.
        if (listener != null)
            listener.onBlePermissionSuccess();
    }

    /**
     * 权限回调
     */
    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // grantResults is not read; the grant state is checked again, so granting just one of the
        // two location permissions counts as success.
        if (requestCode == REQUEST_GPS_PERMISSIONS) {
            boolean hasLocationPermission = isLocationPermission();
            Log.e(TAG, "onRequestPermissionsResult hasLocationPermission==" + hasLocationPermission);
            blePermissionStepEnd(REQUEST_GPS_PERMISSIONS, hasLocationPermission);

        } else if (requestCode == REQUEST_BLUETOOTH_PERMISSIONS) {
            blePermissionStepEnd(REQUEST_BLUETOOTH_PERMISSIONS, isBlPermission());
        }
    }

    /**
     * 显示权限失败弹框
     */
    public void showPermissionFailedDialog() {
        // The dialog is null for an instance built from a plain Context.
        if (mDialog == null) return;
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * 隐藏权限失败弹框
     */
    public void hidePermissionFailedDialog() {
        if (mDialog == null) return;
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 校验位置权限 + 开启定位
     */
    public boolean checkNOpenGps() {
        // Runs the two location steps without listener callbacks; false means a request or
        // settings screen was launched, and the caller must check again later.
        if (!isLocationPermission()) {
            requestGpsPermissions();
            return false;
        }

        if (!isEnableGps()) {
            Intent enableLocationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            mActivity.startActivityForResult(enableLocationIntent, REQUEST_CODE_LOCATION_SETTINGS);
            return false;
        }

        return true;
    }


    /**
     * 用于检查并开启蓝牙
     */
    public boolean checkNOpenBl() {
        // Runs the Bluetooth half in the same way: permissions first, then the enable request.
        if (!isBlPermission()) {
            requestBlePermissions("checkNOpenBl");
            return false;
        }

        if (!isEnableBluetooth()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            mActivity.startActivityForResult(enableBtIntent, OPEN_BLUETOOTH);
            return false;
        }
        return true;
    }

    /**
     * 校验 蓝牙权限
     */
    public boolean checkNOpenBl2() {
        // Checks or requests only the Bluetooth permissions, without touching the adapter.
        if (!isBlPermission()) {
            requestBlePermissions("checkNOpenBl2");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 返回是否满足搜索蓝牙, 不会请求权限
     */
    public boolean checkAllPermissionNoAction() {
        // Same order as requestPermissions, with no requests and no screens.
        if (!isLocationPermission()) return false;
        if (!isEnableGps()) return false;
        if (!isBlPermission()) return false;
        if (!isEnableBluetooth()) return false;
        return true;
    }

    /**
     * 返回是否满足搜索蓝牙, 不会请求权限
     */
    public boolean checkNOpenBlNoAction() {
        if (!isBlPermission()) return false;
        return isEnableBluetooth();
    }


    /**
     * 是否支持蓝牙
     */
    public boolean isSupportBLE() {
        //API版本等级小于18的设备，是不支持BLE的
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        }
        // Needs the BLE hardware feature, not just classic Bluetooth.
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     *  是否开启蓝牙
     */
    public boolean isEnableBluetooth() {
        // Without BLE support this returns false before the adapter is asked.
        if (!isSupportBLE()) return false;
        return bluetoothAdapter.isEnabled();
    }


    /**
     * 是否开启定位
     * GPS - network.
     */
    public boolean isEnableGps() {
        // Either provider being on counts as location services enabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * 是否授权位置权限
     */
    public boolean isLocationPermission() {
        int coarseLocationPermission = ContextCompat.checkSelfPermission(mContext, ACCESS_COARSE_LOCATION);
        int fineLocationPermission = ContextCompat.checkSelfPermission(mContext, ACCESS_FINE_LOCATION);
        return coarseLocationPermission == PackageManager.PERMISSION_GRANTED ||
                fineLocationPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 是否授权 双蓝牙权限
     */
    public boolean isBlPermission() {
        // Below Android 12 this reports true, so the Bluetooth permission step always passes
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            int bluetoothConnectPermission = ContextCompat.checkSelfPermission(mContext, BLUETOOTH_CONNECT);
            int bluetoothScanPermission = ContextCompat.checkSelfPermission(mContext, BLUETOOTH_SCAN);
            return bluetoothConnectPermission == PackageManager.PERMISSION_GRANTED &&
                    bluetoothScanPermission == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    /**
     * 显示 权限失败弹框
     * @param requestCode 请求码
     * @param grantResults 授权结果
     * @return true 表示权限申请成功
     */
    public boolean showSetPermissionDialogIfDeny(int requestCode, int[] grantResults) {
        // Returns true only when every permission of the given request is granted or may still be
        // asked for again.
        boolean success = false;
        String[] permissions = null;

        if (requestCode == REQUEST_GPS_PERMISSIONS) {
            boolean hasLocationPermission = isLocationPermission();
            Log.e(TAG, "showSetPermissionDialogIfDeny hasLocationPermission==" + hasLocationPermission);
            // Once location is granted, this starts the Bluetooth permission request and returns
            // false instead of judging the location result.
            if (hasLocationPermission) {
                requestBlePermissions("showSetPermissionDialogIfDeny");
                return false;
            }
            permissions = gpsPermissions;

        } else if (requestCode == REQUEST_BLUETOOTH_PERMISSIONS) {
            permissions = blPermissions;
        }

        // Any other request code returns false without showing anything.
        if (permissions == null) return success;

        // This value is used only in the log line below.
        int result = -100;
        if (grantResults.length > 0) {
            result = grantResults[0];
        }
        int len = permissions.length;
        // A permission passes when it is granted or when the system would still show a rationale
        // for it. The first permission that fails opens the settings dialog and returns false.
        // Example: coarse location denied with no rationale allowed, so the dialog shows and false
        // is returned.
        for (int j = 0; j < len; j++) {

            String per = permissions[j];
            success = false;

            Log.e(TAG, "show dialog permission == " + per + "," + result + "," + PackageManager.PERMISSION_DENIED);
            boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(mActivity, per);
            int permissionCheck = ContextCompat.checkSelfPermission(mActivity, per);
            boolean isGrant = permissionCheck == PackageManager.PERMISSION_GRANTED;
            if (showRequestPermission || isGrant) {
                success = true;
            } else {
                Log.e(TAG, "show dialog last----" + per);
                // mDialog is assumed non-null here, which holds only for an Activity-built
                // instance.
                if (!mDialog.isShowing()) {
                    mDialog.show();
                }
                return success;
            }
        }
        return true;
    }

    /**
     * 权限授权
     */
    public void requestPermission(String p, int request) {
        // Asks only when the permission is missing; the result comes back through the host
        // activity with the given request code.
        if (ContextCompat.checkSelfPermission(mContext, p) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, new String[]{p}, request);
        }
    }

    /**
     * 处理定位设置 / 开启蓝牙页面的返回结果
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 返回数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not read; the outcome is taken from the current location and
        // adapter state.
        if (requestCode == REQUEST_CODE_LOCATION_SETTINGS) {
            blePermissionStepEnd(REQUEST_CODE_LOCATION_SETTINGS, isEnableGps());
        }
        if (requestCode == OPEN_BLUETOOTH) {
            blePermissionStepEnd(OPEN_BLUETOOTH, isEnableBluetooth());
        }
    }

    /**
     * 单步结束: 成功则继续下一步, 失败则通知监听
     * @param step 步骤(请求码)
     * @param isSuccess 是否成功
     */
    private void blePermissionStepEnd(int step, boolean isSuccess) {
        // The listener sees the step's end first. Then OPEN_BLUETOOTH, as the last step, reports
        // overall success, while any other successful step runs requestPermissions again from the
        // first check.
        if (listener != null)
            listener.onBlePermissionStepEnd(step, isSuccess);

        if (isSuccess) {
            if (step == OPEN_BLUETOOTH) {
                if (listener != null)
                    listener.onBlePermissionSuccess();
            } else {
                requestPermissions();
            }
        } else {
            if (listener != null)
                listener.onBlePermissionFailed("授权失败");
        }
    }
}
