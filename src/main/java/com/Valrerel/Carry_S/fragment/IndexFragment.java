/*
 * Home screen fragment that inflates the index layout, builds a notice bar controller and a paging
 * ad banner controller, and forwards each user action to the hosting activity. The host must
 * implement OnIndexClickListener, which onAttach checks. Notice clicks, banner ad clicks and taps
 * on three entry views each go to their own method on that listener. Banner auto-scroll is paused
 * and resumed with the fragment's pause and resume.
 */
package com.Valrerel.Carry_S.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.controller.AdPagerController;
import com.Valrerel.Carry_S.controller.NoticeController;
import com.Valrerel.Carry_S.model.Banner;
import com.Valrerel.Carry_S.model.ImageRequest;

public class IndexFragment extends Fragment{
    private String tag=getClass().getName();

    /**
     * Set from the host context in onAttach; each of the three forwarding listeners below calls
     * it.
     */
    private OnIndexClickListener listener;
    private NoticeController noticeBar;
    private AdPagerController banner;

    /**
     * One shared handler for every entry view bound in bindClicks; the host tells them apart by
     * the view it receives.
     */
    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.OnViewClick(v);
        }
    };

    private AdPagerController.OnAdClickListener bannerListener=new AdPagerController.OnAdClickListener() {
        @Override
        public void onAdClicked(ImageRequest ad) {
            // A banner ad click reaches the host as onTextClick with only the ad's URL, not the ad
            // object.
            listener.onTextClick(ad.getUrl());
        }
    };

    private NoticeController.OnNoticeClickListener noticeListener=new NoticeController.OnNoticeClickListener() {
        @Override
        public void onNoticeClicked(Banner notice) {
            listener.onNoticeClick(notice);
        }
    };

    public interface OnIndexClickListener{
        public void OnViewClick(View v);
        public void onNoticeClick(Banner notice);
        public void onTextClick(String url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_main_index,container,false);
        initNoticeAndBanner(view);
        bindClicks(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement OnIndexClickListener fails here at attach time
            // instead of at the first click.
            listener=(OnIndexClickListener)context;
        }catch (ClassCastException e){
            throw new ClassCastException(context.toString() + " must implement OnViewClickListener");
        }
    }

    @Override
    public void onResume() {
        // The banner is created in onCreateView, which runs before onResume, so scrolling can
        // restart each time the fragment comes back to the foreground.
        banner.resumeScroll();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Scrolling stops before the fragment leaves the foreground.
        banner.pauseScroll();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        noticeBar = null;
        banner = null;
        super.onDestroyView();
    }

    //初始化通知和广告
    private void initNoticeAndBanner(View view){
        LinearLayout lln=(LinearLayout)view.findViewById(R.id.fragment_main_index_notice);
        TextView tv=(TextView)view.findViewById(R.id.fragment_main_index_notice_text);
        View v=view.findViewById(R.id.fragment_main_index_notice_close);
        // The controllers are built for each view; onDestroyView lets go of the old ones.
        if(noticeBar==null)
            noticeBar=new NoticeController(lln,tv,v);
        noticeBar.setOnNoticeClickListener(noticeListener);

        ViewPager vp=(ViewPager)view.findViewById(R.id.fragment_main_index_viewpager);
        LinearLayout llp=(LinearLayout)view.findViewById(R.id.fragment_main_index_pointer);

        if(banner==null)
            banner=new AdPagerController(getActivity(),vp,llp);
        banner.setOnAdClickListener(bannerListener);
    }

    /**
     * Binds the two entry layouts and the image view to the same click handler.
     */
    private void bindClicks(View view){
        ((LinearLayout)view.findViewById(R.id.fragment_main_index_vehicle)).setOnClickListener(clickListener);
        ((LinearLayout)view.findViewById(R.id.fragment_main_index_waybill)).setOnClickListener(clickListener);
        ((ImageView)view.findViewById(R.id.fragment_main_index_equity)).setOnClickListener(clickListener);
    }
}
