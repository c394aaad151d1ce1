/*
 * Stand-in for the support library's PagerTabStrip, which support-v4 r7 does not have yet. It is
 * r7's PagerTitleStrip that draws a line of the indicator colour under the current page's title.
 */
package android.support.v4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Unlike the library's, tapping a side title here turns no page.
 */
public class PagerTabStrip extends PagerTitleStrip {

    private final Paint indicatorPaint = new Paint();

    public PagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setTabIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // PagerTitleStrip adds the previous, current and next titles in that order.
        View current = getChildAt(1);
        float thickness = 3 * getResources().getDisplayMetrics().density;
        canvas.drawRect(current.getLeft(), getHeight() - thickness, current.getRight(), getHeight(),
                indicatorPaint);
    }
}
