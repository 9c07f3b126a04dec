/*
 * Renders a blurred copy of another view behind this one. Each draw paints the target view into a
 * downscaled bitmap, blurs it with a RenderScript blur intrinsic, optionally keeps only a bottom
 * strip, then draws it scaled back up at the target's position with an overlay color on top.
 * setBlurredView must be called before anything is drawn. prepare() sizes the bitmaps, canvas and
 * allocations, and rebuilds them only when the target's size or the downsample factor changes. The
 * RenderScript context is destroyed on detach and recreated on reattach, which makes prepare()
 * rebuild its allocations.
 */
package com.fennelin.onestart.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.View;

import com.hjq.base.utils.DensityUtils;
import com.fennelin.onestart.R;

public class BlurringView extends View {

    private ScriptIntrinsicBlur mBlurScript;
    private RenderScript mRenderScript;
    private Allocation mBlurInput;
    private Allocation mBlurOutput;

    private Canvas mBlurringCanvas;
    private Bitmap mBitmapToBlur, mBlurredBitmap;
    private int mDownsampleFactor;

    private int mOverlayColor;
    private boolean mDownsampleFactorChanged;
    private int mBlurredViewWidth, mBlurredViewHeight;
    /**
     * Height in dp of the bottom strip kept after blurring; -1 keeps the whole blurred image.
     */
    private int mVagueHeight;
    /**
     * Kept so the radius can be reapplied to the script that onAttachedToWindow recreates.
     */
    private int mBlurRadius;

    private View mBlurredView;

    public BlurringView(Context context) {
        this(context, null);
    }

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getResources();
        final int defaultOverlayColor = Color.parseColor("#50FFFFFF");

        // Must run before setBlurRadius below, which calls into the blur script created here.
        initializeRenderScript(context);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PxBlurringView);
        // Attributes are read by index: 0 is the blur radius (default 11), 1 is the downsample
        // factor (default 6) and 2 is the overlay color.
        int blurRadius = a.getInt(0, 11);
        int downSampleFactor = a.getInt(1, 6);
        int overLayColor = a.getColor(2, defaultOverlayColor);
        a.recycle();


        setBlurRadius(blurRadius);
        // A non-positive factor from XML makes construction throw here.
        setDownsampleFactor(downSampleFactor);
        setOverlayColor(overLayColor);
    }

    /**
     * vagueMin is the dp height of the bottom strip to keep, or -1 for the full image; setting it
     * does not trigger a redraw by itself.
     */
    public void setBlurredView(View view, int vagueMin) {
        mBlurredView = view;
        mVagueHeight = vagueMin;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mBlurredView != null) {
            if (prepare()) {
                // The reused bitmap still holds the previous frame. It is cleared first, to the
                // target's solid background color when it has one and otherwise to transparent.
                if (mBlurredView.getBackground() != null && mBlurredView.getBackground() instanceof ColorDrawable) {
                    mBitmapToBlur.eraseColor(((ColorDrawable) mBlurredView.getBackground()).getColor());
                } else {
                    mBitmapToBlur.eraseColor(Color.TRANSPARENT);
                }
                // The blurring canvas is pre-scaled by 1/factor, so the full-size view lands in
                // the small bitmap.
                mBlurredView.draw(mBlurringCanvas);

                if (mVagueHeight != -1) {
                    // The dp strip height is converted to pixels and divided by the factor to
                    // match the small bitmap; for example, 180 px with factor 6 keeps 30 rows.
                    blur(DensityUtils.dp2px(getContext(), mVagueHeight) / mDownsampleFactor);
                } else {
                    blur(mVagueHeight);
                }

                canvas.save();
                // Moves the origin to the target's position relative to this view. Scaling by the
                // factor then stretches the small bitmap back to full size, and a cropped strip is
                // drawn from this origin.
                canvas.translate(mBlurredView.getX() - getX(), mBlurredView.getY() - getY());
                canvas.scale(mDownsampleFactor, mDownsampleFactor);
                canvas.drawBitmap(mBlurredBitmap, 0, 0, null);
                canvas.restore();
            }
            // The overlay is painted whenever a target is set, even if prepare() failed.
            canvas.drawColor(mOverlayColor);
        }
    }


    public void setBlurRadius(int radius) {
        mBlurScript.setRadius(radius);
        mBlurRadius = radius;
    }

    public void setDownsampleFactor(int factor) {
        if (factor <= 0) {
            throw new IllegalArgumentException("Downsample factor must be greater" + " than 0.");
        }

        if (mDownsampleFactor != factor) {
            mDownsampleFactor = factor;
            // Makes the next prepare() rebuild the bitmaps and allocations at the new scale.
            mDownsampleFactorChanged = true;
        }
    }

    public void setOverlayColor(int color) {
        mOverlayColor = color;
    }


    private void initializeRenderScript(Context context) {
        mRenderScript = RenderScript.create(context);
        mBlurScript = ScriptIntrinsicBlur.create(mRenderScript, Element.U8_4(mRenderScript));
    }

    protected boolean prepare() {

        final int width = mBlurredView.getWidth();

        final int height = mBlurredView.getHeight();

        // Rebuilds on first use, after a factor change, after a reattach (the canvas was nulled)
        // or when the target's size changed; otherwise the existing objects are reused.
        if (mBlurringCanvas == null || mDownsampleFactorChanged || mBlurredViewWidth != width
                || mBlurredViewHeight != height) {
            mDownsampleFactorChanged = false;

            mBlurredViewWidth = width;
            mBlurredViewHeight = height;

            // Integer division, so 1000 px / 6 gives 166, which the rounding below turns into 168.
            // A value that is already a multiple of 4 still grows by 4 (180 becomes 184), and a
            // zero-size target yields 4, so the bitmaps never have zero size.
            int scaledWidth = width / mDownsampleFactor;
            int scaledHeight = height / mDownsampleFactor;

            // 取下一个大于当前值的4的倍数
            scaledWidth = scaledWidth - scaledWidth % 4 + 4;
            scaledHeight = scaledHeight - scaledHeight % 4 + 4;

            // Bitmaps are reallocated only when the rounded size differs, but the canvas and
            // allocations below are rebuilt regardless.
            if (mBlurredBitmap == null || mBlurredBitmap.getWidth() != scaledWidth
                    || mBlurredBitmap.getHeight() != scaledHeight) {
                mBitmapToBlur = Bitmap.createBitmap(scaledWidth, scaledHeight,
                        Bitmap.Config.ARGB_8888);
                if (mBitmapToBlur == null) {
                    return false;
                }
                mBlurredBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight,
                        Bitmap.Config.ARGB_8888);
                if (mBlurredBitmap == null) {
                    return false;
                }
            }

            mBlurringCanvas = new Canvas(mBitmapToBlur);
            mBlurringCanvas.scale(1f / mDownsampleFactor, 1f / mDownsampleFactor);
            // The input allocation is shaped from mBitmapToBlur and the output copies its type, so
            // both match the bitmap that blur() copies in and out.
            mBlurInput = Allocation.createFromBitmap(mRenderScript, mBitmapToBlur,
                    Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            mBlurOutput = Allocation.createTyped(mRenderScript, mBlurInput.getType());
        }
        return true;
    }


    ///保留图片底部高度为cropY的部分，并回收原图
    private Bitmap imageCropWithRect(Bitmap source, int cropY) {
        if (source == null) {
            return null;
        }
        int cropX = source.getWidth();

        // Takes the bottom cropY rows at full width. createBitmap throws if cropY exceeds the
        // height or is not positive, and blur() catches that, leaving the uncropped result in
        // place.
        Bitmap bmp = Bitmap.createBitmap(source, 0, source.getHeight() - cropY, cropX, cropY, null, false);
        // createBitmap can hand back the source itself, so the source is recycled only when a
        // distinct bitmap was returned.
        if (source != null && !source.equals(bmp) && !source.isRecycled()) {
            source.recycle();
        }
        return bmp;
    }


    protected void blur(int mHeightToCrop) {
        try {

            // Copies the latest drawing into the input allocation, whose size prepare() made equal
            // to mBitmapToBlur.
            mBlurInput.copyFrom(mBitmapToBlur);
            mBlurScript.setInput(mBlurInput);
            mBlurScript.forEach(mBlurOutput);
            // A previous crop leaves mBlurredBitmap shorter than the input, so it is recreated at
            // full size before the output is copied into it.
            if (mBlurredBitmap.getWidth() != mBitmapToBlur.getWidth()
                    || mBlurredBitmap.getHeight() != mBitmapToBlur.getHeight()) {
                mBlurredBitmap = Bitmap.createBitmap(mBitmapToBlur.getWidth(), mBitmapToBlur.getHeight(),
                        Bitmap.Config.ARGB_8888);
            }
            mBlurOutput.copyTo(mBlurredBitmap);

            if (mHeightToCrop != -1) {
                mBlurredBitmap = imageCropWithRect(mBlurredBitmap, mHeightToCrop);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mRenderScript == null) {
            initializeRenderScript(getContext());
            mBlurScript.setRadius(mBlurRadius);
            // Nulling the canvas forces prepare() to recreate the allocations against the new
            // RenderScript context.
            mBlurringCanvas = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mRenderScript != null) {
            // Destroying the context invalidates the script and allocations; onAttachedToWindow
            // rebuilds them on reattach.
            mRenderScript.destroy();
            mRenderScript = null;
        }
    }
}
