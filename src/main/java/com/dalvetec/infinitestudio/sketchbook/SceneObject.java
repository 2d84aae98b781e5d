/*
 * Holds one image placed on a sketch scene. The image comes from a file at loc, or, when loc is
 * null, from the drawable resource that SceneObjectManager maps objectId to. Touch callbacks drag
 * the object with one finger, mirror it on a tap, and rotate and scale it with a two-finger pinch.
 * Each draw variant draws the image centered on (tx, ty) after rotating and scaling it. State is
 * written and read in a binary format or in a line-based text format. onDown must run first in
 * each gesture, because the later callbacks check the down flag and the snapshots it takes.
 */
package com.dalvetec.infinitestudio.sketchbook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;

public class SceneObject {
	
	/**
	 * Values captured when a gesture starts; each move sets the transform from these snapshots
	 * plus the total finger offset, not from the previous move.
	 */
	private float downDeg, downTX, downTY, downScaleX, downScaleY, downAngle, downMag;
	private int downX, downY;
	
	private boolean down = false;
	
	/**
	 * Intrinsic size of the loaded image, set by create(); drawing bounds and the hit test use a
	 * rectangle of this size centered on the origin.
	 */
	private int w;
	private int h;
	
	public String loc = null;

	public int objectId;
	
	public float tx,ty,angle,scaleX,scaleY;
	private int prevX, prevY;
	private long prevTime;
	/**
	 * Speed in length units per millisecond and direction in radians (onMultiDown converts
	 * Line.getAngle with toDegrees); sampled by onMove.
	 */
	private float speed, direction;
	/**
	 * update is cleared by onMultiUp. After a pinch, downX and downY hold the pinch center, so a
	 * later one-finger move would make tx jump if it were still applied.
	 */
	private boolean flinging, move, update;
	
	public boolean editing = false;

	public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * Range 0 to 1, turned into a 0 to 255 alpha by multiplying by 255.
	 */
	public float opacity = 1f;
	
	public SceneObject() {
		
	}
	
	public SceneObject(String path) {
		loc = path;
		create();
	}
	
	public SceneObject(int object) {
		objectId = object;
		create();
	}
	
	/**
	 * Loads the drawable only to read its size, then places the object at the camera center with
	 * no rotation and unit scale; load() relies on this reset happening before it reads the saved
	 * transform.
	 */
	public void create() {
		BitmapDrawable drawable;
		// For a file, w and h are the size of the downsampled bitmap that create(String) returns,
		// not the size of the file.
		if(loc != null) drawable = new BitmapDrawable(Main.res, create(loc));
		else drawable = (BitmapDrawable) Main.res.getDrawable(SceneObjectManager.getObject(objectId));
		w = drawable.getIntrinsicWidth();
		h = drawable.getIntrinsicHeight();
		tx = Camera.w/2;
		ty = Camera.h/2;
		scaleX = 1f;
		scaleY = 1f;
		angle = 0;
		init();
	}

	private void init() {
		stroke.setColor(Color.LTGRAY);
		stroke.setDither(true);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeJoin(Paint.Join.ROUND);
		stroke.setStrokeCap(Paint.Cap.ROUND);
		stroke.setStrokeWidth(3);
		stroke.setShadowLayer(2, 1, 1, Color.DKGRAY);
		paint.setColor(Color.WHITE);
	}
	
	/**
	 * Returns whether the touch hit the object; a miss keeps down false, so the other callbacks do
	 * nothing until the next onDown.
	 */
	public boolean onDown(int x, int y) {
		flinging = false;
		down = contains(x, y);
		update = true;
		downTX = tx;
		downTY = ty;
		downX = x;
		downY = y;
		move = false;
		prevX = x;
		prevY = y;
		prevTime = System.currentTimeMillis();
		return down;
	}

	public boolean onMove(int x, int y) {
		if(!down) return false;
		if(update) {
			if(!move) {
				float dist = UsefulMethods.dist(prevX, prevY, x, y);
				// prevX and prevY change only once moving starts, so this measures from the down
				// point: from (100,100), a move to (112,116) is exactly 20 away and still counts
				// as a tap.
				if(dist > TOUCH_SIZE) move = true;
			}
			if(move) {
				tx = downTX + (x - downX);
				ty = downTY + (y - downY);
				long time = System.currentTimeMillis();
				// Samples speed only after more than 20 ms have passed, e.g. 30 px in 25 ms gives
				// 1.2.
				if(time - prevTime > 20) {
					Line line = new Line(prevX, prevY, x, y);
					speed = line.getLength()/(time - prevTime);
					direction = line.getAngle();
					prevTime = time;
				}
				prevX = x;
				prevY = y;
			}
		}
		return down;
	}

	public boolean onUp() {
		boolean wasDown = down;
		if(!wasDown) return false;
		down = false;
		// a tap without movement mirrors the object horizontally
		if(!move) scaleX *= -1;
		else if(update) {
			if(wasDown) {
				flinging = true;
			}
		}
		return wasDown;
	}
	
	/**
	 * Only acts when the first finger landed on the object; it takes fresh snapshots so the pinch
	 * starts from the current transform.
	 */
	public boolean onMultiDown(int x1, int y1, int x2, int y2) {
		if(!down) return false;
		move = true;
		flinging = false;
		Line line = new Line(x1, y1, x2, y2);
		
		downTX = tx;
		downTY = ty;
		downDeg = angle;
		downScaleX = scaleX;
		downScaleY = scaleY;
		Point p = line.getCenter();
		downX = (int) p.x;
		downY = (int) p.y;
		downMag = line.getLength();
		// Kept in degrees because canvas.rotate and the angle field use degrees.
		downAngle = (float)Math.toDegrees(line.getAngle());
		return down;
	}
	
	public boolean onMultiMove(int x1, int y1, int x2, int y2) {
		if(!down) return false;
		Line line = new Line(x1, y1, x2, y2);
		Point p = line.getCenter();
		// The int casts truncate tx, ty and angle to whole numbers. Fingers that go from 100 apart
		// at 0° to 150 apart at 30° multiply the scale by 1.5 and add 30 to the angle.
		tx = (int) ((downTX + (p.x - downX) ));
		ty = (int) ((downTY + (p.y - downY) ));
		angle = (int) ((downDeg + ((float)Math.toDegrees(line.getAngle())- (downAngle))));
		scaleX = downScaleX * ((line.getLength() / (downMag)));
		scaleY = downScaleY * ((line.getLength() / (downMag)));
		return down;
	}
	
	public boolean onMultiUp() {
		if(!down) return false;
		update = false;
		return down;
	}

	
	/**
	 * Decodes the file again on each call. The multiply filter tints the image by paint's color,
	 * so white leaves it unchanged. Alpha goes back to 255 afterwards so later uses of the
	 * drawable draw it opaque.
	 */
	public void draw(Canvas canvas) {
		canvas.save();
		canvas.translate(tx, ty);
		canvas.rotate(angle);
		canvas.scale(scaleX, scaleY);
		if(loc != null) {
			BitmapDrawable drawable = new BitmapDrawable(Main.res, create(loc));
			drawable.setColorFilter(paint.getColor(), PorterDuff.Mode.MULTIPLY);
			drawable.setBounds(-w/2, -h/2, w/2, h/2);
			drawable.setAlpha((int)(opacity*255));
			drawable.draw(canvas);
			drawable.setAlpha(255);
		} else {
			Drawable drawable = Main.res.getDrawable(SceneObjectManager.getObject(objectId));
			drawable.setColorFilter(paint.getColor(), PorterDuff.Mode.MULTIPLY);
			drawable.setBounds(-w/2, -h/2, w/2, h/2);
			drawable.setAlpha((int)(opacity*255));
			drawable.draw(canvas);
			drawable.setAlpha(255);
		}
		canvas.restore();
	}
	
	/**
	 * Undoes the rotation and scale about (tx, ty), then moves the center to the origin, and tests
	 * the point against the centered rectangle. A negative scaleX from mirroring only flips the
	 * point, and the rectangle is symmetric.
	 */
	public boolean contains(int x, int y) {
		Point p = new Point(x, y);
		Matrix matrix = new Matrix();
		matrix.setRotate(-angle, tx, ty);
		matrix.postScale(1/scaleX, 1/scaleY, tx, ty);
		matrix.postTranslate(-tx, -ty);
		p.transform(matrix);
		RectF rect = new RectF(-w/2, -h/2, w/2, h/2);
		return rect.contains(p.x, p.y);
	}
	
	public static final int TOUCH_SIZE = 20;

	/**
	 * Reads the bounds first, then decodes with a power-of-two inSampleSize. With Camera.w 1080
	 * the limit is 540; a 3000 px shorter side tries 2 (1500), then 4 (750), and stops at 8 (375).
	 * A side of 540 or less keeps 1.
	 */
	public Bitmap create(String loc) {
		if(loc == null) return null;
		Bitmap bmp = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(loc, options);
        options.inJustDecodeBounds = false;
        int dim = Math.min(options.outWidth, options.outHeight);
        int scale = 1;
        if(dim > Camera.w/2) {
        	int depth = 2;
        	int i = Camera.w/2;
        	while(dim/depth > i) {
        		depth *= 2;
        	}
        	scale = depth;
        }
        options.inSampleSize = scale;
		bmp = BitmapFactory.decodeFile(loc, options);
		return bmp;
	}
	
	/**
	 * Writes big-endian fields (ByteBuffer's default) in the order load() reads them: id, path
	 * length (0 when there is no path) and path bytes in the default charset, color, then tx, ty,
	 * angle, scaleX and scaleY as floats.
	 */
	public void save(FileOutputStream stream) throws IOException {
		
		byte[] bytes = ByteBuffer.allocate(4).putInt(objectId).array();
		stream.write(bytes);
		
		if(loc == null) {
			bytes = ByteBuffer.allocate(4).putInt(0).array();
			stream.write(bytes);
		} else {
			bytes = loc.getBytes();
			byte[] size = ByteBuffer.allocate(4).putInt(bytes.length).array();
			stream.write(size);
			stream.write(bytes);
		}
		
		bytes = ByteBuffer.allocate(4).putInt(paint.getColor()).array();
		stream.write(bytes);
		
		bytes = ByteBuffer.allocate(4).putFloat(tx).array();
		stream.write(bytes);
		
		bytes = ByteBuffer.allocate(4).putFloat(ty).array();
		stream.write(bytes);
		
		bytes = ByteBuffer.allocate(4).putFloat(angle).array();
		stream.write(bytes);
		
		bytes = ByteBuffer.allocate(4).putFloat(scaleX).array();
		stream.write(bytes);
		
		bytes = ByteBuffer.allocate(4).putFloat(scaleY).array();
		stream.write(bytes);
		
	}
	
	/**
	 * Checks for end of stream only on the first byte of each field, and returns a partly filled
	 * object there. An object returned before create() runs has w and h of 0.
	 */
	public static SceneObject load(BufferedInputStream stream, int index) throws IOException {
		SceneObject sceneObject = new SceneObject();
		byte[] check = new byte[4];
		ByteBuffer buf = ByteBuffer.wrap(check);
		
		int b = stream.read();
		buf.put((byte) b);
		if(b == -1) return sceneObject;
		
		for(int i = 1; i < 4; i++) {
			b = stream.read();
			buf.put((byte) b);
		}
		buf.rewind();
		sceneObject.objectId = buf.getInt();
		
		check = new byte[4];
		buf = ByteBuffer.wrap(check);
		b = stream.read();
		buf.put((byte) b);
		if(b == -1) return sceneObject;
		
		for(int i = 1; i < 4; i++) {
			b = stream.read();
			buf.put((byte) b);
		}
		buf.rewind();
		int size = buf.getInt();
		if(size > 0) {
			check = new byte[size];
			buf = ByteBuffer.wrap(check);
			b = stream.read();
			buf.put((byte) b);
			if(b == -1) return sceneObject;
			for(int i = 1; i < size; i++) {
				b = stream.read();
				buf.put((byte) b);
			}
			buf.rewind();
			sceneObject.loc = new String(buf.array());
		}
		
		// Must come before the transform fields are read, since create() resets position, angle
		// and scale.
		sceneObject.create();

		check = new byte[4];
		buf = ByteBuffer.wrap(check);
		b = stream.read();
		buf.put((byte) b);
		if(b == -1) return sceneObject;
		for(int i = 1; i < 4; i++) {
			b = stream.read();
			buf.put((byte) b);
		}
		buf.rewind();
		sceneObject.paint.setColor(buf.getInt());
		
		//float tx
		check = new byte[4];
		buf = ByteBuffer.wrap(check);
		b = stream.read();
		buf.put((byte) b);
		if(b == -1) return sceneObject;
		for(int i = 1; i < 4; i++) {
			b = stream.read();
			buf.put((byte) b);
		}
		buf.rewind();
		sceneObject.tx = buf.getFloat();
		
		//float ty
		check = new byte[4];
		buf = ByteBuffer.wrap(check);
		b = stream.read();
		buf.put((byte) b);
		if(b == -1) return sceneObject;
		for(int i = 1; i < 4; i++) {
			b = stream.read();
			buf.put((byte) b);
		}
		buf.rewind();
		sceneObject.ty = buf.getFloat();
		
		//float angle
		check = new byte[4];
		buf = ByteBuffer.wrap(check);
		b = stream.read();
		buf.put((byte) b);
		if(b == -1) return sceneObject;
		for(int i = 1; i < 4; i++) {
			b = stream.read();
			buf.put((byte) b);
		}
		buf.rewind();
		sceneObject.angle = buf.getFloat();
		
		//float scaleX
		check = new byte[4];
		buf = ByteBuffer.wrap(check);
		b = stream.read();
		buf.put((byte) b);
		if(b == -1) return sceneObject;
		for(int i = 1; i < 4; i++) {
			b = stream.read();
			buf.put((byte) b);
		}
		buf.rewind();
		sceneObject.scaleX = buf.getFloat();
		
		//float scaleY
		check = new byte[4];
		buf = ByteBuffer.wrap(check);
		b = stream.read();
		buf.put((byte) b);
		if(b == -1) return sceneObject;
		for(int i = 1; i < 4; i++) {
			b = stream.read();
			buf.put((byte) b);
		}
		buf.rewind();
		sceneObject.scaleY = buf.getFloat();

		return sceneObject;
	}

	/**
	 * Maps the center and a far point along the object's direction through the matrix. The new
	 * angle is the direction of the mapped line, and the scale factor is how much it grew. With a
	 * matrix that scales by 2 and unit scale, p2 ends up 20000 away, so both scales double. abs()
	 * keeps startScale positive when the object is mirrored, and the multiply keeps the sign.
	 */
	public void transform(Matrix currentMatrix) {
		float startScale = (Math.abs(scaleX) + Math.abs(scaleY))/2;
		// a far point along the object's axis carries rotation and scale through the matrix
		Point p1 = new Point(tx, ty);
		Point p2 = new Point((float) (tx + 10000 * startScale * Math.cos(Math.toRadians(angle))), 
				(float) (ty + 10000 * startScale * Math.sin(Math.toRadians(angle))));
		
		p1.transform(currentMatrix);
		p2.transform(currentMatrix);
		tx = p1.x;
		ty = p1.y;
		Line line = new Line(p1, p2);
		
		angle = (float) Math.toDegrees(line.getAngle());
		float scale = (line.getLength()/10000) / startScale;
		scaleX *= scale;
		scaleY *= scale;
	}

	/**
	 * Takes the tint from the given paint and ignores opacity.
	 */
	public void draw(Canvas canvas, Paint paint) {
		canvas.save();
		canvas.translate(tx, ty);
		canvas.rotate(angle);
		canvas.scale(scaleX, scaleY);
		if(loc != null) {
			BitmapDrawable drawable = new BitmapDrawable(Main.res, create(loc));
			drawable.setColorFilter(paint.getColor(), PorterDuff.Mode.MULTIPLY);
			drawable.setBounds(-w/2, -h/2, w/2, h/2);
			drawable.draw(canvas);
		} else {
			Drawable drawable = Main.res.getDrawable(SceneObjectManager.getObject(objectId));
			drawable.setColorFilter(paint.getColor(), PorterDuff.Mode.MULTIPLY);
			drawable.setBounds(-w/2, -h/2, w/2, h/2);
			drawable.draw(canvas);
		}

		canvas.restore();
	}
	
	/**
	 * Runs create() again, so the copy gets fresh w and h; opacity and editing are not copied.
	 */
	public SceneObject copy() {
		SceneObject copy = new SceneObject();
		copy.objectId = objectId;
		copy.loc = loc;
		copy.create();
		copy.paint.setColor(paint.getColor());
		copy.tx = tx;
		copy.ty = ty;
		copy.angle = angle;
		copy.scaleX = scaleX;
		copy.scaleY = scaleY;
		return copy;
	}
	
	/**
	 * Uses the caller's drawable but bounds it with this object's w and h.
	 */
	public void draw(Canvas canvas, BitmapDrawable drawable) {
		canvas.save();
		canvas.translate(tx, ty);
		canvas.rotate(angle);
		canvas.scale(scaleX, scaleY);
		if(loc != null) {
			drawable.setColorFilter(paint.getColor(), PorterDuff.Mode.MULTIPLY);
			drawable.setBounds(-w/2, -h/2, w/2, h/2);
			drawable.setAlpha((int)(opacity*255));
			drawable.draw(canvas);
			drawable.setAlpha(255);
		} else {
			drawable.setColorFilter(paint.getColor(), PorterDuff.Mode.MULTIPLY);
			drawable.setBounds(-w/2, -h/2, w/2, h/2);
			drawable.setAlpha((int)(opacity*255));
			drawable.draw(canvas);
			drawable.setAlpha(255);
		}

		canvas.restore();
	}
	
	public Drawable getDrawable() {
		Drawable drawable;
		if(loc != null) drawable = new BitmapDrawable(Main.res, create(loc));
		else drawable = Main.res.getDrawable(SceneObjectManager.getObject(objectId));
		return drawable;
	}

	/**
	 * File images are downsampled through create(String); resources are decoded at full
	 * resolution.
	 */
	public Bitmap getBitmap() {
		if(loc != null) return create(loc);
		else return BitmapFactory.decodeResource(Main.res, SceneObjectManager.getObject(objectId));
	}
	
	/**
	 * Draws the bitmap at its own size, centered, without the color tint; a null bitmap falls back
	 * to draw(canvas).
	 */
	public void draw(Canvas canvas, Bitmap bitmap) {
		if(bitmap == null) {
			draw(canvas);
			return;
		}
		canvas.save();
		canvas.translate(tx, ty);
		canvas.rotate(angle);
		canvas.scale(scaleX, scaleY);
		Paint paint = new Paint();
		paint.setAlpha((int)(opacity*255));
		canvas.drawBitmap(bitmap, -bitmap.getWidth()/2, -bitmap.getHeight()/2, paint);
		canvas.restore();
	}

	/**
	 * Writes three lines; a missing path is written as "null", and the color is not saved.
	 */
	public void save(FileWriter writer) throws IOException {
		writer.write("OBJECT: " + loc);
		writer.write(System.getProperty("line.separator"));
		String s ="";
		s += "OBJECT_DETAIL: ";
		s += objectId;
		s += " " + tx;
		s += " " + ty;
		s += " " + angle;
		s += " " + scaleX;
		s += " " + scaleY;
		writer.write(s);
		writer.write(System.getProperty("line.separator"));
		writer.write("END-OBJECT");
		writer.write(System.getProperty("line.separator"));
	}
	
	/**
	 * Reads lines until END-OBJECT or end of input. A file path is loaded at once; for a resource,
	 * create() runs after objectId is parsed. The parsed transform then overwrites create()'s
	 * reset. A detail line with fewer than six values, or a parse error, leaves the fields as they
	 * were.
	 */
	public void load(String line, BufferedReader br) throws IOException {
		String[] parts = line.split("OBJECT: ");
		if(parts.length > 1) {
			loc = "null".equals(parts[1]) ? null : parts[1];
			if(loc != null) create();
		}
		while((line = br.readLine()) != null){
			if(line.startsWith("END-OBJECT")) break;
			if(line.startsWith("OBJECT_DETAIL: ")) {
				parts = line.split("OBJECT_DETAIL: ");
				if(parts.length > 1) {
					String s = parts[1];
					String[] vars = s.trim().split(" ");
					if(vars.length > 5) {
						String objId = vars[0].trim();
						String x = vars[1].trim();
						String y = vars[2].trim();
						String ang = vars[3].trim();
						String sx = vars[4].trim();
						String sy = vars[5].trim();
						try {
							objectId = Integer.parseInt(objId);
							if(loc == null) create();
							tx = Float.parseFloat(x);
							ty = Float.parseFloat(y);
							angle = Float.parseFloat(ang);
							scaleX = Float.parseFloat(sx);
							scaleY = Float.parseFloat(sy);

							paint.setColor(Color.WHITE);
							
						} catch(Exception e) {}
					}
				}
			}
		}
	}

}
