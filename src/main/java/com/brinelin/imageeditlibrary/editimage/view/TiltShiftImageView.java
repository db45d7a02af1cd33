/*
 * Shows a bitmap, builds a half-size blurred version on a background thread, and hands the blurred
 * bitmap and a copy of it to a TiltShiftController, which then handles touches and display modes.
 * loadImage starts the load thread. Its handler message 0 creates the controller on the handler's
 * thread, so setActivity must be called first: the handler uses both activity and loadingDialog.
 * setBlurRadius blurs again on a new thread, and message 1 passes the new bitmaps to the existing
 * controller. release waits for loading, drops pending messages and recycles the bitmaps the view
 * created.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.base.common.loading.LoadingDialog;
import com.base.common.helper2.Logger;
import com.brinelin.imageeditlibrary.BaseActivity;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.tiltshift.RenderScriptBlur;
import com.brinelin.imageeditlibrary.tiltshift.TiltShiftController;

public class TiltShiftImageView extends AppCompatImageView implements View.OnTouchListener {
	private final int initialBlurRadius = 5;
	private Handler handler;
	
	private int blurRadius = initialBlurRadius;
	
	public Bitmap sourceBitmap;
	public Bitmap scaledBitmap;
	
	private Bitmap blurredBitmap;
	private TiltShiftController tiltShiftEffect;

	/**
	 * Runs on loadThread. If the blur throws, blurredBitmap stays null, so both bitmaps fall back
	 * to unblurred copies of the scaled image. The controller therefore always gets two bitmaps
	 * before message 0 is sent.
	 */
	private Runnable loadRunnable = new Runnable() {

		@Override
		public void run() {
			if (sourceBitmap == null || sourceBitmap.isRecycled()) {
				return;
			}

			// Halves both sides with filtering, so a 1000x800 source becomes 500x400. The scaled
			// bitmap is only built while the field is null; later runs reuse it.
			if (scaledBitmap == null) {	
				Matrix matrix = new Matrix();
				matrix.postScale(0.5f, 0.5f);
				scaledBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
			}
			
			try {
				blurredBitmap = RenderScriptBlur.blur(getContext(), scaledBitmap, blurRadius);
			} catch (Exception e) {

			}

			if(blurredBitmap != null) {
				blurredCopy = blurredBitmap.copy(blurredBitmap.getConfig(),
						true);
			}else{
				blurredBitmap = scaledBitmap.copy(scaledBitmap.getConfig(),
						true);
				blurredCopy = scaledBitmap.copy(scaledBitmap.getConfig(),
						true);
			}
			handler.sendEmptyMessage(0);
		}
	};
	
	private Bitmap blurredCopy;


	private Thread loadThread;
	private Runnable blurRunnable = new Runnable() {

		@Override
		public synchronized void run() {
			if (sourceBitmap == null) {
				return;
			}

			try {
				// A radius of 0 or 1 skips RenderScript, and both bitmaps become plain copies of
				// the scaled image, so the picture shows sharp.
				if (blurRadius <= 1) {
					blurredBitmap = scaledBitmap.copy(scaledBitmap.getConfig(),
							true);
					blurredCopy = scaledBitmap.copy(scaledBitmap.getConfig(),
							true);

					handler.sendEmptyMessage(1);
					return;
				}
				try {
					blurredBitmap = RenderScriptBlur.blur(getContext(),
							scaledBitmap, blurRadius);
				} catch (Exception e) {

				}
				// If the blur threw, blurredBitmap and blurredCopy keep their previous values, and
				// message 1 still refreshes the controller with them.
				if (blurredBitmap != null) {
					blurredCopy = blurredBitmap.copy(blurredBitmap.getConfig(),
							true);
				}
				handler.sendEmptyMessage(1);
			} catch (Exception ex) {
			}
		}
	};

	private Dialog loadingDialog;
	private EditImageActivity activity;
	public void resetBlurRadius() {
		blurRadius = initialBlurRadius;
	}
	
	public TiltShiftImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
        // The no-argument Handler binds to the looper of the thread that constructs the view, so
        // both messages are handled there and not on the worker threads.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                	// setMode(0) is followed at once by showBlurredFull, so the controller
                	// actually starts in mode 2.
                	tiltShiftEffect = new TiltShiftController(activity, blurredBitmap, blurredCopy);
            		tiltShiftEffect.setMode(0);
            		showBlurredFull();
            		loadingDialog.dismiss();
                }else if(msg.what == 1){
                	if(tiltShiftEffect != null){
						tiltShiftEffect.setBitmaps(blurredBitmap, blurredCopy);
						tiltShiftEffect.refresh();
                	}
                }
            }
        };
	}

	/**
	 * The dialog call is wrapped because loadingDialog is null until setActivity has run. Touch
	 * forwarding is enabled only from this point.
	 */
	public void loadImage(Bitmap bitmap) {
		try {
			loadingDialog.show();
		} catch (Exception ex) {
		}
		sourceBitmap = bitmap;
		if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
			setImageBitmap(sourceBitmap);
		}
		this.setOnTouchListener(this);
		loadThread = new Thread(loadRunnable);
		loadThread.start();
	}
	
	/**
	 * Mode 2 is full blur, mode 1 keeps the centre sharp and mode 0 is the original. Each of these
	 * three methods does nothing before message 0 has created the controller.
	 */
	public void showBlurredFull() {
		if (tiltShiftEffect != null) {
			tiltShiftEffect.setMode(2);
		}
	}
	
	public void showSharpCenter() {
		if (tiltShiftEffect != null) {
			tiltShiftEffect.setMode(1);
		}
	}
	
	public void showOriginal() {
		if (tiltShiftEffect != null) {
			tiltShiftEffect.setMode(0);
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}


	/**
	 * 释放资源
	 */
	public void release(){

		if(loadThread != null){
			try {
				// Waiting here stops the loader from writing fields after they are recycled below.
				// Removing messages then keeps message 0 from building a controller out of
				// recycled bitmaps.
				loadThread.join();
			} catch (InterruptedException ex) {
			}
		}

		if(handler != null){
			handler.removeCallbacksAndMessages(null);
		}

		if(sourceBitmap != null){
			// The source bitmap is only dereferenced, not recycled, since it came from the caller.
			sourceBitmap = null;
		}
		if(scaledBitmap != null && !scaledBitmap.isRecycled()){
			scaledBitmap.recycle();
			scaledBitmap = null;
		}
		if(blurredBitmap != null && !blurredBitmap.isRecycled()){
			blurredBitmap.recycle();
			blurredBitmap = null;
		}

		if(blurredCopy != null && !blurredCopy.isRecycled()){
			blurredCopy.recycle();
			blurredCopy = null;
		}

		if(tiltShiftEffect != null){
			tiltShiftEffect.release();
			tiltShiftEffect = null;
		}

		Drawable drawable = getDrawable();
		if(drawable != null){
			drawable.setCallback(null);
		}

		setBackground(null);
	}

	//获得原始的Bitmap
	public Bitmap getOriginBitmap() {
		// Renders whatever the view currently draws, at view size in ARGB_4444, not the source
		// bitmap itself.
		Bitmap bp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bp);
		draw(canvas);
		return bp;
	}
	public Bitmap getTiltShiftBitmap() {
		try {
			Bitmap btp = null;

			// Mode 0 leaves btp null, so the method returns null. If the controller is missing,
			// the exception is caught and also yields null.
			if (tiltShiftEffect.getMode() == 1) {
				btp = tiltShiftEffect.getLinearBitmap();
			} else if (tiltShiftEffect.getMode() == 2) {
				btp = tiltShiftEffect.getRoundBitmap();
			}

			RectF bitmapBound = tiltShiftEffect.getBound();
            Logger.log("test","bitmapBound： " + bitmapBound.toString());

			int width = (int) bitmapBound.width();
            int height = (int) bitmapBound.height();
			if (btp == null || btp.isRecycled()) {
				return null;
			}

			int shiftBitmapWidth = btp.getWidth();
			int shiftBitmapHeight = btp.getHeight();
            Logger.log("test","shiftBitmapWidth： " + shiftBitmapWidth);
            Logger.log("test","shiftBitmapHeight： " + shiftBitmapHeight);

			// Crops the middle to the bound's size. For example, a 1080x1080 result with a
			// 1080x720 bound starts at x 0, y 180.
			return Bitmap.createBitmap(btp, (shiftBitmapWidth - width) / 2, (shiftBitmapHeight - height) / 2, (int) width, (int) height);
		} catch (Exception ex) {
			return null;
		}
	}
	// 高度也按宽度的测量规格测量，使组件为正方形
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
	
	public interface TouchStateListener{
		void onPress();
		void onRelease();
	}
	
	private TouchStateListener touchListener;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(touchListener != null){
				touchListener.onPress();
			}
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			if(touchListener != null){
				touchListener.onRelease();
			}
		}
		if (tiltShiftEffect != null) {
			tiltShiftEffect.onTouchEvent(event);
		}
		// Returning true consumes every event, so ACTION_UP still reaches this listener after
		// ACTION_DOWN.
		return true;
	}
	
	public void setActivity(EditImageActivity activity){
		this.activity = activity;
		// The cast requires createLoadingDialog to return a LoadingDialog. This method has to run
		// before loadImage.
		loadingDialog = BaseActivity.createLoadingDialog(this.activity);
		((LoadingDialog)loadingDialog).alignToView(this.activity.workSpace);
	}
	
	public void setBlurRadius(int progress) {
		// The progress value is used directly as the radius, and anything 1 or lower means no
		// blur.
		blurRadius = progress;
		// Each call starts a new thread; the threads blur one at a time, so the last one reads the latest radius.
		new Thread(blurRunnable).start();
	}

	public void setTiltShiftImageViewTouchListener(TouchStateListener listener){
		this.touchListener = listener;
	}
}
