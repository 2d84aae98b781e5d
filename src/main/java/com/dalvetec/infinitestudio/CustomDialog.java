/*
 * A full-screen AlertDialog built from its own layout, with setters that reveal and fill optional
 * parts: title, message, body, header, side-by-side buttons and stacked buttons. Those setters
 * look up views in the layout that onCreate installs, so show() must be called first. Each button
 * runs the caller's listener and then dismisses the dialog, or cancels it for the negative
 * buttons. The dialog can also open a PopupWindow centred over an anchor view, either an options
 * list or a caller's view. The newest popup is kept in a field and closed together with the
 * dialog.
 */
package com.dalvetec.infinitestudio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dalvetec.infinitestudio.color.ColorUtils;
import com.dalvetec.infinitestudio.ui.PanelDrawable;
import com.dalvetec.infinitestudio.ui.ThemeManager;
import com.dalvetec.infinitestudio.ui.TypefaceTextView;
import com.dalvetec.infinitestudio.ui.UIManager;

import java.util.List;

public class CustomDialog extends AlertDialog{
	private OnDismissListener listener;
	private Activity activity;
	
	public CustomDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fullscreen flag is added before the content view is set.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.custom_l_dialog);
		// The window is made focusable for input again, so text fields placed in the container can
		// take focus and bring up the soft keyboard.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			// Before Lollipop the panel gets a PanelDrawable background; on later versions the
			// layout's own background stays.
			this.findViewById(R.id.panel).setBackgroundDrawable(new PanelDrawable());
		}
	}

	public void setTitle(String title){
			findViewById(R.id.title_text).setVisibility(View.VISIBLE);
			((TypefaceTextView)findViewById(R.id.title_text)).setText(title);
	}
	
	/**
	 * Removing the old children first means only the last view passed in remains; setOptions goes
	 * through this too.
	 */
	public void setView(View view){
			((ViewGroup)findViewById(R.id.container)).removeAllViews();
			((ViewGroup)findViewById(R.id.container)).addView(view);
	}
	
	public void setHeaderView(View view){
			((ViewGroup)findViewById(R.id.header)).removeAllViews();
			((ViewGroup)findViewById(R.id.header)).addView(view);
	}
	
	/**
	 * Rows are added in list order; an empty list leaves an empty options body.
	 */
	public void setOptions(List<MenuOption> options){
			View view = getLayoutInflater().inflate(R.layout.design_options, null);
			ViewGroup container = ((ViewGroup) view.findViewById(R.id.container));
			for(MenuOption option : options){
				container.addView(getOptionsItem(option));
			}
			setView(view);
	}
	
	public View getOptionsItem(final MenuOption option) {
		View optionLayout = getLayoutInflater().inflate(R.layout.design_options_item, null);
		((TypefaceTextView)optionLayout.findViewById(R.id.text)).setText(option.name);
		// A row click only forwards to the option; the dialog stays open unless the option's
		// handler closes it.
		optionLayout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				option.onClicked();
			}});
		UIManager.setPressAction(optionLayout);
		final ImageView icon = (ImageView) optionLayout.findViewById(R.id.text_icon);
		// Icons are tinted with the theme icon colour; rows without one hide the image, so the
		// text sits alone.
		if(option.hasIcon) {
			icon.setColorFilter(ThemeManager.getIconColor());
			icon.setImageResource(option.resId);
		} else {
			icon.setVisibility(View.GONE);
		}
		return optionLayout;
	}
	
	/**
	 * The listener is called when the button is clicked, so it must not be null. It runs before
	 * dismiss().
	 */
	public void setNeutralButton(String name, final View.OnClickListener listener){
			findViewById(R.id.buttons).setVisibility(View.VISIBLE);
			findViewById(R.id.neutral_button).setVisibility(View.VISIBLE);
			((TypefaceTextView)findViewById(R.id.neutral_button)).setText(name);
			((TypefaceTextView)findViewById(R.id.neutral_button)).setOnClickListener(new View.OnClickListener(){
				public void onClick(View view){
					listener.onClick(view);
					CustomDialog.this.dismiss();
				}
			});
			UIManager.setPressAction(findViewById(R.id.neutral_button));
		updateSeparators();
	}
	
	public void setPositiveButton(String name, final View.OnClickListener listener){
			findViewById(R.id.buttons).setVisibility(View.VISIBLE);
			findViewById(R.id.positive_button).setVisibility(View.VISIBLE);
			((TypefaceTextView)findViewById(R.id.positive_button)).setText(name);
			((TypefaceTextView)findViewById(R.id.positive_button)).setOnClickListener(new View.OnClickListener(){
				public void onClick(View view){
					listener.onClick(view);
					CustomDialog.this.dismiss();
				}
			});
			UIManager.setPressAction(findViewById(R.id.positive_button));
		updateSeparators();
	}
	
	public void setNegativeButton(String name, final View.OnClickListener listener){
			findViewById(R.id.buttons).setVisibility(View.VISIBLE);
			findViewById(R.id.negative_button).setVisibility(View.VISIBLE);
			((TypefaceTextView)findViewById(R.id.negative_button)).setText(name);
			((TypefaceTextView)findViewById(R.id.negative_button)).setOnClickListener(new View.OnClickListener(){
				public void onClick(View view){
					listener.onClick(view);
					// cancel() rather than dismiss(), so a cancel listener fires as well as the
					// dismiss listener.
					CustomDialog.this.cancel();
				}
			});
			UIManager.setPressAction(findViewById(R.id.negative_button));
		updateSeparators();
	}

	/**
	 * The stacked buttons form a separate group from the side-by-side buttons; AppRater uses only
	 * these.
	 */
	public void setPositiveStackedButton(String name, final View.OnClickListener listener){
		findViewById(R.id.stacked_buttons).setVisibility(View.VISIBLE);
		findViewById(R.id.dialog_custom_confirm_stacked).setVisibility(View.VISIBLE);
		((TypefaceTextView)findViewById(R.id.dialog_custom_confirm_stacked)).setText(name);
		((TypefaceTextView)findViewById(R.id.dialog_custom_confirm_stacked)).setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				listener.onClick(view);
				CustomDialog.this.dismiss();
			}
		});
		UIManager.setPressAction(findViewById(R.id.dialog_custom_confirm_stacked));
		updateSeparators();
	}

	/**
	 * The stacked confirm button wins when its group is visible. Otherwise the side-by-side
	 * positive button is used, and nothing happens when neither group is shown. performClick goes
	 * through the wrapper, so the listener runs and the dialog closes.
	 */
	public void performPositiveClick(){
		if(findViewById(R.id.stacked_buttons).getVisibility() == View.VISIBLE)
			findViewById(R.id.dialog_custom_confirm_stacked).performClick();
		else if(findViewById(R.id.buttons).getVisibility() == View.VISIBLE)
			findViewById(R.id.positive_button).performClick();
	}

	public void setNeutralStackedButton(String name, final View.OnClickListener listener){
		findViewById(R.id.stacked_buttons).setVisibility(View.VISIBLE);
		findViewById(R.id.dialog_custom_neutral_stacked).setVisibility(View.VISIBLE);
		((TypefaceTextView)findViewById(R.id.dialog_custom_neutral_stacked)).setText(name);
		((TypefaceTextView)findViewById(R.id.dialog_custom_neutral_stacked)).setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				listener.onClick(view);
				CustomDialog.this.dismiss();
			}
		});
		UIManager.setPressAction(findViewById(R.id.dialog_custom_neutral_stacked));
		updateSeparators();
	}

	public void setNegativeStackedButton(String name, final View.OnClickListener listener){
		findViewById(R.id.stacked_buttons).setVisibility(View.VISIBLE);
		findViewById(R.id.dialog_custom_cancel_stacked).setVisibility(View.VISIBLE);
		((TypefaceTextView)findViewById(R.id.dialog_custom_cancel_stacked)).setText(name);
		((TypefaceTextView)findViewById(R.id.dialog_custom_cancel_stacked)).setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				listener.onClick(view);
				CustomDialog.this.cancel();
			}
		});
		UIManager.setPressAction(findViewById(R.id.dialog_custom_cancel_stacked));
		updateSeparators();
	}

	private void updateSeparators(){
	}
	
	public void setMessage(CharSequence message){ 
			findViewById(R.id.message_text).setVisibility(View.VISIBLE);
			((TypefaceTextView)findViewById(R.id.message_text)).setText(message.toString());
	}

	/**
	 * Holds only the most recently created popup. Each showDropDown or popup call replaces it, and
	 * dismiss() closes just that one.
	 */
	private PopupWindow popup;
	public void showDropDown(Context context, View anchor, List<MenuOption> options){
			View view = getLayoutInflater().inflate(R.layout.design_options, null);
			ViewGroup container = ((ViewGroup) view.findViewById(R.id.container));
			// The medium padding is applied on all four sides of the list, which popups need and
			// setOptions bodies do not get.
			int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_medium);
			container.setPadding(padding, padding, padding, padding);
			View firstItem = null;
			for(MenuOption option : options){
				View optionView = getOptionsItem(option);
				if(firstItem == null)
					firstItem = optionView;
				container.addView(optionView);
			}

		popup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			view.setBackgroundDrawable(new PanelDrawable());
			// Before Lollipop the list gets a panel background, and the popup window gets the
			// indent drawable behind it.
			popup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.indent));
		} else {
			float cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, Main.res.getDisplayMetrics());
			// Eight values give an x and y radius for each of the four corners, all 2dp in pixels;
			// the null inner shapes make a solid rounded rectangle.
			float[] outerRadius = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
			RoundRectShape roundRect = new RoundRectShape(outerRadius, null, null);
			ShapeDrawable roundRectDrawable = new ShapeDrawable(roundRect);
			roundRectDrawable.setTint(ColorUtils.getOpaqueColor(ThemeManager.getForegroundColor()));
			popup.setBackgroundDrawable(roundRectDrawable);

			// A 10dp elevation, in pixels, gives the popup its shadow.
			float elevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, Main.res.getDisplayMetrics());
			popup.setElevation(elevation);
		}
		// A focusable popup takes key input, so the back key closes it.
		popup.setFocusable(true);

		// Center the popup over the anchor, keeping it inside the available height
		view.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// Offsets count from the anchor's bottom-left corner. The popup is centred on the anchor:
		// with an anchor of 200x100 and a list of 300x400, x = 100 - 150 = -50 and y = -50 - 200 =
		// -250.
		int dX = anchor.getWidth() / 2;
		int dY = -anchor.getHeight() / 2;
		int x = dX - view.getMeasuredWidth()/2;
		int y = dY - view.getMeasuredHeight()/2;
		// This is the largest height that fits above or below the anchor.
		int popupHeight = popup.getMaxAvailableHeight(anchor);
		int[] location = new int[2];
		anchor.getLocationInWindow(location);
		// Three cases. If the upward shift exceeds that height, it is clamped to it. If the top
		// would leave the window, the popup is pinned to the window top: an anchor at 100 with
		// height 100 gives y = -200. Otherwise the bottom is kept in range.
		if(-y > popupHeight) {
			y = -popupHeight;
		} else if(location[1] + y < 0) {
			y = -location[1] - anchor.getHeight();
		} else {
			// The /2*2 drops an odd pixel, so 401 counts as 400. Example: anchor at 600, y -250,
			// height 400 gives bottomY 750; with 700 available, y becomes -300.
			int bottomY = location[1] + y + view.getMeasuredHeight()/2*2;
			if(bottomY > popupHeight) {
				y = y + (popupHeight - bottomY);
			}
		}

		popup.showAsDropDown(anchor, x, y);
	}

	/**
	 * Shows the caller's container with the same styling and centring as showDropDown.
	 */
	public void popup(Context context, View container, View anchor) {

		FrameLayout frameLayout = new FrameLayout(context);
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		frameLayout.setLayoutParams(relativeParams);

		// Consume touches so they don't pass through the popup
		container.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}});

		popup = new PopupWindow(container, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			container.setBackgroundDrawable(new PanelDrawable());
			popup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.indent));
		} else {
			float cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, Main.res.getDisplayMetrics());
			float[] outerRadius = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
			RoundRectShape roundRect = new RoundRectShape(outerRadius, null, null);
			ShapeDrawable roundRectDrawable = new ShapeDrawable(roundRect);
			roundRectDrawable.setTint(ColorUtils.getOpaqueColor(ThemeManager.getForegroundColor()));
			popup.setBackgroundDrawable(roundRectDrawable);

			float elevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, Main.res.getDisplayMetrics());
			popup.setElevation(elevation);
		}

		popup.setFocusable(true);

		// Center the popup over the anchor, keeping it inside the available height
		container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int dX = anchor.getWidth() / 2;
		int dY = -anchor.getHeight() / 2;
		int x = dX - container.getMeasuredWidth()/2;
		int y = dY - container.getMeasuredHeight()/2;
		int popupHeight = popup.getMaxAvailableHeight(anchor);
		int[] location = new int[2];
		// Unlike showDropDown, this uses screen coordinates.
		anchor.getLocationOnScreen(location);
		if(-y > popupHeight) {
			// When the popup is too tall, it is placed level with the anchor's top (y = -anchor
			// height) instead of being clamped to the available height.
			y = -anchor.getHeight();
		} else if(location[1] + y < 0) {
			y = -location[1] - anchor.getHeight();
		} else {
			int bottomY = location[1] + y + container.getMeasuredHeight()/2*2;
			if(bottomY > popupHeight) {
				y = y + (popupHeight - bottomY);
			}
		}

		popup.showAsDropDown(anchor, x, y);
	}

	@Override
	public void dismiss() {
		// Dialog.cancel ends in dismiss(), so the negative buttons close the stored popup as well.
		super.dismiss();
		if(popup != null)
			popup.dismiss();
	}

	/**
	 * Returns null until showDropDown or popup has run.
	 */
	public PopupWindow getPopup() {
		return popup;
	}
}
