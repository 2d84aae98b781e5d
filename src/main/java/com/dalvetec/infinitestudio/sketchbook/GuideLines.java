/*
 * Holds the sketchbook's drawing guides as shared static state: a reusable instance for most guide
 * types, the active guide chosen by a type code, extra guide paths, and a snap map sampled from
 * those paths. init must run first. It sets up the paints, builds the guide instances, then
 * restores their state from guides.json. Touch events go through onDown, onMove and onUp, which
 * offer each event to the active guide first and otherwise pull the point toward nearby snap
 * points. draw renders the paths and the active guide under the same class lock that the
 * synchronized static methods hold.
 */
package com.dalvetec.infinitestudio.sketchbook;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.TypedValue;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.color.Colors;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.interpolators.AccelInterpolator;
import com.dalvetec.infinitestudio.interpolators.DecelInterpolator;
import com.dalvetec.infinitestudio.interpolators.Interpolator;
import com.dalvetec.infinitestudio.interpolators.LinearInterpolator;
import com.dalvetec.infinitestudio.sketchbook.guides.CurvilinearPerspectiveGuide;
import com.dalvetec.infinitestudio.sketchbook.guides.EllipticalGuide;
import com.dalvetec.infinitestudio.sketchbook.guides.FocalGuide;
import com.dalvetec.infinitestudio.sketchbook.guides.Guide;
import com.dalvetec.infinitestudio.sketchbook.guides.IsometricGuide;
import com.dalvetec.infinitestudio.sketchbook.guides.LinearGuide;
import com.dalvetec.infinitestudio.sketchbook.guides.OnePointPerspectiveGuide;
import com.dalvetec.infinitestudio.sketchbook.guides.PenGuide;
import com.dalvetec.infinitestudio.sketchbook.guides.ThreePointPerspectiveGuide;
import com.dalvetec.infinitestudio.sketchbook.guides.TwoPointPerspectiveGuide;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GuideLines {

	/**
	 * Type codes read by setGuide and isPerspectiveGuide; TYPE_NONE leaves no active guide.
	 */
	public static final int TYPE_NONE = 0;
	public static final int TYPE_LINEAR = 1;
	public static final int TYPE_ELLIPTICAL = 2;
	public static final int TYPE_FOCAL = 3;
	public static final int TYPE_QUICK_CURVE = 4;
	public static final int TYPE_ONE_POINT_PERSPECTIVE = 5;
	public static final int TYPE_TWO_POINT_PERSPECTIVE = 6;
	public static final int TYPE_THREE_POINT_PERSPECTIVE = 7;
	public static final int TYPE_CURVILINEAR_PERSPECTIVE = 8;
	public static final int TYPE_ISOMETRIC_PERSPECTIVE = 9;

	/**
	 * Top-level keys of the guides.json object, one per saved guide; getJSON and load must use the
	 * same key for each guide.
	 */
	public static final String JSON_LINEAR_GUIDE = "linear-guide";
	public static final String JSON_ELLIPTICAL_GUIDE = "elliptical-guide";
	public static final String JSON_FOCAL_GUIDE = "focal-guide";
	public static final String JSON_QUICK_CURVE_GUIDE = "quick curve-guide";
	public static final String JSON_ONE_POINT_PERSPECTIVE_GUIDE = "1 point perspective-guide";
	public static final String JSON_TWO_POINT_PERSPECTIVE_GUIDE = "2 point perspective-guide";
	public static final String JSON_THREE_POINT_PERSPECTIVE_GUIDE = "3 point perspective-guide";
	public static final String JSON_CURVILINEAR_PERSPECTIVE_GUIDE = "curvilinear perspective-guide";

	/**
	 * Replaced in init by 20dp converted to pixels for the current display.
	 */
	public static float TOUCH_SIZE = 40f;
	public static int SNAP_DISTANCE = 50;

	/**
	 * Extra guide paths; draw strokes every non-null entry with paint, and buildSnapMap samples
	 * them into snapMap.
	 */
	public static List<Path> paths = new ArrayList<Path>();

	/**
	 * Sample points along paths, rebuilt by buildSnapMap; snap and getSnap search it, so it stays
	 * stale until buildSnapMap runs again after paths change.
	 */
	private static List<Point> snapMap = new ArrayList<Point>();
	/**
	 * Points searched by snapToCurrentMap, which skips the last ten entries.
	 */
	private static List<Point> currentMap = new ArrayList<Point>();

	public static LinearGuide linearGuide;
	public static EllipticalGuide ellipticalGuide;
	public static FocalGuide focalGuide;
	public static PenGuide quickCurveGuide;
	public static OnePointPerspectiveGuide onePointPerspectiveGuide;
	public static TwoPointPerspectiveGuide twoPointPerspectiveGuide;
	public static ThreePointPerspectiveGuide threePointPerspectiveGuide;
	public static CurvilinearPerspectiveGuide curvilinearPerspectiveGuide;

	public static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static Paint snapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);

	public static boolean snap = true;

	public static Interpolator interp = new AccelInterpolator(0.2f);
	/**
	 * Set by onDown when the active guide does not take the touch, so that onMove snaps the rest
	 * of that stroke.
	 */
	public static boolean forceSnap = false;
	/**
	 * Shapes how far snap moves a point toward its target; setGravity replaces it.
	 */
	public static Interpolator gravitator = new AccelInterpolator(0.5f);

	/**
	 * Snap search radius in pixels, and the interpolation span that snap and snapToCurrentMap pass
	 * to gravitator.
	 */
	public static int RANGE = 50;

	/**
	 * Active guide. setGuide picks it from type, clear sets it to null, and every touch handler
	 * checks it for null.
	 */
	public static Guide guide = null;
	public static int type = GuideLines.TYPE_NONE;
	boolean showGrid = false;

	public static void init(){

		// The stroke is 3dp converted to pixels, so guides keep the same visual thickness on any
		// screen density.
		float thickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, Main.res.getDisplayMetrics());
		TOUCH_SIZE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, Main.res.getDisplayMetrics());

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		paint.setDither(true);
		paint.setStrokeJoin(Join.ROUND);
		paint.setStrokeCap(Cap.ROUND);
		paint.setStrokeWidth(thickness);
		paint.setAlpha(100);

		// The shadow copies paint, then draws 1.5 times wider in a dark, more opaque colour so it
		// shows beneath the gray line.
		shadowPaint.set(paint);
		shadowPaint.setColor(Colors.DARK);
		shadowPaint.setStrokeWidth(thickness * 1.5f);
		shadowPaint.setAlpha(200);

		fill.setStyle(Style.FILL);
		fill.setColor(paint.getColor());

		GuideLines.clear();

		snapPaint.set(paint);
		// Dashes alternate 5 pixels drawn and 10 pixels skipped.
		DashPathEffect pathEffect = new DashPathEffect(new float[]{5, 10, 5, 10}, 0);
		snapPaint.setPathEffect(pathEffect);


		// The guides must exist before load runs, because load calls load on each of these
		// instances.
		linearGuide = new LinearGuide();
		ellipticalGuide = new EllipticalGuide();
		focalGuide = new FocalGuide();
		quickCurveGuide = new PenGuide();
		onePointPerspectiveGuide = new OnePointPerspectiveGuide();
		twoPointPerspectiveGuide = new TwoPointPerspectiveGuide();
		threePointPerspectiveGuide = new ThreePointPerspectiveGuide();
		curvilinearPerspectiveGuide = new CurvilinearPerspectiveGuide();


		// A missing file, bad JSON or a missing key is printed and ignored, so init still
		// finishes. Guides loaded before the failing key keep their loaded state.
		try {
			load();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public static void draw(Canvas canvas){

		// Locks the same monitor as the synchronized static methods, so a frame never draws while
		// clear or a snap call is changing state.
		synchronized (GuideLines.class) {

			// Keeps fill in step with paint in case paint's colour changed since init.
			fill.setColor(paint.getColor());

			for(Path path : paths) if(path!=null){
				canvas.drawPath(path, paint);
            }

			if(guide!=null){
				guide.draw(canvas);
			}

		}
	}

	public static void transform(Matrix transformMatrix){
		if(guide!=null){
			guide.transform(transformMatrix);
		}
	}

	public synchronized static void clear(){
		guide = null;
	}

	/**
	 * Returns the nearest snapMap point in the square of side 2*RANGE around point, or null if
	 * there is none. Because of the snapped==null test, the first point in the square is taken
	 * even beyond RANGE. With RANGE 50, a point at (45,45) from the touch is about 63.6 away and
	 * is accepted if it comes first; later candidates must then be closer than it.
	 */
	public static Point getSnap(Point point){
		RectF rectF = new RectF(point.x - RANGE,
				point.y - RANGE,
				point.x + RANGE,
				point.y + RANGE);

		Point snapped = null;
		float closest = RANGE;

		for(Point p : snapMap){
			if(rectF.contains(p.x, p.y) ){
				float dist = UsefulMethods.dist(point.x, point.y, p.x, p.y);
				if(dist < closest || snapped==null){
					snapped = p;
					closest = dist;
				}
			}
		}

		return snapped;
	}

	public synchronized static void snap(Point point){

		RectF rectF = new RectF(point.x - RANGE,
				point.y - RANGE,
				point.x + RANGE,
				point.y + RANGE);

		Point snapped = null;
		float closest = RANGE;

		// Only points closer than RANGE are taken, so the square's corners beyond the circle of
		// radius RANGE are ignored.
		for(Point p : snapMap){
			if(rectF.contains(p.x, p.y) ){
				float dist = UsefulMethods.dist(point.x, point.y, p.x, p.y);
				if(dist < closest){
					snapped = p;
					closest = dist;
				}
			}
		}

		// pull the point toward the nearest snap point within range
		if(snapped!=null){

			Line line = new Line(point.x, point.y, snapped.x, snapped.y);
			float len = line.getLength();
			float angle = line.getAngle();

			// The interpolated amount is added along the line's angle, moving point toward the
			// snap target. The point is changed in place.
			float snapTo = gravitator.interpolate(len, RANGE - len, RANGE);
			point.x = (float)(point.x + (snapTo * Math.cos(angle)));
			point.y = (float)(point.y + (snapTo * Math.sin(angle)));


		}

		// After the snap-map pull, the active guide gets the chance to snap the point as well.
		if(guide != null){
			guide.snap(point);
		}

    }

	/**
	 * Same pull as snap but against currentMap. It does not call the active guide.
	 */
	public synchronized static void snapToCurrentMap(Point point){

		RectF rectF = new RectF(point.x - RANGE,
				point.y - RANGE,
				point.x + RANGE,
				point.y + RANGE);

		Point snapped = null;
		float closest = RANGE;

		// the last 10 points of the current map are ignored
		for(int i = 0; i < currentMap.size() - 10; i++){
			Point p = currentMap.get(i);
			if(rectF.contains(p.x, p.y) ){
				float dist = UsefulMethods.dist(point.x, point.y, p.x, p.y);
				if(dist < closest){
					snapped = p;
					closest = dist;
				}
			}
		}

		if(snapped!=null){

			Line line = new Line(point.x, point.y, snapped.x, snapped.y);
			float len = line.getLength();
			float angle = line.getAngle();

			float snapTo = gravitator.interpolate(len, RANGE - len, RANGE);
			point.x = (float)(point.x + (snapTo * Math.cos(angle)));
			point.y = (float)(point.y + (snapTo * Math.sin(angle)));

		}

	}

	public static void onDown(float x, float y){

		// Cleared first, so a touch that the guide takes leaves later moves unsnapped.
		forceSnap = false;

		if(guide!=null && guide.onDown(x, y)){
			return;
		}

		// snap works on this local point and also passes it to the active guide's snap.
		Point point = new Point(x, y);
		snap(point);
		forceSnap = true;

	}

	public static void onMove(float x, float y){

		if(guide!=null && guide.onMove(x, y)){
			return;
		}

		Point point = new Point(x, y);
		if(forceSnap){
			snap(point);
		}

	}

	/**
	 * Maps a gravity setting to an interpolator, split at 50. For example, 20 gives
	 * AccelInterpolator((0.5-0.2)*10) = AccelInterpolator(3), 50 gives LinearInterpolator, and 80
	 * gives DecelInterpolator(3). 50/100f is exactly 0.5f, so the equality test can match.
	 */
	public static void setGravity(int gravity){

		float percentage = gravity/100f;

		if(percentage < 0.5f){
			gravitator = new AccelInterpolator( (0.5f - percentage) * 10f);
		}
		else if(percentage == 0.5f){
			gravitator = new LinearInterpolator();
		}
		else{
			gravitator = new DecelInterpolator( (percentage - 0.5f) * 10f);
		}

	}

	/**
	 * Only offers the release to the active guide; canvas is not used here.
	 */
	public static void onUp(Canvas canvas){

		if(guide!=null && guide.onUp()){
			return;
		}

	}

	public static void buildSnapMap(){

		snapMap.clear();
		PathMeasure pathMeasure;
		for(Path path : paths) if(path!=null){
			pathMeasure = new PathMeasure(path, false);
			float len = pathMeasure.getLength();
			float[] pos = new float[2];
			// Samples every 5 units of path length starting at 0. A path of length 12 gives points
			// at 0, 5 and 10. The tangent is not needed, so null is passed.
			for(int i = 0; i < len; i += 5){
				pathMeasure.getPosTan(i, pos, null);
				snapMap.add(new Point(pos[0], pos[1]));
			}
		}

	}

	public static void setGuide(){
		switch(type){
		case TYPE_NONE:
			guide = null;
			break;
		case TYPE_LINEAR:
			 guide = linearGuide;
			break;
		case TYPE_ELLIPTICAL:
			 guide = ellipticalGuide;
			break;
		case TYPE_FOCAL:
			 guide = focalGuide;
			break;
		case TYPE_QUICK_CURVE:
			// Quick curve and isometric create a new guide each time they are selected, so they do
			// not reuse a stored instance. The other types reuse their stored instance, which
			// keeps its state between selections.
			guide = new PenGuide();
			break;
		case TYPE_ONE_POINT_PERSPECTIVE:
			guide = onePointPerspectiveGuide;
		    break;
		case TYPE_TWO_POINT_PERSPECTIVE:
			guide = twoPointPerspectiveGuide;
		    break;
		case TYPE_THREE_POINT_PERSPECTIVE:
			guide = threePointPerspectiveGuide;
		    break;
		case TYPE_CURVILINEAR_PERSPECTIVE:
			guide = curvilinearPerspectiveGuide;
			break;
		case TYPE_ISOMETRIC_PERSPECTIVE:
			guide = new IsometricGuide();
			break;
		}
	}

	/**
	 * Stores the type and switches the active guide right away.
	 */
	public static void setType(int type){
		GuideLines.type = type;
		setGuide();
	}

	public static void save() throws JSONException, IOException{

		JSONObject wrapper = getJSON();
		Writer output = null;
		try {
			// Writes the seven keyed guides as one JSON object to guides.json under the temp
			// project path. Closing the writer in finally also closes the underlying stream.
			FileOutputStream fos = FileManager.getFileOutputStream(FileManager.getTempProjectPath(), "guides.json");
			output = new OutputStreamWriter(fos);
			output.write(wrapper.toString());
		}
		finally {
			if (output != null) {
				output.close();
			}
		}

	}

	public static JSONObject getJSON() throws JSONException{

		// Quick curve and isometric guides are not written, so their state does not survive save
		// and load.
		JSONObject json = new JSONObject();

		if(linearGuide!=null){ json.put(JSON_LINEAR_GUIDE, linearGuide.getJSON()); }
		if(ellipticalGuide!=null){ json.put(JSON_ELLIPTICAL_GUIDE, ellipticalGuide.getJSON()); }
		if(focalGuide!=null){ json.put(JSON_FOCAL_GUIDE, focalGuide.getJSON()); }
		if(onePointPerspectiveGuide!=null){ json.put(JSON_ONE_POINT_PERSPECTIVE_GUIDE, onePointPerspectiveGuide.getJSON()); }
		if(twoPointPerspectiveGuide!=null){ json.put(JSON_TWO_POINT_PERSPECTIVE_GUIDE, twoPointPerspectiveGuide.getJSON()); }
		if(threePointPerspectiveGuide!=null){ json.put(JSON_THREE_POINT_PERSPECTIVE_GUIDE, threePointPerspectiveGuide.getJSON()); }
		if(curvilinearPerspectiveGuide!=null){ json.put(JSON_CURVILINEAR_PERSPECTIVE_GUIDE, curvilinearPerspectiveGuide.getJSON()); }

		return json;

	}

	public static void load() throws IOException, JSONException{

		BufferedReader reader = null;
		try {
			String path = FileManager.getTempProjectPath();
			FileInputStream fis = FileManager.getFile(path, "guides.json");
			// A null stream is treated the same as a missing file: the guides keep their current
			// state.
			if (fis == null) {
				return;
			}
			reader = new BufferedReader(new InputStreamReader(fis));
			StringBuilder jsonString = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				jsonString.append(line);
			}
			// Lines are joined without separators, which is harmless for JSON. Each getJSONObject
			// below throws JSONException if its key is missing.
			JSONObject jsonWrapper = (JSONObject) new JSONTokener(jsonString.toString()).nextValue();

			linearGuide.load(jsonWrapper.getJSONObject(JSON_LINEAR_GUIDE));
			ellipticalGuide.load(jsonWrapper.getJSONObject(JSON_ELLIPTICAL_GUIDE));
			focalGuide.load(jsonWrapper.getJSONObject(JSON_FOCAL_GUIDE));
			onePointPerspectiveGuide.load(jsonWrapper.getJSONObject(JSON_ONE_POINT_PERSPECTIVE_GUIDE));
			twoPointPerspectiveGuide.load(jsonWrapper.getJSONObject(JSON_TWO_POINT_PERSPECTIVE_GUIDE));
			threePointPerspectiveGuide.load(jsonWrapper.getJSONObject(JSON_THREE_POINT_PERSPECTIVE_GUIDE));
			curvilinearPerspectiveGuide.load(jsonWrapper.getJSONObject(JSON_CURVILINEAR_PERSPECTIVE_GUIDE));

		}
		catch (FileNotFoundException e) {
			// Do nothing if there are no saved guides
		}
		finally {
			if (reader != null) {
				reader.close();
			}
		}

	}

	/**
	 * Checks the type code, not the guide object, so it can be true even after clear has set guide
	 * to null.
	 */
	public static boolean isPerspectiveGuide(){
		return type == TYPE_ONE_POINT_PERSPECTIVE || type == TYPE_TWO_POINT_PERSPECTIVE || type == TYPE_THREE_POINT_PERSPECTIVE || type == TYPE_CURVILINEAR_PERSPECTIVE || type == TYPE_ISOMETRIC_PERSPECTIVE;
	}
	
	/**
	 * Returns 1 for any input, leaving sizes unscaled.
	 */
	public static float applyPerspectiveFactor(float size, float perspectiveDepth, float additionalFactor){
		return 1f;
	}

}
