/*
 * Converts epoch timestamps to display text: relative phrases such as "N分钟前", formatted dates and
 * times, and durations. Every method builds its own SimpleDateFormat, Calendar or Formatter, so
 * none of them shares formatter state. The timestamp methods decide between seconds and
 * milliseconds by counting digits, and the duration methods break seconds into days, hours and
 * minutes through recursion in timeLongToSeconds.
 */
package com.fennelin.onestart.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    /** 星期*/
    public static  String[] WEEK = {"星期天","周一","周二","周三","周四","周五","周六"};

    public static  String Format_TIME1 = "yyyy-MM-dd HH-mm-ss";//时间日期格式化到秒
    public static  String Format_TIME2 = "yyyy年MM月dd日";//时间日期格式化到日
    public static  String Format_TIME3 = "yyyy-MM-dd";//时间日期格式化到日
    public static  String Format_TIME4 = "yyyy-MM-dd-HH-mm-ss";//时间日期格式化到秒

    public static  String Format_TIME7 = "yyyy-MM-dd HH-mm";//时间日期格式化到分
    public static  String Format_TIME8 = "yyyy-MM-dd HH:mm:ss";//时间日期格式化到秒
    public static  String Format_TIME9 = "MM月dd日";//时间日期格式化到日
    public static  String Format_TIME10= "HH:mm:ss";

    public static  String Format_TIME11= "HH:mm";

    public static  String Format_TIME12= "yyyy.MM.dd HH:mm";

    /** 系统的时间 HH:mm MM/dd **/
    public static  String Format_TIME13= "HH:mm MM/dd";

    public static  String Format_TIME14= "MM-dd HH:mm";
    /** 系统的时间 MM月dd日 HH:mm**/
    public static  String Format_TIME15= "MM月dd日 HH:mm";
    /** 系统的时间 yyyy年MM月dd日 HH:mm**/
    public static  String Format_TIME16= "yyyy年MM月dd日 HH:mm";

    public static  String Format_TIME5 = "yyyy-MM-dd HH:mm";//时间日期格式化到分

    /**
     * 'Z' is quoted, so it is printed as a literal; the formatter prints UTC only if the caller
     * sets a UTC time zone on it.
     */
    public static String Format_UTC_TIME1 = "yyyy-MM-dd'T'HH:mm:ss'Z'";//没有毫秒的UTC时间
    public static String Format_UTC_TIME2 = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";//有毫秒的UTC时间


    /** 系统中常用的时间单位 */
    private static final long ONE_SECOND = 1000;
    private static final long ONE_MINUTE = ONE_SECOND * 60;
    private static final long ONE_HOUR = ONE_MINUTE * 60;
    /**
     * 86,400,000 ms.
     */
    public static final long  ONE_DAY = ONE_HOUR * 24;


    /**
     * time 0 returns "". Any other value is measured in seconds back from now, and every threshold
     * is strictly greater-than, so 60 s gives "刚刚", 90 s gives "1分钟前", 25 h gives "1天前", and a
     * future time gives "刚刚".
     */
    public static String getShortTime(long time) {
        if (time == 0) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        long between = (calendar.getTimeInMillis() - time) / ONE_SECOND;

        final int MINUTE = 60; // 1分钟的秒数
        final int HOUR = MINUTE * 60; // 1小时的秒数
        final int DAY = HOUR * 24; // 1天的秒数
        // This local int hides the static WEEK array within this method.
        final int WEEK = DAY * 7; // 1周的秒数

        if (between > WEEK) {
            return "超过一周";
        } else {
            if (between > DAY) {
                return (int) (between / DAY) + "天前";
            } else {
                if (between > HOUR) {
                    return (int) (between / HOUR) + "小时前";
                } else {
                    if (between > MINUTE) {
                        return (int) (between / MINUTE) + "分钟前";
                    }

                }
            }
        }
        return "刚刚";
    }

    public static String formatDate(Long dateTime) {
        return formatDate(dateTime, "yyyy-MM-dd");
    }

    /**
     * 格式化时间
     */
    public static String formatDate(Long dateTime, String formatStr) {
        // A new SimpleDateFormat on each call, because a single instance is not safe to share
        // between threads.
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr, Locale.getDefault());
        return formatDate(sdf, dateTime);
    }

    /**
     * Null or non-positive input gives "". A 13-digit value is used as milliseconds and any other
     * length as seconds, so a 10-digit value is multiplied by 1000.
     */
    public static String formatDate(SimpleDateFormat sdf, Long dateTime) {

        String s = "";

        // 判断输入类型是否大于0
        if (dateTime != null && dateTime > 0) {
            // 13位为毫秒，否则按秒处理
            Date date = new Date(String.valueOf(dateTime).length()==13? dateTime : dateTime* 1000L);
            s = sdf.format(date);
        }
        // 返回
        return s;
    }

    //把毫秒转换为 00:00:00 格式的字符串
    public static String stringForTime(int timeMs) {
        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        // For 3,725,000 ms the steps give 3725 s, then hours 1, minutes 2 and seconds 5, so the
        // result is "01:02:05".
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        mFormatBuilder.setLength(0);
        // Under one second, or any negative input, gives "00:00:01" rather than all zeros.
        String time = totalSeconds > 0 ? mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString()
                : "00:00:01";
        return time;
    }

    /**
     * 将时间戳转换为时间
     */
    public static String stampToDate(long s, String format){
        Long timeLong = s;
        // At most 11 digits counts as seconds, a different cutoff from formatDate's 13-digit rule.
        // The '-' of a negative value also counts as a digit here.
        if (String.valueOf(s).length() <= 11) {
            //按秒级时间戳处理
            timeLong = s * ONE_SECOND;
        }

        return dateFormat(new Date(timeLong), format);
    }

    /**
     * 根据给定的格式返回时间,以手机的时区显示
     */
    public static String dateFormat(java.util.Date date, String format) {
        return dateFormat(date, format, null);
    }

    public static String dateFormat(java.util.Date date, String format, String tzStr) {
        SimpleDateFormat timeFormat = new SimpleDateFormat(format, Locale.getDefault());
        // With a null or empty tzStr the device time zone is used. An unknown zone ID makes
        // TimeZone.getTimeZone fall back to GMT.
        if (!TextUtils.isEmpty(tzStr)) {
            timeFormat.setTimeZone(TimeZone.getTimeZone(tzStr));
        }
        try {
            String formatTime = timeFormat.format(date);
            return formatTime;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 判断日期是否与当前是同一年
     */
    public static boolean isSameYear(Date nowDate) {
        Date date = new Date();
        return isEquals(date, nowDate, "yyyy");
    }

    /**
     * 判断日期是否与当前是同一天
     */
    public static boolean isSameDay(Date nowDate) {
        Date date = new Date();
        return isEquals(date, nowDate, "yyyy-MM-dd");
    }

    /**
     * 判断日期是否与当前是同一个月
     */
    public static boolean isSameMonth(Date nowDate) {
        Date date = new Date();
        return isEquals(date, nowDate, "yyyy-MM");
    }

    /**
     * 判断两个日期是否是同一年
     *
     */
    public static boolean isSameYear(Date dateFirst, Date dateSecond) {
        return isEquals(dateFirst, dateSecond, "yyyy");
    }

    /**
     * 比较两个时间按给定格式是否相等
     */
    private static boolean isEquals(Date dateFirst, Date dateSecond, String dateFormat) {
        // Formats both dates with the same pattern and compares the strings, so isSameMonth is
        // true exactly when both give the same "yyyy-MM".
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        String dateFirstStr = sdf.format(dateSecond);
        String dateNowStr = sdf.format(dateFirst);
        return dateNowStr.equals(dateFirstStr);
    }

    /**
     * 将时间转换为时间戳
     */
    public static  long dataToStamp(String s, String format) {
        long res=0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        try {
            // If parsing fails, res stays 0, which cannot be told apart from an input at the
            // epoch.
            res = simpleDateFormat.parse(s).getTime(); //获取时间戳
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * 根据毫秒数获取时长字符串
     */
    public static String timeLongToText(long timeLong) {
        // Integer division drops the milliseconds, and anything under 60 s turns into "0分钟".
        String outPut = timeLongToSeconds(timeLong / ONE_SECOND);
        if (TextUtils.isEmpty(outPut)) {
            outPut = "0分钟";
        }
        return outPut;
    }

    //GMT-04:00比GMT+08:00慢了12个小时，所以应该根据手机时区来判断本地时间转换为北京时间
    public static long localToBeiJing(long timeStamp) {
        try {

            AppLogUtil.i("转之前的时间戳===" + timeStamp + ", " + TimeUtils.stampToDate(timeStamp, TimeUtils.Format_TIME8));

            //获得手机时区的时间
            long nowTime = System.currentTimeMillis();

            //获得北京时区的时间
            Calendar beijingCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
            Date timeBeiJing = beijingCalendar.getTime();

            //北京时间 = 北京时区时间 - （手机时区时间 ー 待转换时间）
            long beiJingStamp = timeBeiJing.getTime() - (nowTime - timeStamp);

            // Logged in GMT+8, while the log before conversion uses the device zone.
            AppLogUtil.i("转之后的时间戳===" + beiJingStamp + ", " + TimeUtils.dateFormat(new Date(beiJingStamp), TimeUtils.Format_TIME8, "GMT+8:00"));
            return beiJingStamp;
        } catch (Exception e) {
            e.printStackTrace();
            // If anything goes wrong, the timestamp comes back unchanged.
            return timeStamp;
        }
    }

    /**
     * 根据秒数获取时长字符串
     */
    public static String timeLongToString(long timeLong) {
        // Takes seconds, where timeLongToText takes milliseconds.
        String outPut = timeLongToSeconds(timeLong);
        if (TextUtils.isEmpty(outPut)) {
            outPut = "0分钟";
        }
        return outPut;
    }


    /**
     * Takes the largest unit and recurses on the remainder, and skips remainders that are zero or
     * under 60 s: 90061 gives "1天" then "1小时" then "1分钟", and the final 1 s adds "". Input under
     * 60 returns "".
     */
    public static String timeLongToSeconds(long timeLong){

        if (timeLong < 60) { // 小于1分钟
            return "";
        }else if(timeLong < 60 * 60){ // 小于1小时
            return timeLong / 60 +"分钟" + (timeLong - 60 * (timeLong / 60) == 0 ? "" : timeLongToSeconds(timeLong - 60 * (timeLong / 60)));
        } else if(timeLong < 60 * 60 * 24){ // 小于1天
            return timeLong / 60 / 60 +"小时" + (timeLong - 60 * 60 * (timeLong / 60/60) == 0 ? "" : timeLongToSeconds(timeLong - 60 * 60 * (timeLong / 60/60)));
        }else{
            return timeLong / 60 / 60 / 24 +"天" + (timeLong - (60 * 60 * 24) * (timeLong / 60 / 60 / 24) == 0 ? "" : timeLongToSeconds(timeLong - (60 * 60 * 24) * (timeLong / 60 / 60 /24)));
        }
    }
}
