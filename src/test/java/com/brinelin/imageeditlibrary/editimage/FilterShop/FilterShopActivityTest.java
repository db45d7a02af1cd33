package com.brinelin.imageeditlibrary.editimage.FilterShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brinelin.editlibrary.RecyclingTransitionView;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditorTestSupport;
import com.brinelin.imageeditlibrary.editimage.ResourceServer;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilterShopActivityTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static RecyclerView.ViewHolder row(FilterShopActivity shop, int position) {
        RecyclerView list = shop.findViewById(R.id.filter_group_lists);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 6000);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void storeListsTheGroupsAndAppliesAReadyOneToTheEditor() {
        // a group unpacked earlier is marked ready by its int pref
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("life", 1).apply();
        FilterShopActivity shop = Robolectric.buildActivity(FilterShopActivity.class).setup().get();
        idle();
        RecyclerView list = shop.findViewById(R.id.filter_group_lists);
        assertEquals(11, list.getAdapter().getItemCount());

        RecyclerView.ViewHolder life = list.findViewHolderForAdapterPosition(2);
        assertTrue(life.itemView.findViewById(R.id.apply).isShown());
        life.itemView.findViewById(R.id.apply).performClick();

        assertTrue(shop.isFinishing());
        assertEquals(1, shadowOf(shop).getResultCode());
        assertEquals("life", shadowOf(shop).getResultIntent().getStringExtra("apply_filter"));
    }

    @Test
    public void groupIsFetchedUnpackedAndMarkedReadyAndAFailureEndsTheSpinner() throws Exception {
        try (ResourceServer server = new ResourceServer()) {
            server.serve("/life.zip", ResourceServer.zip(ResourceServer.png(Color.BLUE, 64, 64),
                    "filter_lut_life_k1.png", "filter_lut_life_k2.png", "filter_thumb_life_k1.png", "filter_thumb_life_k2.png"));
            Context app = RuntimeEnvironment.getApplication();
            FilterShopActivity shop = Robolectric.buildActivity(FilterShopActivity.class).setup().windowFocusChanged(true).get();
            idle();

            // The free-space check reads StatFs's hidden stat fields by reflection. Robolectric's
            // StatFs never fills them, so the check reads 0 bytes here and asks to free space.
            row(shop, 2).itemView.findViewById(R.id.background).performClick();
            idle();
            Dialog storage = ShadowDialog.getLatestDialog();
            assertEquals(shop.getString(R.string.have_not_enough_storage),
                    ((TextView) storage.findViewById(android.R.id.message)).getText().toString());
            assertTrue(server.requests.isEmpty());
            storage.dismiss();

            // Below the check, the download as the store starts it once there is room.
            FilterShopModel model = new JsonFilterShopDataBuilder().createFilterShopModel(shop);
            Method download = FilterShopActivity.class.getDeclaredMethod("showDownloadConfirm", RecyclingTransitionView.class, FilterGroupInfo.class);
            download.setAccessible(true);
            download.invoke(shop, (RecyclingTransitionView) row(shop, 2).itemView.findViewById(R.id.download), model.filterGroupInfos.get(2));
            // the host's network is mobile data: the store asks before it downloads
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(shop.getString(R.string.download_by_data), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            EditorTestSupport.waitUntil(() -> PreferenceManager.getDefaultSharedPreferences(app).getInt("life", 0) == 1);
            File group = new File(app.getFilesDir(), "filter/life");
            assertTrue(new File(group, "filter_lut_life_k2.png").isFile());
            assertFalse("the zip is removed", new File(group, "life.zip").exists());
            idle();
            assertTrue(row(shop, 2).itemView.findViewById(R.id.apply).isShown());

            // season is not on the server: the spinner ends with the error
            download.invoke(shop, (RecyclingTransitionView) row(shop, 10).itemView.findViewById(R.id.download), model.filterGroupInfos.get(10));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // the failure reaches the main thread after the server has answered
            EditorTestSupport.waitUntil(() -> server.requests.size() == 2 && shop.getString(R.string.download_failed)
                    .equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));
            idle();
            assertEquals(shop.getString(R.string.download_failed),
                    ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
            assertFalse(row(shop, 10).itemView.findViewById(R.id.download).isShown());
        }
    }
}
