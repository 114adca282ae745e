package ilsp.phraseAligner.global;

/**
 * A class for global variables.
 *
 */
public class Constants {

	/**
	 * A value that represents the lower threshold of the translated source
	 * words percentage that will suffice to characterize a lexicon as
	 * sufficiently corresponding to the corpus.
	 */
	public static double LEXICON_COVERAGE_THRESHOLD;

	/**
	 * A boolean value. <b>true</b> if it is possible for the lexicon to contain
	 * at least one of the 12 or 4 partial tags. <b>false</b> if the lexicon is
	 * formated in a way that cannot show the partial tags.
	 */
	public static boolean LEXICON_WITH_PARTIAL_TAGS;

	/**
	 * A value that represents the number of up to which entries a lexicon is
	 * characterized as having low entries.
	 */
	public static int LEXICON_LOW_SL_ENTRIES;

	/**
	 * A boolean value. <b>true</b> if the content of each word translation is
	 * insufficient. A certain lexicon is characterized as purely paradigmatic
	 * (where word translation elements are not phrases). <b>false</b> if the
	 * content of each word translation is substantial to allow phrase
	 * translations to occur.
	 */
	public static boolean LEXICON_CHECK_TOKENS;

	/**
	 * Aligned token required length (the value of M) for the fuzzy comparison.
	 * Source words aligned with target words that have a length less than M are
	 * compared based on their characters' similarity. Longer words are compared
	 * with the Levenshtein distance. For more info see the
	 * {@link #SIMILARITY_MATCH_PERC}.
	 */
	public static int SIMILARITY_REQUIRED_LENGTH;

	/**
	 * Percentage of common characters in source and target tokens required for
	 * the comparison of aligned tokens during the alignment process.
	 */
	public static int SIMILARITY_MATCH_PERC;

	/**
	 * If the distance of source or target word is above this value, then the
	 * source and target word are considered to be variations of the same multi
	 * word.
	 */
	public static double DISTANCE_THRESHOLD;

	/**
	 * The standard deviation of the gaussian function.
	 */
	public static double EXTAG_GAUSS_SIGMA;

	/**
	 * The threshold of similartity between the equivalent translations of two
	 * or more words in the source side. If the similarity between these
	 * translations is above this threshold, these two words are considered to
	 * be in the same group.
	 */
	public static double EXTAG_SL_SL_NORM_SIM_THERSHOLD;

	/**
	 * The threshold of similarity between the source words in the extended tag.
	 * If the similarity is above this threshold, they are considered to be
	 * similar.
	 */
	public static double SL_SL_EXTAG_SIMILARITY_THRESHOLD;

	/**
	 * The low number of entries of a lexicon that sets the lower threshold in
	 * the tag correspondences similarity sum.
	 */
	public static double SL_TL_TAG_CORR_LOW_ENTRIES_THRESHOLD;

	/**
	 * The high number of entries of a lexicon that sets the upper threshold in
	 * the tag correspondences similarity sum.
	 */
	public static double SL_TL_TAG_CORR_HIGH_ENTRIES_THRESHOLD;
}
