/*
 * Holds shared string and character constants for grammar rule notation, index field names and the
 * XML element names used for sentences and lexicon entries. The class only carries constants and
 * cannot be instantiated.
 */
package iai.globals;

/**
 * String constants, for index data, grammar rule structures.
 */
public class StringConstants {

  /**
   * These are the tokens that mark the two sides of a grammar rule and the arrows within it.
   */
  public static final String RULE_SPLITTER = "<=>";
  public static final String ARROW = "->";

  public static final String RULE_NO = "ruleNo";

  /**
   * Single-character markers for rule strings: a dash for an absent value, plus separators between
   * rules and between constituents.
   */
  public static final char NONE = '-';
  public static final char RULE_SEPARATOR = ';';
  public static final char CONST_SEPARATOR = '_';

  public static final char ITEM_SEPARATOR = '%';

  /**
   * Symbol alternatives and value alternatives use different separators, so both levels can appear
   * in one string and still be told apart.
   */
  public static final char SYMBOL_ALTERNATIVE_SEP = '|';
  public static final char VAL_ALTERNATIVE_SEP = '/';

  public static final String FREQ = "freq";
  public static final String POS = "pos";
  public static final String PRIOR = "prior";
  public static final String LEM = "lem";

  /**
   * Short field names, in the abbreviated style of the index data.
   */
  public static final String TA_TY = "taTy";
  /**
   * HEAD_ and HEAD below both hold "head", so a comparison against either one matches the same
   * text.
   */
  public static final String HEAD_ = "head";
  public static final String TA_ID = "taId";
  public static final String CL_TY = "clTy";
  public static final String CL_ID = "clId";
  public static final String CH_TY = "chTy";
  public static final String CH_ID = "chId";
  public static final String LAST_CH_ID = "lastChId";
  public static final String MO_CAT = "moCat";
  public static final String MW_ID = "mwId";
  public static final String LEFT_DAU_CAT = "leftDauCat";
  public static final String MW_FIRST = "mwFirst";

  public static final String RULE_LINK = "ruleLink";
  public static final String CONST_ORDER = "constOrder";
  public static final String CAT_LINK = "catLink";
  public static final String ALTERNATIVES = "alternatives";
  public static final String SL_WORDS = "sourceWd";
  public static final String SL_TAGS = "sourceTag";
  public static final String SENT_WEIGHT = "sentenceWeight";
  public static final String COMPOUND = "compound";

  public static final String SENT = "sent";
  public static final String TEXT = "text";
  public static final String ID = "id";
  public static final String CLAUSE = "clause";
  public static final String TYPE = "type";
  public static final String PHRASE = "phrase";
  public static final String WORD = "word";
  public static final String TOKEN = "token";
  public static final String LEMMA = "lemma";
  public static final String HEAD = "head";
  public static final String FHEAD = "fhead";
  public static final String TAG = "tag";

  public static final String ENTRY = "entry";
  public static final String SL = "sl";
  public static final String TL = "tl";
  public static final String SL_LEMMA = "slLemma";
  public static final String TL_LEMMA = "tlLemma";

  public static final String LEXICON = "lexicon";

  public static final String RU_ID = "lexRuId";

  /**
   * Sentence boundary markers, written as tag-like tokens.
   */
  public static final String SENT_START = "<s>";
  public static final String SENT_END = "</s>";

  public static final String PLACEHOLDER = "%PLACEHOLDER%";

  public static final String LEFT_SI_CAT = "leftSiCat";

  /**
   * Drops the closing bracket: "<s>" has length 3, so substring(0, 2) gives "<s", a prefix shared
   * by "<s>" and by any longer tag that begins with "<s".
   */
  public static final String SENT_START_START = SENT_START.substring(
      0,
      SENT_START.length() - 1);

  // Yes and no flags
  public static final String Y = "y";
  public static final String N = "n";

  private StringConstants() {
    // not instantiable
  }
}
