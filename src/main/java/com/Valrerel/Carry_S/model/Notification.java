/*
 * Carries one notification's id, title, info, data string, integer type, read value and time.
 * formatTime turns the time into a short label relative to the current clock. setTime must run
 * before it; setTime also stamps the moment the time was set.
 */
package com.Valrerel.Carry_S.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Notification implements Serializable {
    private int id;
    private String title;
    private String info;
    private String data;
    private int type;
    private int read;
    private Date time;
    private Date receivedAt;

    /**
     * Age is measured against the current clock, so the label ages while it is shown. An earlier year gives yyyy-MM-dd and three or more days earlier
     * gives MM-dd. Two days and one day give 前天 and 昨天 with the clock. setTime must have been
     * given a non-null date first.
     */
    public String formatTime() {
        Calendar calendar_last = Calendar.getInstance();
        calendar_last.setTime(this.getTime());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        String time;
        // The year is checked first, so 31 Dec of last year seen on 1 Jan lands here and shows a
        // full date rather than 昨天.
        if (calendar_last.get(Calendar.YEAR) < calendar.get(Calendar.YEAR)) {
            time = new SimpleDateFormat("yyyy-MM-dd").format(this.time);
        } else if (calendar_last.get(Calendar.DAY_OF_YEAR) < calendar.get(Calendar.DAY_OF_YEAR) - 2) {
            time = new SimpleDateFormat("MM-dd").format(this.time);
        } else if (calendar_last.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR) - 2) {
            // Chinese characters are not pattern letters to SimpleDateFormat, so 前天 passes through
            // as literal text before the hour and minute.
            time = new SimpleDateFormat("前天 HH:mm").format(this.time);
        } else if (calendar_last.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR) - 1) {
            time = new SimpleDateFormat("昨天 HH:mm").format(this.time);
        } else {
            // Reached for a time on today's day of year or later in the same year, including
            // future times. This is because day of year is only compared for less-than and
            // equality above.
            long diff = calendar.getTimeInMillis() - calendar_last.getTimeInMillis();
            // diff becomes whole minutes by integer division. A gap of 20 minutes gives "今天
            // HH:mm", 10 min 30 s gives "10分钟前" and exactly 15 minutes gives "15分钟前". One minute
            // or less, or the negative diff of a future time, gives "刚刚".
            if (diff > 15 * 60000) {
                time = new SimpleDateFormat("今天 HH:mm").format(this.time);
            } else if (diff > 60000) {
                time = diff / 60000 + "分钟前";
            } else {
                time = "刚刚";
            }
        }
        return time;
    }

    public Date getTime() {
        return time;
    }

    public int getRead() {
        return read;
    }

    public Notification setRead(int read) {
        this.read = read;
        return this;
    }

    public Notification setTime(Date time) {
        // Stamps the moment of setting.
        this.receivedAt = new Date();
        this.time = time;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public Notification setTitle(String title) {
        this.title = title;
        return this;
    }

    public Notification setData(String data) {
        this.data = data;
        return this;
    }

    public Notification setId(int id) {
        this.id = id;
        return this;
    }

    public String getInfo() {
        return info;
    }

    public Notification setInfo(String info) {
        this.info = info;
        return this;
    }

    public String getData() {
        return data;
    }

    public int getType() {
        return type;
    }

    public Notification setType(int type) {
        this.type = type;
        return this;
    }
}
