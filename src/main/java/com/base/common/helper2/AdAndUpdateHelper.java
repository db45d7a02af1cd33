/*
 * Shows an ad for a placement inside a custom dialog. Once a day it also fetches a remote JSON
 * config that sets the ad throttle interval, saves several interval settings to default shared
 * preferences, and can prompt the user to move to another package. showAdDialog reads
 * adIntervalSec, which fetchConfigAndPromptUpdate overwrites from the config, and
 * lastAdRequestTime, which it updates itself; both are static, so they last for the life of the
 * process. The update prompt's Update button passes the target package to openStorePage, which
 * tries the Play Store app, then the store web page, then shows a toast.
 */
package com.base.common.helper2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galaxys.camera4k.R;
import com.base.common.toast.ToastUtil;
import com.camera.function.main.util.FirebaseAnalytic;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.garnolia.ad.AdBean;
import com.garnolia.ad.AdManager;
import com.garnolia.ad.EmptyAdListener;

import org.json.JSONObject;

public class AdAndUpdateHelper {
    /**
     * Chosen by the package checks on each daily fetch, then passed through UrlCipher.decryptDes
     * to get the request URL.
     */
    private static String encryptedUrl;
    /**
     * Millisecond timestamp of the last ad attempt that passed the throttle; it is read and
     * written only for the package matched by isPackageZ.
     */
    private static long lastAdRequestTime;
    /**
     * Minimum number of seconds between ad attempts for that package; it starts at 10 and is
     * replaced by the config's ad_interval_sec after a successful fetch.
     */
    private static int adIntervalSec = 10;
    public static int unusedCount;
    /**
     * Incremented by the update dialog's Later button and then written to the click_later_count
     * preference; it starts at zero in each process.
     */
    public static int clickLaterCount;

    /**
     * Builds and shows a dialog for the ad at placementId and returns the AdBean when a
     * non-interstitial ad fills it. It returns null when throttled, when the ad manager gives no
     * ad, or when the ad is an interstitial. screen picks the analytics event names and the
     * preference key written on dismiss, so it must not be null; an unlisted screen logs nothing
     * but still gets the cleanup.
     */
    public static AdBean showAdDialog(final Context context, final String placementId, final String screen) {
        if (PackageChecker.isPackageZ(context.getPackageName())) {
            // Whole seconds by integer division: a call 9,900 ms after the last one gives 9, which
            // is below the default of 10, so it returns null before any view is built.
            if ((System.currentTimeMillis() - lastAdRequestTime) / 1000 < adIntervalSec) {
                return null;
            }
            // The timestamp advances before the ad is known to load, so a failed attempt also
            // starts a new interval.
            lastAdRequestTime = System.currentTimeMillis();
        }
        // Despite the names, screenRadio ends up as height over width, e.g. 2220 / 1080 ≈ 2.06 on
        // a tall phone.
        final float screenSizeY = context.getResources().getDisplayMetrics().widthPixels * 1.0f;
        final float screenSizeX = context.getResources().getDisplayMetrics().heightPixels * 1.0f;
        final float screenRadio = screenSizeX / screenSizeY;
        final View dialogView = View.inflate(context, R.layout.dialog_s9_ad, null);
        final FrameLayout adContainer = (FrameLayout) dialogView.findViewById(R.id.ad_layout);
        ImageView close = (ImageView) dialogView.findViewById(R.id.close);

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Looks up the platform's title divider by resource name; when it exists it is made
        // transparent so no line shows above the content.
        int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(dividerId);
        if(divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }

        // Showing the dialog first allows its window attributes to be changed afterwards. Any
        // exception from showing or sizing is swallowed, and the ad request still goes ahead.
        try {
            dialog.show();
            WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
            // The dialog is a fixed 326 dp wide. A negative y offset with centre-vertical gravity
            // lifts it: 20 dp on screens taller than 1.9:1, and 45 dp otherwise.
            wlp.width = Math.round(com.blankj.utilcode.util.SizeUtils.dp2px(326.0F));
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wlp.gravity = Gravity.CENTER_VERTICAL;
            if (screenRadio > 1.9) {
                wlp.y = -Math.round(com.blankj.utilcode.util.SizeUtils.dp2px(20.0F));
            } else {
                wlp.y = -Math.round(com.blankj.utilcode.util.SizeUtils.dp2px(45.0F));
            }
            dialog.setCancelable(true);
            // Back closes the dialog, but taps outside it don't.
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(wlp);
        } catch (Exception e) {
        }

        // The ad manager renders the ad into adContainer; the click listener passed here dismisses
        // the dialog.
        final AdBean adBean = AdManager.getInstance(context.getApplicationContext()).showAdWithListener(context, placementId, null, adContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // The dialog is dismissed before the dismiss listener is set, so no destroy, preload,
        // broadcast or logging runs on this path.
        if (adBean == null) {
            dialog.dismiss();
            return null;
        }

        // Logs a click event named after the screen; screens not in the list log nothing.
        adBean.setListener(new EmptyAdListener() {
            @Override
            public void onAdClicked(AdBean adBean) {
                super.onAdClicked(adBean);
                if (screen.equals("filter")) {
                    FirebaseAnalytic.onEvent(context, "ad_filter_click");
                } else if (screen.equals("sticker")) {
                    FirebaseAnalytic.onEvent(context, "ad_sticker_click");
                } else if (screen.equals("preview")) {
                    FirebaseAnalytic.onEvent(context, "ad_preview_click");
                } else if (screen.equals("delete")) {
                    FirebaseAnalytic.onEvent(context, "ad_delete_click");
                } else if (screen.equals("edit")) {
                    FirebaseAnalytic.onEvent(context, "ad_edit_click");
                } else if (screen.equals("save_back")) {
                    FirebaseAnalytic.onEvent(context, "ad_save_back_click");
                } else if (screen.equals("album")) {
                    FirebaseAnalytic.onEvent(context, "ad_album_click");
                } else if (screen.equals("album_back")) {
                    FirebaseAnalytic.onEvent(context, "ad_album_back_click");
                } else if (screen.equals("preview_back")) {
                    FirebaseAnalytic.onEvent(context, "ad_preview_back_click");
                } else if (screen.equals("beauty")) {
                    FirebaseAnalytic.onEvent(context, "ad_beauty_click");
                }
            }
        });

        close.setVisibility(View.VISIBLE);

        // An interstitial isn't shown in this dialog's container, so the dialog is dismissed at
        // once; as with the null case, the dismiss listener isn't set yet.
        if (adBean.getType().equals("interstitial")) {
            dialog.dismiss();
            return null;
        } else {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }

        // Runs on every later dismissal, whether from the close icon, the listener given to the ad
        // manager, or back. It frees the ad, preloads the same placement for next time and
        // broadcasts "ad_close" locally. It then logs a request event and stores the current time
        // under a per-screen key such as ad_request_filter_time.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (adBean != null) {
                    adBean.destroy();
                    AdManager.getInstance(context.getApplicationContext()).preloadAds(context, placementId);

                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ad_close"));

                    if (screen.equals("filter")) {
                        FirebaseAnalytic.onEvent(context, "ad_request_filter");
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("ad_request_filter_time", System.currentTimeMillis()).apply();
                    } else if (screen.equals("sticker")) {
                        FirebaseAnalytic.onEvent(context, "ad_request_sticker");
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("ad_request_sticker_time", System.currentTimeMillis()).apply();
                    } else if (screen.equals("preview")) {
                        FirebaseAnalytic.onEvent(context, "ad_request_preview");
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("ad_request_preview_time", System.currentTimeMillis()).apply();
                    } else if (screen.equals("delete")) {
                        FirebaseAnalytic.onEvent(context, "ad_request_delete");
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("ad_request_delete_time", System.currentTimeMillis()).apply();
                    } else if (screen.equals("edit")) {
                        FirebaseAnalytic.onEvent(context, "ad_request_edit");
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("ad_request_edit_time", System.currentTimeMillis()).apply();
                    } else if (screen.equals("save_back")) {
                        FirebaseAnalytic.onEvent(context, "ad_request_save_back");
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("ad_request_save_back_time", System.currentTimeMillis()).apply();
                    } else if (screen.equals("album")) {
                        FirebaseAnalytic.onEvent(context, "ad_request_album");
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("ad_request_album_time", System.currentTimeMillis()).apply();
                    } else if (screen.equals("album_back")) {
                        FirebaseAnalytic.onEvent(context, "ad_request_album_back");
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("ad_request_album_back_time", System.currentTimeMillis()).apply();
                    } else if (screen.equals("preview_back")) {
                        FirebaseAnalytic.onEvent(context, "ad_request_preview_back");
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("ad_request_preview_back_time", System.currentTimeMillis()).apply();
                    } else if (screen.equals("beauty")) {
                        FirebaseAnalytic.onEvent(context, "ad_request_beauty");
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("ad_request_beauty_time", System.currentTimeMillis()).apply();
                    }
                }
            }
        });

        return adBean;
    }

    /**
     * At most once per 24 hours, downloads the JSON config for this app's package and applies and
     * stores its interval settings. When the config names this app as the source of a transfer, it
     * shows a non-cancelable dialog pointing to the target package. The fetch is asynchronous, so
     * this method returns at once.
     */
    public static void fetchConfigAndPromptUpdate(final Activity activity) {
        long lastDataRequestTime = PreferenceManager.getDefaultSharedPreferences(activity).getLong("data_request_time", 0L);
        // Remote config is fetched at most once a day
        if ((System.currentTimeMillis() - lastDataRequestTime) / 1000 > 24 * 60 * 60) {
            // Each package check picks an encrypted URL; the checks are tested in order, and the
            // last else covers any other package.
            if (PackageChecker.isMainPackage(activity.getPackageName())) {
                encryptedUrl = "aia9mY+1OQe8qWEDq73thdpUPzcmYz5adu3yKDXknsCktZl6K/2OYw==";
            } else if (PackageChecker.isPackageX(activity.getPackageName())) {
                encryptedUrl = "aia9mY+1OQe8qWEDq73thdpUPzcmYz5adu3yKDXknsCktZl6K/2OYw==";
            } else if (PackageChecker.isPackageY(activity.getPackageName())) {
                encryptedUrl = "aia9mY+1OQe8qWEDq73thdpUPzcmYz5adu3yKDXknsCktZl6K/2OYw==";
            } else if (PackageChecker.isPackageZ(activity.getPackageName())) {
                encryptedUrl = "aia9mY+1OQe8qWEDq73thdpUPzcmYz5adu3yKDXknsCktZl6K/2OYw==";
            } else if (PackageChecker.isPackageZc(activity.getPackageName())) {
                encryptedUrl = "";
            } else {
                encryptedUrl = "aia9mY+1OQe8qWEDq73thdpUPzcmYz5adu3yKDXknsCktZl6K/2OYw==";
            }

            // Runs the GET through OkGo. Only onSuccess is handled, so a failed request leaves
            // data_request_time unchanged and the next call tries again.
            OkGo.<String>get(UrlCipher.decryptDes(encryptedUrl)).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.body() == null) {
                        return;
                    }

                    // The time is stored before parsing, so a body that fails to parse still
                    // counts as that day's fetch.
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("data_request_time", System.currentTimeMillis()).apply();

                    try {
                        String data = response.body();

                        // Both ~ and / become _ before parsing, in keys and values alike.
                        data = data.replace("~", "_");
                        data = data.replace("/", "_");

                        JSONObject props = new JSONObject(data);
                        // getString throws when a key is absent, and Integer.valueOf throws on a
                        // non-numeric interval. Either one jumps to the empty catch, skipping
                        // every later setting and the prompt.
                        final String transfer_s_pkgname = props.getString("transfer_s_pkgname");
                        final String transfer_t_pkgname = props.getString("transfer_t_pkgname");
                        final String transfer_msg = props.getString("transfer_msg");
                        String ad_interval_sec = props.getString("ad_interval_sec");
                        adIntervalSec = Integer.valueOf(ad_interval_sec);
                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("fb_show_interval_times", props.getString("fb_show_interval_times").toString().trim()).apply();
                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("ad_interval_sec", props.getString("ad_interval_sec").toString().trim()).apply();
                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("iab_pop_interval_hour", props.getString("iab_pop_interval_hour").toString().trim()).apply();

                        // The prompt shows only when both package names are non-empty and the
                        // source equals this app's package.
                        if ((!transfer_s_pkgname.equals("") && !transfer_t_pkgname.equals("")) && transfer_s_pkgname.equals(activity.getPackageName())) {
                            // The views and the dialog are built on the activity's UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Reads the stored count; the class field of the same name is
                                    // what the Later button increments.
                                    int clickLaterCount = PreferenceManager.getDefaultSharedPreferences(activity).getInt("click_later_count", 0);
                                    View contentView = View.inflate(activity, R.layout.dialog_update, null);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setCancelable(false);
                                    builder.setView(contentView);
                                    TextView content = (TextView) contentView.findViewById(R.id.content);
                                    TextView update = (TextView) contentView.findViewById(R.id.update);
                                    TextView later = (TextView) contentView.findViewById(R.id.later);

                                    content.setText(transfer_msg);

                                    // At exactly 3 stored Later taps, the Later button is greyed
                                    // and disabled. With setCancelable(false), that leaves Update
                                    // as the only button that closes the dialog.
                                    if (clickLaterCount == 3) {
                                        later.setTextColor(0xFF999999);
                                        later.setEnabled(false);
                                    }

                                    final AlertDialog alertDialog = builder.create();
                                    update.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();

                                            openStorePage(activity, transfer_t_pkgname);
                                        }
                                    });

                                    later.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Bumps the static counter, then saves it; the dialog
                                            // disables Later only when the value read at build
                                            // time is 3.
                                            AdAndUpdateHelper.clickLaterCount++;

                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("click_later_count", AdAndUpdateHelper.clickLaterCount).apply();

                                            alertDialog.dismiss();
                                        }
                                    });

                                    // Any exception from showing the dialog is ignored.
                                    try {
                                        alertDialog.show();
                                    } catch (Exception e) {

                                    }
                                }
                            });
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    /**
     * Opens the store page for packageName, trying three steps in order and stopping at the first
     * that works.
     */
    public static void openStorePage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context start the store.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        intent.setPackage("com.android.vending");
        if (tryStartActivity(context, intent)) {
            return;
        }

        // Fallback: the same page as an https link with no target package, so any app that handles
        // web links can open it.
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        intent.setPackage(null);
        if (tryStartActivity(context, intent)) {
            return;
        }

        // Last resort when neither intent could start: a toast saying the store is missing, with
        // its own exceptions ignored.
        try {
            ToastUtil.makeText(context, context.getString(R.string.no_google_play_toast), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        }
    }

    /**
     * Returns false instead of throwing when startActivity fails, for instance with
     * ActivityNotFoundException when nothing handles the intent.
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
