/*
 * Maps the classes in ENTITIES to SQLite tables by reflection and moves objects in and out of
 * them. getInstance hands out the shared manager, and open() gets the database through DBHelper,
 * which builds the tables when the file is first created and drops and rebuilds them when the
 * version changes. Every data method first asks database() for the open database, so open() must
 * come before them and close() must match each successful open(). values() turns an object's
 * fields into ContentValues, and read() turns a cursor row back into a new instance. Any
 * SQLException from SQLite comes out as AndroidPersistableException.
 */
package velvitix.onesixfun.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velvitix.onesixfun.annotation.AndroidPersistable;
import velvitix.onesixfun.annotation.AutoIncrement;
import velvitix.onesixfun.annotation.Ignore;
import velvitix.onesixfun.annotation.Key;
import velvitix.onesixfun.exception.AndroidPersistableException;
import velvitix.onesixfun.orm.entity.Achievement;
import velvitix.onesixfun.orm.entity.Attach;
import velvitix.onesixfun.orm.entity.FriendActivity;
import velvitix.onesixfun.orm.entity.GameActivity;
import velvitix.onesixfun.orm.entity.Item;
import velvitix.onesixfun.orm.entity.Mail;
import velvitix.onesixfun.orm.entity.NearbyActivity;
import velvitix.onesixfun.orm.entity.Property;
import velvitix.onesixfun.utils.Utility;

/**
 * Stores @AndroidPersistable entities in SQLite, one table per class named by its simple name.
 * The columns are the public non-static fields, inherited ones included, less those marked
 * @Ignore. One instance serves the whole process; open and close are counted, and the database is
 * closed only when the last open is closed.
 */
public class AndroidPersistanceManager {
	/**
	 * Only these classes get tables from onCreate and onUpgrade; a persistable class left out of
	 * this list has no table, and queries on it end in a wrapped SQLException.
	 */
	private static final Class<?>[] ENTITIES = { Item.class, Mail.class, Attach.class,
			Property.class, Achievement.class, GameActivity.class, NearbyActivity.class,
			FriendActivity.class };

	/**
	 * Shared by the whole process; getInstance replaces it rather than reusing it when the
	 * context, name or version differs.
	 */
	private static AndroidPersistanceManager instance;

	private final Context context;
	private final String dbName;
	private final int version;
	private final DBHelper helper;
	/**
	 * Set while openCount is above zero and null otherwise; openCount counts only the calls to
	 * open() that succeeded.
	 */
	private SQLiteDatabase db;
	private int openCount = 0;

	private AndroidPersistanceManager(Context ctx, String name, int ver) {
		context = ctx;
		dbName = name;
		version = ver;
		helper = new DBHelper(ctx, name, ver);
	}

	public static synchronized AndroidPersistanceManager getInstance(Context ctx, String dbName,
			int version) {
		// Holding the application context keeps the shared instance from holding on to an
		// activity, and lets calls made from different activities compare equal in the identity
		// check below.
		Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		// For example, getInstance(ctx, "16FUN", 5) followed by getInstance(ctx, "16FUN", 6)
		// builds a new manager, whose helper upgrades the file the next time open() is called.
		if (instance == null || instance.context != app || !instance.dbName.equals(dbName)
				|| instance.version != version) {
			instance = new AndroidPersistanceManager(app, dbName, version);
		}
		return instance;
	}

	/**
	 * Creates or upgrades the tables on first use. A failure is logged and leaves the manager
	 * closed, so the data methods then throw AndroidPersistableException.
	 */
	public synchronized void open() {
		try {
			// The first call creates or upgrades the tables through DBHelper; later calls get the
			// same open database, and each one raises the count.
			db = helper.getWritableDatabase();
			openCount++;
		} catch (SQLException e) {
			// A failure does not raise openCount, so db keeps whatever value it had before.
			Utility.HandleExp(e);
		}
	}

	public synchronized void close() {
		// An unmatched close() is ignored, so the count never goes below zero.
		if (openCount == 0) {
			return;
		}
		openCount--;
		// Only the last close() releases the database; open, open, close leaves it usable, and the
		// second close() shuts it.
		if (openCount == 0) {
			helper.close();
			db = null;
		}
	}

	public <T> List<T> getAll(Class<T> c, String where, String orderBy, String limit)
			throws AndroidPersistableException {
		Cursor cursor = null;
		try {
			// A null column list reads every column; where is passed as raw SQL with no bind
			// arguments, so the caller must put the values into the text.
			cursor = database().query(table(c), null, where, null, null, null, orderBy, limit);
			List<T> list = new ArrayList<T>();
			// The field list is worked out once per call; read() then looks up each field's column
			// by name on every row.
			List<Field> fields = columns(c);
			while (cursor.moveToNext()) {
				list.add(read(c, fields, cursor));
			}
			return list;
		} catch (SQLException e) {
			throw new AndroidPersistableException("getAll " + c.getSimpleName() + " failed", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns the row whose key equals the given value, or null when there is none.
	 */
	public <T> T Load(Class<T> c, int key) throws AndroidPersistableException {
		Cursor cursor = null;
		try {
			// table() and key() throw before any query runs if the class has no
			// @AndroidPersistable or no @Key; the int key is bound as its decimal text, so 7
			// becomes "7".
			cursor = database().query(table(c), null, quote(key(c).getName()) + "=?",
					new String[] { String.valueOf(key) }, null, null, null, "1");
			return cursor.moveToFirst() ? read(c, columns(c), cursor) : null;
		} catch (SQLException e) {
			throw new AndroidPersistableException("Load " + c.getSimpleName() + " failed", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void create(Object entity) throws AndroidPersistableException {
		try {
			// insertOrThrow raises an SQLException on a constraint failure, such as a duplicate
			// key, and that exception is wrapped here.
			insert(database(), entity);
		} catch (SQLException e) {
			throw new AndroidPersistableException("create "
					+ entity.getClass().getSimpleName() + " failed", e);
		}
	}

	/**
	 * Inserts every entity in one transaction; an empty list does nothing.
	 */
	public void createBatch(List<?> entities) throws AndroidPersistableException {
		if (entities == null || entities.size() == 0) {
			return;
		}
		SQLiteDatabase d = database();
		try {
			// The nested try makes endTransaction always run. setTransactionSuccessful is reached
			// only if every insert succeeded, so a failure on the third entity also rolls back the
			// first two; this holds for AndroidPersistableException as well.
			d.beginTransaction();
			try {
				for (Object entity : entities) {
					insert(d, entity);
				}
				d.setTransactionSuccessful();
			} finally {
				d.endTransaction();
			}
		} catch (SQLException e) {
			throw new AndroidPersistableException("createBatch failed", e);
		}
	}

	/**
	 * Writes every column of the row with the entity's key.
	 */
	public void update(Object entity) throws AndroidPersistableException {
		Class<?> c = entity.getClass();
		Field key = key(c);
		try {
			// Passing false leaves the key out of SET, so only the other columns are rewritten.
			// When no row has the key, nothing changes and no error is raised, because the count
			// returned by update is ignored.
			ContentValues values = values(entity, false);
			database().update(table(c), values, quote(key.getName()) + "=?",
					new String[] { String.valueOf(get(key, entity)) });
		} catch (SQLException e) {
			throw new AndroidPersistableException("update " + c.getSimpleName() + " failed", e);
		}
	}

	public void update(Class<?> c, ContentValues values, String where)
			throws AndroidPersistableException {
		try {
			// where is raw SQL with no bind arguments; a null where updates every row.
			database().update(table(c), values, where, null);
		} catch (SQLException e) {
			throw new AndroidPersistableException("update " + c.getSimpleName() + " failed", e);
		}
	}

	/**
	 * Deletes the row with the entity's key; no other field is needed.
	 */
	public void delete(Object entity) throws AndroidPersistableException {
		Class<?> c = entity.getClass();
		Field key = key(c);
		try {
			// The key value is bound as text; deleting a key that no row has is not an error.
			database().delete(table(c), quote(key.getName()) + "=?",
					new String[] { String.valueOf(get(key, entity)) });
		} catch (SQLException e) {
			throw new AndroidPersistableException("delete " + c.getSimpleName() + " failed", e);
		}
	}

	/**
	 * A null where deletes every row.
	 */
	public void delete(Class<?> c, String where) throws AndroidPersistableException {
		try {
			database().delete(table(c), where, null);
		} catch (SQLException e) {
			throw new AndroidPersistableException("delete " + c.getSimpleName() + " failed", e);
		}
	}

	/**
	 * With a null castMap the ';'-separated statements run in one transaction and an empty list
	 * is returned. Otherwise sql is a query: each row becomes an Object[] in column order, each
	 * value read as the class the column name maps to (names compared without case): Integer,
	 * Long, Double, or String for any other or unmapped column.
	 */
	public List<Object[]> execSql(String sql, HashMap<String, Class<?>> castMap)
			throws AndroidPersistableException {
		List<Object[]> rows = new ArrayList<Object[]>();
		SQLiteDatabase d = database();
		if (castMap == null) {
			try {
				d.beginTransaction();
				try {
					// Blank pieces are skipped, so "A;;B" runs A and then B.
					for (String statement : sql.split(";")) {
						if (statement.trim().length() > 0) {
							d.execSQL(statement);
						}
					}
					// Skipped when any statement throws, so every statement that ran before it is
					// rolled back.
					d.setTransactionSuccessful();
				} finally {
					d.endTransaction();
				}
			} catch (SQLException e) {
				throw new AndroidPersistableException("execSql failed", e);
			}
			return rows;
		}

		// The keys are lower-cased into a copy so that lookups match column names without regard
		// to case; when two keys differ only in case, which one is kept is not defined.
		Map<String, Class<?>> casts = new HashMap<String, Class<?>>();
		for (Map.Entry<String, Class<?>> entry : castMap.entrySet()) {
			casts.put(entry.getKey().toLowerCase(), entry.getValue());
		}
		Cursor cursor = null;
		try {
			cursor = d.rawQuery(sql, null);
			int count = cursor.getColumnCount();
			// The type of each column is fixed once per query; an unmapped column gets null and is
			// read with getString.
			Class<?>[] types = new Class<?>[count];
			for (int i = 0; i < count; i++) {
				types[i] = casts.get(cursor.getColumnName(i).toLowerCase());
			}
			while (cursor.moveToNext()) {
				Object[] row = new Object[count];
				for (int i = 0; i < count; i++) {
					if (types[i] == Integer.class) {
						row[i] = Integer.valueOf(cursor.getInt(i));
					} else if (types[i] == Long.class) {
						row[i] = Long.valueOf(cursor.getLong(i));
					} else if (types[i] == Double.class) {
						row[i] = Double.valueOf(cursor.getDouble(i));
					} else {
						row[i] = cursor.getString(i);
					}
				}
				rows.add(row);
			}
		} catch (SQLException e) {
			throw new AndroidPersistableException("execSql failed", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return rows;
	}

	/**
	 * Each data method goes through here, so calling one before open() or after the last close()
	 * throws instead of using a null database.
	 */
	private synchronized SQLiteDatabase database() throws AndroidPersistableException {
		if (db == null) {
			throw new AndroidPersistableException("database " + dbName + " is not open");
		}
		return db;
	}

	/**
	 * An @AutoIncrement key is left out while it is 0, so SQLite assigns one.
	 */
	private static void insert(SQLiteDatabase d, Object entity)
			throws AndroidPersistableException {
		Class<?> c = entity.getClass();
		// The row id returned by insertOrThrow is discarded, so an auto-increment key stays 0 on
		// the entity.
		d.insertOrThrow(table(c), null, values(entity, true));
	}

	private static ContentValues values(Object entity, boolean withKey)
			throws AndroidPersistableException {
		ContentValues values = new ContentValues();
		for (Field f : columns(entity.getClass())) {
			Object value = get(f, entity);
			// The key is left out when withKey is false (for update), or when it is @AutoIncrement
			// and 0; an auto key of 5 is inserted as 5.
			if (f.isAnnotationPresent(Key.class)) {
				if (!withKey || (f.isAnnotationPresent(AutoIncrement.class)
						&& value instanceof Number && ((Number) value).longValue() == 0)) {
					continue;
				}
			}
			// Quoted in the same way as createTable, so the names match the table's columns.
			String column = quote(f.getName());
			if (value == null) {
				values.putNull(column);
			} else if (value instanceof Boolean) {
				// Booleans are stored as 1 or 0; read() turns them back with getInt != 0.
				values.put(column, ((Boolean) value) ? 1 : 0);
			} else if (value instanceof Integer) {
				values.put(column, (Integer) value);
			} else if (value instanceof Long) {
				values.put(column, (Long) value);
			} else if (value instanceof Double) {
				values.put(column, (Double) value);
			} else {
				// Strings are stored here, and any other type is stored as the text of its
				// toString().
				values.put(column, value.toString());
			}
		}
		return values;
	}

	private static <T> T read(Class<T> c, List<Field> fields, Cursor cursor)
			throws AndroidPersistableException {
		T entity;
		try {
			// Needs a no-argument constructor; any failure to build the object is wrapped.
			entity = c.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new AndroidPersistableException("cannot create " + c.getSimpleName(), e);
		}
		for (Field f : fields) {
			// Returns -1 when the row has no such column.
			int i = cursor.getColumnIndex(f.getName());
			// For a missing column or NULL, object fields are set to null and primitive fields
			// keep the value the constructor gave them, because setting null on a primitive field
			// would throw.
			if (i < 0 || cursor.isNull(i)) {
				if (!f.getType().isPrimitive()) {
					set(f, entity, null);
				}
				continue;
			}
			Class<?> type = f.getType();
			Object value;
			// Follows the same type choices as sqlType, so each field is read the way it was
			// stored.
			if (type == int.class || type == Integer.class) {
				value = cursor.getInt(i);
			} else if (type == long.class || type == Long.class) {
				value = cursor.getLong(i);
			} else if (type == boolean.class || type == Boolean.class) {
				value = cursor.getInt(i) != 0;
			} else if (type == double.class || type == Double.class) {
				value = cursor.getDouble(i);
			} else {
				value = cursor.getString(i);
			}
			set(f, entity, value);
		}
		return entity;
	}

	private static Object get(Field f, Object entity) throws AndroidPersistableException {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new AndroidPersistableException("cannot read " + f.getName(), e);
		}
	}

	private static void set(Field f, Object entity, Object value)
			throws AndroidPersistableException {
		try {
			f.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new AndroidPersistableException("cannot write " + f.getName(), e);
		}
	}

	/**
	 * The name is the simple class name, so two annotated classes with the same simple name in
	 * different packages share one table.
	 */
	private static String table(Class<?> c) throws AndroidPersistableException {
		if (!c.isAnnotationPresent(AndroidPersistable.class)) {
			throw new AndroidPersistableException(c.getName() + " is not @AndroidPersistable");
		}
		return quote(c.getSimpleName());
	}

	private static List<Field> columns(Class<?> c) {
		List<Field> fields = new ArrayList<Field>();
		// getFields returns only public fields, inherited ones included; the columns follow the
		// order in which reflection lists them.
		for (Field f : c.getFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && !f.isAnnotationPresent(Ignore.class)) {
				fields.add(f);
			}
		}
		return fields;
	}

	private static Field key(Class<?> c) throws AndroidPersistableException {
		for (Field f : columns(c)) {
			if (f.isAnnotationPresent(Key.class)) {
				return f;
			}
		}
		throw new AndroidPersistableException(c.getName() + " has no @Key field");
	}

	/**
	 * Field and class names are Java identifiers, so they contain no double quote that would need
	 * escaping.
	 */
	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	private static String createTable(Class<?> c) throws AndroidPersistableException {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		sql.append(table(c)).append(" (");
		boolean first = true;
		for (Field f : columns(c)) {
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append(quote(f.getName())).append(' ').append(sqlType(f));
			if (f.isAnnotationPresent(Key.class)) {
				sql.append(" PRIMARY KEY");
				// SQLite accepts AUTOINCREMENT only on an INTEGER PRIMARY KEY, so the key field
				// must be an int or a long.
				if (f.isAnnotationPresent(AutoIncrement.class)) {
					sql.append(" AUTOINCREMENT");
				}
			}
		}
		return sql.append(")").toString();
	}

	private static String sqlType(Field f) throws AndroidPersistableException {
		Class<?> type = f.getType();
		// Booleans share the INTEGER type and are stored as 0 or 1.
		if (type == int.class || type == Integer.class || type == long.class
				|| type == Long.class || type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		} else if (type == double.class || type == Double.class) {
			return "REAL";
		} else if (type == String.class) {
			return "TEXT";
		}
		// A float field, for example, ends up here; inside onCreate the exception becomes an
		// SQLException that open() catches.
		throw new AndroidPersistableException("unsupported type of " + f.getName());
	}

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context ctx, String name, int version) {
			super(ctx, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase d) {
			try {
				for (Class<?> c : ENTITIES) {
					// Because of IF NOT EXISTS, tables that already exist are left as they are.
					d.execSQL(createTable(c));
				}
			} catch (AndroidPersistableException e) {
				// onCreate cannot throw a checked exception, so the error is rethrown as an
				// SQLException; it reaches the catch in open().
				throw new SQLException(e.getMessage(), e);
			}
		}

		/**
		 * The tables only cache server data, so an upgrade drops and recreates them.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
			try {
				for (Class<?> c : ENTITIES) {
					d.execSQL("DROP TABLE IF EXISTS " + table(c));
				}
			} catch (AndroidPersistableException e) {
				throw new SQLException(e.getMessage(), e);
			}
			// Rebuilds every table, empty, from the current field lists.
			onCreate(d);
		}
	}
}
