/*
 * Rebuilds DictEntry objects from the XML lexicon, event by event, for the XMLParserIterator base
 * class. Start elements record the lexicon's language codes, the entry id, and which side (slLemma
 * or tlLemma) the following text belongs to. Text events append to that side's word list. The
 * closing entry tag packages the collected lists into an entry and then clears them for the next
 * entry.
 */
package iai.dictionary;

import iai.globals.CharsetConstants;
import iai.utils.XMLParserIterator;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Dictionary file parser (in XML format).
 * 
 */
public class DictXMLParser extends XMLParserIterator<DictEntry> {
   private final List<String> slWords = new ArrayList<>(), tlWords = new ArrayList<>(), 
         slTags = new ArrayList<>(), tlTags = new ArrayList<>();
   /**
    * Set by the latest lemma start tag; getTags and getWords use it to choose between the source
    * and target lists.
    */
   private boolean gotSL;
   private String slang, tlang;
   private Integer id;

   public DictXMLParser(File file) throws FileNotFoundException, XMLStreamException
   {
      super(file, CharsetConstants.LEX_XML_CHARSET.toString());
   }

   @Override
   protected void process(Characters characters) {
      String data = getText(characters);
      if (!data.isEmpty())
         getWords().add(data);
   }

   @Override
   protected void process(XMLEvent e) {
   }

   @Override
   protected void process(EndElement ele) {
      if (equals(ele, "entry")) {
         setNext(new DictEntry(id.intValue(), slang, tlang, slWords, slTags, tlWords, tlTags));
         // The lists can be cleared here because the DictEntry constructor copies them.
         slWords.clear();
         tlWords.clear();
         slTags.clear();
         tlTags.clear();
      }
   }

   @Override
   protected void process(StartElement ele) {
      String name = ele.getName().getLocalPart();
      if (name.equals("lexicon")) {
         // The language codes are lowercased and apply to every entry that follows.
         slang = getAttribute(ele, "sl").toLowerCase();
         tlang = getAttribute(ele, "tl").toLowerCase();
      } else if (name.equals("entry")) {
         String idString = getAttribute(ele, "id");
         try {
            id = Integer.parseInt(idString);
         } catch (NumberFormatException e) {
            throw new RuntimeException("id "+idString+" attribute is not an integer!");
         }
      } else if (name.endsWith("Lemma")) { // slLemma or tlLemma
         gotSL = name.equals("slLemma");
         getTags().add(getAttribute(ele, "tag"));
      }
   }

   private List<String> getTags() {
      return gotSL ? slTags : tlTags;
   }

   private List<String> getWords() {
      return gotSL ? slWords : tlWords;
   }
}
