/*
 * Map view that decides during each gesture whether its scrolling parent may take over the touch.
 * On press it claims the gesture. While the finger moves, it hands the gesture back once the
 * motion is mainly vertical and longer than THRESHOLD pixels, and claims it again otherwise. On
 * release or cancel it lets the parent go.
 */
package com.zenletix.airquality;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.osmdroid.views.MapView;

public class CustomMapView extends MapView {
    private float startX;
    private float startY;
    private static final int THRESHOLD = 10;

    public CustomMapView(Context context) { super(context); }
    public CustomMapView(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX(); startY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - startX);
                float dy = Math.abs(event.getY() - startY);
                // Distances are measured from the press point. At dx=4 and dy=15 the parent may
                // scroll; at dx=20 and dy=15 the map keeps the gesture.
                if (dy > dx && dy > THRESHOLD) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Every event still reaches the map itself, whichever way the parent was told.
        return super.dispatchTouchEvent(event);
    }
}
