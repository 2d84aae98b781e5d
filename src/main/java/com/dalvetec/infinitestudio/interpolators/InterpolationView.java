/*
 * A custom view that plots the current interpolator as a smoothed curve, optionally over a faint
 * 5-pixel grid with a diagonal reference line. draw resolves the view size, paints the grid when
 * enabled, then strokes the path from getPath. getPath samples the interpolator at 22 evenly
 * spaced points and smooths them with Brush.cubicSmooth. setInterpolator requests a redraw, while
 * the mirror, grid and colour setters only change state for the next draw.
 */
package com.dalvetec.infinitestudio.interpolators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;

import java.util.ArrayList;
import java.util.List;

public class InterpolationView extends View {
	
	private Paint paint;
	private Paint back;
	private Paint stroke;
	private Paint grid;
	private Paint line;
	private int viewWidth;
	private int viewHeight;
	public final int TOUCH_SIZE = 20;
	
	private Interpolator interp;
	private boolean mirror = false;
	private boolean drawGrid = true;

	public InterpolationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		back = new Paint(Paint.ANTI_ALIAS_FLAG);
        back.setStyle(Paint.Style.FILL);
        back.setColor(0xffffffff);
        back.setAlpha(20);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff000000);
        
        stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke.setColor(0xffffffff);
        stroke.setDither(true);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeJoin(Paint.Join.ROUND);
        stroke.setStrokeCap(Paint.Cap.ROUND);
        stroke.setStrokeWidth(2);
		
        grid = new Paint(Paint.ANTI_ALIAS_FLAG);
        grid.setColor(0xff444444);
        grid.setStyle(Paint.Style.STROKE);
        grid.setAlpha(60);
        grid.setStrokeWidth(1);
        
        line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setColor(0xffffffff);
        line.setStyle(Paint.Style.STROKE);
        line.setAlpha(50);
        line.setStrokeWidth(1);
	}
	
	@Override
	public void draw(Canvas canvas) {
		
		// The size is kept in fields because getPath reads it; the canvas size is the fallback
		// while layout has not measured the view.
		viewWidth = getWidth();
		viewHeight = getHeight();
		
		if(viewWidth == 0 || viewHeight == 0) {
			viewWidth = canvas.getWidth();
			viewHeight = canvas.getHeight();
			
			if(viewWidth == 0 || viewHeight == 0 && getVisibility() == View.VISIBLE) {
				// Size not known yet: try again shortly
				postInvalidateDelayed(60);
				return;
			}
		}
		
		if(drawGrid) {
			canvas.drawPaint(back);
			
			canvas.drawRect(0, 0, viewWidth, viewHeight, grid);
			int spacing = 5;
			for(int i=spacing; i<viewWidth; i += spacing) {
				canvas.drawLine(i, 0, i, viewHeight, grid);
			}
			for(int i=spacing; i<viewWidth; i += spacing) {
				canvas.drawLine(0, i, viewWidth, i, grid);
			}
			
			// The line runs from bottom-left to top-right, the shape a plain linear curve takes.
			canvas.drawLine(0,  viewHeight,  viewWidth, 0, line);
		}
		canvas.drawPath(getPath(), stroke);
	}

	public Path getPath() {
		PathTracer path = new PathTracer();
		List<Point> pathpoints = new ArrayList<Point>();
		for(int t=0; t<=21; t++) {
			if(interp == null) return new Path();
			// A new MirrorInterpolator wraps interp on each sample, so the curve rises and returns
			// within the same width.
			Interpolator m = mirror ? new MirrorInterpolator(interp) : interp;
			// Sample t of 21 sits at t/21 of the width, so t = 0 and t = 21 land on the left and
			// right edges; y is flipped because canvas y grows downward.
			float x2 = (viewWidth/21f) * t;
			float y2 = viewHeight - m.interpolate(viewHeight, t, 21);
			pathpoints.add(new Point(x2, y2));
		}
		Brush.cubicSmooth(pathpoints, path);
		return path;
	}
	
	public void setInterpolator(Interpolator interp) {
		this.interp = interp;
		postInvalidate();
	}

	public void setMirror(boolean mirror) {
		this.mirror = mirror;
	}
	
	public void setDrawGrid(boolean grid) {
		this.drawGrid = grid;
	}

	public void setColor(int color) {
		stroke.setColor(color);
	}
	
}
