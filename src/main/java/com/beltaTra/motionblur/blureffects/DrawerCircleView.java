package com.beltaTra.motionblur.blureffects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Transparent view over the overlay that outlines the focus circle.
 */
public class DrawerCircleView extends View {

    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };
    private int radius;
    private float centerX;
    private float centerY;

    public DrawerCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlinePaint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 dp, turned into px by the display density.
        outlinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        outlinePaint.setColor(0xFFFFFFFF);
    }

    /**
     * Outlines the circle of that radius at (x, y). With hideLater the outline hides itself after
     * a second; without it the caller hides the view, as the radius slider does when it stops.
     */
    public void showCircle(int radius, float x, float y, boolean hideLater) {
        this.radius = radius;
        centerX = x;
        centerY = y;
        // An earlier pending hide is cancelled so it can't hide this newer circle early. A call
        // without hideLater keeps the outline until the caller hides it.
        removeCallbacks(hide);
        if (hideLater) {
            postDelayed(hide, 1000);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The centre and radius are in the view's own px.
        canvas.drawCircle(centerX, centerY, radius, outlinePaint);
    }
}
