/*
 * Checked exception; the constructor prints the message to standard output rather than storing it.
 */
package ilsp.pmg.exceptions;

public class NoLanguagePair extends Exception {

	private static final long serialVersionUID = -7971518604757926199L;

	public NoLanguagePair(String msg) {
		System.out.print(msg);
	}
}
