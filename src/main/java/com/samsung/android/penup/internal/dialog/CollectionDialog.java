/*
 * Builds and runs a single-field dialog in code that asks for a new collection title and reports
 * the outcome through CollectionDialogCallback. A cached instance is handed out by getInstance and
 * rebuilt only when the PenupClient's context changes. The constructor builds the view tree once:
 * a root vertical layout holding a title bar, a length-limited single-line EditText, and a bottom
 * area with Cancel and Submit buttons. A TextWatcher enables Submit only while the text holds a
 * non-blank character. Each button hides the keyboard and then, after a 100 ms delay, fires the
 * callback and dismisses the dialog.
 */
package com.samsung.android.penup.internal.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.samsung.android.penup.PenupClient;
import com.samsung.android.penup.R;

public class CollectionDialog extends BaseDialog {
    /**
     * Cached dialog returned by getInstance; volatile so a replacement written under the class
     * lock is seen by other threads.
     */
    private static volatile CollectionDialog sCollectionDialog;
    // layout
    private LinearLayout mRootLinearLayout;
    private LinearLayout mBottomLinearLayout;
    private LinearLayout mButtonLinearLayout;
    // button
    private Button mCancelButton;
    private Button mSubmitButton;
    // Text Edit
    EditText mCollectionEditText;
    /**
     * Receives the submit or cancel outcome; set only when the instance is constructed.
     */
    private CollectionDialogCallback mCallback;

    // constant
    private final static int DP_TITLE_TEXT_VIEW_HEIGHT = 50;
    private final static int DP_TITLE_TEXT_VIEW_TEXT_SIZE = 20;
    private final static int DP_BUTTON_TEXT_SIZE = 18;

    private final static int DP_COLLECTION_EDIT_TEXT_HORIZONTAL_MARGIN = 10;
    private final static int DP_COLLECTION_EDIT_TEXT_VERTICAL_MARGIN = 20;

    /**
     * Cap on the title length, enforced while typing by the LengthFilter in setCollectionEditText.
     */
    private final static int MAX_COLLECTION_LENGTH = 25;

    private final static String COLOR_BACKGROUND = "#ececec";
    private final static String COLOR_TITLE_TEXT_VIEW = "#85c8da";
    private final static String COLOR_COLLECTION_EDIT_TEXT_HINT = "#6a6a6a";
    private final static String COLOR_BUTTON_TEXT_ENABLED = "#3a3a3a";
    private final static String COLOR_BUTTON_TEXT_DISABLED = "#aaaaaa";
    private final static String COLOR_BUTTON_PRESSED = "#000000";

    /**
     * Exactly one of these methods runs per close: onSubmitted from Submit, onCanceled from Cancel
     * or from a system cancel such as Back.
     */
    interface CollectionDialogCallback{
        void onSubmitted(String collectionTitle);

        void onCanceled();
    }

    /**
     * Reuses the cached dialog while its context equals the client's context, and then the
     * callback argument is not used: the instance keeps the callback it was built with. A null
     * cache or a different context builds a new dialog with the given callback.
     */
    public static synchronized CollectionDialog getInstance(PenupClient penupClient, CollectionDialogCallback callback){
        if (sCollectionDialog == null || !sCollectionDialog.mContext.equals(penupClient.getContext())){
            sCollectionDialog = new CollectionDialog(penupClient, callback);
        }
        return sCollectionDialog;
    }


    private CollectionDialog(PenupClient penupClient, CollectionDialogCallback callback) {
        super(penupClient);
        // remove dialog title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A system cancel reports onCanceled 100 ms later through a Handler made here, which needs
        // a Looper on the constructing thread. This path does not call dismiss itself.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reads mCallback when the runnable runs, so it uses the callback assigned
                        // below in the constructor.
                        mCallback.onCanceled();
                    }
                }, 100L);

            }
        });
        mCallback = callback;
        // init layout
        setRootLinearLayout();
        // Each builder adds its view into mRootLinearLayout, so the root has to be built first,
        // and the call order sets the top-to-bottom order: title, edit text, buttons. The field
        // initializers for mTextWatcher and mButtonTouchListener have already run by this point,
        // so the builders can attach them.
        setTitleTextView();
        setCollectionEditText();
        setBottomLinearLayout();
        // set content view
        setContentView(mRootLinearLayout);

    }


    /**
     * Clearing the text runs the watcher, which greys out and disables Submit again. Sizing,
     * orientation locking and showing happen only when the dialog is not already visible.
     */
    @Override
    void showDialog() {
        // clear previous text
        mCollectionEditText.setText(null);
        if (!this.isShowing()) {
            setDialogSize();
            lockOrientation();
            show();
            // set ime in focus
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Delayed 100 ms after show() so the view is attached before it takes focus
                    // and the soft keyboard is asked for.
                    mCollectionEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mCollectionEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 100L);
        }
    }

    /**
     * Width is capped at 360 dp. Below the cap it takes 95% of the screen, with the 5% cut
     * truncated to an int.
     */
    @Override
    void setDialogSize(){
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        int maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 360, mContext.getResources().getDisplayMetrics());

        WindowManager.LayoutParams params = getWindow().getAttributes();

        // Example at density 3.0: maxWidth is 1080 px. A 1440 px screen gets 1080, and a 1080 px
        // screen is not greater than the cap, so it gets 1080 - 54 = 1026.
        if (width > maxWidth)
            params.width = maxWidth;
        else
            params.width = width - (int) (width * 0.05);
        getWindow().setAttributes(params);
    }


    /**
     * Layout Declaration
     */
    private void setRootLinearLayout() {
        LinearLayout.LayoutParams rootLinearLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        mRootLinearLayout = new LinearLayout(mContext);
        mRootLinearLayout.setLayoutParams(rootLinearLayoutParams);
        mRootLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mRootLinearLayout.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND));
    }

    /**
     * The title bar height and text size are given in dp and converted to px, so setTextSize uses
     * COMPLEX_UNIT_PX to avoid scaling the value twice.
     */
    private void setTitleTextView() {
        LayoutParams titleTextViewParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                convertDpToPx(DP_TITLE_TEXT_VIEW_HEIGHT));
        TextView titleTextView = new TextView(mContext);
        titleTextView.setLayoutParams(titleTextViewParams);
        titleTextView.setText(mContext.getString(R.string.collection_list_add_collection_title));
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setBackgroundColor(Color.parseColor(COLOR_TITLE_TEXT_VIEW));
        titleTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // The left padding is 50 raw pixels, not converted from dp, so it looks narrower on denser
        // screens.
        titleTextView.setPadding(50, 0, 0, 0);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertDpToPx(DP_TITLE_TEXT_VIEW_TEXT_SIZE));
        mRootLinearLayout.addView(titleTextView);
    }

    private void setCollectionEditText() {
        LayoutParams collectionEditTextParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        collectionEditTextParams.leftMargin = convertDpToPx(DP_COLLECTION_EDIT_TEXT_HORIZONTAL_MARGIN);
        collectionEditTextParams.rightMargin = convertDpToPx(DP_COLLECTION_EDIT_TEXT_HORIZONTAL_MARGIN);
        collectionEditTextParams.topMargin = convertDpToPx(DP_COLLECTION_EDIT_TEXT_VERTICAL_MARGIN);
        collectionEditTextParams.bottomMargin = convertDpToPx(DP_COLLECTION_EDIT_TEXT_VERTICAL_MARGIN);
        mCollectionEditText = new EditText(mContext);
        mCollectionEditText.setLayoutParams(collectionEditTextParams);
        mCollectionEditText.setHint(Html.fromHtml("<i>" + mContext.getString(R.string.collection_list_add_collection_hint) + "</i>"));
        mCollectionEditText.setHintTextColor(Color.parseColor(COLOR_COLLECTION_EDIT_TEXT_HINT));
        mCollectionEditText.setSingleLine(true);
        // Turns off the fullscreen extract editor that an IME could otherwise show in landscape,
        // so the dialog stays visible while typing.
        mCollectionEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mCollectionEditText.setPrivateImeOptions("disableEmoticonInput=true");
        // Input longer than MAX_COLLECTION_LENGTH characters, typed or pasted, is cut at the
        // filter, so submitted titles never exceed 25 characters.
        mCollectionEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_COLLECTION_LENGTH)});
        mCollectionEditText.setFocusableInTouchMode(true);
        // The watcher refers to mSubmitButton, which does not exist yet. No text changes before
        // setBottomLinearLayout creates the button, so the watcher does not run before then.
        mCollectionEditText.addTextChangedListener(mTextWatcher);
        mRootLinearLayout.addView(mCollectionEditText);
    }

    /**
     * Stacks a horizontal divider above the button row inside a vertical container. The row is
     * built by setButtonLinearLayout and is attached to this container before the container joins
     * the root.
     */
    private void setBottomLinearLayout() {
        LayoutParams bottomLinearLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        mBottomLinearLayout = new LinearLayout(mContext);
        mBottomLinearLayout.setLayoutParams(bottomLinearLayoutParams);
        mBottomLinearLayout.setOrientation(LinearLayout.VERTICAL);

        setHorizontalDividerImageView(mBottomLinearLayout);

        setButtonLinearLayout();

        mRootLinearLayout.addView(mBottomLinearLayout);
    }

    /**
     * Adds Cancel, a vertical divider, and then Submit, so Cancel sits on the left.
     */
    private void setButtonLinearLayout() {
        LayoutParams buttonLinearLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        mButtonLinearLayout = new LinearLayout(mContext);
        mButtonLinearLayout.setLayoutParams(buttonLinearLayoutParams);
        mButtonLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        setCancelButton();

        setVerticalDividerImageView(mButtonLinearLayout);

        setSubmitButton();

        mBottomLinearLayout.addView(mButtonLinearLayout);
    }

    /**
     * Gives both buttons pressed feedback, a dark background at 30% alpha, and restores the normal
     * colours on release or cancel. Release also sets the enabled text colour.
     */
    private final View.OnTouchListener mButtonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v instanceof Button) {
                Button button = (Button) v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        button.setBackgroundColor(Color.parseColor(COLOR_BUTTON_PRESSED));
                        button.setAlpha(0.3f);
                        // Returning false leaves the event unconsumed, so the button's own click
                        // handling still runs and the OnClickListener fires.
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        button.setTextColor(Color.parseColor(COLOR_BUTTON_TEXT_ENABLED));
                        button.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND));
                        button.setAlpha(1.0F);
                        return false;
                }
            }
            return false;
        }
    };

    private void setCancelButton() {
        LayoutParams cancelButtonParams = new LinearLayout.LayoutParams(
                0,
                LayoutParams.MATCH_PARENT);

        // Width 0 with weight 1 on both buttons splits the row's width equally between Cancel and
        // Submit.
        cancelButtonParams.weight = 1.0f;
        mCancelButton = new Button(mContext);
        mCancelButton.setLayoutParams(cancelButtonParams);
        mCancelButton.setGravity(Gravity.CENTER);
        mCancelButton.setText(R.string.dialog_cancel);
        mCancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertDpToPx(DP_BUTTON_TEXT_SIZE));
        mCancelButton.setTextColor(Color.parseColor(COLOR_BUTTON_TEXT_ENABLED));
        mCancelButton.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND));
        mCancelButton.setEnabled(true);
        mCancelButton.setClickable(true);
        mCancelButton.setOnTouchListener(mButtonTouchListener);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first, and the callback and dismiss are delayed 100 ms.
                hideSoftKeyboard();
                // cancel
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The callback runs before dismiss. Unlike the system cancel path, this
                        // path closes the dialog itself.
                        mCallback.onCanceled();
                        dismiss();
                    }
                }, 100L);
            }
        });
        mButtonLinearLayout.addView(mCancelButton);
    }

    private void setSubmitButton() {
        LayoutParams submitButtonParams = new LinearLayout.LayoutParams(
                0,
                LayoutParams.MATCH_PARENT);

        submitButtonParams.weight = 1.0f;

        mSubmitButton = new Button(mContext);
        mSubmitButton.setLayoutParams(submitButtonParams);
        mSubmitButton.setGravity(Gravity.CENTER);
        mSubmitButton.setText(R.string.dialog_submit);
        mSubmitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertDpToPx(DP_BUTTON_TEXT_SIZE));
        // Submit starts greyed and disabled. It is enabled only by the TextWatcher once the text
        // has a non-blank character.
        mSubmitButton.setTextColor(Color.parseColor(COLOR_BUTTON_TEXT_DISABLED));
        mSubmitButton.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND));
        mSubmitButton.setClickable(true);
        mSubmitButton.setEnabled(false);
        mSubmitButton.setOnTouchListener(mButtonTouchListener);
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling at once stops a second tap during the 100 ms delay from submitting
                // twice. The next showDialog clears the text, and the watcher keeps Submit
                // disabled until new text arrives.
                mSubmitButton.setEnabled(false);
                hideSoftKeyboard();
                // submit
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The text is read when the delayed runnable runs, not at the tap. It is
                        // passed untrimmed, so leading and trailing spaces reach onSubmitted.
                        String collectionTitle = mCollectionEditText.getText().toString();
                        // call collection creation
                        mCallback.onSubmitted(collectionTitle);
                        dismiss();
                    }
                }, 100L);
            }
        });
        mButtonLinearLayout.addView(mSubmitButton);
    }

    /**
     * Uses the EditText's window token, so it acts only while the field is attached to the dialog
     * window.
     */
    private void hideSoftKeyboard(){
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mCollectionEditText.getWindowToken(), 0);
    }
    // Text Watcher
    private final TextWatcher mTextWatcher = new TextWatcher(){

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Whitespace alone does not count. "   " trims to length 0 and disables Submit, while
            // " a " trims to 1 and enables it.
            if (TextUtils.getTrimmedLength(s) > 0){
                mSubmitButton.setTextColor(Color.parseColor(COLOR_BUTTON_TEXT_ENABLED));
                mSubmitButton.setEnabled(true);
            }else{
                mSubmitButton.setTextColor(Color.parseColor(COLOR_BUTTON_TEXT_DISABLED));
                mSubmitButton.setEnabled(false);
            }

        }

    };

}
