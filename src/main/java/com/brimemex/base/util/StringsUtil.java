/*
 * Formats Unix timestamps given in seconds as dates or as relative Chinese labels.
 */
package com.brimemex.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringsUtil {
    /**
     * 日期转换为yyyy-MM-dd形式
     */
    public static String convertTime(long mill) {
        // The input is in seconds, so it is scaled to milliseconds for Date.
        Date date = new Date(mill * 1000);
        String strs = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            strs = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strs;
    }
    
    
    public static String getFormatTime(long currentTime, long postTime) {
        // currentTime is in milliseconds and postTime in seconds. For example, currentTime
        // 1,000,000,000 ms becomes 1,000,000 s; minus postTime 996,400 gives 3600, which yields
        // "1小时前". A post time in the future gives a negative value and takes the first branch.
        long time = currentTime / 1000 - postTime;
        StringBuffer timeBuffer = new StringBuffer();
        if (time < 60) {
            timeBuffer.append("刚刚");
        } else if(time >= 60 && time < 60 * 60) {
            timeBuffer.append(time/60).append("分钟前");
        } else if(time >= 60 * 60 && time < 24 * 60 * 60) {
            timeBuffer.append(time / (60 * 60)).append("小时前");
        } else {
        	timeBuffer.append(new SimpleDateFormat("yyyy-MM-dd").format(postTime * 1000));
        }
        return timeBuffer.toString();
    }

}
