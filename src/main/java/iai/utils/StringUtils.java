package iai.utils;

import iai.utils.datastructures.OneToOneMap;

import java.util.List;
import java.util.Locale;

/**
 * This class collects convenience methods to be used when dealing with plain text that needs to be
 * either parsed or written. For example, it has methods to simplify turning lists of strings into a
 * single string.
 * 
 */
public class StringUtils {

  /**
   * unescape looks each escape up in reverse through revGet, so every escape must map back to
   * exactly one character.
   */
  private static final OneToOneMap<String, String> char2escape = new OneToOneMap<String, String>();

  /**
   * Flat list of pairs. An even index holds the text to find and the next index its replacement,
   * so the length must stay even.
   */
  private static final String[] utf82latin = {"↑", "|", "→", "-", "–", "-", "„", "\"", "“", "\"",
      "′", "'", "ˈ", "'", "€", "EUR", "−", "-", "’", "'", "″", "\"", "♁", "0", "”", "\"",
      "—", "-", "š", "s", "‚", ",", "‘", "'", "↓", "|", "，", ",", "ć", "c"};

  /**
   * Maps special characters to their escaped encoding.
   */
  static {
    // No replacement contains a key character, so replacement order does not matter. "&" itself is
    // not escaped, so unescape(escape(s)) equals s only when s contains none of these reference
    // sequences.
    char2escape.put("<", "&#60;");
    char2escape.put(">", "&#62;");
    char2escape.put("{", "&#123;");
    char2escape.put("|", "&#124;");
    char2escape.put("}", "&#125;");
    char2escape.put(",", "&#44;");
    char2escape.put("\"", "&#34;");
    char2escape.put("=", "&#61;");
    char2escape.put("[", "&#91;");
    char2escape.put("]", "&#93;");
  }

  /**
   * Escape text that commonly breaks parsing of plain text. Basically, this function transforms
   * text into an encoding that prevents current parsing methods from failing.
   * 
   * @param input the input text
   * @return a text with the special characters escaped.
   */
  public static String escape(String input) {
    for (String next : char2escape.keySet()) {
      input = input.replace(next, char2escape.get(next));
    }
    return input;
  }

  public static String join(List<String> list, String sep) {
    return join(list.toArray(new String[list.size()]), sep);
  }

  public static String join(String[] strings, String sep) {
    StringBuilder b = new StringBuilder();
    // The separator goes only between elements. For example, ["a","b","c"] with ", " gives "a, b,
    // c". An empty array gives "".
    for (int i = 0; i < strings.length; i++) {
      if (i != 0) {
        b.append(sep);
      }
      b.append(strings[i]);
    }
    return b.toString();
  }

  public static String unescape(String input) {
    for (String next : char2escape.values()) {
      input = input.replace(next, char2escape.revGet(next));
    }
    return input;
  }

  /**
   * For a given string transforms the first character in 'form' to uppercase.
   * 
   * @param form string to be transformed
   */
  public static String uppercaseFirst(String form, Locale locale) {
    // An empty form throws StringIndexOutOfBoundsException from substring(0, 1).
    return form.substring(0, 1).toUpperCase(locale) + form.substring(1, form.length());
  }

  /**
   * Makes a best effort attempt to map irregular UTF-8 characters into a pronounceable Latin
   * approximation. Most of the cases are characters that are almost Latin but look like nonequal
   * Unicode characters.
   */
  public static String utf82latin(String input) {
    for (int i = 0; i < utf82latin.length; i++) {
      // ++i moves onto the replacement, so each iteration consumes one pair and the loop steps by
      // two.
      input = input.replace(utf82latin[i], utf82latin[++i]);
    }
    return input;
  }

  /**
   * Empty private constructor to prevent instantiation.
   */
  private StringUtils() {}
}
