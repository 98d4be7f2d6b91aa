/*
 * Supplies a fixed list of ready-made views as ViewPager pages. Each page's key object is the view
 * itself, which is how isViewFromObject can match pages by identity.
 */
package com.Valrerel.Carry_S.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class ViewPageAdapter extends PagerAdapter {
    private ArrayList<View>        views;

    public ViewPageAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views != null ? views.size() : 0;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(views.get(position), 0);
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // An identity check is enough because instantiateItem returned the view itself as the key.
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {

        ((ViewPager) container).removeView(views.get(position));
    }
}
