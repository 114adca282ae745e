package iai.cfg;

/**
 * Interface for a tree whose nodes are represented as {@link ISymbol}s.
 *
 * @param <S> type parameter: the kind of {@link ISymbol} the tree uses
 */
public interface ITree<S extends ISymbol<?>>
{
}
