// Stand-in for the forms platform (not its real code): per-thread values, released with their listeners when the request ends.
package com.ibm.form.platform.service.framework.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ThreadLocalStorage {

	public static final int ON_REQUEST_COMPLETE = 1;

	private static final ThreadLocal<Map<String, Entry>> sValues = ThreadLocal.withInitial(LinkedHashMap::new);

	private static final class Entry {
		final Object mValue;
		final OutOfScopeListener mListener;
		final Integer[] mReasons;

		Entry(Object pValue, OutOfScopeListener pListener, Integer[] pReasons) {
			mValue = pValue;
			mListener = pListener;
			mReasons = pReasons;
		}
	}

	private ThreadLocalStorage() {
	}

	public static <T> T getThreadLocal(String pKey, Class<T> pClass) {
		final Entry entry = sValues.get().get(pKey);
		if (entry == null || !pClass.isInstance(entry.mValue)) {
			return null;
		}
		return pClass.cast(entry.mValue);
	}

	public static void setThreadLocal(String pKey, Object pValue) {
		setThreadLocal(pKey, pValue, null, null);
	}

	public static void setThreadLocal(String pKey, Object pValue, OutOfScopeListener pListener, Integer[] pReasons) {
		if (pValue == null) {
			sValues.get().remove(pKey);
		} else {
			sValues.get().put(pKey, new Entry(pValue, pListener, pReasons));
		}
	}

	/**
	 * Drops the values kept for the given scope end (and those set without one), telling their
	 * listeners in the reverse order of their setting; the front end calls it when a request ends.
	 */
	@SuppressWarnings("unchecked")
	public static void clear(int pReason) {
		final Map<String, Entry> values = sValues.get();
		final List<Entry> ended = new ArrayList<Entry>();
		for (final Map.Entry<String, Entry> item : new ArrayList<Map.Entry<String, Entry>>(values.entrySet())) {
			final Entry entry = item.getValue();
			if (entry.mReasons == null || hasReason(entry.mReasons, pReason)) {
				values.remove(item.getKey());
				ended.add(0, entry);
			}
		}
		for (final Entry entry : ended) {
			if (entry.mListener != null) {
				try {
					entry.mListener.outOfScope(entry.mValue, pReason);
				} catch (RuntimeException ex) {
					System.err.println("Thread-local cleanup failed: " + ex);
				}
			}
		}
	}

	private static boolean hasReason(Integer[] pReasons, int pReason) {
		for (final Integer reason : pReasons) {
			if (reason != null && reason.intValue() == pReason) {
				return true;
			}
		}
		return false;
	}
}
