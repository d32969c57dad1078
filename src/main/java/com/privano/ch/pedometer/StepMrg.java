/*
 * Keeps daily step counts in the "zkjk_step" preferences, keyed by "yyyy-MM-dd" date strings.
 * Values are stored multiplied by 99 and divided by 99 on read. It also builds lists of recent
 * date keys for uploads and keeps an on/off flag for the step service in "zkjk_conf". The
 * multi-day date list keeps its computed range in static fields shared by all callers.
 */
package com.privano.ch.pedometer;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.chenai.util.TimeUtil;

/**
 * 计步器步数操作管理类
 * 
 */
public class StepMrg
{
    private static final String TN_NAME = "zkjk_step"; 
    /**
     * 86,400,000 ms. Dividing a span by it and truncating gives whole days.
     */
    private static final int COUNT_TIME = 1000 * 60 * 60 * 24;// 一天的毫秒数
    private static Date beginDate;
    private static Date endDate;
    private static int day = 0;
    private static int count = 0;
    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Keys in "yyyy-MM-dd" form sort chronologically under plain string order.
     */
    static Comparator<String> comparator = new Comparator<String>()
    {
        @Override
        public int compare(String s1, String s2)
        {
            return s1 != s2 ? s1.compareTo(s2) : 0;
        }
    };

    /**
     * 保存当天的步数（存储值为实际步数乘以99）
     * 
     * @param cxt
     * @param step
     */
    public final static void saveStep(Context cxt, int step)
    { 
        // Today's key. Writing again on the same day replaces that day's total.
        String time =  TimeUtil.fomateTime(System.currentTimeMillis(), "yyyy-MM-dd");
        saveStep(cxt, time, step);
    }
    
    /**
     * 获得当天的步数
     * 
     * @param cxt
     * @return
     */
    public static final int restoreStep(Context cxt)
    {
    	return getStepByDate(cxt,Calendar.getInstance());
    }
    
    /**
     * 通过日期获取步数
     * 
     * @param cal
     *            日历
     * @return
     */
    public final static int getStepByDate(Context cxt, Calendar cal)
    {
        String time = TimeUtil.fomateTime(cal.getTimeInMillis(), "yyyy-MM-dd"); 
        // A missing date reads as 0. For example, a stored 12177 gives 12177 / 99 = 123.
        return cxt.getSharedPreferences(TN_NAME, Context.MODE_PRIVATE).getInt(time, 0)/99;
    }
    
    /**
     * 通过日期获取步数
     * 
     * @param time
     *            日期
     * @return
     * @see StepMrg#getStepByDate(Context, Calendar)
     */
    public final static long getStepByDate(Context cxt, String time)
    {
        return cxt.getSharedPreferences(TN_NAME, Context.MODE_PRIVATE).getInt(time, 0)/99;
    }

    public static List<String> getDateList(Context cxt)
    {
        Calendar c = Calendar.getInstance(); // 返回当前日期
        ArrayList<String> list = new ArrayList<String>();
        // The date starts 30 days back and is advanced before each add, so the list runs from 29
        // days ago to today, oldest first, 30 entries.
        c.add(Calendar.DATE, -30);
        for (int i = 1; i < 31; i++)
        {
            c.add(Calendar.DATE, 1);
            String time = TimeUtil.fomateTime(c.getTimeInMillis(), "yyyy-MM-dd");
            list.add(time);
        }
        return list;
    }

    /**
     * 获取用以计算的数据日期表
     * 
     * @param cxt
     * @param oldUser
     *            老用户记录的日期值（用以计算起始日期，结束日子通过当前日期获得比对）
     * @return
     * @throws ParseException
     */
    public static List<String> getDateList(Context cxt, String oldUser) throws ParseException
    {
        Calendar c = Calendar.getInstance(); // 返回当前日期
        beginDate = format.parse(oldUser);
        endDate = format.parse(TimeUtil.fomateTime(c.getTimeInMillis(), "yyyy-MM-dd"));
        // Whole days from the old-user date to today. For example, a date 3 days ago gives 3, and
        // a future date gives a negative number.
        day = (int) ((endDate.getTime() - beginDate.getTime()) / (COUNT_TIME));
        ArrayList<String> list = new ArrayList<String>();

        // Spans of 30 days or more are capped at the same 30 dates as getDateList(Context).
        if (day >= 30)
        {
            count = 30;
            c.add(Calendar.DATE, -count);
            for (int i = 1; i < count + 1; i++)
            {
                c.add(Calendar.DATE, 1);
                String time = TimeUtil.fomateTime(c.getTimeInMillis(), "yyyy-MM-dd");
                list.add(time);
            }
            return list;
        } else if (day > 0)
        {
            // For example, day 3 gives today minus 2, today minus 1 and today: day entries, ending
            // today.
            count = day;
            c.add(Calendar.DATE, -count);
            for (int i = 1; i < count + 1; i++)
            {
                c.add(Calendar.DATE, 1);
                String time = TimeUtil.fomateTime(c.getTimeInMillis(), "yyyy-MM-dd");
                list.add(time);
            }
        } else
        {
            // A span of 0 or less gives only today.
            c.add(Calendar.DATE, 0);
            String time = TimeUtil.fomateTime(c.getTimeInMillis(), "yyyy-MM-dd");
            list.add(time);
        }
        return list;
    }

    public final static void saveStep(Context cxt, String time, int step)
    {
        // The int product overflows for steps above 21,691,754, since 99 times that exceeds
        // Integer.MAX_VALUE.
        cxt.getSharedPreferences(TN_NAME, Context.MODE_PRIVATE).edit().putInt(time, step*99).commit();
    }

    public final static void clear(Context cxt)
    {
        cxt.getSharedPreferences(TN_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * 是否允许开启计步器服务
     * 
     * @param cxt
     * @return 
     */
    public final static boolean isStepAlive(Context cxt)
    {
        // When the flag was never set, the service is allowed.
        return cxt.getSharedPreferences("zkjk_conf", Context.MODE_PRIVATE).getBoolean("alive",true); 
    }

    /**
     * 设置是否允许开启计步器服务
     * 
     * @param cxt
     * @param alive
     */
    public final static void setStepAlive(Context cxt, boolean alive)
    {
        cxt.getSharedPreferences("zkjk_conf", Context.MODE_PRIVATE).edit().putBoolean("alive", alive).commit();
    }
}
