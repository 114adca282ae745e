/*
 * Keeps each value in a hash map under the text form of its id path, so equal paths built as
 * separate arrays share one entry.
 */
package iai.utils.datastructures;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class IntTrie<E> extends AbstractTrie<E> {
  private final Map<String, E> data = new HashMap<String, E>();

  @Override
  protected E get(int[] arr) {
    return data.get(Arrays.toString(arr));
  }

  @Override
  protected E put(int[] arr, E value) {
    return data.put(Arrays.toString(arr), value);
  }
}
