/*
 * Feeds an endlessly scrolling ViewPager of ad images whose views come from ImageRequest objects.
 * The constructor and notifyDataSetChanged fill a list of copies when there are fewer than four
 * ads, and getAdAt maps any pager position onto the originals followed by those copies.
 * instantiateItem attaches the chosen ad's own view with a click listener that forwards to the
 * registered OnAdClickListener.
 */
package com.Valrerel.Carry_S.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.Valrerel.Carry_S.model.ImageRequest;

import java.util.ArrayList;
import java.util.List;

public class AdPagerAdapter extends PagerAdapter{
    private List<ImageRequest> ads;
    private List<ImageRequest> extraAds;
    private ViewGroup.LayoutParams layoutParams;
    private OnAdClickListener listener;
    private String tag = getClass().getName();
    private Context context;

    public AdPagerAdapter(Context context,List<ImageRequest> ads){
        this.context = context;
        this.ads = ads;
        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        extraAds = new ArrayList<>();
        fillExtraAds();
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem returned for this page.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageRequest ad = getAdAt(position);
        // A fresh click listener is set on each attach, and it holds the ad so the callback
        // reports which one was tapped.
        ad.getView().setOnClickListener(new AdClickListener(ad));
        // Index -1 appends the view, and the shared MATCH_PARENT params make it fill the page.
        container.addView(ad.getView(),-1,layoutParams);
        return ad.getView();
    }

    @Override
    public int getCount() {
        // The huge count means swiping never reaches an end in practice, and getAdAt wraps each
        // position back into the cycle.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so an identity comparison is enough.
        return view == object;
    }



    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Copies are rebuilt from the current ads list, so the padded cycle follows any change in
        // that list.
        fillExtraAds();
    }

    public void setOnAdClickListener(OnAdClickListener l) {
        listener = l;
    }

    /**复制列表中的广告*/
    private void fillExtraAds(){
        // Fewer than 4 ads are padded with whole rounds of copies, each with its own view, because
        // one View can have only one parent. For example, 1 ad gets 3 copies, 2 ads get 2, and 3
        // ads get 3. No ads get no copies.
        extraAds.clear();
        if (!ads.isEmpty() && ads.size() < 4) {
            while (ads.size() + extraAds.size() < 4){
                for (ImageRequest ad : ads){
                    ImageRequest extra = new ImageRequest();
                    extra.setId(ad.getId());
                    extra.setUrl(ad.getUrl());
                    extra.show(ad.getContext(),ad.getSource());
                    extraAds.add(extra);
                }
            }
        }
    }

    private ImageRequest getAdAt(int position) {
        // Example: 2 ads plus 2 copies give a cycle of 4, so position 5 becomes 1 and returns
        // ads[1], while position 6 becomes 2 and returns the first copy.
        position = position % (ads.size() + extraAds.size());
        return position < ads.size() ? ads.get(position) :
                position < ads.size() + extraAds.size() ? extraAds.get(position - ads.size()) :
                        ads.get(position);
    }

    public interface OnAdClickListener {
        /**广告点击监听定义方法*/
        void onAdClicked(ImageRequest request);
    }

    private class AdClickListener implements View.OnClickListener{
        private ImageRequest ad;
        public AdClickListener(ImageRequest ad){
            this.ad = ad;
        }
        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onAdClicked(ad);
        }
    }
}
