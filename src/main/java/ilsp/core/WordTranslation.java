/*
 * WordTranslation pairs a source expression with the list of MultiWord translations it can take.
 * Equality and hashing use both the source and the target list, so instances work as keys in
 * hash-based sets. The natural ordering puts sources with more tokens first.
 */
package ilsp.core;

import java.util.ArrayList;
import java.util.List;

public class WordTranslation implements Comparable<WordTranslation>{
	private final MultiWord sourceWord;
	/**
	 * The constructor copies the given targets into a fresh list, but getTargetWords returns this
	 * live list.
	 */
	private final List<MultiWord> targetMWEs; // list of all MWE translations

	public WordTranslation(MultiWord sourceWord) {
		this.sourceWord = sourceWord;
		this.targetMWEs = new ArrayList<MultiWord>();
	}
	
	public WordTranslation(MultiWord sourceWord, List<MultiWord> targetWords) {		
		this.sourceWord = sourceWord;
		this.targetMWEs = new ArrayList<MultiWord>();
		this.targetMWEs.addAll(targetWords);
	}
	
	public void addTranslation(MultiWord translation){
		this.targetMWEs.add(translation);
	}
	
	@Override
	public boolean equals(Object obj) {
		
	    if (this == obj) {
	        return true;
	    }
	    if (obj == null) {
	        return false;
	    }
	    if (getClass() != obj.getClass()) {
	        return false;
	    }
	    
	    final WordTranslation other = (WordTranslation) obj;
	    // Two translations are equal only when MultiWord.equals holds for the sources and the
	    // target lists match element by element in order.
	    if(this.sourceWord.equals(other.sourceWord) && this.targetMWEs.equals(other.targetMWEs))
	    	return true;
	    else
	    	return false;
	}
	
	public MultiWord getSourceWord(){
		return this.sourceWord;
	}
	
	public List<MultiWord> getTargetWords(){
		return this.targetMWEs;
	}

	@Override
	public int hashCode() {
		// The hash depends on the mutable target list, so addTranslation on an instance already in
		// a HashSet changes its hash.
		final int prime = 709;
		int result = 191;
		result = prime * result + sourceWord.hashCode();
		result = prime * result + targetMWEs.hashCode();
		
		return result;
	}

	@Override
	public String toString() {
		return this.sourceWord + "->" + this.targetMWEs.toString();
	}

	@Override
	public int compareTo(WordTranslation o) {
		// This is a descending sort by source size. For example, a three-token source sorts before
		// a one-token source, and equal sizes give 0.
		if(this.sourceWord.size() > o.sourceWord.size()) // a translation having MWE as source takes precedence
			return -1;
		else if(this.sourceWord.size() < o.sourceWord.size())
			return 1;
		else
			return 0;
	}	
}
