/*
 * Binds a fixed list of AppMonster entries to AppView cards for an AdapterView, using the position
 * as the item id.
 */
package com.facebook.adx.store;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * The store grid: one AppView card per app.
 */
class AppAdapter extends BaseAdapter {
    private final List<AppMonster> apps;
    private final StoreOptions options;

    AppAdapter(List<AppMonster> apps, StoreOptions options) {
        this.apps = apps;
        this.options = options;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public AppMonster getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycles the old view only when it is an AppView; any other view is replaced by a new
        // card.
        AppView view = convertView instanceof AppView ? (AppView) convertView : new AppView(parent.getContext());
        AppMonster app = apps.get(position);
        // Every field is set again on each bind, so a recycled card never keeps the previous app's
        // title, icon or installed state.
        view.setApp(app);
        view.setStoreOptions(options);
        view.setTitle(app.getTitle());
        view.loadIcon(app.getIcon());
        view.setAppInstalled(app.isInstalled());
        return view;
    }
}
