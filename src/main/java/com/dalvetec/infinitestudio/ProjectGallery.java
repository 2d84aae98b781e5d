/*
 * Shows the user's saved projects and project folders as a grid inside a host container, together
 * with a pull-down slideshow, a floating button, an enlarged preview card, a multi-select edit
 * mode, and drag gestures that reorder or group tiles. show() builds or reuses the tagged root
 * view and wires every listener. It then calls loadOrder(), which merges project directories, zip
 * files and the saved projects.json order into galleryObjects, and refresh(), which copies either
 * that list or the open folder's children into the adapter's shared list. Reordering, grouping,
 * renaming and deleting change galleryObjects or a folder's projects and are written back to
 * projects.json through saveOrder(). Subclasses build projects and handle opening, sharing and
 * new-project options through the abstract methods.
 */
package com.dalvetec.infinitestudio;

import static com.dalvetec.infinitestudio.utils.UsefulMethods.dist;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.dalvetec.infinitestudio.activities.ActivityOnlineGallery;
import com.dalvetec.infinitestudio.color.Colors;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.interpolators.AccelInterpolator;
import com.dalvetec.infinitestudio.interpolators.BoomerangInterpolator;
import com.dalvetec.infinitestudio.interpolators.Interpolator;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.ui.FloatingButtonDrawable;
import com.dalvetec.infinitestudio.ui.RevealFrameLayout;
import com.dalvetec.infinitestudio.ui.SlideshowView;
import com.dalvetec.infinitestudio.ui.SupportAnimator;
import com.dalvetec.infinitestudio.ui.ThemeManager;
import com.dalvetec.infinitestudio.ui.TouchView;
import com.dalvetec.infinitestudio.ui.TypefaceTextView;
import com.dalvetec.infinitestudio.ui.UIManager;
import com.dalvetec.infinitestudio.ui.ViewAnimationUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Instances keep their state between calls to show(): the layout manager, the column count and the
 * starting flag carry over, so showing the gallery again reuses the earlier grid setup.
 */
public abstract class ProjectGallery {
	
	/**
	 * Set on every show(). container is also what back(), finish() and isShowing() search for the
	 * tagged root.
	 */
	protected Activity activity;
	protected ViewGroup container;
	
	/**
	 * Tag on the inflated gallery root. show() looks for it to avoid adding a second copy, and
	 * back(), finish() and isShowing() use it to find the root or to test whether it is attached.
	 */
	protected static final String TAG_GALLERY = "TAG_GALLERY";
	
	private TouchView touchView;
	
	private Resources res;
	
	/**
	 * Theme colors read in show(): darkMutedColor paints the root background and mutedColor the
	 * card backgrounds in both bindViewHolder implementations.
	 */
	private int vibrantColor;
    private int darkMutedColor;
    private int mutedColor;
    
    private RecyclerView grid;
    private GridLayoutManager layoutManager;
    /**
     * Last column count computed from the grid width. 0 means not yet measured or narrower than
     * one thumbnail, and in both cases the layout manager falls back to 2 spans.
     */
    private int columns = 0;
    private ImageView newProject;
    private View progress;
    
    /**
     * Pixel spacing subtracted from each column width when resizeGridAdapter sizes the tiles.
     */
    private int mImageThumbSpacing;
    
    /**
     * Top-level ordered model that is persisted to projects.json. Folders keep their children in
     * their own projects list, so only the first level lives here.
     */
    private List<GalleryObject> galleryObjects = new ArrayList<>();
    /**
     * The list the adapter displays. The same instance is handed to gridAdapter, so refresh()
     * clears and refills it instead of replacing it, and the adapter always sees the current
     * contents.
     */
    private List<GalleryObject> list = new ArrayList<>();;
    private GridAdapter2 gridAdapter = new GridAdapter2(list);
    
    /**
     * Preview state: the project shown in the enlarged card, the grid tile it grew from (hidden
     * while the card is up) and the card view itself. hide() animates back to oldPreviewThumb and
     * then clears the thumb and project.
     */
    private ViewGroup previewContainer;
    protected GalleryObject previewProject;
    protected View oldPreviewThumb;
    protected View preview;
    private View smokeScreen;
    /**
     * Running sum of vertical scroll deltas reported by the grid's scroll listener.
     */
    private float gridScrollY;
    private View editOptions;
    
    private TextView title;

    /**
     * Non-null while an OpenProjectTask is running. Project.open() starts nothing while it is set,
     * and onPostExecute clears it.
     */
    private Object openTask;
    
	private SlideshowView slideshow;
	
	private FloatingButtonDrawable fab;
	
	private TextView emptyText;
	
	/**
	 * Read once by show(), which then resets it to false, so a request for the splash slideshow
	 * applies to a single showing.
	 */
	public static boolean showSplash = false;
	public static OnClickListener listener = null;
	public static OnLongClickListener longListener = null;
	
	/**
	 * True until the first global layout after the first show(). While it is true, the slideshow
	 * show/hide decision waits for that layout pass.
	 */
	private boolean starting = true;
	
	/**
	 * Tile currently transformed under a drag, and its child index in the grid. prevChildIndex is
	 * -1 when nothing has been hovered since the drag started.
	 */
	private View prevChild;
	private int prevChildIndex = -1;

	/**
	 * Interpolators that shape how far a hovered neighbour tile shifts and shrinks during a drag.
	 */
	private Interpolator boomer;
	private Interpolator accel;

	/**
	 * When inFolder is true, the grid shows selectedFolder.projects instead of galleryObjects, and
	 * drag, edit and delete operations act on that folder's list.
	 */
	private boolean inFolder = false;
	private ProjectFolder selectedFolder;
	private ImageView editGroup;

	/**
	 * Edit (multi-select) mode flag and its selection. edit() clears the selection on every call,
	 * and every selection query treats the selection as empty while edit is false.
	 */
	private boolean edit = false;
	private List<GalleryObject> selectedProjects = new ArrayList<GalleryObject>();

	/**
	 * Decides, at drop time, whether a drag reorders or groups tiles. The touch listener and
	 * ACTION_DRAG_STARTED set it, and ACTION_DRAG_LOCATION sets it once the pointer leaves the
	 * dragged tile.
	 */
	private boolean reorder = false;

	/**
	 * Modifier key state pushed in by setModifierKeys. A tile click with either key held enters
	 * edit mode with that item selected.
	 */
	private boolean shiftPressed;

	private boolean ctrlPressed;
	
	/**
	 * Keys of projects.json: the root holds a "projects" array. A project entry is {"project":
	 * name}; a folder entry is {"name": folderName, "project-folder": [project entries]}.
	 */
	public static final String JSON_PROJECTS = "projects";
	public static final String JSON_PROJECT = "project";
	public static final String JSON_PROJECT_FOLDER = "project-folder";
	public static final String JSON_NAME = "name";
	
	/**
	 * Both interpolators are created once and reused for every drag-hover frame.
	 */
	public ProjectGallery(){
		boomer = new BoomerangInterpolator();
		accel = new AccelInterpolator(4);
	}
	
	/**
	 * Builds or reuses the gallery UI inside container and fills it with projects. With a null
	 * activity it returns right after clearing the preview fields, and no views are touched. A
	 * non-null point only decides whether a circular reveal plays, and that reveal is centered on
	 * the screen, not on point. Listeners are attached on every call, replacing those from the
	 * previous showing.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void show(final Activity activity, Point point, ViewGroup container) {
		this.activity = activity;
		this.openTask = null;
        this.previewProject = null;
        this.oldPreviewThumb = null;
        
        if(this.activity == null){
            return;
        }
		
		this.container = container;
		
		this.res = this.activity.getResources();
		
		// Reuses an already attached gallery root, so calling show() twice does not stack two
		// copies in the container.
		View root = this.container.findViewWithTag(TAG_GALLERY);
		if(root == null){
			root = this.activity.getLayoutInflater().inflate(R.layout.activity_projects, null);
			root.setTag(TAG_GALLERY);
			this.container.addView(root);
		}
		
		darkMutedColor = ThemeManager.getBackgroundColor();
		mutedColor = ThemeManager.getForegroundColor();
		vibrantColor = Color.WHITE;
		
		mImageThumbSpacing = this.res.getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
		
		touchView = (TouchView) this.container.findViewById(R.id.touch_view);

		progress = this.activity.findViewById(R.id.progress);
		
		View root2 = this.container.findViewById(R.id.root);
		root2.setBackgroundColor(darkMutedColor);
		//disable touch events
		root2.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

        previewContainer = (ViewGroup) this.container.findViewById(R.id.preview_container);
        smokeScreen = this.container.findViewById(R.id.smoke_screen);
        // Tapping the dimmed area behind a preview card closes the card with its shrink animation.
        smokeScreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ProjectGallery.this.hide(true, null);
			}
		});
		
		title = (TextView) this.container.findViewById(R.id.title);
		
		final View topBar = this.container.findViewById(R.id.top_bar);
		final View bottomBar = this.container.findViewById(R.id.bottom_bar);
		final View splashOverlay = this.container.findViewById(R.id.splash_overlay);

		grid = (RecyclerView) this.container.findViewById(R.id.grid);
        grid.setHasFixedSize(true);
		
        // Creates a layout manager only when none exists, so a column count found by an earlier
        // resizeGridAdapter survives another show(). Before any measurement it uses 2 columns.
        if(layoutManager == null || grid.getLayoutManager() == null){
        	int columns = this.columns > 0 ? this.columns : 2;
			layoutManager = new GridLayoutManager(this.activity, columns);
			grid.setLayoutManager(layoutManager);
        }
		
		// Negative offset equal to the FAB margin minus the button offset. onPullDown scales it to
		// push the button down as the slideshow is pulled.
		final float fab_bottom = -(res.getDimension(R.dimen.fab_margin) - res.getDimension(R.dimen.fab_button_offset));

		slideshow = (SlideshowView) this.container.findViewById(R.id.slideshow_view_1);
		slideshow.setSlideshowListener(new SlideshowView.SlideshowListener() {
			
			// percent is how far the slideshow is pulled down, from 0 to 1. The top bar fades by 1
			// - 2 * percent, so it is half transparent at 0.25 and gone from 0.5 on.
			public void onPullDown(float percent) {
				float alpha, y;
				
				alpha = (1.0f - 2.0f * percent);
				if(alpha < 0)
					alpha = 0;
				
				if(alpha > 1)
					alpha = 1;
				
				topBar.setAlpha(alpha);
				if(alpha == 0)
					topBar.setVisibility(View.GONE);
				else{
					topBar.setVisibility(View.VISIBLE);
				}
				
				// Bottom bar and splash overlay alpha is 4 * percent - 2.25, clamped to 0..1. It
				// is 0 up to percent 0.5625 and fully opaque from 0.8125, so they appear only near
				// the end of the pull.
				alpha = 0.75f + (percent - 0.75f) * 4f;
				if(alpha < 0)
					alpha = 0;
				
				//cap at 1
				if(alpha > 1)
					alpha = 1;
				
				bottomBar.setAlpha(alpha);
				if(alpha == 0)
					bottomBar.setVisibility(View.GONE);
				else{
					bottomBar.setVisibility(View.VISIBLE);
				}
				
				splashOverlay.setAlpha(alpha);
				if(alpha == 0)
					splashOverlay.setVisibility(View.GONE);
				else{
					splashOverlay.setVisibility(View.VISIBLE);
				}
				
				//fab
				int fabBG = ThemeManager.getFABButtonColor();
				int fabIcon = ThemeManager.getFABIconColor();
				
				//offest it a bit bottom
				alpha = Math.abs(percent - 0.5f) * 2;
				alpha = (float) Math.pow(alpha, 0.2f);
				y = fab_bottom * alpha;
				// Past the midpoint the button turns dark with a white uploads icon and moves
				// down. Before it, the button shows the add icon in theme colors at its normal
				// position, and the empty-grid text may show again.
				if(percent > 0.5f){	
					fabBG = Colors.DARK;
					fabIcon = Colors.WHITE;
					
					if(newProject.getVisibility() == View.GONE)
						newProject.setVisibility(View.VISIBLE);
                    newProject.setImageResource(R.drawable.uploads);

					int[] pos = new int[2];
					newProject.getLocationOnScreen(pos);
					newProject.setTranslationY(y);
					
					emptyText.setVisibility(View.GONE);
				}
				else{
					newProject.setImageResource(R.drawable.add_small);

					newProject.setTranslationY(0);
					
					emptyText.setVisibility(gridAdapter.isEmpty() ? View.VISIBLE : View.GONE);
				}
				
				newProject.setScaleX(alpha);
				newProject.setScaleY(alpha);
				newProject.setColorFilter(fabIcon);
				fab.setColor(fabBG);
			}
			
			// When a pull ends, the bars snap to their final state. A showing slideshow keeps only
			// the bottom bar, and the grid keeps only the top bar.
			public void onStop() {
				if(slideshow.isShowing()){
					topBar.setAlpha(0);
					bottomBar.setAlpha(1);
					
					topBar.setVisibility(View.GONE);
					bottomBar.setVisibility(View.VISIBLE);
				}
				else{
					topBar.setAlpha(1);
					bottomBar.setAlpha(0);
					bottomBar.setVisibility(View.GONE);
					
					topBar.setVisibility(View.VISIBLE);
				}
			}
			
			public void onStart() {}
		});

		// On the first show the slideshow show/hide decision waits for a global layout pass. The
		// listener stays registered, but after it first runs, starting is false and each later
		// pass only resets the two flags.
		if(starting){
			slideshow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				public void onGlobalLayout() {
					if(starting){
						if(showSplash)
							slideshow.show();
						else{
							slideshow.hide();
						}
					}
					showSplash = false;
					starting = false;
				}
			});
		}
		else{
			if(showSplash){
				slideshow.show();
			}
			else{
				slideshow.hide();
			}
			showSplash = false;
		}
		// Asks the slideshow's parent not to intercept its touch events, so the slideshow's own
		// touch handling gets them.
		slideshow.getParent().requestDisallowInterceptTouchEvent(true);
		slideshow.setNameView((TextView)this.container.findViewById(R.id.artist_text));
		
		bottomBar.setVisibility(View.GONE);
		topBar.setVisibility(View.VISIBLE);
		
		// A new FAB drawable is created on each show(). onPullDown reads fab and newProject only
		// when it runs, which is after these fields are assigned below.
		fab = new FloatingButtonDrawable();

		newProject = (ImageView) this.container.findViewById(R.id.new_project);
		newProject.setBackgroundDrawable(fab);
		// When the slideshow is showing, the button opens the online gallery activity; otherwise
		// it brings the slideshow down.
		newProject.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(slideshow.isShowing()){
                    Intent intent = new Intent(ProjectGallery.this.activity, ActivityOnlineGallery.class);
                    ProjectGallery.this.activity.startActivity(intent);
				}
				else{
					slideshow.show();
				}
			}
		});
		
		editOptions = this.container.findViewById(R.id.projects_edit_options);
		
		ImageView editAccept = (ImageView) this.container.findViewById(R.id.projects_edit_accept);
		UIManager.setPressAction(editAccept);
		// Accept leaves edit mode, which also clears the selection.
		editAccept.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				edit(false);
				gridAdapter.notifyDataSetChanged();
			}
		});
		
		ImageView editDelete = (ImageView) this.container.findViewById(R.id.projects_edit_delete);
		UIManager.setPressAction(editDelete);
		// Delete asks for confirmation, then calls each selected object's own delete(), which
		// removes its files and its list entry and refreshes the grid.
		editDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final CustomDialog cd = new CustomDialog(activity);
				cd.show();
				cd.setMessage(Strings.get(R.string.prompt_delete_projects));
				cd.setPositiveButton(Strings.get(R.string.yes), new OnClickListener() {
					public void onClick(View v) {
						if(inFolder){
							for(GalleryObject go : selectedProjects){
								selectedFolder.projects.remove(go);
								go.delete();
							}
						}
						else{
							for(GalleryObject go : selectedProjects){
								go.delete();
							}
						}
						edit(false);
						gridAdapter.notifyDataSetChanged();
					}
				});
				
				cd.setNegativeButton(Strings.get(R.string.no), new OnClickListener() {
					public void onClick(View v) {}
				});
			}
		});
		
		editGroup = (ImageView) this.container.findViewById(R.id.projects_edit_group);
		UIManager.setPressAction(editGroup);
		// Grouping has three cases. At top level with a folder among the selection, the others
		// merge into the first selected folder. At top level with no folder selected, a name
		// prompt creates a new folder. Inside a folder, the selection moves back out to the top
		// level.
		editGroup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!inFolder){
					ProjectFolder folder = null;
					for(GalleryObject go : selectedProjects){
						if(go instanceof ProjectFolder){
							folder = (ProjectFolder) go;
							break;
						}
					}
					
					if(folder != null){
						ProjectFolder pf = folder;
						// Alias of galleryObjects, not a copy, so removals here change the
						// persisted order.
						List<GalleryObject> list = galleryObjects;
						for(GalleryObject go : selectedProjects){
							if(pf == go){
								continue;
							}
							
							list.remove(go);
							
							// A selected folder is flattened: its children move into the target
							// and the folder itself is dropped, so folders stay one level deep.
							if(go instanceof Project){
								pf.projects.add(go);
							}
							else{
								ProjectFolder in = (ProjectFolder) go;
								for(GalleryObject go2 : in.projects){
									pf.projects.add(go2);
								}
							}
						}
						try {
							saveOrder();
						} catch (JSONException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						
						edit(false);
						refresh();
					}
					else{
						final CustomDialog d = new CustomDialog(activity);
						d.show();
						
						LayoutInflater inflater = activity.getLayoutInflater();
						View view = inflater.inflate(R.layout.rename, null);
						// Suggests the first free name built from the default project name as the
						// new folder name.
						String name = getNewProjectName(false);
						final EditText edit = (EditText) view.findViewById(R.id.edit_name);
						edit.setText(name);
						edit.selectAll();
						
						d.setView(view);
						
						d.setPositiveButton(Strings.get(R.string.ok), new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								d.dismiss();
								List<GalleryObject> list = galleryObjects;
								String s = edit.getText().toString().trim();
								
								ProjectFolder folder = new ProjectFolder();
								folder.name = s;
								
								// The folder goes where the earliest selected item was. With items
								// selected at 3 and 5, it is inserted at 3, and removing the items
								// then leaves it at 3. An index of -1 for an item not in the list
								// is clamped to 0.
								int min = list.size();
								for(GalleryObject go : selectedProjects){
									min = Math.min(min, list.indexOf(go));
								}
								
								if(min < 0)
									min = 0;
								list.add(min, folder);
								
								for(GalleryObject go : selectedProjects){
									list.remove(go);
									if(go instanceof Project){
										folder.projects.add(go);
									}
									else{
										ProjectFolder pf = (ProjectFolder) go;
										for(GalleryObject go2 : pf.projects){
											folder.projects.add(go2);
										}
									}
								}
								
								try {
									saveOrder();
								} catch (JSONException e1) {
									e1.printStackTrace();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								
								edit(false);
								refresh();
							}
						});
						d.setNegativeButton(Strings.get(R.string.cancel), new OnClickListener() {
							@Override
							public void onClick(View v) {
								d.dismiss();
							}
						});

						// The keyboard's Done action confirms the dialog the same way as tapping
						// OK.
						edit.setOnEditorActionListener(new OnEditorActionListener() {
							@Override
							public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
								if (actionId == EditorInfo.IME_ACTION_DONE) {
									d.performPositiveClick();
									return true;
								}
								return false;
							}
						});
					}
				}
				else{
					List<GalleryObject> list = selectedFolder.projects;
					
					// Each moved item is inserted at the folder's old index, so items land just
					// before the folder in reverse selection order.
					int pos = galleryObjects.indexOf(selectedFolder);
					
					for(GalleryObject go : selectedProjects){
						list.remove(go);
						if(go instanceof Project){
							galleryObjects.add(pos, go);
						}
						else{
							ProjectFolder pf = (ProjectFolder) go;
							for(GalleryObject go2 : pf.projects){
								galleryObjects.add(pos, go2);
							}
						}
					}
					
					// Leaves the folder before saving, and hideFolder's refresh redraws the
					// top-level grid with the moved items.
					edit(false);
					hideFolder();
					
					try {
						saveOrder();
					} catch (JSONException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		});

		grid.setBackgroundColor(ThemeManager.getBackgroundColor());
		// Accumulates vertical scroll deltas into gridScrollY.
		grid.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				gridScrollY += dy;
			}
		});
		//on rearrange
		grid.setOnDragListener(new View.OnDragListener() {
			@Override
			public boolean onDrag(final View v, DragEvent event) {
				// Drags act on the open folder's children or on the top-level list, matching what
				// the grid shows.
				List<GalleryObject> list = galleryObjects;
				if(inFolder)
					list = selectedFolder.projects;
				
				// The local state is the dragged tile view passed to startDrag by the touch
				// listener. Drags without one are refused.
				View localState = (View) event.getLocalState();
				if(localState == null){
					return false;
				}
				
				Object object = event.getLocalState();

				final View view = (View) object;
				
				int w = view.getWidth();
				// Horizontal position within one column. With 300-px tiles, an x of 750 gives 150,
				// the middle of the third column's tile.
				float x = event.getX() % w;
				int index = grid.indexOfChild(view);

				switch(event.getAction()){
				// Hides the source tile, pauses the slideshow and forgets any tile hovered in a
				// previous drag.
				case DragEvent.ACTION_DRAG_STARTED:
					slideshow.pause();
					view.setVisibility(View.INVISIBLE);
					reorder = true;
					
					prevChild = null;
					prevChildIndex = -1;
					break;
				case DragEvent.ACTION_DROP:
					int position = ((LinearLayoutManager) grid.getLayoutManager()).getPosition(view);
					// convert the child index into an adapter position
					prevChildIndex = prevChildIndex - index + position;
					GalleryObject dragged = list.get(position);
					
					if(reorder){
						int target = prevChildIndex;
						if(target >= 0 && target < list.size()){
							// Dropping a tile onto itself changes nothing.
							if(position == target)
								return true;
							
							GalleryObject dropTarget = list.get(target);
							// Once the dragged item is removed from an earlier index, later items
							// move left by one. Dragging position 2 onto target 5 inserts at 4,
							// which now holds the target.
							if(target > position)
								target--;
							
							// The left and right edge zones of a tile are 35% wide at top level,
							// so the middle 30% groups. In a folder the zones are 50%, leaving no
							// grouping zone because folders do not nest.
							float percent = x / w;
							float ratio = inFolder ? 0.5f : 0.35f;
							if(percent < ratio){
								//insert before the target
								list.add(target, list.remove(position));
								gridAdapter.notifyDataSetChanged();
							}
							else if(percent > (1 - ratio)){
								//insert after the target
								list.add(target + 1, list.remove(position));
								gridAdapter.notifyDataSetChanged();
							}
							else if(dragged instanceof Project){
								//dropped onto the target: group them
								if(dropTarget instanceof Project){
									list.remove(dragged);
									int folderIndex = list.indexOf(dropTarget);
									list.remove(dropTarget);
									ProjectFolder folder = new ProjectFolder();
									folder.projects.add(dropTarget);
									folder.projects.add(dragged);
									list.add(folderIndex, folder);
									gridAdapter.notifyDataSetChanged();
								}
								else{
									list.remove(dragged);
									((ProjectFolder) dropTarget).projects.add(dragged);
									gridAdapter.notifyDataSetChanged();
								}
							}
							else if(dropTarget instanceof Project){
								list.remove(dragged);
								int folderIndex = list.indexOf(dropTarget);
								list.remove(dropTarget);
								ProjectFolder folder = new ProjectFolder();
								folder.projects.add(dropTarget);
								for(GalleryObject go : ((ProjectFolder) dragged).projects){
									folder.projects.add(go);
								}
								list.add(folderIndex, folder);
								gridAdapter.notifyDataSetChanged();
							}
							else{
								list.remove(dragged);
								ProjectFolder folder = (ProjectFolder) dropTarget;
								for(GalleryObject go : ((ProjectFolder) dragged).projects){
									folder.projects.add(go);
								}
								gridAdapter.notifyDataSetChanged();
							}
						}
						
						// Restores the last hovered tile's transform before the grid is rebuilt.
						if(prevChild != null){
							prevChild.setRotationY(0);
							prevChild.setTranslationX(0);
							prevChild.setScaleX(1);
							prevChild.setScaleY(1);
						}
						
						try {
							saveOrder();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						refresh();
						break;
					}
					
					// When the drag is not treated as a reorder, the drop instead enters edit mode
					// with the dragged item selected.
					edit(true);
					selectProject(dragged);
					break;
				case DragEvent.ACTION_DRAG_LOCATION:
					// Hit-tests visible children by their bounds in grid coordinates. currentIndex
					// stays -1 when the pointer is between or outside tiles.
					int currentIndex = -1;
					for(int i = 0; i < grid.getChildCount(); i++){
						View child = grid.getChildAt(i);
						if(child == null)
							continue;
						Rect rect = new Rect(child.getLeft(), child.getTop(), child.getLeft() + child.getWidth(), child.getTop() + child.getHeight());
						if(rect.contains((int)event.getX(), (int)event.getY())){
							currentIndex = i;
							break;
						}
					}
					
					// Once the pointer has been over any tile other than the dragged one, the drag
					// stays a reorder for the rest of the gesture.
					if(!reorder)
						reorder = index != currentIndex;
					
					if(reorder){
						if(currentIndex >= 0 && currentIndex < grid.getChildCount()){
							View thisChild = grid.getChildAt(currentIndex);
							View thisView = (View) thisChild.findViewById(R.id.tile);
							
							// Moving to a different tile restores the previous one, so only the
							// tile under the pointer is transformed.
							if(prevChild != null && thisView != prevChild){
								prevChild.setRotationY(0);
								prevChild.setTranslationX(0);
								prevChild.setScaleX(1);
								prevChild.setScaleY(1);
							}
							prevChild = thisView;
							
							prevChildIndex = currentIndex;
							
							// Hovering the dragged tile's own slot records the index but applies
							// no transform.
							if(thisChild == view)
								return true;
							
							float degrees, shift;
							// Fraction of the tile width across the hovered tile, compared with
							// the same zone ratio used at drop time so the hover preview matches
							// the drop result.
							degrees = x / w;
							float ratio = inFolder ? 0.5f : 0.35f;
							if(degrees < ratio){
								// Left zone: the neighbour shifts right by the boomerang value
								// times 20% of the tile width and shrinks by the accel value times
								// 0.1.
								shift = boomer.interpolate(1, degrees, ratio) * w * 0.2f;
								float scale = 1 - accel.interpolate(1, degrees, ratio) * 0.1f;
								
								thisView.setTranslationX(shift);
								thisView.setScaleX(scale);
								thisView.setScaleY(scale);

							}
							else if(degrees > (1 - ratio)){
								// Right zone mirrors the left by measuring from the right edge.
								// The shift is clamped to 0..1 and negated, so the tile moves
								// left.
								degrees = 1 - degrees;
								float bounce = boomer.interpolate(1, degrees, ratio);
								if(bounce < 0)
									bounce = 0;
								//cap at 1
								if(bounce > 1)
									bounce = 1;

								shift = bounce * w * -0.2f;
								float scale = 1 - accel.interpolate(1, degrees, ratio) * 0.1f;

								thisView.setTranslationX(shift);
								thisView.setScaleX(scale);
								thisView.setScaleY(scale);
							}
							else{
								// Middle zone: the tile shrinks to 90% without shifting, to show
								// the dragged item would be grouped with it.
								thisView.setRotationY(0);
								thisView.setTranslationX(0);
								thisView.setScaleX(0.9f);
								thisView.setScaleY(0.9f);
							}
						}
						else{
							if(prevChild != null){
								prevChild.setRotationY(0);
								prevChild.setTranslationX(0);
								prevChild.setScaleX(1);
								prevChild.setScaleY(1);
							}
						}
					}
					
					break;
				case DragEvent.ACTION_DRAG_EXITED:
					break;
				// After any drag, the source tile is shown again and the slideshow resumes.
				case DragEvent.ACTION_DRAG_ENDED:
					slideshow.play();
					view.setVisibility(View.VISIBLE);
					break;
				case DragEvent.ACTION_DRAG_ENTERED:
					break;
				}

				return true;
			}
		});

		emptyText = (TextView) this.container.findViewById(R.id.empty_text);
		
		grid.setAdapter(gridAdapter);
		// Columns and tile heights are recomputed on every layout pass, so rotation or resizing
		// adjusts the grid.
		grid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
            	resizeGridAdapter();
            }
        });
		
		// Starts outside edit mode with the add button visible and no selection.
		edit(false);
		
		if(point != null){
			int w = this.container.getWidth();
    		int h = this.container.getHeight();
    		
    		// The reveal is centered on the screen using the camera's screen size and spans the
    		// container.
    		revealView(root, Camera.screen_w * 0.5f, Camera.screen_h * 0.5f, w, h);
		}
		
		setupNewProjectOptions();
		
		// The order must be loaded before refresh() copies it into the adapter's list.
		loadOrder();
		refresh();
		
		progress.setVisibility(View.GONE);
	}
	
	/**
	 * Column count is grid width divided by the thumbnail size: 1080 / 300 = 3. Zero columns
	 * (before layout or on a narrow grid) fall back to 2 spans. Tile height is width / spans minus
	 * spacing, e.g. 1080 / 3 - 8 = 352. Until setNumColumns runs with a positive count, the
	 * adapter binds tiles as invisible.
	 */
	private void resizeGridAdapter(){
		int desiredWidth = (int) res.getDimension(R.dimen.image_thumbnail_size);
		int width = grid.getWidth();
		int numColumns = width/desiredWidth;
		if(numColumns != columns){
			columns = numColumns;

			if(columns == 0)
				layoutManager.setSpanCount(2);
			else
				layoutManager.setSpanCount(columns);
		}

		numColumns = layoutManager.getSpanCount();
		if (numColumns > 0) {
			int columnWidth = (grid.getWidth() / numColumns) - mImageThumbSpacing;
			gridAdapter.setNumColumns(numColumns);
			gridAdapter.setItemHeight(columnWidth);
		}
	}

	/**
	 * Opens the project through the subclass, then writes the current order.
	 */
	protected void openMain(Project gallery){
		open(gallery);
		try {
			saveOrder();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the displayed list. Inside a folder it shows the folder's children and leaves an
	 * empty folder. At top level it drops every object whose exists() is false from galleryObjects
	 * and calls its delete(). Because folders exist only when non-empty, empty folders go too.
	 * Each delete() also refreshes, but the loop walks a separate list of removals.
	 */
	private void refresh(){
		list.clear();

		if(inFolder){
			for(GalleryObject go : selectedFolder.projects){
				list.add(go);
			}

			if(list.isEmpty()){
				hideFolder();
			}
		}
		else{
			List<GalleryObject> removals = new ArrayList<>();
			for(GalleryObject go : galleryObjects){
				if(go.exists()){
					list.add(go);
				}
				else{
					removals.add(go);
				}
			}

			for(GalleryObject go : removals){
				galleryObjects.remove(go);
				go.delete();
			}
		}

		gridAdapter.notifyDataSetChanged();
		
		emptyText.setVisibility(gridAdapter.isEmpty() ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Collects projects from disk. Every directory except temp that holds files becomes a project,
	 * and empty directories are deleted. Then each zip file becomes a project unless a directory
	 * project already has its base name, so a directory and a zip both named Sketch give one
	 * entry. Only the directory projects (the first `before` entries) are checked for duplicates.
	 */
	private ArrayList<Project> getProjects() {
		List<String> names = FileManager.getDirectories(FileManager.getProjectsPath());
		ArrayList<Project> files = new ArrayList<>();
		for (String name : names) {
			if (name.compareTo("temp") != 0) {
				String[] file_names = FileManager.getFilesSorted(FileManager.getProjectsPath() + File.separator + name, false);
				if(file_names.length > 0){
					Project project = getProject(name);
					files.add(project);
				}
				else{
					//delete empty project directories
					FileManager.delete(FileManager.getProjectsPath(), name);
				}
			}
		}
		
		int before = files.size();
        String[] names2 = FileManager.getFilesSorted(FileManager.getProjectsPath(), false);
        if(names2 != null){
			for(String name2 : names2){
				if(name2.endsWith(ProjectZip.suffix)){
					name2 = name2.replace(ProjectZip.suffix, "");
					boolean exists = false;
					for(int i = 0; i < before; i++){
						Project p = files.get(i);
						if(p.getName().compareTo(name2) == 0){
							exists = true;
						}
					}
					
					if(!exists){
						Project project = getProject(name2);
						files.add(project);
					}
				}
			}
        }
		
    	return files;
	}

	/**
	 * Switches the grid to the folder's children. Tapping the title, which shows the folder name,
	 * returns to the top level, and the group button turns into an ungroup button.
	 */
	public void showFolder(ProjectFolder folder) {
		selectedFolder = folder;
		inFolder = true;
		refresh();
		title.setText(Strings.get(R.string.projects) + " | " + folder.name);
		title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(inFolder)
					hideFolder();
			}
		});
		editGroup.setImageResource(R.drawable.ungroup);
		title.setAlpha(1);
		title.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns to the top-level list and restores the plain title and the group icon.
	 */
	public void hideFolder() {
		inFolder = false;
		selectedFolder = null;
		refresh();
		title.setText(Strings.get(R.string.projects));
		title.setOnClickListener(null);
		editGroup.setImageResource(R.drawable.folder);
	}

	/**
	 * Serializes galleryObjects in order as {"projects": [...]}, using each object's own toJSON().
	 */
	public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();

		JSONArray projects = getProjectsJSON();
		json.put(JSON_PROJECTS, projects);

        return json;
	}

	private JSONArray getProjectsJSON() throws JSONException {
		JSONArray json = new JSONArray();

		for(GalleryObject go : galleryObjects){
			json.put(go.toJSON());
		}

		return json;
	}

	/**
	 * An empty gallery writes nothing, which leaves any earlier projects.json as it was. The
	 * writer is closed in finally, so the file is closed even when the write throws.
	 */
	private void saveOrder() throws JSONException, IOException {
		if(galleryObjects == null || galleryObjects.isEmpty())
			return;
		
		JSONObject json = toJSON();
		OutputStreamWriter outputStreamWriter = null;
        try {
        	FileOutputStream fileOutputStream = FileManager.getFileOutputStream(FileManager.getProjectsPath(), "projects.json");
        	outputStreamWriter = new OutputStreamWriter(fileOutputStream);
        	outputStreamWriter.write(json.toString());
        }finally{
            if (outputStreamWriter != null) {
            	outputStreamWriter.close();
			}
        }
	}
	
	/**
	 * Merges disk state with the saved order. Saved entries whose names are not found on disk are
	 * dropped, both top-level entries and folder children. Disk projects that already appear in
	 * the saved order are removed from the new-project list. Projects missing from the saved order
	 * come first, followed by the saved order. With no projects.json, the gallery shows projects
	 * in getProjects order.
	 */
	private void loadOrder(){
		List<Project> projects = getProjects();
		List<GalleryObject> list = new ArrayList<>();
		
		try {
			FileInputStream fis = FileManager.getFile(FileManager.getProjectsPath(), "projects.json");
			if(fis != null){
				BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			    StringBuilder sb = new StringBuilder();
			    String line;
			    while ((line = reader.readLine()) != null) {
			      sb.append(line);
			    }
	
			    JSONTokener tokener = new JSONTokener(sb.toString());
		        // A root that is not a JSON object fails the cast, and the exception is caught by
		        // the generic handler below.
		        JSONObject root = (JSONObject) tokener.nextValue();
				JSONArray jsonDefs = root.getJSONArray(JSON_PROJECTS);
				for (int i = 0; i < jsonDefs.length(); i++) {
					JSONObject json = jsonDefs.getJSONObject(i);
					
					// Folder entries are recognized by the project-folder key. Every other entry
					// must hold a project name.
					if(json.has(JSON_PROJECT_FOLDER)){
						ProjectFolder folder = new ProjectFolder();
						folder.name = json.getString(JSON_NAME);
						list.add(folder);
						
						JSONArray projs = json.getJSONArray(JSON_PROJECT_FOLDER);
						for(int j = 0; j < projs.length(); j++){
							JSONObject p = projs.getJSONObject(j);
							String proj_name = p.getString(JSON_PROJECT);
							Project project = getProject(proj_name);
							folder.projects.add(project);
						}
					}
					else{
						String p = json.getString(JSON_PROJECT);
						Project project = getProject(p);
						list.add(project);
					}
				}
				
				//clean up deleted projects
				List<GalleryObject> remove = new ArrayList<>();
				for(GalleryObject obj: list){
					if(obj instanceof ProjectFolder){
						ProjectFolder folder = (ProjectFolder) obj;
						List<GalleryObject> remove2 = new ArrayList<>();
						for(GalleryObject obj2 : folder.projects){
							
							boolean exists = false;
							for(GalleryObject already_added : projects){
								if(obj2.getName().compareTo(already_added.getName()) == 0){
									exists = true;
									break;
								}
							}
							
							if(!exists){
								remove2.add(obj2);
							}
						}
						
						for(GalleryObject r : remove2){
							folder.projects.remove(r);
						}
					}
					else{
						boolean exists = false;
						for(GalleryObject already_added : projects){
							if(obj.getName().compareTo(already_added.getName()) == 0){
								exists = true;
								break;
							}
						}
						
						if(!exists){
							remove.add(obj);
						}
					}
				}
				
				for(GalleryObject r : remove){
					list.remove(r);
				}
				
				//drop projects that already have a place in the saved order
				List<GalleryObject> append_projects = new ArrayList<>();
				// Iterates over a copy so entries can be removed from projects inside the loop
				// without a concurrent modification error.
				for(Project obj: projects){
					append_projects.add(obj);
				}
				for(GalleryObject obj : list){
					if(obj instanceof ProjectFolder){
						ProjectFolder pf = (ProjectFolder) obj;
						for(GalleryObject obj2 : pf.projects){
							
							for(GalleryObject already_added : append_projects){
								if(obj2.getName().compareTo(already_added.getName()) == 0){
									projects.remove(already_added);
									break;
								}
							}
						}
					}
					else{
						for(GalleryObject already_added : append_projects){
							if(obj.getName().compareTo(already_added.getName()) == 0){
								projects.remove(already_added);
								break;
							}
						}
					}
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		//projects not in the saved order come first
		galleryObjects.clear();
		for(GalleryObject proj : projects){
			galleryObjects.add(proj);
		}
		
		//then the saved order
		for(GalleryObject proj : list){
			galleryObjects.add(proj);
		}
	}

	/**
	 * Opens the enlarged card for a project. It pauses the slideshow, hides the grid tile, and
	 * fills a project_card layout with actions: duplicate, share (only with a full preview),
	 * delete, and ungroup (only inside a folder). Tapping the image opens the project. With reveal
	 * set, the card plays a circular reveal from the touch view's position.
	 */
	public void show(View thumb, final Project project, boolean reveal) {
        slideshow.pause();
		
		oldPreviewThumb = thumb;
		previewProject = project;

        smokeScreen.setVisibility(View.VISIBLE);
		previewContainer.removeAllViews();

        // hasFullPreview() also caches the flag that bindViewHolder checks, so it must run before
        // the bind below for the card to show the full-size image.
        boolean hasFullPreview = project.hasFullPreview();
		
		LayoutInflater inflater = activity.getLayoutInflater();
		final View view = inflater.inflate(R.layout.project_card, null);
		
		ViewHolder holder = new ViewHolder(view);
		
		// previewProject is already this project, so when a full preview exists the bind decodes
		// it directly instead of loading the thumbnail through Glide.
		project.bindViewHolder(holder);

		RevealFrameLayout reveal_layout = new RevealFrameLayout(activity);
		reveal_layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The card consumes touches so they do not reach the smoke screen behind it, which would
		// close the card.
		reveal_layout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				//disable touch events
				return true;
			}
		});
		reveal_layout.addView(view);
		preview = reveal_layout;
		
		oldPreviewThumb.setVisibility(View.INVISIBLE);

        previewContainer.addView(preview);

        final float sw = previewContainer.getWidth();
        final float sh = previewContainer.getHeight();
        final float s = Math.min(sw, sh);

        int[] loc = new int[2];
        thumb.getLocationOnScreen(loc);
        int width = thumb.getWidth();
        int height = thumb.getHeight();
        int left = loc[0];
        int top = loc[1];

        int[] container_loc = new int[2];
        previewContainer.getLocationOnScreen(container_loc);

        ViewGroup.LayoutParams params = preview.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        preview.setLayoutParams(params);
        
        View background = (View) preview.findViewById(R.id.background);
        background.setBackgroundColor(Color.TRANSPARENT);

        View bar = (View) preview.findViewById(R.id.options_bar);
		View bar2 = (View) preview.findViewById(R.id.name_bar);

        // set type icon
        ImageView imageView = (ImageView) preview.findViewById(R.id.top_hint_type);
        imageView.setColorFilter(ThemeManager.getIconColor());
        imageView.setImageResource(project.getTypeIcon());

        bar.setVisibility(View.VISIBLE);
		bar2.setVisibility(View.VISIBLE);

        ImageView duplicate = (ImageView) preview.findViewById(R.id.duplicate);
        UIManager.setPressAction(duplicate);
        duplicate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The duplicate runs in hide's end callback, after the card has collapsed back to
				// its tile.
				hide(false, new OnClickListener() {
					@Override
					public void onClick(View v) {
						project.duplicate();
					}
				});
			}
		});
        ImageView duplicate_image = (ImageView) preview.findViewById(R.id.duplicate_image);

        ImageView share = (ImageView) preview.findViewById(R.id.share);
        UIManager.setPressAction(share);
        share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				share(project);
			}
		});
        ImageView share_image = (ImageView) preview.findViewById(R.id.share_image);
        View share_tile = (View) preview.findViewById(R.id.share_tile);
        // Sharing is offered only when the project has a full-size preview.
        if(hasFullPreview)
			share_tile.setVisibility(View.VISIBLE);
		else
			share_tile.setVisibility(View.GONE);

        ImageView delete = (ImageView) preview.findViewById(R.id.delete);
        UIManager.setPressAction(delete);
        delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				project.deletePrompt();
			}
		});
        ImageView delete_image = (ImageView) preview.findViewById(R.id.delete_image);

		View ungroup_tile = (View) preview.findViewById(R.id.ungroup_tile);
		ImageView ungroup = (ImageView) preview.findViewById(R.id.ungroup);
		if(inFolder){
			ungroup_tile.setVisibility(View.VISIBLE);
			UIManager.setPressAction(ungroup);
			ungroup.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hide(false, new OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					});

					// Ungrouping moves the project to just after its folder at top level. If that
					// empties the folder, the folder is removed and the grid leaves it.
					int index = selectedFolder.projects.indexOf(project);
					GalleryObject current = selectedFolder.projects.get(index);
					selectedFolder.projects.remove(current);

					int folder_index = galleryObjects.indexOf(selectedFolder);
					galleryObjects.add(folder_index + 1, current);

					if(selectedFolder.projects.isEmpty()){
						galleryObjects.remove(selectedFolder);
						hideFolder();
					}

					refresh();
					save();
				}
			});
		}
		else{
			ungroup_tile.setVisibility(View.GONE);
		}
		ImageView ungroup_image = (ImageView) preview.findViewById(R.id.ungroup_image);

		TextView duplicate_text = (TextView) preview.findViewById(R.id.duplicate_text);
		TextView delete_text = (TextView) preview.findViewById(R.id.delete_text);
		TextView share_text = (TextView) preview.findViewById(R.id.share_text);
		TextView ungroup_text = (TextView) preview.findViewById(R.id.ungroup_text);
        duplicate_text.setTextColor(ThemeManager.getIconColor());
		delete_text.setTextColor(ThemeManager.getIconColor());
		share_text.setTextColor(ThemeManager.getIconColor());
		ungroup_text.setTextColor(ThemeManager.getIconColor());

        ImageView image = (ImageView) preview.findViewById(R.id.preview);
		UIManager.setPressAction(image);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(new OnClickListener() {
        	// Tapping the preview image starts opening the project in the background.
        	public void onClick(View v) {
                project.open();
        	}
        });
        
		View small_name_bar = (View) preview.findViewById(R.id.small_name_bar);
        small_name_bar.setVisibility(View.GONE);
        
		TextView name =(TextView) preview.findViewById(R.id.name);

		final int THEME_FG = ThemeManager.getForegroundColor();
        final int THEME_TEXT = ThemeManager.getIconColor();

		name.setTextColor(THEME_TEXT);
        duplicate_image.setColorFilter(THEME_TEXT);
        share_image.setColorFilter(THEME_TEXT);
        delete_image.setColorFilter(THEME_TEXT);
		ungroup_image.setColorFilter(THEME_TEXT);

        view.setBackgroundColor(THEME_FG);

		// The reveal starts at the touch view's position and grows to cover the container's size.
		float x = touchView.getX();
        float y = touchView.getY();
		if(reveal)
			revealView(view, x, y, (int)sw, (int)sh);
    }
	
	/**
	 * Collapses the preview card back into its grid tile. It interpolates the card's size and
	 * position from its own bounds to the thumb's, over 80 ms or instantly. When the animation
	 * ends, the listener runs with the thumb, the thumb reappears, the card is removed and the
	 * slideshow resumes. With no card showing, it only clears the fields.
	 */
	public void hide(boolean play_animation, final OnClickListener listener) {
        if(slideshow != null)
            slideshow.pause();

		if(oldPreviewThumb == null || preview == null){
			oldPreviewThumb = null;
			preview = null;
			return;
		}

		smokeScreen.setVisibility(View.GONE);
        
		final View thumb = oldPreviewThumb;
        int[] thumb_loc = new int[2];
        thumb.getLocationOnScreen(thumb_loc);
        final int thumb_w = thumb.getWidth();
        final int thumb_h = thumb.getHeight();
        final int thumb_left = thumb_loc[0];
        final int thumb_top = thumb_loc[1];

        int[] preview_loc = new int[2];
        preview.getLocationOnScreen(preview_loc);
        final int preview_w = preview.getWidth();
        final int preview_h = preview.getHeight();
        final int preview_left = preview_loc[0];
        final int preview_top = preview_loc[1];

		final ViewGroup.LayoutParams params = preview.getLayoutParams(); 
		
		// Each frame blends the two rectangles by fraction. A card width of 1000 shrinking to a
		// 300-px thumb is 650 px wide at fraction 0.5.
		ValueAnimator anim = ValueAnimator.ofObject(new FloatEvaluator(), 0, 1);
	    anim.setDuration(play_animation ? 80 : 0);
	    anim.setInterpolator(new DecelerateInterpolator(2f));
	    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	        public void onAnimationUpdate(ValueAnimator animation) {
	        	float fraction = (Float) animation.getAnimatedValue();
	        	float h = preview_h + (thumb_h - preview_h) * fraction;
	        	float w = preview_w + (thumb_w - preview_w) * fraction;
	        	float x = preview_left + (thumb_left - preview_left) * fraction;
	        	float y = preview_top + (thumb_top - preview_top) * fraction;

	        	params.height = (int) h;
	        	params.width = (int) w;
	        	preview.setLayoutParams(params);
	        	preview.setTranslationX(x);
	        	preview.setTranslationY(y);
	        }
	    });
	    anim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator animation) {}
			@Override
			public void onAnimationStart(Animator animation) {}
			@Override
			public void onAnimationRepeat(Animator animation) {}
			@Override
			public void onAnimationEnd(Animator animation) {
				if(listener != null)
					listener.onClick(thumb);
				thumb.setVisibility(View.VISIBLE);
				
				previewContainer.removeAllViews();
				oldPreviewThumb = null;
				previewProject = null;

                slideshow.play();
			}
		});
	    anim.start();
	    
	    // Switches the card to the compact tile look at the start of the collapse, so it matches
	    // the thumb it shrinks into.
	    View bar = (View) preview.findViewById(R.id.options_bar);
		View bar2 = (View) preview.findViewById(R.id.name_bar);
	    bar.setVisibility(View.GONE);
	    bar2.setVisibility(View.GONE);
	    ImageView image = (ImageView) preview.findViewById(R.id.preview);
	    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    
	    View small_name_bar = (View) preview.findViewById(R.id.small_name_bar);
	    small_name_bar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The final radius is the distance from (x, y) to the farthest corner of a w by h area, so the
	 * circle covers it fully. From the center of 1080 by 1920, every corner is about 1101 px away.
	 * The reveal starts at 60% of that radius, and the slideshow is paused while it runs.
	 */
	private void revealView(View view, final float x, final float y, int w, int h) {
		float finalRadius = dist(x, y, 0, 0);
		finalRadius = Math.max(finalRadius, dist(x, y, w, 0));
		finalRadius = Math.max(finalRadius, dist(x, y, 0, h));
		finalRadius = Math.max(finalRadius, dist(x, y, w, h));

		SupportAnimator anim = ViewAnimationUtils.createCircularReveal(view, (int) x, (int) y, 0.6f * finalRadius, finalRadius);
		anim.setInterpolator(new DecelerateInterpolator(2f));
		anim.setDuration(320);
		anim.addListener(new SupportAnimator.AnimatorListener() {
			
			public void onAnimationStart() {
				slideshow.pause();
			}
			
			public void onAnimationRepeat() {}
			
			public void onAnimationEnd() {
				slideshow.play();
			}
			
			public void onAnimationCancel() {}
		});
		anim.start();
	}

	/**
	 * The selection helpers do nothing outside edit mode, and isProjectSelected then returns
	 * false, so tiles bind as unselected.
	 */
	public void selectProject(GalleryObject go) {
		if(!edit)
			return;
		
		if(!isProjectSelected(go))
			selectedProjects.add(go);
	}

	public void selectOrUnselectProject(GalleryObject go){
		if(!edit)
			return;

		if(isProjectSelected(go)){
			unselectProject(go);
		}
		else
			selectedProjects.add(go);

		// Rebinds only the toggled tile, found by its index in the displayed list.
		gridAdapter.notifyItemChanged(gridAdapter.list.indexOf(go));
	}
	
	public void unselectProject(GalleryObject go) {
		if(!edit)
			return;
		
		selectedProjects.remove(go);
	}
	
	public boolean isProjectSelected(GalleryObject go) {
		if(!edit)
			return false;
		
		return selectedProjects.contains(go);
	}

	/**
	 * Always clears the selection. The pop-in animation plays only on an actual mode change, and
	 * edit mode swaps the add button for the edit toolbar.
	 */
	public void edit(boolean edit) {
		boolean prev = this.edit;
		this.edit = edit;
		selectedProjects.clear();
		
		if(this.edit){
			if(!prev)
				editOptions.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.pop_in_buttons));
			newProject.setVisibility(View.GONE);
			editOptions.setVisibility(View.VISIBLE);
		}
		else{
			if(prev)
				newProject.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.pop_in_buttons));
			newProject.setVisibility(View.VISIBLE);
			editOptions.setVisibility(View.GONE);
		}
		
		gridAdapter.notifyDataSetChanged();
	}

	/**
	 * Handles back in priority order: close the preview, leave edit mode, leave the folder, then
	 * leave the gallery. Returns false when no gallery root is attached or it is gone, so the
	 * caller handles back itself.
	 */
	public boolean back() {
		if(container == null)
			return false;
		
		View root = container.findViewWithTag(TAG_GALLERY);
		if(root == null || root.getVisibility() == View.GONE)
			return false;
		
		if(previewContainer.getChildCount() > 0){
			hide(true, null);
			return true;
		}
		else if(edit){
			edit(false);
			gridAdapter.notifyDataSetChanged();
		}
		else if(inFolder){
			hideFolder();
		}
		else{
			// If a temp project exists, only the gallery is removed, which returns to the open
			// project; otherwise the whole activity finishes.
			if(hasTemp())
				finish();
			else
				activity.finish();
		}
		
		return true;
	}

	/**
	 * Removing the tagged root makes isShowing(), save() and load() treat the gallery as closed.
	 */
	public void finish() {
		container.removeView(container.findViewWithTag(TAG_GALLERY));
	}

	/**
	 * Writes the order only while the gallery is attached.
	 */
	public void save() {
		if(!isShowing())
			return;
		
		try {
			saveOrder();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads from disk and redraws, only while the gallery is attached.
	 */
	public void load() {
		if(!isShowing())
			return;
		
		loadOrder();
		refresh();
	}

	public boolean isShowing() {
		return container != null && container.findViewWithTag(TAG_GALLERY) != null;
	}
	
	public static String getNewProjectName(boolean copy){
		return getNewProjectName(Strings.get(R.string.project), copy);
	}

	/**
	 * Strips a trailing numeric word, then returns the first name that is neither a project
	 * directory nor a project zip. For "Project 3" the base is "Project". If "Project" and
	 * "Project 1" are taken, the result is "Project 2".
	 */
	public static String getNewProjectName(String old, boolean copy) {
		String[] split = old.split(" ");
		if(split.length > 1){
			try{
				// A non-numeric last word makes parseInt throw, which leaves the name unchanged.
				Integer.parseInt(split[split.length - 1]);
				int index = old.lastIndexOf(" ");
				old = old.substring(0, index);
			}
			catch(Exception e){}
		}

		old = old.trim();
		int i = 0;
		String add = "";
		while (true) {
			String name = old + add;
			if (FileManager.directoryExists(FileManager.getProjectsPath(), name)
					|| FileManager.fileExists(FileManager.getProjectsPath(), name + ProjectZip.suffix)) {
				i++;
				add = " " + i;
			} else {
				return old + add;
			}
		}
	}
	
	/**
	 * True only when the temp directory exists and contains a project.json.
	 */
	public static boolean hasTemp() {
    	boolean exists = FileManager.directoryExists(FileManager.getProjectsPath(), "temp");
    	if(exists){
    		File f = new File(FileManager.getFilePath(FileManager.getProjectsPath(), "temp"));
			String[] filenames = f.list();
			if (filenames == null)
				return false;
			
			for(String name : filenames){
				if(name.compareTo("project.json") == 0)
					return true;
			}
    	}
    	
    	return false;
	}

	public void setModifierKeys(boolean ctrl, boolean shift) {
		this.ctrlPressed = ctrl;
		this.shiftPressed = shift;
	}
	
	protected abstract Project getProject(String name);
	protected abstract void setupNewProjectOptions();
	protected abstract void open(Project project);
	protected abstract void share(Project project);
	
	/**
	 * Holds one project_card view. container hosts a folder's thumbnail mosaic, and imageView
	 * shows a single project's preview.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
    	private View view;
        public ViewGroup container;
        public ImageView imageView;
        public TypefaceTextView textView;

        public ViewHolder(final View view) {
            super(view);

            this.view = view;
            container = (ViewGroup)view.findViewById(R.id.container);
            imageView = (ImageView) view.findViewById(R.id.preview);
            textView = (TypefaceTextView)view.findViewById(R.id.name);
        }
        
        public View getView(){
        	return view;
        }
    }

	/**
	 * Common interface for grid entries: a single Project or a ProjectFolder of projects.
	 */
	public abstract class GalleryObject{
		protected abstract int getTypeIcon();
		public abstract void bindViewHolder(ViewHolder holder);
		public abstract void open();
		public abstract void deletePrompt();
		public abstract void delete();
		public abstract void rename(String name);
		public abstract void export();
		public abstract void duplicate();
		public abstract String getName();
		public abstract JSONObject toJSON() throws JSONException;
		public abstract boolean exists();
	}
	
	/**
	 * location is the project's name: the name of its directory under the projects path, or the
	 * base name of its zip file there.
	 */
	public class Project extends GalleryObject{
		
		protected String location;
		protected boolean hasFullPreview = false;
		
		protected long modifiedDate;

		public Project(String location){
			this.location = location;
		}

		/**
		 * Checks for a preview_full entry in the zip or a preview_full file in the project
		 * directory, and stores the result in the field as well as returning it.
		 */
		public boolean hasFullPreview() {
			if (isZipFile()){
				hasFullPreview = ProjectZip.hasFile(location, "preview_full");
			}
			else{
				hasFullPreview = FileManager.fileExists(FileManager.getProjectsPath() + File.separator + location, "preview_full");
			}

			return hasFullPreview;
		}

		/**
		 * 0 means not yet read. The date is taken from the zip file, or from the project directory
		 * when there is no zip, and File.lastModified returns 0 when neither exists, so it is
		 * retried on later calls.
		 */
		protected long getModifiedDate(){
			if(modifiedDate == 0l){
				File file = new File(FileManager.getFilePath(FileManager.getProjectsPath(), location + ProjectZip.suffix));
				if(!file.exists()) file = new File(FileManager.getFilePath(FileManager.getProjectsPath(), location));
				modifiedDate = file.lastModified();
			}
			
			return modifiedDate;
		}

		/**
		 * Fills a card for a single project: name, modified date in month, day, year and 12-hour
		 * time, type icon, and preview. The folder mosaic is hidden. The full preview is decoded
		 * directly only for the project shown in the card and only after hasFullPreview() found
		 * one; otherwise Glide loads the thumbnail keyed by the modified date, so a changed file
		 * is not served from cache.
		 */
		public void bindViewHolder(ViewHolder holder) {
			final View view = holder.getView();
			final View previewContainer = view.findViewById(R.id.preview_container);
			final View background = (View) view.findViewById(R.id.background);
			background.setBackgroundColor(mutedColor);
			final String proj_name = location;
			final TextView smallName = (TextView) view.findViewById(R.id.small_name);
			smallName.setText(proj_name);
			TextView textView = (TextView) view.findViewById(R.id.small_date);
			textView.setVisibility(View.VISIBLE);
			Date date = new Date(getModifiedDate());
			SimpleDateFormat fmt = new SimpleDateFormat("MMM, dd yyyy h:mm a");
			textView.setText(fmt.format(date));
			ImageView imageView = (ImageView) view.findViewById(R.id.hint_type);
			imageView.setColorFilter(Color.WHITE);
			imageView.setImageResource(getTypeIcon());
			holder.container.setVisibility(View.GONE);
			previewContainer.setVisibility(View.VISIBLE);
			if(hasFullPreview && previewProject == this){
				Bitmap b = getPreview();
				RoundedBitmapDrawable draw = RoundedBitmapDrawableFactory.create(res, b);
				draw.setCornerRadius(res.getDimension(R.dimen.corner_radius));
				holder.imageView.setImageDrawable(draw);
			}
			else{
				Glide.with(activity)
						.load(Project.this)
						.apply(RequestOptions.signatureOf(new ObjectKey(getModifiedDate())))
						.into(holder.imageView);
			}

			final TypefaceTextView textView3 = holder.textView;
			holder.textView.setText(proj_name);
            holder.textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the name opens the enlarged preview card for this tile.
                    show(view, Project.this, true);
                }
            });
            // Long pressing the name opens a rename dialog prefilled with the current name. OK
            // sets the label and calls rename(), which validates the name.
            holder.textView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final CustomDialog cd = new CustomDialog(activity);
                    cd.show();

                    LayoutInflater inflater = activity.getLayoutInflater();
                    View layout = inflater.inflate(R.layout.rename, null);
                    final EditText edit = (EditText) layout.findViewById(R.id.edit_name);
                    String name = getName();
                    edit.setText(name);
                    edit.selectAll();
					edit.setOnEditorActionListener(new OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
							if (actionId == EditorInfo.IME_ACTION_DONE) {
								cd.performPositiveClick();
                                return true;
                            }
                            return false;
                        }
                    });
                    cd.setView(layout);
                    cd.setPositiveButton(Strings.get(R.string.ok), new OnClickListener() {
                        public void onClick(View view) {
                            String newName = edit.getText().toString();
							textView3.setText(newName);
                            rename(newName);
                            cd.dismiss();
                        }
                    });
                    cd.setNegativeButton(Strings.get(R.string.cancel), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cd.dismiss();
                        }
                    });
                    return true;
                }
            });
			// The small name label offers the same rename dialog as the large one.
			smallName.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					final CustomDialog cd = new CustomDialog(activity);
					cd.show();

					LayoutInflater inflater = activity.getLayoutInflater();
					View layout = inflater.inflate(R.layout.rename, null);
					final EditText edit = (EditText) layout.findViewById(R.id.edit_name);
					String name = getName();
					edit.setText(name);
					edit.selectAll();
					edit.setOnEditorActionListener(new OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
							if (actionId == EditorInfo.IME_ACTION_DONE) {
								cd.performPositiveClick();
								return true;
							}
							return false;
						}
					});
					cd.setView(layout);
					cd.setPositiveButton(Strings.get(R.string.ok), new OnClickListener() {
						public void onClick(View view) {
							String newName = edit.getText().toString();
							textView3.setText(newName);
							rename(newName);
							cd.dismiss();
						}
					});
					cd.setNegativeButton(Strings.get(R.string.cancel), new OnClickListener() {
						@Override
						public void onClick(View v) {
							cd.dismiss();
						}
					});
					return true;
				}
			});

			// A recycled view may still be running an animation from its previous item. Cancelling
			// it lets the scale and alpha below take effect.
			if(view.getAnimation() != null){
				view.getAnimation().cancel();
			}
			// In edit mode, tiles that are not selected are shrunk to 95% and half transparent, so
			// the selected ones stand out.
			if(!edit || isProjectSelected(this)){
				view.setScaleX(1);
				view.setScaleY(1);
				view.setAlpha(1);
			}
			else{
				view.setScaleX(0.95f);
				view.setScaleY(0.95f);
				view.setAlpha(0.5f);
			}

		}

		/**
		 * Reads preview_full from the zip or from the file beside the thumbnail (getLocation()
		 * plus "_full"). Returns null when the zip has no such entry.
		 */
		private Bitmap getPreview() {
			if(isZipFile()){
				byte[] bytes = ProjectZip.getFile(location, "preview_full");
				if(bytes == null)
					return null;

				Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				return bitmap;
			}
			else{
				String path = getLocation() + "_full";
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				return bitmap;
			}
		}

		protected int getTypeIcon(){
			return R.drawable.image;
		}

		/**
		 * Opens the small preview from the zip entry or from the project directory's preview file.
		 */
		public InputStream getPreviewThumb() throws FileNotFoundException{
			if(isZipFile()){
				byte[] bytes = ProjectZip.getFile(location, "preview");
				return new ByteArrayInputStream(bytes);
			}

			return new FileInputStream(getLocation());
		}

		/**
		 * Path of the thumbnail file inside the project directory.
		 */
		public String getLocation(){
			return FileManager.getFilePath(FileManager.getProjectsPath(), location + File.separator + "preview");
		}

		public String getName() {
			return location;
		}

		/**
		 * A rejected name shows the reason and leaves everything unchanged. Otherwise it renames
		 * the zip or the directory, updates location and saves the order, because projects.json
		 * refers to projects by name.
		 */
		public void rename(String name) {
			String valid = isValid(name);
			if (valid != null) {
				final CustomDialog cd = new CustomDialog(activity);
				cd.show();
				cd.setMessage(valid);
				cd.setPositiveButton(Strings.get(R.string.ok), new OnClickListener() {
					public void onClick(View view) {}
				});
				return;
			}

			if(isZipFile()){
				FileManager.rename(FileManager.getProjectsPath(), location + ProjectZip.suffix, name + ProjectZip.suffix);
			}
			else{
				FileManager.rename(FileManager.getProjectsPath(), location, name);
			}
			
			this.location = name;
			gridAdapter.notifyDataSetChanged();
			save();
		}

		/**
		 * Returns null for a usable name. The invalid-character message takes priority over the
		 * already-exists message.
		 */
		public String isValid(String newName) {
			String message = null;
			boolean exists = FileManager.directoryExists(FileManager.getProjectsPath(), newName)
					|| FileManager.fileExists(FileManager.getProjectsPath(), newName + ProjectZip.suffix);
			message =  exists ? String.format(Strings.get(R.string.alert_already_exists), newName) : null;
			if(FileManager.containsInvalidPathCharacter(newName))
				return String.format(Strings.get(R.string.alert_invalid_characters), newName);
			return message;
		}

		public JSONObject toJSON() throws JSONException {
			JSONObject json = new JSONObject();
	        json.put(JSON_PROJECT, getName());
			return json;
		}

		/**
		 * Loads a project into the temp working area. Before the work, the project is recorded as
		 * current in preferences and in Main. In the background, the temp project path is cleared,
		 * then the zip is unpacked or the directory is copied into temp. Afterwards openTask is
		 * cleared and finishOpening() runs.
		 */
		public class OpenProjectTask extends AsyncTask<Void, Void, Void> {
			private String location;

			public OpenProjectTask(String name){
				this.location = name;
			}

			@Override
			protected void onPreExecute() {
				Main.prefs.edit().putString(Main.PREF_PROJECT_NAME, this.location).commit();
				Main.projectName = this.location;
			}

			@Override
			protected Void doInBackground(Void... params) {
				if(isZipFile()){
					FileManager.deleteRecursive(new File(FileManager.getFilePath(FileManager.getTempProjectPath(), "")));
					ProjectZip.load(this.location);
				}
				else{
					FileManager.deleteRecursive(new File(FileManager.getFilePath(FileManager.getTempProjectPath(), "")));
					try {
						//copy the project directory to temp
						FileManager.copyDirectory(new File(FileManager.getFilePath(FileManager.getProjectsPath(), this.location)), new File(FileManager.getFilePath(FileManager.getProjectsPath(), "temp")));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				openTask = null;

				Project.this.finishOpening();
			}
		}

		/**
		 * A zip project counts as present when it contains layers.json, and a directory project
		 * when any of its files starts with "layer". refresh() removes projects that fail this
		 * test.
		 */
		public boolean exists() {
			if(isZipFile()){
				byte[] bytes = ProjectZip.getFile(location, "layers.json");
				return bytes != null;
			}
			else{
				String[] list = FileManager.getFiles(FileManager.getProjectsPath() + File.separator + location, false);
				for(String s : list){
					if(s.startsWith("layer")){
						return true;
					}
				}
			}

			return false;
		}

		/**
		 * A directory with the project's name takes precedence, so it counts as a zip project only
		 * when there is no such directory and the zip exists.
		 */
		public boolean isZipFile() {
			if(FileManager.directoryExists(FileManager.getProjectsPath(), location))
				return false;
			return FileManager.fileExists(FileManager.getProjectsPath(), location + ProjectZip.suffix);
		}

		/**
		 * Ignores taps while another open is in progress, and shows the progress view until the
		 * task finishes.
		 */
		public void open() {
				if(openTask == null){
					progress.setVisibility(View.VISIBLE);
					openTask = new OpenProjectTask(location).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
		}

		/**
		 * Called on the UI thread when opening finishes. It does nothing here.
		 */
		protected void finishOpening() {}

		/**
		 * Removes the project from whichever list is displayed, deletes its zip or directory,
		 * redraws and closes any preview card instantly.
		 */
		public void delete() {
			if(inFolder)
				selectedFolder.projects.remove(this);
			else
				galleryObjects.remove(this);

			if(isZipFile())
				FileManager.delete(FileManager.getProjectsPath(), location + ProjectZip.suffix);
			else
				FileManager.delete(FileManager.getProjectsPath(), location);

			refresh();
			hide(false, null);
		}

		public void deletePrompt() {
			final CustomDialog cd = new CustomDialog(activity);
			cd.show();
			cd.setMessage(Strings.get(R.string.prompt_delete_project));
			cd.setPositiveButton(Strings.get(R.string.yes), new OnClickListener() {
				public void onClick(View view) {
					delete();
				}
			});
			cd.setNegativeButton(Strings.get(R.string.no), new OnClickListener() {
				@Override
				public void onClick(View v) {}
			});
		}

		/**
		 * The copy gets the next free name based on this one and is recorded as the current
		 * project. Zips are copied as files and directories as trees. The copy is added at the
		 * front of the displayed list.
		 */
		public void duplicate() {
			String name = ProjectGallery.getNewProjectName(location, true);

			Main.prefs.edit().putString(Main.PREF_PROJECT_NAME, name).commit();
			Main.projectName = name;

			if(isZipFile()){
				try {
					FileManager.copy(FileManager.getProjectsPath(), location + ProjectZip.suffix, name + ProjectZip.suffix);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else {
				FileManager.createDirectory(FileManager.getProjectsPath(), name);
				File original = new File(FileManager.getFilePath(FileManager.getProjectsPath(), location));
				File dest = new File(FileManager.getFilePath(FileManager.getProjectsPath(), name));
				try {
					FileManager.copyDirectory(original, dest);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			Project project = getProject(name);

			if(inFolder)
				selectedFolder.projects.add(0, project);
			else
				galleryObjects.add(0, project);

			refresh();
		}

		public void export() {}
	}

	/**
	 * A named group of projects. Grouping and drag code add only projects or the flattened
	 * children of other folders, so projects never contains a folder.
	 */
	public class ProjectFolder extends GalleryObject{
		String name = "Folder";
		List<GalleryObject> projects = new ArrayList<GalleryObject>();

		/**
		 * Fills a card with a square mosaic of child thumbnails. Its side is ceil(sqrt(n)), so 5
		 * children give a 3 by 3 grid with 4 empty cells. Rows and cells use equal weights to
		 * share the card evenly, and the single-project preview area is hidden.
		 */
		public void bindViewHolder(ViewHolder holder) {
			final View view = holder.getView();
			final View previewContainer = view.findViewById(R.id.preview_container);
			final View background = (View) view.findViewById(R.id.background);
			background.setBackgroundColor(mutedColor);
			holder.container.setVisibility(View.VISIBLE);
			previewContainer.setVisibility(View.GONE);
			holder.container.removeAllViews();
			int padding = res.getDimensionPixelSize(R.dimen.margin_small);

			int size = (int) Math.ceil(Math.sqrt(projects.size()));

			final TextView smallName = (TextView) view.findViewById(R.id.small_name);
			smallName.setText(name);
			TextView small_date = (TextView) view.findViewById(R.id.small_date);
			small_date.setVisibility(View.GONE);
			ImageView imageView = (ImageView) view.findViewById(R.id.hint_type);
			imageView.setImageResource(getTypeIcon());

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.weight = 1.0f;

			// One density-independent pixel, used as each mosaic cell's inner padding.
			int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, Main.res.getDisplayMetrics());

			LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			childParams.weight = 1.0f;
			childParams.setMargins(padding, padding, padding, padding);

			// Children are cast to Project for Glide and for their modified dates, relying on
			// folders holding only projects. Cells are filled in order and removed from this copy,
			// not from the folder.
			List<Project> children = new ArrayList<>();
			for(GalleryObject go : projects)
				children.add((Project) go);

			for(int row = 0; row < size; row++){
				LinearLayout layout = new LinearLayout(activity);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setLayoutParams(lp);

				for(int col = 0; col < size; col++){
					ImageView iv = new ImageView(activity);
					iv.setLayoutParams(childParams);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					iv.setPadding(margin, margin, margin, margin);

					if(!children.isEmpty()){
						Project proj = children.remove(0);
						Glide.with(activity)
								.load(proj)
								.apply(RequestOptions.signatureOf(new ObjectKey(proj.getModifiedDate())))
								.into(iv);
					}

					layout.addView(iv);
				}

				holder.container.addView(layout);
			}

			holder.textView.setText(name);
			// Tapping a folder's name opens the folder in the grid.
			holder.textView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ProjectFolder.this.open();
				}
			});
			// Long pressing either name label opens a rename dialog. rename() takes the text as
			// entered, without file-name checks.
			holder.textView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					final CustomDialog cd = new CustomDialog(activity);
					cd.show();

					LayoutInflater inflater = activity.getLayoutInflater();
					View layout = inflater.inflate(R.layout.rename, null);
					final EditText edit = (EditText) layout.findViewById(R.id.edit_name);
					String name = getName();
					edit.setText(name);
					edit.selectAll();
					edit.setOnEditorActionListener(new OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
							if (actionId == EditorInfo.IME_ACTION_DONE) {
								cd.performPositiveClick();
								return true;
							}
							return false;
						}
					});
					cd.setView(layout);
					cd.setPositiveButton(Strings.get(R.string.ok), new OnClickListener() {
						public void onClick(View view) {
							String newName = edit.getText().toString();
							rename(newName);
							cd.dismiss();
						}
					});
					cd.setNegativeButton(Strings.get(R.string.cancel), new OnClickListener() {
						@Override
						public void onClick(View v) {
							cd.dismiss();
						}
					});
					return true;
				}
			});
			smallName.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					final CustomDialog cd = new CustomDialog(activity);
					cd.show();

					LayoutInflater inflater = activity.getLayoutInflater();
					View layout = inflater.inflate(R.layout.rename, null);
					final EditText edit = (EditText) layout.findViewById(R.id.edit_name);
					String name = getName();
					edit.setText(name);
					edit.selectAll();
					cd.setView(layout);
					cd.setPositiveButton(Strings.get(R.string.ok), new OnClickListener() {
						public void onClick(View view) {
							String newName = edit.getText().toString();
							rename(newName);
							cd.dismiss();
						}
					});
					cd.setNegativeButton(Strings.get(R.string.cancel), new OnClickListener() {
						@Override
						public void onClick(View v) {
							cd.dismiss();
						}
					});
					return true;
				}
			});

			if(view.getAnimation() != null){
				view.getAnimation().cancel();
			}
			// In edit mode, unselected folders are dimmed more strongly than projects (alpha 0.35
			// instead of 0.5).
			if(!edit || isProjectSelected(this)){
				view.setScaleX(1);
				view.setScaleY(1);
				view.setAlpha(1);
			}
			else{
				view.setScaleX(0.95f);
				view.setScaleY(0.95f);
				view.setAlpha(0.35f);
			}
		}

		public void open() {
			showFolder(this);
		}

		public void deletePrompt() {
			final CustomDialog cd = new CustomDialog(activity);
			cd.show();
			cd.setMessage(Strings.get(R.string.prompt_delete_folder_projects));
			cd.setPositiveButton(Strings.get(R.string.yes), new OnClickListener() {
				public void onClick(View view) {
					delete();
				}
			});
			cd.setNegativeButton(Strings.get(R.string.no), new OnClickListener() {
				@Override
				public void onClick(View v) {}
			});
		}

		/**
		 * Deletes every child's files, removes the folder from the top level, saves the order and
		 * redraws.
		 */
		public void delete() {
			for(GalleryObject go : projects){
				go.delete();
			}

			galleryObjects.remove(this);

			try {
				saveOrder();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			refresh();
		}

		/**
		 * Folder names exist only in projects.json, so renaming changes no files and just saves
		 * the order.
		 */
		public void rename(String name) {
			this.name = name;
			gridAdapter.notifyDataSetChanged();
			save();
		}

		public String getName() {
			return name;
		}

		protected int getTypeIcon(){
			return R.drawable.folder;
		}

		/**
		 * Produces {"name": ..., "project-folder": [{"project": ...}, ...]}, which loadOrder reads
		 * back.
		 */
		public JSONObject toJSON() throws JSONException {
			JSONArray json_array = new JSONArray();

			for(GalleryObject go : projects){
				json_array.put(go.toJSON());
			}

			JSONObject json = new JSONObject();
			json.put(JSON_NAME, getName());
			json.put(JSON_PROJECT_FOLDER, json_array);

			return json;
		}

		/**
		 * A folder exists while it has children. refresh() removes empty folders through this
		 * check.
		 */
		public boolean exists() {
			return !projects.isEmpty();
		}

		public void duplicate() {

		}

		public void export() {

		}
	}

	/**
	 * Binds entries of the gallery's shared list to cards and turns touches into clicks, selection
	 * and drags. Tile size comes from resizeGridAdapter through setNumColumns and setItemHeight.
	 */
	private class GridAdapter2 extends RecyclerView.Adapter<ViewHolder> {
		private List<GalleryObject> list;
		private AbsListView.LayoutParams mImageViewLayoutParams;
		private int mItemHeight = 0;
		private int mNumColumns = 0;

		/**
		 * Gesture state shared by all tiles: where the last touch went down, and which view was
		 * just long-pressed. A drag may start only from that view.
		 */
		private float downX;
		private float downY;

		private View longpressView;

		public GridAdapter2(List<GalleryObject> list) {
			super();

			this.list = list;
		}

		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = activity.getLayoutInflater();
			View view = inflater.inflate(R.layout.project_card, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			final View view = holder.getView();
			if (mNumColumns == 0) {
				view.setVisibility(View.INVISIBLE);
				return;
			} else
				view.setVisibility(View.VISIBLE);

			final GalleryObject item = list.get(position);
			item.bindViewHolder(holder);

			// Tiles are recycled, so whichever view now shows the previewed project becomes the
			// collapse target and stays hidden behind the card.
			if(previewProject == item){
				oldPreviewThumb = view;
				view.setVisibility(View.INVISIBLE);
			}

			UIManager.setPressAction(view);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// In edit mode a click toggles the selection. Otherwise a click with a
					// modifier key enters edit mode selecting this item, a folder opens in the
					// grid, and a project opens its preview card.
					if(edit){
						selectOrUnselectProject(item);
					}
					else{
						if(shiftPressed || ctrlPressed){
							if(!edit){
								reorder = false;
								edit(true);
								selectProject(item);
							}
						}
						else if(item instanceof ProjectFolder){
							item.open();
						}
						else{
							show(view, (Project) item, true);
						}
					}

				}
			});

			//LONG PRESS
			view.setOnTouchListener(new OnTouchListener(){
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						reorder = false;
						longpressView = null;
						downX = event.getX();
						downY = event.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						if(longpressView == v && dist(downX, downY, event.getX(), event.getY()) > 50){
							reorder = true;
							v.startDrag(ClipData.newPlainText("name", ""),
								new View.DragShadowBuilder(v), v,
								0);
							longpressView = null;
						}
						break;
					default:
						longpressView = null;
						break;
					}

					return false;
				}
			});

			// A long press marks this view as drag-ready and, outside edit mode, enters edit mode
			// with the item selected.
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(final View v) {
					longpressView = v;

					if(!edit){
						reorder = false;
						edit(true);
						selectProject(item);
					}

					return true;
				}
			});

			// On API 23 and later, a context click such as a mouse right click acts like a long
			// press.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				view.setOnContextClickListener(new View.OnContextClickListener() {
					@Override
					public boolean onContextClick(View v) {
						longpressView = v;

						if(!edit){
							reorder = false;
							edit(true);
							selectProject(item);
						}

						return true;
					}
				});
			}

			// Applies the shared layout params and padding only when the tile's height differs
			// from the current item height.
			if(mNumColumns > 0 && view.getLayoutParams().height != mItemHeight){
				view.setLayoutParams(mImageViewLayoutParams);

				int margin = (int) res.getDimension(R.dimen.image_thumbnail_spacing);

				view.setPadding(margin, margin, margin, margin);
			}
		}

		@Override
		public int getItemCount() {
			return list.size();
		}

		public boolean isEmpty() {
			return list.isEmpty();
		}

		/**
		 * A new height rebuilds the shared layout params and rebinds every tile. An unchanged
		 * height does nothing.
		 */
		public void setItemHeight(int height) {
			if (height == mItemHeight) {
				return;
			}

			mItemHeight = height;

			mImageViewLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);

			notifyDataSetChanged();
		}

		public void setNumColumns(int numColumns) {
			mNumColumns = numColumns;
		}

		public int getNumColumns() {
			return mNumColumns;
		}
	}
}
