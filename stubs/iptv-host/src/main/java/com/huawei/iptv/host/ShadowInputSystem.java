// Stand-in for the box's input system: an injected input event (InputManager.injectInputEvent) is delivered on the UI thread to the focused window, as the box's input dispatcher does.
package com.huawei.iptv.host;

import android.hardware.input.InputManager;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManager;
import org.robolectric.shadows.ShadowUiAutomation;

@Implements(InputManager.class)
public class ShadowInputSystem extends ShadowInputManager {

    @Implementation
    @Override
    protected boolean injectInputEvent(InputEvent event, int mode) {
        new Handler(Looper.getMainLooper()).post(() -> ShadowUiAutomation.injectInputEvent(event));
        return true;
    }
}
