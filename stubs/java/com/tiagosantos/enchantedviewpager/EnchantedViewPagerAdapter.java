// Stand-in for the EnchantedViewPager library's pager adapter (not served): a PagerAdapter over a
// list, one page per item. Subclasses build the pages and tag each page view with
// EnchantedViewPager.ENCHANTED_VIEWPAGER_POSITION + position.
package com.tiagosantos.enchantedviewpager;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class EnchantedViewPagerAdapter extends PagerAdapter {

    private final List<?> items;

    public EnchantedViewPagerAdapter(List<?> items) {
        this.items = items;
    }

    /** Called by the home page before the pager gets the adapter; its pages stay counted by getCount. */
    public void enableCarrousel() {
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
