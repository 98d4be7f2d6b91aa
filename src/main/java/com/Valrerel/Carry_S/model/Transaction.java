/*
 * One payment record: id, the BillItem it belongs to, device and pay type codes, a double amount,
 * a time and a state. formatDate gives a day label relative to today, and formatClock gives the
 * hour and minute; together they show the day and the time of day.
 */
package com.Valrerel.Carry_S.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Transaction implements Serializable {
    private int id;
    private BillItem indent;
    private int deviceType;
    private int payType;
    private double amount;
    private Date time;
    private int state;

    public Transaction setId(int id) {
        this.id = id;
        return this;
    }

    public BillItem getIndent() {
        return indent;
    }

    public Transaction setIndent(BillItem indent) {
        this.indent = indent;
        return this;
    }

    public Transaction setDeviceType(int deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public Transaction setPayType(int payType) {
        this.payType = payType;
        return this;
    }

    public double getAmount() {
        return amount;
    }

    public Transaction setAmount(double amount) {
        this.amount = amount;
        return this;
    }

    public Date getTime() {
        return time;
    }

    public Transaction setTime(Date time) {
        this.time = time;
        return this;
    }

    public int getState() {
        return state;
    }

    public Transaction setState(int state) {
        this.state = state;
        return this;
    }

    public String formatDate() {
        Calendar calendar_last = Calendar.getInstance();
        // setTime must have run with a non-null date first, since Calendar.setTime reads the date
        // it is given.
        calendar_last.setTime(this.getTime());
        Calendar calendar = Calendar.getInstance();
        String time;
        // An earlier calendar year always shows yyyy-MM-dd, even when it is only one day back
        // across New Year.
        if (calendar_last.get(Calendar.YEAR) < calendar.get(Calendar.YEAR)) {
            time = new SimpleDateFormat("yyyy-MM-dd").format(this.time);
        } else if (calendar_last.get(Calendar.DAY_OF_YEAR) < calendar.get(Calendar.DAY_OF_YEAR) - 2) {
            // The weekday window is three to seven days back. With today at day 200, day 194
            // passes (193 <= 194) and shows its weekday name. Day 192 fails 193 <= 192 and shows
            // MM-dd.
            if (calendar.get(Calendar.DAY_OF_YEAR) - 7 <= calendar_last.get(Calendar.DAY_OF_YEAR)) {
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
                switch (calendar_last.get(Calendar.DAY_OF_WEEK)) {
                    case 1:
                        time = "星期日";
                        break;
                    case 2:
                        time = "星期一";
                        break;
                    case 3:
                        time = "星期二";
                        break;
                    case 4:
                        time = "星期三";
                        break;
                    case 5:
                        time = "星期四";
                        break;
                    case 6:
                        time = "星期五";
                        break;
                    case 7:
                        time = "星期六";
                        break;
                    // DAY_OF_WEEK stays within 1..7, so this branch only keeps time definitely
                    // assigned for the compiler.
                    default:
                        time = "";
                }
            } else {
                time = new SimpleDateFormat("MM-dd").format(this.time);
            }
        } else if (calendar_last.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR) - 2) {
            time = "前天";
        } else if (calendar_last.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR) - 1) {
            time = "昨天";
        } else {
            // Also covers a later day in the same year, so a future date reads 今天. No clock time
            // is added here; formatClock supplies that.
            time = "今天";
        }
        return time;
    }

    public String formatClock() {
        Calendar calendar_last = Calendar.getInstance();
        calendar_last.setTime(this.time);
        // HH is the 24-hour hour, so 21:05 stays "21:05"; formatting uses the default time zone.
        return new SimpleDateFormat("HH:mm").format(this.time);
    }
}
