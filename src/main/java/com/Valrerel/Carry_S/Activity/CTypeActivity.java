/*
 * Lets the user pick a cargo type from a grid and hands the choice back to the caller. onCreate
 * reads the current filter, builds the list from CargoTypeDao (first adding an "all" entry when
 * the incoming filter is in all mode), sizes the root to the screen, and attaches the adapter. A
 * tap returns the chosen filter under "entity" with RESULT_OK; the back button returns
 * RESULT_CANCELED.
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
import com.Valrerel.Carry_S.adapter.GeneralAdapter;
import com.Valrerel.Carry_S.dao.CargoTypeDao;
import com.Valrerel.Carry_S.model.ShipTypeFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 货物类型选择
 */
public class CTypeActivity extends AppCompatActivity implements GeneralAdapter.OnGeneralClickListener {
    private String className = getClass().getName();

    /**
     * Only its isAll flag is read; it decides whether the "all" entry is offered and is copied
     * onto every listed type.
     */
    private ShipTypeFilter selectedType;
    private CargoTypeDao cargoTypeManager;// 承运类型类
    private List<ShipTypeFilter> typeList;// 承运类型List

    private RecyclerView typeRecycler;// 承运类型列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type);

        // loadSelectedType must run before buildTypeList, which reads selectedType, and the list
        // must exist before initRecycler hands it to the adapter.
        loadSelectedType();
        buildTypeList();
        sizeRootLayout();
        initRecycler();
        bindBackButton();
    }

    /* 承运类型适配点击接口 */
    @Override
    public void onGeneralClicked(ShipTypeFilter filter) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("entity", filter);
        // The caller reads the chosen filter from "entity" in its onActivityResult.
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }

    /* ----- 私有化方法 ----- */
    /* 加载Intent传输值 */
    private void loadSelectedType() {
        try {
            selectedType = (ShipTypeFilter) getIntent().getExtras().getSerializable("entity");
        } catch (ClassCastException e) {
            throw new ClassCastException(this.toString() + " must put entity on CTypeEntity");
        }
    }

    /* 建立承运类型列表 */
    private void buildTypeList() {
        // The DAO and list are created lazily, and clearing first means a rebuild never duplicates
        // entries.
        if (cargoTypeManager == null) cargoTypeManager = CargoTypeDao.getInstance();
        if (typeList == null) typeList = new ArrayList<>();
        typeList.clear();
        if (selectedType.isAll()) {
            // The "all" entry has id 0 and is placed first, ahead of the DAO's types.
            typeList.add(new ShipTypeFilter().setId(0).resolveName().setAll(true));
        }
        List<ShipTypeFilter> list = cargoTypeManager.getAllCargoTypes();
        for (ShipTypeFilter type : list) {
            type.setAll(selectedType.isAll());
            typeList.add(type);
        }
    }

    /* 设置root大小 */
    private void sizeRootLayout() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        LinearLayout root = findViewById(R.id.activity_type_root);
        // 86% of the screen width and 70% of its height, e.g. a 1080x1920 screen gives 928x1344.
        root.getLayoutParams().width = (int) (size.x * 0.86);
        root.getLayoutParams().height = (int) (size.y * 0.70);
    }

    /* 初始化承运类型适配器 */
    private void initRecycler() {
        typeRecycler = findViewById(R.id.activity_type_recycleview);
        // Three types per row.
        typeRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        typeRecycler.setAdapter(new GeneralAdapter(typeList, this));
    }

    /* 绑定返回按钮 */
    private void bindBackButton() {
        findViewById(R.id.activity_type_back).setOnClickListener(backClickListener);
    }


    /* ----- 临时监听事件 ----- */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_type_back:// 返回上级
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
            }
        }
    };
}
