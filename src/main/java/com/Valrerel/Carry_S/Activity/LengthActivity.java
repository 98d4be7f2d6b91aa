/*
 * Dialog-sized picker for a vehicle length filter. It reads the VehicleTypeFilter passed as
 * "entity" and uses only its all flag. It lists LengthTypeDao's length types in a three-column
 * grid, led by an extra id-0 entry when that flag is set. A click returns the chosen filter under
 * "entity" with RESULT_OK, and the back button returns RESULT_CANCELED.
 */
package com.Valrerel.Carry_S.Activity;

import android.app.Activity;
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
import com.Valrerel.Carry_S.adapter.LabelAdapter;
import com.Valrerel.Carry_S.dao.LengthTypeDao;
import com.Valrerel.Carry_S.model.VehicleTypeFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 长度选择对话框.<br>
 * 向Activity中传递VLengthEntity类型的{@code entity},表示一个长度分类的实体参数.
 */
public class LengthActivity extends AppCompatActivity implements LabelAdapter.OnLabelClickListener {
    private String tag = getClass().getName();
    private RecyclerView recyclerView;
    private LengthTypeDao dataManager;
    private List<VehicleTypeFilter> lengths;
    /**
     * Read only for isAll, which decides the leading entry and is copied onto every listed item.
     */
    private VehicleTypeFilter lengthEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_length);
        // loadEntity must run before loadLengths because isAll is read there, and loadLengths must
        // run before the adapter is given the list.
        loadEntity();
        loadLengths();
        setupLayout();
        setupRecyclerView();
        setupBackButton();
    }

    @Override
    public void onLabelClicked(VehicleTypeFilter lengthEntity) {
        Bundle bundle = new Bundle();
        // The result uses the same "entity" key the caller used for its input.
        bundle.putSerializable("entity", lengthEntity);
        setResult(Activity.RESULT_OK,
                new Intent().putExtras(bundle));
        finish();
    }

    private void loadEntity() {
        try {
            lengthEntity = (VehicleTypeFilter)
                    getIntent().getExtras().getSerializable("entity");
        } catch (ClassCastException e) {
            throw new ClassCastException(toString() + " must put entity on VLengthEntity");
        }
    }

    private void loadLengths() {
        // Both fields are created lazily, and the list is cleared rather than replaced, so a
        // second call refills the same list instance the adapter holds.
        if (dataManager == null) {
            dataManager = LengthTypeDao.getInstance();
        }
        if (lengths == null) {
            lengths = new ArrayList<>();
        }
        lengths.clear();
        // When the flag is set, an id-0 entry goes first in the grid, ahead of the DAO's types.
        if (lengthEntity.isAll()) {
            lengths.add(new VehicleTypeFilter()
                    .setId(0)
                    .resolveName()
                    .setAll(true));
        }
        List<VehicleTypeFilter> data = dataManager.getAllLengthTypes();
        for (VehicleTypeFilter item : data) {
            // Each DAO item takes the caller's all flag, so the returned filter carries it back.
            item.setAll(lengthEntity.isAll());
            lengths.add(item);
        }
    }

    private void setupLayout() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.activity_length_root);
        // Sizes the root to 86% of the screen width and 70% of its height. For example, a 1080 x
        // 1920 display gives 928 x 1344 px.
        linearLayout.getLayoutParams().width = (int) (size.x * 0.86);
        linearLayout.getLayoutParams().height = (int) (size.y * 0.7);
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.activity_length_recycleview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new LabelAdapter(lengths, this));
    }

    private void setupBackButton() {
        findViewById(R.id.activity_length_back).setOnClickListener(backClickListener);
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_length_back:
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    break;
            }
        }
    };
}
