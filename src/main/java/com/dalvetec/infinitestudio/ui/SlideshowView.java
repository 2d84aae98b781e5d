/*
 * Shows a strip of remote showcase images that pans each picture vertically and cross-fades to the
 * next, and lets the user drag, fling or tap it between a collapsed and a full-screen height. The
 * constructor fades in the last cached image and starts getShowcaseTask, which reads a JSON list,
 * builds beans through getImageList and calls changeImage. changeImage starts a RetrieveImageTask
 * that downloads into the disk cache and hands the bitmap to fadeIn. draw() advances pan and fade
 * each frame, asks for the next image when a pan ends, and keeps redrawing itself unless paused.
 * Height changes go through layout params in onTouchEvent, show and hide, and are reported to a
 * SlideshowListener.
 */
package com.dalvetec.infinitestudio.ui;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.account.AccountInfo;
import com.dalvetec.infinitestudio.activities.ActivityOnlineGallery;
import com.dalvetec.infinitestudio.color.Colors;
import com.dalvetec.infinitestudio.interpolators.AccelDecelInterpolator;
import com.dalvetec.infinitestudio.interpolators.Interpolator;
import com.dalvetec.infinitestudio.sketchbook.Camera;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlideshowView extends View implements GestureDetector.OnGestureListener{
	
	/**
	 * Minimum vertical travel in pixels between the two fling events for onFling to count a swipe.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	/**
	 * Minimum vertical fling speed, in pixels per second as GestureDetector reports it.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	public static final String PAINTER_URL = "https://www.showcase.example/users/getshowcase.php";
	public static final String DESIGN_URL = "https://www.showcase.example/users/getshowcase_design.php";
	
	/**
	 * Read by getShowcaseTask when it runs; being static and non-final, one value is shared by
	 * every instance.
	 */
	public static String showcaseURL = PAINTER_URL;
	
	/**
	 * Holds the file path of the last downloaded image, so the constructor can show it before the
	 * network list arrives.
	 */
	private static final String PREF_SLIDESHOW_LAST = "PREF_SLIDESHOW_LAST";
	
	/**
	 * Display size in pixels, taken at construction and in handleConfigurationChange; maxHeight is
	 * the expanded height.
	 */
	private int maxHeight;
	private int maxWidth;
	/**
	 * Height and finger Y captured on ACTION_DOWN; a drag sets height to startHeight plus the
	 * finger's travel since then.
	 */
	private int startHeight;
	private float downY;
	/**
	 * Current show or hide animation; cancelled on touch down so the finger takes over the height.
	 */
	private ValueAnimator animator;
	
	private GestureDetectorCompat mDetector;
	
	/**
	 * Filled once by getShowcaseTask and cycled through by index.
	 */
	private List<ActivityOnlineGallery.PainterBean> showcases = new ArrayList<ActivityOnlineGallery.PainterBean>();
	/**
	 * Non-null while a download runs; changeImage returns early then, so one retrieval at a time
	 * is started.
	 */
	private AsyncTask<String, Void, Bitmap> changingTask;
	private int index = 0;
	
	//Used to pan pictures vertically
	private float scroll = 0;
	/**
	 * Sign of the per-frame step of scroll, which moves within [-1, 0].
	 */
	private float direction = -1;
	
	//Used for fading in new pictures
	private float newScroll = 0;
	private float newDirection = -1;
	/**
	 * Opacity of newImage from 0 to 1.
	 */
	private float fadeIn = 0;
	
	private BitmapDrawable image;
	private int imageH;
	private int imageW;
	private BitmapDrawable newImage;
	private int newImageH;
	private int newImageW;
	
	/**
	 * Last requested state, toggled by onSingleTapUp.
	 */
	private boolean showing = true;
	
	private SlideshowListener listener;
	
	private Interpolator interp = new AccelDecelInterpolator(4);
	private TextView nameView;
	
	/**
	 * When true, draw stops requesting the next frame.
	 */
	private boolean pause = false;
	
	private SharedPreferences prefs;
	
	public SlideshowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Measures the whole display so the expanded height equals the screen height.
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		maxHeight = metrics.heightPixels;
		maxWidth = metrics.widthPixels;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// decodeFile returns null if the cached file is gone, and that case is skipped.
		String lastImage = prefs.getString(PREF_SLIDESHOW_LAST, null);
		if(lastImage != null){
			Bitmap lastBitmap = BitmapFactory.decodeFile(lastImage);
			if(lastBitmap != null)
				fadeIn(lastBitmap);
		}
		index = 0;
		// THREAD_POOL_EXECUTOR runs the fetch in parallel instead of queuing behind other
		// AsyncTasks on the serial default.
		new getShowcaseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Fetches one image URL into the disk cache, decodes it, records its path as the last image
	 * and starts the cross-fade.
	 */
	class RetrieveImageTask extends AsyncTask<String, Void, Bitmap> {
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}
		
		@SuppressLint("NewApi")
		@Override
		protected Bitmap doInBackground(String... params) {
			
			String url = params[0];
			// The hashed URL is the cache file name, so the same URL reuses the same file and
			// skips the download.
			String key = FileManager.hashKeyForDisk(url);
			
			Bitmap bitmap = null;
			String filePath = FileManager.getFilePath(FileManager.getExtraPath(), key);
				// Download into the disk cache only if not already there
				if(!FileManager.fileExists(FileManager.getExtraPath(), key)){
					try {
						InputStream is = new URL(url).openStream();
						OutputStream os = new FileOutputStream(new File(filePath));
						FileManager.copyStream(is, os);
						os.close();
					
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();
						new File(filePath).delete();
					}
				}
				// After a failed download decodeFile gives null, which fadeIn ignores; the path is
				// still stored, and the constructor's null check covers it on the next start.
				bitmap = BitmapFactory.decodeFile(filePath);
				prefs.edit().putString(PREF_SLIDESHOW_LAST, filePath).commit();
				fadeIn(bitmap);
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Clearing the task lets the next changeImage call start another download.
			changingTask = null;
		}
	}
	
	/**
	 * Downloads the showcase JSON and appends its entries to showcases.
	 */
	public class getShowcaseTask extends AsyncTask<Void, Void, Void>{

		ProgressDialog dialog;
		JSONObject json;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				URL url = new URL(SlideshowView.showcaseURL);
				URLConnection urlc = url.openConnection();
				
				// The response is joined line by line into one string with line breaks dropped,
				// which the JSON parser accepts.
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
				String line = null;
				while((line = reader.readLine()) != null){
					builder.append(line);
				}
				
				json = new JSONObject(builder.toString());
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// json stays null after any fetch or parse error; the slideshow then keeps only the
			// cached image.
			if(json == null) return;
			
			try {
				JSONObject responseData = json.getJSONObject("responseData");
				JSONArray results = responseData.getJSONArray("results");
				
				ArrayList<Object> list = getImageList(results);
				// getImageList returns null when an entry lacks a required key, and then no beans
				// are added.
				if(list != null){
					for(Object obj : list){
						showcases.add((ActivityOnlineGallery.PainterBean)obj);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Starts the first image; later changes come from draw.
			changeImage();
		}
		
	}
	/**
	 * Requests the bean at index and advances it cyclically, e.g. with 3 beans 0, 1, 2, 0. Before
	 * the list loads or while a download runs it does nothing, so that pan end passes without a
	 * change.
	 */
	private void changeImage(){
		if(changingTask != null) return;
		if(showcases.isEmpty()) return;
		ActivityOnlineGallery.PainterBean bean = showcases.get(index);
		changingTask = new RetrieveImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bean.getImageUrl());
		index++;
		index %= showcases.size();
		// The label shows the artist as soon as the image is requested, before it arrives.
		if(nameView != null){
			nameView.setText(bean.artist);
		}
	}
	@Override
	public void draw(Canvas canvas) {
		int color = Colors.DARK;
		
		final int vw = getWidth();
		final int vh = getHeight();
		
		if(image != null){
			// Scales to fill the width, or the height if that leaves a gap; e.g. view 1000x800 and
			// image 500x1000 keeps scale 2, height 2000.
			float scale = (float)vw/imageW;
			if(scale * imageH < vh) scale = (float)vh/imageH;
			// diff is negative when the scaled image is taller than the view, e.g. 800 - 2000 =
			// -1200, so y starts at 480 and moves by -960 times the interpolated value.
			final float diff = vh - imageH * scale;
			final float max = diff * 2 * 0.4f;
			
			// 0.001 per frame, so a full pan over [-1, 0] takes 1000 frames.
			scroll += direction * 0.001f;
			
			float y = -diff * 0.4f + max * interp.interpolate(1f, Math.abs(scroll), 1f);
			// Leaving [-1, 0] wraps scroll to the other end and asks for the next image.
			if(scroll < -1){
				scroll = 0;
				changeImage();
			}else if(scroll > 0){
				scroll = -1;
				changeImage();
			}
			
			float cx = vw/2f;
			float cy = vh/2f;
			float sw = imageW * scale;
			float sh = imageH * scale;
			// Bounds stay centred on the view; the pan is applied by translating the canvas.
			image.setBounds((int)(cx-sw/2f), (int)(cy-sh/2f), (int)(cx+sw/2f), (int)(cy+sh/2f));
			canvas.save();
			canvas.translate(0, y);
			image.draw(canvas);
			canvas.restore();
		}else
			canvas.drawColor(color);
		
		// The incoming image is drawn over the current one with rising alpha.
		if(newImage != null){
			float scale = (float)vw/newImageW;
			if(scale * newImageH < vh) scale = (float)vh/newImageH;
			final float diff = vh - newImageH * scale;
			final float max = diff * 2 * 0.4f;
			
			newScroll += newDirection * 0.001f;
			
			float alpha = Math.abs((0.5f-newScroll)/.5f);
			float y = -diff * 0.4f + max * interp.interpolate(1f, Math.abs(newScroll), 1f);
			if(newScroll > 0){
				newScroll = 0;
				newDirection *= -1f;
			}
			if(newScroll < max){
				newScroll = max;
				newDirection *= -1f;
			}
			float speed = 0.01f;
			// 0.01 per frame, so a fade completes after 100 frames.
			fadeIn += speed;
			if(fadeIn > 1) fadeIn = 1f;
			
			float cx = vw/2f;
			float cy = vh/2f;
			float sw = newImageW * scale;
			float sh = newImageH * scale;
			newImage.setBounds((int)(cx-sw/2f), (int)(cy-sh/2f), (int)(cx+sw/2f), (int)(cy+sh/2f));
			newImage.setAlpha((int)(fadeIn * 255f));
			canvas.save();
			canvas.translate(0, y);
			newImage.draw(canvas);
			canvas.restore();
			
			// The incoming image becomes current with its pan position and direction, and clearing
			// newImage ends the fade.
			if(fadeIn >= 1f){
				image = newImage;
				imageW = newImageW;
				imageH = newImageH;
				scroll = newScroll;
				direction = newDirection;
				fadeIn = 0;
				newImage = null;
			}
		}
		
		
		
		// Darkening overlay: height ratio to Camera.screen_h capped at 1, alpha = (1 - ratio) * 40
		// + 100; e.g. half height gives 120, full height 100.
		float y = (float)vh/Camera.screen_h;
		y = y > 1 ? 1f : y;
		int alpha = (int)((1-y) * 40 + 100);
		canvas.drawColor(Color.argb(alpha, 0, 0, 0));
		
		// Invalidating from draw requests the next frame and drives the animation; play restarts
		// the loop.
		if(!pause)
			invalidate();
	}
	/**
	 * Swaps the current image at once without a fade, keeping the pan state; postInvalidate works
	 * from any thread.
	 */
	public void setImageBitmap(final Bitmap bitmap){
		if(bitmap == null) return;
		image = new BitmapDrawable(getResources(),bitmap);
		imageW = bitmap.getWidth();
		imageH = bitmap.getHeight();
		postInvalidate();
		
	}
	/**
	 * Starts a cross-fade with the new image panning opposite the current one: direction -1 gives
	 * newDirection 1 and newScroll -1, direction 1 gives -1 and 0. It is called from
	 * RetrieveImageTask's background work, hence postInvalidate.
	 */
	public void fadeIn(Bitmap bitmap){
		if(bitmap == null) return;
		fadeIn = 0;
		newImage = new BitmapDrawable(getResources(),bitmap);
		newImageW = bitmap.getWidth();
		newImageH = bitmap.getHeight();
		newDirection = -direction;
		if(newDirection < 0){
			newScroll = 0;
		}else{
			newScroll = -1;
		}
		postInvalidate();
	}
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// The detector is created on first touch; when it consumes a fling or tap, the drag code
		// is skipped.
		if(mDetector == null)
			mDetector = new GestureDetectorCompat(getContext(), this);
        if(mDetector.onTouchEvent(event))
            return true;
		
		int action = event.getAction();
		ViewGroup.LayoutParams params = getLayoutParams();
		// MATCH_PARENT is a negative constant, so it is replaced by maxHeight before height
		// arithmetic.
		if(params.height == ViewGroup.LayoutParams.MATCH_PARENT) params.height = maxHeight;
		
		int minHeight = getResources().getDimensionPixelSize(R.dimen.title_cover_size_small);
		
		if(action == MotionEvent.ACTION_DOWN){
			
			if(animator != null) animator.cancel();
			if(listener != null) listener.onStart();
			downY = event.getY();
			startHeight = params.height;
			
		}else if(action == MotionEvent.ACTION_MOVE){
			
			// Clamped below at minHeight only; e.g. min 200, max 2000, height 1100 reports a pull
			// of 0.5.
			int y = (int)(startHeight + event.getY() - downY);
			y = y < minHeight ? minHeight : y;
			params.height = y;
			if(listener != null)
				listener.onPullDown((float)(y - minHeight)/(maxHeight-minHeight));
			setLayoutParams(params);
			
		}else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
			
			// Release position relative to the view top: below half the screen height expands,
			// otherwise collapses.
			if(event.getY() > maxHeight / 2f){
				show();
			}else{
				hide();
			}
			
		}
		
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}
	
	/**
	 * Animates height to maxHeight over one second with deceleration, reporting each frame through
	 * onPullDown and calling onStop when it ends; it returns at once while an animation runs.
	 */
	public void show(){
		if(animator != null && animator.isRunning()) return;
		if(listener != null) listener.onStart();
		final int minHeight = getResources().getDimensionPixelSize(R.dimen.title_cover_size_small);
		showing = true;
		final ViewGroup.LayoutParams params = getLayoutParams();
		animator = ValueAnimator.ofObject(new FloatEvaluator(), params.height, maxHeight);
		animator.setDuration(1000);
		animator.setInterpolator(new DecelerateInterpolator(2f));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float val = (Float)animation.getAnimatedValue();
				params.height = (int)val;
				if(listener != null)
					listener.onPullDown((float)(val - minHeight)/(maxHeight-minHeight));
				setLayoutParams(params);
			}
		});
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}
			@Override
			public void onAnimationRepeat(Animator animation) {}
			@Override
			public void onAnimationEnd(Animator animation) {
				if(listener != null) listener.onStop();
			}
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
		animator.start();
	}
	
	/**
	 * Animates height down to minHeight like show, but without checking for a running animation.
	 */
	public void hide(){
		if(listener != null) listener.onStart();
		final int minHeight = getResources().getDimensionPixelSize(R.dimen.title_cover_size_small);
		showing = false;
		final ViewGroup.LayoutParams params = getLayoutParams();
		if(params.height == ViewGroup.LayoutParams.MATCH_PARENT) params.height = maxHeight;
		animator = ValueAnimator.ofObject(new FloatEvaluator(), params.height, minHeight);
		animator.setDuration(1000);
		animator.setInterpolator(new DecelerateInterpolator(2f));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float val = (Float)animation.getAnimatedValue();
				params.height = (int)val;
				if(listener != null)
					listener.onPullDown((float)(val - minHeight)/(maxHeight-minHeight));
				setLayoutParams(params);
			}
		});
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}
			@Override
			public void onAnimationRepeat(Animator animation) {}
			@Override
			public void onAnimationEnd(Animator animation) {
				if(listener != null) listener.onStop();
			}
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
		animator.start();
	}
	
	public void setSlideshowListener(SlideshowListener listener){
		this.listener = listener;
	}
	
	/**
	 * onStart comes before a height change, onPullDown gives (height - min) / (max - min), and
	 * onStop follows an animation's end.
	 */
	public static interface SlideshowListener{
		public void onStart();
		public void onPullDown(float pull);
		public void onStop();
	}
	public void pause(){
		pause = true;
	}
	public void play(){
		pause = false;
		postInvalidate();
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// An upward swipe collapses and a downward one expands; anything else returns false so
		// onTouchEvent handles the drag.
		if(e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY){
			hide();
			return true;
		}else if(e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY){
			show();
			return true;
		}
		
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {}
	@Override
	public void onShowPress(MotionEvent e) {}
	/**
	 * A tap toggles between expanded and collapsed.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if(showing)
			hide();
		else
			show();
		return true;
	}
	
	/**
	 * Re-measures the display only while expanded.
	 */
	public void handleConfigurationChange(){
		if(!showing) return;
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		maxHeight = metrics.heightPixels;
		maxWidth = metrics.widthPixels;
	}
	
	public boolean isShowing(){
		return showing;
	}
	
	/**
	 * "id" is optional, while tbUrl, url and source are required; one missing key discards the
	 * whole list and returns null. owned is true when the logged-in name equals the artist
	 * exactly.
	 */
	public ArrayList<Object> getImageList(JSONArray results){
		ArrayList<Object> list = new ArrayList<Object>();
		AccountInfo ac = new AccountInfo(getContext());
		try {
			for(int i = 0; i < results.length(); i++){
				JSONObject obj = results.getJSONObject(i);
				ActivityOnlineGallery.PainterBean bean = new ActivityOnlineGallery.PainterBean();
				if(obj.has("id"))
					bean.setId(obj.getString("id"));
				bean.setThumbUrl(obj.getString("tbUrl"));
				bean.setImageUrl(obj.getString("url"));
				bean.setArtist(obj.getString("source"));
				bean.owned = ac.isUserLoggedIn() && ac.getName().compareTo(bean.artist) == 0;
				list.add(bean);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The label gets the artist on every changeImage; until set, no label is updated.
	 */
	public void setNameView(TextView text){
		nameView = text;
	}
	
}
