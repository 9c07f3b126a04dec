/*
 * A SurfaceView that hands its video surface, and an optional second title surface, to a native
 * player. Native code can also move and resize the video through the view. The static initializer
 * runs native_init. Each constructor runs initVideoView, which gives native code a weak reference
 * to the view and records the display size. When a surface is created, its callback registers
 * native callbacks, notifies the listener and passes the Surface to native code. setParams and
 * setTSPParams store a rectangle, pack it into a Bundle and send it to the handler made by
 * createVideoViewHandler. That handler applies the layout on its own looper thread, so
 * createVideoViewHandler must run before either setter is called.
 */
package com.huawei.iptv.stb;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public class IPTVVideoView extends SurfaceView
{
    private static String TAG = "IPTVAPP_IPTVVideoView";

    private static FrameLayout.LayoutParams loParam = new FrameLayout.LayoutParams(0, 0);

    /**
     * Shared by every instance because it is static; each setParams call overwrites it.
     */
    private static Rect rect = new Rect(); // 主视频平面位置和大小

    private static Rect rectTitle = new Rect();// 辅屏位置和大小

    /**
     * Static display size, overwritten by each initVideoView and handed back through
     * getFullScreenWidth and getFullScreenHeight.
     */
    private static int mFullDisplayW = 0;

    private static int mFullDisplayH = 0;

    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed, so a non-null value means the video
     * surface currently exists.
     */
    private SurfaceHolder mSurfaceHolder = null;

    private SurfaceHolder mTitleSurfaceHolder = null;

    private SurfaceEventListener mSurfaceEventListener = null;

    /**
     * Notified once the video surface exists, either from surfaceCreated or right away in
     * registerSurfaceEventListener if the surface already exists.
     */
    public interface SurfaceEventListener
    {
        void onSurfaceCreated();
    }

    private Context mContext;

    private WindowManager mWindowManager;

    /**
     * Set to 0 in initVideoView; onMeasure applies aspect correction only when both mVideoWidth
     * and mVideoHeight are positive.
     */
    private int mVideoWidth;

    private int mVideoHeight;

    private int mSurfaceWidth;

    private int mSurfaceHeight;

    private Surface mSurface;
    
    private Surface mTitleSurface;
    
    private SurfaceView mTitleSurfaceView;//辅屏的底层view

    private Handler mVideoViewUIHandler;// view状态更新handler

    /**
     * Runs once when the class loads, before any instance calls native_setup.
     */
    static
    {
        native_init();
    }

    /**
     * new Handler(Callback) binds to the looper of the thread that calls this method, so layout
     * messages are handled on that thread.
     */
    public void createVideoViewHandler(Looper mainHandler)
    {
        mVideoViewUIHandler = new Handler(new VideoViewUIHandler());
    }

    /**
     * Converts the Bundle built by setParams or setTSPParams into FrameLayout parameters, then
     * applies them to this view or to the title view.
     */
    public class VideoViewUIHandler implements Handler.Callback
    {
        @Override
        public boolean handleMessage(Message msg)
        {

            Log.i(TAG, "handleMessage  ");

            Bundle b = msg.getData();

            int x = b.getInt("x");
            int y = b.getInt("y");
            int w = b.getInt("w");
            int h = b.getInt("h");
            int messageType = b.getInt("MessageType");
            // The constructor's first two arguments are width and height, not a position; the next
            // lines replace them with w and h and carry the position in the margins.
            FrameLayout.LayoutParams loParam = new FrameLayout.LayoutParams(x, y, Gravity.LEFT);
            loParam.width = w;
            loParam.height = h;
            loParam.leftMargin = x;
            loParam.topMargin = y;

            // MessageType 0 comes from setParams and applies to the video view; MessageType 1
            // comes from setTSPParams and applies to the title view.
            switch (messageType)
            {

                case 0:
                { // 设置对应框的大小

                    // Only an all-zero rectangle counts as full screen; for example,
                    // setParams(0,0,0,0) becomes a layout the size of the display at offset 0,0.
                    if (!isFullScreen(loParam))
                    {
                        Log.e(TAG, "work 1");
                        // 不全屏
                        setLayoutParams(loParam);
                        // Fixing the buffer size keeps the surface's pixel size equal to the view
                        // size instead of letting it follow the layout.
                        getHolder().setFixedSize(loParam.width, loParam.height);
                        Log.i(TAG,
                                "is not FullScreen  loParam.width:" + loParam.width + "  loParam.height:"
                                        + loParam.height + "loParam.leftMargin:" + loParam.leftMargin
                                        + "loParam.topMargin:" + loParam.topMargin);
                    }
                    else // 全屏
                    {
                        loParam.width = mFullDisplayW;
                        loParam.height = mFullDisplayH;
                        Log.i(TAG, "isFullScreen  loParam.width:" + loParam.width + "  loParam.height:" + loParam.height
                                + "loParam.leftMargin:" + loParam.leftMargin + "loParam.topMargin:"
                                + loParam.topMargin);

                        setLayoutParams(loParam);
                        getHolder().setFixedSize(loParam.width, loParam.height);
                    }

                    Log.i(TAG, "loParam.width:" + loParam.width + "  loParam.height:" + loParam.height
                            + "loParam.leftMargin:" + loParam.leftMargin + "loParam.topMargin:" + loParam.topMargin);
                    break;
                }
                case 1:
                { // 设置SurfaceView的Surface大小
                
                    Log.e(TAG, "set titlesurface property");
                    // Requires initTitleSurface to have been called first, because
                    // mTitleSurfaceView is only assigned there.
                    mTitleSurfaceView.setLayoutParams(loParam);
                    SurfaceHolder Holder = mTitleSurfaceView.getHolder();
                    Holder.setFixedSize(w, h);
                    break;
                }
            }

            // Every message is reported as handled, including those whose MessageType matches no
            // case.
            return true;
        }
    }

    /**
     * Stores the title rectangle and posts it as MessageType 1; for example, (100,50,640,360)
     * gives right 740 and bottom 410, so w is 640 and h is 360.
     */
    public void setTSPParams(int x, int y, int width, int height)
    {
        Log.i(TAG, "setTSPParams: " + x + y + width + height);

        rectTitle.left = x;

        rectTitle.top = y;
        rectTitle.right = x + width;
        rectTitle.bottom = y + height;

        Message msg = Message.obtain();
        Bundle b = new Bundle();
        b.putInt("x", rectTitle.left);
        b.putInt("y", rectTitle.top);
        b.putInt("h", rectTitle.height());
        b.putInt("w", rectTitle.width());
        b.putInt("MessageType", 1);
        msg.setData(b);

        Log.i(TAG, "Send Message : " + rectTitle.left + "  " + rectTitle.top + "  " + rectTitle.width() + "  "
                + rectTitle.height());
        // The layout change is applied asynchronously on the handler's thread, not inside this
        // call.
        mVideoViewUIHandler.sendMessage(msg);
    }

    public IPTVVideoView(Context context)
    {
        super(context);
        Log.i(TAG, "IPTVVideoView(Context context)");
        Log.i(TAG, "elapsedRealtime:"+SystemClock.elapsedRealtime());
        // mContext must be set before initVideoView because initVideoView uses it to look up the
        // window service.
        mContext = context;        
        initVideoView();
    }

    public IPTVVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Log.i(TAG, "IPTVVideoView(context, attrs, 0);");
        Log.i(TAG, "elapsedRealtime:"+SystemClock.elapsedRealtime());
        mContext = context;
        
        initVideoView();
    }

    public IPTVVideoView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        Log.i(TAG, "IPTVVideoView(context, attrs, defStyle);");
        Log.i(TAG, "elapsedRealtime:"+SystemClock.elapsedRealtime());
        mContext = context;
        initVideoView();
    }

    /**
     * Sets up the second surface and registers mTitleSHCallback, which hands the surface to native
     * code once it is created.
     */
    public void initTitleSurface(SurfaceView surface)
    {//打开辅屏通道,并保存surface值
        Log.i(TAG, "initTitleSurface");
      
        mTitleSurfaceView = surface;
        // Because setType is called again below, the final type is SURFACE_TYPE_PUSH_BUFFERS; the
        // RGBA_8888 format set in between still applies.
        mTitleSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        mTitleSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        mTitleSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mTitleSurfaceView.getHolder().addCallback(mTitleSHCallback);
        Log.i(TAG, "initTitleSurface end");
    }

    private static native void native_init();

    private void initVideoView()
    {
        // A WeakReference lets native code refer to the view without keeping it from being garbage
        // collected.
        native_setup(new WeakReference<IPTVVideoView>(this));
        Log.i(TAG, "initVideoView");
        mVideoWidth = 0;
        mVideoHeight = 0;

        getHolder().addCallback(mSHCallback);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // These values are static, so the most recently constructed view decides the full-screen
        // size used by every instance.
        mFullDisplayW = mWindowManager.getDefaultDisplay().getWidth();
        mFullDisplayH = mWindowManager.getDefaultDisplay().getHeight();
        
        Log.i(TAG, " end initVideoView");
    }

    /**
     * Callback for the main video surface; only creation and destruction do any work.
     */
    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback()
    {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            
            Log.i(TAG, "surfaceCreated A");
            mSurfaceHolder = holder;
            if (null == mSurfaceHolder)
            {
                Log.e(TAG, "surfaceCreated failed:mSurfaceHolder==null");
                return;
            }
            mSurface = mSurfaceHolder.getSurface();

            Log.i(TAG, "surfaceCreated A" + mSurface);
            if (null == mSurface)
            {
                Log.e(TAG, "surfaceCreated failed:mSurface==null");
                return;
            }
            Log.i(TAG, "surfaceCreated C");
            // Order: the native callback is registered, then the listener is notified, and only
            // then is the Surface passed to native code.
            native_setMediaplayerCallback();
            Log.i(TAG, "surfaceCreated D");
            if (null == mSurfaceEventListener)
            {
                Log.e(TAG, "mSurfaceEventListener == null call back failed");
                
            }
            else
            {
               
                mSurfaceEventListener.onSurfaceCreated();
                
            }

            native_setVideoSurface(mSurface);
            Log.i(TAG, "surfaceCreated e");            
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            // Clearing mSurface stops registerSurfaceEventListener from firing on a surface that
            // no longer exists.
            mSurface = null;
            mSurfaceHolder = null;
        }
    };

    /**
     * Callback for the title surface; as with the main surface, the native callback is registered
     * before the surface is handed over.
     */
    SurfaceHolder.Callback mTitleSHCallback = new SurfaceHolder.Callback()
    {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            Log.i(TAG, "mTitleSHCallback is Creating...1");
            mTitleSurfaceHolder = holder;
            if (null == mTitleSurfaceHolder)
            {
                 Log.e(TAG, "surfaceCreated failed:mTitleSurfaceHolder==null");
                return;
            }
            Log.i(TAG, "mTitleSHCallback is Creating...2");
            mTitleSurface = mTitleSurfaceHolder.getSurface();
            
            if (null == mTitleSurface)
            {
                Log.e(TAG, "surfaceCreated failed:mTitleSurface==null");
                return;
            }           
            native_setTitleSurfaceCallback();
            native_setSubTitleSurface(mTitleSurface);
            Log.i(TAG, "surfaceCreated end");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {

        }
    };

    /**
     * Fits the video's aspect ratio inside the measured space; for example, a 1920x1080 video in
     * 1280x1024 gives 1920*1024 > 1280*1080, so height becomes 1280*1080/1920 = 720.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        Log.i("@@@@wwwww", "onMeasure");
        Log.i(TAG, "elapsedRealtime:"+SystemClock.elapsedRealtime());
        // When mVideoWidth is 0, getDefaultSize returns the spec size for AT_MOST and EXACTLY, and
        // 0 for UNSPECIFIED.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if ((mVideoWidth > 0) && (mVideoHeight > 0))
        {
            if (mVideoWidth * height > width * mVideoHeight)
            {
                Log.i("@@@", "image too tall, correcting");
                height = width * mVideoHeight / mVideoWidth;
            }
            else if (mVideoWidth * height < width * mVideoHeight)
            {
                Log.i("@@@", "image too wide, correcting");
                width = height * mVideoWidth / mVideoHeight;
            }
            else
            {
                Log.i("@@@", "aspect ratio is correct: " + width + "/" + height + "=" + mVideoWidth + "/" + mVideoHeight);
            }
        }
        Log.i("@@@@@@@@@@", "setting size: " + width + 'x' + height);
        setMeasuredDimension(width, height);
    }

    /**
     * Picks a size from a measure spec; for example, desiredSize 800 with AT_MOST 720 returns 720,
     * and any unrecognized mode returns desiredSize.
     */
    public int resolveAdjustedSize(int desiredSize, int measureSpec)
    {
        int result = desiredSize;
        Log.i("@@@@@@@@@@", "desiredSize: " + desiredSize+ "measureSpec:"+measureSpec);
        Log.i(TAG, "elapsedRealtime:"+SystemClock.elapsedRealtime());
        int mode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        switch (mode)
        {
            case View.MeasureSpec.UNSPECIFIED:
                /*
                 * Parent says we can be as big as we want. Just don't be larger than max size imposed on ourselves.
                 */
                result = desiredSize;
                break;

            case View.MeasureSpec.AT_MOST:
                /*
                 * Parent says we can be as big as we want, up to specSize. Don't be larger than specSize, and don't be larger than the max size imposed on ourselves.
                 */
                result = Math.min(desiredSize, specSize);
                break;

            case View.MeasureSpec.EXACTLY:
                // No choice. Do what we are told.
                result = specSize;
                break;
        }
        return result;
    }

    // 设置底层放像所显示图像的位置和大小
    public void setParams(int x, int y, int width, int height)
    {
        // Stores the video rectangle in the static rect and posts it as MessageType 0; a zero-size
        // rectangle at 0,0 makes the handler fill the display.
        Log.i(TAG, "call from JNI to set position and size: " + x + " " + y + " " + width + " " + height);
        Log.i(TAG, "elapsedRealtime:"+SystemClock.elapsedRealtime());

        rect.left = x;
        rect.top = y;
        rect.right = x + width;
        rect.bottom = y + height;

        Message msg = Message.obtain();
        Bundle b = new Bundle();
        b.putInt("x", rect.left);
        b.putInt("y", rect.top);
        b.putInt("h", rect.height());
        b.putInt("w", rect.width());
        b.putInt("MessageType", 0);
        msg.setData(b);

        Log.i(TAG, "Send Message : " + rect.left + "  " + rect.top + "  " + rect.width() + "  " + rect.height());
        mVideoViewUIHandler.sendMessage(msg);
        Log.e(TAG, "call from JNI to set position and size 2");
    }

    /**
     * A zero-size rectangle with a non-zero margin is not treated as full screen.
     */
    private Boolean isFullScreen(FrameLayout.LayoutParams lp)
    {
        if (lp.width == 0 && lp.height == 0 && lp.leftMargin == 0 && lp.topMargin == 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Returns the width recorded by the most recent initVideoView, or 0 if no view has been
     * constructed yet.
     */
    private static int getFullScreenWidth()
    {
        Log.i(TAG, "call from JNI to get full screen width: " + mFullDisplayW);
        return mFullDisplayW;
    }

    private static int getFullScreenHeight()
    {
        Log.i(TAG, "call from JNI to get full screen height: " + mFullDisplayH);
        return mFullDisplayH;
    }

    /**
     * If the surface already exists, the new listener is notified at once; otherwise it is
     * notified later from surfaceCreated.
     */
    public void registerSurfaceEventListener(SurfaceEventListener listener)
    {
        mSurfaceEventListener = listener;
        Log.i(TAG, "registerSurfaceEventListener:mSurface");
        Log.i(TAG, "registerSurfaceEventListener:mSurface"+mSurface);
        Log.i(TAG, "elapsedRealtime:"+SystemClock.elapsedRealtime());
        if (mSurface != null)
        {
            Log.i(TAG, "registerSurfaceEventListener:mSurface != null");
        
            mSurfaceEventListener.onSurfaceCreated();      
        }

    }

    public int getVideoWidth()
    {
        return mVideoWidth;
    }

    public int getVideoHeight()
    {
        return mVideoHeight;
    }

    /**
     * Changes the existing layout parameters in place, so the view must already have layout
     * parameters.
     */
    public void setVideoScale(int width, int height)
    {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = height;
        lp.width = width;
        setLayoutParams(lp);
    }

    /**
     * Returns the constant 0 without asking native code.
     */
    public int getPlayMode()
    {
        Log.i(TAG, "getPlayMode b");
        return 0;
    }

    /**
     * Returns the constant 0 without asking native code.
     */
    public int getCurPlayerID()
    {
        Log.i(TAG, "getCurPlayerID b");
        return 0;
    }

    /**
     * Returns whatever status native_mp_pause reports.
     */
    public int mpPause()
    {
        Log.i(TAG, "mpPause b");
        return native_mp_pause();
    }

    public int mpResume()
    {
        Log.i(TAG, "mpResume b");
        return native_mp_resume();
    }

    /**
     * Returns 0 without calling native_mp_gotoEnd.
     */
    public int mpGotoEnd()
    {
        Log.i(TAG, "mpGotoEnd b");
        return 0;
    }

    private final native int native_mp_pause();

    private final native int native_mp_resume();

    private final native int native_mp_gotoEnd();

    private final native int native_mp_getPlayMode();

    private final native int native_mp_getCurPlayerID();

    private final native void native_setSubTitleSurface(Object surface);
    
    private final native void native_setTitleSurfaceCallback();

    private final native void native_setMediaplayerCallback();
    
    private final native void native_setVideoSurface(Object surface);

    private final native void native_setup(Object weakThis);

    /**
     * Same native call as mpPause, without the log line.
     */
    public int mp_pause()
    {
        return native_mp_pause();
    }

    public int mp_resume()
    {
        return native_mp_resume();
    }

    /**
     * Logs the key and then leaves handling to the default SurfaceView behavior.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Log.i(TAG, "onKeyDown: " + event.toString());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        Log.i(TAG, "onKeyUp: " + event.toString());
        return super.onKeyUp(keyCode, event);
    }
}
