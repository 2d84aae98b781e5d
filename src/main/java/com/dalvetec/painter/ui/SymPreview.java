/*
 * Draws a small preview of the current symmetry setting read from PainterLib. draw waits until the
 * view has a size, fills a translucent white background and moves the origin to the centre.
 * drawCenterImage then chooses a layout by symmetry type and places rotated or mirrored copies of
 * the sym_stroke drawable, with dashed light gray guide lines. Every piece is sized from half the
 * larger view side, so the preview grows with the view.
 */
package com.dalvetec.painter.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.dalvetec.painter.PainterLib;
import com.dalvetec.painter.R;

public class SymPreview extends View{

	private int h;
	private int w;
	
	public SymPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		w = getWidth();
		h = getHeight();
		// Before layout the size is zero, so a redraw is requested every 50 ms until real
		// dimensions arrive.
		if(w==0||h==0) 
		{
			this.postInvalidateDelayed(50);
		}
		else
		{
			canvas.drawColor(Color.argb(50, 255, 255, 255));
			canvas.save();
			canvas.translate(w/2, h/2);
			drawCenterImage(canvas);
			canvas.restore();
		}
	}
	
	private void drawCenterImage(Canvas canvas) 
	{
		int type = PainterLib.getSymmetryType();
		
		Resources res = getResources();
		Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(Color.LTGRAY);
		linePaint.setDither(true);
		linePaint.setPathEffect(new DashPathEffect(new float[]{5,5,5,5}, 1));
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStrokeWidth(2);
		
		// Type 5 becomes the mirrored rotational layout (4) or the plain rotational layout (3),
		// depending on the mirror flag.
		if(type==5) 
		{
			if (PainterLib.getSymmetryMirror()) type = 4;
			else type = 3;
		}
		
		// Example: a 400 x 300 view gives size 200, so each stroke fills 40 x 200 pixels around
		// its origin and sits size/4 = 50 pixels off the axis.
		float size = (float)Math.max(w, h)*0.5f;
		
		switch(type) 
		{
			case 0:
				Drawable stroke0 = res.getDrawable(R.drawable.sym_stroke);
				stroke0.setBounds((int)(-size/10), (int)(-size/2), (int)(size/10), (int)(size/2));
				stroke0.draw(canvas);
				
			break;
			case 1:
				canvas.drawLine(0, -size/2, 0, size/2, linePaint);
				Drawable stroke1 = res.getDrawable(R.drawable.sym_stroke);
				stroke1.setBounds((int)(-size/10), (int)(-size/2), (int)(size/10), (int)(size/2));
				canvas.save();
				canvas.translate(-size/4, 0);
				stroke1.draw(canvas);
				canvas.restore();
				canvas.save();
				// Flipping x before translating puts this second copy at +size/4 as a mirror image
				// of the first.
				canvas.scale(-1, 1);
				canvas.translate(-size/4, 0);
				stroke1.draw(canvas);
				canvas.restore();

			break;
			case 2:
				canvas.save();
				canvas.rotate(90);
				canvas.drawLine(0, -size/2, 0, size/2, linePaint);
				Drawable stroke2 = res.getDrawable(R.drawable.sym_stroke);
				stroke2.setBounds((int)(-size/10), (int)(-size/2), (int)(size/10), (int)(size/2));
				canvas.save();
				canvas.translate(-size/4, 0);
				stroke2.draw(canvas);
				canvas.restore();
				canvas.save();
				canvas.scale(-1, 1);
				canvas.translate(-size/4, 0);
				stroke2.draw(canvas);
				canvas.restore();
				canvas.restore();
			break;
			case 3:
				int num = PainterLib.getSymmetryPlanes();
				canvas.save();
				canvas.rotate(180);
				float fan = PainterLib.getSymmetryFan();
				// The index runs around zero. num 5 gives -2 to 2 and num 4 gives -2 to 1, so the
				// copies spread on both sides of the 180 degree base direction. With fan 1 each
				// step is 360/num degrees.
				for(int i=-(int)Math.floor(num*0.5f);i<(int)Math.ceil(num*0.5f);i++) 
				{
					canvas.save();
					canvas.rotate(360/(float)num*(float)i*fan);
					canvas.translate(0, size/4);
					
					Drawable stroke3 = res.getDrawable(R.drawable.sym_stroke);
					stroke3.setBounds((int)(-size/10), (int)(-size/2), (int)(size/10), (int)(size/2));
					stroke3.draw(canvas);
					canvas.restore();
				}
				canvas.restore();
			break;
			case 4:
				canvas.save();
				canvas.rotate(180);
				int half = PainterLib.getSymmetryPlanes();
				for(int i=0;i<half*2;i++) 
				{
					canvas.save();
					canvas.rotate(360/(float)(half*2)*i);
					canvas.drawLine(0, -size/2, 0, size/2, linePaint);
					canvas.restore();
				}
				for(int i=0;i<half;i++) 
				{
					canvas.save();
					canvas.rotate(360/(float)(half)*i);
					canvas.translate(0, size/4);
					
					Drawable stroke4 = res.getDrawable(R.drawable.sym_stroke);
					stroke4.setBounds((int)(-size/10), (int)(-size/2), (int)(size/10), (int)(size/2));
					
					canvas.save();
					canvas.translate(-size/4, 0);
					stroke4.draw(canvas);
					canvas.restore();
					canvas.save();
					canvas.scale(-1, 1);
					canvas.translate(-size/4, 0);
					stroke4.draw(canvas);
					canvas.restore();
					
					canvas.restore();					
				}
				canvas.restore();
			break;

		}
	}
	
}
