/*
 * Supplies the substitution penalty LevenshteinCalculator adds when it aligns two elements
 * diagonally.
 */
package iai.levenshtein;

public interface Matcher<E> {
  float matchPenalty(E e1, E e2);
}
