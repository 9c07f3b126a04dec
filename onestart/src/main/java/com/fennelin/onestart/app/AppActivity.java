/*
 * Base screen class that runs a fixed setup in onCreate: the page-data check, then layout, views
 * and data. It also wires in the title bar, the immersive status bar, a counted loading dialog,
 * toasts, intent-extra readers, BLE permission requests and default HTTP callbacks. The HTTP
 * callbacks share the dialog counter, so onStart shows the dialog and onEnd closes it only when no
 * other show is pending. A main-thread handler carries delayed tasks and is emptied on destroy.
 * onPageRelease runs once, whichever of finish and onDestroy comes first.
 */
package com.fennelin.onestart.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.elnedor.lock.bluetooth.BlePermissionHelper;
import com.elnedor.lock.bluetooth.interfaces.IBTPermissionListener;
import com.fennelin.onestart.R;
import com.fennelin.onestart.action.TitleBarAction;
import com.fennelin.onestart.ui.dialog.WaitDialog;
import com.fennelin.onestart.utils.AppLogUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.ClickAction;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.toast.Toaster;

import java.io.Serializable;

import okhttp3.Call;

/**
 * Activity 业务基类：布局模板、标题栏、状态栏、加载对话框、Toast、页面参数、BLE 权限和默认的请求回调
 */
public abstract class AppActivity extends AppCompatActivity
        implements ClickAction, TitleBarAction, OnHttpListener<Object> {

    /**
     * Bound to the main looper and used by postDelayed; onDestroy empties it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private TitleBar titleBar;
    /**
     * Created on first use by getStatusBarConfig and reused afterwards.
     */
    private ImmersionBar immersionBar;

    /** 加载对话框 */
    private WaitDialog.Builder dialogBuilder;
    /**
     * Created once from dialogBuilder and reused for every later show.
     */
    private BaseDialog dialog;
    /** 对话框显示次数，与隐藏次数抵消为 0 时才关闭 */
    private int dialogCount;

    /** onPageRelease 只回调一次 */
    private boolean pageReleased;

    private BlePermissionHelper blePermissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 页面数据不对时子类会自己 finish
        if (interceptPageData()) {
            // super.onCreate has already run, so returning here leaves the screen without layout,
            // views or data setup.
            return;
        }
        // Layout comes first so initView can find the views, and the title bar has already been
        // set up.
        initLayout();
        initView();
        initData();
    }

    /**
     * 读取页面参数，返回 true 表示拦截（页面已关闭）
     */
    protected boolean interceptPageData() {
        return false;
    }

    protected void initLayout() {
        // A layout id of 0 or less skips setContentView and leaves the content to the subclass.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        }
        TitleBar bar = getTitleBar();
        if (bar != null) {
            bar.setOnTitleBarListener(this);
        }
        if (isStatusBarEnabled()) {
            getStatusBarConfig().init();
            if (bar != null) {
                ImmersionBar.setTitleBar(this, bar);
            }
        }
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    /**
     * 页面关闭或销毁时回调一次
     */
    protected void onPageRelease() {
    }

    private void releasePage() {
        if (pageReleased) {
            return;
        }
        // The flag is set before the callback, so a finish called from inside onPageRelease does
        // not call it again. A finish followed by onDestroy still gives one call.
        pageReleased = true;
        onPageRelease();
    }

    @Override
    public void finish() {
        releasePage();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        releasePage();
        // A null token removes every pending task and message, so nothing posted through
        // postDelayed runs after destroy.
        handler.removeCallbacksAndMessages(null);
        // A showing dialog is dismissed before the window goes, which avoids a leaked window; the
        // reference is then dropped.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        super.onDestroy();
    }

    public Context getContext() {
        return this;
    }

    /* 状态栏 */

    public boolean isStatusBarEnabled() {
        return true;
    }

    public boolean isStatusBarDarkFont() {
        return true;
    }

    public ImmersionBar getStatusBarConfig() {
        if (immersionBar == null) {
            immersionBar = createStatusBarConfig();
        }
        return immersionBar;
    }

    protected ImmersionBar createStatusBarConfig() {
        return ImmersionBar.with(this)
                .statusBarDarkFont(isStatusBarDarkFont())
                .navigationBarColor(R.color.white)
                .autoDarkModeEnable(true, 0.2f);
    }

    /* 标题栏 */

    @Override
    public TitleBar getTitleBar() {
        // Only a found bar is cached. While it is null, each call searches the content view again,
        // so a call made before setContentView does not block a later lookup.
        if (titleBar == null) {
            titleBar = obtainTitleBar((ViewGroup) findViewById(android.R.id.content));
        }
        return titleBar;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Sets the Activity's own title and, when a bar exists, the bar's text.
        super.setTitle(title);
        if (getTitleBar() != null) {
            getTitleBar().setTitle(title);
        }
    }

    @Override
    public void onLeftClick(TitleBar titleBar) {
        // The bar's left item acts as the back key.
        onBackPressed();
    }

    /* 加载对话框 */

    public boolean isShowDialog() {
        return dialog != null && dialog.isShowing();
    }

    public void showDialog() {
        showDialog("加载中...");
    }

    public void showDialog(String msg) {
        showDialog(msg, "");
    }

    /**
     * @param from 调用处，只用于日志
     */
    public void showDialog(String msg, String from) {
        // No dialog is shown once the screen is finishing or destroyed, and the counter is left
        // unchanged.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        AppLogUtil.i("showDialog from==" + from);
        // Each show adds one and each hide takes one, and the dialog closes only at zero. If two
        // requests start, the count is 2; when the first ends it is 1 and the dialog stays; when
        // the second ends it is 0 and the dialog closes.
        dialogCount++;
        if (dialogBuilder == null) {
            dialogBuilder = new WaitDialog.Builder(this);
        }
        dialogBuilder.setMessage(msg);
        if (dialog == null) {
            dialog = dialogBuilder.create();
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void hideDialog() {
        hideDialog("");
    }

    public void hideDialog(String from) {
        AppLogUtil.i("hideDialog from==" + from);
        // Extra hides stop at zero instead of going negative, so a later show still needs only one
        // hide.
        if (dialogCount > 0) {
            dialogCount--;
        }
        if (dialogCount != 0 || dialog == null || !dialog.isShowing()) {
            return;
        }
        dialog.dismiss();
    }

    public void refreshDialogMessage(String msg) {
        refreshDialogMessage(msg, "");
    }

    public void refreshDialogMessage(String msg, String from) {
        if (!isShowDialog()) {
            // A refresh that has to show the dialog also counts as a show, so it needs a matching
            // hide.
            showDialog(msg, from);
            return;
        }
        // When the dialog is already showing, only the builder's message changes and the counter
        // is left alone.
        dialogBuilder.setMessage(msg);
    }

    /* Toast */

    public void toast(CharSequence text) {
        Toaster.show(text);
    }

    public void toast(@StringRes int id) {
        Toaster.show(id);
    }

    public void toast(Object object) {
        Toaster.show(object);
    }

    /**
     * 醒目的提示，空文字不提示
     */
    public void toastStyle(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Toaster.show(msg);
    }

    /* 页面跳转 */

    public void startActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(this, clazz));
    }

    public void openActivity(Class<? extends Activity> clazz) {
        startActivity(clazz);
    }

    public void startActivityNoAnim(Class<? extends Activity> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        // Zero for both animations turns off the transition for this start.
        overridePendingTransition(0, 0);
    }

    /* 页面参数 */

    public String getString(String name) {
        // Overloads Context.getString(int) by parameter type; returns null when the extra is
        // absent.
        return getIntent().getStringExtra(name);
    }

    public int getInt(String name) {
        return getInt(name, 0);
    }

    public int getInt(String name, int defaultValue) {
        return getIntent().getIntExtra(name, defaultValue);
    }

    public boolean getBoolean(String name) {
        return getBoolean(name, false);
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        return getIntent().getBooleanExtra(name, defaultValue);
    }

    @SuppressWarnings("deprecation")
    public <P extends Parcelable> P getParcelable(String name) {
        return getIntent().getParcelableExtra(name);
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    public <S extends Serializable> S getSerializable(String name) {
        // The cast is unchecked, so a wrong target type fails with ClassCastException where the
        // caller stores the result.
        return (S) getIntent().getSerializableExtra(name);
    }

    /* 主线程任务，页面销毁时移除 */

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return handler.postDelayed(runnable, delayMillis);
    }

    public void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /* BLE 权限：定位权限、定位开关、蓝牙权限、蓝牙开关依次检查 */

    public void startRequestBlePermissions() {
        // The helper and its listener are made on the first call and reused, so later calls
        // restart the same helper. Only two callbacks act: success calls
        // onRequestBlePermissionsSuccess, and failure shows the message as a toast.
        if (blePermissionHelper == null) {
            blePermissionHelper = new BlePermissionHelper(this, new IBTPermissionListener() {
                @Override
                public void onBlePermissionStart() {
                }

                @Override
                public void onBlePermissionStepStart(int step) {
                }

                @Override
                public void onBlePermissionStepEnd(int step, boolean isEnable) {
                }

                @Override
                public void onBlePermissionSuccess() {
                    onRequestBlePermissionsSuccess();
                }

                @Override
                public void onBlePermissionFailed(String msg) {
                    toast(msg);
                }
            });
        }
        blePermissionHelper.startRequestPermission();
    }

    /**
     * BLE 权限都已具备
     */
    public void onRequestBlePermissionsSuccess() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results reach the helper only after a BLE request was started on this screen; otherwise
        // they go only to super.
        if (blePermissionHelper != null) {
            blePermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
        }
    }

    /* 请求回调：开始时显示加载框，结束时隐藏，失败时提示 */

    @Override
    public void onStart(Call call) {
        // Paired with onEnd through the dialog counter, so overlapping requests keep one dialog up
        // until the last one ends.
        showDialog();
    }

    @Override
    public void onSucceed(Object result) {
    }

    @Override
    public void onFail(Exception e) {
        toast(e.getMessage());
    }

    @Override
    public void onEnd(Call call) {
        hideDialog();
    }
}
