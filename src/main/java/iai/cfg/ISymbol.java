package iai.cfg;

/**
 * A symbol in a grammar.
 *
 * @param <L> type parameter: the type of label that the symbol uses
 */
public interface ISymbol<L>
{
	/**
	 * The label (a.k.a. in linguistics, category)
	 *
	 * @return this symbol's label
	 */
	public L getLabel();

	/**
	 * Whether or not this is a terminal symbol (i.e. a representation of a terminal node in the
	 * resulting tree)
	 *
	 * @return <code>true</code> if this is a terminal node, <code>false</code> if not
	 */
	public boolean isTerminal();

	/**
	 * Whether or not this is an empty symbol.
	 *
	 * @return <code>true</code> if this symbol is empty, <code>false</code> if not.
	 */
	public boolean isEmpty();
}
