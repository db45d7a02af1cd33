/*
 * Runs a photo editing screen. It loads an image from a path given by an in-app caller, or from an
 * image shared by another app, and shows a screen-sized copy in a zoomable view. Menu fragments,
 * paged by EditPagerAdapter and picked through editMode, change the working bitmap, and a local
 * broadcast receiver relays their menu clicks and finish requests. The apply button commits the
 * current tool's edit and marks the session unsaved. The save button closes the active tool,
 * writes a resized copy on a background task and then opens ShareActivity. Back leaves the active
 * tool first, and only from the main menu does it exit, asking for confirmation while
 * InstalledShareApps.isSaved is false.
 */
package com.brinelin.imageeditlibrary.editimage;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Images;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.ShareActivity;
import com.base.common.helper.ReselectHelper;
import com.base.common.imageanim.MySeekBarView;
import com.base.common.loading.LoadingDialog;
import com.base.common.save.Resolution;
import com.base.common.save.SaveCallback;
import com.base.common.save.SaveInfo;
import com.base.common.save.SaveOptionsDialog;
import com.base.common.toast.ToastUtil;
import com.base.common.helper2.AdAndUpdateHelper;
import com.base.common.helper2.InstalledShareApps;
import com.base.common.helper2.Logger;
import com.base.common.helper2.PackageChecker;
import com.base.common.helper2.ResolutionOptions;
import com.camera.function.main.util.FirebaseAnalytic;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.fragment.BackgroundFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.BorderFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.ColorMatrixFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.CropFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.DoodleFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.EditMainMenuFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.TextEditFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.RotateFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.ShapeFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.TagEditFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.TiltShiftFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.VignetteFragment;
import com.brinelin.imageeditlibrary.editimage.task.TagSaveTask;
import com.brinelin.imageeditlibrary.editimage.utils.CropRotateState;
import com.brinelin.imageeditlibrary.editimage.utils.EditSizeState;
import com.brinelin.imageeditlibrary.editimage.utils.ImageFileUtil;
import com.brinelin.imageeditlibrary.editimage.utils.MediaScanUtil;
import com.brinelin.imageeditlibrary.editimage.view.BorderView;
import com.brinelin.imageeditlibrary.editimage.view.ColorMatrixImageView;
import com.brinelin.imageeditlibrary.editimage.view.CropImageView;
import com.brinelin.imageeditlibrary.editimage.view.DoodleView;
import com.brinelin.imageeditlibrary.editimage.view.FrameView;
import com.brinelin.imageeditlibrary.editimage.view.RotateImageView;
import com.brinelin.imageeditlibrary.editimage.view.StickerView;
import com.brinelin.imageeditlibrary.editimage.view.TextStickerView;
import com.brinelin.imageeditlibrary.editimage.view.TiltShiftImageView;
import com.brinelin.imageeditlibrary.editimage.view.VignetteImageView;
import com.brinelin.imageeditlibrary.editimage.view.imagezoom.ImageViewTouch;
import com.brinelin.imageeditlibrary.editimage.view.imagezoom.ImageViewTouchBase;
import com.facebook.adx.custom.utils.AppUtils;
import com.garnolia.ad.AdManager;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * Holds the tool panels and menu fragments found in initViews. It also holds the input and output
 * paths and the pending save choice, which the load, commit and save paths share. Control enters
 * through onCreate, the click listeners, the broadcast receiver and the two AsyncTasks; every
 * field shared among them is read and written on the main thread, except the reads made inside
 * doInBackground.
 */
public class EditImageActivity extends BaseCommonActivity {

    /**
     * Half the display size in pixels, set in initViews with integer division, so an odd width of
     * 1081 gives 540. LoadImageTask decodes with these halves as sampling bounds and then scales
     * toward twice them. A 1080x1920 screen gives bounds of 540x960 and a target of 1080x1920.
     */
    private int halfScreenWidth;
    private int halfScreenHeight;

    private Context appContext;

    private ImageView backButton;

    /**
     * Created in initViews, attached to viewPager there and set to null in onDestroy; it maps each
     * POSITION_ constant to its fragment.
     */
    private EditPagerAdapter pagerAdapter;

    /**
     * Tool overlay views in the work area, each looked up by id in initViews. cropPanel gets its
     * starting rectangle from mainImage when the crop menu item is clicked, and tagPanel is given
     * tagFragment as its controller.
     */
    public StickerView stickerPanel;

    public CropImageView cropPanel;

    public RotateImageView rotatePanel;

    public TextStickerView textStickerPanel;

    public FrameView framePanel;

    public DoodleView doodlePanel;

    public ColorMatrixImageView colorMatrixPanel;

    public TiltShiftImageView tiltShiftPanel;

    public VignetteImageView vignettePanel;

    public BorderView borderPanel;

    /**
     * One fragment per editor mode, all created in initViews before the adapter is attached.
     * EditPagerAdapter.getItem returns each one for its POSITION_ constant, and onDestroy sets
     * every one of them to null.
     */
    public EditMainMenuFragment mainFragment;

    public StickerFragment stickerFragment;

    public FilterListFragment filterListFragment;

    public CropFragment cropFragment;

    public RotateFragment rotateFragment;

    public TextEditFragment textFragment;

    public TagEditFragment tagFragment;

    public ShapeFragment shapeFragment;

    public DoodleFragment doodleFragment;

    public ColorMatrixFragment colorMatrixFragment;

    public TiltShiftFragment tiltShiftFragment;

    public VignetteFragment vignetteFragment;

    public BackgroundFragment backgroundFragment;

    public BorderFragment borderFragment;

    /**
     * Secondary toolbars and seek bars for the sticker, vignette, adjust, rotate, border
     * background, paint stroke and tilt-shift tools, found by id in initViews; this class sets no
     * listeners on them.
     */
    public LinearLayout stickersLayout;
    public RecyclerView stickersList;
    public View stickersBackButton;

    public LinearLayout vignetteSeekBarLayout;
    public FrameLayout vignetteSeekBarTouchLayout;
    public View vignetteBackButton;
    public SeekBar vignetteSeekBar;

    public LinearLayout adjustSeekBarLayout;
    public FrameLayout adjustSeekBarTouchLayout;
    public View adjustBackButton;
    public SeekBar adjustSeekBar;

    public LinearLayout rotateSeekBarLayout;
    public FrameLayout rotateSeekBarTouchLayout;
    public View rotateBackButton;
    public SeekBar rotateSeekBar;
    public TextView rotateDegreeText;

    public LinearLayout borderBackgroundLayout;
    public RecyclerView borderBackgroundList;

    public LinearLayout paintStrokeLayout;
    public FrameLayout paintStrokeTouchLayout;
    public MySeekBarView paintStrokeSeekBar;

    public LinearLayout tiltShiftBlurLayout;
    public FrameLayout tiltShiftBlurTouchLayout;
    public TextView tiltShiftBlurText;
    public SeekBar tiltShiftBlurSeekBar;

    public TextView adjustProgressText;

    public LinearLayout bottomLayout;

    /**
     * imagePath is the source file and outputPath is the file the save task writes. For in-app
     * entry both come from intent extras. For a shared image, imagePath is resolved from the
     * stream URI and outputPath is a new timestamped name under DCIM. compressAndSave may rewrite
     * outputPath's .jpg to .png, and shareImage passes on whatever value is final.
     */
    public String imagePath, outputPath;

    /**
     * False for an ACTION_SEND share and true for every other action, including the "null" action
     * that startEditActivity sets; shareImage forwards it to ShareActivity as enter_from_camera.
     */
    private boolean enterFromCamera;

    /**
     * Size and format for the next save. The dialog callback or saveWithSavedOptions fills it,
     * compressAndSave reads it, and it is cleared when a save task reports back. Each save
     * therefore starts from a fresh choice, and a null value makes compressAndSave fail.
     */
    private SaveInfo saveOptions;

    /**
     * Pattern for the timestamp in generated output names: a date part, an underscore and a time
     * to the second, so a share at 14:05:09 ends in _140509 before .jpg.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    /**
     * Entry point for in-app callers. A null or empty path only shows a toast, whose failures are
     * swallowed, and starts nothing. Otherwise the path, output path and origin tag travel as
     * extras. The action string "null" is not ACTION_SEND, so handleIncomingIntent takes its
     * in-app branch. The result returns to the caller under requestCode, and every launch clears
     * the edit_to_camera preference.
     */
    public static void startEditActivity(Activity activity, String filePath, String extraOutput, int requestCode,
                                         String imageFromWhere) {
        if (TextUtils.isEmpty(filePath)) {
            try {
                ToastUtil.makeText(activity, R.string.no_choose, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
            return;
        }
        Intent it = new Intent(activity, EditImageActivity.class);
        it.setAction("null");
        it.putExtra("file_path", filePath);
        it.putExtra("extra_output", extraOutput);
        it.putExtra("image_from_where", imageFromWhere);
        activity.startActivityForResult(it, requestCode);
        activity.overridePendingTransition(R.anim.activity_in, 0);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("edit_to_camera", false).apply();
    }

    /**
     * Reports whether the decor view has a direct child whose resource entry name is
     * navigationBarBackground. Children with id -1, which is View.NO_ID, are skipped because
     * getResourceEntryName throws for an id it cannot resolve. Only direct children are checked.
     * Returns false when there is no decor view or no child matches.
     */
    public static boolean hasNavigationBar(Activity activity) {
        ViewGroup mDecorView = (ViewGroup) activity.getWindow().getDecorView();
        if (mDecorView == null) {
            return false;
        }
        for (int i = 0; i < mDecorView.getChildCount(); i++) {
            mDecorView.getChildAt(i).getContext().getPackageName();
            if (mDecorView.getChildAt(i).getId() != -1 && "navigationBarBackground"
                    .equals(activity.getResources().getResourceEntryName(mDecorView.getChildAt(i).getId()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 从别的应用分享图片进来
     */
    private void handleIncomingIntent() {
        // Decides where the image comes from and where the result goes. Any exception in either
        // branch ends in finish(), so the screen closes instead of showing an empty editor; a
        // share with no EXTRA_STREAM, for example, fails at getPath. Both branches end in
        // loadImageAsync. imagePath must be set before that call, because
        // LoadImageTask.onPostExecute reads it to get the orientation.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // A share from another app. The URI in EXTRA_STREAM gives the source, and the
                // result goes to a newly named file instead of over the source.
                if (Intent.ACTION_SEND.equals(intent.getAction())) {
                    enterFromCamera = false;
                    Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    imagePath = imageUri.getPath();
                    // A URI path containing neither ".jpg" nor "png" is treated as a media path
                    // whose last segment is an image id. The query walks every external image,
                    // ordered by DATE_ADDED, and keeps the DATA path of the row whose _ID text
                    // equals that segment. For example, a path /external/images/media/42 takes its
                    // file path from the row with _ID 42. If no row matches, imagePath stays the
                    // raw URI path.
                    if (!imagePath.contains(".jpg") && !imagePath.contains("png")) {
                        ContentResolver cr = getContentResolver();
                        Cursor cursor = cr.query(Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{Images.Media._ID, Images.Media.DATA,
                                        Images.Media.DATE_ADDED}, null, null,
                                Images.Media.DATE_ADDED);
                        // With no separator, lastIndexOf gives -1, so substring(0) uses the whole
                        // path as the name.
                        int index = imagePath.lastIndexOf(File.separator);
                        String name = imagePath.substring(index + 1);
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String path = cursor.getString(cursor.getColumnIndexOrThrow(Images.Media.DATA));
                                Long date = cursor
                                        .getLong(cursor.getColumnIndexOrThrow(Images.Media.DATE_ADDED));
                                String n = cursor.getString(cursor.getColumnIndexOrThrow(Images.Media._ID));
                                if (n.equals(name)) {
                                    imagePath = path;
                                }
                            }
                            cursor.close();
                        }
                        // Output name: IMG_, then the timestamp, then .jpg. The file goes in
                        // DCIM/Camera when InstalledShareApps.useDefaultCameraFolder() is true;
                        // otherwise it goes in a DCIM subfolder picked by which host app
                        // PackageChecker matches from the package name, and the final else uses
                        // the same folder as the first branch. The whole relative path is given to
                        // getExternalStoragePublicDirectory, so the returned File names the output
                        // file itself. The branch for direct file paths below repeats this chain.
                        if (PackageChecker.isS9Camera(getPackageName())) {
                            if (InstalledShareApps.useDefaultCameraFolder()) {
                                outputPath = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg")
                                        .getPath();
                            } else {
                                outputPath = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM + File.separator + "s9 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg")
                                        .getPath();
                            }
                        } else if (PackageChecker.isOneS10Camera(getPackageName())) {
                            if (InstalledShareApps.useDefaultCameraFolder()) {
                                outputPath = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg")
                                        .getPath();
                            } else {
                                outputPath = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM + File.separator + "one s10 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg")
                                        .getPath();
                            }
                        } else if (PackageChecker.isOneHwCamera(getPackageName())) {
                            if (InstalledShareApps.useDefaultCameraFolder()) {
                                outputPath = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg")
                                        .getPath();
                            } else {
                                outputPath = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM + File.separator + "one hw camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg")
                                        .getPath();
                            }
                        } else if (PackageChecker.isCoolMiCamera(getPackageName())) {
                            if (InstalledShareApps.useDefaultCameraFolder()) {
                                outputPath = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg")
                                        .getPath();
                            } else {
                                outputPath = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM + File.separator + "cool mi camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg")
                                        .getPath();
                            }
                        } else if (PackageChecker.isOs13Camera(getPackageName())) {
                            if (InstalledShareApps.useDefaultCameraFolder()) {
                                outputPath = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg")
                                        .getPath();
                            } else {
                                outputPath = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM + File.separator + "os13 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg")
                                        .getPath();
                            }

                        } else {
                            if (InstalledShareApps.useDefaultCameraFolder()) {
                                outputPath = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg")
                                        .getPath();
                            } else {
                                outputPath = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM + File.separator + "s9 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg")
                                        .getPath();
                            }
                        }
                        // Shared images always count as single-image edits. The flag is static on
                        // InstalledShareApps, and onDestroy resets it to false.
                        InstalledShareApps.isSingleImageEdit = true;
                        loadImageAsync(imagePath);
                    } else {
                        // A URI whose path already contains ".jpg" or "png" is used as the file
                        // path directly, with the same output naming as above.
                        if (PackageChecker.isS9Camera(getPackageName())) {
                            if (InstalledShareApps.useDefaultCameraFolder()) {
                                outputPath = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg")
                                        .getPath();
                            } else {
                                outputPath = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM + File.separator + "s9 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg")
                                        .getPath();
                            }
                        } else if (PackageChecker.isOneS10Camera(getPackageName())) {
                            if (InstalledShareApps.useDefaultCameraFolder()) {
                                outputPath = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg")
                                        .getPath();
                            } else {
                                outputPath = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM + File.separator + "one s10 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg")
                                        .getPath();
                            }
                        } else if (PackageChecker.isOneHwCamera(getPackageName())) {
                            if (InstalledShareApps.useDefaultCameraFolder()) {
                                outputPath = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg")
                                        .getPath();
                            } else {
                                outputPath = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM + File.separator + "one hw camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg")
                                        .getPath();
                            }
                        } else if (PackageChecker.isCoolMiCamera(getPackageName())) {
                            if (InstalledShareApps.useDefaultCameraFolder()) {
                                outputPath = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg")
                                        .getPath();
                            } else {
                                outputPath = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM + File.separator + "cool mi camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg")
                                        .getPath();
                            }
                        } else if (PackageChecker.isOs13Camera(getPackageName())) {
                            if (InstalledShareApps.useDefaultCameraFolder()) {
                                outputPath = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg")
                                        .getPath();
                            } else {
                                outputPath = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM + File.separator + "os13 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg")
                                        .getPath();
                            }
                        } else {
                            if (InstalledShareApps.useDefaultCameraFolder()) {
                                outputPath = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg")
                                        .getPath();
                            } else {
                                outputPath = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM + File.separator + "s9 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg")
                                        .getPath();
                            }
                        }
                        InstalledShareApps.isSingleImageEdit = true;
                        loadImageAsync(imagePath);
                    }
                } else {// 从原图和相机进入的
                    // Any other action, including the "null" action from startEditActivity. Both
                    // paths are taken from the extras as given. If extra_output is absent,
                    // outputPath is null and compressAndSave later returns false, so the save ends
                    // with an error toast.
                    enterFromCamera = true;
                    imagePath = getIntent().getStringExtra("file_path");
                    outputPath = getIntent().getStringExtra("extra_output");
                    String imageFromWhere = getIntent().getStringExtra("image_from_where");
                    // Only the exact tag single_image_to_edit sets the static single-image flag. A
                    // null or different tag clears it, so a value left over from an earlier
                    // session is overwritten.
                    if (imageFromWhere != null && imageFromWhere.equals("single_image_to_edit")) {
                        InstalledShareApps.isSingleImageEdit = true;
                    } else {
                        InstalledShareApps.isSingleImageEdit = false;
                    }
                    loadImageAsync(imagePath);
                    // The source path is stored under edit_file_path only on this branch, after
                    // the load has been started.
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString("edit_file_path", imagePath)
                            .apply();
                }
            }
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Looks up every view and creates every fragment; it must run after onCreate's setContentView
     * has picked a layout. All fragments exist before viewPager.setAdapter, so the adapter's
     * getItem finds them when the pager asks. primeLayout and coinLayout are assigned here only
     * inside the PackageChecker branches below, so elsewhere they can be null and are checked
     * before use.
     */
    private void initViews() {
        appContext = this;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        halfScreenWidth = dm.widthPixels / 2;
        halfScreenHeight = dm.heightPixels / 2;

        workSpace = findViewById(R.id.work_space);
        saveButton = findViewById(R.id.save_btn);
        saveButton.setOnClickListener(new SaveClickListener());
        mainImage = findViewById(R.id.main_image);
        compareImage = findViewById(R.id.compare_image);
        backButton = findViewById(R.id.back_btn);

        stickerPanel = findViewById(R.id.sticker_panel);
        cropPanel = findViewById(R.id.crop_panel);
        rotatePanel = findViewById(R.id.rotate_panel);
        textStickerPanel = findViewById(R.id.text_sticker_panel);
        tagPanel = findViewById(R.id.tag_sticker_panel);

        framePanel = findViewById(R.id.frame_panel);
        doodlePanel = findViewById(R.id.custom_paint_view);
        colorMatrixPanel = findViewById(R.id.color_matrix_panel);
        tiltShiftPanel = findViewById(R.id.tilt_shift_panel);
        vignettePanel = findViewById(R.id.vignette_panel);
        backgroundPanel = findViewById(R.id.background_panel);
        borderPanel = findViewById(R.id.border_panel);
        viewPager = findViewById(R.id.bottom_gallery);
        mainFragment = EditMainMenuFragment.newInstance();
        pagerAdapter = new EditPagerAdapter(getSupportFragmentManager());
        stickerFragment = StickerFragment.newInstance();
        filterListFragment = FilterListFragment.newInstance();
        cropFragment = CropFragment.newInstance();
        rotateFragment = RotateFragment.newInstance();
        textFragment = TextEditFragment.newInstance();
        tagFragment = TagEditFragment.newInstance();
        // tagPanel gets tagFragment as its controller before the fragment has been added to any
        // page.
        tagPanel.setController(tagFragment);
        shapeFragment = ShapeFragment.newInstance();
        colorMatrixFragment = ColorMatrixFragment.newInstance();
        tiltShiftFragment = TiltShiftFragment.newInstance();
        vignetteFragment = VignetteFragment.newInstance();
        backgroundFragment = BackgroundFragment.newInstance();
        borderFragment = BorderFragment.newInstance();
        doodleFragment = DoodleFragment.newInstance();

        viewPager.setAdapter(pagerAdapter);

        // The listed fragments receive this activity here, before the pager shows its first page.
        mainFragment.setActivity(this);
        stickerFragment.setActivity(this);
        cropFragment.setActivity(this);
        rotateFragment.setActivity(this);
        textFragment.setActivity(this);
        shapeFragment.setActivity(this);
        colorMatrixFragment.setActivity(this);
        tiltShiftFragment.setActivity(this);
        vignetteFragment.setActivity(this);
        borderFragment.setActivity(this);
        doodleFragment.setActivity(this);

        bottomLayout = findViewById(R.id.bottom_layout);
        bottomBtnLayout = findViewById(R.id.bottom_btn_layout);
        exitButton = findViewById(R.id.btn_exit);
        applyButton = findViewById(R.id.btn_commit);
        currentEditName = findViewById(R.id.current_edit_name);

        compareButton = findViewById(R.id.compare_btn);
        compareIcon = findViewById(R.id.compare_icon);
        //fling
        mainImage.setFlingListener(new ImageViewTouch.OnImageFlingListener() {
            @Override
            public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (velocityY > 1) {
                    dismissFragments();
                }
            }
        });

        stickersLayout = findViewById(R.id.ll_stickers);
        stickersList = findViewById(R.id.stickers_list);
        stickersBackButton = findViewById(R.id.back_to_type);

        vignetteSeekBarLayout = findViewById(R.id.vignette_seekbar_layout);
        vignetteSeekBarTouchLayout = findViewById(R.id.vignette_seekbar_touch_layout);
        vignetteBackButton = findViewById(R.id.vignette_back_to_type);
        vignetteSeekBar = findViewById(R.id.vignette_seekbar);

        adjustSeekBarLayout = findViewById(R.id.adjust_seekbar_layout);
        adjustSeekBarTouchLayout = findViewById(R.id.adjust_seekbar_touch_layout);
        adjustBackButton = findViewById(R.id.adjust_back_to_type);
        adjustSeekBar = findViewById(R.id.adjust_seekbar);

        rotateSeekBarLayout = findViewById(R.id.rotate_seekbar_layout);
        rotateSeekBarTouchLayout = findViewById(R.id.rotate_seekbar_touch_layout);
        rotateBackButton = findViewById(R.id.rotate_back_to_type);
        rotateSeekBar = findViewById(R.id.rotate_seekbar);
        rotateDegreeText = findViewById(R.id.rotate_degree_text);

        borderBackgroundLayout = findViewById(R.id.border_bg_layout);
        borderBackgroundList = findViewById(R.id.border_bg_list);

        filterSeekBarLayout = findViewById(R.id.filter_seekbar_layout);
        filterAlphaTouchLayout = findViewById(R.id.filter_alpha_seekbar_touch_layout);
        filterAlphaText = findViewById(R.id.filter_alpha_text);
        filterAlphaSeekBar = findViewById(R.id.filter_alpha_seekbar);

        tiltShiftBlurLayout = findViewById(R.id.tilt_shift_blur_seekbar_layout);
        tiltShiftBlurTouchLayout = findViewById(R.id.tilt_shift_blur_seekbar_touch_layout);
        tiltShiftBlurText = findViewById(R.id.tilt_shift_blur_text);
        tiltShiftBlurSeekBar = findViewById(R.id.tilt_shift_blur_seekbar);

        paintStrokeLayout = findViewById(R.id.paint_stokewidth_seekbar_layout);
        paintStrokeTouchLayout = findViewById(R.id.paint_stokewidth_seekbar_touch_layout);
        paintStrokeSeekBar = findViewById(R.id.paint_stokewidth_seekbar);
        adjustProgressText = findViewById(R.id.adjust_progress_text);

        // The prime entrance is shown and wired only for the host apps matched here. A click sends
        // the show_prime_view local broadcast for another component to handle and logs two
        // analytics events. onResume sets this layout to GONE whenever it exists.
        if (PackageChecker.isPrimeApp(getPackageName()) || PackageChecker.isS9Camera(getPackageName())) {
            primeLayout = findViewById(R.id.prime);
            primeLayout.setVisibility(View.VISIBLE);
            primeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LocalBroadcastManager.getInstance(EditImageActivity.this).sendBroadcast(new Intent("show_prime_view"));
                    FirebaseAnalytic.onEvent(EditImageActivity.this, "prime_entrance_para", "editpage");
                    FirebaseAnalytic.onEvent(EditImageActivity.this, "topbar_edit_click_prime");
                }
            });
        }

        // For the one host app matched here, the coin counter is shown, onResume fills its text
        // from coin_quantity, and a click sends show_coin_system_view.
        if (PackageChecker.isCoolMiCamera(getPackageName())) {
            coinLayout = findViewById(R.id.coin_layout);
            coinText = findViewById(R.id.coin_text);
            coinLayout.setVisibility(View.VISIBLE);
            coinLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LocalBroadcastManager.getInstance(EditImageActivity.this).sendBroadcast(new Intent("show_coin_system_view"));
                }
            });
        }
    }

    /**
     * Wires the back, exit, apply and compare controls. It is called after initViews because every
     * view it touches is found there.
     */
    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitEditMode();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitEditMode();
            }
        });
        applyButton.setOnClickListener(new CommitClickListener());
        // Press-and-hold comparison. On ACTION_DOWN, modes that change the bitmap show the
        // untouched copy in compareImage, while the text and tag modes hide their overlay instead.
        // ACTION_UP undoes that. Other actions, such as ACTION_CANCEL, change nothing, and modes
        // not listed, such as crop or rotate, ignore the press. Returning true consumes the
        // gesture, which is what lets the listener receive the matching ACTION_UP.
        compareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (editMode == EditPagerAdapter.POSITION_FILTER || editMode == EditPagerAdapter.POSITION_COLOR_MATRIX || editMode == EditPagerAdapter.POSITION_VIGNETTE || editMode == EditPagerAdapter.POSITION_BACKGROUND || editMode == EditPagerAdapter.POSITION_BORDER || editMode == EditPagerAdapter.POSITION_DOODLE) {
                            compareImage.setVisibility(View.VISIBLE);
                            compareIcon.setImageResource(R.drawable.ic_edit_compare_pressed);
                        } else if (editMode == EditPagerAdapter.POSITION_TEXT) {
                            textFragment.hideTextSticker();
                            compareIcon.setImageResource(R.drawable.ic_edit_compare_pressed);
                        } else if (editMode == EditPagerAdapter.POSITION_TAG) {
                            tagFragment.hideStickerView();
                            compareIcon.setImageResource(R.drawable.ic_edit_compare_pressed);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (editMode == EditPagerAdapter.POSITION_FILTER || editMode == EditPagerAdapter.POSITION_COLOR_MATRIX || editMode == EditPagerAdapter.POSITION_VIGNETTE || editMode == EditPagerAdapter.POSITION_BACKGROUND || editMode == EditPagerAdapter.POSITION_BORDER || editMode == EditPagerAdapter.POSITION_DOODLE) {
                            compareImage.setVisibility(View.GONE);
                            compareIcon.setImageResource(R.drawable.ic_edit_compare);
                        } else if (editMode == EditPagerAdapter.POSITION_TEXT) {
                            textFragment.showTextSticker();
                            compareIcon.setImageResource(R.drawable.ic_edit_compare);
                        } else if (editMode == EditPagerAdapter.POSITION_TAG) {
                            tagFragment.showStickerView();
                            compareIcon.setImageResource(R.drawable.ic_edit_compare);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Runs the same mode exit as the back key, then hides the apply and exit bar and clears the
     * mode title. In the main mode, onBackPressed may instead finish the activity or show the exit
     * dialog; the bar is hidden in both cases.
     */
    private void exitEditMode() {
        onBackPressed();
        bottomBtnLayout.setVisibility(View.GONE);
        currentEditName.setText("");
    }

    /**
     * isAdded guards keep a fragment that was never attached from being asked to act; the fling
     * listener calls this.
     */
    private void dismissFragments() {
        if (textFragment.isAdded()) {
            textFragment.hideKeyboard();
        }
        if (tagFragment.isAdded()) {
            tagFragment.onPanelClosed();
        }
    }

    /**
     * Runs the close action for the current edit mode and then saves the image. The main screen
     * with tags and the tag mode return early, because TagSaveTask takes over from there instead
     * of saveImageAsync here.
     */
    private void applyCurrentEdit() {
        switch (editMode) {
            case EditPagerAdapter.POSITION_MAIN:
                // tags left on the main screen are drawn into the image before saving
                if (tagPanel.getChildCount() == 0) {
                    break;
                }
                // Selection is cleared before the task receives mainImage's current display matrix
                // and mainBitmap; when the task runs, saving continues there and not through
                // saveImageAsync.
                tagPanel.resetTagSelection();
                TagSaveTask tagTask = new TagSaveTask(this);
                tagTask.setMatrix(mainImage.getImageViewMatrix());
                tagTask.execute(mainBitmap);
                return;
            // Each remaining mode first leaves its tool through the same call onBackPressed uses
            // for that mode, so leaving through save and leaving through back end a mode the same
            // way. Only tag differs, and it is handled by the task path above.
            case EditPagerAdapter.POSITION_STICKER:
                stickerFragment.resetStickers();
                break;
            case EditPagerAdapter.POSITION_FILTER:
                filterListFragment.resetFilters();
                break;
            case EditPagerAdapter.POSITION_CROP:
                cropFragment.animateCropHide();
                break;
            case EditPagerAdapter.POSITION_ROTATE:
                rotateFragment.exitRotateMode();
                break;
            case EditPagerAdapter.POSITION_TEXT:
                textFragment.resetTextState();
                break;
            case EditPagerAdapter.POSITION_DOODLE:
                doodleFragment.resetEditState();
                break;
            case EditPagerAdapter.POSITION_TAG:
                Logger.log("EditImageActivity", "SaveBtnClick 保存");
                tagPanel.resetTagSelection();
                TagSaveTask saveTagTask = new TagSaveTask(this);
                saveTagTask.setMatrix(mainImage.getImageViewMatrix());
                saveTagTask.execute(mainBitmap);
                return;
            case EditPagerAdapter.POSITION_SHAPE:
                shapeFragment.exitFrameMode();
                break;
            case EditPagerAdapter.POSITION_COLOR_MATRIX:
                colorMatrixFragment.exitColorMode();
                break;
            case EditPagerAdapter.POSITION_TILT_SHIFT:
                tiltShiftFragment.resetTiltShift();
                break;
            case EditPagerAdapter.POSITION_VIGNETTE:
                vignetteFragment.reset();
                break;
            case EditPagerAdapter.POSITION_BACKGROUND:
                backgroundFragment.reset();
                break;
            case EditPagerAdapter.POSITION_BORDER:
                borderFragment.exitBorderMode();
                break;
            default:
                break;
        }
        // Reached for every mode except the two tag paths that return early. The main mode with an
        // empty tagPanel, and any unknown value, come straight here.
        saveImageAsync();
    }

    /**
     * Opens the size and format dialog with the sizes from saveResolutionOptions, the strings
     * "Original" and ".jpg", and the current outputPath. On onSave the chosen SaveInfo becomes
     * saveOptions and applyCurrentEdit starts the save. A dialog error only shows a toast, whose
     * failures are swallowed.
     */
    private void showSaveOptionsDialog() {
        ArrayList<Resolution> resolutions = saveResolutionOptions();
        SaveOptionsDialog dialog = new SaveOptionsDialog(this, "Original", ".jpg", outputPath, resolutions, new SaveCallback() {

            @Override
            public void onError() {
                try {
                    ToastUtil.makeText(EditImageActivity.this, R.string.edit_error, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }

            @Override
            public void onSave(SaveInfo saveInfo, boolean notShowAgain) {
                // Ticking the don't-show option writes three preferences: the dialog flag turns
                // off, and the quality label and format that saveWithSavedOptions reads are
                // stored. After that, a save click skips the dialog for good.
                if (notShowAgain) {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                            .putBoolean("edit_save_dialog_need_show", false).apply();
                    // The label is stored instead of a pixel size, so that on later saves
                    // findResolutionOption can match it against sizes recomputed for that photo
                    // and its edits.
                    String quality = ResolutionOptions.getResolutionLabel(saveInfo);
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                            .putString("edit_save_quality_without_show_save_dialog", quality).apply();
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                            .putString("edit_save_format_without_show_save_dialog", saveInfo.getFormat()).apply();
                }
                saveOptions = saveInfo;
                applyCurrentEdit();
            }
        });
        dialog.show();
    }

    /** The sizes the save dialog offers for the photo as edited. */
    private ArrayList<Resolution> saveResolutionOptions() {
        ArrayList<Resolution> resolutions;
        if (EditSizeState.isCropped()) {
            Logger.log("test", "裁剪了图片");
            resolutions = ResolutionOptions.buildResolutionOptions(getResources(), EditSizeState.width, EditSizeState.height);
        } else if (CropRotateState.isRotated()) {
            Logger.log("test", "只旋转了图片");
            resolutions = ResolutionOptions.buildRotatedResolutionOptionsForFile(getResources(), imagePath);
        } else {
            // 没有操作过图片
            Logger.log("test", "没有裁剪和旋转图片");
            resolutions = ResolutionOptions.buildResolutionOptionsForFile(getResources(), imagePath);
        }
        return resolutions;
    }

    /**
     * 仅全屏广告
     */
    private void showAd() {
        AppUtils.ShowAdByHours(this, "full_edit", 180);
    }

    /**
     * Used once the dialog has been turned off. If either stored value is missing, an error toast
     * is all that happens and nothing is saved. Otherwise a SaveInfo is created when none is
     * pending, its resolution is looked up by label and its format is set, and then
     * applyCurrentEdit runs the same path as the dialog's onSave.
     */
    private void saveWithSavedOptions() {
        String quality = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("edit_save_quality_without_show_save_dialog", null);
        String format = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("edit_save_format_without_show_save_dialog", null);
        if (quality == null || format == null) {
            try {
                ToastUtil.makeText(EditImageActivity.this, R.string.edit_error, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }

            return;
        }
        if (saveOptions == null) {
            saveOptions = new SaveInfo();
        }
        // The stored quality is looked up among the sizes the dialog offers for the edited photo.
        Resolution resolution = ResolutionOptions.findResolutionOption(saveResolutionOptions(), quality);
        // Whatever findResolutionOption returns is stored as is. A null resolution makes
        // compressAndSave return false, which ends in the save error toast.
        saveOptions.setResolution(resolution);
        saveOptions.setFormat(format);
        applyCurrentEdit();
    }

    @Override
    public void changeMainBitmap(Bitmap newBit) {
        mainBitmap = newBit;
        if (mainImage != null) {
            mainImage.setImageBitmap(mainBitmap);
            mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        }
    }

    /**
     * Cancels any earlier load before starting a new one, so loadImageTask always refers to the
     * newest task. A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a stale
     * decode never replaces mainBitmap; cancel(true) may also interrupt the decoding thread.
     */
    public void loadImageAsync(String path) {
        if (loadImageTask != null) {
            loadImageTask.cancel(true);
        }
        loadImageTask = new LoadImageTask();
        loadImageTask.execute(path);
    }

    private LoadImageTask loadImageTask;

    /**
     * Decodes the file in the background. Then, on the main thread, it rotates the result by the
     * stored orientation, shows it, and gives the compare view its own copy. Any failure shows a
     * toast and closes the screen two seconds later.
     */
    private final class LoadImageTask extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            return decodeBitmap(params);
        }

        /**
         * Works in two steps: decodeSampledBitmap within the half-screen bounds, then scaleBitmap
         * toward the full screen size. A null or recycled decode, or running out of memory while
         * scaling, gives null, which onPostExecute treats as an error. Only params[0] is used.
         */
        protected Bitmap decodeBitmap(String... params) {
            Bitmap bitmap = ImageFileUtil.decodeSampledBitmap(params[0], halfScreenWidth, halfScreenHeight);
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            } else {
                try {
                    return ImageFileUtil.scaleBitmap(bitmap, halfScreenWidth * 2, halfScreenHeight * 2);
                } catch (OutOfMemoryError e) {
                    return null;
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // error starts true and becomes false only once rotateBitmap succeeds. If rotation
            // throws, the unrotated bitmap is still shown, but error stays true, so the toast and
            // the delayed close below run anyway.
            boolean error = true;
            if (result != null) {
                mainBitmap = result;
                int orientation = InstalledShareApps.getOrientation(imagePath);
                try {
                    mainBitmap = InstalledShareApps.rotateBitmap(orientation, mainBitmap);
                    error = false;
                } catch (Exception | OutOfMemoryError e) {
                    System.gc();
                }
                mainImage.setImageBitmap(mainBitmap);
                mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                // The compare view gets its own copy of the loaded bitmap, so later edits to
                // mainBitmap do not change what the compare button shows.
                compareImage.setImageBitmap(Bitmap.createBitmap(mainBitmap));
                compareImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                // Zooming is turned off on the compare view, so while the button is pressed it
                // keeps the fitted view set just above.
                compareImage.setScaleEnabled(false);
            }
            if (error) {
                try {
                    ToastUtil.makeText(EditImageActivity.this, "Error, please try again", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
                // The delay leaves the toast up for two seconds. The runnable then sends
                // finish_activity to every local receiver, including this activity's own
                // actionReceiver, and finishes the activity directly.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("finish_activity");
                        LocalBroadcastManager.getInstance(EditImageActivity.this).sendBroadcast(intent);
                        EditImageActivity.this.finish();
                    }
                }, 2000);
            }
        }
    }

    private SaveImageTask saveImageTask;

    /**
     * Cancels any save still running and starts a new one on the current mainBitmap; cancelling
     * dismisses the old loading dialog through onCancelled. The bitmap reference is taken when
     * execute is called, so a later changeMainBitmap does not change a save already in progress.
     */
    public void saveImageAsync() {
        Logger.log("EditImageActivity", "doSaveImage(): 开始保存图片");
        if (saveImageTask != null) {
            saveImageTask.cancel(true);
        }
        saveImageTask = new SaveImageTask();
        saveImageTask.execute(mainBitmap);
    }

    /**
     * Shows a loading dialog aligned to the work area, scales the bitmap to the chosen resolution
     * and writes it in the background, then on the main thread either starts sharing or shows an
     * error. The scaled result goes in scaledBitmap, which onPostExecute reads.
     */
    private final class SaveImageTask extends AsyncTask<Bitmap, Integer, Boolean> {

        private Dialog loadingDialog;

        @Override
        protected Boolean doInBackground(Bitmap... params) {
            return compressAndSave(params);
        }

        @Override
        protected void onCancelled(Boolean result) {
            super.onCancelled(result);
            try {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = createLoadingDialog(EditImageActivity.this);
            ((LoadingDialog) loadingDialog).alignToView(workSpace);
            try {
                loadingDialog.show();
            } catch (Exception e) {
            }
        }

        protected Boolean compressAndSave(Bitmap... params) {
            // Returns false with nothing written when outputPath is empty, no save options are
            // pending, no resolution was chosen, or the bitmap is null.
            if (TextUtils.isEmpty(outputPath)) {
                return false;
            } else if (saveOptions == null) {
                return false;
            }

            Resolution resolution = saveOptions.getResolution();
            if (resolution == null || params[0] == null) {
                return false;
            }
            // 新的压缩取法
            int width = resolution.getWidth();
            int height = resolution.getHeight();
            int bitWidth = params[0].getWidth();
            int bitHeight = params[0].getHeight();

            try {
                // For the Middle and Normal options only the target width is used, and the height
                // follows the bitmap's aspect ratio. A 1600x1200 bitmap with a 1280-wide option
                // gives ratio 1.333 and height round(1280 / 1.333) = 960. A 1200x1600 bitmap gives
                // ratio 0.75 and height round(1706.7) = 1707. A square bitmap uses the width for
                // both sides. Any other option is scaled to its exact width and height.
                if (resolution.getName().equals("Middle") || resolution.getName().equals("Normal")) {
                    // 宽高比
                    float ratio = bitWidth * 1.0F / bitHeight * 1.0F;
                    if (ratio > 1) {
                        scaledBitmap = Bitmap.createScaledBitmap(params[0], width, Math.round(width / ratio), true);
                    } else if (ratio == 1) {
                        scaledBitmap = Bitmap.createScaledBitmap(params[0], width, width, true);
                    } else {
                        scaledBitmap = Bitmap.createScaledBitmap(params[0], width, Math.round(width / ratio), true);
                    }
                } else {
                    scaledBitmap = Bitmap.createScaledBitmap(params[0], width, height, true);
                }
            } catch (Exception | OutOfMemoryError e) {
                return false;
            }

            Logger.log("save", "保存图片中···");
            String format = saveOptions.getFormat();
            Logger.log("save", "format: " + format);
            if (scaledBitmap != null) {
                // The format picks the encoder. For .png every ".jpg" occurrence in outputPath
                // becomes ".png" before writing, and shareImage later reports that changed path. A
                // format other than .png or .jpg fails the save.
                if (".png".equals(format)) {
                    outputPath = outputPath.replace(".jpg", ".png");
                    return ImageFileUtil.savePng(scaledBitmap, outputPath);
                } else if (".jpg".equals(format)) {
                    return ImageFileUtil.saveJpeg(scaledBitmap, outputPath);
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        shareImage();
                        try {
                            if (scaledBitmap != mainBitmap) {
                                if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
                                    scaledBitmap.recycle();
                                    scaledBitmap = null;
                                }
                            }
                        } catch (Exception ignore) {
                        }
                        InstalledShareApps.isSaved = true;
                    } else {
                        scaledBitmap = null;
                        try {
                            ToastUtil.makeText(EditImageActivity.this, R.string.save_error, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                    // Cleared on success and failure alike, so the next save click needs a new
                    // choice. The dialog is dismissed last, so it stays up until sharing has
                    // started or the error toast has appeared.
                    saveOptions = null;
                    loadingDialog.dismiss();
                }
            }, 300);
        }
    }

    /**
     * Logs the save event, asks MediaScanUtil to scan the written file, and opens ShareActivity
     * with the output path and enterFromCamera. This activity is not finished here and stays
     * behind it.
     */
    protected void shareImage() {

        FirebaseAnalytic.onEvent(this, "edit_click_save");
        Intent intent = new Intent(EditImageActivity.this, ShareActivity.class);
        intent.putExtra("enter_from_camera", enterFromCamera);
        intent.putExtra("extra_output", outputPath);
        MediaScanUtil.scanFile(getApplicationContext(), outputPath);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
    }

    /**
     * edit_save_dialog_need_show defaults to true, so the dialog appears until its don't-show
     * option is ticked in onSave.
     */
    private final class SaveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // 如果保存对话框不用弹出了，直接compress and save
            if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .getBoolean("edit_save_dialog_need_show", true)) {
                Logger.log("save", "saveWithoutShowSaveOptionsDialog()");
                saveWithSavedOptions();
            } else {
                Logger.log("save", "showSaveOptionsDialog()");
                showSaveOptionsDialog();
            }
        }
    }

    /**
     * Commits the active tool's edit through that mode's apply call, shows the save button and
     * sets isSaved to false, so back will ask before leaving. In the main mode, or for any value
     * outside 1 to 13, nothing is applied and the session counts as saved.
     */
    private final class CommitClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (editMode) {
                case EditPagerAdapter.POSITION_STICKER:
                    stickerFragment.applyStickers();
                    saveButton.setVisibility(View.VISIBLE);
                    InstalledShareApps.isSaved = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false)) {
                        PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false);
                        // the prime check is switched off
                        if (false) {
                            if (primeLayout != null) {
                                primeLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // For the coin host app, the counter is shown again after a commit; every
                    // commit case below ends with the same step.
                    if (PackageChecker.isCoolMiCamera(getPackageName())) {
                        if (coinLayout != null) {
                            coinLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case EditPagerAdapter.POSITION_FILTER:
                    filterListFragment.applyCurrentFilter();
                    saveButton.setVisibility(View.VISIBLE);
                    InstalledShareApps.isSaved = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false)) {
                        PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false);
                        // the prime check is switched off
                        if (false) {
                            if (primeLayout != null) {
                                primeLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    if (PackageChecker.isCoolMiCamera(getPackageName())) {
                        if (coinLayout != null) {
                            coinLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case EditPagerAdapter.POSITION_CROP:
                    cropFragment.applyCropImage();
                    saveButton.setVisibility(View.VISIBLE);
                    InstalledShareApps.isSaved = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false)) {
                        PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false);
                        // the prime check is switched off
                        if (false) {
                            if (primeLayout != null) {
                                primeLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    if (PackageChecker.isCoolMiCamera(getPackageName())) {
                        if (coinLayout != null) {
                            coinLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case EditPagerAdapter.POSITION_ROTATE:
                    rotateFragment.saveRotatedBitmap();
                    saveButton.setVisibility(View.VISIBLE);
                    InstalledShareApps.isSaved = false;
                    // A crop size recorded earlier describes the image before this rotation. When
                    // CropRotateState reports a sideways rotation, EditSizeState swaps width and
                    // height, so a recorded 800x600 is then offered as 600x800 in
                    // saveResolutionOptions. Without a recorded crop nothing is swapped, and the
                    // rotated file options are used instead.
                    if (EditSizeState.isCropped() && CropRotateState.isSideways()) {
                        EditSizeState.swapSize();
                    }
                    Logger.log("test", "sWidth: " + EditSizeState.width);
                    Logger.log("test", "sHeight: " + EditSizeState.height);
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false)) {
                        PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false);
                        // the prime check is switched off
                        if (false) {
                            if (primeLayout != null) {
                                primeLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    if (PackageChecker.isCoolMiCamera(getPackageName())) {
                        if (coinLayout != null) {
                            coinLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case EditPagerAdapter.POSITION_TEXT:
                    textFragment.applyText();
                    saveButton.setVisibility(View.VISIBLE);
                    InstalledShareApps.isSaved = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false)) {
                        PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false);
                        // the prime check is switched off
                        if (false) {
                            if (primeLayout != null) {
                                primeLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    if (PackageChecker.isCoolMiCamera(getPackageName())) {
                        if (coinLayout != null) {
                            coinLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case EditPagerAdapter.POSITION_DOODLE:
                    doodleFragment.save();
                    saveButton.setVisibility(View.VISIBLE);
                    InstalledShareApps.isSaved = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false)) {
                        PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false);
                        // the prime check is switched off
                        if (false) {
                            if (primeLayout != null) {
                                primeLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    if (PackageChecker.isCoolMiCamera(getPackageName())) {
                        if (coinLayout != null) {
                            coinLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case EditPagerAdapter.POSITION_TAG:
                    // The tags stay on tagPanel after this commit. When the user later saves from
                    // the main menu with tags present, applyCurrentEdit hands them to TagSaveTask.
                    tagPanel.keepAllTags();
                    tagFragment.resetTagEditing();
                    saveButton.setVisibility(View.VISIBLE);
                    InstalledShareApps.isSaved = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false)) {
                        PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false);
                        // the prime check is switched off
                        if (false) {
                            if (primeLayout != null) {
                                primeLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    if (PackageChecker.isCoolMiCamera(getPackageName())) {
                        if (coinLayout != null) {
                            coinLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case EditPagerAdapter.POSITION_SHAPE:
                    shapeFragment.applyFrame();
                    saveButton.setVisibility(View.VISIBLE);
                    InstalledShareApps.isSaved = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false)) {
                        PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false);
                        // the prime check is switched off
                        if (false) {
                            if (primeLayout != null) {
                                primeLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    if (PackageChecker.isCoolMiCamera(getPackageName())) {
                        if (coinLayout != null) {
                            coinLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case EditPagerAdapter.POSITION_COLOR_MATRIX:
                    colorMatrixFragment.applyFilterAsync();
                    saveButton.setVisibility(View.VISIBLE);
                    InstalledShareApps.isSaved = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false)) {
                        PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false);
                        // the prime check is switched off
                        if (false) {
                            if (primeLayout != null) {
                                primeLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    if (PackageChecker.isCoolMiCamera(getPackageName())) {
                        if (coinLayout != null) {
                            coinLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case EditPagerAdapter.POSITION_TILT_SHIFT:
                    tiltShiftFragment.applyTiltShift();
                    saveButton.setVisibility(View.VISIBLE);
                    InstalledShareApps.isSaved = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false)) {
                        PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false);
                        // the prime check is switched off
                        if (false) {
                            if (primeLayout != null) {
                                primeLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    if (PackageChecker.isCoolMiCamera(getPackageName())) {
                        if (coinLayout != null) {
                            coinLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case EditPagerAdapter.POSITION_VIGNETTE:
                    vignetteFragment.applyVignette();
                    saveButton.setVisibility(View.VISIBLE);
                    InstalledShareApps.isSaved = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false)) {
                        PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false);
                        // the prime check is switched off
                        if (false) {
                            if (primeLayout != null) {
                                primeLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    if (PackageChecker.isCoolMiCamera(getPackageName())) {
                        if (coinLayout != null) {
                            coinLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case EditPagerAdapter.POSITION_BACKGROUND:
                    backgroundFragment.applyBackground();
                    saveButton.setVisibility(View.VISIBLE);
                    InstalledShareApps.isSaved = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false)) {
                        PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false);
                        // the prime check is switched off
                        if (false) {
                            if (primeLayout != null) {
                                primeLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    if (PackageChecker.isCoolMiCamera(getPackageName())) {
                        if (coinLayout != null) {
                            coinLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case EditPagerAdapter.POSITION_BORDER:
                    borderFragment.applyBorder();
                    saveButton.setVisibility(View.VISIBLE);
                    InstalledShareApps.isSaved = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false)) {
                        PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false);
                        // the prime check is switched off
                        if (false) {
                            if (primeLayout != null) {
                                primeLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    if (PackageChecker.isCoolMiCamera(getPackageName())) {
                        if (coinLayout != null) {
                            coinLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                default:
                    // Nothing was being edited, so the session is marked saved and back from here
                    // exits without asking.
                    InstalledShareApps.isSaved = true;
                    break;
            }
        }
    }

    /**
     * The buttons' listeners are set in OnShowListener because AlertDialog creates its buttons
     * only when shown. A listener set directly on the button also replaces the automatic dismiss,
     * which is why cancel dismisses by hand. Exit ends through ReselectHelper.finishWithResult. A
     * failed show is ignored.
     */
    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setMessage(R.string.exit_or_save).setPositiveButton(R.string.Exit, null).setNegativeButton(R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setTextColor(0xFFF7B935);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (PackageChecker.isPrimeApp(getPackageName()) || PackageChecker.isS9Camera(getPackageName())) {
                            // The gate passes with probability 1/times. With the stored string
                            // "3", nextInt(3) is 0 one time in three, and the default "1" always
                            // passes. The preference must parse as an integer of at least 1,
                            // because Integer.valueOf throws on other text and nextInt throws for
                            // bounds below 1.
                            int times = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getString
                                    ("fb_show_interval_times", "1")).intValue();
                            if (random.nextInt(times) == 0) {
                                if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this)
                                        .getBoolean("is_remove_ad", false)) {
                                    PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean
                                            ("is_prime_month", false);
                                    // the prime check is switched off, so no ad is shown here
                                    if (false) {
                                        if (AdManager.getInstance(getApplicationContext()).hasAd
                                                ("chaye3")) {
                                            AdAndUpdateHelper.showAdDialog(EditImageActivity.this, "chaye3", "edit");
                                            FirebaseAnalytic.onEvent(EditImageActivity.this, "ad_edit_show");
                                            FirebaseAnalytic.onEvent(EditImageActivity.this, "ad_edit_show_para",
                                                    "have");
                                            FirebaseAnalytic.onEvent(EditImageActivity.this, "ad_show_para",
                                                    "have");
                                        } else {
                                            if (AdManager.getInstance(getApplicationContext()).hasAd
                                                    ("chaye")) {
                                                AdAndUpdateHelper.showAdDialog(EditImageActivity.this, "chaye", "edit");
                                                FirebaseAnalytic.onEvent(EditImageActivity.this,
                                                        "ad_edit_show");
                                                FirebaseAnalytic.onEvent(EditImageActivity.this, "ad_edit_show_para", "have");
                                                FirebaseAnalytic.onEvent(EditImageActivity.this,
                                                        "ad_show_para", "have");
                                            } else {
                                                if (AdManager.getInstance(getApplicationContext()).hasAd
                                                        ("chaye2")) {
                                                    AdAndUpdateHelper.showAdDialog(EditImageActivity.this, "chaye2", "edit");
                                                    FirebaseAnalytic.onEvent(EditImageActivity.this,
                                                            "ad_edit_show");
                                                    FirebaseAnalytic.onEvent(EditImageActivity.this, "ad_edit_show_para", "have");
                                                    FirebaseAnalytic.onEvent(EditImageActivity.this,
                                                            "ad_show_para", "have");
                                                } else {
                                                    FirebaseAnalytic.onEvent(EditImageActivity.this,
                                                            "ad_edit_show_para", "no");
                                                    FirebaseAnalytic.onEvent(EditImageActivity.this,
                                                            "ad_show_para", "no");
                                                    AdManager.getInstance(getApplicationContext()).preloadAds(EditImageActivity.this, "chaye3");
                                                    AdManager.getInstance(getApplicationContext()).preloadAds
                                                            (EditImageActivity.this, "chaye");
                                                    AdManager.getInstance(getApplicationContext()).preloadAds
                                                            (EditImageActivity.this, "chaye2");
                                                    long requestTime = PreferenceManager
                                                            .getDefaultSharedPreferences(EditImageActivity.this)
                                                            .getLong(
                                                                    "ad_request_edit_time"
                                                                    , System.currentTimeMillis());
                                                    FirebaseAnalytic.onEvent(EditImageActivity.this,
                                                            "ad_edit_showfail_request_time", (System
                                                                    .currentTimeMillis() - requestTime) / 1000
                                                                    > 30
                                                                    ? "31"
                                                                    : String.valueOf((System
                                                                    .currentTimeMillis() - requestTime) /
                                                                    1000));
                                                    PreferenceManager.getDefaultSharedPreferences
                                                            (EditImageActivity.this).edit().putLong
                                                            ("ad_request_edit_time", System.currentTimeMillis()).apply();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Exit always finishes through ReselectHelper, whatever the gate above
                        // decides.
                        ReselectHelper.finishWithResult(EditImageActivity.this);
                    }
                });
                Button button2 = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                button2.setTextColor(0xFFF7B935);
                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Shared by the three ad gates in onCreate, the exit dialog and onBackPressed.
     */
    private Random random = new Random();
    /**
     * Local broadcast hub, registered in onCreate and unregistered in onDestroy. The action checks
     * are separate ifs, but each one compares the same action, so at most one matches. action must
     * be non-null, as must btn_name for receiver_btn_click, because equals is called on them.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // The clicked menu item is recognised by comparing btn_name with localised label
                // strings, so the sender must send exactly that resource text. Most tools only
                // show the apply bar and put the label in the title. A name that matches nothing
                // changes nothing.
                if (action.equals("receiver_btn_click")) {
                    String btnName = intent.getStringExtra("btn_name");
                    if (btnName.equals(getResources().getString(R.string.fliter))) {
                        // 点击滤镜按钮
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(btnName);
                    } else if (btnName.equals(getResources().getString(R.string.stickers))) {
                        // 点击贴纸按钮
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(btnName);
                    } else if (btnName.equals(getResources().getString(R.string.text))) {
                        // 点击文字贴纸按钮
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(btnName);
                    } else if (btnName.equals(getResources().getString(R.string.tag))) {
                        // 点击标签按钮
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(btnName);
                    } else if (btnName.equals(getResources().getString(R.string.crop))) {
                        // Crop leaves the apply bar's visibility alone. It redisplays the current
                        // bitmap fitted to the screen with zoom turned off, then starts the crop
                        // frame at the bitmap's on-screen rectangle, so the frame lines up with
                        // the visible image.
                        currentEditName.setText(btnName);
                        mainImage.setImageBitmap(mainBitmap);
                        mainImage.invalidate();
                        mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                        mainImage.setScaleEnabled(false);
                        cropPanel.setCropRect(mainImage.getBitmapRect());
                        cropPanel.setVisibility(View.VISIBLE);
                    } else if (btnName.equals(getResources().getString(R.string.rotate))) {
                        // 点击旋转按钮
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(btnName);
                    } else if (btnName.equals(getResources().getString(R.string.doodle))) {
                        // 点击画笔按钮
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(btnName);
                    } else if (btnName.equals(getResources().getString(R.string.shape))) {
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(btnName);
                    } else if (btnName.equals(getResources().getString(R.string.adjust))) {
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(btnName);
                    } else if (btnName.equals(getResources().getString(R.string.tilt_shift))) {
                        // 点击景深按钮
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(btnName);
                    } else if (btnName.equals(getResources().getString(R.string.vignette))) {
                        // 点击暗角按钮
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(btnName);
                    } else if (btnName.equals(getResources().getString(R.string.edit_background))) {
                        // 点击背景按钮
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(btnName);
                    } else if (btnName.equals(getResources().getString(R.string.border))) {
                        // 点击边框按钮
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(btnName);
                    }
                }
                // A failed menu click hides the apply bar and clears the title, undoing the
                // changes made above.
                if (action.equals("receiver_btn_click_fail")) {
                    bottomBtnLayout.setVisibility(View.GONE);
                    currentEditName.setText("");
                }
                // Both finish actions close the screen with the exit animation; LoadImageTask also
                // sends finish_activity when a load fails.
                if (action.equals("receiver_finish")) {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
                if (action.equals("finish_activity")) {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
                if (action.equals("receiver_show_addtagfragment")) {
                    // Skipped while the tag fragment is visible, so a repeated request does not
                    // reopen it.
                    if (!tagFragment.isVisible()) {
                        // Only on the main menu, editMode 0; the tag-add handler is a private
                        // method of the menu fragment reached through reflection by the name "showTag",
                        // and any failure is ignored.
                        if (editMode == EditPagerAdapter.POSITION_MAIN) {
                            try {
                                //反射获取私有函数
                                Method onAddTagClick = EditMainMenuFragment.class.getDeclaredMethod("showTag");
                                onAddTagClick.setAccessible(true);
                                onAddTagClick.invoke(mainFragment, new Object[0]);
                                Logger.log("EditImageActivity", "调用 onAddTagClick()");
                                bottomBtnLayout.setVisibility(View.VISIBLE);
                                currentEditName.setText(R.string.tag);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PackageChecker.isPrimeApp(getPackageName()) || PackageChecker.isOneS10Camera(getPackageName()) || PackageChecker.isS9Camera(getPackageName())) {
            int times = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getString
                    ("fb_show_interval_times", "1")).intValue();
            if (random.nextInt(times) == 0) {
                if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this)
                        .getBoolean("is_remove_ad", false)) {
                    PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean
                            ("is_prime_month", false);
                    // the prime check is switched off, so no ad is shown here
                    if (false) {
                        if (AdManager.getInstance(getApplicationContext()).hasAd
                                ("chaye3")) {
                            AdAndUpdateHelper.showAdDialog(EditImageActivity.this, "chaye3", "enter_edit");
                        } else {
                            AdManager.getInstance(getApplicationContext()).preloadAds(EditImageActivity.this, "chaye3");
                        }
                    }
                }
            }
        }
        initCommon();
        if (getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            setContentView(R.layout.activity_image_edit_low);
        } else {
            setContentView(R.layout.activity_image_edit);
        }
        initViews();
        bindListeners();
        handleIncomingIntent();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("receiver_btn_click");
        intentFilter.addAction("receiver_btn_click_fail");
        intentFilter.addAction("receiver_finish");
        intentFilter.addAction("finish_activity");
        intentFilter.addAction("receiver_show_addtagfragment");
        LocalBroadcastManager.getInstance(EditImageActivity.this).registerReceiver(actionReceiver,
                intentFilter);
        // Removes the window background, so only the layout draws behind the editor.
        getWindow().setBackgroundDrawable(null);
        InstalledShareApps.isSaved = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadImageTask != null) {
            loadImageTask.cancel(true);
            loadImageTask = null;
        }
        if (saveImageTask != null) {
            saveImageTask.cancel(true);
            saveImageTask = null;
        }
        if (actionReceiver != null) {
            LocalBroadcastManager.getInstance(EditImageActivity.this).unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }
        try {
            if (mainBitmap != null && !mainBitmap.isRecycled()) {
                mainBitmap.recycle();
                mainBitmap = null;
            }
        } catch (Exception ignore) {
        }
        if (viewPager != null) {
            viewPager = null;
        }
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }
        if (mainImage != null) {
            Drawable drawable = mainImage.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
            mainImage.setImageDrawable(null);
            mainImage = null;
        }
        if (compareImage != null) {
            Drawable drawable = compareImage.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
            compareImage.setImageDrawable(null);
            compareImage = null;
        }
        mainFragment = null;
        stickerFragment = null;
        filterListFragment = null;
        cropFragment = null;
        rotateFragment = null;
        textFragment = null;
        tagFragment = null;
        shapeFragment = null;
        doodleFragment = null;
        colorMatrixFragment = null;
        vignetteFragment = null;
        tiltShiftFragment = null;
        backgroundFragment = null;
        borderFragment = null;
        InstalledShareApps.isSingleImageEdit = false;
        InstalledShareApps.isSaved = false;
        CropRotateState.reset();
        EditSizeState.reset();
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false)) {
            PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false);
        }
        // the prime check is switched off, so the prime entrance is always hidden
        if (primeLayout != null) {
            primeLayout.setVisibility(View.GONE);
        }
        // For the coin host app, the counter is refreshed on every resume from coin_quantity,
        // showing 20 when nothing has been stored.
        if (PackageChecker.isCoolMiCamera(getPackageName())) {
            int coinQuantity = PreferenceManager.getDefaultSharedPreferences(this).getInt("coin_quantity", 20);
            if (coinText != null) {
                coinText.setText(String.valueOf(coinQuantity));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        saveButton.setVisibility(View.VISIBLE);
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false)) {
            PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false);
            // the prime check is switched off
            if (false) {
                if (primeLayout != null) {
                    primeLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        if (PackageChecker.isCoolMiCamera(getPackageName())) {
            if (coinLayout != null) {
                coinLayout.setVisibility(View.VISIBLE);
            }
        }
        switch (editMode) {
            case EditPagerAdapter.POSITION_STICKER:
                stickerFragment.resetStickers();
                return;
            case EditPagerAdapter.POSITION_FILTER:
                filterListFragment.resetFilters();
                return;
            case EditPagerAdapter.POSITION_CROP:
                cropFragment.animateCropHide();
                return;
            case EditPagerAdapter.POSITION_ROTATE:
                rotateFragment.exitRotateMode();
                return;
            case EditPagerAdapter.POSITION_TEXT:
                textFragment.resetTextState();
                return;
            case EditPagerAdapter.POSITION_DOODLE:
                doodleFragment.resetEditState();
                return;
            case EditPagerAdapter.POSITION_TAG:
                tagFragment.resetTagEditing();
                return;
            case EditPagerAdapter.POSITION_SHAPE:
                shapeFragment.exitFrameMode();
                return;
            case EditPagerAdapter.POSITION_COLOR_MATRIX:
                colorMatrixFragment.exitColorMode();
                return;
            case EditPagerAdapter.POSITION_TILT_SHIFT:
                tiltShiftFragment.resetTiltShift();
                return;
            case EditPagerAdapter.POSITION_VIGNETTE:
                vignetteFragment.reset();
                return;
            case EditPagerAdapter.POSITION_BACKGROUND:
                backgroundFragment.reset();
                return;
            case EditPagerAdapter.POSITION_BORDER:
                borderFragment.exitBorderMode();
                return;
        }
        if (InstalledShareApps.isSaved) {
            if (PackageChecker.isPrimeApp(getPackageName()) || PackageChecker.isS9Camera(getPackageName())) {
                int times = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this)
                        .getString("fb_show_interval_times", "1")).intValue();
                if (random.nextInt(times) == 0) {
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this)
                            .getBoolean("is_remove_ad", false)) {
                        PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean
                                ("is_prime_month", false);
                        // the prime check is switched off, so no ad is shown here
                        if (false) {
                            if (AdManager.getInstance(getApplicationContext()).hasAd
                                    ("chaye3")) {
                                AdAndUpdateHelper.showAdDialog(EditImageActivity.this, "chaye3", "edit");
                                FirebaseAnalytic.onEvent(this, "ad_edit_show");
                                FirebaseAnalytic.onEvent(this, "ad_edit_show_para", "have");
                                FirebaseAnalytic.onEvent(this, "ad_show_para", "have");
                            } else {
                                if (AdManager.getInstance(getApplicationContext()).hasAd
                                        ("chaye")) {
                                    AdAndUpdateHelper.showAdDialog(EditImageActivity.this, "chaye", "edit");
                                    FirebaseAnalytic.onEvent(this, "ad_edit_show");
                                    FirebaseAnalytic.onEvent(this, "ad_edit_show_para", "have");
                                    FirebaseAnalytic.onEvent(this, "ad_show_para", "have");
                                } else {
                                    if (AdManager.getInstance(getApplicationContext()).hasAd
                                            ("chaye2")) {
                                        AdAndUpdateHelper.showAdDialog(EditImageActivity.this, "chaye2", "edit");
                                        FirebaseAnalytic.onEvent(this, "ad_edit_show");
                                        FirebaseAnalytic.onEvent(this, "ad_edit_show_para", "have");
                                        FirebaseAnalytic.onEvent(this, "ad_show_para", "have");
                                    } else {
                                        FirebaseAnalytic.onEvent(this, "ad_edit_show_para", "no");
                                        FirebaseAnalytic.onEvent(this, "ad_show_para", "no");
                                        AdManager.getInstance(getApplicationContext()).preloadAds(EditImageActivity.this, "chaye3");
                                        AdManager.getInstance(getApplicationContext()).preloadAds
                                                (EditImageActivity.this, "chaye");
                                        AdManager.getInstance(getApplicationContext()).preloadAds
                                                (EditImageActivity.this, "chaye2");
                                        long requestTime = PreferenceManager.getDefaultSharedPreferences
                                                (EditImageActivity.this)
                                                .getLong(
                                                        "ad_request_edit_time"
                                                        , System.currentTimeMillis());
                                        FirebaseAnalytic.onEvent(this, "ad_edit_showfail_request_time",
                                                (System.currentTimeMillis() - requestTime) / 1000 > 30
                                                        ? "31"
                                                        : String.valueOf((System.currentTimeMillis() - requestTime) / 1000));
                                        PreferenceManager.getDefaultSharedPreferences
                                                (EditImageActivity.this).edit().putLong
                                                ("ad_request_edit_time", System.currentTimeMillis()).apply();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            ReselectHelper.finishWithResult(EditImageActivity.this);
        } else {
            showExitDialog();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && hasNavigationBar(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                com.blankj.utilcode.util.BarUtils.setNavBarColor(this, 0xFF000000);
            }
        }
    }

    /**
     * Pager adapter mapping each edit-mode constant to its fragment; getItem(int) supplies the page and
     * getCount() the page count, which must stay equal to the number of POSITION_ constants (14, for 0
     * through 13).
     */
    private final class EditPagerAdapter extends FragmentPagerAdapter {

        public EditPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * These values are also compared against editMode in the activity, so each one must keep
         * pointing at the fragment returned for it in getItem(int).
         */
        public static final int POSITION_MAIN = 0;
        public static final int POSITION_STICKER = 1;
        public static final int POSITION_FILTER = 2;
        public static final int POSITION_CROP = 3;
        public static final int POSITION_ROTATE = 4;
        public static final int POSITION_TEXT = 5;
        public static final int POSITION_DOODLE = 6;
        public static final int POSITION_TAG = 7;
        public static final int POSITION_SHAPE = 8;
        public static final int POSITION_COLOR_MATRIX = 9;
        public static final int POSITION_TILT_SHIFT = 10;
        public static final int POSITION_VIGNETTE = 11;
        public static final int POSITION_BACKGROUND = 12;
        public static final int POSITION_BORDER = 13;

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case POSITION_MAIN:
                    return mainFragment;
                case POSITION_STICKER:
                    return stickerFragment;
                case POSITION_FILTER:
                    return filterListFragment;
                case POSITION_CROP:
                    return cropFragment;
                case POSITION_ROTATE:
                    return rotateFragment;
                case POSITION_TEXT:
                    return textFragment;
                case POSITION_DOODLE:
                    return doodleFragment;
                case POSITION_TAG:
                    return tagFragment;
                case POSITION_SHAPE:
                    return shapeFragment;
                case POSITION_COLOR_MATRIX:
                    return colorMatrixFragment;
                case POSITION_TILT_SHIFT:
                    return tiltShiftFragment;
                case POSITION_VIGNETTE:
                    return vignetteFragment;
                case POSITION_BACKGROUND:
                    return backgroundFragment;
                case POSITION_BORDER:
                    return borderFragment;
            }
            return EditMainMenuFragment.newInstance();
        }

        @Override
        public int getCount() {
            // Must match the highest POSITION_ constant plus one; POSITION_BORDER is 13, so 14
            // pages.
            return 14;
        }
    }
}
