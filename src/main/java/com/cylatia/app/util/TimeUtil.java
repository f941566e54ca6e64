package com.cylatia.app.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimeUtil {

    /**
     * string 转 date
     *
     * @param time
     * @return
     */
    public static Date getStringDate(String time) {
        // Returns null when the text does not match this pattern. The error is only printed, not
        // rethrown.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String dstr = time;
        Date date = null;
        try {
            date = sdf.parse(dstr);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * date 转 MM.dd
     *
     * @param time
     * @return
     */
    public static String getMMDDTime(String time) {
        // A new formatter per call keeps these static methods free of shared SimpleDateFormat
        // state. Unparseable input reaches format as a null Date, which makes it throw.
        SimpleDateFormat sf = new SimpleDateFormat("MM.dd");
        return sf.format(getStringDate(time));
    }


    /**
     * date 转 MM-dd
     *
     * @param time
     * @return
     */
    public static String getMMD_DTime(String time) {
        SimpleDateFormat sf = new SimpleDateFormat("MM-dd");
        return sf.format(getStringDate(time));
    }

    /**
     * date 转 yyyy.MM.dd
     *
     * @param time
     * @return
     */
    public static String getYdotMdotDdotTime(String time) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy.MM.dd");
        return sf.format(getStringDate(time));
    }

    /**
     * date 转 yyyy年MM月dd日
     *
     * @param time
     * @return
     */
    public static String getYearMonthDayTime(String time) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日");
        return sf.format(getStringDate(time));
    }


}
