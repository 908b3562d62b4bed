// Stand-in for the LitePal library (org.litepal), which no package registry here serves. This
// class is the stand-in's own: it maps model classes to tables.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Table name = class simple name; columns = the class's non-static fields (int and long as
 * INTEGER, double as REAL, anything else as TEXT); "id" is INTEGER PRIMARY KEY AUTOINCREMENT.
 */
public final class TableMapper {
    private static SQLiteDatabase tablesOf;
    private static final Set<Class<?>> created = new HashSet<>();

    private TableMapper() {
    }

    /**
     * Creates the class's table in the current database if needed and returns its name.
     */
    public static synchronized String table(Class<?> modelClass) {
        SQLiteDatabase db = LitePal.getDatabase();
        if (db != tablesOf) {
            created.clear();
            tablesOf = db;
        }
        String name = modelClass.getSimpleName();
        // Tables are made on first use of a class with CREATE TABLE IF NOT EXISTS, so a table that
        // already exists keeps its old columns when the class's fields change; LitePal instead
        // creates and upgrades tables from the mapping list and version in litepal.xml.
        if (created.add(modelClass)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns(modelClass)) {
                if (f.getName().equals("id")) continue;
                Class<?> t = f.getType();
                // Only int and long get INTEGER and only double gets REAL; booleans, floats and
                // every other type become TEXT here, whereas LitePal gives those their own numeric
                // column types.
                String type = (t == int.class || t == long.class) ? "INTEGER" : t == double.class ? "REAL" : "TEXT";
                sql.append(", ").append(f.getName()).append(' ').append(type);
            }
            db.execSQL(sql.append(')').toString());
        }
        return name;
    }

    /**
     * Every field but id, as values for an insert or update.
     */
    public static ContentValues values(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(model.getClass())) {
                if (f.getName().equals("id")) continue;
                Object v = f.get(model);
                if (v instanceof Integer) values.put(f.getName(), (Integer) v);
                else if (v instanceof Long) values.put(f.getName(), (Long) v);
                else if (v instanceof Double) values.put(f.getName(), (Double) v);
                else values.put(f.getName(), v == null ? null : v.toString());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    public static long getId(Object model) {
        try {
            return ((Number) idField(model.getClass()).get(model)).longValue();
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static void setId(Object model, long id) {
        try {
            Field f = idField(model.getClass());
            if (f.getType() == int.class) f.setInt(model, (int) id);
            else f.setLong(model, id);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * One new object per row of the cursor.
     */
    public static <T> List<T> read(Class<T> modelClass, Cursor cursor) {
        List<T> list = new ArrayList<>();
        List<Field> fields = columns(modelClass);
        try {
            while (cursor.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                for (Field f : fields) {
                    int i = cursor.getColumnIndexOrThrow(f.getName());
                    Class<?> t = f.getType();
                    if (t == int.class) f.setInt(model, cursor.getInt(i));
                    else if (t == long.class) f.setLong(model, cursor.getLong(i));
                    else if (t == double.class) f.setDouble(model, cursor.getDouble(i));
                    else f.set(model, cursor.getString(i));
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return list;
    }

    private static Field idField(Class<?> modelClass) {
        try {
            Field f = modelClass.getDeclaredField("id");
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
    }

    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Field f : modelClass.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) continue;
            f.setAccessible(true);
            fields.add(f);
        }
        return fields;
    }
}
