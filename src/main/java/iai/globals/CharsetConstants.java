package iai.globals;

import java.nio.charset.Charset;

/**
 * Character sets used throughout the program
 */
@SuppressWarnings("javadoc")
public class CharsetConstants {

  /**
   * ISO-8859-1 and UTF-8 are guaranteed on every Java runtime, so these lookups cannot fail.
   * LATIN1 backs the tagger and lexicon properties charsets.
   */
  public static final Charset LATIN1 = Charset.forName("ISO-8859-1");

  public static final Charset UTF8 = Charset.forName("UTF8");

  /**
   * cp1252 is not among the charsets every Java runtime must support, so a runtime without it
   * fails this class's initialization.
   */
  public static final Charset CP = Charset.forName("cp1252");

  /**
   * Tagger input and output
   */
  public static final Charset TAGGER_IN_OUT = LATIN1;

  /**
   * XML output is encoded as UTF8
   */
  public static final Charset XML_OUT = UTF8;

  public static final Charset CRIT_FILE = UTF8;

  public static final Charset RULE_GEN_CORP_IN = UTF8;

  public static final Charset RULE_GEN_PROCESS = UTF8;

  public static final Charset ALIGNMENT_WRITER_OUT = UTF8;

  public static final Charset TAGFINDER_CHARSET = UTF8;

  public static final Charset GRAMMAR_CHARSET = UTF8;

  /**
   * Reading in of configuration parameters
   */
  public static final Charset CONFIG_FILE_CHARSET = UTF8;

  /**
   * Language model file reading and saving
   */
  public static final Charset LANG_MODEL_CHARSET = UTF8;

  /**
   * Main lexicon files charset
   */
  public static final Charset LEX_XML_CHARSET = UTF8;

  /**
   * Lexicon properties files
   */
  public static final Charset LEX_PROP_CHARSET = LATIN1;

  /**
   * Languages file.
   */
  public static final Charset LANG_FILE_CHARSET = UTF8;
}
