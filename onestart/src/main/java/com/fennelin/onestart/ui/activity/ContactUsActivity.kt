/*
 * Screen with one call button. A tap requests CALL_PHONE, and only when all requested permissions
 * are granted does it show a confirmation dialog with the number. Confirming opens the system
 * dialer with that number.
 */
package com.fennelin.onestart.ui.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import com.hjq.base.BaseDialog
import com.hjq.permissions.XXPermissions
import com.hjq.toast.Toaster
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppActivity
import com.fennelin.onestart.other.PermissionCallback
import com.fennelin.onestart.ui.dialog.MessageDialog

/**
 * 联系我们
 */
class ContactUsActivity :AppActivity(){

    override fun getLayoutId(): Int =R.layout.activity_contact_us

    override fun initView() {
        // Routes taps on the call button to onClick below.
        setOnClickListener(R.id.btn_contact_call)
    }

    override fun initData() {
    }

    override fun onClick(view: View) {
        when(view.id){
            R.id.btn_contact_call ->{
                XXPermissions.with(this).permission("android.permission.CALL_PHONE").request(object :PermissionCallback(){

                    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                        // all is false when only some requested permissions were granted; a toast
                        // then asks for the rest instead of dialing.
                        if(all){
                            dialing()
                        }else{
                            Toaster.show("权限未全部同意, 请授予相关权限")
                        }
                    }
                })

            }

        }
    }

    private fun dialing() { // 跳转到拨号界面，同时传递电话号码
        val builder = MessageDialog.Builder(this).apply {
            val url = "tel:10000000000"
            // The message shows the number with the tel: scheme stripped (tel:10000000000 becomes
            // 10000000000), while url keeps the scheme for the intent.
            setMessage(String.format(
                this@ContactUsActivity.getString(R.string.common_web_call_phone_title), url.replace("tel:", "")
            ))
            // 确定按钮文本
            setConfirm(R.string.common_web_call_phone_allow)
            setCancel(R.string.common_web_call_phone_reject)
            // 设置对话框不可取消
            setCancelable(false)
            setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    // ACTION_DIAL fills in the number in the dialer but leaves placing the call to
                    // the user.
                    val intent = Intent(Intent.ACTION_DIAL)
                    val data = Uri.parse(url)
                    intent.data = data
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    this@ContactUsActivity.startActivity(intent)
                }
            })
        }
        builder.show()


    }
}
