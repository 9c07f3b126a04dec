/*
 * Acts as a menu page between code verification and two settings screens. It needs a code passed
 * under "bundle_key_code". In interceptPageData the page closes itself when that code is null or
 * empty. Otherwise each of the two entries opens its own activity and passes the same code on
 * under the same key.
 */
package com.fennelin.onestart.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppActivity

class ProjectSettingMidActivity : AppActivity() {
    /**
     * Holds the code read in interceptPageData, which the click handlers then forward.
     */
    private var intentPageCode: String? = ""

    override fun getLayoutId(): Int {
        return R.layout.project_setting_mid_activity
    }

    override fun interceptPageData(): Boolean {
        intentPageCode = getString("bundle_key_code")
        // A null or empty code finishes the page and returns true instead of deferring to the base
        // implementation.
        return if (intentPageCode.isNullOrEmpty()) {
            finish()
            true
        } else {
            super.interceptPageData()
        }
    }

    override fun initView() {
        setOnClickListener(R.id.sb_set_project_set,R.id.sb_set_ble_distance)
    }

    override fun initData() {
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.sb_set_project_set -> {
                val intent = Intent(this@ProjectSettingMidActivity, ProjectSetting2Activity::class.java)
                val bundle = Bundle()
                // The code is forwarded unchanged, so later screens read it with the same key.
                bundle.putString("bundle_key_code", intentPageCode)
                intent.putExtras(bundle)
                startActivity(intent)
            }
            R.id.sb_set_ble_distance->{
                val intent = Intent(this@ProjectSettingMidActivity, SettingBleDistanceAct::class.java)
                val bundle = Bundle()
                bundle.putString("bundle_key_code", intentPageCode)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }
    }
}
