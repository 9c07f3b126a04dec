/*
 * Bare screen that only inflates copy_activity; its view and data setup hooks do nothing.
 */
package com.fennelin.onestart.ui.activity

import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppActivity

class CopyActivity: AppActivity() {
    override fun getLayoutId(): Int =R.layout.copy_activity


    override fun initView() {
    }

    override fun initData() {
    }
}
