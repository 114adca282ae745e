/*
 * Groups a set of source constituent indices with the set of target indices they align to.
 * RuleLink fills the two sorted sets directly through package access, while outside callers get
 * read-only views. Ordering compares the source sets before the target sets. equals and hashCode
 * use both sets, so a link's hash changes whenever its sets change.
 */
package iai.cfg.grammar.values;

import iai.utils.ComparisonChain;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class ConstituentLink implements Comparable<ConstituentLink> {
	/**
	 * TreeSet keeps indices ascending, which fixes their order in toString and in comparison.
	 */
	final SortedSet<Integer>	slConstituents = new TreeSet<Integer>();
	final SortedSet<Integer>	tlConstituents = new TreeSet<Integer>();

	ConstituentLink() {
	}
	
	@Override
	public int compareTo(ConstituentLink o) {
		return new ComparisonChain()
			.compareTo(slConstituents, o.slConstituents)
			.compareTo(tlConstituents, o.tlConstituents)
			.getResult();
	}
	
	@Override
	public boolean equals(Object obj) {
		if(this == obj) return true;
		if(obj == null) return false;
		if(getClass() != obj.getClass()) return false;
		ConstituentLink other = (ConstituentLink)obj;
		if(	!slConstituents.equals(other.slConstituents) 
		||	!tlConstituents.equals(other.tlConstituents))	return false;
		return true;
	}
	
	@Override
	public int hashCode() {
		final int prime = 503;
		int result = 47;
		result = prime * result + slConstituents.hashCode();
		result = prime * result + tlConstituents.hashCode();
		return result;
	}
	
	public Set<Integer> slConstituents() {
		return Collections.unmodifiableSet(slConstituents);
	}
	
	public Set<Integer> tlConstituents() {
		return Collections.unmodifiableSet(tlConstituents);
	}
	
	@Override
	public String toString() {
		// Indices are joined by '%', so source {0,1} and target {2} print as "0%1->2".
		return constToString(slConstituents) + "->" + constToString(tlConstituents);
	}
	
	private StringBuilder constToString(Collection<Integer> ints) {
		StringBuilder b = new StringBuilder();
		for(Iterator<Integer> it = ints.iterator(); it.hasNext();) {
			b.append(it.next());
			if(it.hasNext()) b.append('%');
		}
		return b;
	}
}
