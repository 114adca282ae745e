package iai.utils.datastructures;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * LinkedStack is an implementation of the Stack interface backed by a singly linked list of
 * nodes, each of which contains a reference to a data item and a reference to the next node in the
 * list. An instance of LinkedStack holds the first item and the reference to the rest of the list.
 */

public class LinkedStack<E> implements Cloneable, Stack<E> {
  /**
   * An empty stack is represented by first == null, which is why push rejects null items.
   */
  private E first;

  private LinkedStack<E> rest;

  /**
   * Default constructor. Create an empty LinkedStack.
   */

  public LinkedStack() {
  }

  /**
   * Constructor for testing and converting from other data structures. Create a LinkedStack with
   * one item.
   *
   * @param datum the first item in the stack. Must not be null.
   */

  public LinkedStack(E datum) {
    push(datum);
  }

  /**
   * Private constructor to create a node of the linked list.
   */

  private LinkedStack(E datum, LinkedStack<E> tail) {
    first = datum;
    rest = tail;
  }

  /**
   * Clone returns a copy of current object. It does not clone the data stored in the stack, only
   * the stack structure.
   *
   * @return a clone of the current object.
   */

  @Override
  public LinkedStack<E> clone() {
    // Shallow copy that shares the tail nodes. push and pop only change the fields of the head
    // object, so those shared nodes never change, and the clone and the original evolve
    // independently.
    try {
      @SuppressWarnings("unchecked")
      LinkedStack<E> ls = (LinkedStack<E>) super.clone();
      return ls;
    } catch (CloneNotSupportedException e) {
      // This can't happen but it's required for the type system.
      throw new InternalError();
    }
  }

  /**
   * Check if this stack is empty.
   *
   * @return true iff there are no elements in the stack.
   */

  @Override
  public boolean isEmpty() {
    if (first == null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Return the first item from the stack or throw an <code>NoSuchElementException</code> if the
   * stack is empty. The item is not removed from the stack.
   *
   * @return the first item from the stack.
   */

  @Override
  public E peek() {
    if (isEmpty()) {
      throw new NoSuchElementException();
    } else {
      return first;
    }
  }

  /**
   * Return the first item from the stack or throw an <code>NoSuchElementException</code> if the
   * stack is empty. The item is removed from the stack.
   *
   * @return the first item from the stack.
   */

  @Override
  public E pop() {
    if (isEmpty()) {
      throw new NoSuchElementException();
    } else {
      E output = first;
      // Popping the last item copies the bottom node, whose first is null, so the stack then reads
      // as empty.
      first = rest.first;
      rest = rest.rest;
      return output;
    }
  }

  /**
   * Push an item onto the stack. This places the item on top of all the other elements in the
   * current stack.
   *
   * @param item the item to be added to the stack. Must not be null.
   */
  @Override
  public void push(E item) {
    if (item == null) {
      throw new IllegalArgumentException("Attempt to push null onto stack");
    }
    // The current head moves into a new node. On an empty stack this creates a bottom node holding
    // null that marks the end.
    rest = new LinkedStack<E>(first, rest);
    first = item;
  }

  public List<E> toList() {
    List<E> returnList = new ArrayList<E>();
    // Pops a clone so this stack stays unchanged. Inserting at 0 puts the bottom first: pushing a,
    // b, c gives [a, b, c].
    Stack<E> stack = clone();
    while (!stack.isEmpty()) {
      returnList.add(0, stack.pop());
    }
    return returnList;
  }

  @Override
  public String toString() {
    return toList().toString();
  }
}
