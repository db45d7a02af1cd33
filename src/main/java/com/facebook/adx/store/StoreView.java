/*
 * Holds the store screen: a toolbar above a three-column grid of apps backed by an AppAdapter. The
 * view is empty after construction. initWithStoreOptions stores the options and only then builds
 * the toolbar and grid, so setOnBackPress must be called before it and addApps only after it. The
 * adapter is given this view's list, and addApps appends to that list and tells the adapter to
 * refresh.
 */
package com.facebook.adx.store;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.facebook.adx.commons.Convert;
import com.facebook.adx.commons.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class StoreView extends LinearLayout {

    private OnBackPress onBackPress;
    /**
     * The column count is read only in init, when the grid is built.
     */
    private int mNumberColumn = 3;
    private OnRefreshListener mOnRefreshListener;
    private List<AppMonster> mAppsMonster = new ArrayList<>();
    private GridView mRecyclerView;
    private AppAdapter mAdapter;
    private StoreOptions mStoreOptions;
    private NewToolbar mToolbar;
    private int mColorPrimary = Color.GREEN;

    public StoreView(Context context) {
        super(context);
    }

    public StoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs from initWithStoreOptions, and mStoreOptions must already be set, since the toolbar,
     * its colour and the adapter all read it.
     */
    private void init() {

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.WHITE);

        mToolbar = new NewToolbar(getContext(), mStoreOptions, onBackPress);
        mToolbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtils.dpToPx(getContext(), 46)));
        mToolbar.setBackgroundColor(mStoreOptions.getColorPrimary());
        addView(mToolbar);

        mRecyclerView = new GridView(getContext());
        mRecyclerView.setPadding(Convert.dpToPx(getContext(), 10), Convert.dpToPx(getContext(), 10),
                Convert.dpToPx(getContext(), 10), Convert.dpToPx(getContext(), 10));
        // With padding and no clipping, rows scroll through the 10dp padding area instead of being
        // cut at its inner edge.
        mRecyclerView.setClipToPadding(false);
        mRecyclerView.setNumColumns(mNumberColumn);
        mRecyclerView.setHorizontalSpacing(Convert.dpToPx(getContext(), 16));
        mRecyclerView.setVerticalSpacing(Convert.dpToPx(getContext(), 16));
        mRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mAdapter = new AppAdapter(mAppsMonster, mStoreOptions);
        mRecyclerView.setAdapter(mAdapter);
        addView(mRecyclerView);
    }

    /**
     * Requires init to have run, since mAdapter is created there. New entries are appended after
     * the existing ones rather than replacing them.
     */
    public void addApps(List<AppMonster> apps) {
        mAppsMonster.addAll(apps);
        mAdapter.notifyDataSetChanged();
    }

    public NewToolbar getToolbar() {
        return mToolbar;
    }

    public void initWithStoreOptions(StoreOptions storeOptions) {
        this.mStoreOptions = storeOptions;
        init();
    }

    public void setColorPrimary(int color) {
        this.mColorPrimary = color;
    }

    public void setOnBackPress(OnBackPress onBackPress) {
        this.onBackPress = onBackPress;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.mOnRefreshListener = onRefreshListener;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnBackPress {
        void onClick();
    }
}
