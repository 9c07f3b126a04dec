/*
 * Shows a full-screen authentication image in its own application window. On construction it takes
 * the image from the first usable of a data-path file, a system-path file and a bundled drawable.
 * File images are stretched to the display size and set on an ImageView from the inflated layout.
 * createAuthenticationView and removeAuthenticationView attach and detach the view through the
 * WindowManager, and a showing flag makes each call harmless to repeat.
 */
package com.huawei.iptv.stb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** 
 * Displays the authentication image.
 */

public class AuthenticationImageView extends RelativeLayout 
{
    
    private static final String TAG = "AuthenticationImageView";
    
    /**
     * Same primary and backup paths as the advertise view; both are static and read on each
     * construction.
     */
    private static String mImagePath = "/data/iptv/setting/setup.png";
    
    // backup image path
    private static String mImagePathBackup = "/system/iptv/setting/setup.png";;  
    /**
     * Always this; it is the view passed to addView and removeView.
     */
    private AuthenticationImageView mAuthenticationImageView = null;
    private WindowManager windowManager = null;		
    private RelativeLayout mAuthenticationView = null;		
    private ImageView mAuthenticationImg = null;
  
    /**
     * True while attached; it stops a double add or remove, which WindowManager rejects with an
     * exception.
     */
    private boolean isShowing = false;
    private WindowManager.LayoutParams windowParams = null;
    private Context context = null;
    
    public AuthenticationImageView(Context context) 
    {
    	
        super(context);
    	
    	// Must be assigned before fillImageView, since the scaling reads the display through it.
    	windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    	
    	// Inflating into this layout is what lets the findViewById lookups below resolve.
    	LayoutInflater.from(context).inflate(R.layout.authentication_layout, this);
    	

        mAuthenticationView = (RelativeLayout) findViewById(R.id.authentication_view);        
       
        mAuthenticationImg = (ImageView) findViewById(R.id.authentication_image);
        
        fillImageView(mAuthenticationImg);
        
    	mAuthenticationImageView = this;
    	this.context = context;
	
        windowParams = new WindowManager.LayoutParams(
                               WindowManager.LayoutParams.TYPE_APPLICATION );
    }

    /**
     * Tries the data path, then the system path, then the bundled drawable, and the ||
     * short-circuits so a later source loads only after earlier ones fail. A failure of the
     * bundled drawable is only logged, leaving the ImageView as inflated.
     */
    private void fillImageView(ImageView imageView)
    {            

        if(step1(imageView) || step2(imageView))
        {
            return;
        }
        
        // fall back to the bundled image
        try
        {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.authentication));
        }
        catch(Exception e)
        {
            Log.i(TAG, "The picture at R.drawable.authentication is Error file");
        }
        
    }
    
    /**
     * Targets the full display size with independent scales per axis. A 1280x720 image on
     * 1920x1080 scales by 1.5 and 1.5, while a 1024x768 one scales by 1.875 and about 1.406 and is
     * stretched.
     */
    private Bitmap getZoomImage(Bitmap bgImage)
    {
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        Log.i(TAG, "screenWidth and screenHeight is  raw "+screenWidth+" "+screenHeight);
        return getZoomImage(bgImage, screenWidth, screenHeight);    
    }

    private Bitmap getZoomImage(Bitmap bgImage, int newWidth, int newHeight) 
    {
        int width = bgImage.getWidth();
        int height = bgImage.getHeight();
        Log.i(TAG, "bmp width and height is  "+width+" "+height);

        double scaleWidth = ((float) newWidth) / width;
        double scaleHeight = ((float) newHeight) / height;
        Log.i(TAG, "scaleWidth and scaleHeight is "+scaleWidth+" "+scaleHeight);
        
        float temptWidth = (float) scaleWidth;
        float tempHeight = (float) scaleHeight;
        Log.i(TAG, "tempWidth and tempHeight is "+temptWidth+" "+tempHeight);
             
        Matrix matrix = new Matrix();
        matrix.postScale(temptWidth, tempHeight);
        // Unfiltered scaling, producing a new bitmap that is displayed instead of the decoded one.
        bgImage = Bitmap.createBitmap(bgImage, 0, 0, width, height, matrix, false);

        return bgImage;
    }

    /**
     * Returns true only if the file exists and decodes, and then sets the scaled bitmap on the
     * ImageView. A missing file returns false silently, a null decode returns false with a log,
     * and other exceptions are logged and end at the final false. Once the stream is opened, the
     * finally block closes it on every path.
     */
    private boolean loadImageBitmap(ImageView imageView, String imagePath)
    {        
        InputStream is = null;
        
        try
        {            
            File file = new File(imagePath);
            
            if (!file.exists())
            {
                return false;
            }
            else
            {
                Log.i(TAG, "Found "+imagePath+" Success!");

                // create a input stream for setup picture
                is = new BufferedInputStream(new FileInputStream(new File(
                        imagePath)));
                
            }
            // create a bitmap for decode the input stream
            Bitmap bitmap = BitmapFactory.decodeStream(is);

            // decodeStream returns null for data it cannot decode, so this branch covers corrupt
            // or non-image files.
            if (bitmap != null)
            {
                imageView.setImageBitmap(getZoomImage(bitmap));
            }
            else
            {
                Log.i(TAG, "The picture at "+imagePath+" is invalid");
                return false;
            }

            return true;
            
        }
        catch(FileNotFoundException e)
        {
            // can not find picture, use default picture
            Log.i(TAG, "The picture at "+imagePath+" is Error file");
            return false;
        }
        catch(Exception e)
        {
            Log.i(TAG,"Image Read Exception", e);
        }
        finally
        {
            try
            {
                if(is!=null)
                {
                    is.close();
                }                
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }            
        }
        
        return false;
    }

    /**
     * Primary source; on failure it logs the move to the backup path.
     */
    private boolean step1(ImageView imageView)
    {
        if(loadImageBitmap(imageView, mImagePath))
        {
            return true;
        }
        
        Log.i(TAG, "Not found "+mImagePath+", choose the backup image");
        return false;
    }

    /**
     * Backup source; on failure it logs the move to the bundled drawable.
     */
    private boolean step2(ImageView imageView)
    {
        if(loadImageBitmap(imageView, mImagePathBackup))
        {
            return true;
        }
        
        Log.i(TAG, "Not found "+mImagePathBackup+", choose the local image");
        return false;
    }
	/**
      * Implements the authentication view display.
      */
    public void createAuthenticationView() {
    	    	   
        // Adds the view with application-type parameters only when it is not already attached.
        if (!isShowing) {            
        	windowManager.addView(mAuthenticationImageView, windowParams);
            isShowing = true;
        }
    }

    /** 
     * Implements the authentication view hide.
     */
    public void removeAuthenticationView() {
        // Removes only when attached, so calling before create or calling twice does nothing.
        if (isShowing) {            
        	windowManager.removeView(mAuthenticationImageView);
            isShowing = false;
        }
    }   
}
