/*
 * Declares the structure-selection step. process maps an input Document to a Document and may
 * throw TranslationException, and two overloads set the source and target language, one of them
 * with a user profile.
 */
package iai.components;

import iai.globals.Language;
import iai.ui.profile.IUserProfile;

import ilsp.core.Document;

public interface IStructureSelection {

	/* apstrādā ievadītā teksta struktūru */
	Document process(Document input) throws TranslationException;

	/* iestata lietotājam specifiskos parametrus */
	void setUserSpecificParams(Language sourceLanguage, Language targetLanguage);

	void setUserSpecificParams(Language sourceLanguage,
			Language targetLanguage, IUserProfile userProfile);

}
