/*
 * Stand-in for LeanCloud's query (com.avos.avoscloud), which no registry serves: it filters, sorts and limits
 * the in-memory tables of AVObject, and answers later on the main thread, as the real SDK does.
 */
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AVQuery<T extends AVObject> {
	private final String className;
	private final Map<String, Object> equalTo = new HashMap<>();
	private String ascending;
	private int limit = 100;

	public AVQuery(String className) {
		this.className = className;
	}

	public AVQuery<T> whereEqualTo(String key, Object value) {
		equalTo.put(key, value);
		return this;
	}

	public AVQuery<T> orderByAscending(String key) {
		ascending = key;
		return this;
	}

	public AVQuery<T> limit(int limit) {
		this.limit = limit;
		return this;
	}

	@SuppressWarnings("unchecked")
	public void findInBackground(final FindCallback<T> callback) {
		final List<T> found = new ArrayList<>();
		// The error here comes only from the test flag set through AVObject, always with the same
		// message; the real SDK's errors come from its request to the server.
		final AVException error = AVObject.unreachable ? new AVException("Could not reach the cloud") : null;
		if (error == null) {
			synchronized (AVObject.TABLES) {
				for (AVObject object : AVObject.TABLES.getOrDefault(className, new ArrayList<>())) {
					boolean matches = true;
					for (Map.Entry<String, Object> entry : equalTo.entrySet()) {
						matches &= Objects.equals(object.fields.get(entry.getKey()), entry.getValue());
					}
					if (matches) {
						found.add((T) object);
					}
				}
			}
			if (ascending != null) {
				found.sort(Comparator.comparing(o -> (Comparable<Object>) o.fields.get(ascending),
						Comparator.nullsLast(Comparator.naturalOrder())));
			}
		}
		new Handler(Looper.getMainLooper()).post(() ->
				callback.done(error == null ? found.subList(0, Math.min(limit, found.size())) : null, error));
	}
}
