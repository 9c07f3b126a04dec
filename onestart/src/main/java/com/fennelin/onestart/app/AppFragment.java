/*
 * Base fragment that delays view and data setup until its first onResume and reports every later
 * resume separately. Dialog and toast calls are forwarded to the host activity and are dropped
 * while the fragment is detached. The fragment is also a default HTTP listener: it shows the
 * loading dialog on start, toasts the error message on failure and hides the dialog at the end.
 * Tasks are posted to a main-thread handler, and all of them are removed when the view is
 * destroyed.
 */
package com.fennelin.onestart.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;

import com.hjq.base.action.ClickAction;
import com.hjq.http.listener.OnHttpListener;

import okhttp3.Call;

/**
 * Fragment 业务基类：首次显示时初始化（initView、initData），对话框和 Toast 交给所在的 AppActivity
 */
public abstract class AppFragment<A extends AppActivity> extends Fragment
        implements ClickAction, OnHttpListener<Object> {

    /**
     * Bound to the main looper, so posted runnables run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private A activity;
    private View rootView;
    private Bundle savedState;
    /** 是否已经初始化（第一次 onResume 之后） */
    private boolean loading;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // At runtime the cast is checked only against AppActivity, the bound of A. A host of
        // another AppActivity type fails later, where members of A are used.
        activity = (A) requireActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the dialog and toast helpers do nothing while the fragment is detached.
        activity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset so that a view recreated from the back stack runs initView and initData again on
        // its next resume.
        loading = false;
        // A layout id of 0 or less inflates nothing and returns null, because rootView starts as
        // null and onDestroyView clears it.
        if (getLayoutId() > 0) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept for initView(Bundle), which runs later in onResume and not here.
        savedState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume after a view is created runs setup. For example, resume, pause,
        // resume calls initView and initData once, then onFragmentResume(true), then
        // onFragmentResume(false).
        if (!loading) {
            loading = true;
            initView(savedState);
            initData();
            onFragmentResume(true);
            return;
        }
        onFragmentResume(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loading = false;
        rootView = null;
        // Drops pending posts, such as a delayed hideDialog, so they do not run after the view is
        // gone.
        handler.removeCallbacksAndMessages(null);
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initView();

    /**
     * 需要 savedInstanceState 的子类（地图）重写
     */
    protected void initView(Bundle savedInstanceState) {
        initView();
    }

    protected abstract void initData();

    /**
     * 每次可见时回调，first 为第一次
     */
    protected void onFragmentResume(boolean first) {
    }

    public boolean isLoading() {
        return loading;
    }

    public A getAttachActivity() {
        return activity;
    }

    public boolean isVisibleToUser() {
        return isAdded() && !isHidden() && isResumed();
    }

    @Override
    public <V extends View> V findViewById(int id) {
        // Searches only this fragment's own layout. It returns null before onCreateView and after
        // onDestroyView.
        return rootView == null ? null : rootView.findViewById(id);
    }

    public void startActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(getContext(), clazz));
    }

    public int getInt(String name) {
        Bundle arguments = getArguments();
        // No arguments and a missing key both give 0.
        return arguments == null ? 0 : arguments.getInt(name);
    }

    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return handler.postDelayed(runnable, delayMillis);
    }

    /* 对话框和 Toast */

    public void showDialog() {
        if (activity != null) {
            activity.showDialog();
        }
    }

    public void showDialog(String msg) {
        if (activity != null) {
            activity.showDialog(msg);
        }
    }

    public void hideDialog() {
        if (activity != null) {
            activity.hideDialog();
        }
    }

    /**
     * 稍后隐藏，避免加载框一闪而过
     */
    public void hideDialogDelay() {
        // Posted on the fragment's handler, so the hide is dropped if the view is destroyed within
        // the 300 ms.
        postDelayed(this::hideDialog, 300);
    }

    public void toast(CharSequence text) {
        if (activity != null) {
            activity.toast(text);
        }
    }

    public void toastStyle(String msg) {
        if (activity != null) {
            activity.toastStyle(msg);
        }
    }

    /* 请求回调 */

    @Override
    public void onStart(Call call) {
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
