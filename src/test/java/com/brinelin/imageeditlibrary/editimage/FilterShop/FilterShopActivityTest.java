package com.brinelin.imageeditlibrary.editimage.FilterShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;

import com.brinelin.imageeditlibrary.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterShopActivityTest {

    @Test
    public void storeListsTheGroupsAndAppliesAReadyOneToTheEditor() {
        // a group unpacked earlier is marked ready by its int pref
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("life", 1).apply();
        FilterShopActivity shop = Robolectric.buildActivity(FilterShopActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView list = shop.findViewById(R.id.filter_group_lists);
        assertEquals(11, list.getAdapter().getItemCount());

        RecyclerView.ViewHolder life = list.findViewHolderForAdapterPosition(2);
        assertTrue(life.itemView.findViewById(R.id.apply).isShown());
        life.itemView.findViewById(R.id.apply).performClick();

        assertTrue(shop.isFinishing());
        assertEquals(1, shadowOf(shop).getResultCode());
        assertEquals("life", shadowOf(shop).getResultIntent().getStringExtra("apply_filter"));
    }
}
