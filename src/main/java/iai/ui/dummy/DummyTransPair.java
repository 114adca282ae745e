/*
 * Keeps a user's translation pair in memory: a source sentence and a target sentence, each with
 * its own word list, plus a flag marking the pair as fixed. The constructor copies the word arrays
 * into new lists, and the getters return those same lists, so changes made through them stay in
 * the pair.
 */
package iai.ui.dummy;

import iai.ui.profile.IUserTransPair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DummyTransPair implements IUserTransPair{
	private final String slSent;
	private final List<String> sourceWords;
	private final String tlSent;
	private final List<String> targetWords;
	private final boolean isFixed;
	
	public DummyTransPair(String slSent, String[] slWords, String tlSent, String[] tlWords, boolean isFixed){
		this.sourceWords=new ArrayList<String>();
		this.targetWords=new ArrayList<String>();
		
		this.slSent=slSent;
		this.tlSent=tlSent;
		
		// Arrays.asList throws NullPointerException on a null array, so both word arrays must be
		// given.
		sourceWords.addAll(Arrays.asList(slWords));
		targetWords.addAll(Arrays.asList(tlWords));
		
		this.isFixed=isFixed;
	}
	
	@Override
	public String getSourceLangSentence() {
		return slSent;
	}

	@Override
	public List<String> getSourceWords() {
		return sourceWords;
	}

	@Override
	public String getTargetLangSentence() {
		return tlSent;
	}

	@Override
	public List<String> getTargetWords() {
		return targetWords;
	}

	@Override
	public boolean isFixed() {
		return isFixed;
	}
	
	@Override
	public String toString(){
		// Example: "a b" with words [a, b], "x" with [x] and fixed true prints "a b [a, b]<=>x [x]
		// fixed=true".
		return new StringBuilder()
		.append(slSent)
		.append(" ")
		.append(sourceWords)
		.append("<=>")
		.append(tlSent)
		.append(" ")
		.append(targetWords)
		.append(" fixed=")
		.append(isFixed)
		.toString();
	}
}
