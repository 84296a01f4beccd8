/*
 * Pages a fixed list of pre-built views in a ViewPager: a page's view is added to the pager when
 * the page is created and removed when it is destroyed. The key object for each page is the view
 * itself, which isViewFromObject compares against.
 */
package com.fenteza.sysmon.adapters;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<View> views;

    public ViewPagerAdapter(List<View> views) {
        this.views = views;
    }
    
    @Override
    public Object instantiateItem(View container, int position) {
        View v = views.get(position);
        ((ViewPager) container).addView(v, 0);
        return v;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * Removes each view in the list from parent; destroyItem casts parent to ViewPager, so it must
     * be one.
     */
    public void destroyAllViews(ViewGroup parent) {
        //destroy all current views
        int iter = 0;
        for (View v : views) {
            destroyItem(parent, iter, v);
            iter++;
        }
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
