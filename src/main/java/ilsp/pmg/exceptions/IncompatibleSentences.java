/*
 * Checked exception; the constructor prints the message to standard output rather than storing it.
 */
package ilsp.pmg.exceptions;

public class IncompatibleSentences extends Exception {

	private static final long serialVersionUID = -1707611662842109293L;

	public IncompatibleSentences(String msg) {
		System.out.print(msg);
	}

}
