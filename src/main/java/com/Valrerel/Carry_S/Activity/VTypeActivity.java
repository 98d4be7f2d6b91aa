/*
 * Presents vehicle types in a three-column grid inside a window sized to part of the screen, and
 * returns the tapped entry to the caller. The incoming filter's all flag decides whether an extra
 * all entry is listed first, and that flag is copied onto each listed type. Back returns
 * RESULT_CANCELED, and a tap returns RESULT_OK with the chosen filter under "entity".
 */
package com.Valrerel.Carry_S.Activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.adapter.GeneralTextAdapter;
import com.Valrerel.Carry_S.dao.VehicleTypeDao;
import com.Valrerel.Carry_S.model.VehicleLengthFilter;

import java.util.ArrayList;
import java.util.List;

public class VTypeActivity extends AppCompatActivity implements GeneralTextAdapter.OnGeneralTextClickListener {

    //region <Field>

    private String className = getClass().getName();

    private List<VehicleLengthFilter> typeList;
    private VehicleTypeDao dictionary;
    private VehicleLengthFilter typeEntity;

    private RecyclerView recyclerView;

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type);

        // initData must run before initRecyclerView, because the adapter is built over typeList.
        readArguments();
        initData();
        initLayout();
        initRecyclerView();

        bindListeners();
    }

    //region <Initialization>

    private void readArguments(){
        try {
            typeEntity = (VehicleLengthFilter) getIntent().getExtras().getSerializable("entity");
        }catch (ClassCastException e){
            throw new ClassCastException(this.toString() + " must put entity on VLengthEntity");
        }
    }

    private void initData(){
        // The null checks and the clear below let initData run again without duplicating entries.
        if(dictionary == null)
            dictionary = VehicleTypeDao.getInstance();

        if(typeList == null)
            typeList = new ArrayList<>();
        typeList.clear();

        // When the caller's filter allows all, an id 0 entry that resolves its own name is listed
        // before the real types.
        if(typeEntity.isAll())
            typeList.add(new VehicleLengthFilter()
                    .setId(0)
                    .resolveName()
                    .setAll(true));
        List<VehicleLengthFilter> vehicleTypes = dictionary.getAllVehicleTypes();
        for(VehicleLengthFilter vehicleType : vehicleTypes){
            // Each type from the DAO receives the caller's all flag before being listed.
            vehicleType.setAll(typeEntity.isAll());
            typeList.add(vehicleType);
        }
    }

    private void initLayout(){
        Display display = getWindowManager().getDefaultDisplay();
        android.graphics.Point outSize = new Point();
        display.getSize(outSize);

        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.activity_type_root);

        // For example, a 1080x1920 display gives a root of 928x1344 pixels, since the casts
        // truncate 928.8 and 1344.0.
        rootLayout.getLayoutParams().width = (int) (outSize.x * 0.86);
        rootLayout.getLayoutParams().height = (int) (outSize.y * 0.70);
    }

    private void initRecyclerView(){
        recyclerView = (RecyclerView) findViewById(R.id.activity_type_recycleview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new GeneralTextAdapter(typeList, this));
    }

    private void bindListeners(){
        findViewById(R.id.activity_type_back).setOnClickListener(backClickListener);
    }

    //endregion

    //region <Listener>

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.activity_type_back:
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
            }
        }
    };

    //endregion

    //region <OnGeneralTextClickListener>

    @Override
    public void onTextItemClick(VehicleLengthFilter entity) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("entity", entity);
        // The tapped filter goes back under the same "entity" key the caller used to pass one in.
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }

    //endregion

}
