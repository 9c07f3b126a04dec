/*
 * Fragment hosted by CopyActivity that only inflates copy_fragment; its view and data setup hooks
 * do nothing.
 */
package com.fennelin.onestart.ui.fragment

import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppFragment
import com.fennelin.onestart.ui.activity.CopyActivity

class CopyFragment : AppFragment<CopyActivity>() {

    companion object {

        /**
         * Takes no arguments, since the fragment keeps no state.
         */
        fun newInstance(): CopyFragment {
            return CopyFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.copy_fragment
    }

    override fun initView() {

    }

    override fun initData() {

    }
}
