package iai.langtools;

import ilsp.core.Element;

import java.util.Comparator;

/**
 * Compares elements,
 * based on their index, if that is the same, based on their id
 */
public class ElementComparator implements Comparator<Element> {
  @Override
  public int compare(Element el1, Element el2) {
    // Compares by index first, then by id when the indexes are equal.
    int ret = new Integer(el1.getIndex()).compareTo(el2.getIndex());
    return (ret == 0) ? (new Integer(el1.getId()).compareTo(el2.getId())) : ret;
  }
}
