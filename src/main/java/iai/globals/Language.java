/*
 * Loads the supported source and target languages once from the languages XML file and exposes
 * them as shared Language values that can be looked up by short or full form. A private
 * LanguagesFile instance is created during class initialization. It streams the file through an
 * XML event parser that builds one Language per lang element and keeps them in file order. The
 * static constants and lookup methods search that list, and each Language carries a tagger class
 * name whose object is created on first request. Equality, ordering and hashing all rest on the
 * short form alone.
 */
package iai.globals;

import iai.resources.Paths;
import iai.utils.XMLParserIterator;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * SL or TL language
 */
public class Language implements Comparable<Language> {

  /**
   * This field must stay above the constants below, because static fields initialize in textual
   * order and the list has to be loaded before any fromShortForm call; a load failure here escapes
   * class initialization as an ExceptionInInitializerError.
   */
  private static final LanguagesFile LANGUAGES_FILE_INSTANCE = new LanguagesFile();

  /**
   * Each constant is null when the languages file has no entry with that short form, since the
   * lookup returns null rather than throwing.
   */
  public static final Language ENGLISH = LANGUAGES_FILE_INSTANCE
      .fromShortForm("en");

  public static final Language GERMAN = LANGUAGES_FILE_INSTANCE
      .fromShortForm("de");

  public static final Language GERMANILSP = LANGUAGES_FILE_INSTANCE
      .fromShortForm("deilsp");

  public static final Language GREEK = LANGUAGES_FILE_INSTANCE
      .fromShortForm("el");

  public static final Language NORWEGIAN = LANGUAGES_FILE_INSTANCE
      .fromShortForm("no");

  public static final Language CZECH = LANGUAGES_FILE_INSTANCE
      .fromShortForm("cz");

  public static final Language ITALIAN = LANGUAGES_FILE_INSTANCE
      .fromShortForm("it");

  /**
   * Does a linear search of the loaded list and returns the first language whose full form matches
   * exactly, case included, or null.
   */
  public static Language fromFullForm(String fullform) {
    return LANGUAGES_FILE_INSTANCE.fromFullForm(fullform);
  }

  public static Language fromShortForm(String shortform) {
    return LANGUAGES_FILE_INSTANCE.fromShortForm(shortform);
  }
  private final String shortForm;
  private final String fullForm;
  private final Locale locale;
  private Object tagger;
  private final String taggerString;

  /**
   * Takes the tagger class name from the already loaded language with the same full form, so that
   * full form must be present in the languages file, otherwise the lookup yields null and the call
   * fails.
   */
  public Language(String id, String fullForm, Locale locale) {
    this.shortForm = id;
    this.fullForm = fullForm;
    this.locale = locale;

    taggerString = new String(fromFullForm(this.fullForm).getTaggerString());
  }

  /**
   * The file parser uses this constructor and passes the text of the tool element as the tagger
   * class name.
   */
  public Language(String id, String fullForm, Locale locale, String annotator) {
    this.shortForm = id;
    this.fullForm = fullForm;
    this.locale = locale;

    taggerString = annotator;
  }

  @Override
  public int compareTo(Language o) {
    return this.shortForm.compareTo(o.shortForm);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final Language other = (Language) obj;
    return shortForm.equals(other.shortForm);
  }

  public String getFullForm() {
    return fullForm;
  }

  public Locale getLocale() {
    return locale;
  }

  public String getShortForm() {
    return shortForm;
  }

  /**
   * Creates the tagger on the first call by loading the named class and invoking its no-argument
   * constructor, then returns the same cached object afterwards; every reflection failure is
   * rethrown as IllegalArgumentException naming the class.
   */
  public Object getTagger() {
    if (tagger == null) {
      try {
        tagger = Class.forName(taggerString).newInstance();
      }
      catch (ClassNotFoundException e) {
        throw new IllegalArgumentException(
            "Could not create object from class name " + taggerString,
            e);
      }
      catch (InstantiationException e) {
        throw new IllegalArgumentException(
            "Could not create object from class name " + taggerString,
            e);
      }
      catch (IllegalAccessException e) {
        throw new IllegalArgumentException(
            "Could not create object from class name " + taggerString,
            e);
      }
    }
    return tagger;
  }

  public String getTaggerString() {
    return taggerString;
  }

  @Override
  public int hashCode() {
    // Only the short form feeds the hash, matching equals. Example: the seed term is 773 * 787 =
    // 608351, and the short form's hash is added to it with int wraparound.
    final int prime = 773;
    int result = 787;
    result = prime * result + shortForm.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return getShortForm();
  }

  private static class LanguagesFile {

    private static final Logger log = Logger.getLogger(LanguagesFile.class.getName());
    private static final String LANGUAGES = "lang";
    private static final String SHORT = "short";
    private static final String LONG = "long";
    private static final String LOCALE = "locale";
    private static final String TAGGER = "tool";
    /**
     * Holds languages in file order; lookups return the first match, so a later entry with a
     * duplicate short or full form is never reached.
     */
    private final List<Language> langData;

    private LanguagesFile() {
      langData = new ArrayList<Language>();
      try {
        load();
      }
      catch (Exception e) {
        throw new RuntimeException(
            "Could not load languages.xml at "
                + Paths.getLanguagesFilePath()
                + ". Installation seems to be corrupt.",
            e);
      }
    }

    private Language fromFullForm(String fullform) {
      for (Language lang : langData) {
        if (lang.getFullForm().equals(fullform)) {
          return lang;
        }
      }
      return null;
    }

    private Language fromShortForm(String fullform) {
      for (Language lang : langData) {
        if (lang.getShortForm().equals(fullform)) {
          return lang;
        }
      }
      return null;
    }

    /**
     * Clears the list first so that a repeated load replaces the entries rather than appending;
     * the file charset is passed to the parser by name.
     */
    private void load() throws FileNotFoundException, XMLStreamException {
      langData.clear();
      File langFile = Paths.getLanguagesFilePath();
      log.info("Reading languages file from " + langFile.getAbsolutePath());

      LangFileParser parser = new LangFileParser(langFile,
          CharsetConstants.LANG_FILE_CHARSET.toString());

      while (parser.hasNext()) {
        langData.add(parser.next());
      }
    }

    /**
     * Collects field values from the closing tags of short, long, tool and locale, and emits a
     * Language when the enclosing lang element closes.
     */
    private class LangFileParser extends XMLParserIterator<Language> {

      private String shortForm;
      private String longForm;
      private Locale loc;
      private String tagger;
      private String currentText;

      private LangFileParser(File file, String charset)
          throws FileNotFoundException, XMLStreamException {
        super(file, charset);
      }

      @Override
      protected void process(Characters characters) {
        // Keeps only the latest text event, so each closing tag takes whatever text was seen last.
        currentText = getText(characters);
        return;
      }

      @Override
      protected void process(EndElement ele) {
        if (equals(ele, SHORT)) {
          shortForm = currentText;
        }
        else if (equals(ele, LONG)) {
          longForm = currentText;
        }
        else if (equals(ele, TAGGER)) {
          tagger = currentText;
        }
        else if (equals(ele, LOCALE)) {
          // Builds the locale from the language code alone, with an empty country.
          loc = new Locale(currentText, "");
        }
        else if (equals(ele, LANGUAGES)) {
          Language next = new Language(
              shortForm,
              longForm,
              loc,
              tagger);
          // Resetting the fields after emitting keeps values from one lang entry from carrying
          // into the next.
          setNext(next);
          loc = null;
          tagger = null;
          shortForm = null;
          longForm = null;
        }

        return;
      }

      @Override
      protected void process(StartElement ele) {
        return;
      }

      @Override
      protected void process(XMLEvent e) {
        return;
      }
    }
  }
}
