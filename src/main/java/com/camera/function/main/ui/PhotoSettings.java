/*
 * Reads the stamp, mirror and watermark preferences, returns the input bytes untouched when none
 * applies, and otherwise decodes the JPEG, redraws it upright through one Matrix onto a new ARGB
 * bitmap, writes the text over it and re-encodes it at quality 100. format turns a stamp-list
 * value into text; unknown values give "", so a stamp with neither date nor time set trims to ""
 * and is skipped.
 */
package com.camera.function.main.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.support.media.ExifInterface;
import android.text.format.DateFormat;

import com.galaxys.camera4k.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The photo settings of the settings screen, applied to a taken photo before it is saved: the
 * photo turned upright by the EXIF orientation in its bytes, then the front-camera mirror, the
 * date and time stamp (bottom right), the app-name watermark and the location watermark above it
 * (bottom left).
 */
public class PhotoSettings {

    /**
     * The photo with the settings drawn in; the same bytes when no setting applies.
     */
    public static byte[] apply(Context context, byte[] jpeg, boolean frontCamera) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Date now = new Date();
        // Date and time are joined by a space and trimmed, so an unset half leaves no stray space,
        // and both unset give "".
        String stamp = (format(context, prefs.getString(PrefKeys.getStampDateFormatKey(), ""), now) + " "
                + format(context, prefs.getString(PrefKeys.getStampTimeFormatKey(), ""), now)).trim();
        boolean mirror = frontCamera && prefs.getBoolean(PrefKeys.getFrontCameraMirrorKey(), false);
        boolean watermark = prefs.getBoolean(PrefKeys.getPhotoWatermarkKey(), false);
        // LocationHelper keeps the place's name here once it is known.
        String location = prefs.getBoolean(PrefKeys.getPhotoLocationWatermarkKey(), false)
                ? prefs.getString("location_watermark_info", "") : "";
        if (stamp.isEmpty() && !mirror && !watermark && location.isEmpty()) {
            return jpeg;
        }
        // A null decode means the bytes are not a decodable image, so the input is returned as is.
        Bitmap shot = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (shot == null) {
            return jpeg;
        }
        Matrix matrix = new Matrix();
        try {
            // When the EXIF block cannot be read, the matrix stays identity and the photo is drawn
            // as decoded.
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            if (exif.isFlipped()) {
                matrix.setScale(-1f, 1f);
            }
            matrix.postRotate(exif.getRotationDegrees());
        } catch (IOException ignored) {
        }
        // Mapping the full bitmap rectangle gives the rotated bounds, which can lie at negative
        // coordinates; for a 4000x3000 shot rotated 90 they are left -3000, top 0, right 0, bottom
        // 4000, so the translate below moves them to 0..3000 by 0..4000.
        RectF upright = new RectF(0, 0, shot.getWidth(), shot.getHeight());
        matrix.mapRect(upright);
        matrix.postTranslate(-upright.left, -upright.top);
        if (mirror) {
            // The mirror flips about the vertical centre line of the upright image, so it is
            // applied after the translate, within the final canvas width.
            matrix.postScale(-1f, 1f, upright.width() / 2f, 0f);
        }
        Bitmap photo = Bitmap.createBitmap(Math.round(upright.width()), Math.round(upright.height()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawBitmap(shot, matrix, null);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // Text size follows the long side, so it scales with resolution: a 4000x3000 photo gets
        // 160 px text, an 80 px margin and a first baseline at y 2920.
        paint.setTextSize(Math.max(photo.getWidth(), photo.getHeight()) / 25f);
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        float margin = paint.getTextSize() / 2;
        float bottom = photo.getHeight() - margin;
        if (watermark) {
            canvas.drawText(context.getString(R.string.app_name), margin, bottom, paint);
            // The location line moves up one and a fifth text heights, 192 px in that example, so
            // it sits above the app name; without the watermark it takes the bottom line itself.
            bottom -= paint.getTextSize() * 1.2f;
        }
        canvas.drawText(location, margin, bottom, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        // With right alignment, the x coordinate is where the stamp ends, so it stays inside the
        // bottom-right margin however long it is.
        canvas.drawText(stamp, photo.getWidth() - margin, photo.getHeight() - margin, paint);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /**
     * The date or time in the format of a value of the stamp lists; "" for none.
     */
    private static String format(Context context, String value, Date now) {
        // Stamp-list values are matched as exact strings; the SimpleDateFormat cases use the
        // default locale, and the default cases follow the device's date and time settings.
        switch (value) {
            case "preference_stamp_dateformat_default":
                return DateFormat.getDateFormat(context).format(now);
            case "preference_stamp_dateformat_yyyymmdd":
                return new SimpleDateFormat("yyyy/MM/dd").format(now);
            case "preference_stamp_dateformat_ddmmyyyy":
                return new SimpleDateFormat("dd/MM/yyyy").format(now);
            case "preference_stamp_dateformat_mmddyyyy":
                return new SimpleDateFormat("MM/dd/yyyy").format(now);
            case "preference_stamp_timeformat_default":
                return DateFormat.getTimeFormat(context).format(now);
            case "preference_stamp_timeformat_12hour":
                // hh is the 12-hour clock and a adds the AM/PM marker.
                return new SimpleDateFormat("hh:mm:ss a").format(now);
            case "preference_stamp_timeformat_24hour":
                return new SimpleDateFormat("HH:mm:ss").format(now);
            default:
                return "";
        }
    }
}
