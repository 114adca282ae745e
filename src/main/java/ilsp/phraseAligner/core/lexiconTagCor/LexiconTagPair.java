/*
 * Holds the source-language and target-language tag lists of one lexicon entry, each with a flag
 * marking that side as a multi-tag side. separateLexiconTags replaces both lists in place by
 * splitting their tags on the given separator patterns, so it changes the pair itself and should
 * run before the tags are read as single tags. equals compares the two flags, the list sizes and
 * then the tags position by position, ignoring case.
 */
package ilsp.phraseAligner.core.lexiconTagCor;

import java.util.List;
import java.util.Vector;

public class LexiconTagPair {

	protected boolean isSlMultiTag = false;
	protected Vector<String> slTags;
	
	protected boolean isTlMultiTag = false;
	protected Vector<String> tlTags;

	/**
	 * The given lists are copied into new Vectors, so later changes to the caller's lists do not
	 * reach this pair.
	 */
	public LexiconTagPair(List<String> sourceTags, boolean slMultiWord, List<String> targetTags, boolean tlMultiWord) {
		
		this.slTags = new Vector<String>();
		this.slTags.addAll(sourceTags);
		this.isSlMultiTag = slMultiWord;
	
		this.tlTags = new Vector<String>();
		this.tlTags.addAll(targetTags);
		this.isTlMultiTag = tlMultiWord;
	}
	
	public LexiconTagPair(String slTag, boolean isSlMultiTag, 
						  String tlTag, boolean isTlMultiTag) {
		super();
		this.isSlMultiTag = isSlMultiTag;
		this.slTags = new Vector<String>();
		this.slTags.add(slTag);
		
		this.isTlMultiTag = isTlMultiTag;
		this.tlTags = new Vector<String>();
		this.tlTags.add(tlTag);
	}
	
	public Vector<String> getSlTags(){
		return this.slTags;
	}

	public Vector<String> getTlTags(){
		return this.tlTags;
	}

	/**
	 * Each separator is a regular expression handed to String.split, and every tag is split once
	 * per separator with all resulting pieces appended, so the results for the separators are
	 * concatenated rather than applied one after another; for example "A+B" with the single
	 * separator "[+]" becomes "A","B". An empty separator vector leaves both lists empty.
	 */
	public void separateLexiconTags(Vector<String> lexiconTagSeparators) {
		
		Vector<String> tempSlTags = new Vector<String>();
		Vector<String> tempTlTags = new Vector<String>();

		for(String tag : this.slTags)
			for(String lexiconTagSeparator : lexiconTagSeparators)
				tempSlTags.addAll(separateLexiconTags(lexiconTagSeparator, tag));

		this.slTags = tempSlTags;
		
		for(String tag : this.tlTags) 
			for(String lexiconTagSeparator : lexiconTagSeparators)
				tempTlTags.addAll(separateLexiconTags(lexiconTagSeparator, tag));

		this.tlTags = tempTlTags;
	}

	@Override
	public boolean equals(Object obj) {
		
        if (this == obj) return true;
        
        if (obj == null) return false;
        
        if (getClass() != obj.getClass()) return false;
        
        LexiconTagPair other = (LexiconTagPair) obj;

        if(this.isSlMultiTag != other.isSlMultiTag) return false;
        
        if(this.isTlMultiTag != other.isTlMultiTag) return false;
        
        if(slTags.size() != other.slTags.size()) return false;
        
        if(tlTags.size() != other.tlTags.size()) return false;

        // Tags are matched by position, so the same tags in a different order make two pairs
        // unequal.
        for(int i=0;i<slTags.size();i++)
        	if(!slTags.get(i).equalsIgnoreCase(other.slTags.get(i))) return false;
        
        for(int i=0;i<tlTags.size();i++)
        	if(!tlTags.get(i).equalsIgnoreCase(other.tlTags.get(i))) return false;
        
		return true;
	}

	@Override
	public int hashCode() {
		assert false : "\nERROR@LexiconTagPair: hashCode not designed";
		return 1;
	}
	
	/**
	 * String.split drops trailing empty pieces; a tag that does not contain the separator comes
	 * back as a one-element vector holding the whole tag.
	 */
	private Vector<String> separateLexiconTags(String lexiconTagSeparator, String tag) {
		
		Vector<String> retTagVector = new Vector<String>();
			String singleTag[] = tag.split(lexiconTagSeparator);
				for(String slTg : singleTag) {
					retTagVector.add(slTg);
			} 
		return retTagVector;
	}
}
