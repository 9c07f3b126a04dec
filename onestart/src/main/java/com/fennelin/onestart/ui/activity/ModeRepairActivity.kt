/*
 * Inflates the shared copy_activity layout. Because initView and initData are empty, the screen
 * only displays that layout.
 */
package com.fennelin.onestart.ui.activity

import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppActivity

class ModeRepairActivity : AppActivity() {

    override fun getLayoutId(): Int {
        return R.layout.copy_activity
    }

    override fun initView() {
    }

    override fun initData() {
    }
}
