package iai.utils.datastructures;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * This class provides a convenience data structure that combines the functionality of a list and a
 * set. Similar to a list, it can have multiple equal elements and shares the higher access
 * functionality thereof. Similar to sets, it can be configured to hold elements sorted by a fixed
 * or given ordering function.
 * 
 * @param <E> the element type that this list contains.
 */
public class SortedList<E> implements Collection<E> {
  /**
   * Always kept in ascending comparator order. Only add inserts, and removals keep that order.
   */
  private final List<E> delegate;
  private final Comparator<? super E> comparator;

  public SortedList() {
    this(SortedList.<E>getDefaultComparator());
  }

  @SuppressWarnings("unchecked")
  public SortedList(Collection<E> list) {
    // A SortedList source keeps its comparator. Other sources use natural ordering, so their
    // elements must be Comparable.
    if (list instanceof SortedList) {
      SortedList<E> sList = (SortedList<E>) list;
      comparator = sList.comparator;
      delegate = new ArrayList<E>(sList.delegate);
    } else {
      comparator = SortedList.<E>getDefaultComparator();
      delegate = new ArrayList<E>();
      addAll(list);
    }
  }

  /**
   * Make sure to use a new and unique comparator for this, as the equality of elements is
   * considered to be different, if their comparator does.
   * 
   * @param comp
   */
  public SortedList(Comparator<? super E> comp) {
    this.comparator = comp;
    delegate = new ArrayList<E>();
  }

  @Override
  public boolean add(E o) {
    int index = indexOf(o);
    // binarySearch returns -(insertion point) - 1 when the element is absent, so -3 inserts at
    // index 2. An equal element goes in at the index that was found.
    delegate.add((index >= 0) ? index : (-index - 1), o);
    // Always true, because duplicates are allowed.
    return true;
  }

  @Override
  public boolean addAll(Collection<? extends E> c) {
    boolean changed = false;
    for (E h : c) {
      if (add(h)) {
        changed = true;
      }
    }
    return changed;
  }

  @Override
  public void clear() {
    delegate.clear();
  }

  @SuppressWarnings({"unchecked"})
  @Override
  public boolean contains(Object o) {
    // This is possible as contains must take in anything the caller wants.
    try {
      // Uses the comparator, not equals, so any element comparing as 0 counts as contained. A
      // ClassCastException raised by the comparator means "not contained".
      if (indexOf((E) o) >= 0) {
        return true;
      }
    } catch (ClassCastException e) {
      return false;
    }
    return false;
  }

  @Override
  public boolean containsAll(Collection<?> c) {
    for (Object next : c) {
      if (!contains(next)) {
        return false;
      }
    }
    return true;
  }

  public E get(int index) {
    return delegate.get(index);
  }

  public E getBest() {
    if (isEmpty()) {
      return null;
    }
    // The last element is the greatest by the comparator, and getLeast returns the first.
    return delegate.get(delegate.size() - 1);
  }

  public E getLeast() {
    if (isEmpty()) {
      return null;
    }
    return delegate.get(0);
  }

  public int indexOf(E item) {
    return Collections.binarySearch(delegate, item, comparator);
  }

  @Override
  public boolean isEmpty() {
    return delegate.isEmpty();
  }

  @Override
  public Iterator<E> iterator() {
    return delegate.iterator();
  }

  public E remove(int index) throws IndexOutOfBoundsException {
    return delegate.remove(index);
  }

  @Override
  public boolean remove(Object o) {
    // Matches by equals, unlike contains, which uses the comparator.
    return delegate.remove(o);
  }

  @Override
  public boolean removeAll(Collection<?> c) {
    return delegate.removeAll(c);
  }

  @Override
  public boolean retainAll(Collection<?> c) {
    return delegate.retainAll(c);
  }

  @Override
  public int size() {
    return delegate.size();
  }

  @Override
  public Object[] toArray() {
    return delegate.toArray();
  }

  @Override
  public <T> T[] toArray(T[] a) {
    return delegate.toArray(a);
  }

  public List<E> toList() {
    return new ArrayList<E>(delegate);
  }

  @Override
  public String toString() {
    return delegate.toString();
  }

  private static <E> Comparator<E> getDefaultComparator() {
    return new Comparator<E>() {
      @SuppressWarnings("unchecked")
      @Override
      public int compare(E o1, E o2) {
        // Elements that are not Comparable throw ClassCastException at their first comparison,
        // which is not the first add into an empty list.
        return ((Comparable<E>) o1).compareTo(o2);
      }
    };
  }
}
