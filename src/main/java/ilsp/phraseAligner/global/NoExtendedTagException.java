package ilsp.phraseAligner.global;

/**
 * An exception that indicates that no extended tag was created during the
 * creation of the TreeMap corresponding to a lexicon.
 *
 */
public class NoExtendedTagException extends Exception {

	/**
	 * A fixed serialization id, so serialized instances stay compatible across builds.
	 */
	private static final long serialVersionUID = 6218533478571797608L;
}
