/*
 * Stacks two image views from an inflated layout and slides them with two preloaded animations,
 * one moving the incoming image up into view and one moving the outgoing image down out of it.
 * startTransition starts both animations together and stopTransition clears both. setBitmapImage
 * puts the same drawable on both views and skips the update when the resource id matches the last
 * one applied.
 */
package com.brinelin.editlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brinelin.imageeditlibrary.R;

public class RecyclingTransitionView extends FrameLayout {

    private ImageView inImage;
    private ImageView outImage;

    private Animation upAnimation;
    private Animation downAnimation;

    private int defaultImageRes = R.drawable.ic_filter_store_download;
    /**
     * Starts equal to the default id, so a first setBitmapImage call with that same id returns
     * early and leaves both views unchanged.
     */
    private int currentImageRes = defaultImageRes;

    public RecyclingTransitionView(Context context) {
        this(context, null);
    }

    public RecyclingTransitionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclingTransitionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context context) {
        // Passing this as the root attaches the layout to this FrameLayout and returns the root,
        // so the two image views are looked up inside this view.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_recycling_transition, this);
        inImage = (ImageView) view.findViewById(R.id.iv_in);
        outImage = (ImageView) view.findViewById(R.id.iv_out);

        upAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_up_to_screen);
        downAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_screen_to_down);
    }

    /**
     * Both animations start in the same call, so the up and down movements run together; calling
     * again restarts them from the beginning.
     */
    public void startTransition() {
        inImage.startAnimation(upAnimation);

        outImage.startAnimation(downAnimation);
    }

    public void stopTransition() {
        inImage.clearAnimation();
        outImage.clearAnimation();
    }

    /**
     * Both views always get the same resource, so the image entering and the image leaving look
     * identical during the transition.
     */
    public void setBitmapImage(int imageRes) {
        if (imageRes == currentImageRes) {
            return;
        }
        inImage.setImageResource(imageRes);
        outImage.setImageResource(imageRes);

        currentImageRes = imageRes;
    }
}
