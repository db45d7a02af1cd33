/*
 * Supplies the handle images: the delete icon as a resource id, and the rotate icon as a Bitmap.
 * Every call to getRotateIconBitmap decodes a new Bitmap.
 */
package com.brinelin.imageeditlibrary.editimage.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brinelin.imageeditlibrary.R;

/** The handles drawn on a placed tag or sticker: delete, and rotate / scale. */
public class EditImageIcons {

    public static int getDeleteIconRes(Context context) {
        return R.drawable.ic_edit_delete;
    }

    public static Bitmap getRotateIconBitmap(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_edit_rotate);
    }
}
