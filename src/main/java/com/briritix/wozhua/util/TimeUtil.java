/*
 * Turns a timestamp string into a short relative label for display, with its words taken from
 * string resources. getDataString parses the input, measures its age against the current clock and
 * picks the first matching band: under a minute, under an hour, under a day, or else a day label
 * followed by HH:mm. The two private formatTime overloads format a Date or epoch milliseconds with
 * a given pattern.
 */
package com.briritix.wozhua.util;

import android.content.Context;

import com.briritix.wozhua.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    public static String getDataString(Context context, String time)  {
        /**
         * 一分钟内：刚刚
         * 一小时内：1分钟前\2分钟前...
         * 24小时内：1小时前\2小时前...
         * 超过24小时：
         * 今天：  (今天) 12:04
         * 昨天：  (昨天) 12:04
         * 前天：  (前天) 12:04
         * 今年内更早: 02-19 12:04
         * 往年 : 2018-02-19 12:04
         * 解析失败时原样返回
         */

        long inputTime = 0;
        try {
            // Input must match the pattern year-month-day hour:minute:second in the default time
            // zone; anything unparseable is handed back unchanged.
            inputTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(time).getTime();
        } catch (ParseException e) {
            return time;
        }
        Date inputDate = new Date(inputTime);
        Date currentTime = new Date(System.currentTimeMillis());
        // Midnight at the start of today in local time; the two earlier midnights are derived by
        // subtracting whole days of milliseconds from it.
        Calendar todayStart = Calendar.getInstance();
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MILLISECOND, 0);
        Date todayBegin = todayStart.getTime();   //今天0点

        Date yesterdayBegin = new Date(todayBegin.getTime() - 3600 * 24 * 1000);  //昨天0点

        Date beforeYesterdayBegin = new Date(yesterdayBegin.getTime() - 3600 * 24 * 1000);  //前天0点

        String dateString = "";
        String todayString = context.getResources().getString(R.string.today)+" ";
        String yesterdayString = context.getResources().getString(R.string.yesterday)+" ";
        String beforeYesterdayString = context.getResources().getString(R.string.before_yesterday)+" ";



        // Age in milliseconds; a timestamp in the future gives a negative value and so falls into
        // the first band.
        long delTime = System.currentTimeMillis() - inputTime;
        if (delTime < 60 * 1000) {
            return context.getResources().getString(R.string.just);
        } else if (delTime < 60 * 60 * 1000) {
            // Whole minutes, rounded down: 150000 ms gives 2 and uses the plural string, while
            // 60000 to 119999 ms gives 1 and uses the singular string.
            int min = (int)(delTime / (60 * 1000));
            if(min<=1){
                return context.getResources().getString(R.string.minAgo ,1);
            }else {
                return context.getResources().getString(R.string.minsAgo,min );
            }
        } else if (delTime < 24 * 60 * 60 * 1000) {
            // Whole hours, rounded down: 2.5 hours (9000000 ms) gives 2 and the plural string;
            // under two hours gives the singular string.
            int hour = (int)(delTime / (60 * 60 * 1000));
            if(hour <=1){
                return context.getResources().getString(R.string.hourAgo,1);
            }else{
                return context.getResources().getString(R.string.hoursAgo,hour);
            }
        } else {
//            超过24小时，判断时间
            if (inputDate.before(todayBegin)) {
                // 不是今天
                if (inputDate.before(yesterdayBegin)) {
                    // 不是昨天
                    if (inputDate.before(beforeYesterdayBegin)) {
                        // 不是前天
                        String formatPattern = "";
                        // Dates more than two days back show the year only when it differs from
                        // the current year; otherwise only month and day.
                        if (inputDate.getYear() != currentTime.getYear()) {
                            //不是今年
                            formatPattern = "yyyy-MM-dd";
                        } else {
                            formatPattern = "MM-dd" ;
                        }
                        Locale locale = Locale.getDefault();
                        SimpleDateFormat sdf = new SimpleDateFormat(formatPattern, locale);
                        dateString = sdf.format(inputDate);
                    } else {
                        dateString = beforeYesterdayString;
                    }
                } else {
                    dateString = yesterdayString;
                }
            } else {
                dateString = todayString;
            }
            // The day label chosen above is joined with the clock time, so a yesterday timestamp
            // becomes the yesterday label followed by hour and minute.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            String timeString = sdf.format(inputDate);
            return dateString + " " + timeString;
        }
    }

    /**
     * The pattern is applied with the default locale; the long overload formats epoch milliseconds
     * directly.
     */
    private static String formatTime(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
    private static String formatTime(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(time);
    }
}
