/*
 * Serves a ViewPager from a fixed list of prebuilt views: each page's key object is the view
 * itself, added to the pager's container when the page is shown and removed when it is dropped.
 */
package com.jalbeza.app.cupcake_maker_salon.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

/**
 * Pages the gallery's list views: page i is pages.get(i).
 */
public class MagicPagerAdapter extends PagerAdapter {
    /**
     * Read on every call, so the page count and content follow this list.
     */
    private final Vector<View> pages;

    public MagicPagerAdapter(Context context, Vector<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view as the page's key, so identity is the whole test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        // A view that still has a parent cannot be added again without an exception, so it is
        // detached from its old parent first.
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
