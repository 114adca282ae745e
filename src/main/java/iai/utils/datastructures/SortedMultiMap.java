/*
 * Keeps keys, and the values under each key, in sorted order by backing them with tree collections
 * built from optional comparators. A null comparator falls back to natural ordering. The copy
 * constructor takes over the comparators of a sorted source, and reverse builds a sorted map with
 * the two comparators swapped, because values become keys.
 */
package iai.utils.datastructures;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class SortedMultiMap<K, V> extends MultiMap<K, V> {	
	private Comparator<? super K> keyComp;
	private Comparator<? super V> valComp;

	public SortedMultiMap(){
		this(null, null);
	}

	public SortedMultiMap(Comparator<? super K> keyComparator, Comparator<? super V> valueComparator){
		keyComp= keyComparator;
		valComp= valueComparator;
	}
	
	public SortedMultiMap(MultiMap<K, V> input){
		// if the original map was a sorted map, this sorted map
		// should also be sorted in the same way
		if (input instanceof SortedMultiMap){
			SortedMultiMap<K, V> smm= (SortedMultiMap<K, V>)input;
			keyComp= smm.keyComp;
			valComp= smm.valComp;
		}
		for (K key: input.keySet()) putAll(key, input.getVals(key));
	}
	
	@Override
	public MultiMap<V, K> reverse(){
		MultiMap<V, K> ret= new SortedMultiMap<V, K>(valComp, keyComp);
		reverse(this, ret);
		return ret;
	}

	@Override
	protected Collection<K> makeKeyCollection(){
		// Without a comparator, TreeSet requires keys to be mutually Comparable, or inserting them
		// throws ClassCastException.
		return (keyComp==null) ? new TreeSet<K>() : new TreeSet<K>(keyComp);
	}

	@Override
	protected Map<K, Collection<V>> makeMap(){
		return (keyComp==null) ? new TreeMap<K, Collection<V>>() : new TreeMap<K, Collection<V>>(keyComp);
	}

	@Override
	protected Collection<V> makeValCollection(){
		return (valComp==null) ? new TreeSet<V>() : new TreeSet<V>(valComp);
	}
}
