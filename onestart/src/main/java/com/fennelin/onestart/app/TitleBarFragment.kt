/*
 * Adds title bar and status bar handling to AppFragment. After the view is created it locates the
 * title bar, routes its clicks to the TitleBarAction callbacks and applies colours from resources.
 * When a subclass overrides isStatusBarEnabled to return true, a lazily built ImmersionBar config
 * is applied in onViewCreated and again in every onResume, and the title bar is registered with
 * ImmersionBar. The icon, title and click overrides all delegate to the TitleBarAction defaults
 * through super<TitleBarAction>.
 */
package com.fennelin.onestart.app

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import com.gyf.immersionbar.ImmersionBar
import com.hjq.bar.TitleBar
import com.fennelin.onestart.R
import com.fennelin.onestart.action.TitleBarAction

/**
 * Fragment 标题栏控制类
 */

abstract class TitleBarFragment<A : AppActivity?> : AppFragment<A>(), TitleBarAction {

    /**
     * Cached config, created on the first access of statusBarConfig and reused afterwards.
     */
    private var immersionBar: ImmersionBar? = null
    /**
     * Last bar returned by obtainTitleBar; null until getTitleBar finds one.
     */
    private var titleBar: TitleBar? = null

    override fun getTitleBar(): TitleBar? {
        // Returns null while there is no view. A cached bar is returned only while isLoading is
        // true; otherwise obtainTitleBar searches the root view again, so that view must be a
        // ViewGroup.
        if (view == null) {
            return null
        }
        if (titleBar == null || !isLoading) {
            titleBar = obtainTitleBar(view as ViewGroup)
        }
        return titleBar
    }

    override fun getLeftIcon(): Drawable? {
        return super<TitleBarAction>.getLeftIcon()
    }

    override fun getLeftTitle(): CharSequence? {
        return super<TitleBarAction>.getLeftTitle()
    }

    override fun getRightIcon(): Drawable? {
        return super<TitleBarAction>.getRightIcon()
    }

    override fun getRightTitle(): CharSequence? {
        return super<TitleBarAction>.getRightTitle()
    }

    override fun obtainTitleBar(group: ViewGroup): TitleBar? {
        return super<TitleBarAction>.obtainTitleBar(group)
    }

    override fun onLeftClick(titleBar: TitleBar) {
        super<TitleBarAction>.onLeftClick(titleBar)
    }

    override fun onRightClick(titleBar: TitleBar) {
        super<TitleBarAction>.onRightClick(titleBar)
    }

    override fun onTitleClick(titleBar: TitleBar) {
        super<TitleBarAction>.onTitleClick(titleBar)
    }

    override fun setLeftIcon(@DrawableRes id: Int) {
        super<TitleBarAction>.setLeftIcon(id)
    }

    override fun setLeftIcon(drawable: Drawable) {
        super<TitleBarAction>.setLeftIcon(drawable)
    }

    override fun setLeftTitle(@StringRes id: Int) {
        super<TitleBarAction>.setLeftTitle(id)
    }

    override fun setLeftTitle(text: CharSequence) {
        super<TitleBarAction>.setLeftTitle(text)
    }

    override fun setRightIcon(@DrawableRes id: Int) {
        super<TitleBarAction>.setRightIcon(id)
    }

    override fun setRightIcon(drawable: Drawable) {
        super<TitleBarAction>.setRightIcon(drawable)
    }

    override fun setRightTitle(@StringRes id: Int) {
        super<TitleBarAction>.setRightTitle(id)
    }

    override fun setRightTitle(text: CharSequence) {
        super<TitleBarAction>.setRightTitle(text)
    }

    override fun setTitle(@StringRes id: Int) {
        super<TitleBarAction>.setTitle(id)
    }

    override fun setTitle(text: CharSequence) {
        super<TitleBarAction>.setTitle(text)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 初始化标题栏
        val titleBar = getTitleBar()
        if (titleBar != null) {
            // Registering this fragment sends bar clicks to onLeftClick, onRightClick and
            // onTitleClick.
            titleBar.setOnTitleBarListener(this)
        }
        val context = context
        // Colours are applied only while a context is available.
        if (context != null) {
            if (titleBar != null) {
                titleBar.setLineColor(ContextCompat.getColor(context, R.color.line_divider))
            }
            if (titleBar != null) {
                titleBar.setTitleColor(ContextCompat.getColor(context, R.color.white))
            }
            if (titleBar != null) {
                titleBar.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.window_background_color
                    )
                )
            }
        }
        // Runs only when a subclass enables it, since isStatusBarEnabled returns false by default.
        // The config is applied, and ImmersionBar.setTitleBar adjusts the title bar for the status
        // bar area.
        if (isStatusBarEnabled()) {
            statusBarConfig.init()

            // 设置标题栏沉浸
            if (titleBar != null) {
                ImmersionBar.setTitleBar(this, titleBar)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // 重新初始化状态栏
        if (isStatusBarEnabled()) {
            // The same cached config is applied again on each resume, because the status bar
            // belongs to the host window, which other screens share.
            statusBarConfig.init()
        }
    }

    /**
     * 获取状态栏沉浸的配置对象
     */
    protected val statusBarConfig: ImmersionBar
        get() {
            // Lazily creates the config, so createStatusBarConfig runs at most once while the
            // field stays set.
            if (immersionBar == null) {
                immersionBar = createStatusBarConfig()
            }
            return immersionBar!!
        }

    /**
     * 初始化沉浸式
     */
    protected fun createStatusBarConfig(): ImmersionBar {
        // Dark status bar text follows isStatusBarDarkFont, the navigation bar is made
        // transparent, and automatic dark mode is enabled.
        return ImmersionBar.with(this)
            .statusBarDarkFont(isStatusBarDarkFont) // 指定导航栏背景颜色
            .navigationBarColor(R.color.transparent) // 状态栏字体和导航栏内容自动变色
            .autoDarkModeEnable(true, 0.2f)
    }

    /**
     * 是否使用深色状态栏字体
     */
    protected open val isStatusBarDarkFont: Boolean
        get() {
            // Reads the setting from the host AppActivity; the cast and !! require the fragment to
            // be attached to an AppActivity.
            return (attachActivity as AppActivity?)!!.isStatusBarDarkFont
        }

    /**
     * 是否使用沉浸式状态栏
     */
    open fun isStatusBarEnabled() = false
}
