/*
 * Pairs a date with a display text and a today flag. formatLabel derives the text from the date:
 * it asks dayDiff how many calendar days the date lies from now, then writes the month and day.
 * For offsets from minus two to plus two it adds a relative-day suffix. The today flag is set only
 * through setToday, and formatLabel leaves it alone.
 */
package com.Valrerel.Carry_S.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class DateLabel implements Serializable {
    private Date date;
    private String text;
    private boolean today;

    public boolean isToday() {
        return today;
    }

    public DateLabel setToday(boolean today) {
        this.today = today;
        return this;
    }

    public String getText() {
        return text;
    }

    public DateLabel setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * Example with today at 5 May: a date of 4 May gives diffDay -1 and the text "5 月 4 日 (昨天)". A
     * date of 8 May gives 3, hits the default branch and reads "5 月 8 日". A null date leaves text
     * untouched and still returns this.
     */
    public DateLabel formatLabel() {
        if (this.date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(this.date);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // A null second argument makes dayDiff measure against the current date.
            int diffDay = dayDiff(calendar.getTime(), null);
            switch (diffDay) {
                case -1:
                    // Calendar.MONTH counts from 0, hence the + 1; DAY_OF_MONTH already counts
                    // from 1.
                    this.setText((calendar.get(Calendar.MONTH) + 1) +
                            " 月 " + calendar.get(Calendar.DAY_OF_MONTH) + " 日 (昨天)");
                    break;
                case -2:
                    this.setText((calendar.get(Calendar.MONTH) + 1) +
                            " 月 " + calendar.get(Calendar.DAY_OF_MONTH) + " 日 (前天)");
                    break;
                case 0:
                    this.setText((calendar.get(Calendar.MONTH) + 1) +
                            " 月 " + calendar.get(Calendar.DAY_OF_MONTH) + " 日 (今天)");
                    break;
                case 1:
                    this.setText((calendar.get(Calendar.MONTH) + 1) +
                            " 月 " + calendar.get(Calendar.DAY_OF_MONTH) + " 日 (明天)");
                    break;
                case 2:
                    this.setText((calendar.get(Calendar.MONTH) + 1) +
                            " 月 " + calendar.get(Calendar.DAY_OF_MONTH) + " 日 (后天)");
                    break;
                default:
                    this.setText((calendar.get(Calendar.MONTH) + 1) +
                            " 月 " + calendar.get(Calendar.DAY_OF_MONTH) + " 日");
                    break;
            }
        }
        return this;
    }

    public Date getDate() {
        return date;
    }

    public DateLabel setDate(Date date) {
        this.date = date;
        return this;
    }

    /**
     * 计算两个日期的天数差
     *
     * @return 天数差
     */
    private int dayDiff(Date old, Date date) {
        // The result is positive when old falls after date and negative when it falls before. Both
        // instants are cut to local midnight before subtracting, so the times of day never affect
        // the count.
        long old_timeStamp, new_timeStamp, day;
        Calendar cal = Calendar.getInstance();
        cal.setTime(old);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        old_timeStamp = cal.getTimeInMillis();
        // A null date stands for now.
        cal.setTime(date == null ? new Date() : date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        new_timeStamp = cal.getTimeInMillis();
        // Rounding absorbs a day that is 23 or 25 hours long at a daylight-saving change. For
        // example, 23 h / 24 h = 0.958, which rounds to 1.
        day = Math.round((old_timeStamp - new_timeStamp) / (1000 * 60 * 60 * 24.0));
        // Converts the long to int through its decimal text; a count outside int range would throw
        // NumberFormatException.
        return Integer.parseInt(String.valueOf(day));
    }
}
