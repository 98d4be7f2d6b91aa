/*
 * Two-step picker for a licence plate prefix. The grid first lists 31 single province characters.
 * Clicking one refills the same grid with that character followed by each letter A to Z, and
 * clicking a two-character item returns it as "entity" with RESULT_OK. The back button returns
 * RESULT_CANCELED at either step.
 */
package com.Valrerel.Carry_S.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.adapter.StringAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 车牌选择对话框.<br>
 * 没有需要传递的参数.
 */
public class LicenceActivity extends Activity implements StringAdapter.OnStringClickListener {
    private String tag = getClass().getName();
    private RecyclerView recyclerView;
    private String[] prefixes = {"京", "津", "沪", "渝", "冀", "豫", "云", "辽", "黑",
            "湘", "皖", "鲁", "新", "苏", "浙", "赣", "鄂", "桂", "甘", "晋", "蒙",
            "陕", "吉", "闽", "贵", "粤", "青", "藏", "川", "宁", "琼"};
    private String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * The same list instance is handed to the StringAdapter, and loadItems only clears and refills
     * it, so the adapter sees each step's items.
     */
    private List<String> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licence);
        setupLayout();
        setupRecyclerView();
        setupBackButton();
        // Step 1 fills the shared list with the province characters.
        loadItems(1, null);
    }

    @Override
    public void onStringClicked(String item) {
        // Every prefix entry is one character long, so a short item means step 1 was clicked,
        // while a two-character item such as "京A" ends the picker.
        if (item.length() < 2) {
            loadItems(2, item);
            // The list changed in place, so the adapter has to be told to redraw.
            recyclerView.getAdapter().notifyDataSetChanged();
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("entity", item);
            setResult(Activity.RESULT_OK,
                    new Intent().putExtras(bundle));
            finish();
        }
    }

    /**
     * A step other than 1 or 2 leaves the list empty after the clear.
     */
    private void loadItems(int step, String prefix) {
        items.clear();
        switch (step) {
            case 1:
                for (String item : prefixes) {
                    items.add(item);
                }
                break;
            case 2:
                for (String item : letters) {
                    // For example, prefix "粤" gives "粤A" through "粤Z", 26 items.
                    items.add(prefix + item);
                }
                break;
        }
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.activity_licence_recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new StringAdapter(items, this));
    }

    private void setupLayout() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.activity_licence_root);
        // Same sizing as the length picker: 86% of the screen width by 70% of its height.
        linearLayout.getLayoutParams().width = (int) (size.x * 0.86);
        linearLayout.getLayoutParams().height = (int) (size.y * 0.7);
    }

    private void setupBackButton() {
        findViewById(R.id.activity_licence_back).setOnClickListener(backClickListener);
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_licence_back:
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    break;
            }
        }
    };
}
