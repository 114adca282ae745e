package iai.mwviterbi;

/**
 * Interface for a simple word
 * 
 */
public interface IWord {
	/**
	 * This is all the language model sees, so forms with equal lemmas get equal n-gram scores.
	 */
	String getLemma();
}
