/*
 * Holds, as public fields, the state and views that the editor activity and its tool panels share;
 * the panels read and write these fields directly rather than through accessors. A subclass calls
 * initCommon before setContentView and fills the view fields once its layout is set. It also
 * implements changeMainBitmap, which tools call to replace the working bitmap.
 */
package com.brinelin.imageeditlibrary;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinelin.imageeditlibrary.editimage.view.BackgroundView;
import com.brinelin.imageeditlibrary.editimage.view.imagezoom.ImageViewTouch;
import com.brinelin.imageeditlibrary.editimage.view.tag.TagStickerView;

/**
 * The editor's state and the views its tool panels share: the edit mode (= tool page), the working
 * bitmap, the main and compare images, the tool pager and the commit / compare / save controls.
 */
public abstract class BaseCommonActivity extends BaseActivity {

    public int editMode;
    public Bitmap mainBitmap;
    public Bitmap scaledBitmap;

    public ImageViewTouch mainImage;
    public ImageViewTouch compareImage;
    public ViewPager viewPager;
    public FrameLayout workSpace;

    public View bottomBtnLayout;
    public TextView currentEditName;
    public View exitButton;
    public ImageView applyButton;
    public FrameLayout compareButton;
    public ImageView compareIcon;
    public View saveButton;

    public TagStickerView tagPanel;
    public BackgroundView backgroundPanel;

    public LinearLayout filterSeekBarLayout;
    public FrameLayout filterAlphaTouchLayout;
    public TextView filterAlphaText;
    public SeekBar filterAlphaSeekBar;

    public View primeLayout;
    public View coinLayout;
    public TextView coinText;
    public View menuTipView;

    /** Before setContentView: the editor has no title bar. */
    protected void initCommon() {
        // Window features have to be requested before any content is added, so this must run
        // before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Called when a tool commits a new bitmap; the subclass decides how it replaces mainBitmap and
     * what the views then show.
     */
    public abstract void changeMainBitmap(Bitmap bitmap);
}
