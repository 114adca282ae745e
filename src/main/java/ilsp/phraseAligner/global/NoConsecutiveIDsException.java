/*
 * Checked exception with no message or fields beyond its serial version id.
 */
package ilsp.phraseAligner.global;

public class NoConsecutiveIDsException extends Exception {

	private static final long serialVersionUID = 1981663179882033349L;

}
