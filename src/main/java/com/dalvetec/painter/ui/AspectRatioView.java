/*
 * Previews and edits the size of a new canvas held in the static fields
 * PainterGraphicsRenderer.newCanvasWidth and newCanvasHeight. draw() renders a shadowed, centered
 * rectangle with that aspect ratio, optionally covered by a tiled paper texture and a stretched
 * bitmap. Dragging past a small threshold resizes one side. getAdjustedWidth and getAdjustedHeight
 * clamp it to a 64 pixel minimum, to maxima built from maxSize, the lock ratio and the texture
 * limit, and to a total area of maxSize. They call each other to keep a locked ratio. Touch
 * handling runs only after setHandler.
 */
package com.dalvetec.painter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.painter.PainterGraphicsRenderer;
import com.dalvetec.painter.PainterLib;
import com.dalvetec.painter.paper.PaperSizes;

public class AspectRatioView extends View {
    
	/**
	 * Values for adjustCase, chosen by the axis of the first drag in a gesture.
	 */
	private static final int WIDTH = 0;
	private static final int HEIGHT = 1;
	/**
	 * Pixels a finger must travel on one axis before a press turns into a resize drag instead of a
	 * click.
	 */
	private static final int MOVE_DISTANCE = 10;
	/**
	 * maxSize is a pixel count compared against width times height. maxWidth and maxHeight are
	 * refreshed from it on each ACTION_DOWN and in lock(); before either they are 0, which clamps
	 * any requested side down to 0.
	 */
	private int maxWidth, maxHeight, maxSize;
	private int adjustCase;
	private boolean down, move;
	private float downX, downY;
	/**
	 * Sign applied to drag deltas so that pulling away from the center grows the side, whichever
	 * half the touch started in.
	 */
	float direction = 1;
	/**
	 * Width-to-height ratio the size is held to, with 0 meaning unlocked. Set it through lock() so
	 * the max bounds are recomputed.
	 */
	public float lock = 0;
	private Paint backgroundPaint;
	private Paint shadowPaint;
	private Bitmap image;
	private Paint paperPaint;
	private OnClickListener listener;
	private Handler handler;

    public AspectRatioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // setShadowLayer on shapes other than text needs a software layer on older
        // hardware-accelerated canvases.
        setLayerType(View.LAYER_TYPE_SOFTWARE,null);

        init();
    }
    
    /**
     * Shared by both constructors; leaves the view with no texture or image and a white fill.
     */
    private void init() {
    	paperPaint = null;
    	image = null;
    	
    	backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.WHITE);
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The blur radius is 4 dp converted to pixels, with no offset, so the shadow spreads
        // evenly around the rectangle.
        shadowPaint.setShadowLayer(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, Main.res.getDisplayMetrics()), 0f, 0f, Color.BLACK);
    }

    /**
     * Constructor for creating the view in code; it sets up the paints through init().
     */
    public AspectRatioView(Context context) {
		super(context);
		init();
	}

	@Override
    public void draw(Canvas canvas) {
        
    	int width = getWidth();
        int height = getHeight();
        
        // A 20 pixel margin leaves room for the shadow; the rectangle's longer side equals size.
        int size = (Math.min(width,height)-20);
        
        
        float aspectRatioMin = (float)Math.min(PainterGraphicsRenderer.newCanvasWidth,PainterGraphicsRenderer.newCanvasHeight)/Math.max(PainterGraphicsRenderer.newCanvasWidth,PainterGraphicsRenderer.newCanvasHeight);
        float w = 1,h = 1;
        if(PainterGraphicsRenderer.newCanvasWidth >= PainterGraphicsRenderer.newCanvasHeight) {
        	w = 1;
        	h = aspectRatioMin;
        } else {
        	w = aspectRatioMin;
        	h = 1;
        }
        // In a 400 by 300 view with a 1920 by 1080 canvas, size is 280 and h is 0.5625, so the
        // rectangle spans 60 to 340 across and 71.25 to 228.75 down.
        RectF bounds = new RectF(width/2-size/2 * w, height/2-size/2 * h, width/2+size/2*w, height/2+size/2*h);
        
        // While pressed and not dragging, the paper is dimmed slightly as touch feedback.
        if(down) {
        	shadowPaint.setAlpha(240);
        	backgroundPaint.setAlpha(240);
        	if(paperPaint != null)
        		paperPaint.setAlpha(85);
        } else {
        	shadowPaint.setAlpha(255);
        	backgroundPaint.setAlpha(255);
        	if(paperPaint != null)
        		paperPaint.setAlpha(100);
        }
        
        // The shadow rect goes first and the opaque background covers its body, so only the
        // blurred edge shows; the texture and the image then go on top.
        canvas.drawRect(bounds, shadowPaint);
        canvas.drawRect(bounds,backgroundPaint);
        if(paperPaint != null)
        	canvas.drawRect(bounds,paperPaint);
        
        if(image != null) {
        	// The whole bitmap is stretched into bounds, so an image with another aspect ratio is
        	// distorted.
        	Rect src = new Rect(0,0,image.getWidth(),image.getHeight());
        	canvas.drawBitmap(image, src, bounds, null);
        }
    }
    
    public boolean onTouchEvent( MotionEvent event ) {
    	// Without a handler, neither dragging nor the click listener works.
    	if(handler == null)
    		return false;
    	
    	float x = event.getX();
    	float y = event.getY();
    	int width = getWidth();
        int height = getHeight();
    	switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN: {
	        	down = true;
	        	downX = x;
	        	downY = y;
	        	move = false;
	        	// Max bounds are captured per gesture, so changing maxSize mid-drag takes effect
	        	// on the next press.
	        	maxWidth = getMaxWidth();
	        	maxHeight = getMaxHeight();
	        	invalidate();
	            break;
	        }
	        case MotionEvent.ACTION_MOVE: {
	        	
	        	// The first axis to pass MOVE_DISTANCE picks the side for the whole gesture;
	        	// horizontal is checked first.
	        	if(!move) {
		        	if(Math.abs(downX-x) > MOVE_DISTANCE) {
		        		if(x < width/2)
		        			direction = -1;
		        		else
		        			direction = 1;
		        		// Moving the anchor to the current point stops the threshold distance from
		        		// counting as a resize.
		        		downX = x;
		        		adjustCase = WIDTH;
		        		move = true;
		        	} else if(Math.abs(downY-y) > MOVE_DISTANCE) {
		        		if(y > height/2)
		        			direction = -1;
		        		else
		        			direction = 1;
		        		downY = y;
		        		adjustCase = HEIGHT;
		        		move = true;
		        	}
	        	}
	        		
	        	if(move) {
		        	if(adjustCase == WIDTH) {
		        		// On the right half direction is 1. Dragging 15 pixels right makes downX -
		        		// x equal -15, so the width grows by 30: twice the finger travel, because
		        		// the centered preview grows on both sides.
		        		getAdjustedWidth((int) (PainterGraphicsRenderer.newCanvasWidth - (downX - x) * 2 * direction));
		        		downX = x;
		        	} else if(adjustCase == HEIGHT) {
		        		// In the upper half direction is 1, so dragging up 15 pixels adds 30 to
		        		// the height.
		        		getAdjustedHeight((int) (PainterGraphicsRenderer.newCanvasHeight + (downY - y) * 2 * direction));
		        		downY = y;
		        	}
		        	// Message 0 goes to the handler after every resize step.
		        	handler.sendEmptyMessage(0);
	        	}
	        	
	        	// The pressed look stays only while the touch has not become a drag.
	        	down = !move;
	        	invalidate();
	            break;
	        }
	        case MotionEvent.ACTION_UP: {
	            // A tap counts as a click only when no drag happened; message 1 then marks the end
	            // of every gesture.
	            if(!move && listener != null)
	            	listener.onClick(this);
	            down = false;
	            move = false;
	            invalidate();
	            handler.sendEmptyMessage(1);
	            break;
	        }
    	}
        return true;
    }

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	@Override
	public void setBackgroundColor(int color) {
		backgroundPaint.setColor(color);
		postInvalidate();
	}

	/**
	 * For dragging, a new value takes effect at the next ACTION_DOWN or lock() call.
	 */
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
		postInvalidate();
	}

	public void setPaperBackgroundColor(int paperColor) {
		backgroundPaint.setColor(paperColor);
		postInvalidate();
	}

	public void setImage(Bitmap image) {
		this.image = image;
		postInvalidate();
	}

	/**
	 * A null texture removes the overlay; otherwise the bitmap is tiled across the rectangle.
	 */
	public void setPaper(Bitmap paperTexture) {
		
		if(paperTexture == null) {
			paperPaint = null;
		} else {
			paperPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	        Shader shader = new BitmapShader(paperTexture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	        
	        Matrix matrix = new Matrix();
	        // Half scale draws each texture tile at half its bitmap size.
	        matrix.setScale(0.5f, 0.5f);
	        shader.setLocalMatrix(matrix);
	        
	        paperPaint.setShader(shader);
	        // Alpha 100 of 255 lets the fill colour show through; draw() switches it between 100
	        // and 85 by press state.
	        paperPaint.setAlpha(100);
		}
		
		postInvalidate();
	}

	/**
	 * Kept here instead of passed to View, so clicks come only from this view's ACTION_UP
	 * handling.
	 */
	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}
	
	public int getAdjustedWidth(int w) {
		return getAdjustedWidth(w,0);
	}
	
	public int getAdjustedHeight(int h) {
		return getAdjustedHeight(h,0);
	}
	
	/**
	 * count limits the mutual recursion with getAdjustedHeight to four nested calls. Results go
	 * into the renderer's static fields as well as the return value.
	 */
	public int getAdjustedWidth(int w, int count) {
		
		if(w < 64)
			w = 64;
		
		if(w > maxWidth) {
			// When locked and over the limit, the height shrinks by the same factor so the ratio
			// survives the clamp.
			if(lock > 0)
				PainterGraphicsRenderer.newCanvasHeight = (int) (PainterGraphicsRenderer.newCanvasHeight * ((float)maxWidth/w));
			w = maxWidth;
		}
		PainterGraphicsRenderer.newCanvasWidth = w;
		
		// A locked call hands off to the height adjuster and returns without the area check; the
		// nested call runs it once the sides agree or the depth limit is reached.
		if(lock > 0 && PainterGraphicsRenderer.newCanvasHeight != (int)(w/lock) && count < 4) {
			int tmpH = PainterGraphicsRenderer.newCanvasHeight;
			int tmpW = getAdjustedHeight((int)(w/lock),count+1);
			if(tmpH != tmpW)
				PainterGraphicsRenderer.newCanvasHeight = tmpW;
			return PainterGraphicsRenderer.newCanvasWidth;
		}
		
		if(greaterThanMaxSize()) {
			float r = 0;
			if(lock == 0) {
				r = (float)PainterGraphicsRenderer.newCanvasWidth/PainterGraphicsRenderer.newCanvasHeight;
			} else {
				r = lock;
			}
			
			// For r = 1.5 the ratio is { 15000, 10000 }, and a maxSize of 6,000,000 gives about {
			// 3000, 2000 }. Scaling by 10000 keeps four decimals of r in the int ratio.
			int[] res = PaperSizes.getSizeFromRatio(new int[]{(int)(r * 10000), 10000}, maxSize);
			PainterGraphicsRenderer.newCanvasWidth = res[0];
			PainterGraphicsRenderer.newCanvasHeight = res[1];
		}
		
		return PainterGraphicsRenderer.newCanvasWidth;
	}
	
	
	/**
	 * Mirrors getAdjustedWidth with the axes swapped; a locked width is h times lock.
	 */
	public int getAdjustedHeight(int h, int count) {
		
		if(h < 64)
			h = 64;
		
		if(h > maxHeight) {
			if(lock > 0)
				PainterGraphicsRenderer.newCanvasWidth = (int) (PainterGraphicsRenderer.newCanvasWidth * ((float)maxHeight/h));
			h = maxHeight;
		}
		PainterGraphicsRenderer.newCanvasHeight = h;
		
		if(lock > 0 && PainterGraphicsRenderer.newCanvasWidth != (int)(h*lock) && count < 4) {
			int tmpH = PainterGraphicsRenderer.newCanvasWidth;
			int tmpW = getAdjustedWidth((int)(h*lock),count+1);
			if(tmpH != tmpW)
				PainterGraphicsRenderer.newCanvasWidth = tmpW;
			return PainterGraphicsRenderer.newCanvasHeight;
		}
		
		if(greaterThanMaxSize()) {
			float r = 0;
			if(lock == 0) {
				r = (float)PainterGraphicsRenderer.newCanvasWidth/PainterGraphicsRenderer.newCanvasHeight;
			} else {
				r = lock;
			}
			
			int[] res = PaperSizes.getSizeFromRatio(new int[]{(int)(r * 10000), 10000}, maxSize);
			PainterGraphicsRenderer.newCanvasWidth = res[0];
			PainterGraphicsRenderer.newCanvasHeight = res[1];
		}
		
		return PainterGraphicsRenderer.newCanvasHeight;
	}

	/**
	 * The limit is maxSize divided by lock, then capped at the texture size PainterLib reports.
	 */
	private int getMaxWidth() {
		int maxW = maxSize;
		if(lock > 0)
			maxW = (int) (maxSize/lock);
		int maxTexture = PainterLib.getMaxTextureSize();
		if(maxW > maxTexture)
			maxW = maxTexture;
		return maxW;
	}
	
	private int getMaxHeight() {
		int maxH = maxSize;
		if(lock > 0)
			maxH = (int) (maxSize*lock);
		int maxTexture = PainterLib.getMaxTextureSize();
		if(maxH > maxTexture)
			maxH = maxTexture;
		return maxH;
	}
	
	/**
	 * Both adjusters use this test to decide whether to rescale the size to an area of maxSize.
	 */
	public boolean greaterThanMaxSize() {
		return PainterGraphicsRenderer.newCanvasWidth * PainterGraphicsRenderer.newCanvasHeight > maxSize;
	}
	
	/**
	 * Pass 0 to unlock.
	 */
	public void lock(float amount) {
		lock = amount;
		maxWidth = getMaxWidth();
		maxHeight = getMaxHeight();
		
	}

}
