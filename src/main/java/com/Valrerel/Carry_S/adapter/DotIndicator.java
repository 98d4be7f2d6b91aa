/*
 * Draws one dot per ad in a LinearLayout and highlights the dot that matches the ViewPager's
 * selected page. The constructor registers it on the pager and builds the dots. onPageSelected
 * wraps the pager position onto the dot list, and reset rebuilds the dots after the ad list
 * changes.
 */
package com.Valrerel.Carry_S.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.Valrerel.Carry_S.model.ImageRequest;

import java.util.ArrayList;
import java.util.List;

public class DotIndicator implements ViewPager.OnPageChangeListener{
    private LinearLayout container;
    private List<View> dots;
    private Context context;
    private List<ImageRequest> ads;

    public DotIndicator(Context context, ViewPager pager, LinearLayout container, List<ImageRequest> ads){
        this.context = context;
        // registers this indicator as the pager's page change listener
        pager.addOnPageChangeListener(this);
        this.container = container;
        this.ads = ads;
        createDots();
    }

    private void createDots() {
        if (dots == null)
            dots = new ArrayList<>();
        dots.clear();
        // Zero width with weight 1 splits the container's width evenly among the dots, and all the
        // dots share this one params object.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        for (Object o : ads) {
            View dot = new View(context);
            dot.setLayoutParams(lp);
            dot.setBackgroundColor(Color.argb(100,0,0,0));
            container.addView(dot);
            dots.add(dot);
        }
        // The first dot starts highlighted, matching page 0.
        dots.get(0).setBackgroundColor(Color.argb(180,255,255,255));

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Given the same list as AdPagerAdapter, whose copies repeat the ads in order, position
        // modulo the ad count names the right ad. For example, with 2 ads and 2 copies, page 6
        // gives dot 0, and that page shows the first copy of ad 0.
        position = position % dots.size();
        for (View dot : dots)
            dot.setBackgroundColor(Color.argb(100,0,0,0));
        dots.get(position).setBackgroundColor(Color.argb(180,255,255,255));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void reset(){
        // Every child of the container is removed, not only the dots.
        container.removeAllViews();
        createDots();
    }
}
