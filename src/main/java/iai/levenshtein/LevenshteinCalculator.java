/*
 * Computes a weighted edit distance between two element lists and recovers one cheapest alignment.
 * calculate fills a matrix of AlignmentElement cells row by row, each holding its ancestor cell,
 * the pair of elements it consumed and the cumulative penalty. getAlignment walks the ancestor
 * links back from the bottom-right cell, so it must follow calculate and reflects only the latest
 * call. Substitution cost comes from the Matcher; insertion and deletion costs are fixed at
 * construction.
 */
package iai.levenshtein;

import iai.utils.datastructures.OrderedPair;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LevenshteinCalculator<E> {
  private static String pad(String string) {
    final StringBuilder sb = new StringBuilder(string);
    while(sb.length() < 4) {
      sb.append(' ');
    }
    return sb.toString();
  }
  private final float deletionPenalty, insertionPenalty;
  /**
   * Holds AlignmentElement cells, sized (wordX.size()+1) by (wordY.size()+1); row and column zero
   * stand for the empty prefix.
   */
  private Object[][] matrix;
  
  private final Matcher<E> matcher;
  
  public LevenshteinCalculator(Matcher<E> matcher, 
      float deletionPenalty, float insertionPenalty) {
    this.deletionPenalty = deletionPenalty;
    this.insertionPenalty = insertionPenalty;
    this.matcher = matcher;
  }
  
  /**
   * Row-major order matters because each cell's constructor reads its ancestor's penalty, and the
   * diagonal, upper and left cells are always filled first. Border cells point to a negative
   * coordinate, so they have no ancestor and take coordX*insertionPenalty or
   * coordY*deletionPenalty directly. Example with unit costs, X="ab", Y="b": cell (1,1) costs 1 by
   * the diagonal, and (2,1) matches b to b on top of (1,0) for a total of 1.
   */
  public float calculate(List<E> wordX, List<E> wordY) {
    matrix = new Object[wordX.size() + 1][wordY.size() + 1];
    for(int coordX = 0; coordX < xLength(); coordX++) {
      for(int coordY = 0; coordY < yLength(); coordY++) {
        final E 
          prevLetterX = coordX == 0 ? null : wordX.get(coordX - 1), 
          prevLetterY = coordY == 0 ? null : wordY.get(coordY - 1);
        matrix[coordX][coordY] =
            coordX == 0 || coordY == 0 ? 
              new AlignmentElement(
                  coordX - 1, coordY - 1,
                  coordY == 0 ? 
                      coordX * insertionPenalty : coordY * deletionPenalty, 
                  prevLetterX, prevLetterY) :
              getBest(
                  new AlignmentElement(
                      coordX - 1, coordY - 1,
                      matcher.matchPenalty(prevLetterX, prevLetterY), 
                      prevLetterX, prevLetterY),
                  new AlignmentElement(
                      coordX - 1, coordY,
                      insertionPenalty, 
                      prevLetterX, null),
                  new AlignmentElement(
                      coordX, coordY - 1,
                      deletionPenalty, 
                      null, prevLetterY));
      }
    }
    return finalElement().penalty;
  }
  
  /**
   * The walk stops at the first cell on row or column zero, and that cell's pair is not added. For
   * X="ab", Y="b" it reaches (1,0) from (2,1), so the result is just [(b,b)] and the unmatched a
   * is left out.
   */
  public List<OrderedPair<E, E>> getAlignment() {
    final List<OrderedPair<E, E>> returnList = new ArrayList<OrderedPair<E,E>>();
    for(AlignmentElement element = finalElement(); element.hasAncestor();
        element = element.getAncestor()) {
      returnList.add(element.alignment);
    }
    Collections.reverse(returnList);
    return returnList;
  }
  
  /**
   * Index -1 prints the header row of Y elements and the header column of X elements, read from
   * the border cells' pairs; the corner and the empty-prefix row and column print blanks.
   */
  public void showMatrix() {
    for(int coordX = -1; coordX < xLength(); coordX++) {
      for(int coordY = -1; coordY < yLength(); coordY++) {
        System.out.print(
            coordX == -1 || coordY == -1 ? 
                coordY != 0 && coordX != 0 && 
                (coordX != -1 || coordY != -1) ? 
                    (coordX == -1 ? 
                        get(0, coordY).alignment.second :
                        get(coordX, 0).alignment.first) + "    "
                        : "       " :
                ((pad(get(coordX, coordY).toString()) + " | ")));
      }
      System.out.println();
    }
  }
  
  private AlignmentElement finalElement() {
    return get(xLength() - 1, yLength() - 1);
  }

  private AlignmentElement get(int xCoord, int yCoord) {
    return (AlignmentElement)matrix[xCoord][yCoord];
  }
  
  private AlignmentElement getBest(AlignmentElement a, AlignmentElement b) {
    // On a tie the first argument wins, so the three-way call prefers the diagonal, then the move
    // from above, then the move from the left.
    return a.penalty <= b.penalty ? a : b;
  }
  
  private AlignmentElement getBest
  (AlignmentElement a, AlignmentElement b, AlignmentElement c) {
    return getBest(getBest(a, b), c);    
  }

  private int xLength() {
    return matrix.length;
  }

  private int yLength() {
    // Row zero always exists because the matrix has at least one row.
    return matrix[0].length;
  }
  
  /**
   * A step in the alignment: the coordinates of its ancestor cell, the pair of elements consumed
   * (null on the side that consumed nothing), and the penalty summed along the whole path.
   */
  private class AlignmentElement {
    private final int prevCoordinateX, prevCoordinateY;
    private final OrderedPair<E, E> alignment;
    private final float penalty;
    
    private AlignmentElement(int coordX, int coordY, float penaltyIncrem,
        E prevLetterX, E prevLetterY) {
      this.prevCoordinateX = coordX;
      this.prevCoordinateY = coordY;
      this.alignment = new OrderedPair<E, E>(prevLetterX, prevLetterY);
      this.penalty =  penaltyIncrem + 
          (hasAncestor() ? getAncestor().penalty : 0);
    }
    
    public String toString() {
      return new DecimalFormat("#.00").format(penalty);
    }
    
    private AlignmentElement getAncestor() {
      return get(prevCoordinateX, prevCoordinateY);
    }
    
    private boolean hasAncestor() {
      return prevCoordinateX >= 0 && prevCoordinateY >= 0;
    }
  }
}
