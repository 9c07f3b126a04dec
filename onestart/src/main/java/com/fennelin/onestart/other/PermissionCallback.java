/*
 * Default denial handling for permission requests. A normal denial only shows a toast. A permanent
 * denial also opens the settings page for those permissions from the top tracked activity, and
 * that step is skipped when no activity is tracked.
 */
package com.fennelin.onestart.other;

import android.app.Activity;

import com.fennelin.onestart.manager.ActivityManager;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.Toaster;

import java.util.List;

/**
 * 权限申请回调，被拒绝时提示，永久拒绝时跳到设置页
 */
public abstract class PermissionCallback implements OnPermissionCallback {

    @Override
    public void onDenied(List<String> permissions, boolean never) {
        if (!never) {
            Toaster.show("授权失败，请正确授予权限");
            return;
        }
        Toaster.show("授权被永久拒绝，请手动授予权限");
        Activity activity = ActivityManager.Companion.getInstance().getTopActivity();
        if (activity != null) {
            XXPermissions.startPermissionActivity(activity, permissions);
        }
    }
}
