package iai.tree;

/**
 * Interface to create visitor for Tree
 *
 * @param <G>
 */
public interface TreeVisitor<G extends Tree<?>> {

	/**
	 * Called once per node, after all its subtrees have been visited.
	 */
	public void doAfterChildren(G tree); 
	/**
	 * Called once per node, before any child is visited.
	 */
	public void doBeforeChildren(G tree);
	
}
