package iai.tree;

import iai.utils.datastructures.ListStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * tree class with a label and an unmodifiable list of children
 */
public class Tree<G> implements Iterable<Tree<G> > {

	/**
	 * creates a new tree 
	 * @param symbol  label of the tree
	 * @param children children of the tree
	 */
 @SuppressWarnings("unchecked")
	public Tree(G symbol, Tree<G>... children) {
		// The children are copied into a new list, so later changes to the passed array do not
		// affect the tree. A null child throws NullPointerException before the tree is built.
		label = symbol;
		List<Tree<G> > childrenTmp = new ArrayList<Tree<G> >();
		for(Tree<G> child : children){
			if(child == null){
				throw new NullPointerException();
			}
			childrenTmp.add(child);
		}
		this.children = Collections.unmodifiableList(childrenTmp);
	}
	
	/**
	 * Method to implement the visitor design for 
	 * the class tree
	 * @param visitor the visitor called before and after the children of each node
	 */
	public void accept(TreeVisitor<Tree<G>> visitor){
		// Visit order is doBeforeChildren on this node, then each child's whole subtree from left
		// to right, then doAfterChildren. Recursion depth equals tree depth.
		visitor.doBeforeChildren(this);
		for(Tree<G> nextChild:this){
			nextChild.accept(visitor);
		}
		visitor.doAfterChildren(this);
	}
	
	/**
	 * getter for amount of children
	 * @return number of children
	 */
	public int childCount(){
		return children.size();
	}
	
	 /* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj){
			return true;
		}
		if (obj == null){
			return false;
		}
		if (getClass() != obj.getClass()){
			return false;
		}
		Tree<?> other = (Tree<?>) obj;
		// Equality is structural: same runtime class, equal labels, and equal child lists in the
		// same order. Because of the getClass check, a subclass instance never equals a plain
		// Tree.
		if (this.label.equals(other.label) && this.children.equals(other.children)){
			return true;
		}
		return false;
	}
	
	/**
	 * getter for a child from a position
	 * @param i position
	 * @return the child at the given position
	 */
	public Tree<G> getChild(int i) {
		return children.get(i);
	}
	
	/**
	 * getter for label
	 * @return the label
	 */
	public G getLabel(){
		return label;
	}
	
	/**
	 * Method to get a list of preterminals from a tree
	 * @return list of preterminals
	 */
	public List<Tree<G> > getPreterminals() {
		// Each call walks the whole tree again. Entry i is the parent of terminal i, so a parent
		// appears once for every terminal child it has.
		TerminalCollector<G> coll = new TerminalCollector<G>();
		accept(coll);
		return coll.preterminals;
	}
	
	/**
	 * gets all terminals 
	 * @return terminals List<Tree<G>>
	 */
	public List<Tree<G> > getYield() {
		TerminalCollector<G> coll = new TerminalCollector<G>();
		accept(coll);
		return coll.terminals;
	}
	
	/**
	 * tree hash
	 * @return hash
	 */
	@Override
	public int hashCode() {
		final int prime = 1051;
		int result = 919;
		// For a leaf, the empty child list hashes to 1, so 1051*919+1 = 965870, and 965870*1051 =
		// 1015129370. The label's hash is then added, wrapping on int overflow.
		result = prime * result + children.hashCode();
		result = prime * result + label.hashCode();
		return result;
	}
	
		
	/**
	 * checks if tree is terminal
	 * @return true / false
	 */
	public boolean isTerminal(){
		if(this.childCount()==0)
			return true;
		return false;
	}
	
	/**
	 * Iterator for tree
	 * @return Tree 
	 */
	@Override
	public Iterator<Tree<G>> iterator() {
		// Removing through this iterator throws, so the child list cannot change after
		// construction.
		return Collections.unmodifiableList(children).iterator();
	}
	
	/**
	 * to string for trees
	 * @return String
	 */
	@Override
	public String toString(){
		PrintVisitor<Tree<G>> p = new PrintVisitor<Tree<G>>();
		accept(p);
		return p.toString();
	}
	
	/**
	 * Overridable hook that sets how a node's label appears in toString.
	 */
	protected String labelToString(){
		return getLabel().toString();
	}
	
	/**
	 * private Visitor for print
	 *
	 * @param <G>
	 */
	private static class PrintVisitor<G extends Tree<?>> implements TreeVisitor<G> {

		private String indent = "";
		private final StringBuilder b = new StringBuilder(); 
		
		/* (non-Javadoc)
		 * @see iai.tree.TreeVisitor#doAfterChildren(iai.tree.Tree)
		 */
		@Override
		public void doAfterChildren(G tree) {
			// Drops the two spaces added in doBeforeChildren. Each before/after pair balances, so
			// indent is empty again after the root.
			indent = indent.substring(0, indent.length()-2);
		}

		/* (non-Javadoc)
		 * @see iai.tree.TreeVisitor#doBeforeChildren(iai.tree.Tree)
		 */
		@Override
		public void doBeforeChildren(G tree) {
			// Each node is printed on its own line, indented two spaces per depth level.
			b.append(indent + tree.labelToString());
			b.append(System.getProperty("line.separator"));
			indent = indent + "  ";
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString(){
			return b.toString();
		}
		
	}
	
	/**
	 * Private Visitor for terminals
	 *
	 * @param <G>
	 */
	private static class TerminalCollector<G> implements TreeVisitor<Tree<G>> {

		private final List<Tree<G> > terminals = new ArrayList<Tree<G> >();
		private final List<Tree<G> > preterminals = new ArrayList<Tree<G> >();
		private final ListStack<Tree<G> > parentStack = new ListStack<Tree<G> >();
		
		/* (non-Javadoc)
		 * @see iai.tree.TreeVisitor#doAfterChildren(iai.tree.Tree)
		 */
		@Override
		public void doAfterChildren(Tree<G> tree) {
			parentStack.pop();
		}

		/* (non-Javadoc)
		 * @see iai.tree.TreeVisitor#doBeforeChildren(iai.tree.Tree)
		 */
		@Override
		public void doBeforeChildren(Tree<G> tree) {
			if(tree.isTerminal()) { 
				terminals.add(tree);
				// The stack holds the ancestors of the current node. When the root itself is
				// terminal the stack is empty, so that case depends on ListStack.peek.
				preterminals.add(parentStack.peek());
			}
			// The push comes after the terminal check so that peek above sees the parent, not the
			// node itself.
			parentStack.push(tree);
		}
		
	}
	
	
	private final G label;
	private final List<Tree<G> > children;

	
}
