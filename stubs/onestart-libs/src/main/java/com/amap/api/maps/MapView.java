// Stand-in for the AMap SDK: a map view that shows the camera's centre and the markers as text on a plain ground.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.Marker;

public class MapView extends FrameLayout {

    private final AMap mMap = new AMap(this::invalidate);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setBackgroundColor(0xFFE8EFE3);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public AMap getMap() {
        return mMap;
    }

    /**
     * Empty here, like onResume and onPause; in the SDK these drive the map's native lifecycle.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Only clears the markers here; the SDK frees the map's native resources.
     */
    public void onDestroy() {
        mMap.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float line = mPaint.getTextSize() * 1.4f;
        float y = line;
        if (mMap.getCameraTarget() != null) {
            canvas.drawText("centre " + mMap.getCameraTarget() + " zoom " + mMap.getCameraZoom(), line / 2, y, mPaint);
            y += line;
        }
        for (Marker marker : mMap.getMapScreenMarkers()) {
            canvas.drawText(marker.getTitle() + " " + marker.getPosition()
                    + (marker.getSnippet() != null ? " " + marker.getSnippet() : ""), line / 2, y, mPaint);
            y += line;
        }
    }
}
