/*
 * Holds one bill as a LitePal row: the id of its RecordType, the amount, a millisecond timestamp
 * and a remark. RecordDao selects records by time range, and its restore treats two records as the
 * same when these four fields all match.
 */
package com.obmevan.simpleaccountbook.bean;

import org.litepal.crud.LitePalSupport;

/**
 * A bill: typeId is the id of its RecordType, value the amount, time a timestamp in
 * milliseconds.
 */
public class Record extends LitePalSupport {
    /**
     * There is no setter; LitePal fills this in, and RecordDao.deleteRecord takes it to remove the
     * row.
     */
    private long id;
    private int typeId;
    private double value;
    /**
     * Compared with the day bounds from TimeUtil in RecordDao.getRecord, so it must be epoch
     * milliseconds.
     */
    private long time;
    private String remark;

    public long getId() {
        return id;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
