// Stand-in for the box ROM's android.util.JNIUtils (a JNI helper the player holds while it runs).
package android.util;

import android.content.Context;

public class JNIUtils {

    private Context mContext;

    private final int mType;

    public JNIUtils(Context context, int type) {
        mContext = context;
        mType = type;
    }

    public void recycle() {
        mContext = null;
    }
}
