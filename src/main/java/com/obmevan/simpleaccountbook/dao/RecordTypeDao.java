package com.obmevan.simpleaccountbook.dao;

import com.obmevan.simpleaccountbook.bean.RecordType;

import org.litepal.LitePal;

import java.text.ParseException;
import java.util.List;

/**
 * Reads and writes record types. A type is never removed: deleting sets isDel to 1, so its
 * records keep their name and the type can be recovered.
 */
public class RecordTypeDao {

    /**
     * Every type, deleted ones too, in id order. A backup writes them in this order and its
     * restore reads a record's type id as a position in it.
     */
    public List<RecordType> getAllRecordType() throws ParseException {
        return LitePal.findAll(RecordType.class);
    }

    public void addRecordType(String name, int inOrOut, int ranking) {
        RecordType recordType = new RecordType();
        recordType.setName(name);
        recordType.setInOrOut(inOrOut);
        recordType.setRanking(ranking);
        recordType.setIsDel(0);
        recordType.save();
    }

    public int getInOrOutByTypeId(int typeId) {
        return LitePal.find(RecordType.class, typeId).getInOrOut();
    }

    public String getNameByTypeId(int typeId) {
        return LitePal.find(RecordType.class, typeId).getName();
    }

    /**
     * Numbers the rankings 1 to n in list order and saves every type of the list.
     */
    public void SortAndUpdateAllRecordType(List<RecordType> recordTypes) {
        for (int i = 0; i < recordTypes.size(); i++) {
            RecordType recordType = recordTypes.get(i);
            recordType.setRanking(i + 1);
            recordType.save();
        }
    }

    /**
     * Undoes the delete of a type and gives it the ranking.
     */
    public void recoverRecordType(int id, int ranking) {
        RecordType recordType = LitePal.find(RecordType.class, id);
        recordType.setIsDel(0);
        recordType.setRanking(ranking);
        recordType.save();
    }

    public void deleteRecordType(int id) {
        RecordType recordType = LitePal.find(RecordType.class, id);
        recordType.setIsDel(1);
        recordType.save();
    }

    /**
     * Saves each backed-up type that no stored type matches by name and inOrOut.
     */
    public void restore(List<RecordType> recordTypes) {
        for (RecordType recordType : recordTypes) {
            List<RecordType> same = LitePal.where("name = ? and inOrOut = ?",
                    recordType.getName(), String.valueOf(recordType.getInOrOut())).find(RecordType.class);
            if (same.isEmpty()) {
                recordType.save();
            }
        }
    }
}
