/*
 * Shows one message's type name, formatted creation time and content. These come from the static
 * intentMessageBean that MessageActivity sets just before opening this screen. interceptPageData
 * finishes the screen when the field is empty. onPageRelease clears it, so an open without a new
 * bean is stopped.
 */
package com.fennelin.onestart.ui.activity

import android.widget.TextView

import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppActivity
import com.fennelin.onestart.http.response.MessageBean
import com.fennelin.onestart.utils.TimeUtils

/**
 * 消息详情
 */
class MessageDetailActivity : AppActivity() {

    companion object {
        /**
         * Static, so the field is shared by every instance and keeps its bean until onPageRelease.
         */
        var intentMessageBean: MessageBean? = null
    }

    private val tvName: TextView? by lazy { findViewById(R.id.tv_msg_name) }
    private val tvDate: TextView? by lazy { findViewById(R.id.tv_msg_date) }
    private val tvContent: TextView? by lazy { findViewById(R.id.tv_msg_content) }

    override fun getLayoutId(): Int {
        return R.layout.activity_message_detail
    }

    override fun interceptPageData(): Boolean {
        if (intentMessageBean == null) {
            finish()
            return true
        }
        return super.interceptPageData()
    }

    override fun initData() {
    }

    override fun initView() {
        intentMessageBean?.let {
            tvName?.text = "类型:${it.msgTypeName}"
            // createTime is force-unwrapped, so a bean without it throws here.
            tvDate?.text = TimeUtils.stampToDate(it.createTime!!, TimeUtils.Format_TIME8)
            tvContent?.text = it.content.toString()
        }
    }

    override fun onPageRelease() {
        super.onPageRelease()
        intentMessageBean = null
    }
}
