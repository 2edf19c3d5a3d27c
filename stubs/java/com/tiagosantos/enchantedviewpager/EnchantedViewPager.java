// Stand-in for com.tiagosantos.enchantedviewpager.EnchantedViewPager (not served): a ViewPager
// whose pages beside the current one are shown smaller (useScale) and faded (useAlpha). Pages are
// found by their tag ENCHANTED_VIEWPAGER_POSITION + position.
package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class EnchantedViewPager extends ViewPager {

    public static final String ENCHANTED_VIEWPAGER_POSITION = "ENCHANTED_VIEWPAGER_POSITION";
    private static final float SMALL_SCALE = 0.9f, SMALL_ALPHA = 0.5f;
    private boolean scale, alpha;

    public EnchantedViewPager(Context context) {
        this(context, null);
    }

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                shrink(findViewWithTag(ENCHANTED_VIEWPAGER_POSITION + position), offset);
                shrink(findViewWithTag(ENCHANTED_VIEWPAGER_POSITION + (position + 1)), 1 - offset);
                shrink(findViewWithTag(ENCHANTED_VIEWPAGER_POSITION + (position - 1)), 1);
            }
        });
    }

    /** Applies the look of a page that is `away` (0 = current, 1 = beside it) from the middle. */
    private void shrink(View page, float away) {
        if (page == null) return;
        if (scale) page.setScaleY(1 - (1 - SMALL_SCALE) * away);
        if (alpha) page.setAlpha(1 - (1 - SMALL_ALPHA) * away);
    }

    public void useScale() {
        scale = true;
    }

    public void useAlpha() {
        alpha = true;
    }
}
