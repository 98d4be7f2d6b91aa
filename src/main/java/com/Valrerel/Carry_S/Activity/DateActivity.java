/*
 * Lets the user pick a day. The picker is preset from the incoming DateLabel, and the OK button
 * builds a new DateLabel for the picked day and returns it to the caller. Leaving with back sets
 * no result here, so the caller gets Android's default cancelled result.
 */
package com.Valrerel.Carry_S.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.DatePicker;

import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.model.DateLabel;

import java.util.Calendar;

/**
 * 日期选择: starts at the DateLabel of extra "entity" and returns the chosen day, at midnight,
 * as a new DateLabel under "entity" with RESULT_OK.
 */
public class DateActivity extends AppCompatActivity {
    private DatePicker datePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date);

        datePicker = (DatePicker) findViewById(R.id.activity_date_picker);
        Calendar calendar = Calendar.getInstance();
        // The extra must hold a DateLabel that has a date. The Calendar splits it into the year,
        // month and day the picker needs.
        calendar.setTime(((DateLabel) getIntent().getSerializableExtra("entity")).getDate());
        // Calendar.MONTH is zero-based, like DatePicker's month, so no offset is needed.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        findViewById(R.id.activity_date_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar chosen = Calendar.getInstance();
                // clear() removes the current time of day, so after set() the calendar holds
                // 00:00:00.000 of the picked day in the default time zone. For example, picking
                // year Y, month M, day D gives D/M/Y at midnight.
                chosen.clear();
                chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                // setDate comes first in the chain so that the later steps see the new date.
                // isToday then marks whether that midnight falls on the current day.
                DateLabel label = new DateLabel()
                        .setDate(chosen.getTime())
                        .formatLabel()
                        .setToday(DateUtils.isToday(chosen.getTimeInMillis()));
                Intent data = new Intent();
                data.putExtra("entity", label);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
