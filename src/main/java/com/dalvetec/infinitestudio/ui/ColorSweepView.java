/*
 * Draws a quarter-circle shade picker pivoted near the bottom-left corner: a sweep gradient runs
 * from white through the base color to black, with a line to the previous value and a line plus
 * round knob at the current value. The base color is prevColor, which setPreviousValue captures
 * from PaintManager before handing the value to SweepView, and draw rebuilds the gradient from it
 * every frame. value and prevValue from SweepView map 0 to the horizontal edge and 1 to the
 * vertical one.
 */
package com.dalvetec.infinitestudio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;

import com.dalvetec.infinitestudio.color.HSLColor;
import com.dalvetec.infinitestudio.color.PaintManager;

public class ColorSweepView extends SweepView{
	
	Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint pressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint newPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);

	Paint shadeWheel = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint opacityWheel = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int prevColor;
	private int[] colors = new int[3];
	private int[] opacityColors = new int[2];
	/**
	 * Stop positions are fractions of a full turn, so 2/8 is 90 degrees and the gradient spans
	 * exactly the painted quarter, with the base color at 45 degrees.
	 */
	private float[] periods = new float[]{0f, 1f/8f, 2f/8f};

	public ColorSweepView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	@Override
	public void init() {
		super.init();
		whitePaint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		pressPaint.setStyle(Paint.Style.FILL);
		pressPaint.setAlpha(100);
		newPaint.setStyle(Paint.Style.FILL);
		
		stroke.setColor(0xffCCCCCC);
		stroke.setDither(true);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeJoin(Paint.Join.ROUND);
		stroke.setStrokeCap(Paint.Cap.ROUND);
		stroke.setStrokeWidth(3);
		stroke.setShadowLayer(2, 1, 1, 0xff444444);
		
		shadeWheel = new Paint(Paint.ANTI_ALIAS_FLAG);
		opacityWheel = new Paint(Paint.ANTI_ALIAS_FLAG);
		opacityWheel.setStyle(Paint.Style.FILL);
	}
	
	@Override
	public void draw(Canvas canvas) {

		w = this.getWidth();
		h = this.getHeight();
		
		// The pivot sits w/10 in from the left and bottom edges; w = 500 puts it at (50, h - 50).
		center = w/10;

		// With w = 500, o = 500 - 100 - 5 = 395, so the oval is a 790-pixel square around the
		// pivot, of which one quadrant is painted.
		int o = (w-w/5)-5;
		oval.set(center-o, h-center-o, center+o, h-center+o);
		
		updateShadeWheel(prevColor);

		newPaint.setColor(PaintManager.color);
	
		// shadeWheel keeps Paint's default stroke width of 0, so radius equals o here.
		float radius = 	(oval.width()/2) - (shadeWheel.getStrokeWidth()/2);
		RectF r = new RectF();
		r.set(oval);
		canvas.save();
		// Rotating 270 degrees about the pivot turns the local 0 to 90 degree span into the
		// quadrant from straight up to straight right; the shader turns with it, so white lies on
		// the vertical edge and black on the horizontal one.
		canvas.rotate(270, w/10, h - w/10);
		canvas.drawArc(r, 0, 90, true, shadeWheel);
		canvas.drawArc(r, 0, 90, true, stroke);
		canvas.restore();
		
		// Angle -prevValue * PI/2 points right at 0 and up at 1, because screen y grows downward.
		canvas.drawLine(center, h-center, (int) (center+( radius*Math.cos((float) (-prevValue*Math.PI/2)) )) , (int) ( (h-center)+( radius*Math.sin((float) (-prevValue*Math.PI/2)) ) ), stroke);
		float rad = (float) (-value*Math.PI/2);
		// snap the knob angle to the ends of the quarter arc
		if(rad >= 0 && rad <= Math.PI/2) rad = 0;
		else if(rad >= Math.PI && rad <= 3*(Math.PI/2)) rad = (float) (3*(Math.PI/2));
		
		float knobX = (int) (center+( radius*Math.cos(rad) ));
		float knobY = (int) ( (h-center)+( radius*Math.sin(rad) ) );
		canvas.drawLine(center, h-center, knobX , knobY, stroke);
		canvas.drawCircle(knobX, knobY, buttonSize/2f, newPaint);
		canvas.drawCircle(knobX, knobY, buttonSize/2f, stroke);

	}

	/**
	 * Lightness is forced to 0.5 so the middle stop shows the hue and saturation alone; every stop
	 * is fully opaque.
	 */
	private void updateShadeWheel(int color){
		float[] hsl = new float[3];
		HSLColor.fromRGB(color, hsl);
		hsl[2] = 0.5f;
		int c = HSLColor.toRGB(hsl);
		int r = Color.red(c);
		int g = Color.green(c);
		int b = Color.blue(c);
		colors[0] = Color.argb(0xff, 0xff, 0xff, 0xff);
		colors[1] = Color.argb(0xff, r, g, b);
		colors[2] = Color.argb(0xff, 0, 0, 0);
		SweepGradient sweep = new SweepGradient(center, h - center, colors, periods);
		shadeWheel.setShader(sweep);

		opacityColors[0] = Color.argb(0xff, Color.red(color), Color.green(color), Color.blue(color));
		opacityColors[1] = Color.argb(0x0, Color.red(color), Color.green(color), Color.blue(color));
		SweepGradient opacitySweep = new SweepGradient(center, h - center, opacityColors, new float[]{0f, 2f/8f});
		opacityWheel.setShader(opacitySweep);
	}
	
	@Override
	public void setPreviousValue(float value) {
		prevColor = PaintManager.getOpaqueColor(PaintManager.color);
		super.setPreviousValue(value);
	}
}
