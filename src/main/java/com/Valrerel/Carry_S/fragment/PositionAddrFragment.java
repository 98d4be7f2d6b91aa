/*
 * Handles the address step of a position picker. The host activity implements PositionListener,
 * owns the shared Position and calls onStepChanged. On step 2 the fragment shows the Position's
 * city and starts a default search. Each keyword change runs a Baidu POI search within that city.
 * Results are filtered, their coordinates converted, and they are placed into poiList, which
 * PoiAdapter displays. Picking a result writes its name, address and coordinates into the
 * Position. If the coordinates are non-zero, the Position is then reported back with 2.
 */
package com.Valrerel.Carry_S.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Valrerel.Carry_S.Activity.PositionActivity;
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.Expand.ListTipView;
import com.Valrerel.Carry_S.Tools.CoordinateConverter2;
import com.Valrerel.Carry_S.adapter.PoiAdapter;
import com.Valrerel.Carry_S.listener.PositionListener;
import com.Valrerel.Carry_S.model.Position;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class PositionAddrFragment extends Fragment implements PositionActivity.StepListener, PoiAdapter.OnPoiClickListener{
    private String tag=getClass().getName();

    private PositionListener positionListener;
    /**
     * Taken from the host in onStepChanged; the text watcher uses its name as the search city and
     * onPoiSelected writes into it.
     */
    private Position region;

    private ListTipView loadingDialog;
    private TextView cityText;
    private EditText addressEdit;
    private RecyclerView recyclerView;
    /**
     * The same list object is given to PoiAdapter, so it is cleared and refilled in place and
     * never reassigned.
     */
    private List<PoiInfo> poiList=new ArrayList<>();
    private PoiSearch poiSearch;
    /**
     * A single option object is reused and reconfigured for every search.
     */
    private PoiCitySearchOption searchOption=new PoiCitySearchOption();

    private TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clearing the field starts no search and leaves the last results on screen.
            if(s.length()>0){
                // The old results are emptied before the new request so they do not stay visible
                // while it runs.
                poiList.clear();
                recyclerView.getAdapter().notifyDataSetChanged();
                // Always asks for the first page, up to 30 places, in the city named by the
                // current Position.
                searchOption.city(region.getName()).keyword(s.toString()).pageCapacity(30).pageNum(0);
                poiSearch.searchInCity(searchOption);
            }
        }

        @Override
        public void afterTextChanged(Editable s) { }
    };

    private OnGetPoiSearchResultListener poiSearchListener =new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            // The list is cleared again on every reply, so only the latest reply's results are
            // ever shown.
            poiList.clear();
            recyclerView.getAdapter().notifyDataSetChanged();
            // A missing result or place list shows the no-result tip and leaves the list empty.
            if (poiResult == null || poiResult.getAllPoi() == null) {
                loadingDialog.showTip(true, "没有检索到结果");
                return;
            }
            if (poiResult.error != SearchResult.ERRORNO.NO_ERROR) {
                loadingDialog.showTip(true, "没有检索到结果");
            }
            else{
                // Keeps only real places. For example, 30 results with 5 bus or subway lines and 3
                // blank addresses leave 22 rows. Each kept entry has its name and address trimmed
                // and its location replaced by CoordinateConverter2's form.
                for(PoiInfo p:poiResult.getAllPoi())
                    if(p.type != PoiInfo.POITYPE.BUS_LINE && p.type != PoiInfo.POITYPE.SUBWAY_LINE && p.address.trim().length()!=0) {
                        p.name=p.name.trim();p.address=p.address.trim();
                        p.location= CoordinateConverter2.convert(p.location.latitude, p.location.longitude);
                        poiList.add(p);
                    }
                // The tip follows whether filtering left anything, so a reply made only of transit
                // lines still shows "no result".
                loadingDialog.showTip(poiList.isEmpty(),"没有检索到结果");
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            positionListener=(PositionListener)context;
        }catch (ClassCastException e){
            throw new ClassCastException(context.toString() + " must implement OnPositionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_position_addr,container,false);
        initViews(view);
        initSearch();
        return view;
    }

    private void initViews(View view){
        loadingDialog=new ListTipView(view,"正在检索...");
        cityText=(TextView)view.findViewById(R.id.fragment_position_addr_city);
        // The watcher fires on every edit, so each keystroke starts a new search.
        addressEdit=(EditText)view.findViewById(R.id.fragment_position_addr_text);addressEdit.addTextChangedListener(textWatcher);
        recyclerView=(RecyclerView)view.findViewById(R.id.fragment_position_addr_recyclerview);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A line drawable is drawn below each row, with room reserved for it.
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(),LinearLayoutManager.VERTICAL,R.drawable.general_partline));
        // The adapter reports picks to this fragment through onPoiSelected.
        recyclerView.setAdapter(new PoiAdapter(poiList,this));
    }

    private void initSearch(){
        // One search object lives as long as the fragment and is released in onDestroy.
        poiSearch=PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(poiSearchListener);
    }

    @Override
    public void onPoiSelected(PoiInfo p) {
        region.setAddr(p.name).setAddr(p.address).setLon(p.location.longitude).setLat(p.location.latitude);
        // A zero latitude or longitude counts as no location, so the user gets a toast and must
        // pick again. Otherwise the Position is reported with 2.
        if(region.getLon()==0 | region.getLat()==0)
            Toast.makeText(getContext(),"当前选择项目没有具体位置信息,请重新选择!",Toast.LENGTH_SHORT).show();
        else positionListener.onEntityChanged(region,2);
    }

    @Override
    public void onDestroy() {
        // Releases the search object created in initSearch.
        poiSearch.destroy();
        super.onDestroy();
    }

    @Override
    public void onStepChanged(int type) {
        // The Position is re-read for every step type, even types this fragment ignores.
        region =positionListener.getEntity();
        switch (type){
            case 2:
                region =positionListener.getEntity();
                cityText.setText(region.getName());
                // Calls the watcher directly with the city name plus a fixed suffix to load
                // default results. The edit box text stays unchanged.
                textWatcher.onTextChanged(region.getName()+"政府",0,0,0);
                break;
        }
    }

    /**
     * Draws a drawable between list items and uses getItemOffsets to reserve its space, so items
     * do not cover the divider.
     */
    private class DividerItemDecoration extends RecyclerView.ItemDecoration{
        private int orientation;
        private Context context;
        private Drawable divider;

        public DividerItemDecoration(Context context,int orientation,int divider){
            this.context=context;
            // The divider is looked up once from the resource id passed in.
            this.divider=this.context.getResources().getDrawable(divider);
            setOrientation(orientation);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // A horizontal list gets vertical dividers between columns, and a vertical list gets
            // horizontal lines between rows.
            switch (orientation){
                case RecyclerView.HORIZONTAL:
                    drawVerticalDivider(c,parent);
                    break;
                case RecyclerView.VERTICAL:
                    drawHorizontalDivider(c,parent);
                    break;
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            switch (orientation){
                case RecyclerView.HORIZONTAL:
                    // Makes room at the right of each item for a horizontal list, or below it for
                    // a vertical one, sized by the drawable.
                    outRect.set(0,0,divider.getIntrinsicWidth(),0);
                    break;
                case RecyclerView.VERTICAL:
                    outRect.set(0,0,0,divider.getIntrinsicHeight());
                    break;
            }
        }

        public void setOrientation(int orientation){
            // Any value other than the two layout manager orientations is rejected, so the
            // switches above always match a case.
            if(orientation!=LinearLayoutManager.HORIZONTAL && orientation!=LinearLayoutManager.VERTICAL)
                throw new IllegalArgumentException("invalid orientation");
            this.orientation=orientation;
        }

        public void drawHorizontalDivider(Canvas c,RecyclerView parent){
            int left=parent.getPaddingLeft();
            int right=parent.getWidth()-parent.getPaddingRight();
            int childCount=parent.getChildCount();
            for(int i=0;i<childCount;i++){
                View child=parent.getChildAt(i);
                RecyclerView.LayoutParams params=(RecyclerView.LayoutParams)child.getLayoutParams();
                // Each line starts just below the child and its bottom margin and spans the padded
                // width. For example, a child bottom of 100, a margin of 0 and a 1px drawable give
                // bounds from 100 to 101.
                int top=child.getBottom()+params.bottomMargin;
                int bottom=top+divider.getIntrinsicHeight();
                divider.setBounds(left,top,right,bottom);
                divider.draw(c);
            }
        }

        public void drawVerticalDivider(Canvas c,RecyclerView parent){
            int top=parent.getPaddingTop();
            int bottom=parent.getHeight()-parent.getPaddingBottom();
            int childCount=parent.getChildCount();
            for(int i=0;i<childCount;i++){
                View child=parent.getChildAt(i);
                RecyclerView.LayoutParams params=(RecyclerView.LayoutParams)child.getLayoutParams();
                // Each line starts right of the child and its right margin and spans the padded
                // height of the list.
                int left=child.getRight()+params.rightMargin;
                int right=left+divider.getIntrinsicHeight();
                divider.setBounds(left,top,right,bottom);
                divider.draw(c);
            }
        }
    }
}
