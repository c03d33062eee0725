/*
 * Keeps AppStatusDB tables in the SQLite database app_status, each with key and value columns and
 * key as primary key. Tables are made on demand through create_table rather than in onCreate. A
 * failing single-value read or write calls its ErrorCallbacker once and retries, which gives the
 * caller the chance to create the missing table. Between start_transaction and finish_transaction,
 * db_context holds the open database, and the methods that check it run inside that transaction;
 * writes try update first and insert only when no row matched.
 */
package net.dortavel.LArcOfficial;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class AppStatusDBAndroid extends SQLiteOpenHelper implements AppStatusDB {
		
	// データベースバージョン.
	static final int database_version = 1;
	
	// データベース名.
	static final String database_name = "app_status";
	
	// コンストラクタ.
	public AppStatusDBAndroid(Context context) {
		super(context, database_name, null, database_version);
	}
	
	
	// データベースの生成時に呼ばれる.
	public void onCreate(SQLiteDatabase sqliteDatabase) {
	}
	
	// データベースのバージョンが変更された時に呼ばれる.
	public void onUpgrade(SQLiteDatabase sqliteDatabase, int oldVersion, int newVersion) {
		
	}

	/**
	 * Non-null only between start_transaction and finish_transaction; methods that check it join
	 * that open transaction instead of taking their own handle.
	 */
	SQLiteDatabase db_context;
	@Override
	public void create_table(String table_name) {
		try {
			SQLiteDatabase s = db_context!=null ? db_context : getWritableDatabase();
			// The table name is joined into the SQL text, so it must be a plain identifier;
			// failures are swallowed, leaving later queries to reach their error path.
			s.execSQL("create table if not exists " + table_name + "( key string primary key, value string )");
		} catch(Exception e) {
			// 現状なにもしない.
			// 失敗したら失敗で.
		}
	}

	@Override
	synchronized public String get_value(String table_name, String key, ErrorCallbacker cb) {
		Cursor c = null;
		boolean already_create_table = false;
		Vector<String> values = new Vector<String>();
		SQLiteDatabase s = db_context!=null ? db_context : getReadableDatabase();
		// Runs the query at most twice: the first exception calls cb.Error when cb is given and
		// then retries; a second failure, or any failure without cb, leaves values empty and null
		// is returned.
		for(;;) {
			boolean redo_flag = false;
			try {
				c = s.query(
					table_name, new String[] { "value" },
					"key=?", new String[] { String.valueOf(key) },
					null, null, null
				);
				if(c.moveToFirst()) {
					do {
						values.add(c.getString(0));
					} while(c.moveToNext());
				}
			} catch(Exception e) {
				if(!already_create_table) {
					if(cb != null) {
						already_create_table = true;
						cb.Error();
						redo_flag = true;
					}
				}
			} finally {
				if(c != null) {
					c.close();
				}
			}
			if(!redo_flag) {
				break;
			}
		}
		if(values.size() > 0) {
			// key is the primary key, so at most one row matches.
			return values.get(0);
		}
		return null;
	}
	@Override
	synchronized public void set_value(String table_name, String key, String value, ErrorCallbacker cb) {
		SQLiteDatabase s = db_context!=null ? db_context : getWritableDatabase();
		s.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			cv.put("value", value);
			for(boolean create_table = false;;) {
				boolean redo = false;
				try {
					// Upsert: update the row for key, and add key to the values and insert only
					// when no row was updated. Example: the first write of x=1 updates 0 rows and
					// inserts; the second write updates 1 row.
					if(s.update(
						table_name, cv, "key=?", new String[] { String.valueOf(key) }
					) == 0) {
						cv.put("key", key);
						s.insert(table_name, null, cv);
					}
				} catch(Exception e) {
					// As in get_value, cb gets one chance to fix the table; otherwise the error is
					// dropped and the transaction is still marked successful.
					if(!create_table) {
						if(cb != null) {
							create_table = true;
							cb.Error();
							redo = true;
						}
					}
				}
				if(!redo) {
					break;
				}
			}
			s.setTransactionSuccessful();
		} finally {
			s.endTransaction();
		}
		
	}
	@Override
	synchronized public String modify_value(String table_name, String key, ValueModifier cb) {
		SQLiteDatabase s = db_context!=null ? db_context : getWritableDatabase();
		String value = null;
		Cursor c = s.query(
			table_name, new String[] { "value" }, "key=?",
			new String[] { String.valueOf(key) }, null, null, null
		);
		// The modifier sees the stored text, or null when there is no row, and its result is
		// written back with the same update-then-insert step.
		if(c.moveToFirst()) {
			ContentValues cv = new ContentValues();
			value = cb.Modify(c.getString(0));
			cv.put("value", value);
			if(s.update(
				table_name, cv, "key=?", new String[] { String.valueOf(key) }
			) == 0) {
				cv.put("key", key);
				s.insert(table_name, null, cv);
			}
		} else {
			ContentValues cv = new ContentValues();
			value = cb.Modify(null);
			cv.put("value", value);
			if(s.update(
				table_name, cv, "key=?", new String[] { String.valueOf(key) }
			) == 0) {
				cv.put("key", key);
				s.insert(table_name, null, cv);
			}
		}
		c.close();
		return value;
	}

	@Override
	synchronized public void start_transaction() {
		// Opens the outer transaction; writes made before finish_transaction nest inside it, and
		// endTransaction commits only if success_transaction marked it successful.
		db_context = getWritableDatabase();
		db_context.beginTransaction();
	}
	@Override
	synchronized public void success_transaction() {
		if(db_context != null) {
			db_context.setTransactionSuccessful();
		}
	}
	@Override
	synchronized public void finish_transaction() {
		if(db_context != null) {
			db_context.endTransaction();
			db_context = null;
		}
	}

	@Override
	synchronized public void set_key_value_set(String table_name,
			Map<String, String> key_value) {
		// Takes its own handle and transaction, ignoring db_context, and upserts every entry of
		// key_value.
		SQLiteDatabase s = getWritableDatabase();
		s.beginTransaction();
		try {
			for(String key : key_value.keySet()) {
				String value = key_value.get(key);
				ContentValues cv = new ContentValues();
				cv.put("value", value);
				if(s.update(
					table_name, cv, "key=?", new String[] { String.valueOf(key) }
				) == 0) {
					cv.put("key", key);
					s.insert(table_name, null, cv);
				}
			}
			s.setTransactionSuccessful();
		} finally {
			s.endTransaction();
		}
	}
	@Override
	synchronized public Map<String, String> get_key_value_set(String table_name) {
		SQLiteDatabase s = getReadableDatabase();
		Map<String, String> ret_val = new HashMap<String, String>();
		Cursor c = s.query(
			table_name, new String[] { "key", "value" },
			null, 
			null, null, null, null
		);
		if(c.moveToFirst()) {
			do {
				if(c.getColumnCount() >= 2) {
					String key = c.getString(0);
					String value = c.getString(1);
					ret_val.put(key, value);
				}
			} while(c.moveToNext());
		}
		c.close();
		return ret_val;
	}
}
