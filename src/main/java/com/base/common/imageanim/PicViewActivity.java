/*
 * Shows one image full screen, growing out of a screen rectangle passed in the intent and
 * shrinking back into it on close. onCreate reads the path, rect and scale type extras and loads
 * the image without caching. After layout, it fades the background in, animates the clip mask from
 * the source rect to the full view, and animates the image matrix from a computed start matrix to
 * identity. finish reverses both animations with the saved startRect and transformMatrix, and
 * closes the activity only when the background fade ends.
 */
package com.base.common.imageanim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.galaxys.camera4k.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class PicViewActivity extends AppCompatActivity {
    private PinchImageView imageView;
    private ObjectAnimator alphaAnimator;
    private RectF startRect;
    private View backgroundView;
    private Matrix transformMatrix;

    @Override
    public void finish() {
        // Further close requests are ignored while the fade-out is still running.
        if (alphaAnimator != null && alphaAnimator.isRunning()) return;
        alphaAnimator = ObjectAnimator.ofFloat(backgroundView, "alpha", backgroundView.getAlpha(), 0f);
        alphaAnimator.setDuration(200);
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Calls the real finish only after the fade. Passing 0,0 to
                // overridePendingTransition drops the system exit transition, since the view
                // animations already show the exit.
                PicViewActivity.super.finish();
                PicViewActivity.this.overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        alphaAnimator.start();
        if (imageView != null) {
            imageView.animateMaskTo(startRect, 200);
            imageView.animateMatrixTo(transformMatrix, 200);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String path = getIntent().getStringExtra("image_file");
        final Rect rect = getIntent().getParcelableExtra("rect");
        final ImageView.ScaleType scaleType = (ImageView.ScaleType) getIntent().getSerializableExtra("scaleType");
        setContentView(R.layout.activity_pic_view);
        imageView = (PinchImageView) findViewById(R.id.pic);
        backgroundView = findViewById(R.id.background);
        // With memory and disk caching off and dontAnimate, the image loads fresh from the path
        // and has no built-in fade that would overlap the custom animations.
        Glide.with(this).load(path).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(imageView);
        // Posting defers the work until the view is laid out, so getWidth and getHeight are
        // non-zero.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //动画
                    imageView.setAlpha(1f);
                    alphaAnimator = ObjectAnimator.ofFloat(backgroundView, "alpha", 0f, 1f);
                    alphaAnimator.setDuration(200);
                    alphaAnimator.start();
                    startRect = new RectF(rect);

                    RectF disRect = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
                    // A duration of 0 jumps the mask straight to the source rect, and the next
                    // call animates it out to the full view.
                    imageView.animateMaskTo(startRect, 0);
                    imageView.animateMaskTo(disRect, 200);
                    //矩阵
                    RectF transform = new RectF();
                    RectF startRectS = new RectF(rect);
                    // Both placements are computed for the same 100 by 100 size: here inside the
                    // source rect with its scale type, and below inside the full view with
                    // FIT_CENTER. The matrix built from the pair is saved for reuse when closing.
                    PinchImageView.MathUtils.calculateScaledRect(startRectS, 100, 100, scaleType, transform);
                    RectF disRectS = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
                    RectF som = new RectF();
                    PinchImageView.MathUtils.calculateScaledRect(disRectS, 100, 100, ImageView.ScaleType.FIT_CENTER, som);
                    transformMatrix = new Matrix();
                    PinchImageView.MathUtils.calculateRectTranslateMatrix(som, transform, transformMatrix);
                    // The image jumps to the start matrix, then animates to identity.
                    imageView.animateMatrixTo(transformMatrix, 0);
                    imageView.animateMatrixTo(new Matrix(), 200);
                } catch (Exception e) {

                }
            }
        });
        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imageView != null) {
            Drawable d = imageView.getDrawable();
            // Detaching the drawable's callback stops it from holding on to the view. Once
            // imageView is null, a later finish skips the view animations.
            if (d != null) d.setCallback(null);
            imageView.setBackground(null);
            imageView = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
