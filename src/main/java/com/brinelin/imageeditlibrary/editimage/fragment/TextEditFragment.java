/*
 * Drives the editor's add-text mode: an EditText is bound to the host activity's shared
 * TextStickerView, so each edit updates the sticker and shows or hides the apply, clear, done and
 * compare buttons, while the colour and font panels restyle the sticker. setActivity must be
 * called before onActivityCreated, because all view lookup and listener wiring happens there only
 * when an activity is set, and onCreateView must already have inflated mainView and fetched the
 * input method manager. showTextInput enters the mode (editMode 5) and resetTextState leaves it
 * (editMode 0), hiding the panels and detaching the text watcher. Confirming starts ApplyTextTask,
 * which paints the sticker text onto the main bitmap through the image view's matrix and hands the
 * merged bitmap to the activity.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.base.common.helper2.InstalledShareApps;
import com.base.common.helper2.PackageChecker;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.ColorAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.ColorPanelAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.FontPanelAdapter;
import com.brinelin.imageeditlibrary.editimage.task.AsyncSaveTask;
import com.brinelin.imageeditlibrary.editimage.resources.TypefaceResources;
import com.brinelin.imageeditlibrary.editimage.view.CurrentColorView;
import com.brinelin.imageeditlibrary.editimage.view.TextStickerView;

/**
 * 图片文本的主Fragment
 */
public class TextEditFragment extends EditBaseFragment implements TextWatcher,
        ColorAdapter.ColorSelectListener, FontPanelAdapter.FontSelectListener {
    public static final String FRAGMENT_TAG = "com.brinelin.imageeditlibrary.editimage.fragment.b";

    /**
     * Inflated only once in onCreateView and returned again on later calls, so the same view tree
     * and its listeners are reused when the fragment's view is re-created.
     */
    private View mainView;
    private View backToMenu;// 返回主菜单
    private EditText mInputText;// 用于输入文字的EditText
    private TextStickerView mTextStickerView; // 文字贴图显示
    private ImageView mAddTextDoneBtn;// Done button
    private ImageView mTextClearBtn; // 清空按钮
    /**
     * Set through setActivity; resetTextState, showTextInput, applyText and afterTextChanged use
     * it without a null check, so it must be set before the fragment is used.
     */
    private EditImageActivity mActivity;
    private ImageView mTextColorBtn;
    /**
     * Fetched in onCreateView; isKeyboardActive dereferences it, so that method must not run
     * before the view has been created.
     */
    private InputMethodManager mInputMethodManager;
    // 控制相关
    private LinearLayout mColorListLayout;
    private LinearLayout mFontListLayout;
    private ImageView mColorBtnBack;
    private ImageView mFontBtnBack;
    private CurrentColorView mCurrentColorView;
    private ImageView mTextFontBtn;
    private RecyclerView mColorListView;
    private ColorPanelAdapter mColorAdapter;
    private FontPanelAdapter mFontAdapter;
    private RecyclerView mFontListView;

    /**
     * Starts as white; applyTextColor records each new choice here and pushes it to the sticker
     * view.
     */
    private int mTextColor = Color.WHITE;

    /**
     * Only one render is tracked: applyText cancels the previous task before starting a new one,
     * and onDestroy cancels it if it is still pending.
     */
    private ApplyTextTask mApplyTextTask;

    public static TextEditFragment newInstance() {
        return new TextEditFragment();
    }

    /**
     * Used only for the first two font panel entries, whose path is passed straight to the
     * sticker; see onFontSelected.
     */
    private void applyTextFont(String path) {
        mTextStickerView.setTextFont(path);
    }

    private void applyTextColor(final int color) {
        mTextColor = color;
        mTextStickerView.setTextColor(mTextColor);
    }

    /**
     * Resolves a typeface path from its panel index through TypefaceResources; returns quietly
     * while the sticker view is unset, which is the case before onActivityCreated has wired it.
     */
    private void applyTextTypeface(int indexOfTypeface) {
        if (mTextStickerView == null) {
            return;
        }
        mTextStickerView.setTextTypeface(TypefaceResources
                .getTypefacePath(getContext().getApplicationContext(), indexOfTypeface));
    }

    /**
     * Builds a horizontal colour strip; the adapter is created on the first call and reused when
     * this runs again.
     */
    private void initColorList() {
        mColorListView.setHasFixedSize(false);
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mColorListView.setLayoutManager(lm);

        if (mColorAdapter == null) {
            mColorAdapter = new ColorPanelAdapter(getContext(), this);
        }

        mColorListView.setAdapter(mColorAdapter);

    }

    /**
     * Same setup for fonts; the attached Activity is preferred as the adapter's Context, with
     * getContext() as the fallback.
     */
    private void initFontList() {
        mFontListView.setHasFixedSize(false);
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mFontListView.setLayoutManager(lm);
        if (mFontAdapter == null) {
            if (getActivity() != null) {
                mFontAdapter = new FontPanelAdapter(getActivity(), this);
            } else {
                mFontAdapter = new FontPanelAdapter(getContext(), this);
            }
        }

        mFontListView.setAdapter(mFontAdapter);
    }

    // text 显示颜色处理
    @Override
    public void onColorPreview(final int position) {
    }

    /**
     * Keeps the swatch and the sticker text in step; postInvalidate makes the swatch redraw with
     * the new colour.
     */
    @Override
    public void onColorSelected(final int position, final int color) {
        mCurrentColorView.setCurrentColor(color);
        mCurrentColorView.postInvalidate();
        applyTextColor(color);
    }

    /**
     * Positions 0 and 1 apply the given path directly; from position 2 onward fontPath is ignored
     * and the index itself is resolved, e.g. position 3 becomes applyTextTypeface(3).
     */
    @Override
    public void onFontSelected(final int position, final String fontPath) {
        if (position < 2) {
            applyTextFont(fontPath);
        } else {
            applyTextTypeface(position);
        }
    }

    /**
     * 设置所属的EditImageActivity
     *
     * @param activity
     */
    public void setActivity(EditImageActivity activity) {
        this.mActivity = activity;
    }

    /**
     * The text is trimmed before use, so "  hi " shows "hi" and whitespace-only input counts as
     * empty: empty text hides the apply, clear, done and compare buttons and disables touch on the
     * sticker, while any other text shows them and enables it.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        final String text = editable.toString().trim();
        mTextStickerView.setText(text);

        if (text != null && text.length() > 0) {
            mActivity.applyButton.setVisibility(View.VISIBLE);
            mTextClearBtn.setVisibility(View.VISIBLE);
            mAddTextDoneBtn.setVisibility(View.VISIBLE);
            mActivity.compareButton.setVisibility(View.VISIBLE);
            mTextStickerView.setIsCanTouch(true);
        }

        if (text != null && text.length() == 0) {
            mActivity.applyButton.setVisibility(View.GONE);
            mTextClearBtn.setVisibility(View.GONE);
            mAddTextDoneBtn.setVisibility(View.GONE);
            mActivity.compareButton.setVisibility(View.GONE);
            mTextStickerView.setIsCanTouch(false);
        }

    }

    /**
     * hide the soft keyboard
     * 隐藏软键盘
     */
    public void hideKeyboard() {
        // Needs a focused view to supply the window token, and skips the call when the input
        // method is not active; HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED
        // open.
        if (mActivity != null
                && mActivity.getCurrentFocus() != null
                && isKeyboardActive())
            mInputMethodManager.hideSoftInputFromWindow(mActivity
                            .getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * A downloaded font is applied by index, the same route as positions 2 and up in
     * onFontSelected.
     */
    @Override
    public void onFontDownloaded(int position) {
        applyTextTypeface(position);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }

    /**
     * is the keyboard active
     * 键盘是否激活
     *
     * @return true if the keyboard is active, false otherwise
     */
    public boolean isKeyboardActive() {
        return mInputMethodManager.isActive();
    }

    /**
     * Leaves text mode: edit mode 0, first pager page, main image restored from mainBitmap,
     * sticker, panels and action buttons hidden, and font selection cleared with -1. mFontAdapter
     * must exist, so onActivityCreated must have run with an activity set.
     */
    public void resetTextState() {
        hideKeyboard();
        mActivity.editMode = 0;
        mActivity.viewPager.setCurrentItem(0);
        mActivity.mainImage.setImageBitmap(mActivity.mainBitmap);
        mActivity.mainImage.setVisibility(View.VISIBLE);
        mTextStickerView.setVisibility(View.GONE);
        mActivity.bottomBtnLayout.setVisibility(View.GONE);
        mActivity.currentEditName.setText("");

        mColorListLayout.setVisibility(View.GONE);
        mFontListLayout.setVisibility(View.GONE);
        mActivity.applyButton.setVisibility(View.GONE);
        mFontAdapter.setSelectedPosition(-1);
        mActivity.compareButton.setVisibility(View.GONE);
        // Detaching the watcher stops later edits to the box from reaching the sticker and the
        // activity's buttons while text mode is closed.
        if (mInputText != null) {
            mInputText.removeTextChangedListener(this);
        }
    }

    /**
     * 显示输入框,将text置为空
     */
    public void showTextInput() {
        // Enters text mode, re-showing the current main bitmap with scaling enabled.
        mActivity.editMode = 5;
        mActivity.mainImage.setImageBitmap(mActivity.mainBitmap);
        mActivity.mainImage.setScaleEnabled(true);
        mTextStickerView.setVisibility(View.VISIBLE);

        // Removing before adding keeps exactly one watcher registered even when this method runs
        // more than once.
        mInputText.removeTextChangedListener(this);
        mInputText.addTextChangedListener(this);
        // With the watcher attached, clearing the box runs afterTextChanged with empty text, which
        // hides the done button and disables touch on the sticker.
        mInputText.setText("");
        mActivity.applyButton.setVisibility(View.GONE);
        mTextClearBtn.setVisibility(View.GONE);
        mActivity.compareButton.setVisibility(View.GONE);

        mTextStickerView.setCompareBtn(mActivity.compareButton);
    }

    public void showTextSticker() {
        if (null != mTextStickerView)
            mTextStickerView.setVisibility(View.VISIBLE);
    }

    public void hideTextSticker() {
        if (null != mTextStickerView)
            mTextStickerView.setVisibility(View.GONE);
    }

    //确定图片按钮
    public void applyText() {
        // A pending render is cancelled first so that two tasks do not both replace the main
        // bitmap.
        if (mApplyTextTask != null) {
            mApplyTextTask.cancel(true);
        }
        mApplyTextTask = new ApplyTextTask();
        // Captures the image view's current transform, which the task later passes to drawContent
        // to place the text on the bitmap.
        mApplyTextTask.setMatrix(mActivity.mainImage.getImageViewMatrix());
        mApplyTextTask.execute(mActivity.mainBitmap);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without an activity nothing below runs and every view field stays null.
        if (mActivity != null) {

            // The sticker view lives in the activity's layout, not in this fragment's, and is
            // shared with it.
            mTextStickerView = mActivity.textStickerPanel;
            backToMenu = mainView.findViewById(R.id.back_to_main);
            mInputText = (EditText) mainView.findViewById(R.id.text_input);
            mTextColorBtn = (ImageView) mainView.findViewById(R.id.text_color);
            backToMenu.setOnClickListener(new CancelClickListener());
            mTextColorBtn.setOnClickListener(new ShowColorListListener());

            mInputText.addTextChangedListener(this);
            mTextStickerView.setEditText(mInputText);

            mColorListLayout = (LinearLayout) mainView
                    .findViewById(R.id.colorlist_layout);
            mFontListLayout = (LinearLayout) mainView
                    .findViewById(R.id.fontlist_layout);
            mColorBtnBack = (ImageView) mainView
                    .findViewById(R.id.dismiss_colorlist);
            mColorBtnBack.setOnClickListener(new DismissColorListListener());
            mFontBtnBack = (ImageView) mainView
                    .findViewById(R.id.dismiss_fontlist);
            mFontBtnBack.setOnClickListener(new DismissFontListListener());
            mCurrentColorView = (CurrentColorView) mainView
                    .findViewById(R.id.current_color);
            mTextFontBtn = (ImageView) mainView.findViewById(R.id.text_font);
            mTextFontBtn.setOnClickListener(new ShowFontListListener());

            mColorListView = (RecyclerView) mainView
                    .findViewById(R.id.paint_color_list);
            mFontListView = (RecyclerView) mainView
                    .findViewById(R.id.paint_font_list);

            initColorList();
            initFontList();
            mTextClearBtn = (ImageView) mainView.findViewById(R.id.text_clear);
            mTextClearBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mInputText != null) {
                        // Setting empty text also runs afterTextChanged, which hides the other
                        // buttons and disables sticker touch along with this one.
                        mInputText.setText("");       //删除简单，直接重新setText就完事儿！
                        mTextClearBtn.setVisibility(View.GONE);
                    }
                }
            });

            // 拦截触摸事件，当手指在调色版上滑动的时候不允许穿透
            mColorListLayout.setClickable(false);
            // Returning true consumes every event, including the first down, so drags over the
            // colour panel never reach the image or sticker underneath.
            mColorListLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            mAddTextDoneBtn = (ImageView) mainView.findViewById(R.id.text_confirm);
            mAddTextDoneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {// 确定
                    try {
                        // The render finishes later in onRendered, so the save button is shown
                        // before the merged bitmap has replaced the main one.
                        applyText();
                        mActivity.saveButton.setVisibility(View.VISIBLE);
                        InstalledShareApps.editFlag = false;
                        if (!PreferenceManager.getDefaultSharedPreferences(getContext())
                                .getBoolean("is_remove_ad", false)) {
                            PreferenceManager.getDefaultSharedPreferences(getContext())
                                    .getBoolean("is_prime_month", false);
                            // the ad layout is never shown from here
                            if (false && mActivity.primeLayout != null) {
                                mActivity.primeLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        // The activity's coin layout is shown only when PackageChecker.isPackageZ
                        // accepts this app's package name and the layout exists.
                        if (PackageChecker.isPackageZ(getContext().getPackageName())) {
                            if (mActivity.coinLayout != null) {
                                mActivity.coinLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The manager is fetched once and kept for the fragment's lifetime.
        if (mInputMethodManager == null) {
            mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        if (mainView == null) {
            // Inflated without a parent, so the container plays no part in sizing the root; the
            // view is attached by the framework after it is returned.
            mainView = inflater.inflate(R.layout.fragment_edit_image_add_text,
                    null);
        }
        return mainView;
    }


    // 返回主菜单
    private final class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            resetTextState();
        }
    }

    // 显示颜色列表
    private final class ShowColorListListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mColorListLayout.setVisibility(View.VISIBLE);
        }
    }

    // 隐藏颜色列表
    private final class DismissColorListListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mColorListLayout.setVisibility(View.GONE);
        }
    }

    // 显示字体列表
    private final class ShowFontListListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mFontListLayout.setVisibility(View.VISIBLE);
        }
    }

    // 隐藏字体列表
    private final class DismissFontListListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mFontListLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a render that is still pending when the fragment is destroyed.
        if (mApplyTextTask != null && !mApplyTextTask.isCancelled()) {
            mApplyTextTask.cancel(true);
        }
    }

    /**
     * Built on AsyncSaveTask: drawContent paints the sticker text onto the canvas, and onRendered
     * receives the merged bitmap, or null when rendering produced nothing.
     */
    private final class ApplyTextTask extends AsyncSaveTask {
        public ApplyTextTask() {
        }

        @Override
        public void onRendered(final Bitmap canvasBitmap) {
            // On success the sticker text is cleared and the view reset before the bitmap swap, so
            // the text is not shown twice, once baked into the image and once as an overlay.
            if (canvasBitmap != null) {
                // 显示新的合成图
                mTextStickerView.clearText();
                mTextStickerView.resetView();
                mActivity.changeMainBitmap(canvasBitmap);
                resetTextState();
            } else {
                // On failure the unchanged main bitmap is handed back, text mode is closed, and a
                // short error toast appears only while the fragment is still attached.
                mActivity.changeMainBitmap(mActivity.mainBitmap);
                resetTextState();
                if (getActivity() != null) {
                    try {

                        ToastUtil.makeText(getActivity(), "Edit error", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                }

            }
        }

        @Override
        public void drawContent(final Canvas canvas,
                                final Matrix rendererMatrix) {
            // Only translation and scale are read from the 3x3 matrix, so any rotation or skew in
            // it is ignored, and the translation is cut to whole pixels: for scale 0.5 and
            // translation (-40.7, -20), dx is -40 and dy is -20.
            final float[] mImageValues = new float[9];
            rendererMatrix.getValues(mImageValues);
            final int dx = (int) mImageValues[Matrix.MTRANS_X];
            final int dy = (int) mImageValues[Matrix.MTRANS_Y];
            final float scaleX = mImageValues[Matrix.MSCALE_X];
            final float scaleY = mImageValues[Matrix.MSCALE_Y];
            // The save and restore pair keeps this transform from leaking into anything else the
            // task draws on the same canvas.
            canvas.save();
            // Translating then scaling maps a point p to scale*p + d, so text at (200, 100) with
            // the values above lands at (60, 30).
            canvas.translate(dx, dy);
            canvas.scale(scaleX, scaleY);
            // Position, scale and rotation are read from the sticker's public fields at render
            // time, so they reflect the sticker as the user left it when confirming.
            mTextStickerView.drawText(canvas, mTextStickerView.textX, mTextStickerView.textY, mTextStickerView.textScale, mTextStickerView.textRotate);
            canvas.restore();
        }
    }
}
