package iai.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CollectionUtils {

	public static <E> List<E> asList(E item)
	{
		List<E> output = new ArrayList<E>();
		output.add(item);
		return output;
	}


	/**
	 * Each char becomes its own one-character String.
	 */
	public static Set<String> asSet(char... chars)
	{
		Set<String> output = new HashSet<String>();
		for (char next : chars)
			output.add(Character.toString(next));
		return output;
	}

	public static <E> Set<E> asSet(E item)
	{
		Set<E> output = new HashSet<E>();
		output.add(item);
		return output;
	}

	
	/**
	 * From the input {@link List}, this method extracts new items to the
	 * returned {@link List} with the intention of having them appear generally
	 * evenly distributed from the input but yet making sure that the new
	 * list has the exact desired <code>newSize</code>.
	 * 
	 * @param input
	 *            The {@link List} as the input for the reduction process
	 * @param newSize
	 *            The precise expected size of the reduced list that is
	 *            returned, must not be larger than the <code>input</code>'s
	 *            size
	 * @param <T> Any list, this method is very generic
	 * @return A reduced {@link List} as previously described.
	 */
	public static<T> List<T> reduceList(List<T> input, int newSize)
	{
		List<T> output = new ArrayList<T>();
		
		if (newSize == 0)
			return output;

		Set<Integer> indexesVisited = new HashSet<Integer>();
		int inputListSize = input.size();

		// Each pass halves the step and adds indices not yet visited. The last pass has step 1, so
		// every index is reachable when newSize is at most the input size.
		for (int denominator = 1; denominator <= inputListSize; denominator *= 2)
		{
			int step = inputListSize / denominator;
			for (int inputListIndex = step - 1; inputListIndex < inputListSize; inputListIndex += step)
			{
				if (indexesVisited.contains(inputListIndex) == false)
				{
					// With 5 items and newSize 3, step 5 picks index 4, then step 2 picks 1 and 3,
					// giving [e4, e1, e3]. The output is not in input order.
					output.add(input.get(inputListIndex));
					indexesVisited.add(inputListIndex);
					if (output.size() == newSize)
						return output;
				}
			}
		}
		// Reached when newSize exceeds the input size or is negative. An empty input with newSize
		// 0 returns earlier.
		throw new IllegalArgumentException("List too small");
	}
	
	public static List<Integer> toList(int... ints)
	{
		List<Integer> output = new ArrayList<Integer>();
		for (int next : ints)
			output.add(next);
		return output;
		
	}

}
