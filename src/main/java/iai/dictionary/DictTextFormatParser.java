/*
 * Reads a brace-delimited text dictionary one entry at a time and converts it to the XML lexicon
 * format. Each entry is a nested key=value map closed by a period. readMap parses the map
 * recursively, makeEntry pulls the de/mde/en/men keys out of it and builds a DictEntry, and the
 * Iterator methods let toXML stream entries straight into an XML writer. The read position lives
 * in the CharReader superclass, so hasNext and next advance through the same file.
 */
package iai.dictionary;

import iai.globals.CharsetConstants;
import iai.resources.ResourcesParseException;
import iai.utils.CharReader;
import iai.utils.CollectionUtils;
import iai.utils.FileUtils;
import iai.utils.IndentingXMLStreamWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Parser for the text format of the dictionary (convertible to XML).
 * 
 */
public class DictTextFormatParser extends CharReader implements Iterator<DictEntry> {

   /**
    * Converts the original format of dictionary to a more suitable format (XML).
    * Uses {@link CharsetConstants#LEX_PROP_CHARSET} and {@link CharsetConstants#LEX_XML_CHARSET}.
    * @param textFormat
    * @param xmlOutput
    * @throws XMLStreamException
    * @throws FactoryConfigurationError
    * @throws IOException
    */
   public static void toXML(File textFormat, File xmlOutput) 
         throws XMLStreamException, FactoryConfigurationError, IOException 
   {
      XMLStreamWriter xmlWriter = new IndentingXMLStreamWriter(XMLOutputFactory.newInstance()
         .createXMLStreamWriter(FileUtils.getBufferedWriter(xmlOutput, 
               CharsetConstants.LEX_XML_CHARSET)));
      xmlWriter.writeStartDocument(CharsetConstants.XML_OUT.toString(), "1.0");
      xmlWriter.writeStartElement("lexicon");
      // Ids are assigned one after another from 0, in file order.
      int id = 0;
      DictTextFormatParser input = new DictTextFormatParser(textFormat);
      while (input.hasNext()) {
         DictEntry next = input.next();
         // The sl and tl attributes come from the first entry. They are written before the first
         // child entry element because a StAX writer accepts attributes only directly after a
         // start tag.
         if (id == 0) {
            xmlWriter.writeAttribute("sl", next.getSLang());
            xmlWriter.writeAttribute("tl", next.getTLang());
         }
         next.toXML(id++, xmlWriter);
      }
      xmlWriter.writeEndElement();
      xmlWriter.writeEndDocument();
      xmlWriter.flush();
      xmlWriter.close();
      input.close();
   }

   /* Splits on _ and drops empty parts and parts starting with * */
   private static List<String> parseEntry(String string) 
   {
      List<String> mw = new ArrayList<>();
      // For "a_*b__c" the split gives a, *b, an empty part and c, and only a and c are kept.
      for (String next: string.split("_"))
         if (!next.isEmpty() && !next.startsWith("*") || next.startsWith("<")) 
            mw.add(next);
      return mw;
   }

   public DictTextFormatParser(File file) throws FileNotFoundException 
   {
      super(file, CharsetConstants.LEX_PROP_CHARSET);
   }

   @Override
   public boolean hasNext() {
      try {
         // Consuming whitespace first keeps trailing blanks or newlines at the end of the file
         // from counting as another entry.
         readWhitespace();
         return !isEOF();
      } catch (IOException e) {
         // Iterator methods cannot throw checked exceptions, so read errors are wrapped in an
         // unchecked one.
         throw new RuntimeException(e);
      }
   }

   @Override
   public DictEntry next() {
      try {
         readWhitespace();
         Map<String,Object> map = readMap();
         if (!read('.'))
            throwParseException("Expected \".\"!");
         return makeEntry(map);
      } catch (ParseException e) {
         ResourcesParseException ex = new ResourcesParseException(e);
         ex.setLineNumber(e.getLineNo());
         throw new RuntimeException(e);
      } catch (IOException e) {
         throw new RuntimeException(e);
      }
   }

   @Override
   public void remove() throws UnsupportedOperationException {
      throw new UnsupportedOperationException();
   }

   @SuppressWarnings("unchecked")
   private DictEntry makeEntry(Map<String, Object> map) throws ParseException {
      // The map keys are fixed: mde and men hold the nested category maps of the de and en sides,
      // and makeEntry labels the entry with the languages de and en.
      Map<String, String> slcats = (Map<String, String>) map.get("mde");
      Map<String, String> tlcats = (Map<String, String>) map.get("men");
      if (tlcats == null) throwParseException("tlCats is null");
      return makeEntry(
         (String) map.get("de"), slcats.get("c"), slcats.get("sc"),
         (String) map.get("en"), tlcats.get("c"), tlcats.get("sc")
      );
   }

   /* Returns an entry object that represents one dictionary entry */
   private DictEntry makeEntry(String slWord, String slCateg, String slSubCateg,
         String tlWord, String tlCateg, String tlSubCateg) {
      // A subcategory without a category falls back to category w. The subcategory value itself is
      // not stored in the entry.
      if (slCateg==null && slSubCateg!=null) slCateg = "w";
      if (tlCateg==null && tlSubCateg!=null) tlCateg = "w";
      if (slWord==null || slCateg==null || tlWord==null || tlCateg==null) 
         throw new IllegalArgumentException("Arguments must not be null!"); // none of args null
      return new DictEntry("de", "en", parseEntry(slWord), CollectionUtils.asList(slCateg), 
            parseEntry(tlWord), CollectionUtils.asList(tlCateg));
   }

   private Map<String,Object> readMap() throws IOException, ParseException {
      Map<String,Object> returnMap = new HashMap<>();
      // For {de=Haus,mde={c=n},en=house,men={c=n}}, the text before each = becomes the key. The
      // text up to the next comma or closing brace becomes the value. A nested { is parsed by a
      // recursive call whose map becomes the value, which yields de=Haus, mde={c=n}, en=house and
      // men={c=n}.
      if(!read('{'))
         throwParseException("Expected \"{\"");
      StringBuilder builder = new StringBuilder();
      String key = "";
      Object value = null;
      boolean gotEquals = false;
      for (;;) {
         int next = read();
         switch (next) {
         case '}':
            if (builder.length() > 0)
               value = builder.toString();
            returnMap.put(key, value);
            return returnMap;
         case '=':
            // Only the first = of a pair separates key from value; any later = is kept as part of
            // the value text.
            if (!gotEquals) {
               key = builder.toString();
               builder.setLength(0);
               // A value that starts with a double quote is read by readVal up to the closing
               // quote, so commas and braces inside it are not treated as separators.
               if (lookahead('"')) {
                  value = readVal();
                  assertChar(',');
               }
            } else {
               builder.append((char) next);
            }
            gotEquals = true;
            break;
         case ',':
            gotEquals = false;
            // Right after a nested map the builder is empty, so the map that the '{' branch set as
            // the value is kept.
            if (builder.length() > 0)
               value = builder.toString();
            builder.setLength(0);
            returnMap.put(key, value);
            break;
         case '{':
            unread();
            value = readMap();
            break;
         default:
            builder.append((char) next);
            break;
         }
      }
   }

   private String readVal() throws IOException, ParseException {
      if (!read('"'))
         throwParseException("Expected \"\"\"");
      return readUntil(false, true, true, '"');
   }
}
