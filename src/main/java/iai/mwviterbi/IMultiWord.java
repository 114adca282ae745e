package iai.mwviterbi;

/**
 * Interface for a (possibly multi-word) word. Words and multiwords both have probabilities and a lemma.
 * 
 */
public interface IMultiWord extends IWord {

	boolean isMultiWord();
	boolean isMWStart();
	/**
	 * Shared by all parts of one multi-word; a part scores only after a start with this id lies on
	 * its path.
	 */
	int getMWordId();
	double getWTDWeight();
	double getPrior();
}
