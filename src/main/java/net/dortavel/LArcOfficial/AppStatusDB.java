/*
 * Abstracts string key-value tables so that AppStatusStore never touches SQLite directly.
 * ErrorCallbacker lets the store repair tables before a retry, and ValueModifier turns the current
 * value, or null, into the new one; transactions run start, success, finish.
 */
package net.dortavel.LArcOfficial;

import java.util.Map;

public interface AppStatusDB {
	public interface ErrorCallbacker {
		void Error();
	}
	public interface ValueModifier {
		String Modify(String org);
	}
	public void create_table(String table_name);
	public String get_value(String table_name, String key, ErrorCallbacker cb);
	public void set_value(String table_name, String key, String value, ErrorCallbacker cb);
	public String modify_value(String table_name, String key, ValueModifier cb);
	public void start_transaction();
	public void success_transaction();
	public void finish_transaction();
	public void set_key_value_set(String table_name, Map<String, String> key_value);
	public Map<String, String> get_key_value_set(String table_name);
}
