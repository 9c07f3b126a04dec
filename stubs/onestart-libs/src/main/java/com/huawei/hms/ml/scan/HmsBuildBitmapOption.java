// Stand-in for HMS Scan Kit: how a code image is drawn (background, logo in the middle, margin).
package com.huawei.hms.ml.scan;

import android.graphics.Bitmap;
import android.graphics.Color;

public class HmsBuildBitmapOption {

    public final int bitmapBackgroundColor;
    public final int bitmapColor;
    public final Bitmap qrLogoBitmap;
    public final int bitmapMargin;

    private HmsBuildBitmapOption(Creator creator) {
        bitmapBackgroundColor = creator.bitmapBackgroundColor;
        bitmapColor = creator.bitmapColor;
        qrLogoBitmap = creator.qrLogoBitmap;
        bitmapMargin = creator.bitmapMargin;
    }

    public static class Creator {

        private int bitmapBackgroundColor = Color.WHITE;
        /**
         * Code modules stay black in this stub, because its Creator has no setter for that colour;
         * Scan Kit's Creator offers setBitmapColor.
         */
        private int bitmapColor = Color.BLACK;
        private Bitmap qrLogoBitmap;
        private int bitmapMargin = 1;

        public Creator setBitmapBackgroundColor(int color) {
            bitmapBackgroundColor = color;
            return this;
        }

        public Creator setQRLogoBitmap(Bitmap logo) {
            qrLogoBitmap = logo;
            return this;
        }

        public Creator setBitmapMargin(int margin) {
            bitmapMargin = margin;
            return this;
        }

        public HmsBuildBitmapOption create() {
            return new HmsBuildBitmapOption(this);
        }
    }
}
