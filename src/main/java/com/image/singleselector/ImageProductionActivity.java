/*
 * Runs a two-page media gallery. Page 0 is a four-column grid showing one folder's items, and page
 * 1 is a list of the folders found by ImageScanner. Scan results are stored in the folders field.
 * selectFolder pushes one folder into ImageAdapter, and a tap in FolderAdapter switches the pager
 * back to the grid with that folder loaded. When the adapter reports a selection, the toolbar
 * swaps its back button for close, share, delete and favourite actions. Delete runs on a worker
 * thread against MediaStore and the file system, then either relaunches the screen or rescans.
 * State is shared through ImageRepository statics, default SharedPreferences flags and local
 * broadcasts, and favourites are written to SQLite in onStop.
 */
package com.image.singleselector;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.common.helper2.AdAndUpdateHelper;
import com.base.common.util.AdPolicy;
import com.base.common.helper2.InstalledShareApps;
import com.base.common.helper2.PackageChecker;
import com.camera.function.main.util.FirebaseAnalytic;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.image.singleselector.adapter.FolderAdapter;
import com.image.singleselector.adapter.ImageAdapter;
import com.image.singleselector.db.FavoriteDbHelper;
import com.image.singleselector.loader.ImageScanner;
import com.brinelin.imageeditlibrary.editimage.util.DimenUtil;
import com.image.singleselector.entry.ImageRepository;
import com.image.singleselector.entry.Folder;
import com.image.singleselector.entry.Image;
import com.image.singleselector.entry.ImageListHolder;
import com.image.singleselector.view.CustomViewPager;
import com.lhh.apst.library.AdvancedPagerSlidingTabStrip;
import com.garnolia.ad.AdManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * Keeps all gallery state in instance fields. Three booleans work together: inFolderView,
 * pendingFolderOpen and firstFolderPending record whether the grid shows a folder picked from the
 * list and whether the default folder must be loaded again once the user goes back to the list.
 */
public class ImageProductionActivity extends AppCompatActivity {
    private AdvancedPagerSlidingTabStrip tabStrip;
    private CustomViewPager viewPager;
    /**
     * Page order is fixed by initViews: index 0 is the photo grid and index 1 is the folder list.
     * ImagePagerAdapter, the tab icons and every setCurrentItem(0) or setCurrentItem(1) call
     * depend on that order.
     */
    private ArrayList<RecyclerView> pageViews = new ArrayList<>();
    private RelativeLayout backButton;
    private RelativeLayout closeButton;
    private RecyclerView photoRecyclerView;
    private RecyclerView folderRecyclerView;
    private ImageView shareButton;
    private ImageView deleteButton;
    private ImageView favoriteButton;
    private LinearLayout primeLayout;
    private LinearLayout coinLayout;
    private TextView coinText;
    private TextView folderNameText;
    private TextView selectCountText;
    private ProgressDialog progressDialog;
    private GridLayoutManager gridLayoutManager;
    private ImageAdapter photoAdapter;
    private FrameLayout scrollToTopButton;
    /**
     * Set to true once a folder is picked from the list. While it is true, landing on page 0 locks
     * pager swiping, and back returns to the folder list instead of leaving the screen.
     */
    private boolean inFolderView;
    private Folder selectedFolder;
    private ArrayList<Folder> folders;
    private boolean singleSelect;
    private int maxSelectCount;
    /**
     * Set by reloadImages when the remembered folder name is found, and passed to FolderAdapter
     * together with initialFolderIndex. Only onPause clears it, so a match survives further
     * reloads until the screen is paused.
     */
    private boolean hasInitialFolder = false;
    /**
     * When true, the next reloadImages loads folder index 1 again instead of searching for the
     * remembered folder name. The page-change listener sets it after a return to the list; a
     * folder tap and onDestroy clear it.
     */
    private boolean firstFolderPending = false;
    /**
     * Raised by the back button or back key when leaving a folder. The page-change listener
     * consumes it once the pager has settled on the list page.
     */
    private boolean pendingFolderOpen;
    private int initialFolderIndex = 0;
    private String folderPath = null;
    /**
     * One debounce timestamp is shared by every button here. A tap on any button within 500 ms of
     * the last accepted tap on any other button is ignored.
     */
    private long lastClickTime;
    private String packageName;
    /**
     * Result of the check run after a delete: true means something other than full-width rows is
     * left in the current folder, so a rescan is enough and the screen does not need to be
     * relaunched.
     */
    private boolean hasRemainingImages = false;
    private Random random = new Random();
    /**
     * Formats the edited-output file names as year, month and day, an underscore, then hour,
     * minute and second, giving a fixed 15-character stamp between the IMG_ prefix and the .jpg
     * suffix.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * Set when the rationale dialog sends the user to the system app settings. onStart then runs
     * the permission check once more when the user comes back.
     */
    private boolean needStoragePermission;
    /**
     * Local-broadcast receiver registered in onCreate for exactly the five actions listed there
     * and unregistered in onDestroy. Every branch runs on the main thread, so it may touch views
     * directly.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // Either of the two finish actions closes this screen with the exit animation. The
                // delete flow sends one of them to itself before relaunching a fresh instance.
                if (action.equals("finish_activity") || action.equals("receiver_finish")) {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                } else if (action.equals("reload_image_from_sdcard")) {
                    // Triggers a full asynchronous rescan. The grid stays hidden until
                    // show_folder_image arrives.
                    reloadImages();
                } else if (action.equals("show_folder_image")) {
                    // Within this class, only this branch brings the pager and grid back to full
                    // opacity. Folder switches, reloads, deletes and the permission check all fade
                    // them to 0, and they stay invisible until this action is received.
                    if (viewPager != null)
                        viewPager.setAlpha(1);
                    if (photoRecyclerView != null)
                        photoRecyclerView.setAlpha(1f);
                } else if (action.equals("dismiss_progressdialog")) {
                    // Closes the shared progress dialog whether it currently shows the loading
                    // text or the deleting text.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }
    };
    /**
     * A separate generator used only for the sampling on gallery entry in onCreate. The
     * back-navigation sampling uses random instead.
     */
    private Random shuffleRandom = new Random();

    /**
     * Launches a new instance of this screen from the given activity with startActivity. After a
     * delete empties the folder, that flow calls this to rebuild the gallery from scratch.
     */
    public static void start(Activity context, int requestCode, boolean isSingle, int maxSelectCount, String folderPath) {
        Intent starter = new Intent(context, ImageProductionActivity.class);
        starter.putExtra("max_select_count", maxSelectCount);
        starter.putExtra("is_single", isSingle);
        starter.putExtra("folder_path", folderPath);
        context.startActivity(starter);
    }

    /**
     * Loading does nothing when there is no folder, or when the adapter has not been created yet.
     * Normally the adapter exists, because onCreate calls initRecyclerView before any scan can
     * finish.
     */
    private void selectFolder(Folder folder) {
        if (folder == null || photoAdapter == null) return;
        selectedFolder = folder;
        // Jumps to the top before the new data arrives, so a folder never opens at the scroll
        // offset left over from the previous one.
        photoRecyclerView.scrollToPosition(0);
        photoAdapter.loadImages(folder.getImages());
    }

    /**
     * Does a substring test on the path, so case matters and position does not. For example, a.jpg
     * and b.PNG pass, a.Jpg and c.jpeg fail, and x.jpg.mp4 passes because it contains .jpg.
     */
    private boolean isImageFile(String path) {
        for (String ext : new String[]{".jpg", ".png", ".bmp", ".gif", ".JPG", ".PNG", ".BMP", ".GIF"}) {
            if (path.contains(ext)) return true;
        }
        return false;
    }

    /**
     * A grid tap leads to one of three outcomes, chosen by preference flags: return the file as a
     * pick result, open it in the editor, or open it in the full-screen viewer. Every failure is
     * swallowed, so a bad tap simply does nothing.
     */
    private void onImageClicked(int position) {
        try {
            // A position of -1 is the value RecyclerView reports when the item has no adapter
            // position, for example while the item is being removed.
            if (photoAdapter == null || position == -1) return;
            ArrayList<Image> currentImages = photoAdapter.getImages();
            String clickedPath = currentImages.get(position).getPath();
            // Only type 1 items are kept; type 0 entries are the full-width rows from the span
            // lookup. As a result, a grid position and an index into imageOnly differ. For
            // example, with type 0 rows at positions 0 and 5, a tap at grid position 7 maps to
            // imageOnly index 5.
            ArrayList<Image> imageOnly = new ArrayList<>();
            for (Image item : currentImages) {
                if (item.getType() == 1) {
                    imageOnly.add(item);
                }
            }
            ArrayList<String> paths = new ArrayList<>();
            for (Image img : imageOnly) {
                paths.add(img.getPath());
            }
            // Finds the clicked path in the filtered list. The last equal path wins, and a null
            // path anywhere resets pos to 0, so a later match can still override it. With paths a,
            // b, a and a click on a, pos ends at 2.
            int pos = 0;
            int srcSize = imageOnly.size();
            for (int i = 0; i < srcSize; i++) {
                String path = imageOnly.get(i).getPath();
                if (path != null) {
                    if (path.equals(clickedPath)) pos = i;
                } else {
                    pos = 0;
                }
            }
            // Remembers the title of the folder the user is browsing, so reloadImages can find the
            // same folder again after a rescan.
            if (folderNameText != null) {
                String folderName = folderNameText.getText().toString();
                if (!TextUtils.isEmpty(folderName)) {
                    ImageRepository.selectedFolderName = folderName;
                }
            }
            // This is pick mode, which checkPickIntent sets when another app launched this screen
            // with ACTION_PICK or ACTION_GET_CONTENT. The flag is cleared in both outcomes, so the
            // next ordinary launch opens the viewer again.
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("deal_with_third_party_gallery_photo", false)) {
                File file = new File(paths.get(pos));
                Uri videoUri;
                // Starting with Android N, handing a file scheme Uri to another app throws
                // FileUriExposedException, so a MediaStore content Uri is returned on those
                // versions instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    videoUri = getMediaUri(file);
                } else {
                    videoUri = Uri.fromFile(file);
                }
                // If no content Uri could be produced, the screen closes without setting a result,
                // so the caller gets whatever result code the activity already had.
                if (videoUri != null) {
                    Intent resultIntent = new Intent();
                    resultIntent.setData(videoUri);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                    PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putBoolean("deal_with_third_party_gallery_photo", false).apply();
                } else {
                    finish();
                    PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putBoolean("deal_with_third_party_gallery_photo", false).apply();
                }
            } else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("from_homepage_edit", false)) {
                String editPath = paths.get(pos);
                // Items that fail the extension test, such as videos or .jpeg files, are ignored
                // in this mode, and nothing happens.
                if (!isImageFile(editPath)) return;
                // getSaveFolder returns null for packages it does not list. In that case new
                // File(null) throws, the outer catch swallows the error, and the tap is dropped.
                String saveDir = getSaveFolder();
                File dir = new File(saveDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The output path looks like DCIM-subfolder/IMG_ followed by the 15-character
                // stamp and .jpg. The same-second name is produced again only if two edits start
                // within the same second.
                EditImageActivity.startEditActivity(this, editPath, new File(dir, "IMG_" + dateFormat.format(new Date()) + ".jpg").getAbsolutePath(), 2, "single_image_to_edit");
            } else {
                // This is the default mode. The filtered path list is handed to the viewer through
                // the ImageListHolder static, and the viewer gets the index of the tapped item
                // within that list.
                ImageListHolder.setImageList(paths);
                Intent intent = new Intent(this, ShowProductionImageActivity.class);
                intent.putExtra("select_image_from_where", "select_image_from_gallery");
                intent.putExtra("select_position", pos);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, 0);
                // Stores the raw grid position, including full-width rows, rather than pos.
                // onWindowFocusChanged passes this value straight back to scrollToPosition, which
                // needs grid positions.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("select_photo_position", position).apply();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns a new list that keeps the first occurrence of each element in its original order;
     * the input list is not changed. For example, a, b, a, c becomes a, b, c. Equality comes from
     * each element's equals method, and the cost grows with the square of the list size.
     */
    private ArrayList removeDuplicates(ArrayList list) {
        ArrayList newList = new ArrayList<>();
        for (Object element : list) {
            if (!newList.contains(element)) {
                newList.add(element);
            }
        }
        return newList;
    }

    /**
     * Builds both pager pages in code rather than from the layout and wires up the pager, the tab
     * strip and the optional promotion views. It must run before initListeners, which reads the
     * views found here.
     */
    private void initViews() {
        // One dialog is reused for both loading and deleting. The delete flow swaps its text to
        // Deleting... and sets it back to Loading... when it finishes.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        backButton = (RelativeLayout) findViewById(R.id.btn_back);
        closeButton = (RelativeLayout) findViewById(R.id.btn_close);
        photoRecyclerView = new RecyclerView(this);
        photoRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        folderRecyclerView = new RecyclerView(this);
        folderRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The order of these two calls defines page 0 as the grid and page 1 as the folder list.
        pageViews.add(photoRecyclerView);
        pageViews.add(folderRecyclerView);
        folderNameText = (TextView) findViewById(R.id.tv_folder_name);
        scrollToTopButton = (FrameLayout) findViewById(R.id.smooth_to_top);
        shareButton = (ImageView) findViewById(R.id.share_image);
        deleteButton = (ImageView) findViewById(R.id.delete_image);
        favoriteButton = (ImageView) findViewById(R.id.favorite_image);
        selectCountText = (TextView) findViewById(R.id.select_count_text);
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        // The adapter is attached before the tab strip is bound, so the strip can read the page
        // count and the icons from ImagePagerAdapter.
        viewPager.setAdapter(new ImagePagerAdapter());
        tabStrip = (AdvancedPagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setViewPager(viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // A state of 0 means the pager is idle. Once a back-to-list move has settled, the
                // hidden grid is reloaded with folder index 1, and firstFolderPending makes the
                // next reload keep that folder.
                if (state == 0) {
                    if (pendingFolderOpen && folders != null && folders.size() > 0) {
                        if (photoRecyclerView != null)
                            photoRecyclerView.setAlpha(0f);
                        // Index 1 is the same default folder that loadFolders and reloadImages
                        // fall back to.
                        selectFolder(folders.get(1));
                        pendingFolderOpen = false;
                        firstFolderPending = true;
                    }
                    // Saves the current title on every settle. Only non-empty titles are stored,
                    // so an empty text view never overwrites the remembered folder.
                    if (folderNameText != null) {
                        String name = folderNameText.getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            ImageRepository.selectedFolderName = name;
                        }
                    }
                } else {
                    // The scroll-to-top button is hidden while pages move. The tab strip is faded
                    // back in 150 ms later, which undoes the alpha of 0 set by the back handlers
                    // when they bring the tabs back.
                    if (scrollToTopButton != null) {
                        scrollToTopButton.setVisibility(View.GONE);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tabStrip.setAlpha(1f);
                        }
                    }, 150);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Arriving on the grid while a folder is open locks swiping, so the folder list
                // can only be reached through the back button or the back key, which unlock it
                // again.
                if (position == 0 && inFolderView) {
                    viewPager.setIsCanScroll(false);
                }
            }
        });
        // The entry point is shown only for these two package checks. Both branches send the same
        // show_prime_view local broadcast and log an analytics event. onResume sets the layout
        // back to gone.
        if (PackageChecker.isAltPackageX(ImageProductionActivity.this.getPackageName()) || PackageChecker.isMainPackage(ImageProductionActivity.this.getPackageName())) {
            primeLayout = (LinearLayout) findViewById(R.id.prime);
            primeLayout.setVisibility(View.VISIBLE);
            primeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - lastClickTime > 500) {
                        if (PackageChecker.isTargetPackage(getPackageName())) {
                            LocalBroadcastManager.getInstance(ImageProductionActivity.this).sendBroadcast(new Intent("show_prime_view"));
                        } else {
                            LocalBroadcastManager.getInstance(ImageProductionActivity.this).sendBroadcast(new Intent("show_prime_view"));
                        }
                        FirebaseAnalytic.onEvent(ImageProductionActivity.this, "prime_entrance_para", "previewpage");
                        lastClickTime = System.currentTimeMillis();
                    }
                }
            });
        }
        // The coin entry is shown for one package check only. Its count text is filled in by
        // onResume from the coin_quantity preference.
        if (PackageChecker.isPackageZ(this.getPackageName())) {
            coinLayout = (LinearLayout) findViewById(R.id.coin_layout);
            coinText = (TextView) findViewById(R.id.coin_text);
            coinLayout.setVisibility(View.VISIBLE);
            coinLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - lastClickTime > 500) {
                        LocalBroadcastManager.getInstance(ImageProductionActivity.this).sendBroadcast(new Intent("show_coin_system_view"));
                        lastClickTime = System.currentTimeMillis();
                    }
                }
            });
        }
    }

    /**
     * Attaches the toolbar, scroll and action handlers. It runs before initRecyclerView, so the
     * adapter and gridLayoutManager are read only inside callbacks that fire after both exist.
     */
    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button has three modes. Inside a folder it returns to the list. When
                // the screen was opened from a notification it asks the main screen to start and
                // stays open. Otherwise it closes this screen.
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    if (inFolderView) {
                        tabStrip.setVisibility(View.VISIBLE);
                        // The tabs are made visible but transparent. The page-change listener
                        // fades them in 150 ms after the pager starts moving to page 1.
                        tabStrip.setAlpha(0f);
                        viewPager.setCurrentItem(1);
                        inFolderView = false;
                        viewPager.setIsCanScroll(true);
                        folderNameText.setText(getResources().getString(R.string.albums));
                        // Page 1 is now showing again. Setting this flag makes the grid behind it
                        // be reloaded with the default folder once the pager settles.
                        pendingFolderOpen = true;
                    } else if (PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getBoolean("notification", false)) {
                        if (PackageChecker.isAltPackageX(ImageProductionActivity.this.getPackageName()) || PackageChecker.isMainPackage(ImageProductionActivity.this.getPackageName()) || PackageChecker.isPackageX(ImageProductionActivity.this.getPackageName()) || PackageChecker.isPackageZ(ImageProductionActivity.this.getPackageName())) {
                            // fb_show_interval_times must parse as a positive integer. A value of
                            // 3 makes nextInt return 0, 1 or 2, so the branch runs about one time
                            // in three. A value of 0 or a non-numeric string throws inside this
                            // click handler.
                            int time = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getString("fb_show_interval_times", "1"));
                            if (random.nextInt(time) == 0) {
                                if (!PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getBoolean("is_remove_ad", false)) {
                                    boolean curPrimeState = PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getBoolean("is_prime_month", false);
                                    // the album back ad is switched off
                                    if (false) {
                                        FirebaseAnalytic.onEvent(ImageProductionActivity.this, "main_click_album_back");
                                        if (AdManager.getInstance(getApplicationContext()).hasAd("chaye3")) {
                                            AdAndUpdateHelper.showAdDialog(ImageProductionActivity.this, "chaye3", "album_back");
                                            FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_album_back_show");
                                            FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_album_back_show_para", "have");
                                            FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_show_para", "have");
                                        } else if (AdManager.getInstance(getApplicationContext()).hasAd("chaye")) {
                                            AdAndUpdateHelper.showAdDialog(ImageProductionActivity.this, "chaye", "album_back");
                                            FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_album_back_show");
                                            FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_album_back_show_para", "have");
                                            FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_show_para", "have");
                                        } else if (AdManager.getInstance(getApplicationContext()).hasAd("chaye2")) {
                                            AdAndUpdateHelper.showAdDialog(ImageProductionActivity.this, "chaye2", "album_back");
                                            FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_album_back_show");
                                            FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_album_back_show_para", "have");
                                            FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_show_para", "have");
                                        } else {
                                            FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_album_back_show_para", "no");
                                            FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_show_para", "no");
                                            AdManager.getInstance(getApplicationContext()).preloadAds(ImageProductionActivity.this, "chaye3");
                                            AdManager.getInstance(getApplicationContext()).preloadAds(ImageProductionActivity.this, "chaye");
                                            AdManager.getInstance(getApplicationContext()).preloadAds(ImageProductionActivity.this, "chaye2");
                                            long adRequestTime = PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getLong("ad_request_album_back_time", System.currentTimeMillis());
                                            FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_album_back_showfail_request_time", (System.currentTimeMillis() - adRequestTime) / 1000 > 30 ? "31" : String.valueOf((System.currentTimeMillis() - adRequestTime) / 1000));
                                            PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putLong("ad_request_album_back_time", System.currentTimeMillis()).apply();
                                        }
                                    }
                                }
                            }
                        }
                        // The screen is not finished here. Whatever listens for
                        // start_main_activity is asked to bring up the main screen.
                        LocalBroadcastManager.getInstance(ImageProductionActivity.this).sendBroadcast(new Intent("start_main_activity"));
                    } else {
                        if (PackageChecker.isAltPackageX(ImageProductionActivity.this.getPackageName()) || PackageChecker.isMainPackage(ImageProductionActivity.this.getPackageName()) || PackageChecker.isPackageX(ImageProductionActivity.this.getPackageName()) || PackageChecker.isPackageZ(ImageProductionActivity.this.getPackageName())) {
                            // This uses the same one-in-N sampling as the notification branch,
                            // with the same rule that the stored value must be a positive integer.
                            int time = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getString("fb_show_interval_times", "1"));
                            if (random.nextInt(time) == 0) {
                                if (!PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getBoolean("is_remove_ad", false)) {
                                    boolean curPrimeState = PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getBoolean("is_prime_month", false);
                                    // the album back ad is switched off
                                    if (false) {
                                        FirebaseAnalytic.onEvent(ImageProductionActivity.this, "main_click_album_back");
                                        if (AdManager.getInstance(getApplicationContext()).hasAd("chaye3")) {
                                            AdAndUpdateHelper.showAdDialog(ImageProductionActivity.this, "chaye3", "album_back");
                                            FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_album_back_show");
                                            FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_album_back_show_para", "have");
                                            FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_show_para", "have");
                                        } else if (AdManager.getInstance(getApplicationContext()).hasAd("chaye")) {
                                            AdAndUpdateHelper.showAdDialog(ImageProductionActivity.this, "chaye", "album_back");
                                            FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_album_back_show");
                                            FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_album_back_show_para", "have");
                                            FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_show_para", "have");
                                        } else if (AdManager.getInstance(getApplicationContext()).hasAd("chaye2")) {
                                            AdAndUpdateHelper.showAdDialog(ImageProductionActivity.this, "chaye2", "album_back");
                                            FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_album_back_show");
                                            FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_album_back_show_para", "have");
                                            FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_show_para", "have");
                                        } else {
                                            FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_album_back_show_para", "no");
                                            FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_show_para", "no");
                                            AdManager.getInstance(getApplicationContext()).preloadAds(ImageProductionActivity.this, "chaye3");
                                            AdManager.getInstance(getApplicationContext()).preloadAds(ImageProductionActivity.this, "chaye");
                                            AdManager.getInstance(getApplicationContext()).preloadAds(ImageProductionActivity.this, "chaye2");
                                            long adRequestTime = PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getLong("ad_request_album_back_time", System.currentTimeMillis());
                                            FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_album_back_showfail_request_time", (System.currentTimeMillis() - adRequestTime) / 1000 > 30 ? "31" : String.valueOf((System.currentTimeMillis() - adRequestTime) / 1000));
                                            PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putLong("ad_request_album_back_time", System.currentTimeMillis()).apply();
                                        }
                                    }
                                }
                            }
                        }
                        // The broadcast is sent before finishing. Clearing from_homepage_edit
                        // ensures the next visit to the gallery opens the viewer instead of the
                        // editor on a tap.
                        LocalBroadcastManager.getInstance(ImageProductionActivity.this).sendBroadcast(new Intent("finish_production_activity"));
                        finish();
                        overridePendingTransition(0, R.anim.activity_out);
                        PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putBoolean("from_homepage_edit", false).apply();
                    }
                    // The timestamp is refreshed after every accepted back tap, whichever branch
                    // ran.
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // Leaves selection mode without changing any file. The back button and promotion views
        // come back, the three actions and the close button are hidden, and the adapter's
        // highlight and selection state are cleared.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    backButton.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.GONE);
                    shareButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    favoriteButton.setVisibility(View.GONE);
                    photoAdapter.selectionMode = false;
                    photoAdapter.setHighlightedPositions(null);
                    photoAdapter.refreshItems();
                    photoAdapter.clearSelection();
                    showPromoViews();
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // Shows or hides the scroll-to-top button from the grid's scroll state. When scrolling
        // stops, it also rebuilds the highlight list that marks the selected items.
        photoRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Both positions are grid positions and count full-width rows. They are read
                // before the switch, so they reflect where the grid stopped.
                int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        try {
                            // When scrolling stops: at the very top the button hides. If the last
                            // visible position is above 10, the button shows for 3.5 s. Otherwise
                            // it keeps whatever visibility dragging gave it.
                            if (firstVisibleItem == 0) {
                                scrollToTopButton.setVisibility(View.GONE);
                            } else {
                                if (lastVisibleItem > 10) {
                                    scrollToTopButton.setVisibility(View.VISIBLE);
                                    scrollToTopButton.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            scrollToTopButton.setVisibility(View.GONE);
                                        }
                                    }, 3500);
                                }
                            }
                            // Maps each selected path to every grid position holding that path.
                            // For example, if the selected items sit at positions 2 and 7, the
                            // list becomes [2, 7]. A duplicated path adds each of its positions.
                            // The work grows with the number selected times the grid size.
                            ArrayList<Integer> highlightPos = new ArrayList<>();
                            ArrayList<String> totalList = new ArrayList<>();
                            ArrayList<Image> totalImages = photoAdapter.getImages();
                            // An empty or missing item list exits the whole callback, leaving the
                            // previous highlight list in place.
                            if (totalImages == null || totalImages.size() <= 0)
                                return;
                            for (Image img : totalImages) {
                                totalList.add(img.getPath());
                            }
                            int totalSize = totalList.size();
                            ArrayList<Image> images = photoAdapter.getSelectedImages();
                            if (images != null && images.size() > 0) {
                                int selectSize = images.size();
                                for (int i = 0; i < selectSize; i++) {
                                    String selectPath = images.get(i).getPath();
                                    for (int j = 0; j < totalSize; j++) {
                                        String totalPath = totalList.get(j);
                                        if (totalPath.equals(selectPath)) {
                                            highlightPos.add(j);
                                        }
                                    }
                                }
                            }
                            photoAdapter.setHighlightedPositions(highlightPos);
                        } catch (Exception e) {
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        if (firstVisibleItem == 0) {
                            scrollToTopButton.setVisibility(View.GONE);
                        } else {
                            scrollToTopButton.setVisibility(View.VISIBLE);
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        if (firstVisibleItem == 0) {
                            scrollToTopButton.setVisibility(View.GONE);
                        } else {
                            scrollToTopButton.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Despite the name, this is the vertical distance. Any vertical movement shows the
                // button, and the idle branch decides later whether it stays.
                int dxvalue = Math.abs(dy);
                if (dxvalue > 0) {
                    scrollToTopButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // Shares every selected item that still exists as a regular file through the system
        // chooser. Selection mode stays on afterwards, unlike after favouriting or deleting.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (System.currentTimeMillis() - lastClickTime > 500) {
                        ArrayList<Image> path = photoAdapter.getSelectedImages();
                        ArrayList<Uri> imageUris = new ArrayList<>();
                        if (path != null && path.size() > 0) {
                            int size = path.size();
                            for (int i = 0; i < size; i++) {
                                String imgPath = path.get(i).getPath();
                                // A path containing .mp4 anywhere is treated as a video and always
                                // shared as a file Uri. Other paths go through getMediaUri on
                                // Android N and later.
                                if (imgPath.contains(".mp4")) {
                                    File videoFile = new File(imgPath);
                                    if (videoFile.exists() && videoFile.isFile()) {
                                        imageUris.add(Uri.fromFile(videoFile));
                                    }
                                } else {
                                    File imgFile = new File(imgPath);
                                    if (imgFile.exists() && imgFile.isFile()) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            Uri uri = getMediaUri(imgFile);
                                            imageUris.add(uri);
                                        } else {
                                            imageUris.add(Uri.fromFile(imgFile));
                                        }
                                    }
                                }
                            }
                        }
                        // When none of the selected files exist, no chooser opens, but the
                        // debounce timestamp is still updated.
                        if (imageUris.size() > 0) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                intent.setType("image/*");
                                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                                // The grant flags let the receiving app open the content Uris
                                // without holding storage permission itself.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                startActivity(Intent.createChooser(intent, getResources().getString(R.string.image_share)));
                            } catch (Exception e) {
                            }
                        }
                        lastClickTime = System.currentTimeMillis();
                    }
                } catch (Exception e) {
                }
            }
        });
        // Asks for confirmation before deleting the selection. The buttons are given null
        // listeners here and rebound in the show listener, because AlertDialog returns its buttons
        // only after the dialog has been shown.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ImageProductionActivity.this);
                    builder.setMessage(R.string.delete_tips).setPositiveButton(R.string.delete, null).setNegativeButton(R.string.cancel, null);
                    final AlertDialog dialog = builder.create();
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            button.setTextColor(0xffed920f);
                            // Replacing the button's click listener bypasses the dialog's
                            // automatic dismissal, which is why the handler dismisses the dialog
                            // itself first.
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    try {
                                        if (progressDialog != null) {
                                            if (!progressDialog.isShowing()) {
                                                progressDialog.setMessage("Deleting...");
                                                progressDialog.show();
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                    photoAdapter.setLoadComplete(false);
                                    // MediaStore queries and file deletions run on this worker
                                    // thread. All view changes are posted back through
                                    // runOnUiThread once every selected item has been handled.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The selection is read once here and captured. The
                                                // UI callback later uses its size to work out what
                                                // is left in the folder.
                                                final ArrayList<Image> path = photoAdapter.getSelectedImages();
                                                final String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
                                                if (path != null && path.size() > 0) {
                                                    int size = path.size();
                                                    for (int i = 0; i < size; i++) {
                                                        String destPath = path.get(i).getPath();
                                                        // For a video, the whole video table is scanned for
                                                        // a row whose DATA equals the path. That row is
                                                        // deleted by _id, then the file itself is deleted,
                                                        // and the media scanner is asked to rescan the path.
                                                        if (destPath.contains(".mp4")) {
                                                            File fileImg = new File(destPath);
                                                            if (fileImg.exists()) {
                                                                final String[] videoProjection = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA};
                                                                Uri query = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                                                                Cursor cursor = getContentResolver().query(query, videoProjection, null, null, null);
                                                                if (cursor != null) {
                                                                    while (cursor.moveToNext()) {
                                                                        String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                                                        String nextFile = fileImg.getPath();
                                                                        if (data.equals(nextFile)) {
                                                                            String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                                                                            // The _id comes straight from the matching row. The
                                                                            // loop stops after the first match, so at most one
                                                                            // row per file is removed.
                                                                            getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id=" + id, null);
                                                                            break;
                                                                        }
                                                                    }
                                                                    cursor.close();
                                                                }
                                                                fileImg.delete();
                                                                new FileScanner(getApplicationContext(), fileImg.getPath());
                                                                try {
                                                                    // Removes the deleted path from the in-memory
                                                                    // favourites, so the table rewrite in onStop leaves
                                                                    // it out. Failures here are swallowed.
                                                                    if (ImageRepository.favoriteImages.size() > 0) {
                                                                        int totalSize = ImageRepository.favoriteImages.size();
                                                                        for (int j = 0; j < totalSize; j++) {
                                                                            String favoritePath = ImageRepository.favoriteImages.get(j).getPath();
                                                                            if (favoritePath.equals(destPath)) {
                                                                                ImageRepository.favoriteImages.remove(j);
                                                                            }
                                                                        }
                                                                    }
                                                                } catch (Exception e) {
                                                                }
                                                            }
                                                        } else {
                                                            // Images follow the same steps as videos, using the
                                                            // image table. A failure for one image is swallowed,
                                                            // and the loop moves on to the next selected item.
                                                            try {
                                                                File fileImg = new File(destPath);
                                                                if (fileImg.exists()) {
                                                                    Uri query = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                                                    Cursor cursor = getContentResolver().query(query, projection, null, null, null);
                                                                    if (cursor != null) {
                                                                        while (cursor.moveToNext()) {
                                                                            String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                                                            String nextFile = fileImg.getPath();
                                                                            if (data.equals(nextFile)) {
                                                                                String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                                                                                getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=" + id, null);
                                                                                break;
                                                                            }
                                                                        }
                                                                        cursor.close();
                                                                    }
                                                                    fileImg.delete();
                                                                    // If the file is still there after delete() returns,
                                                                    // an analytics event records that the deletion
                                                                    // failed. The remaining cleanup runs anyway.
                                                                    if (fileImg.exists()) {
                                                                        FirebaseAnalytic.onEvent(ImageProductionActivity.this, "main_deletephoto_failed");
                                                                    }
                                                                    new FileScanner(getApplicationContext(), fileImg.getPath());
                                                                    // Any preference stored under the image's full path
                                                                    // as its key is removed together with the file.
                                                                    String pfPath = PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getString(destPath, null);
                                                                    if (pfPath != null) {
                                                                        PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().remove(destPath).apply();
                                                                    }
                                                                    if (ImageRepository.favoriteImages.size() > 0) {
                                                                        int totalSize = ImageRepository.favoriteImages.size();
                                                                        for (int j = 0; j < totalSize; j++) {
                                                                            String favoritePath = ImageRepository.favoriteImages.get(j).getPath();
                                                                            if (favoritePath.equals(destPath)) {
                                                                                ImageRepository.favoriteImages.remove(j);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    }
                                                }
                                                // This runs on the main thread after every deletion
                                                // has been attempted, whether each one succeeded or
                                                // not.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (progressDialog != null) {
                                                            if (progressDialog.isShowing()) {
                                                                progressDialog.dismiss();
                                                                progressDialog.setMessage("Loading...");
                                                            }
                                                        }
                                                        ArrayList<Image> all = photoAdapter.getImages();
                                                        int totalCount = all.size();
                                                        // Counts the type 0 rows, which are the full-width
                                                        // entries that are not media.
                                                        int imageCount = 0;
                                                        if (totalCount > 0) {
                                                            for (int i = 0; i < totalCount; i++) {
                                                                Image next = all.get(i);
                                                                if (next.getType() == 0)
                                                                    imageCount++;
                                                            }
                                                        }
                                                        // This checks whether any media remains after the
                                                        // delete. For example, with 12 entries, 2 of them
                                                        // type 0: deleting 10 gives 2 > 2, false, so the
                                                        // screen is relaunched; deleting 9 gives 3 > 2,
                                                        // true, so it reloads.
                                                        if ((totalCount - path.size()) > imageCount) {
                                                            hasRemainingImages = true;
                                                        } else {
                                                            hasRemainingImages = false;
                                                        }
                                                        if (!hasRemainingImages) {
                                                            hasRemainingImages = false;
                                                            // This instance's own receiver also gets
                                                            // finish_activity and finishes. The fresh instance
                                                            // starts with no remembered folder, because the name
                                                            // is cleared right after.
                                                            LocalBroadcastManager.getInstance(ImageProductionActivity.this).sendBroadcast(new Intent("finish_activity"));
                                                            start(ImageProductionActivity.this, 1, true, 0, folderPath);
                                                            ImageRepository.selectedFolderName = null;
                                                        } else {
                                                            // Something is left, so the grid is hidden until the
                                                            // rescan finishes. Selection mode is dropped, and
                                                            // the title shows the remembered folder, or the
                                                            // albums title when none is remembered.
                                                            if (photoRecyclerView != null) {
                                                                photoRecyclerView.setAlpha(0f);
                                                            }
                                                            backButton.setVisibility(View.VISIBLE);
                                                            closeButton.setVisibility(View.GONE);
                                                            shareButton.setVisibility(View.GONE);
                                                            deleteButton.setVisibility(View.GONE);
                                                            favoriteButton.setVisibility(View.GONE);
                                                            showPromoViews();
                                                            photoAdapter.selectionMode = false;
                                                            photoAdapter.setHighlightedPositions(null);
                                                            photoAdapter.refreshItems();
                                                            if (ImageRepository.selectedFolderName != null) {
                                                                folderNameText.setText(ImageRepository.selectedFolderName);
                                                            } else {
                                                                folderNameText.setText(getResources().getString(R.string.albums));
                                                            }
                                                            hasRemainingImages = false;
                                                            reloadImages();
                                                        }
                                                        // The adapter's selected list is reset in both
                                                        // outcomes, after path.size() has already been used
                                                        // above.
                                                        photoAdapter.resetSelectedImages();
                                                    }
                                                });
                                            } catch (Exception e) {
                                            }
                                        }
                                    }).start();
                                }
                            });
                            Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                            negative.setTextColor(0xffed920f);
                            negative.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                    // The dialog can be dismissed with the back key but not by touching outside
                    // it.
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    // Showing the dialog can throw if the activity window is no longer valid. That
                    // failure is swallowed, and the debounce timestamp is still updated.
                    try {
                        dialog.show();
                    } catch (Exception e) {
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // Appends one new Image per selected path to the shared favourites. Each carries the path,
        // the DATE_ADDED value from MediaStore, which is in seconds, and, for videos, the
        // duration. A whole media table is scanned once per selected item.
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    ArrayList<Image> path = photoAdapter.getSelectedImages();
                    if (path != null && path.size() > 0) {
                        int size = path.size();
                        for (int i = 0; i < size; i++) {
                            Image data = new Image();
                            String imgPath = path.get(i).getPath();
                            data.setPath(imgPath);
                            // As in share and delete, a path containing .mp4 marks a video. A
                            // video with no matching row keeps a time and duration of 0.
                            if (imgPath.contains(".mp4")) {
                                String[] videoProjection = new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_ADDED};
                                Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, null, null, null);
                                long time = 0, duration = 0;
                                File videoFile = new File(imgPath);
                                if (cursor != null) {
                                    // The loop does not stop at the first match, so when several
                                    // rows share the path, the last row read supplies the values.
                                    while (cursor.moveToNext()) {
                                        String data2 = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                        if (data2.equals(videoFile.getPath())) {
                                            time = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
                                            duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                        }
                                    }
                                    cursor.close();
                                }
                                data.setTime(time);
                                data.setDuration(duration);
                                ImageRepository.favoriteImages.add(data);
                            } else {
                                try {
                                    final String[] imageProjection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
                                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection, null, null, null);
                                    long time = 0;
                                    File imgFile = new File(imgPath);
                                    if (cursor != null) {
                                        while (cursor.moveToNext()) {
                                            String data2 = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                            if (data2.equals(imgFile.getPath())) {
                                                time = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
                                            }
                                        }
                                        cursor.close();
                                    }
                                    data.setTime(time);
                                    // Images always get a duration of 0. That value is written to
                                    // favorite_duration in onStop.
                                    data.setDuration(0);
                                    ImageRepository.favoriteImages.add(data);
                                } catch (Exception e) {
                                }
                            }
                        }
                        // After favouriting, selection mode ends and the folder is rescanned, so a
                        // favourites folder built by the scanner can pick up the new entries.
                        backButton.setVisibility(View.VISIBLE);
                        closeButton.setVisibility(View.GONE);
                        shareButton.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.GONE);
                        favoriteButton.setVisibility(View.GONE);
                        showPromoViews();
                        photoAdapter.selectionMode = false;
                        photoAdapter.setHighlightedPositions(null);
                        photoAdapter.refreshItems();
                        photoAdapter.resetSelectedImages();
                        reloadImages();
                        // Duplicates are removed only after the new entries have been added.
                        // Whether a repeat counts as a duplicate depends on how Image defines
                        // equals, and the first copy of each is kept.
                        ImageRepository.favoriteImages = removeDuplicates(ImageRepository.favoriteImages);
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // For lists longer than 10 items, the grid first jumps to position 10 and then animates to
        // 0. For example, from position 500 the animation covers only ten positions instead of
        // five hundred.
        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    if (photoAdapter != null) {
                        ArrayList<Image> images = photoAdapter.getImages();
                        if (images != null) {
                            if (images.size() > 10) {
                                if (photoRecyclerView != null) {
                                    photoRecyclerView.scrollToPosition(10);
                                    photoRecyclerView.smoothScrollToPosition(0);
                                }
                            } else {
                                if (photoRecyclerView != null) {
                                    photoRecyclerView.smoothScrollToPosition(0);
                                }
                            }
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
    }

    /**
     * Builds the four-column grid and its adapter. It must run before any scan callback, because
     * selectFolder ignores calls while photoAdapter is null.
     */
    private void initRecyclerView() {
        gridLayoutManager = new GridLayoutManager(this, 4);
        // Type 0 items take all 4 spans, so each fills a whole row. Every other item takes one
        // cell, so four of them share a row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (photoAdapter.getItemType(position) == 0) {
                    return 4;
                }
                return 1;
            }
        });
        photoRecyclerView.setHasFixedSize(true);
        photoRecyclerView.setLayoutManager(gridLayoutManager);
        // The select limit and single-select flag come from onCreate, which fixes them at 0 and
        // false.
        photoAdapter = new ImageAdapter(this, maxSelectCount, singleSelect);
        photoRecyclerView.setAdapter(photoAdapter);
        // Change animations are turned off, so the item rebinds that happen on selection and
        // highlight updates do not cross-fade.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) photoRecyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        photoAdapter.setOnItemClickListener(new ImageAdapter.ItemClickListener() {
            @Override
            public void onItemClick(Image item, int position) {
                onImageClicked(position);
            }
        });
        // The selection toolbar appears as soon as the count rises above zero. When the count
        // drops back to zero, only the count text changes, and the toolbar stays until close or
        // back is used.
        photoAdapter.setOnItemLongClickListener(new ImageAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(Image image, boolean isSelected, int totalSelected) {
                if (totalSelected > 0) {
                    shareButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                    favoriteButton.setVisibility(View.VISIBLE);
                    selectCountText.setText(totalSelected + " " + getResources().getString(R.string.image_selected));
                    closeButton.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.GONE);
                    hidePromoViews();
                } else {
                    selectCountText.setText("0 " + getResources().getString(R.string.image_selected));
                }
            }
        });
    }

    /**
     * Creates a new FolderAdapter after every scan. An empty result leaves the previous list in
     * place. It passes hasInitialFolder and initialFolderIndex, which reloadImages sets when it
     * finds the remembered folder.
     */
    private void initFolderList() {
        if (folders == null || folders.isEmpty())
            return;
        folderRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        FolderAdapter adapter = new FolderAdapter(this, folders, hasInitialFolder, initialFolderIndex);
        adapter.setOnFolderSelectListener(new FolderAdapter.OnFolderSelectListener() {
            @Override
            public void onFolderSelected(Folder folder) {
                tabStrip.setVisibility(View.GONE);
                viewPager.setAlpha(0f);
                photoRecyclerView.setAlpha(0f);
                inFolderView = true;
                firstFolderPending = false;
                pendingFolderOpen = false;
                photoAdapter.selectionMode = false;
                photoAdapter.setHighlightedPositions(null);
                photoAdapter.clearSelection();
                photoAdapter.refreshItems();
                shareButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                favoriteButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                showPromoViews();
                ImageRepository.selectedFolderName = folder.getName();
                folderNameText.setText(ImageRepository.selectedFolderName);
                // Favourites taps are detected by comparing against the localized folder name, so
                // the analytics event fires only when the names match exactly.
                if (folder.getName().equals(getResources().getString(R.string.my_favorite))) {
                    FirebaseAnalytic.onEvent(ImageProductionActivity.this, "album_click_favourite");
                }
                viewPager.setCurrentItem(0);
                selectFolder(folder);
            }
        });
        folderRecyclerView.setAdapter(adapter);
    }

    /**
     * Hides the grid, then either loads folders at once or asks for storage permission. Before
     * Android M, the permission is granted at install time, so loading starts immediately.
     */
    private void checkStoragePermission() {
        if (photoRecyclerView != null) {
            photoRecyclerView.setAlpha(0f);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,};
                // Request code 17 must match the value checked in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 17);
            } else {
                loadFolders();
            }
        } else {
            loadFolders();
        }
    }

    /**
     * Appears after a denial and cannot be dismissed without choosing an option. Cancel closes the
     * screen. Ok opens the app's system settings and sets needStoragePermission, so onStart checks
     * again on return.
     */
    private void showPermissionRationale() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("Tip")
                .setMessage("Storage read/write permission is required to save photos")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                })
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        openAppSettings();
                        needStoragePermission = true;
                    }
                })
                .show();
    }

    /**
     * Runs the first scan. The result is stored before switching to the main thread, and then
     * folder index 1 and the folder list are shown. An empty or null result leaves the grid hidden
     * and no list built.
     */
    private void loadFolders() {
        ImageScanner.scan(this, new ImageScanner.ScanCallback() {
            @Override
            public void onScanFinished(ArrayList<Folder> result) {
                folders = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (folders == null || folders.isEmpty())
                            return;
                        selectFolder(folders.get(1));
                        initFolderList();
                    }
                });
            }
        });
    }

    /**
     * Rescans and restores what the user was looking at. It loads the default folder when
     * firstFolderPending is set, otherwise the remembered folder name, otherwise index 1. The grid
     * is hidden until show_folder_image arrives.
     */
    private void reloadImages() {
        if (photoRecyclerView != null) {
            photoRecyclerView.setAlpha(0f);
        }
        ImageScanner.scan(this, new ImageScanner.ScanCallback() {
            @Override
            public void onScanFinished(ArrayList<Folder> result) {
                folders = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (folders == null || folders.isEmpty())
                            return;
                        int folderSize = folders.size();
                        // After a return to the list, the default folder is reloaded instead of
                        // the remembered name.
                        if (firstFolderPending) {
                            selectFolder(folders.get(1));
                            initFolderList();
                        } else {
                            // The remembered name is matched only for the seven package names
                            // listed below. If several folders share the name, the last one wins.
                            // For other packages nothing matches, and index 1 is loaded unless
                            // hasInitialFolder is already true from an earlier match.
                            for (int i = 0; i < folderSize; i++) {
                                String folderName = folders.get(i).getName();
                                if (folderName == null)
                                    continue;
                                if (folderName.equals(ImageRepository.selectedFolderName) && packageName.equals("com.galaxys.camera4k")) {
                                    hasInitialFolder = true;
                                    initialFolderIndex = i;
                                    selectFolder(folders.get(i));
                                } else if (folderName.equals(ImageRepository.selectedFolderName) && packageName.equals("com.camera.x")) {
                                    hasInitialFolder = true;
                                    initialFolderIndex = i;
                                    selectFolder(folders.get(i));
                                } else if (folderName.equals(ImageRepository.selectedFolderName) && packageName.equals("com.galaxys.camera4kx")) {
                                    hasInitialFolder = true;
                                    initialFolderIndex = i;
                                    selectFolder(folders.get(i));
                                } else if (folderName.equals(ImageRepository.selectedFolderName) && packageName.equals("com.camera.one.s10.camera")) {
                                    hasInitialFolder = true;
                                    initialFolderIndex = i;
                                    selectFolder(folders.get(i));
                                } else if (folderName.equals(ImageRepository.selectedFolderName) && packageName.equals("com.camera.one.hw.camera")) {
                                    hasInitialFolder = true;
                                    initialFolderIndex = i;
                                    selectFolder(folders.get(i));
                                } else if (folderName.equals(ImageRepository.selectedFolderName) && packageName.equals("cool.mi.camera")) {
                                    hasInitialFolder = true;
                                    initialFolderIndex = i;
                                    selectFolder(folders.get(i));
                                } else if (folderName.equals(ImageRepository.selectedFolderName) && packageName.equals("cool.ios.camera")) {
                                    hasInitialFolder = true;
                                    initialFolderIndex = i;
                                    selectFolder(folders.get(i));
                                }
                            }
                            if (!hasInitialFolder) {
                                selectFolder(folders.get(1));
                            }
                            initFolderList();
                        }
                    }
                });
            }
        });
    }

    private void openAppSettings() {
        // Opens this app's details page in system settings through a package Uri, where the user
        // can grant the storage permission by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + this.getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Records in preferences whether this launch is a pick request from another app.
     * onImageClicked reads the flag, and it persists until a pick finishes or the next launch
     * overwrites it.
     */
    private void checkPickIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && (action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT))) {
                PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putBoolean("deal_with_third_party_gallery_photo", true).apply();
            } else {
                PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putBoolean("deal_with_third_party_gallery_photo", false).apply();
            }
        }
    }

    /**
     * Restores the promotion views hidden during selection. The coin entry comes back only for the
     * one package check that created it; otherwise coinLayout stays null.
     */
    private void showPromoViews() {
        if (!PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getBoolean("is_remove_ad", false)) {
            boolean isPrime = PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getBoolean("is_prime_month", false);
            // the prime entrance is switched off
            if (false && (PackageChecker.isAltPackageX(ImageProductionActivity.this.getPackageName()) || PackageChecker.isMainPackage(ImageProductionActivity.this.getPackageName()))) {
                if (primeLayout != null)
                    primeLayout.setVisibility(View.VISIBLE);
            }
        }
        // This is the same package check that initViews uses to find coinLayout, so the null test
        // covers every other package.
        if (PackageChecker.isPackageZ(ImageProductionActivity.this.getPackageName())) {
            if (coinLayout != null)
                coinLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the promotion views while selection actions occupy the toolbar. It mirrors
     * showPromoViews.
     */
    private void hidePromoViews() {
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false)) {
            boolean isPrime = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false);
            // the prime entrance is switched off
            if (false && (PackageChecker.isAltPackageX(getPackageName()) || PackageChecker.isMainPackage(getPackageName()))) {
                if (primeLayout != null)
                    primeLayout.setVisibility(View.GONE);
            }
        }
        if (PackageChecker.isPackageZ(getPackageName())) {
            if (coinLayout != null) {
                coinLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asks the media scanner to rescan one path. It connects on construction, scans once the
     * connection is up, and disconnects when the scan completes, so each instance handles exactly
     * one file.
     */
    private static class FileScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection mSc;
        private String filePath;

        public FileScanner(Context context, String file) {
            this.filePath = file;
            this.mSc = new MediaScannerConnection(context, this);
            mSc.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // A null MIME type lets the scanner infer the type from the file extension.
            mSc.scanFile(filePath, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            mSc.disconnect();
        }
    }

    /**
     * Picks a DCIM subfolder for edited output based on this app's package name, for seven package
     * names. Most of them switch to a generic folder name when InstalledShareApps.isInstalled() is
     * true. Any other package gets null.
     */
    private String getSaveFolder() {
        if ("com.galaxys.camera4k".equals(getPackageName())) {
            if (InstalledShareApps.isInstalled()) {
                return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "S9 Camera";
            }
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "S9 Camera";
        } else if ("com.camera.x".equals(getPackageName())) {
            if (InstalledShareApps.isInstalled()) {
                return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera";
            }
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera X";
        } else if ("com.galaxys.x".equals(getPackageName())) {
            if (InstalledShareApps.isInstalled()) {
                return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera";
            }
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "S9 Camera";
        } else if ("com.camera.xx".equals(getPackageName())) {
            if (InstalledShareApps.isInstalled()) {
                return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera";
            }
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "one s10 camera";
        } else if ("com.camera.xxx".equals(getPackageName())) {
            if (InstalledShareApps.isInstalled()) {
                return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera";
            }
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "one hw camera";
        } else if ("com.camera.xxxx".equals(getPackageName())) {
            if (InstalledShareApps.isInstalled()) {
                return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera";
            }
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "cool mi camera";
        } else if ("com.camera.xxxxx".equals(getPackageName())) {
            if (InstalledShareApps.isInstalled()) {
                return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera";
            }
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "os13 camera";
        } else {
            return null;
        }
    }

    /**
     * Returns a content Uri for an image file. It first looks up the MediaStore row whose _data
     * equals the absolute path. If none is found and the file exists, it inserts a new row with
     * only DATA set. Otherwise, or on any exception, it returns null.
     */
    public Uri getMediaUri(File imgFile) {
        try {
            Uri imageUri = null;
            String path = imgFile.getAbsolutePath();
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, "_data=? ", new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                imageUri = Uri.withAppendedPath(baseUri, "" + id);
                cursor.close();
                return imageUri;
            }
            if (imgFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                // Inserting a row for an existing file that the store does not yet know makes the
                // file shareable. The Uri returned by insert is passed back directly.
                return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Startup order matters: the views, then the listeners, then the adapter must all exist
        // before the permission check can start a scan whose callback calls selectFolder.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.production_activity_image_select);
        Intent intent = getIntent();
        if (intent != null) {
            // A launch from a notification sets the notification preference. With it set, back
            // asks the main screen to start instead of finishing. onDestroy clears the flag.
            String pushNotify = intent.getStringExtra("notification");
            if (pushNotify != null && pushNotify.equals("notification")) {
                FirebaseAnalytic.onEvent(ImageProductionActivity.this, "main_click_push");
                PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putBoolean("notification", true).apply();
            } else {
                PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putBoolean("notification", false).apply();
            }
        }
        packageName = this.getPackageName();
        // These fixed values reach ImageAdapter in initRecyclerView.
        maxSelectCount = 0;
        singleSelect = false;
        initViews();
        initListeners();
        initRecyclerView();
        checkStoragePermission();
        // Removing the window background avoids drawing it underneath the full-screen layout.
        getWindow().setBackgroundDrawable(null);
        IntentFilter filter = new IntentFilter();
        filter.addAction("finish_activity");
        filter.addAction("reload_image_from_sdcard");
        filter.addAction("show_folder_image");
        filter.addAction("dismiss_progressdialog");
        filter.addAction("receiver_finish");
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, filter);
        // The pick flag is read only when an item is tapped, so it does not matter that it is set
        // after the scan has started.
        checkPickIntent();
        if (PackageChecker.isTargetPackage(this.getPackageName())) {
            if (AdPolicy.isEnabled(this)) {
                boolean isPrime = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false);
                // this ad is switched off
                if (false) {
                    if (AdManager.getInstance(getApplicationContext()).hasAd("cp_for_all")) {
                        AdPolicy.show(this, "cp_for_all");
                    } else if (AdManager.getInstance(getApplicationContext()).hasAd("cp_for_all2")) {
                        AdPolicy.show(this, "cp_for_all2");
                    } else {
                        AdManager.getInstance(getApplicationContext()).preloadAds(this, "cp_for_all");
                        AdManager.getInstance(getApplicationContext()).preloadAds(this, "cp_for_all2");
                    }
                }
            }
        }
        if (PackageChecker.isMainPackage(this.getPackageName()) || PackageChecker.isPackageX(getPackageName())) {
            // is_need_to_show_ad is a one-shot flag. It is reset to false below whether or not the
            // sampling hit.
            boolean isShow = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_need_to_show_ad", false);
            if (isShow) {
                // This uses the same positive-integer rule as the back-navigation sampling, but
                // draws from shuffleRandom.
                int adShowTime = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString("fb_show_interval_times", "1"));
                if (shuffleRandom.nextInt(adShowTime) == 0) {
                    if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false)) {
                        boolean isPrime = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false);
                        // the gallery entry ad is switched off
                        if (false) {
                            if (AdManager.getInstance(getApplicationContext()).hasAd("chaye3")) {
                                AdAndUpdateHelper.showAdDialog(this, "chaye3", "enter_gallery");
                            } else {
                                AdManager.getInstance(getApplicationContext()).preloadAds(this, "chaye3");
                            }
                        }
                    }
                }
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_need_to_show_ad", false).apply();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the remembered folder so a later instance opens on the default folder. It also
        // releases the adapter's banner ad and resets the notification flag.
        super.onDestroy();
        if (actionReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        }
        ImageRepository.selectedFolderName = null;
        if (photoAdapter != null) {
            photoAdapter.releaseBannerAd();
        }
        firstFolderPending = false;
        PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putBoolean("notification", false).apply();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key repeats the back button's behaviour, with one extra first step: leaving
        // selection mode. There is no 500 ms debounce here. Returning true consumes the key, so
        // the system never finishes the activity by itself.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // photoAdapter is created in onCreate, so it exists whenever the key can arrive.
            if (photoAdapter.selectionMode) {
                backButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                favoriteButton.setVisibility(View.GONE);
                photoAdapter.selectionMode = false;
                photoAdapter.setHighlightedPositions(null);
                photoAdapter.refreshItems();
                photoAdapter.clearSelection();
                showPromoViews();
            } else if (inFolderView) {
                tabStrip.setVisibility(View.VISIBLE);
                tabStrip.setAlpha(0f);
                viewPager.setCurrentItem(1);
                inFolderView = false;
                viewPager.setIsCanScroll(true);
                folderNameText.setText(getResources().getString(R.string.albums));
                pendingFolderOpen = true;
            } else if (PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getBoolean("notification", false)) {
                if (PackageChecker.isAltPackageX(ImageProductionActivity.this.getPackageName()) || PackageChecker.isMainPackage(ImageProductionActivity.this.getPackageName()) || PackageChecker.isPackageX(ImageProductionActivity.this.getPackageName()) || PackageChecker.isPackageZ(ImageProductionActivity.this.getPackageName())) {
                    // This uses the same one-in-N sampling as the back button's notification
                    // branch, with the same positive-integer requirement on the stored value.
                    int time = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getString("fb_show_interval_times", "1"));
                    if (random.nextInt(time) == 0) {
                        if (!PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getBoolean("is_remove_ad", false)) {
                            boolean curPrimeState = PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getBoolean("is_prime_month", false);
                            // the album back ad is switched off
                            if (false) {
                                FirebaseAnalytic.onEvent(ImageProductionActivity.this, "main_click_album_back");
                                if (AdManager.getInstance(getApplicationContext()).hasAd("chaye3")) {
                                    AdAndUpdateHelper.showAdDialog(ImageProductionActivity.this, "chaye3", "album_back");
                                    FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_album_back_show");
                                    FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_album_back_show_para", "have");
                                    FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_show_para", "have");
                                } else if (AdManager.getInstance(getApplicationContext()).hasAd("chaye")) {
                                    AdAndUpdateHelper.showAdDialog(ImageProductionActivity.this, "chaye", "album_back");
                                    FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_album_back_show");
                                    FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_album_back_show_para", "have");
                                    FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_show_para", "have");
                                } else if (AdManager.getInstance(getApplicationContext()).hasAd("chaye2")) {
                                    AdAndUpdateHelper.showAdDialog(ImageProductionActivity.this, "chaye2", "album_back");
                                    FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_album_back_show");
                                    FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_album_back_show_para", "have");
                                    FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_show_para", "have");
                                } else {
                                    FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_album_back_show_para", "no");
                                    FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_show_para", "no");
                                    AdManager.getInstance(getApplicationContext()).preloadAds(ImageProductionActivity.this, "chaye3");
                                    AdManager.getInstance(getApplicationContext()).preloadAds(ImageProductionActivity.this, "chaye");
                                    AdManager.getInstance(getApplicationContext()).preloadAds(ImageProductionActivity.this, "chaye2");
                                    long adRequestTime = PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getLong("ad_request_album_back_time", System.currentTimeMillis());
                                    FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_album_back_showfail_request_time", (System.currentTimeMillis() - adRequestTime) / 1000 > 30 ? "31" : String.valueOf((System.currentTimeMillis() - adRequestTime) / 1000));
                                    PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putLong("ad_request_album_back_time", System.currentTimeMillis()).apply();
                                }
                            }
                        }
                    }
                }
                LocalBroadcastManager.getInstance(ImageProductionActivity.this).sendBroadcast(new Intent("start_main_activity"));
            } else {
                if (PackageChecker.isAltPackageX(ImageProductionActivity.this.getPackageName()) || PackageChecker.isMainPackage(ImageProductionActivity.this.getPackageName()) || PackageChecker.isPackageX(ImageProductionActivity.this.getPackageName()) || PackageChecker.isPackageZ(ImageProductionActivity.this.getPackageName())) {
                    int time = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getString("fb_show_interval_times", "1"));
                    if (random.nextInt(time) == 0) {
                        if (!PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getBoolean("is_remove_ad", false)) {
                            boolean curPrimeState = PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getBoolean("is_prime_month", false);
                            // the album back ad is switched off
                            if (false) {
                                FirebaseAnalytic.onEvent(ImageProductionActivity.this, "main_click_album_back");
                                if (AdManager.getInstance(getApplicationContext()).hasAd("chaye3")) {
                                    AdAndUpdateHelper.showAdDialog(ImageProductionActivity.this, "chaye3", "album_back");
                                    FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_album_back_show");
                                    FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_album_back_show_para", "have");
                                    FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_show_para", "have");
                                } else if (AdManager.getInstance(getApplicationContext()).hasAd("chaye")) {
                                    AdAndUpdateHelper.showAdDialog(ImageProductionActivity.this, "chaye", "album_back");
                                    FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_album_back_show");
                                    FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_album_back_show_para", "have");
                                    FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_show_para", "have");
                                } else if (AdManager.getInstance(getApplicationContext()).hasAd("chaye2")) {
                                    AdAndUpdateHelper.showAdDialog(ImageProductionActivity.this, "chaye2", "album_back");
                                    FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_album_back_show");
                                    FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_album_back_show_para", "have");
                                    FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_show_para", "have");
                                } else {
                                    FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_album_back_show_para", "no");
                                    FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_show_para", "no");
                                    AdManager.getInstance(getApplicationContext()).preloadAds(ImageProductionActivity.this, "chaye3");
                                    AdManager.getInstance(getApplicationContext()).preloadAds(ImageProductionActivity.this, "chaye");
                                    AdManager.getInstance(getApplicationContext()).preloadAds(ImageProductionActivity.this, "chaye2");
                                    long adRequestTime = PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getLong("ad_request_album_back_time", System.currentTimeMillis());
                                    FirebaseAnalytic.onEvent(ImageProductionActivity.this, "ad_album_back_showfail_request_time", (System.currentTimeMillis() - adRequestTime) / 1000 > 30 ? "31" : String.valueOf((System.currentTimeMillis() - adRequestTime) / 1000));
                                    PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putLong("ad_request_album_back_time", System.currentTimeMillis()).apply();
                                }
                            }
                        }
                    }
                }
                // This matches the back button's default branch: broadcast, finish, exit
                // animation, then clear from_homepage_edit.
                LocalBroadcastManager.getInstance(ImageProductionActivity.this).sendBroadcast(new Intent("finish_production_activity"));
                finish();
                overridePendingTransition(0, R.anim.activity_out);
                PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putBoolean("from_homepage_edit", false).apply();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing this after every pause makes the next reload search for the remembered folder
        // from scratch.
        hasInitialFolder = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 17, the storage request from checkStoragePermission, is handled.
        if (requestCode == 17) {
            // An empty result array, which comes back when the request is interrupted, counts as a
            // denial and brings up the rationale dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadFolders();
            } else {
                showPermissionRationale();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Whatever the ad and prime preferences say, the prime entry is hidden on every resume.
        boolean notRemove = !PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getBoolean("is_remove_ad", false);
        boolean isPrime = PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getBoolean("is_prime_month", false);
        // the prime entrance is hidden regardless of the ad and prime state
        if (primeLayout != null) {
            primeLayout.setVisibility(View.GONE);
        }
        // In editing mode, a rescan on resume makes the editor's newly saved output appear in the
        // grid.
        if (PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getBoolean("from_homepage_edit", false)) {
            reloadImages();
        }
        if (PackageChecker.isPackageZ(this.getPackageName())) {
            // The coin count defaults to 20 when the preference has never been written.
            int coin = PreferenceManager.getDefaultSharedPreferences(this).getInt("coin_quantity", 20);
            if (coinText != null) {
                coinText.setText(String.valueOf(coin));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs only on the first start after the rationale dialog sent the user to settings.
        // The flag is cleared before checking, so a second denial shows the dialog again instead
        // of looping.
        if (needStoragePermission) {
            needStoragePermission = false;
            checkStoragePermission();
        }
        // is_reload_image_from_sdcard is a one-shot flag. It is cleared right after a rescan has
        // been started.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_reload_image_from_sdcard", false)) {
            reloadImages();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_reload_image_from_sdcard", false).apply();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (ImageRepository.favoriteImages != null) {
                // The table lives in the database owned by FavoriteDbHelper. Any failure here is
                // ignored, and the previous contents may then be left partly rewritten.
                FavoriteDbHelper instance = FavoriteDbHelper.getInstance(this);
                SQLiteDatabase getDb = instance.getWritableDatabase();
                // The favourites table is dropped and rebuilt from the in-memory list each time
                // the activity stops, emptied too once the list has been read (it is null before).
                String DB_DELETE = "DROP TABLE IF EXISTS favorite_table";
                String DB_CREATE = "CREATE TABLE favorite_table (favorite_path varchar(20) primary key, favorite_time integer, favorite_duration integer);";
                getDb.execSQL(DB_DELETE);
                getDb.execSQL(DB_CREATE);
                // favorite_path is the primary key, so a second entry with the same path makes
                // insert return -1 and that row is skipped. Only the first copy of each path is
                // stored.
                int totalSize = ImageRepository.favoriteImages.size();
                for (int i = 0; i < totalSize; i++) {
                    ContentValues cv = new ContentValues();
                    cv.put("favorite_path", ImageRepository.favoriteImages.get(i).getPath());
                    cv.put("favorite_time", ImageRepository.favoriteImages.get(i).getTime());
                    cv.put("favorite_duration", ImageRepository.favoriteImages.get(i).getDuration());
                    getDb.insert("favorite_table", null, cv);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Waits 200 ms after focus returns before restoring the scroll position. If
            // is_select_image_from_gallery is set, the grid scrolls to the grid position
            // onImageClicked saved, and the flag is cleared either way.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean isSelect = PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getBoolean("is_select_image_from_gallery", false);
                        if (isSelect) {
                            int position = PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getInt("select_photo_position", 0);
                            photoRecyclerView.scrollToPosition(position);
                            PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putBoolean("is_select_image_from_gallery", false).apply();
                        }
                    } catch (Exception e) {
                        // If the scroll throws, the flag is still cleared, so the restore is
                        // attempted at most once.
                        PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putBoolean("is_select_image_from_gallery", false).apply();
                    }
                }
            }, 200);
        }
    }

    /**
     * Serves the two prebuilt RecyclerViews from pageViews as pager pages. Titles are blank; the
     * tabs are identified by icons, with separate normal and selected drawables for the photo and
     * album pages.
     */
    private class ImagePagerAdapter extends PagerAdapter implements AdvancedPagerSlidingTabStrip.IconTabProvider {
        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return " ";
            } else {
                return " ";
            }
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reuses the same view object for a position on every call instead of inflating a new
            // one, so each page keeps its adapter and scroll state.
            View v = pageViews.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            container.removeView(pageViews.get(position));
        }

        public Integer getTabIcon(int position) {
            if (position == 0) {
                return R.drawable.ic_gallery_photo;
            } else {
                return R.drawable.ic_gallery_album;
            }
        }

        public Integer getSelectedTabIcon(int position) {
            if (position == 0) {
                return R.drawable.ic_gallery_photo_select;
            } else {
                return R.drawable.ic_gallery_album_select;
            }
        }

        @Override
        public Object getPageSelectIcon(int position) {
            return getSelectedTabIcon(position);
        }

        @Override
        public Object getPageIcon(int position) {
            return getTabIcon(position);
        }

        @Override
        public Rect getPageIconBounds(int position) {
            // Both tab icons are drawn inside a square of 32 by 32, as converted by
            // DimenUtil.dpToPx for this activity.
            return new Rect(0, 0, (int) DimenUtil.dpToPx(ImageProductionActivity.this, 32), (int) DimenUtil.dpToPx(ImageProductionActivity.this, 32));
        }
    }
}
