/*
 * Lets the user enter a six-digit authorization code on an on-screen keypad and submit it to bind.
 * Key taps arrive in onItemClick, which edits inputTextList and mirrors it into the password view.
 * It enables the bind button only once six digits are present. Pressing the button joins the list
 * into one string and posts it as authCode. A successful reply shows a toast and closes the page,
 * while failures go to the default HttpCallback handling.
 */
package com.fennelin.onestart.ui.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.BaseAdapter
import com.hjq.http.listener.HttpCallback
import com.hjq.shape.view.ShapeButton
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppActivity
import com.fennelin.onestart.http.api.AuthBindApi
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.manager.NetWorkManager
import com.fennelin.onestart.ui.adapter.KeyboardAdapter
import com.fennelin.onestart.widget.PasswordView2
import okhttp3.Call
import java.util.LinkedList

class AuthBindActivity : AppActivity(), BaseAdapter.OnItemClickListener {

    override fun getLayoutId(): Int {
        return R.layout.auth_bind_activity
    }

    private var adapter: KeyboardAdapter? = null


    private val btnAuthBind by lazy {
        findViewById<ShapeButton>(R.id.btnAuthBind)
    }


    // 密码控件
    private val passwordView by lazy {
        findViewById<PasswordView2>(R.id.pw_bind_view)

    }


    private val recyclerView by lazy {
        findViewById<RecyclerView>(R.id.rv_auth_bind_list)
    }

    override fun initData() {

    }

    override fun initView() {

        adapter = KeyboardAdapter(context)
        // The adapter shows the twelve labels of KEYBOARD_TEXT, and onItemClick indexes the same
        // array by position, so the two must stay in the same order.
        adapter!!.setData(KEYBOARD_TEXT.toMutableList())
        adapter!!.setOnItemClickListener(this)

        recyclerView?.adapter = adapter

        setOnClickListener(R.id.btnAuthBind)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btnAuthBind) {
            val builder = StringBuilder()
            inputTextList.forEach { builder.append(it) }
            // Digits are joined in tap order; for example, tapping 1, 2, 3, 4, 5, 6 posts
            // "123456".
            requestAuthVerify(builder.toString())
        }
    }


    /**
     * 验证授权码
     */
    private fun requestAuthVerify(authCode: String) {

        val parameter = HashMap<String, Any?>()
        parameter["authCode"] = authCode
        NetWorkManager.instance().post<AuthBindApi.Bean?>(this, parameter, AuthBindApi(), object: HttpCallback<HttpData<AuthBindApi.Bean?>>(this) {
            override fun onStart(call: Call) {
                showDialog()
            }

            override fun onEnd(call: Call) {
                hideDialog()
            }

            override fun onSucceed(data: HttpData<AuthBindApi.Bean?>) {
                toast("绑定成功!")
                finish()
            }

            override fun onFail(e: Exception?) {
                super.onFail(e)
            }
        })
    }

    override fun onItemClick(recyclerView: RecyclerView, itemView: View, position: Int) {
        // The key kind comes from the adapter's view type: 1 deletes, 2 does nothing, and any
        // other type is a digit whose label is KEYBOARD_TEXT[position].
        when (adapter?.getItemViewType(position)) {
            1 -> {
                //删除
                if (inputTextList.size != 0) {
                    inputTextList.removeLast()
                }
                // After any delete the list holds fewer than six digits, so the button is turned
                // off even when the list was already empty.
                btnAuthBind?.isEnabled = false
            }

            2 -> {
                //完成
            }

            else -> {
                //数字键
                if (inputTextList.size < 6) {
                    inputTextList.add(KEYBOARD_TEXT[position])
                }
                if (inputTextList.size == 6) {
                    // The button is enabled after 80 ms only if six digits are still present then,
                    // so a delete in that gap keeps it off.
                    postDelayed({
                        inputTextList.map {
                        }
                        btnAuthBind?.isEnabled = inputTextList.size == 6 //按键可用
                    }, 80)
                }
            }
        }
        // Runs after every key and passes the whole list, so the view can redraw how many places
        // are filled.
        passwordView?.setPassWordLength(inputTextList)
    }

    companion object {
        private val KEYBOARD_TEXT = arrayOf(
            "1", "2", "3", "4", "5", "6",
            "7", "8", "9", "", "0", ""
        )
    }

    // 密码集合
    private val inputTextList = LinkedList<String>()

}
