package iai.utils.datastructures;

import java.util.ArrayList;

/**
 * A stack kept as a list: index 0 is the bottom, the last element the top.
 */
public class ListStack<E> extends ArrayList<E> implements Stack<E> {

	private static final long serialVersionUID = 1L;

	@Override
	public E pop() {
		return remove(size() - 1);
	}

	@Override
	public void push(E arg) {
		add(arg);
	}

	/**
	 * @return the top element, or null if the stack is empty
	 */
	@Override
	public E peek() {
		return isEmpty() ? null : get(size() - 1);
	}

}
