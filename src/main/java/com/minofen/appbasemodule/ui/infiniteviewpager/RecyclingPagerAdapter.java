/*
 * Pages are the views themselves, so isViewFromObject compares by identity; destroyItem pushes
 * each removed view onto a stack, and instantiateItem pops the most recently removed one for the
 * subclass to refill through getView.
 */
package com.minofen.appbasemodule.ui.infiniteviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter whose page views are reused: a view taken off by destroyItem is handed back to
 * getView as convertView by a later instantiateItem.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
    private final List<View> recycledViews = new ArrayList<>();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Null for the first pages and whenever every removed view has been reused, so getView
        // must then create a fresh view.
        View convertView = recycledViews.isEmpty() ? null : recycledViews.remove(recycledViews.size() - 1);
        View view = getViewInternal(position, convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycledViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Hook between instantiateItem and getView that subclasses can override.
     */
    protected View getViewInternal(int position, View convertView, ViewGroup container) {
        return getView(position, convertView, container);
    }

    public abstract View getView(int position, View convertView, ViewGroup container);
}
