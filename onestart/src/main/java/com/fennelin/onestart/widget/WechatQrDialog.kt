/*
 * Shows a centered dialog fragment with a QR code built from text passed to setQrCode, with the
 * launcher icon as the logo, and closes when confirm is tapped. initView builds the bitmap with
 * HMS ScanUtil, shows it, and keeps it in tempBitmap for the save path. That path checks storage
 * permission, or asks for it through a MessageDialog and XXPermissions, then runs saveImage29 on
 * the view's lifecycle scope. saveImage29 writes a JPEG into MediaStore on the IO dispatcher and
 * posts result toasts back through MainScope. setQrCode must be called before the view is created,
 * because initView reads the text only once.
 */
package com.fennelin.onestart.widget

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.hjq.toast.Toaster
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsBuildBitmapOption
import com.huawei.hms.ml.scan.HmsScan
import com.fennelin.onestart.R
import com.fennelin.onestart.app.BaseDialogFragment
import com.fennelin.onestart.other.PermissionCallback
import com.fennelin.onestart.ui.dialog.MessageDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.OutputStream

class WechatQrDialog:
    BaseDialogFragment() {

    /**
     * Set only when QR building succeeds; if it stays null, saveImage29 stops early with
     * "保存失败！(1)".
     */
    private var tempBitmap: Bitmap? = null

    /**
     * Looked up lazily on first use and nullable, so a missing id turns the ?. calls on it into
     * no-ops.
     */
    private val tvTitle: TextView? by lazy { findViewById(R.id.tv_ui_title) }
    private val btnConfirm: View? by lazy { findViewById(R.id.tv_ui_confirm) }
    private val ivWechatQr: ImageView? by lazy { findViewById(R.id.iv_wechat_qr) }

    /**
     * Stays empty until setQrCode is called; initView treats empty text as an error and closes the
     * dialog.
     */
    private var qrCodeText = ""

    override fun init() {
        setStyle(STYLE_NO_TITLE, R.style.PublicDialogNoAnim)
        isCancelable = true
    }

    /**
     * Returns this so the call can be chained when the dialog is created.
     */
    fun setQrCode(text: String): WechatQrDialog {
        qrCodeText = text
        return this
    }

    override fun settingWindow(window: Window) {
        val attributes = window.attributes
        // Width is 70% of the screen, so a 1080 px wide display gives a 756 px dialog; height
        // wraps the content.
        attributes.width = (resources.displayMetrics.widthPixels * 0.7f).toInt()
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = attributes
        // 设置对话框的重心位置
        window.setGravity(Gravity.CENTER)
        // 设置动画
        window.setWindowAnimations(AnimAction.ANIM_IOS)
    }

    override fun getLayoutId() = R.layout.dialog_wechat_qr
    override fun initView(view: View) {
        // Closes at once so the user never sees a blank image area.
        if (qrCodeText.isEmpty()) {
            toast("二维码数据为空, 请重试")
            dismiss()
            return
        }
        tvTitle?.text = "请使用微信扫一扫"
        val logoBitmap = BitmapFactory.decodeResource(resources, R.mipmap.launcher_ic)
        val option =
            HmsBuildBitmapOption.Creator()
                .setBitmapBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                .setQRLogoBitmap(logoBitmap)
                .setBitmapMargin(resources.getDimensionPixelSize(R.dimen.dp_5))
                .create()
        try {
            // Builds a 300x300 px code with a white background, the launcher logo and a dp_5
            // margin; if this throws, the image stays empty and tempBitmap stays null.
            val qrCodeBitmap = ScanUtil.buildBitmap(qrCodeText, HmsScan.QRCODE_SCAN_TYPE, 300, 300, option)
            ivWechatQr?.setImageBitmap(qrCodeBitmap)
            tempBitmap = qrCodeBitmap
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Only the confirm button gets a listener, so onClick handles only that id.
        setOnClickListener(btnConfirm)
    }

    override fun onClick(view: View) {
        if (view.id == R.id.tv_ui_confirm) {
            dismiss()
        }
    }

    /**
     * Saves directly when both storage permissions are already granted, otherwise shows the
     * explanation dialog first; the coroutine is tied to the view's lifecycle.
     */
    private fun goFromPermission() {
        if (XXPermissions.isGranted(
                requireContext(),
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
            )
        ) {
            viewLifecycleOwner.lifecycleScope.launch {
                saveImage29()
            }
        } else {
            requestPermission()
        }
    }


    private fun requestPermission() {
        MessageDialog.Builder(requireContext())
            .setMessage(R.string.common_save_permission_title)
            .setConfirm(R.string.common_web_location_permission_allow)
            .setCancel(R.string.common_web_location_permission_reject)
            .setCancelable(false)
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    // Requests the storage group plus camera, and the save runs only when all of
                    // them are granted.
                    XXPermissions.with(requireContext())
                        .permission(Permission.Group.STORAGE)
                        .permission(Permission.CAMERA)
                        .request(object : PermissionCallback() {
                            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                                if (all) {
                                    viewLifecycleOwner.lifecycleScope.launch {
                                        saveImage29()
                                    }
                                } else {
                                    Toaster.show("权限未全部同意, 请授予相关权限")
                                }
                            }
                        })
                }

                override fun onCancel(dialog: BaseDialog?) {
                    Toaster.show("权限申请取消")
                }
            })
            .show()
    }

    // 保存图片
    private suspend fun saveImage29() {
        // Default message, replaced only when compress returns true.
        var saveMessage = "保存失败！"
        if (tempBitmap == null) {
            showSaveToast("保存失败！(1)")
            return
        }
        // The insert and the write run on the IO dispatcher, and each toast is posted to the main
        // thread through showSaveToast.
        withContext(Dispatchers.IO) {

            val contentValues = ContentValues()
            //执行insert操作，向系统文件夹中添加文件
            var uri = requireActivity().contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            if (uri == null) {
                showSaveToast("保存失败！")
                return@withContext
            }
            val outputStream: OutputStream? = requireActivity().contentResolver.openOutputStream(uri)
            // use closes the stream after the JPEG is written at quality 90.
            outputStream.use { os ->
                if (tempBitmap!!.compress(Bitmap.CompressFormat.JPEG, 90, os)) {
                    saveMessage = "保存成功！"
                }
                showSaveToast(saveMessage)
            }
        }
    }

    /**
     * Launches on a fresh MainScope so the toast runs on the main thread even when this is called
     * from the IO block.
     */
    private fun showSaveToast(showMsg: String): Job {
        return MainScope().launch {
            toast(showMsg)
        }
    }

}
