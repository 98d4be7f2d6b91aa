/*
 * Shows a full-screen guide of three images in a ViewPager, with one dot per page below it.
 * Tapping the last image opens MainActivity, records through LaunchController that the guide was
 * shown, and finishes. Tapping a dot moves the pager to that page, and both page swipes and dot
 * taps go through selectPoint. selectPoint keeps currentPoint on the single enabled dot.
 */
package com.Valrerel.Carry_S.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.adapter.ViewPageAdapter;
import com.Valrerel.Carry_S.controller.LaunchController;

import java.util.ArrayList;

public class GuideActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private ViewPager viewPager;
	private ArrayList<View> pageViews;
	private ViewPageAdapter adapter;
	private int[] guideImages = {
	R.drawable.activity_guide_pic1,
	R.drawable.activity_guide_pic2,
	R.drawable.activity_guide_pic3};
	private ImageView[] pointViews;
	private int currentPoint;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature request has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_guide);
		initViews();
		bindPager();
	}
	
	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.activity_guide_viewpager);
		pageViews = new ArrayList<View>();
		LinearLayout.LayoutParams lp = new LinearLayout
		.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
		LinearLayout.LayoutParams.MATCH_PARENT);
		for	(int id : guideImages) {
			ImageView view = new ImageView(this);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setLayoutParams(lp);
			view.setImageResource(id);
			pageViews.add(view);
		}
		// Only the last page is clickable, and onClick tells it apart from the dots by object
		// identity.
		pageViews.get(pageViews.size() - 1).setOnClickListener(this);
		adapter = new ViewPageAdapter(pageViews);
	}
	
	private void bindPager() {
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(this);
		addPoints(pageViews.size());
	}
	
	private void addPoints(int count) {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.activity_guide_point);
		// The array is sized from guideImages while the loop runs to count; the two sizes match
		// because each image adds exactly one page.
		pointViews = new ImageView[guideImages.length];
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams((ViewGroup.LayoutParams.WRAP_CONTENT), ViewGroup.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < count; i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(lp);
			iv.setClickable(true);
			iv.setPadding(30,30,30,30);
			iv.setImageResource(R.drawable.activity_guide_point);
			linearLayout.addView(iv, lp);
			pointViews[i] = iv;
			// Every dot starts disabled, and then only dot 0 is enabled to mark the first page.
			pointViews[i].setEnabled(false);
			pointViews[i].setOnClickListener(this);
			pointViews[i].setTag(i);
		}
		currentPoint = 0;
		pointViews[currentPoint].setEnabled(true);
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	
	@Override
	public void onPageSelected(int position) {
		selectPoint(position);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {}
	
	@Override
	public void onClick(View v) {
		if (v == pageViews.get(pageViews.size() - 1)) {
			startActivity(new Intent(this, MainActivity.class));
			new LaunchController().markGuideShown();
			finish();
		} else {
			// The tag is the dot index set in addPoints.
			int position = (Integer) v.getTag();
			setPage(position);
			selectPoint(position);
		}
	}
	
	private void setPage(int position) {
		// Positions outside 0..3 are ignored.
		if (position >= 0 && position < 4) {
			viewPager.setCurrentItem(position);
		}
	}
	
	private void selectPoint(int position) {
		// Out-of-range positions and the current position return early. Otherwise, moving from 0
		// to 2 enables dot 2, disables dot 0 and sets currentPoint to 2.
		if (position < 0 || position > 3 || currentPoint == position) return;
		pointViews[position].setEnabled(true);
		pointViews[currentPoint].setEnabled(false);
		currentPoint = position;
	}
}
