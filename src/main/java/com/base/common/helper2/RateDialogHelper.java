/*
 * Builds and shows the rating dialog and opens the app's store page. showRateDialog inflates the
 * layout, starts a Handler loop that animates the hand, the big star and the row of stars, and
 * wires the two buttons. Every way out goes through the dismiss listener, which stops the loop and
 * records the time and flags in the static fields. openStorePage tries the store app, then the web
 * page, then a toast.
 */
package com.base.common.helper2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galaxys.camera4k.R;
import com.base.common.toast.ToastUtil;

/**
 * Static state shared with other callers: the last dismissal time, a counter reset on dismissal,
 * and flags for the buttons clicked.
 */
public class RateDialogHelper {
    public static long lastRateTime;
    public static long dismissTime;
    public static int rateCounter;
    public static boolean rateClicked;
    public static boolean laterClicked;

    /**
     * context must be an Activity, because it is cast to get the layout inflater.
     */
    public static void showRateDialog(final Context context) {
        // Read once, for the choice of message below.
        String pkgname = context.getPackageName();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View layout = ((Activity) context).getLayoutInflater().inflate(R.layout.rate_dialog_layout, null);
        final LinearLayout starLayout = (LinearLayout) layout.findViewById(R.id.rate_star_layout);
        final ImageView rateStar = (ImageView) layout.findViewById(R.id.rate_star);
        final ImageView rateHand = (ImageView) layout.findViewById(R.id.rate_hand);
        TextView textMsg = (TextView) layout.findViewById(R.id.text_msg);
        // The number of stars in the row. The loop below selects them in order and uses this count
        // as its pause step.
        final int childCount = starLayout.getChildCount();

        // Only the matching package gets the text replaced; other packages keep the layout's text.
        if (pkgname.equals("com.galaxys.camera4k")) {
            textMsg.setText(context.getResources().getString(R.string.rate_dialog_msg_text));
        } else if (pkgname.equals("com.galaxys.camera4k")) {
            textMsg.setText(context.getResources().getString(R.string.s_photo_collagerate_dialog_msg_text));
        }

        final Animation smallSizeAnim = AnimationUtils.loadAnimation(context, R.anim.rate_down_change_small);
        final Animation bigSizeAnim = AnimationUtils.loadAnimation(context, R.anim.rate_down_change_big);
        // Fill-after keeps the big star at the last frame of its animation. The hand animation has
        // no fill, so the hand snaps back when it is done.
        bigSizeAnim.setFillEnabled(true);
        bigSizeAnim.setFillAfter(true);
        final Animation bigSizeAnimNoDelay = AnimationUtils.loadAnimation(context, R.anim.rate_down_change_big_nodelay);
        bigSizeAnimNoDelay.setFillEnabled(true);
        bigSizeAnimNoDelay.setFillAfter(true);

        // The Handler is created on the calling thread, so showRateDialog must run on a thread
        // with a Looper, normally the UI thread. The runnable and all its reposts run there.
        final Handler handler = new Handler();
        // Loops the star animation: reset, hand, star, then selects the stars one by one
        final Runnable runnable = new Runnable() {
            // The cycle starts at -1, so the first pass skips the reset and hand steps. With 5
            // stars, one full cycle is 600 + 200 + 200 + 5 × 100 + 1000 = 2500 ms.
            int step = -1;

            @Override
            public void run() {
                int delay = 200;

                if (this.step == -3) {
                    for (int i = 0; i < childCount; i++) {
                        starLayout.getChildAt(i).setSelected(false);
                    }

                    delay = 600;
                } else if (this.step == -2) {
                    rateHand.startAnimation(smallSizeAnim);
                } else if (this.step == -1) {
                    rateStar.startAnimation(bigSizeAnim);
                } else if (this.step == childCount) {
                    delay = 1000;
                } else {
                    // Steps 0 to childCount - 1 select one star each, so with 5 stars they light
                    // up 100 ms apart.
                    starLayout.getChildAt(this.step).setSelected(true);
                    // This star pulse happens only when there are more than 4 stars.
                    if (this.step == 4) {
                        rateStar.startAnimation(bigSizeAnimNoDelay);
                    }

                    delay = 100;
                }

                this.step++;
                // After the pause step (childCount), the cycle wraps to the reset step.
                if (this.step > childCount) {
                    this.step = -3;
                }

                // Each run schedules the next one, which keeps the loop going with no separate
                // timer.
                handler.postDelayed(this, delay);
            }
        };

        builder.setView(layout);

        final Dialog dialog = builder.create();
        // Clearing the window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawable(null);
        // Runs on every dismissal, the rate button included. After rating, laterClicked is
        // therefore true as well as rateClicked.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Without removing the callbacks, the runnable would keep reposting itself after
                // the dialog closes.
                handler.removeCallbacks(runnable);
                // lastRateTime is stamped on every dismissal, so the time since the dialog last
                // closed is measured the same way whichever button closed it.
                lastRateTime = System.currentTimeMillis();
                rateCounter = 0;
                laterClicked = true;
                dialog.dismiss();
            }
        });

        View rateButton = layout.findViewById(R.id.rate);
        View laterButton = layout.findViewById(R.id.rate_later);

        // Either button may be missing from the layout, so each listener is attached only when its
        // view is found.
        if (laterButton != null) {
            laterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // These three assignments run again from the dismiss listener once dismiss()
                    // is called.
                    lastRateTime = System.currentTimeMillis();
                    rateCounter = 0;
                    laterClicked = true;
                    dialog.dismiss();
                }
            });
        }

        if (rateButton != null) {
            rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The store page is opened before the flag is set and the dialog is closed.
                    openStorePage(context, context.getPackageName());
                    rateClicked = true;
                    dialog.dismiss();
                }
            });
        }

        // The animation loop is started before show(); only dismissal stops it.
        handler.post(runnable);
        try {
            // A failure to show is swallowed, so the caller gets no sign that the dialog never
            // appeared.
            dialog.show();
        } catch (Exception e) {
        }

        // On tablets the dialog window takes the layout width of rate_image.
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            // This view is looked up only on tablets, so the tablet layout needs rate_image.
            ImageView ci = (ImageView) layout.findViewById(R.id.rate_image);
            ViewGroup.LayoutParams clp = ci.getLayoutParams();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // The dialog window takes the image view's layout width, which can be an exact size or
            // a match or wrap constant.
            lp.width = clp.width;
            dialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * Tries the Play Store app, then the web page in any handler, then a toast.
     */
    public static void openStorePage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets the start succeed from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        // Pinning the store app's package makes this first try fail rather than offer other market
        // handlers.
        intent.setPackage("com.android.vending");
        if (tryStartActivity(context, intent)) {
            return;
        }

        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        // Clearing the package lets any app that handles the https link open the page.
        intent.setPackage(null);
        if (tryStartActivity(context, intent)) {
            return;
        }

        try {
            // The toast is inside a try, so a failure to show it never reaches the caller.
            ToastUtil.makeText(context, context.getString(R.string.no_google_play_toast), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    /**
     * Any exception, including no matching activity, is reported as false.
     */
    private static boolean tryStartActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
