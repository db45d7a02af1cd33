/*
 * Runs the tag-sticker step of the image editor: it places preset or downloaded tag images on the
 * shared TagStickerView (editActivity.tagPanel), edits the current tag's text, colour and font,
 * and can render the tags into the main bitmap through SaveTagTask. Sticker-list taps arrive
 * through onFrameChanged or onItemSelected, text goes through afterTextChanged, and colour and
 * font go through the adapter callbacks. enterTagMode must come before editing: it sets editMode
 * to 7, attaches the text watcher and moves every tag up 25dp. resetTagEditing undoes this through
 * exitTagEditMode, which resets editMode, moves the tags back down and detaches the watcher. The
 * fragment shares editActivity's buttons and fields and the static currentColor.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.camera.function.main.audio.AppContextHolder;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.base.common.helper2.InstalledShareApps;
import com.base.common.toast.ToastUtil;
import com.camera.function.main.util.FirebaseAnalytic;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.adapter.ColorAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.ColorPanelAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.FontPanelAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.tag.StickerListAdapter;
import com.brinelin.imageeditlibrary.editimage.task.AsyncSaveTask;
import com.brinelin.imageeditlibrary.editimage.util.DimenUtil;
import com.brinelin.imageeditlibrary.editimage.utils.ImageFileUtil;
import com.brinelin.imageeditlibrary.editimage.resources.DownloadCallback;
import com.brinelin.imageeditlibrary.editimage.resources.ResourceDownloader;
import com.brinelin.imageeditlibrary.editimage.resources.TagResources;
import com.brinelin.imageeditlibrary.editimage.resources.TypefaceResources;
import com.brinelin.imageeditlibrary.editimage.view.CurrentColorView;
import com.brinelin.imageeditlibrary.editimage.view.imagezoom.ImageViewTouchBase;
import com.brinelin.imageeditlibrary.editimage.view.tag.Tag;
import com.brinelin.imageeditlibrary.editimage.view.tag.TagStickerView;

public class TagEditFragment extends EditBaseFragment implements
        TextWatcher,
        ColorAdapter.ColorSelectListener,
        FontPanelAdapter.FontSelectListener, EditPanelListener {

    /**
     * Static, so the last colour chosen in onColorSelected is shared by every instance and
     * outlives this fragment.
     */
    public static int currentColor = -16777216;

    /**
     * The runtime simple class name, used as the log tag in every Logger call here.
     */
    private final String logTag = this.getClass().getSimpleName();

    public static TagEditFragment newInstance() {
        return new TagEditFragment();
    }

    private TagStickerView mTagStickerView;

    private InputMethodManager mInputMethodManager;
    private View mRootView;
    private RecyclerView stickersList;
    private StickerListAdapter stickerAdapter;

    /**
     * Cancelled with interruption in onDestroy if it is set.
     */
    private SaveTagTask saveTask;
    /**
     * The filter and paint are read by SaveTagTask.drawTag when it draws each tag bitmap onto the
     * output canvas.
     */
    private PaintFlagsDrawFilter mDrawFilter;
    private Paint mPaint;

    // tag sticker
    private View backToMainButton;
    private View backToSelectTagButton;
    private ViewFlipper flipper;
    private CheckBox autoNewlineCheck;
    public EditText mTextInput;
    private ImageView mTextColorButton;
    private RecyclerView mColorListView;
    private RecyclerView mFontListView;
    private ColorPanelAdapter colorAdapter;
    private FontPanelAdapter fontAdapter;
    private LinearLayout mColorListLayout;
    private LinearLayout mFontListLayout;
    private ImageView mDismissColorButton;
    private ImageView mDismissFontButton;
    private CurrentColorView currentColorView;
    private ImageView mTextFontButton;
    private ImageView mTextClearButton;

    /**
     * Indexed by sticker-list position, so positions 0 to 3 map to these four bundled drawables.
     * onFrameChanged sends only positions below 4 here.
     */
    private int[] mTagStickerIds = new int[]{
            R.drawable.tag1,
            R.drawable.tag2,
            R.drawable.tag4,
            R.drawable.tag6};
    /**
     * Lets initViews wire listeners and adapters only once, even when onActivityCreated runs again
     * for the same instance.
     */
    private boolean isFirstCreate = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (null == mInputMethodManager) {
            mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.fragment_edit_image_tag_sticker_type, null);
        }

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // Clears no flags and adds anti-aliasing and bitmap filtering to every draw made through a
        // canvas that uses this filter.
        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isFirstCreate) {
            initViews();
            isFirstCreate = false;
        }
    }

    /**
     * Releases the sticker adapter and sticker view, cancels any save task and drops the
     * references. After this, methods that use these fields find nulls.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != stickerAdapter) {
            stickerAdapter.reset();
            stickerAdapter = null;
        }
        if (null != mTagStickerView) {
            mTagStickerView.release();
            mTagStickerView = null;
        }
        if (null != saveTask) {
            saveTask.cancel(true);
            saveTask = null;
        }

        colorAdapter = null;
        fontAdapter = null;
        currentColorView = null;
        mTagStickerIds = null;
        mPaint = null;
        mDrawFilter = null;
    }

    /**
     * A position of -1 means nothing is selected and is ignored. A position past the end of
     * mTagStickerIds throws, and onFrameChanged swallows that. Adding a tag shows the apply and
     * save buttons.
     */
    public void addPresetTagSticker(int position) {
        if (position > -1) {
            mTagStickerView.addTagFromResource(mTagStickerIds[position]);
            editActivity.applyButton.setVisibility(View.VISIBLE);
            editActivity.saveButton.setVisibility(View.VISIBLE);

            logTagClick(position);
        }
    }

    /**
     * Unlike the preset path, the position is not checked here. It is used only for the analytics
     * event.
     */
    public void addTagSticker(String tagPath, int position) {
        mTagStickerView.addTagFromFile(tagPath);
        editActivity.applyButton.setVisibility(View.VISIBLE);
        editActivity.saveButton.setVisibility(View.VISIBLE);

        logTagClick(position);
    }

    public void applyTagFont(String fontPath) {
        mTagStickerView.setTagFont(fontPath);
    }

    public void applyTextColor(int color) {
        mTagStickerView.setTagTextColor(color);
    }

    @Override
    public void onColorSelected(int position, int color) {
        currentColorView.setCurrentColor(color);
        currentColorView.postInvalidate();

        applyTextColor(color);
        TagEditFragment.currentColor = color;
    }

    /**
     * Null-checked because the sticker view is set only in initViews and cleared in onDestroy, so
     * this can be called outside that window.
     */
    public void showStickerView() {
        if (mTagStickerView != null)
            mTagStickerView.setVisibility(View.VISIBLE);
    }

    public void hideStickerView() {
        if (mTagStickerView != null)
            mTagStickerView.setVisibility(View.GONE);
    }

    /**
     * The back button abandons the current tag edit through resetTagEditing.
     */
    private final class BackToMainListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            resetTagEditing();
        }
    }

    /**
     * The font and colour lists are overlay layouts. These four listeners only toggle their
     * visibility.
     */
    private final class ShowFontListListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mFontListLayout.setVisibility(View.VISIBLE);
        }
    }

    private final class HideFontListListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mFontListLayout.setVisibility(View.GONE);
        }
    }

    private final class ShowColorListListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mColorListLayout.setVisibility(View.VISIBLE);
        }
    }

    private final class HideColorListListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mColorListLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String txt = s.toString().trim();
        com.base.common.helper2.Logger.log(logTag, "afterTextChanged() text: " + txt);

        if (txt != null && txt.length() > 0) {
            mTagStickerView.setTagText(txt);
            mTextClearButton.setVisibility(View.VISIBLE);

            editActivity.applyButton.setVisibility(View.VISIBLE);
            editActivity.saveButton.setVisibility(View.VISIBLE);
        }

        if (txt != null && txt.length() == 0) {
            mTagStickerView.setTagText("");
            mTextClearButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onColorPreview(int color) {

    }

    /**
     * Reads the context from the AppContextHolder singleton, so it does not depend on this
     * fragment being attached.
     */
    private Context getAppContext() {
        return AppContextHolder.getInstance().getContext();
    }

    @Override
    public void onFontSelected(int position, String txt) {
        if (position < 2) {
            applyTagFont(txt);
        } else {
            applyTypeface(position);
        }
    }

    /**
     * Null-checked so that a font download finishing after onDestroy changes nothing.
     */
    private void applyTypeface(int position) {
        if (mTagStickerView != null) {
            String fontPath = TypefaceResources.getTypefacePath(getContext().getApplicationContext(), position);
            mTagStickerView.setTextTypeface(fontPath);
        }
    }

    @Override
    public void onFontDownloaded(int position) {
        applyTypeface(position);
    }

    /**
     * Hides the keyboard first, while the focused view still exists. The selection is cleared
     * before the input is emptied, so the afterTextChanged call that follows runs with no tag
     * selected. Needs initViews to have run, since both adapters are used, and needs an attached
     * activity for exitTagEditMode.
     */
    public void resetTagEditing() {
        onPanelClosed();
        mTagStickerView.clearSelection();
        mTextInput.setText("");
        mTagStickerView.removeUnkeptTags();
        editActivity.bottomBtnLayout.setVisibility(View.GONE);
        editActivity.currentEditName.setText("");
        mColorListLayout.setVisibility(View.GONE);
        mFontListLayout.setVisibility(View.GONE);
        editActivity.applyButton.setVisibility(View.GONE);
        fontAdapter.setSelectedPosition(-1);
        stickerAdapter.selectIndex(-1);
        editActivity.viewPager.setCurrentItem(0);

        exitTagEditMode();
        editActivity.saveButton.setVisibility(View.GONE);
    }

    /**
     * InputMethodManager.isActive() with no argument reports whether any view in the app is active
     * for input, not whether the keyboard is visible.
     */
    public boolean isKeyboardActive() {
        return mInputMethodManager.isActive();
    }

    @Override
    public void onPanelClosed() {
        if (null != editActivity && null != editActivity.getCurrentFocus()) {
            if (isKeyboardActive()) {
                mInputMethodManager.hideSoftInputFromWindow(editActivity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public boolean hasSelection() {
        if (null == editActivity) {
            return false;
        } else {
            if (isVisible() || 0 != editActivity.editMode) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public void showTextures() {
        if (flipper != null)
            flipper.showNext();
    }

    @Override
    public void showFrames() {
        Tag tag = null;
        if (mTagStickerView != null)
            tag = mTagStickerView.getCurrentTag();
        if (tag == null)
            return;

        String text = tag.getText();
        int color = tag.getTextColor();
        String font = tag.getTextFont();
        com.base.common.helper2.Logger.log(logTag, "updatePanel text: " + text);
        if (mTextInput != null && text != null) {
            mTextInput.setText(text);
            mTextInput.setSelection(text.trim().length());
        }
        colorAdapter.selectByColor(color);
        // Scrolls each list so that its newly selected entry is in view.
        mColorListView.getLayoutManager().scrollToPosition(colorAdapter.getSelectedPosition());
        currentColorView.setCurrentColor(color);
        currentColorView.postInvalidate();
        fontAdapter.selectFont(font);
        mFontListView.getLayoutManager().scrollToPosition(fontAdapter.getSelectedPosition());
    }

    /**
     * Takes the sticker view from the activity, so editActivity must already hold its tagPanel.
     * The sticker adapter gets this fragment as its listener and calls back into onFrameChanged
     * and onItemSelected.
     */
    private void initViews() {
        mTagStickerView = editActivity.tagPanel;

        flipper = (ViewFlipper) mRootView.findViewById(R.id.flipper);
        flipper.setInAnimation(getContext(), R.anim.in_bottom_to_top);
        flipper.setOutAnimation(getContext(), R.anim.out_bottom_to_top);

        backToMainButton = mRootView.findViewById(R.id.back_to_main);
        backToMainButton.setOnClickListener(new BackToMainListener());

        stickersList = (RecyclerView) mRootView.findViewById(R.id.stickers_list);
        LinearLayoutManager layoutManager = new SpeedLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickersList.setLayoutManager(layoutManager);
        stickerAdapter = new StickerListAdapter(getContext().getApplicationContext(), this);
        stickersList.setAdapter(stickerAdapter);

        backToSelectTagButton = mRootView.findViewById(R.id.back_to_select_tag);

        mTextInput = (EditText) mRootView.findViewById(R.id.text_input);
        mTextColorButton = (ImageView) mRootView.findViewById(R.id.text_color);
        autoNewlineCheck = (CheckBox) mRootView.findViewById(R.id.check_auto_newline);

        mTextColorButton.setOnClickListener(new ShowColorListListener());
        mTextInput.addTextChangedListener(this);

        // Consumes every Enter key event, both down and up. It hides the keyboard, drops focus,
        // binds the input to the sticker view again and flips back when the input page is showing.
        mTextInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    String txt = mTextInput.getText().toString().trim();
                    onPanelClosed();
                    mTextInput.clearFocus();
                    mTagStickerView.setEditText(mTextInput);
                    if (mTagStickerView.isShowInputText()) {
                        flipper.showPrevious();
                        mTagStickerView.setShowInputText(false);
                    }
                    return true;
                }
                return false;
            }
        });

        // When the input gains focus with no tag selected, the top tag becomes current and gets a
        // border, so typing edits a visible tag. The cursor is then moved to the end of the text.
        mTextInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    com.base.common.helper2.Logger.log(logTag, "输入控件 获取到焦点");
                    if (mTagStickerView.getCurrentTag() == null) {
                        Tag topTag = mTagStickerView.getTopTag();
                        com.base.common.helper2.Logger.log(logTag, "setOnFocusChangeListener(): topTag - " + topTag);
                        if (topTag != null) {
                            mTagStickerView.setCurrentTag(topTag);
                            mTagStickerView.getCurrentTag().setNeedDrawBorder(true);
                            mTagStickerView.invalidate();
                        }
                    }
                    mTextInput.setSelection(mTextInput.getText().toString().length());
                } else {
                    com.base.common.helper2.Logger.log(logTag, "输入控件 失去了焦点");
                }
            }
        });

        // Binds the sticker view to this input field.
        mTagStickerView.setEditText(mTextInput);
        mColorListLayout = (LinearLayout) mRootView.findViewById(R.id.colorlist_layout);
        mFontListLayout = (LinearLayout) mRootView.findViewById(R.id.fontlist_layout);
        mDismissColorButton = (ImageView) mRootView.findViewById(R.id.dismiss_colorlist);
        mDismissColorButton.setOnClickListener(new HideColorListListener());
        mDismissFontButton = (ImageView) mRootView.findViewById(R.id.dismiss_fontlist);
        mDismissFontButton.setOnClickListener(new HideFontListListener());
        currentColorView = (CurrentColorView) mRootView.findViewById(R.id.current_color);
        mTextFontButton = (ImageView) mRootView.findViewById(R.id.text_font);
        mTextFontButton.setOnClickListener(new ShowFontListListener());
        mColorListView = (RecyclerView) mRootView.findViewById(R.id.paint_color_list);
        mFontListView = (RecyclerView) mRootView.findViewById(R.id.paint_font_list);

        // Goes back from the text page to the tag list and tells the sticker view that the input
        // page is no longer shown.
        backToSelectTagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPanelClosed();
                flipper.showPrevious();
                mTagStickerView.setShowInputText(false);
            }
        });

        initColorList();

        initFontList();

        mTextClearButton = (ImageView) mRootView.findViewById(R.id.text_clear);
        // Emptying the input also fires afterTextChanged, which clears the tag's text.
        mTextClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTextInput != null) {
                    mTextInput.setText("");
                    mTextClearButton.setVisibility(View.GONE);
                }
            }
        });

        // 颜色列表布局自己消费所有触摸事件
        mColorListLayout.setClickable(false);
        mColorListLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

    }

    /**
     * The adapter is created only once and kept across calls. Only the layout manager is rebuilt.
     */
    private void initColorList() {
        mColorListView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mColorListView.setLayoutManager(layoutManager);
        if (colorAdapter == null)
            colorAdapter = new ColorPanelAdapter(getContext(), this);
        mColorListView.setAdapter(colorAdapter);
    }

    /**
     * Prefers the activity as the adapter's context when the fragment is attached, and falls back
     * to getContext() otherwise.
     */
    private void initFontList() {
        mFontListView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mFontListView.setLayoutManager(layoutManager);
        if (fontAdapter == null) {
            if (getActivity() != null) {
                fontAdapter = new FontPanelAdapter(getActivity(), this);
            } else {
                fontAdapter = new FontPanelAdapter(getContext(), this);
            }
        }
        mFontListView.setAdapter(fontAdapter);
    }

    @Override
    public void onFrameChanged(int position) {
        com.base.common.helper.RecyclerScrollHelper.scrollToNeighbor(stickersList, position);
        try {
            if (position < 4) {
                addPresetTagSticker(position);
            } else {
                addTagSticker(TagResources.getTagPath(getContext().getApplicationContext(), position), position);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onItemSelected(final StickerListAdapter.FrameItem frame, final int position) {
        com.base.common.helper.RecyclerScrollHelper.scrollToNeighbor(stickersList, position);
        final Context context = getContext().getApplicationContext();
        if (!InstalledShareApps.isNetworkAvailable(context)) {
            if (getActivity() != null) {
                try {
                    ToastUtil.makeText(getActivity(), "No network", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
            return;
        }

        // tagUrls and tagNames are indexed by the same list position, and the name is passed both
        // as the file name and as the second name argument.
        ResourceDownloader.downloadFile(context, TagResources.tagUrls[position], TagResources.getTagDir(context), TagResources.tagNames[position], TagResources.tagNames[position], new DownloadCallback() {
            @Override
            public void onStart() {
                frame.downloadIcon.setVisibility(View.GONE);
                frame.loadingView.start();
            }

            @Override
            public void onSuccess() {
                frame.downloadIcon.setVisibility(View.GONE);
                frame.loadingView.stop();

                if (!TagEditFragment.this.isVisible()) {//用户退出了编辑状态，则返回
                    return;
                }

                // Marks the downloaded item as selected before adding it, so the list and the
                // canvas agree.
                stickerAdapter.selectIndex(position);

                String tagPath = TagResources.getTagPath(context, position);
                addTagSticker(tagPath, position);
            }

            @Override
            public void onFailure() {
                if (getActivity() != null) {
                    try {
                        ToastUtil.makeText(getActivity(), "error!", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
                frame.downloadIcon.setVisibility(View.VISIBLE);
                frame.loadingView.stop();
            }
        });
    }

    /**
     * Hides the clear, apply and save buttons until text or a tag is added, since afterTextChanged
     * and addTagSticker show them again. It then enters edit mode.
     */
    public void enterTagMode() {
        if (getAppContext() != null)
            TagResources.deleteTags(getAppContext());

        mTextClearButton.setVisibility(View.GONE);
        editActivity.applyButton.setVisibility(View.GONE);
        enterTagEditMode();
        editActivity.saveButton.setVisibility(View.GONE);
    }

    /**
     * AsyncSaveTask supplies the canvas and the matrix from sticker-view coordinates to the
     * bitmap. This class draws each tag onto it and swaps in the result.
     */
    private final class SaveTagTask extends AsyncSaveTask {
        TagEditFragment fragment;

        /**
         * The tag's own matrix comes first, then its offset inside the parent, then the root
         * mapping. For example, a tag with an identity matrix at left 100 and top 50, under a root
         * scale of 2, draws at (200, 100) at twice its size. The caller's matrix is reused across
         * tags instead of allocating one per tag.
         */
        private void drawTag(Canvas canvas, Matrix tagRootMatrix, Tag item, Matrix mDrawMatrix) {
            mDrawMatrix.reset();
            mDrawMatrix.set(item.getMatrix());
            mDrawMatrix.postTranslate(item.getLeft(), item.getTop());
            mDrawMatrix.postConcat(tagRootMatrix);

            Bitmap rotateBmp = ImageFileUtil.getViewBitmap(item, 0);
            if (rotateBmp != null) {
                canvas.setDrawFilter(fragment.mDrawFilter);
                canvas.drawBitmap(rotateBmp, mDrawMatrix, fragment.mPaint);
            }
        }

        @Override
        public void drawContent(Canvas canvas, Matrix tagRootMatrix) {
            Matrix mDrawMatrix = new Matrix();
            int count = fragment.mTagStickerView.getChildCount();
            Tag item;
            for (int i = 0; i < count; i++) {
                item = (Tag) fragment.mTagStickerView.getChildAt(i);
                if (null != item) {
                    drawTag(canvas, tagRootMatrix, item, mDrawMatrix);
                }
            }
        }

        @Override
        public void onRendered(Bitmap mainBitmap) {
            if (mainBitmap != null) {
                fragment.mTagStickerView.clearSelection();
                fragment.mTextInput.setText("");
                fragment.editActivity.changeMainBitmap(mainBitmap);
                com.base.common.helper2.Logger.log(fragment.logTag, "保存tag 成功");
                fragment.resetTagEditing();
            } else {
                fragment.editActivity.changeMainBitmap(fragment.editActivity.mainBitmap);
                fragment.resetTagEditing();
                if (fragment.getActivity() != null) {
                    try {
                        ToastUtil.makeText(fragment.getActivity(), "Edit error", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Removing the watcher before adding it keeps it registered once, so repeated entry does not
     * deliver each change twice. Mode 7 is the value that makes hasSelection return false.
     */
    protected void enterTagEditMode() {
        editActivity.editMode = 7;
        if (null != mTextInput) {
            mTextInput.removeTextChangedListener(this);
            mTextInput.addTextChangedListener(this);
        }
        editActivity.tagPanel.setVisibility(View.VISIBLE);
        editActivity.mainImage.setImageBitmap(editActivity.mainBitmap);
        editActivity.mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        editActivity.mainImage.setScaleEnabled(true);

        int n = mTagStickerView.getChildCount();
        // With no tags there is nothing to shift. Once tags exist, getActivity() must return an
        // attached activity.
        if (n == 0) return;
        // getActivity() must be non-null here once tags exist; this method is reached only from
        // enterTagMode.
        Context appContext = getActivity().getApplicationContext();

        // 编辑时把tag上移25dp
        final float offset = DimenUtil.dp2px(appContext, 25);
        for (int i = 0; i < n; i++) {
            Tag child = (Tag) mTagStickerView.getChildAt(i);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
            // The compound assignment narrows the float result to an int margin. If dp2px gives 50
            // px, a topMargin of 300 becomes 250.
            lp.topMargin -= offset;
        }
        mTagStickerView.requestLayout();
        mTagStickerView.invalidate();
    }

    /**
     * Resetting editMode to 0 is what lets hasSelection report true again once the fragment is
     * hidden.
     */
    protected void exitTagEditMode() {
        editActivity.editMode = 0;
        editActivity.mainImage.setImageBitmap(editActivity.mainBitmap);
        editActivity.mainImage.setScaleEnabled(true);

        Context appContext = getActivity().getApplicationContext();

        // 退出编辑时把tag下移回25dp
        final float offset = DimenUtil.dp2px(appContext, 25);
        // Adds back the same 25dp offset to every child present now. With zero children, the loop
        // does nothing.
        for (int i = 0; i < mTagStickerView.getChildCount(); i++) {
            Tag child = (Tag) mTagStickerView.getChildAt(i);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
            lp.topMargin += offset;
        }
        mTagStickerView.requestLayout();
        mTagStickerView.invalidate();

        if (null != mTextInput) {
            // The fragment stops receiving text edits after leaving tag mode. enterTagEditMode
            // adds this watcher back when tag mode is entered again.
            mTextInput.removeTextChangedListener(this);
        }
    }

    /**
     * 记录点击了哪个tag
     *
     * @param index 第几个tag
     */
    protected void logTagClick(int index) {
        // Event values are one-based, so index 0 is logged as "tag1".
        FirebaseAnalytic.onEvent(getContext(), "edit_click_tag_para", "tag" + (index + 1));
    }
}
