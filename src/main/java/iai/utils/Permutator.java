package iai.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterates every combination taking one element from each list, with the last list varying
 * fastest. [a,b] and [1,2,3] give a1, a2, a3, b1, b2, b3.
 */
public class Permutator<E> implements Iterable<List<E>>{

	private class PermIterator implements Iterator<List<E>> {

		private final int[] current;
		List<E> next;
		private boolean done;

		PermIterator() {
			current = new int[input.size()];
			// The last position starts at -1, so the first increase yields all zeros, the first
			// combination. At least one list is required.
			current[input.size() - 1] = -1;
			for (List<E> list : input)
				if (list.isEmpty())
					done = true;
		}

		@Override
		public boolean hasNext() {
			// Computes and caches the next combination, so repeated calls do not advance.
			calcNext();
			if (next != null) 
				return true;
			return false;
		}


		@Override
		public List<E> next() {
			calcNext();
			if (next == null)
				throw new NoSuchElementException();
			try
			{
				return next;
			}
			finally
			{
				// The cache is cleared after returning, so the following call builds a fresh list.
				next = null;
			}
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

		private void calcNext() {
			if (next != null || done)
				return;
			if (increaseCurrent() == false) {
				done = true;
				return;
			}
			next = new ArrayList<E>(current.length);
			for (int i = 0; i < current.length; i++)
				next.add(input.get(i).get(current[i]));
		}

		private boolean increaseCurrent() {
			return increaseCurrentRec(current.length - 1);
		}

		private boolean increaseCurrentRec(int indexOfList) {
			// couldn't increase - it has reached its limit
			if (indexOfList == -1)
				return false;

			// if the current list was increased but is still in range, succeed
			if (++current[indexOfList] < input.get(indexOfList).size())
				return true;

			// though, if the current exceeded the list reach we start
			// from the beginning and advance the list before
			current[indexOfList] = 0;
			// The exhausted position is back at 0, and the carry moves to the previous list, like
			// an odometer.
			indexOfList--;
			return increaseCurrentRec(indexOfList);
		}
	}

	private List<List<E>> input;

	/**
	 * Given that the order of the input matters very much in the output of
	 * this class, it makes sense to use only ordered structures.
	 * 
	 * @param input
	 */
	public Permutator(List<E> ... input) {
		this(Arrays.asList(input));
	}

	public Permutator(List<List<E>> input) {
		// Only the outer list is copied. The inner lists are read during iteration, so changes to
		// them show up.
		this.input = new ArrayList<List<E>>(input);
		
	}

	@Override
	public Iterator<List<E>> iterator() {
		return new PermIterator();
	}
	

	public List<List<E>> toList()
	{
		List<List<E>> output = new ArrayList<List<E>>();
		for (List<E> next : this)
		{
			output.add(next);
		}
		return output;
	}
}
