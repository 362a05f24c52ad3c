/*
 * Turns a millisecond timestamp into a short label relative to the current local time. It shifts
 * one Calendar through successive boundaries (end of today, start of today, start of yesterday,
 * start of the year) and picks a format from the first boundary the time falls after.
 */
package com.quaranix.valvivel.utils;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.bookshelf.help.AppContext;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    public static String formatTime(long time) {
        // Zero is treated as no timestamp and gives an empty string.
        if (time == 0) {
            return "";
        }
        Calendar msgCalendar = Calendar.getInstance();
        msgCalendar.setTimeInMillis(time);
        Date currentDate = msgCalendar.getTime();
        Calendar calendar = Calendar.getInstance();
        // The boundary is 23:59 today, keeping the current seconds, so only a time later than that
        // gets the full year-month-day label.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        if (calendar.before(msgCalendar)) {
            //向后一天
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy"
                    + AppContext.context.getResources().getString(R.string.time_year)
                    + "MM"
                    + AppContext.context.getResources().getString(R.string.time_month)
                    + "dd"
                    + AppContext.context.getResources().getString(R.string.time_day));
            return simpleDateFormat.format(currentDate);
        }
        // The same calendar is moved back to midnight today; each later check reuses it and shifts
        // it further.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.before(msgCalendar)) {
            //当天
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            return simpleDateFormat.format(currentDate);
        }
        // This is midnight yesterday. Because before() is strict, a time exactly at midnight today
        // lands here and shows as yesterday.
        calendar.add(Calendar.DATE, -1);
        if (calendar.before(msgCalendar)) {
            //昨天
            return AppContext.context.getResources().getString(R.string.time_yesterday);
        }
        // This is January 1, midnight, of the year yesterday fell in; later times show month and
        // day, and older ones the full date.
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.MONTH, 0);
        if (calendar.before(msgCalendar)) {
            //今年
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M"
                    + AppContext.context.getResources().getString(R.string.time_month)
                    + "d"
                    + AppContext.context.getResources().getString(R.string.time_day));
            return simpleDateFormat.format(currentDate);
        }
        //非今年
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy"
                + AppContext.context.getResources().getString(R.string.time_year)
                + "MM"
                + AppContext.context.getResources().getString(R.string.time_month)
                + "dd"
                + AppContext.context.getResources().getString(R.string.time_day));
        return simpleDateFormat.format(currentDate);
    }
}
