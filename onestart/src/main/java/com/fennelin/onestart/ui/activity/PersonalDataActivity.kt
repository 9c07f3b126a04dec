/*
 * Shows the stored user's name, sex and phone in setting bars when data is loaded. Nothing is
 * filled when no user info is stored.
 */
package com.fennelin.onestart.ui.activity

import android.widget.TextView
import com.hjq.widget.layout.SettingBar
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppActivity
import com.fennelin.onestart.manager.UserInfoManager

/**
 *    desc   : 个人资料
 */
class PersonalDataActivity : AppActivity() {

    private val nameView: SettingBar? by lazy { findViewById(R.id.sb_person_data_name) }
    private val sexView: SettingBar? by lazy { findViewById(R.id.sb_person_data_sex) }
    private val phoneView: SettingBar? by lazy { findViewById(R.id.sb_person_data_phone) }

    override fun getLayoutId(): Int {
        return R.layout.personal_data_activity
    }

    override fun initView() {
    }

    override fun initData() {
        val userInfo = UserInfoManager.userInfo ?: return
        nameView?.setRightText(userInfo.name)
        sexView?.setRightText(
            when (userInfo.sex) {
                1 -> "男"
                2 -> "女"
                else -> ""
            }
        )
        // Falls back to the separately stored phone number when the profile has none.
        phoneView?.setRightText(userInfo.phone ?: UserInfoManager.USER_PHONE)
    }
}
