/*
 * Holds the crop window as a rectangle in view coordinates, inside the picture box that
 * CropImageView passes to setBounds. onDraw shades the part of that box outside the window, adds
 * guidelines at the thirds when asked, and draws a border. ACTION_DOWN picks one target for the
 * whole gesture: a corner within MIN_SIZE of the finger, otherwise the window's inside. Each later
 * move then either shifts the window by the finger's step or pulls the chosen corner while the
 * opposite corner stays put. New bounds, new options or a real change of ratio mode reset the
 * window to its inset starting place.
 */
package com.cylatec.mv.views.imageview.cropimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop window over the picture: darkens what lies outside it, and lets a finger move it or
 * pull a corner, keeping the aspect ratio when it is fixed and staying inside the picture.
 */
public class CropOverlayView extends View {

    /**
     * MIN_SIZE is in pixels. It is both how far a corner reaches for a touch and the shortest side
     * a pulled window can have.
     */
    private static final float MIN_SIZE = 48;

    /**
     * Empty until bounds are set.
     */
    private final RectF cropWindow = new RectF();
    private final RectF bounds = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    /**
     * One path is reused for every draw instead of building a new one each frame.
     */
    private final Path shade = new Path();

    private CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
    private float paddingRatio = 0.1f;
    private boolean fixAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean showOverlay = true;

    /** While touching: -1 none, 0 moving, 1-4 the corner pulled (top-left, top-right, bottom-right, bottom-left). */
    private int touchTarget = -1;
    /**
     * The last finger position, so each ACTION_MOVE moves the window by the step since the
     * previous event.
     */
    private float lastX;
    private float lastY;

    public CropOverlayView(Context context) {
        this(context, null);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4);
        borderPaint.setColor(Color.WHITE);
        guidelinePaint.setStyle(Paint.Style.STROKE);
        guidelinePaint.setStrokeWidth(1);
        guidelinePaint.setColor(Color.argb(170, 255, 255, 255));
        // Translucent black, laid over the picture outside the window.
        shadePaint.setColor(Color.argb(119, 0, 0, 0));
    }

    public void setInitialAttributeValues(CropImageOptions options) {
        guidelines = options.guidelines;
        paddingRatio = options.initialCropWindowPaddingRatio;
        aspectRatioX = options.aspectRatioX;
        aspectRatioY = options.aspectRatioY;
        fixAspectRatio = options.fixAspectRatio;
        // The options take effect at once, because the window is rebuilt from them.
        resetCropWindow();
    }

    public boolean isFixAspectRatio() {
        return fixAspectRatio;
    }

    public int getAspectRatioX() {
        return aspectRatioX;
    }

    public int getAspectRatioY() {
        return aspectRatioY;
    }

    void setFixedAspectRatio(boolean fixAspectRatio) {
        // Only a real change resets the window, so setting the same mode again leaves a moved
        // window where it is.
        if (this.fixAspectRatio != fixAspectRatio) {
            this.fixAspectRatio = fixAspectRatio;
            resetCropWindow();
        }
    }

    void setShowOverlay(boolean showOverlay) {
        this.showOverlay = showOverlay;
        invalidate();
    }

    /** Where the picture lies in this view; the crop window starts over again inside it. */
    void setBounds(RectF imageBounds) {
        bounds.set(imageBounds);
        resetCropWindow();
    }

    RectF getCropWindowRect() {
        // Returns a copy, so callers cannot move the window by changing the result.
        return new RectF(cropWindow);
    }

    void resetCropWindow() {
        // An empty box, such as before the picture is laid out, leaves no window. With no window,
        // nothing is drawn and touches are refused.
        if (bounds.isEmpty()) {
            cropWindow.setEmpty();
            return;
        }
        cropWindow.set(bounds);
        // For example, bounds of 1000x800 with ratio 0.1 are inset by 100 and 80 on each side,
        // which gives 800x640.
        cropWindow.inset(bounds.width() * paddingRatio, bounds.height() * paddingRatio);
        if (fixAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            // The side that is too long is then trimmed evenly to match the ratio. With 1:1, an
            // 800x640 window loses 80 on the left and 80 on the right, giving 640x640, centred.
            if (cropWindow.width() / cropWindow.height() > ratio) {
                cropWindow.inset((cropWindow.width() - cropWindow.height() * ratio) / 2, 0);
            } else {
                cropWindow.inset(0, (cropWindow.height() - cropWindow.width() / ratio) / 2);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!showOverlay || cropWindow.isEmpty()) {
            return;
        }
        shade.reset();
        // EVEN_ODD turns the inner rectangle into a hole, so only the part of the bounds outside
        // the window is shaded.
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(bounds, Path.Direction.CW);
        shade.addRect(cropWindow, Path.Direction.CW);
        canvas.drawPath(shade, shadePaint);
        // ON_TOUCH shows the lines only while a finger holds the window or a corner.
        if (guidelines == CropImageView.Guidelines.ON
                || guidelines == CropImageView.Guidelines.ON_TOUCH && touchTarget >= 0) {
            for (int i = 1; i < 3; i++) {
                // i = 1 and i = 2 give lines at one third and two thirds of each side.
                float x = cropWindow.left + cropWindow.width() * i / 3;
                float y = cropWindow.top + cropWindow.height() * i / 3;
                canvas.drawLine(x, cropWindow.top, x, cropWindow.bottom, guidelinePaint);
                canvas.drawLine(cropWindow.left, y, cropWindow.right, y, guidelinePaint);
            }
        }
        canvas.drawRect(cropWindow, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event to other views.
        if (!isEnabled() || cropWindow.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchTarget = targetAt(x, y);
                lastX = x;
                lastY = y;
                invalidate();
                // The gesture is claimed only when it hits the window or a corner. Otherwise the
                // rest of this gesture's events are not sent here.
                return touchTarget >= 0;
            case MotionEvent.ACTION_MOVE:
                if (touchTarget == 0) {
                    move(x - lastX, y - lastY);
                } else if (touchTarget > 0) {
                    pullCorner(touchTarget, x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending the gesture hides the ON_TOUCH guidelines again.
                touchTarget = -1;
                invalidate();
                return true;
            default:
                return false;
        }
    }

    private int targetAt(float x, float y) {
        // Each corner reaches a square of side 2 * MIN_SIZE around it. Corners are tried before
        // the inside, so a touch near a corner resizes the window rather than moving it. On a
        // window narrower than 96 px, the corner that comes earlier in the list wins.
        float reach = MIN_SIZE;
        float[][] corners = {{cropWindow.left, cropWindow.top}, {cropWindow.right, cropWindow.top},
                {cropWindow.right, cropWindow.bottom}, {cropWindow.left, cropWindow.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) < reach && Math.abs(y - corners[i][1]) < reach) {
                return i + 1;
            }
        }
        return cropWindow.contains(x, y) ? 0 : -1;
    }

    private void move(float dx, float dy) {
        // The step is clamped so the window stops at the picture's edge without changing size. For
        // example, 10 px from the right edge, a step of 30 becomes 10.
        dx = Math.max(bounds.left - cropWindow.left, Math.min(bounds.right - cropWindow.right, dx));
        dy = Math.max(bounds.top - cropWindow.top, Math.min(bounds.bottom - cropWindow.bottom, dy));
        cropWindow.offset(dx, dy);
    }

    /** Moves one corner to (x, y); the opposite corner stays. */
    private void pullCorner(int corner, float x, float y) {
        // Corners 1 and 4 are on the left, so the held x is the right edge. Corners 1 and 2 are on
        // top, so the held y is the bottom.
        float fixedX = corner == 1 || corner == 4 ? cropWindow.right : cropWindow.left;
        float fixedY = corner == 1 || corner == 2 ? cropWindow.bottom : cropWindow.top;
        // The finger's position is first held inside the bounds.
        x = Math.max(bounds.left, Math.min(bounds.right, x));
        y = Math.max(bounds.top, Math.min(bounds.bottom, y));
        // Each side is at least MIN_SIZE, measured from the held corner on whichever side of it
        // the finger is.
        float width = Math.max(MIN_SIZE, Math.abs(x - fixedX));
        float height = Math.max(MIN_SIZE, Math.abs(y - fixedY));
        if (fixAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            float maxWidth = x < fixedX ? fixedX - bounds.left : bounds.right - fixedX;
            float maxHeight = y < fixedY ? fixedY - bounds.top : bounds.bottom - fixedY;
            // The larger of the two sizes wins, and it is capped by the room between the held
            // corner and the bounds on the finger's side. For example, with ratio 1, width 200,
            // height 300 and room of 250 by 400: width = min(300, min(250, 400)) = 250, and height
            // is then 250.
            width = Math.min(Math.max(width, height * ratio), Math.min(maxWidth, maxHeight * ratio));
            height = width / ratio;
        }
        // The window grows away from the held corner toward the side the pulled corner belongs to,
        // whatever side the finger is on.
        float left = corner == 1 || corner == 4 ? fixedX - width : fixedX;
        float top = corner == 1 || corner == 2 ? fixedY - height : fixedY;
        cropWindow.set(left, top, left + width, top + height);
    }
}
