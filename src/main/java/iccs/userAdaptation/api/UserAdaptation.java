/*
 * Stores one user sentence pair by saving the source XML into the source-language database and the
 * target XML into the target-language database.
 */
package iccs.userAdaptation.api;

import iccs.userAdaptation.userCorpus.ManageCorpusDB;

public class UserAdaptation implements UserAdaptationAPI{


	private UserAdaptation(){
	}

	@Override
    public void insert(String userId, String sXMLSL, String SL, String sXMLTL, String TL) {
		// createDB reads the static INSTANCE field directly, so the singleton must exist before it
		// is called.
		ManageCorpusDB.getInstance();
		ManageCorpusDB.createDB(SL, TL, null);
		ManageCorpusDB.getInstance().insert(userId, sXMLSL, SL);
		ManageCorpusDB.getInstance().insert(userId, sXMLTL, TL);
	}
	
	
}
