/*
 * Builds the three export-size choices for a photo: the original, plus 1080- and 720-pixel widths
 * that keep the aspect ratio. It also maps between a chosen Resolution and a short label. The file
 * variants read only the image bounds and correct for rotation before building the list.
 * findResolutionOption looks a choice up again by label or width.
 */
package com.base.common.helper2;

import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.galaxys.camera4k.R;
import com.base.common.save.Resolution;
import com.base.common.save.SaveInfo;

import java.util.ArrayList;

public class ResolutionOptions {
    /**
     * Expects exactly three options, as buildResolutionOptions makes; any other count, or a null
     * argument, returns null. Each option is checked by label first, then by parsing resolution as
     * a width, so "1080" finds the 1080-wide option. A non-numeric string must equal the first
     * option's label, otherwise parseInt throws NumberFormatException.
     */
    public static Resolution findResolutionOption(ArrayList<Resolution> resolutionOptions, String resolution) {
        if (resolutionOptions == null || resolutionOptions.size() != 3 || resolution == null) {
            return null;
        }

        for (int i = 0; i < 3; i++) {
            Resolution resolutionOption = resolutionOptions.get(i);
            if (resolution.equals(resolutionOption.getLabel())) {
                return resolutionOption;
            }
            if (Integer.parseInt(resolution) == resolutionOption.getWidth()) {
                return resolutionOption;
            }
        }
        return null;
    }

    /**
     * Gives "Original" when the label is exactly that text, otherwise "1080" or "720" by width,
     * and null for any other width. A null argument or a null resolution throws RuntimeException.
     */
    public static String getResolutionLabel(SaveInfo saveOption) {
        if (saveOption == null) {
            throw new RuntimeException("saveOption = null");
        }
        if (saveOption.getResolution() == null) {
            throw new RuntimeException("saveOption.getResolution() = null");
        }

        String resolutionLabel = null;

        if ("Original".equals(saveOption.getResolution().getLabel())) {
            resolutionLabel = "Original";
        } else if (1080 == saveOption.getResolution().getWidth()) {
            resolutionLabel = "1080";
        } else if (720 == saveOption.getResolution().getWidth()) {
            resolutionLabel = "720";
        }

        return resolutionLabel;
    }

    public static ArrayList<Resolution> buildResolutionOptions(Resources res, int width, int height) {
        ArrayList<Resolution> result = null;
        // Float division keeps the aspect ratio. For example, 4000×3000 gives 1.333, so the 1080
        // and 720 options get heights 810 and 540, truncated by the int casts.
        float ratio = width * 1.0f / height;

        result = new ArrayList<Resolution>();

        // The branches differ only in labels. The 1080 option is labelled Middle for images at
        // least 1080 wide and High for narrower ones; the 720 option is Normal unless the image is
        // under 720 wide, when it is Middle. Sizes larger than the original are still offered.
        if (width >= 1080) {
            result.add(new Resolution(res.getString(R.string.Original), width, height));
            result.add(new Resolution(res.getString(R.string.Middle), 1080, (int) (1080.0f / ratio)));
            result.add(new Resolution(res.getString(R.string.Normal), 720, (int) (720.0f / ratio)));
        } else if (width >= 720 && width < 1080) {
            result.add(new Resolution(res.getString(R.string.Original), width, height));
            result.add(new Resolution(res.getString(R.string.High), 1080, (int) (1080.0f / ratio)));
            result.add(new Resolution(res.getString(R.string.Normal), 720, (int) (720.0f / ratio)));
        } else if (width < 720) {
            result.add(new Resolution(res.getString(R.string.Original), width, height));
            result.add(new Resolution(res.getString(R.string.High), 1080, (int) (1080.0f / ratio)));
            result.add(new Resolution(res.getString(R.string.Middle), 720, (int) (720.0f / ratio)));
        }

        return result;
    }

    public static ArrayList<Resolution> buildResolutionOptionsForFile(Resources res, String filepath) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        // Decodes only the bounds into outWidth and outHeight, without loading pixels.
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, option);

        int rotation = InstalledShareApps.getRotation(filepath);
        int notRotatedWidth = 0;
        int notRotatedHeight = 0;

        // For 90 or 270, width and height swap so the list matches the upright image: a 4000×3000
        // file rotated 90 gives 3000×4000.
        if (rotation == 90 || rotation == 270) {
            notRotatedHeight = option.outWidth;
            notRotatedWidth = option.outHeight;
        } else {
            notRotatedWidth = option.outWidth;
            notRotatedHeight = option.outHeight;
        }

        return buildResolutionOptions(res, notRotatedWidth, notRotatedHeight);
    }

    public static ArrayList<Resolution> buildRotatedResolutionOptionsForFile(Resources res, String filepath) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, option);

        int rotation = InstalledShareApps.getRotation(filepath);
        int notRotatedWidth = 0;
        int notRotatedHeight = 0;

        if (rotation == 90 || rotation == 270) {
            notRotatedHeight = option.outWidth;
            notRotatedWidth = option.outHeight;
        } else {
            notRotatedWidth = option.outWidth;
            notRotatedHeight = option.outHeight;
        }

        // Passes height as width, the reverse of buildResolutionOptionsForFile: the same 4000×3000
        // file rotated 90 builds options for 4000×3000.
        return buildResolutionOptions(res, notRotatedHeight, notRotatedWidth);
    }
}
