package com.obmevan.simpleaccountbook.bean;

/**
 * A type's name and direction (inOrOut) with the sum of its records in a month.
 */
public class MonthRecord {
    private String name;
    private int inOrOut;
    private double value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getInOrOut() {
        return inOrOut;
    }

    public void setInOrOut(int inOrOut) {
        this.inOrOut = inOrOut;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
