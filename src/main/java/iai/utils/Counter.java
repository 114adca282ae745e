package iai.utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Counts how often each object was seen. Iterates over the distinct objects in
 * the order they were first added.
 */
public class Counter<E> implements Iterable<E> {

	private final Map<E, Integer> counts = new LinkedHashMap<E, Integer>();

	public void add(E e) {
		add(e, 1);
	}

	public void add(E e, int n) {
		counts.put(e, getCount(e) + n);
	}

	/**
	 * @return how often e was added; 0 if never
	 */
	public int getCount(E e) {
		Integer count = counts.get(e);
		return count == null ? 0 : count;
	}

	@Override
	public Iterator<E> iterator() {
		return counts.keySet().iterator();
	}

}
