package iai.cfg;

import java.util.Set;

/**
 * Interface for a generic context-free grammar rule.
 *
 * @param <L> the type of the labels used in the grammar
 * @param <R> the typeparam used to capture the generics-based {@link Comparable} interface
 * @param <S> type of the LHS and RHS elements
 */
public interface IRule<L, R extends IRule<L, R, S>, S extends ISymbol<L>>
	extends Comparable<R>
{
	/**
	 * Retrieves the left hand side of the rule
	 *
	 * @return the LHS
	 */
	public S getLHS();

	/**
	 * Retrieves an element of the right hand side of the rule.
	 *
	 * @param index the index (position) in the RHS sequence
	 * @return the element at the specified position
	 */
	public S getRHS(int index);

	/**
	 * Retrieves the length of the RHS of the rule.
	 *
	 * @return the number of symbols on the RHS
	 */
	public int getRHSCount();

	/**
	 * Retrieves the weight of the rule.
	 *
	 * @return the rule weight
	 */
	public double getWeight();

	/**
	 * Returns a printer-friendly representation of a Rule for debugging purposes.
	 *
	 * @param i the indentation
	 * @return the string representation of the rule
	 */
	public String toString(int i);

	/**
	 * Tries to unify this rule's RHS element at a given position with another element.
	 *
	 * @param j the position in the RHS sequence
	 * @param element the element to unify with the RHS element
	 * @param immutableFeatures features that must not be modified
	 * @return the unified rule
	 * @throws UnificationFailedException if unification failed
	 */
	public R unify(final int j, S element, Set<L> immutableFeatures) throws UnificationFailedException;
}
