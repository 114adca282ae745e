package iai.mwviterbi;

/**
 * Interface for a language model.
 * 
 */
public interface ILangModel {

	/**
	 * @return get the maximum size of the ngram
	 */
	int getOrder();

	/**
	 * @param words n-gram to query the language model
	 * @return	log probability from the language model
	 * 			when the n-gram is not found, a back-off algorithm is used
	 */
	double getProb(IWord... words);
}
