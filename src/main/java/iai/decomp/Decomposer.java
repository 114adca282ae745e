package iai.decomp;

import iai.dictionary.MultiwordDict;
import iai.globals.Language;
import iai.langtools.SentUtils;
import iai.utils.DevelopUtils;
import iai.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Decomposes a compound word into its parts.
 * 
 */
public class Decomposer {
   /**
    * Compound splitting tries, in order: the word minus a trailing fuge, hyphen or slash splits,
    * then two-part splits checked against the dictionary.
    */
   private final int minWordLength, minWordLengthHyphen;
   private final float searchSpace;
   private final String[] fuges;
   private final MultiwordDict dict;
   private final Language sLang;

   /**
    * @param searchSpace Float between 0 and 0.5 inclusive.
    */
   public Decomposer(int minWordLength, int minWordLengthHyphen, float searchSpace,
         String[] fuges, MultiwordDict dict, Language sLang)
   {
      this.minWordLength = minWordLength;
      this.minWordLengthHyphen = minWordLengthHyphen;
      // Values outside 0 to 0.5 are rejected, because splitDictionary searches from searchSpace to
      // 1 - searchSpace of the word length.
      if (searchSpace > 0.5 || searchSpace < 0)
         throw new IllegalArgumentException();
      this.searchSpace = searchSpace;
      // Cloned, so later changes to the caller's array do not affect decomposition.
      this.fuges = fuges.clone();
      this.dict = dict;
      this.sLang = sLang;
   }

   /**
    * Main method.
    * 
    * 
    * @param word Non-null string.
    * @return List of decompositions, each represented as an array of parts.
    */
   public List<String[]> decomp(String word) 
   {
      // Words starting or ending with a hyphen or slash use the separate minimum length.
      boolean wordStartsOrEndsWithHyphenOrDash = word.startsWith("-") || word.endsWith("-") 
            || word.startsWith("/") || word.endsWith("/");
      if (wordStartsOrEndsWithHyphenOrDash && word.length() < minWordLengthHyphen 
            || !wordStartsOrEndsWithHyphenOrDash && word.length() < minWordLength) 
         return Collections.emptyList();
      // simple word?
      List<String[]> output = new ArrayList<>();
      // Only forms with a trailing fuge removed are looked up here.
      for (String next: withoutFuge(false, word))
         if (existsInDict(next))
            add(output, next);
      if (!output.isEmpty())
         return output;
      // try to split on hyphens, otherwise on slashes
      if (word.contains("-"))
         return split(word, "-");
      else if (word.contains("/"))
         return split(word, "/");
      // no separator and simple word not recognized by dict
      return splitDictionary(word);
   }

   /* Add decomposition at the end */
   private void add(List<String[]> output, String... word) 
   {
      output.add(word);
   }

   /* Cuts off substring, no matter whether from beginning (start==true) or from end */
   private String cutOff(boolean start, String cutoff, String whole) 
   {
      // Removes by length only, so the caller must know that whole starts or ends with cutoff.
      // Example: cutting "s" from the end of "Arbeits" gives "Arbeit".
      return start ? whole.substring(cutoff.length()) 
            : whole.substring(0, whole.length() - cutoff.length());
   }

   /* True if word is found in dictionary */
   private boolean existsInDict(String wordPart) 
   {
      // Without a dictionary nothing is found, so only separator splits can succeed.
      return dict == null ? false : dict.contains(SentUtils.toWord(wordPart));
   }

   /* Generates possible first parts (same length, lowercase or uppercase first) */
   private Collection<String> getFirstParts(int i, String word) 
   {
      // Example: "Haustür" with i=4 gives "Haus" and "haus"; "haustür" gives "haus" and "Haus".
      boolean isUppercase = word.equals(uppercaseFirst(word));
      List<String> output = new ArrayList<>();
      String firstPart = word.substring(0, i);
      output.add(firstPart);
      output.add(isUppercase ? firstPart.toLowerCase() : uppercaseFirst(firstPart));
      return output;
   }

   /* Generates possible second parts */
   private Set<String> getSecondParts(int i, String word) 
   {
      boolean isUppercase = word.equals(uppercaseFirst(word));
      Set<String> output = new HashSet<>();
      String secondPart = word.substring(i, word.length());
      // A capitalized word gets a capitalized second part, e.g. "Haustür" at 4 gives "Tür".
      if (isUppercase)
         secondPart = uppercaseFirst(secondPart);
      output.add(secondPart);
      // Failures while stripping leading fuges are only logged; the plain second part is still
      // returned.
      try {
         for (String next: withoutFuge(true, secondPart))
            output.add(isUppercase ? uppercaseFirst(next) : next);
      } catch (Exception e) {
         DevelopUtils.say("Ex. in getSecondParts");
      }
      return output;
   }

   /* Split at hyphens / slashes */
   private List<String[]> split(String word, String substring)
   {
      List<String[]> output = new ArrayList<>();
      if (word.endsWith(substring)) {
         // separator at the end: drop it
         String part = cutOff(false, substring, word);
         if (!existsInDict(part)) {
            for (String next: withoutFuge(false, part))
               if (existsInDict(next))
                  add(output, next);
            return output;
         }
         add(output, part);
      } else {
         // Only the last part is checked and fuge-stripped; with no known variant the raw parts
         // are returned, known or not.
         String[] parts = word.split(substring);
         String last = parts[parts.length-1];
         if (!existsInDict(last)) {
            for (String next: withoutFuge(false, last))
               if (existsInDict(next)) {
                  String[] newParts = parts.clone();
                  newParts[parts.length-1] = next;
                  output.add(newParts);
               }
         }
         if (output.isEmpty())
            output.add(parts);
      }
      return output;
   }

   /* Split in the middle */
   private List<String[]> splitDictionary(String word)
   {
      List<String[]> output = new ArrayList<>();
      int wLength = word.length();
      // Split points run from round(len*searchSpace) to round(len*(1-searchSpace)), exclusive.
      // Example: length 10 and 0.2 give i = 2..7; 0.5 gives no split points.
      for (int i = Math.round(wLength * searchSpace); 
            i < Math.round(wLength * (1 - searchSpace)); ++i) 
      {
         for (String firstPart: getFirstParts(i, word)) {
            if (!existsInDict(firstPart))
               continue;
            for (String secondPart: getSecondParts(i, word)) {
               if (!existsInDict(secondPart)) {
                  for (String next: withoutFuge(false, secondPart))
                     if (existsInDict(next))
                        add(output, firstPart, next);
               } else {
                  add(output, firstPart, secondPart);
               }
            }
         }
      }
      return output;
   }

   /* Uppercases the first letter using the source language's locale */
   private String uppercaseFirst(String word) 
   {
      return StringUtils.uppercaseFirst(word, sLang.getLocale());
   }

   /* Returns endings to try by dropping fuge */
   private List<String> withoutFuge(boolean start, String whole) 
   {
      List<String> output = new ArrayList<>();
      for (String fuge: fuges) {
         // A fuge as long as the word is skipped, so no empty candidate is produced.
         if (whole.length() != fuge.length()) { // never cut off the whole word
            // Leading fuges match against the lowercased word, trailing ones case-sensitively.
            if (start ? whole.toLowerCase().startsWith(fuge) : whole.endsWith(fuge)) {
               output.add(cutOff(start, fuge, whole));
            }
         }
      }
      return output;
   }
}
