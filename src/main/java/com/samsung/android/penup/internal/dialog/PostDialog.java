/*
 * Builds, entirely in code, a modal dialog for posting an image as an artwork, with a preview,
 * title and description fields, a hashtag button, a downloadable toggle, a collection spinner and
 * cancel and post buttons. getInstance keeps one dialog per Context, and launchPostDialog starts
 * each use: it stores the image URI and the caller's callback, resets the collection list to its
 * placeholder entry and loads the user's collections page by page. Only after the last page does
 * showPostDialog fill and show the dialog. Posting, cancelling and failed collection calls all end
 * by reporting to the stored callback. mCollectionList is shared by the spinner adapter, the post
 * handler and the add-collection callback, and index 0 of it is the placeholder that opens
 * CollectionDialog.
 */
package com.samsung.android.penup.internal.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.samsung.android.penup.ArtworkApi;
import com.samsung.android.penup.CollectionApi;
import com.samsung.android.penup.PenupClient;
import com.samsung.android.penup.R;
import com.samsung.android.penup.ResourceCallback;
import com.samsung.android.penup.ResourceListCallback;
import com.samsung.android.penup.ResponseResult;
import com.samsung.android.penup.internal.request.RequestThread;
import com.samsung.android.penup.internal.response.ResponseType;
import com.samsung.android.penup.model.ArtworkResource;
import com.samsung.android.penup.model.CollectionResource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The view tree is built once in the constructor and reused across showings; each launch resets
 * only the two text fields, the preview and the collection list, so the downloadable toggle keeps
 * its last state.
 */
public class PostDialog extends BaseDialog {
    /**
     * Colour strings are parsed with Color.parseColor at each use rather than cached as ints.
     */
    private static final String COLOR_BACKGROUND = "#ececec";
    private static final String COLOR_BUTTON_TEXT = "#3a3a3a";
    private static final String COLOR_BUTTON_PRESSED = "#000000";
    private static final String COLOR_TITLE_TEXT_VIEW = "#85c8da";
    private static final String COLOR_ARTWORK_TITLE_EDIT_TEXT_HINT = "#6a6a6a";
    private static final String COLOR_ARTWORK_DESCRIPTION_EDIT_TEXT_HINT = "#6a6a6a";
    private static final String COLOR_SET_AS_DOWNLOADABLE_TEXT_VIEW_SELECTED = "#6a6a6a";
    private static final String COLOR_SET_AS_DOWNLOADABLE_TEXT_VIEW_UNSELECTED = "#aaaaaa";
    private static final String COLOR_COLLECTION_LIST_FIRST_ITEM = "#3fbfcc";
    private static final String COLOR_COLLECTION_LIST_ITEM = "#3a3a3a";
    private static final String COLOR_COLLECTION_LIST_SELECTED = "#3fbfcc";
    private static final String HASHTAG_PREFIX = "#";

    /**
     * DP_ values are in density-independent units and go through convertDpToPx before being used
     * as pixel sizes, margins or text sizes.
     */
    private static final int DP_TITLE_TEXT_VIEW_HEIGHT = 50;
    private static final int DP_TITLE_TEXT_VIEW_TEXT_SIZE = 20;
    private static final int DP_ARTWORK_TITLE_DESC_LINEAR_LAYOUT_HORIZONTAL_MARGIN = 12;
    private static final int DP_ARTWORK_IMAGE_VIEW_HORIZONTAL_MARGIN = 12;
    private static final int DP_ARTWORK_IMAVE_VIEW_VERTICAL_MARGIN = 18;
    private static final int DP_ARTWORK_IMAGE_VIEW_MAX_WIDTH = 250;
    private static final int DP_ARTWORK_IMAGE_VIEW_MAX_HEIGHT = 170;
    private static final int DP_ARTWORK_TITLE_EDIT_TEXT_TOP_MARGIN = 20;
    private static final int DP_ARTWORK_DESCRIPTION_EDIT_TEXT_TOP_MARGIN = 15;
    private static final int DP_ARTWORK_DESCRIPTION_EDIT_TEXT_RIGHT_MARGIN = 8;
    private static final int DP_TAG_DESCRIPTION_TEXT_VIEW_TOP_MARGIN = 12;
    private static final int DP_TAG_DESCRIPTION_TEXT_VIEW_LEFT_MARGIN = 6;
    private static final int DP_WALLPAPER_TAG_DESCRIPTION_TEXT_VIEW_TOP_MARGIN = 15;
    private static final int DP_WALLPAPER_TAG_DESCRIPTION_TEXT_VIEW_BOTTOM_MARGIN = 8;
    private static final int DP_WALLPAPER_TAG_DESCRIPTION_TEXT_VIEW_DRAWABLE_PADDING = 7;
    private static final int DP_WALLPAPER_TAG_DESCRIPTION_TEXT_VIEW_TEXT_SIZE = 12;
    private static final int DP_COLLECTION_LINEAR_LAYOUT_TOP_MARGIN = 10;
    private static final int DP_COLLECTION_LINEAR_LAYOUT_BOTTOM_MARGIN = 5;
    private static final int DP_COLLECTION_LINEAR_LAYOUT_HORIZONTAL_MARGIN = 15;
    private static final int DP_COLLECTION_TEXT_VIEW_TEXT_SIZE = 14;
    private static final int DP_COLLECTION_ITEM_TEXT_SIZE = 14;
    private static final int DP_ADD_COLLECTION_GAP = 5;
    private static final int DP_BUTTON_TEXT_SIZE = 18;

    /**
     * MAX_COLLECTION_LIST is the page size sent with each collection request; the two length
     * limits are enforced by LengthFilter on the edit fields.
     */
    private static final int MAX_COLLECTION_LIST = 100;
    private static final int MAX_TITLE_LENGTH = 45;
    private static final int MAX_DESCRIPTION_LENGTH = 500;

    /**
     * Set by launchPostDialog; setArtworkImage reads its path as a local file path, and the post
     * handler sends the same URI with the artwork.
     */
    private Uri mImageUri;

    private LinearLayout mRootLinearLayout;
    private ScrollView mScrollView;
    private LinearLayout mMainLinearLayout;
    private LinearLayout mArtworkTitleDescLinearLayout;
    private LinearLayout mCollectionLinearLayout;
    private LinearLayout mBottomLinearLayout;
    private LinearLayout mButtonLinearLayout;
    private EditText mArtworkTitleEditText;
    private EditText mArtworkDescriptionEditText;
    private ImageView mArtworkImageView;
    private Button mCancelButton;
    private Button mPostButton;
    private TextView mSetAsDownloadableTextView;
    private Spinner mCollectionSpinner;
    /**
     * Last real collection position picked in the spinner; it starts at 1 and never takes 0,
     * because selecting the placeholder does not store it. It is used to restore the selection
     * when CollectionDialog is cancelled.
     */
    private int mCurrentSpinnerPos = 1;
    /**
     * Replaced by setCollectionList on each showing; it stays null until the first showing.
     */
    private CollectionListAdapter mCollectionListAdapter;

    /**
     * Receives the one final outcome of a launch: a cancel, a failed collection fetch, a failed
     * collection add, or the result of the post.
     */
    private ResourceCallback<ArtworkResource> mResourceCallback;
    /**
     * Spinner positions map directly onto this list's indices, because the adapter is always
     * filled from it in the same order; the post handler relies on that when it reads the
     * collection id by selected position.
     */
    private ArrayList<CollectionResource> mCollectionList;

    /**
     * Volatile, and written only inside the synchronized getInstance.
     */
    private static volatile PostDialog sPostDialog;

    /**
     * The build order follows the view nesting. The root must exist before the title and scroll
     * view are added to it, the scroll view before the main layout, and the main layout before its
     * children. requestWindowFeature has to run before setContentView, which comes last.
     */
    private PostDialog(PenupClient penupClient) {
        super(penupClient);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fires when the dialog is cancelled, for example by the back key, and reports the same
        // result code as the cancel button. The work runs on a RequestThread. The cancel button
        // calls dismiss(), which does not trigger this listener, so a cancel is reported once.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                ResponseResult responseResult = new ResponseResult(8000, "The post dialog is canceled.");
                RequestThread requestThread = new RequestThread(mPenupClient.getContext(), responseResult, ResponseType.ARTWORK, mResourceCallback);
                requestThread.start();
            }
        });

        // Created before the views are built; it only gets content in launchPostDialog.
        mCollectionList = new ArrayList<CollectionResource>();
        setRootLinearLayout();
        setTitleTextView();
        setScrollView();
        setMainLinearLayout();
        setArtworkImageView();
        setHorizontalDividerImageView(mMainLinearLayout);
        setArtworkTitleDescLinearLayout();
        setCollectionLinearLayout();
        setBottomLinearLayout();
        setContentView(mRootLinearLayout);
    }

    public static synchronized PostDialog getInstance(PenupClient penupClient) {
        // A new dialog is built when the Context changes, because every view here was created with
        // the old dialog's mContext.
        if (sPostDialog == null || !(sPostDialog.mContext.equals(penupClient.getContext()))) {
            sPostDialog = new PostDialog(penupClient);
        }
        // A reused dialog posts with the caller's client, whose session holds the current token.
        sPostDialog.mPenupClient = penupClient;
        return sPostDialog;
    }

    private void setRootLinearLayout() {
        LinearLayout.LayoutParams rootLpLLWC = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mRootLinearLayout = new LinearLayout(mContext);
        mRootLinearLayout.setLayoutParams(rootLpLLWC);
        mRootLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mRootLinearLayout.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND));
    }

    private void setTitleTextView() {
        LinearLayout.LayoutParams titleTvLpLLMF = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, convertDpToPx(DP_TITLE_TEXT_VIEW_HEIGHT));
        TextView titleTv = new TextView(mContext);
        titleTv.setLayoutParams(titleTvLpLLMF);
        titleTv.setText(mContext.getString(R.string.post_dialog_main_title));
        titleTv.setTextColor(Color.WHITE);
        titleTv.setBackgroundColor(Color.parseColor(COLOR_TITLE_TEXT_VIEW));
        titleTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        titleTv.setPadding(50, 0, 0, 0);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertDpToPx(DP_TITLE_TEXT_VIEW_TEXT_SIZE));
        mRootLinearLayout.addView(titleTv);
    }

    private void setScrollView() {
        LinearLayout.LayoutParams scrollViewLpLLMW = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the scroll view take whatever height is left between the title bar and the
        // bottom buttons, so the buttons stay on screen while the form scrolls.
        scrollViewLpLLMW.weight = 1;
        mScrollView = new ScrollView(mContext);
        mScrollView.setLayoutParams(scrollViewLpLLMW);
        mScrollView.setVerticalScrollBarEnabled(false);
        // fillViewport stretches the main layout to at least the scroll view's height when its
        // content is shorter.
        mScrollView.setFillViewport(true);
        mRootLinearLayout.addView(mScrollView);
    }

    private void setMainLinearLayout() {
        LinearLayout.LayoutParams mainLpLLWC = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mMainLinearLayout = new LinearLayout(mContext);
        mMainLinearLayout.setLayoutParams(mainLpLLWC);
        mMainLinearLayout.setOrientation(LinearLayout.VERTICAL);
        // Making the container focusable in touch mode lets the layout itself hold focus instead
        // of one of the EditText fields.
        mMainLinearLayout.setFocusable(true);
        mMainLinearLayout.setFocusableInTouchMode(true);
        mScrollView.addView(mMainLinearLayout);
    }

    private void setArtworkImageView() {
        // The preview's height is fixed at the maximum preview height, and its width wraps the
        // scaled bitmap.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, convertDpToPx(DP_ARTWORK_IMAGE_VIEW_MAX_HEIGHT));
        params.topMargin = convertDpToPx(DP_ARTWORK_IMAVE_VIEW_VERTICAL_MARGIN);
        params.bottomMargin = convertDpToPx(DP_ARTWORK_IMAVE_VIEW_VERTICAL_MARGIN);
        params.leftMargin = convertDpToPx(DP_ARTWORK_IMAGE_VIEW_HORIZONTAL_MARGIN);
        params.rightMargin = convertDpToPx(DP_ARTWORK_IMAGE_VIEW_HORIZONTAL_MARGIN);
        params.gravity = Gravity.CENTER;

        mArtworkImageView = new ImageView(mContext);
        mArtworkImageView.setLayoutParams(params);
        mMainLinearLayout.addView(mArtworkImageView);
    }

    /**
     * Decodes the preview in two passes. The first reads only the image size, which sets a
     * power-of-two sample size. The second decodes at that size and scales the result to fit the
     * preview box. The URI must point to a readable local file.
     */
    private void setArtworkImage() {
        String filePath = mImageUri.getPath();
        File file = new File(filePath);
        BitmapFactory.Options bitmapOptions = getBitmapSize(file);
        int sampleSize = getSampleSize(bitmapOptions.outWidth, bitmapOptions.outHeight);
        Bitmap bitmap = resizeBitmap(filePath, sampleSize, bitmapOptions.outWidth, bitmapOptions.outHeight);

        mArtworkImageView.setImageBitmap(bitmap);
    }

    private BitmapFactory.Options getBitmapSize(File file) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth and
        // outHeight.
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bitmapOptions);

        return bitmapOptions;
    }

    // Downsamples large images before decoding to limit memory use.
    private int getSampleSize(int imageWidth, int imageHeight) {
        // Thresholds are tested on whichever side is longer. For a 3000x1500 image, 3000 is over
        // 2000 but not over 4000, so the sample size is 4 and the decode is about 750x375.
        int sampleSize = 1;
        if(imageWidth > 8000 || imageHeight > 8000) {
            sampleSize = 16;
        } else if(imageWidth > 4000 || imageHeight > 4000) {
            sampleSize = 8;
        } else if(imageWidth > 2000 || imageHeight > 2000) {
            sampleSize = 4;
        } else if(imageWidth > 1000 || imageHeight > 1000) {
            sampleSize = 2;
        }
        return sampleSize;
    }

    /**
     * Decodes with the given sample size, then scales to the preview box. The target comes from
     * the full-size dimensions, which have the same aspect ratio as the sampled bitmap.
     */
    private Bitmap resizeBitmap(String imagePath, int sampleSize, int originalWidth, int originalHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap originalBitmap = BitmapFactory.decodeFile(imagePath, options);

        // Fit the image into the maximum preview box, keeping its aspect ratio.
        int resizeWidth;
        int resizeHeight;
        // Compares the image's aspect ratio with the box's, 250/170 or about 1.47. A wider image,
        // say 3000x1500 (ratio 2.0), is pinned to width 250 and gets height 1500*250/3000 = 125
        // dp. A 1000x2000 portrait image (ratio 0.5) is pinned to height 170 and gets width
        // 1000*170/2000 = 85 dp.
        if((float) originalWidth/originalHeight > (float) DP_ARTWORK_IMAGE_VIEW_MAX_WIDTH/(float)DP_ARTWORK_IMAGE_VIEW_MAX_HEIGHT) {
            resizeWidth = DP_ARTWORK_IMAGE_VIEW_MAX_WIDTH;
            resizeHeight = (int) (originalHeight * ((float) DP_ARTWORK_IMAGE_VIEW_MAX_WIDTH/originalWidth));
        } else {
            resizeHeight = DP_ARTWORK_IMAGE_VIEW_MAX_HEIGHT;
            resizeWidth = (int) (originalWidth * ((float) DP_ARTWORK_IMAGE_VIEW_MAX_HEIGHT/originalHeight));
        }
        // The fitted size is still in dp here and is converted to pixels only for the scaled
        // bitmap; filtering is on for smoother scaling.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(originalBitmap, convertDpToPx(resizeWidth), convertDpToPx(resizeHeight), true);

        return resizedBitmap;
    }

    private void setArtworkTitleDescLinearLayout() {
        LinearLayout.LayoutParams artworkTitleDescLpLLMW = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int horizontalMargin = convertDpToPx(DP_ARTWORK_TITLE_DESC_LINEAR_LAYOUT_HORIZONTAL_MARGIN);
        artworkTitleDescLpLLMW.leftMargin = horizontalMargin;
        artworkTitleDescLpLLMW.rightMargin = horizontalMargin;

        mArtworkTitleDescLinearLayout = new LinearLayout(mContext);
        mArtworkTitleDescLinearLayout.setLayoutParams(artworkTitleDescLpLLMW);
        mArtworkTitleDescLinearLayout.setOrientation(LinearLayout.VERTICAL);

        // The order of these calls sets the vertical order of title, description row, tag hint and
        // downloadable toggle.
        setTitleEditText();
        setDescriptionLinearLayout();
        setTagDescriptionTextView();
        setSetAsDownloadableTextView();

        mMainLinearLayout.addView(mArtworkTitleDescLinearLayout);
    }

    private void setTitleEditText() {
        LinearLayout.LayoutParams titleEditTextLpLLWW = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleEditTextLpLLWW.topMargin = convertDpToPx(DP_ARTWORK_TITLE_EDIT_TEXT_TOP_MARGIN);

        mArtworkTitleEditText = new EditText(mContext);
        mArtworkTitleEditText.setLayoutParams(titleEditTextLpLLWW);
        // Html.fromHtml with an <i> wrapper makes the hint italic.
        mArtworkTitleEditText.setHint(Html.fromHtml("<i>" + mContext.getString(R.string.post_artwork_edit_title) + "</i>"));
        mArtworkTitleEditText.setHintTextColor(Color.parseColor(COLOR_ARTWORK_TITLE_EDIT_TEXT_HINT));
        mArtworkTitleEditText.setSingleLine(true);
        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from opening its full-screen extract editor,
        // for example in landscape, so the dialog stays visible while typing.
        mArtworkTitleEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mArtworkTitleEditText.setPrivateImeOptions("disableEmoticonInput=true");
        // Text typed or pasted past 45 characters is cut off by the filter.
        mArtworkTitleEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(MAX_TITLE_LENGTH)});

        mArtworkTitleDescLinearLayout.addView(mArtworkTitleEditText);
    }

    private void setDescriptionLinearLayout() {
        LinearLayout.LayoutParams descriptionLpLLMW = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        descriptionLpLLMW.topMargin = convertDpToPx(DP_ARTWORK_DESCRIPTION_EDIT_TEXT_TOP_MARGIN);

        LinearLayout descriptionLinearLayout = new LinearLayout(mContext);
        descriptionLinearLayout.setLayoutParams(descriptionLpLLMW);
        descriptionLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        descriptionLinearLayout.setGravity(Gravity.BOTTOM);

        setDescriptionEditText(descriptionLinearLayout);
        setTagButtonImageView(descriptionLinearLayout);

        mArtworkTitleDescLinearLayout.addView(descriptionLinearLayout);
    }

    private void setDescriptionEditText(LinearLayout descriptionLinearLayout) {
        // A width of 0 with weight 1 gives the description field all of the row's width left over
        // after the tag button.
        LinearLayout.LayoutParams descriptionEditTextLpLLWW = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        descriptionEditTextLpLLWW.rightMargin = convertDpToPx(DP_ARTWORK_DESCRIPTION_EDIT_TEXT_RIGHT_MARGIN);
        descriptionEditTextLpLLWW.weight = 1;

        mArtworkDescriptionEditText = new EditText(mContext);
        mArtworkDescriptionEditText.setLayoutParams(descriptionEditTextLpLLWW);
        mArtworkDescriptionEditText.setHint(Html.fromHtml("<i>" + mContext.getString(R.string.post_artwork_edit_description) + "</i>"));
        mArtworkDescriptionEditText.setHintTextColor(Color.parseColor(COLOR_ARTWORK_DESCRIPTION_EDIT_TEXT_HINT));
        mArtworkDescriptionEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mArtworkDescriptionEditText.setPrivateImeOptions("disableEmoticonInput=true");
        mArtworkDescriptionEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(MAX_DESCRIPTION_LENGTH)});

        descriptionLinearLayout.addView(mArtworkDescriptionEditText);
    }

    /**
     * The tag button focuses the description field, asks the input method to show the keyboard,
     * and inserts the hashtag prefix at the cursor.
     */
    private void setTagButtonImageView(LinearLayout descriptionLinearLayout) {
        LinearLayout.LayoutParams tagButtonLpLLWW = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tagButtonLpLLWW.bottomMargin = 10;

        ImageView tagButtonImageView = new ImageView(mContext);
        tagButtonImageView.setLayoutParams(tagButtonLpLLWW);
        tagButtonImageView.setImageResource(R.drawable.btn_tag_normal);
        tagButtonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mArtworkDescriptionEditText.requestFocus();
                InputMethodManager im = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                im.showSoftInput(mArtworkDescriptionEditText, 0);

                // Insertion happens at the selection start. With a range selected, the "#" goes
                // before the range and does not replace it.
                mArtworkDescriptionEditText.getText().insert(mArtworkDescriptionEditText.getSelectionStart(), HASHTAG_PREFIX);
            }
        });

        descriptionLinearLayout.addView(tagButtonImageView);
    }

    private void setTagDescriptionTextView() {
        LinearLayout.LayoutParams tagDescriptionLpLLWW = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tagDescriptionLpLLWW.topMargin = convertDpToPx(DP_TAG_DESCRIPTION_TEXT_VIEW_TOP_MARGIN);
        tagDescriptionLpLLWW.leftMargin = convertDpToPx(DP_TAG_DESCRIPTION_TEXT_VIEW_LEFT_MARGIN);

        TextView tagDescriptionTextView = new TextView(mContext);
        tagDescriptionTextView.setLayoutParams(tagDescriptionLpLLWW);
        tagDescriptionTextView.setText(Html.fromHtml("<i>" + mContext.getString(R.string.post_artwork_add_tags_in_your_description) + "</i>"));

        mArtworkTitleDescLinearLayout.addView(tagDescriptionTextView);
    }

    private void setSetAsDownloadableTextView() {
        LinearLayout.LayoutParams setAsdownloadableLpLLWW = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setAsdownloadableLpLLWW.topMargin = convertDpToPx(DP_WALLPAPER_TAG_DESCRIPTION_TEXT_VIEW_TOP_MARGIN);
        setAsdownloadableLpLLWW.bottomMargin = convertDpToPx(DP_WALLPAPER_TAG_DESCRIPTION_TEXT_VIEW_BOTTOM_MARGIN);

        mSetAsDownloadableTextView = new TextView(mContext);
        mSetAsDownloadableTextView.setLayoutParams(setAsdownloadableLpLLWW);
        mSetAsDownloadableTextView.setText(mContext.getString(R.string.post_artwork_wallpaper));
        // The tag holds the current downloadable state.
        mSetAsDownloadableTextView.setTag(true);
        mSetAsDownloadableTextView.setGravity(Gravity.LEFT);
        mSetAsDownloadableTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertDpToPx(DP_WALLPAPER_TAG_DESCRIPTION_TEXT_VIEW_TEXT_SIZE));
        mSetAsDownloadableTextView.setTextColor(Color.parseColor(COLOR_SET_AS_DOWNLOADABLE_TEXT_VIEW_SELECTED));
        // The initial icon and colour match the initial tag value true, that is, downloadable.
        mSetAsDownloadableTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_post_download_default, 0, 0, 0);
        mSetAsDownloadableTextView.setCompoundDrawablePadding(convertDpToPx(DP_WALLPAPER_TAG_DESCRIPTION_TEXT_VIEW_DRAWABLE_PADDING));
        mSetAsDownloadableTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the Boolean in the tag first. The colour and icon below then read the new
                // value, so the view always shows the state that the post handler will send.
                mSetAsDownloadableTextView.setTag(!(Boolean)mSetAsDownloadableTextView.getTag());
                mSetAsDownloadableTextView.setTextColor((Boolean)mSetAsDownloadableTextView.getTag() ? Color.parseColor(COLOR_SET_AS_DOWNLOADABLE_TEXT_VIEW_SELECTED)
                                                                                                : Color.parseColor(COLOR_SET_AS_DOWNLOADABLE_TEXT_VIEW_UNSELECTED));
                mSetAsDownloadableTextView.setCompoundDrawablesWithIntrinsicBounds((Boolean)mSetAsDownloadableTextView.getTag() ?
                                                                                R.drawable.btn_post_download_default : R.drawable.btn_post_download_off, 0, 0, 0);
            }
        });

        mArtworkTitleDescLinearLayout.addView(mSetAsDownloadableTextView);
    }

    private void setCollectionLinearLayout() {
        LinearLayout.LayoutParams collectionLpLLWC = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        collectionLpLLWC.topMargin = convertDpToPx(DP_COLLECTION_LINEAR_LAYOUT_TOP_MARGIN);
        collectionLpLLWC.bottomMargin = convertDpToPx(DP_COLLECTION_LINEAR_LAYOUT_BOTTOM_MARGIN);
        collectionLpLLWC.leftMargin = convertDpToPx(DP_COLLECTION_LINEAR_LAYOUT_HORIZONTAL_MARGIN);
        collectionLpLLWC.rightMargin = convertDpToPx(DP_COLLECTION_LINEAR_LAYOUT_HORIZONTAL_MARGIN);

        mCollectionLinearLayout = new LinearLayout(mContext);
        mCollectionLinearLayout.setLayoutParams(collectionLpLLWC);
        mCollectionLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        setCollectionTextView();
        setCollectionSpinner();

        mMainLinearLayout.addView(mCollectionLinearLayout);
    }

    private void setCollectionTextView() {
        LinearLayout.LayoutParams colletionTextViewLpLLWW = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView collectionTextView = new TextView(mContext);
        collectionTextView.setLayoutParams(colletionTextViewLpLLWW);
        collectionTextView.setText(mContext.getString(R.string.post_artwork_collection_) + " : ");
        collectionTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        collectionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertDpToPx(DP_COLLECTION_TEXT_VIEW_TEXT_SIZE));

        mCollectionLinearLayout.addView(collectionTextView);
    }

    private void setCollectionSpinner() {
        LinearLayout.LayoutParams spinnerLpLLWW = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        spinnerLpLLWW.weight = 1;
        mCollectionSpinner = new Spinner(mContext);
        mCollectionSpinner.setLayoutParams(spinnerLpLLWW);
        // Selecting position 0 opens CollectionDialog and leaves mCurrentSpinnerPos unchanged, so
        // the previous real choice can be restored if that dialog is cancelled.
        mCollectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first item is the "Add Collection" entry.
                if (position == 0) {
                    // The resize input mode is used only while CollectionDialog is open; both of
                    // its callbacks set the mode back to pan.
                    PostDialog.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    CollectionDialog.getInstance(mPenupClient, mCollectionDialogCallback).showDialog();
                } else {
                    mCurrentSpinnerPos = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mCollectionLinearLayout.addView(mCollectionSpinner);
    }

    private void setBottomLinearLayout() {
        LinearLayout.LayoutParams bottomLpLLWC = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mBottomLinearLayout = new LinearLayout(mContext);
        mBottomLinearLayout.setLayoutParams(bottomLpLLWC);
        mBottomLinearLayout.setOrientation(LinearLayout.VERTICAL);

        // The divider is added before the button row, so it sits above the buttons.
        setHorizontalDividerImageView(mBottomLinearLayout);
        setButtonLinearLayout();

        mRootLinearLayout.addView(mBottomLinearLayout);
    }

    private void setButtonLinearLayout() {
        LinearLayout.LayoutParams buttonLpLLMW = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mButtonLinearLayout = new LinearLayout(mContext);
        mButtonLinearLayout.setLayoutParams(buttonLpLLMW);
        mButtonLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        setCancelButton();
        // The cancel button, divider and post button are added left to right in that order.
        setVerticalDividerImageView(mButtonLinearLayout);
        setPostButton();

        mBottomLinearLayout.addView(mButtonLinearLayout);
    }

    private void setCancelButton() {
        // Width 0 with weight 1 on both buttons splits the row into equal halves around the
        // divider.
        LinearLayout.LayoutParams btnLpLLMP = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        btnLpLLMP.weight = 1;

        mCancelButton = new Button(mContext);
        mCancelButton.setLayoutParams(btnLpLLMP);
        mCancelButton.setGravity(Gravity.CENTER);
        mCancelButton.setText(R.string.dialog_cancel);
        mCancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertDpToPx(DP_BUTTON_TEXT_SIZE));
        mCancelButton.setTextColor(Color.parseColor(COLOR_BUTTON_TEXT));
        mCancelButton.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND));
        mCancelButton.setEnabled(true);
        mCancelButton.setClickable(true);
        // The touch listener only changes the pressed look and returns false, so the click
        // listener below still runs.
        mCancelButton.setOnTouchListener(btnTouchListener);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the cancel on a RequestThread, as the cancel listener does, then
                // dismisses. dismiss() does not fire the cancel listener, so this cancel is not
                // reported twice.
                ResponseResult responseResult = new ResponseResult(8000, "The post dialog is canceled.");
                RequestThread requestThread = new RequestThread(mPenupClient.getContext(), responseResult, ResponseType.ARTWORK, mResourceCallback);
                requestThread.start();

                dismiss();
            }
        });

        mButtonLinearLayout.addView(mCancelButton);
    }

    private void setPostButton() {
        LinearLayout.LayoutParams btnLpLLMP = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        btnLpLLMP.weight = 1;

        mPostButton = new Button(mContext);
        mPostButton.setLayoutParams(btnLpLLMP);
        mPostButton.setGravity(Gravity.CENTER);
        mPostButton.setText(R.string.dialog_confirm);
        mPostButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertDpToPx(DP_BUTTON_TEXT_SIZE));
        mPostButton.setTextColor(Color.parseColor(COLOR_BUTTON_TEXT));
        mPostButton.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND));
        mPostButton.setEnabled(true);
        mPostButton.setClickable(true);
        mPostButton.setOnTouchListener(btnTouchListener);
        mPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the artwork from whatever the fields hold when Post is tapped; the title
                // and description may be empty.
                ArtworkResource postArtwork = new ArtworkResource();
                postArtwork.setTitle(mArtworkTitleEditText.getText().toString());
                postArtwork.setDescription(mArtworkDescriptionEditText.getText().toString());
                // The selected spinner position indexes mCollectionList directly. If position 0 is
                // selected, the placeholder's id is used, and initCollectionList never sets one.
                postArtwork.setCollectionId(mCollectionList.get(mCollectionSpinner.getSelectedItemPosition()).getId());
                // The tag holds the Boolean kept by the downloadable toggle.
                postArtwork.setDownloadable((Boolean)mSetAsDownloadableTextView.getTag());

                ArtworkApi.postArtwork(mPenupClient, postArtwork, mImageUri, new ResourceCallback<ArtworkResource>() {
                    @Override
                    public void onCompleted(final ResponseResult result, final ArtworkResource artwork) {
                        // new Handler() binds to the looper of the thread running this callback.
                        // The caller's callback is queued there, so on that looper it runs after
                        // the progress dialog and this dialog have been dismissed just below.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                mResourceCallback.onCompleted(result, artwork);
                            }
                        });

                        mProgressDialogHelper.dismissProgressDialog();
                        dismiss();
                    }
                });

                // The progress dialog is shown after the request is issued and stays up until the
                // post callback dismisses it.
                mProgressDialogHelper.showProgressDialog(false);
            }
        });

        mButtonLinearLayout.addView(mPostButton);
    }

    /**
     * Entry point for each use. It shows progress and stores the image and callback. It then
     * resets the list so fetched pages append after the placeholder, and requests the first page
     * with a null cursor. The dialog itself appears only when the last page arrives, in
     * mCollectionResourceListCallback.
     */
    public void launchPostDialog(Uri imageUri, ResourceCallback<ArtworkResource> callback) {
        mProgressDialogHelper.showProgressDialog(false);

        mImageUri = imageUri;
        mResourceCallback = callback;

        initCollectionList();
        CollectionApi.getMyCollections(mPenupClient, MAX_COLLECTION_LIST, null, mCollectionResourceListCallback);
    }

    /**
     * Shared by both buttons. ACTION_DOWN darkens and fades the button, and ACTION_UP or
     * ACTION_CANCEL restores its colours and alpha. Views that are not Buttons are ignored. It
     * always returns false so normal click handling continues.
     */
    private View.OnTouchListener btnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Button btn = null;
            if (v instanceof Button) {
                btn = (Button) v;
            } else {
                return false;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    btn.setBackgroundColor(Color.parseColor(COLOR_BUTTON_PRESSED));
                    btn.setAlpha(0.3f);

                    break;
                }

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    btn.setTextColor(Color.parseColor(COLOR_BUTTON_TEXT));
                    btn.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND));
                    btn.setAlpha(1.0f);

                    break;
                }
            }

            return false;
        }
    };

    // Pages through the user's collections until no cursor is returned.
    final private ResourceListCallback<CollectionResource> mCollectionResourceListCallback = new ResourceListCallback<CollectionResource>() {
        @Override
        public void onCompleted(ResponseResult responseResult, List<CollectionResource> collectionList, String cursor) {
            // Each successful page is appended. A non-null cursor requests the next page with this
            // same callback, so the pages form a chain of requests. For example, if the first two
            // of three pages return 100 collections each with a cursor and the third returns 30
            // without one, the list ends with 231 entries, the placeholder included.
            if (responseResult.isSuccess()) {
                for (CollectionResource collection : collectionList) {
                    mCollectionList.add(collection);
                }

                if (cursor != null) {
                    CollectionApi.getMyCollections(mPenupClient, MAX_COLLECTION_LIST, cursor, mCollectionResourceListCallback);
                } else {
                    mProgressDialogHelper.dismissProgressDialog();
                    showPostDialog();
                }
            } else {
                // On failure the progress dialog closes and the error goes to the caller with a
                // null artwork; the post dialog is never shown for this launch.
                mProgressDialogHelper.dismissProgressDialog();
                mResourceCallback.onCompleted(responseResult, null);
            }
        }
    };

    /**
     * Leaves only the placeholder at index 0. It has just a name, so the adapter can show it as
     * the Add Collection entry.
     */
    private void initCollectionList() {
        mCollectionList.clear();

        CollectionResource addCollection = new CollectionResource();
        addCollection.setName("Add Collection");
        mCollectionList.add(addCollection);
    }

    /**
     * Must run after the collection fetch completes. It clears the text fields, decodes the
     * preview from mImageUri, rebuilds the spinner adapter and then shows the dialog.
     */
    private void showPostDialog() {
        mArtworkTitleEditText.setText("");
        mArtworkDescriptionEditText.setText("");
        setArtworkImage();
        setCollectionList();

        showDialog();
    }

    private final CollectionDialog.CollectionDialogCallback mCollectionDialogCallback = new CollectionDialog.CollectionDialogCallback() {
        @Override
        public void onSubmitted(String collectionName) {
            // Switches back to pan mode, undoing the resize mode set when CollectionDialog was
            // opened.
            PostDialog.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            mProgressDialogHelper.showProgressDialog(true);

            CollectionApi.addCollection(mPenupClient, collectionName, new ResourceCallback<CollectionResource>() {
                @Override
                public void onCompleted(ResponseResult responseResult, CollectionResource collection) {
                    mProgressDialogHelper.dismissProgressDialog();

                    if (responseResult.isSuccess()) {
                        // Inserting at index 1 puts the new collection right after the
                        // placeholder. For example, [Add, A, B] becomes [Add, New, A, B]. The
                        // adapter is refilled from the list so spinner positions stay aligned with
                        // list indices, and the delayed setSelection(1) picks the new entry.
                        mCollectionList.add(1, collection);
                        mCollectionListAdapter.clear();
                        mCollectionListAdapter.addAll(mCollectionList);
                        mCollectionListAdapter.notifyDataSetChanged();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mCollectionSpinner.setSelection(1);
                            }
                        }, 100);
                    } else {
                        // A failed add reports to the caller with a null artwork and closes the
                        // post dialog, ending this launch.
                        mResourceCallback.onCompleted(responseResult, null);
                        dismiss();
                    }
                }
            });
        }

        @Override
        public void onCanceled() {
            PostDialog.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Restores the last real selection, clamped to the last index. With only the
                    // placeholder in the list, min(1, 0) gives 0.
                    mCollectionSpinner.setSelection(Math.min(mCurrentSpinnerPos, mCollectionList.size() - 1));
                }
            }, 100);
        }
    };

    /**
     * A new adapter is built for each showing. Selecting index 1 picks the first real collection;
     * when the user has no collection, the placeholder at index 0 is selected instead.
     */
    private void setCollectionList() {
        // Each showing gets a fresh adapter, so the spinner never holds items from an earlier
        // launch.
        mCollectionListAdapter = new CollectionListAdapter(mContext);
        mCollectionListAdapter.addAll(mCollectionList);

        mCollectionSpinner.setAdapter(mCollectionListAdapter);
        mCollectionSpinner.setSelection(Math.min(1, mCollectionList.size() - 1));
    }

    /**
     * Renders CollectionResource names for the spinner. The resource id 0 passed to ArrayAdapter
     * is never inflated, because both view methods build their own TextView.
     */
    private class CollectionListAdapter extends ArrayAdapter<CollectionResource> {
        private static final int DP_DROPDOWN_PADDING_LEFT = 12;
        private static final int DP_DROPDOWN_PADDING_RIGHT = 12;
        private static final int DP_DROPDOWN_PADDING_TOP = 15;
        private static final int DP_DROPDOWN_PADDING_BOTTOM = 15;

        /**
         * Shadows the outer dialog's mContext and holds the context given to this adapter.
         */
        private Context mContext;

        public CollectionListAdapter(Context context) {
            super(context, 0);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is reused as is, so the properties set inside this branch are
            // applied only when the TextView is first created.
            if (convertView == null) {
                AbsListView.LayoutParams textViewLpLLMW = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                TextView collectionTextView = new TextView(mContext);
                collectionTextView.setLayoutParams(textViewLpLLMW);
                collectionTextView.setEllipsize(TextUtils.TruncateAt.END);
                collectionTextView.setMaxLines(2);
                // The closed spinner shows the selected name in the accent colour, wrapped to at
                // most two lines with an ellipsis at the end.
                collectionTextView.setTextColor(Color.parseColor(COLOR_COLLECTION_LIST_FIRST_ITEM));

                convertView = collectionTextView;
            }

            CollectionResource collection = getItem(position);
            TextView textView = (TextView) convertView;
            textView.setText(collection.getName());

            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                AbsListView.LayoutParams textViewLpLLMW = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                TextView collectionTextView = new TextView(mContext);
                collectionTextView.setLayoutParams(textViewLpLLMW);
                // Drop-down rows are single-line, with marquee ellipsizing for long names.
                collectionTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                collectionTextView.setSingleLine();
                collectionTextView.setPadding(convertDpToPx(DP_DROPDOWN_PADDING_LEFT), convertDpToPx(DP_DROPDOWN_PADDING_TOP), convertDpToPx(DP_DROPDOWN_PADDING_RIGHT), convertDpToPx(DP_DROPDOWN_PADDING_BOTTOM));

                convertView = collectionTextView;
            }

            TextView textView = (TextView) convertView;
            // Row 0 gets the add icon and accent colour. Other rows must clear the icon and reset
            // the colour explicitly, because a recycled view may have been row 0 before.
            if (position == 0) {
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dropdown_add_icon_nor, 0, 0, 0);
                textView.setCompoundDrawablePadding(convertDpToPx(DP_ADD_COLLECTION_GAP));
                textView.setTextColor(Color.parseColor(COLOR_COLLECTION_LIST_FIRST_ITEM));
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                textView.setTextColor(Color.parseColor(COLOR_COLLECTION_LIST_ITEM));
            }

            CollectionResource collection = getItem(position);
            textView.setText(collection.getName());
            // The text size is set on every bind rather than only when the view is created.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertDpToPx(DP_COLLECTION_ITEM_TEXT_SIZE));

            return convertView;
        }
    }
}
