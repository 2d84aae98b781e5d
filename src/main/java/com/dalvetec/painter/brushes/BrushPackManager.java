/*
 * Builds and drives the brush-folder panel: a drag-sortable list of brush folders and, beside it,
 * the brushes of the one folder currently selected. The first call to show() creates the built-in
 * folders in a default order, merges in the order and hidden flags saved in folders.json, and
 * wires every button. All state is static and shared by the adapters, drag listeners and dialogs,
 * so show() must run before any other method, since it assigns the activity, views, listener and
 * folderAdapter they use. Folder order, visibility and names are written back by save(), while
 * brush membership is saved by each folder's own save(). Brush edits go through PainterLib and
 * renderer flags, and UI follow-up runs in an end-of-render listener posted back to the folder's
 * grid.
 */
package com.dalvetec.painter.brushes;

import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetec.infinitestudio.CustomDialog;
import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.HandlerTags;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.MenuOption;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.color.ColorUtils;
import com.dalvetec.infinitestudio.ui.CircleDrawable;
import com.dalvetec.infinitestudio.ui.SectionDrawable;
import com.dalvetec.infinitestudio.ui.ThemeManager;
import com.dalvetec.infinitestudio.ui.UIManager;
import com.dalvetec.infinitestudio.ui.dslv.DragSortController;
import com.dalvetec.infinitestudio.ui.dslv.DragSortListView;
import com.dalvetec.painter.PainterGraphicsRenderer;
import com.dalvetec.painter.PainterLib;
import com.dalvetec.painter.R;
import com.dalvetec.painter.activities.ActivityBrushes;
import com.dalvetec.painter.activities.ActivityMain;
import com.dalvetec.painter.brushes.brushfolders.Brush;
import com.dalvetec.painter.brushes.brushfolders.BrushFolder;
import com.dalvetec.painter.brushes.brushfolders.BrushFolderManager;
import com.dalvetec.painter.brushes.brushfolders.CalligraphyFolder;
import com.dalvetec.painter.brushes.brushfolders.ChalkFolder;
import com.dalvetec.painter.brushes.brushfolders.CharcoalFolder;
import com.dalvetec.painter.brushes.brushfolders.CreateNewFolder;
import com.dalvetec.painter.brushes.brushfolders.CustomBrushFolder;
import com.dalvetec.painter.brushes.brushfolders.DesignFolder;
import com.dalvetec.painter.brushes.brushfolders.DownloadFolder;
import com.dalvetec.painter.brushes.brushfolders.FavoritesFolder;
import com.dalvetec.painter.brushes.brushfolders.FillsFolder;
import com.dalvetec.painter.brushes.brushfolders.GlowFolder;
import com.dalvetec.painter.brushes.brushfolders.HarmonyFolder;
import com.dalvetec.painter.brushes.brushfolders.LegacyFolder;
import com.dalvetec.painter.brushes.brushfolders.MarkerFolder;
import com.dalvetec.painter.brushes.brushfolders.MiscellaneousFolder;
import com.dalvetec.painter.brushes.brushfolders.PaintbrushesFolder;
import com.dalvetec.painter.brushes.brushfolders.PencilsFolder;
import com.dalvetec.painter.brushes.brushfolders.PensFolder;
import com.dalvetec.painter.brushes.brushfolders.ScreentoneFolder;
import com.dalvetec.painter.brushes.brushfolders.SprayersFolder;
import com.dalvetec.painter.brushes.brushfolders.TexturesFolder;
import com.dalvetec.painter.brushes.brushfolders.UserCreatedFolder;
import com.dalvetec.painter.brushes.brushfolders.WatercolorFolder;
import com.dalvetec.painter.ui.SimpleUI;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BrushPackManager {

	/**
	 * Holds the list that refreshPresets inflates once and then reuses as its first child to show
	 * the selected folder's brushes.
	 */
	private static ViewGroup brushPresets;
	
	private static ImageView showFolders;
	private static ImageView brushPreview;
	private static TextView brushPreviewName;
	private static ImageView favorites;
	private static DragSortListView grid;
	private static ViewGroup brushes;
	private static Activity activity;
	private static SimpleUI ui;
	private static View emptyText;
	/**
	 * Click listener passed in by show(); it is handed to every brush card and to the selected
	 * folder's view, and the brush-settings button also forwards its click to it.
	 */
	private static View.OnClickListener listener;
	
	/**
	 * Folder whose brushes fill the preset list. show() starts it at the paintbrushes folder, then
	 * findSelectedFolder may move it to the folder holding the engine's current brush.
	 */
	private static BrushFolder selected;
	/**
	 * Folder that was highlighted the last time refreshPresets ran; comparing it with selected
	 * limits restyling to the two rows whose state actually changed.
	 */
	private static BrushFolder prevSelected;
	private static FavoritesFolder favoritesFolder;
	private static BrushFolder createNewFolder;
	private static BrushFolder calligraphyFolder;
	private static BrushFolder chalkFolder;
	private static BrushFolder charcoalFolder;
	private static BrushFolder dashedFolder;
	private static BrushFolder fillsFolder;
	private static BrushFolder glowFolder;
	private static BrushFolder harmonyFolder;
	private static BrushFolder markersFolder;
	private static BrushFolder miscellaneousFolder;
	private static BrushFolder paintbrushesFolder;
	private static BrushFolder pencilsFolder;
	private static BrushFolder pensFolder;
	private static BrushFolder screentoneFolder;
	private static BrushFolder sprayersFolder;
	private static BrushFolder texturesFolder;
	private static BrushFolder watercolorFolder;
	private static BrushFolder createdFolder;
	private static BrushFolder downloadedFolder;
	private static BrushFolder legacyFolder;
	/**
	 * Display order of the folder list. The same instance backs BrushFolderAdapter, so
	 * drag-and-drop edits through the adapter change it directly, and save() writes it in this
	 * order.
	 */
	private static List<BrushFolder> folders = new ArrayList<BrushFolder>();
	private static BrushFolderAdapter folderAdapter;
	
	/**
	 * Keys used by toJSON and load in folders.json.
	 */
	private static final String JSON_FOLDERS = "folders";
	private static final String JSON_NAME = "name";
	private static final String JSON_ID = "id";
	private static final String JSON_HIDDEN = "hidden";
	private static final String JSON_VERSION = "version";
	
	/**
	 * Adapter over one folder's brushes; brushes that must not appear get an empty placeholder
	 * View rather than being removed from the list.
	 */
	public static class BrushAdapter extends ArrayAdapter<Brush>{

		public BrushFolder folder;
		
		public BrushAdapter(Context context, BrushFolder folder) {
			super(context, R.layout.brush_card, folder.getBrushes());
			this.folder = folder;
		}
		
		/**
		 * Positions past the end of folder.brushes get a blank view instead of an exception.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if(position >= folder.brushes.size()) return new View(activity);
			Brush item = folder.brushes.get(position);
			// In the downloaded and user-created folders, a brush that any other folder also holds
			// is hidden here, so those folders only list brushes not filed anywhere else.
			if((folder instanceof DownloadFolder) || (folder instanceof UserCreatedFolder)){
				for(BrushFolder f : folders) if(f != folder) if(f.has(item)) return new View(activity);
			}
			if(item.hidden) return new View(activity);
			// Only brushes that pass every check above reach the card layout; convertView is
			// reused when the list offers one.
			if(convertView == null) convertView = activity.getLayoutInflater().inflate(R.layout.brush_card, null);
			item.refreshView(convertView, listener);
			return convertView;
		}
		
	}
	
	/**
	 * Adapter for the folder list. Each row is tagged with its folder so that
	 * findViewWithTag(folder) can find that row again for restyling.
	 */
	private static class BrushFolderAdapter extends ArrayAdapter<BrushFolder>{

		private List<BrushFolder> folders;
		
		public BrushFolderAdapter(Context context, List<BrushFolder> folders) {
			super(context, R.layout.brush_folder_item, folders);
			this.folders = folders;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			BrushFolder item = folders.get(position);
			// Hidden folders render as a bare ImageView, which takes no visible space in the list.
			if(item.hidden) return new ImageView(activity);
			// A recycled placeholder from a hidden folder must not be reused for a visible folder,
			// so it is thrown away and a real row is inflated.
			if(convertView instanceof ImageView) convertView = null;
			if(convertView == null) convertView = activity.getLayoutInflater().inflate(R.layout.brush_folder_item, parent, false);
			// The third argument tells the folder whether to draw itself as the selected one.
			item.refreshView(getContext(), convertView, selected == item);
			convertView.setTag(item);
			return convertView;
		}
		
		public int getCount() {
			return folders.size();
		}
		
	}
	
	/**
	 * Moves a dragged folder from index from to index to and saves the new order. Out-of-range
	 * indexes are ignored, and save errors are only printed, so the on-screen order can then
	 * differ from the file.
	 */
	private static DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		public void drop(int from, int to) {
			if(from >= folders.size() || to >= folders.size()) return;
			BrushFolder item = folderAdapter.getItem(from);
			// Removing and then inserting through the adapter edits the shared folders list and
			// refreshes the view in one place.
			folderAdapter.remove(item);
			folderAdapter.insert(item, to);
			try {
				save();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * A remove gesture opens the delete confirmation rather than removing the folder at once.
	 */
	private static DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		public void remove(int which) {
			BrushFolder folder = folders.get(which);
			deleteFolder(activity, folder);
		}
	};
	
	/**
	 * When another folder also holds the brush, it is only taken out of the selected folder and
	 * its files are kept, with no prompt. When this is the brush's only folder, a confirmation
	 * deletes it together with its files.
	 */
	public static void showDeleteBrushPrompt(final Brush brush){
		if(!isLastBrush(brush)){
			selected.deleteBrush(brush);
			selected.save();
			return;
		}
		final CustomDialog dialog = new CustomDialog(activity);
		dialog.show();
		dialog.setMessage(Strings.get(R.string.prompt_delete_brush));
		dialog.setPositiveButton(Strings.get(R.string.yes), new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				selected.deleteBrush(brush);
				selected.save();
				String name = brush.getName();
				// Delete created brush files
				FileManager.delete(FileManager.getCreatedBrushesPath(), "preview_" + name);
				FileManager.delete(FileManager.getCreatedBrushesPath(), name + ".json");
				// Delete custom brush files
				FileManager.delete(FileManager.getCustomBrushesPath(), name + ".json");
				FileManager.delete(FileManager.getCustomBrushesPath(), "preview_" + name);
				if(FileManager.fileExists(FileManager.getDownloadBrushesPath(), name + ".prbr")) {
					FileManager.delete(FileManager.getDownloadBrushesPath(), name + ".prbr");
					FileManager.delete(FileManager.getBrushHeadsPath(), name);
					FileManager.delete(FileManager.getBrushTexturesPath(), name);
				}
				brushes.setVisibility(View.VISIBLE);
				// prompt=true animates the folder highlight if the selected folder changed.
				refreshPresets(false, true);
				folderAdapter.notifyDataSetChanged();
			}
		});
		dialog.setNegativeButton(Strings.get(R.string.no), new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Refreshing on "no" redraws the list, for example after a swipe gesture moved a
				// card.
				refreshPresets(false, false);
			}
		});
	}

	/**
	 * Copies a brush under a fresh name and inserts the copy into the selected folder at the
	 * original's index, or at 0 if the original is not in that folder. For example, an original at
	 * index 3 gets its copy added at index 3. The folder work waits for the render started by
	 * INVALIDATE, because the copy's preview is saved during that render.
	 */
	public static void duplicateBrush(final Brush brush){
		final BrushFolder folder = selected;
		int tmp = folder.brushes.indexOf(brush);
		if(tmp < 0) tmp = 0;
		final int finalIndex = tmp;
		final String newName = getNewBrushName("Custom");
		int id = brush.getId();
		String name = brush.getName();
		// The source brush is loaded first so that createBrush and saveBrush store its settings
		// under newName; the engine then switches to the copy, which keeps the original's display
		// name.
		PainterLib.setBrushType(id, name);
		PainterLib.createBrush(newName);
		PainterLib.saveBrush();
		PainterLib.setBrushType(0, newName);
		PainterLib.setCurrentBrushDisplayName(brush.getDisplayName());
		PainterGraphicsRenderer.saveBrushPreview = true;
		PainterGraphicsRenderer.endRenderListener = new View.OnClickListener() {
			public void onClick(View v) {
				// The render-end callback may not run on the UI thread, so the list change is
				// posted to the folder's grid.
				folder.grid.post(new Runnable() {
					public void run() {
						Brush b = new Brush(folder, 0, newName);
						folder.addBrush(finalIndex, b);
						folder.save();
						folder.refresh();
					}
				});
			}
		};
		Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
	}
	
	/**
	 * Takes a brush out of the selected folder. Any folder that lists it among its defaults has it
	 * unhidden, so the brush shows up again in its built-in folder.
	 */
	public static void removeBrush(Brush brush){
		selected.deleteBrush(brush);
		selected.save();
		refreshPresets(false, false);
		for(BrushFolder f : folders) if(f.hasDefaultBrush(brush)){
			f.unhide(brush);
			f.save();
		}
		folderAdapter.notifyDataSetChanged();
	}
	
	/**
	 * After confirmation, restores the current brush: its custom copy and preview are deleted, a
	 * downloaded .prbr package is fetched again if one exists, and for the two type codes tested
	 * below the created-brush JSON is copied back over the custom copy. The brush is then reloaded
	 * and its preview redrawn after the next render.
	 */
	public static void showResetSelectedBrushPrompt(){
		final CustomDialog dialog = new CustomDialog(activity);
		dialog.show();
		dialog.setMessage(Strings.get(R.string.prompt_reset_brush));
		dialog.setPositiveButton(Strings.get(R.string.yes), new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				int type = PainterLib.getBrushType();
				// Delete Preview
				FileManager.delete(FileManager.getCustomBrushesPath(), "preview_" + PainterLib.getBrushCustomName());
				// Delete Copy
				FileManager.delete(FileManager.getCustomBrushesPath(), PainterLib.getBrushCustomName() + ".json");
				// Simply download to restore
				if(FileManager.fileExists(FileManager.getDownloadBrushesPath(), PainterLib.getBrushCustomName() + ".prbr")) {
					ActivityBrushes.download(PainterLib.getBrushCustomName() + ".prbr");
				}
				// Restore from the Created Brushes folder
				if(type == 0 || type == 9999) {
					String fileName = PainterLib.getBrushCustomName() + ".json";
					if(FileManager.fileExists(FileManager.getCreatedBrushesPath(),
							PainterLib.getBrushCustomName() + ".json")) {
						try {
							FileManager.copy(FileManager.getCreatedBrushesPath(), fileName, 
									FileManager.getCustomBrushesPath(), fileName);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				PainterLib.loadBrush();
				PainterGraphicsRenderer.saveBrushPreview = true;
				// The folder is captured now, because selected may change before the render
				// finishes.
				final BrushFolder folder = selected;
				PainterGraphicsRenderer.endRenderListener = new View.OnClickListener() {
					public void onClick(View v) {
						folder.grid.post(new Runnable() {
							public void run() {
								folder.refresh();
								refreshPresets(false, false);
								updatePreview();
							}
						});
					}
				};
				Main.handler.sendEmptyMessage(HandlerTags.UPDATE);
			}
		});
		dialog.setNegativeButton(Strings.get(R.string.no), new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Only offered when the current brush has a non-empty display name. Choosing "yes" sets the
	 * renderer's zipBrush flag and posts INVALIDATE, so the sharing work happens on that render
	 * pass.
	 */
	public static void shareSelectedBrush(){
		if(PainterLib.getCurrentBrushDisplayName().length() > 0){
			final CustomDialog dialog = new CustomDialog(activity);
			dialog.show();
			dialog.setMessage(Strings.get(R.string.prompt_share_brush));
			dialog.setPositiveButton(Strings.get(R.string.yes), new View.OnClickListener() {
				public void onClick(View v) {
					PainterGraphicsRenderer.zipBrush = true;
					Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
				}
			});
			dialog.setNegativeButton(Strings.get(R.string.no), new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
		}
	}
	
	/**
	 * Renames the engine's current brush from a dialog whose text starts fully selected. The
	 * keyboard's Done action triggers the OK button.
	 */
	public static void renameSelectedBrush(){
		final CustomDialog dialog = new CustomDialog(activity);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
		View view = activity.getLayoutInflater().inflate(R.layout.rename, null);
		final EditText edit = (EditText)view.findViewById(R.id.edit_name);
		edit.setText(PainterLib.getCurrentBrushDisplayName());
		edit.selectAll();
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				 if (actionId == EditorInfo.IME_ACTION_DONE) {
					 dialog.performPositiveClick();
					 return true;
				 }
				 return false;
			}
		});
		dialog.setView(view);
		dialog.setPositiveButton(Strings.get(R.string.ok), new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// The trimmed name is saved with the brush, and every folder refreshes its cached
				// display name because the same brush can appear in several folders.
				String name = edit.getText().toString().trim();
				PainterLib.setCurrentBrushDisplayName(name);
				PainterLib.saveBrush();
				for(BrushFolder f : folders) f.refreshSelectedDisplayName();
				refreshPresets(false, false);
				updatePreview();
			}
		});
		dialog.setNegativeButton(Strings.get(R.string.cancel), new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Asks FileManager for a file name that is free in the created brushes folder, then strips
	 * ".json". String.replace removes every ".json" in the name, not just the one at the end.
	 */
	public static String getNewBrushName(String baseName){
		String name = FileManager.getNewFileName(FileManager.getCreatedBrushesPath(), baseName, ".json");
		name = name.replace(".json", "");
		return name;
	}
	
	/**
	 * Same as getNewBrushName, but checked against the custom brush folders path.
	 */
	public static String getNewBrushFolderName(String baseName){
		String name = FileManager.getNewFileName(FileManager.getCustomBrushFoldersPath(), baseName, ".json");
		name = name.replace(".json", "");
		return name;
	}
	
	/**
	 * Reloads the user-created folder from disk and refreshes both lists. It does nothing until
	 * show() has built the folders.
	 */
	public static void refreshCreatedFolder(){
		if(createdFolder != null){
			createdFolder.load();
			refreshPresets(false, false);
			folderAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Same as refreshCreatedFolder, for the downloaded folder.
	 */
	public static void refreshDownloadedFolder(){
		if(downloadedFolder != null){
			downloadedFolder.load();
			refreshPresets(false, false);
			folderAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Counts the folders that hold the brush. For example, a brush in Favorites and Pencils counts
	 * 2 and returns false; a brush in no folder counts 0 and returns true.
	 */
	public static boolean isLastBrush(Brush brush){
		int count = 0;
		for(BrushFolder folder : folders) if(folder.has(brush)) count++;
		return count <= 1;
	}
	
	/**
	 * Entry point that binds the panel to views under parent and stores activity, listener and ui
	 * in the static fields. The folder objects and the folder list view are only built on the
	 * first call, or again when the brushes container has no children.
	 */
	public static void show(final Activity activity, View parent, View.OnClickListener onClickListener, SimpleUI ui) {
		BrushPackManager.ui = ui;
		BrushPackManager.activity = activity;
		listener = onClickListener;
		
		favorites = (ImageView)parent.findViewById(R.id.brush_favorite);
		favorites.setColorFilter(ThemeManager.getIconColor());
		UIManager.setPressAction(favorites);
		favorites.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The favorites button toggles the selected folder's current brush in and out of
				// Favorites. With no selected brush nothing is toggled, but the view is still
				// refreshed and Favorites saved.
				Brush selectedBrush = selected.getSelectedBrush();
				if(selectedBrush != null) {
					if(favoritesFolder.has(selectedBrush)) {
						favoritesFolder.remove(selectedBrush);
					} else {
						favoritesFolder.add(selectedBrush);
					}
				}
				refreshPresets(false, true);
				updateFavoritesIcon(favorites);
				favoritesFolder.save();
			}
		});
		
		ImageView brushSettings = (ImageView)parent.findViewById(R.id.brush_settings);
		brushSettings.setColorFilter(ThemeManager.getIconColor());
		UIManager.setPressAction(brushSettings);
		brushSettings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Posts the request for brush settings, then passes the click to the caller's
				// listener.
				Main.handler.sendEmptyMessage(ActivityMain.SHOW_BRUSH_SETTINGS);
				listener.onClick(v);
			}
		});

		emptyText = parent.findViewById(R.id.empty_text);
		
		ViewGroup selectedCard = (ViewGroup)parent.findViewById(R.id.selected_brush_card);
		selectedCard.setBackground(new SectionDrawable());
		brushPreview = (ImageView)selectedCard.findViewById(R.id.brush_preview);
		brushPreviewName = (TextView)selectedCard.findViewById(R.id.brush_name);
		
		showFolders = (ImageView)parent.findViewById(R.id.show_brush_folders);
		showFolders.setColorFilter(ThemeManager.getIconColor());
		UIManager.setPressAction(showFolders);
		// Unhides every folder and saves. The following refreshPresets finds no hidden folder and
		// hides this button again.
		showFolders.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				for(BrushFolder folder : folders){
					folder.hidden = false;
				}
				folderAdapter.notifyDataSetChanged();
				try {save();} catch (JSONException e) {e.printStackTrace();} 
				catch (IOException e) {e.printStackTrace();}
				refreshPresets(false, false);
			}
		});
		
		final ImageView options = (ImageView)selectedCard.findViewById(R.id.brush_options);
		options.setColorFilter(ThemeManager.getIconColor());
		UIManager.setPressAction(options);
		options.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showBrushOptions(v);
			}
		});
		
		// The drag handle on the selected-brush card acts as a second way to open the brush
		// options.
		View icon = selectedCard.findViewById(R.id.drag_handle);
		UIManager.setPressAction(icon);
		icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				options.callOnClick();
			}
		});

		final ImageView brushAdd = (ImageView)parent.findViewById(R.id.brush_add);
		brushAdd.setColorFilter(ThemeManager.getIconColor());
		UIManager.setPressAction(brushAdd);
		// Drop-down with two choices: open the brush creator dialog, or start ActivityBrushes to
		// browse community brushes.
		brushAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				List<MenuOption> options = new ArrayList<>();
				final CustomDialog dialog = new CustomDialog(activity);
				options.add(new MenuOption(Strings.get(R.string.brush), 0, R.drawable.create_brush) {
					@Override
					public void onClicked() {
						BrushPackManager.ui.showBrushCreatorDialog(activity, v, null);
						dialog.dismiss();
					}
				});
				options.add(new MenuOption(Strings.get(R.string.community), 1, R.drawable.uploads) {
					@Override
					public void onClicked() {
						dialog.dismiss();
						Intent toMain = new Intent(activity, ActivityBrushes.class);
						activity.startActivity(toMain);
					}
				});
				dialog.showDropDown(activity, v, options);
			}
		});
		
		Animation transition = AnimationUtils.loadAnimation(activity, R.anim.from_left);
		transition.setInterpolator(new DecelerateInterpolator(2f));
		transition.setDuration(600);
		brushAdd.startAnimation(transition);
		
		brushes = (ViewGroup)parent.findViewById(R.id.brushes2);
		
		// Rebuilding when the container is empty covers a fresh layout that still has an old,
		// non-empty folder list.
		if(folders.isEmpty() || brushes.getChildCount() == 0){
			favoritesFolder = new FavoritesFolder(activity);
			createNewFolder = new CreateNewFolder(activity);
			calligraphyFolder = new CalligraphyFolder(activity);
			chalkFolder = new ChalkFolder(activity);
			charcoalFolder = new CharcoalFolder(activity);
			dashedFolder = new DesignFolder(activity);
			fillsFolder = new FillsFolder(activity);
			glowFolder = new GlowFolder(activity);
			markersFolder = new MarkerFolder(activity);
			miscellaneousFolder = new MiscellaneousFolder(activity);
			paintbrushesFolder = new PaintbrushesFolder(activity);
			pencilsFolder = new PencilsFolder(activity);
			pensFolder = new PensFolder(activity);
			screentoneFolder = new ScreentoneFolder(activity);
			sprayersFolder = new SprayersFolder(activity);
			texturesFolder = new TexturesFolder(activity);
			watercolorFolder = new WatercolorFolder(activity);
			harmonyFolder = new HarmonyFolder(activity);
			
			createdFolder = new UserCreatedFolder(activity);
			downloadedFolder = new DownloadFolder(activity);
			legacyFolder = new LegacyFolder(activity);

			// Default order, used when folders.json is missing or unreadable; load() then reorders
			// it to match the saved file.
			folders.clear();
			folders.add(createNewFolder);
			folders.add(favoritesFolder);
			folders.add(createdFolder);
			folders.add(downloadedFolder);
			folders.add(pencilsFolder);
			folders.add(pensFolder);
			folders.add(calligraphyFolder);
			folders.add(markersFolder);
			folders.add(paintbrushesFolder);
			folders.add(watercolorFolder);
			folders.add(sprayersFolder);
			folders.add(chalkFolder);
			folders.add(charcoalFolder);
			folders.add(dashedFolder);
			folders.add(fillsFolder);
			folders.add(glowFolder);
			folders.add(miscellaneousFolder);
			folders.add(screentoneFolder);
			folders.add(texturesFolder);
			folders.add(harmonyFolder);
			folders.add(legacyFolder);
			
			// Read errors are only printed, which leaves the default order and every folder
			// visible.
			try {
				load();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			selected = paintbrushesFolder;
			
			// init runs after load so that it also covers any custom folders created by load().
			for(BrushFolder folder : folders) folder.init();

			View v = activity.getLayoutInflater().inflate(R.layout.fragment_list, null);
			setupFoldersGrid(v);
			brushes.addView(v);
		}
		// Invalidating forces every folder row to be rebuilt against the current views, since show
		// can run again with new layouts.
		folderAdapter.notifyDataSetInvalidated();
		favoritesFolder.refresh();
		
		brushPresets = (ViewGroup)parent.findViewById(R.id.brush_presets);
		brushPresets.setVisibility(View.VISIBLE);
		brushAdd.setVisibility(View.VISIBLE);

		// prevSelected is set before findSelectedFolder so that, if the engine's brush lives in
		// another folder, refreshPresets sees the change and restyles both rows.
		prevSelected = selected;
		findSelectedFolder();
		refreshPresets(false, false);
		updateFavoritesIcon(favorites);
		// findViewWithTag returns null when the row is not laid out, and updateBrushFolderView
		// then does nothing.
		View tmp = grid.findViewWithTag(selected);
		updateBrushFolderView(tmp, false, false);
		updatePreview();
	}
	
	/**
	 * Points the renderer at the preview image and posts INVALIDATE so the preview is drawn on the
	 * next render. Returns early until show() has bound the view.
	 */
	public static void updatePreview(){
		if(brushPreview == null) return;
		PainterGraphicsRenderer.updateBrushPreviewFixed = brushPreview;
		Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
		brushPreviewName.setText(
				PainterLib.getBrushDisplayName(PainterLib.getBrushType(), PainterLib.getBrushCustomName()));
		// Colour brushes show their own colours; all others are tinted with the theme icon colour
		// like the rest of the UI.
		if(PainterLib.isColorBrush(PainterLib.getBrushType(), PainterLib.getBrushCustomName())){
			brushPreview.setColorFilter(null);
		}else{
			brushPreview.setColorFilter(ThemeManager.getIconColor());
		}
		updateFavoritesIcon(favorites);
	}
	
	/**
	 * The icon gets a fixed ARGB tint while the selected folder's current brush is in Favorites,
	 * and the theme icon colour otherwise.
	 */
	private static void updateFavoritesIcon(ImageView favorites2) {
		Brush selectedBrush = selected.getSelectedBrush();
		if(selectedBrush != null && favoritesFolder.has(selectedBrush)) {
			favorites2.setColorFilter(0xFFFF5177);
		} else {
			favorites2.setColorFilter(ThemeManager.getIconColor());
		}
	}

	/**
	 * Builds a probe Brush from the engine's current type and name. The current folder is kept
	 * when it holds that brush; otherwise the first holder in list order is chosen. If none holds
	 * it, the folder stays the same and set() is still called.
	 */
	private static void findSelectedFolder(){
		Brush brush = new Brush(null, PainterLib.getBrushType(), PainterLib.getBrushCustomName());
		if(selected.has(brush)){
			selected.set(brush);
			return;
		}
		for(BrushFolder f : folders) if(f.has(brush)){
			selected = f;
			selected.set(brush);
			return;
		}
		selected.set(brush);
	}
	
	/**
	 * Builds a compact view of the selected folder's brushes. The list is sized for up to seven
	 * rows: each row is card height plus two margins, and four margins are added for padding. For
	 * example, with card 60 and margin 4, a row is 68; 3 brushes give 204 + 16 = 220, and 10
	 * brushes are capped at 476 + 16 = 492.
	 */
	public static View getQuickView(Activity activity){
		View v = BrushPackManager.activity.getLayoutInflater().inflate(R.layout.brushes_quick, null);
		View grid = v.findViewById(R.id.grid);
		int height = (int)activity.getResources().getDimension(R.dimen.brush_card_height);
		int margin = (int)activity.getResources().getDimension(R.dimen.padding_small);
		height += margin*2;
		// The count includes hidden brushes, since it uses the whole brushes list.
		int brushesHeight = selected.brushes.size() * height;
		int maxHeight = height * 7;
		int finalHeight = (brushesHeight <= maxHeight) ? brushesHeight : maxHeight;
		finalHeight += margin*4;
		ViewGroup.LayoutParams lp = grid.getLayoutParams();
		lp.height = finalHeight;
		grid.setLayoutParams(lp);
		selected.refreshView(v, null, false);
		return v;
	}
	
	/**
	 * Re-syncs with the engine's current brush before returning, so the folder may differ from the
	 * one last shown.
	 */
	public static BrushFolder getSelectedFolder(){
		findSelectedFolder();
		return selected;
	}
	
	/**
	 * Redraws the selected folder's brushes and the chrome that depends on them. prompt animates
	 * the folder highlight when the selection changed. click also pushes the folder's selected
	 * brush into PainterLib. Returns early before a folder exists.
	 */
	private static void refreshPresets(boolean click, boolean prompt){
		if(selected == null) return;
		selected.refresh();

		View v = null;
		// The list view is inflated once and reused, so repeated refreshes do not stack views.
		if(brushPresets.getChildCount() > 0){
			v = brushPresets.getChildAt(0);
		}else{
			v = activity.getLayoutInflater().inflate(R.layout.fragment_list, null);
			brushPresets.addView(v);
		}
		selected.refreshView(v, listener, true);
		
		if(favoritesFolder.hidden){
			favorites.setVisibility(View.GONE);
		}else{
			favorites.setVisibility(View.VISIBLE);
		}
		// An empty folder swaps the preset list for the empty-state text.
		if(selected.getBrushes().isEmpty()){
			emptyText.setVisibility(View.VISIBLE);
			brushPresets.setVisibility(View.GONE);
		}else{
			emptyText.setVisibility(View.GONE);
			brushPresets.setVisibility(View.VISIBLE);
		}
		
		// This must run before prevSelected is overwritten, or the old row would keep its
		// highlight.
		if(prevSelected != selected){
			View tmp = grid.findViewWithTag(prevSelected);
			updateBrushFolderView(tmp, false, prompt);
			updateBrushFolderView(grid.findViewWithTag(selected), true, prompt);
		}
		prevSelected = selected;
		
		if(click){
			Brush selectedBrush = selected.getSelectedBrush();
			if(selectedBrush != null){
				PainterLib.setBrushType(selectedBrush.getId(), selectedBrush.getName());
			}
		}
		
		// The "show folders" button is visible only while at least one folder is hidden.
		boolean hiddenFolder = false;
		for(BrushFolder f : folders) if(f.hidden) hiddenFolder = true;
		if(hiddenFolder) showFolders.setVisibility(View.VISIBLE);
		else showFolders.setVisibility(View.GONE);
	}

	/**
	 * Creates the adapter over the shared folders list and attaches the drag-sort controller as
	 * both float-view manager and touch listener, so drags start from the row handle.
	 */
	private static void setupFoldersGrid(View v){
		folderAdapter = new BrushFolderAdapter(activity, folders);
		grid = (DragSortListView)v.findViewById(R.id.grid);
		grid.setAdapter(folderAdapter);
		DragSortController controller = buildController(grid);
		grid.setFloatViewManager(controller);
		grid.setOnTouchListener(controller);
		grid.setDragEnabled(true);
		grid.setRemoveListener(onRemove);
		grid.setDropListener(onDrop);
		controller.setClickListener(new DragSortController.ClickListener() {
			public void onClick(int which) {
				if(which < 0) return;
				if(which >= folders.size()) return;
				// Tapping the selected folder opens its menu. which is an adapter index, so the
				// first visible position is subtracted to get the child view: for example, index 5
				// with first visible 3 is child 2.
				if(folders.get(which) == selected){
					showFolderOptions(grid.getChildAt(which - grid.getFirstVisiblePosition()));
				}else if(folders.get(which) instanceof CreateNewFolder){
					createNewFolder(activity);
				}else{
					selected = folders.get(which);
					refreshPresets(false, true);
				}
			}
		});
		folderAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Menu for the selected folder. Rename and Hide are always offered, Delete only for custom
	 * folders, and Restore only when the folder reports that it can restore.
	 */
	private static void showFolderOptions(View v){
		List<MenuOption> summary = new ArrayList<>();
		final CustomDialog dialog = new CustomDialog(activity);
		summary.add(new MenuOption(Strings.get(R.string.rename), 1, R.drawable.rename) {
			@Override
			public void onClicked() {
				dialog.dismiss();
				renameFolder(activity, selected);
			}
		});
		summary.add(new MenuOption(Strings.get(R.string.hide), 2, R.drawable.visibility_off) {
			@Override
			public void onClicked() {
				dialog.dismiss();
				hideFolder(activity, selected);
			}
		});
		if(selected.isCustom()){
			summary.add(new MenuOption(Strings.get(R.string.delete), 2, R.drawable.delete) {
				@Override
				public void onClicked() {
					dialog.dismiss();
					deleteFolder(activity, selected);
				}
			});
		}
		if(selected.canRestore()){
			summary.add(new MenuOption(Strings.get(R.string.restore), 2, R.drawable.restore) {
				@Override
				public void onClicked() {
					dialog.dismiss();
					restoreFolder(activity, selected);
				}
			});
		}
		dialog.showDropDown(activity, v, summary);
	}

	/**
	 * Menu for the engine's current brush, tied to the selected folder. Rename, Duplicate, Share
	 * and Reset are always offered; the rest depends on the brush type and the folder.
	 */
	private static void showBrushOptions(View v){
		List<MenuOption> summary = new ArrayList<>();
		final Brush brush = new Brush(selected, PainterLib.getBrushType(), PainterLib.getBrushCustomName());
		final CustomDialog dialog = new CustomDialog(activity);
		summary.add(new MenuOption(Strings.get(R.string.rename), 1, R.drawable.rename) {
			@Override
			public void onClicked() {
				dialog.dismiss();
				renameSelectedBrush();
			}
		});
		summary.add(new MenuOption(Strings.get(R.string.duplicate), 2, R.drawable.duplicate) {
			@Override
			public void onClicked() {
				dialog.dismiss();
				duplicateBrush(brush);
			}
		});
		summary.add(new MenuOption(Strings.get(R.string.share), 2, R.drawable.share) {
			@Override
			public void onClicked() {
				dialog.dismiss();
				shareSelectedBrush();
			}
		});
		summary.add(new MenuOption(Strings.get(R.string.reset), 2, R.drawable.reset) {
			@Override
			public void onClicked() {
				dialog.dismiss();
				showResetSelectedBrushPrompt();
			}
		});
		// For custom brush types, Remove is offered only when the brush is not one of this
		// folder's defaults and the folder is neither the downloaded nor the created one. Delete
		// is always offered.
		if(PainterLib.getBrushType() == PainterBrushTypes.CUSTOM_BRUSH || PainterLib.getBrushType() == PainterBrushTypes.OLD_CUSTOM_BRUSH) {
			if (!selected.hasDefaultBrush(brush) &&
					(selected != downloadedFolder && selected != createdFolder)){
				summary.add(new MenuOption(Strings.get(R.string.remove), 2, R.drawable.cancel) {
					@Override
					public void onClicked() {
						dialog.dismiss();
						removeBrush(brush);
					}
				});
			}
			summary.add(new MenuOption(Strings.get(R.string.delete), 2, R.drawable.delete) {
				@Override
				public void onClicked() {
					dialog.dismiss();
					showDeleteBrushPrompt(brush);
				}
			});
		}else {
			// For built-in types, Hide and Remove only apply when the folder holds the brush, and
			// a folder's default brushes can be hidden but not removed.
			if(selected.has(brush)){
				summary.add(new MenuOption(Strings.get(R.string.hide), 2, R.drawable.visibility_off) {
					@Override
					public void onClicked() {
						dialog.dismiss();
						selected.hide(brush);
						selected.save();
						refreshPresets(false, false);
					}
				});
				if (!selected.hasDefaultBrush(brush)){
					summary.add(new MenuOption(Strings.get(R.string.remove), 2, R.drawable.cancel) {
						@Override
						public void onClicked() {
							dialog.dismiss();
							removeBrush(brush);
						}
					});
				}
			}
		}
		dialog.showDropDown(activity, v, summary);
	}

	/**
	 * Drags start from the row's drag handle; sorting is on and swipe-to-remove is off.
	 */
	private static DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setSortEnabled(true);
		controller.setRemoveEnabled(false);
		controller.setDragInitMode(2);
		controller.setDragListener(new DragSortController.DragListener() {
			// The dragged row is restyled to the plain colours so the floating copy does not carry
			// the highlight.
			public void onDragStart(int which) {
				// Update start view of drag
				updateBrushFolderView(grid.findViewWithTag(folders.get(which)), false, false);
			}
			public void onDragOut(int which) {
			}
			public void onDragEnd() {
			}
		});
		return controller;
	}
	
	/**
	 * Styles a folder row as highlighted (reverse true) or plain. With animate, a 400 ms animation
	 * blends the icon tint and the circle backgrounds. The value runs from 0 to 1, or from 1 to 0
	 * when reverse is set, so at the end a plain row shows an icon-coloured icon on a foreground
	 * circle and a highlighted row shows the reverse. The text colour is only set on the
	 * non-animated path.
	 */
	private static void updateBrushFolderView(View folder, final boolean reverse, boolean animate) {
		if(folder == null) return;
		final View icons = folder.findViewById(R.id.folder_items);
		final ImageView image = (ImageView)folder.findViewById(R.id.brush_folder_icon);
		final TextView customImage = (TextView)folder.findViewById(R.id.brush_folder_custom_icon);
		TextView text = (TextView)folder.findViewById(R.id.brush_folder_text);
		if(folder == null || icons == null || image == null || text == null) return;
	    final int foregroundColor = ThemeManager.getForegroundColor();
	    final int iconColor = ThemeManager.getIconColor();
	    // As read here, primeTextColor equals iconColor and primeTextColor2 equals
	    // foregroundColor.
	    final int primeTextColor = ThemeManager.getIconColor();
	    final int primeTextColor2 = ThemeManager.getForegroundColor();
		if(animate){
			final CircleDrawable circle1 = new CircleDrawable(foregroundColor);
			final CircleDrawable circle2 = new CircleDrawable(foregroundColor);
			image.setBackground(circle1);
			customImage.setBackground(circle2);
			ValueAnimator anim = ValueAnimator.ofObject(new FloatEvaluator(), 0, 1);
			anim.setDuration(400);
			anim.setInterpolator(new DecelerateInterpolator(2f));
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		        public void onAnimationUpdate(ValueAnimator animation) {
		        	float value = (Float)animation.getAnimatedValue();
		        	if(reverse){
		        		value = 1 - value;
		        	}
		        	image.setColorFilter(ColorUtils.interpolate(foregroundColor, iconColor, value));
		        	customImage.setTextColor(ColorUtils.interpolate(foregroundColor, iconColor, value));
		        	circle1.setColor(ColorUtils.interpolate(iconColor, foregroundColor, value));
		        	circle2.setColor(ColorUtils.interpolate(iconColor, foregroundColor, value));
		        }
		    });
			anim.start();
		}else{
			if(reverse){
				image.setBackground(new CircleDrawable(foregroundColor));
				customImage.setBackground(new CircleDrawable(foregroundColor));
				icons.setBackgroundColor(foregroundColor);
				image.setColorFilter(primeTextColor2);
				customImage.setTextColor(primeTextColor2);
				text.setTextColor(primeTextColor);
			}else{
				image.setBackground(null);
				customImage.setBackground(null);
				icons.setBackgroundColor(foregroundColor);
				image.setColorFilter(primeTextColor);
				customImage.setTextColor(primeTextColor2);
				text.setTextColor(primeTextColor);
			}
		}
	}
	
	/**
	 * Creates a custom folder from a typed title. The file name is made unique in the custom
	 * folders path, while displayName keeps the title as typed. The folder is saved, inserted at
	 * the top of the list, selected, and the list order is saved.
	 */
	private static void createNewFolder(final Activity hostActivity){
		final CustomDialog dialog = new CustomDialog(hostActivity);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
		View view = hostActivity.getLayoutInflater().inflate(R.layout.rename, null);
		final EditText edit = (EditText)view.findViewById(R.id.edit_name);
		edit.setText(Strings.get(R.string.folder));
		edit.selectAll();
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				 if (actionId == EditorInfo.IME_ACTION_DONE) {
					 dialog.performPositiveClick();
					 return true;
				 }
				 return false;
			}
		});
		dialog.setView(view);
		dialog.setPositiveButton(Strings.get(R.string.ok), new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				String title = edit.getText().toString().trim();
				CustomBrushFolder folder = new CustomBrushFolder(hostActivity);
				// init runs after name is set and before displayName, so the typed title is what
				// remains displayed.
				folder.name = getNewBrushFolderName(title);
				folder.init();
				folder.displayName = title;
				folder.save();
				folders.add(0, folder);
				folderAdapter.notifyDataSetChanged();
				selected = folder;
				refreshPresets(false, true);
				try {save();} catch (JSONException e) {e.printStackTrace();} 
				catch (IOException e) {e.printStackTrace();}
			}
		});
		dialog.setNegativeButton(Strings.get(R.string.cancel), new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Renames a folder from a dialog seeded with its display name, then saves the list, because
	 * folders.json stores each folder's name field.
	 */
	private static void renameFolder(final Activity hostActivity, final BrushFolder folder){
		final CustomDialog dialog = new CustomDialog(hostActivity);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
		View view = hostActivity.getLayoutInflater().inflate(R.layout.rename, null);
		final EditText edit = (EditText)view.findViewById(R.id.edit_name);
		edit.setText(folder.displayName);
		edit.selectAll();
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				 if (actionId == EditorInfo.IME_ACTION_DONE) {
					 dialog.performPositiveClick();
					 return true;
				 }
				 return false;
			}
		});
		dialog.setView(view);
		dialog.setPositiveButton(Strings.get(R.string.ok), new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				String title = edit.getText().toString().trim();
				folder.rename(title);
				folderAdapter.notifyDataSetChanged();
				try {save();} catch (JSONException e) {e.printStackTrace();} 
				catch (IOException e) {e.printStackTrace();}
			}
		});
		dialog.setNegativeButton(Strings.get(R.string.cancel), new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Marks the folder hidden so its adapter row becomes a placeholder, saves, and refreshes so
	 * the "show folders" button appears.
	 */
	private static void hideFolder(Activity hostActivity, final BrushFolder folder){
		folder.hidden = true;
		folderAdapter.notifyDataSetChanged();
		try {save();} catch (JSONException e) {e.printStackTrace();} 
		catch (IOException e) {e.printStackTrace();}
		refreshPresets(false, false);
	}
	
	/**
	 * Deletes a folder after confirmation. index is the selected folder's position before removal.
	 * If the deleted folder was selected, the folder now at that index is selected, or the
	 * previous one when the last folder was deleted: for example, with 5 folders, deleting the
	 * selected one at index 4 leaves size 4 and selects index 3.
	 */
	private static void deleteFolder(Activity hostActivity, final BrushFolder folder){
		final CustomDialog dialog = new CustomDialog(hostActivity);
		dialog.show();
		dialog.setMessage("Delete brush folder?");
		dialog.setPositiveButton(Strings.get(R.string.yes), new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				int index = folders.indexOf(selected);
				folder.delete();
				folders.remove(folder);
				if(selected == folder){
					selected = folder;
					if(index >= folders.size()) index--;
					if(index >= 0 && index < folders.size()) {
						selected = folders.get(index);
						folderAdapter.notifyDataSetChanged();
						refreshPresets(false, false);
					}
				}
				folderAdapter.notifyDataSetChanged();
				try {save();} catch (JSONException e) {e.printStackTrace();}
				catch (IOException e) {e.printStackTrace();}
			}
		});
		dialog.setNegativeButton(Strings.get(R.string.no), new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Notifying on "no" restores a row that a drag gesture may have pulled aside.
				folderAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Restores the folder's contents, saves them, and redraws both the folder and the preset list.
	 */
	private static void restoreFolder(Activity hostActivity, final BrushFolder folder){
		folder.restore();
		folder.save();
		folder.refresh();
		refreshPresets(false, false);
	}
	
	private static boolean canRestore(){
		for(BrushFolder f : folders){
			if(f.hidden) return true;
			if(f.canRestore()) return true;
		}
		return false;
	}
	
	/**
	 * The version key marks the file format, since load ignores any file without it.
	 */
	private static JSONObject toJSON() throws JSONException {
		JSONObject settings = new JSONObject();
		settings.put(JSON_VERSION, 1);
		settings.put(JSON_FOLDERS, getFoldersJSON());
		return settings;
	}
	
	/**
	 * One entry per folder, in display order, with name, id and hidden flag; load matches entries
	 * to folders by id.
	 */
	private static JSONArray getFoldersJSON() throws JSONException {
		JSONArray array = new JSONArray();
		for(BrushFolder folder : folders){
			JSONObject obj = new JSONObject();
			obj.put(JSON_NAME, folder.name);
			obj.put(JSON_ID, folder.getId());
			obj.put(JSON_HIDDEN, folder.hidden);
			array.put(obj);
		}
		return array;
	}
	
	/**
	 * Reorders folders to match folders.json. A missing file leaves the list unchanged, whether it
	 * shows up as a null stream or as FileNotFoundException. Saved entries are turned into folders
	 * through BrushFolderManager, and entries it cannot resolve are dropped. Each folder already
	 * in memory then replaces the saved entry with the same id at that position and takes its
	 * hidden flag; folders absent from the file are appended in their current order.
	 */
	public static void load() throws IOException, JSONException {
		BufferedReader reader = null;
		try {
			FileInputStream fis = FileManager.getFile(FileManager.getBrushFoldersPath(), "folders.json");
			if(fis == null) return;
			reader = new BufferedReader(new InputStreamReader(fis));
			StringBuilder builder = new StringBuilder();
			String line;
			while((line = reader.readLine()) != null) builder.append(line);
			// The top level must be a JSON object; any other value fails the cast.
			Object object = new JSONTokener(builder.toString()).nextValue();
			JSONObject obj = (JSONObject)object;
			if(obj.has(JSON_VERSION)){
				JSONArray obj2 = obj.getJSONArray(JSON_FOLDERS);
				List<BrushFolder> tmpFolders = new ArrayList<BrushFolder>();
				for(int i = 0; i < obj2.length(); i++) {
					JSONObject obj3 = obj2.getJSONObject(i);
					String name = obj3.getString(JSON_NAME);
					int id = obj3.getInt(JSON_ID);
					boolean hide = false;
					if(obj3.has("hidden")) hide = obj3.getBoolean("hidden");
					BrushFolder folder = BrushFolderManager.getFolder(activity, name, id);
					if(folder != null){
						folder.hidden = hide;
						tmpFolders.add(folder);
					}
				}
				List<BrushFolder> toAdd = new ArrayList<BrushFolder>();
				for(BrushFolder folder : folders){
					int index = -1;
					// Only the first saved entry with a matching id is replaced by the in-memory
					// instance, because of the break.
					for(int i = 0; i < tmpFolders.size(); i++){
						BrushFolder tmp = tmpFolders.get(i);
						if(folder.getId() == tmp.getId()){
							index = i;
							break;
						}
					}
					// For example, with saved [Pens, CustomA] and the default list in memory, the
					// in-memory Pens goes to index 0, CustomA from BrushFolderManager stays at 1,
					// and every other default folder follows in default order.
					if(index > -1){
						folder.hidden = tmpFolders.remove(index).hidden;
						tmpFolders.add(index, folder);
					}else{
						toAdd.add(folder);
					}
				}
				for(BrushFolder folder : toAdd){
					tmpFolders.add(folder);
				}
				folders.clear();
				for(BrushFolder f : tmpFolders) folders.add(f);
			}
		} catch(FileNotFoundException e){

		} finally {
			if(reader != null) reader.close();
		}
	}
	
	/**
	 * Overwrites folders.json with the whole current list. Closing the writer in finally also
	 * flushes it; if opening the stream fails, the error reaches the caller.
	 */
	private static void save() throws JSONException, IOException{
		JSONObject obj = toJSON();
		Writer writer = null;
		try {
			FileOutputStream fos = FileManager.getFileOutputStream(FileManager.getBrushFoldersPath(), "folders.json");
			writer = new OutputStreamWriter(fos);
			writer.write(obj.toString());
		} finally {
			if(writer != null) writer.close();
		}
	}

}
