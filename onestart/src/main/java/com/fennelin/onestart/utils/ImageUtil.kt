/*
 * Compresses a bitmap into bytes under a size limit. It first lowers the quality in steps of ten,
 * then halves the dimensions once the quality has reached 10.
 */
package com.fennelin.onestart.utils

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

object ImageUtil {

    /**
     * 压缩图片直到不超过 maxBytes（微信缩略图不能超过 32K）
     */
    @JvmStatic
    fun getStaticSizeBitmapByteByBitmap(bitmap: Bitmap, maxBytes: Int, format: Bitmap.CompressFormat): ByteArray {
        var source = bitmap
        var quality = 100
        while (true) {
            val output = ByteArrayOutputStream()
            source.compress(format, quality, output)
            val bytes = output.toByteArray()
            // The loop also stops at the lowest quality with a width of 1 pixel, since it cannot
            // shrink further; that result may still exceed maxBytes.
            if (bytes.size <= maxBytes || (quality <= 10 && source.width <= 1)) {
                return bytes
            }
            if (quality > 10) {
                // The quality runs 100, 90, …, 10, which gives ten attempts before any scaling.
                quality -= 10
            } else {
                // 质量已最低，缩小尺寸
                source = Bitmap.createScaledBitmap(source, maxOf(1, source.width / 2), maxOf(1, source.height / 2), true)
            }
        }
    }
}
