/*
 * Runs the rotate-and-mirror step of the image editor. enterRotateMode backs up the main bitmap
 * and, once the fit-to-screen rect is known, swaps the zoomable main image for the activity's
 * rotate panel; exitRotateMode swaps back and restores the backup unless a result was saved. The
 * clockwise and anticlockwise buttons animate the panel's rotation and scale properties in quarter
 * turns, counted by rotateStep and counterRotateStep, and each click leaves at most one of the two
 * nonzero. The seek bar sets a free angle on the panel, and saveRotatedBitmap renders the panel,
 * clips it, re-applies the quarter turns and hands the result to the activity. setActivity must
 * run before onActivityCreated, and enterRotateMode before the other calls.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.ImageUtils;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.utils.CropRotateState;
import com.brinelin.imageeditlibrary.editimage.view.RotateImageView;
import com.brinelin.imageeditlibrary.editimage.view.imagezoom.ImageViewTouchBase;

/**
 * 图片旋转Fragment
 */
public class RotateFragment extends EditBaseFragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    public static final String TAG = "com.brinelin.imageeditlibrary.editimage.fragment.n";

    /**
     * 顺时针旋转的Step
     * 当前未旋转，0
     * 顺时针旋转90度，1
     * 顺时针旋转180度，2
     * 顺时针旋转270度，3
     */
    private int rotateStep = 0;
    //逆时针旋转的Step，含义同上；按另一方向旋转时先换算成该方向的Step
    private int counterRotateStep = 0;
    /**
     * Host activity supplied by setActivity. The panel, seek bar, buttons and main image that this
     * fragment drives all belong to it, and onActivityCreated wires nothing while it is still
     * null.
     */
    private EditImageActivity editActivity;
    /**
     * Inflated once and kept, so later onCreateView calls return the same view tree with its
     * listeners and icon state intact.
     */
    private View rootView;

    // 旋转控制
    private ImageView rotateCwView;// 顺时针Button
    private ImageView rotateCcwView;// 逆时针Button
    private ImageView horizontalMirrorView;// 水平镜像Button
    private ImageView verticalMirrorView;// 垂直镜像Button
    /**
     * Mutable copy of the main bitmap taken on entry. exitRotateMode puts it back when nothing was
     * saved, and the save error path puts it back directly.
     */
    private Bitmap backupBitmap;// 备份原始的图

    /**
     * Set to true only by saveRotatedBitmap, before it calls exitRotateMode, so that the exit
     * keeps the new bitmap instead of restoring backupBitmap. The exit resets it to false for the
     * next session.
     */
    private boolean hasSavedBitmap = false; // 是否产生过新图
    /**
     * Same object as editActivity.rotatePanel. Quarter turns animate its View rotation and scale
     * properties, while the seek bar writes its own rotation field for the free angle.
     */
    private RotateImageView rotateImageView;// 自定义的图片处理View

    private LinearLayout controlLayout;// 自由旋转区域
    /**
     * Touches anywhere in this frame are rewritten onto the seek bar's horizontal centre line, so
     * the whole frame acts as the bar's hit area.
     */
    private FrameLayout touchFrame;// 扩大触摸区域
    private View hidePanelView;// 隐藏View区域
    private SeekBar angleSeekBar;// SeekBar
    private TextView angleTextView;// 角度显示；
    /**
     * On-screen rect of the bitmap after fit-to-screen, read from the main image in the delayed
     * runnable. The panel draws against it, and saveRotatedBitmap clips to it.
     */
    private RectF bitmapRect;

    /**
     * Plain factory. setActivity still has to be called on the result before the fragment's views
     * are created.
     */
    public static RotateFragment newInstance() {
        RotateFragment fragment = new RotateFragment();
        return fragment;
    }

    /**
     * Must happen before onActivityCreated; otherwise that method returns early and no listeners
     * or view references are set.
     */
    public void setActivity(EditImageActivity editActivity) {
        this.editActivity = editActivity;
    }

    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch. onProgressChanged therefore
     * applies angles only while a drag is in progress.
     */
    private boolean seekTracking = false;
    /**
     * Reassigned on every quarter turn. After a 270-to-360 turn, its end listener replaces it
     * again with a zero-length reset animator.
     */
    private ObjectAnimator rotateAnimator;// 顺时针旋转属性动画
    private ObjectAnimator counterRotateAnimator;// 逆时针旋转属性动画
    /**
     * Used when the image is not square, so that rotation and scale run together over the same
     * duration with play().with().
     */
    private AnimatorSet rotateSet;// 以图片中线缩放的属性动画
    private AnimatorSet counterRotateSet;// 以图片中线缩放的属性动画
    /**
     * Zero until the delayed runnable in enterRotateMode fills them. With 0 == 0 a click before
     * then takes the square branch and animates rotation only.
     */
    private float bitmapWidth;// 当前窗口中图片的宽度
    private float bitmapHeight;// 当前窗口中图片的高度
    /**
     * Re-read from the panel right before each scaled animation rather than cached, so the ratio
     * uses the panel's current laid-out size.
     */
    private int viewWidth;// 旋转View的宽度
    private int viewHeight;// 旋转View的高度

    /**
     * 进入旋转
     */
    public void enterRotateMode() {
        // Mode 4 marks rotation for the activity; exitRotateMode sets it back to 0.
        editActivity.editMode = 4;// 旋转模式
        editActivity.mainImage.setImageBitmap(editActivity.mainBitmap);
        // Fit-to-screen must be applied before the delayed runnable reads getBitmapRect, because
        // the rect it reports is what the panel and the save clip rely on.
        editActivity.mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

        // 备份原始图
        if (editActivity.mainBitmap != null) {
            // The copy is mutable and keeps the source config. If mainBitmap is null, backupBitmap
            // keeps whatever it held from an earlier session.
            backupBitmap = editActivity.mainBitmap.copy(editActivity.mainBitmap.getConfig(), true);
        }

        //延迟等待图片布局完成后再获取显示区域
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //获得适应屏幕后图片的显示区域
                RectF rectF = editActivity.mainImage.getBitmapRect();
                // If the rect is still null after the delay, the whole swap is skipped. The main
                // image stays visible, the panel stays hidden and bitmapWidth and bitmapHeight
                // keep their old values.
                if (rectF != null) {
                    bitmapRect = rectF;
                    // The panel gets both the display rect and the full bitmap, so it can draw the
                    // bitmap inside the same on-screen area the main image used.
                    editActivity.rotatePanel.setBitmapRectF(bitmapRect);
                    editActivity.rotatePanel.setBitmap(editActivity.mainBitmap);
                    // Hiding the main image and showing the panel in the same step lets the swap
                    // happen without a visible jump, since the panel uses the same rect.
                    editActivity.mainImage.setVisibility(View.GONE);
                    editActivity.rotatePanel.setVisibility(View.VISIBLE);
                    // These two sizes decide, on each quarter turn, between the square, portrait
                    // and landscape branches. For example, 840x1400 takes the portrait branch and
                    // 1080x720 the landscape one.
                    bitmapWidth = bitmapRect.width();
                    bitmapHeight = bitmapRect.height();
                    editActivity.rotateSeekBarLayout.setVisibility(View.VISIBLE);
                    // 45 is the midpoint that onProgressChanged maps to 0 degrees. Set from code,
                    // it only centres the thumb.
                    editActivity.rotateSeekBar.setProgress(45);
                    // postInvalidate asks for a redraw with the new rect and bitmap; unlike
                    // invalidate, it may be called from any thread.
                    editActivity.rotatePanel.postInvalidate();
                }
            }
        }, 80);

        // The apply button stays hidden until a rotate, mirror or seek-bar change makes it visible
        // again.
        editActivity.applyButton.setVisibility(View.GONE);
    }

    /**
     * 退出旋转
     */
    public void exitRotateMode() {
        // Leaves rotate mode and returns the tool pager to its first page before the bitmap and
        // views are restored.
        editActivity.editMode = 0;// 无模式
        editActivity.viewPager.setCurrentItem(0);

        // Without a save, the backup replaces whatever the panel showed; after a save, the new
        // bitmap is already in place and is only made visible.
        if (!hasSavedBitmap) {
            editActivity.changeMainBitmap(backupBitmap); // 还原原始图
            editActivity.mainImage.setVisibility(View.VISIBLE);
        } else {
            // 显示新图
            editActivity.mainImage.setVisibility(View.VISIBLE);
        }

        // The panel gives up its bitmap and is hidden. The property resets below then run on the
        // hidden view, so the next session starts from rotation 0 and scale 1.
        if (rotateImageView != null) {
            rotateImageView.releaseBitmap();
            rotateImageView.setVisibility(View.GONE);
        }

        //1.还原顺时针旋转的角度和缩放
        if (rotateStep != 0) {
            // Undoes the clockwise state. Step n left the panel at rotation 90*n, and at the
            // scaled size for odd steps, so odd steps animate both back to 1 while step 2 only
            // needs the rotation reset.
            switch (rotateStep) {
                case 1://顺时针旋转90度
                    // A square image is never scaled, so resetting the rotation alone is enough.
                    if (bitmapWidth == bitmapHeight) {
                        rotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 90, 0);
                        rotateAnimator.setDuration(0);
                        rotateAnimator.start();
                    } else if (bitmapHeight > bitmapWidth) {
                        // Reverses the portrait scale from the forward turn. For example, with the
                        // image at 840x1400 and a panel 1080 wide, the ratio is 1400/1080 ≈ 1.296,
                        // so scale goes from about 0.771 back to 1.
                        int rotationSecond = 100;// 旋转的速度，单位毫秒
                        viewWidth = rotateImageView.getWidth();
                        float scaleRatioY = bitmapHeight / viewWidth;

                        rotateSet = new AnimatorSet();
                        rotateSet.setDuration(rotationSecond);
                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(rotateImageView, "scaleX", 1 / scaleRatioY, 1f);
                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(rotateImageView, "scaleY", 1 / scaleRatioY, 1f);
                        rotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 90, 0);
                        rotateSet.play(scaleX).with(scaleY).with(rotateAnimator);
                        rotateSet.start();
                    } else {
                        // Reverses the landscape scale. For example, with the image at 1080x720
                        // and a panel 1400 high, the ratio is 1400/1080 ≈ 1.296, which the scale
                        // animates down from back to 1.
                        int rotationSecond = 100;// 旋转的速度，单位毫秒
                        viewHeight = rotateImageView.getHeight();
                        float scaleRatioX = viewHeight / bitmapWidth;

                        rotateSet = new AnimatorSet();
                        rotateSet.setDuration(rotationSecond);
                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(rotateImageView, "scaleX", scaleRatioX, 1f);
                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(rotateImageView, "scaleY", scaleRatioX, 1f);
                        rotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 90, 0);
                        rotateSet.play(scaleX).with(scaleY).with(rotateAnimator);
                        rotateSet.start();
                    }
                    break;
                case 2://顺时针旋转180度
                    // At 180 degrees the forward turns have already brought scale back to 1, so
                    // only the rotation is reset, with zero duration.
                    rotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 180, 0);
                    rotateAnimator.setDuration(0);
                    rotateAnimator.start();
                    break;
                case 3://顺时针旋转270度
                    if (bitmapWidth == bitmapHeight) {
                        rotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 270, 0);
                        rotateAnimator.setDuration(0);
                        rotateAnimator.start();
                    } else if (bitmapHeight > bitmapWidth) {
                        int rotationSecond = 100;// 旋转的速度，单位毫秒
                        viewWidth = rotateImageView.getWidth();
                        float scaleRatioY = bitmapHeight / viewWidth;

                        rotateSet = new AnimatorSet();
                        rotateSet.setDuration(rotationSecond);
                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(rotateImageView, "scaleX", 1 / scaleRatioY, 1f);
                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(rotateImageView, "scaleY", 1 / scaleRatioY, 1f);
                        rotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 270, 0);
                        rotateSet.play(scaleX).with(scaleY).with(rotateAnimator);
                        rotateSet.start();
                    } else {
                        int rotationSecond = 100;// 旋转的速度，单位毫秒
                        viewHeight = rotateImageView.getHeight();
                        float scaleRatioX = viewHeight / bitmapWidth;

                        rotateSet = new AnimatorSet();
                        rotateSet.setDuration(rotationSecond);
                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(rotateImageView, "scaleX", scaleRatioX, 1f);
                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(rotateImageView, "scaleY", scaleRatioX, 1f);
                        rotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 270, 0);
                        rotateSet.play(scaleX).with(scaleY).with(rotateAnimator);
                        rotateSet.start();
                    }
                    break;
            }
            // Cleared here so the next session and later saves start with no clockwise turn
            // counted.
            rotateStep = 0;
        }

        //2.还原逆时针旋转的角度和缩放
        if (counterRotateStep != 0) {
            // Undoes the anticlockwise state. Counter step n left the panel at rotation 360 -
            // 90*n, so step 1 sits at 270, step 2 at 180 and step 3 at 90.
            switch (counterRotateStep) {
                case 1://逆时针向左90度
                    if (bitmapWidth == bitmapHeight) {
                        // Square image at 270 degrees after one anticlockwise turn. This reset is
                        // the only one here with a nonzero duration, while the other square and
                        // 180-degree resets use zero.
                        counterRotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 270, 0);
                        counterRotateAnimator.setDuration(100);
                        counterRotateAnimator.start();
                    } else if (bitmapHeight > bitmapWidth) {
                        int rotationSecond = 100;// 旋转的速度，单位毫秒
                        viewWidth = rotateImageView.getWidth();
                        float scaleRatioY = bitmapHeight / viewWidth;

                        counterRotateSet = new AnimatorSet();
                        counterRotateSet.setDuration(rotationSecond);
                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(rotateImageView, "scaleX", 1 / scaleRatioY, 1f);
                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(rotateImageView, "scaleY", 1 / scaleRatioY, 1f);
                        counterRotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 270, 0);
                        counterRotateSet.play(scaleX).with(scaleY).with(counterRotateAnimator);
                        counterRotateSet.start();
                    } else {
                        int rotationSecond = 100;// 旋转的速度，单位毫秒
                        viewHeight = rotateImageView.getHeight();
                        float scaleRatioX = viewHeight / bitmapWidth;

                        counterRotateSet = new AnimatorSet();
                        counterRotateSet.setDuration(rotationSecond);
                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(rotateImageView, "scaleX", scaleRatioX, 1f);
                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(rotateImageView, "scaleY", scaleRatioX, 1f);
                        counterRotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 270, 0);
                        counterRotateSet.play(scaleX).with(scaleY).with(counterRotateAnimator);
                        counterRotateSet.start();
                    }
                    break;
                case 2://逆时针向左180度
                    // Half turn with scale already at 1, so only the rotation goes back to 0.
                    counterRotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 180, 0);
                    counterRotateAnimator.setDuration(0);
                    counterRotateAnimator.start();
                    break;
                case 3://逆时针向左270度
                    if (bitmapWidth == bitmapHeight) {
                        // Three anticlockwise turns leave the panel at 90 degrees, so the reset
                        // animates from 90 rather than 270.
                        counterRotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 90, 0);
                        counterRotateAnimator.setDuration(0);
                        counterRotateAnimator.start();
                    } else if (bitmapHeight > bitmapWidth) {
                        int rotationSecond = 100;// 旋转的速度，单位毫秒
                        viewWidth = rotateImageView.getWidth();
                        float scaleRatioY = bitmapHeight / viewWidth;

                        counterRotateSet = new AnimatorSet();
                        counterRotateSet.setDuration(rotationSecond);
                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(rotateImageView, "scaleX", 1 / scaleRatioY, 1f);
                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(rotateImageView, "scaleY", 1 / scaleRatioY, 1f);
                        counterRotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 90, 0);
                        counterRotateSet.play(scaleX).with(scaleY).with(counterRotateAnimator);
                        counterRotateSet.start();
                    } else {
                        int rotationSecond = 100;// 旋转的速度，单位毫秒
                        viewHeight = rotateImageView.getHeight();
                        float scaleRatioX = viewHeight / bitmapWidth;

                        counterRotateSet = new AnimatorSet();
                        counterRotateSet.setDuration(rotationSecond);
                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(rotateImageView, "scaleX", scaleRatioX, 1f);
                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(rotateImageView, "scaleY", scaleRatioX, 1f);
                        counterRotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 90, 0);
                        counterRotateSet.play(scaleX).with(scaleY).with(counterRotateAnimator);
                        counterRotateSet.start();
                    }
                    break;
            }
            // Cleared so a later session starts with no anticlockwise turn counted.
            counterRotateStep = 0;
        }

        // Resets the surrounding activity UI: hides the bottom bar, the apply button and the
        // free-angle controls, and clears the title.
        editActivity.bottomBtnLayout.setVisibility(View.GONE);
        editActivity.currentEditName.setText("");
        editActivity.applyButton.setVisibility(View.GONE);
        controlLayout.setVisibility(View.GONE);
        // Reset after the restore decision above, so every new session starts as unsaved.
        hasSavedBitmap = false;

        // Puts all four buttons back to their unselected icons so none stays highlighted next
        // time.
        rotateCwView.setImageResource(R.drawable.ic_rotate_cw);
        rotateCcwView.setImageResource(R.drawable.ic_rotate_ccw);
        horizontalMirrorView.setImageResource(R.drawable.ic_horizontal_mirror);
        verticalMirrorView.setImageResource(R.drawable.ic_vertical_mirror);
    }

    /**
     * 如果旋转了，保存旋转后的图片
     */
    public void saveRotatedBitmap() {
        // Any exception during capture, clipping or rotation falls through to the catch, which
        // reinstates the backup.
        try {
            if (rotateImageView != null) {
                // This flag is raised on the panel for the capture and lowered again on both the
                // success path and the error path.
                rotateImageView.setIsToSaveBitmap(true);
                // A progress set from code reaches onProgressChanged with fromUser false, so this
                // only moves the thumb back to the centre. It does not change
                // rotateImageView.rotation.
                angleSeekBar.setProgress(45);

                // 保存原始旋转的图片
                Bitmap originalBitmap = Bitmap.createBitmap(rotateImageView.getWidth(), rotateImageView.getHeight(), Bitmap.Config
                        .ARGB_4444);
                // View.draw does not apply the view's own rotation and scale properties, so the
                // capture is unrotated content at panel size. That is why the quarter turns are
                // applied again with a Matrix below.
                Canvas canvas = new Canvas(originalBitmap);
                // Laying the panel out at its layout-param size right before draw keeps the canvas
                // drawing in the same 0,0-based space that bitmapRect refers to.
                rotateImageView.layout(0, 0, rotateImageView.getLayoutParams().width, rotateImageView
                        .getLayoutParams().height);
                rotateImageView.draw(canvas);

                // 截取图片有效区域，然后根据旋转的Step还原角度
                Bitmap clipRectBitmap = ImageUtils.clip(originalBitmap,
                        Math.round(bitmapRect.left),
                        Math.round(bitmapRect.top),
                        Math.round(bitmapRect.width()),
                        Math.round(bitmapRect.height()));

                // Re-applies the clockwise quarter turns to the clipped image. For example, a
                // 840x1400 clip with rotateStep 1 comes out as 1400x840, and step 2 keeps its
                // size.
                if (rotateStep != 0) {
                    switch (rotateStep) {
                        case 1://顺时针旋转90度
                            Matrix matrix = new Matrix();
                            matrix.postRotate(90);
                            clipRectBitmap = Bitmap.createBitmap(clipRectBitmap, 0, 0, clipRectBitmap.getWidth(),
                                    clipRectBitmap.getHeight(), matrix, true);
                            break;
                        case 2://顺时针旋转180度
                            Matrix matrix2 = new Matrix();
                            matrix2.postRotate(180);
                            clipRectBitmap = Bitmap.createBitmap(clipRectBitmap, 0, 0, clipRectBitmap.getWidth(),
                                    clipRectBitmap.getHeight(), matrix2, true);
                            break;
                        case 3://顺时针旋转270度
                            Matrix matrix3 = new Matrix();
                            matrix3.postRotate(270);
                            clipRectBitmap = Bitmap.createBitmap(clipRectBitmap, 0, 0, clipRectBitmap.getWidth(),
                                    clipRectBitmap.getHeight(), matrix3, true);
                            break;
                    }
                }

                // Same for anticlockwise turns, using negative angles. For example,
                // counterRotateStep 1 turns the clip by -90 degrees, matching the 270-degree
                // display.
                if (counterRotateStep != 0) {
                    switch (counterRotateStep) {
                        case 1://逆时针向左90度
                            Matrix matrix = new Matrix();
                            matrix.postRotate(-90);
                            clipRectBitmap = Bitmap.createBitmap(clipRectBitmap, 0, 0, clipRectBitmap.getWidth(),
                                    clipRectBitmap.getHeight(), matrix, true);
                            break;
                        case 2://逆时针向左180度
                            Matrix matrix2 = new Matrix();
                            matrix2.postRotate(-180);
                            clipRectBitmap = Bitmap.createBitmap(clipRectBitmap, 0, 0, clipRectBitmap.getWidth(),
                                    clipRectBitmap.getHeight(), matrix2, true);
                            break;
                        case 3://逆时针向左270度
                            Matrix matrix3 = new Matrix();
                            matrix3.postRotate(-270);
                            clipRectBitmap = Bitmap.createBitmap(clipRectBitmap, 0, 0, clipRectBitmap.getWidth(),
                                    clipRectBitmap.getHeight(), matrix3, true);
                            break;
                    }
                }

                //最后得到的旋转图片
                CropRotateState.rotate(rotateStep - counterRotateStep);
                // The preceding CropRotateState call receives the net signed step, for example 0 -
                // 1 = -1 after one anticlockwise turn, and it has to run before exitRotateMode
                // zeroes both steps. hasSavedBitmap must be true before the exit so it keeps this
                // bitmap.
                editActivity.changeMainBitmap(clipRectBitmap);
                hasSavedBitmap = true;
                exitRotateMode();
                // Cleared after the exit so the panel's save flag does not carry into the next
                // session.
                rotateImageView.setIsToSaveBitmap(false);
            }
        } catch (Exception e) {
            // On failure the backup goes back into the activity. Setting hasSavedBitmap first
            // stops exitRotateMode from restoring the backup a second time, and the exit still
            // resets all UI and step state.
            editActivity.changeMainBitmap(backupBitmap);
            hasSavedBitmap = true;
            exitRotateMode();
            rotateImageView.setIsToSaveBitmap(false);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent leaves layout params to whichever container attaches the
        // view; the cached root is returned on every later call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_rotate, null);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a host activity none of the shared views exist. The fragment then stays unwired,
        // and the later mode methods cannot be used.
        if (editActivity == null) {
            return;
        }

        // Each view the rotate controls drive is borrowed from the activity; only the four buttons
        // come from this fragment's own layout.
        rotateImageView = editActivity.rotatePanel;
        rotateCwView = (ImageView) rootView.findViewById(R.id.rotate_cw);
        rotateCcwView = (ImageView) rootView.findViewById(R.id.rotate_ccw);
        horizontalMirrorView = (ImageView) rootView.findViewById(R.id.horizontal_mirror);
        verticalMirrorView = (ImageView) rootView.findViewById(R.id.vertical_mirror);
        // One listener handles all four buttons, and onClick tells them apart by identity.
        rotateCwView.setOnClickListener(this);
        rotateCcwView.setOnClickListener(this);
        horizontalMirrorView.setOnClickListener(this);
        verticalMirrorView.setOnClickListener(this);

        controlLayout = editActivity.rotateSeekBarLayout;
        touchFrame = editActivity.rotateSeekBarTouchLayout;
        hidePanelView = editActivity.rotateBackButton;
        angleSeekBar = editActivity.rotateSeekBar;
        angleTextView = editActivity.rotateDegreeText;

        // The back view only hides the free-angle controls; it does not touch the rotation already
        // set.
        hidePanelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlLayout.setVisibility(View.GONE);
            }
        });

        touchFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The seek bar's hit rect places it within its parent; its centre height is used
                // as the fixed y for every forwarded event.
                Rect seekRect = new Rect();
                angleSeekBar.getHitRect(seekRect);

                // 将纵坐标设置为SeekBar的高度中间。
                float y = seekRect.top + seekRect.height() / 2;
                // x is taken relative to the bar's left edge and clamped to its width. For
                // example, with left 40 and width 600, a touch at 20 becomes 0, one at 700 becomes
                // 600, and one at 340 becomes 300.
                float x = event.getX() - seekRect.left;
                if (x < 0) {
                    x = 0;
                } else if (x > seekRect.width()) {
                    x = seekRect.width();
                }

                // 合成以后，再传递给seekbar
                MotionEvent me2 = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), x, y,
                        event.getMetaState());

                // The synthetic event keeps the original action and times, so a down, move and up
                // on the frame reach the seek bar as a normal drag, including its tracking
                // callbacks.
                return angleSeekBar.onTouchEvent(me2);
            }
        });

        // The fragment's own listener methods below turn progress into the panel's free angle.
        angleSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Exceptions in any branch are caught and dropped, so a click that fails part way leaves
        // the step fields as far as they were updated.
        try {
            //顺时针旋转
            if (v == rotateCwView) {
                if (rotateImageView != null) {
                    //首先看看逆时针旋转有没有多于的旋转角度，如果有就就回去
                    if (counterRotateStep != 0) {
                        // Converts an anticlockwise position into the equivalent clockwise step
                        // before turning. For example, counter step 1 shows 270 degrees and
                        // becomes rotateStep 3, also 270, so the next turn starts from the angle
                        // the panel already has.
                        switch (counterRotateStep) {
                            case 1:
                                rotateStep = 3;
                                break;
                            case 2:
                                rotateStep = 2;
                                break;
                            case 3:
                                rotateStep = 1;
                                break;
                        }
                        counterRotateStep = 0;
                    }

                    // rotateStep n means the panel rests at rotation 90*n. Each case animates to
                    // the next quarter and scales the non-square image in and out on alternate
                    // turns.
                    switch (rotateStep) {
                        case 0://当前是0的话，顺时针旋转90度
                            // Square images rotate only, over 100 ms, since a quarter turn does
                            // not change the space they need.
                            if (bitmapWidth == bitmapHeight) {
                                rotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 0, 90);
                                rotateAnimator.setDuration(100);
                                rotateAnimator.start();
                            } else if (bitmapHeight > bitmapWidth) {
                                int rotationSecond = 100;// 旋转的速度，单位毫秒
                                // For a portrait image, the scale is the panel width divided by
                                // the image height. With 840x1400 on a panel 1080 wide,
                                // scaleRatioX is about 1.296, so scaling to about 0.771 lets the
                                // 1400 side, laid horizontal, span 1080.
                                viewWidth = rotateImageView.getWidth();
                                float scaleRatioX = bitmapHeight / viewWidth;

                                rotateSet = new AnimatorSet();
                                rotateSet.setDuration(rotationSecond);
                                ObjectAnimator scaleX = ObjectAnimator.ofFloat(rotateImageView, "scaleX", 1f, 1 / scaleRatioX);
                                ObjectAnimator scaleY = ObjectAnimator.ofFloat(rotateImageView, "scaleY", 1f, 1 / scaleRatioX);
                                rotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 0, 90);
                                rotateSet.play(scaleX).with(scaleY).with(rotateAnimator);
                                rotateSet.start();
                            } else {
                                int rotationSecond = 100;// 旋转的速度，单位毫秒
                                // For a landscape image, the scale is the panel height divided by
                                // the image width. With 1080x720 on a panel 1400 high, the ratio
                                // is about 1.296, so the 1080 side, laid vertical, grows to span
                                // 1400.
                                viewHeight = rotateImageView.getHeight();
                                float scaleRatioY = viewHeight / bitmapWidth;

                                rotateSet = new AnimatorSet();
                                rotateSet.setDuration(rotationSecond);
                                ObjectAnimator scaleX = ObjectAnimator.ofFloat(rotateImageView, "scaleX", 1f, scaleRatioY);
                                ObjectAnimator scaleY = ObjectAnimator.ofFloat(rotateImageView, "scaleY", 1f, scaleRatioY);
                                rotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 0, 90);
                                rotateSet.play(scaleX).with(scaleY).with(rotateAnimator);
                                rotateSet.start();
                            }

                            // The step is advanced right after the animation starts, so a second
                            // quick click computes from the new step while the first animation may
                            // still be running.
                            rotateStep = rotateStep + 1;//切换到顺时针90
                            break;
                        case 1: //当前到度数：顺时针90度，切换到顺时针180度
                            // From 90 to 180 degrees the image lies the original way again, so the
                            // scale runs from the ratio back to 1 alongside the rotation.
                            if (bitmapWidth == bitmapHeight) {
                                rotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 90, 180);
                                rotateAnimator.setDuration(100);
                                rotateAnimator.start();
                            } else if (bitmapHeight > bitmapWidth) {
                                int rotationSecond = 100;// 旋转的速度，单位毫秒
                                viewWidth = rotateImageView.getWidth();
                                float scaleRatioY = bitmapHeight / viewWidth;

                                rotateSet = new AnimatorSet();
                                rotateSet.setDuration(rotationSecond);
                                ObjectAnimator scaleX = ObjectAnimator.ofFloat(rotateImageView, "scaleX", 1 / scaleRatioY, 1f);
                                ObjectAnimator scaleY = ObjectAnimator.ofFloat(rotateImageView, "scaleY", 1 / scaleRatioY, 1f);
                                rotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 90, 180);
                                rotateSet.play(scaleX).with(scaleY).with(rotateAnimator);
                                rotateSet.start();
                            } else {
                                int rotationSecond = 100;// 旋转的速度，单位毫秒
                                viewHeight = rotateImageView.getHeight();
                                float scaleRatioX = viewHeight / bitmapWidth;

                                rotateSet = new AnimatorSet();
                                rotateSet.setDuration(rotationSecond);
                                ObjectAnimator scaleX = ObjectAnimator.ofFloat(rotateImageView, "scaleX", scaleRatioX, 1f);
                                ObjectAnimator scaleY = ObjectAnimator.ofFloat(rotateImageView, "scaleY", scaleRatioX, 1f);
                                rotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 90, 180);
                                rotateSet.play(scaleX).with(scaleY).with(rotateAnimator);
                                rotateSet.start();
                            }
                            rotateStep = rotateStep + 1;//切换到顺时针180
                            break;
                        case 2://当前到度数：顺时针180度，切换到顺时针270度
                            // From 180 to 270 degrees the image is turned on its side again, so it
                            // scales from 1 back to the same ratio as the first turn.
                            if (bitmapWidth == bitmapHeight) {
                                rotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 180, 270);
                                rotateAnimator.setDuration(100);
                                rotateAnimator.start();
                            } else if (bitmapHeight > bitmapWidth) {
                                int rotationSecond = 100;// 旋转的速度，单位毫秒
                                viewWidth = rotateImageView.getWidth();
                                float scaleRatioY = bitmapHeight / viewWidth;

                                rotateSet = new AnimatorSet();
                                rotateSet.setDuration(rotationSecond);
                                ObjectAnimator scaleX = ObjectAnimator.ofFloat(rotateImageView, "scaleX", 1f, 1 / scaleRatioY);
                                ObjectAnimator scaleY = ObjectAnimator.ofFloat(rotateImageView, "scaleY", 1f, 1 / scaleRatioY);
                                rotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 180, 270);
                                rotateSet.play(scaleX).with(scaleY).with(rotateAnimator);
                                rotateSet.start();
                            } else {
                                int rotationSecond = 100;// 旋转的速度，单位毫秒
                                viewHeight = rotateImageView.getHeight();
                                float scaleRatioY = viewHeight / bitmapWidth;

                                rotateSet = new AnimatorSet();
                                rotateSet.setDuration(rotationSecond);
                                ObjectAnimator scaleX = ObjectAnimator.ofFloat(rotateImageView, "scaleX", 1f, scaleRatioY);
                                ObjectAnimator scaleY = ObjectAnimator.ofFloat(rotateImageView, "scaleY", 1f, scaleRatioY);
                                rotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 180, 270);
                                rotateSet.play(scaleX).with(scaleY).with(rotateAnimator);
                                rotateSet.start();
                            }
                            rotateStep = rotateStep + 1;
                            break;
                        case 3://当前到度数：顺时针270度，切换到0度
                            // The last clockwise quarter animates to 360 so the turn keeps going
                            // forward, and then snaps to 0. That keeps the stored rotation within
                            // 0 to 270, matching rotateStep 0.
                            if (bitmapWidth == bitmapHeight) {
                                rotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 270, 360);
                                rotateAnimator.setDuration(100);
                                rotateAnimator.start();
                                // The listener is added right after start(); the animation's end
                                // comes on a later frame, so the snap to 0 still fires.
                                rotateAnimator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        rotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 360, 0);
                                        rotateAnimator.setDuration(0);
                                        rotateAnimator.start();
                                    }
                                });
                            } else if (bitmapHeight > bitmapWidth) {
                                // The scale returns to 1 with the 270-to-360 turn, and the same
                                // end listener then swaps 360 for 0 with no visible change.
                                int rotationSecond = 100;// 旋转的速度，单位毫秒
                                viewWidth = rotateImageView.getWidth();
                                float scaleRatioY = bitmapHeight / viewWidth;

                                rotateSet = new AnimatorSet();
                                rotateSet.setDuration(rotationSecond);
                                ObjectAnimator scaleX = ObjectAnimator.ofFloat(rotateImageView, "scaleX", 1 / scaleRatioY, 1f);
                                ObjectAnimator scaleY = ObjectAnimator.ofFloat(rotateImageView, "scaleY", 1 / scaleRatioY, 1f);
                                rotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 270, 360);
                                rotateSet.play(scaleX).with(scaleY).with(rotateAnimator);
                                rotateSet.start();
                                rotateSet.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        rotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 360, 0);
                                        rotateAnimator.setDuration(0);
                                        rotateAnimator.start();
                                    }
                                });
                            } else {
                                int rotationSecond = 100;// 旋转的速度，单位毫秒
                                viewHeight = rotateImageView.getHeight();
                                float scaleRatioX = viewHeight / bitmapWidth;

                                rotateSet = new AnimatorSet();
                                rotateSet.setDuration(rotationSecond);
                                ObjectAnimator scaleX = ObjectAnimator.ofFloat(rotateImageView, "scaleX", scaleRatioX, 1f);
                                ObjectAnimator scaleY = ObjectAnimator.ofFloat(rotateImageView, "scaleY", scaleRatioX, 1f);
                                rotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 270, 360);
                                rotateSet.play(scaleX).with(scaleY).with(rotateAnimator);
                                rotateSet.start();
                                rotateSet.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        rotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 360, 0);
                                        rotateAnimator.setDuration(0);
                                        rotateAnimator.start();
                                    }
                                });
                            }
                            // Set to 0 at once, even though the snap to rotation 0 only happens
                            // when the animation ends.
                            rotateStep = 0;
                            break;
                    }
                }

                // Any rotate or mirror click makes the apply button available.
                if (editActivity != null && editActivity.applyButton != null) {
                    editActivity.applyButton.setVisibility(View.VISIBLE);
                }

                // Marks clockwise as the last control used and resets the other three icons.
                if (rotateCwView != null) {
                    rotateCwView.setImageResource(R.drawable.ic_rotate_cw_selected);
                }
                if (rotateCcwView != null) {
                    rotateCcwView.setImageResource(R.drawable.ic_rotate_ccw);
                }
                if (horizontalMirrorView != null) {
                    horizontalMirrorView.setImageResource(R.drawable.ic_horizontal_mirror);
                }
                if (verticalMirrorView != null) {
                    verticalMirrorView.setImageResource(R.drawable.ic_vertical_mirror);
                }
            }
            //逆时针旋转
            else if (v == rotateCcwView) {
                if (rotateImageView != null) {
                    //首先看看顺时针旋转有没有多于的旋转角度，如果有就就回去
                    if (rotateStep != 0) {
                        // Converts a clockwise position into the equivalent anticlockwise step.
                        // For example, rotateStep 1 (90 degrees) becomes counter step 3, and
                        // counter step 3 also rests at 90 degrees.
                        switch (rotateStep) {
                            case 1:
                                counterRotateStep = 3;
                                break;
                            case 2:
                                counterRotateStep = 2;
                                break;
                            case 3:
                                counterRotateStep = 1;
                                break;
                        }
                        rotateStep = 0;
                    }
                    // Counter step n means the panel rests at rotation 360 - 90*n, so these turns
                    // count down from 360 and mirror the clockwise table.
                    switch (counterRotateStep) {
                        case 0://当前是0，逆时针向左90度
                            if (bitmapWidth == bitmapHeight) {
                                // Starting at 360 rather than 0 lets the panel turn backwards to
                                // 270 instead of spinning 270 degrees forward; 360 and 0 look
                                // identical.
                                counterRotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 360, 270);
                                counterRotateAnimator.setDuration(100);
                                counterRotateAnimator.start();
                            } else if (bitmapHeight > bitmapWidth) {
                                int rotationSecond = 100;// 旋转的速度，单位毫秒
                                viewWidth = rotateImageView.getWidth();
                                float scaleRatioY = bitmapHeight / viewWidth;

                                counterRotateSet = new AnimatorSet();
                                counterRotateSet.setDuration(rotationSecond);
                                ObjectAnimator scaleX = ObjectAnimator.ofFloat(rotateImageView, "scaleX", 1f, 1 / scaleRatioY);
                                ObjectAnimator scaleY = ObjectAnimator.ofFloat(rotateImageView, "scaleY", 1f, 1 / scaleRatioY);
                                counterRotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 360, 270);
                                counterRotateSet.play(scaleX).with(scaleY).with(counterRotateAnimator);
                                counterRotateSet.start();
                            } else {
                                int rotationSecond = 100;// 旋转的速度，单位毫秒
                                viewHeight = rotateImageView.getHeight();
                                float scaleRatioY = viewHeight / bitmapWidth;

                                counterRotateSet = new AnimatorSet();
                                counterRotateSet.setDuration(rotationSecond);
                                ObjectAnimator scaleX = ObjectAnimator.ofFloat(rotateImageView, "scaleX", 1f, scaleRatioY);
                                ObjectAnimator scaleY = ObjectAnimator.ofFloat(rotateImageView, "scaleY", 1f, scaleRatioY);
                                counterRotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 360, 270);
                                counterRotateSet.play(scaleX).with(scaleY).with(counterRotateAnimator);
                                counterRotateSet.start();
                            }
                            // Moves to counter step 1, resting at 270 degrees, the same angle as
                            // clockwise step 3.
                            counterRotateStep = counterRotateStep + 1;
                            break;
                        case 1://当前是逆时针向左90度，逆时针向左180度
                            if (bitmapWidth == bitmapHeight) {
                                counterRotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 270, 180);
                                counterRotateAnimator.setDuration(100);
                                counterRotateAnimator.start();
                            } else if (bitmapHeight > bitmapWidth) {
                                int rotationSecond = 100;// 旋转的速度，单位毫秒
                                viewWidth = rotateImageView.getWidth();
                                float scaleRatioY = bitmapHeight / viewWidth;

                                counterRotateSet = new AnimatorSet();
                                counterRotateSet.setDuration(rotationSecond);
                                ObjectAnimator scaleX = ObjectAnimator.ofFloat(rotateImageView, "scaleX", 1 / scaleRatioY, 1f);
                                ObjectAnimator scaleY = ObjectAnimator.ofFloat(rotateImageView, "scaleY", 1 / scaleRatioY, 1f);
                                counterRotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 270, 180);
                                counterRotateSet.play(scaleX).with(scaleY).with(counterRotateAnimator);
                                counterRotateSet.start();
                            } else {
                                int rotationSecond = 100;// 旋转的速度，单位毫秒
                                viewHeight = rotateImageView.getHeight();
                                float scaleRatioX = viewHeight / bitmapWidth;

                                counterRotateSet = new AnimatorSet();
                                counterRotateSet.setDuration(rotationSecond);
                                ObjectAnimator scaleX = ObjectAnimator.ofFloat(rotateImageView, "scaleX", scaleRatioX, 1f);
                                ObjectAnimator scaleY = ObjectAnimator.ofFloat(rotateImageView, "scaleY", scaleRatioX, 1f);
                                counterRotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 270, 180);
                                counterRotateSet.play(scaleX).with(scaleY).with(counterRotateAnimator);
                                counterRotateSet.start();
                            }
                            counterRotateStep = counterRotateStep + 1;
                            break;
                        case 2://当前是逆时针向左180度，逆时针向左270度
                            if (bitmapWidth == bitmapHeight) {
                                counterRotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 180, 90);
                                counterRotateAnimator.setDuration(100);
                                counterRotateAnimator.start();
                            } else if (bitmapHeight > bitmapWidth) {
                                int rotationSecond = 100;// 旋转的速度，单位毫秒
                                viewWidth = rotateImageView.getWidth();
                                float scaleRatioY = bitmapHeight / viewWidth;

                                counterRotateSet = new AnimatorSet();
                                counterRotateSet.setDuration(rotationSecond);
                                ObjectAnimator scaleX = ObjectAnimator.ofFloat(rotateImageView, "scaleX", 1f, 1 / scaleRatioY);
                                ObjectAnimator scaleY = ObjectAnimator.ofFloat(rotateImageView, "scaleY", 1f, 1 / scaleRatioY);
                                counterRotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 180, 90);
                                counterRotateSet.play(scaleX).with(scaleY).with(counterRotateAnimator);
                                counterRotateSet.start();
                            } else {
                                int rotationSecond = 100;// 旋转的速度，单位毫秒
                                viewHeight = rotateImageView.getHeight();
                                float scaleRatioY = viewHeight / bitmapWidth;

                                counterRotateSet = new AnimatorSet();
                                counterRotateSet.setDuration(rotationSecond);
                                ObjectAnimator scaleX = ObjectAnimator.ofFloat(rotateImageView, "scaleX", 1f, scaleRatioY);
                                ObjectAnimator scaleY = ObjectAnimator.ofFloat(rotateImageView, "scaleY", 1f, scaleRatioY);
                                counterRotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 180, 90);
                                counterRotateSet.play(scaleX).with(scaleY).with(counterRotateAnimator);
                                counterRotateSet.start();
                            }
                            counterRotateStep = counterRotateStep + 1;
                            break;
                        case 3://当前是逆时针向左270度，逆时针切到0度
                            if (bitmapWidth == bitmapHeight) {
                                // The last anticlockwise quarter ends at exactly 0, so no snap is
                                // needed, unlike the clockwise 270-to-360 case.
                                counterRotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 90, 0);
                                counterRotateAnimator.setDuration(100);
                                counterRotateAnimator.start();
                            } else if (bitmapHeight > bitmapWidth) {
                                int rotationSecond = 100;// 旋转的速度，单位毫秒
                                viewWidth = rotateImageView.getWidth();
                                float scaleRatioY = bitmapHeight / viewWidth;

                                counterRotateSet = new AnimatorSet();
                                counterRotateSet.setDuration(rotationSecond);
                                ObjectAnimator scaleX = ObjectAnimator.ofFloat(rotateImageView, "scaleX", 1 / scaleRatioY, 1f);
                                ObjectAnimator scaleY = ObjectAnimator.ofFloat(rotateImageView, "scaleY", 1 / scaleRatioY, 1f);
                                counterRotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 90, 0);
                                counterRotateSet.play(scaleX).with(scaleY).with(counterRotateAnimator);
                                counterRotateSet.start();
                            } else {
                                int rotationSecond = 100;// 旋转的速度，单位毫秒
                                viewHeight = rotateImageView.getHeight();
                                float scaleRatioX = viewHeight / bitmapWidth;

                                counterRotateSet = new AnimatorSet();
                                counterRotateSet.setDuration(rotationSecond);
                                ObjectAnimator scaleX = ObjectAnimator.ofFloat(rotateImageView, "scaleX", scaleRatioX, 1f);
                                ObjectAnimator scaleY = ObjectAnimator.ofFloat(rotateImageView, "scaleY", scaleRatioX, 1f);
                                counterRotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 90, 0);
                                counterRotateSet.play(scaleX).with(scaleY).with(counterRotateAnimator);
                                counterRotateSet.start();
                            }
                            // Back to the unrotated state; both step fields are now 0.
                            counterRotateStep = 0;
                            break;
                    }
                }

                if (editActivity != null && editActivity.applyButton != null) {
                    editActivity.applyButton.setVisibility(View.VISIBLE);
                }

                if (rotateCwView != null) {
                    rotateCwView.setImageResource(R.drawable.ic_rotate_cw);
                }
                if (rotateCcwView != null) {
                    rotateCcwView.setImageResource(R.drawable.ic_rotate_ccw_selected);
                }
                if (horizontalMirrorView != null) {
                    horizontalMirrorView.setImageResource(R.drawable.ic_horizontal_mirror);
                }
                if (verticalMirrorView != null) {
                    verticalMirrorView.setImageResource(R.drawable.ic_vertical_mirror);
                }
            }
            //水平反转
            else if (v == horizontalMirrorView) {
                // Mirroring is delegated entirely to the panel and leaves both step fields
                // untouched, so it does not enter the Matrix rotation in saveRotatedBitmap.
                if (rotateImageView != null) {
                    rotateImageView.flipHorizontal();
                }

                if (editActivity != null && editActivity.applyButton != null) {
                    editActivity.applyButton.setVisibility(View.VISIBLE);
                }

                // Highlights the horizontal mirror icon and resets the other three; the vertical
                // branch below does the same for its own icon.
                if (rotateCwView != null) {
                    rotateCwView.setImageResource(R.drawable.ic_rotate_cw);
                }
                if (rotateCcwView != null) {
                    rotateCcwView.setImageResource(R.drawable.ic_rotate_ccw);
                }
                if (horizontalMirrorView != null) {
                    horizontalMirrorView.setImageResource(R.drawable.ic_horizontal_mirror_selected);
                }
                if (verticalMirrorView != null) {
                    verticalMirrorView.setImageResource(R.drawable.ic_vertical_mirror);
                }
            }
            //垂直反转
            else if (v == verticalMirrorView) {
                if (rotateImageView != null) {
                    rotateImageView.flipVertical();
                }

                if (editActivity != null && editActivity.applyButton != null) {
                    editActivity.applyButton.setVisibility(View.VISIBLE);
                }

                if (rotateCwView != null) {
                    rotateCwView.setImageResource(R.drawable.ic_rotate_cw);
                }
                if (rotateCcwView != null) {
                    rotateCcwView.setImageResource(R.drawable.ic_rotate_ccw);
                }
                if (horizontalMirrorView != null) {
                    horizontalMirrorView.setImageResource(R.drawable.ic_horizontal_mirror);
                }
                if (verticalMirrorView != null) {
                    verticalMirrorView.setImageResource(R.drawable.ic_vertical_mirror_selected);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Values set from code arrive with fromUser false and are ignored, and user values count
        // only during a drag, so the thumb can be re-centred without touching the panel's angle.
        if (fromUser && seekTracking) {
            // Progress is offset by 45 around the centre. At exactly 45 the angle is set to 0
            // directly, which is the same value progress - 45 would give.
            if (progress == 45) {   // 中间的时候，归位
                rotateImageView.rotation = 0;
                rotateImageView.postInvalidate();

                if (angleTextView != null) {
                    angleTextView.setVisibility(View.VISIBLE);
                    angleTextView.setText(String.valueOf(0));
                }
            } else {
                //0到45度，旋转角度offset是负的
                //45到90度，旋转角度offset是正的
                rotateImageView.rotation = progress - 45;
                // For example, progress 30 gives -15 and progress 90 gives 45, so the free angle
                // ranges from -45 to 45 if the bar runs from 0 to 90.
                rotateImageView.postInvalidate();

                if (angleTextView != null) {
                    angleTextView.setVisibility(View.VISIBLE);
                    // The label shows the same offset as the panel, as a plain integer.
                    angleTextView.setText(String.valueOf(progress - 45));
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Opens the window in which onProgressChanged applies user changes.
        seekTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Ends the drag window first, so any later progress callbacks no longer move the panel.
        seekTracking = false;
        if (angleTextView != null) {
            // After 500 ms the angle label is hidden and the apply button shown, so a free-angle
            // change can be applied like a quarter turn.
            angleTextView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    angleTextView.setVisibility(View.GONE);
                    if (editActivity != null && editActivity.applyButton != null) {
                        editActivity.applyButton.setVisibility(View.VISIBLE);
                    }
                }
            }, 500);
        }
    }
}
