/*
 * Builds a rating dialog around a RateStarView, picks the layout, title, prompt and icon from
 * package checks, and pulses a hand image. A 5-star rating opens the store page and dismisses the
 * dialog. A lower rating fades the content out and swaps in a feedback view whose two buttons log
 * the choice and dismiss, and one of them first sends a local broadcast. Back and cancel log a
 * cancel event while the static rated flag is false, and each of these exit paths resets the flag.
 * After showing, the show time is saved and the rating counters are zeroed.
 */
package com.base.common.UI.RateStar;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galaxys.camera4k.R;
import com.base.common.helper2.PackageChecker;
import com.base.common.helper2.RateDialogHelper;
import com.camera.function.main.util.FirebaseAnalytic;

/**
 * 五星好评对话框，评分为5星时交给AppRater处理，
 * 评分小于5，邀请用户写一封反馈邮件
 */
public class RateStarDialog {

    /**
     * Static, so it is shared by every dialog shown. The back and cancel handlers read it to
     * decide whether to log, and resetRated clears it.
     */
    public static boolean rated = false;

    public static void show(final Context context, boolean isCameraMode) {
        final View contentView;
        // The mix app gets its own layout and every other package gets the default one. Both
        // layouts are expected to contain the ids looked up below.
        if(PackageChecker.isMixApp(context.getPackageName())){
            contentView = LayoutInflater.from(context).inflate(R.layout.mix_layout_dialog_rate_star, null);
        }else{
            contentView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_rate_star, null);
        }
        // The dialog is built without buttons, so every action comes from views inside the
        // inflated layout.
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(contentView).create();
        // The system can cancel the dialog but a touch outside it cannot, so it closes through the
        // star, feedback or back key handlers.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView title = (TextView) contentView.findViewById(R.id.title);
        // The first and last branches set the same title, and only the middle branch differs.
        if(PackageChecker.isMixApp(context.getPackageName())){
            title.setText("Enjoy S9 Camera?");
        }else if(PackageChecker.isS10App(context.getPackageName())){
            title.setText("Enjoy S10 Camera?");
        }else{
            title.setText("Enjoy S9 Camera?");
        }

        TextView tap = (TextView) contentView.findViewById(R.id.tap);
        if(PackageChecker.isMixApp(context.getPackageName())){
            tap.setText("Tap the number of stars you would rate to S9 Camera");
        }else if(PackageChecker.isS10App(context.getPackageName())){
            tap.setText(context.getResources().getString(R.string.rate_dialog_describe));
        }else{
            tap.setText(context.getResources().getString(R.string.rate_dialog_describe));
        }

        final RateStarView rateStarView = (RateStarView) contentView.findViewById(R.id.rate_star_view);
        ImageView rateIcon = (ImageView) contentView.findViewById(R.id.rate_icon);
        if(PackageChecker.isMixApp(context.getPackageName())){
            rateIcon.setImageResource(R.drawable.mix_rate_star_dialog_owl);
        }else if(PackageChecker.isS10App(context.getPackageName())){
            rateIcon.setImageResource(R.drawable.s9_rate_star_dialog_owl);
        }else{
            rateIcon.setImageResource(R.drawable.s9_rate_star_dialog_owl);
        }

        final ImageView rateHand = (ImageView) contentView.findViewById(R.id.rate_hand);
        final AnimatorSet animatorSet = new AnimatorSet();
        // The keyframes grow the hand to 1.4 and shrink it back to 1.0, and a repeat count of 1
        // plays the pulse a second time.
        final ObjectAnimator scaleX = ObjectAnimator.ofFloat(rateHand, "scaleX", 1.1f, 1.2f, 1.3f, 1.4f, 1.3f, 1.2f, 1.1f, 1.0f);
        scaleX.setRepeatCount(1);
        final ObjectAnimator scaleY = ObjectAnimator.ofFloat(rateHand, "scaleY", 1.1f, 1.2f, 1.3f, 1.4f, 1.3f, 1.2f, 1.1f, 1.0f);
        scaleY.setRepeatCount(1);
        // The set's duration is applied to both child animators, so each pass lasts 1500 ms and
        // play().with() keeps the two axes in step.
        animatorSet.setDuration(1500);
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.start();

        // RateStarView calls exactly one of these, 200 ms after its last star animation ends.
        rateStarView.setOnRateStarListener(new RateStarView.RateStarListener() {
            @Override
            public void onHighRating() {
                // 用户5星好评
                RateDialogHelper.openStorePage(context, context.getPackageName());
                // Dismiss does not run the cancel listener, so a 5-star rating logs no cancel
                // event.
                dialog.dismiss();
                resetRated();
            }

            @Override
            public void onLowRating() {
                // The feedback layout also follows the mix check, and it must provide title,
                // never, entra and rate_icon.
                final View feedbackView;
                if(PackageChecker.isMixApp(context.getPackageName())){
                    feedbackView = LayoutInflater.from(context).inflate(R.layout.mix_layout_dialog_after_rate_star, null);
                }else{
                    feedbackView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_after_rate_star, null);
                }
                TextView title = (TextView) feedbackView.findViewById(R.id.title);
                TextView never = (TextView) feedbackView.findViewById(R.id.never);
                TextView entra = (TextView) feedbackView.findViewById(R.id.entra);
                ImageView rateIcon = (ImageView) feedbackView.findViewById(R.id.rate_icon);
                if(PackageChecker.isMixApp(context.getPackageName())){
                    rateIcon.setImageResource(R.drawable.mix_rate_star_dialog_owl);
                }else if(PackageChecker.isS10App(context.getPackageName())){
                    rateIcon.setImageResource(R.drawable.s9_rate_star_dialog_owl);
                }else{
                    rateIcon.setImageResource(R.drawable.s9_rate_star_dialog_owl);
                }
                title.setText(R.string.rate_dialog_tilte_feedback);
                entra.setText(R.string.rate_dialog_send_email);
                // Both feedback buttons close the same dialog and reset the flag. They differ only
                // in the logged value and the broadcast.
                never.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        resetRated();

                        // 用户点击Never，不发送意见反馈邮件
                        FirebaseAnalytic.onEvent(context, "rate_click_feedback_para", "never");
                    }
                });
                entra.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 用户邀请进入意见反馈邮件
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("send_email"));
                        // The broadcast goes out before the dismiss. It reaches only receivers
                        // registered in this process with LocalBroadcastManager for the action
                        // send_email.
                        dialog.dismiss();
                        resetRated();

                        FirebaseAnalytic.onEvent(context, "rate_click_feedback_para", "feedback");
                    }
                });

                // The old content fades out over 200 ms, and the content is swapped in the end
                // callback, so the old view is gone before the new one appears.
                contentView.animate().alpha(0f).setDuration(200).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Replaces the dialog's whole content with the feedback view.
                        dialog.setContentView(feedbackView);
                        // The first call sets alpha to 0 with no duration, and the second fades it
                        // to 1 over 200 ms.
                        feedbackView.animate().alpha(0f).setDuration(0).start();
                        feedbackView.animate().alpha(1f).setDuration(200).start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();
            }
        });

        // Returning true consumes the back key, so it never reaches the dialog's own back handling
        // and the dialog is dismissed, not cancelled. This path therefore logs the cancel event
        // itself.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only a repeat count of 0 passes, so holding back does not run this again for
                // auto-repeated events.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    if (!rated) {
                        FirebaseAnalytic.onEvent(context, "popup_click_cancle");
                    }
                    dialog.dismiss();
                    resetRated();
                    return true;
                }

                // Other keys fall through to normal dialog handling.
                return false;
            }
        });

        // Runs only when the dialog is cancelled rather than dismissed, and it logs under the same
        // rated check.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!rated) {
                    FirebaseAnalytic.onEvent(context, "popup_click_cancle");
                }
                resetRated();
            }
        });

        // If show throws, the exception is dropped and the show time is still saved below.
        try {
            dialog.show();
        } catch (Exception e) {
        }

        // Saving after the show records this display's time and zeroes the two counters that
        // RateStarConfig writes with it.
        RateStarConfig.saveShowTime(
                context,
                System.currentTimeMillis());

    }

    /**
     * Sets the flag to false, and is called from each close path above.
     */
    private static void resetRated() {
        rated = false;
    }
}
