package iai.cfg.grammar;

import iai.utils.ComparisonChain;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A coreference set: the constituent indices that share the value of a particular attribute
 * key, split into positive and negative coreferences.
 */
public class CorefSet implements Comparable<CorefSet>
{
	/**
	 * Hash sets, so adding the same index twice has no effect.
	 */
	private final Set<Integer> pos = new HashSet<Integer>(), neg = new HashSet<Integer>();
	private final String key;
	/**
	 * Stays 0 until setId is called. It is left out of equals, hashCode and compareTo.
	 */
	private int id; // assigned by CorefManager

	/**
	 * Creates an empty coref set for the given key
	 *
	 * @param key the attribute key
	 */
	public CorefSet(final String key)
	{
		this.key = key;
	}

	/**
	 * Adds a negative coreference to the structure at the given index.
	 *
	 * @param to the index of the coreferenced structure
	 */
	public void addNegative(final int to)
	{
		this.neg.add(to);
	}

	/**
	 * Adds a positive coreference to the structure at the given index.
	 *
	 * @param to the index of the coreferenced structure
	 */
	public void addPositive(final int to)
	{
		this.pos.add(to);
	}

	@Override
	public int compareTo(final CorefSet o)
	{
		// Order is by key, then positives, then negatives; sets differing only by id compare as
		// equal.
		return new ComparisonChain().compareTo(this.key, o.key)
				.compareTo(this.pos, o.pos).compareTo(this.neg, o.neg).getResult();
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (this.getClass() != obj.getClass())
			return false;
		final CorefSet other = (CorefSet) obj;
		if (this.key.equals(other.key) && this.neg.equals(other.neg)
			&& this.pos.equals(other.pos))
			return true;
		return false;
	}

	/**
	 * Retrieves the key (attribute path) of this coref set.
	 *
	 * @return the coreferenced key
	 */
	public String getKey()
	{
		return this.key;
	}

	@Override
	public int hashCode()
	{
		final int prime = 83;
		int result = 1429;
		// Covers the same fields as equals, so equal sets hash alike.
		result = prime * result + this.neg.hashCode();
		result = prime * result
			+ this.key.hashCode();
		result = prime * result
			+ this.pos.hashCode();
		return result;
	}

	/**
	 * Sets an id to the coref set
	 *
	 * @param id the id
	 */
	public void setId(int id)
	{
		this.id = id;
	}

	@Override
	public String toString()
	{
		return new StringBuilder("{key=").append(this.key)
									.append(this.pos.isEmpty() ? "" : new StringBuilder(",pos=").append(this.pos.toString()).toString())
									.append(this.neg.isEmpty() ? "" : new StringBuilder(",neg=").append(this.neg.toString()).toString())
									.append("}")
									.toString();
	}


	/**
	 * Retrieves the numeric identifier of this coreference set
	 *
	 * @return the id of this coref set
	 */
	int getId()
	{
		return this.id;
	}

	/**
	 * The set of indices pointing to negative coreferences
	 *
	 * @return the set
	 */
	Set<Integer> getNegatives()
	{
		// Read-only views that still reflect later addNegative calls.
		return Collections.unmodifiableSet(this.neg);
	}

	/**
	 * The set of indices pointing to positive coreferences
	 *
	 * @return the set
	 */
	Set<Integer> getPositives()
	{
		// Read-only views that still reflect later addPositive calls.
		return Collections.unmodifiableSet(this.pos);
	}

	/**
	 * Whether or not this coref set has any actual elements
	 *
	 * @return <code>true</code> if this whole coref set is empty, <code>false</code> if not
	 */
	boolean isEmpty()
	{
		// Empty only when both sides are empty; CorefManager skips such sets.
		if (this.pos.isEmpty() && this.neg.isEmpty())
			return true;

		return false;
	}


}
