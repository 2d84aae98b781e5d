/*
 * Draws an editable curve held by PainterLib and passes touches to it. On each draw the view sends
 * its padded area to PainterLib when that differs from what PainterLib reports, fetches an encoded
 * path array, decodes it in drawPath, and then draws one knob per control point read back from
 * PainterLib. Touch events go to PainterLib's profileDown, profileMove, profileUp or
 * profileCancel, then post an INVALIDATE message to the shared handler, redraw this view and call
 * the update listener. The view keeps no profile state of its own and reads it all from PainterLib
 * while drawing.
 */
package com.dalvetec.painter.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.dalvetec.infinitestudio.HandlerTags;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.ui.KnobDrawable;
import com.dalvetec.infinitestudio.ui.ThemeManager;
import com.dalvetec.painter.PainterLib;
import com.dalvetec.painter.R;

public class ProfileEditorView extends View
{
	/**
	 * Base size in dp: the stroke uses it as is and shadowSize uses it minus 2, so 4 dp gives a 4
	 * dp line and a 2 dp shadow size.
	 */
	private static final float SHADOW_SIZE = 4;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint shadow = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnClickListener listener;
	private float shadowSize;
	/**
	 * A single knob drawable serves every control point; drawControl resets its color and bounds
	 * before each draw.
	 */
	private KnobDrawable knob = new KnobDrawable();
	
	public ProfileEditorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		// Converted from dp to pixels for the current display, then truncated to a whole number of
		// pixels.
		paint.setStrokeWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SHADOW_SIZE, Main.res.getDisplayMetrics()));
		shadow.setStyle(Paint.Style.FILL);
		shadow.setColor(Color.argb(100, 0, 0, 0));
		shadowSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SHADOW_SIZE - 2, Main.res.getDisplayMetrics());
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		int viewx = getPaddingLeft();
		int viewy = getPaddingTop();
		int viewWidth = getWidth() - (getPaddingLeft() + getPaddingRight());
		int viewHeight = getHeight() - (getPaddingTop() + getPaddingBottom());
		// Setup is sent again only when the padded area no longer matches the four values
		// PainterLib reports, so an unchanged layout does not redo it on every frame.
		if (viewx != PainterLib.getEditProfileLeft() 
			|| viewy != PainterLib.getEditProfileTop()
			|| viewWidth != PainterLib.getEditProfileRight() 
			|| viewHeight != PainterLib.getEditProfileBottom())
		{
			PainterLib.setupEditProfile(viewx, viewy, viewWidth, viewHeight);
		}
		// The clip applies only to the curve; knobs are drawn after restore, so they can extend
		// past the padded area.
		canvas.save();
		canvas.clipRect(viewx, viewy, viewWidth, viewHeight);
		float[] path = PainterLib.getEditProfilePathData();
		drawPath(canvas, path, paint);
		canvas.restore();
		int controls = PainterLib.getNumberOfEditProfileControls();
		if(controls > 0)
		{
			// Index of the point being adjusted, used below to mark its two neighbours.
			int activePoint = PainterLib.getEditProfileAdjustIndex();
			ControlPoint[] controlPointArray = new ControlPoint[controls];
			for(int x = 0; x < controls; x++)
			{
				float curX = PainterLib.getEditProfileControlPointX(x);
				float curY = PainterLib.getEditProfileControlPointY(x);
				controlPointArray[x] = new ControlPoint();
				controlPointArray[x].x = curX;
				controlPointArray[x].y = curY;
				controlPointArray[x].active = PainterLib.getEditProfileControlPointActive(x);
				// Neighbours get a cancel icon only when the adjusted point is an interior one;
				// with 5 controls and index 2, points 1 and 3 are marked, while index 0 or 4 marks
				// none.
				if(activePoint > 0 && activePoint < controls - 1 && (x == activePoint - 1 || x == activePoint + 1))
					controlPointArray[x].cancel = true;
				else
					controlPointArray[x].cancel = false;
				drawControl(canvas, controlPointArray[x], curX, curY);
			}
		}
	}
	
	private class ControlPoint extends Point
	{
		boolean active;
		boolean cancel;
	}
	
	/**
	 * The knob is a square of side 2 * controlSize centred on (px, py); size 20 at (100, 50) gives
	 * bounds 80, 30, 120, 70. An active point takes the theme highlight color, any other white.
	 */
	void drawControl(Canvas canvas, ControlPoint controlPoint, float px, float py) {
		float controlSize = PainterLib.getUIControlSize();
		boolean active = controlPoint.active;
		int color = Color.WHITE;
		if(active)
			color = ThemeManager.getHighlightColor();
		knob.setColor(color);
		knob.setBounds((int) (px - controlSize), (int) (py - controlSize), (int) (px + controlSize), (int) (py + controlSize));
		knob.draw(canvas);
		if(controlPoint.cancel)
		{
			// The cancel icon reuses the knob's bounds, so it is drawn exactly over it.
			Drawable drawable = getResources().getDrawable(R.drawable.cancel);
			drawable.setBounds(knob.getBounds());
			drawable.draw(canvas);
		}
	}
	
	/**
	 * Decodes a flat float array in which each command is a type code followed by its arguments;
	 * every case advances q past its arguments and the loop's q++ moves to the next code. Moves,
	 * lines, curves and rects build one Path, drawn at a style command or at the end, while ovals
	 * and circles are drawn at once. For example [1, 0, 0, 2, 10, 10] becomes moveTo(0, 0),
	 * lineTo(10, 10), drawn once after the loop. A code with no case consumes only itself.
	 */
	void drawPath(Canvas canvas, float[] path, Paint paint)
	{
		if(path == null || path.length == 0) return;
		Path p = new Path();
		boolean needsDraw = false;
		for(int q = 0; q < path.length; q++)
		{
			int type = (int) path[q];
			switch(type)
			{
			//move
			case 1:
				needsDraw = true;
				p.moveTo(path[q+1], path[q+2]);
				q += 2;
				break;
			//cubic
			case 4:
				needsDraw = true;
				p.cubicTo(path[q+1], path[q+2], path[q+3], path[q+4], path[q+5], path[q+6]);
				q += 6;
				break;
			//quad
			case 3:
				needsDraw = true;
				p.quadTo(path[q+1], path[q+2], path[q+3], path[q+4]);
				q += 4;
				break;
			//close
			case 0:
				p.close();
				break;
			//not drawn here, skip its arguments
			case 6:
				needsDraw = true;
				q += 6;
				break;
			//line
			case 2:
				needsDraw = true;
				p.lineTo(path[q+1], path[q+2]);
				q += 2;
				break;
			//rect
			case 5:
				needsDraw = true;
				p.moveTo(path[q+1],path[q+2]);
				p.lineTo(path[q+3],path[q+2]);
				p.lineTo(path[q+3],path[q+4]);
				p.lineTo(path[q+1],path[q+4]);
				p.lineTo(path[q+1],path[q+2]);
				p.close();
				// Skips five values though only four are read, so a rect record carries one value
				// this method does not use.
				q += 5;
				break;
			//oval
			case 8:
				float width = Math.abs(path[q+1] - path[q+3]);
				float height = Math.abs(path[q+2] - path[q+4]);
				float centerX = (path[q+1] + path[q+3]) / 2;
				float centerY = (path[q+2] + path[q+4]) / 2;
				// The angle is in radians and the oval is rotated about its own centre.
				float angle = path[q+5];
				if(angle != 0)
				{
					canvas.save();
					canvas.translate(centerX, centerY);
					canvas.rotate((float) Math.toDegrees(angle));
					canvas.translate(-centerX, -centerY);
					canvas.drawOval(new RectF(centerX - width/2, centerY - height/2, centerX + width/2, centerY + height/2), paint);
					canvas.restore();
				}
				else
				{
					canvas.drawOval(new RectF(centerX - width/2, centerY - height/2, centerX + width/2, centerY + height/2), paint);
				}
				q += 5;
				break;
			//circle
			case 7:
				canvas.drawCircle(path[q+1], path[q+2], path[q+3], paint);
				// Skips four values though only three are read.
				q += 4;
				break;
			//flush the path, then set fill or stroke width and alpha
			case 10:
				if(needsDraw)
				{
					needsDraw = false;
					canvas.drawPath(p, paint);
					p.reset();
				}
				// A sixth-slot value of 0 means fill; any other value is used as the stroke width
				// in pixels.
				boolean fill = path[q+5] == 0;
				if(fill)
					paint.setStyle(Paint.Style.FILL);
				else
				{
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(path[q+5]);
				}
				// Alpha comes from the fifth slot as a 0 to 1 fraction, so 0.5 gives 127, and the
				// RGB comes from the theme icon color.
				paint.setColor(Color.argb((int) (path[q + 4] * 255), Color.red(ThemeManager.getIconColor()), Color.green(ThemeManager.getIconColor()), Color.blue(ThemeManager.getIconColor())));
				q += 5;
				
				break;
			//skip its arguments
			case 9:
				q += 6;
				break;
			}
		}
		// Draws whatever was added after the last style command.
		if(needsDraw)
		{
			canvas.drawPath(p, paint);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Every case notifies PainterLib, the shared handler and this view; the listener then runs
		// for every event, including actions with no case, and returning true keeps the rest of
		// the gesture coming to this view.
		float x = event.getX(), y = event.getY();
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			PainterLib.profileDown(x, y);
			Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
			invalidate();
			break;
			
		case MotionEvent.ACTION_MOVE:
			PainterLib.profileMove(x, y);
			Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
			invalidate();
			break;
			
		case MotionEvent.ACTION_UP:
			PainterLib.profileUp(x, y);
			Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
			invalidate();
			break;
			
		case MotionEvent.ACTION_CANCEL:
			PainterLib.profileCancel();
			Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
			invalidate();
			break;
		}
		if(listener != null)
			listener.onClick(this);
		return true;
	}
	
	/**
	 * The listener is called after every touch event, as an update signal rather than a click.
	 */
	public void setUpdateListener(OnClickListener listener)
	{
		this.listener = listener;
	}
}
