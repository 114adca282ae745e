/*
 * Stores values in a trie: a hash map finds each child node from its parent node id and word id,
 * and a list holds each node's value at the node's id. Lookup and insertion walk the id path from
 * the root, node 0.
 */
package iai.utils.datastructures;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LongTrie<E> extends AbstractTrie<E> {
  /**
   * The node id goes in the upper 32 bits and the word id in the lower; the mask keeps a negative
   * low from setting the upper bits.
   */
  private static long encodeAsLong(int high, int low) {
    long key = (high);
    key <<= 32;
    long lowLong = low & 0xFFFFFFFFL;
    key |= lowLong;
    return key;
  }

  private final Map<Long, Integer> edge2node = new HashMap<Long, Integer>();
  private final ArrayList<E> node2val = new ArrayList<E>();

  private final int ROOT_ID = 0;
  private int maxNodes;

  @Override
  protected E get(int[] arr) {
    return get(ROOT_ID, arr, 0);
  }

  @Override
  protected E put(int[] arr, E value) {
    return put(ROOT_ID, arr, 0, value);
  }

  private E get(int node, int[] key, int pos) {
    if (pos == key.length) {
      // A node made on a longer path may lie past the list's end and then reads as null.
      if (node >= node2val.size()) {
        return null;
      } else {
        return node2val.get(node);
      }
    }
    Integer nextNode = edge2node.get(encodeAsLong(node, key[pos]));
    if (nextNode == null) {
      return null;
    }
    return get(nextNode, key, ++pos);
  }

  private E put(int node, int[] key, int pos, E value) {
    if (pos == key.length) {
      node2val.ensureCapacity(node);
      // Pads with nulls so that a node's list index equals its id.
      while (node >= node2val.size()) {
        if (node == node2val.size()) {
          node2val.add(value);
          return null;
        }
        node2val.add(null);
      }
      return node2val.set(node, value);
    }
    long nextEdge = encodeAsLong(node, key[pos]);
    Integer nextNode = edge2node.get(nextEdge);
    if (nextNode == null) {
      // Node ids count up from 1, since 0 is the root.
      nextNode = ++maxNodes;
      edge2node.put(nextEdge, nextNode);
    }
    return put(nextNode, key, ++pos, value);
  }
}
