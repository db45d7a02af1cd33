/*
 * Applies a tilt-shift blur to the main image. onActivityCreated takes the blur panel, seek bar,
 * label and effect view from the host activity, finds the two mode buttons in rootView and
 * installs the listeners, so setActivity and onCreateView must come first. enableTiltShift
 * switches the activity to mode 10, hides the main image, loads the main bitmap into the effect
 * view and selects radial mode. applyTiltShift runs a TiltShiftTask, which draws the original and
 * then the effect view's bitmap over it into a new bitmap. onPostExecute swaps that bitmap in, or
 * keeps the old one if it is null, and resetTiltShift returns the activity to mode 0.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.view.TiltShiftImageView;
import com.brinelin.imageeditlibrary.editimage.view.imagezoom.ImageViewTouchBase;

public class TiltShiftFragment extends EditBaseFragment implements View.OnClickListener {
	public static final String FRAGMENT_TAG = "com.brinelin.imageeditlibrary.editimage.fragment.p";

	private View rootView;

	private TiltShiftImageView tiltShiftView;// 图片效果预览
	public LinearLayout bottomPanel;// 底部面板
	public FrameLayout touchArea;// 触屏区域面板
	public TextView progressText;// 模糊度数大小
	public SeekBar blurSeekBar;// 模糊度调节面板

	private LinearLayout radialButton;// 圆形模式
	private LinearLayout linearButton;// 线性模式
	private ImageView radialIcon;
	private TextView radialLabel;
	private ImageView linearIcon;
	private TextView linearLabel;

	private EditImageActivity editImageActivity;

	/**
	 * Fades the blur label out over 500 ms and hides it. onStopTrackingTouch posts it 500 ms after
	 * a drag ends, and it is removed again when the label reappears.
	 */
	private Runnable hideProgressTask = new Runnable() {
		/** 隐藏模糊度提示文本信息 */
		@Override
		public void run() {
			AlphaAnimation anim = new AlphaAnimation(1, 0);
			anim.setDuration(500);
			progressText.startAnimation(anim);
			progressText.setVisibility(View.GONE);
		}
	};

	public static TiltShiftFragment newInstance() {
		TiltShiftFragment fragment = new TiltShiftFragment();
		return fragment;
	}

	public void setActivity(EditImageActivity activity) {
		editImageActivity = activity;
	}

	/**
	 * 选择效果
	 */
	public void enableTiltShift() {
		editImageActivity.editMode = 10;
		editImageActivity.mainImage.setImageBitmap(editImageActivity.mainBitmap);// 原图
		editImageActivity.mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		editImageActivity.mainImage.setVisibility(View.GONE);// 隐藏图片
		editImageActivity.tiltShiftPanel.loadImage(editImageActivity.mainBitmap);// 效果图
		editImageActivity.tiltShiftPanel.setVisibility(View.VISIBLE);// 效果图

		editImageActivity.applyButton.setVisibility(View.GONE);// 隐藏应用按钮

		// performClick goes through onClick's radial branch, so the icons, the view mode and the
		// apply button end up exactly as after a user tap.
		radialButton.performClick();// 圆形模式
		// A change made from code arrives with fromUser false, so the label stays hidden; the
		// view's radius is set only in onStopTrackingTouch, so this line does not change it.
		blurSeekBar.setProgress(50);// 调节模糊程度
		bottomPanel.setVisibility(View.VISIBLE);
		progressText.setVisibility(View.GONE);
	}

	/**
	 * 重置效果
	 */
	public void resetTiltShift() {
		// Any exception is ignored, and every step after the one that threw is skipped.
		try {
			editImageActivity.editMode = 0;
			editImageActivity.viewPager.setCurrentItem(0);
			editImageActivity.mainImage.setVisibility(View.VISIBLE);// 显示原图
			if (tiltShiftView != null) {
				tiltShiftView.showOriginal();
				tiltShiftView.resetBlurRadius();
				tiltShiftView.release();
				tiltShiftView.setVisibility(View.GONE);// 隐藏效果图
			}
			editImageActivity.bottomBtnLayout.setVisibility(View.GONE);
			editImageActivity.currentEditName.setText("");

			radialIcon.setImageResource(R.drawable.tiltshift_radial_icon);
			radialLabel.setTextColor(Color.WHITE);
			linearIcon.setImageResource(R.drawable.tiltshift_linear_icon);
			linearLabel.setTextColor(Color.WHITE);

			editImageActivity.applyButton.setVisibility(View.GONE);// 隐藏应用按钮
			bottomPanel.setVisibility(View.GONE);
			progressText.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}

	/**
	 * 保存应用效果
	 */
	public void applyTiltShift() {
		Bitmap origin = editImageActivity.mainBitmap;
		TiltShiftTask task = new TiltShiftTask();
		// Each call starts a new task; no earlier task is cancelled.
		task.execute(origin);
	}

	/**
	 * 生成效果图像
	 */
	private final class TiltShiftTask extends AsyncTask<Bitmap, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(Bitmap... params) {
			return renderTiltShift(params);
		}

		protected Bitmap renderTiltShift(Bitmap... params) {
			// Reads the effect bitmap on the background thread.
			Bitmap alpha = tiltShiftView.getTiltShiftBitmap();
			Bitmap origin = params[0];
			// A missing or recycled input yields null, which onPostExecute treats as an error.
			if (alpha == null || alpha.isRecycled() || origin == null || origin.isRecycled()) {
				return null;
			}
			int width = origin.getWidth();
			int height = origin.getHeight();
			// The result has the original's size. The null source rect stretches the whole effect
			// bitmap over it, so a 500x400 effect bitmap drawn on a 1000x800 original is scaled up
			// twofold.
			Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
			Canvas resultCanvas = new Canvas(resultBitmap);
			resultCanvas.drawBitmap(origin, 0, 0, null);
			resultCanvas.drawBitmap(alpha, null, new Rect(0, 0, width, height), null);

			return resultBitmap;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// On failure the existing main bitmap is set again, the view is reset and a toast is
			// shown; on success the result replaces the main bitmap.
			if (result == null) {
				editImageActivity.changeMainBitmap(editImageActivity.mainBitmap);
				resetTiltShift();
				if (getActivity() != null) {
					try {
						ToastUtil.makeText(getActivity(), "Edit error", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {

					}
				}
				return;
			}
			editImageActivity.changeMainBitmap(result);
			resetTiltShift();
		}

		@Override
		protected void onCancelled(Bitmap result) {
			super.onCancelled(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * 模糊度滑动条监听器
	 */
	private class BlurSeekBarListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Changes made from code are ignored.
			if (!fromUser)
				return;

			if (progressText.getVisibility() == View.GONE) {
				// Drops a pending hide, so a label shown again is not hidden by a task posted
				// after an earlier drag.
				progressText.removeCallbacks(hideProgressTask);
				progressText.setVisibility(View.VISIBLE);
			}

			progressText.setText(String.valueOf(progress));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Progress times 0.1, truncated: 50 gives radius 5, 57 gives 5 and 9 gives 0. The
			// radius changes only when the finger lifts.
			tiltShiftView.setBlurRadius((int) (seekBar.getProgress() * 0.1f));
			progressText.postDelayed(hideProgressTask, 500);
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// With no activity set, nothing is wired up.
		if (editImageActivity != null) {
			bottomPanel = editImageActivity.tiltShiftBlurLayout;
			touchArea = editImageActivity.tiltShiftBlurTouchLayout;
			progressText = editImageActivity.tiltShiftBlurText;
			blurSeekBar = editImageActivity.tiltShiftBlurSeekBar;
			tiltShiftView = editImageActivity.tiltShiftPanel;
			tiltShiftView.setActivity(editImageActivity);

			radialButton = (LinearLayout) rootView.findViewById(R.id.tiltshift_radial);
			linearButton = (LinearLayout) rootView.findViewById(R.id.tiltshift_linear);

			radialIcon = (ImageView) rootView.findViewById(R.id.radial_image);
			radialLabel = (TextView) rootView.findViewById(R.id.radial_text);
			linearIcon = (ImageView) rootView.findViewById(R.id.linear_image);
			linearLabel = (TextView) rootView.findViewById(R.id.linear_text);

			radialButton.setOnClickListener(this);
			linearButton.setOnClickListener(this);
			blurSeekBar.setOnSeekBarChangeListener(new BlurSeekBarListener());

			// Forwards any touch in the area to the seek bar. x is shifted by the bar's left edge
			// and clamped to the bar's width, and y is fixed at the bar's vertical middle. For
			// example, with left 40 and width 600, a touch at 20 maps to 0 and a touch at 700 maps
			// to 600.
			touchArea.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Rect bounds = new Rect();
					blurSeekBar.getHitRect(bounds);

					float y = bounds.top + bounds.height() / 2;
					float x = event.getX() - bounds.left;
					if (x < 0) {
						x = 0;
					} else if (x > bounds.width()) {
						x = bounds.width();
					}
					MotionEvent event2 = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), x, y, event.getMetaState());
					return blurSeekBar.onTouchEvent(event2);
				}
			});

			// Hides the blur panel while the image is pressed and shows it again on release.
			tiltShiftView.setTiltShiftImageViewTouchListener(new TiltShiftImageView.TouchStateListener() {
				@Override
				public void onPress() {
					if (bottomPanel != null && bottomPanel.getVisibility() == View.VISIBLE) {
						bottomPanel.setVisibility(View.GONE);
					}
				}

				@Override
				public void onRelease() {
					if (bottomPanel != null && bottomPanel.getVisibility() == View.GONE) {
						bottomPanel.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Highlights the chosen mode's icon and label and resets the other to white. Radial shows
		// the full blur and linear keeps the centre sharp; both show the apply button.
		if (v == radialButton) {
			radialIcon.setImageResource(R.drawable.tiltshift_radial_select_icon);
			radialLabel.setTextColor(0xfff7b935);
			linearIcon.setImageResource(R.drawable.tiltshift_linear_icon);
			linearLabel.setTextColor(0xffffffff);
			tiltShiftView.showBlurredFull();
			editImageActivity.applyButton.setVisibility(View.VISIBLE);
		} else if (v == linearButton) {
			radialIcon.setImageResource(R.drawable.tiltshift_radial_icon);
			radialLabel.setTextColor(0xffffffff);
			linearIcon.setImageResource(R.drawable.tiltshift_linear_select_icon);
			linearLabel.setTextColor(0xfff7b935);
			tiltShiftView.showSharpCenter();
			editImageActivity.applyButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflates once and caches the view, so later calls return the same view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_edit_image_tilt_shift, null);
		}
		return rootView;
	}
}
