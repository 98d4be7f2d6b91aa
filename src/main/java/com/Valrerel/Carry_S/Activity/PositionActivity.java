/*
 * Walks the user through choosing a Position in up to four steps, shown across three fragments.
 * PositionCityFragment shows steps 0 and 1, PositionAddrFragment step 2, and PositionMapFragment
 * step 3. The entity comes in under the intent extra "entity". Fragments read it through getEntity
 * and report changes through onEntityChanged, which moves to the next step or submits. The back
 * button steps backwards and the bottom button steps forwards. showStep keeps the current step,
 * the visible fragment and the button label in sync.
 */
package com.Valrerel.Carry_S.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.fragment.PositionAddrFragment;
import com.Valrerel.Carry_S.fragment.PositionCityFragment;
import com.Valrerel.Carry_S.fragment.PositionMapFragment;
import com.Valrerel.Carry_S.listener.PositionListener;
import com.Valrerel.Carry_S.model.Position;

/**
 * 坐标选择
 */
public class PositionActivity extends AppCompatActivity implements PositionListener {
    private String tag = getClass().getName();
    /**
     * This one instance is shared with every fragment through getEntity and replaced on each
     * onEntityChanged.
     */
    private Position entity;

    private TextView buttonView;// 流程按钮
    /**
     * The array order is fixed, because showStep refers to fragments by index. initFragments may
     * swap entries for instances the fragment manager restored.
     */
    private Fragment[] fragments = new Fragment[]{
            new PositionCityFragment(),
            new PositionAddrFragment(),
            new PositionMapFragment()
    };
    /**
     * Holds 0 to 3. The click listener reads it to decide what back and forward do.
     */
    private int step = 0;// 当前步骤

    /**
     * Every fragment in the array must implement this, because showStep casts to it without
     * checking.
     */
    public interface StepListener{
        void onStepChanged(int step);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position);
        // Order matters: the entity is read before the fragments can ask for it, and buttonView is
        // looked up before onStart calls showStep.
        loadEntity();
        setupLayout();
        initFragments();
        initButton();
        initListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, so coming back to this activity restarts the flow at step 0.
        showStep(0);
    }

    /**
     * Steps 0 and 1 reuse the city fragment with the button hidden. Step 2 shows the address
     * fragment with the "地图" button, and step 3 shows the map fragment with "确定". The fragment
     * shown is told the new step.
     */
    public void showStep(int type){
        switch(type){
            case 0:
                buttonView.setVisibility(View.GONE);
                showFragment(0);
                ((StepListener)fragments[0]).onStepChanged(0);
                break;
            case 1:
                buttonView.setVisibility(View.GONE);
                showFragment(0);
                ((StepListener)fragments[0]).onStepChanged(1);
                break;
            case 2:
                buttonView.setVisibility(View.VISIBLE);
                buttonView.setText("地图");
                showFragment(1);
                ((StepListener)fragments[1]).onStepChanged(2);
                break;
            case 3:
                buttonView.setVisibility(View.VISIBLE);
                buttonView.setText("确定");
                showFragment(2);
                ((StepListener)fragments[2]).onStepChanged(3);
                break;
            default:break;
        }
        // The step is stored even for an unknown type, although nothing visible changes in that
        // case.
        step = type;
    }

    @Override
    public void onEntityChanged(Position entity, int type) {
        this.entity = entity;
        step = type;
        switch(step){
            case 0:
                showStep(1);
                break;
            case 1:
                if(this.entity.getMode() == 1)
                    showStep(2);
                else
                    submitEntity();
                break;
            case 2:
                submitEntity();
                break;
            default:break;
        }
    }

    @Override
    public Position getEntity() {
        return entity;
    }

    /**
     * 加载实体
     */
    private void loadEntity(){
        try {
            // Only a failed cast is rethrown, with a message naming this activity.
            entity = (Position) getIntent().getExtras().getSerializable("entity");
        }catch (ClassCastException e){
            throw new ClassCastException(this.toString() + " must put entity on PositionEntity");
        }
    }

    /**
     * 提交坐标实体
     */
    private void submitEntity(){
        Bundle bundle = new Bundle();
        bundle.putSerializable("entity", entity);
        // The caller reads the updated entity back under the same "entity" key it sent.
        setResult(Activity.RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }

    /**
     * 布置界面大小
     */
    private void setupLayout(){
        // The window is sized from the display: for example, 1080×1920 gives 928 wide (1080×0.86)
        // by 1344 high (1920×0.70).
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        LinearLayout root = (LinearLayout) findViewById(R.id.activity_position_root);
        root.getLayoutParams().width = (int) (size.x * 0.86);
        root.getLayoutParams().height = (int) (size.y * 0.70);
    }

    /**
     * 初始化按钮
     */
    private void initButton(){
        buttonView = (TextView) findViewById(R.id.activity_position_button);
    }

    /**
     * 初始化碎片
     */
    private void initFragments(){
        // Fragments are tagged by class name. After a recreation that tag finds the restored
        // instance, so no duplicate is added.
        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        for(int i=0; i<fragments.length; i++){
            // After a recreation the fragment manager has already restored each fragment.
            Fragment restored = getSupportFragmentManager().findFragmentByTag(fragments[i].getClass().getName());
            if (restored != null) fragments[i] = restored;
        }
        for(Fragment f : fragments){
            if (f instanceof Fragment && !f.isAdded()) {
                // Each fragment is added hidden; showFragment later reveals one at a time.
                ft.add(R.id.activity_position_content, f, f.getClass().getName());
                ft.hide(f);
            }
        }
        ft.commit();
    }

    /**
     * 显示指定碎片
     * @param index 碎片在列表的位置
     */
    private void showFragment(int index){
        // Exactly one fragment is shown and every other one is hidden, all in one transaction.
        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        for(int i=0; i<fragments.length; i++){
            if(i == index)
                ft.show(fragments[i]);
            else
                ft.hide(fragments[i]);
        }
        ft.commit();
    }

    /**
     * 初始化监听器
     */
    private void initListeners(){
        findViewById(R.id.activity_position_back).setOnClickListener(clickListener);
        findViewById(R.id.activity_position_button).setOnClickListener(clickListener);
    }

    /**
     * 点击监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                // 返回按钮被点击
                case R.id.activity_position_back:
                    // Back at step 0 cancels the whole flow; from a later step it returns to an
                    // earlier one.
                    switch (step){
                        case 0:
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                            break;
                        case 1:
                            showStep(0);
                            break;
                        case 2:
                            // The four codes checked below send back from step 2 straight to step
                            // 0; any other code returns to step 1.
                            int code = entity.getCode();
                            // 直辖市没有城市一级, 直接回到第一步
                            if(code == 110000 || code == 120000
                                    || code == 310000 || code == 500000)
                                showStep(0);
                            else
                                showStep(1);
                            break;
                        case 3:
                            showStep(2);
                            break;
                        default:
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                            break;
                    }
                    break;
                case R.id.activity_position_button:
                    // The forward button acts only at steps 2 and 3, the steps where showStep
                    // makes it visible.
                    switch(step){
                        case 2:
                            showStep(3);
                            break;
                        case 3:
                            submitEntity();
                            break;
                        default:break;
                    }
                    break;
            }
        }
    };
}
