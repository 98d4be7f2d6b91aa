/*
 * Drives a looping banner carousel: loadBanners builds the ad list from a cached JSON array in
 * this controller's preferences, or falls back to two bundled drawables. setupPager and
 * setupIndicator bind that list to the ViewPager and the dot row, and a Handler-posted task
 * advances one page every three seconds. The constructor's order matters, because the pager setup
 * divides by the list size that loadBanners has just filled. fetchBanners only writes the server's
 * reply back to preferences, so new banners appear the next time loadBanners runs. Dragging pauses
 * the rotation, and returning to idle restarts it.
 */
package com.Valrerel.Carry_S.controller;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.Valrerel.Carry_S.Client.AdClient;
import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.Tools.download.Downloader;
import com.Valrerel.Carry_S.adapter.AdPagerAdapter;
import com.Valrerel.Carry_S.adapter.DotIndicator;
import com.Valrerel.Carry_S.model.ImageRequest;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 这个类控制广告View Pager。
 */

public class AdPagerController extends PrefController implements AdPagerAdapter.OnAdClickListener {
    private String className = this.getClass().getName();
    private AdClient adClient=new AdClient();
    private Activity activity;
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    /**
     * Filled in place by loadBanners, which clears and refills the same list object that
     * setupPager passes to the adapter.
     */
    private List<ImageRequest> ads;
    private AdPagerAdapter adapter;
    private DotIndicator indicator;
    private OnAdClickListener adClickListener;

    public AdPagerController(Activity act, ViewPager vp, LinearLayout indicatorLayout) {
        this.activity = act;
        this.viewPager = vp;
        this.indicatorLayout = indicatorLayout;
        // loadBanners runs first because setupPager divides by ads.size() and both the adapter and
        // the indicator are built from ads. Both are still null at this point, so its notify and
        // reset steps are skipped.
        loadBanners();
        setupPager();// 设置广告栏
        setupIndicator();// 设置底部小圆点。
        startAutoScroll();// 开始自动轮播。
        // The fetch only refreshes preferences; the pager keeps showing what loadBanners just
        // read.
        fetchBanners();
    }

    /**
     * Returns the list it filled. Cached entries are used only when there are at least two and
     * every one has a non-empty local picture file. For example, three entries with the second
     * file missing discard the first one and fall back to the defaults.
     */
    public List<ImageRequest> loadBanners(){
        if(ads==null) ads = new ArrayList<>();
        ads.clear();
        boolean succ=false;
        try{
            // A missing key reads as an empty string. A null result and a thrown exception both
            // end in the fallback below.
            JSONArray array=JSON.parseArray(getPrefs().getString("banner",""));
            if(array==null||array.size()<2) {//没有缓存或者数量少于2
                succ=false;
            }else {
                succ=true;
                for (int i = 0; i < array.size(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String path = object.getString("pic");
                    // Each entry's "pic" value names a file under the app's pictures directory,
                    // and only files already holding data are used.
                    final File file=Downloader.getFilesFile(ApplicationEx.getAppContext(), Environment.DIRECTORY_PICTURES,""+path, false);
                    if (file.length()>0) {//已有图片
                        ImageRequest request = new ImageRequest();
                        request.setId(object.getInteger("id"));
                        request.setUrl(object.getString("url"));
                        request.showUri(activity, Uri.fromFile(file));
                        ads.add(request);
                    }else{
                        // One missing picture invalidates the whole cached set.
                        succ=false;
                        break;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            succ=false;
        }
        // The fallback always yields exactly two entries with empty URLs. So ads never has fewer
        // than two entries, and the division in setupPager never sees zero.
        if(!succ){//任何一张图片获取失败都用本地资源
            ads.clear();
            ImageRequest request=new ImageRequest();
            request.setUrl("");
            request.showResource(activity, R.drawable.fragment_index_ad_1);
            ads.add(request);

            request=new ImageRequest();
            request.setUrl("");
            request.showResource(activity, R.drawable.fragment_index_ad_2);
            ads.add(request);
        }
        // The adapter and the dots need refreshing only when this is a later public call, after
        // the pager already exists.
        if(adapter!=null) adapter.notifyDataSetChanged();
        if(adapter!=null) indicator.reset();
        return ads;
    }
    private void fetchBanners(){
        // Sends the stored "update" value (0 if none) with the request. The Handler is created on
        // the calling thread, so handleMessage runs there.
        adClient.banner(getPrefs().getLong("update",0), new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only what == 0 is handled: the reply's "banner" array and "update" value are
                // saved together. Any other code leaves the cache untouched.
                switch (msg.what){
                    case 0:
                        SharedPreferences.Editor editor=getPrefs().edit();
                        editor.putString("banner",((JSONObject)msg.obj).getJSONArray("banner").toJSONString());
                        editor.putLong("update",((JSONObject)msg.obj).getLong("update"));
                        editor.commit();
                        break;
                }
            }
        });
    }
    // 设置广告栏
    private void setupPager() {
        if (adapter == null) {
            adapter = new AdPagerAdapter(activity, ads);
        }
        adapter.setOnAdClickListener(this);
        viewPager.setAdapter(adapter);
        // 设置当前Item已达到无限循环的效果
        viewPager.setCurrentItem(Integer.MAX_VALUE / 2 / ads.size() * ads.size());
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * 设置底部小圆点
     */
    private void setupIndicator() {
        if (indicator == null) {
            indicator = new DotIndicator(activity, viewPager, indicatorLayout, ads);
        }
    }

    // 自动轮播条是否正在轮播。
    private boolean autoScrolling = false;
    // 发消息启动自动轮播的Handler
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
        }
    };
    // 自动轮播的Task
    private Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // Steps one page forward and reposts itself, so the loop continues until
            // stopAutoScroll removes it.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            scrollHandler.postDelayed(this, 3000L);
        }
    };
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int pos, float off, int offsetPixels) {
        }

        @Override
        public void onPageSelected(int pos) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                // Idle follows both a finished drag and a settled automatic step. After an
                // automatic step the flag is still true, so no second task is posted.
                case ViewPager.SCROLL_STATE_IDLE: // 开始轮播
                    startAutoScroll();
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:// 停止轮播
                    stopAutoScroll();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 开始轮播
     */
    private void startAutoScroll() {
        if (!autoScrolling) {
            scrollHandler.postDelayed(scrollTask, 3000);
            autoScrolling = true;
        }
    }

    /**
     * 停止轮播
     */
    private void stopAutoScroll() {
        if (autoScrolling) {
            scrollHandler.removeCallbacks(scrollTask);
            autoScrolling = false;
        }
    }
    @Override
    public void onAdClicked(ImageRequest ad) {
        // With no listener registered, clicks are ignored.
        if(adClickListener!=null) adClickListener.onAdClicked(ad);
    }

    @Override
    public String getPrefName() {
        // Name of the preferences file that holds "banner" and "update".
        return "AdPagerController";
    }

    public void setOnAdClickListener(OnAdClickListener listener){
        this.adClickListener=listener;
    }

    public void pauseScroll(){
        stopAutoScroll();
    }
    public void resumeScroll(){
        startAutoScroll();
    }

    public static interface OnAdClickListener{
        public abstract void onAdClicked(ImageRequest ad);
    }
}
