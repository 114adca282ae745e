/*
 * Builds a copy of a multiword dictionary extended with the translation pairs stored in a user
 * profile. For each pair, the source and target sentences are tagged and the chosen words are
 * located in them to get lemmas and tags. The result becomes a DictEntry added to the clone, while
 * pairs that cannot be resolved are logged and skipped.
 */
package iai.dictionary;

import iai.anno.AnnotationException;
import iai.globals.Language;
import iai.langtools.SentUtils;
import iai.resources.Resources;
import iai.resources.ResourcesParseException;
import iai.ui.profile.IUserProfile;
import iai.ui.profile.IUserTransPair;

import ilsp.core.Document;
import ilsp.core.Sentence;
import ilsp.core.Word;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Make multiword dictionaries that include the user's dictionary.
 * 
 */
public class MultDictFactory {
   private static final Logger log = Logger.getLogger(MultDictFactory.class.getName());

   private static void getAnnoInfo(String pSent, Language sLang,
         List<String> pWords, List<String> lemmas, List<String> tags) 
               throws IllegalArgumentException, ResourcesParseException, AnnotationException
   {
      Sentence sent = getSent(pSent, sLang);
      List<Word> words = SentUtils.getWords(sent);
      // words are searched in sentence order
      int i = 0;
      for (String myWord: pWords) {
         while (i < words.size()) {
            Word yourWord = words.get(i++);
            if (!yourWord.getForm().equals(myWord) && !yourWord.getLemma().equals(myWord))
               continue;
            // A token whose lemma is <unknown> gets the requested word itself as its lemma.
            boolean unknown = yourWord.getLemma().equals("<unknown>");
            lemmas.add(unknown ? myWord : yourWord.getLemma());
            tags.add(yourWord.getTag());
            break;
         }
      }
      if (lemmas.size() != pWords.size())
         throw new ResourcesParseException("Could not find all words " + pWords
               + " in sentence " + pSent);
   }

   private static Sentence getSent(String sent, Language lang)
         throws IllegalArgumentException, ResourcesParseException, AnnotationException 
   {
      Document doc = Resources.taggedFromRaw(sent, lang).toDocument();
      // An empty document yields an empty sentence, which makes getAnnoInfo throw unless no words
      // were requested.
      if (doc.getElements().isEmpty())
         return new Sentence(0);
      return (Sentence) doc.getElements().iterator().next();
   }

   private final IUserProfile profile;

   public MultDictFactory(IUserProfile profile) {
      this.profile = profile;
   }

   /**
    * Returns a dictionary (clone) that includes all the user-specific translations (stored in user's data model).
    * 
    * @param dict Original multiword dictionary.
    * @return New instance that includes new dictionary entries taken from user model.
    */
   public MultiwordDict getDict(MultiwordDict dict) {
      // Without user pairs the given instance itself is returned, not a copy.
      if (profile.getTransPairs().isEmpty())
         return dict; // don't spend time cloning dict
      MultiwordDict clone = new MultiwordDict(dict);
      for (IUserTransPair pair: profile.getTransPairs()) {
         DictEntry entry = getEntry(pair);
         // A pair that failed to resolve is skipped, and the remaining pairs are still added.
         if (entry == null) continue;
         clone.addEntryToClone(entry, pair.isFixed());
      }
      return clone;
   }

   private DictEntry getEntry(IUserTransPair pair) {
      try {
         List<String> sLemmas = new ArrayList<>();
         List<String> sTags = new ArrayList<>();
         getAnnoInfo(pair.getSourceLangSentence(), getSourceLang(), pair.getSourceWords(),
               sLemmas, sTags);
         List<String> tLemmas = new ArrayList<>();
         List<String> tTags = new ArrayList<>();
         getAnnoInfo(pair.getTargetLangSentence(), getTargetLang(), pair.getTargetWords(),
               tLemmas, tTags);
         return new DictEntry(
            getSourceLang().toString(),
            getTargetLang().toString(), sLemmas, sTags, tLemmas, tTags);
      } catch (Exception e) {
         // Any failure, including a word not found in its sentence, is logged and turned into
         // null, so one bad pair does not stop the others.
         log.warning("Could not create entry: " + e.getMessage());
      }
      return null;
   }

   private Language getSourceLang() {
      return profile.getSourceLang();
   }

   private Language getTargetLang() {
      return profile.getTargetLang();
   }
}
