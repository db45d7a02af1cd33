/*
 * Closes an activity with result code 17 and a reselect action intent, then sets its exit
 * animation; a null activity is ignored.
 */
package com.base.common.helper;

import android.app.Activity;
import android.content.Intent;

import com.galaxys.camera4k.R;

public class ReselectHelper {
    public static void finishWithResult(Activity activity) {
        if(activity==null) {
            return;
        }
        activity.setResult(17,new Intent("reselect_image_Action"));
        activity.finish();
        activity.overridePendingTransition(0, R.anim.activity_out);
    }
}
