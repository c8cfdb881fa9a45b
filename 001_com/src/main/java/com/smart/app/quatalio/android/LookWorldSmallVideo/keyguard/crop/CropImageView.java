/*
 * Draws a dimmed overlay across a fixed bounds rectangle, with a clear, outlined crop rectangle
 * inside it that the user resizes or moves by touch. setBounds or setCropRect must run first,
 * because they fix the bounds, the starting rectangle and the height-to-width ratio that edge
 * drags keep. A touch down picks one drag mode. Each move runs dragCrop, which snapshots the
 * rectangle, applies one step and lets validateBounds or moveWholeCrop roll the step back through
 * setBack. Touch up clears the mode, and callers read the result through the four getters.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import util.Logger;

public class CropImageView extends View {

    /**
     * The current crop rectangle in view pixels; setBounds makes it equal to the bounds.
     */
    private float xMin = 0;
    private float xMax = 0;
    private float yMin = 0;
    private float yMax = 0;

    /**
     * Snapshot taken at the start of each move step and restored by setBack when that step is
     * rejected.
     */
    private float prevXMin;
    private float prevXMax;
    private float prevYMin;
    private float prevYMax;

    /**
     * Outer limits the rectangle may not leave; onDraw also dims exactly this area.
     */
    private float boundLeft;
    private float boundRight;
    private float boundTop;
    private float boundBottom;

    /**
     * Height divided by width, taken at setBounds or setCropRect; edge drags use it to move the
     * other axis so the shape keeps this ratio.
     */
    private float aspectRatio = 0;

    /**
     * Height at the last setBounds or setCropRect.
     */
    private float cropHeight;
    /**
     * Distances from the touch point to each edge, captured when a whole-rectangle drag starts so
     * that moving keeps the size.
     */
    private float offsetLeft;
    private float offsetRight;
    private float offsetTop;
    private float offsetBottom;


    /**
     * selectDragMode sets at most one of these flags; each one names an edge half or the whole
     * rectangle.
     */
    private boolean dragLeftUpper = false;
    private boolean dragRightUpper = false;
    private boolean dragTopLeft = false;
    private boolean dragBottomLeft = false;
    private boolean dragLeftLower = false;
    private boolean dragRightLower = false;
    private boolean dragTopRight = false;
    private boolean dragBottomRight = false;
    private boolean dragWhole = false;

    private Paint paint = new Paint();

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }



    private void dragCrop(float x, float y) {
        // The snapshot is taken before clamping, so a rejected step returns to the rectangle as it
        // was before this move.
        prevXMin = xMin;
        prevXMax = xMax;
        prevYMin = yMin;
        prevYMax = yMax;

        // Any edge lying outside the bounds is pulled back onto them before the step is applied.
        if ( boundLeft > xMin) {
            xMin = boundLeft;
        }
        if ( boundRight < xMax) {
            xMax = boundRight;
        }
        if ( boundTop > yMin) {
            yMin = boundTop;
        }
        if ( boundBottom < yMax) {
            yMax = boundBottom;
        }

        // The flags are tested in a fixed order, but only one can be set, so each move runs at
        // most one step.
        if ( dragLeftUpper ) {
            dragLeftAdjustTop(x);
        }

        if ( dragTopLeft ) {
            dragTopEdge(y);
        }

        if ( dragRightLower ) {
            dragRightAdjustBottom(x);
        }

        if ( dragBottomRight ){
            dragBottomAdjustRight(y);
        }

        if ( dragTopRight ) {
            dragTopAdjustRight(y);
        }

        if ( dragRightUpper ) {
            dragRightAdjustTop(x);
        }

        if ( dragBottomLeft ) {
            dragBottomEdge(y);
        }

        if ( dragLeftLower ) {
            dragLeftAdjustBottom(x);
        }

        if ( dragWhole ) {
            moveWholeCrop(x, y);
        }
    }



    private void resetDragMode() {
        dragLeftUpper = false;
        dragRightUpper = false;
        dragTopLeft = false;
        dragBottomLeft = false;
        dragLeftLower = false;
        dragRightLower = false;
        dragTopRight = false;
        dragBottomRight = false;
        dragWhole = false;
    }

    // Picks the edge half, or the whole rectangle, that a touch within 20px grabs.
    private void selectDragMode( float x, float y ) {
        // Each test is a 40px band centred on an edge line.
        boolean isLeft = (x > xMin - 20 &&
                x < xMin + 20);

        boolean isRight = (x > xMax - 20 &&
                x < xMax + 20);

        boolean isTop = (y > yMin - 20 &&
                y < yMin + 20);

        boolean isBottom = (y > yMax - 20 &&
                y < yMax + 20);

        // The first matching branch wins. At the top-left corner, for example, both isLeft and
        // isTop hold and the touch is in the upper half, so dragLeftUpper is chosen.
        if ( isLeft && y <= (yMax + yMin) / 2 ) {
            dragLeftUpper = true;
        } else if ( isRight && y > (yMax + yMin) / 2 ) {
            dragRightLower = true;
        } else if ( isTop && x > (xMax + xMin) / 2 ){
            dragTopRight = true;
        } else if ( isBottom && x <= (xMax + xMin) / 2 ){
            dragBottomLeft = true;
        } else if ( isLeft && y > (yMax + yMin) / 2 ) {
            dragLeftLower = true;
        } else if ( isRight && y <= (yMax + yMin) / 2 ) {
            dragRightUpper = true;
        } else if ( isTop && x <= (xMax + xMin) / 2 ) {
            dragTopLeft = true;
        } else if ( isBottom && x > (xMax + xMin) / 2 ) {
            dragBottomRight = true;
        } else if ( xMin + 20 <= x && x <= xMax - 20 && yMin + 20 <= y && y <= yMax - 20 ) {
            dragWhole = true;
            offsetLeft = x - xMin;
            offsetRight = xMax - x;
            offsetTop = y - yMin;
            offsetBottom = yMax - y;
        }
    }

    private void validateBounds() {
        if ( xMin < boundLeft || xMax > boundRight
                || yMin < boundTop || yMax > boundBottom ) {
            // If any edge leaves the bounds, the whole snapshot is restored.
            setBack(CONTROL_OF_ALL);
        } else if (
                ( yMin + 60 > yMax - 60 ) &&
                        ( xMin + 60 > xMax - 60 )) {
            // The step is also rejected when width and height are both under 120px (yMin + 60 >
            // yMax - 60 means height < 120); a rectangle small on only one axis is kept.
            setBack(CONTROL_OF_ALL);
        } else {
            // Every accepted step is redrawn.
            invalidate();
        }
    }

    private void moveWholeCrop( float x, float y ) {
        // The edges follow the touch at the offsets captured on touch down.
        yMin = y - offsetTop;
        yMax = y + offsetBottom;
        xMin = x - offsetLeft;
        xMax = x + offsetRight;

        // An axis that left the bounds is restored on its own first; if the rectangle is still
        // outside after that, the whole snapshot is restored.
        if ( xMin < boundLeft || xMax > boundRight ) {
            setBack(CONTROL_OF_L_R);
        }
        if ( yMin < boundTop || yMax > boundBottom ) {
            setBack(CONTROL_OF_U_D);
        }

        if ( xMin < boundLeft || xMax > boundRight
                || yMin < boundTop || yMax > boundBottom ) {
            setBack(CONTROL_OF_ALL);
        } else if ( (xMin + 20 < xMax - 20 ) && ( yMin + 20 < yMax - 20 ) ){
            invalidate();
        }
    }

    /**
     * Moving the left edge outward lowers the bottom by the width change times the ratio. With
     * ratio 0.75 and xMin 100, x = 80 gives yAdd 15, so yMax grows by 15.
     */
    private void dragLeftAdjustBottom( float x ) {
        float yAdd = ( xMin - x ) * aspectRatio;
        yMax += yAdd;
        xMin = x;

        validateBounds();
    }

    private void dragRightAdjustBottom( float x ) {
        float yAdd = ( x - xMax ) * aspectRatio;
        yMax += yAdd;
        xMax = x;

        validateBounds();
    }

    private void dragLeftAdjustTop( float x ) {
        float yAdd = ( x - xMin ) * aspectRatio;
        yMin += yAdd;
        xMin = x;

        validateBounds();
    }

    private void dragRightAdjustTop( float x ) {
        float yAdd = ( xMax - x ) * aspectRatio ;
        yMin += yAdd;
        xMax = x;

        validateBounds();
    }

    /**
     * The vertical drags use the inverse ratio: with ratio 0.75, raising the top by 30px adds 30 /
     * 0.75 = 40px to xMax.
     */
    private void dragTopAdjustRight( float y ) {
        float xAdd = ( yMin - y ) * ( 1 / aspectRatio );
        xMax += xAdd;
        yMin = y;

        validateBounds();
    }

    private void dragTopEdge( float y ) {
        float xAdd = ( y - yMin ) * ( 1 / aspectRatio );
        xMin += xAdd;
        yMin = y;
        Logger.d("CropImageView", "y=" + y);

        validateBounds();
    }

    private void dragBottomAdjustRight( float y ) {
        float xAdd = ( y - yMax ) * ( 1 / aspectRatio );
        xMax += xAdd;
        yMax = y;

        validateBounds();
    }

    private void dragBottomEdge( float y ) {
        float xAdd = ( yMax - y ) * ( 1 / aspectRatio );
        xMin += xAdd;
        yMax = y;

        validateBounds();
    }

    /**
     * These codes select which axes setBack restores: x only, y only, or both.
     */
    private static final int CONTROL_OF_L_R = 101;
    private static final int CONTROL_OF_U_D = 102;
    private static final int CONTROL_OF_ALL = 100;

    // Restores the crop rectangle saved before the current drag step.
    private void setBack( int mode ) {
        switch ( mode ) {
            case CONTROL_OF_L_R :
                xMin = prevXMin;
                xMax = prevXMax;
                break;
            case CONTROL_OF_U_D :
                yMin = prevYMin;
                yMax = prevYMax;
                break;
            case CONTROL_OF_ALL :
                xMin = prevXMin;
                xMax = prevXMax;
                yMin = prevYMin;
                yMax = prevYMax;
                break;

        }
    }

    /**
     * Sets the bounds and the crop rectangle to the same area. For example, left 0, right 400, top
     * 0 and bottom 300 give a ratio of 0.75; right must differ from left for the ratio to be
     * finite.
     */
    public void setBounds(float left, float right, float top, float bottom) {
        xMin = left;
        boundLeft = left;

        xMax = right;
        boundRight = right;

        yMin = top;
        boundTop = top;

        yMax = bottom;
        boundBottom = bottom;

        cropHeight = yMax - yMin;

        aspectRatio = ( yMax - yMin ) / ( xMax - xMin );
    }

    /**
     * Changes the crop rectangle without touching the bounds and takes the new ratio from it. The
     * rectangle isn't checked here, but the next move clamps it to the bounds.
     */
    public void setCropRect(float left, float right, float top, float bottom) {
        xMin = left;
        xMax = right;

        yMin = top;
        yMax = bottom;

        cropHeight = yMax - yMin;

        aspectRatio = ( yMax - yMin ) / ( xMax - xMin );

        invalidate();
    }

    public float getXmax() {
        return xMax;
    }

    public float getXmin() {
        return xMin;
    }

    public float getYmax() {
        return yMax;
    }

    public float getYmin() {
        return yMin;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Drawing goes into an offscreen layer the size of the bounds, so the CLEAR mode below
        // erases only the dim fill in that layer, not the content beneath the view.
        int saveCount = canvas.saveLayer(boundLeft, boundTop, boundRight, boundBottom, null, Canvas.ALL_SAVE_FLAG);
        paint.setColor(0);
        paint.setColor(0xb0000000);
        paint.setAntiAlias(true);
        canvas.drawRect(boundLeft, boundTop, boundRight, boundBottom, paint);

        // Clearing the crop area leaves it fully transparent, so whatever lies under the view
        // shows through.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setColor(0x00000000);

        canvas.drawRect(xMin, yMin, xMax, yMax, paint);
        // The transfer mode is removed before the outline is drawn; otherwise the lines would
        // erase pixels too.
        paint.setXfermode( null );

        paint.setStrokeWidth(1);

        paint.setColor(0xFFFF9000);
        canvas.drawLine(xMin, yMin, xMax, yMin, paint);
        canvas.drawLine(xMax, yMax, xMax, yMin, paint);
        canvas.drawLine(xMin, yMin, xMin, yMax, paint);
        canvas.drawLine(xMax, yMax, xMin, yMax, paint);

        canvas.restoreToCount(saveCount);



        // The handles are drawn after the layer is restored, outside it: eight 8px circles at the
        // corners and the edge midpoints.
        float xPoint = (xMin + xMax) / 2;
        float yPoint = (yMin + yMax) / 2;

        paint.setStrokeWidth(1);
        paint.setColor(0xFFFF9000);
        canvas.drawCircle(xMin, yPoint, 8, paint);
        canvas.drawCircle(xPoint, yMin, 8, paint);
        canvas.drawCircle(xMax, yPoint, 8, paint);
        canvas.drawCircle(xPoint, yMax, 8, paint);

        canvas.drawCircle(xMin, yMin, 8, paint);
        canvas.drawCircle(xMin, yMax, 8, paint);
        canvas.drawCircle(xMax, yMin, 8, paint);
        canvas.drawCircle(xMax, yMax, 8, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch ( event.getAction() ) {
            case MotionEvent.ACTION_DOWN:
                selectDragMode(x, y);
                break;

            case MotionEvent.ACTION_MOVE:
                dragCrop(x, y);
                break;

            case MotionEvent.ACTION_UP:
                resetDragMode();
                break;
        }

        // Returning true for every action, including the down event, keeps the following move and
        // up events coming to this view.
        return true;
    }

}
