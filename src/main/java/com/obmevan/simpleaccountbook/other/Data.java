package com.obmevan.simpleaccountbook.other;

/**
 * Fixed data: the default categories seeded on first run, the pie colours and the month lengths.
 */
public class Data {
    /**
     * Default spending categories (inOrOut 1), in ranking order.
     */
    public static final String[] outs = {"餐饮", "交通", "购物", "日用", "住房", "通讯", "娱乐", "医疗", "教育", "其他"};
    /**
     * Default income categories (inOrOut 0), in ranking order.
     */
    public static final String[] ins = {"工资", "奖金", "理财", "兼职", "红包", "其他"};
    /**
     * Pie slice colours (ARGB), used in turn.
     */
    public static final int[] colors = {
            0xFFEF5350, 0xFF42A5F5, 0xFF66BB6A, 0xFFFFA726, 0xFFAB47BC,
            0xFF26C6DA, 0xFFEC407A, 0xFF8D6E63, 0xFF5C6BC0, 0xFF78909C};
    /**
     * Days of months 1 to 12 (index 0 to 11) in a common year and in a leap year.
     */
    public static final int[] daysNormal = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    public static final int[] daysSpecial = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
}
