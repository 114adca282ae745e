package iai.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Allows to long chain comparisons of arbitrary length while needing to do only
 * the minimal necessary comparisons.
 * 
 */
public class ComparisonChain {
	/**
	 * The result is sticky: once it is non-zero, every later compareTo is skipped, so the first
	 * difference decides.
	 */
	private int result = 0;

	public <E extends Comparable<E>> ComparisonChain compareTo(E o1, E o2) {
		if (checkResAndNull(o1, o2))
			return this;

		result = o1.compareTo(o2);
		return this;
	}

	/**
	 * First by size, then by content, element by element in list order.
	 * 
	 * @param list1
	 * @param list2
	 * @return
	 */
	public <E extends Comparable<E>> ComparisonChain compareTo(List<E> list1,
			List<E> list2) {
		if (checkResAndNull(list1, list2))
			return this;

		// A shorter list orders before a longer one, regardless of content.
		this.compareTo(list1.size(), list2.size());
		if (gotResult())
			return this;

		Iterator<E> i1 = list1.iterator();
		Iterator<E> i2 = list2.iterator();

		while (i1.hasNext()) {
			// The sizes are equal here, so i2 never runs out. Null elements are handled by
			// checkResAndNull.
			this.compareTo(i1.next(), i2.next());
			if (gotResult())
				return this;
		}

		return this;
	}

	/**
	 * First by size, then by keys, then by the values of the keys.
	 */
	public <K extends Comparable<K>, E extends Comparable<E>> ComparisonChain compareTo(
			Map<K, E> map1, Map<K, E> map2) {

		if (checkResAndNull(map1, map2))
			return this;

		this.compareTo(map1.size(), map2.size());
		if (gotResult())
			return this;

		// Keys are compared as sorted lists. Values are compared key by key only if the keys
		// match.
		this.compareTo(map1.keySet(), map2.keySet());
		if (gotResult())
			return this;

		for (K key : map1.keySet()) {
			this.compareTo(map1.get(key), map2.get(key));
			if (gotResult())
				return this;
		}

		return this;

	}

	public <E extends Comparable<E>> ComparisonChain compareTo(Set<E> set1,
			Set<E> set2) {
		if (checkResAndNull(set1, set2))
			return this;

		this.compareTo(set1.size(), set2.size());
		if (gotResult())
			return this;

		// The resulting comparisons depend on both sets being navigated in the
		// same order. In fact any order would work, but two different
		// instantiations of the same set might behave very differently
		// during navigation.
		List<E> l1 = new ArrayList<E>(set1);
		List<E> l2 = new ArrayList<E>(set2);
		// Elements must be mutually comparable. Sorting the copies leaves the callers' sets
		// untouched.
		Collections.sort(l1);
		Collections.sort(l2);

		return this.compareTo(l1, l2);

	}

	/**
	 * @return The result of the first comparison that was not equal, or 0
	 */
	public int getResult() {
		return result;
	}

	private boolean checkResAndNull(Object o1, Object o2) {
		// no need to compare
		if (gotResult())
			return true;

		// Null orders after every non-null value, so compareTo(null, x) gives 1. Two nulls count
		// as equal.
		if (o1 == null || o2 == null) {
			// both the compared objects are null, continue to next
			if (o1 == null && o2 == null)
				return true;

			// one of them is null and the null is greater than all others
			result = o1 == null ? 1 : -1;
			return true;
		}
		return false;
	}

	private boolean gotResult() {
		if (getResult() != 0)
			return true;
		return false;
	}

}
