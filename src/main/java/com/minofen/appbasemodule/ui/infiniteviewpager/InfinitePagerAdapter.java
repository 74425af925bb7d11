package com.minofen.appbasemodule.ui.infiniteviewpager;

import android.view.View;
import android.view.ViewGroup;

/**
 * Recycling pager adapter that reports a multiple of the real item count and maps
 * each position back onto the real items, so the ViewPager can scroll "infinitely".
 */
public abstract class InfinitePagerAdapter extends RecyclingPagerAdapter {

    /**
     * Number of real items.
     */
    public abstract int getItemCount();

    @Override
    public final int getCount() {
        // For example, 3 real items give 15 pages, and 0 items give 0 pages.
        return getItemCount() * 5;
    }

    @Override
    @Deprecated
    protected View getViewInternal(int position, View convertView, ViewGroup container) {
        // Avoids a modulo by zero below.
        if (getItemCount() == 0) {

            return null;
        }
        // With 3 items, position 7 maps to real item 1.
        return getView(position % getItemCount(), convertView, container);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        return null;
    }

}
