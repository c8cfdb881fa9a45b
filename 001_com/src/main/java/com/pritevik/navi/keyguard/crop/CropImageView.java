/*
 * A view that lets the user drag a crop rectangle inside a fixed limit rectangle. setCropBounds
 * fixes the limits and the height-to-width ratio, setCropRect can then place the rectangle, and
 * the get methods read its edges. Touch down picks an edge-and-half mode or a whole-rectangle
 * move. Each move applies that mode and reverts to a saved copy if the result leaves the limits or
 * gets too small, and touch up clears the mode.
 */
package com.pritevik.navi.keyguard.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pritevik.storylocker.debug.DebugLogUtil;

public class CropImageView extends View {
    /**
     * Area the crop must stay inside; it is also the region onDraw dims.
     */
    private float limitLeft;
    private float limitRight;
    private float limitTop;
    private float limitBottom;
    
    private float cropLeft = 0;
    private float cropRight = 0;
    private float cropTop = 0;
    private float cropBottom = 0;
    
    /**
     * Each edge drag keeps this ratio: moving one edge also moves an adjacent edge, so
     * height/width stays at this value.
     */
    private float heightToWidthRatio = 0;
    
    /**
     * Height at the last set call.
     */
    private float cropHeight = 0;
    
    /**
     * Each pickDragMode call sets at most one of these nine flags; applyDrag reads them and
     * resetDragFlags clears them.
     */
    private boolean dragLeftTop = false;
    private boolean dragRightTop = false;
    private boolean dragTopLeft = false;
    private boolean dragBottomLeft = false;
    private boolean dragLeftBottom = false;
    private boolean dragRightBottom = false;
    private boolean dragTopRight = false;
    private boolean dragBottomRight = false;
    private boolean moveWhole = false;
    
    /**
     * Distances from the touch point to each edge at touch down, so a whole-rectangle move keeps
     * the size.
     */
    private float grabLeftOffset;
    private float grabTopOffset;
    private float grabRightOffset;
    private float grabBottomOffset;
    
    /**
     * Crop edges at the start of each applyDrag, restored by setBack when a move is rejected.
     */
    private float backupLeft,backupRight,backupTop,backupBottom;
   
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
	
	private void pickDragMode(float x,float y) {
	    /* 
	     * pickup the pointer's initial touch droplet (8 way to choose) 
	     */
	     boolean penetrateXleft = false;
         boolean penetrateXright = false;
         boolean penetrateYtop = false;
         boolean penetrateYbottom = false;
         // A 20-pixel band on each side of an edge counts as touching that edge.
         if (x>cropLeft-20 && x<cropLeft+20){
         	penetrateXleft = true;
         }
         if (x>cropRight-20 && x<cropRight+20){
         	penetrateXright = true;
         }
         if (y>cropTop-20 && y<cropTop+20){
         	penetrateYtop = true;
         }
         if (y>cropBottom-20 && y<cropBottom+20){
         	penetrateYbottom = true;
         }
         // The half of the edge that is touched decides the mode, and the first four checks win
         // over the last four. For example, a touch within 20 of both the left and top edges, in
         // the upper half, gives dragLeftTop.
         if(penetrateXleft == true && y <= (cropTop+cropBottom)/2){
         	dragLeftTop = true;
         }else if(penetrateXright == true && y > (cropTop+cropBottom)/2){
         	dragRightBottom = true;
         }else if(penetrateYtop == true && x > (cropLeft+cropRight)/2){
          	dragTopRight = true;
         }else if(penetrateYbottom == true && x <= (cropLeft+cropRight)/2){
         	dragBottomLeft = true;
         }else if(penetrateXleft && y > (cropTop+cropBottom)/2){
         	dragLeftBottom = true;
         }else if(penetrateXright && y <= (cropTop+cropBottom)/2){
         	dragRightTop = true;
         }else if(penetrateYtop == true && x <= (cropLeft+cropRight)/2){
          	dragTopLeft = true;
         }else if(penetrateYbottom == true && x > (cropLeft+cropRight)/2){
         	dragBottomRight = true;
         }else if(x >= (cropLeft + 20) && x<=(cropRight - 20) && y >=(cropTop+20) && y<=(cropBottom - 20)){
         	moveWhole = true;
            grabLeftOffset = x - cropLeft;
            grabRightOffset = cropRight - x;
            grabTopOffset = y - cropTop;
            grabBottomOffset = cropBottom - y;
         }
	}
	
	private void dragLeftKeepRatio(float x) {
	    // Shifts the top by the width change times the ratio, keeping the bottom-right corner
	    // fixed; for example, with ratio 1.5, moving the left edge right by 10 moves the top down
	    // by 15.
	    cropTop += (x - cropLeft) * heightToWidthRatio;
     	cropLeft = x;
     	validateBounds();
	}
	private void dragTopKeepRatio(float y) {
	    // Widens the right edge by the height gained divided by the ratio, keeping the bottom-left
	    // corner fixed.
	    cropRight += (cropTop - y) * (1/heightToWidthRatio);
      	cropTop = y;
      	validateBounds();
	}
	private void dragRightKeepRatio(float x) {
	    // Moving the right edge outward raises the top by the width gain times the ratio, so the
	    // bottom-left corner stays put.
	    cropTop += (cropRight - x) * heightToWidthRatio;
      	cropRight = x;
      	validateBounds();
	}
	private void dragBottomKeepRatio(float y) {
	    // Keeps the top-left corner fixed by growing the right edge together with the bottom.
	    cropRight += (y - cropBottom)  * (1/heightToWidthRatio);
      	cropBottom = y;
      	validateBounds();
	}
	private void dragBottom(float y) {
 		// Keeps the top-right corner fixed: lowering the bottom moves the left edge outward.
 		cropLeft += (cropBottom - y) * (1/heightToWidthRatio);
		cropBottom = y;
		validateBounds();
	}
	private void dragTop(float y) {
 		// Keeps the bottom-right corner fixed: lowering the top moves the left edge inward.
 		cropLeft += (y - cropTop) * (1/heightToWidthRatio);
		cropTop = y;
		DebugLogUtil.d("CropImageView", "y="+y);
		validateBounds();
	}
	private void dragRight(float x) {
 		// Keeps the top-left corner fixed by moving the bottom together with the right edge.
 		cropBottom += (x - cropRight) * heightToWidthRatio;
		cropRight = x;
		validateBounds();
	}
	private void dragLeft(float x) {
 		// Keeps the top-right corner fixed: moving the left edge outward lowers the bottom.
 		cropBottom += (cropLeft - x) * heightToWidthRatio;
		cropLeft = x;
		validateBounds();
	}
	/**
	 * 100 restores all four edges, 101 only left and right, and 102 only top and bottom; any other
	 * code changes nothing.
	 */
	private void setBack(int direction) {
        switch (direction) {
        case 100:
            cropLeft = backupLeft;
            cropRight = backupRight;
            cropTop = backupTop;
            cropBottom = backupBottom;
            break;
        case 101:
            cropLeft = backupLeft;
            cropRight = backupRight;
            break;
        case 102:
            cropTop = backupTop;
            cropBottom = backupBottom;
            break;
        default:
            break;
        }
  }
	
  public float getXmax() {
	  return cropRight;
  }
    
  public float getXmin() {
     return cropLeft;
  }
    
  public float getYmax() {
     return cropBottom;
  }
    
  public float getYmin() {
     return cropTop;
  }

	
	@Override
	protected void onDraw(Canvas canvas) {

		// Drawing into an offscreen layer lets the CLEAR rectangle below erase only the dimming,
		// not whatever lies beneath the view.
		int saved = canvas.saveLayer(limitLeft, limitTop, limitRight, limitBottom, null, Canvas.ALL_SAVE_FLAG);
		paint.setColor(0x0);
		paint.setColor(0xb0000000);
		paint.setAntiAlias(true);

		canvas.drawRect(limitLeft, limitTop, limitRight, limitBottom, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));	 
		paint.setColor(0x00000000);

		canvas.drawRect(cropLeft, cropTop, cropRight, cropBottom, paint);
		// Reset before drawing the border lines, which would otherwise erase pixels too.
		paint.setXfermode(null);
		
		paint.setStrokeWidth(1);
		paint.setColor(0xFFFF9000);
		canvas.drawLine(cropLeft, cropTop, cropRight, cropTop, paint);	
		canvas.drawLine(cropRight, cropBottom, cropRight, cropTop, paint);
		canvas.drawLine(cropLeft, cropTop, cropLeft, cropBottom, paint);
		canvas.drawLine(cropRight, cropBottom, cropLeft, cropBottom, paint);
		// Composites the layer; the handles drawn after this go straight onto the canvas.
		canvas.restoreToCount(saved);
		
		float mapX = (cropLeft + cropRight)/2;
		float mapY = (cropTop + cropBottom)/2;
		paint.setStrokeWidth(1);
		paint.setColor(0xFFFF9000);
		canvas.drawCircle(cropLeft, mapY, 8, paint);
		canvas.drawCircle(mapX, cropTop, 8, paint);
		canvas.drawCircle(cropRight, mapY, 8, paint);
		canvas.drawCircle(mapX, cropBottom, 8, paint);
		canvas.drawCircle(cropLeft, cropTop, 8, paint);
		canvas.drawCircle(cropLeft, cropBottom, 8, paint);
		canvas.drawCircle(cropRight, cropTop, 8, paint);
		canvas.drawCircle(cropRight, cropBottom, 8, paint);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		 float x,y;
		 x = event.getX();
		 y = event.getY();
	 
		 switch (event.getAction()) {
	     case MotionEvent.ACTION_DOWN:
	     	pickDragMode(x,y);
	            break;
	     case MotionEvent.ACTION_MOVE:
	     	applyDrag(x,y);
	            break;
	     case MotionEvent.ACTION_UP:
	    	resetDragFlags();
	            break;
		}

		// Always consuming the event keeps the MOVE and UP events coming after DOWN.
		return true;
	}
	
	private void validateBounds() {
		// Rejects a result that leaves the limits or is under 120 in both height and width; for
		// example, 100 by 300 passes, while 100 by 100 reverts.
		if(cropLeft < limitLeft || cropRight > limitRight || cropTop < limitTop || cropBottom > limitBottom ||
                ((cropTop+60>cropBottom-60) && (cropLeft+60>cropRight-60))){
    		setBack(100);
		}else{
           invalidate();
		}
	}
	
	private void translateCrop(float x, float y) {
		
		cropTop = y - grabTopOffset;
        cropBottom = y + grabBottomOffset;
        cropLeft = x - grabLeftOffset;
        cropRight = x + grabRightOffset;
                  
        // Reverts only the axis that went out, so the rectangle can still slide along a limit
        // edge.
        if(cropLeft < limitLeft || cropRight > limitRight){
        	setBack(101);
        }
        
        if(cropTop < limitTop || cropBottom > limitBottom){
        	setBack(102);
        }
            
        if(cropLeft < limitLeft || cropRight > limitRight || cropTop < limitTop || cropBottom > limitBottom){
        	setBack(100);
        }else{
        	// Redraws only while both sides exceed 40.
        	if(cropLeft+20 < cropRight-20 && cropTop+20 < cropBottom-20){
        		invalidate();
        	}
        }
		
	}
	
	private void applyDrag(float x, float y) {
		
		// backup 
		backupLeft   = cropLeft;
        backupRight  = cropRight;
        backupTop    = cropTop;
        backupBottom = cropBottom;
        
        // pull crop edges that lie outside the limits back onto them
        if(backupLeft < limitLeft){
        	cropLeft = limitLeft;
        }
        if(limitRight < backupRight){
        	cropRight = limitRight;
        }
        if(backupTop < limitTop){
        	cropTop = limitTop;
        }
        if(limitBottom < backupBottom){
        	cropBottom = limitBottom;
        }
        


        // pickDragMode sets at most one flag, so normally only one of these branches runs per
        // move.
        if(dragLeftTop == true){
        	dragLeftKeepRatio(x);
        }
         
        if(dragTopLeft == true){
        	dragTop(y);
        }
         
        if(dragRightBottom == true){
        	dragRight(x);
        }
         
        if(dragBottomRight == true){
        	dragBottomKeepRatio(y);
        }
         
        if(dragTopRight == true){
        	dragTopKeepRatio(y);
        }
         
        if(dragRightTop == true){
          	dragRightKeepRatio(x);
        }
         
        if(dragBottomLeft == true){
          	dragBottom(y);
        }
          
        if(dragLeftBottom == true){
          	dragLeft(x);
        }
          
        if(moveWhole == true){
        	translateCrop(x,y);
        }

	}
	
	private void resetDragFlags(){
		 dragLeftTop = false;
         dragRightTop = false;
         dragTopLeft = false;
         dragBottomLeft = false;
         dragLeftBottom = false;
         dragRightBottom = false;
         dragTopRight = false;
         dragBottomRight = false;
         moveWhole = false;
	}
	
	/**
	 * Sets the limits and the crop rectangle to the same values, so the crop starts as the whole
	 * area; for example, 400 wide by 600 tall gives ratio 1.5.
	 */
	public void setCropBounds(float left, float right, float top, float bottom) {
	    limitLeft = cropLeft = left;
	    limitRight = cropRight =  right;
	    limitTop = cropTop = top;
	    limitBottom = cropBottom = bottom;
	       
	    cropHeight = cropBottom - cropTop;
	    heightToWidthRatio = cropHeight / (cropRight - cropLeft);
	}
	
	/**
	 * Leaves the limits as they are and takes the ratio from the new rectangle, so later drags
	 * keep this shape.
	 */
	public void setCropRect(float left, float right, float top, float bottom) {
	    cropLeft = left;
	    cropRight =  right;
	    cropTop = top;
	    cropBottom = bottom;
	       
	    cropHeight = cropBottom - cropTop;
	    heightToWidthRatio = cropHeight / (cropRight - cropLeft);
	    invalidate();
	}

}
