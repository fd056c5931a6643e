/*
 * Stand-in for LitePal 1.x DataSupport (org.litepal, not served by any registry): a small ORM on
 * Android's SQLiteDatabase with the members the app calls. Each model class gets a table named
 * after it (lower case), with an "id" primary key and one column per field of a plain type
 * (lower-cased field name); fields named id/_id get the row id. As in LitePal, update(id) and
 * updateAll(...) write only the fields whose value differs from a newly constructed object, and
 * all values go to SQLite as parameters. The database "litepal.db" is opened with
 * LitePalApplication.getContext().
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.litepal.LitePalApplication;

public class DataSupport {

	private static final String TAG = DataSupport.class.getSimpleName();
	private static final String DB_NAME = "litepal.db";
	private static final Object LOCK = new Object();
	private static SQLiteOpenHelper sHelper;
	private static Context sHelperContext;
	private static final Set<Class<?>> sTables = new HashSet<Class<?>>();

	/** Row id once this object was saved or read back; 0 while unsaved. */
	private long baseObjId;

	public boolean save() {
		try {
			saveThrows();
			return true;
		} catch (RuntimeException e) {
			Log.e(TAG, "save() failed", e);
			return false;
		}
	}

	/** Inserts this object, or rewrites its row when it was saved or read before. */
	public void saveThrows() {
		synchronized (LOCK) {
			SQLiteDatabase db = open(getClass());
			ContentValues values = toValues(this, false);
			if (baseObjId > 0) {
				db.update(table(getClass()), values, "id = ?", new String[] { String.valueOf(baseObjId) });
			} else {
				setId(this, db.insertOrThrow(table(getClass()), null, values));
			}
		}
	}

	public int update(long id) {
		return write(getClass(), toValues(this, true), new String[] { "id = ?", String.valueOf(id) });
	}

	public int updateAll(String... conditions) {
		return write(getClass(), toValues(this, true), conditions);
	}

	public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
		return write(modelClass, values, conditions);
	}

	public static ClusterQuery where(String... conditions) {
		return new ClusterQuery(conditions);
	}

	static <T> List<T> query(Class<T> modelClass, String[] conditions) {
		List<T> result = new ArrayList<T>();
		synchronized (LOCK) {
			SQLiteDatabase db = open(modelClass);
			Cursor c = db.query(table(modelClass), null, whereClause(conditions), whereArgs(conditions),
					null, null, null);
			try {
				while (c.moveToNext()) {
					T obj = newInstance(modelClass);
					for (Field f : columns(modelClass)) {
						int i = c.getColumnIndex(f.getName().toLowerCase());
						if (i >= 0) {
							set(f, obj, c, i);
						}
					}
					setId((DataSupport) obj, c.getLong(c.getColumnIndex("id")));
					result.add(obj);
				}
			} finally {
				c.close();
			}
		}
		return result;
	}

	private static int write(Class<?> modelClass, ContentValues values, String[] conditions) {
		if (values.size() == 0) {
			return 0;
		}
		synchronized (LOCK) {
			return open(modelClass).update(table(modelClass), values, whereClause(conditions),
					whereArgs(conditions));
		}
	}

	private static String whereClause(String[] conditions) {
		return conditions == null || conditions.length == 0 ? null : conditions[0];
	}

	private static String[] whereArgs(String[] conditions) {
		return conditions == null || conditions.length < 2 ? null
				: Arrays.copyOfRange(conditions, 1, conditions.length);
	}

	private static String table(Class<?> modelClass) {
		return modelClass.getSimpleName().toLowerCase();
	}

	/** Opens the database (again when the context changed) and makes the model's table. */
	private static SQLiteDatabase open(Class<?> modelClass) {
		Context context = LitePalApplication.getContext();
		if (sHelper == null || sHelperContext != context) {
			if (sHelper != null) {
				sHelper.close();
			}
			sTables.clear();
			sHelperContext = context;
			sHelper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		SQLiteDatabase db = sHelper.getWritableDatabase();
		if (!sTables.contains(modelClass)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(modelClass))
					.append(" (id integer primary key autoincrement");
			for (Field f : columns(modelClass)) {
				Class<?> t = f.getType();
				String type = t == String.class ? "text"
						: (t == float.class || t == Float.class || t == double.class || t == Double.class)
								? "real" : "integer";
				sql.append(", ").append(f.getName().toLowerCase()).append(' ').append(type);
			}
			db.execSQL(sql.append(')').toString());
			sTables.add(modelClass);
		}
		return db;
	}

	/** The mapped fields of the model: non-static, non-transient, of a plain type, not the id. */
	private static List<Field> columns(Class<?> modelClass) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || isIdName(f.getName())
						|| defaultOf(f.getType()) == Void.class) {
					continue;
				}
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}

	private static boolean isIdName(String name) {
		return "id".equalsIgnoreCase(name) || "_id".equalsIgnoreCase(name);
	}

	/** Java's default value for a mapped type, null for String/wrappers, Void.class if unmapped. */
	private static Object defaultOf(Class<?> t) {
		if (t == int.class) return 0;
		if (t == long.class) return 0L;
		if (t == short.class) return (short) 0;
		if (t == float.class) return 0f;
		if (t == double.class) return 0d;
		if (t == boolean.class) return false;
		if (t == String.class || t == Integer.class || t == Long.class || t == Short.class
				|| t == Float.class || t == Double.class || t == Boolean.class) return null;
		return Void.class;
	}

	private static ContentValues toValues(DataSupport obj, boolean changedOnly) {
		ContentValues values = new ContentValues();
		Object fresh = null;
		if (changedOnly) {
			try {
				fresh = newInstance(obj.getClass());
			} catch (RuntimeException e) {
				// no usable no-arg constructor: compare with Java's defaults
			}
		}
		try {
			for (Field f : columns(obj.getClass())) {
				Object v = f.get(obj);
				if (changedOnly) {
					Object d = fresh != null ? f.get(fresh) : defaultOf(f.getType());
					if (v == null ? d == null : v.equals(d)) {
						continue;
					}
				}
				String col = f.getName().toLowerCase();
				if (v == null) values.putNull(col);
				else if (v instanceof Boolean) values.put(col, ((Boolean) v) ? 1 : 0);
				else if (v instanceof Integer) values.put(col, (Integer) v);
				else if (v instanceof Long) values.put(col, (Long) v);
				else if (v instanceof Short) values.put(col, (Short) v);
				else if (v instanceof Float) values.put(col, (Float) v);
				else if (v instanceof Double) values.put(col, (Double) v);
				else values.put(col, v.toString());
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	private static void set(Field f, Object obj, Cursor c, int i) {
		Class<?> t = f.getType();
		try {
			if (c.isNull(i)) {
				if (!t.isPrimitive()) f.set(obj, null);
			} else if (t == int.class || t == Integer.class) f.set(obj, c.getInt(i));
			else if (t == long.class || t == Long.class) f.set(obj, c.getLong(i));
			else if (t == short.class || t == Short.class) f.set(obj, c.getShort(i));
			else if (t == float.class || t == Float.class) f.set(obj, c.getFloat(i));
			else if (t == double.class || t == Double.class) f.set(obj, c.getDouble(i));
			else if (t == boolean.class || t == Boolean.class) f.set(obj, c.getInt(i) != 0);
			else f.set(obj, c.getString(i));
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** Records the row id in baseObjId and in the model's id field, if it has one. */
	private static void setId(DataSupport obj, long id) {
		obj.baseObjId = id;
		for (Class<?> c = obj.getClass(); c != null && c != DataSupport.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (isIdName(f.getName()) && !Modifier.isStatic(f.getModifiers())) {
					try {
						f.setAccessible(true);
						if (f.getType() == int.class || f.getType() == Integer.class) f.set(obj, (int) id);
						else if (f.getType() == long.class || f.getType() == Long.class) f.set(obj, id);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
					return;
				}
			}
		}
	}

	private static <T> T newInstance(Class<T> modelClass) {
		try {
			Constructor<T> ctor = modelClass.getDeclaredConstructor();
			ctor.setAccessible(true);
			return ctor.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("cannot construct " + modelClass.getName(), e);
		}
	}
}
