// Stand-in for HMS Scan Kit: the camera is a device, so a scan is asked of whatever answers the scan intent (a test answers it with an HmsScan under RESULT); code images are drawn with ZXing.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.util.EnumMap;
import java.util.Map;

public final class ScanUtil {

    /** The intent action of a scan screen. */
    public static final String ACTION_SCAN = "com.huawei.hms.scankit.action.SCAN";
    /** The result intent's extra holding the HmsScan. */
    public static final String RESULT = "SCAN_RESULT";
    /** The scan intent's extra holding the accepted kinds of code (HmsScan.*_SCAN_TYPE bits). */
    public static final String SCAN_TYPES = "SCAN_TYPES";

    public static final int SUCCESS = 0;
    public static final int ERROR_NO_SCANNER = 1;

    private ScanUtil() {
    }

    /** Starts a scan for a result under requestCode; ERROR_NO_SCANNER when nothing can scan. */
    public static int startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        Intent intent = new Intent(ACTION_SCAN).putExtra(SCAN_TYPES, options != null ? options.mode : 0);
        try {
            activity.startActivityForResult(intent, requestCode);
            return SUCCESS;
        } catch (ActivityNotFoundException e) {
            return ERROR_NO_SCANNER;
        }
    }

    /** A QR code image of content, width x height, in the option's colours, with its logo in the middle. */
    public static Bitmap buildBitmap(String content, int type, int width, int height, HmsBuildBitmapOption option)
            throws WriterException {
        if (type != HmsScan.QRCODE_SCAN_TYPE) {
            throw new WriterException("only QR codes are drawn", null);
        }
        if (option == null) {
            option = new HmsBuildBitmapOption.Creator().create();
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, option.bitmapMargin);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (com.google.zxing.WriterException | IllegalArgumentException e) {
            throw new WriterException(e.getMessage(), e);
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? option.bitmapColor : option.bitmapBackgroundColor;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        if (option.qrLogoBitmap != null) {
            // The logo covers a fifth of the code; error correction H keeps the code readable.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            int side = Math.min(width, height) / 5;
            int left = (width - side) / 2;
            int top = (height - side) / 2;
            new Canvas(bitmap).drawBitmap(option.qrLogoBitmap, null, new Rect(left, top, left + side, top + side), null);
        }
        return bitmap;
    }
}
