/*
 * Holds one bilingual dictionary entry: the source and target language codes, the word sequence of
 * each side with its category tags, and a numeric id. Both parsers and the user-dictionary factory
 * create entries through the package-private constructors. These copy the given lists, so callers
 * may reuse or clear their own lists afterwards. Equality and hashing cover languages, words and
 * tags but not the id. An entry can render itself in the bracketed text format or as an XML entry
 * element.
 */
package iai.dictionary;

import iai.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

@SuppressWarnings("javadoc") 
public class DictEntry implements Serializable {
   private static final long serialVersionUID = 251201511302372444L;

   private final String sLang, tLang;
   private final List<String> slWords, tlWords, slTags, tlTags;
   /**
    * Negative one when built through the constructor that takes no id, as entries made from user
    * data are.
    */
   private final int id;

   DictEntry(int id,
         String sourceLang, String targetLang,
         List<String> slWords, List<String> slCategs,
         List<String> tlWords, List<String> tlCategs) 
   {
      this.id = id;
      sLang = sourceLang;
      tLang = targetLang;
      this.slWords = new ArrayList<>(slWords);
      this.slTags = new ArrayList<>(slCategs);
      this.tlWords = new ArrayList<>(tlWords);
      this.tlTags = new ArrayList<>(tlCategs);
   }

   DictEntry(String sourceLang, String targetLang,
         List<String> slWords, List<String> slCategs,
         List<String> tlWords, List<String> tlCategs) 
   {
      this(-1, sourceLang, targetLang, slWords, slCategs, tlWords, tlCategs);
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) return true;
      if (obj == null) return false;
      if (getClass() != obj.getClass()) return false;
      DictEntry other = (DictEntry) obj;
      // The id takes no part in the comparison, so entries that differ only in id are equal.
      // hashCode folds in the same six fields to stay consistent with this.
      if (!sLang.equals(other.sLang)) return false;
      if (!tLang.equals(other.tLang)) return false;
      if (!slTags.equals(other.slTags)) return false;
      if (!slWords.equals(other.slWords)) return false;
      if (!tlTags.equals(other.tlTags)) return false;
      if (!tlWords.equals(other.tlWords)) return false;
      return true;
   }

   public int getId() {
      return id;
   }

   public String getSLang() {
      return sLang;
   }

   /**
    * Returns the stored list itself, unlike getSlWords, which returns a copy, so changes made
    * through it alter this entry.
    */
   public List<String> getSlTags() {
      return slTags;
   }

   /* Swaps source and target if switchLan is set */
   public List<String> getSlTags(boolean switchLan) {
      // With switchLan true the target side is returned, which lets callers read an entry in the
      // reverse translation direction.
      return switchLan ? getTlTags() : getSlTags();
   }

   public List<String> getSlWords() {
      return new ArrayList<>(slWords);
   }

   /* Swaps source and target if switchLan is set */
   public List<String> getSlWords(boolean switchLan) {
      return switchLan ? getTlWords() : getSlWords();
   }

   public String getTLang() {
      return tLang;
   }

   public List<String> getTlTags() {
      return tlTags;
   }

   /* Swaps source and target if switchLan is set */
   public List<String> getTlTags(boolean switchLan) {
      return switchLan ? getSlTags() : getTlTags();
   }

   public List<String> getTlWords() {
      return new ArrayList<>(tlWords);
   }

   /* Swaps source and target if switchLan is set */
   public List<String> getTlWords(boolean switchLan) {
      return switchLan ? getSlWords() : getTlWords();
   }

   @Override
   public int hashCode() {
      int prime = 53;
      int result = 79;
      result = prime * result + sLang.hashCode();
      result = prime * result + tLang.hashCode();
      result = prime * result + slTags.hashCode();
      result = prime * result + slWords.hashCode();
      result = prime * result + tlTags.hashCode();
      result = prime * result + tlWords.hashCode();
      return result;
   }

   @Override
   public String toString() {
      return getOutputFormat();
   }
   
   String getOutputFormat() {
      // For sLang de, words [Haus], tags [n] and tLang en, words [house], tags [n] this gives
      // {de=Haus,mde={c=[n]},en=house,men={c=[n]}}. Multiword parts are joined with underscores,
      // and tag lists print in List.toString form.
      return new StringBuilder("{").append(sLang).append("=").append(StringUtils.join(slWords, "_")) 
         .append(",m").append(sLang).append("={c=").append(slTags).append("},")
         .append(tLang).append("=").append(StringUtils.join(tlWords, "_"))
         .append(",m").append(tLang).append("={c=").append(tlTags).append("}}.").toString();
   }
   
   /**
    * Writes the id passed in rather than the stored field, so the export numbers entries by their
    * position. Every lemma element carries the first tag of its side as its tag attribute.
    */
   void toXML(int id, XMLStreamWriter xmlWriter) throws XMLStreamException {
      xmlWriter.writeStartElement("entry");
         xmlWriter.writeAttribute("id", id+"");
         for (int i=0; i<slWords.size(); ++i) {
            xmlWriter.writeStartElement("slLemma");
            xmlWriter.writeAttribute("tag", slTags.get(0));
            xmlWriter.writeCharacters(slWords.get(i));
            xmlWriter.writeEndElement();
         }
         for (int i=0; i<tlWords.size(); ++i) {
            xmlWriter.writeStartElement("tlLemma");
            xmlWriter.writeAttribute("tag", tlTags.get(0));
            xmlWriter.writeCharacters(tlWords.get(i));
            xmlWriter.writeEndElement();
         }
      xmlWriter.writeEndElement();
   }
}
