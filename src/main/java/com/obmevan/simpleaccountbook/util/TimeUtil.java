/*
 * Builds millisecond timestamps from 1-based calendar fields by joining them into a string and
 * parsing it with SimpleDateFormat in the default time zone, and formats timestamps back.
 * getDayMillStart and getDayMillStop bound one day inclusively, which is how RecordDao's range
 * queries use them.
 */
package com.obmevan.simpleaccountbook.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date helpers in the default time zone. Months are 1-based here (January is 1).
 */
public class TimeUtil {

    /**
     * 某日某时某分的时间戳（毫秒）
     */
    public static long getDayMill(int year, int month, int day, int hour, int min) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Unpadded fields such as "2028-2-9 8:5" still parse, because numeric SimpleDateFormat
        // fields accept fewer digits when parsing.
        return format.parse(year + "-" + month + "-" + day + " " + hour + ":" + min).getTime();
    }

    /**
     * 某日的第一毫秒
     */
    public static long getDayMillStart(int year, int month, int day) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return format.parse(year + "-" + month + "-" + day + " 00:00:00.000").getTime();
    }

    /**
     * 某日的最后一毫秒
     */
    public static long getDayMillStop(int year, int month, int day) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // Ends at .999 so that a record stamped 23:59:59.999 is still inside a query's closing <=
        // bound.
        return format.parse(year + "-" + month + "-" + day + " 23:59:59.999").getTime();
    }

    /**
     * 时间戳转为"yyyy-MM-dd HH:mm"，日期与时间以一个空格分隔
     */
    public static String stampToDate(long stamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(stamp));
    }

    /**
     * 是否闰年
     */
    public static boolean isSpecial(int year) {
        // Gregorian rule: 2028 and 2000 are leap years; 2027 and 1900 are not.
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }
}
