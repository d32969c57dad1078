package com.privano;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.privano.annotation.sqlite.Id;
import com.privano.annotation.sqlite.Property;
import com.privano.annotation.sqlite.Table;
import com.privano.annotation.sqlite.Transient;

/**
 * The app's small ORM over SQLite: one table per model class, named by @Table or the simple class
 * name. The id is the @Id field or a field named id/_id (autoincrement when it is an int or a
 * long). The other fields of simple types (numbers, boolean, String) are columns, named by
 * @Property(column) or the field name; static and @Transient fields are left out. A table is
 * created the first time its class is used.
 */
public class FinalDb {

	private static final HashMap<String, FinalDb> daoMap = new HashMap<String, FinalDb>();

	private final SQLiteDatabase db;
	private final HashSet<String> checkedTables = new HashSet<String>();

	private FinalDb(Context context, String dbName) {
		db = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// tables are created on first use of their class
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	/** One instance per database name. */
	public static synchronized FinalDb create(Context context, String dbName) {
		FinalDb dao = daoMap.get(dbName);
		if (dao == null) {
			dao = new FinalDb(context, dbName);
			daoMap.put(dbName, dao);
		}
		return dao;
	}

	/** Inserts the entity as a new row; an autoincrement id is left to SQLite. */
	public void save(Object entity) {
		Class<?> clazz = entity.getClass();
		checkTable(clazz);
		Field idField = getIdField(clazz);
		ContentValues values = new ContentValues();
		for (Field field : getColumnFields(clazz)) {
			if (field.equals(idField) && isAutoIncrement(field)) {
				continue;
			}
			putValue(values, getColumnName(field), getFieldValue(field, entity));
		}
		db.insert(getTableName(clazz), null, values);
	}

	/** Rows of the class's table that match strWhere, an SQL condition (it may end with order by). */
	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		checkTable(clazz);
		String sql = "SELECT * FROM " + getTableName(clazz);
		if (!TextUtils.isEmpty(strWhere)) {
			sql += " WHERE " + strWhere;
		}
		List<T> list = new ArrayList<T>();
		List<Field> fields = getColumnFields(clazz);
		Cursor cursor = db.rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.getDeclaredConstructor().newInstance();
				for (Field field : fields) {
					int index = cursor.getColumnIndex(getColumnName(field));
					if (index >= 0 && !cursor.isNull(index)) {
						field.set(entity, readValue(cursor, index, field.getType()));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	/** Deletes the rows that match strWhere; an empty condition deletes every row. */
	public void deleteByWhere(Class<?> clazz, String strWhere) {
		checkTable(clazz);
		db.delete(getTableName(clazz), TextUtils.isEmpty(strWhere) ? null : strWhere, null);
	}

	private void checkTable(Class<?> clazz) {
		String table = getTableName(clazz);
		if (checkedTables.contains(table)) {
			return;
		}
		Field idField = getIdField(clazz);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
		boolean first = true;
		for (Field field : getColumnFields(clazz)) {
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append('"').append(getColumnName(field)).append("\" ").append(getColumnType(field.getType()));
			if (field.equals(idField)) {
				sql.append(isAutoIncrement(field) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		sql.append(")");
		db.execSQL(sql.toString());
		checkedTables.add(table);
	}

	private static String getTableName(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		return table != null ? table.name() : clazz.getSimpleName();
	}

	private static Field getIdField(Class<?> clazz) {
		Field named = null;
		for (Field field : getColumnFields(clazz)) {
			if (field.getAnnotation(Id.class) != null) {
				return field;
			}
			if (named == null && ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
				named = field;
			}
		}
		return named;
	}

	private static boolean isAutoIncrement(Field field) {
		Class<?> type = field.getType();
		return type == int.class || type == Integer.class || type == long.class || type == Long.class;
	}

	/** Fields stored as columns, made accessible. */
	private static List<Field> getColumnFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) || field.getAnnotation(Transient.class) != null
					|| getColumnType(field.getType()) == null) {
				continue;
			}
			field.setAccessible(true);
			fields.add(field);
		}
		return fields;
	}

	private static String getColumnName(Field field) {
		Id id = field.getAnnotation(Id.class);
		if (id != null && !TextUtils.isEmpty(id.column())) {
			return id.column();
		}
		Property property = field.getAnnotation(Property.class);
		if (property != null && !TextUtils.isEmpty(property.column())) {
			return property.column();
		}
		return field.getName();
	}

	/** SQLite type of a field type, or null when such a field is not a column. */
	private static String getColumnType(Class<?> type) {
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == byte.class || type == Byte.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		if (type == String.class) {
			return "TEXT";
		}
		return null;
	}

	private static Object getFieldValue(Field field, Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static void putValue(ContentValues values, String column, Object value) {
		if (value == null) {
			values.putNull(column);
		} else if (value instanceof Boolean) {
			values.put(column, ((Boolean) value) ? 1 : 0);
		} else if (value instanceof Long) {
			values.put(column, (Long) value);
		} else if (value instanceof Number && !(value instanceof Float || value instanceof Double)) {
			values.put(column, ((Number) value).intValue());
		} else if (value instanceof Number) {
			values.put(column, ((Number) value).doubleValue());
		} else {
			values.put(column, value.toString());
		}
	}

	private static Object readValue(Cursor cursor, int index, Class<?> type) {
		if (type == int.class || type == Integer.class) {
			return cursor.getInt(index);
		} else if (type == long.class || type == Long.class) {
			return cursor.getLong(index);
		} else if (type == short.class || type == Short.class) {
			return cursor.getShort(index);
		} else if (type == byte.class || type == Byte.class) {
			return (byte) cursor.getInt(index);
		} else if (type == boolean.class || type == Boolean.class) {
			return cursor.getInt(index) != 0;
		} else if (type == float.class || type == Float.class) {
			return cursor.getFloat(index);
		} else if (type == double.class || type == Double.class) {
			return cursor.getDouble(index);
		}
		return cursor.getString(index);
	}
}
