/*
 * Declares the one call that stores a user's source and target XML sentence pair.
 */
package iccs.userAdaptation.api;

public interface UserAdaptationAPI {

	public abstract void insert(String userId, String sXMLSL, String SL, String sXMLTL, String TL);

}
