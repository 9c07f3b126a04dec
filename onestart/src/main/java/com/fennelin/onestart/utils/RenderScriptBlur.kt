/*
 * Captures an activity's window into a bitmap and blurs it with RenderScript, for use as a dialog
 * background. If blurring throws, bitmapBlur falls back to the unblurred bitmap, so the target
 * still gets an image whenever both the target and the bitmap are given.
 */
package com.fennelin.onestart.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.View
import android.widget.ImageView

/**
 * 截屏并模糊，作为弹窗背景
 */
object RenderScriptBlur {

    /**
     * 截取当前页面，宽高为 0 或页面已关闭时返回 null
     */
    @JvmStatic
    fun takeScreenShot(activity: Activity?, width: Int, height: Int): Bitmap? {
        if (activity == null || activity.isFinishing || width <= 0 || height <= 0) return null
        val view = activity.window.decorView
        // The decor view draws from the canvas origin at its own size, so a smaller width or
        // height crops it rather than scaling it.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * 把模糊后的截图设置到 target（decorView 为弹窗自身的窗口）
     */
    @JvmStatic
    fun bitmapBlur(context: Context, target: ImageView?, decorView: View?, bitmap: Bitmap?, radius: Int) {
        if (target == null || bitmap == null) return
        val blurred = try {
            blur(context, bitmap, radius)
        } catch (e: Throwable) {
            AppLogUtil.e("模糊失败==${e.message}")
            // Catching Throwable keeps the original screenshot in place even when RenderScript
            // raises an error.
            bitmap
        }
        target.setImageBitmap(blurred)
    }

    private fun blur(context: Context, bitmap: Bitmap, radius: Int): Bitmap {
        // The blur writes into a mutable copy and leaves the input bitmap unchanged.
        val output = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val rs = RenderScript.create(context)
        try {
            val input = Allocation.createFromBitmap(rs, bitmap)
            val out = Allocation.createFromBitmap(rs, output)
            val script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
            // RenderScript 的半径范围是 (0, 25]
            script.setRadius(radius.coerceIn(1, 25).toFloat())
            script.setInput(input)
            script.forEach(out)
            out.copyTo(output)
        } finally {
            // Releases the RenderScript context even when the blur throws.
            rs.destroy()
        }
        return output
    }
}
