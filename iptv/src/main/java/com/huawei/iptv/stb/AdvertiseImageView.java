/*
 * Builds a full-screen connection-progress overlay whose background comes from the first usable
 * source: an image file on the data path, then one on the system path, then a bundled drawable.
 * File images are stretched to the display size. createAdvertiseView and removeAdvertiseView
 * attach and detach the overlay through the WindowManager, and a showing flag makes repeated calls
 * harmless. The showAdvertiseView methods move the progress bar and percent label through 10, 50,
 * 80 and 85 percent, and their Error counterparts swap in error labels whose message depends on
 * the zero-mode flag. Both 85% steps try to replace the background with an authentication image.
 */
package com.huawei.iptv.stb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Displays the advertise image with a connection progress bar.
 */

public class AdvertiseImageView extends RelativeLayout {

    private String TAG = "IPTVAPP:AdvertiseImageView";

    /**
     * Primary image path, tried first. Being static, it is shared by every instance and read on
     * each construction.
     */
    private static String mImagePath = "/data/iptv/setting/setup.png";

    // backup image path
    private static String mImagePathBackup = "/system/iptv/setting/setup.png";;

    /**
     * Assigned in the constructor before fillImageView runs, because the scaling in getZoomImage
     * reads the display through it.
     */
    private WindowManager windowManager = null;

    private ProgressBar mProgressBar = null;

    // percentage text shown above the progress bar
    private TextView mPercentTextView = null;

    /**
     * Percent label of the error display, which the 50, 80 and 85 error steps show in place of
     * mPercentTextView.
     */
    private TextView mPercentErrorTextView = null;

    private TextView mErrorTextView = null;

    public static final String LOCAL_AUTH_LOGO_PATH = "/data/iptv/setting/Auth.png";

    private RelativeLayout mRootLayout = null;

    private Context mContext = null;

    /**
     * Always this; it is the view handed to addView and removeView.
     */
    private AdvertiseImageView mAdvertiseImageView = null;

    private WindowManager.LayoutParams windowParams = null;

    private LinearLayout advertiseLayout = null; // /< advertise layout

    private LinearLayout advertiseErrorLayout = null;

    /**
     * True while the view is attached through windowManager, so repeated create or remove calls do
     * nothing. WindowManager throws when an attached view is added again or a detached one is
     * removed.
     */
    private boolean isShowing = false;

    /**
     * Captured once in the constructor, and every percent label position is derived from it, so a
     * later display size change is not reflected.
     */
    private int width = 0; // /< screen width

    /**
     * Selects the alternate messages in the 50, 80 and 85 error steps; setZeroModel sets it and no
     * shown code clears it.
     */
    private boolean isZero = false;

    public AdvertiseImageView(Context context) {
        super(context);

        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        // Inflating into this layout must come before the findViewById lookups below, which would
        // otherwise find nothing.
        LayoutInflater.from(context).inflate(R.layout.advertise_layout, this);
        mRootLayout = (RelativeLayout) findViewById(R.id.root_layout);

        advertiseErrorLayout = (LinearLayout) findViewById(R.id.error_layout_view);
        advertiseErrorLayout.setVisibility(GONE);

        advertiseLayout = (LinearLayout) findViewById(R.id.connect_str_view);
        mProgressBar = (ProgressBar) findViewById(R.id.adertise_progressBar);

        mPercentTextView = (TextView) findViewById(R.id.connect_str_percent);
        mErrorTextView = (TextView) findViewById(R.id.connect_str_error);
        mPercentErrorTextView = (TextView) findViewById(R.id.connect_str_err_percent);

        // The show methods pass 10, 50, 80 and 85, so each value reads directly as a percentage of
        // this maximum.
        mProgressBar.setMax(100);
        mContext = context;

        // Runs before width is set, which is fine because the scaling reads the display directly
        // through windowManager, the only field it needs already assigned.
        fillImageView(mRootLayout);

        mAdvertiseImageView = this;

        // Default parameters of application window type; createAdvertiseView reuses this same
        // object on every attach.
        windowParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION);

        Point size = new Point(); // screen size
        windowManager.getDefaultDisplay().getSize(size);
        width = size.x;
    }

    /**
     * Stops at the first source that sets the background, and the || short-circuits so step2 runs
     * only when step1 fails. If the bundled drawable also throws, that is only logged and the
     * layout keeps its inflated background.
     */
    private void fillImageView(RelativeLayout relativeLayout) {
        if (step1(relativeLayout) || step2(relativeLayout)) {
            return;
        }

        // fall back to the bundled background image
        try {
            relativeLayout.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.advertise_image));
        } catch (Exception e) {
            Log.i(TAG,
                    "The picture at R.drawable.authentication is Error file");
        }
    }

    /**
     * Stretches the bitmap to the full current display size, scaling width and height
     * independently, so the aspect ratio is not kept.
     */
    private Bitmap getZoomImage(Bitmap bgImage) {
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        Log.i(TAG, "screenWidth and screenHeight is  raw " + screenWidth + " "
                + screenHeight);
        return getZoomImage(bgImage, screenWidth, screenHeight);
    }

    private Bitmap getZoomImage(Bitmap bgImage, int newWidth, int newHeight) {
        int width = bgImage.getWidth();
        int height = bgImage.getHeight();
        Log.i(TAG, "bmp width and height is  " + width + " " + height);

        // Example: a 1280x720 image on a 1920x1080 display gives scales 1.5 and 1.5, while a
        // 1920x1200 image gives 1.0 and 0.9 and is squashed vertically.
        double scaleWidth = ((float) newWidth) / width;
        double scaleHeight = ((float) newHeight) / height;
        Log.i(TAG, "scaleWidth and scaleHeight is " + scaleWidth + " "
                + scaleHeight);

        float temptWidth = (float) scaleWidth;
        float tempHeight = (float) scaleHeight;
        Log.i(TAG, "tempWidth and tempHeight is " + temptWidth + " "
                + tempHeight);

        Matrix matrix = new Matrix();
        matrix.postScale(temptWidth, tempHeight);
        // With filter false the scaling is unfiltered; the result is a new bitmap of about
        // newWidth by newHeight.
        bgImage = Bitmap.createBitmap(bgImage, 0, 0, width, height, matrix,
                false);

        return bgImage;
    }

    /**
     * Returns true only when the file exists and decodes, in which case the scaled bitmap becomes
     * the layout background. A missing file returns false without a log and an undecodable one
     * returns false after logging. Any other exception is logged and falls through to the final
     * false.
     */
    private boolean loadImageBitmap(RelativeLayout relativeLayout,
            String imagePath) {
        InputStream is = null;

        try {
            File file = new File(imagePath);

            if (!file.exists()) {
                return false;
            }else
            {
                Log.i(TAG, "Found "+imagePath+" Success!");

                // create a input stream for setup picture
                is = new BufferedInputStream(new FileInputStream(
                    new File(imagePath)));
            }

            // create a bitmap for decode the input stream
            Bitmap bitmap = BitmapFactory.decodeStream(is);

            // decodeStream returns null rather than throwing for data it cannot decode, so this
            // branch is the invalid-image path.
            if (bitmap != null) {
                relativeLayout.setBackgroundDrawable(new BitmapDrawable(getZoomImage(bitmap)));
            } else {
                Log.i(TAG, "The picture at " + imagePath + " is invalid");
                return false;
            }

            return true;
        } catch (FileNotFoundException e) {
            Log.i(TAG, "The picture at " + imagePath + " is Error file");
            return false;
        } catch (Exception e) {
            Log.i(TAG, "Image Read Exception", e);
        } finally {
            // The finally block closes the stream on every exit, including the returns inside the
            // try; is stays null when the file was missing, so nothing is closed then.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;

    }

    /**
     * First source; on failure it logs the move to the backup path.
     */
    private boolean step1(RelativeLayout relativeLayout) {
        if (loadImageBitmap(relativeLayout, mImagePath)) {
            return true;
        }

        Log.i(TAG, "Not found " + mImagePath + ", choose the backup image");
        return false;
    }

    /**
     * Second source; on failure it logs the move to the bundled drawable.
     */
    private boolean step2(RelativeLayout relativeLayout) {
        if (loadImageBitmap(relativeLayout, mImagePathBackup)) {
            return true;
        }

        Log.i(TAG, "Not found " + mImagePathBackup + ", choose the local image");
        return false;
    }

    /**
     * Implements the advertise view display.
     */
    public void createAdvertiseView() {
        Log.d(TAG, "createAdvertiseView Enter");
        // Guarded so a second call does not add the same view twice.
        if (!isShowing) {
            Log.d(TAG, "create AdvertiseView");
            windowManager.addView(mAdvertiseImageView, windowParams);
            isShowing = true;
        }
        Log.d(TAG, "createAdvertiseView Exit");
    }

    /**
     * Implements the advertise view hide.
     */
    public void removeAdvertiseView() {
        Log.d(TAG, "removeAdvertiseView Enter");
        // Only detaches when attached, so calling before create or calling twice does nothing.
        if (isShowing) {
            Log.d(TAG, "remove AdvertiseView");
            windowManager.removeView(mAdvertiseImageView);
            isShowing = false;
        }
        Log.d(TAG, "removeAdvertiseView Exit");
    }

    /**
     * Affects only later error steps; messages already on screen stay until the next error step
     * sets them.
     */
    public void setZeroModel() {
        isZero = true;
    }

    /**
     * Normal first step: it hides the error layout and both error labels, fills the bar to 10 and
     * places the percent label at a tenth of the width, for example x = 192 on a 1920-pixel
     * screen. Of the normal steps, only this one hides advertiseErrorLayout.
     */
    public void showAdvertiseView10() {
        Log.d(TAG, "showAdvertiseView10 Enter");
        advertiseErrorLayout.setVisibility(GONE);
        mProgressBar.setProgress(10);
        mPercentTextView.setText(R.string.conn_str_percent_10);
        mPercentTextView.setX((float) (width * 0.1));
        mPercentTextView.setVisibility(VISIBLE);
        mPercentErrorTextView.setVisibility(GONE);
        mErrorTextView.setVisibility(GONE);
    }

    /**
     * Same as the 10% step at half the width (x = 960 on 1920), except that advertiseErrorLayout
     * keeps whatever visibility it had.
     */
    public void showAdvertiseView50() {
        Log.d(TAG, "showAdvertiseView50 Enter");
        mProgressBar.setProgress(50);
        mPercentTextView.setText(R.string.conn_str_percent_50);
        mPercentTextView.setX((float) (width * 0.5));
        mPercentTextView.setVisibility(VISIBLE);
        mPercentErrorTextView.setVisibility(GONE);
        mErrorTextView.setVisibility(GONE);
    }

    /**
     * The label goes to 0.8 of the width, 1536 on a 1920-pixel screen.
     */
    public void showAdvertiseView80() {
        Log.d(TAG, "showAdvertiseView80 Enter");
        mProgressBar.setProgress(80);
        mPercentTextView.setText(R.string.conn_str_percent_80);
        mPercentTextView.setX((float) (width * 0.8));
        mPercentTextView.setVisibility(VISIBLE);
        mPercentErrorTextView.setVisibility(GONE);
        mErrorTextView.setVisibility(GONE);
    }

    /**
     * Before updating the bar, it tries to replace the root background with the authentication
     * image, and the current background stays if that fails. The label goes to 0.85 of the width,
     * 1632 on 1920.
     */
    public void showAdvertiseView85() {
        Log.d(TAG, "showAdvertiseView85 Enter");

        showAuthPicAt85();
        mProgressBar.setProgress(85);
        mPercentTextView.setText(R.string.conn_str_percent_85);
        mPercentTextView.setX((float) (width * 0.85));
        mPercentTextView.setVisibility(VISIBLE);
        mPercentErrorTextView.setVisibility(GONE);
        mErrorTextView.setVisibility(GONE);
    }

    /**
     * Error at the first step: it shows advertiseErrorLayout but keeps the error percent and
     * message labels hidden, showing the normal percent label at 10% instead. The error percent
     * text is set but stays hidden.
     */
    public void showAdvertiseViewError10() {
        Log.d(TAG, "showAdvertiseViewError10 Enter");

        mProgressBar.setProgress(10);
        mPercentErrorTextView.setText(R.string.conn_str_percent_10);
        mPercentErrorTextView.setVisibility(GONE);
        mErrorTextView.setVisibility(GONE);
        advertiseErrorLayout.setVisibility(VISIBLE);
        mPercentTextView.setText(R.string.conn_str_percent_10);
        mPercentTextView.setVisibility(VISIBLE);
        mPercentTextView.setX((float) (width * 0.1));
    }

    /**
     * Shows the error percent and message in place of the normal percent label, with the message
     * chosen by isZero. This method does not change advertiseErrorLayout's visibility or the
     * percent label's position.
     */
    public void showAdvertiseViewError50() {
        Log.d(TAG, "showAdvertiseViewError50 Enter");

        mProgressBar.setProgress(50);
        mPercentErrorTextView.setText(R.string.conn_str_percent_50);
        if (isZero) {
            mErrorTextView.setText(R.string.conn_str_zero_err_50);
        } else {
            mErrorTextView.setText(R.string.conn_str_err_50);
        }
        mPercentTextView.setVisibility(GONE);
        mPercentErrorTextView.setVisibility(VISIBLE);
        mErrorTextView.setVisibility(VISIBLE);
    }

    /**
     * Same pattern as the 50% error step, with the 80% texts.
     */
    public void showAdvertiseViewError80() {
        Log.d(TAG, "showAdvertiseViewError80 Enter");

        mProgressBar.setProgress(80);
        mPercentErrorTextView.setText(R.string.conn_str_percent_80);
        if (isZero) {
            mErrorTextView.setText(R.string.conn_str_zero_err_80);
        } else {
            mErrorTextView.setText(R.string.conn_str_err_80);
        }
        mPercentTextView.setVisibility(GONE);
        mPercentErrorTextView.setVisibility(VISIBLE);
        mErrorTextView.setVisibility(VISIBLE);
    }

    /**
     * Also attempts the authentication background swap, as the normal 85% step does, before
     * showing the error labels.
     */
    public void showAdvertiseViewError85() {
        Log.d(TAG, "showAdvertiseViewError85 Enter");

        showAuthPicAt85();
        mProgressBar.setProgress(85);
        mPercentErrorTextView.setText(R.string.conn_str_percent_85);
        if (isZero) {
            mErrorTextView.setText(R.string.conn_str_zero_err_85);
        } else {
            mErrorTextView.setText(R.string.conn_str_err_85);
        }
        mPercentTextView.setVisibility(GONE);
        mPercentErrorTextView.setVisibility(VISIBLE);
        mErrorTextView.setVisibility(VISIBLE);
    }

    /**
     * Returns whether the authentication image was found and set as the root background. On
     * failure it logs and leaves the background unchanged, so callers that ignore the result carry
     * on with the earlier image.
     */
    public boolean showAuthPicAt85() {
        if (loadImageBitmap(mRootLayout, LOCAL_AUTH_LOGO_PATH)) {
            return true;

        } else {
            Log.i(TAG, "Not found Auth Pictrue an 85%" + LOCAL_AUTH_LOGO_PATH);
            return false;
        }
    }

}
