package com.huawei.iptv.stb;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * Starts the set-top-box player from its launcher entry on the stand-in box, runs it through the
 * startup overlay and shows what it put on screen. Run:
 * mvn -B -pl iptv -am test -Dtest=IptvStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(IptvStart.Runner.class)
public class IptvStart {

    static final boolean DRAWS = System.getProperty("os.arch").matches("amd64|x86_64");

    /** Real pixels (NATIVE graphics) exist only on x86 here. */
    public static class Runner extends RobolectricTestRunner {
        static {
            if (DRAWS) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    private List<String> shown = List.of();

    private boolean startupSaved;

    @Test
    public void start() throws Exception {
        IPTVAPPActivity activity = BoxRun.start(Map.of("summary/Iptv.AccountID", "user01"));
        print();
        boolean hidden = BoxRun.runUntil(() -> {
            print();
            if (!startupSaved && BoxRun.texts().contains(activity.getString(R.string.conn_str_percent_85))) {
                startupSaved = true;
                save(BoxRun.window(AdvertiseImageView.class), "iptv-startup.png");
            }
            return BoxRun.window(AdvertiseImageView.class) == null;
        }, 30000);
        System.out.println("[start] overlay " + (hidden ? "hidden after authentication" : "still shown"));
        System.out.println("[start] middleware state " + activity.getIPTVManager().iIPTVState
                + ", texts on screen now: " + BoxRun.texts());
        save(activity.getWindow().getDecorView(), "iptv-main.png");
        assertTrue(hidden);
    }

    private void print() {
        List<String> texts = BoxRun.texts();
        if (!texts.equals(shown)) {
            shown = texts;
            System.out.println("[start] on screen: " + texts);
        }
    }

    private static void save(View view, String name) {
        File out = new File(System.getProperty("start.out", "target"), name);
        if (view == null) {
            return;
        }
        if (!DRAWS) {
            System.out.println("[start] no PNG made: this machine (" + System.getProperty("os.arch")
                    + ") has no native graphics");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            System.out.println("[start] saved " + out);
        } catch (Exception e) {
            System.out.println("[start] no PNG made: " + e);
        }
    }
}
