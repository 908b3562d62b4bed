package com.obmevan.simpleaccountbook.dao;

import com.obmevan.simpleaccountbook.bean.Record;
import com.obmevan.simpleaccountbook.other.Data;
import com.obmevan.simpleaccountbook.util.TimeUtil;

import org.litepal.LitePal;

import java.text.ParseException;
import java.util.List;
import java.util.Objects;

/**
 * Reads and writes records. Lists come in id order; callers sort them themselves.
 */
public class RecordDao {

    public List<Record> getAllRecord() {
        return LitePal.findAll(Record.class);
    }

    /**
     * Records from the start of (year1, month1, day1) to the end of (year2, month2, day2), both
     * days included. Months are 1 to 12.
     */
    public List<Record> getRecord(int year1, int month1, int day1, int year2, int month2, int day2) throws ParseException {
        long start = TimeUtil.getDayMillStart(year1, month1, day1);
        long stop = TimeUtil.getDayMillStop(year2, month2, day2);
        return LitePal.where("time >= ? and time <= ?", String.valueOf(start), String.valueOf(stop))
                .find(Record.class);
    }

    /**
     * Records from the first to the last day of the month (1 to 12).
     */
    public List<Record> getMonthRecord(int year, int month) throws ParseException {
        int lastDay = TimeUtil.isSpecial(year) ? Data.daysSpecial[month - 1] : Data.daysNormal[month - 1];
        return getRecord(year, month, 1, year, month, lastDay);
    }

    public void deleteRecord(long id) {
        LitePal.delete(Record.class, id);
    }

    /**
     * Saves the backed-up records that are not stored already. A stored record with the same
     * type, value, time and remark answers for one backed-up record, so restoring a file twice
     * does not double its records.
     */
    public void restore(List<Record> records) {
        List<Record> stored = getAllRecord();
        for (Record record : records) {
            Record same = null;
            for (Record s : stored) {
                if (s.getTypeId() == record.getTypeId() && s.getValue() == record.getValue()
                        && s.getTime() == record.getTime() && Objects.equals(s.getRemark(), record.getRemark())) {
                    same = s;
                    break;
                }
            }
            if (same != null) {
                stored.remove(same);
            } else {
                record.save();
            }
        }
    }
}
