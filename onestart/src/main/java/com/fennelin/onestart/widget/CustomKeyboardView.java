/*
 * Keyboard view that draws over the default key rendering: keys with code -10 get a solid color
 * block, and done keys get an icon. Both overlays extend the key downward by two thirds of its
 * height. The icon rectangle is computed once per keyboard and kept until setKeyboard replaces the
 * keyboard.
 */
package com.fennelin.onestart.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.fennelin.onestart.R;

public class CustomKeyboardView extends KeyboardView {  
  
    private final static int KEYCODE_EMPTY = -10;
    private Drawable mDoneDrawable;
    private Rect mDeleteDrawRect;

    public CustomKeyboardView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
    }  
  
    public CustomKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {  
        super(context, attrs, defStyleAttr);  
    }
  
    @Override  
    public void onDraw(Canvas canvas) {  
        super.onDraw(canvas);
        // Runs after the default drawing so both overlays paint on top of it; only the first code
        // of each key is checked.
        for (Keyboard.Key key : getKeyboard().getKeys()) {
            if (key.codes[0] == KEYCODE_EMPTY) {
                drawKeyBackground(key, canvas,ContextCompat.getColor(getContext(), R.color.color_DCDCDC));
            }else if(key.codes[0]==Keyboard.KEYCODE_DONE){
                drawDeleteButton(key,canvas);
            }
        }
    }

    private void drawDeleteButton(Keyboard.Key key,Canvas canvas) {
        if(mDoneDrawable==null){
            mDoneDrawable = ContextCompat.getDrawable(getContext(),R.drawable.arrows_bottom_ic);
        }
        // Without a drawable the done key keeps only its default look.
        if(mDoneDrawable==null){
            return;
        }
        // The rect is computed from the first done key drawn for the current keyboard and then
        // reused on later draws.
        if(mDeleteDrawRect==null||mDeleteDrawRect.isEmpty()){
            int itemDrawableIcW = mDoneDrawable.getIntrinsicWidth();
            int itemDrawableIcH = mDoneDrawable.getIntrinsicHeight();
            int realItemDrawableIcW = itemDrawableIcW;
            int realItemDrawableIcH = itemDrawableIcH;
            // Scaling keeps the aspect ratio, fitting the width first and then the height; e.g. a
            // 120x60 icon on a key 100 wide and 90 high becomes 100x50, which already fits the
            // height.
            if (itemDrawableIcW > key.width) {
                //如果图片宽度大于键盘宽度
                realItemDrawableIcW = key.width;
                realItemDrawableIcH = realItemDrawableIcW * itemDrawableIcH / itemDrawableIcW;
            }
            if (realItemDrawableIcH > key.height) {
                //如果图片高度大于键盘布局高度
                realItemDrawableIcH = key.height;
                realItemDrawableIcW = itemDrawableIcW * realItemDrawableIcH / itemDrawableIcH;
            }
            // Centers the icon horizontally within the key.
            int drawRectLeft = (key.width - realItemDrawableIcW)/2 + key.x;
            //因为背景色占比1.5,所以键盘布局底部应该加上(key.height*1.0f/1.5f)
            int mCurrentKeyTop = (int) (key.y + (key.height+key.height*1.0f/1.5f - realItemDrawableIcH));
            // With key.y 0, a height of 90 and an icon 50 high, the top is 90 + 60 - 50 = 100, so
            // the icon bottom sits at 150, the bottom of the extended background.
            mDeleteDrawRect = new Rect(drawRectLeft, mCurrentKeyTop, drawRectLeft+realItemDrawableIcW, mCurrentKeyTop + realItemDrawableIcH);
        }
        if(mDeleteDrawRect!=null&&(!mDeleteDrawRect.isEmpty())){
            mDoneDrawable.setBounds(mDeleteDrawRect.left, mDeleteDrawRect.top, mDeleteDrawRect.right, mDeleteDrawRect.bottom);
            mDoneDrawable.draw(canvas);
        }
    }

    @Override
    public void setKeyboard(Keyboard keyboard) {
        // Clears the cached rect so the next draw computes it again from the new keyboard's done
        // key.
        mDeleteDrawRect = null;
        super.setKeyboard(keyboard);
    }

    private void drawKeyBackground(Keyboard.Key key, Canvas canvas,int drawableId) {
        // The third argument is used directly as the ARGB color.
        ColorDrawable shape = new ColorDrawable(drawableId);
        //因为背景色占比1.5,所以键盘布局底部应该加上(key.height*1.0f/1.5f)
        shape.setBounds(key.x, key.y, key.x + key.width, (int) (key.y+key.height+key.height*1.0f/1.5f));
        // With key.y 0 and a height of 90 the block reaches down to 150; the float sum is
        // truncated to an int.
        shape.draw(canvas);
    }
}
