// Stand-in for the box's compositor: gives each SurfaceView of the player a surface once it is attached to its window.
package com.huawei.iptv.host;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowHostSurfaceView extends ShadowSurfaceView {

    private final Surface surface = new Surface();

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        final FakeSurfaceHolder fake = getFakeSurfaceHolder();
        final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(
                SurfaceHolder.class.getClassLoader(), new Class<?>[] { SurfaceHolder.class },
                (proxy, method, args) -> "getSurface".equals(method.getName()) ? surface
                        : method.invoke(fake, args));
        // Only surfaceCreated is sent; the platform always follows it with at least one
        // surfaceChanged, which this stub never calls.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (SurfaceHolder.Callback callback : fake.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
                callback.surfaceCreated(holder);
            }
        });
    }
}
