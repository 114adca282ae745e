package iai.cfg;

/**
 * Exception that indicates that a {@link IRule} or {@link ISymbol} unification failed
 */
public class UnificationFailedException extends Exception
{
	/**
	 * A fixed id keeps serialized instances compatible while it stays unchanged.
	 */
	private static final long serialVersionUID = -6662061510706085270L;
}
