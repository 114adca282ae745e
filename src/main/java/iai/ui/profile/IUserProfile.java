/*
 * Exposes a user profile: an id, a source and target language, sentence and translation pairs, and
 * a commit flag.
 */
package iai.ui.profile;

import iai.globals.Language;

import java.util.List;

public interface IUserProfile {
	
	public int getId ();
	public Language getSourceLang ();
	public Language getTargetLang ();
	public List<IUserSentPair> getSentPairs();
	public List<IUserTransPair> getTransPairs();
	
	public boolean isCommitChangedSent(); 


}
