/*
 * Base for helpers that work on behalf of an Activity- or Fragment-backed view. The constructor
 * inspects the view once and caches its hosting activity and a fragment manager. When the view
 * also implements LifecycleOwner or OnHttpListener, those are cached too, and then onInit runs.
 * Subclasses use the cached references for requests and dialogs, while toast and loading-dialog
 * calls are forwarded straight to the view.
 */
package com.fennelin.onestart.ui.helper

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner

import com.hjq.http.listener.OnHttpListener
import com.fennelin.onestart.utils.AppLogUtil

abstract class BaseUIHelper(
    private val iBaseView: IBaseView?
) {

    private var fragmentManager: FragmentManager? = null
    protected var activity: FragmentActivity? = null
    var lifecycleOwner: LifecycleOwner? = null
    var okHttpListener: OnHttpListener<*>? = null
    
    init {
        // A null view, or one that is neither a FragmentActivity nor a Fragment, falls to the else
        // branch, so construction throws.
        when (iBaseView) {
            is FragmentActivity -> {
                activity = iBaseView as FragmentActivity
                fragmentManager = iBaseView.supportFragmentManager
                onInitFromActivity(iBaseView)
            }
            
            is Fragment -> {
                // A Fragment that is not attached yields a null activity, so isDestroy then
                // returns true and getString returns an empty string.
                activity = iBaseView.activity
                fragmentManager = iBaseView.childFragmentManager
                onInitFromFragment(iBaseView)
            }

            else -> {
                throw RuntimeException("Must extends FragmentActivity/AppCompatActivity")
            }
        }

        if (iBaseView is LifecycleOwner) {
            lifecycleOwner = iBaseView as LifecycleOwner
        }

        if (iBaseView is OnHttpListener<*>) {
            okHttpListener = iBaseView as OnHttpListener<*>
        }
        onInit()
    }

    protected fun onInitFromActivity(iBaseView: FragmentActivity) {

    }

    protected fun onInitFromFragment(iBaseView: Fragment) {

    }

    protected open fun onInit() {

    }

    protected fun isDestroy(): Boolean {
        val activity = activity ?: return true
        if (activity.isDestroyed) {
            return true
        }
        return activity.isFinishing
    }

    fun getString(resId: Int): String {
        return activity?.getString(resId).orEmpty()
    }

    fun toast(msg: String?) {
        iBaseView?.toast(msg)
    }

    fun showDialog(msg: String = "") {
        if (iBaseView != null) {
            AppLogUtil.i("showDialog----BaseUIHelper()")
            iBaseView?.showDialog(msg)
        }
    }

    fun hideDialog() {
        if (iBaseView != null) {
            AppLogUtil.i("hideDialog----BaseUIHelper()")
            iBaseView?.hideDialog()
        }
    }

    abstract fun onDestroy()
}
