package iai.cfg;

import java.util.List;
import java.util.Set;

/**
 * Interface for a Context-Free Grammar.
 *
 * @param <L> label type parameter to capture the {@link ISymbol} classes LHS and RHS are composed
 * of
 * @param <R> type parameter to capture the allowed {@link IRule} instance type
 */
public interface IGrammar<L, R extends IRule<L, ?, ?>>
{
	/**
	 * Retrieves the start label of the grammar.
	 *
	 * @return the start label
	 */
	public L getStartLabel();

	/**
	 * Retrieves a set of rules with the specified label as LHS, restricted by the specified set of
	 * labels.
	 *
	 * @param lhs the LHS of the rules
	 * @param labels the set of labels with which the rules' RHS must be combined
	 * @return the set of rules
	 */
	public Set<R> getRulesByLHS(L lhs, Set<L> labels);

	/**
	 * Generates a rule that covers the specified list of rules.
	 *
	 * @param symbols the rules to be covered by the returned rule
	 * @return the generated rule
	 */
	public R makeCoverRule(List<R> symbols);

	/**
	 * Retrieves the set of possible generator symbols for a given label
	 *
	 * @param s the given label
	 * @return the set of possible labels
	 */
	public Set<L> getFirstSet(L s);
}
