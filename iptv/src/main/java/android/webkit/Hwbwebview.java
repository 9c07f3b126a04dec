/*
 * A view that fronts a native browser engine from the webcore_hwb library; its public methods pass
 * their arguments straight to native calls and return the native result. Init sends the
 * ro.build.office system property as the area flag, gives the native side a JavaAppManager built
 * on this view's Context, and then starts the browser with the given size, cache and forcedown
 * values. Soft-keyboard text reaches native code as one key event per character through the inner
 * input connection, and each layout pass reports the visible window frame size to native code.
 */
package android.webkit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemProperties;
import android.util.AttributeSet;
import android.util.Log;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;

import java.util.Map;

public class Hwbwebview extends AbsoluteLayout {

	static {
        try {
            System.loadLibrary("webcore_hwb");
        } catch (UnsatisfiedLinkError e) {
            // native library is optional; failures are logged
            Log.e("Hwbwebview.java", "failed to load native library webcore_hwb", e);
        }
    }
    
    /**
     * The public constructors chain down to the protected one, using android.R.attr.webViewStyle
     * as the default style and false for privateBrowsing.
     */
    public Hwbwebview(Context context) {
        this(context, null);
    }

    public Hwbwebview(Context context, AttributeSet attrs) {
	    this(context, attrs, android.R.attr.webViewStyle);
    }

    public Hwbwebview(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, false);
    }
    
    protected Hwbwebview(Context context, AttributeSet attrs, int defStyle,
            Map<String, Object> javascriptInterfaces, boolean privateBrowsing) {
        // Only the AbsoluteLayout constructor runs here; the interface map and the privateBrowsing
        // flag are not kept in any field.
        super(context, attrs, defStyle);
    }
    
    /**
     * Constructs a new WebView with a Context object.
     * @param context a Context object used to access application assets
     * @param attrs an AttributeSet passed to our parent
     * @param defStyle the default style resource ID
     * @param privateBrowsing whether this WebView will be initialized in
     *                        private mode
     */
    public Hwbwebview(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        this(context, attrs, defStyle, null, privateBrowsing);
    }
	
	/**
	 * The area flag and the app manager are handed over before nativeHwbBrowserInit, so both are
	 * already set when the browser starts; the return value is whatever nativeHwbBrowserInit
	 * reports.
	 */
	public int Init(int kernel_viewWidth, int kernel_viewHeight, int mCacheSize, int forcedown)
	{
		nativeHwbSetAreaFlag(SystemProperties.get("ro.build.office"));		
		nativeHwbSTBAppManagerInit(new JavaAppManager(this.getContext()));
		return nativeHwbBrowserInit(kernel_viewWidth, kernel_viewHeight, mCacheSize, forcedown);		
	}
	
	public int Load(String url)
	{
		return nativeHwbBrowserLoad(url);
	}
		
	public int Quit()
	{
		return nativeHwbBrowserQuit();
	}

	public void  Wait()
	{
		nativeHwbBrowserWait();
	}
	
    public void Resume()
    {
	nativeHwbOnResume();
    }
	
    public void Pause()
    {
	nativeHwbOnPause();
    }
    /**
     * Keeps the input method service in mInputManager and takes focus first, because showSoftInput
     * acts on the focused view.
     */
    private void showInputmethod()
    {
        mInputManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        requestFocus();
        mInputManager.showSoftInput(this, 0);
    }

    public int KeyEventPage(int keyCode, int action, int page_id, String keylist, boolean isCtrl,boolean isAlt,boolean isShift)
    {
        Log.d("Hwbwebview.java","KeyEventPage keycode="+keyCode);
        return nativeHwbBrowserKeyeventPage(keyCode, action, page_id, keylist,isCtrl,isAlt,isShift) ;
    }
    /**
     * The base connection is built with mHwbwebview as its target view, so SetWebView should have
     * run before the input method first calls onCreateInputConnection.
     */
    class HwbwebviewInputConnection extends BaseInputConnection
    {
        public HwbwebviewInputConnection()
        {
            super(mHwbwebview, true);
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition)
        {
            // Each character becomes its own native key event with key code 0x01FFFFFF and the
            // character as the action value; committing "ab" makes two calls, with 97 and then 98.
            int i = 0;
            for( i=0; i<text.length(); i++)
            {
                char c = text.charAt(i);
		nativeHwbBrowserKeyeventPage(0x01FFFFFF,c,0,"keyName",false,false,false);
            }
            // The text is recorded as composing text in the base connection's editable instead of
            // being committed, and true is returned whatever the native calls report.
            super.setComposingText(text,newCursorPosition);
            return true;
        }

    }
    private HwbwebviewInputConnection mInputConnection = null;
    private Hwbwebview mHwbwebview = null;
    private InputMethodManager mInputManager = null;

    /**
     * Only the first non-null view is kept; passing null leaves the field open for a later call to
     * set it.
     */
    public void SetWebView(Hwbwebview hwbwebview){
        if(mHwbwebview == null){
            mHwbwebview = hwbwebview;
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
        // One connection is created and handed back on every later request, so the input method
        // always sees the same object.
        if(mInputConnection == null){
            mInputConnection = new HwbwebviewInputConnection();
        }
        outAttrs.inputType = EditorInfo.TYPE_CLASS_TEXT; 
	return mInputConnection;
    }
	
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        Rect r2 = new Rect();
        // The visible display frame of the window is used instead of this view's own bounds; a
        // frame from (0,0) to (1280,720) reports 1280 by 720.
        getWindowVisibleDisplayFrame(r2);
        //the actual layout width and height
        if((r2.right-r2.left)>0 && (r2.bottom-r2.top)>0)
        {
            // Empty or inverted frames are not sent, so native code never gets a zero or negative
            // size.
            nativeHwbOnLayout(r2.right-r2.left, r2.bottom-r2.top);
        }
    }

    private void sendBroadcastMessage(String appName)
    {
        Log.d("Hwbwebview.java","sendBroadcastMessage: "+appName);
        // The app name string is used as the broadcast action; no package or extras are set.
        Intent intent = new Intent(appName);
        getContext().sendBroadcast(intent);
    }	
	private native void nativeHwbSetJavaScriptEnabled(boolean flag);
	private native int nativeHwbBrowserInit(int kernel_viewWidth, int kernel_viewHeight, int mCacheSize, int forcedown);
	private native int nativeHwbBrowserLoad(String url);
	private native int nativeHwbBrowserQuit();
	private native void nativeHwbBrowserWait();
	private native int nativeHwbBrowserKeyeventPage(int keyCode, int action, int page_id, String keylist, boolean isCtrl, boolean isAlt, boolean isShift); 
	private native int nativeHwbOnResume();
	private native int nativeHwbOnPause();
	private native void nativeHwbOnLayout(int width, int height);	
	private native int nativeHwbAddElement(String name, String info,int len);
	private native int nativeHwbDelElement(String name);
	private native void nativeHwbSetDatabaseEnabled(boolean flag);
	private native void nativeHwbSetAreaFlag(String areaFlag);
	private native void nativeHwbSetSupportZoom(boolean flag);
	private native void nativeHwbSTBAppManagerInit(JavaAppManager appManager);
	private native void nativeHwbSetBuiltInZoomControls(boolean bZoom);
	private native void nativeHwbSetDomStorageEnabled(boolean bDom);
	private native void nativeHwbSetIsSpatialNavigationEnabled(boolean bFlag);
	private native void nativeHwbSetHwSpecialFlag(int specialFlag);
	private native void nativeHwbSetAllowFileAccess(boolean bAllow);
	private native void nativeHwbSetDatabasePath(String path);
	private native void nativeHwbSetLoadWithOverviewMode(boolean bSet);
	private native void nativeHwbSetCacheMode(int cacheMode);
	private native void nativeHwbSetPluginsEnabled(boolean set);
    private native void nativeHwbSetBackgroundColor(int color);
 	private native int nativeHwbPageViewSizeWidth();
 	private native int nativeHwbPageViewSizeHeight();
    private native void nativeCreatesurface();
}
