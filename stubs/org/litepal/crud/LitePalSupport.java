// Stand-in for the LitePal library (org.litepal), which no package registry here serves. It keeps
// only the members this project calls.
package org.litepal.crud;

import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

/**
 * Base class of the models: one table per class, a column per field, the field "id" the key.
 */
public class LitePalSupport {

    /**
     * Updates the stored row of an object that has an id; otherwise inserts the object and sets
     * its id. Returns false if the insert fails.
     */
    public boolean save() {
        long id = TableMapper.getId(this);
        if (id > 0 && update(id) > 0) return true;
        String table = TableMapper.table(getClass());
        long row = LitePal.getDatabase().insert(table, null, TableMapper.values(this));
        if (row == -1) return false;
        TableMapper.setId(this, row);
        return true;
    }

    /**
     * Writes every field of this object into the row with the given id; returns the rows changed.
     */
    public int update(long id) {
        String table = TableMapper.table(getClass());
        SQLiteDatabase db = LitePal.getDatabase();
        return db.update(table, TableMapper.values(this), "id = ?", new String[]{String.valueOf(id)});
    }
}
