/*
 * Builds and drives a color panel where a picker view, six sliders (red, green, blue, hue,
 * saturation, brightness), a swatch grid and an add/delete button all edit one color and stay in
 * step. setupView wires the panel; every change flows into the shared picker, whose change
 * listener pushes the new values back out to the sliders, the add button tint, the caller's
 * listener and any floating wheel. Widgets and drag state sit in static fields, so the most recent
 * setupView call owns them and the instance methods act on that panel. Swatches live in the shared
 * ColorBook.colors list, and every edit is copied into PainterLib as an int array.
 */
package com.dalvetec.painter;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvetec.infinitestudio.CustomDialog;
import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.HandlerTags;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.MenuOption;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.activities.ActivityPalettes;
import com.dalvetec.infinitestudio.color.ColorBook;
import com.dalvetec.infinitestudio.color.ColorDotButton;
import com.dalvetec.infinitestudio.color.ColorPickerButton;
import com.dalvetec.infinitestudio.color.ColorPickerManager;
import com.dalvetec.infinitestudio.color.ColorPickerView;
import com.dalvetec.infinitestudio.color.GradientSeek;
import com.dalvetec.infinitestudio.sketchbook.tools.Eyedropper;
import com.dalvetec.infinitestudio.ui.CornerCircleDrawable;
import com.dalvetec.infinitestudio.ui.PanelDrawable;
import com.dalvetec.infinitestudio.ui.ThemeManager;
import com.dalvetec.infinitestudio.ui.UIManager;
import com.dalvetec.painter.ui.SimpleUI;

import java.util.ArrayList;
import java.util.List;

public class PainterColorPickerDialog extends CustomDialog
{

	private static ColorPickerButton colorPickerButton;
	private static View dragColorView;
	private static int dragColorIndex;
	private static int dragColor;
	private static boolean inRed;
	private static boolean inGreen;
	private static boolean inBlue;
	private static boolean inHue;
	private static boolean inSat;
	private static boolean inBright;
	private static ColorPickerView colorPicker;
	private static ColorDotButton prevColorButton;
	private static int prevColor;
	private static ImageView addColor;
	private static View.OnClickListener floatSwatchListener;
	private static View.OnClickListener floatWheelListener;
	private static ColorPickerView floatColorPicker;

	/**
	 * Shows the dialog before inflating and filling it, then builds the panel through setupView in
	 * non-floating mode. Its click callback dismisses the dialog, so picking with the eyedropper
	 * or tapping the color button also closes it.
	 */
	public PainterColorPickerDialog(final Activity context, final ColorPickerView.OnColorChangeListener listener, final ColorPickerView.OnColorChangeListener eyedropperListener, final int startColor)
	{
		super(context);
		show();

		final View view = getLayoutInflater().inflate(R.layout.color_panel, null);
		setupView(context, getLayoutInflater(), view, listener, eyedropperListener, new View.OnClickListener()
		{

			@Override
			public void onClick(View clickedView)
			{
				dismiss();
			}
		}, startColor, false);

		setView(view);

		setPositiveButton(Strings.get(R.string.ok), new View.OnClickListener()
		{

			@Override
			public void onClick(View clickedView)
			{
				dismiss();
			}
		});
	}

	/**
	 * Records the color as the button's previous color when the layout has that button, then moves
	 * the shared picker to it.
	 */
	public void update(int color)
	{
		if(colorPickerButton != null)
			colorPickerButton.setPreviousColor(color);
		colorPicker.update(color);
	}

	/**
	 * Hands the listener to the shared picker. setupView put its own listener there, and that
	 * listener is what keeps the sliders, add button and floating wheel in step.
	 */
	public void setListener(ColorPickerView.OnColorChangeListener listener)
	{
		colorPicker.setOnColorChangeListener(listener);
	}

	public int getColor()
	{
		return colorPicker.getColor();
	}

	public static void setupView(Activity context, LayoutInflater inflater, View view,
			final ColorPickerView.OnColorChangeListener listener, View.OnClickListener onClick, int startColor, boolean useFloat)
	{
		setupView(context, inflater, view, listener, null, onClick, startColor, useFloat);
	}

	/**
	 * Rebuilds the panel inside the given view and rebinds all static widget fields to it, so any
	 * earlier panel stops being driven. startColor is the opening color and the value later kept
	 * as prevColor; floatable enables the two-finger gesture that tears the wheel off into a
	 * floating view; clickListener runs when an action should close the host.
	 */
	public static void setupView(final Activity context, final LayoutInflater inflater, View view,
			final ColorPickerView.OnColorChangeListener listener, final ColorPickerView.OnColorChangeListener eyedropperListener, final View.OnClickListener clickListener, final int startColor,
			final boolean floatable)
	{
		final SimpleUI ui = (SimpleUI) UIManager.ui;

		ViewGroup colorContainer = (ViewGroup) view.findViewById(R.id.container);
		// Clearing the container first stops a repeated setup on the same view from stacking a
		// second picker next to the old one.
		colorContainer.removeAllViews();

		colorPicker = (ColorPickerView) ColorPickerManager.getColorPickerView(context);
		colorContainer.addView(colorPicker);

		final GradientSeek RHSeek = (GradientSeek) view.findViewById(R.id.rh_seek);
		final GradientSeek GSSeek = (GradientSeek) view.findViewById(R.id.gs_seek);
		final GradientSeek BBSeek = (GradientSeek) view.findViewById(R.id.bb_seek);
		final GradientSeek HSeek = (GradientSeek) view.findViewById(R.id.h_seek);
		final GradientSeek SSeek = (GradientSeek) view.findViewById(R.id.s_seek);
		final GradientSeek BSeek = (GradientSeek) view.findViewById(R.id.b_seek);

		addColor = (ImageView) view.findViewById(R.id.swatch_add_button);
		UIManager.setPressAction(addColor);

		// The RGB sliders work in raw channel units 0..255; hue and the other HSB sliders get
		// their own ranges further down.
		RHSeek.setMax(255);
		GSSeek.setMax(255);
		BBSeek.setMax(255);

		colorPickerButton = (ColorPickerButton) view.findViewById(R.id.color_picker_button);
		colorPicker.setPreviousColor(startColor);

		prevColorButton = (ColorDotButton) view.findViewById(R.id.prev_color_button);
		// The previous-color button is optional in the layout. It is shown only when prevColor is
		// non-zero, so a stored value of 0 counts as no previous color.
		if(prevColorButton != null)
		{
			if(prevColor != 0)
			{
				prevColorButton.setColor(prevColor);
				prevColorButton.setVisibility(View.VISIBLE);
			}
			else
				prevColorButton.setVisibility(View.GONE);

			UIManager.setPressAction(prevColorButton);

			prevColorButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					colorPicker.update(prevColorButton.color);
				}
			});
		}

		// Central sync point: every committed color change from the picker, sliders, swatches or
		// typed values comes back through colorChanged and is fanned out from here.
		colorPicker.setOnColorChangeListener(new ColorPickerView.OnColorChangeListener()
		{

			@Override
			public void colorChanged(int color)
			{
				if(listener != null)
					listener.colorChanged(color);
				if(colorPickerButton != null)
					colorPickerButton.setColor(color);
				// Once the user moves away from the opening color, that opening color becomes the
				// prevColor shown the next time a panel is set up.
				if(color != startColor)
					prevColor = startColor;

				addColor.setColorFilter(color);

				// Each in* flag is true while its slider is being dragged; skipping that slider
				// stops the picker's rounded value from fighting the thumb under the user's
				// finger.
				if(!inRed)
				{
					RHSeek.setProgress(colorPicker.getRed());
					RHSeek.update(new int[]
					{ colorPicker.getStartRed(), colorPicker.getEndRed() });
				}

				if(!inGreen)
				{
					GSSeek.setProgress(colorPicker.getGreen());
					GSSeek.update(new int[]
					{ colorPicker.getStartGreen(), colorPicker.getEndGreen() });
				}

				if(!inBlue)
				{
					BBSeek.setProgress(colorPicker.getBlue());
					BBSeek.update(new int[]
					{ colorPicker.getStartBlue(), colorPicker.getEndBlue() });
				}

				if(!inHue)
				{
					// Hue is stored as 0..1 and shown on a 0..360 slider, so hue 0.5 becomes
					// progress 180. Saturation and brightness use 0..100 and the cast truncates,
					// so 0.427 becomes 42.
					HSeek.setProgress((int) (colorPicker.getHue() * 360));
					HSeek.update(colorPicker.getHueColors());
				}

				if(!inSat)
				{
					SSeek.setProgress((int) (colorPicker.getSaturation() * 100));
					SSeek.update(colorPicker.getSaturationColors());
				}

				if(!inBright)
				{
					BSeek.setProgress((int) (colorPicker.getBrightness() * 100));
					BSeek.update(colorPicker.getBrightnessColors());
				}

				updateFloatingWheel();
			}

			@Override
			public void colorChanging(int color)
			{
				// colorChanging only fires while a change is in progress, so only the color button
				// and the outside listener follow it; the sliders wait for colorChanged.
				if(colorPickerButton != null)
					colorPickerButton.setColor(color);
				if(listener != null)
					listener.colorChanging(color);
			}
		});

		// The listener above is already in place here, so this first update also seeds the sliders
		// and add button if the picker reports it.
		colorPicker.update(startColor);
		if(colorPickerButton != null)
			colorPickerButton.setColor(startColor);

		if(floatable)
			colorPicker.setOnTwoDownListener(new ColorPickerView.OnTwoDownListener()
			{

				@Override
				public void onTwoDown(float x, float y)
				{
					// A two-finger press tears the wheel off into a floating frame keyed by
					// floatColorPicker. The first time no frame exists, so one is created at 0,0
					// around a fresh picker view; it is then used as the drag shadow and replaced
					// by a new frame where the drag ends.
					colorPicker.setFocusable(false);
					View frame = ui.getFloatView(floatColorPicker);
					int[] loc = new int[2];
					if(frame == null)
					{
						floatColorPicker = colorPicker;
						colorPicker.getLocationOnScreen(loc);
						int width = colorPicker.getWidth();
						int height = colorPicker.getHeight();

						final View floatView = inflater.inflate(R.layout.color_wheel_small, null);
						ViewGroup colorWheelContainer = (ViewGroup) floatView.findViewById(R.id.container);
						final View newColorPicker = ColorPickerManager.getColorPickerView(context);
						colorWheelContainer.addView(newColorPicker);

						ui.addFloatView(context, floatView, 0, 0, 0, 0, floatColorPicker, ColorPickerManager.type == 0
								? new PanelDrawable() : new CornerCircleDrawable());
						frame = ui.getFloatView(floatColorPicker);

					}
					else
					{
						frame.getLocationOnScreen(loc);
						int width = frame.getWidth();
						int height = frame.getHeight();
					}

					// While the drag runs, the float layer follows each reported location. When it
					// ends outside the remove area, a new small wheel is built at the last x, y;
					// dropping on the remove area leaves no floating wheel.
					ui.setDragFloatListener(new View.OnDragListener()
					{
						private float x, y;

						@Override
						public boolean onDrag(View v, DragEvent event)
						{
							if(event.getAction() == DragEvent.ACTION_DRAG_LOCATION)
							{
								x = event.getX();
								y = event.getY();
								ui.updateFloatView(x, y);
							}
							else if(event.getAction() == DragEvent.ACTION_DRAG_ENDED)
							{
								// Only add a new item if we're not over the
								// remove area
								if(!ui.inFloatRemove(x, y))
								{
									final View floatView = inflater.inflate(R.layout.color_wheel_small, null);
									ViewGroup colorWheelContainer = (ViewGroup) floatView.findViewById(R.id.container);
									final View newColorPicker = ColorPickerManager.getColorPickerView(context);
									colorWheelContainer.addView(newColorPicker);

									ColorPickerView wheel = (ColorPickerView) newColorPicker.findViewById(R.id.color_square);
									// The new wheel reuses the same two-finger listener so it can
									// be torn off and moved again, and forwards only to the
									// outside listener, leaving this panel's sliders untouched.
									wheel.setOnTwoDownListener(colorPicker.getOnTwoDownListener());
									wheel.setOnColorChangeListener(new ColorPickerView.OnColorChangeListener()
									{

										@Override
										public void colorChanged(int color)
										{
											if(listener != null)
												listener.colorChanged(color);
										}

										@Override
										public void colorChanging(int color)
										{
											if(listener != null)
												listener.colorChanging(color);
										}
									});
									// The floating wheel starts from the color PainterLib
									// currently holds, not from this panel's picker.
									wheel.update(PainterLib.getColor());

									ui.addFloatView(context, floatView, (int) x, (int) y, 0, 0, floatColorPicker, ColorPickerManager.type == 0
											? new PanelDrawable() : new CornerCircleDrawable());
								}
								ui.setDragFloatListener(null);
								ui.hideFloatRemove();
							}
							return true;
						}
					});

					// The frame is hidden and its padding cleared before the drag; the posted step
					// then starts the drag with the frame as shadow, removes the old frame and
					// calls the click callback once the current touch callback has returned.
					frame.setVisibility(View.INVISIBLE);
					frame.setPadding(0, 0, 0, 0);

					final View f = frame;
					frame.post(new Runnable()
					{

						@Override
						public void run()
						{
							ui.showFloatRemove();
							f.startDrag(ClipData.newPlainText("name", "color"), new View.DragShadowBuilder(f), f, 0);
							ui.removeFloatView(f);
							clickListener.onClick(f);
						}
					});

				}
			});

		// Initial slider positions. The RGB sliders are set again from raw channel values further
		// down, once their change listeners are attached.
		RHSeek.setProgress((int) ((colorPicker.getRed() / 255f) * 100));
		RHSeek.update(new int[]
		{ colorPicker.getStartRed(), colorPicker.getEndRed() });
		GSSeek.setProgress((int) ((colorPicker.getGreen() / 255f) * 100));
		GSSeek.update(new int[]
		{ colorPicker.getStartGreen(), colorPicker.getEndGreen() });
		BBSeek.setProgress((int) ((colorPicker.getBlue() / 255f) * 100));
		BBSeek.update(new int[]
		{ colorPicker.getStartBlue(), colorPicker.getEndBlue() });
		HSeek.setProgress((int) (colorPicker.getHue() * 360));
		HSeek.update(colorPicker.getHueColors());
		SSeek.setProgress((int) (colorPicker.getSaturation() * 100));
		SSeek.update(colorPicker.getSaturationColors());
		BSeek.setProgress((int) (colorPicker.getBrightness() * 100));
		BSeek.update(colorPicker.getBrightnessColors());

		final View swatchBar = view.findViewById(R.id.swatch_bar);
		final ViewGroup colorWheel = (ViewGroup) view.findViewById(R.id.color_container);
		final ImageView settingsButton = (ImageView) view.findViewById(R.id.color_settings_button);
		final GridView swatchCollection = (GridView) view.findViewById(R.id.swatch_collection);
		// The adapter keeps the very ColorBook.colors list it is given, so any add, remove or move
		// on that list shows in the grid after notifyDataSetChanged.
		SwatchAdapter swatchAdapter = new SwatchAdapter(context, ColorBook.colors);

		ImageView swatchesButton = (ImageView) view.findViewById(R.id.swatches_button);
		UIManager.setPressAction(swatchesButton);
		swatchesButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View clickedView)
			{
				final CustomDialog menuDialog = new CustomDialog(context);

				List<MenuOption> options = new ArrayList<MenuOption>();
				options.add(new MenuOption(Strings.get(R.string.save), 0, R.drawable.save_thin)
				{
					@Override
					public void onClicked()
					{
						menuDialog.dismiss();

						final CustomDialog dialog = new CustomDialog(context);
						dialog.getWindow().setSoftInputMode(4);
						dialog.show();
						View view = context.getLayoutInflater().inflate(R.layout.rename, null);
						final EditText edit = (EditText) view.findViewById(R.id.edit_name);
						// Suggests the first free palette name; see getNewPaletteName for how
						// numbering is chosen.
						edit.setText(getNewPaletteName(Strings.get(R.string.palette)));
						edit.selectAll();
						dialog.setView(view);
						dialog.setPositiveButton(Strings.get(R.string.ok), new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								dialog.dismiss();
								// The name is trimmed and a name with an invalid path character is
								// dropped without saving; otherwise the palette is written as
								// name.json in the palettes folder.
								String fileName = edit.getText().toString().trim();
								if(!FileManager.containsInvalidPathCharacter(fileName))
									PainterLib.savePalette(FileManager.getFilePath(FileManager.getColorPalettesPath(), fileName + ".json"), fileName);
							}
						});
						dialog.setNegativeButton(Strings.get(R.string.cancel), new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								dialog.dismiss();
							}
						});
					}
				});
				options.add(new MenuOption(Strings.get(R.string.open), 0, R.drawable.folder)
				{
					@Override
					public void onClicked()
					{
						// The palettes screen calls this static callback after a palette is
						// chosen; it copies ColorBook.colors into PainterLib and refreshes the
						// grid. The callback is set before the screen is started so it is present
						// when the choice comes back.
						ActivityPalettes.listener = new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								int[] ints = new int[ColorBook.colors.size()];
								for(int i = 0; i < ColorBook.colors.size(); i++)
									ints[i] = ColorBook.colors.get(i);
								PainterLib.setColorPalette(ints);
								
								populateSwatch(context, ui, swatchCollection, swatchAdapter, swatchBar, clickListener, floatable);
							}
						};
						Intent intent = new Intent(context, ActivityPalettes.class);
						context.startActivity(intent);

						menuDialog.dismiss();
					}
				});
				options.add(new MenuOption(Strings.get(R.string.image), 0, R.drawable.image)
				{
					@Override
					public void onClicked()
					{
						// Palette-from-image is driven by the renderer: it sees the flag on the
						// next frame, which the invalidate message asks for, and later calls the
						// listener. The grid refresh is posted to the grid so it runs on the UI
						// thread.
						PainterGraphicsRenderer.paletteListener = new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								swatchCollection.post(new Runnable()
								{
									@Override
									public void run()
									{
										populateSwatch(context, ui, swatchCollection, swatchAdapter, swatchBar, clickListener, floatable);
									}
								});
							}
						};
						PainterGraphicsRenderer.createPaletteFromImage = true;
						Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
						menuDialog.dismiss();
					}
				});
				options.add(new MenuOption(Strings.get(R.string.dock_palette), 0, R.drawable.refs)
				{
					@Override
					public void onClicked()
					{
						ui.dockSwatch(!ui.showSwatch);
						menuDialog.dismiss();
					}
				});
				menuDialog.showDropDown(context, clickedView, options);
			}
		});

		final ImageView eyeDropperButton = (ImageView) view.findViewById(R.id.eyedropper_button);
		UIManager.setPressAction(eyeDropperButton);
		eyeDropperButton.setColorFilter(ThemeManager.getIconColor());
		eyeDropperButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View clickedView)
			{
				// Turns on eyedropper mode and routes picked colors to the dedicated eyedropper
				// listener if one was given, otherwise to the main listener.
				PainterLib.setEyedropper(true);
				Eyedropper.listener = eyedropperListener == null ? listener : eyedropperListener;
				if(clickListener != null)
					clickListener.onClick(clickedView);
			}
		});

		final View bottomSpacing = view.findViewById(R.id.bottom_spacing);
		final View colorWheelFrame = view.findViewById(R.id.color_wheel);
		final View colorSettings = view.findViewById(R.id.color_settings);

		UIManager.setPressAction(settingsButton);

		settingsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View clickedView)
			{
				// Toggles between the slider panel and the wheel. The settings icon swaps for a
				// wheel icon so the same button can return to the wheel.
				if(colorSettings.getVisibility() == View.GONE)
				{
					colorSettings.setVisibility(View.VISIBLE);
					colorWheelFrame.setVisibility(View.GONE);
					settingsButton.setImageResource(R.drawable.color_wheel_toggle);
					bottomSpacing.setVisibility(View.GONE);

					// Refresh the sliders shortly after the settings panel is shown
					colorPicker.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							// Re-applying the current color recomputes the picker's derived values
							// before the sliders and their gradients are rebuilt from them.
							colorPicker.update(colorPicker.getColor());
							RHSeek.setProgress(colorPicker.getRed());
							RHSeek.update(new int[]
							{ colorPicker.getStartRed(), colorPicker.getEndRed() });
							GSSeek.setProgress(colorPicker.getGreen());
							GSSeek.update(new int[]
							{ colorPicker.getStartGreen(), colorPicker.getEndGreen() });
							BBSeek.setProgress(colorPicker.getBlue());
							BBSeek.update(new int[]
							{ colorPicker.getStartBlue(), colorPicker.getEndBlue() });
							HSeek.setProgress((int) (colorPicker.getHue() * 360));
							HSeek.update(colorPicker.getHueColors());
							SSeek.setProgress((int) (colorPicker.getSaturation() * 100));
							SSeek.update(colorPicker.getSaturationColors());
							BSeek.setProgress((int) (colorPicker.getBrightness() * 100));
							BSeek.update(colorPicker.getBrightnessColors());
						}
					}, 100);

				}
				else
				{
					colorSettings.setVisibility(View.GONE);
					colorWheelFrame.setVisibility(View.VISIBLE);
					settingsButton.setImageResource(R.drawable.settings);

					// Bottom spacing appears only for picker type 0, and never while the slider
					// panel is open.
					if(ColorPickerManager.type == 0)
						bottomSpacing.setVisibility(View.VISIBLE);
					else
						bottomSpacing.setVisibility(View.GONE);
				}

			}
		});
		settingsButton.setColorFilter(ThemeManager.getIconColor());
		swatchesButton.setColorFilter(ThemeManager.getIconColor());

		if(ColorPickerManager.type == 0)
			bottomSpacing.setVisibility(View.VISIBLE);
		else
			bottomSpacing.setVisibility(View.GONE);

		// The settings panel may already be visible when the view is set up, so the spacing and
		// icon are matched to its real state.
		if(colorSettings.getVisibility() == View.VISIBLE)
		{
			bottomSpacing.setVisibility(View.GONE);
			settingsButton.setImageResource(R.drawable.color_wheel_toggle);
		}
		else
			settingsButton.setImageResource(R.drawable.settings);

		final TextView rhValue = (TextView) view.findViewById(R.id.rh_value_text);
		final TextView gsValue = (TextView) view.findViewById(R.id.gs_value_text);
		final TextView bbValue = (TextView) view.findViewById(R.id.bb_value_text);

		UIManager.setSliderControl(context, RHSeek, null, new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Only user drags write back to the picker. Programmatic setProgress calls from
				// colorChanged pass fromUser false, so they update the label text without starting
				// a loop.
				if(fromUser)
				{
					colorPicker.setRed(progress);
				}
				rhValue.setText("" + String.format("%d", progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				// Marks red as being dragged so colorChanged leaves this slider alone until the
				// touch ends.
				inRed = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				inRed = false;
			}
		});
		// Raw channel value 0..255 matching the slider maximum; the label is filled now because
		// setProgress may not fire a change for an unchanged value.
		RHSeek.setProgress(colorPicker.getRed());
		rhValue.setText("" + String.format("%d", RHSeek.getProgress()));

		UIManager.setSliderControl(context, GSSeek, null, new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if(fromUser)
				{
					colorPicker.setGreen(progress);
				}
				gsValue.setText("" + String.format("%d", progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				inGreen = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				inGreen = false;
			}
		});
		GSSeek.setProgress(colorPicker.getGreen());
		gsValue.setText("" + String.format("%d", GSSeek.getProgress()));

		UIManager.setSliderControl(context, BBSeek, null, new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if(fromUser)
				{
					colorPicker.setBlue(progress);
				}
				bbValue.setText("" + String.format("%d", progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				inBlue = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				inBlue = false;
			}
		});
		BBSeek.setProgress(colorPicker.getBlue());
		bbValue.setText("" + String.format("%d", BBSeek.getProgress()));

		final TextView hValue = (TextView) view.findViewById(R.id.h_value_text);
		final TextView sValue = (TextView) view.findViewById(R.id.s_value_text);
		final TextView bValue = (TextView) view.findViewById(R.id.b_value_text);

		HSeek.setMax(360);
		UIManager.setSliderControl(context, HSeek, null, new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if(fromUser)
				{
					// Slider progress 0..360 maps back to hue 0..1, so 90 becomes 0.25.
					float hue = progress / 360f;
					colorPicker.setHue(hue);
				}
				hValue.setText("" + String.format("%d", progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				inHue = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				inHue = false;
			}
		});
		HSeek.setProgress((int) (colorPicker.getHue() * 360));
		HSeek.update(colorPicker.getHueColors());
		hValue.setText("" + String.format("%d", HSeek.getProgress()));

		UIManager.setSliderControl(context, SSeek, null, new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Progress 0..100 maps to 0..1, so 42 becomes 0.42; it is only applied for user
				// drags.
				float saturation = progress / 100f;
				if(fromUser)
				{
					colorPicker.setSaturation(saturation);
				}
				sValue.setText("" + String.format("%d", progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				inSat = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				inSat = false;
			}
		});
		SSeek.setProgress((int) (colorPicker.getSaturation() * 100));
		SSeek.update(colorPicker.getSaturationColors());
		sValue.setText("" + String.format("%d", SSeek.getProgress()));

		UIManager.setSliderControl(context, BSeek, null, new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				float brightness = progress / 100f;
				if(fromUser)
				{
					colorPicker.setBrightness(brightness);
				}
				bValue.setText("" + String.format("%d", progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				inBright = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				inBright = false;
			}
		});
		BSeek.setProgress((int) (colorPicker.getBrightness() * 100));
		BSeek.update(colorPicker.getBrightnessColors());
		bValue.setText("" + String.format("%d", BSeek.getProgress()));

		UIManager.setPressAction(rhValue);
		UIManager.setPressAction(gsValue);
		UIManager.setPressAction(bbValue);
		UIManager.setPressAction(hValue);
		UIManager.setPressAction(sValue);
		UIManager.setPressAction(bValue);

		rhValue.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View clickedView)
			{
				// Tapping a value label opens a numeric entry dialog. Typing moves the slider
				// live, and the callback then applies the slider's final progress to the picker,
				// which is how OK commits and cancel restores.
				showEditText(context, Strings.get(R.string.red), RHSeek, new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						colorPicker.setRed(RHSeek.getProgress());
					}
				});
			}
		});

		gsValue.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View clickedView)
			{
				showEditText(context, Strings.get(R.string.green), GSSeek, new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						colorPicker.setGreen(GSSeek.getProgress());
					}
				});
			}
		});

		bbValue.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View clickedView)
			{
				showEditText(context, Strings.get(R.string.blue), BBSeek, new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						colorPicker.setBlue(BBSeek.getProgress());
					}
				});
			}
		});

		hValue.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View clickedView)
			{
				showEditText(context, Strings.get(R.string.hue), HSeek, new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						colorPicker.setHue(HSeek.getProgress() / 360f);
					}
				});
			}
		});

		sValue.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View clickedView)
			{
				showEditText(context, Strings.get(R.string.saturation), SSeek, new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						colorPicker.setSaturation(SSeek.getProgress() / 100f);
					}
				});
			}
		});

		bValue.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View clickedView)
			{
				showEditText(context, Strings.get(R.string.brightness), BSeek, new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						colorPicker.setBrightness(BSeek.getProgress() / 100f);
					}
				});
			}
		});

		// Binds the grid's click, long-press, drag, layout and scroll handlers and its adapter.
		populateSwatch(context, ui, swatchCollection, swatchAdapter, swatchBar, clickListener, floatable);

		addColor.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View clickedView)
			{
				// New colors go to the front of the palette, then the whole list is copied into
				// PainterLib and the grid is redrawn.
				ColorBook.colors.add(0, colorPicker.getColor());
				int[] ints = new int[ColorBook.colors.size()];
				for(int i = 0; i < ColorBook.colors.size(); i++)
					ints[i] = ColorBook.colors.get(i);
				PainterLib.setColorPalette(ints);
				swatchAdapter.notifyDataSetChanged();
			}
		});

		addColor.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View touchedView, MotionEvent event)
			{
				float x = event.getX();
				float y = event.getY();
				// A drag starts only once the finger leaves the button's bounds, carrying the
				// current color as local state. Returning false lets a plain tap still reach the
				// click listener.
				if(x < 0 || y < 0 || x > touchedView.getWidth() || y > touchedView.getHeight())
				{
					touchedView.setFocusable(false);
					touchedView.startDrag(ClipData.newPlainText("name", "color"), new View.DragShadowBuilder(touchedView), colorPicker.getColor(), 0);
					touchedView.setAlpha(0.1f);
				}
				return false;
			}
		});

		addColor.setOnDragListener(new View.OnDragListener()
		{
			@Override
			public boolean onDrag(View view, DragEvent event)
			{
				switch(event.getAction())
				{
				case DragEvent.ACTION_DRAG_ENTERED:
					if(dragColorView != null)
					{
						// The add button doubles as a delete target while a swatch is dragged.
						// Entering it removes the swatch at dragColorIndex and tints the button
						// red; exiting puts the same color back at that index, so the removal only
						// holds if the drag ends inside.
						ColorBook.colors.remove(dragColorIndex);
						swatchAdapter.notifyDataSetChanged();
						addColor.setColorFilter(context.getResources().getColor(R.color.holo_red));
					}
					return true;
				case DragEvent.ACTION_DRAG_EXITED:
					if(dragColorView != null)
					{
						ColorBook.colors.add(dragColorIndex, dragColor);
						swatchAdapter.notifyDataSetChanged();
						addColor.setColorFilter(ThemeManager.getIconColor());
					}
					return true;
				case DragEvent.ACTION_DRAG_STARTED:
					return true;
				// Restores full opacity after a drag started from this button, which faded it to
				// 0.1.
				case DragEvent.ACTION_DRAG_ENDED:
					addColor.setAlpha(1.0f);
					return true;
				}
				return false;
			}
		});

		floatSwatchListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				View frame = ui.getFloatView(swatchBar);
			}
		};

		floatWheelListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Keeps the floating wheel in step with PainterLib, updating it only when the
				// colors differ.
				View frame = ui.getFloatView(floatColorPicker);
				if(frame != null)
				{
					ColorPickerView wheel = (ColorPickerView) frame.findViewById(R.id.color_square);
					int color = PainterLib.getColor();
					if(wheel.getColor() != color)
						wheel.update(color);
				}
			}
		};

		if(colorPickerButton != null)
		{
			// The color button shows startColor as its previous color and tapping it runs the
			// close callback.
			colorPickerButton.setPreviousColor(startColor);
			colorPickerButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View clickedView)
				{
					if(clickListener != null)
						clickListener.onClick(clickedView);
				}
			});
		}
	}

	/**
	 * Attaches handlers to the grid. It is called again after a palette is loaded or built from an
	 * image; each call replaces the grid's listeners and adapter and adds one more layout
	 * listener.
	 */
	private static void populateSwatch(final Activity context, final SimpleUI ui, final GridView swatchCollection, final SwatchAdapter swatchAdapter,
			final View swatchBar, final View.OnClickListener clickListener, final boolean floatable)
	{

		swatchCollection.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
			{

				Object obj = swatchAdapter.getItem(position);
				// Padding cells return null from getItem, so tapping an empty cell does nothing.
				if(obj != null)
					colorPicker.update((Integer) obj);

			}
		});

		swatchCollection.setLongClickable(true);
		swatchCollection.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id)
			{
				Object obj = swatchAdapter.getItem(position);
				if(obj != null)
				{
					// Grid children only cover visible rows, so the adapter position is offset by
					// the first visible position to find the on-screen cell.
					View selectedView = swatchCollection.getChildAt(position - swatchCollection.getFirstVisiblePosition());
					dragColorView = selectedView;
					dragColorIndex = position;
					dragColor = (Integer) obj;

					// Remembers what is dragged and turns the add button into a delete target
					// until the drag ends.
					addColor.setImageResource(R.drawable.delete);
					addColor.setColorFilter(ThemeManager.getIconColor());

					selectedView.setFocusable(false);
					selectedView.startDrag(ClipData.newPlainText("name", "color"), new View.DragShadowBuilder(selectedView), obj, 0);
				}
				return true;
			}
		});

		swatchCollection.setOnDragListener(new View.OnDragListener()
		{
			@Override
			public boolean onDrag(View view, DragEvent event)
			{
				// Position under the drag point, or a negative value when the point is on no cell.
				int position = swatchCollection.pointToPosition((int) event.getX(), (int) event.getY());
				switch(event.getAction())
				{
				case DragEvent.ACTION_DROP:
					// Drops only act on a real color cell. With no swatch drag running, the drop
					// came from the add button and its color replaces the color in that cell.
					if(position >= 0 && position < ColorBook.colors.size())
					{
						if(dragColorView == null)
						{
							// A color dropped in from the add button
							if(position >= ColorBook.colors.size())
							{
								ColorBook.colors.add((Integer) event.getLocalState());
								int[] ints = new int[ColorBook.colors.size()];
								for(int i = 0; i < ColorBook.colors.size(); i++)
									ints[i] = ColorBook.colors.get(i);
								PainterLib.setColorPalette(ints);
								swatchAdapter.notifyDataSetChanged();
							}
							else
							{
								ColorBook.colors.remove(position);
								ColorBook.colors.add(position, (Integer) event.getLocalState());
								int[] ints = new int[ColorBook.colors.size()];
								for(int i = 0; i < ColorBook.colors.size(); i++)
									ints[i] = ColorBook.colors.get(i);
								PainterLib.setColorPalette(ints);
								swatchAdapter.notifyDataSetChanged();
							}
						}
					}
					return true;
				// Ends a swatch drag: the add button gets its icon and current-color tint back,
				// and the final order, including any deletion, is copied into PainterLib.
				case DragEvent.ACTION_DRAG_ENDED:
					if(dragColorView != null)
					{
						dragColorView = null;
						addColor.setImageResource(R.drawable.add_color);
						addColor.setColorFilter(colorPicker.getColor());
						int[] ints = new int[ColorBook.colors.size()];
						for(int i = 0; i < ColorBook.colors.size(); i++)
							ints[i] = ColorBook.colors.get(i);
						PainterLib.setColorPalette(ints);
					}
					return true;
				case DragEvent.ACTION_DRAG_STARTED:
					return true;
				case DragEvent.ACTION_DRAG_LOCATION:
					if(position >= 0 && position < ColorBook.colors.size())
					{
						if(dragColorView != null)
						{
							// Live reordering: the dragged color is taken out of its last index
							// and put in at the hovered cell, and dragColorIndex follows it. With
							// [A, B, C] and A dragged over index 2, the list becomes [B, C, A] and
							// dragColorIndex becomes 2.
							ColorBook.colors.remove(dragColorIndex);
							if(dragColorIndex > position)
								ColorBook.colors.add(position, dragColor);
							else
								ColorBook.colors.add(position, dragColor);
							dragColorIndex = position;
							swatchAdapter.notifyDataSetChanged();
						}
					}
					return true;
				}
				return false;
			}
		});

		swatchCollection.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// Runs once, after the first layout where the column count can be worked out. The
				// +1 allows one pixel per column: width 500 with column width 99 gives floor(500 /
				// 100) = 5 columns, each 100 pixels tall.
				if(swatchAdapter.getNumColumns() == 0)
				{
					final int numColumns = (int) Math
							.floor(swatchCollection.getWidth() / (swatchCollection.getColumnWidth() + 1f));
					if(numColumns > 0)
					{
						final int itemHeightFull = swatchCollection.getWidth() / numColumns;
						swatchAdapter.setNumColumns(numColumns);
						swatchAdapter.setItemHeight(itemHeightFull);

						// Sizes the grid to show exactly three rows, matching the adapter's three
						// rows of padding cells.
						int height = (itemHeightFull * 3) + (swatchCollection.getVerticalSpacing() * 3);
						ViewGroup.LayoutParams layoutParams = swatchCollection.getLayoutParams();
						layoutParams.height = height;
						swatchCollection.setLayoutParams(layoutParams);
					}
				}
			}
		});

		swatchCollection.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(final AbsListView view, int scrollState)
			{
				// When scrolling stops, snaps to the nearest row edge. If the first row's top is
				// -30 and its bottom 70, top is closer and the grid scrolls by -30; a distance of
				// 0 means it is already aligned.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					final View child = view.getChildAt(0);
					final int top = Math.abs(child.getTop());
					final int bottom = Math.abs(child.getBottom());

					int distance;
					if(top < bottom)
					{
						distance = -top;
					}
					else
					{
						distance = bottom;
					}
					if(distance == 0)
						return;

					smoothScrollDeferred(distance, (GridView) view);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}

			private void smoothScrollDeferred(final int scrollBy, final GridView gridView)
			{
				// Posted rather than run at once, so the smooth scroll starts after this
				// scroll-state callback has returned.
				new Handler().post(new Runnable()
				{
					@Override
					public void run()
					{
						gridView.smoothScrollBy(scrollBy, 140);
					}
				});
			}
		});

		swatchCollection.setAdapter(swatchAdapter);
		
		// Provisional three-row height from the requested column width, used until the layout
		// listener measures the real column count.
		int height = swatchCollection.getRequestedColumnWidth() * 3 + (swatchCollection.getVerticalSpacing() * 3);
		ViewGroup.LayoutParams layoutParams = swatchCollection.getLayoutParams();
		layoutParams.height = height;
		layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.color_wheel_size);
		swatchCollection.setLayoutParams(layoutParams);

	}

	private static class SwatchAdapter extends BaseAdapter
	{
		private final Context mContext;
		private int mItemHeight = 0;
		public List<Integer> colors;
		private int mNumColumns = 0;
		private AbsListView.LayoutParams mImageViewLayoutParams;

		public SwatchAdapter(Context context, List<Integer> colors)
		{
			super();
			mContext = context;
			this.colors = colors;
			mImageViewLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		}

		@Override
		public int getCount()
		{
			// Always at least three full rows: with 5 columns and 4 colors the count is 15, and
			// cells 4 to 14 are empty padding.
			return Math.max(colors.size(), mNumColumns * 3);
		}

		@Override
		public Object getItem(int position)
		{
			// Padding positions past the last color return null, which the click and long-press
			// handlers check for.
			if(position < colors.size())
				return colors.get(position);
			else
				return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public int getItemViewType(int position)
		{
			return 0;
		}

		@Override
		public int getViewTypeCount()
		{
			return 1;
		}

		@Override
		public boolean hasStableIds()
		{
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container)
		{
			View view = convertView;
			if(view == null)
			{
				// Each cell is a plain view whose background color is the swatch; recycled views
				// are reused as they are.
				view = new View(mContext);
			}

			// Cells get fresh layout params when their height no longer matches the measured item
			// height, so they stay square after setItemHeight.
			if(view.getLayoutParams() == null || view.getLayoutParams().height != mItemHeight)
			{
				view.setLayoutParams(mImageViewLayoutParams);
			}

			if(position < colors.size())
				view.setBackgroundColor(colors.get(position));
			else
			{
				// Empty padding cells get a faint black tint, stronger on dark themes so it stays
				// visible.
				if(ThemeManager.isDark())
					view.setBackgroundColor(Color.argb(80, 0, 0, 0));
				else
					view.setBackgroundColor(Color.argb(20, 0, 0, 0));
			}

			return view;
		}

		// Sets the item height. Useful for when we know the column width so the
		// height can be set to match.
		public void setItemHeight(int height)
		{
			// Skips a repeat call for the same height; otherwise rebuilds the square cell params
			// and asks the grid to redraw.
			if(height == mItemHeight)
			{
				return;
			}
			mItemHeight = height;
			mImageViewLayoutParams = new AbsListView.LayoutParams(mItemHeight, mItemHeight);
			notifyDataSetChanged();
		}

		public void setNumColumns(int numColumns)
		{
			mNumColumns = numColumns;
		}

		public int getNumColumns()
		{
			return mNumColumns;
		}

	}

	/**
	 * Numeric entry dialog bound to one slider. The callback is called after OK, cancel or back,
	 * and reads the slider's progress, so the caller applies whatever value the slider holds at
	 * that moment.
	 */
	private static void showEditText(Activity context, String name, final SeekBar seek, final View.OnClickListener listener)
	{
		final CustomDialog dialog = new CustomDialog(context);
		dialog.getWindow().setSoftInputMode(4);
		dialog.show();
		View view = context.getLayoutInflater().inflate(R.layout.rename, null);
		dialog.setView(view);
		TextView nameText = ((TextView) view.findViewById(R.id.name));
		nameText.setText(name);
		final EditText edit = (EditText) view.findViewById(R.id.edit_name);
		edit.setSelectAllOnFocus(true);
		edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		edit.setText("" + String.format("%d", seek.getProgress()));

		edit.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable editable)
			{
				// Text that does not parse, such as an empty field, keeps the current progress.
				// Values past the slider's maximum are clamped by the seek bar, so typing 300 for
				// red leaves 255.
				int value = seek.getProgress();
				try
				{
					value = Integer.valueOf(editable.toString());
				}
				catch(Exception e)
				{

				}
				seek.setProgress(value);
			}
		});
		// The keyboard's Done key acts like OK.
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
			{
				if(actionId == EditorInfo.IME_ACTION_DONE)
				{
					dialog.performPositiveClick();
					return true;
				}
				return false;
			}
		});

		// Progress from before any typing, restored by cancel and back so the picker returns to
		// its old value.
		final int initialProgress = seek.getProgress();

		dialog.setPositiveButton(Strings.get(R.string.ok), new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				listener.onClick(seek);
			}
		});
		dialog.setNegativeButton(Strings.get(R.string.cancel), new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				seek.setProgress(initialProgress);
				listener.onClick(seek);
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialogInterface)
			{
				seek.setProgress(initialProgress);
				listener.onClick(seek);
			}
		});
	}

	public static void updateFloatingSwatch()
	{
		if(floatSwatchListener != null)
			floatSwatchListener.onClick(null);
	}

	/**
	 * Lets code outside the panel resync the floating wheel with PainterLib's color; does nothing
	 * until setupView has run.
	 */
	public static void updateFloatingWheel()
	{
		if(floatWheelListener != null)
			floatWheelListener.onClick(null);
	}

	/**
	 * Returns a palette file name not yet used in the palettes folder. A trailing number after a
	 * space is stripped first, so "Palette 3" becomes "Palette"; then "Palette", "Palette 1",
	 * "Palette 2" and so on are tried until no matching .json file exists.
	 */
	public static String getNewPaletteName(String name)
	{
		String[] nameArray = name.split(" ");
		if(nameArray.length > 1)
		{
			try
			{
				// Check if last value is number
				int value = Integer.parseInt(nameArray[nameArray.length - 1]);
				int indexOfSpace = name.lastIndexOf(" ");
				name = name.substring(0, indexOfSpace);
			}
			catch(Exception e)
			{
				// Last value isn't a number
			}
		}
		// Trimming here means a name with only an inner space and no trailing number still becomes
		// a clean base name.
		name = name.trim();
		int count = 0;
		// Loops until a free name is found; count 0 tries the bare name with no number.
		do
		{
			String displayName = name;
			if(count > 0)
				displayName += " " + count;
			if(!FileManager.fileExists(FileManager.getColorPalettesPath(), displayName + ".json"))
				return displayName;
			count++;
		} while(true);
	}
}
