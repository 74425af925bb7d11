/*
 * Checks an infinite pager adapter built over three items: its page count, how a page position
 * wraps onto an item index, and that a destroyed page's view comes back as convertView for the
 * next page instantiated.
 */
package com.minofen.appbasemodule.ui.infiniteviewpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J26: the infinite pager maps pages round onto its items and reuses page views. */
@RunWith(RobolectricTestRunner.class)
public class InfinitePagerAdapterTest {
    @Test
    public void pagesRoundAndReusesViews() {
        // The adapter reuses convertView when given one and labels it with the item index it
        // receives, so the text shows both which item a page maps to and whether the view was
        // recycled.
        InfinitePagerAdapter adapter = new InfinitePagerAdapter() {
            @Override
            public int getItemCount() {
                return 3;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup container) {
                TextView view = convertView != null ? (TextView) convertView : new TextView(container.getContext());
                view.setText("item" + position);
                return view;
            }
        };
        FrameLayout pager = new FrameLayout(RuntimeEnvironment.getApplication());
        // Fifteen pages for three items, five times the item count.
        assertEquals(15, adapter.getCount());

        Object page7 = adapter.instantiateItem(pager, 7);
        // Page 7 maps to item 1, since 7 % 3 = 1.
        assertEquals("item1", ((TextView) page7).getText().toString());
        assertTrue(adapter.isViewFromObject(pager.getChildAt(0), page7));

        adapter.destroyItem(pager, 7, page7);
        // destroyItem takes the page view out of the container, leaving it empty.
        assertEquals(0, pager.getChildCount());
        Object page9 = adapter.instantiateItem(pager, 9);
        // Page 9 gets the very same TextView back, relabelled item0 because 9 % 3 = 0.
        assertSame(page7, page9);
        assertEquals("item0", ((TextView) page9).getText().toString());
    }
}
