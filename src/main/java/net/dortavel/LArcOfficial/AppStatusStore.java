/*
 * Holds app settings as strings in SQLite tables behind a per-table write-through cache. Public
 * keys take the form table/key and must appear in the default list given to the constructor. get
 * returns the stored value or that default, and the typed getters and setters convert through
 * strings, with binary data kept as Base64 and JSON as encoded text. Each table is loaded whole on
 * first use. Outside a transaction a change goes to the cache and the database together; between
 * start_transaction and finish_transaction it touches only the cache and is written or rolled back
 * at finish.
 */
package net.dortavel.LArcOfficial;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.dortavel.LArcOfficial.AppStatusDB.ErrorCallbacker;
import net.dortavel.LArcOfficial.AppStatusDB.ValueModifier;

public class AppStatusStore {
	AppStatusDB db;
	/**
	 * Tables named by the defaults and the pre-create list; build_all_tables creates each of them
	 * at construction and whenever a DB error callback fires.
	 */
	HashSet<String> table_set = new HashSet<String>();
	/**
	 * Maps a full key such as home/top_image_etag to a map holding table home, key top_image_etag
	 * and the default value.
	 */
	HashMap<String, HashMap<String, String>> default_value_map = new HashMap<String, HashMap<String, String>>();
	/**
	 * Per-table copy of DB contents. A key present with a null value means the DB was asked and
	 * had none, so that key is not queried again.
	 */
	HashMap<String, HashMap<String, String>> write_through_cache = new HashMap<String, HashMap<String, String>>();
	/**
	 * Copy of the cache taken at start_transaction; at finish it is used to find changed keys on
	 * success, or it is restored when there was no success.
	 */
	HashMap<String, HashMap<String, String>> cache_save;
	boolean in_transaction = false;
	boolean success_transaction = false;

	// Base64エンコーダ用テーブル.
	static final String base64_table = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	// Base64テーブルのコンバージョン用リバースルックアップテーブル.
	static int[] base64_table_conv = new int[256];
	static {
		// 0xff marks characters outside the Base64 alphabet, including '=', so the decoder stops
		// at padding.
		for(int i=0; i<base64_table_conv.length; i++) {
			base64_table_conv[i] = 0xff;
		}
		for(int i=0; i<base64_table.length(); i++) {
			base64_table_conv[base64_table.charAt(i)] = i;
		}
	}
	
	public AppStatusStore(AppStatusDB db_arg, String default_value_list[][], String precreate_table_list[]) {
		db = db_arg;
		// デフォルト値テーブルの構築.
		for(String entry[] : default_value_list) {
			String name = entry[0];
			int npos = name.indexOf("/");
			// npos > 0 needs a non-empty table part; an entry with no slash or a leading slash
			// gets no default, and get and set then ignore its key.
			if(npos > 0) {
				String table_name = name.substring(0, npos);
				table_set.add(table_name);
				String key = name.substring(npos + 1, name.length());
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("table", table_name);
				map.put("key", key);
				map.put("value", entry[1]);
				default_value_map.put(name, map);
			}
		}
		for(String table_name : precreate_table_list) {
			table_set.add(table_name);
		}
		build_all_tables();
	}
	private void build_all_tables() {
		for(String table_name : table_set) {
			db.create_table(table_name);
		}
	}
	private boolean compare_value(String value1, String value2) {
		if(value1 == null && value2 == null) {
			return true;
		} else if(!(value1 == null || value2 == null)) {
			return value1.equals(value2);
		}
		return false;
	}
	private void db_start_transaction() {
		in_transaction = true;
		success_transaction = false;
		cache_save = new HashMap<String, HashMap<String, String>>();
		// Each table map is copied, so later cache edits leave the snapshot unchanged.
		for(String table_name : write_through_cache.keySet()) {
			Map<String, String> table_value_map = write_through_cache.get(table_name);
			HashMap<String, String> cache_value_map = new HashMap<String, String>();
			for(String key : table_value_map.keySet()) {
				String value = table_value_map.get(key);
				cache_value_map.put(key, value);
			}
			cache_save.put(table_name, cache_value_map);
		}
	}
	private void db_success_transaction() {
		success_transaction = true;
	}
	private void db_finish_transaction() {
		if(in_transaction) {
			if(success_transaction) {
				// Writes only the changes inside one DB transaction. A table first loaded during
				// the transaction has no snapshot and is written whole; other tables write only
				// the keys that are new or that differ from the snapshot. Example: snapshot {a=1}
				// and cache {a=1, b=2} write only b.
				db.start_transaction();
				for(String table_name : write_through_cache.keySet()) {
					Map<String, String> table_value_map = write_through_cache.get(table_name);
					Map<String, String> org_table_value_map = cache_save.get(table_name);
					if(org_table_value_map == null) {
						db.set_key_value_set(table_name, table_value_map);
					} else {
						for(String key : table_value_map.keySet()) {
							String value = table_value_map.get(key);
							if(
								org_table_value_map.containsKey(key) &&
								compare_value(org_table_value_map.get(key), value)
							) {
								// 変更なし.
							} else {
								db.set_value(table_name, key, value, null);
							}
						}
					}
				}
				db.success_transaction();
				db.finish_transaction();
			} else {
		        // Without success_transaction, the snapshot replaces the cache and every change
		        // since start_transaction is dropped; the DB was never written.
		        write_through_cache = cache_save;
		    }
		}
		in_transaction = false;
	}
	HashMap<String, String> write_through_cache_get(String table_name) {
		HashMap<String, String> table_value_map = write_through_cache.get(table_name);
		// On a miss the whole table is read into a new map, so later lookups of any key in it are
		// served from memory.
		if(table_value_map == null) {
			table_value_map = new HashMap<String, String>();
			{
				Map<String, String> db_value = db.get_key_value_set(table_name);
				for(String key : db_value.keySet()) {
					String value = db_value.get(key);
					table_value_map.put(key, value);
				}
			}
			write_through_cache.put(table_name, table_value_map);
		}
		return table_value_map;
	}
	private String db_get_value(String table_name, String key, ErrorCallbacker cb) {
		HashMap<String, String> table_value_map = write_through_cache_get(table_name);
		String value;
		if(table_value_map.containsKey(key)) {
			value = table_value_map.get(key);
		} else {
			// Only keys absent from the loaded table reach this point; the DB result, even null,
			// is cached.
			value = db.get_value(table_name, key, cb);
			table_value_map.put(key, value);
		}
		return value;
	}
	private void db_set_value(String table_name, String key, String value, ErrorCallbacker cb) {
		HashMap<String, String> table_value_map = write_through_cache_get(table_name);
		if(table_value_map.containsKey(key)) {
			String org_value = table_value_map.get(key);
			// An unchanged value is neither written nor re-cached, which spares a DB write on
			// repeated sets.
			if(compare_value(org_value, value)) {
				return;
			}
		}
		if(!in_transaction) {
			db.set_value(table_name, key, value, cb);
		}
		table_value_map.put(key, value);
	}
	private void db_modify_value(String table_name, String key, ValueModifier cb) {
		HashMap<String, String> table_value_map = write_through_cache_get(table_name);
		String value;
		if(table_value_map.containsKey(key)) {
			String org_value = table_value_map.get(key);
			value = cb.Modify(org_value);
			if(!in_transaction) {
				db.set_value(table_name, key, value, null);
			}
		} else {
			// Outside a transaction the DB does the read-modify-write itself; inside one the
			// current value is only read, so the change stays in the cache until finish.
			if(!in_transaction) {
				value = db.modify_value(table_name, key, cb);
			} else {
				String org_value = db.get_value(table_name, key, null);
				value = cb.Modify(org_value);
			}
		}
		table_value_map.put(key, value);
	}
	private Map<String, String> db_get_key_value_set(String table_name) {
		return write_through_cache_get(table_name);
	}
	/**
	 * If any value differs, the entire given map is written to the DB, not only the changed keys.
	 * Inside a transaction, only the cache changes and the write is deferred to finish_transaction.
	 */
	private void db_set_key_value_set(String table_name, Map<String, String> key_value) {
		HashMap<String, String> table_value_map = write_through_cache_get(table_name);
		boolean modified = false;
		for(String key : key_value.keySet()) {
			String value = key_value.get(key);
			if(table_value_map.containsKey(key)) {
				String org_value = table_value_map.get(key);
				if(compare_value(org_value, value)) {
					
				} else {
					modified = true;
				}
			} else {
				modified = true;
			}
			table_value_map.put(key, value);
		}
		if(modified && !in_transaction) {
			db.set_key_value_set(table_name, key_value);
		}
	}
	public synchronized String get(String key) {
		// Only keys listed in default_value_map are served; any other key returns null without
		// touching the DB.
		HashMap<String, String> kvmap = default_value_map.get(key);
		if(kvmap != null) {
			String table_name = kvmap.get("table");
			String key2 = kvmap.get("key");
			String value = db_get_value(
				table_name, key2,
				new ErrorCallbacker() {
					@Override
					public void Error() {
						build_all_tables();
					}
				}
			);
			// A null stored value falls back to the default from the key list.
			if(value == null) {
				value = kvmap.get("value");
			}
			return value;
		}
		return null;
	}
	public String get(String key, String default_value) {
		String s = get(key);
		if(s == null) {
			s = default_value;
		}
		return s;
	}
	public long get_long(String key, long default_value) {
		String s = get(key);
		if(s != null) {
			// Throws NumberFormatException when the stored text is not a number; the default is
			// used only when get returns null.
			return Long.parseLong(s);
		}
		return default_value;
	}
	public long get_long(String key) {
		return get_long(key, 0L);
	}
	public int get_int(String key, int default_value) {
		String s = get(key);
		if(s != null) {
			return Integer.parseInt(s);
		}
		return default_value;
	}
	public int get_int(String key) {
		return get_int(key, 0);
	}
	public boolean get_bool(String key, boolean default_value) {
		String s = get(key);
		if(s != null) {
			return Boolean.parseBoolean(s);
		}
		return default_value;
	}
	public boolean get_bool(String key) {
		return get_bool(key, false);
	}
	public byte[] get_binary(String key) {
		String base64 = get(key);
		if(base64 != null) {
			// The buffer is sized for the input rounded up to whole groups of four characters at
			// three bytes per group; the result is later trimmed to the bytes actually decoded.
			byte[] base64_bin = new byte[((base64.length() + 3) & ~3) * 3 / 4];
			int biti = 0;
			for(int i=0; i<base64.length(); ) {
				int value = 0;
				int j = 0;
				// Reads up to four alphabet characters, stopping at the first other one such as
				// '=', then left-aligns the bits into 24. Example: TWE= gives j = 3, so 3*6/8 = 2
				// bytes, 0x4D and 0x61.
				for(; j<4 && i+j<base64.length(); j++) {
					int idx = base64_table_conv[base64.charAt(i+j)];
					if(idx == 0xff) {
						break;
					}
					value <<= 6;
					value |= idx;
				}
				i += 4;
				value <<= 6 * (4 - j);
				if(j == 0) {
					continue;
				}
				// 有効な文字数から復元できるバイト数.
				int decoded_bytes = j * 6 / 8;
				for(j = 0; j<decoded_bytes; j++,biti++) {
					base64_bin[biti] = (byte)((value >> (16 - j * 8)) & 0xff);
				}
			}
			if(biti>0) {
				byte[] bin_trim = new byte[biti];
				System.arraycopy(base64_bin, 0, bin_trim, 0, biti);
				return bin_trim;
			}
		}
		return null;
	}
	public JSONData.object get_json(String key) {
		String json_body = get(key);
		if(json_body != null) {
			JSONData json_data = new JSONData(json_body);
			return json_data.getRootObject();
		}
		return null;
	}

	/**
	 * Like get, this writes only for keys in the default list; other keys are dropped without
	 * notice.
	 */
	public synchronized void set(String key, String value) {
		HashMap<String, String> kvmap = default_value_map.get(key);
		if(kvmap != null) {
			String table_name = kvmap.get("table");
			String key2 = kvmap.get("key");
			db_set_value(table_name, key2, value, new ErrorCallbacker() {
				@Override
				public void Error() {
					build_all_tables();
				}
			});
		}
	}
	public void set_num(String key, long value) {
		set(key, Long.toString(value));
	}
	public void set_bool(String key, boolean value) {
		set(key, Boolean.toString(value));
	}
	public void plus_num(String key, String drift) {
		plus_num(key, Long.parseLong(drift));
	}
	/**
	 * A missing value counts as 0, so the first plus_num(k, 5) stores 5; non-numeric stored text
	 * throws NumberFormatException.
	 */
	public synchronized void plus_num(String key, final long value) {
		HashMap<String, String> kvmap = default_value_map.get(key);
		if(kvmap != null) {
			String table_name = kvmap.get("table");
			String key2 = kvmap.get("key");
			db_modify_value(table_name, key2, new ValueModifier() {
				@Override
				public String Modify(String orgarg) {
					long orgval = orgarg!=null ? Long.parseLong(orgarg) : 0;
					return Long.toString(orgval + value);
				}
			});
		}
	}
	public void set_binary(String key, byte[] value) {
		if(value != null) {
			StringBuffer base64_ret_val = new StringBuffer();
			int bytes = value.length;
			int fetch_bytes = 0;
			int strtbl[] = new int[4];
			// Each pass packs up to three bytes into four 6-bit indices. fetch_bytes counts the
			// characters that carry data, and the rest become '='. Example: bytes 0x4D 0x61 give
			// indices 19, 22, 4 and the output TWE=.
			for(int i=0; i<bytes; ) {
				fetch_bytes = 2;
				strtbl[0] = (value[i] & 0xff) >>> 2;
				strtbl[0] &= (1 << 6) - 1;
				
				strtbl[1] = (value[i] & 0xff) << 4;
				strtbl[1] &= (1 << 6) - 1;
				i++;
				
				if(i < bytes) {
					fetch_bytes = 3;
					strtbl[1] |= ((value[i] & 0xff) >>> 4);
					
					strtbl[2] = (value[i] & 0xff) << 2;
					strtbl[2] &= (1 << 6) - 1;
					i++;
					
					if(i < bytes) {
						fetch_bytes = 4;
						strtbl[2] |= ((value[i] & 0xff) >>> 6);
						
						strtbl[3] = value[i] & 0xff;
						strtbl[3] &= (1 << 6) - 1;
						i++;
					}
				}
				for(int j=0; j<4; j++) {
					if(j < fetch_bytes) {
						base64_ret_val.append(base64_table.charAt(strtbl[j]));
					} else {
						base64_ret_val.append('=');
					}
				}
			}
			set(key, base64_ret_val.toString());
		} else {
			set(key, "");
		}
	}
	public void set_json(String key, JSONData.object json) {
		if(json != null) {
			JSONData json_data = new JSONData(json);
			set(key, json_data.getEncodedString());
		}
	}
	/**
	 * Calls must run start, then optionally success, then finish; finish without success discards
	 * the cached changes.
	 */
	synchronized public void start_transaction() {
		db_start_transaction();
	}
	synchronized public void success_transaction() {
		db_success_transaction();
	}
	synchronized public void finish_transaction() {
		db_finish_transaction();
	}
	synchronized public void save_key_value_set(String table_name, Map<String, String> key_value) {
		db_set_key_value_set(table_name, key_value);
	}
	/**
	 * These table-level methods take raw table names, skip the default key list and pass no error
	 * callback, so tables are not rebuilt on failure.
	 */
	synchronized public void set_value(String table_name, String key, String value) {
		db_set_value(table_name, key, value, null);
	}
	synchronized public Map<String, String> load_key_value_set(String table_name) {
		return db_get_key_value_set(table_name);
	}
	synchronized public String get_value(String table_name, String key) {
		return db_get_value(table_name, key, null);
	}
	public String get_value(String table_name, String key, String default_value) {
		String s = get_value(table_name, key);
		if(s == null) {
			s = default_value;
		}
		return s;
	}
}
