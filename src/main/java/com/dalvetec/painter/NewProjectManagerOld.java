/*
 * Runs the older new-canvas dialog. It binds a layout holding width and height fields, a size seek
 * bar, an aspect-ratio preview, a ratio-lock toggle, a rotate button, a paper-size picker and a
 * confirm button. The controls share state through the static
 * PainterGraphicsRenderer.newCanvasWidth and newCanvasHeight, and a Handler built in bind copies
 * those values back into the fields, seek bar, max-size label and preview. Text watchers are
 * detached around each programmatic setText, so one field's update never re-enters the other
 * field's watcher. Confirming clamps the size, records the pattern flag and passes control to the
 * caller's listener.
 */
package com.dalvetec.painter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.interpolators.AccelInterpolator;
import com.dalvetec.infinitestudio.interpolators.DecelInterpolator;
import com.dalvetec.infinitestudio.ui.CustomSeekBar;
import com.dalvetec.infinitestudio.ui.ThemeManager;
import com.dalvetec.infinitestudio.ui.TypefaceTextView;
import com.dalvetec.infinitestudio.ui.UIManager;
import com.dalvetec.painter.paper.PaperSizes;
import com.dalvetec.painter.ui.AspectRatioView;

public class NewProjectManagerOld{

	private static final int RETURNING_FROM_PAPER = 1000;
	private TextView maxCanvasText;
	private AspectRatioView aspectRatioView;
	/**
	 * Both watchers are kept in fields so the handler, the rotate button and a later call to bind
	 * can detach and re-attach the same instances.
	 */
	private TextWatcher widthListener;
	private TextWatcher heightListener;
	/**
	 * Reset to white on each bind and applied to the preview after the watchers are wired.
	 */
	private int background = Color.WHITE;
	
	public View getView(final Activity activity, View.OnClickListener onPositive, boolean pattern)
	{
		// Inflated with no parent, so the caller decides where the returned view is attached.
		final View screen = activity.getLayoutInflater().inflate(R.layout.new_project_old, null);
		bind(activity, screen, onPositive, pattern);
		return screen;
	}
	
	public void bind(final Activity activity, final View screen, final View.OnClickListener onPositive, final boolean pattern){
		background = Color.WHITE;
		
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		
		aspectRatioView = (AspectRatioView) screen.findViewById(R.id.aspect_ratio_view);
		aspectRatioView.setBackgroundColor(ThemeManager.getIconColor());
		aspectRatioView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				
			}
		});
		
		final EditText width = (EditText) screen.findViewById(R.id.edit_width);
		final EditText height = (EditText) screen.findViewById(R.id.edit_height);
		// Detaches any watchers left from an earlier bind before the setText calls below, so old
		// listeners do not fire on the new values.
		width.removeTextChangedListener(widthListener);
		height.removeTextChangedListener(heightListener);
		
		int maxSize = PainterLib.getMaxTextureSize();
		//determine a good max
		maxSize = Math.min(screenWidth, screenHeight);
		maxSize = maxSize * 2;
		if(maxSize < 2048) maxSize = 2048;
		int ramSize = MemoryManager.ram()*1024;
		maxSize = Math.max(maxSize, ramSize);
		maxSize = Math.max(maxSize, screenWidth);
		maxSize = Math.max(maxSize, screenHeight);
		maxSize = maxSize * maxSize;
		// The seek range starts at an area of 4096 pixels, so progress 0 stands for 4096 and
		// seekMax for the full squared limit.
		final int seekMax = maxSize - 4096;
		
		aspectRatioView.setMaxSize(maxSize);
		
		// A pattern always starts as a 2048x2048 square; otherwise the current canvas size is
		// used, and each side that reads 0 falls back to the screen side.
		if(pattern){
			PainterGraphicsRenderer.newCanvasWidth = 2048;
			PainterGraphicsRenderer.newCanvasHeight = 2048;
		}else{
			PainterGraphicsRenderer.newCanvasWidth = PainterLib.getCanvasWidth();
			PainterGraphicsRenderer.newCanvasHeight = PainterLib.getCanvasHeight();
			if(PainterGraphicsRenderer.newCanvasWidth == 0)
				PainterGraphicsRenderer.newCanvasWidth = screenWidth;
			if(PainterGraphicsRenderer.newCanvasHeight == 0)
				PainterGraphicsRenderer.newCanvasHeight = screenHeight;
		}
		
		// The watchers are not attached yet, so these calls trigger no size recalculation.
		width.setText(""+String.format("%d", PainterGraphicsRenderer.newCanvasWidth));
		height.setText(""+String.format("%d", PainterGraphicsRenderer.newCanvasHeight));
		
		maxCanvasText = (TextView) screen.findViewById(R.id.max_canvas_text);
		
		final CustomSeekBar sizeSeek = (CustomSeekBar) screen.findViewById(R.id.canvas_size_seek);
		final AccelInterpolator accel = new AccelInterpolator(1.1f);
		final DecelInterpolator decel = new DecelInterpolator(1.1f);
		
		// Created with the no-argument constructor, so bind must run on a thread with a Looper
		// (the UI thread). Each message redraws every control from the statics.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg)
			{
				width.removeTextChangedListener(widthListener);
				height.removeTextChangedListener(heightListener);
				width.setText(""+String.format("%d", PainterGraphicsRenderer.newCanvasWidth));
				height.setText(""+String.format("%d", PainterGraphicsRenderer.newCanvasHeight));
				width.addTextChangedListener(widthListener);
				height.addTextChangedListener(heightListener);
				
				// Turns the current area, less 4096, into a fraction of seekMax and maps it
				// through the decelerating interpolator. setProgress here is not from the user, so
				// onProgressChanged does not write the size back.
				int progress = (int) decel.interpolate(seekMax, (float)(PainterGraphicsRenderer.newCanvasWidth*PainterGraphicsRenderer.newCanvasHeight-4096)/seekMax , 1f);
				sizeSeek.setProgress(progress);
				
				updateMaxCanvasText();

				if(aspectRatioView != null) aspectRatioView.postInvalidate();
			}
		};
		sizeSeek.setMax(seekMax);
		sizeSeek.setMiddlePivot(true);
		sizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			// The ratio the drag keeps, captured once per touch so that truncated sizes during the
			// drag do not make it drift.
			private float seekLock;
			
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				
			}
			
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				seekLock = aspectRatioView.lock;
				// When unlocked (lock is 0), the drag keeps the canvas's current width-to-height
				// ratio instead.
				if( seekLock == 0f)
					seekLock = (float)PainterGraphicsRenderer.newCanvasWidth/PainterGraphicsRenderer.newCanvasHeight;
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if(fromUser){
					// The progress goes through the accelerating interpolator and is shifted back
					// by 4096, giving the target pixel count.
					int offsetProgress = (int) (4096f + accel.interpolate(seekMax, (float)progress/seekMax, 1f));
					// The ratio is scaled to a whole-number pair with four decimal places; a ratio
					// of 1.5 becomes {15000, 10000}.
					int[] size = new int[]{(int)(seekLock * 10000), 10000};
					size = PaperSizes.getSizeFromRatio(size, offsetProgress);
					PainterGraphicsRenderer.newCanvasWidth	= size[0];
					PainterGraphicsRenderer.newCanvasHeight = size[1];
					// The new size is only written to the statics here; the fields and preview are
					// refreshed when the handler processes the message.
					handler.sendEmptyMessage(0);
				}
			}
		});
		// The initial position is set before the watchers exist and is not from the user, so it
		// leaves the size unchanged.
		int progress = (int) decel.interpolate(seekMax, (float)(PainterGraphicsRenderer.newCanvasWidth*PainterGraphicsRenderer.newCanvasHeight-4096)/seekMax, 1f);
		sizeSeek.setProgress(progress);		
				
		widthListener = new TextWatcher()
		{
			
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
				
			}
			
			public void afterTextChanged(Editable s)
			{
				// Empty or non-numeric text, and values too large for an int, fall back to 64.
				int newValue = 64;
				try{
					newValue = Integer.valueOf(width.getText().toString());
				}catch(NumberFormatException e){
					newValue = 64;
				}
				PainterGraphicsRenderer.newCanvasWidth = newValue;
				if(aspectRatioView.lock > 0f){
					// With the ratio locked, the height follows the width and is truncated; at
					// lock 1.5 a width of 300 gives a height of 200.
					PainterGraphicsRenderer.newCanvasHeight = (int) (newValue/aspectRatioView.lock);
					// The height watcher is detached while its text is set, so it cannot recompute
					// the width and loop back into this watcher.
					height.removeTextChangedListener(heightListener);
					height.setText(""+String.format("%d", PainterGraphicsRenderer.newCanvasHeight));
					height.addTextChangedListener(heightListener);
				}
				int sizeSeekProgress = (int) decel.interpolate(seekMax, (float)(PainterGraphicsRenderer.newCanvasWidth*PainterGraphicsRenderer.newCanvasHeight-4096)/seekMax , 1f);
				sizeSeek.setProgress(sizeSeekProgress);				
				updateMaxCanvasText();
				aspectRatioView.postInvalidate();
			}
		};
		heightListener = new TextWatcher()
		{
			
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
				
			}
			
			public void afterTextChanged(Editable s)
			{
				// Mirrors the width watcher: invalid text falls back to 64, and a locked ratio
				// drives the width as height times lock, truncated.
				int newValue = 64;
				try{
					newValue = Integer.valueOf(height.getText().toString());
				}catch(NumberFormatException e){
					newValue = 64;
				}
				PainterGraphicsRenderer.newCanvasHeight = newValue;
				if(aspectRatioView.lock > 0f){
					PainterGraphicsRenderer.newCanvasWidth = (int) (newValue*aspectRatioView.lock);
					width.removeTextChangedListener(widthListener);
					width.setText(""+String.format("%d", PainterGraphicsRenderer.newCanvasWidth));
					width.addTextChangedListener(widthListener);
				}
				int progress = (int) decel.interpolate(seekMax, (float)(PainterGraphicsRenderer.newCanvasWidth*PainterGraphicsRenderer.newCanvasHeight-4096)/seekMax , 1f);
				sizeSeek.setProgress(progress);				
				updateMaxCanvasText();
				aspectRatioView.postInvalidate();
			}
		};
		
		width.addTextChangedListener(widthListener);
		height.addTextChangedListener(heightListener);
		width.setEnabled(true);
		height.setEnabled(true);
		
		aspectRatioView.setHandler(handler);
		// Replaces the icon colour set at the top of bind with the preview background colour.
		aspectRatioView.setBackgroundColor(background);
		
		final TypefaceTextView positiveButton = (TypefaceTextView) screen.findViewById(R.id.positive_button);
		positiveButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Each side is clamped to at least 1, so the ratio below never divides by zero.
				if(PainterGraphicsRenderer.newCanvasWidth < 1) PainterGraphicsRenderer.newCanvasWidth = 1;
				if(PainterGraphicsRenderer.newCanvasHeight < 1) PainterGraphicsRenderer.newCanvasHeight = 1;
				// The ratio is locked before the adjusted-size calls. The lock stays set after
				// confirming.
				aspectRatioView.lock((float)(PainterGraphicsRenderer.newCanvasWidth)/(PainterGraphicsRenderer.newCanvasHeight));
				aspectRatioView.getAdjustedWidth(PainterGraphicsRenderer.newCanvasWidth);
				aspectRatioView.getAdjustedHeight(PainterGraphicsRenderer.newCanvasHeight);
				// Stored before onPositive runs, so the caller's listener can read the pattern
				// flag.
				PainterGraphicsRenderer.newPattern = pattern;
				onPositive.onClick(v);
			}
		});
		UIManager.setPressAction(positiveButton);
		
		final ImageView ratioLock = (ImageView) screen.findViewById(R.id.ratio_lock);
		ratioLock.setColorFilter(ThemeManager.getIconColor());
		UIManager.setPressAction(ratioLock);
		ratioLock.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Unlocking writes the field directly; locking captures the ratio of the size as
				// it is now.
				if(aspectRatioView.lock > 0f)
				{
					aspectRatioView.lock = 0f;
				}else{
					aspectRatioView.lock((float)(PainterGraphicsRenderer.newCanvasWidth)/(PainterGraphicsRenderer.newCanvasHeight));
				}
				if(aspectRatioView.lock > 0f){
					ratioLock.setImageResource(R.drawable.lock);
				}else{
					ratioLock.setImageResource(R.drawable.lock_outline);
				}
			}
		});
		
		final ImageView rotateButton = (ImageView) screen.findViewById(R.id.rotate_dimensions);
		rotateButton.setColorFilter(ThemeManager.getIconColor());
		UIManager.setPressAction(rotateButton);
		rotateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Swapping keeps the area the same, so the seek bar needs no update.
				int newWidth = PainterGraphicsRenderer.newCanvasHeight;
				int newHeight = PainterGraphicsRenderer.newCanvasWidth;
				PainterGraphicsRenderer.newCanvasWidth = newWidth;
				PainterGraphicsRenderer.newCanvasHeight = newHeight;
				// Both watchers are off during the rewrite; otherwise a locked ratio would
				// recompute one side from the other before both are swapped.
				width.removeTextChangedListener(widthListener);
				height.removeTextChangedListener(heightListener);
				width.setText(""+String.format("%d", PainterGraphicsRenderer.newCanvasWidth));
				height.setText(""+String.format("%d", PainterGraphicsRenderer.newCanvasHeight));
				width.addTextChangedListener(widthListener);
				height.addTextChangedListener(heightListener);
				
				// A locked ratio is inverted to match; 1920x1080 at about 1.78 becomes 1080x1920
				// at 0.5625.
				if(aspectRatioView.lock > 0f)
					aspectRatioView.lock((float)(PainterGraphicsRenderer.newCanvasWidth)/(PainterGraphicsRenderer.newCanvasHeight));
				updateMaxCanvasText();
				aspectRatioView.postInvalidate();
			}
		});
		
		
		
		// Each bind starts unlocked, and the icon is chosen from the lock state that results.
		aspectRatioView.lock(0f);
		if(aspectRatioView.lock > 0f){
			ratioLock.setImageResource(R.drawable.lock);
		}else{
			ratioLock.setImageResource(R.drawable.lock_outline);
		}
		final TypefaceTextView negativeButton = (TypefaceTextView) screen.findViewById(R.id.negative_button);
		
		negativeButton.setOnClickListener(new View.OnClickListener()
		{
			

			public void onClick(View v)
			{
				// After a paper size is picked, the fields are refreshed through the handler and
				// the ratio is locked to the size now in the statics, with the icon showing
				// locked.
				PaperSizes.show(activity, v, new View.OnClickListener()
				{
					public void onClick(View v)
					{
						handler.sendEmptyMessage(0);
						aspectRatioView.lock((float)(PainterGraphicsRenderer.newCanvasWidth)/(PainterGraphicsRenderer.newCanvasHeight));
						ratioLock.setImageResource(R.drawable.lock);					
						
					}
				});
				
			}
		});
		UIManager.setPressAction(negativeButton);
		
		height.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Pressing Done on the height field confirms the dialog, and returning true
				// consumes the action.
				if(actionId == EditorInfo.IME_ACTION_DONE){
					positiveButton.performClick();
					return true;
				}
				return false;
			}});
	}
	
	/**
	 * Measures the size the preview would allow at the current ratio. It does this by locking to
	 * that ratio, calling the adjust methods, reading the statics as the adjusted size, then
	 * restoring both the statics and the original lock.
	 */
	private void updateMaxCanvasText(){
		float lock = aspectRatioView.lock;
		int tmpWidth = PainterGraphicsRenderer.newCanvasWidth;
		int tmpHeight = PainterGraphicsRenderer.newCanvasHeight;
		
		aspectRatioView.lock((float)(PainterGraphicsRenderer.newCanvasWidth)/(PainterGraphicsRenderer.newCanvasHeight));
		aspectRatioView.getAdjustedWidth(PainterGraphicsRenderer.newCanvasWidth);
		aspectRatioView.getAdjustedHeight(PainterGraphicsRenderer.newCanvasHeight);
		int adjustedWidth = PainterGraphicsRenderer.newCanvasWidth;
		int adjustedHeight = PainterGraphicsRenderer.newCanvasHeight;
		// The statics are restored here, so callers see the size the user entered, not the
		// adjusted one.
		PainterGraphicsRenderer.newCanvasWidth = tmpWidth;
		PainterGraphicsRenderer.newCanvasHeight = tmpHeight;
		int max = PainterLib.getMaxTextureSize();
		
		// The label appears only when the preview reports the area over its limit or either side
		// is above the texture limit; otherwise it is cleared.
		if(aspectRatioView.greaterThanMaxSize() || tmpWidth > max || tmpHeight > max){
			maxCanvasText.setText(""+Strings.get(R.string.max_size) + ": " + String.format("%d x %d", adjustedWidth, adjustedHeight));
		}else{
			maxCanvasText.setText("");
		}
		
		aspectRatioView.lock(lock);
	}

}
