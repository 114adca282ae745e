/*
 * Checked exception; the constructor prints the message to standard output rather than storing it.
 */
package ilsp.pmg.exceptions;

public class NoConfigOfAlgorithBean extends Exception {

	private static final long serialVersionUID = -9170837835948235121L;

	public NoConfigOfAlgorithBean(String msg) {
		System.out.print(msg);
	}
}
