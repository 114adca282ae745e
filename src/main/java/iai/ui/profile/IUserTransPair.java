package iai.ui.profile;

import java.util.List;

/**
 * Like a sentence pair, but also gives each side as a list of words.
 */
public interface IUserTransPair {
	
	public String getSourceLangSentence();
	public List<String> getSourceWords();
	public String getTargetLangSentence();
	public List<String> getTargetWords();
	
	/**
	 * The functions tells us whether or not this translation pair
	 * aligns ALL content of the source and the target sentences.
	 */
	public boolean isFixed();

}
