/*
 * Carries one month's income and spending totals for a view of a whole year; month runs 1 to 12,
 * as in TimeUtil.
 */
package com.obmevan.simpleaccountbook.bean;

/**
 * One month of a year: month 1 to 12, income (inValue) and spending (outValue).
 */
public class YearRecord {
    private int month;
    private double inValue;
    private double outValue;

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public double getInValue() {
        return inValue;
    }

    public void setInValue(double inValue) {
        this.inValue = inValue;
    }

    public double getOutValue() {
        return outValue;
    }

    public void setOutValue(double outValue) {
        this.outValue = outValue;
    }
}
