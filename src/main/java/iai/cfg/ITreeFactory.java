package iai.cfg;

import java.util.List;

/**
 * Interface for a factory that creates trees.
 *
 * @param <S> type parameter: the kind of {@link ISymbol} the tree uses
 * @param <T> type parameter: the concrete tree implementation the factory builds
 */
public interface ITreeFactory<S extends ISymbol<?>, T extends ITree<S>>
{
	/**
	 * Makes a new tree.
	 *
	 * @param label root label of the tree
	 * @param probability probability of the tree
	 * @param subTrees list of all sub trees of the tree to build
	 * @return the new tree
	 */
	public T makeTree(S label, double probability, List<T> subTrees);
}
