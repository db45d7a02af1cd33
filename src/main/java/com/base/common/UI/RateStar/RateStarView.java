/*
 * A five-star rating row. Each of the five tap areas shrinks while pressed, springs back on
 * release, and then clicks itself if the last touch point lies inside the area grown by a margin.
 * A click maps the area to a rating from 1 to 5, logs it, and scales and fades in the
 * selected-star images from shownStars up to the rating one after another, each with a staggered
 * delay. When the last of these animations ends, and 200 ms after that, the registered listener is
 * told whether the rating was high (exactly 5) or low. The animating flag, set while stars play,
 * makes further clicks do nothing until the listener is notified.
 */
package com.base.common.UI.RateStar;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galaxys.camera4k.R;
import com.base.common.helper2.Logger;
import com.base.common.helper2.PackageChecker;
import com.camera.function.main.util.FirebaseAnalytic;

import java.util.ArrayList;

public class RateStarView extends LinearLayout implements View.OnClickListener {

    // 星星图标
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;

    // 星星点击区域
    private FrameLayout rateArea1;
    private FrameLayout rateArea2;
    private FrameLayout rateArea3;
    private FrameLayout rateArea4;
    private FrameLayout rateArea5;

    // 选中时显示的星星图标
    private ImageView star1Selected;
    /**
     * Revealed by a click. initViews starts each one at scale 0.3 with alpha 0.
     */
    private ImageView star2Selected;
    private ImageView star3Selected;
    private ImageView star4Selected;
    private ImageView star5Selected;

    // 未选中星星集合
    private ArrayList<ImageView> stars;
    // 选中星星集合
    private ArrayList<ImageView> selectedStars;

    // 当前可见的星级
    private int shownStars = 0;
    // 评分
    private int ratedStars = 0;

    // 缩放动画时长
    private final long scaleDurationMs = 500;
    // 渐变显示/隐藏时长
    private final long fadeDurationMs = 500;

    // 动画是否正在播放
    private boolean animating = false;

    /**
     * Every constructor leads to initViews, so a view built in code and one built from XML get the
     * same wiring.
     */
    public RateStarView(Context context) {
        this(context, null);
    }

    public RateStarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RateStarView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs, defStyle);
    }

    private void initViews(final Context context, AttributeSet attrs, int defStyle) {
        // With attachToRoot true, the layout is inflated into this view itself, so root is this
        // layout and the lookups below search its new children.
        final View root = LayoutInflater.from(context).inflate(R.layout.layout_rate_star, this, true);

        star1 = (ImageView) root.findViewById(R.id.star_1);
        star2 = (ImageView) root.findViewById(R.id.star_2);
        star3 = (ImageView) root.findViewById(R.id.star_3);
        star4 = (ImageView) root.findViewById(R.id.star_4);
        star5 = (ImageView) root.findViewById(R.id.star_5);


        rateArea1 = (FrameLayout) root.findViewById(R.id.rate_star_1);
        rateArea2 = (FrameLayout) root.findViewById(R.id.rate_star_2);
        rateArea3 = (FrameLayout) root.findViewById(R.id.rate_star_3);
        rateArea4 = (FrameLayout) root.findViewById(R.id.rate_star_4);
        rateArea5 = (FrameLayout) root.findViewById(R.id.rate_star_5);

        star1Selected = (ImageView) root.findViewById(R.id.star_1_slt);
        star2Selected = (ImageView) root.findViewById(R.id.star_2_slt);
        star3Selected = (ImageView) root.findViewById(R.id.star_3_slt);
        star4Selected = (ImageView) root.findViewById(R.id.star_4_slt);
        star5Selected = (ImageView) root.findViewById(R.id.star_5_slt);

        // Only the selected-star drawable depends on the app check. The mix branch uses its own
        // image, and the other two branches use the same one.
        if (PackageChecker.isMixApp(context.getPackageName())) {
            star1Selected.setImageResource(R.drawable.mix_rate_star_slt);
            star2Selected.setImageResource(R.drawable.mix_rate_star_slt);
            star3Selected.setImageResource(R.drawable.mix_rate_star_slt);
            star4Selected.setImageResource(R.drawable.mix_rate_star_slt);
            star5Selected.setImageResource(R.drawable.mix_rate_star_slt);
        }else if(PackageChecker.isS10App(context.getPackageName())){
            star1Selected.setImageResource(R.drawable.s9_rate_star_slt);
            star2Selected.setImageResource(R.drawable.s9_rate_star_slt);
            star3Selected.setImageResource(R.drawable.s9_rate_star_slt);
            star4Selected.setImageResource(R.drawable.s9_rate_star_slt);
            star5Selected.setImageResource(R.drawable.s9_rate_star_slt);
        } else {
            star1Selected.setImageResource(R.drawable.s9_rate_star_slt);
            star2Selected.setImageResource(R.drawable.s9_rate_star_slt);
            star3Selected.setImageResource(R.drawable.s9_rate_star_slt);
            star4Selected.setImageResource(R.drawable.s9_rate_star_slt);
            star5Selected.setImageResource(R.drawable.s9_rate_star_slt);
        }

        // 初始化选中状态的星星透明度为0
        star1Selected.animate().scaleX(0.3f).scaleY(0.3f).alpha(0f).setDuration(0).start();
        // Each image also starts at scale 0.3, so onClick's animation to scale 1 and alpha 1 both
        // grows and fades it in, and duration 0 applies this start state at once.
        star2Selected.animate().scaleX(0.3f).scaleY(0.3f).alpha(0f).setDuration(0).start();
        star3Selected.animate().scaleX(0.3f).scaleY(0.3f).alpha(0f).setDuration(0).start();
        star4Selected.animate().scaleX(0.3f).scaleY(0.3f).alpha(0f).setDuration(0).start();
        star5Selected.animate().scaleX(0.3f).scaleY(0.3f).alpha(0f).setDuration(0).start();

        // 设置星级点击事件
        rateArea1.setOnClickListener(this);
        // All five areas share this view as their click listener, so onClick tells them apart by
        // id.
        rateArea2.setOnClickListener(this);
        rateArea3.setOnClickListener(this);
        rateArea4.setOnClickListener(this);
        rateArea5.setOnClickListener(this);

        // 按点缩放动画
        class StarTouchListener implements OnTouchListener {
            /**
             * A move that leaves the grown hit rect clears it, and a move back inside or the end
             * of the gesture sets it again.
             */
            private boolean pressed = true;
            private Rect hitRect = new Rect();
            /**
             * A margin in raw pixels, not scaled by density, added on every side. For example, a
             * 100 by 100 area accepts points inside a 180 by 180 box.
             */
            private int touchSlop = 40;

            @Override
            public boolean onTouch(final View view, final MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Press feedback shrinks the area to half size in 30 ms, with no end
                        // listener, so the press itself never clicks.
                        view.animate()
                                .scaleX(0.5f)
                                .scaleY(0.5f)
                                .setDuration(30)
                                .setListener(null)
                                .start();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // On release the area grows back over 70 ms, and the click decision waits
                        // for this animation to end, about 70 ms after the finger lifts.
                        view.animate()
                                .scaleX(1)
                                .scaleY(1)
                                .setDuration(70)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        // getHitRect is in parent coordinates, so the touch point,
                                        // which is local to the view, is shifted by the view's
                                        // left and top before the test. With left 100 and a local
                                        // x of -30, the tested x is 70, inside a rect whose left
                                        // edge moved out from 100 to 60.
                                        view.getHitRect(hitRect);
                                        hitRect.inset(-touchSlop, -touchSlop);
                                        if (pressed && hitRect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                                            // Runs the click listener set in initViews, which is
                                            // this view's onClick.
                                            view.performClick();
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                })
                                .start();
                        // Reset for the next gesture.
                        pressed = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Uses the same grown-rect test as the release. Leaving the rect marks the
                        // touch as not pressed, and coming back marks it pressed again.
                        view.getHitRect(hitRect);
                        hitRect.inset(-touchSlop, -touchSlop);
                        if (!hitRect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                            pressed = false;
                        } else {
                            if (!pressed) {
                                pressed = true;
                            }
                        }
                        break;

                }
                // Consuming every event keeps the whole gesture in this listener and, while the
                // view is enabled, stops the area's own click detection, so clicks come only from
                // performClick above.
                return true;
            }
        }

        // Each area needs its own instance, because pressed and hitRect hold state for one
        // gesture.
        rateArea1.setOnTouchListener(new StarTouchListener());
        rateArea2.setOnTouchListener(new StarTouchListener());
        rateArea3.setOnTouchListener(new StarTouchListener());
        rateArea4.setOnTouchListener(new StarTouchListener());
        rateArea5.setOnTouchListener(new StarTouchListener());

        stars = new ArrayList<ImageView>();
        stars.add(star1);
        stars.add(star2);
        stars.add(star3);
        stars.add(star4);
        stars.add(star5);

        selectedStars = new ArrayList<ImageView>();
        // Order matters, because onClick takes index i as the star for rating i + 1.
        selectedStars.add(star1Selected);
        selectedStars.add(star2Selected);
        selectedStars.add(star3Selected);
        selectedStars.add(star4Selected);
        selectedStars.add(star5Selected);
    }

    /**
     * 星级选中动画
     */
    @Override
    public void onClick(View v) {
        // 如果正在动画效果&按钮不可用
        if (animating) {
            return;
        }

        // Area ids map straight to ratings 1 to 5. Any other id counts as 5, which leads to the
        // high-rating callback.
        if (v.getId() == R.id.rate_star_1) {
            ratedStars = 1;
        } else if (v.getId() == R.id.rate_star_2) {
            ratedStars = 2;
        } else if (v.getId() == R.id.rate_star_3) {
            ratedStars = 3;
        } else if (v.getId() == R.id.rate_star_4) {
            ratedStars = 4;
        } else if (v.getId() == R.id.rate_star_5) {
            ratedStars = 5;
        } else {
            // 默认用户点击五星好评
            ratedStars = 5;
        }
        // Logged before any animation, so each accepted click logs its rating even when no star
        // needs animating and no callback follows.
        FirebaseAnalytic.onEvent(getContext(), "rate_click_star_para", String.valueOf(ratedStars));

        // 点击后顺序选中星级点亮
        if (shownStars < ratedStars) {
            // Only the stars from shownStars up to the rating are animated. With shownStars 0 and
            // a rating of 3, indices 0, 1 and 2 start after 0, 80 and 160 ms and each runs 500 ms,
            // so the last ends near 660 ms and the listener is called about 200 ms later.
            for (int i = shownStars; i < ratedStars; i++) {
                // Copied into a final local so each star's listener can check whether it belongs
                // to the last star.
                final int position = i;
                final ImageView star = selectedStars.get(i);
                final Animator.AnimatorListener starListener = new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Set when a star animation starts, not at the click itself, so the guard
                        // at the top of onClick takes effect once the first star begins.
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // 最后一颗星星动画播放完，启动下一个Dialog
                        if (position == ratedStars - 1) {
                            // 延迟后通知监听器
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Cleared only after the delay, just before the listener runs,
                                    // so taps during the pause are ignored.
                                    animating = false;

                                    // With no listener the stars still animate and the flag is
                                    // still cleared, but nothing is reported.
                                    if (listener != null) {
                                        Logger.log("debug", "下一个对话框");
                                        // 通知Dialog来显示不同状态的样式
                                        if (ratedStars == 5) {
                                            // Only a rating of exactly 5 counts as high, and
                                            // ratings 1 to 4 go to onLowRating.
                                            listener.onHighRating();
                                        } else {
                                            listener.onLowRating();
                                        }
                                    }
                                }
                            }, 200);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                };

                // 按顺序缩放恢复 + 渐变显示星级
                star.animate()
                        .scaleX(1)
                        .scaleY(1)
                        .alpha(1f)
                        .setStartDelay(80 * i)
                        .setDuration(scaleDurationMs)
                        .setListener(starListener)
                        .start();
            }
        }
    }

    /**
     * Holds one listener, and a later call replaces it.
     */
    public void setOnRateStarListener(RateStarListener listener) {
        this.listener = listener;
    }

    /**
     * Public, so it can also be assigned without the setter. It is read only when the last star's
     * delay runs out.
     */
    public RateStarListener listener;

    public interface RateStarListener {
        void onHighRating();

        void onLowRating();
    }

}
