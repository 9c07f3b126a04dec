/*
 * Base for dialog fragments whose subclass supplies the layout and window setup: init runs in
 * onCreate, getLayoutId and initView run in onCreateView, and settingWindow runs in every onStart.
 * The window gets a transparent background. A counted wait dialog appears after a short delay and
 * closes once every showLoadingDialog call has been matched by hideLoadingDialog. As an
 * OnHttpListener the fragment can receive HTTP callbacks and shows failures as a toast.
 */
package com.fennelin.onestart.app

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.hjq.base.BaseDialog
import com.hjq.base.action.ClickAction
import com.hjq.http.EasyUtils
import com.hjq.http.listener.OnHttpListener
import com.hjq.toast.Toaster
import com.fennelin.onestart.ui.dialog.WaitDialog
import com.fennelin.onestart.utils.AppLogUtil

import okhttp3.Call

abstract class BaseDialogFragment : DialogFragment(), ClickAction, OnHttpListener<Any?> {
    /** 是否已经销毁 */
    private var isDestroy = false

    /** 当前加载进度条个数  */
    private var loadingDialogCount = 0
    /** 加载对话框最终的界面  */
    private var loadingDialog: BaseDialog? = null

    /**
     * Kept by onCreateView so findViewById can search it; null before inflation.
     */
    private var contentView: View? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The window background is set here because DialogFragment has normally built the dialog
        // before the view is inflated; the null checks in setWindowBackground skip this step
        // otherwise.
        val contentView = inflater.inflate(getLayoutId(), container)
        setWindowBackground()
        this.contentView = contentView
        initView(contentView)
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super<DialogFragment>.onStart()
        // Runs after super has shown the dialog, so settingWindow reapplies the subclass window
        // settings on every start; it is skipped when there is no dialog or window.
        if (dialog != null) {
            val dialog = dialog
            if (dialog != null && dialog.window != null) {
                settingWindow(dialog.window!!)
            }
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun <V : View?> findViewById(@IdRes id: Int): V {
        // Throws until onCreateView has stored contentView, so view lookups must happen in
        // initView or later.
        val contentView = contentView ?: throw IllegalStateException("are you ok?")
        return contentView.findViewById(id)
    }

    override fun setOnClickListener(listener: View.OnClickListener, @IdRes vararg ids: Int) {
        super.setOnClickListener(listener, *ids)
    }

    override fun setOnClickListener(listener: View.OnClickListener, vararg views: View?) {
        super.setOnClickListener(listener, *views)
    }

    override fun setOnClickDelay(listener: View.OnClickListener, vararg ids: Int) {
        super.setOnClickDelay(listener, *ids)
    }

    override fun setOnClickDelay(listener: View.OnClickListener, vararg views: View?) {
        super.setOnClickDelay(listener, *views)
    }

    /**
     * 设置窗口背景
     */
    private fun setWindowBackground() {
        if (dialog != null && dialog!!.window != null) {
            // 背景透明
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    /**
     * 初始化回调
     */
    protected abstract fun init()

    /**
     * 界面 id
     */
    @LayoutRes
    protected abstract fun getLayoutId(): Int

    /**
     * View 初始化
     */
    protected abstract fun initView(contentView: View)

    /**
     * 设置窗口函数
     *
     * @param window 窗口对象
     */
    protected abstract fun settingWindow(window: Window)

    open fun isShowDialog(): Boolean {
        return loadingDialog != null && loadingDialog!!.isShowing
    }

    /**
     * 显示加载对话框
     */
    open fun showLoadingDialog() {
        // After onDestroyView or onDestroy sets isDestroy, show and hide return at once, and a
        // pending delayed show is dropped.
        if (isDestroy) {
            return
        }
        // The count rises at once, but the dialog appears only after 60 ms and only if the count
        // is still positive. A show followed by a hide within 60 ms leaves 0, so the posted block
        // returns and nothing flashes on screen.
        loadingDialogCount++
        EasyUtils.postDelayed({
            if (loadingDialogCount <= 0 || isDestroy) {
                return@postDelayed
            }
            // Built once with requireContext, so the fragment must still be attached when the
            // delay ends. It is non-cancellable, so only hideLoadingDialog closes it.
            if (loadingDialog == null) {
                loadingDialog = WaitDialog.Builder(requireContext())
                    .setCancelable(false)
                    .create()
            }
            if (loadingDialog!!.isShowing) {
                return@postDelayed
            }
            loadingDialog!!.show()
        }, 60)
    }

    /**
     * 隐藏加载对话框
     */
    open fun hideLoadingDialog() {
        if (isDestroy) {
            return
        }
        // The count never goes below zero. Example: show, show, hide leaves 1 and the dialog
        // stays; one more hide gives 0 and dismisses it.
        if (loadingDialogCount > 0) {
            loadingDialogCount--
        }
        if (loadingDialogCount != 0 || loadingDialog == null || !loadingDialog!!.isShowing) {
            return
        }

        loadingDialog?.let { it.dismiss() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Zeroing the count first lets the following hide dismiss the dialog however many shows
        // were pending. isDestroy is set afterwards so that this hide still runs.
        loadingDialogCount = 0
        hideLoadingDialog()
        isDestroy = true
    }

    override fun onDestroy() {
        super.onDestroy()
        hideLoadingDialog()
        isDestroy = true
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onStop() {
        super.onStop()
    }

    fun show(manager: FragmentManager?) {
        // Skips a missing or destroyed manager and a fragment that is already added. The class
        // simple name is the tag, executePendingTransactions commits the show at once, and errors
        // are logged instead of thrown.
        if (manager == null || manager.isDestroyed || isAdded) {
            return
        }
        try {
            show(manager, javaClass.getSimpleName())
            manager.executePendingTransactions()
        } catch (e: Exception) {
            AppLogUtil.e("弹出DialogFragment出错, e==$e")
        }
    }

    /**
     * 显示 Toast
     */
    protected fun toast(text: CharSequence?) {
        Toaster.show(text)
    }

    /**
     * 显示 Toast
     */
    protected fun toast(@StringRes id: Int) {
        Toaster.show(id)
    }

    /**
     * [OnHttpListener]
     */
    override fun onStart(call: Call) {
        super<OnHttpListener>.onStart(call)
    }

    override fun onSucceed(result: Any?) {
    }

    /**
     * [OnHttpListener]
     */
    override fun onFail(e: Exception) {
        // Shows the exception message as a toast; the message may be null.
        toast(e.message)
    }

    /**
     * [OnHttpListener]
     */
    override fun onEnd(call: Call) {
        super<OnHttpListener>.onEnd(call)
    }
}
