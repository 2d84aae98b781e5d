/*
 * An ellipse drawing guide. The ellipse is centred on close, its semi-axes are the offsets of
 * scale from close, and it is turned by angle degrees about close. onDown picks the handle under
 * the finger or records the start ratio, and onMove either edits close, scale and angle or, once a
 * free stroke has moved far enough, picks a snap mode. snap then bends each stroke point onto a
 * concentric ellipse, or hands it to FocalGuide for a line through the centre, and onUp releases
 * the gesture. Points are turned by -angle about close, handled against the axis-aligned ellipse,
 * then turned back. scale, scaleX, scaleY and angle are static, so every instance shares them.
 */
package com.dalvetec.infinitestudio.sketchbook.guides;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The radial snap mode comes from FocalGuide's snap, drawHint and setStartDistance; this class
 * chooses between that mode and its own elliptical one.
 */
public class EllipticalGuide extends FocalGuide{
	
	 Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * Corner of the un-rotated ellipse: |scale.x - close.x| is the x semi-axis and |scale.y -
	 * close.y| the y semi-axis. Being static, it is reassigned by every constructor call.
	 */
	static Point scale;
	/**
	 * Marker points at (0, 0): only their identity is compared against adjust to tell which axis
	 * handle is held. Their coordinates are never read.
	 */
	static Point scaleX;
	static Point scaleY;
	
	/**
	 * Values for type; 0 means nothing special, and 1 (a literal in onMove) marks a centre drag
	 * that has passed its start threshold.
	 */
	private static final int SCALE_X = 2;
	private static final int SCALE_Y = 3;
	private static final int ROTATE = 4;
	
	private Drawable rotateDrawable;
	private Drawable scaleXDrawable;
	private Drawable scaleYDrawable;
	
	/**
	 * True when the current free stroke should snap radially through FocalGuide rather than along
	 * a concentric ellipse.
	 */
	private boolean focal;
	
	/**
	 * Polar offset from close to scale, captured when a centre drag starts, so scale can follow
	 * close rigidly.
	 */
	private float scaleR;
	private float scaleAngle;
	
	/**
	 * Axis that a centre drag is locked to, or null for a free move.
	 */
	private Line slideLine;
	
	//x1 is center
	
	static float angle;
	
	public EllipticalGuide(){
		// The starting ellipse has equal offsets of size/3 on both axes. They are added to the
		// screen centre before both points are mapped into canvas space by the reverse camera
		// matrix.
		int size = (int) Math.min(Camera.screen_w / Camera.getZoom(), Camera.screen_h / Camera.getZoom());
		angle = 0;
		close = new Point(Camera.screen_w/2, Camera.screen_h/2);
		scale = new Point(Camera.screen_w/2 + size / 3, Camera.screen_h/2 - size / 3);
		scaleX = new Point(0, 0);
		scaleY = new Point(0, 0);
		Matrix matrix = Camera.getReverseMatrix();
		close.transform(matrix);
		scale.transform(matrix);
		rotateDrawable = Main.res.getDrawable(R.drawable.guide_rotate);
		rotateDrawable.setBounds(-knobSize, -knobSize, knobSize, knobSize);
		scaleXDrawable = Main.res.getDrawable(R.drawable.scale_in);
		scaleXDrawable.setBounds(-knobSize, -knobSize, knobSize, knobSize);
		scaleYDrawable = Main.res.getDrawable(R.drawable.scale);
		scaleYDrawable.setBounds(-knobSize, -knobSize, knobSize, knobSize);
		
		// SRC_IN keeps each icon's alpha and replaces its colour with white.
		rotateDrawable.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
		scaleXDrawable.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
		scaleYDrawable.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
	}
	
	@Override
	public boolean onDown(float x, float y) {
		type = 0;
		snapping = false;
		// Placement mode: the press fixes the centre, and the following drag sets size and angle
		// in onMove.
		if (set){
			close.x = x;
			close.y = y;
			setting = true;
			return true;
		}
		// Handle positions are computed on the un-rotated ellipse and turned by angle about close,
		// so they match the rotated shape being touched.
		Matrix tempMatrix = new Matrix();
		tempMatrix.setRotate(angle, close.x, close.y);
		float[] coords = new float[]{scale.x, scale.y};
		tempMatrix.mapPoints(coords);
		float scaleTranslateX = coords[0];
		float scaleTranslateY = coords[1];
		adjust = null;
		Point scaleXPoint = getScaleMinorPoint();
		float[] coords2 = new float[]{scaleXPoint.x, scaleXPoint.y};
		tempMatrix.mapPoints(coords2);
		// These locals shadow the static scaleX and scaleY, which is why the fields are qualified
		// with the class name below.
		int scaleX = (int) coords2[0];
		int scaleY = (int) coords2[1];
		Point scaleYPoint = getScalePoint();
		float[] coords3 = new float[]{scaleYPoint.x, scaleYPoint.y};
		tempMatrix.mapPoints(coords3);
		int scaleYX = (int) coords3[0];
		int scaleYY = (int) coords3[1];
		Point rotatePoint = getRotatePoint();
		float[] coords4 = new float[]{rotatePoint.x, rotatePoint.y};
		tempMatrix.mapPoints(coords4);
		int rotateX = (int) coords4[0];
		int rotateY = (int) coords4[1];
		// The order sets priority: y handle, x handle, centre, then rotate handle, and the first
		// hit wins. Dividing TOUCH_SIZE by zoom keeps the hit radius in canvas units in step with
		// zoom.
		if (UsefulMethods.dist(x, y, scaleYX, scaleYY) < GuideLines.TOUCH_SIZE/Camera.getZoom()) {
			adjust = EllipticalGuide.scaleY;
			type = SCALE_Y;
		} else if (UsefulMethods.dist(x, y, scaleX, scaleY) < GuideLines.TOUCH_SIZE/Camera.getZoom()) {
			adjust = EllipticalGuide.scaleX;
			type = SCALE_X;
		}else if(UsefulMethods.dist(x,y, close.x, close.y) < GuideLines.TOUCH_SIZE/Camera.getZoom()){
			// A centre grab leaves type at 0; onMove switches it to 1 once the finger passes the
			// start threshold.
			adjust = close;
		//adjust rotate point
		} else if (UsefulMethods.dist(x, y, rotateX, rotateY) < GuideLines.TOUCH_SIZE/Camera.getZoom()) {
			// Only the fact that this fresh point is non-null matters; the drag itself is driven
			// by type == ROTATE.
			adjust = rotatePoint;
			type = ROTATE;
		}
		// The ratio is recorded on every press because snap needs it if the gesture turns into a
		// free stroke.
		setStartDistance(new Point(x, y));
		downX = x;
		downY = y;
		snapX = x;
		snapY = y;
		// False when no handle was hit; the gesture then continues in the free-stroke branch of
		// onMove.
		if (adjust != null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onMove(float moveX, float moveY) {
		// Last raw move position, which draw passes to drawHint while snapping.
		snapX = moveX;
		snapY = moveY;
		if(set){
			// Example: a finger 200 units from close gives a 100 x-offset and a 200 y-offset, so
			// the y semi-axis is always twice the x one. The angle is the finger's direction plus
			// 90 degrees.
			Line line = new Line(close, new Point(moveX, moveY));
			float size = line.getLength();
			angle = (float) Math.toDegrees(line.getAngle() + (Math.PI / 2));
			scale.x = close.x + size / 2;
			scale.y = close.y - size;
			return true;
		}
		if (adjust != null) {
			// Until the finger has moved half a touch radius, the centre stays put and true is
			// returned, which absorbs jitter. After that the drag direction decides whether to
			// lock to the axis.
			if (adjust == close && type != 1){
				float distance = UsefulMethods.dist(moveX, moveY, downX, downY);
				if (distance > GuideLines.TOUCH_SIZE / 2.0f/Camera.getZoom()){
					// The ellipse's local x axis through close, extended 10000 units.
					Line horiz = new Line(close,  new Point(close.x + (float) Math.cos(Math.toRadians(angle)) * 10000,close.y + (float) Math.sin(Math.toRadians(angle)) * 10000));
					Line line = new Line(downX, downY, moveX, moveY);
					// diff is folded into 0..180. Example: a drag 20 degrees off the axis gives
					// 20, and an opposite drag 160, so both lock; a drag at 90 stays free.
					float diff = Math.abs((float) Math.toDegrees(horiz.getAngle()) - (float) Math.toDegrees(line.getAngle())) % 360;
					if (diff > 180)
						diff = 360-diff;
					boolean vert = (diff < 30 || diff > 150) ? true : false;
					if (vert){
						slideLine = horiz;
					}else
						slideLine = null;
					// Setting type to 1 makes this block run once per drag; later moves go
					// straight to the type == 1 branch.
					Line line2 = new Line(close, scale);
					scaleR = line2.getLength();
					scaleAngle = line2.getAngle();
					type = 1;
				}else
					return true;
			}
			if (adjust == EllipticalGuide.scale) {
				Matrix tempMatrix = new Matrix();
				tempMatrix.setRotate(-angle, close.x, close.y);
				float[] coords = new float[] { moveX, moveY };
				tempMatrix.mapPoints(coords);
				float moveTX = coords[0];
				float moveTY = coords[1];
				adjust.x = (int) moveTX;
				adjust.y = (int) moveTY;
			} else if (adjust == scaleX) {
				Matrix tempMatrix = new Matrix();
				tempMatrix.setRotate(-angle, close.x, close.y);
				float[] coords = new float[] { moveX, moveY };
				tempMatrix.mapPoints(coords);
				float moveTX = coords[0];
				// The local x is truncated to an int before being stored.
				int xTop = (int) moveTX;
				scale.x = xTop;
				// Keeps the x semi-axis from exceeding the y semi-axis, on either side of close;
				// for example if the y semi-axis is 100, scale.x is limited to within 100 of
				// close.x.
				float yYC = -Math.abs(scale.y - close.y);
				float xTC = scale.x - close.x;
				if (xTC < yYC)
					scale.x = close.x + yYC;
				else if (xTC > -yYC)
					scale.x = close.x - yYC;
			} else if (adjust == EllipticalGuide.scaleY) {
				//set in 1 dimension
				float yYC = scale.y - close.y;
				float xTC = scale.x - close.x;
				Matrix tempMatrix = new Matrix();
				tempMatrix.setRotate(-angle, close.x, close.y);
				float[] coords = new float[] { moveX, moveY };
				tempMatrix.mapPoints(coords);
				float moveTY = coords[1];
				int yRight = (int) moveTY;
				scale.y = yRight;
				//get length along scaleX and set scale.x
				float yZ = UsefulMethods.getAdjustedValue(yYC, scale.y - close.y, xTC);
				xTC = close.x + yZ;
				scale.x = xTC;
			} else if(type == 1){
				if (slideLine != null){
					Point point = new Point(moveX, moveY);
					// Line.snap moves the point onto the locked axis.
					Line.snap(slideLine, point);
					moveX = point.x;
					moveY = point.y;
				}
				close.x = moveX;
				close.y = moveY;
				// Scale keeps its polar offset from close, so the ellipse moves without changing
				// size or shape.
				scale.x = (float) (close.x + scaleR * Math.cos(scaleAngle));
				scale.y = (float) (close.y + scaleR * Math.sin(scaleAngle));
			}else if (type == ROTATE){
				Line line1 = new Line(close, getRotatePoint());
				// The rotate handle lies on the un-rotated ellipse's negative x side. Setting
				// angle to the finger's direction minus that handle's direction makes the handle
				// follow the finger.
				float degrees = (float) Math.toDegrees(line1.getAngle());
				Line line2 = new Line(close, new Point(moveX, moveY));
				float degrees2 = (float) Math.toDegrees(line2.getAngle());
				angle = degrees2 - degrees;
			}
			return true;
		}else if (!snapping && UsefulMethods.dist(downX, downY, moveX, moveY) > GuideLines.TOUCH_SIZE/Camera.getZoom()) {
			snapping = true;
			Matrix tempMatrix = new Matrix();
			tempMatrix.setRotate(-angle, close.x, close.y);
			float[] coords = new float[] { moveX, moveY };
			tempMatrix.mapPoints(coords);
			float moveTX = coords[0];
			float moveTY = coords[1];
			
			Point centroidIntersect = getCentroidIntersect(new Point(moveTX, moveTY));
			Line lineS = new Line(centroidIntersect, new Point(moveTX, moveTY));
			float L = lineS.getLength();
			Line line2 = new Line(close, centroidIntersect);
			Line moveLine = new Line(close, new Point(moveX, moveY));
			// Turning about close keeps distances from close, so the raw finger distance can be
			// divided by the radius found in the un-rotated frame.
			float scaleFactor = moveLine.getLength() / line2.getLength();
			// How far the stroke has moved inward or outward, relative to the ellipse, since the
			// press.
			float diff = Math.abs(scaleFactor - startDistance);
			
			Line line = new Line(close.x, close.y, downX, downY);
			float distance = Line.distanceFromLine(line, new Point(moveX, moveY));
			// Example: a start ratio of 0.5 and a current ratio of 0.8 give diff 0.3. If the
			// finger is within 0.6 × TOUCH_SIZE of the line through close and the press point, the
			// stroke is radial.
			if (distance < diff * GuideLines.TOUCH_SIZE * 2)
				focal = true;
			else {
				focal = false;
			}
			// FocalGuide's own setStartDistance re-measures the press point for the radial mode.
			if (focal)
				super.setStartDistance(new Point(downX, downY));
		}
		return false;
	}

	@Override
	public boolean onUp() {
		snapping = false;
		// Clearing set ends placement mode after one gesture.
		set = false;
		setting = false;
		if (adjust != null) {
			adjust = null;
			return true;
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas) {
		// In placement mode nothing is drawn until the placing press arrives.
		if (set && !setting)
			return;
		// While a stroke is snapping, only the hint is drawn, at the last move position mapped to
		// the screen.
		if (snapping){
			float[] coords = new float[] { snapX, snapY };
			Point temp = new Point(coords[0], coords[1]);
			temp.transform(Camera.getMatrix());
			drawHint(canvas, temp.x, temp.y);
			return;
		}
		
		if (Float.isNaN(scale.x)) {
			// Gives a NaN x offset a width of 1 so the oval and handles can still be computed.
			scale.x = close.x + 1;
		}
		
		float rotateLine = Camera.getRotationInDegrees();
		float zoomed = Camera.getZoom();
		
		Point line1Start = new Point(close.x, close.y);
		Point line1End = new Point(scale.x, scale.y);
		Point line2End = new Point(close.x, close.y);
		line2End.transform(Camera.getMatrix());
		
		float scaleGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, Main.res.getDisplayMetrics()) / zoomed;
		
		// width holds the y semi-axis and height the x semi-axis, in canvas units.
		float width = Math.abs(line1End.y - line1Start.y);
		float height = Math.abs(line1End.x - line1Start.x);
		
		//do not let the x extent exceed the y extent
		if (height > width){
			height = width;
			// The clamp is written back to scale, so drawing also changes the stored shape.
			scale.x = close.x + width;
		}
		
		//shrink both extents by the gap, keeping their ratio
		if (width > 0){
			// Example: y semi-axis 200, x semi-axis 100 and gap 40 give 100 - 40 × 0.5 = 80 and
			// 200 - 40 = 160, so the 1:2 ratio is kept and the oval sits inside the handles.
			float perpSlope = height / width; 
			float opp = scaleGap * perpSlope;
			height = height - opp;
		}
		width = width - scaleGap;
		if (height < 0)
			height = 0;
		if (width < 0)
			width = 0;
		
		// Screen-space bounds around the projected centre; semi-axes are multiplied by zoom.
		float left = line2End.x - (height * zoomed);
		float right = line2End.x + (height * zoomed);
		float top = line2End.y + (width * zoomed);
		float bottom = line2End.y - (width * zoomed);
		
		line1Start.transform(Camera.getMatrix());
		line1End.transform(Camera.getMatrix());

		//flip if bottom < top or right < left
		float temp;
		if (right < left){
			temp = right;
			right = left;
			left = temp;
		}
		if (bottom < top){
			temp = bottom;
			bottom = top;
			top = temp;
		}
		
		float angle = this.angle;
		// A flipped camera mirrors the view, so the rotation direction is reversed on screen.
		if (Camera.isFlipped())
			angle = -angle;
		Matrix matrix = new Matrix();
		// Rotation about the centre's screen position, used to place handles that were projected
		// from the un-rotated ellipse.
		matrix.setRotate(angle, line1Start.x, line1Start.y);
		Point scaleMinorPoint = getScaleMinorPoint();
		float[] coordsSMP = new float[] { scaleMinorPoint.x, scaleMinorPoint.y };
		Camera.getMatrix().mapPoints(coordsSMP);
		matrix.mapPoints(coordsSMP);
		int xRotX = (int) coordsSMP[0];
		int xRotY = (int) coordsSMP[1];
		Point rotatePoint = getRotatePoint();
		float[] rotateC = new float[] { rotatePoint.x, rotatePoint.y };
		Camera.getMatrix().mapPoints(rotateC);
		matrix.mapPoints(rotateC);
		int rotX = (int) rotateC[0];
		int rotY = (int) rotateC[1];
		
		// Draws the ellipse's local x axis through the x handle and the centre, extended screen_w
		// beyond each end so it crosses the whole view.
		Line myLine = new Line(xRotX, xRotY, line2End.x, line2End.y);
		float angle1 = myLine.getAngle();
		Point rotateLineStartM = new Point((float) (xRotX - Camera.screen_w * Math.cos(angle1)), (float) (xRotY - Camera.screen_w * Math.sin(angle1)));
		Point rotateLineEndM = new Point((float) (line2End.x + Camera.screen_w * Math.cos(angle1)), (float) (line2End.y + Camera.screen_w * Math.sin(angle1)));
		canvas.drawLine(rotateLineStartM.x, rotateLineStartM.y, rotateLineEndM.x, rotateLineEndM.y, guideStroke);
		
		canvas.save();
		// The canvas turns by the camera rotation plus the guide angle, so the axis-aligned oval
		// appears rotated.
		canvas.rotate(rotateLine + (float)angle, line1Start.x, line1Start.y);
		// The shadow is drawn first so the main stroke lies on top.
		canvas.drawOval(new RectF(left, top, right, bottom), GuideLines.shadowPaint);
		canvas.drawOval(new RectF(left, top, right, bottom), GuideLines.paint);
		
		canvas.restore();
		
		drawControl(canvas, moveDrawable, line1Start.x, line1Start.y, 0, adjust == close);
		
		Point scaleXPoint = getScaleMinorPoint();
		scaleXPoint.transform(Camera.getMatrix());
		float coords[] = new float[] { scaleXPoint.x, scaleXPoint.y };
		matrix.mapPoints(coords);
		float x = coords[0];
		float y = coords[1];
		// Axis handle icons are turned with the ellipse; the move and rotate icons are drawn
		// unturned.
		drawControl(canvas, scaleXDrawable, x, y, rotateLine + (float)angle, adjust == scaleX);
		
		Point scaleYPoint = getScalePoint();
		scaleYPoint.transform(Camera.getMatrix());
		float coords2[] = new float[] { scaleYPoint.x, scaleYPoint.y };
		matrix.mapPoints(coords2);
		x = coords2[0];
		y = coords2[1];
		drawControl(canvas, scaleYDrawable, x, y, rotateLine + (float)angle, adjust == scaleY);

		drawControl(canvas, rotateDrawable, rotX, rotY, 0, adjust != null && type == ROTATE);
	}
	
	@Override
	public void transform(Matrix matrix) {
		Matrix tempMatrix = new Matrix();
		tempMatrix.setRotate(EllipticalGuide.angle, close.x, close.y);
		float[] coords = new float[] { EllipticalGuide.scale.x, EllipticalGuide.scale.y };
		tempMatrix.mapPoints(coords);
		int scaleTranslateX = (int) coords[0];
		int scaleTranslateY = (int) coords[1];
		Point scaleXPoint = getEllipticalPoint(0);
		float[] coords2 = new float[] { scaleXPoint.x, scaleXPoint.y };
		tempMatrix.mapPoints(coords2);
		int scaleX = (int) coords2[0];
		int scaleY = (int) coords2[1];
		
		// Direction from the centre to the x handle before mapping, compared with angle2 after
		// mapping.
		float angle = new Line(close, new Point(scaleX, scaleY)).getAngle();
		float[] center = new float[] { this.close.x, this.close.y, scaleTranslateX, scaleTranslateY, scaleX, scaleY };
		matrix.mapPoints(center);
		this.close.x = center[0];
		this.close.y = center[1];
		scaleXPoint = new Point(center[4], center[5]);
		float angle2 = new Line(close, scaleXPoint).getAngle();
		EllipticalGuide.angle = (float) (EllipticalGuide.angle + Math.toDegrees(angle2 - angle));
		Matrix tempMatrix2 = new Matrix();
		tempMatrix2.setRotate(-EllipticalGuide.angle, this.close.x, this.close.y);
		center = new float[] { center[2], center[3] };
		tempMatrix2.mapPoints(center);
		// Results are truncated to ints.
		EllipticalGuide.scale.x = (int) center[0];
		EllipticalGuide.scale.y = (int) center[1];
	}
	
	/**
	 * percent is a fraction of a full turn on the un-rotated ellipse: 0 gives (close.x + a,
	 * close.y), -0.25 gives (close.x, close.y - b), -0.5 gives (close.x - a, close.y).
	 */
	public Point getEllipticalPoint(double percent){
		double radians = 2 * Math.PI * percent;
		double x = close.x + getA() * Math.cos(radians);
		double y = close.y + getB() * Math.sin(radians);
		return new Point((float)x, (float)y);
	}
	
	public Point getRotatePoint(){
		return getEllipticalPoint(-0.5);
	}
	
	public Point getScalePoint(){
		return getEllipticalPoint(-0.25);
	}
	
	public Point getScaleMinorPoint(){
		return getEllipticalPoint(0.0);
	}
	
	private float getB(){
		float[] temp = new float[]{scale.x, scale.y};
		// Vertical offset of scale from close; zero when they share a row, which flattens the
		// ellipse.
		return Math.abs(temp[1] - close.y);
	}
	
	private float getA(){
		float[] temp = new float[]{scale.x, scale.y};
		return Math.abs(temp[0] - close.x);
	}
	
	//returns the point where the ray from the center through the given point meets the ellipse
	public Point getCentroidIntersect(Point point){
		// The point must already be in the un-rotated frame; callers turn it by -angle about close
		// first.
		float x = point.x - close.x;
		float y = point.y - close.y;
		// With angle fixed at 0, both rotations below are identity, so x2 = x and y2 = y.
		double angle = 0;
		double radians = -angle * Math.PI / 180;
		float x2 = (float) ((x * Math.cos(radians)) + (y * Math.sin(radians)));
		float y2 = (float) (-(x * Math.sin(radians)) + (y * Math.cos(radians)));
		float a = getA();
		float b = getB();
		// The ray hits the ellipse at t = ab / sqrt(a²y² + b²x²) times the offset. Example: a =
		// 100, b = 50, offset (200, 0) gives sqrt(2500 × 40000) = 10000 and x3 = 100 × 50 × 200 /
		// 10000 = 100. A point at close gives 0/0, so NaN.
		float right = (float) Math.sqrt((a * a * y2 * y2) + (b * b * x2 * x2));
		float x3 = a * b * x2 / right;
		float y3 = a * b * y2 / right;
		radians = angle * Math.PI / 180;
		float x4 = (float) ((x3 * Math.cos(radians)) + (y3 * Math.sin(radians)));
		float y4 = (float) (-(x3 * Math.sin(radians)) + (y3 * Math.cos(radians)));
		Point point1 = new Point(-x4 + close.x, -y4 + close.y);
		Point point2 = new Point(x4 + close.x, y4 + close.y);
		float c = UsefulMethods.dist(point1.x, point.y, point1.y, point.y);
		float d = UsefulMethods.dist(point2.x, point.y, point2.y, point.y);
		Line line = new Line(close, point);
		// point2 lies on the same side of close as the given point.
		return point2;
	}
	
	//sets start distance to the ratio of the point's distance from the center to the ellipse radius in that direction
	@Override
	public void setStartDistance(Point point){
		// Stores the point's distance from close divided by the ellipse radius in its direction. 1
		// means on the outline and below 1 inside. Example: a = 100, b = 50, a point 50 to the
		// right gives 0.5.
		Matrix tempMatrix = new Matrix();
		tempMatrix.setRotate(-angle, close.x, close.y);
		float[] coords = new float[]{point.x, point.y};
		tempMatrix.mapPoints(coords);
		Point temp = new Point(coords[0], coords[1]);
		Point intersect = getCentroidIntersect(temp);
		Line centroidLine = new Line(intersect, temp);
		float distCentroid = centroidLine.getLength();
		Line centerLine = new Line(close, intersect);
		Line pointLine = new Line(close, new Point(point.x, point.y));
		float scaleFactor = pointLine.getLength() / centerLine.getLength();
		startDistance = scaleFactor;
	}
	
	//snaps the point onto the ellipse outline when close enough
	public void snapOut(Point point){
		float x = point.x;
		float y = point.y;
		Matrix tempMatrix = new Matrix();
		tempMatrix.setRotate(-angle, close.x, close.y);
		float[] coords = new float[]{point.x, point.y};
		tempMatrix.mapPoints(coords);
		Point temp = new Point(coords[0], coords[1]);
		Point intersect = getCentroidIntersect(temp);
		Line centroidLine = new Line(intersect, temp);
		float distCentroid = centroidLine.getLength();
		Line centerLine = new Line(new Point(close.x, close.y), intersect);
		// Both lines lie on the same ray from close. Their directions match when the point is
		// beyond the outline and differ when it is between close and the outline, so this method
		// only moves points inside.
		float diff = Math.abs(centerLine.getAngle() - centroidLine.getAngle());
		if (diff > 0.01f && distCentroid < GuideLines.SNAP_DISTANCE){
			Matrix tempMatrix2 = new Matrix();
			tempMatrix2.setRotate(angle, close.x, close.y);
			coords = new float[]{intersect.x, intersect.y};
			tempMatrix2.mapPoints(coords);
			x = coords[0];
			y = coords[1];
		}
		point.x = x;
		point.y = y;
	}
	
	//snaps the point onto the ellipse outline when close enough
	public void snapIn(Point point){
		float x = point.x;
		float y = point.y;
		Matrix tempMatrix = new Matrix();
		tempMatrix.setRotate(-angle, close.x, close.y);
		float[] coords = new float[]{point.x, point.y};
		tempMatrix.mapPoints(coords);
		Point temp = new Point(coords[0], coords[1]);
		Point intersect = getCentroidIntersect(temp);
		Line centroidLine = new Line(intersect, temp);
		float distCentroid = centroidLine.getLength();
		Line centerLine = new Line(new Point(close.x, close.y), intersect);
		float diff = Math.abs(centerLine.getAngle() - centroidLine.getAngle());
		// Opposite test to snapOut: only points beyond the outline, within SNAP_DISTANCE of it,
		// are moved onto it.
		if (diff < 0.01f && distCentroid < GuideLines.SNAP_DISTANCE){
			Matrix tempMatrix2 = new Matrix();
			tempMatrix2.setRotate(angle, close.x, close.y);
			coords = new float[]{intersect.x, intersect.y};
			tempMatrix2.mapPoints(coords);
			x = coords[0];
			y = coords[1];
		}
		point.x = x;
		point.y = y;
	}
	
	@Override
	public boolean snap(Point point){
		// Before a free stroke is classified, its points are held at the press position.
		if (snap && !snapping){
			point.x = downX;
			point.y = downY;
			return true;
		}
		if (snapping){
			if (focal)
				return super.snap(point);
			Matrix tempMatrix = new Matrix();
			tempMatrix.setRotate(-angle, close.x, close.y);
			float[] coords = new float[]{point.x, point.y};
			tempMatrix.mapPoints(coords);
			float moveX = coords[0];
			float moveY = coords[1];
			
			Point centroidIntersect = getCentroidIntersect(new Point(moveX, moveY));
			Line line2 = new Line(close, centroidIntersect);
			// Radius along the finger's direction, scaled by the press ratio. Example: start ratio
			// 0.5, a = 100, b = 50, finger straight up from close gives a point 25 from close.
			float scaleFactor = line2.getLength() * startDistance;
			
			float angle = line2.getAngle();
			float x  = (float) (close.x + scaleFactor * Math.cos(angle));
			float y  = (float) (close.y + scaleFactor * Math.sin(angle) );
			
			Point point2 = new Point(x, y);
			
			tempMatrix = new Matrix();
			// this.angle is needed because the local angle above shadows the field.
			tempMatrix.setRotate(this.angle, close.x, close.y);
			coords = new float[]{point2.x, point2.y};
			tempMatrix.mapPoints(coords);
			point.x = coords[0];
			point.y = coords[1];
			
			return true;
		}
		return false;
	}
	
	@Override
	public void drawHint(Canvas canvas, float x, float y){
		// x and y are screen coordinates; placement mode shows no hint.
		if (set)
			return;
		if (snapping){
			Point temp = new Point(downX, downY);
			temp.transform(Camera.getMatrix());
			// For an elliptical stroke, the cursor hint goes at the finger and the oval is sized
			// through the press point. For a radial stroke, the hint goes at the press point and
			// the oval passes through the finger.
			if (snapping && !focal) {
				super.drawHint(canvas, x, y);
				x = temp.x;
				y = temp.y;
			} else 
				super.drawHint(canvas, temp.x, temp.y);
		}else
			super.drawHint(canvas, x, y);
		Point moveLine2 = new Point(x, y);
		moveLine2.transform(Camera.getReverseMatrix());
		float angle = this.angle;
		if (Camera.isFlipped())
			angle = -angle;
		float moveX = moveLine2.x;
		float moveY = moveLine2.y;
		Matrix tempMatrix = new Matrix();
		tempMatrix.setRotate(-angle, close.x, close.y);
		float[] coords = new float[]{moveX, moveY};
		tempMatrix.mapPoints(coords);
		moveX = coords[0];
		moveY = coords[1];
		Point centroidIntersect = getCentroidIntersect(new Point(moveX, moveY));
		Line line2 = new Line(close, centroidIntersect);
		Line moveLine = new Line(close, moveLine2);
		// Ratio of the chosen point to the ellipse, used to draw the concentric oval through it.
		float scaleFactor = moveLine.getLength() / line2.getLength();
		
		Point c = new Point(close.x, close.y);
		Point s = new Point(scale.x, scale.y);
		Point c2 = new Point(close.x, close.y);
		c2.transform(Camera.getMatrix());
		// right lies left of the centre and left lies right of it. The swaps below keep that order
		// and RectF is built as (right, top, left, bottom).
		float right = c2.x - Math.abs(s.x - c.x) * Camera.getZoom() * scaleFactor;
		float bottom = c2.y + Math.abs(s.y - c.y) * Camera.getZoom() * scaleFactor;
		float left = c2.x + Math.abs(s.x - c.x) * Camera.getZoom() * scaleFactor;
		float top = c2.y - Math.abs(s.y - c.y) * Camera.getZoom() * scaleFactor;
		
		c.transform(Camera.getMatrix());
		s.transform(Camera.getMatrix());
				
		float temp;
		if (left < right){
			temp = left;
			left = right;
			right = temp;
		}
		// Ensures top is not below bottom; equal values are swapped harmlessly.
		if (!(top < bottom)){
			temp = bottom;
			bottom = top;
			top = temp;
		}

		float rotateLine = Camera.getRotationInDegrees();
		canvas.save();
		canvas.rotate(rotateLine + angle, c.x, c.y);
		// The oval is drawn turned by the camera rotation plus the guide angle, matching draw.
		canvas.drawOval(new RectF(right, top, left, bottom), cursorStroke);
		canvas.restore();
		
		Line line = new Line(close.x, close.y, moveLine2.x, moveLine2.y);
	}

	@Override
	public JSONObject getJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		// x1/y1 store the centre, x2/y2 the un-rotated scale corner and angle is in degrees.
		jsonObject.put("x1", close.x);
		jsonObject.put("y1", close.y);
		jsonObject.put("x2", scale.x);
		jsonObject.put("y2", scale.y);
		jsonObject.put("angle", angle);
		return jsonObject;
	}

	@Override
	public void load(JSONObject jsonObject) throws JSONException {
		// getDouble throws JSONException for a missing or non-numeric key. scale and angle are
		// static, so loading changes them for every instance.
		close.x = (float) jsonObject.getDouble("x1");
		close.y = (float) jsonObject.getDouble("y1");
		scale.x = (float) jsonObject.getDouble("x2");
		scale.y = (float) jsonObject.getDouble("y2");
		angle = (float) jsonObject.getDouble("angle");
	}
	
}
