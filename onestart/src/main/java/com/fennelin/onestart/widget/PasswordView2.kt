/*
 * Draws a row of PASSWORD_COUNT square boxes and writes the first entries of a string list into
 * them, one per box. Box size starts from a dimension resource. Once a measured width exists,
 * initWidth derives the gap between boxes and resizes the boxes to fill that width; onMeasure and
 * onDraw both call it first. setPassWordLength stores the list and the count to show, then asks
 * for a redraw.
 */
package com.fennelin.onestart.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.fennelin.onestart.R

import java.util.LinkedList

class PasswordView2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : View(context, attrs, defStyleAttr, defStyleRes) {

    private val passBgPaint: Paint = Paint()
    private var itemWidth = resources.getDimension(R.dimen.dp_44).toInt()
    /**
     * Gap between boxes. It stays 0 until a measured width is known; once nonzero it is kept, so
     * later width changes only resize the boxes.
     */
    private var itemSpace = 0
    private var currentText: LinkedList<String> = LinkedList()
    private var currentIndex = 0
    private val textPaint: Paint = Paint()

    init {
        passBgPaint.apply {
            isAntiAlias = true
            color = SOLID_BG_COLOR
            style = Paint.Style.FILL_AND_STROKE
        }

        textPaint.apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = TEXT_COLOR
            textSize = resources.getDimension(R.dimen.sp_14)
            textAlign = Paint.Align.CENTER
        }

        initWidth()
    }

    private fun initWidth() {
        if (measuredWidth != 0 && itemSpace == 0) {
            // Example: a width of 300 with 44-pixel boxes gives (300 - 264) / 5 = 7 by integer
            // division, and the next step gives (300 - 35) / 6 = 44. If the width later becomes
            // 360, the gap stays 7 and the boxes become 54.
            itemSpace = (measuredWidth - itemWidth * PASSWORD_COUNT) / (PASSWORD_COUNT - 1)
        }
        if (itemSpace != 0) {
            itemWidth = (measuredWidth - itemSpace * (PASSWORD_COUNT - 1)) / PASSWORD_COUNT
        }
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 初始化， 在宽度修改后，重新去计算
        initWidth()

        // Only AT_MOST and UNSPECIFIED specs are replaced; an EXACTLY spec from the parent is kept
        // as given. The replaced height equals the box width, so the boxes are square.
        var height = heightMeasureSpec
        var width = widthMeasureSpec

        val measureWidthMode = MeasureSpec.getMode(widthMeasureSpec)
        val measureHeightMode = MeasureSpec.getMode(heightMeasureSpec)
        if (measureWidthMode == MeasureSpec.AT_MOST || measureWidthMode == MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.makeMeasureSpec(itemWidth * PASSWORD_COUNT + itemSpace * (PASSWORD_COUNT - 1), MeasureSpec.EXACTLY)
        }

        if (measureHeightMode == MeasureSpec.AT_MOST || measureHeightMode == MeasureSpec.UNSPECIFIED) {
            height = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY)
        }

        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        initWidth()
        // 操作原点坐标
        for (i in 0 until PASSWORD_COUNT) {

            val rect: RectF

            // Box i starts at i * (itemWidth + itemSpace), and the first box follows the same
            // formula with i = 0. rect is kept so the text can be centered in it.
            if (i == 0) {
                rect = RectF(0f, 0f, itemWidth.toFloat(), itemWidth.toFloat())
                canvas.drawRect(
                    0f,
                    0f,
                    itemWidth.toFloat(),
                    itemWidth.toFloat(),
                    passBgPaint,
                )
            } else {
                rect = RectF(
                    (i * itemWidth + itemSpace * i).toFloat(),
                    0f,
                    (i * itemWidth + itemWidth + itemSpace * i).toFloat(),
                    itemWidth.toFloat(),
                )

                canvas.drawRect(
                    (i * itemWidth + itemSpace * i).toFloat(),
                    0f,
                    (i * itemWidth + itemWidth + itemSpace * i).toFloat(),
                    itemWidth.toFloat(),
                    passBgPaint
                )
            }

            if (0 == currentIndex) {
                continue
            }

            val fontMetrics = textPaint.fontMetrics
            // Shifts the center down by half the font height minus its descent, so the glyphs sit
            // vertically centered in the box.
            val baseLine =
                rect.centerY() + ((fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom)

            // Only boxes below currentIndex get text, so list entries past PASSWORD_COUNT are
            // never drawn.
            if (currentIndex > i) {
                canvas.drawText(currentText[i], rect.centerX(), baseLine, textPaint,)
            }
        }
    }

    /**
     * 设置密码
     *
     * @param text 密码
     */

    fun setPassWordLength(text: LinkedList<String>) {
        currentText = text
        currentIndex = text.size
        invalidate()
    }


    companion object {

        private val SOLID_BG_COLOR = Color.parseColor("#33ffffff")
        private val TEXT_COLOR = Color.parseColor("#ffffff")
        private const val POINT_RADIUS = 15
        const val PASSWORD_COUNT = 6
    }
}
