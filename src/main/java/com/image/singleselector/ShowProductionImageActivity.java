/*
 * Shows a full-screen, horizontally paging viewer over a list of media paths and acts on whichever
 * item is centred. initViews fills imageList from ImageRepository and builds the adapter and the
 * PositionSnapHelper, and setClickListeners then wires the toolbar, so onCreate must call them in
 * that order. Every action reads the helper's current index, checks it against imageList and
 * usually stores the chosen path in currentPath. Favourites live in the shared
 * ImageRepository.favoriteImages list and are written to SQLite in onStop. Deletes go through
 * MediaStore and the file system on an AsyncTask, other screens drive this one through local
 * broadcasts, and one lastClickTime stamp debounces all buttons together.
 */
package com.image.singleselector;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.ShareAppInfo;
import com.base.common.UI.RateStar.RateStarDialog;
import com.base.common.toast.ToastUtil;
import com.base.common.helper2.AdAndUpdateHelper;
import com.base.common.util.AdPolicy;
import com.base.common.helper2.InstalledShareApps;
import com.base.common.helper2.PackageChecker;
import com.camera.function.main.util.FirebaseAnalytic;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.util.DimenUtil;
import com.facebook.adx.custom.utils.AppUtils;
import com.image.singleselector.adapter.ImagePreviewAdapter;
import com.image.singleselector.db.FavoriteDbHelper;
import com.image.singleselector.entry.Image;
import com.image.singleselector.entry.ImageRepository;
import com.base.common.helper2.RateDialogHelper;
import com.image.singleselector.view.PhotoLinearLayoutManager;
import com.image.singleselector.view.PositionSnapHelper;
import com.image.singleselector.view.SpeedRecyclerView;
import com.garnolia.ad.AdManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Most fields are touched only on the UI thread. The exceptions are the has* flags, which
 * checkInstalledApps writes on its own thread, and the file and detail fields, which the delete
 * and detail AsyncTasks write in their background steps.
 */
public class ShowProductionImageActivity extends AppCompatActivity {
    /**
     * Upper-case country code written by initCountryCode near the end of each onCreate. Because it
     * is static, every instance sees the value written last, and shareToApp attaches it to its
     * share analytics event.
     */
    public static String countryCode;
    /**
     * One dialog serves every wait in this screen. It says "Loading..." by default; the delete
     * task switches the text to "Deleting..." and restores it when it dismisses. initViews makes
     * it closable with back but not by a touch outside.
     */
    private ProgressDialog progressDialog;
    private SpeedRecyclerView recyclerView;
    private RelativeLayout backUpGalleryLayout;
    private LinearLayout backToMainLayout;
    /**
     * snackbar is the share panel. It moves by translationY between 0, where it is on screen, and
     * its own height, where it sits below, and it is set GONE after hiding. The back key and the
     * "dismiss_share_anima" broadcast check whether it is VISIBLE before doing anything else.
     */
    private LinearLayout snackbar, favoriteButton, albumButton, shareButton, deleteButton, beautyButton, editButton, detailButton, rateButton;
    private ImageView backToMainIcon, favoriteIcon, beautyIcon, editIcon, rateImage, vipIcon;
    private FrameLayout editIconBg;
    /**
     * Adapter over imageList. After any change to the list, the code calls setImages and refresh,
     * and on insert or last-item delete it also sets the adapter on the RecyclerView again so the
     * pages are rebuilt.
     */
    private ImagePreviewAdapter adapter;
    /**
     * Paths in display order, where an index here is the same index used by the adapter and
     * imageSelector. initViews replaces this initial empty list, and addImage, reloadLatestImage
     * and the delete task change it and then push it back to the adapter.
     */
    private ArrayList<String> imageList = new ArrayList<>();
    /**
     * Horizontal layout manager. When scrolling stops, the scroll listener asks it for the first
     * and last visible positions to work out which page is centred.
     */
    private PhotoLinearLayoutManager layoutManager;
    /**
     * Holds the index of the centred page. The scroll listener updates it when scrolling stops,
     * and code that changes imageList sets it directly and reattaches it to the RecyclerView.
     * Handlers treat a value outside 0 to imageList.size() - 1 as no selection and do nothing or
     * show an error toast.
     */
    private PositionSnapHelper imageSelector = null;
    /**
     * Value of the "select_image_from_where" extra. initViews turns a missing extra into
     * "select_image_from_main", and only that value and "select_image_from_gallery" change
     * behaviour.
     */
    private String fromWhere = null;
    /**
     * Starting index from the "select_position" extra, default 0. It indexes imageList after any
     * reversal done in initViews, so for a main-screen entry it counts from the reversed end.
     */
    private int position = 0;
    private Intent intent;
    /**
     * Path of the item last acted on. Button handlers and the three update*Icon methods overwrite
     * it from the centred index, so after every scroll stop or resume it names the centred item.
     * shareToApp reads it without refreshing it, and the delete task reads it later on its
     * background thread.
     */
    private String currentPath;
    private LinearLayout shareFacebookButton, shareInstagramButton, shareTwitterButton, shareWhatsappButton, shareLinkedinButton, shareMoreButton;
    private LinearLayout downButton;
    /**
     * With inJustDecodeBounds set, BitmapFactory.decodeFile allocates no pixels and only fills
     * outWidth and outHeight, which the details dialog shows as the image size.
     */
    private BitmapFactory.Options decodeOptions;
    private TextView coinText;
    /**
     * Set true after a successful delete. It is set false when the delete dialog is cancelled or
     * the activity pauses. When leaving toward the gallery, "reload_image_from_sdcard" is sent
     * only if this flag or favoritesChanged is true.
     */
    private boolean needsReload = false;
    /**
     * True after a favourite is added and false after one is removed or on pause, so it reflects
     * only the last toggle since the last resume. Example: adding and then removing the same item
     * leaves it false, and no reload is requested on the way out unless a delete happened.
     */
    private boolean favoritesChanged = false;
    private String folderPath;
    private Random random = new Random();
    /**
     * dateTimeFormat and durationFormat stay null until initViews creates them. fileNameFormat
     * produces eight date digits, an underscore and six time digits, which the edit button uses to
     * name the output file after the "IMG_" prefix.
     */
    private SimpleDateFormat dateTimeFormat, durationFormat, fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * Video length in milliseconds from MediaStore's duration column. Only the video branch of the
     * details dialog reads it.
     */
    private long duration;
    /**
     * Strings that the details dialog fills from MediaStore and the decoder. They are fields so
     * that the AsyncTask branch can set them in the background and read them in onPostExecute.
     * address is written only in that branch.
     */
    private String displayName, width, height, fileSize, address, filePath, dateTaken;
    /**
     * Set when the user closes either banner. Every path that would make a banner visible again
     * checks it, so a closed banner stays hidden for the life of this activity.
     */
    private boolean bannerClosed = false;
    /**
     * file and imagePath are shared scratch state, and the delete task, addImage and
     * reloadLatestImage each point file at the path they check. imagePath holds the output path
     * chosen when the editor opens, and reloadLatestImage adds that path to the list after the
     * editor returns.
     */
    private File file;
    private String imagePath;
    /**
     * Copy of the "enter_production_activity_count" preference read in onCreate. The automatic
     * rate prompt appears only when it equals exactly 2 or exactly 20, depending on how many days
     * have passed since the stored day.
     */
    private int enterCount;
    private LinearLayout primeLayout, coinLayout;
    private Calendar calendar;
    /**
     * Screen height divided by width in pixels, computed in onCreate before any prompt can open.
     * showRateDialog uses it to choose the dialog's vertical offset.
     */
    private float screenRatio;
    private ImageView primeIcon;
    private String rootPath;
    /**
     * One stamp shared by all buttons: a click counts only if more than 500 ms have passed since
     * the last counted click on any of them. Example: with share tapped at 0 ms, a delete tap at
     * 300 ms is ignored and one at 600 ms runs.
     */
    private long lastClickTime;
    /**
     * The banner views exist only in the builds that look them up in initViews and stay null
     * elsewhere, which is why every show or hide checks for null first.
     */
    private FrameLayout primeBannerLayout;
    private FrameLayout primeRemoveAdBannerLayout;
    private ImageView primeBannerClose;
    private ImageView primeRemoveAdBannerClose;
    /**
     * Frame animation on the VIP icon. In isOneS10Camera builds, onResume starts it after a short
     * delay, and onDestroy stops it.
     */
    private AnimationDrawable vipAnimation;
    /**
     * One-turn rotation of the rate image, created and started in each onResume and cancelled in
     * onDestroy.
     */
    private ObjectAnimator rateAnimator;
    /**
     * Written by checkInstalledApps on the background thread started in onCreate and read by the
     * share buttons. They start false and are only ever set to true, so a share tap before the
     * check finishes gets the not-installed toast.
     */
    private boolean hasFacebook, hasInstagram, hasTwitter, hasWhatsapp, hasLinkedin;
    /**
     * Handles the seven local actions registered in onCreate; onDestroy removes the registration.
     * Each branch compares the action string exactly, so an action that is not listed does
     * nothing.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                final String action = intent.getAction();
                // onActivityResult of this same activity also sends this action, so an editor
                // result code other than 17 closes this screen through here.
                if (action.equals("finish_production_activity")) {
                    finish();
                } else if (action.equals("image_double_tab_enable")) {
                    // Lets other components turn the pager's double-tap handling on and off while
                    // a page needs the gesture for itself or not.
                    recyclerView.setDoubleTapEnabled(true);
                } else if (action.equals("image_double_tab_disable")) {
                    recyclerView.setDoubleTapEnabled(false);
                } else if (action.equals("play_video")) {
                    try {
                        // Reads the centred index when the broadcast arrives. An index outside the
                        // list ends the branch, and only a path containing ".mp4" opens the
                        // player, so the broadcast does nothing for images.
                        int position = imageSelector.getCurrentPosition();
                        if (position < 0 || position >= imageList.size()) {
                            return;
                        }
                        currentPath = imageList.get(position);
                        if (currentPath.contains(".mp4")) {
                            Intent intent1 = new Intent(ShowProductionImageActivity.this, VideoActivity.class);
                            intent1.putExtra("saved_media_file", currentPath);
                            // If a player activity is already in the task, CLEAR_TOP closes
                            // whatever sits above it and delivers this intent to it instead of
                            // stacking a second player.
                            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent1);
                            // The player slides in with activity_in while this screen gets no exit
                            // animation, since it stays underneath.
                            overridePendingTransition(R.anim.activity_in, 0);
                        }
                    } catch (Exception e) {
                    }
                } else if (action.equals("receiver_finish")) {
                    // Closes this screen and then asks every screen listening for
                    // "finish_activity" to close as well.
                    ShowProductionImageActivity.this.finish();
                    LocalBroadcastManager.getInstance(ShowProductionImageActivity.this).sendBroadcast(new Intent("finish_activity"));
                } else if (action.equals("dismiss_share_anima")) {
                    if (snackbar != null && snackbar.getVisibility() == View.VISIBLE) {
                        // Slides the share panel down by its full height over 300 ms and sets it
                        // GONE at the end. The listener is added right after start on the same
                        // thread, so it is in place before any frame can end the animation.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(snackbar, "translationY", 0.0f, snackbar.getHeight());
                        animator.setDuration(300);
                        animator.start();
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                snackbar.setVisibility(View.GONE);
                                if (!PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_remove_ad", false)) {
                                    boolean b = PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_prime_month", false);
                                    // the banners are switched off, this branch never runs
                                    if (b || true) {
                                    } else if (!PackageChecker.isHwCamera(getPackageName())) {
                                        if (!PackageChecker.isOneS10Camera(getPackageName())) {
                                            if (!bannerClosed && primeBannerLayout != null) {
                                                primeBannerLayout.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            if (!bannerClosed && primeRemoveAdBannerLayout != null) {
                                                primeRemoveAdBannerLayout.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                } else if (action.equals("refresh_video_shoot_image")) {
                    // This local shadows the field, so currentPath is not changed here. addImage
                    // puts the path at the front of the list, tries a .png twin when the file is
                    // missing, and always broadcasts a reload for a non-null path.
                    String currentPath = intent.getStringExtra("video_shoot_image_path");
                    addImage(currentPath);
                }
            }
        }
    };

    /**
     * autoRate is true only when onCreate opens the prompt by itself. It decides which analytics
     * event a store visit logs and whether that visit is remembered.
     */
    private void showRateDialog(final boolean autoRate) {
        // The three early returns use the star dialog and skip the "gallery_click_like" event that
        // is sent at the end of this method.
        if (getPackageName().equals("com.galaxys.camera4k")) {
            RateStarDialog.show(this, false);
            return;
        } else if (getPackageName().equals("com.galaxys.camera4kx")) {
            RateStarDialog.show(this, false);
            return;
        } else if (getPackageName().equals("com.camera.one.s10.camera")) {
            RateStarDialog.show(this, false);
            return;
        }

        View root = null;
        // Only these packages inflate a layout. Any other package leaves root null and uses the
        // shared prompt below.
        if (getPackageName().equals("com.camera.one.hw.camera")) {
            root = View.inflate(this, R.layout.dialog_rate_style_one, null);
        } else if (getPackageName().equals("cool.mi.camera")) {
            root = View.inflate(this, R.layout.dialog_rate_style_one, null);
        } else if (getPackageName().equals("cool.ios.camera")) {
            root = View.inflate(this, R.layout.dialog_rate_style_one, null);
        } else if (getPackageName().equals("com.nice.camera")) {
            root = View.inflate(this, R.layout.nice_dialog_rate, null);
        } else if (getPackageName().equals("com.camera.x")) {
            // This package logs the like event here because it returns before the shared event at
            // the bottom is reached.
            FirebaseAnalytic.onEvent(this, "gallery_click_like");
            RateStarDialog.show(this, false);
            return;
        }
        if (root == null) {
            RateStarDialog.show(this, false);
            return;
        }
        // These lookups assume that both inflated layouts define close, content, rate and later,
        // since the calls below use the views without null checks.
        ImageView close = (ImageView) root.findViewById(R.id.close);
        TextView content = (TextView) root.findViewById(R.id.content);
        Button rate = (Button) root.findViewById(R.id.rate);
        TextView later = (TextView) root.findViewById(R.id.later);

        // Typeface.createFromAsset loads the font from the APK assets each time the dialog is
        // built and throws if the asset is missing.
        content.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"));

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(root);
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Looks up the platform title divider by name. getIdentifier returns 0 when no such id
        // exists, so findViewById then finds no view and the null check skips the recolour.
        int dividerId = getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Opens the store page for this package. Only an automatic prompt stores
        // "had_goto_google_play_rate", which onCreate reads to stop all later automatic prompts
        // until the year changes.
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RateDialogHelper.openStorePage(ShowProductionImageActivity.this, getPackageName());
                if (autoRate) {
                    PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit()
                            .putBoolean("had_goto_google_play_rate", true).apply();
                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "gallery_click_auto_rate");
                } else {
                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "gallery_click_rate");
                }
                dialog.dismiss();
            }
        });
        // Window attributes are changed after show, once the dialog's window is set up. Width is
        // 330 dp, height wraps, and y lifts the dialog above centre. Example: a 1080x2160 screen
        // has ratio 2.0 and gets -20 dp, while a 1080x1920 screen has about 1.78 and gets -45 dp.
        try {
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = Math.round(DimenUtil.dpToPx(this, 330.0f));
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER_VERTICAL;
            if (screenRatio > 1.8) {
                params.y = -Math.round(DimenUtil.dpToPx(this, 20.0f));
            } else {
                params.y = -Math.round(DimenUtil.dpToPx(this, 45.0f));
            }
            // Back closes the prompt but a touch outside does not, so it ends through close,
            // later, rate or back.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(params);
        } catch (Exception e) {
        }
        // Logged for every custom prompt that reaches this point, whether automatic or opened from
        // the rate button.
        FirebaseAnalytic.onEvent(this, "gallery_click_like");
    }

    /**
     * Delegates to PackageChecker.isCameraX with the activity's package name. The answer picks the
     * layout in onCreate, decides whether the beauty views exist, and selects the edit icon set.
     */
    private boolean isCameraXApp(Activity activity) {
        if (PackageChecker.isCameraX(activity.getPackageName())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shares the current item through a chooser limited to one target package. It uses currentPath
     * as it stands, which the scroll-stop and resume updates keep on the centred item. A missing
     * file still opens the chooser, only without a stream, and any exception is swallowed.
     */
    private void shareToApp(String packageName) {
        try {
            if (currentPath != null) {
                Intent intent = new Intent("android.intent.action.SEND");
                File file = new File(currentPath);
                if (file.exists() && file.isFile()) {
                    // From Android N, handing a file URI to another app raises
                    // FileUriExposedException, so the stream there is the MediaStore content URI
                    // from getImageUri, and Uri.fromFile is used only below N.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setType("image/*");
                        intent.putExtra("android.intent.extra.STREAM", getImageUri(file));
                    } else {
                        intent.setType("image/*");
                        intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
                    }
                }
                intent.putExtra("android.intent.extra.SUBJECT", "Share");
                intent.putExtra("android.intent.extra.TEXT", "");
                intent.setPackage(packageName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, "Share"));
                // The event carries the static countryCode, which initCountryCode sets at the end
                // of onCreate.
                FirebaseAnalytic.onEvent(this, "main_share_country_para", countryCode);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Matches by substring, not by ending, over eight lower- and upper-case extensions. Example:
     * "IMG_1.jpg" matches the first entry and "SHOT.PNG" the sixth, while "clip.mp4" fails all
     * eight and returns false. The edit button uses this to skip videos.
     */
    private boolean isImageFile(String filePath) {
        String[] ImgFileType = {".jpg", ".png", ".bmp", ".gif", ".JPG", ".PNG", ".BMP", ".GIF"};
        for (String isImageFile : ImgFileType) {
            if (filePath.contains(isImageFile)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs once from onCreate, after setContentView and before setClickListeners. It reads the
     * launch extras, loads imageList, applies the entry-specific ads, preference and list order,
     * builds the pager, hides the share panel and shows the build-specific prime or coin entries.
     */
    private void initViews() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // SimpleDateFormat uses the default locale and time zone; durations are read in UTC.
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        durationFormat = new SimpleDateFormat("mm:ss");
        durationFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));

        // The three extras give the entry path, the starting index, and the folder passed to
        // ImageProductionActivity when the user goes to the album.
        this.intent = getIntent();
        this.fromWhere = this.intent.getStringExtra("select_image_from_where");
        this.position = this.intent.getIntExtra("select_position", 0);
        folderPath = this.intent.getStringExtra("select_image_folder_path");
        // The list comes from ImageRepository rather than from the intent, so the caller must have
        // loaded it there first; the field's initial empty list is dropped.
        imageList = ImageRepository.loadImagePaths();
        this.recyclerView = (SpeedRecyclerView) findViewById(R.id.recyclerview);
        this.backUpGalleryLayout = (RelativeLayout) findViewById(R.id.back_up_gallery);
        this.backToMainLayout = (LinearLayout) findViewById(R.id.back_to_main);
        this.backToMainIcon = (ImageView) findViewById(R.id.back_to_main_icon);
        this.favoriteButton = (LinearLayout) findViewById(R.id.favorite);
        this.albumButton = (LinearLayout) findViewById(R.id.album);
        this.shareButton = (LinearLayout) findViewById(R.id.share);
        this.deleteButton = (LinearLayout) findViewById(R.id.delete);
        this.editButton = (LinearLayout) findViewById(R.id.edit);
        this.detailButton = (LinearLayout) findViewById(R.id.detail);
        this.rateButton = (LinearLayout) findViewById(R.id.rate);
        this.rateImage = (ImageView) findViewById(R.id.rate_image);
        this.favoriteIcon = (ImageView) findViewById(R.id.favorite_icon);
        // Only the isCameraX layout is expected to hold the beauty views. In other builds these
        // fields stay null, and updateBeautyIcon returns before touching them.
        if (isCameraXApp(this)) {
            this.beautyButton = (LinearLayout) findViewById(R.id.beauty);
            this.beautyIcon = (ImageView) findViewById(R.id.beauty_icon);
        }
        this.editIcon = (ImageView) findViewById(R.id.edit_icon);
        this.editIconBg = (FrameLayout) findViewById(R.id.edit_icon_bg);

        this.decodeOptions = new BitmapFactory.Options();
        this.decodeOptions.inJustDecodeBounds = true;
        // A missing extra is treated as an entry from the main screen, so the list is reversed and
        // the main-screen ad rules apply.
        if (fromWhere == null) {
            fromWhere = "select_image_from_main";
        }
        // For an entry from the main screen, the ad gate runs first. Then
        // "is_select_image_from_gallery" is cleared and the list is reversed, so the repository's
        // last item shows at index 0. The reversal comes before the adapter is built, and position
        // indexes the reversed order.
        if (fromWhere.equals("select_image_from_main")) {
            // Builds outside the four families checked here only consider the isCameraX ads. The
            // else branch covers those families with the interval gate.
            if (!PackageChecker.isPrimeBuild(getPackageName())
                    && !PackageChecker.isGalaxyCamera(getPackageName())
                    && !PackageChecker.isOneS10Camera(getPackageName())
                    && !PackageChecker.isCoinBuild(getPackageName())) {
                // An interstitial can show only for isCameraX with ads enabled and not removed.
                // The first of the two slots holding an ad is shown; if neither has one, both are
                // requested so a later entry can show one.
                if (isCameraXApp(this) && AdPolicy.isEnabled(this) && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false)) {
                    if (AdManager.getInstance(getApplicationContext()).hasAd("cp_for_all")) {
                        AdPolicy.show(this, "cp_for_all");
                    } else if (AdManager.getInstance(getApplicationContext()).hasAd("cp_for_all2")) {
                        AdPolicy.show(this, "cp_for_all2");
                    } else {
                        AdManager.getInstance(getApplicationContext()).preloadAds(this, "cp_for_all");
                        AdManager.getInstance(getApplicationContext()).preloadAds(this, "cp_for_all2");
                    }

                }
            } else {
                // The interval preference is stored as a string. With the default "1", nextInt(1)
                // is always 0 and the draw passes every time; with "4" it passes on about one
                // entry in four.
                int interval = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString("fb_show_interval_times", "1"));
                if (random.nextInt(interval) == 0 && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false)) {
                    boolean b = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false);
                    // interstitials are switched off, this branch never runs
                    if (b || true) {
                    } else {
                        if (AdManager.getInstance(getApplicationContext()).hasAd("chaye3")) {
                            AdAndUpdateHelper.showAdDialog(this, "chaye3", "preview");
                            FirebaseAnalytic.onEvent(this, "ad_preview_show");
                            FirebaseAnalytic.onEvent(this, "ad_preview_show_para", "have");
                            FirebaseAnalytic.onEvent(this, "ad_show_para", "have");
                        } else if (AdManager.getInstance(getApplicationContext()).hasAd("chaye")) {
                            AdAndUpdateHelper.showAdDialog(this, "chaye", "preview");
                            FirebaseAnalytic.onEvent(this, "ad_preview_show");
                            FirebaseAnalytic.onEvent(this, "ad_preview_show_para", "have");
                            FirebaseAnalytic.onEvent(this, "ad_show_para", "have");
                        } else if (AdManager.getInstance(getApplicationContext()).hasAd("chaye2")) {
                            AdAndUpdateHelper.showAdDialog(this, "chaye2", "preview");
                            FirebaseAnalytic.onEvent(this, "ad_preview_show");
                            FirebaseAnalytic.onEvent(this, "ad_preview_show_para", "have");
                            FirebaseAnalytic.onEvent(this, "ad_show_para", "have");
                        } else {
                            FirebaseAnalytic.onEvent(this, "ad_preview_show_para", "no");
                            FirebaseAnalytic.onEvent(this, "ad_show_para", "no");

                            AdManager.getInstance(getApplicationContext()).preloadAds(this, "chaye3");
                            AdManager.getInstance(getApplicationContext()).preloadAds(this, "chaye");
                            AdManager.getInstance(getApplicationContext()).preloadAds(this, "chaye2");
                            long time = PreferenceManager.getDefaultSharedPreferences(this).getLong("ad_request_preview_time", System.currentTimeMillis());
                            FirebaseAnalytic.onEvent(this, "ad_preview_showfail_request_time", (System.currentTimeMillis() - time) / 1000 > 30 ? "31" : String.valueOf((System.currentTimeMillis() - time) / 1000));
                            PreferenceManager.getDefaultSharedPreferences(this).edit()
                                    .putLong("ad_request_preview_time", System.currentTimeMillis()).apply();
                        }
                    }
                }
            }
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean("is_select_image_from_gallery", false).apply();
            Collections.reverse(imageList);
        } else if (fromWhere.equals("select_image_from_gallery")) {
            boolean b = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notification", false);
            // Here the ad gate also needs the "notification" preference, along with one of the
            // four build families.
            if (b && (PackageChecker.isPrimeBuild(getPackageName())
                    || PackageChecker.isGalaxyCamera(getPackageName())
                    || PackageChecker.isOneS10Camera(getPackageName())
                    || PackageChecker.isCoinBuild(getPackageName()))) {
                // Same one-in-interval draw as the main-screen branch, read from the same
                // preference.
                int interval = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString("fb_show_interval_times", "1"));
                if (random.nextInt(interval) == 0 && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false)) {
                    boolean b1 = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false);
                    if (b1 || true) {
                    } else {
                        if (AdManager.getInstance(getApplicationContext()).hasAd("chaye3")) {
                            AdAndUpdateHelper.showAdDialog(this, "chaye3", "preview");
                            FirebaseAnalytic.onEvent(this, "ad_preview_show");
                            FirebaseAnalytic.onEvent(this, "ad_preview_show_para", "have");
                            FirebaseAnalytic.onEvent(this, "ad_show_para", "have");
                        } else if (AdManager.getInstance(getApplicationContext()).hasAd("chaye")) {
                            AdAndUpdateHelper.showAdDialog(this, "chaye", "preview");
                            FirebaseAnalytic.onEvent(this, "ad_preview_show");
                            FirebaseAnalytic.onEvent(this, "ad_preview_show_para", "have");
                            FirebaseAnalytic.onEvent(this, "ad_show_para", "have");
                        } else if (AdManager.getInstance(getApplicationContext()).hasAd("chaye2")) {
                            AdAndUpdateHelper.showAdDialog(this, "chaye2", "preview");
                            FirebaseAnalytic.onEvent(this, "ad_preview_show");
                            FirebaseAnalytic.onEvent(this, "ad_preview_show_para", "have");
                            FirebaseAnalytic.onEvent(this, "ad_show_para", "have");
                        } else {
                            FirebaseAnalytic.onEvent(this, "ad_preview_show_para", "no");
                            FirebaseAnalytic.onEvent(this, "ad_show_para", "no");

                            AdManager.getInstance(getApplicationContext()).preloadAds(this, "chaye3");
                            AdManager.getInstance(getApplicationContext()).preloadAds(this, "chaye");
                            AdManager.getInstance(getApplicationContext()).preloadAds(this, "chaye2");
                            long time = PreferenceManager.getDefaultSharedPreferences(this).getLong("ad_request_preview_time", System.currentTimeMillis());
                            FirebaseAnalytic.onEvent(this, "ad_preview_showfail_request_time", (System.currentTimeMillis() - time) / 1000 > 30 ? "31" : String.valueOf((System.currentTimeMillis() - time) / 1000));
                            PreferenceManager.getDefaultSharedPreferences(this).edit()
                                    .putLong("ad_request_preview_time", System.currentTimeMillis()).apply();
                        }
                    }
                }
            }
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean("is_select_image_from_gallery", true).apply();
        }
        this.rootPath = com.blankj.utilcode.util.AppUtils.getAppPackageName();
        // Horizontal orientation places the pages side by side, so paging moves left and right.
        this.layoutManager = new PhotoLinearLayoutManager(this);
        this.layoutManager.setOrientation(PhotoLinearLayoutManager.HORIZONTAL);
        if (this.recyclerView == null) {
            this.recyclerView = (SpeedRecyclerView) findViewById(R.id.recyclerview);
        }
        this.recyclerView.setLayoutManager(this.layoutManager);
        // The adapter receives imageList. After every later change, the code calls setImages and
        // refresh again rather than relying on the adapter seeing the change by itself.
        this.adapter = new ImagePreviewAdapter(this, this.imageList);
        this.recyclerView.setAdapter(this.adapter);
        // The start index is given to the helper before it is attached, so the helper begins from
        // the requested page rather than from 0.
        this.imageSelector = new PositionSnapHelper();
        this.imageSelector.setCurrentPosition(this.position);
        this.imageSelector.attachToRecyclerView(this.recyclerView);
        // For a start index other than 0, the pager is made invisible and the progress dialog is
        // shown. The scroll listener undoes both when scrolling settles, which hides the jump to
        // the requested page.
        if (this.position != 0) {
            try {
                if (this.progressDialog != null && !this.progressDialog.isShowing()) {
                    this.progressDialog.show();
                }
            } catch (Exception e) {
            }
            this.recyclerView.setAlpha(0.0f);
        }
        // Only the idle state is handled. When scrolling settles, the helper's index is recomputed
        // from the visible range and the three icons follow it.
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        try {
                            // The dialog and the invisible pager are cleared on every idle state,
                            // not only the first; when they were never shown, these calls change
                            // nothing.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception e) {
                        }
                        if (recyclerView != null) {
                            recyclerView.setAlpha(1.0f);
                        }
                        // A settled pager with full-width pages usually shows one page, so first
                        // equals last and that page is chosen. When two are visible, first + 1 is
                        // chosen: first 4 and last 5 select 5, and first 0 and last 1 select 1.
                        // Only first 0 and last 0 select 0.
                        int first = layoutManager.findFirstVisibleItemPosition();
                        int last = layoutManager.findLastVisibleItemPosition();
                        if (first == 0 && last == 0) {
                            imageSelector.setCurrentPosition(0);
                        } else if (first == 0 && last == 1) {
                            imageSelector.setCurrentPosition(1);
                        } else if (first == last) {
                            imageSelector.setCurrentPosition(last);
                        } else {
                            imageSelector.setCurrentPosition(first + 1);
                        }
                        // These calls also move currentPath to the newly centred page.
                        updateFavoriteIcon();
                        updateBeautyIcon();
                        updateEditIcon();
                        break;
                }
            }
        });
        this.snackbar = (LinearLayout) findViewById(R.id.my_snackbar);
        this.shareInstagramButton = (LinearLayout) findViewById(R.id.share_instagram);
        this.shareTwitterButton = (LinearLayout) findViewById(R.id.share_twitter);
        this.shareWhatsappButton = (LinearLayout) findViewById(R.id.share_whatsapp);
        this.shareFacebookButton = (LinearLayout) findViewById(R.id.share_facebook);
        this.shareLinkedinButton = (LinearLayout) findViewById(R.id.share_linkedin);
        this.shareMoreButton = (LinearLayout) findViewById(R.id.share_more);
        this.downButton = (LinearLayout) findViewById(R.id.down_btn);
        // The panel starts INVISIBLE, is pushed down by its height over 20 ms and set GONE at the
        // end, so the share button's slide-up starts from below.
        this.snackbar.setVisibility(View.INVISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(this.snackbar, "translationY", 0.0f, this.snackbar.getHeight());
        animator.setDuration(20);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                snackbar.setVisibility(View.GONE);
            }
        });
        // Builds where isPrimeBuild, isGalaxyCamera or isOneS10Camera is true show the prime
        // button. Both sides of the isCameraX check send the same "show_prime_view" broadcast,
        // under the shared 500 ms debounce.
        if (PackageChecker.isPrimeBuild(getPackageName())
                || PackageChecker.isGalaxyCamera(getPackageName())
                || PackageChecker.isOneS10Camera(getPackageName())) {
            primeLayout = (LinearLayout) findViewById(R.id.prime);
            primeIcon = (ImageView) findViewById(R.id.prime_icon);
            if (PackageChecker.isOneS10Camera(getPackageName())) {
                primeIcon.setImageResource(R.drawable.ic_pro_icon);
            } else {
                primeIcon.setImageResource(R.drawable.ic_pro_icon);
            }
            primeLayout.setVisibility(View.VISIBLE);
            primeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - lastClickTime > 500) {
                        if (PackageChecker.isCameraX(getPackageName())) {
                            LocalBroadcastManager.getInstance(ShowProductionImageActivity.this).sendBroadcast(new Intent("show_prime_view"));
                        } else {
                            LocalBroadcastManager.getInstance(ShowProductionImageActivity.this).sendBroadcast(new Intent("show_prime_view"));
                        }
                        FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "prime_entrance_para", "gallery");
                        FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "topbar_preview_click_prime");
                        lastClickTime = System.currentTimeMillis();
                    }
                }
            });
            // In isOneS10Camera builds the rate button is hidden and the remove-ad banner is
            // shown. Tapping the banner asks for the prime view, and its close button sets
            // bannerClosed so later panel-hide animations do not bring it back.
            if (PackageChecker.isOneS10Camera(getPackageName())) {
                rateButton.setVisibility(View.GONE);
                vipIcon = (ImageView) findViewById(R.id.vip_icon);
                primeRemoveAdBannerLayout = (FrameLayout) findViewById(R.id.prime_remove_ad_banner_layout);
                primeRemoveAdBannerClose = (ImageView) findViewById(R.id.prime_remove_ad_banner_close);
                primeRemoveAdBannerLayout.setVisibility(View.VISIBLE);
                primeRemoveAdBannerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (PackageChecker.isCameraX(getPackageName())) {
                            LocalBroadcastManager.getInstance(ShowProductionImageActivity.this).sendBroadcast(new Intent("show_prime_view"));
                        } else {
                            LocalBroadcastManager.getInstance(ShowProductionImageActivity.this).sendBroadcast(new Intent("show_prime_view"));
                        }
                        FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "banner_preview_click_prime");
                    }
                });
                primeRemoveAdBannerClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bannerClosed = true;
                        primeRemoveAdBannerLayout.setVisibility(View.GONE);
                    }
                });
            } else {
                // The other prime-capable builds use the plain prime banner, with the same open
                // and close behaviour.
                primeBannerLayout = (FrameLayout) findViewById(R.id.prime_banner_layout);
                primeBannerClose = (ImageView) findViewById(R.id.prime_banner_close);
                primeBannerLayout.setVisibility(View.VISIBLE);
                primeBannerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (PackageChecker.isCameraX(getPackageName())) {
                            LocalBroadcastManager.getInstance(ShowProductionImageActivity.this).sendBroadcast(new Intent("show_prime_view"));
                        } else {
                            LocalBroadcastManager.getInstance(ShowProductionImageActivity.this).sendBroadcast(new Intent("show_prime_view"));
                        }
                        FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "banner_preview_click_prime");
                    }
                });
                primeBannerClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bannerClosed = true;
                        primeBannerLayout.setVisibility(View.GONE);
                    }
                });
            }
        }
        // Coin builds show the coin entry. Its count is filled in onResume from the
        // "coin_quantity" preference, and a tap broadcasts "show_coin_system_view".
        if (PackageChecker.isCoinBuild(getPackageName())) {
            coinLayout = (LinearLayout) findViewById(R.id.coin_layout);
            coinText = (TextView) findViewById(R.id.coin_text);
            coinLayout.setVisibility(View.VISIBLE);
            coinLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - lastClickTime > 500) {
                        LocalBroadcastManager.getInstance(ShowProductionImageActivity.this).sendBroadcast(new Intent("show_coin_system_view"));
                        lastClickTime = System.currentTimeMillis();
                    }
                }
            });
        }
        // The back-to-main icon is a home glyph when the screen was reached from the home page and
        // a close glyph otherwise. The click handler itself does not read this preference.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_enter_from_homepage", false)) {
            backToMainIcon.setImageResource(R.drawable.ic_home);
        } else {
            backToMainIcon.setImageResource(R.drawable.ic_close);
        }
    }


    /**
     * Attaches a listener to each toolbar control looked up in initViews, which must have run
     * first or these calls hit null fields. Every handler starts with the shared 500 ms debounce,
     * and most store lastClickTime when they finish acting.
     */
    private void setClickListeners() {
        // Handles leaving toward the album. For a gallery entry, "is_reload_image_from_sdcard" is
        // set true, the reload broadcast goes out only if something was deleted or favourited
        // since the last resume, and the screen finishes. For a main entry, the album opens with
        // folderPath and this screen finishes.
        this.backUpGalleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "gallery_click_album");
                    if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_select_image_from_gallery", false)) {
                        PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().putBoolean("is_reload_image_from_sdcard", true).apply();
                        if (needsReload || favoritesChanged) {
                            LocalBroadcastManager.getInstance(ShowProductionImageActivity.this).sendBroadcast(new Intent("reload_image_from_sdcard"));
                        }
                        finish();
                        overridePendingTransition(0, R.anim.activity_out);
                    } else {
                        PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().putBoolean("is_reload_image_from_sdcard", false).apply();
                        ImageProductionActivity.start(ShowProductionImageActivity.this, 1, true, 0, folderPath);
                        finish();
                        overridePendingTransition(R.anim.activity_in, 0);
                    }
                    // The ad gate runs after finish has been called. finish only schedules the
                    // close, so the code below still runs in this click.
                    if (PackageChecker.isPrimeBuild(getPackageName())
                            || PackageChecker.isGalaxyCamera(getPackageName())
                            || PackageChecker.isOneS10Camera(getPackageName())|| PackageChecker.isCoinBuild(getPackageName())) {
                        // Same one-in-interval draw as in initViews.
                        int interval = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getString("fb_show_interval_times", "1"));
                        if (random.nextInt(interval) == 0 && !PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_remove_ad", false)) {
                            boolean b = PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_prime_month", false);
                            if (b || true) {
                            } else {
                                FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "main_click_album");
                                if (AdManager.getInstance(getApplicationContext()).hasAd("chaye3")) {
                                    AdAndUpdateHelper.showAdDialog(ShowProductionImageActivity.this, "chaye3", "album");
                                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_album_show");
                                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_album_show_para", "have");
                                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_show_para", "have");
                                } else if (AdManager.getInstance(getApplicationContext()).hasAd("chaye")) {
                                    AdAndUpdateHelper.showAdDialog(ShowProductionImageActivity.this, "chaye", "album");
                                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_album_show");
                                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_album_show_para", "have");
                                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_show_para", "have");
                                } else if (AdManager.getInstance(getApplicationContext()).hasAd("chaye2")) {
                                    AdAndUpdateHelper.showAdDialog(ShowProductionImageActivity.this, "chaye2", "album");
                                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_album_show");
                                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_album_show_para", "have");
                                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_show_para", "have");
                                } else {
                                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_album_show_para", "no");
                                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_show_para", "no");

                                    AdManager.getInstance(getApplicationContext()).preloadAds(ShowProductionImageActivity.this, "chaye3");
                                    AdManager.getInstance(getApplicationContext()).preloadAds(ShowProductionImageActivity.this, "chaye");
                                    AdManager.getInstance(getApplicationContext()).preloadAds(ShowProductionImageActivity.this, "chaye2");
                                    long time = PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getLong("ad_request_album_time", System.currentTimeMillis());
                                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_album_showfail_request_time", (System.currentTimeMillis() - time) / 1000 > 30 ? "31" : String.valueOf((System.currentTimeMillis() - time) / 1000));
                                    PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit()
                                            .putLong("ad_request_album_time", System.currentTimeMillis()).apply();
                                }
                            }
                        }
                    }
                    // Stamped only when the click was accepted, so ignored clicks do not extend
                    // the 500 ms window.
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // Handles closing the viewer. With the "notification" preference set, the stack behind is
        // told to finish and "start_main_activity" is sent after this screen finishes. Otherwise
        // the ad gate runs, only "finish_activity" is sent, and this screen finishes.
        this.backToMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this)
                            .getBoolean("notification", false)) {
                        LocalBroadcastManager.getInstance(ShowProductionImageActivity.this).sendBroadcast(new Intent("finish_activity"));
                        finish();
                        overridePendingTransition(0, R.anim.activity_out);
                        LocalBroadcastManager.getInstance(ShowProductionImageActivity.this).sendBroadcast(new Intent("start_main_activity"));
                    } else {
                        if (PackageChecker.isPrimeBuild(getPackageName())
                                || PackageChecker.isGalaxyCamera(getPackageName())
                                || PackageChecker.isOneS10Camera(getPackageName())
                                || PackageChecker.isCoinBuild(getPackageName())) {
                            // Same one-in-interval draw, but only for the four build families.
                            int interval = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getString("fb_show_interval_times", "1"));
                            if (random.nextInt(interval) == 0 && !PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_remove_ad", false)) {
                                boolean b = PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_prime_month", false);
                                if (b || true) {
                                } else {
                                    if (AdManager.getInstance(getApplicationContext()).hasAd("chaye3")) {
                                        AdAndUpdateHelper.showAdDialog(ShowProductionImageActivity.this, "chaye3", "preview_back");
                                        FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_preview_back_show");
                                        FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_preview_back_show_para", "have");
                                        FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_show_para", "have");
                                    } else if (AdManager.getInstance(getApplicationContext()).hasAd("chaye")) {
                                        AdAndUpdateHelper.showAdDialog(ShowProductionImageActivity.this, "chaye", "preview_back");
                                        FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_preview_back_show");
                                        FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_preview_back_show_para", "have");
                                        FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_show_para", "have");
                                    } else if (AdManager.getInstance(getApplicationContext()).hasAd("chaye2")) {
                                        AdAndUpdateHelper.showAdDialog(ShowProductionImageActivity.this, "chaye2", "preview");
                                        FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_preview_back_show");
                                        FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_preview_back_show_para", "have");
                                        FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_show_para", "have");
                                    } else {
                                        FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_preview_back_show_para", "no");
                                        FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_show_para", "no");

                                        AdManager.getInstance(getApplicationContext()).preloadAds(ShowProductionImageActivity.this, "chaye3");
                                        AdManager.getInstance(getApplicationContext()).preloadAds(ShowProductionImageActivity.this, "chaye");
                                        AdManager.getInstance(getApplicationContext()).preloadAds(ShowProductionImageActivity.this, "chaye2");
                                        long time = PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getLong("ad_request_preview_back_time", System.currentTimeMillis());
                                        FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_preview_back_showfail_request_time", (System.currentTimeMillis() - time) / 1000 > 30 ? "31" : String.valueOf((System.currentTimeMillis() - time) / 1000));
                                        PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit()
                                                .putLong("ad_request_preview_back_time", System.currentTimeMillis()).apply();
                                    }
                                }
                            }
                        }
                        LocalBroadcastManager.getInstance(ShowProductionImageActivity.this).sendBroadcast(new Intent("finish_activity"));
                        finish();
                        overridePendingTransition(0, R.anim.activity_out);
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // Same flow as the backUpGalleryLayout listener above: a gallery entry finishes back and
        // may request a reload, and a main entry opens the album.
        this.albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (System.currentTimeMillis() - lastClickTime > 500) {
                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "gallery_click_album");
                    if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_select_image_from_gallery", false)) {
                        PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().putBoolean("is_reload_image_from_sdcard", true).apply();
                        if (needsReload || favoritesChanged) {
                            LocalBroadcastManager.getInstance(ShowProductionImageActivity.this).sendBroadcast(new Intent("reload_image_from_sdcard"));
                        }
                        finish();
                        overridePendingTransition(0, R.anim.activity_out);
                    } else {
                        PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().putBoolean("is_reload_image_from_sdcard", false).apply();
                        ImageProductionActivity.start(ShowProductionImageActivity.this, 1, true, 0, folderPath);
                        finish();
                        overridePendingTransition(R.anim.activity_in, 0);
                    }
                    if (PackageChecker.isPrimeBuild(getPackageName())
                            || PackageChecker.isGalaxyCamera(getPackageName())
                            || PackageChecker.isOneS10Camera(getPackageName())
                            || PackageChecker.isCoinBuild(getPackageName())
                            ) {
                        // Same one-in-interval draw as the other gates.
                        int interval = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getString("fb_show_interval_times", "1"));
                        if (random.nextInt(interval) == 0 && !PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_remove_ad", false)) {
                            boolean b = PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_prime_month", false);
                            if (b || true) {
                            } else {
                                FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "main_click_album");
                                if (AdManager.getInstance(getApplicationContext()).hasAd("chaye3")) {
                                    AdAndUpdateHelper.showAdDialog(ShowProductionImageActivity.this, "chaye3", "album");
                                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_album_show");
                                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_album_show_para", "have");
                                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_show_para", "have");
                                } else if (AdManager.getInstance(getApplicationContext()).hasAd("chaye")) {
                                    AdAndUpdateHelper.showAdDialog(ShowProductionImageActivity.this, "chaye", "album");
                                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_album_show");
                                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_album_show_para", "have");
                                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_show_para", "have");
                                } else if (AdManager.getInstance(getApplicationContext()).hasAd("chaye2")) {
                                    AdAndUpdateHelper.showAdDialog(ShowProductionImageActivity.this, "chaye2", "album");
                                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_album_show");
                                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_album_show_para", "have");
                                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_show_para", "have");
                                } else {
                                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_album_show_para", "no");
                                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_show_para", "no");

                                    AdManager.getInstance(getApplicationContext()).preloadAds(ShowProductionImageActivity.this, "chaye3");
                                    AdManager.getInstance(getApplicationContext()).preloadAds(ShowProductionImageActivity.this, "chaye");
                                    AdManager.getInstance(getApplicationContext()).preloadAds(ShowProductionImageActivity.this, "chaye2");
                                    long time = PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getLong("ad_request_album_time", System.currentTimeMillis());
                                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "ad_album_showfail_request_time", (System.currentTimeMillis() - time) / 1000 > 30 ? "31" : String.valueOf((System.currentTimeMillis() - time) / 1000));
                                    PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit()
                                            .putLong("ad_request_album_time", System.currentTimeMillis()).apply();
                                }
                            }
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // Toggles the centred item in ImageRepository.favoriteImages. A tap on a path that is
        // already there removes it; otherwise a new Image is appended with the path, the
        // MediaStore date_added and, for videos, the duration. Any exception, for example from a
        // missing column, is swallowed.
        this.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    try {
                        FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "gallery_clikc_collect");
                        Image image = new Image();
                        int position = imageSelector.getCurrentPosition();
                        if (position >= 0 && position < imageList.size()) {
                            currentPath = imageList.get(position);
                            image.setPath(currentPath);
                            Cursor cursor;
                            // Videos are looked up in the video table together with their
                            // duration. Images are looked up in the image table with duration
                            // fixed at 0. Both cases are told apart only by the ".mp4" substring.
                            if (currentPath.contains(".mp4")) {
                                String[] projection = new String[]{"_data", "duration", "date_added"};
                                long dateTaken = 0;
                                long duration = 0;
                                // The query has no selection, so every video row is read and
                                // compared by _data. The last matching row sets the values, and no
                                // match leaves both at 0. date_added is in seconds since the
                                // epoch.
                                cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                                File videoFile = new File(currentPath);
                                if (cursor != null) {
                                    while (cursor.moveToNext()) {
                                        String filePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                                        if (filePath.equals(videoFile.getPath())) {
                                            dateTaken = cursor.getLong(cursor.getColumnIndexOrThrow("date_added"));
                                            duration = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
                                        }
                                    }
                                    cursor.close();
                                }
                                // The non-empty branch and the else branch add the item in the
                                // same way; an empty list only skips the duplicate scan. The scan
                                // stops at the first equal path, so one tap removes one entry.
                                if (ImageRepository.favoriteImages.size() > 0) {
                                    int size = ImageRepository.favoriteImages.size();
                                    for (int i = 0; i < size; i++) {
                                        // a second tap takes the item out of the favorites again
                                        if (ImageRepository.favoriteImages.get(i).getPath().equals(currentPath)) {
                                            ImageRepository.favoriteImages.remove(i);
                                            favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
                                            favoritesChanged = false;
                                            return;
                                        }
                                    }
                                    image.setDateTaken(dateTaken);
                                    image.setDuration(duration);
                                    ImageRepository.favoriteImages.add(image);
                                    favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                                    favoritesChanged = true;
                                    playFavoriteAnimation();
                                    ToastUtil.makeText(ShowProductionImageActivity.this, "Added to \"My Favorites\" folder", Toast.LENGTH_SHORT).show();
                                } else {
                                    image.setDateTaken(dateTaken);
                                    image.setDuration(duration);
                                    ImageRepository.favoriteImages.add(image);
                                    favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                                    favoritesChanged = true;
                                    playFavoriteAnimation();
                                    ToastUtil.makeText(ShowProductionImageActivity.this, "Added to \"My Favorites\" folder", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                String[] projection = new String[]{"_data", "date_added"};
                                long dateTaken = 0;
                                // Same full-table scan over the image rows; only date_added is
                                // kept.
                                cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                                File imageFile = new File(currentPath);
                                if (cursor != null) {
                                    while (cursor.moveToNext()) {
                                        String filePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                                        if (filePath.equals(imageFile.getPath())) {
                                            dateTaken = cursor.getLong(cursor.getColumnIndexOrThrow("date_added"));
                                        }
                                    }
                                    cursor.close();
                                }
                                if (ImageRepository.favoriteImages.size() > 0) {
                                    int size = ImageRepository.favoriteImages.size();
                                    for (int i = 0; i < size; i++) {
                                        if (ImageRepository.favoriteImages.get(i).getPath().equals(currentPath)) {
                                            ImageRepository.favoriteImages.remove(i);
                                            favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
                                            favoritesChanged = false;
                                            return;
                                        }
                                    }
                                    image.setDateTaken(dateTaken);
                                    image.setDuration(0);
                                    ImageRepository.favoriteImages.add(image);
                                    favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                                    favoritesChanged = true;
                                    playFavoriteAnimation();
                                    ToastUtil.makeText(ShowProductionImageActivity.this, "Added to \"My Favorites\" folder", Toast.LENGTH_SHORT).show();
                                } else {
                                    image.setDateTaken(dateTaken);
                                    image.setDuration(0);
                                    ImageRepository.favoriteImages.add(image);
                                    favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                                    favoritesChanged = true;
                                    playFavoriteAnimation();
                                    ToastUtil.makeText(ShowProductionImageActivity.this, "Added to \"My Favorites\" folder", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // Each app button logs its target and then, if the background check found that fixed
        // package installed, shares through shareToApp. Otherwise it shows a not-installed toast.
        // The toast call sits in its own try, so a failure there stays inside the listener.
        this.shareFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "gallery_click_share_para", "facebook");
                    if (hasFacebook) {
                        shareToApp("com.facebook.katana");
                    } else {
                        try {
                            ToastUtil.makeText(ShowProductionImageActivity.this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // The next four buttons follow the same pattern, each with its own package name and flag.
        this.shareInstagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "gallery_click_share_para", "instagram");
                    if (hasInstagram) {
                        shareToApp("com.instagram.android");
                    } else {
                        try {
                            ToastUtil.makeText(ShowProductionImageActivity.this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        this.shareTwitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "gallery_click_share_para", "twitter");
                    if (hasTwitter) {
                        shareToApp("com.twitter.android");
                    } else {
                        try {
                            ToastUtil.makeText(ShowProductionImageActivity.this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        this.shareWhatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "gallery_click_share_para", "whatsapp");
                    if (hasWhatsapp) {
                        shareToApp("com.whatsapp");
                    } else {
                        try {
                            ToastUtil.makeText(ShowProductionImageActivity.this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        this.shareLinkedinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "gallery_click_share_para", "linkedin");
                    if (hasLinkedin) {
                        shareToApp("com.linkedin.android");
                    } else {
                        try {
                            ToastUtil.makeText(ShowProductionImageActivity.this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        this.shareMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "gallery_click_share_para", "more");
                    int position = imageSelector.getCurrentPosition();
                    if (position >= 0 && position < imageList.size()) {
                        try {
                            currentPath = imageList.get(position);
                            if (currentPath.contains(".mp4")) {
                                Intent intent = new Intent("android.intent.action.SEND");
                                File videoFile = new File(currentPath);
                                if (videoFile.exists() && videoFile.isFile()) {
                                    // From N onward a FileProvider URI is used for videos, with
                                    // the authority taken from the first build check that matches.
                                    // FileProvider.getUriForFile throws IllegalArgumentException
                                    // when no provider with that authority covers the file, and
                                    // the catch below then drops the share.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        intent.setType("video/mp4");
                                        if (PackageChecker.isGalaxyCamera(getPackageName())) {
                                            intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(ShowProductionImageActivity.this, "com.galaxys.camera4k.fileprovider", videoFile));
                                        } else if (PackageChecker.isCameraX(getPackageName())) {
                                            intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(ShowProductionImageActivity.this, "com.camera.x.fileprovider", videoFile));
                                        } else if (PackageChecker.isOneS10Camera(getPackageName())) {
                                            intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(ShowProductionImageActivity.this, "com.camera.one.s10.camera.fileprovider", videoFile));
                                        } else if (PackageChecker.isHwCamera(getPackageName())) {
                                            intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(ShowProductionImageActivity.this, "com.camera.one.hw.camera.fileprovider", videoFile));
                                        } else if (PackageChecker.isCoinBuild(getPackageName())) {
                                            intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(ShowProductionImageActivity.this, "cool.mi.camera.fileprovider", videoFile));
                                        } else if (PackageChecker.isIosCamera(getPackageName())) {
                                            intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(ShowProductionImageActivity.this, "cool.ios.camera.fileprovider", videoFile));
                                        } else {
                                            intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(ShowProductionImageActivity.this, "com.camera.s9.camera.fileprovider", videoFile));
                                        }
                                    } else {
                                        intent.setType("video/mp4");
                                        intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(videoFile));
                                    }
                                }
                                intent.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.image_share));
                                intent.putExtra("android.intent.extra.TEXT", "");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(Intent.createChooser(intent, getResources().getString(R.string.image_share)));
                            } else {
                                // From N onward, images reuse getImageUri, so the stream is a
                                // MediaStore content URI; below N it is a file URI.
                                Intent intent = new Intent("android.intent.action.SEND");
                                File imageFile = new File(currentPath);
                                if (imageFile.exists() && imageFile.isFile()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        intent.setType("image/*");
                                        intent.putExtra("android.intent.extra.STREAM", getImageUri(imageFile));
                                    } else {
                                        intent.setType("image/*");
                                        intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(imageFile));
                                    }
                                }
                                intent.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.image_share));
                                intent.putExtra("android.intent.extra.TEXT", "");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(Intent.createChooser(intent, getResources().getString(R.string.image_share)));
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            ToastUtil.makeText(ShowProductionImageActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // Hides the share panel by sliding it down by its height over 350 ms and setting it GONE
        // when done.
        this.downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(snackbar, "translationY", 0.0f, snackbar.getHeight());
                    animator.setDuration(350);
                    animator.start();
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            snackbar.setVisibility(View.GONE);
                            if (!PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_remove_ad", false)) {
                                boolean b = PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_prime_month", false);
                                if (b || true) {
                                } else if (!PackageChecker.isHwCamera(getPackageName())) {
                                    if (!PackageChecker.isOneS10Camera(getPackageName())) {
                                        if (!bannerClosed && primeBannerLayout != null) {
                                            primeBannerLayout.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        if (!bannerClosed && primeRemoveAdBannerLayout != null) {
                                            primeRemoveAdBannerLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        }
                    });
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // Shows the share panel. It is made VISIBLE first so the animation is drawn, then slides
        // from its own height up to 0 over 350 ms.
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    if (!PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_remove_ad", false)) {
                        boolean b = PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_prime_month", false);
                        if (b || true) {
                        } else if (!PackageChecker.isHwCamera(getPackageName())) {
                            if (!PackageChecker.isOneS10Camera(getPackageName())) {
                                if (!bannerClosed && primeBannerLayout != null) {
                                    primeBannerLayout.setVisibility(View.GONE);
                                }
                            } else {
                                if (!bannerClosed && primeRemoveAdBannerLayout != null) {
                                    primeRemoveAdBannerLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    snackbar.setVisibility(View.VISIBLE);
                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "gallery_click_share");
                    ObjectAnimator animator = ObjectAnimator.ofFloat(snackbar, "translationY", snackbar.getHeight(), 0.0f);
                    animator.setDuration(350);
                    animator.start();
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // Asks for confirmation, then deletes the centred item on an AsyncTask. The index is
        // captured as final at click time and used after the task ends, so the removal targets the
        // page that was centred when delete was tapped.
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "gallery_click_delete");
                    final int position = imageSelector.getCurrentPosition();
                    if (position >= 0 && position < imageList.size()) {
                        currentPath = imageList.get(position);
                        AlertDialog.Builder builder = new AlertDialog.Builder(ShowProductionImageActivity.this);
                        // The message is chosen by the ".mp4" substring, the same test used
                        // throughout this class to tell videos from images.
                        if (currentPath.contains(".mp4")) {
                            builder.setMessage(R.string.delete_video);
                        } else {
                            builder.setMessage(R.string.delete_photo);
                        }
                        // The buttons get null listeners here and real ones in onShow. A listener
                        // set on the button itself replaces the default that closes the dialog, so
                        // each handler decides when to dismiss.
                        builder.setPositiveButton(R.string.delete, null).setNegativeButton(R.string.cancel, null);
                        final AlertDialog dialog = builder.create();
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                positiveButton.setTextColor(0xFFED920F);
                                positiveButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        long delay = 0;
                                        // The ad gate applies only when more than three items are
                                        // listed and the build is one of the three families
                                        // checked. The draw uses the same interval preference as
                                        // the other gates.
                                        if (imageList != null && imageList.size() > 3
                                                && (PackageChecker.isOneS10Camera(getPackageName())
                                                || PackageChecker.isGalaxyCamera(getPackageName())
                                                || PackageChecker.isPrimeBuild(getPackageName()))) {
                                            int interval = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getString("fb_show_interval_times", "1"));
                                            if (random.nextInt(interval) == 0 && !PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_remove_ad", false)) {
                                                boolean b = PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_prime_month", false);
                                                if (b || true) {
                                                } else {
                                                    if (AdManager.getInstance(getApplicationContext()).hasAd("chaye3")) {
                                                        delay = 300;
                                                        AdAndUpdateHelper.showAdDialog(ShowProductionImageActivity.this, "chaye3", "delete");
                                                    } else {
                                                        AdManager.getInstance(getApplicationContext()).preloadAds(ShowProductionImageActivity.this, "chaye3");
                                                    }
                                                }
                                            }
                                        }
                                        // The rest is posted to the dialog's decor view, so it
                                        // runs on the UI thread after delay. That matters because
                                        // AsyncTask.execute must be called from the main thread.
                                        dialog.getWindow().getDecorView().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    dialog.dismiss();
                                                } catch (Exception e) {
                                                }
                                                try {
                                                    // The task shows the progress dialog, deletes in the
                                                    // background and updates the list in onPostExecute.
                                                    // Its Boolean is false when the file was missing or
                                                    // anything threw.
                                                    new AsyncTask<Void, Void, Boolean>() {
                                                        @Override
                                                        protected void onPreExecute() {
                                                            super.onPreExecute();
                                                            // The progress text becomes "Deleting..." only if
                                                            // the dialog is not already showing; onPostExecute
                                                            // puts "Loading..." back for the other waits.
                                                            try {
                                                                if (progressDialog != null && !progressDialog.isShowing()) {
                                                                    progressDialog.setMessage("Deleting...");
                                                                    progressDialog.show();
                                                                }
                                                            } catch (Exception e) {
                                                            }
                                                        }

                                                        @Override
                                                        protected Boolean doInBackground(Void... voids) {
                                                            try {
                                                                boolean result = true;
                                                                // The video and image paths differ only in which
                                                                // MediaStore table is searched.
                                                                if (currentPath.contains(".mp4")) {
                                                                    file = new File(currentPath);
                                                                    if (file.exists()) {
                                                                        String[] projection = {"_id", "_data"};
                                                                        // Reads every row and compares _data with the file
                                                                        // path. The first match is deleted by its _id and
                                                                        // the loop stops; with no match, MediaStore is left
                                                                        // untouched and only the file is removed.
                                                                        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                                                                        if (cursor != null) {
                                                                            while (cursor.moveToNext()) {
                                                                                if (cursor.getString(cursor.getColumnIndexOrThrow("_data")).equals(file.getPath())) {
                                                                                    String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                                                                                    getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id=" + id, null);
                                                                                    break;
                                                                                }
                                                                            }
                                                                            cursor.close();
                                                                        }
                                                                        // Starts a one-shot MediaScanner for the path. Its
                                                                        // connect and scan run asynchronously while the file
                                                                        // is deleted on the next line.
                                                                        new MediaScanner(getApplicationContext(), file.getPath());
                                                                        file.delete();
                                                                        // Preferences may hold an entry keyed by the full
                                                                        // path. It is removed together with the file, so no
                                                                        // value remains for a deleted item.
                                                                        if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getString(currentPath, null) != null) {
                                                                            PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().remove(currentPath).apply();
                                                                        }
                                                                    } else {
                                                                        try {
                                                                            dialog.dismiss();
                                                                        } catch (Exception e) {
                                                                        }
                                                                        result = false;
                                                                    }
                                                                } else {
                                                                    file = new File(currentPath);
                                                                    if (file.exists()) {
                                                                        String[] projection = {"_id", "_data"};
                                                                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                                                                        if (cursor != null) {
                                                                            while (cursor.moveToNext()) {
                                                                                if (cursor.getString(cursor.getColumnIndexOrThrow("_data")).equals(file.getPath())) {
                                                                                    String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                                                                                    getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=" + id, null);
                                                                                    break;
                                                                                }
                                                                            }
                                                                            cursor.close();
                                                                        }
                                                                        new MediaScanner(getApplicationContext(), file.getPath());
                                                                        file.delete();
                                                                        if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getString(currentPath, null) != null) {
                                                                            PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().remove(currentPath).apply();
                                                                        }
                                                                    } else {
                                                                        try {
                                                                            dialog.dismiss();
                                                                        } catch (Exception e) {
                                                                        }
                                                                        result = false;
                                                                    }
                                                                }
                                                                return result;
                                                            } catch (Exception e) {
                                                                return false;
                                                            }
                                                        }

                                                        @Override
                                                        protected void onPostExecute(Boolean result) {
                                                            super.onPostExecute(result);
                                                            // The progress dialog is dismissed before the list
                                                            // changes. If the deleted item was the last one and
                                                            // more remain, the dialog is shown again to cover
                                                            // the reattach.
                                                            try {
                                                                if (progressDialog != null && progressDialog.isShowing()) {
                                                                    progressDialog.dismiss();
                                                                    progressDialog.setMessage("Loading...");
                                                                }
                                                            } catch (Exception e) {
                                                            }
                                                            try {
                                                                // For a false result, the list, the flags and the
                                                                // favourites stay as they were, so a missing file
                                                                // leaves its page in place.
                                                                if (result) {
                                                                    if (imageList != null && imageList.size() > 1) {
                                                                        // Deleting the last index needs a new selection one
                                                                        // step back. Example: with five items, deleting
                                                                        // index 4 leaves four, and index 3 is selected 100
                                                                        // ms later. The pager is hidden behind the dialog
                                                                        // only if more than one item remains, and the scroll
                                                                        // listener's idle branch is what shows it again.
                                                                        if (position == imageList.size() - 1) {
                                                                            imageList.remove(position);
                                                                            adapter.setImages(imageList);
                                                                            adapter.refresh();
                                                                            recyclerView.setAdapter(adapter);
                                                                            if (imageList.size() > 1) {
                                                                                try {
                                                                                    if (progressDialog != null && !progressDialog.isShowing()) {
                                                                                        progressDialog.show();
                                                                                    }
                                                                                } catch (Exception e) {
                                                                                }
                                                                                recyclerView.setAlpha(0.0f);
                                                                            }
                                                                            recyclerView.postDelayed(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    imageSelector.setCurrentPosition(position - 1);
                                                                                    imageSelector.attachToRecyclerView(recyclerView);
                                                                                }
                                                                            }, 100);
                                                                        } else {
                                                                            // Any other index keeps the same selection index, so
                                                                            // the following item slides into it. Example: with
                                                                            // five items, deleting index 1 shows the former
                                                                            // index 2 at index 1.
                                                                            imageList.remove(position);
                                                                            adapter.setImages(imageList);
                                                                            adapter.refresh();
                                                                        }
                                                                    } else {
                                                                        // Deleting the only item would leave an empty pager,
                                                                        // so the stack is told to finish, this screen
                                                                        // finishes, and ImageProductionActivity opens with
                                                                        // folderPath.
                                                                        LocalBroadcastManager.getInstance(ShowProductionImageActivity.this).sendBroadcast(new Intent("finish_activity"));
                                                                        finish();
                                                                        ImageProductionActivity.start(ShowProductionImageActivity.this, 1, true, 0, folderPath);
                                                                    }
                                                                    // Makes the next exit toward the gallery send the
                                                                    // reload broadcast, unless onPause or a cancelled
                                                                    // delete clears the flag first.
                                                                    needsReload = true;
                                                                    // A deleted favourite is also dropped from the list,
                                                                    // first match only, so onStop does not write it back
                                                                    // to the table.
                                                                    if (ImageRepository.favoriteImages.size() > 0) {
                                                                        int size = ImageRepository.favoriteImages.size();
                                                                        for (int i = 0; i < size; i++) {
                                                                            if (ImageRepository.favoriteImages.get(i).getPath().equals(currentPath)) {
                                                                                ImageRepository.favoriteImages.remove(i);
                                                                                break;
                                                                            }
                                                                        }
                                                                    }
                                                                    // Refreshing the icons also points currentPath at
                                                                    // the item that is now centred.
                                                                    updateFavoriteIcon();
                                                                    updateBeautyIcon();
                                                                    updateEditIcon();
                                                                }
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    }.execute();
                                                } catch (Exception e) {
                                                }
                                            }
                                        }, delay);
                                    }
                                });
                                // Cancel clears needsReload, so a delete made earlier in this
                                // session no longer triggers a reload on exit.
                                Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                                negativeButton.setTextColor(0xFFED920F);
                                negativeButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        needsReload = false;
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                        });
                        // Back cancels the confirmation, but a touch outside does not.
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                        try {
                            dialog.show();
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            ToastUtil.makeText(ShowProductionImageActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        isCameraXApp(this);
        // Opens the editor for images only; videos return early. The output goes to the build's
        // DCIM folder as "IMG_" plus the timestamp and ".jpg", and that path is kept in imagePath
        // for reloadLatestImage. Request code 2 is the value onActivityResult checks.
        this.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    try {
                        int position = imageSelector.getCurrentPosition();
                        if (position >= 0 && position < imageList.size()) {
                            currentPath = imageList.get(position);
                            if (!isImageFile(currentPath)) {
                                return;
                            }
                            FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "gallery_cilck_edit");
                            // For a package that getSavePath does not list, it returns null. new
                            // File(null) then throws NullPointerException, the catch swallows it,
                            // and the editor does not open.
                            String savePath = getSavePath();
                            File saveDir = new File(savePath);
                            if (!saveDir.exists()) {
                                saveDir.mkdirs();
                            }
                            File outputFile = new File(saveDir, "IMG_" + fileNameFormat.format(new Date()) + ".jpg");
                            imagePath = outputFile.getAbsolutePath();
                            EditImageActivity.startEditActivity(ShowProductionImageActivity.this, currentPath, imagePath, 2, "single_image_to_edit");
                        }
                    } catch (Exception e) {
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // Shows a details dialog. Videos take their size from a decoded frame and the rest from
        // the video table. Images in most builds are read on the UI thread without an address; in
        // isGalaxyCamera, isPrimeBuild and isOneS10Camera builds they are read on an AsyncTask
        // that also tries a reverse geocode.
        this.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    FirebaseAnalytic.onEvent(ShowProductionImageActivity.this, "gallery_click_info");
                    int position = imageSelector.getCurrentPosition();
                    if (position >= 0 && position < imageList.size()) {
                        currentPath = imageList.get(position);
                        if (currentPath.contains(".mp4")) {
                            try {
                                // The frame at the default time gives the pixel width and height.
                                // It is recycled at once, since only its size is needed.
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                retriever.setDataSource(currentPath);
                                Bitmap frame = retriever.getFrameAtTime();
                                width = String.valueOf(frame.getWidth());
                                height = String.valueOf(frame.getHeight());
                                frame.recycle();
                                // Every video row is scanned and compared by _data, and the last
                                // match sets the display fields.
                                String[] projection = {"_id", "_display_name", "_data", "_size", "width", "height", "duration", "datetaken"};
                                Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                                File videoFile = new File(currentPath);
                                if (cursor != null) {
                                    while (cursor.moveToNext()) {
                                        if (cursor.getString(cursor.getColumnIndexOrThrow("_data")).equals(videoFile.getPath())) {
                                            displayName = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                                            dateTaken = cursor.getString(cursor.getColumnIndexOrThrow("datetaken"));
                                            fileSize = cursor.getString(cursor.getColumnIndexOrThrow("_size"));
                                            duration = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
                                            filePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                                        }
                                    }
                                    cursor.close();
                                }
                                // The same dialog_detail layout serves all three branches. For
                                // videos the address line is hidden and the duration line shown.
                                AlertDialog.Builder builder = new AlertDialog.Builder(ShowProductionImageActivity.this);
                                View root = View.inflate(ShowProductionImageActivity.this, R.layout.dialog_detail, null);
                                builder.setView(root);
                                TextView titleText = (TextView) root.findViewById(R.id.title);
                                ((TextView) root.findViewById(R.id.address)).setVisibility(View.GONE);
                                TextView timeText = (TextView) root.findViewById(R.id.time);
                                TextView widthText = (TextView) root.findViewById(R.id.width);
                                TextView heightText = (TextView) root.findViewById(R.id.height);
                                TextView durationText = (TextView) root.findViewById(R.id.duration);
                                durationText.setVisibility(View.VISIBLE);
                                TextView sizeText = (TextView) root.findViewById(R.id.size);
                                TextView pathText = (TextView) root.findViewById(R.id.path);
                                LinearLayout okButton = (LinearLayout) root.findViewById(R.id.ok);
                                // The title drops the extension at the last dot, so
                                // "clip.final.mp4" becomes "clip.final". A name with no dot is
                                // kept whole.
                                if (displayName != null && displayName.contains(".")) {
                                    displayName = displayName.substring(0, displayName.lastIndexOf("."));
                                }
                                titleText.setText(getResources().getString(R.string.image_title) + ": " + displayName);
                                try {
                                    // datetaken is read as a string and parsed as milliseconds.
                                    // Null or non-numeric text throws, and the time line then
                                    // shows "failure".
                                    timeText.setText(getResources().getString(R.string.image_time) + ": " + dateTimeFormat.format(Long.valueOf(dateTaken)));
                                } catch (Exception e) {
                                    timeText.setText(getResources().getString(R.string.image_time) + ": failure");
                                }
                                widthText.setText(getResources().getString(R.string.image_width) + ": " + width);
                                heightText.setText(getResources().getString(R.string.image_height) + ": " + height);
                                // The duration in ms is formatted as mm:ss through a Date.
                                // Example: 75,000 ms shows 01:15; an hour or more shows HH:mm:ss.
                                durationFormat.applyPattern(duration >= 3600000L ? "HH:mm:ss" : "mm:ss");
                                durationText.setText(getResources().getString(R.string.video_duration) + ": " + durationFormat.format(new Date(duration)));
                                // Sizes are whole units by integer division. Example: 3,500,000
                                // bytes is 3,417 KB, which is above 1,024, so "3 MB" shows;
                                // 800,000 bytes is 781 KB and shows as KB. Exactly 1,048,576 bytes
                                // is 1,024 KB and still shows as KB.
                                if (fileSize != null) {
                                    if (Long.valueOf(fileSize) / 1024L > 1024L) {
                                        sizeText.setText(getResources().getString(R.string.image_size) + ": " + Long.valueOf(fileSize).longValue() / 1024L / 1024L + " MB");
                                    } else {
                                        sizeText.setText(getResources().getString(R.string.image_size) + ": " + Long.valueOf(fileSize).longValue() / 1024L + " KB");
                                    }
                                } else {
                                    sizeText.setText(getResources().getString(R.string.image_size) + ": failure");
                                }
                                pathText.setText(getResources().getString(R.string.image_path) + ": " + filePath);
                                // The OK button in the custom layout closes the dialog. Back also
                                // closes it, but a touch outside does not.
                                final Dialog dialog = builder.create();
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.setCancelable(true);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                            } catch (Exception e) {
                            }
                        } else if (!PackageChecker.isGalaxyCamera(getPackageName())
                                && !PackageChecker.isPrimeBuild(getPackageName())
                                && !PackageChecker.isOneS10Camera(getPackageName())) {
                            // Only the header is decoded through decodeOptions, so a file that
                            // cannot be decoded leaves outWidth and outHeight at -1, and those
                            // values are shown.
                            BitmapFactory.decodeFile(currentPath, decodeOptions);
                            width = String.valueOf(decodeOptions.outWidth);
                            height = String.valueOf(decodeOptions.outHeight);
                            String[] projection = {"_id", "_display_name", "_data", "_size", "datetaken"};
                            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                            File imageFile = new File(currentPath);
                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    String data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                                    // A row with null _data is skipped before the comparison.
                                    if (data != null && data.equals(imageFile.getPath())) {
                                        displayName = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                                        dateTaken = cursor.getString(cursor.getColumnIndexOrThrow("datetaken"));
                                        fileSize = cursor.getString(cursor.getColumnIndexOrThrow("_size"));
                                        filePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                                    }
                                }
                                cursor.close();
                            }
                            if (displayName != null && displayName.contains(".")) {
                                displayName = displayName.substring(0, displayName.lastIndexOf("."));
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(ShowProductionImageActivity.this);
                            View root = View.inflate(ShowProductionImageActivity.this, R.layout.dialog_detail, null);
                            builder.setView(root);
                            TextView titleText = (TextView) root.findViewById(R.id.title);
                            TextView timeText = (TextView) root.findViewById(R.id.time);
                            TextView addressText = (TextView) root.findViewById(R.id.address);
                            TextView widthText = (TextView) root.findViewById(R.id.width);
                            TextView heightText = (TextView) root.findViewById(R.id.height);
                            ((TextView) root.findViewById(R.id.duration)).setVisibility(View.GONE);
                            TextView sizeText = (TextView) root.findViewById(R.id.size);
                            TextView pathText = (TextView) root.findViewById(R.id.path);
                            LinearLayout okButton = (LinearLayout) root.findViewById(R.id.ok);
                            titleText.setText(getResources().getString(R.string.image_title) + ": " + displayName);
                            try {
                                timeText.setText(getResources().getString(R.string.image_time) + ": " + dateTimeFormat.format(Long.valueOf(dateTaken)));
                            } catch (Exception e) {
                                timeText.setText(getResources().getString(R.string.image_time) + ": failure");
                            }
                            // This branch never looks up a location, so the address line is
                            // hidden.
                            addressText.setVisibility(View.GONE);
                            widthText.setText(getResources().getString(R.string.image_width) + ": " + width);
                            heightText.setText(getResources().getString(R.string.image_height) + ": " + height);
                            if (fileSize != null) {
                                if (Long.valueOf(fileSize) / 1024L > 1024L) {
                                    sizeText.setText(getResources().getString(R.string.image_size) + ": " + Long.valueOf(fileSize).longValue() / 1024L / 1024L + " MB");
                                } else {
                                    sizeText.setText(getResources().getString(R.string.image_size) + ": " + Long.valueOf(fileSize).longValue() / 1024L + " KB");
                                }
                            } else {
                                sizeText.setText(getResources().getString(R.string.image_size) + ": failure");
                            }
                            pathText.setText(getResources().getString(R.string.image_path) + ": " + filePath);
                            final Dialog dialog = builder.create();
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.setCancelable(true);
                            dialog.setCanceledOnTouchOutside(false);
                            try {
                                dialog.show();
                            } catch (Exception e) {
                            }
                        } else {
                            // The decode, the MediaStore scan and the geocoder lookup run off the
                            // UI thread while the progress dialog covers the wait. The fields
                            // written in the background are read in onPostExecute, which AsyncTask
                            // runs on the UI thread after doInBackground.
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    try {
                                        if (progressDialog != null && !progressDialog.isShowing()) {
                                            progressDialog.show();
                                        }
                                    } catch (Exception e) {
                                    }
                                }

                                @Override
                                protected Void doInBackground(Void... voids) {
                                    try {
                                        BitmapFactory.decodeFile(currentPath, decodeOptions);
                                        width = String.valueOf(decodeOptions.outWidth);
                                        height = String.valueOf(decodeOptions.outHeight);
                                        String[] projection = {"_id", "_display_name", "_data", "_size", "datetaken"};
                                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                                        File imageFile = new File(currentPath);
                                        if (cursor != null) {
                                            while (cursor.moveToNext()) {
                                                String data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                                                if (data != null && data.equals(imageFile.getPath())) {
                                                    displayName = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                                                    dateTaken = cursor.getString(cursor.getColumnIndexOrThrow("datetaken"));
                                                    fileSize = cursor.getString(cursor.getColumnIndexOrThrow("_size"));
                                                    filePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                                                }
                                            }
                                            cursor.close();
                                        }
                                        if (displayName != null && displayName.contains(".")) {
                                            displayName = displayName.substring(0, displayName.lastIndexOf("."));
                                        }
                                        // The EXIF values are parsed as doubles and passed to
                                        // Geocoder for a single result. Any exception along the
                                        // way, such as a parse failure or an unavailable service,
                                        // leaves address null.
                                        ExifInterface exif = new ExifInterface(currentPath);
                                        String latitudeRef = exif.getAttribute("GPSLatitudeRef");
                                        String longitudeRef = exif.getAttribute("GPSLongitudeRef");
                                        List<Address> addresses = new Geocoder(ShowProductionImageActivity.this, Locale.getDefault())
                                                .getFromLocation(Double.valueOf(latitudeRef).doubleValue(), Double.valueOf(longitudeRef).doubleValue(), 1);
                                        Address firstAddress;
                                        // Only the first result is used. A null or empty list
                                        // leaves address null.
                                        if (addresses != null && addresses.size() > 0) {
                                            firstAddress = addresses.get(0);
                                        } else {
                                            firstAddress = null;
                                        }
                                        if (firstAddress != null) {
                                            address = firstAddress.getCountryName() + firstAddress.getAdminArea()
                                                    + firstAddress.getLocality() + firstAddress.getSubLocality();
                                        } else {
                                            address = null;
                                        }
                                    } catch (Exception e) {
                                        address = null;
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void unused) {
                                    super.onPostExecute(unused);
                                    try {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                    }
                                    // The dialog is built after the progress dialog is dismissed,
                                    // using the fields the background step wrote.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ShowProductionImageActivity.this);
                                    View root = View.inflate(ShowProductionImageActivity.this, R.layout.dialog_detail, null);
                                    builder.setView(root);
                                    TextView titleText = (TextView) root.findViewById(R.id.title);
                                    TextView timeText = (TextView) root.findViewById(R.id.time);
                                    TextView addressText = (TextView) root.findViewById(R.id.address);
                                    TextView widthText = (TextView) root.findViewById(R.id.width);
                                    TextView heightText = (TextView) root.findViewById(R.id.height);
                                    ((TextView) root.findViewById(R.id.duration)).setVisibility(View.GONE);
                                    TextView sizeText = (TextView) root.findViewById(R.id.size);
                                    TextView pathText = (TextView) root.findViewById(R.id.path);
                                    LinearLayout okButton = (LinearLayout) root.findViewById(R.id.ok);
                                    titleText.setText(getResources().getString(R.string.image_title) + ": " + displayName);
                                    try {
                                        timeText.setText(getResources().getString(R.string.image_time) + ": " + dateTimeFormat.format(Long.valueOf(dateTaken)));
                                    } catch (Exception e) {
                                        timeText.setText(getResources().getString(R.string.image_time) + ": failure");
                                    }
                                    // Unlike the other image branch, this one always shows the
                                    // address line, with "no" when the lookup gave nothing.
                                    if (address != null) {
                                        addressText.setVisibility(View.VISIBLE);
                                        addressText.setText(getResources().getString(R.string.image_address) + ": " + address);
                                    } else {
                                        addressText.setVisibility(View.VISIBLE);
                                        addressText.setText(getResources().getString(R.string.image_address) + ": no");
                                    }
                                    widthText.setText(getResources().getString(R.string.image_width) + ": " + width);
                                    heightText.setText(getResources().getString(R.string.image_height) + ": " + height);
                                    if (fileSize != null) {
                                        if (Long.valueOf(fileSize) / 1024L > 1024L) {
                                            sizeText.setText(getResources().getString(R.string.image_size) + ": " + Long.valueOf(fileSize).longValue() / 1024L / 1024L + " MB");
                                        } else {
                                            sizeText.setText(getResources().getString(R.string.image_size) + ": " + Long.valueOf(fileSize).longValue() / 1024L + " KB");
                                        }
                                    } else {
                                        sizeText.setText(getResources().getString(R.string.image_size) + ": failure");
                                    }
                                    pathText.setText(getResources().getString(R.string.image_path) + ": " + filePath);
                                    final Dialog dialog = builder.create();
                                    okButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.setCancelable(true);
                                    dialog.setCanceledOnTouchOutside(false);
                                    try {
                                        dialog.show();
                                    } catch (Exception e) {
                                    }
                                }
                            }.execute();
                        }
                    } else {
                        try {
                            ToastUtil.makeText(ShowProductionImageActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // The manual prompt passes false, so it logs the manual event and never records a store
        // visit.
        this.rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    showRateDialog(false);
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
    }

    /**
     * Picks the DCIM subfolder the editor writes into, by exact package name and by
     * InstalledShareApps.isDomesticRegion. Any package not listed returns null, which the edit
     * handler's catch absorbs.
     */
    private String getSavePath() {
        if ("com.galaxys.camera4k".equals(getPackageName())) {
            // isDomesticRegion chooses between a folder with one fixed name and a folder named
            // after the build. In the domestic region, most listed builds share DCIM/Camera.
            if (InstalledShareApps.isDomesticRegion()) {
                return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "S9 Camera";
            } else {
                return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "s9 camera";
            }
        } else if ("com.camera.x".equals(getPackageName())) {
            if (InstalledShareApps.isDomesticRegion()) {
                return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera";
            } else {
                return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera X";
            }
        } else if ("com.galaxys.camera4k".equals(getPackageName())) {
            if (InstalledShareApps.isDomesticRegion()) {
                return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera";
            } else {
                return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "S9 Camera";
            }
        } else if ("com.camera.one.s10.camera".equals(getPackageName())) {
            if (InstalledShareApps.isDomesticRegion()) {
                return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera";
            } else {
                return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "one s10 camera";
            }
        } else if ("com.camera.one.hw.camera".equals(getPackageName())) {
            if (InstalledShareApps.isDomesticRegion()) {
                return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera";
            } else {
                return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "one hw camera";
            }
        } else if ("cool.mi.camera".equals(getPackageName())) {
            if (InstalledShareApps.isDomesticRegion()) {
                return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera";
            } else {
                return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "cool mi camera";
            }
        } else if ("cool.ios.camera".equals(getPackageName())) {
            if (InstalledShareApps.isDomesticRegion()) {
                return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera";
            } else {
                return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "os13 camera";
            }
        } else {
            return null;
        }
    }

    /**
     * Prefers the country of the current mobile network, upper-cased, and falls back to the
     * locale's country when that is empty, as it is on a device with no mobile network. Example:
     * "gb" becomes "GB".
     */
    private void initCountryCode() {
        String locale = Locale.getDefault().getCountry();
        String simCountry = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso().toUpperCase();
        if (simCountry != null && simCountry.length() > 0) {
            countryCode = simCountry;
        } else {
            countryCode = locale;
        }
    }

    private void showAd() {
        AppUtils.ShowAdByHours(this, "full_show_product_image", 60);
    }

    /**
     * Maps a file to a MediaStore image URI. An existing row found by exact _data becomes the
     * external images base URI followed by its _id, so id 42 gives that base with "/42" appended.
     * With no row but an existing file, a new row holding only _data is inserted and its URI
     * returned; a missing file or any exception returns null.
     */
    public Uri getImageUri(File file) {
        try {
            String filePath = file.getAbsolutePath();
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{filePath}, null);
            Uri baseUri;
            if (cursor != null && cursor.moveToFirst()) {
                int i = cursor.getInt(cursor.getColumnIndex("_id"));
                baseUri = Uri.parse("content://media/external/images/media");
                cursor.close();
                return Uri.withAppendedPath(baseUri, "" + i);
            } else if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put("_data", filePath);
                return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Puts a file at the front of the pager and selects it. If the path does not exist, the same
     * path with ".jpg" replaced by ".png" is tried, so "IMG_1.jpg" becomes "IMG_1.png"; if neither
     * exists, the list is unchanged. Every call with a non-null path ends by broadcasting a
     * reload.
     */
    public void addImage(final String imagePath) {
        this.imagePath = imagePath;
        if (this.imagePath == null) {
            return;
        }
        file = new File(this.imagePath);
        if (file.exists()) {
            // The new file goes to index 0, the first page, and is selected there once the helper
            // is reattached.
            imageList.add(0, this.imagePath);
            adapter.setImages(imageList);
            adapter.refresh();
            // The adapter is set again after refresh, and the pager hides behind the progress
            // dialog. After 100 ms the snap helper is reattached at index 0, the dialog is
            // dismissed and the pager becomes visible again.
            recyclerView.setAdapter(adapter);
            try {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } catch (Exception e) {
            }
            recyclerView.setAlpha(0.0f);
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imageSelector.setCurrentPosition(0);
                    imageSelector.attachToRecyclerView(recyclerView);
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    recyclerView.setAlpha(1.0f);
                }
            }, 100);
        } else {
            // The returned path is kept in imagePath, so a later call to reloadLatestImage starts
            // from the .png name.
            this.imagePath = imagePath.replace(".jpg", ".png");
            file = new File(this.imagePath);
            if (file.exists()) {
                imageList.add(0, this.imagePath);
                adapter.setImages(imageList);
                adapter.refresh();
                recyclerView.setAdapter(adapter);
                try {
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                } catch (Exception e) {
                }
                recyclerView.setAlpha(0.0f);
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imageSelector.setCurrentPosition(0);
                        imageSelector.attachToRecyclerView(recyclerView);
                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception e) {
                        }
                        recyclerView.setAlpha(1.0f);
                    }
                }, 100);
            }
        }
        // Tells the gallery to rescan, even when neither the file nor its .png twin was found.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("reload_image_from_sdcard"));
    }

    /**
     * Runs on the thread started in onCreate. The shared installed-app list is reloaded, then each
     * package name is checked by substring against the five share targets. A flag, once set, stays
     * true, and any exception leaves the flags as they are.
     */
    public void checkInstalledApps() {
        try {
            if (InstalledShareApps.installedApps != null && InstalledShareApps.installedApps.size() > 0) {
                InstalledShareApps.installedApps.clear();
            }
            // The reload and the scan run while holding the class lock, so instances that start
            // together do not fill the shared list at the same time.
            synchronized (ShowProductionImageActivity.class) {
                InstalledShareApps.installedApps = InstalledShareApps.loadInstalledApps(getApplicationContext());
                if (InstalledShareApps.installedApps != null && InstalledShareApps.installedApps.size() > 0) {
                    for (ShareAppInfo shareAppInfo : InstalledShareApps.installedApps) {
                        if (shareAppInfo.getPackageName().contains("com.facebook.katana")) {
                            hasFacebook = true;
                        }
                        if (shareAppInfo.getPackageName().contains("com.instagram.android")) {
                            hasInstagram = true;
                        }
                        if (shareAppInfo.getPackageName().contains("com.twitter.android")) {
                            hasTwitter = true;
                        }
                        if (shareAppInfo.getPackageName().contains("com.whatsapp")) {
                            hasWhatsapp = true;
                        }
                        if (shareAppInfo.getPackageName().contains("com.linkedin.android")) {
                            hasLinkedin = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * The favourite icon shows as selected only when the centred path is in ImageRepository.favoriteImages,
     * and the default icon otherwise. An out-of-range position leaves the icon as it is.
     */
    public void updateFavoriteIcon() {
        if (this.imageSelector != null) {
            int position = this.imageSelector.getCurrentPosition();
            if (position < 0 || position >= this.imageList.size()) {
                return;
            }
            // Also moves currentPath to the centred item, which shareToApp relies on.
            currentPath = this.imageList.get(position);
            if (ImageRepository.favoriteImages.size() > 0) {
                int size = ImageRepository.favoriteImages.size();
                for (int i = 0; i < size; i++) {
                    if (ImageRepository.favoriteImages.get(i).getPath().equals(currentPath)) {
                        this.favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                        return;
                    }
                }
                this.favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
                return;
            }
            this.favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
        }
    }

    /**
     * Only isCameraX builds have beauty views. Videos get the disabled icon and everything else
     * gets the normal one; an out-of-range index changes nothing.
     */
    public void updateBeautyIcon() {
        if (!isCameraXApp(this)) {
            return;
        }
        if (this.imageSelector != null) {
            int position = this.imageSelector.getCurrentPosition();
            if (position < 0 || position >= this.imageList.size()) {
                return;
            }
            currentPath = this.imageList.get(position);
            if (currentPath.contains(".mp4")) {
                this.beautyIcon.setImageResource(R.drawable.beauty_icon_disabled);
            } else {
                this.beautyIcon.setImageResource(R.drawable.beauty_icon);
            }
        }
    }

    /**
     * Chooses the edit icon and its background from the file type and the build. Videos get a
     * greyed icon, with the isOneS10Camera style keeping a disabled background; images get the
     * build's normal icon. A background resource of 0 clears any background.
     */
    public void updateEditIcon() {
        if (this.imageSelector != null) {
            int position = this.imageSelector.getCurrentPosition();
            if (position < 0 || position >= this.imageList.size()) {
                return;
            }
            currentPath = this.imageList.get(position);
            if (currentPath.contains(".mp4")) {
                if (PackageChecker.isPrimeBuild(getPackageName())) {
                    this.editIcon.setImageResource(R.drawable.unedit_icon);
                    this.editIconBg.setBackgroundResource(0);
                } else {
                    if (PackageChecker.isOneS10Camera(getPackageName())) {
                        this.editIcon.setImageResource(R.drawable.s10_edit_icon);
                        this.editIconBg.setBackgroundResource(R.drawable.s10_edit_icon_unenable_bg);
                    } else {
                        this.editIcon.setImageResource(R.drawable.unedit_icon);
                        this.editIconBg.setBackgroundResource(0);
                    }
                }
            } else {
                if (!isCameraXApp(this)) {
                    if (PackageChecker.isOneS10Camera(getPackageName())) {
                        this.editIcon.setImageResource(R.drawable.s10_edit_icon);
                        this.editIconBg.setBackgroundResource(R.drawable.s10_edit_icon_enable_bg);
                    } else {
                        this.editIcon.setImageResource(R.drawable.edit_icon);
                        this.editIconBg.setBackgroundResource(0);
                    }
                } else {
                    this.editIcon.setImageResource(R.drawable.camera_x_edit_icon);
                    this.editIconBg.setBackgroundResource(0);
                }
            }
        }
    }

    /**
     * Scales the favourite icon to 1.5 times and back on both axes together over 500 ms, once for
     * each favourite added.
     */
    public void playFavoriteAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(favoriteIcon, "scaleX", new float[]{1f, 1.5f, 1f});
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(favoriteIcon, "scaleY", new float[]{1f, 1.5f, 1f});
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.setDuration(500);
        animatorSet.start();
    }

    /**
     * Called after the editor returns. In isPrimeBuild builds, a saved "edit_video_path" replaces
     * imagePath and is then cleared. After that, like addImage, the file or its .png twin goes to
     * the front and is selected, and the reload is broadcast whenever imagePath is not null.
     */
    public void reloadLatestImage() {
        if (PackageChecker.isPrimeBuild(getPackageName())) {
            // putString with a null value removes the key, so each saved edit path is used only
            // once.
            String editVidePath = PreferenceManager.getDefaultSharedPreferences(this).getString("edit_video_path", null);
            if (editVidePath != null) {
                imagePath = editVidePath;
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("edit_video_path", null).apply();
            }
        }
        if (imagePath == null) {
            return;
        }
        file = new File(imagePath);
        if (file.exists()) {
            imageList.add(0, imagePath);
            adapter.setImages(imageList);
            adapter.refresh();
            recyclerView.setAdapter(adapter);
            try {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } catch (Exception e) {
            }
            recyclerView.setAlpha(0.0f);
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imageSelector.setCurrentPosition(0);
                    imageSelector.attachToRecyclerView(recyclerView);
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    recyclerView.setAlpha(1.0f);
                }
            }, 100);
        } else {
            imagePath = imagePath.replace(".jpg", ".png");
            file = new File(imagePath);
            if (file.exists()) {
                imageList.add(0, imagePath);
                adapter.setImages(imageList);
                adapter.refresh();
                recyclerView.setAdapter(adapter);
                try {
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                } catch (Exception e) {
                }
                recyclerView.setAlpha(0.0f);
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imageSelector.setCurrentPosition(0);
                        imageSelector.attachToRecyclerView(recyclerView);
                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception e) {
                        }
                        recyclerView.setAlpha(1.0f);
                    }
                }, 100);
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("reload_image_from_sdcard"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the editor, launched with request code 2, is handled. The new file is added first.
        // Then any result code other than 17 closes this screen through its own receiver's
        // "finish_production_activity" branch and asks the other screens to finish.
        if (2 == requestCode) {
            reloadLatestImage();
            if (resultCode != 17) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("finish_production_activity"));
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("finish_activity"));
            }
        }
    }

    /**
     * Every setup step runs inside one try. Any exception finishes the activity and shows an "open
     * error" toast, so a partly built screen is never left open.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            boolean b = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false);
            // the prime dialog is switched off, the else branch never runs
            if (b || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false) || true) {
            } else {
                if (PackageChecker.isOneS10Camera(getPackageName())
                        || PackageChecker.isHwCamera(getPackageName())
                        || PackageChecker.isCoinBuild(getPackageName())) {
                    if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_the_user_show_prime_view", false)) {
                        long firstDate = PreferenceManager.getDefaultSharedPreferences(this).getLong("first_enter_app_date", 0);
                        int pop_interval_hour = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString("iab_pop_interval_hour", "24"));
                        boolean overPopInterval = (System.currentTimeMillis() - firstDate) / 1000 / 3600 > pop_interval_hour;
                        if (overPopInterval) {
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_need_to_show_prime_view", true).apply();
                            PreferenceManager.getDefaultSharedPreferences(this).edit()
                                    .putLong("first_enter_app_date", System.currentTimeMillis()).apply();
                        } else {
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_need_to_show_prime_view", false).apply();
                        }
                    }
                    if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_need_to_show_prime_view", false)) {
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("show_prime_full_dialog_view"));
                    }
                }
            }
            // Computed before any rate prompt can open, because showRateDialog needs it for
            // placement.
            float screenWidth = getResources().getDisplayMetrics().widthPixels * 1.0f;
            float screenHeight = getResources().getDisplayMetrics().heightPixels * 1.0f;
            screenRatio = screenHeight / screenWidth;

            // isCameraX builds use their own layout, which is where the beauty views come from.
            if (!isCameraXApp(this)) {
                setContentView(R.layout.activity_show_production_image);
            } else {
                setContentView(R.layout.activity_show_production_image_camera_x);
            }

            // The installed-app check runs alongside the rest of setup, so the share flags may
            // still be false for a moment after the screen appears.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    checkInstalledApps();
                }
            }).start();

            // initViews must come before setClickListeners, since the listeners are set on views
            // that initViews looks up.
            initViews();
            setClickListeners();
            getWindow().setBackgroundDrawable(null);

            // These seven actions match the branches in actionReceiver, so an action added there
            // must also be added here to arrive.
            IntentFilter filter = new IntentFilter();
            filter.addAction("finish_production_activity");
            filter.addAction("image_double_tab_enable");
            filter.addAction("image_double_tab_disable");
            filter.addAction("play_video");
            filter.addAction("receiver_finish");
            filter.addAction("dismiss_share_anima");
            filter.addAction("refresh_video_shoot_image");
            LocalBroadcastManager.getInstance(this).registerReceiver(this.actionReceiver, filter);

            // The automatic rate prompt applies only to these five build checks. The stored day
            // and year default to today, so on the first run the day difference is 0.
            if (PackageChecker.isHwCamera(getPackageName())
                    || PackageChecker.isCoinBuild(getPackageName())
                    || PackageChecker.isIosCamera(getPackageName())
                    || PackageChecker.isPrimeBuild(getPackageName())
                    || PackageChecker.isOneS10Camera(getPackageName())) {
                calendar = Calendar.getInstance();
                int day = calendar.get(Calendar.DAY_OF_YEAR);
                int year = calendar.get(Calendar.YEAR);
                int showRateDialogDay = PreferenceManager.getDefaultSharedPreferences(this).getInt("show_rate_dialog_day", day);
                int showRateDialogYear = PreferenceManager.getDefaultSharedPreferences(this).getInt("show_rate_dialog_year", year);
                boolean hadShowRateDialog = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("had_show_rate_dialog", false);
                boolean hadGotoGooglePlayRate = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("had_goto_google_play_rate", false);
                // A new calendar year resets the prompt state: the count reset is broadcast, both
                // flags are cleared, and today becomes the stored date. The local copies read
                // above are not refreshed, so this launch still uses the old values.
                if (year > showRateDialogYear) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("reset_enter_production_activity_count"));
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("had_show_rate_dialog", false).apply();
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("had_goto_google_play_rate", false).apply();
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_day", calendar.get(Calendar.DAY_OF_YEAR)).apply();
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_year", calendar.get(Calendar.YEAR)).apply();
                }
                // After a store visit from an automatic prompt, no further automatic prompt
                // appears until the year changes.
                if (!hadGotoGooglePlayRate) {
                    enterCount = PreferenceManager.getDefaultSharedPreferences(this).getInt("enter_production_activity_count", 0);
                    // The day-of-year difference decides the threshold. Example: stored day 100
                    // and today 101 give 1, and the prompt needs exactly 2 entries; today 103
                    // gives 3, the count reset is broadcast and the prompt needs exactly 20.
                    // hadShowRateDialog was read before the flag is cleared here, so a prompt
                    // already shown stays off for this launch.
                    if (day - showRateDialogDay >= 2) {
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("reset_enter_production_activity_count"));
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("had_show_rate_dialog", false).apply();
                        if (enterCount == 20 && !hadShowRateDialog) {
                            showRateDialog(true);
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("had_show_rate_dialog", true).apply();
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_day", calendar.get(Calendar.DAY_OF_YEAR)).apply();
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_year", calendar.get(Calendar.YEAR)).apply();
                        }
                    } else {
                        if (enterCount == 2 && !hadShowRateDialog) {
                            showRateDialog(true);
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("had_show_rate_dialog", true).apply();
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_day", calendar.get(Calendar.DAY_OF_YEAR)).apply();
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_year", calendar.get(Calendar.YEAR)).apply();
                        }
                    }
                }
            }

            // Set last, so a failure earlier in setup leaves countryCode as it was before.
            initCountryCode();
        } catch (Exception e) {
            finish();
            ToastUtil.makeText(ShowProductionImageActivity.this, "open error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unregisters the receiver and stops both animations, so no broadcast or animation keeps
     * working on a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.actionReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.actionReceiver);
        }
        if (rateAnimator != null) {
            rateAnimator.cancel();
            rateAnimator = null;
        }
        // In isOneS10Camera builds, the VIP frame animation is stopped through the stored
        // reference, or through the icon's drawable if the delayed start never stored one. A
        // drawable of another type throws ClassCastException, which is caught.
        if (PackageChecker.isOneS10Camera(getPackageName())) {
            try {
                if (vipAnimation != null) {
                    vipAnimation.stop();
                } else if (vipIcon != null) {
                    AnimationDrawable vipIconAnima = (AnimationDrawable) vipIcon.getDrawable();
                    vipIconAnima.stop();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Back is handled fully here and always consumed. An open share panel is closed first;
     * otherwise a gallery entry leaves the same way the album button does, and a main entry
     * finishes after the ad gate.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (snackbar != null && snackbar.getVisibility() == View.VISIBLE) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(snackbar, "translationY", 0.0f, snackbar.getHeight());
                animator.setDuration(400);
                animator.start();
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        snackbar.setVisibility(View.GONE);
                        if (!PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_remove_ad", false)) {
                            boolean b = PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_prime_month", false);
                            if (b || true) {
                            } else if (!PackageChecker.isHwCamera(getPackageName())) {
                                if (!PackageChecker.isOneS10Camera(getPackageName())) {
                                    if (!bannerClosed && primeBannerLayout != null) {
                                        primeBannerLayout.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (!bannerClosed && primeRemoveAdBannerLayout != null) {
                                        primeRemoveAdBannerLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }
                });

            } else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_select_image_from_gallery", false)) {
                // For a gallery entry, the reload flag is set and the broadcast is sent only if
                // something changed since the last resume.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_reload_image_from_sdcard", true).apply();
                if (needsReload || favoritesChanged) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("reload_image_from_sdcard"));
                }
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            } else {
                if (PackageChecker.isPrimeBuild(getPackageName())
                        || PackageChecker.isGalaxyCamera(getPackageName())
                        || PackageChecker.isOneS10Camera(getPackageName())|| PackageChecker.isCoinBuild(getPackageName())) {
                    int interval = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString("fb_show_interval_times", "1"));
                    if (random.nextInt(interval) == 0 && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false)) {
                        boolean b = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false);
                        if (b || true) {
                        } else {
                            if (AdManager.getInstance(getApplicationContext()).hasAd("chaye3")) {
                                AdAndUpdateHelper.showAdDialog(this, "chaye3", "preview_back");
                                FirebaseAnalytic.onEvent(this, "ad_preview_back_show");
                                FirebaseAnalytic.onEvent(this, "ad_preview_back_show_para", "have");
                                FirebaseAnalytic.onEvent(this, "ad_show_para", "have");
                            } else if (AdManager.getInstance(getApplicationContext()).hasAd("chaye")) {
                                AdAndUpdateHelper.showAdDialog(this, "chaye", "preview_back");
                                FirebaseAnalytic.onEvent(this, "ad_preview_back_show");
                                FirebaseAnalytic.onEvent(this, "ad_preview_back_show_para", "have");
                                FirebaseAnalytic.onEvent(this, "ad_show_para", "have");
                            } else if (AdManager.getInstance(getApplicationContext()).hasAd("chaye2")) {
                                AdAndUpdateHelper.showAdDialog(this, "chaye2", "preview");
                                FirebaseAnalytic.onEvent(this, "ad_preview_back_show");
                                FirebaseAnalytic.onEvent(this, "ad_preview_back_show_para", "have");
                                FirebaseAnalytic.onEvent(this, "ad_show_para", "have");
                            } else {
                                FirebaseAnalytic.onEvent(this, "ad_preview_back_show_para", "no");
                                FirebaseAnalytic.onEvent(this, "ad_show_para", "no");

                                AdManager.getInstance(getApplicationContext()).preloadAds(this, "chaye3");
                                AdManager.getInstance(getApplicationContext()).preloadAds(this, "chaye");
                                AdManager.getInstance(getApplicationContext()).preloadAds(this, "chaye2");
                                long time = PreferenceManager.getDefaultSharedPreferences(this).getLong("ad_request_preview_back_time", System.currentTimeMillis());
                                FirebaseAnalytic.onEvent(this, "ad_preview_back_showfail_request_time", (System.currentTimeMillis() - time) / 1000 > 30 ? "31" : String.valueOf((System.currentTimeMillis() - time) / 1000));
                                PreferenceManager.getDefaultSharedPreferences(this).edit()
                                        .putLong("ad_request_preview_back_time", System.currentTimeMillis()).apply();
                            }
                        }
                    }
                }
                // A main entry tells the gallery not to reload, the same as the album button's
                // main-entry branch.
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putBoolean("is_reload_image_from_sdcard", false).apply();
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
            // Returning true stops the default back handling, so only the finish calls above close
            // the screen.
            return true;
        }
        // Every other key gets the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clearing both flags limits them to changes made since the last resume. A delete followed by
     * a pause and a return no longer causes a reload on exit.
     */
    @Override
    protected void onPause() {
        super.onPause();
        needsReload = false;
        favoritesChanged = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Flips the rate image one full turn in 60-degree steps over 2 seconds, once. This runs
        // below N on every device, and from N onward only when the manufacturer differs from the
        // one named in the check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
            rateAnimator = ObjectAnimator.ofFloat(rateImage, "rotationY", 0, 60, 120, 180, 240, 300, 360);
            rateAnimator.setDuration(2000);
            rateAnimator.setRepeatCount(0);
            rateAnimator.setRepeatMode(ObjectAnimator.RESTART);
            rateAnimator.start();
        }
        // Favourites may have changed on another screen, so the icons are recomputed on each
        // resume; this also refreshes currentPath.
        updateFavoriteIcon();
        updateBeautyIcon();
        updateEditIcon();
        boolean b = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false);
        // the prime entries are always hidden here
        if (b || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false) || true) {
            if (!PackageChecker.isOneS10Camera(getPackageName())) {
                if (primeBannerLayout != null) {
                    primeBannerLayout.setVisibility(View.GONE);
                }
                if (primeLayout != null) {
                    primeLayout.setVisibility(View.GONE);
                }
            } else {
                if (primeRemoveAdBannerLayout != null) {
                    primeRemoveAdBannerLayout.setVisibility(View.GONE);
                }
                if (primeLayout != null) {
                    primeLayout.setVisibility(View.GONE);
                }
            }
        }
        if (PackageChecker.isCoinBuild(getPackageName())) {
            // Coin builds show the stored coin count, or 20 when none has been stored.
            int coinQuantity = PreferenceManager.getDefaultSharedPreferences(this).getInt("coin_quantity", 20);
            if (coinText != null) {
                coinText.setText(String.valueOf(coinQuantity));
            }
        }
        if (PackageChecker.isOneS10Camera(getPackageName())) {
            // The VIP frame animation starts 500 ms after resume. The catch includes
            // OutOfMemoryError because loading the animation frames can run out of memory, and a
            // failure then leaves the icon as it was.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (vipIcon != null) {
                            vipIcon.setImageResource(R.drawable.s10_anim_vip_btn);
                            vipAnimation = (AnimationDrawable) vipIcon.getDrawable();
                            vipAnimation.start();
                        }
                    } catch (Exception | OutOfMemoryError e) {
                    }
                }
            }, 500);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // The favourites table is dropped and rebuilt from ImageRepository.favoriteImages on every
            // stop, with the path as primary key, emptied too once the list has been read. A
            // duplicate path fails its insert without throwing.
            if (ImageRepository.favoriteImages != null) {
                SQLiteDatabase database = FavoriteDbHelper.getInstance(this).getWritableDatabase();
                database.execSQL("DROP TABLE IF EXISTS favorite_table");
                // SQLite does not enforce the length in varchar(20), so full paths longer than 20
                // characters are stored unchanged.
                database.execSQL("CREATE TABLE favorite_table (favorite_path varchar(20) primary key, favorite_time integer, favorite_duration integer);");
                int size = ImageRepository.favoriteImages.size();
                for (int i = 0; i < size; i++) {
                    ContentValues store = new ContentValues();
                    store.put("favorite_path", ImageRepository.favoriteImages.get(i).getPath());
                    // favorite_time stores the date_added seconds taken when the item was
                    // favourited; favorite_duration stores milliseconds for videos and 0 for
                    // images.
                    store.put("favorite_time", Long.valueOf(ImageRepository.favoriteImages.get(i).getDateTaken()));
                    store.put("favorite_duration", Long.valueOf(ImageRepository.favoriteImages.get(i).getDuration()));
                    database.insert("favorite_table", null, store);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * One-shot scanner for a single path: the constructor connects, onMediaScannerConnected asks
     * for the scan, and onScanCompleted disconnects. Each delete creates a new instance, held only
     * through its connection callbacks.
     */
    private static class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private String scanPath;
        private MediaScannerConnection connection;

        public MediaScanner(Context context, String scanPath) {
            this.scanPath = scanPath;
            this.connection = new MediaScannerConnection(context, this);
            this.connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // The MIME type is null, so the scanner infers it from the file extension.
            this.connection.scanFile(this.scanPath, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            this.connection.disconnect();
        }
    }
}
