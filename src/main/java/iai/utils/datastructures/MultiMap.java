package iai.utils.datastructures;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementor of a non deterministic map. This class wraps a map object and initialises it for use.
 *
 * @param <K> key type
 * @param <V> value type
 */
public class MultiMap<K, V> {
  /**
   * Created lazily by getMap through makeMap, so this field must always be read through getMap.
   */
  private Map<K, Collection<V>> map;

  public MultiMap() {
  }

  /**
   * Copy constructor. Creates a basic multimap and fills it with the data from an input mmap.
   *
   * @param <T> The key type to convert from
   * @param <U> The value type to convert from
   * @param map the input map
   */
  public <T extends K, U extends V> MultiMap(MultiMap<T, U> map) {
    // Each key receives a fresh value collection, so later changes to the source map do not show
    // here. The value objects themselves are shared.
    for (T t : map.keySet()) {
      putAll(t, map.getVals(t));
    }
  }

  /**
   * Removes all of the mappings from this map.
   */
  public void clear() {
    getMap().clear();
  }

  /**
   * Returns true if this map contains a mapping for the specified key.
   *
   * @param key key whose presence in this map is to be tested
   * @return true if this map contains a mapping for the specified key
   */
  public boolean containsKey(Object key) {
    return getMap().containsKey(key);
  }

  /**
   * Returns true if this map contains the given value in any of its mappings.
   *
   * @param value the value to test for. Performance degrades linearly with the number of inserted
   *        items
   * @return true if given value is found in at least one of the mappings.
   */
  public boolean containsValue(Object value) {
    // Builds a copy of all values on every call.
    return values().contains(value);
  }

  /**
   * Compares a given object with this instance for equality.
   *
   * @param obj the object to compare against.
   * @return true iff the object to compare is a MultiMap and it has exactly equal content with this
   *         one.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    // Equal only when the classes match and every key maps to an equal value collection.
    return getMap().equals(((MultiMap<?, ?>) obj).getMap());
  }

  /**
   * Returns all keys that are mapped to the given value.
   *
   * @param value the value to test for. Number of keys returned scales with the number of keys in
   *        the map and the size of each value.
   * @return the list of keys that are mapped to the value given.
   */
  public Collection<K> getKeys(V value) {
    // Scans every key, so the cost grows with keys times the cost of each contains.
    Collection<K> returnSet = makeKeyCollection();
    for (K key : getMap().keySet()) {
      if (getMap().get(key).contains(value)) {
        returnSet.add(key);
      }
    }
    return returnSet;
  }

  /**
   * Union of the values of all given keys. Missing keys contribute nothing, and with the default
   * HashSet duplicates collapse.
   */
  public Collection<V> getVals(Collection<K> keys) {
    Collection<V> vals = makeValCollection();
    for (K key : keys) {
      vals.addAll(getVals(key));
    }
    return vals;
  }

  public Collection<V> getVals(K key) {
    if (!getMap().containsKey(key)) {
      // The empty set is immutable, while present keys return a fresh mutable copy. Adding to the
      // result therefore works only when the key is present.
      return Collections.emptySet();
    }
    Collection<V> output = makeValCollection();
    output.addAll(getMap().get(key));
    return output;
  }

  /**
   * Calculates a hash code for the current instance. The hash is derived by delegating to embedded
   * map.
   *
   * @return a hash code for the current instance.
   */
  @Override
  public int hashCode() {
    // The constant offset keeps hashCode consistent with equals, since equal maps give equal
    // hashes.
    return 20665427 + getMap().hashCode();
  }

  /**
   * Returns true if this map contains no key-value mappings.
   *
   * @return true if this map contains no key-value mappings
   *
   */
  public boolean isEmpty() {
    return getMap().isEmpty();
  }

  /**
   * Returns a Set view of the keys contained in this map. The set is backed by the map, so changes
   * to the map are reflected in the set.
   *
   * @return a set view of the keys contained in this map
   */
  public Set<K> keySet() {
    // Removing a key through this view also drops all of its values.
    return getMap().keySet();
  }

  /**
   * Partitions the keys of this map into disjoint groups in such a way that keys which share a
   * value, directly or through other keys, end up in the same group.
   *
   * @return A list of disjoint key collections
   */
  public List<Collection<K>> partition() {
    List<Collection<K>> output = new ArrayList<Collection<K>>();
    Set<K> settled = new HashSet<K>();
    // Each key not yet grouped starts a group that partitionHelper grows. For example, a→{1},
    // b→{1,2}, c→{2}, d→{3} gives {a,b,c} and {d}.
    for (K key : keySet()) {
      if (settled.contains(key)) {
        continue;
      }
      Collection<K> nextMember = makeKeyCollection();
      nextMember.add(key);
      nextMember = partitionHelper(nextMember);
      output.add(nextMember);
      settled.addAll(nextMember);
    }
    return output;
  }

  /**
   * Adds the specified value to the values associated with the specified key in this map.
   *
   * @param key key with which the specified value is to be associated
   * @param value value to be associated with the specified key
   * @return true if value is inserted, false if the value already existed in this set
   */
  public boolean put(K key, V value) {
    Collection<V> vals = getMap().get(key);
    if (vals == null) {
      vals = makeValCollection();
      getMap().put(key, vals);
    }
    // Returns false for a duplicate value under the default HashSet.
    return vals.add(value);
  }

  /**
   * Add each key in the given collection as key mapped to the given value.
   */
  public void putAll(Collection<? extends K> keys, V value) {
    for (K key : keys) {
      put(key, value);
    }
  }

  /**
   * For each value in the given collection insert the given key into this map. If the key exists
   * in the map the collection is joined with the existing mappings.
   *
   * @param key key with which the specified value is to be associated
   * @param values value to be associated with the specified key
   */
  public void putAll(K key, Collection<? extends V> values) {
    Collection<V> s = getMap().get(key);
    // An empty values collection still creates the key, leaving it present with no values, unlike
    // remove, which drops emptied keys.
    if (s == null) {
      s = makeValCollection();
      getMap().put(key, s);
    }
    s.addAll(values);
  }

  /**
   * Adds each key-value pair of the given map to this map.
   *
   * @param m the map whose mappings are to be added
   */
  public void putAll(Map<? extends K, ? extends V> m) {
    for (K key : m.keySet()) {
      // Each map value is added as a single value of its key.
      put(key, m.get(key));
    }
  }

  /**
   * Removes the specified value from being associated with the specified key. A key that is left
   * without values is removed completely from the map.
   *
   * @param key key for which to remove the value
   * @param value the value to remove
   * @return true if the key was present, false if there was no value to remove
   */
  public boolean remove(K key, V value) {
    Collection<V> s = getMap().get(key);
    if (s == null) {
      return false;
    }
    // Returns true whenever the key exists, even if the value was not among its values.
    s.remove(value);
    if (s.isEmpty()) {
      getMap().remove(key);
    }
    return true;
  }

  /**
   * Removes the mapping (if there is one) for the specified key in this map.
   *
   * @param key key whose mapping is to be removed from the map
   * @return the values previously associated with specified key, or an empty collection if there
   *         was no mapping for key.
   */
  public Collection<V> remove(Object key) {
    // A missing key yields a new empty collection, never null.
    return getMap().containsKey(key) ? getMap().remove(key) : makeValCollection();
  }

  /**
   * Removes the specified value from all keys that contain that value
   */
  public void removeVal(V val) {
    // Iterates over a copy because remove can drop keys from the backing map during the loop.
    for (K key : new HashSet<K>(keySet())) {
      remove(key, val);
    }
  }

  /**
   * Returns a reverse version of this multimap.
   *
   * @return the reverse map of this map.
   */
  public MultiMap<V, K> reverse() {
    // The result is always a plain MultiMap, whatever the class of this map.
    MultiMap<V, K> output = new MultiMap<V, K>();
    reverse(this, output);
    return output;
  }

  /**
   * Returns the number of keys in this map.
   *
   * @return the number of keys in this map
   */
  public int size() {
    return getMap().size();
  }

  @Override
  public String toString() {
    return getMap().toString();
  }

  /**
   * Returns a collection of the values contained in this map. The collection is a copy, so changes
   * to it are not reflected in the map.
   *
   * @return a collection of the values contained in this map.
   */
  public Collection<V> values() {
    Collection<V> output = makeValCollection();
    for (K key : getMap().keySet()) {
      output.addAll(getMap().get(key));
    }
    return output;
  }

  protected Collection<K> makeKeyCollection() {
    return new HashSet<K>();
  }

  protected Map<K, Collection<V>> makeMap() {
    return new HashMap<K, Collection<V>>();
  }

  protected Collection<V> makeValCollection() {
    return new HashSet<V>();
  }

  protected void reverse(MultiMap<K, V> source, MultiMap<V, K> target) {
    // For example, a→{1,2} and b→{1} give 1→{a,b} and 2→{a}. Each value costs a full key scan.
    for (V value : source.values()) {
      target.putAll(value, source.getKeys(value));
    }
  }

  /**
   * Gets the map object that resides inside this class. If the object is null, it is created prior
   * to returning.
   */
  private Map<K, Collection<V>> getMap() {
    if (map != null) {
      return map;
    }
    map = makeMap();
    return getMap();
  }

  /**
   * Adds the keys one shared-value hop away and recurses until no new key appears. oldKeys is
   * modified in place.
   */
  private Collection<K> partitionHelper(Collection<K> oldKeys) {
    Collection<K> newKeys = makeKeyCollection();
    for (V val : getVals(oldKeys)) {
      newKeys.addAll(getKeys(val));
    }
    newKeys.removeAll(oldKeys);
    if (newKeys.isEmpty()) {
      return oldKeys;
    }
    oldKeys.addAll(newKeys);
    return partitionHelper(oldKeys);
  }
}
