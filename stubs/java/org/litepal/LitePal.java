// Stand-in for the LitePal library, written for this project (LitePal is not served by any
// registry). Only the calls the app makes: one SQLite database, a table per entity class named
// after the class, created on first use, a column per simple field (int, long, boolean, float,
// double, String, their boxes, and List<String> kept as a JSON array). Other fields (lists of
// entities, nested entities) are not stored. Rows come back in insertion order.
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.litepal.crud.LitePalSupport;

public class LitePal {
    private static final String TAG = "LitePal";
    private static final String DB_NAME = "litepal.db";
    /** The hidden row key column, kept apart from the entities' own "id" field. */
    private static final String KEY = "baseobjid";
    private static final Gson GSON = new Gson();
    private static final List<Class<?>> SIMPLE_TYPES = Arrays.<Class<?>>asList(int.class, Integer.class,
            long.class, Long.class, boolean.class, Boolean.class, float.class, Float.class,
            double.class, Double.class, String.class);
    private static final Field BASE_ID;

    static {
        try {
            BASE_ID = LitePalSupport.class.getDeclaredField("baseObjId");
            BASE_ID.setAccessible(true);
        } catch (NoSuchFieldException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> readyTables = new HashSet<>();
    private static final Map<Class<?>, List<Field>> columnCache = new HashMap<>();

    /** The query that where(...) starts. */
    public static class Where {
        private final String conditions;
        private final String[] args;

        Where(String conditions, String[] args) {
            this.conditions = conditions;
            this.args = args;
        }

        public <T extends LitePalSupport> List<T> find(Class<T> modelClass) {
            return query(modelClass, conditions, args);
        }
    }

    /** Opens the app's database; a second call (a new Application) starts afresh. */
    public static synchronized void initialize(Context context) {
        if (helper != null) {
            helper.close();
        }
        readyTables.clear();
        // Tables come from ensureTable on each class's first use, not from this helper, whose
        // onCreate and onUpgrade do nothing. Real LitePal builds its tables from the mapping list
        // in litepal.xml and upgrades them when that file's version rises.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static <T extends LitePalSupport> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null);
    }

    /** conditions: an SQL where clause with ? placeholders, filled from args. */
    public static Where where(String conditions, String... args) {
        return new Where(conditions, args);
    }

    public static int deleteAll(Class<? extends LitePalSupport> modelClass) {
        return deleteAll(modelClass, null);
    }

    public static synchronized int deleteAll(Class<? extends LitePalSupport> modelClass, String conditions,
                                             String... args) {
        SQLiteDatabase db = database();
        ensureTable(db, modelClass);
        return db.delete(quote(tableName(modelClass)), conditions, args);
    }

    /** Saves each model in one transaction; a null or empty collection does nothing. */
    public static synchronized boolean saveAll(Collection<? extends LitePalSupport> models) {
        if (models == null || models.isEmpty()) {
            return true;
        }
        SQLiteDatabase db = database();
        for (LitePalSupport model : models) {
            ensureTable(db, model.getClass());
        }
        db.beginTransaction();
        try {
            for (LitePalSupport model : models) {
                saveOne(db, model);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            Log.w(TAG, "save failed", e);
            return false;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            db.endTransaction();
        }
    }

    private static void saveOne(SQLiteDatabase db, LitePalSupport model) throws IllegalAccessException {
        Class<?> modelClass = model.getClass();
        String table = quote(tableName(modelClass));
        List<Field> fields = columns(modelClass);
        long rowId = BASE_ID.getLong(model);
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        StringBuilder sets = new StringBuilder();
        for (Field field : fields) {
            String sep = names.length() == 0 ? "" : ", ";
            names.append(sep).append(quote(field.getName()));
            marks.append(sep).append('?');
            sets.append(sep).append(quote(field.getName())).append(" = ?");
        }
        if (rowId > 0) {
            // A row read or saved before is updated; if it was deleted since, it is inserted anew.
            SQLiteStatement update = db.compileStatement(
                    "UPDATE " + table + " SET " + sets + " WHERE " + KEY + " = ?");
            try {
                bindAll(update, fields, model);
                update.bindLong(fields.size() + 1, rowId);
                if (update.executeUpdateDelete() > 0) {
                    return;
                }
            } finally {
                update.close();
            }
        }
        SQLiteStatement insert = db.compileStatement(
                "INSERT INTO " + table + " (" + names + ") VALUES (" + marks + ")");
        try {
            bindAll(insert, fields, model);
            rowId = insert.executeInsert();
        } finally {
            insert.close();
        }
        if (rowId < 0) {
            throw new SQLException("insert into " + table + " failed");
        }
        BASE_ID.setLong(model, rowId);
    }

    private static void bindAll(SQLiteStatement statement, List<Field> fields, Object model)
            throws IllegalAccessException {
        for (int i = 0; i < fields.size(); i++) {
            Object value = fields.get(i).get(model);
            int index = i + 1;
            if (value == null) {
                statement.bindNull(index);
            } else if (value instanceof Boolean) {
                statement.bindLong(index, (Boolean) value ? 1 : 0);
            } else if (value instanceof Float || value instanceof Double) {
                statement.bindDouble(index, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                statement.bindLong(index, ((Number) value).longValue());
            } else if (value instanceof String) {
                statement.bindString(index, (String) value);
            } else {
                statement.bindString(index, GSON.toJson(value));
            }
        }
    }

    private static synchronized <T extends LitePalSupport> List<T> query(Class<T> modelClass, String conditions,
                                                                        String[] args) {
        SQLiteDatabase db = database();
        ensureTable(db, modelClass);
        String sql = "SELECT * FROM " + quote(tableName(modelClass))
                + (conditions == null ? "" : " WHERE (" + conditions + ")") + " ORDER BY " + KEY;
        List<T> list = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, args);
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                for (Field field : columns(modelClass)) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0) {
                        read(cursor, index, field, model);
                    }
                }
                BASE_ID.setLong(model, cursor.getLong(cursor.getColumnIndexOrThrow(KEY)));
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private static void read(Cursor cursor, int index, Field field, Object model) throws IllegalAccessException {
        Class<?> type = field.getType();
        Object value;
        if (cursor.isNull(index)) {
            if (type.isPrimitive()) {
                return;
            }
            value = null;
        } else if (type == int.class || type == Integer.class) {
            value = cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            value = cursor.getLong(index);
        } else if (type == boolean.class || type == Boolean.class) {
            value = cursor.getInt(index) != 0;
        } else if (type == float.class || type == Float.class) {
            value = cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            value = cursor.getDouble(index);
        } else if (type == String.class) {
            value = cursor.getString(index);
        } else {
            value = GSON.fromJson(cursor.getString(index), field.getGenericType());
        }
        field.set(model, value);
    }

    /** Creates the class's table on first use, and adds the columns of fields it gained since. */
    private static void ensureTable(SQLiteDatabase db, Class<?> modelClass) {
        if (readyTables.contains(modelClass)) {
            return;
        }
        String table = quote(tableName(modelClass));
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (").append(KEY).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(modelClass)) {
            sql.append(", ").append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
        }
        db.execSQL(sql.append(')').toString());
        Set<String> existing = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
        } finally {
            cursor.close();
        }
        for (Field field : columns(modelClass)) {
            if (!existing.contains(field.getName())) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + quote(field.getName()) + " "
                        + sqlType(field.getType()));
            }
        }
        readyTables.add(modelClass);
    }

    /** The stored fields: the class's own and inherited ones of the simple types, and List<String>. */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = columnCache.get(modelClass);
        if (fields != null) {
            return fields;
        }
        fields = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class;
             c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (isStored(field) && names.add(field.getName())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        columnCache.put(modelClass, fields);
        return fields;
    }

    private static boolean isStored(Field field) {
        int modifiers = field.getModifiers();
        if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
            return false;
        }
        if (SIMPLE_TYPES.contains(field.getType())) {
            return true;
        }
        Type generic = field.getGenericType();
        return List.class.isAssignableFrom(field.getType()) && generic instanceof ParameterizedType
                && ((ParameterizedType) generic).getActualTypeArguments()[0] == String.class;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class || List.class.isAssignableFrom(type)) {
            return "TEXT";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.ROOT);
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    private static SQLiteDatabase database() {
        if (helper == null) {
            throw new IllegalStateException("LitePal.initialize(Context) was not called");
        }
        return helper.getWritableDatabase();
    }
}
