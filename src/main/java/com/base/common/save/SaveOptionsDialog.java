/*
 * Builds an AlertDialog where the user picks a quality from a list of Resolution values and one of
 * two formats, sees the directory of the target file, and on Save hands a SaveInfo and a "don't
 * show again" flag to SaveCallback. The constructor builds the dialog at once; on invalid input it
 * calls onFailed and leaves the dialog null, so a later show() reports failure again. The quality
 * and format dropdowns are created lazily on the first button tap and dropped when the dialog is
 * dismissed. The current choice lives only in the two button texts, and the quality text "name
 * resolution" is split back apart on Save.
 */
package com.base.common.save;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galaxys.camera4k.R;
import com.base.common.helper2.Logger;

import java.io.File;
import java.util.ArrayList;

/**
 * 保存选项工具类
 */

public class SaveOptionsDialog {

    private Button qualityButton;
    private Button formatButton;
    private String title;
    /**
     * The quality popup layout has three rows; its labels are filled from the list only when the
     * list has exactly this many entries.
     */
    private final int qualityCount = 3;
    private final int formatCount = 2; // 支持jpg、png格式
    private String defaultFormat; // 默认格式
    private String filePath; // 保存文件路径
    private PopupWindow qualityPopup;
    private PopupWindow formatPopup;
    private int horizontalOffset; // 水平偏移
    private int verticalOffset; // 竖直偏移
    private SaveCallback callback;
    /**
     * Inverse of the checkbox state: unchecking sets it true, and createDialog resets it to false.
     */
    private boolean notShowAgain = false; // 是否不再显示弹窗，默认为否
    private AlertDialog dialog;
    /**
     * Created on the first Save tap and reused by later taps, so a resolution set on an earlier
     * tap stays when a later name finds no match.
     */
    private SaveInfo saveInfo; // 保存信息

    /**
     * 构造方法
     * @param context        上下文
     * @param title          弹窗标题
     * @param defaultFormat  默认格式
     * @param filePath       文件路径
     * @param resolutions    分辨率
     * @param callback       回调
     */
    public SaveOptionsDialog(Context context, String title, String defaultFormat, String filePath,
                             ArrayList<Resolution> resolutions, SaveCallback callback) {
        this.title = title;
        this.defaultFormat = defaultFormat;
        this.filePath = filePath;
        // The dp values become whole pixels through the int cast; at a density of 2.0 this gives
        // 14 px and 6 px, which are negated when the popups are shown so they sit left of and
        // above the button's lower edge.
        this.horizontalOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, context.getResources().getDisplayMetrics());
        this.verticalOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
        // The callback must be set before createDialog runs, because createDialog calls onFailed
        // when its input is invalid.
        this.callback = callback;
        dialog = createDialog(context, resolutions);
    }

    /**
     * 创建格式选择弹窗
     * @param context 上下文
     */
    private void createFormatPopup(final Context context, final String[] formats) {
        // Each row writes formats[0] or formats[1] into the format button, so the string array
        // needs at least two entries.
        formatPopup = new PopupWindow(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.layout_save_format_options_popup_window, null);
        formatPopup.setContentView(contentView);
        formatPopup.update();
        formatPopup.setOutsideTouchable(true);
        formatPopup.setFocusable(true);
        formatPopup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.layerlist_save_option_popup_window_background));
        LinearLayout jpgFormatLayout = (LinearLayout) contentView.findViewById(R.id.ll_jpg_format);
        LinearLayout pngFormatLayout = (LinearLayout) contentView.findViewById(R.id.ll_png_format);
        jpgFormatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (formats != null) {
                    formatButton.setText(formats[0]);
                }
                if (formatPopup != null) {
                    formatPopup.dismiss();
                }
            }
        });
        pngFormatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (formats != null) {
                    formatButton.setText(formats[1]);
                }
                if (formatPopup != null) {
                    formatPopup.dismiss();
                }
            }
        });
        // 拦截弹窗外部的触摸事件
        formatPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the outside touch, so the popup's default outside-touch
                // handling does not run; the popup closes through a row tap or the format button.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                }
                return false;
            }
        });
        Logger.log("SaveOptionsDialogUtils", "formatPopupWindow创建成功");
    }

    /**
     * 创建质量选择弹窗
     * @param context 上下文
     */
    private void createQualityPopup(final Context context, final ArrayList<Resolution> resolutions) {
        qualityPopup = new PopupWindow(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView2 = inflater.inflate(R.layout.layout_save_size_options_popup_window,null);
        qualityPopup.setContentView(contentView2);
        qualityPopup.setOutsideTouchable(true);
        qualityPopup.setFocusable(true);
        qualityPopup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.layerlist_save_option_popup_window_background));
        TextView quality1 = (TextView) contentView2.findViewById(R.id.quality1);
        TextView quality2 = (TextView) contentView2.findViewById(R.id.quality2);
        TextView quality3 = (TextView) contentView2.findViewById(R.id.quality3);
        TextView originalResolutionTV = (TextView) contentView2.findViewById(R.id.original_resolution);
        TextView middleResolutionTV = (TextView) contentView2.findViewById(R.id.middle_resolution);
        TextView lowResolutionTV = (TextView) contentView2.findViewById(R.id.low_resolution);
        // Labels are filled only when exactly three resolutions are given. Otherwise the layout's
        // own texts stay, and the click handlers read only the indexes that exist.
        if (resolutions != null && resolutions.size() == qualityCount) {
            // Index 0 fills the "original" row, 1 the "middle" row and 2 the "low" row, matching
            // the click handlers below.
            quality1.setText(resolutions.get(0).getQuality());
            quality2.setText(resolutions.get(1).getQuality());
            quality3.setText(resolutions.get(2).getQuality());
            originalResolutionTV.setText(resolutions.get(0).getResolution());
            middleResolutionTV.setText(resolutions.get(1).getResolution());
            lowResolutionTV.setText(resolutions.get(2).getResolution());
        }
        LinearLayout originalLayout = (LinearLayout) contentView2.findViewById(R.id.ll_original);
        LinearLayout middleLayout = (LinearLayout) contentView2.findViewById(R.id.ll_middle);
        LinearLayout lowLayout = (LinearLayout) contentView2.findViewById(R.id.ll_low);
        originalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // createDialog already rejected an empty list, so index 0 exists here; the other
                // rows check the size first.
                if (resolutions != null) {
                    Resolution quality = resolutions.get(0);
                    // The four-space separator must match the split in the Save handler, which
                    // reads the quality name back from this text.
                    qualityButton.setText(quality.getQuality() + "    " + quality.getResolution());
                }
                if (qualityPopup != null) {
                    qualityPopup.dismiss();
                }
            }
        });
        middleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resolutions != null && resolutions.size() > 1) {
                    Resolution quality = resolutions.get(1);
                    qualityButton.setText(quality.getQuality() + "    " + quality.getResolution());
                }
                if (qualityPopup != null) {
                    qualityPopup.dismiss();
                }
            }
        });
        lowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resolutions != null && resolutions.size() > 2) {
                    Resolution quality = resolutions.get(2);
                    qualityButton.setText(quality.getQuality() + "    " + quality.getResolution());
                }
                if (qualityPopup != null) {
                    qualityPopup.dismiss();
                }
            }
        });
        // 点击弹窗外部时关闭弹窗
        qualityPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    // Dismisses explicitly before consuming the touch, so an outside tap closes
                    // this popup.
                    qualityPopup.dismiss();
                    return true;
                }
                return false;
            }
        });
        Logger.log("SaveOptionsDialogUtils", "qualityPopupWindow创建成功");
    }

    /**
     * 创建保存选项弹窗
     * @param context 上下文
     * @return 弹窗
     */
    public AlertDialog createDialog(final Context context, final ArrayList<Resolution> resolutions) {
        if (context == null || resolutions == null || resolutions.size() == 0) {
            if (callback != null) {
                Logger.log("SaveOptionsDialogUtils", "context == null || resolutions == null || resolutions.size() == 0");
                callback.onFailed();
            }
            return null;
        }
        // The format popup reads indexes 0 and 1 of this array.
        final String[] formats = context.getResources().getStringArray(R.array.save_format_options);
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AlertDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.dialog_save_options_layout, null);
        qualityButton = (Button) contentView.findViewById(R.id.save_quality);
        formatButton = (Button) contentView.findViewById(R.id.save_format);
        RelativeLayout notShowLayout = (RelativeLayout) contentView.findViewById(R.id.not_show_layout);
        TextView tvFilePath = (TextView) contentView.findViewById(R.id.tv_save_path);
        CheckBox cbNotShow = (CheckBox) contentView.findViewById(R.id.cb_not_show);
        Button saveButton = (Button) contentView.findViewById(R.id.save);

        FrameLayout frameAdLayout = (FrameLayout) contentView.findViewById(R.id.frame_ad_layout);
        LinearLayout adLayout = (LinearLayout) contentView.findViewById(R.id.ad_layout);
        View divider = contentView.findViewById(R.id.divider);
        notShowLayout.setVisibility(View.VISIBLE);
        saveButton.setAllCaps(false);
        saveButton.setText(R.string.Save);

        // The first resolution is the initial quality; the initial format is defaultFormat, which
        // need not be one of the array's entries.
        qualityButton.setText(resolutions.get(0).getQuality() + "    " + resolutions.get(0).getResolution());
        formatButton.setText(defaultFormat);
        qualityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping toggles the popup: shows it if hidden, hides it if shown, and builds it
                // on the first tap or after the dialog was dismissed.
                if (qualityPopup != null && !qualityPopup.isShowing()) {
                    Logger.log("SaveOptionsDialogUtils","显示质量弹窗");
                    qualityPopup.showAsDropDown(qualityButton, -horizontalOffset, -verticalOffset);
                } else if (qualityPopup != null && qualityPopup.isShowing()) {
                    Logger.log("SaveOptionsDialogUtils","隐藏质量弹窗");
                    qualityPopup.dismiss();
                } else {
                    Logger.log("SaveOptionsDialogUtils","创建质量弹窗，并显示");
                    createQualityPopup(context, resolutions);
                    qualityPopup.showAsDropDown(qualityButton, -horizontalOffset, -verticalOffset);
                }
            }
        });
        formatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (formatPopup != null && !formatPopup.isShowing()) {
                    formatPopup.showAsDropDown(formatButton, -horizontalOffset, -verticalOffset);
                } else if (formatPopup != null && formatPopup.isShowing()) {
                    formatPopup.dismiss();
                } else {
                    Logger.log("SaveOptionsDialogUtils","创建格式弹窗，并显示");
                    createFormatPopup(context, formats);
                    formatPopup.showAsDropDown(formatButton, -horizontalOffset, -verticalOffset);
                }
            }
        });
        notShowAgain = false;
        // The checkbox starts checked, which with the listener below means "show again" until the
        // user unchecks it.
        cbNotShow.setChecked(true);
        cbNotShow.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notShowAgain = !isChecked;
            }
        });
        // The displayed directory is everything before the last separator, e.g.
        // "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM"; filePath needs at least one separator, since
        // lastIndexOf returns -1 otherwise and substring(0, -1) throws.
        int idx = filePath.lastIndexOf(File.separator);
        final String savePathStr = filePath.substring(0, idx);
        Logger.log("test", "savePath: " + savePathStr);
        tvFilePath.setText(savePathStr);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String qualityStr = qualityButton.getText().toString();
                // For a button text "HD    1920x1080" the quality name is "HD".
                String[] qualityStrArray = qualityStr.split("    ");
                String qualityName = qualityStrArray[0];
                String format = formatButton.getText().toString();
                if (saveInfo == null) {
                    saveInfo = new SaveInfo();
                }
                // Matches by quality name only; with duplicate names the last matching resolution
                // wins.
                for (int i = 0; i < resolutions.size(); i++) {
                    Resolution resolution = resolutions.get(i);
                    if (resolution != null && qualityName.equals(resolution.getQuality())) {
                        saveInfo.setResolution(resolution);
                    }
                }
                saveInfo.setFormat(format);
                // This is the field set by the constructor, since the local declared further down
                // is not yet in scope; dismissing also runs the dismiss listener that drops both
                // popups.
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (callback != null) {
                    // Fails when the format text is empty or no resolution has matched on this or
                    // an earlier tap.
                    if (saveInfo == null ||
                            TextUtils.isEmpty(saveInfo.getFormat()) ||
                            saveInfo.getResolution() == null) {
                        callback.onFailed();
                    } else {
                        callback.onSave(saveInfo, notShowAgain);
                    }
                }
            }
        });
        AlertDialog dialog = builder.setView(contentView)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clearing the popups makes the next button tap build them again with
                        // fresh views.
                        qualityPopup = null;
                        formatPopup = null;
                    }
                }).create();
        // Taps outside the dialog do not close it, while the back key still cancels it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * 显示保存选项弹窗
     */
    public void show() {
        // Any exception from show() is caught and nothing is reported; a null dialog means
        // construction already failed, and onFailed is called again.
        if (dialog != null) {
            try {
                dialog.show();
            } catch (Exception e) {

            }
        } else {
            if (callback != null) {
                callback.onFailed();
            }
        }
    }
}
