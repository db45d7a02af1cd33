/*
 * Checks SaveOptionsDialog, which offers a quality and a format for saving and reports the choice
 * through SaveCallback. The first test builds the resolution list for a 4000x3000 photo and picks
 * Middle and PNG from the popups, then saves. It expects 1080x810, ".png" and notShowAgain true,
 * with no errors. The second test passes an empty resolution list and expects onError twice: once
 * when the dialog is built and once when it is shown. The callback stores into fields of the test
 * instance, so each test reads only what it was told.
 */
package com.base.common.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import com.base.common.helper2.ResolutionOptions;
import com.galaxys.camera4k.R;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SaveOptionsDialogTest {
    private SaveInfo saved;
    private boolean savedNotShowAgain;
    private int errors;

    private final SaveCallback callback = new SaveCallback() {
        @Override public void onSave(SaveInfo saveInfo, boolean notShowAgain) { saved = saveInfo; savedNotShowAgain = notShowAgain; }
        @Override public void onError() { errors++; }
    };

    private static Activity activity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Applies the app theme before the dialog is built on this activity.
        activity.setTheme(R.style.AppTheme);
        return activity;
    }

    @Test
    public void chosenQualityFormatAndShowAgainReachTheCallback() {
        Activity activity = activity();
        // Options for a 4000x3000 source. The Middle entry comes out as 1080x810, keeping the 4:3
        // ratio.
        ArrayList<Resolution> options = ResolutionOptions.buildResolutionOptions(activity.getResources(), 4000, 3000);
        new SaveOptionsDialog(activity, "Original", ".jpg", "/sd/pics/a.jpg", options, callback).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button quality = dialog.findViewById(R.id.save_quality);
        // The button label is the option name, four spaces, then width x height.
        assertEquals("Original    4000x3000", quality.getText().toString());
        // The path row shows the folder of the given file, not the file itself.
        assertEquals("/sd/pics", ((TextView) dialog.findViewById(R.id.tv_save_path)).getText().toString());

        quality.performClick();
        // Each choice opens a popup window, found as the latest one the shadow application has
        // seen.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_middle).performClick();
        assertEquals("Middle    1080x810", quality.getText().toString());
        dialog.findViewById(R.id.save_format).performClick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_png_format).performClick();
        ((CheckBox) dialog.findViewById(R.id.cb_not_show)).setChecked(false);
        dialog.findViewById(R.id.save).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(1080, saved.getResolution().getWidth());
        assertEquals(810, saved.getResolution().getHeight());
        assertEquals(".png", saved.getFormat());
        // The box means "show next time", so clearing it before saving arrives as notShowAgain
        // true.
        assertTrue(savedNotShowAgain);
        assertEquals(0, errors);
    }

    @Test
    public void noResolutionsReportsTheError() {
        new SaveOptionsDialog(activity(), "Original", ".jpg", "/sd/pics/a.jpg", new ArrayList<Resolution>(), callback).show();
        assertEquals("once from the constructor and once from show", 2, errors);
    }
}
