/*
 * Runs the form for publishing a cargo order, kept in one shared Order held in waybill. onCreate
 * finds the views, binds the listeners, resets the form to defaults and then lays over it any
 * cached order read from WAYBILL_CACHE. Each row opens a picker activity with its current value
 * under the "entity" extra and a request code from 100 to 105. onActivityResult writes the
 * returned value into waybill and the row's label. Submit validates the order and sends it through
 * WaybillClient with a Handler that reports success or failure, and onDestroy writes the form back
 * to the cache.
 */
package com.Valrerel.Carry_S.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.Valrerel.Carry_S.Client.WaybillClient;
import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.dao.CargoTypeDao;
import com.Valrerel.Carry_S.dao.GeocodeDao;
import com.Valrerel.Carry_S.dao.LengthTypeDao;
import com.Valrerel.Carry_S.dao.VehicleTypeDao;
import com.Valrerel.Carry_S.model.DateLabel;
import com.Valrerel.Carry_S.model.Position;
import com.Valrerel.Carry_S.model.ShipTypeFilter;
import com.Valrerel.Carry_S.model.VehicleTypeFilter;
import com.Valrerel.Carry_S.model.VehicleLengthFilter;
import com.Valrerel.Carry_S.model.Order;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;

public class ReleaseActivity extends AppCompatActivity
{
    private String className = getClass().getName();

    private TextView loadTimeText, beginText, endText, cargoTypeText, cmodeText, vehicleTypeText, vehicleLengthText;
    private EditText countEdit, moneyEdit, remarkEdit, contactEdit;
    private RadioGroup cmodeGroup;
    private RadioButton cmodeDayRadio, cmodeVehicleRadio;
    private Button submitButton;
    /**
     * The order being edited: replaced by resetForm, filled in by the pickers, the radio listener,
     * submit and saveCache, and written whole to the cache file.
     */
    private Order waybill;
    /**
     * The whole picked objects are kept so each picker can reopen on the current choice, while
     * waybill stores only their ids.
     */
    private ShipTypeFilter cargoType;
    private VehicleLengthFilter vehicleType;
    private VehicleTypeFilter vehicleLength;
    private WaybillClient waybillClient = new WaybillClient();

    @Override
    protected void onDestroy()
    {
        // Runs before super so the typed fields are still readable and end up in the cache file
        // along with the picked values.
        saveCache();

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release);

        // initViews must come first because bindListeners uses cmodeGroup and resetForm writes to
        // every view.
        initViews();
        initToolbar();
        bindListeners();

        // resetForm must run before loadCache: it creates the waybill that loadCache fills, and
        // loadCache only overrides fields whose cached value is non-zero or non-empty.
        resetForm();
        loadCache();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker does not return RESULT_OK, so the order and labels stay as they were;
        // on RESULT_OK the data intent is expected to carry the "entity" extra.
        if (resultCode == RESULT_OK)
        {
            // Each request code here matches the one the click listener uses to start that picker,
            // so renumbering one side alone breaks the hand-off.
            switch (requestCode)
            {
                case 100:
                    waybill.setDate((DateLabel)data.getSerializableExtra("entity"));
                    loadTimeText.setText(waybill.getDate().getText());
                    break;

                case 101:
                    waybill.setBegin((Position)data.getSerializableExtra("entity"));
                    beginText.setText(waybill.getBegin().getAddr());
                    // Turns the label from the gray prompt colour set by resetForm to the dark
                    // colour used for a chosen value.
                    beginText.setTextColor(getResources().getColor(R.color.general_text_dark));
                    break;

                case 102:
                    waybill.setEnd((Position)data.getSerializableExtra("entity"));
                    endText.setText(waybill.getEnd().getAddr());
                    endText.setTextColor(getResources().getColor(R.color.general_text_dark));
                    break;

                case 103:
                    // The filter object is kept for the next launch of the picker, while only its
                    // id goes into the order that is sent.
                    cargoType = (ShipTypeFilter)data.getSerializableExtra("entity");
                    waybill.setCtype(cargoType.getId());
                    cargoTypeText.setText(cargoType.getName());
                    cargoTypeText.setTextColor(getResources().getColor(R.color.general_text_dark));
                    break;

                case 104:
                    vehicleType = (VehicleLengthFilter)data.getSerializableExtra("entity");
                    waybill.setVtype(vehicleType.getId());
                    vehicleTypeText.setText(vehicleType.getName());
                    vehicleTypeText.setTextColor(getResources().getColor(R.color.general_text_dark));
                    break;

                case 105:
                    vehicleLength = (VehicleTypeFilter)data.getSerializableExtra("entity");
                    waybill.setVlength(vehicleLength.getId());
                    vehicleLengthText.setText(vehicleLength.getName());
                    vehicleLengthText.setTextColor(getResources().getColor(R.color.general_text_dark));
                    break;
            }
        }
    }

    // 初始化 Views
    private void initViews()
    {
        loadTimeText = (TextView)findViewById(R.id.activity_release_loadtime_text);
        beginText = (TextView)findViewById(R.id.activity_release_begin_text);
        endText = (TextView)findViewById(R.id.activity_release_end_text);
        cargoTypeText = (TextView)findViewById(R.id.activity_release_ctype_text);
        cmodeText = (TextView)findViewById(R.id.activity_release_cmode_text);
        vehicleTypeText = (TextView)findViewById(R.id.activity_release_vtype_text);
        vehicleLengthText = (TextView)findViewById(R.id.activity_release_vlength_text);

        countEdit = (EditText)findViewById(R.id.activity_release_ccount_text);
        moneyEdit = (EditText)findViewById(R.id.activity_release_money_text);
        remarkEdit = (EditText)findViewById(R.id.activity_release_remark_text);
        contactEdit = (EditText)findViewById(R.id.activity_release_contact_text);

        cmodeGroup = (RadioGroup)findViewById(R.id.activity_release_cmode);
        cmodeDayRadio = (RadioButton)findViewById(R.id.activity_release_cmode_d);
        cmodeVehicleRadio = (RadioButton)findViewById(R.id.activity_release_cmode_v);

        submitButton = (Button)findViewById(R.id.activity_release_submit);
    }

    // 初始化标题栏
    private void initToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_release_toolbar);
        this.setSupportActionBar(toolbar);
    }

    // 绑定事件监听器
    private void bindListeners()
    {
        // Every clickable row shares one listener, which tells the rows apart by view id.
        findViewById(R.id.activity_release_back).setOnClickListener(clickListener);
        findViewById(R.id.activity_release_loadtime).setOnClickListener(clickListener);
        findViewById(R.id.activity_release_begin).setOnClickListener(clickListener);
        findViewById(R.id.activity_release_end).setOnClickListener(clickListener);
        findViewById(R.id.activity_release_ctype).setOnClickListener(clickListener);
        findViewById(R.id.activity_release_vtype).setOnClickListener(clickListener);
        findViewById(R.id.activity_release_vlength).setOnClickListener(clickListener);
        findViewById(R.id.activity_release_submit).setOnClickListener(clickListener);

        cmodeGroup.setOnCheckedChangeListener(cmodeCheckListener);
    }

    // 重置表单
    private void resetForm()
    {
        // 请求立即上报一次位置
        sendBroadcast(new Intent("com.Valrerel.Carry_S.ACTION_SUBMITLOCATION_ONCE"));

        // 日期标签
        waybill = new Order();
        waybill.setDate(new DateLabel());

        // Sets the load date to midnight today: a form opened at 14:35 gets today at 00:00:00.000
        // before the label is formatted.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        waybill.getDate().setDate(calendar.getTime());
        waybill.getDate().formatLabel();
        waybill.getDate().setToday(true);

        loadTimeText.setText(waybill.getDate().getText());
        loadTimeText.setTextColor(getResources().getColor(R.color.general_text_dark));

        // 起点地址
        if (ApplicationEx.getLocation() != null && ApplicationEx.getLocation().getCityCode() != null)
        {
            // The start point is built from the geocode record found for the current location's
            // city code; the record's latitude, longitude and address are then replaced by the
            // device's own position.
            Position beginPosition = GeocodeDao.getInstance().getGeocodeByBdId(Integer.parseInt(ApplicationEx.getLocation().getCityCode()));
            beginPosition.setLat(ApplicationEx.getLocation().getLatitude()).setLon(ApplicationEx.getLocation().getLongitude()).setAddr(ApplicationEx.getLocation().getAddrStr());
            waybill.setBegin(beginPosition);

            beginText.setText(waybill.getBegin().getAddr());
            beginText.setTextColor(getResources().getColor(R.color.general_text_dark));
        }
        else
        {
            // Without a location the start Position keeps its zero code, which submit treats as
            // not yet chosen.
            waybill.setBegin(new Position());

            beginText.setText("请选择出发位置");
            beginText.setTextColor(getResources().getColor(R.color.general_text_gray));
        }

        // Set after both branches, so the start point carries mode 1 and rank 1 whether it came
        // from the location or is empty.
        waybill.getBegin().setMode(1);
        waybill.getBegin().setRank(1);

        // 到达地址
        waybill.setEnd(new Position());
        waybill.getEnd().setMode(1);
        waybill.getEnd().setRank(1);

        endText.setText("请选择终点位置");
        endText.setTextColor(getResources().getColor(R.color.general_text_gray));

        // 货物类型
        cargoType = new ShipTypeFilter();
        // Unlike the vehicle filters below, the cargo type starts unselected, and submit refuses a
        // zero cargo type id.
        cargoType.setAll(false);

        cargoTypeText.setText("请选择货物类型");
        cargoTypeText.setTextColor(getResources().getColor(R.color.general_text_gray));

        // 计量方式
        cmodeDayRadio.setChecked(true);

        // 货物数量
        countEdit.setText("");

        // 车辆类型
        vehicleType = new VehicleLengthFilter().resolveName();
        vehicleType.setAll(true);

        vehicleTypeText.setText(vehicleType.getName());

        // 车辆长度
        vehicleLength = new VehicleTypeFilter().resolveName();
        vehicleLength.setAll(true);

        vehicleLengthText.setText(vehicleLength.getName());

        // 运费
        moneyEdit.setText("");

        // 联系方式
        contactEdit.setText("");

        // 备注
        remarkEdit.setText("");
    }

    // 删除缓存
    private void deleteCache()
    {
        try
        {
            // Same path as saveCache and loadCache; a missing file is not an error, because
            // File.delete just returns false and that result is not checked.
            File cacheFile = new File(getApplicationContext().getFilesDir() + "/WAYBILL_CACHE");
            cacheFile.delete();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // 读取数字: empty text, or text that is no number such as a lone ".", reads as 0
    private double readNumber(EditText edit)
    {
        try
        {
            return Double.valueOf(edit.getText().toString().trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    // 保存缓存
    private void saveCache()
    {
        // The text fields reach waybill here and on submit, while picker results are written at
        // once, so they are copied before writing. The count is stored as typed, not cut to one
        // decimal as on submit.
        waybill.setCount(readNumber(countEdit));
        waybill.setMoney(readNumber(moneyEdit));
        waybill.setContact(contactEdit.getText().toString());
        waybill.setRemark(remarkEdit.getText().toString());

        ObjectOutputStream objectOutputStream = null;
        try
        {
            // The whole Order graph is serialized, so Order and every object it holds must be
            // Serializable; on an IOException the stack trace is printed and no cache is kept.
            objectOutputStream = new ObjectOutputStream(new FileOutputStream(getApplicationContext().getFilesDir() + "/WAYBILL_CACHE"));
            objectOutputStream.writeObject(waybill);
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        } finally
        {
            if (objectOutputStream != null)
            {
                try
                {
                    objectOutputStream.close();
                }
                catch (IOException e2)
                {
                    e2.printStackTrace();
                }
            }
        }
    }

    // 加载缓存
    private void loadCache()
    {
        ObjectInputStream objectInputStream = null;

        try
        {
            // On first launch, or after a publish has deleted the file, opening the stream throws
            // FileNotFoundException, an IOException, and the defaults from resetForm stay as they
            // are.
            objectInputStream = new ObjectInputStream(new FileInputStream(getApplicationContext().getFilesDir() + "/WAYBILL_CACHE"));
            Order cacheOrder = (Order)objectInputStream.readObject();

            // A cached end with code 0 was never chosen, so it does not replace the empty end
            // point. The date and start point are never restored: they always come from resetForm.
            if (cacheOrder.getEnd().getCode() != 0)
            {
                waybill.setEnd(cacheOrder.getEnd());
                endText.setText(waybill.getEnd().getAddr());
                endText.setTextColor(getResources().getColor(R.color.general_text_dark));
            }

            if (cacheOrder.getCtype() != 0)
            {
                cargoType = CargoTypeDao.getInstance().getCargoType(cacheOrder.getCtype());
                waybill.setCtype(cacheOrder.getCtype());

                cargoTypeText.setText(cargoType.getName());
                cargoTypeText.setTextColor(getResources().getColor(R.color.general_text_dark));
            }

            // Only the non-zero mode needs restoring, because resetForm already selected mode 0.
            if (cacheOrder.getCmode() != 0)
            {
                waybill.setCmode(cacheOrder.getCmode());

                // Checking this radio also fires cmodeCheckListener, which sets the same mode 1
                // and unit text again.
                cmodeVehicleRadio.setChecked(true);
                cmodeText.setText("方");
            }

            if (cacheOrder.getCount() != 0)
            {
                waybill.setCount(cacheOrder.getCount());
                // A whole count shows without decimals: 12.0 appears as 12, 12.5 as 12.5.
                countEdit.setText(waybill.getCount() % 1 == 0 ? String.valueOf((int)waybill.getCount()) : String.valueOf(waybill.getCount()));
            }

            // Unlike the other fields, vehicle type and length are restored with no zero check, so
            // whatever id was cached is looked up and shown.
            vehicleType = VehicleTypeDao.getInstance().getVehicleType(cacheOrder.getVtype());
            vehicleType.setAll(true);
            waybill.setVtype(cacheOrder.getVtype());

            vehicleTypeText.setText(vehicleType.getName());

            vehicleLength = LengthTypeDao.getInstance().getLengthType(cacheOrder.getVlength());
            vehicleLength.setAll(true);
            waybill.setVlength(cacheOrder.getVlength());

            vehicleLengthText.setText(vehicleLength.getName());

            if (cacheOrder.getMoney() != 0)
            {
                waybill.setMoney(cacheOrder.getMoney());
                // As with the count, a whole amount shows without decimals: 80.5 stays 80.5.
                moneyEdit.setText(waybill.getMoney() % 1 == 0 ? String.valueOf((int)waybill.getMoney()) : String.valueOf(waybill.getMoney()));
            }

            // A null or empty cached contact leaves the field empty as reset left it; the remark
            // below works the same way.
            if (cacheOrder.getContact() != null && !cacheOrder.getContact().isEmpty())
            {
                waybill.setContact(cacheOrder.getContact());
                contactEdit.setText(waybill.getContact());
            }

            if (cacheOrder.getRemark() != null && !cacheOrder.getRemark().isEmpty())
            {
                waybill.setRemark(cacheOrder.getRemark());
                remarkEdit.setText(waybill.getRemark());
            }

        } catch (IOException e1)
        {
            e1.printStackTrace();
        }
        catch (ClassNotFoundException e2)
        {
            e2.printStackTrace();
        } finally
        {
            if (objectInputStream != null)
            {
                try
                {
                    objectInputStream.close();
                }
                catch (IOException e2)
                {
                    e2.printStackTrace();
                }
            }
        }
    }

    // 视图点击监听器
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        // Every picker case puts the current value under "entity" and starts the activity with the
        // request code that onActivityResult expects for that row.
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.activity_release_back:
                    finish();
                break;

                case R.id.activity_release_loadtime:
                    Intent dateIntent = new Intent();
                    Bundle dateBundle = new Bundle();
                    dateBundle.putSerializable("entity", waybill.getDate());
                    dateIntent.putExtras(dateBundle);
                    dateIntent.setClass(ReleaseActivity.this, DateActivity.class);
                    startActivityForResult(dateIntent, 100);
                break;

                case R.id.activity_release_begin:
                    Intent beginIntent = new Intent();
                    Bundle beginBundle = new Bundle();
                    beginBundle.putSerializable("entity", waybill.getBegin());
                    beginIntent.putExtras(beginBundle);
                    beginIntent.setClass(ReleaseActivity.this, PositionActivity.class);
                    startActivityForResult(beginIntent, 101);
                break;

                case R.id.activity_release_end:
                    Intent endIntent = new Intent();
                    Bundle endBundle = new Bundle();
                    endBundle.putSerializable("entity", waybill.getEnd());
                    endIntent.putExtras(endBundle);
                    endIntent.setClass(ReleaseActivity.this, PositionActivity.class);
                    startActivityForResult(endIntent, 102);
                break;

                case R.id.activity_release_ctype:
                    Intent cargoTypeIntent = new Intent();
                    Bundle cargoTypeBundle = new Bundle();
                    cargoTypeBundle.putSerializable("entity", cargoType);
                    cargoTypeIntent.putExtras(cargoTypeBundle);
                    cargoTypeIntent.setClass(ReleaseActivity.this, CTypeActivity.class);
                    startActivityForResult(cargoTypeIntent, 103);
                break;

                case R.id.activity_release_vtype:
                    Intent vehicleTypeIntent = new Intent();
                    Bundle vehicleTypeBundle = new Bundle();
                    vehicleTypeBundle.putSerializable("entity", vehicleType);
                    vehicleTypeIntent.putExtras(vehicleTypeBundle);
                    vehicleTypeIntent.setClass(ReleaseActivity.this, VTypeActivity.class);
                    startActivityForResult(vehicleTypeIntent, 104);
                break;

                case R.id.activity_release_vlength:
                    Intent vehicleLengthIntent = new Intent();
                    Bundle vehicleLengthBundle = new Bundle();
                    vehicleLengthBundle.putSerializable("entity", vehicleLength);
                    vehicleLengthIntent.putExtras(vehicleLengthBundle);
                    vehicleLengthIntent.setClass(ReleaseActivity.this, LengthActivity.class);
                    startActivityForResult(vehicleLengthIntent, 105);
                break;

                case R.id.activity_release_submit:

                    // 表单验证
                    if (waybill.getDate() == null)
                    {
                        Toast.makeText(ReleaseActivity.this, "您还没有选择发货日期.", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // A Position's code stays 0 until a picker or the geocode lookup fills it in;
                    // code 0 means the point was not chosen.
                    if (waybill.getBegin().getCode() == 0)
                    {
                        Toast.makeText(ReleaseActivity.this, "您还没有选择起点位置.", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if (waybill.getEnd().getCode() == 0)
                    {
                        Toast.makeText(ReleaseActivity.this, "您还没有选择终点位置.", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if (waybill.getCtype() == 0)
                    {
                        Toast.makeText(ReleaseActivity.this, "您还没有选择货物类型.", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // 数量保留一位小数
                    waybill.setCount((double)((int)(readNumber(countEdit) * 10)) / 10);

                    // The count was truncated, not rounded, to one decimal place: 12.37 becomes
                    // 123.7, then 123, then 12.3. Any input below 0.1, such as 0.04, truncates to
                    // 0 and is reported here as not entered, as is text that is no number.
                    if (waybill.getCount() == 0)
                    {
                        Toast.makeText(ReleaseActivity.this, "您还没有输入货物数量.", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // Checked after truncation, so 999.95 becomes 999.9 and passes, while 1000 is
                    // rejected.
                    if (waybill.getCount() > 999)
                    {
                        Toast.makeText(ReleaseActivity.this, "您输入的货物数量不合理..", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // The freight amount is read as typed: it is neither truncated nor checked, so
                    // empty text sends 0.
                    waybill.setMoney(readNumber(moneyEdit));
                    waybill.setContact(contactEdit.getText().toString().trim());
                    waybill.setRemark(remarkEdit.getText().toString().trim());

                    // 网络提交
                    waybillClient.release(waybill, new Handler()
                    {
                        @Override
                        public void handleMessage(Message msg)
                        {
                            super.handleMessage(msg);

                            switch (msg.what)
                            {
                                case 0:
                                    submitButton.setText(getResources().getText(R.string.activity_release_submit));
                                    submitButton.setEnabled(true);

                                    // The form is reset and the cache deleted so the order just
                                    // sent is not shown again. onDestroy will still write the
                                    // fresh reset form to the cache.
                                    resetForm();
                                    deleteCache();

                                    // The application context is used because the activity goes on
                                    // to open the vehicle page right after this toast.
                                    Toast.makeText(ApplicationEx.getAppContext(), "发布成功,请等待司机抢单!您也可以到找车页面推荐给车主.", Toast.LENGTH_LONG).show();
                                    startActivity(new Intent(ReleaseActivity.this, VehicleActivity.class));
                                break;

                                case -1:
                                    submitButton.setText(getResources().getText(R.string.activity_release_submit));
                                    submitButton.setEnabled(true);

                                    Toast.makeText(ApplicationEx.getAppContext(), "发布货源失败,请稍后重试!", Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                    });

                    // Runs right after release is called; the button stays disabled until the
                    // handler gets what 0 or -1.
                    submitButton.setText("正在发布中...");
                    submitButton.setEnabled(false);

                break;
            }
        }
    };

    // 计量方式 - 单选框监听器
    private RadioGroup.OnCheckedChangeListener cmodeCheckListener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
        {
            // Mode 0 goes with the day radio and mode 1 with the vehicle radio; loadCache relies
            // on this when it checks the vehicle radio for any non-zero cached mode.
            switch (checkedId)
            {
                case R.id.activity_release_cmode_d:
                    waybill.setCmode(0);
                    cmodeText.setText("吨");
                break;

                case R.id.activity_release_cmode_v:
                    waybill.setCmode(1);
                    cmodeText.setText("方");
                break;
            }
        }
    };
}
