/*
 * Judges whether two strings are similar from the ratio of equal aligned characters to the longer
 * string's length. A character LevenshteinCalculator with unit costs aligns the strings, getLCS
 * counts the aligned pairs whose two characters are equal, and getLCSR divides that count by the
 * longer length. The one calculator keeps the matrix of its last run, so calls on one instance
 * must not overlap.
 */
package iai.levenshtein;

import iai.utils.datastructures.OrderedPair;

import java.util.ArrayList;
import java.util.List;

public class LCSRCalculator {
  private static final float LCSR_THRESHOLD = 0.58f, MIN_LENGTH = 5.0f;
  
  public static void main(String[] args) {
    System.err.println(startsWithNumber("ijoj754fer"));
  }
  
  private static boolean startsWithNumber(String string) {
    return string.matches("^\\d.*$");
  }
  
  private final LevenshteinCalculator<Character> calc =
      new LevenshteinCalculator<Character>(new Matcher<Character>(){

        @Override
        public float matchPenalty(Character e1, Character e2) {
          return e1.equals(e2) ? 0 : 1;
        }
        
      }, 1.0f, 1.0f);
  
  /**
   * When neither string starts with a digit, both need at least five characters; a leading digit
   * on either skips that check. Example: "abcdef" against "abcdeg" gives five equal pairs, 5/6 ≈
   * 0.83 > 0.58, so true.
   */
  public boolean matchLCSE(String s1, String s2) {
    if(!startsWithNumber(s1) && !startsWithNumber(s2)) {
      if(s1.length() < MIN_LENGTH || s2.length() < MIN_LENGTH) {
        return false;
      }
    }
    
    if(getLCSR(s1, s2) > LCSR_THRESHOLD) {
      return true;
    }
    return false;
  } 
  
  float getLCSR(String s1, String s2) {
    return getLCS(s1, s2) / (float)Math.max(s1.length(), s2.length());
  }
  
  private int getLCS(String s1, String s2) {
    calc.calculate(toCharList(s1), toCharList(s2));
    final List<OrderedPair<Character, Character>> alignment = calc.getAlignment();
    int output = 0;
    for(OrderedPair<Character, Character> next : alignment) {
      // Pairs with a null first letter are skipped so equals is never called on null.
      if(next.first == null) { continue; }
      if(next.first.equals(next.second)) {
        output++;
      }
    }
    return output;
  }
  
  private List<Character> toCharList(String input) {
    final List<Character> output = new ArrayList<Character>(input.length());
    for(int i = 0; i < input.length(); i++) {
      output.add(input.charAt(i));
    }
    return output;
  }
}
