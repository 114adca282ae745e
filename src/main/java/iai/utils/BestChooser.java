package iai.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 
 * Holds only the object(s) closest to 0 according to a comparator
 *
 * @param <E>
 */
public class BestChooser<E>
{
	private final Comparator<E> comp;
	private final List<E> best = new ArrayList<E>();
	
	/**
	 * @param comp A comparator which judges how close to 0 an item is 
	 */
	public BestChooser(Comparator<E> comp)
	{
		this.comp = comp;
	}
	
	public void add(E item)
	{
		// first item added
		if (best.isEmpty())
		{
			best.add(item);
			return;
		}		
		// Every kept item compares equal to the others, so the first one stands for the whole
		// group. A negative result discards the new item, and a positive one replaces all kept
		// items.
		int cmp = comp.compare(item, best.iterator().next());
		
		// item is worse than others
		if (cmp < 0)
			return;
		// item is better than others
		if (cmp > 0)
			clear();
		
		// item is at least as good as the others
		best.add(item);
	}
	
	public void addAll(Collection<E> items)
	{
		for (E next : items)
			add(next);
	}
	
	public void clear()
	{
		best.clear();
	}

	/** @return A unmodifiable list that contains the best items*/
	public List<E> getBest() 
	{
		return Collections.unmodifiableList(best);
	}
	
	/**
	 * Returns false both when nothing was added and when several items tie.
	 */
	public boolean gotUniqueBest()
	{
		if (best.size() == 1)
			return true;
		return false;
	}
	
	public boolean isEmpty()
	{
		return best.isEmpty();
	}
}
