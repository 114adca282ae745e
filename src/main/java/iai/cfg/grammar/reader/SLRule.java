package iai.cfg.grammar.reader;

import ilsp.core.Word;

import java.util.ArrayList;

/**
 * Specialized ArrayList, which is aware of the format of an SL rule and provides 
 * a misc of methods to perform operations on this structure.
 *
 */
public class SLRule extends ArrayList<SLConstituent> {

	private static final long serialVersionUID = -2348213094898425077L;

	SLRule() {}
	
	/**
	 * Creates a deep copy of the current object.
	 */
	@Override
	public SLRule clone() {
		// super.clone shares the element objects, so the copy is cleared and refilled with new
		// constituents. Those copies start with empty coLinks and constLinks.
		SLRule output = (SLRule) super.clone();
		SLRule tmp = new SLRule();
		for (SLConstituent constituent: this) {
			tmp.add(new SLConstituent(constituent));
		}
		output.clear();
		for (SLConstituent next: tmp) {
			output.add(next);
		}
		
		return output;
		
	}
	
	@Override
	public String toString() {
		// Example output: `NP<1:2> -> N<2:1> `, with a trailing space after each right-hand
		// symbol.
		if (this.isEmpty()) {
			return "";
		}
		
		StringBuilder output = new StringBuilder();
		output.append(this.get(0));
		output.append(" -> ");
		for (int i = 1; i < this.size(); i++) {
			output.append(this.get(i) + " ");
		}
		return output.toString();
	}
	
	/**
	 * Returns the lemma on position 1 of this rule.
	 * 
	 * @return the lemma on position 1 of this rule
	 */
	String getLemma() {
		// Position 1 holds the lemma. A rule shorter than 2 throws IndexOutOfBoundsException here.
		return this.get(1).getTagName();
	}
	
	/**
	 * Returns the Tag of the left hand side
	 * @return the tag name of the symbol on position 0
	 */
	String getLHSTag() {
		if (this.isEmpty()) {
			throw new IllegalStateException();
		}
		return this.get(0).getTagName();
	}
	
	
	int getNumber() {
		if (this.isEmpty()) {
			throw new IllegalStateException();
		}
		return this.get(0).getRuleNumber();
	}
	
	/**
	 * checks, if the rule is an empty rule (has an empty tag on position 1) 
	 * 
	 * @return true, if the symbol on position 1 is empty
	 */
	boolean isEmptyRule() {
		if (this.size() < 2) {
			throw new IllegalStateException();
		}
		return this.get(1).isEmpty();
	}
	
	/**
	 * Returns true, if the postag and the lemma, if present, match to that of 
	 * the left hand side.
	 * 
	 * @param word the word to decide whether it matches or not
	 * @return true, if the postag and the lemma match
	 * @throws IllegalStateException if this rule is empty
	 */
	boolean match(Word word) {
		// An empty lemma matches any word lemma. Only the tag must be equal.
		if (word.getTag().equals(this.getLHSTag())) {
			if ((this.getLemma().isEmpty()) || (word.getLemma().equals(this.getLemma()))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Sets the lemma of the first symbol on the right hand side
	 * 
	 * @param lemma the new lemma as string
	 */
	void setLemma(String lemma) {
		if (this.size() < 2) {
			throw new IllegalStateException();
		}
		this.get(1).setTagName(lemma);
	}
	
}
