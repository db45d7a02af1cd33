package com.base.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;
import com.base.common.helper2.InstalledShareApps;
import com.base.common.helper2.RateDialogHelper;
import com.base.common.imageanim.PicViewActivity;
import com.galaxys.camera4k.R;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private String imagePath;

    @Before
    public void setUp() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "IMG_1.jpg");
        FileOutputStream out = new FileOutputStream(image);
        out.write(new byte[] {1, 2, 3});
        out.close();
        imagePath = image.getAbsolutePath();
        InstalledShareApps.shareApps = null;
        RateDialogHelper.rateCounter = 0;
        RateDialogHelper.rateClicked = false;
        RateDialogHelper.laterClicked = false;
    }

    private ShareActivity start(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("enter_from_camera", true).putExtra("extra_output", path);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    /** Waits for the screen's own scan of share apps, then reads the result as a tap would. */
    private ShareActivity startAfterScan(String path) throws InterruptedException {
        ShareActivity activity = start(path);
        for (int i = 0; i < 500 && InstalledShareApps.shareApps == null; i++) {
            Thread.sleep(10);
        }
        activity.detectInstalledApps();
        return activity;
    }

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private List<String> receive(String... actions) {
        final List<String> got = new ArrayList<String>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction());
            }
        }, filter);
        return got;
    }

    @Test
    public void thumbnailOpensTheZoomViewerOnTheSavedImage() {
        ShareActivity activity = start(imagePath);
        activity.findViewById(R.id.profile_image).performClick();
        Intent viewer = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PicViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(imagePath, viewer.getStringExtra("image_file"));
        assertNotNull(viewer.getParcelableExtra("rect"));
        assertTrue(viewer.getParcelableExtra("rect") instanceof Rect);
    }

    @Test
    public void targetedShareGoesOnlyToAnInstalledAppAndMoreOpensTheChooser() throws Exception {
        ResolveInfo instagram = new ResolveInfo();
        instagram.activityInfo = new ActivityInfo();
        instagram.activityInfo.packageName = "com.instagram.android";
        instagram.activityInfo.name = "com.instagram.android.Share";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), instagram);

        ShareActivity activity = startAfterScan(imagePath);
        activity.findViewById(R.id.instagram).performClick();
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.instagram.android", share.getPackage());
        assertTrue("the saved file goes with it", share.hasExtra(Intent.EXTRA_STREAM));

        activity = start(imagePath);
        activity.findViewById(R.id.twitter).performClick();
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertEquals("You have not installed this app", toastText());

        activity = start(imagePath);
        activity.findViewById(R.id.more_share).performClick();
        share = Shadows.shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(share.getPackage());
        assertEquals("image/*", share.getType());

        activity = start(imagePath + ".missing");
        activity.findViewById(R.id.more_share).performClick();
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertEquals("Error!", toastText());
    }

    @Test
    public void backOnlyClosesWhileHomeAndMakeAgainCloseTheFlow() {
        List<String> got = receive("receiver_finish", "start_main_activity", "show_prime_view");
        ShareActivity activity = start(imagePath);
        activity.findViewById(R.id.back_up).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(got.isEmpty());

        activity = start(imagePath);
        activity.findViewById(R.id.back_to_home).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals("[receiver_finish]", got.toString());

        got.clear();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("notification", true).apply();
        activity = start(imagePath);
        activity.findViewById(R.id.make_again).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals("[receiver_finish, start_main_activity]", got.toString());

        got.clear();
        activity = start(imagePath);
        activity.findViewById(R.id.remove_ad).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals("[show_prime_view]", got.toString());
    }

    @Test
    public void theRatePromptComesOnTheTwentiethStartOnly() {
        RateDialogHelper.rateCounter = 18;
        start(imagePath);
        assertNull(ShadowDialog.getLatestDialog());

        ShareActivity activity = start(imagePath);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.rate_dialog_msg_text), ((TextView) dialog.findViewById(R.id.text_msg)).getText().toString());
        assertEquals(0, RateDialogHelper.rateCounter);
    }
}
