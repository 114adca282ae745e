/*
 * Declares a last-in-first-out collection with push, pop, peek and an emptiness test.
 */
package iai.utils.datastructures;

public interface Stack<E> {
	public E pop();
	public void push(E arg);
	public boolean isEmpty();
	public E peek();
}
