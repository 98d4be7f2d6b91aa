/*
 * Handles the region step of the position picker. It shows a three-column grid of Positions loaded
 * from GeocodeDao: on step 0 the top level, on step 1 the entries under the current Position's
 * top-level code. In mode 3 an extra leading entry stands for the whole level. A tap stores the
 * item and reports it to the host with 0 or 1, depending on its type, rank and code.
 */
package com.Valrerel.Carry_S.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Valrerel.Carry_S.Activity.PositionActivity;
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.adapter.GeneralItemAdapter;
import com.Valrerel.Carry_S.dao.GeocodeDao;
import com.Valrerel.Carry_S.listener.PositionListener;
import com.Valrerel.Carry_S.model.Position;

import java.util.ArrayList;
import java.util.List;

public class PositionCityFragment extends Fragment implements PositionActivity.StepListener, GeneralItemAdapter.OnGeneralItemClickListener{
    private String tag=getClass().getName();

    private PositionListener positionListener;
    private Position region;
    /**
     * Shared with GeneralItemAdapter and refilled in place by loadCities.
     */
    private List<Position> cities=new ArrayList<>();

    private RecyclerView recyclerView;
    private GeocodeDao cityRepository;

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
        View view=inflater.inflate(R.layout.fragment_position_city,container,false);
        initRecycler(view);
        return view;
    }

    /**
     * 加载城市
     * @param type geocode type
     * @param ulevel geocode upper-level
     */
    private void loadCities(int type, int ulevel){
        // Before the view exists there is no adapter to refresh, so a step change at that point
        // loads nothing.
        if(recyclerView==null) return;
        if(cityRepository==null) cityRepository=GeocodeDao.getInstance();
        if(cities==null) cities=new ArrayList<>();
        // The grid is rebuilt from scratch on every step.
        cities.clear();

        Position p;
        // Only mode 3 gets the leading entry. With type 0 it has code 0 and a nationwide label.
        // With type 1 it takes the current region's code and name with a prefix. Any other type
        // adds an entry with neither set.
        if(region.getMode() == 3) {
            p = new Position();
            p.setMode(region.getMode());
            p.setRank(region.getRank());
            switch (type) {
                case 0:
                    p.setCode(0).setName("全国").setType(region.getRank());
                    break;
                case 1:
                    p.setCode(region.getCode()).setName("全" + region.getName()).setType(region.getRank());
                    break;
            }
            cities.add(p);
        }

        List<Position> list=cityRepository.queryGeocodes(type,ulevel);
        for(Position c:list){
            // Every loaded entry inherits the current mode and rank, which onItemClick compares
            // later.
            c.setMode(region.getMode());
            c.setRank(region.getRank());
            cities.add(c);
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void initRecycler(View view){
        recyclerView=(RecyclerView)view.findViewById(R.id.fragment_position_city_recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),3));
        recyclerView.setAdapter(new GeneralItemAdapter(cities,this));
    }

    @Override
    public void onItemClick(Position p) {
        region=p;
        // An item whose type is below the rank is sent with 0, except the four listed codes, which
        // are sent with 1. An item at or above the rank is always sent with 1.
        if(region.getType()<region.getRank()){
            int code=region.getCode();
            if(code==110000|code==310000|code==500000|code==120000)
                positionListener.onEntityChanged(region,1);
            else
                positionListener.onEntityChanged(region,0);
        }else{
            positionListener.onEntityChanged(region,1);
        }
    }

    @Override
    public void onStepChanged(int type) {
        region=positionListener.getEntity();
        switch (type){
            case 0:
                loadCities(0,0);
                break;
            case 1:
                // Integer division keeps only the leading two digits of the code: 320105 / 10000 =
                // 32, then × 10000 = 320000.
                loadCities(1,region.getCode()/10000*10000);
                break;
        }
    }
}
