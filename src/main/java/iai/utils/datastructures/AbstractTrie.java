package iai.utils.datastructures;

import java.util.HashMap;
import java.util.Map;

/**
 * A trie is a storage for values related to keys of possibly variable length. Each word of a key
 * is mapped to an integer id before the value is stored or looked up by the resulting id path.
 * 
 */
public abstract class AbstractTrie<E> {
  protected boolean isEmpty = true;
  /**
   * Ids are assigned in first-seen order from 0, so keys "a","b","a" give [0, 1, 0]. Ids are never
   * removed.
   */
  private final Map<String, Integer> word2id = new HashMap<String, Integer>();

  /**
   * Retrieves the value for the given word path.
   * 
   * @param keys the path for the word.
   * @return the value associated with that path.
   */
  public E get(String... keys) {
    // Unseen words get new ids even on lookup, so get also grows word2id.
    return get(toIntArray(keys));
  }

  public boolean isEmpty() {
    return isEmpty;
  }

  /**
   * Stores a value in the map.
   * 
   * @param keys the word path that the value is related to.
   * @param value the value to be stored.
   * @return an object that is equal, but not necessarily the same, as the previous object
   *         associated with key, or null if there was no object associated with this key.
   */
  public E put(E value, String... keys) {
    // Set before storing and never reset, so the flag only means that put was called once.
    isEmpty = false;
    return put(toIntArray(keys), value);
  }

  protected abstract E get(int[] key);

  protected abstract E put(int[] key, E value);

  int[] toIntArray(String... keys) {
    int[] output = new int[keys.length];
    for (int i = 0; i < keys.length; i++) {
      String key = keys[i];
      if (!word2id.containsKey(key)) {
        word2id.put(key, word2id.size());
      }
      output[i] = word2id.get(key);
    }
    return output;
  }
}
