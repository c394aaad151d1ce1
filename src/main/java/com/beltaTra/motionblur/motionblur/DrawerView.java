/*
 * Lets the user trace a freehand outline, then drag it to a new place while a round magnifier
 * shows the area under the finger. Touches reach onTouchEvent, which records points into path and
 * the point lists while recording is true. A touch that starts inside the last drawn outline
 * shifts every working point by the finger's movement. onDraw paints the offscreen bitmap, both
 * outlines, the magnifier and the closing lines; after the first lift it freezes the outline into
 * snapshotPath and ends recording. onSizeChanged must run before drawing, and onDraw before the
 * first touch, since ACTION_DOWN reads clipRegion.
 */
package com.beltaTra.motionblur.motionblur;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.beltaTra.motionblur.R;
import com.beltaTra.motionblur.motionblur.bitmaps.ImageUtils;

import java.util.ArrayList;

public class DrawerView extends View {

    /**
     * Working copy of the outline, one entry per recorded sample; shifted in place while dragging
     * so it matches path.
     */
    ArrayList<Float> xPoints = new ArrayList<>();
    ArrayList<Float> yPoints = new ArrayList<>();

    boolean isValid = false;

    boolean drawCircles = false;

    boolean dragging = false;
    float touchX, touchY;
    Region clipRegion;
    /**
     * Offset of the latest drag step. It is static, so every DrawerView instance shares it, and it
     * keeps its value between move events.
     */
    static float deltaX = 0f;
    static float deltaY = 0f;
    boolean closed = false;

    /**
     * True until the first frame drawn after a lift; while true, touches append to path and to
     * both point lists.
     */
    boolean recording = true;
    boolean needsSnapshot = true;
    /**
     * Set false by stopDrawing and true again during a drag; onDraw takes its snapshot branch only
     * while it is false.
     */
    boolean pathIdle = true;
    boolean finished = false;

    /**
     * Distance in pixels between the first working point and the first original point, recomputed
     * on each frame once finished.
     */
    int startGap;

    MainActivity activity = new MainActivity();

    /**
     * Finger position at the previous drag step; a zero coordinate makes the drag code reuse the
     * last offset.
     */
    float startX = 0, startY = 0;
    /**
     * The same samples as xPoints/yPoints, but never shifted, so they keep the outline where it
     * was first drawn.
     */
    ArrayList<Float> rawX = new ArrayList<>();
    ArrayList<Float> rawY = new ArrayList<>();

    /* above are the arraylists*/
    int width;
    int height;

    Path closedPath;
    Path path, tempPath, snapshotPath;
    SharedPreferences prefs;

    Bitmap offscreenBitmap;
    Canvas offscreenCanvas;
    private Paint bitmapPaint;
    Paint strokePaint;
    Context context;
    int iconSize;

    Paint maskPaint, layerPaint;
    private BitmapShader maskShader, canvasShader;


    AnimationDrawable animationOne;
    AnimationDrawable animationTwo;

    public DrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;   // save the context to a member variable
        path = new Path();
        tempPath = new Path();
        snapshotPath = new Path();

        bitmapPaint = new Paint(Paint.DITHER_FLAG);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(0xFF00ff00);//green color.
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeWidth(dpToPx(context, 3));//stroke width.
        this.iconSize = dpToPx(context, 55);
        prefs = context.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);
    }

    /**
     * Multiplies dp by the system display density and truncates: with density 2.75, 55 dp gives
     * 151.25, so 151 px. The density comes from system resources, not from the given context.
     */
    public static int dpToPx(Context context, int dp) {
        float px = dp * Resources.getSystem().getDisplayMetrics().density;
        return (int) px;
    }
    /*TOUCH EFFECTS START*/

    private float lastX, lastY;

    /**
     * Starts a new subpath at the touch and logs the point in both list pairs; lastX/lastY become
     * the reference for the 14 px step in addPoint.
     */
    private void addStartPoint(float x, float y) {
        if (recording) {
            path.moveTo(x, y);   //start the path at the touch point.
            lastX = x;
            lastY = y;
            xPoints.add(x);  //x point storing in arraylist.
            yPoints.add(y);  // y point storing in arraylist.
            rawX.add(x);
            rawY.add(y);
        }
    }

    /**
     * pathIdle turns false even when not recording, so the next onDraw enters its snapshot branch
     * on the first lift.
     */
    private void stopDrawing() {
        if (recording) {
            invalidate();
        }
        pathIdle = false;
    }

    /**
     * Moves the reference point only after a step of at least 14 px on either axis; otherwise the
     * previous point is appended again. Last (100,100) and touch (105,120): dy is 20, so (105,120)
     * is added. A touch at (112,124) then gives dx 7 and dy 4, so (105,120) is repeated.
     */
    private void addPoint(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);

        if (dx >= 14 || dy >= 14) {
            lastX = x;
            lastY = y;
        }
        if (recording) {
            path.lineTo(lastX, lastY);   //we add line to connect the 2 points.
            xPoints.add(lastX);
            yPoints.add(lastY);
            rawX.add(lastX);
            rawY.add(lastY);
        }
    }

    /**
     * Restores every gesture flag to the drawing state and swaps in a blank bitmap of the current
     * size; the point lists and paths are not cleared. Always returns true.
     */
    public boolean reset() {
        dragging = false;
        pathIdle = true;
        recording = true;
        needsSnapshot = true;
        finished = false;
        drawCircles = false;
        closed = false;

        offscreenBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(offscreenBitmap, 0, 0, bitmapPaint);   //drawing off screen bitmap image on the orginal background image.
        canvas.drawPath(path, strokePaint);
        canvas.drawPath(snapshotPath, strokePaint);

        // After a lift, draws one closing segment for the original outline and one for the moved
        // outline. Both lists hold at least the start point of the first touch.
        if (finished) {
            /*here we draw line between first point and last point*/
            canvas.drawLine(rawX.get(0), rawY.get(0), rawX.get(rawX.size() - 1), rawY.get(rawY.size() - 1), strokePaint);
            canvas.drawLine(xPoints.get(0), yPoints.get(0), xPoints.get(xPoints.size() - 1), yPoints.get(yPoints.size() - 1), strokePaint);


            // For a working start (130,90) and a raw start (100,50), hypot(30,40) gives 50.
            startGap = (int) Math.hypot(xPoints.get(0) - rawX.get(0), yPoints.get(0) - rawY.get(0));

            // Rebuilt each frame from the raw points, so it traces the outline's original
            // position, closed back to its first point.
            closedPath = new Path();
            closedPath.moveTo(rawX.get(0), rawY.get(0));
            for (int i = 0; i < rawX.size(); i++) {
                closedPath.lineTo(rawX.get(i), rawY.get(i));
            }
            closedPath.lineTo(rawX.get(0), rawY.get(0));
            closed = true;

        } else if (drawCircles) {

            // Runs only while finished is false, that is before the first lift or after reset.
            // Burns the outlines into the offscreen bitmap so the layer shader samples them.
            offscreenCanvas = new Canvas(offscreenBitmap);
            offscreenCanvas.drawPath(path, strokePaint);
            offscreenCanvas.drawPath(snapshotPath, strokePaint);

            Bitmap lensBack = BitmapFactory.decodeResource(getResources(), R.drawable.circle);
            Bitmap lensFront = BitmapFactory.decodeResource(getResources(), R.drawable.circle1);

            Bitmap scaledLensBack = ImageUtils.scaleBitmap(lensBack, width / 2, width / 2);
            Bitmap scaledLensFront = ImageUtils.scaleBitmap(lensFront, width / 2, width / 2);

            // CLAMP repeats edge pixels when the scaled view reaches past the snapshot's edge.
            maskShader = new BitmapShader(MainActivity.layoutSnapshot, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            canvasShader = new BitmapShader(offscreenBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            maskPaint = new Paint();
            layerPaint = new Paint();
            maskPaint.setShader(maskShader);
            layerPaint.setShader(canvasShader);

            // Scales 1.5x about the touch point, then shifts it onto the lens centre. For width
            // 1080 and touch (300,500), the left half puts the lens at (810,270); the translation
            // (510,-230) maps (300,500) there.
            Matrix matrix = new Matrix();
            matrix.reset();

            // magnified view goes into the top corner opposite the touched half
            if (!(touchX <= 0) && !(touchX >= width / 2)) {
                matrix.postScale(1.5f, 1.5f, touchX, touchY);
                matrix.postTranslate(-(touchX - (width - (width / 4))), -(touchY - (width / 4)));
                maskPaint.getShader().setLocalMatrix(matrix);
                layerPaint.getShader().setLocalMatrix(matrix);
                // Drawn back to front: lens back image, magnified snapshot, magnified outline
                // layer, then the lens front image.
                canvas.drawBitmap(scaledLensBack, width - (width / 2), 0, maskPaint);
                canvas.drawCircle(width - (width / 4), width / 4, width / 4, maskPaint);
                canvas.drawCircle(width - (width / 4), width / 4, width / 4, layerPaint);
                canvas.drawBitmap(scaledLensFront, width - (width / 2), 0, maskPaint);
            } else {
                matrix.postScale(1.5f, 1.5f, touchX, touchY);
                matrix.postTranslate(-(touchX - (width / 4)), -(touchY - (width / 4)));
                maskPaint.getShader().setLocalMatrix(matrix);
                layerPaint.getShader().setLocalMatrix(matrix);
                // Touches at x ≤ 0 or in the right half put the lens in the top left corner,
                // centred at (width/4, width/4).
                canvas.drawBitmap(scaledLensBack, 0, 0, maskPaint);
                canvas.drawCircle((width / 4), width / 4, width / 4, maskPaint);
                canvas.drawCircle((width / 4), width / 4, width / 4, layerPaint);

                canvas.drawBitmap(scaledLensFront, 0, 0, maskPaint);
            }
        }
        if (pathIdle) {
            canvas.drawPath(path, strokePaint);
        } else {
            if (needsSnapshot) {
                // Copies the first finished outline so it stays in place while path is later
                // rebuilt at its dragged position.
                snapshotPath = new Path(path);
                needsSnapshot = false;
                activity.headerText.setText(getResources().getString(R.string.move_path));

                // Any stored value under the "yes" key hides the hint; otherwise the animated
                // instruction starts and is shown.
                if (prefs.getString("yes", null) != null) {
                    activity.instructionLayer2.setVisibility(View.GONE);
                } else {
                    activity.moveApplied = false;

                    activity.instructionImage2.setBackgroundResource(R.drawable.animation_file2);
                    animationOne = (AnimationDrawable) activity.instructionImage2.getBackground();
                    animationOne.start();
                    activity.instructionLayer2.setVisibility(View.VISIBLE);
                }
            }
            // From here on, touches no longer add points; addPoint only moves lastX/lastY.
            recording = false;
        }
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        clipRegion = new Region();
        // Region.setPath needs a clip, so the path's bounds, truncated to ints, serve; the filled
        // path becomes the area where a drag may start.
        clipRegion.setPath(path, new Region((int) bounds.left, (int) bounds.top,
                (int) bounds.right, (int) bounds.bottom));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // A fresh blank bitmap replaces the old one, so anything burnt into it is lost on resize.
        offscreenBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                addStartPoint(touchX, touchY);
                drawCircles = true;

                // A drag starts only when the touch falls inside the filled outline from the last
                // onDraw.
                if (clipRegion.contains((int) touchX, (int) touchY)) {
                    dragging = true;
                    startX = touchX;
                    startY = touchY;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                addPoint(touchX, touchY);

                if (dragging) {

                    pathIdle = true;
                    path.reset();
                    for (int i = 0; i < xPoints.size(); i++) {

                        // Each branch yields touch minus start: start (200,300) and touch
                        // (215,290) give deltaX 15 and deltaY -10. The value is the same for every
                        // i.
                        if (startX != 0 && startY != 0) {
                            if (startX > touchX) {
                                deltaX = -(startX - touchX);
                            } else if (startX < touchX) {
                                deltaX = touchX - startX;
                            } else {
                                deltaX = 0;
                            }
                            if (startY > touchY) {
                                deltaY = -(startY - touchY);
                            } else if (startY < touchY) {
                                deltaY = touchY - startY;
                            } else {
                                deltaY = 0;
                            }
                        }

                        if (i == 0) {
                            path.moveTo(deltaX + xPoints.get(i), yPoints.get(i) + deltaY);
                            // Points are shifted in place, so the next step adds only the new
                            // increment.
                            xPoints.set(i, xPoints.get(i) + deltaX);
                            yPoints.set(i, yPoints.get(i) + deltaY);

                        } else {
                            path.lineTo(deltaX + xPoints.get(i), yPoints.get(i) + deltaY);
                            xPoints.set(i, xPoints.get(i) + deltaX);
                            yPoints.set(i, yPoints.get(i) + deltaY);

                        }
                    }
                    // Moving the start to the current touch makes each step relative to the
                    // previous one rather than to the first press.
                    startX = touchX;
                    startY = touchY;
                    invalidate();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                stopDrawing();
                if (dragging) {
                    Log.e("call now", "yes");
                    activity.headerText.setText(context.getResources().getString(R.string.in3));
                }
                dragging = false;
                // After any lift the closing lines are drawn and the magnifier stops, until reset.
                finished = true;
                drawCircles = false;
                if (isValid) {
                    // The hint shows only when the first working point differs from the original
                    // on both axes, compared as boxed Float values.
                    if (!xPoints.get(0).equals(rawX.get(0)) && !yPoints.get(0).equals(rawY.get(0))) {
                        activity.moveApplied = false;
                        if (prefs.getString("yes", null) != null) {
                            activity.instructionLayer3.setVisibility(View.GONE);
                        } else {
                            activity.instructionImage3.setBackgroundResource(R.drawable.animation_file3);
                            animationTwo = (AnimationDrawable) activity.instructionImage3.getBackground();
                            animationTwo.start();
                            activity.instructionLayer3.setVisibility(View.VISIBLE);
                        }
                    }
                }

                invalidate();
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
