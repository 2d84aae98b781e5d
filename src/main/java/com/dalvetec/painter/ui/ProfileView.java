/*
 * Draws a read-only preview of a stored profile chosen by ID, framed by a rectangle and overlaid
 * with a faint grid. PainterLib produces the path array for that ID, given the padded edges of the
 * view, and drawPath decodes it with the same command codes as the editor. Style commands here
 * only flush the pending path and skip their arguments, so the theme icon color and the fixed
 * stroke width hold for the whole profile. setProfileID chooses the profile and requests a redraw;
 * while the ID is -1 nothing is drawn.
 */
package com.dalvetec.painter.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.ui.ThemeManager;
import com.dalvetec.painter.PainterLib;

public class ProfileView extends View {
	
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnClickListener listener;
	/**
	 * -1 means no profile is chosen, and draw returns before painting anything.
	 */
	private int profileID = -1;
	/**
	 * A 2 dp stroke converted to pixels once, when the view is created.
	 */
	private float strokeSize =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, Main.res.getDisplayMetrics());
	
	public ProfileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeSize);
	}
	
	@Override
	public void draw(Canvas canvas) {
		if(profileID == -1)
			return;

		// Color and width are reset on every draw because the grid step below lowers alpha and
		// width; setColor also restores full alpha.
		paint.setColor(ThemeManager.getIconColor());
		paint.setStrokeWidth(strokeSize);
		int viewx = getPaddingLeft();
		int viewy = getPaddingTop();
		// These hold the right and bottom edges, not sizes; width and height below are derived
		// from them.
		int viewWidth = getWidth() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingBottom();
		canvas.save();
		canvas.clipRect(viewx, viewy, viewWidth, viewHeight);
		canvas.drawRect(viewx, viewy, viewWidth, viewHeight, paint);
		float[] path = PainterLib.getProfilePathData(profileID, viewx, viewy, viewWidth, viewHeight);
		drawPath(canvas, path, paint);

		// The grid uses alpha 60 of 255 and a quarter of the stroke width.
		paint.setAlpha(60);
		paint.setStrokeWidth(strokeSize * 0.25f);
		float width = viewWidth - viewx;
		float height = viewHeight - viewy;
		Path p = new Path();
		// Lines sit at one and two thirds of each side; with a 300 px width and no padding they
		// fall at x = 99 and x = 201.
		p.moveTo(viewx + width * 0.33f, viewy);
		p.lineTo(viewx + width * 0.33f, viewHeight);
		p.moveTo(viewx + width * 0.67f, viewy);
		p.lineTo(viewx + width * 0.67f, viewHeight);
		p.moveTo(viewx, viewy + height * 0.33f);
		p.lineTo(viewWidth, viewy + height * 0.33f);
		p.moveTo(viewx, viewy + height * 0.67f);
		p.lineTo(viewWidth, viewy + height * 0.67f);
		// Diagonal from the bottom-left corner to the top-right.
		p.moveTo(viewx, viewHeight);
		p.lineTo(viewWidth, viewy);
		canvas.drawPath(p, paint);
		canvas.restore();
	}

	/**
	 * Same command layout as the editor's decoder: each command is a type code plus its arguments,
	 * and q is advanced past them. Unlike the editor, code 10 never changes the paint, so the
	 * whole profile keeps the caller's color and width.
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
				q += 5;
				break;
			//oval
			case 8:
				float width = Math.abs(path[q+1] - path[q+3]);
				float height = Math.abs(path[q+2] - path[q+4]);
				float centerX = (path[q+1] + path[q+3]) / 2;
				float centerY = (path[q+2] + path[q+4]) / 2;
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
				q += 4;
				break;
			//flush the path, skip its style arguments
			case 10:
				if(needsDraw)
				{
					needsDraw = false;
					canvas.drawPath(p, paint);
					p.reset();
				}
				// Skips the style arguments so the preview keeps its own stroke and color.
				q += 5;
				break;
			//skip its arguments
			case 9:
				q += 6;
				break;
			}
		}
		if(needsDraw)
		{
			canvas.drawPath(p, paint);
		}
	}

	public void setProfileID(int newID)
	{
		profileID = newID;
		// postInvalidate lets the ID be set from a thread other than the UI thread.
		postInvalidate();
	}

}
