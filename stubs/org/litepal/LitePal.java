// Stand-in for the LitePal library (org.litepal), which no package registry here serves. It keeps
// only the members this project calls, over android.database.sqlite.
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.TableMapper;

import java.util.List;

/**
 * Entry point: holds the application context and the database, and runs the lookups by id.
 */
public class LitePal {
    private static final String DB_NAME = "litepal.db";
    private static Context context;
    private static SQLiteDatabase database;

    /**
     * Keeps the application context. A different application (a new process, or a new test) drops
     * the database opened for the previous one.
     */
    public static synchronized void initialize(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (app != context) {
            if (database != null && database.isOpen()) database.close();
            database = null;
            context = app;
        }
    }

    /**
     * Opens the database on first use, and again if it has been closed.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
        return database;
    }

    /**
     * The row with the given id, or null.
     */
    public static <T> T find(Class<T> modelClass, long id) {
        List<T> list = query(modelClass, "id = ?", new String[]{String.valueOf(id)}, "id");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The row with the highest id, or null.
     */
    public static <T> T findLast(Class<T> modelClass) {
        List<T> list = query(modelClass, null, null, "id DESC LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Every row, in id order.
     */
    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null, "id");
    }

    /**
     * conditions[0] is an SQL condition with ? placeholders; the rest are its values.
     */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    /**
     * Deletes the row with the given id and returns the number of rows deleted.
     */
    public static int delete(Class<?> modelClass, long id) {
        String table = TableMapper.table(modelClass);
        return getDatabase().delete(table, "id = ?", new String[]{String.valueOf(id)});
    }

    static <T> List<T> query(Class<T> modelClass, String where, String[] args, String order) {
        String table = TableMapper.table(modelClass);
        String sql = "SELECT * FROM " + table + (where == null ? "" : " WHERE " + where) + " ORDER BY " + order;
        Cursor cursor = getDatabase().rawQuery(sql, args);
        try {
            return TableMapper.read(modelClass, cursor);
        } finally {
            cursor.close();
        }
    }
}
