/*
 * Drives a RecyclerView list of downloadable filter groups from a FilterShopModel. Each row shows
 * artwork and labels plus one of three looks: a badge before download, a running download
 * animation, or an apply icon once the group is unpacked. The constructor loads per-group unlock
 * flags from default SharedPreferences, and bindGroupViewHolder combines them with each group's
 * downloaded and unzipped fields to pick the look and wire the taps, which either call the
 * FilterActionListener or send local broadcasts. The host reports progress back through
 * unlockFilter, refreshStates, clearDownloads and the animation toggles; all but enableAnimation
 * rebind every row. A separate dialog path shows a rewarded-video prompt, and dismissDialog and
 * the loading helpers later act on its views.
 */
package com.brinelin.imageeditlibrary.editimage.filtershop.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.common.loading.RotateLoading;
import com.base.common.helper2.Logger;
import com.base.common.helper2.PackageChecker;
import com.base.common.util.RateCounter;
import com.base.common.UI.RateStar.RateStarDialog;
import com.camera.function.main.util.FirebaseAnalytic;
import com.brinelin.editlibrary.RecyclingTransitionView;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterEffectShopActivity;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterGroupInfo;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShopActivity;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShopModel;
import com.brinelin.imageeditlibrary.editimage.FilterShop.json.JsonFilterData;
import com.brinelin.imageeditlibrary.editimage.util.DimenUtil;

import java.util.ArrayList;

public class FilterShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type ids. getItemViewType returns only groupViewType, so every row is created and bound
     * as a GroupViewHolder.
     */
    private static int bannerViewType = 0;
    private static int groupViewType = 1;
    /**
     * Receives download and apply requests. It is null until setActionListener is called, and
     * every call site checks for null, so taps made before then only log analytics events.
     */
    private FilterActionListener actionListener;
    /**
     * The dialog and its child views come from the latest showRewardedVideoDialog call, and each
     * call replaces all of them. dismissDialog, showLoadingView and hideLoadingView therefore
     * reach only the newest dialog, and they find null fields until the first call.
     */
    private Dialog dialog;
    private RotateLoading loadingIndicator;
    private ImageView logoView;
    private ImageView closeView;
    private LinearLayout watchVideoLayout;
    private LinearLayout primeLayout;
    private LinearLayout loadingLayout;
    /**
     * Asset path of the font, which is loaded once in the constructor and applied to the three
     * labels of every group row.
     */
    private String fontPath = "google_font/Roboto-Regular.ttf";
    /**
     * Row artwork indexed directly by adapter position in bindGroupViewHolder, so positions must
     * stay below its 11 entries.
     */
    private int[] filterIcons;
    /**
     * Per-group flag with the same length and order as filterIcons. A value of 1 means the group's
     * files were unpacked; any other value, including the default 0, means they were not.
     */
    private int[] unlockStates;
    /**
     * When false, rows whose group is downloading are bound without the transition animation. It
     * starts as true.
     */
    private boolean animationEnabled;
    private Context context;
    private Typeface typeface;
    private FilterShopModel shopData;
    private ArrayList<JsonFilterData> jsonFilters;
    /**
     * Row data in display order: row n shows filterGroups.get(n). This is the model's own list, so
     * the downloaded and unzipped fields the adapter writes are seen by anyone else holding the
     * model.
     */
    private ArrayList<FilterGroupInfo> filterGroups;
    private final int groupCount;
    /**
     * Fixed at construction from the model, so getItemCount does not follow later changes in the
     * list's size.
     */
    private final int itemCount;
    /**
     * Groups whose download was started from a row tap and that were not yet finished by
     * unlockFilter or cleared by clearDownloads. Only its emptiness is tested, in
     * onViewAttachedToWindow.
     */
    private ArrayList<FilterGroupInfo> downloadingFilters;

    /**
     * Takes the model's lists by reference, then restores the stored unlock flags so that groups
     * unpacked in earlier sessions open as ready to apply.
     */
    public FilterShopAdapter(Context context, FilterShopModel filterShopModel) {
        this.filterIcons = new int[]{R.drawable.filter_store_outside_r,
                R.drawable.filter_store_blackwhite,
                R.drawable.filter_store_life,
                R.drawable.filter_store_portrait_b,
                R.drawable.filter_store_portrait_beauty,
                R.drawable.filter_store_seaside_a,
                R.drawable.filter_store_foodie_a,
                R.drawable.filter_store_stillife_c,
                R.drawable.filter_store_architecture_m,
                R.drawable.filter_store_outside_v,
                R.drawable.filter_store_outside_season};
        this.unlockStates = new int[filterIcons.length];
        this.animationEnabled = true;
        this.context = context;
        // Created once here rather than per row, because every GroupViewHolder applies this same
        // instance.
        typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
        shopData = filterShopModel;
        jsonFilters = shopData.filterData;
        filterGroups = shopData.filterGroupInfos;
        groupCount = shopData.getFilterGroupClassTotalAmount();
        itemCount = shopData.getFilterGroupTotalAmount();

        downloadingFilters = new ArrayList<>();

        // Each fixed preference key fills one slot in filterIcons order. A key that was never
        // stored reads as 0, which means not unpacked.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        unlockStates[0] = preferences.getInt("outside_r", 0);
        unlockStates[1] = preferences.getInt("blackwhite", 0);
        unlockStates[2] = preferences.getInt("life", 0);
        unlockStates[3] = preferences.getInt("portrait_b", 0);
        unlockStates[4] = preferences.getInt("portrait_m", 0);
        unlockStates[5] = preferences.getInt("seaside_a", 0);
        unlockStates[6] = preferences.getInt("foodie_a", 0);
        unlockStates[7] = preferences.getInt("stilllife_c", 0);
        unlockStates[8] = preferences.getInt("architecture_m", 0);
        unlockStates[9] = preferences.getInt("outside_v", 0);
        unlockStates[10] = preferences.getInt("season", 0);

        // The loop assumes itemCount is at most 11, the length of unlockStates, and at most
        // filterGroups.size(). For example, itemCount 12 would read unlockStates[11] and throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < itemCount; i++) {
            if (unlockStates[i] == 1) {
                // Only ever sets the flag to true, so a stored 0 leaves any unzipped value the
                // model already carries unchanged.
                filterGroups.get(i).unzipped = true;
            }
        }
    }

    /**
     * Builds a new dialog for the group at index and stores its views in fields, so that the later
     * public helpers can switch its loading state or close it.
     */
    private void showRewardedVideoDialog(final Context context, final int index) {
        View customView = View.inflate(context, R.layout.dialog_filter_primevideo, null);
        closeView = (ImageView) customView.findViewById(R.id.close);
        logoView = (ImageView) customView.findViewById(R.id.logo);
        watchVideoLayout = (LinearLayout) customView.findViewById(R.id.watch_video);
        primeLayout = (LinearLayout) customView.findViewById(R.id.prime);
        loadingLayout = (LinearLayout) customView.findViewById(R.id.loading_layout);
        loadingIndicator = (RotateLoading) customView.findViewById(R.id.loading);

        dialog = new Dialog(context);

        dialog.setContentView(customView);
        // Clears the window's default background, so only the inflated layout is visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The platform title divider is looked up by resource name and may not exist in the
        // dialog, hence the null check before recolouring it.
        int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
        // 获取分界线
        View divider = dialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }

        // Only indexes 0 to 7 pick a thumbnail. For indexes 8 to 10 the logo keeps whatever image
        // the layout defines.
        switch (index) {
            case 0:
                logoView.setImageResource(R.drawable.ic_filter_videoad_thum1);
                break;
            case 1:
                logoView.setImageResource(R.drawable.ic_filter_videoad_thum2);
                break;
            case 2:
                logoView.setImageResource(R.drawable.ic_filter_videoad_thum3);
                break;
            case 3:
                logoView.setImageResource(R.drawable.ic_filter_videoad_thum4);
                break;
            case 4:
                logoView.setImageResource(R.drawable.ic_filter_videoad_thum5);
                break;
            case 5:
                logoView.setImageResource(R.drawable.ic_filter_videoad_thum6);
                break;
            case 6:
                logoView.setImageResource(R.drawable.ic_filter_videoad_thum7);
                break;
            case 7:
                logoView.setImageResource(R.drawable.ic_filter_videoad_thum8);
                break;
        }
        // Closing clears the static ad flags that the two shop activities share, then dismisses
        // the dialog.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                FilterShopActivity.adShowPending = false;
                FilterEffectShopActivity.isShowingAd = false;
            }
        });
        // Records which filter the ad reward belongs to in static fields of both shop activities,
        // then asks the host by local broadcast to play the ad. The dialog stays open, so the host
        // can switch it to showLoadingView while the ad loads.
        watchVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the index to a 1-based id; for example, index 3 gives "filter_4". Indexes 8
                // to 10 match no case and leave the previously set ids in place.
                switch (index) {
                    case 0:
                        FilterShopActivity.currentFilterId = "filter_1";
                        FilterEffectShopActivity.currentFilterKey = "filter_1";
                        break;
                    case 1:
                        FilterShopActivity.currentFilterId = "filter_2";
                        FilterEffectShopActivity.currentFilterKey = "filter_2";
                        break;
                    case 2:
                        FilterShopActivity.currentFilterId = "filter_3";
                        FilterEffectShopActivity.currentFilterKey = "filter_3";
                        break;
                    case 3:
                        FilterShopActivity.currentFilterId = "filter_4";
                        FilterEffectShopActivity.currentFilterKey = "filter_4";
                        break;
                    case 4:
                        FilterShopActivity.currentFilterId = "filter_5";
                        FilterEffectShopActivity.currentFilterKey = "filter_5";
                        break;
                    case 5:
                        FilterShopActivity.currentFilterId = "filter_6";
                        FilterEffectShopActivity.currentFilterKey = "filter_6";
                        break;
                    case 6:
                        FilterShopActivity.currentFilterId = "filter_7";
                        FilterEffectShopActivity.currentFilterKey = "filter_7";
                        break;
                    case 7:
                        FilterShopActivity.currentFilterId = "filter_8";
                        FilterEffectShopActivity.currentFilterKey = "filter_8";
                        break;
                }
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("show_filter_rewarded_video_ad"));
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("show_filter_rewarded_video_ad"));
            }
        });
        // Asks the host to open the prime view and logs the click. The dismissal that follows
        // triggers the dismiss listener, which clears the ad flags.
        primeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("show_prime_view"));
                FirebaseAnalytic.onEvent(context, "popup_filter_click_prime");
                dialog.dismiss();
            }
        });
        // Runs on every dismissal, whatever caused it, so the shared ad flags are also cleared
        // when the host calls dismissDialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                FilterShopActivity.adShowPending = false;
                FilterEffectShopActivity.isShowingAd = false;
            }
        });
        // The window size and gravity are applied after show(), once the window exists. The width
        // is 306dp converted to pixels and the height wraps the content. Any exception thrown here
        // is dropped, and the dialog field keeps pointing at the new dialog.
        try {
            dialog.show();
            WindowManager.LayoutParams dialogParams = dialog.getWindow().getAttributes();
            dialogParams.width = Math.round(DimenUtil.dpToPx(context, 306.0F));
            dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogParams.gravity = Gravity.CENTER_VERTICAL;
            // With both set to false, neither the back key nor a tap outside closes the dialog.
            // Only the close button, the prime button or dismissDialog close it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(dialogParams);
        } catch (Exception e) {
            // ignore exceptions
        }
    }

    /**
     * Leaves the banner holder exactly as it was inflated; nothing is bound to it.
     */
    private void bindBannerViewHolder(BannerViewHolder bannerHolder, int position) {
    }

    /**
     * Shows the not-yet-downloaded look: the badge is visible, the transition is stopped and
     * hidden, and the apply icon is hidden.
     */
    private void showLoadingState(GroupViewHolder groupHolder) {
        groupHolder.freeIcon.setVisibility(View.VISIBLE);
        groupHolder.downloadView.stopTransition();
        groupHolder.applyIcon.setVisibility(View.GONE);
        groupHolder.downloadView.setVisibility(View.GONE);
    }

    /**
     * Fills in the artwork and labels for the row, picks its look, and installs new click
     * listeners that capture this position and group. A recycled holder therefore always gets
     * listeners for its current row.
     */
    private void bindGroupViewHolder(final GroupViewHolder groupHolder, final int position) {
        // With no group data the method logs and returns, and the holder keeps whatever content it
        // showed before.
        if (filterGroups == null || filterGroups.size() == 0) {
            Logger.log("FilterShopAdapter", "filterGroupInfos = null || filterGroupInfos.size() = 0");
            return;
        }
        final FilterGroupInfo groupInfo = filterGroups.get(position);
        Logger.log("FilterShopAdapter", "绑定数据 position: " + position);
        // Tags the transition view with the row position, so a FilterActionListener handed this
        // view in onDownloadRequested can tell which row it belongs to.
        groupHolder.downloadView.setTag(position);
        groupHolder.backgroundView.setImageResource(filterIcons[position]);
        groupHolder.classLabel.setText(groupInfo.filterClass);
        groupHolder.nameLabel.setText(groupInfo.filterGroupSubclass);
        // Wraps the group's size text in parentheses; for example, a size of 2.3MB is shown as
        // "(2.3MB)".
        groupHolder.sizeLabel.setText("(" + groupInfo.size + ")");
        // The "new" marker appears on the first three rows in every package except the
        // trial-filter app.
        if (position < 3 && !PackageChecker.isTrialFilterApp(context.getPackageName())) {
            groupHolder.newIcon.setVisibility(View.VISIBLE);
        } else {
            groupHolder.newIcon.setVisibility(View.GONE);
        }

        // Every branch here that can run sets selector_filter_store_free, so the badge image is
        // the same for every package and preference state.
        if (!PackageChecker.isUnlockedApp(context.getPackageName())) {
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)) {
                // the prime-month flag is read but not used; the branch below never runs
                PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false);
                if (1 == 0) {
                    boolean isUnlocked = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("unlock_filter_" + (position + 1), false);
                    if (isUnlocked) {
                        groupHolder.freeIcon.setImageResource(R.drawable.selector_filter_store_free);
                    } else {
                        if (PackageChecker.isFreeFilterApp(context.getPackageName()) ||
                                PackageChecker.isFreeStoreApp(context.getPackageName()) ||
                                (PackageChecker.isTrialFilterApp(context.getPackageName()) ||
                                        PackageChecker.isTrialStoreApp(context.getPackageName()) ||
                                        PackageChecker.isTrialEffectApp(context.getPackageName())) &&
                                        !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_the_user_show_prime_view", false)) {
                            groupHolder.freeIcon.setImageResource(R.drawable.filter_store_free_to_use);
                        } else {
                            groupHolder.freeIcon.setImageResource(R.drawable.selector_filter_store_prime);
                        }
                    }
                } else {
                    groupHolder.freeIcon.setImageResource(R.drawable.selector_filter_store_free);
                }
            } else {
                groupHolder.freeIcon.setImageResource(R.drawable.selector_filter_store_free);
            }
        } else {
            groupHolder.freeIcon.setImageResource(R.drawable.selector_filter_store_free);
        }
        // Picks a first look from the stored unlock flag: 1 leads to the apply look and 0 to the
        // badge look. The next block sets the look again on every path, so it decides what is
        // finally shown.
        if (unlockStates[position] == 1) {
            if (!PackageChecker.isUnlockedApp(context.getPackageName())) {
                if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)) {
                    PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false);
                    if (1 == 0) {
                        boolean isUnlocked = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("unlock_filter_" + (position + 1), false);
                        if (isUnlocked) {
                            showApplyState(groupHolder);
                        } else {
                            if (PackageChecker.isFreeFilterApp(context.getPackageName()) ||
                                    PackageChecker.isFreeStoreApp(context.getPackageName()) ||
                                    (PackageChecker.isTrialFilterApp(context.getPackageName()) ||
                                            PackageChecker.isTrialStoreApp(context.getPackageName()) ||
                                            PackageChecker.isTrialEffectApp(context.getPackageName())) &&
                                            !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_the_user_show_prime_view", false)) {
                                showApplyState(groupHolder);
                            } else {
                                showLoadingState(groupHolder);
                            }
                        }
                    } else {
                        showApplyState(groupHolder);
                    }
                } else {
                    showApplyState(groupHolder);
                }
            } else {
                showApplyState(groupHolder);
            }
        } else {
            showLoadingState(groupHolder);
        }

        // Final look: a downloading group shows the animation only while animation is enabled;
        // otherwise an unpacked group shows the apply icon and anything else shows the badge. For
        // example, downloaded true with animation disabled and unzipped false gives the badge
        // look.
        if (groupInfo.downloaded && animationEnabled) {
            Logger.log("FilterShopAdapter", "开启下载动画 position: " + position);
            this.showDownloadingState(groupHolder);
        } else if (groupInfo.unzipped) {
            // Within this check, all branches that can run end in showApplyState.
            if (!PackageChecker.isUnlockedApp(context.getPackageName())) {
                if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)) {
                    PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false);
                    if (1 == 0) {
                        boolean isUnlocked = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("unlock_filter_" + (position + 1), false);
                        if (isUnlocked) {
                            showApplyState(groupHolder);
                        } else {
                            if (PackageChecker.isFreeFilterApp(context.getPackageName()) ||
                                    PackageChecker.isFreeStoreApp(context.getPackageName()) ||
                                    (PackageChecker.isTrialFilterApp(context.getPackageName()) ||
                                            PackageChecker.isTrialStoreApp(context.getPackageName()) ||
                                            PackageChecker.isTrialEffectApp(context.getPackageName())) &&
                                            !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_the_user_show_prime_view", false)) {
                                showApplyState(groupHolder);
                            } else {
                                showLoadingState(groupHolder);
                            }
                        }
                    } else {
                        showApplyState(groupHolder);
                    }
                } else {
                    showApplyState(groupHolder);
                }
            } else {
                showApplyState(groupHolder);
            }
        } else {
            showLoadingState(groupHolder);
        }

        // Tapping the apply icon either hands the group to the host through broadcasts or applies
        // it through the listener, depending on the main_filter_more preference.
        groupHolder.applyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When main_filter_more is set, the tap becomes a per-position broadcast followed
                // by requests for both shop activities to close, and the listener is not called.
                boolean isClickFilterMore = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("main_filter_more", false);
                if (isClickFilterMore) {
                    // Positions 0 to 10 each map to one broadcast. A position outside that range
                    // sends none but still closes both shops.
                    switch (position) {
                        case 0:
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("click_filter_retro"));
                            break;
                        case 1:
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("click_filter_classic"));
                            break;
                        case 2:
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("click_filter_festive"));
                            break;
                        case 3:
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("click_filter_blonde"));
                            break;
                        case 4:
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("click_filter_mellow"));
                            break;
                        case 5:
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("click_filter_seaside"));
                            break;
                        case 6:
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("click_filter_foodie"));
                            break;
                        case 7:
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("click_filter_chromatic"));
                            break;
                        case 8:
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("click_filter_minimumism"));
                            break;
                        case 9:
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("click_filter_vibrant"));
                            break;
                        case 10:
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("click_filter_season"));
                            break;
                    }
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("finish_filtershop_activity"));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("finish_filter_effect_shop_activity"));
                } else {
                    // Because && binds tighter than ||, this reads: free-filter app OR free-store
                    // app OR (any trial app AND the prime view has not been shown). So a
                    // free-store app passes even when is_the_user_show_prime_view is true, while a
                    // trial-store app with that flag true fails.
                    if (PackageChecker.isFreeFilterApp(context.getPackageName()) ||
                            PackageChecker.isFreeStoreApp(context.getPackageName()) ||
                            (PackageChecker.isTrialFilterApp(context.getPackageName()) ||
                                    PackageChecker.isTrialStoreApp(context.getPackageName()) ||
                                    PackageChecker.isTrialEffectApp(context.getPackageName())) &&
                                    !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_the_user_show_prime_view", false)) {
                        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)) {
                            // the prime-month flag is read but not used; the branch below never runs
                            PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false);
                            if (1 == 0) {
                                boolean isRateEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_is_need_to_show_rate_dialog", true);
                                if (isRateEnabled) {
                                    RateCounter.count++;
                                    if (RateCounter.count == 5) {
                                        RateCounter.count = 0;
                                        RateStarDialog.show(context, false);
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prime_other_show_mix_rate_dialog", true).apply();
                                        return;
                                    }
                                }
                            }
                        }
                        // The event value is the 1-based row number, so position 0 logs "1". The
                        // listener then receives the group's localDirectory to apply.
                        FirebaseAnalytic.onEvent(context, "main_click_livestore_apply_para", String.valueOf(position + 1));
                        if (actionListener != null) {
                            actionListener.onApplyFilter(groupInfo.localDirectory);
                        }
                    } else {
                        // The other side of the package check logs the same event and makes the
                        // same callback.
                        FirebaseAnalytic.onEvent(context, "main_click_livestore_apply_para", String.valueOf(position + 1));
                        if (actionListener != null) {
                            actionListener.onApplyFilter(groupInfo.localDirectory);
                        }
                    }
                }
            }
        });

        // Tapping the artwork behaves like the apply icon for an unpacked group; for any other
        // group it requests a download.
        groupHolder.backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupInfo.unzipped) {
                    // Same main_filter_more routing as the apply icon, and it is reached only for
                    // unpacked groups.
                    boolean isClickFilterMore = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("main_filter_more", false);
                    if (isClickFilterMore) {
                        switch (position) {
                            case 0:
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("click_filter_retro"));
                                break;
                            case 1:
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("click_filter_classic"));
                                break;
                            case 2:
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("click_filter_festive"));
                                break;
                            case 3:
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("click_filter_blonde"));
                                break;
                            case 4:
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("click_filter_mellow"));
                                break;
                            case 5:
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("click_filter_seaside"));
                                break;
                            case 6:
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("click_filter_foodie"));
                                break;
                            case 7:
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("click_filter_chromatic"));
                                break;
                            case 8:
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("click_filter_minimumism"));
                                break;
                            case 9:
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("click_filter_vibrant"));
                                break;
                            case 10:
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("click_filter_season"));
                                break;
                        }
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("finish_filtershop_activity"));
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("finish_filter_effect_shop_activity"));
                    } else {
                        // Same package condition and precedence as the apply icon; both outcomes
                        // log the 1-based row and call onApplyFilter.
                        if (PackageChecker.isFreeFilterApp(context.getPackageName()) ||
                                PackageChecker.isFreeStoreApp(context.getPackageName()) ||
                                (PackageChecker.isTrialFilterApp(context.getPackageName()) ||
                                        PackageChecker.isTrialStoreApp(context.getPackageName()) ||
                                        PackageChecker.isTrialEffectApp(context.getPackageName())) &&
                                        !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_the_user_show_prime_view", false)) {
                            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)) {
                                // the prime-month flag is read but not used; the branch below never runs
                                PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false);
                                if (1 == 0) {
                                    boolean isRateEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_is_need_to_show_rate_dialog", true);
                                    if (isRateEnabled) {
                                        RateCounter.count++;
                                        if (RateCounter.count == 5) {
                                            RateCounter.count = 0;
                                            RateStarDialog.show(context, false);
                                            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prime_other_show_mix_rate_dialog", true).apply();
                                            return;
                                        }
                                    }
                                }
                            }
                            FirebaseAnalytic.onEvent(context, "main_click_livestore_apply_para", String.valueOf(position + 1));
                            if (actionListener != null) {
                                actionListener.onApplyFilter(groupInfo.localDirectory);
                            }
                        } else {
                            FirebaseAnalytic.onEvent(context, "main_click_livestore_apply_para", String.valueOf(position + 1));
                            if (actionListener != null) {
                                actionListener.onApplyFilter(groupInfo.localDirectory);
                            }
                        }
                    }
                } else {
                    // The download branches that can run here all follow the same sequence. They
                    // check downloaded first; if it is not set, they log
                    // filter_store_download_para, record the group as pending, start the animation
                    // and hand the transition view and group to the listener.
                    if (!PackageChecker.isUnlockedApp(context.getPackageName())) {
                        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)) {
                            // the prime-month flag is read but not used; the branch below never runs
                            PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false);
                            if (1 == 0) {
                                boolean isUnlocked = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("unlock_filter_" + (position + 1), false);
                                if (isUnlocked) {
                                    if (groupInfo.downloaded) {
                                        Logger.log("FilterShopAdapter", groupInfo.localDirectory + " 已经在下载了");
                                        return;
                                    } else {
                                        FirebaseAnalytic.onEvent(context, "filter_store_download_para", groupInfo.filterClass + "-" + groupInfo.filterGroupSubclass);
                                        downloadingFilters.add(groupInfo);
                                        showDownloadingState(groupHolder);
                                        if (actionListener != null) {
                                            actionListener.onDownloadRequested(groupHolder.downloadView, groupInfo);
                                        }
                                    }
                                } else {
                                    if (PackageChecker.isVideoUnlockApp(context.getPackageName())) {
                                        showRewardedVideoDialog(context, position);
                                        return;
                                    }
                                    if (PackageChecker.isFreeFilterApp(context.getPackageName()) ||
                                            PackageChecker.isFreeStoreApp(context.getPackageName()) ||
                                            (PackageChecker.isTrialFilterApp(context.getPackageName()) ||
                                                    PackageChecker.isTrialStoreApp(context.getPackageName()) ||
                                                    PackageChecker.isTrialEffectApp(context.getPackageName())) &&
                                                    !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_the_user_show_prime_view", false)) {
                                        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)) {
                                            PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false);
                                            if (1 == 0) {
                                                boolean isRateEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_is_need_to_show_rate_dialog", true);
                                                if (isRateEnabled) {
                                                    boolean isFirstUser = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_first_show_mix_rate_dialog", false);
                                                    if (!isFirstUser) {
                                                        RateStarDialog.show(context, false);
                                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prime_first_show_mix_rate_dialog", true).apply();
                                                        return;
                                                    } else {
                                                        RateCounter.count++;
                                                        if (RateCounter.count == 5) {
                                                            RateCounter.count = 0;
                                                            RateStarDialog.show(context, false);
                                                            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prime_other_show_mix_rate_dialog", true).apply();
                                                            return;
                                                        } else {
                                                            if (groupInfo.downloaded) {
                                                                return;
                                                            }
                                                            FirebaseAnalytic.onEvent(context, "filter_store_download_para", groupInfo.filterClass + "-" + groupInfo.filterGroupSubclass);
                                                            downloadingFilters.add(groupInfo);
                                                            showDownloadingState(groupHolder);
                                                            if (actionListener != null) {
                                                                actionListener.onDownloadRequested(groupHolder.downloadView, groupInfo);
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    if (groupInfo.downloaded) {
                                                        return;
                                                    } else {
                                                        FirebaseAnalytic.onEvent(context, "filter_store_download_para", groupInfo.filterClass + "-" + groupInfo.filterGroupSubclass);
                                                        downloadingFilters.add(groupInfo);
                                                        showDownloadingState(groupHolder);
                                                        if (actionListener != null) {
                                                            actionListener.onDownloadRequested(groupHolder.downloadView, groupInfo);
                                                        }
                                                    }
                                                }
                                            } else {
                                                if (groupInfo.downloaded) {
                                                    return;
                                                } else {
                                                    FirebaseAnalytic.onEvent(context, "filter_store_download_para", groupInfo.filterClass + "-" + groupInfo.filterGroupSubclass);
                                                    downloadingFilters.add(groupInfo);
                                                    showDownloadingState(groupHolder);
                                                    if (actionListener != null) {
                                                        actionListener.onDownloadRequested(groupHolder.downloadView, groupInfo);
                                                    }
                                                }
                                            }
                                        } else {
                                            if (groupInfo.downloaded) {
                                                return;
                                            } else {
                                                FirebaseAnalytic.onEvent(context, "filter_store_download_para", groupInfo.filterClass + "-" + groupInfo.filterGroupSubclass);
                                                downloadingFilters.add(groupInfo);
                                                showDownloadingState(groupHolder);
                                                if (actionListener != null) {
                                                    actionListener.onDownloadRequested(groupHolder.downloadView, groupInfo);
                                                }
                                            }
                                        }
                                    } else {
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("show_prime_view"));
                                    }
                                }
                            } else {
                                // Within this class the downloaded flag is only ever cleared,
                                // never set. This guard blocks a repeated tap only after whoever
                                // handles onDownloadRequested sets the flag.
                                if (groupInfo.downloaded) {
                                    Logger.log("FilterShopAdapter", groupInfo.localDirectory + " 已经在下载了");
                                    return;
                                } else {
                                    // The event value joins class and subclass with a hyphen; for
                                    // example, class Portrait and subclass B give "Portrait-B".
                                    FirebaseAnalytic.onEvent(context, "filter_store_download_para", groupInfo.filterClass + "-" + groupInfo.filterGroupSubclass);
                                    // Recording the group makes the pending list non-empty. Once
                                    // the group's downloaded flag is also set,
                                    // onViewAttachedToWindow restarts this row's animation when it
                                    // scrolls back into view.
                                    downloadingFilters.add(groupInfo);
                                    // Started directly, without checking animationEnabled, so a
                                    // tapped row animates even while animation is disabled.
                                    showDownloadingState(groupHolder);
                                    if (actionListener != null) {
                                        actionListener.onDownloadRequested(groupHolder.downloadView, groupInfo);
                                    }
                                }
                            }
                        } else {
                            // The same download sequence, used when ads have been removed.
                            if (groupInfo.downloaded) {
                                Logger.log("FilterShopAdapter", groupInfo.localDirectory + " 已经在下载了");
                                return;
                            } else {
                                FirebaseAnalytic.onEvent(context, "filter_store_download_para", groupInfo.filterClass + "-" + groupInfo.filterGroupSubclass);
                                downloadingFilters.add(groupInfo);
                                showDownloadingState(groupHolder);
                                if (actionListener != null) {
                                    actionListener.onDownloadRequested(groupHolder.downloadView, groupInfo);
                                }
                            }
                        }
                    } else {
                        // The same download sequence, used in the unlocked app.
                        if (groupInfo.downloaded) {
                            Logger.log("FilterShopAdapter", groupInfo.localDirectory + " 已经在下载了");
                            return;
                        } else {
                            FirebaseAnalytic.onEvent(context, "filter_store_download_para", groupInfo.filterClass + "-" + groupInfo.filterGroupSubclass);
                            downloadingFilters.add(groupInfo);
                            showDownloadingState(groupHolder);
                            if (actionListener != null) {
                                actionListener.onDownloadRequested(groupHolder.downloadView, groupInfo);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the in-progress look: the badge and apply icon are hidden, and the transition view is
     * shown and started.
     */
    private void showDownloadingState(GroupViewHolder groupHolder) {
        groupHolder.freeIcon.setVisibility(View.GONE);
        groupHolder.downloadView.setVisibility(View.VISIBLE);
        groupHolder.downloadView.startTransition();
        groupHolder.applyIcon.setVisibility(View.GONE);
    }

    /**
     * Stops the transition before hiding it, so a recycled row does not keep animating out of
     * sight, and then reveals the apply icon.
     */
    private void showApplyState(GroupViewHolder groupHolder) {
        groupHolder.freeIcon.setVisibility(View.GONE);
        groupHolder.downloadView.stopTransition();
        groupHolder.downloadView.setVisibility(View.GONE);
        groupHolder.applyIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // Counts rows from the value captured in the constructor, not from filterGroups.size().
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the group type for every position, which makes the cast in
        // onViewAttachedToWindow hold.
        return groupViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Chooses the layout by view type. With the current getItemViewType, every holder created
        // here is a GroupViewHolder.
        if (viewType == bannerViewType) {
            View bannerView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_filter_shop_banner, parent, false);
            return new BannerViewHolder(bannerView);
        } else {
            View groupView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_filter_shop_group, parent, false);
            return new GroupViewHolder(groupView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the same view type that onCreateViewHolder used, so each cast matches the
        // holder's actual class.
        int viewType = getItemViewType(position);
        if (viewType == bannerViewType) {
            bindBannerViewHolder((BannerViewHolder) holder, position);
        } else if (viewType == groupViewType) {
            bindGroupViewHolder((GroupViewHolder) holder, position);
        }
    }

    /**
     * Replaces any earlier listener. Null is accepted, because every call site checks for it.
     */
    public void setActionListener(FilterActionListener listener) {
        actionListener = listener;
    }

    /**
     * Called when a group's files are ready. It finds the first group whose localDirectory equals
     * directory, marks it not downloading and unpacked, sets its in-memory unlock flag and removes
     * it from the pending list. It rebinds every row even when nothing matched, and a null
     * directory throws NullPointerException once a group is compared.
     */
    public void unlockFilter(String directory) {
        for (int i = 0; i < filterGroups.size(); i++) {
            FilterGroupInfo groupInfo = filterGroups.get(i);
            if (groupInfo != null && directory.equals(groupInfo.localDirectory)) {
                groupInfo.downloaded = false;
                groupInfo.unzipped = true;
                // The flag is changed in memory only and is not written to preferences here, so
                // refreshStates can overwrite it from storage.
                unlockStates[i] = 1;
                // Removal uses equals and drops a single occurrence of the group.
                downloadingFilters.remove(groupInfo);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Reads the stored group states again (a group unpacked while the screen was away shows as
     * ready) and rebinds the rows.
     */
    public void refreshStates() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        for (int i = 0; i < itemCount && i < filterGroups.size(); i++) {
            FilterGroupInfo groupInfo = filterGroups.get(i);
            // Here the preference key is each group's localDirectory, not the fixed names the
            // constructor reads. A stored 0 resets unlockStates but leaves an already true
            // unzipped flag as it is.
            unlockStates[i] = preferences.getInt(groupInfo.localDirectory, 0);
            if (unlockStates[i] == 1) {
                groupInfo.unzipped = true;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Returns early when no download is pending, which keeps ordinary scrolling cheap.
        if (downloadingFilters.size() == 0) {
            Logger.log("FilterShopAdapter", "onViewAttachedToWindow() 没有正在下载的滤镜");
            return;
        }

        // May differ from the position used when the row was bound if the data changed since then;
        // it selects the group whose downloading state is checked.
        int adapterPosition = holder.getAdapterPosition();
        Logger.log("FilterShopAdapter", "onViewAttachedToWindow() adapterPosition: " + adapterPosition);
        FilterGroupInfo groupInfo = filterGroups.get(adapterPosition);
        if (groupInfo == null) {
            return;
        }

        // The cast holds because getItemViewType yields only group holders.
        GroupViewHolder groupHolder = (GroupViewHolder) holder;
        if (null != groupHolder && groupInfo.downloaded && animationEnabled) {
            Logger.log("FilterShopAdapter", "onViewAttachedToWindow 开启动画");
            // Restarts the transition for a row that scrolls back into view while its group is
            // still downloading.
            showDownloadingState(groupHolder);
        }
    }

    /**
     * Triggers no rebind. The flag takes effect at the next bind or the next time a row is
     * attached.
     */
    public void enableAnimation() {
        animationEnabled = true;
    }

    /**
     * The rebind sends downloading rows through the unpacked or badge paths, and both of those
     * stop the transition.
     */
    public void disableAnimation() {
        animationEnabled = false;
        notifyDataSetChanged();
    }

    /**
     * Empties the pending list and clears every group's downloaded flag. After the rebind no row
     * animates, and tapping an unpacked group's artwork can request its download again.
     */
    public void clearDownloads() {
        downloadingFilters.clear();
        for (FilterGroupInfo info : filterGroups) {
            info.downloaded = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Does nothing before the first dialog is built. Otherwise the dismissal also runs the dismiss
     * listener, which clears the shared ad flags.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * In the newest dialog, swaps the watch-video button for a running spinner. The null checks
     * make this a no-op before any dialog exists; hideLoadingView reverses it.
     */
    public void showLoadingView() {
        if (watchVideoLayout != null) {
            watchVideoLayout.setVisibility(View.GONE);
        }
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        if (loadingIndicator != null) {
            loadingIndicator.start();
        }
    }

    /**
     * Brings back the watch-video button, hides the loading row and stops the spinner.
     */
    public void hideLoadingView() {
        if (watchVideoLayout != null) {
            watchVideoLayout.setVisibility(View.VISIBLE);
        }
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (loadingIndicator != null) {
            loadingIndicator.stop();
        }
    }

    /**
     * Holder for the banner layout; the binder leaves its views unchanged.
     */
    private class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView bannerImage;
        TextView groupLabel;

        public BannerViewHolder(View itemView) {
            super(itemView);
            bannerImage = (ImageView) itemView.findViewById(R.id.banner);
            groupLabel = (TextView) itemView.findViewById(R.id.group_class);
        }
    }

    /**
     * Holds one group row's views. The shared typeface is applied once here at creation, so
     * binding never has to set it again.
     */
    private class GroupViewHolder extends RecyclerView.ViewHolder {
        public ImageView backgroundView;
        public TextView classLabel;
        public TextView nameLabel;
        public TextView sizeLabel;
        /**
         * Transition view that shows download progress. During binding its tag is set to the row
         * position.
         */
        public RecyclingTransitionView downloadView;
        public ImageView freeIcon;
        public ImageView applyIcon;
        public ImageView newIcon;

        public GroupViewHolder(View itemView) {
            super(itemView);
            backgroundView = (ImageView) itemView.findViewById(R.id.background);
            classLabel = (TextView) itemView.findViewById(R.id.tv_filter_group_class);
            nameLabel = (TextView) itemView.findViewById(R.id.tv_filter_group_name);
            sizeLabel = (TextView) itemView.findViewById(R.id.tv_filter_group_size);
            downloadView = (RecyclingTransitionView) itemView.findViewById(R.id.download);
            freeIcon = (ImageView) itemView.findViewById(R.id.free);
            applyIcon = (ImageView) itemView.findViewById(R.id.apply);
            newIcon = (ImageView) itemView.findViewById(R.id.filter_new);
            classLabel.setTypeface(typeface);
            nameLabel.setTypeface(typeface);
            sizeLabel.setTypeface(typeface);
        }
    }

    /**
     * Callbacks the host implements to carry out downloads and apply unpacked filters.
     */
    public interface FilterActionListener {
        /**
         * Receives the row's transition view and its group. The adapter has already started the
         * animation and recorded the group as pending, and calling unlockFilter with the group's
         * localDirectory ends that pending state.
         */
        void onDownloadRequested(RecyclingTransitionView recyclingTransitionView, FilterGroupInfo filterGroupInfo);

        /**
         * Receives the localDirectory of an unpacked group when its row or apply icon is tapped,
         * unless main_filter_more is set.
         */
        void onApplyFilter(String localDirectory);
    }
}
