package iai.utils.datastructures;

import java.util.Comparator;

/**
 * This offers functionality that simulates the process used by graph search algorithms with
 * limited memory using heuristic or probabilistic data. This is roughly a sorted queue with
 * limited size. Adding an element to such a queue appends the element to a list that is sorted by
 * some ordering. If the total number of elements now exceeds the maximum size, the list is cut to
 * keep only as many elements as desired.
 * 
 */
public class Beam<E> extends SortedList<E> {

  private final int beamSize;

  public Beam(int beamSize) {
    this.beamSize = beamSize;
  }

  public Beam(int beamSize, Comparator<? super E> comp) {
    super(comp);
    this.beamSize = beamSize;
  }

  /**
   * Adds an element to the beam and checks if that caused the element to stay in the beam. The
   * element is added according to the order in the beam.
   */
  @Override
  public boolean add(E item) {
    // SortedList keeps ascending comparator order, so index 0 is the lowest-ranked element and is
    // the one dropped when over capacity.
    super.add(item);
    if (size() > getMaxSize()) {
      E least = remove(0);
      // false when the dropped element equals the new item, meaning the item did not stay. With
      // beamSize 0 every add returns false.
      return !least.equals(item);
    }
    return true;
  }

  /**
   * Returns the maximum allowed size of the current beam.
   * 
   * @return the maximum number of elements in the beam.
   */
  public int getMaxSize() {
    return beamSize;
  }
}
