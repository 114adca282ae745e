package iai.utils.datastructures;

import java.util.HashMap;
import java.util.Map;

/**
 * A map in which each value belongs to one key, so that a key can also be
 * looked up by its value.
 */
public class OneToOneMap<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = 1L;

	private final Map<V, K> reverse = new HashMap<V, K>();

	@Override
	public V put(K key, V value) {
		V old = super.put(key, value);
		if (old != null)
			reverse.remove(old);
		reverse.put(value, key);
		return old;
	}

	/**
	 * @return the key of the given value, or null
	 */
	public K revGet(V value) {
		return reverse.get(value);
	}

}
