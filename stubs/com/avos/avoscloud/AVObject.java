/*
 * Stand-in for LeanCloud's cloud database (com.avos.avoscloud), which no registry serves. Saved objects live in
 * in-memory tables by class name; AVQuery filters, sorts and limits them.
 */
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVObject {
	static final Map<String, List<AVObject>> TABLES = new HashMap<>();
	static boolean unreachable;
	final String className;
	final Map<String, Object> fields = new HashMap<>();

	public AVObject(String className) {
		this.className = className;
	}

	public void put(String key, Object value) {
		fields.put(key, value);
	}

	public String getString(String key) {
		Object value = fields.get(key);
		return value == null ? null : value.toString();
	}

	public void saveInBackground() {
		synchronized (TABLES) {
			List<AVObject> table = TABLES.computeIfAbsent(className, k -> new ArrayList<>());
			if (!table.contains(this)) {
				fields.put("createdAt", new Date());
				table.add(this);
			}
		}
	}

	/** For tests and the start example: empties the tables, signs out and makes the cloud reachable. */
	public static void resetCloud() {
		synchronized (TABLES) {
			TABLES.clear();
		}
		unreachable = false;
		AVUser.current = null;
	}

	/** For tests: while unreachable, every find answers with an AVException. */
	public static void setUnreachable(boolean value) {
		unreachable = value;
	}
}
