/*
 * Feeds a list of AppSuggest items to an AdapterView, creating one SuggestAppView per row and
 * reusing recycled views through a holder stored in the view's tag.
 */
package com.appsflyer.adx.ads.suggest;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class SuggestAdapter extends BaseAdapter {

    private List<AppSuggest> appSuggestList;

    public SuggestAdapter(List<AppSuggest> appSuggestList) {
        // Keeps the caller's list reference, so it must not be null, and later changes to that
        // list show up through getCount and getView.
        this.appSuggestList = appSuggestList;
    }

    @Override
    public int getCount() {
        return appSuggestList.size();
    }

    @Override
    public Object getItem(int i) {
        return appSuggestList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id, so ids are only stable while the list order stays
        // unchanged.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SuggestViewHolder viewHolder;
        // A null view means nothing can be recycled, so a new row view and its holder are created
        // and the holder is stored in the tag. Recycled views always carry a holder, because every
        // view handed out was made here.
        if (view == null) {
            view = new SuggestAppView(viewGroup.getContext());
            viewHolder = new SuggestViewHolder((SuggestAppView) view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (SuggestViewHolder) view.getTag();
        }
        AppSuggest appSuggest = appSuggestList.get(i);
        viewHolder.suggestAppView.showApp(appSuggest);
        return view;
    }

    /**
     * Caches the row's SuggestAppView so reuse needs only a getTag, not a cast of the recycled
     * view.
     */
    static class SuggestViewHolder {
        private SuggestAppView suggestAppView;

        public SuggestViewHolder(SuggestAppView suggestAppView) {
            this.suggestAppView = suggestAppView;
        }
    }
}
