/*
 * Pairs one source-language sentence with one target-language sentence.
 */
package iai.ui.profile;

public interface IUserSentPair {
	
	public String getSourceLangSentence();
	public String getTargetLangSentence();

}
