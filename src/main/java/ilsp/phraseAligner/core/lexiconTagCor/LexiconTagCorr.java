package ilsp.phraseAligner.core.lexiconTagCor;

import ilsp.core.Element;
import ilsp.core.MultiWord;
import ilsp.core.Word;
import ilsp.phraseAligner.components.Printer;
import ilsp.phraseAligner.core.pair.Pair;
import ilsp.phraseAligner.global.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

/**
 * Implements the tags correspondence of lexicon file.
 * The SL part is always just one, but there may be more TL parts for it.
 * 
 * Represents lines of the tag correspondence file.
 * The structure of tags correspondence like (format is : "a-b|c|d|e f"):
 *  1. "a" denotes the type of the SL tag (M or S);
 *  2. "b" denotes the type of the TL tag (M or S);
 *  3. "c" denotes the SL tag or tags;
 *  4. "d" denotes the TL tag or tags;
 *  5. "e" denotes how many times this (c,d) pair exists in lexicon;
 *  6. "f" denotes how many entries in lexicon exist with this SL tag.
 *  
 */
public class LexiconTagCorr implements Comparable<LexiconTagCorr> {
	
	/**
	 * Pattern to split the tags.
	 */
	private static final String SPACES = "[\\s+]";
	
	/**
	 * Space.
	 */
	private static final String SPACE = " ";
	
	/**
	 * Single word.
	 */
	private static final String SINGLE_WORD_CHAR = "S";
	
	/**
	 * Multiple word.
	 */
	private static final String MULTIPLE_WORD_CHAR = "M";
	
	/**
	 * Splits the SL type from the TL type.
	 */
	private static final String WORD_SPLITTER = "-";
	
	/**
	 * To split the elements of the structure.
	 */
	private static final String WRITE_TAG_CORRESPONDENCE_SPLITTER = "|";
	
	/**
	 * If SL is multi tag.
	 */
	private boolean isSlMultiTag = false;
	
	/**
	 * SL tags.
	 */
	private Vector<String> slTags = new Vector<String>();
	
	/**
	 * How many times in lexicons exist this SL tag.
	 */
	private int entriesOfSlTag = 0;
	
	/**
	 * The TL tags.
	 */
	private ArrayList<LexiconTagCorrTL> list = new ArrayList<LexiconTagCorrTL>();
	
	/**
	 * Implements the TL tags.
	 */
	private class LexiconTagCorrTL implements Comparable<LexiconTagCorrTL> {

		/**
		 * If TL is multi tag.
		 */
		private boolean isTlMultiTag = false;
		
		/**
		 * TL tags.
		 */
		private Vector<String> tlTags;
		
		/**
		 * How many times exists in lexicons this tag pair.
		 */
		private int entriesOfTagPairSlTl;
		
		/**
		 * Init an object of TLTags.
		 * 
		 * @param isTlMultiTag if TL is multi tag.
		 * @param tlTagsVector the TL tags.
		 * @param entriesOfTagPairSlTl how many times in lexicons exist this tag pair.
		 */
		public LexiconTagCorrTL(boolean isTlMultiTag, Vector<String> tlTagsVector, int entriesOfTagPairSlTl) {
			this.isTlMultiTag = isTlMultiTag;
			this.tlTags = tlTagsVector;
			this.entriesOfTagPairSlTl = entriesOfTagPairSlTl;
		}
		
		/**
		 * Check if the TLs are equal.
		 * 
		 * @param lexTagPair the tag pair that have been examined.
		 * 
		 * @return true if are equal, false otherwise.
		 */
		public boolean equalTlPart(LexiconTagPair lexTagPair) {
			
			// Tags are compared position by position, ignoring case.
			if(this.isTlMultiTag != lexTagPair.isTlMultiTag) return false;
			
			if(this.tlTags.size() != lexTagPair.tlTags.size()) return false;
			
			for(int i=0; i<this.tlTags.size(); i++) {
				if( ! this.tlTags.get(i).equalsIgnoreCase( (lexTagPair.tlTags).get(i) ) ) return false;
			}
			
			return true;
			
		}
		
		/**
		 * Check if the TL tag is equal with the tlTags.
		 * 
		 * @param tlElem the TL tag.
		 * 
		 * @return true if they TL is the same.
		 */
		public boolean equalTlPart(Element tlElem) {
			
			// The element kind must agree with the TL type: a MultiWord only with a multi tag, a
			// Word only with a single tag; any other combination is false.
			if( (tlElem instanceof MultiWord) && isTlMultiTag) {
				MultiWord tlMultiWord = (MultiWord) tlElem;
				
				// A multiword matches only if it has as many words as stored TL tags.
				if(this.tlTags.size() != tlMultiWord.size()) return false;
				
				for (int i = 0; i < tlMultiWord.size(); i++) {
					Word tlElemWord = (Word) tlMultiWord.getElement(i);
					if( ! equalTlPartWord(tlElemWord) ) return false;
				}
				
				return true;
				
				
			} else if ( (tlElem instanceof Word) && !isTlMultiTag) {
				Word tlElemWord = (Word) tlElem;
				
				return this.equalTlPartWord(tlElemWord);
				
			} else {
				
				return false;
					
			}
			
		}
		
		/**
		 * Return a string of the structure.
		 * 
		 * @return the String of the structure.
		 */
		public String toString() {
			String retString;
			
			// Produces one file line, e.g. "S-M|sl|tl1 tl2|3 10", where 3 is this pair's count and
			// 10 the shared SL count.
			if (isSlMultiTag){
				retString = LexiconTagCorr.MULTIPLE_WORD_CHAR;
			} else {
				retString = LexiconTagCorr.SINGLE_WORD_CHAR;
			}
				
			retString += LexiconTagCorr.WORD_SPLITTER;
			
			if (isTlMultiTag) {
				retString += LexiconTagCorr.MULTIPLE_WORD_CHAR;
			}
			else {
				retString += LexiconTagCorr.SINGLE_WORD_CHAR;
			}
				
			retString += LexiconTagCorr.WRITE_TAG_CORRESPONDENCE_SPLITTER;
			
			//write sl tags
			for(int i=0; i<slTags.size(); i++) {
				retString += slTags.get(i);
				
				if( !(i == slTags.size()-1) ) retString += LexiconTagCorr.SPACE;

			}
			
			retString += LexiconTagCorr.WRITE_TAG_CORRESPONDENCE_SPLITTER;
			
			//write TL
			for(int i=0; i<tlTags.size(); i++) {
				retString += tlTags.get(i);
				
				if( !(i == tlTags.size()-1) ) retString += LexiconTagCorr.SPACE;
				
			}
			
			retString += LexiconTagCorr.WRITE_TAG_CORRESPONDENCE_SPLITTER;
			retString += ""+entriesOfTagPairSlTl + LexiconTagCorr.SPACE + entriesOfSlTag;
			
			return retString;
			
		}
		
		/**
		 * Comparator for the structure.
		 * 
		 * @return negative if this comes first, positive if o comes first, 0 otherwise.
		 */
		public int compareTo(LexiconTagCorrTL o) {
			
			//if they have the same tl-type
			if(this.isTlMultiTag == o.isTlMultiTag) {
				// Within the same TL type the higher pair count sorts first, e.g. counts 7 and 3
				// give order 7, 3. Across types single-tag parts come first whatever their counts.
				if (this.entriesOfTagPairSlTl > o.entriesOfTagPairSlTl) {
					return -1;
				} else if (this.entriesOfTagPairSlTl < o.entriesOfTagPairSlTl) {
					return 1;
				}
			}
			
			//sort by tl-type. If tl-type is different, first comes single-tag.
			if(this.isTlMultiTag != o.isTlMultiTag) {
				if( ! this.isTlMultiTag && o.isTlMultiTag ) {
					return -1;
				} else if ( this.isTlMultiTag && ! o.isTlMultiTag ) {
					return 1;
				}
			}
			
			return 0;
			
		}
		
		/**
		 * Check if a word is equal with the tlTags.
		 * 
		 * @param tlElem the word that is checked if it is the same .
		 * 
		 * @return true if is the same.
		 */
		private boolean equalTlPartWord(Word tlElem) {
			String[] tlParts = Pair.getInstance().getTlLangAttributes().splitTag(tlElem.toTagString());
			
			//first try with POS - type - case
			try {
				String tlTagParts;
				tlTagParts = tlParts[0] + tlParts[1] + tlParts[2];
	
				// Only the first stored TL tag is compared, so every word of a multiword is
				// checked against that same tag. The try catches indexing past a short split
				// result and moves on to a shorter key.
				if(Pair.getInstance().getTlLangAttributes().areEqualTags(tlTagParts, this.tlTags.firstElement() )) {
					Printer.detailedDebug("\n"+tlElem.toTagString() + "-");
					Printer.detailedDebug(tlElem.toTagString() + SPACE + this.toString() + SPACE);
					return true;
				}
			} catch(Exception e) {
				//do nothing
			}
			
			//if unsuccessful, try with POS - type
			try {
				String tlTagParts;
				tlTagParts = tlParts[0] + tlParts[1];
	
				if(Pair.getInstance().getTlLangAttributes().areEqualTags(tlTagParts, this.tlTags.firstElement() )) {
					Printer.detailedDebug("\n"+tlElem.toTagString() + "-");
					Printer.detailedDebug(tlElem.toTagString() + SPACE + this.toString() + SPACE);
					return true;
				}
			} catch(Exception e) {
				//do nothing
			}
			
			//if unsuccessful, try with POS
			String tlTagParts;
			// This POS-only step is not guarded, so an empty split result throws out of the
			// method.
			tlTagParts = tlParts[0];
	
			if(Pair.getInstance().getTlLangAttributes().areEqualTags(tlTagParts, this.tlTags.firstElement() )) {
				Printer.detailedDebug("\n"+tlElem.toTagString() + "-");
				Printer.detailedDebug(tlElem.toTagString() + SPACE + this.toString() + SPACE);
				return true;
			}
			
			// With partial tags enabled, the same POS-type-case, POS-type, POS cascade is repeated
			// as a prefix test instead of an equality test.
			if (!Constants.LEXICON_WITH_PARTIAL_TAGS){
				return false;
			}
			
			
			
			//first try with POS - type - case
			try {
				String tlParts1;
				tlParts1 = tlParts[0] + tlParts[1] + tlParts[2];

				if(Pair.getInstance().getTlLangAttributes().isTagStartsWithLexTag(tlParts1, this.tlTags.firstElement() )) {
					Printer.detailedDebug("\n"+tlElem.toTagString() + "-");
					Printer.detailedDebug(tlElem.toTagString() + SPACE + this.toString() + SPACE);
					return true;
				}
			} catch(Exception e) {
				//do nothing
			}
			
			//if unsuccessful, try with POS - type
			try {
				String tlParts2;
				tlParts2 = tlParts[0] + tlParts[1];

				if(Pair.getInstance().getTlLangAttributes().isTagStartsWithLexTag(tlParts2, this.tlTags.firstElement() )) {
					Printer.detailedDebug("\n"+tlElem.toTagString() + "-");
					Printer.detailedDebug(tlElem.toTagString() + SPACE + this.toString() + SPACE);
					return true;
				}
			} catch(Exception e) {
				//do nothing
			}
			
			//if unsuccessful, try with POS
			String tlParts3;
			tlParts3 = tlParts[0];

			if(Pair.getInstance().getTlLangAttributes().isTagStartsWithLexTag(tlParts3, this.tlTags.firstElement() )) {
				Printer.detailedDebug("\n"+tlElem.toTagString() + "-");
				Printer.detailedDebug(tlElem.toTagString() + SPACE + this.toString() + SPACE);
				return true;
			}

			
			return false;
		}
		
	}
	
	/**
	 * Setup the tags of correspondence file.
	 * 
	 */
	private LexiconTagCorr() {
		
	}
	
	/**
	 * Setup the tags of correspondence with some values.
	 * 
	 * @param type has the SL type and TL types of tags.
	 * @param slTags of the correspondence.
	 * @param tlTags of the correspondence.
	 * @param freq a two elements string: <entriesOfTagPairSlTl entriesOfSlTag>
	 */
	public LexiconTagCorr(String type, String slTags, String tlTags, String freq) {
		this();
		
		//setup SL type
		String[] tmpStringArray = type.split(LexiconTagCorr.WORD_SPLITTER);
		// Only "M", in either case, marks a multi tag; any other letter means single. A type
		// without "-" throws at the TL lookup.
		if ( tmpStringArray[0].equalsIgnoreCase(LexiconTagCorr.MULTIPLE_WORD_CHAR) ) {
			this.isSlMultiTag = true;
		}
		
		//setup TL type
		boolean isTlMultiTag = false;
		if ( tmpStringArray[1].equalsIgnoreCase(LexiconTagCorr.MULTIPLE_WORD_CHAR) ) {
			isTlMultiTag = true;
		}
		
		//setup SL tags
		String[]  slPartArray;
		// The pattern is a character class, so each single whitespace character or '+' splits; two
		// spaces in a row yield an empty tag.
		slPartArray = slTags.split(LexiconTagCorr.SPACES);
		
		for(String slPart:slPartArray) {
			this.slTags.add(slPart);
		}
		
		//setup the Tl tags
		Vector<String> tlTagsVector = new Vector<String>();
		
		String[] tlPartArray;
		tlPartArray = tlTags.split(LexiconTagCorr.SPACES);
		
		for(String tlPart:tlPartArray) {
			tlTagsVector.add(tlPart);
		}
		
		//setup entries
		tmpStringArray = freq.split(LexiconTagCorr.SPACES);
		// Expects two space-separated counts, the pair count first and the SL count second, e.g.
		// "12 40". A wrong count only prints a message and parsing goes on.
		if (tmpStringArray.length != 2) {
			System.out.print("\nERROR: Tag correspondenece file is corrupted");
		}
		
		this.entriesOfSlTag = Integer.parseInt( tmpStringArray[1] );
		
		LexiconTagCorrTL lexiconTagCorrTL = new LexiconTagCorrTL(isTlMultiTag, tlTagsVector, Integer.parseInt( tmpStringArray[0] ) );
		this.addToList(lexiconTagCorrTL);
		
	}
	
	/**
	 * Setup the tags of correspondence with value of the correspondence of tagPair.
	 * 
	 * @param tagPair the tags of correspondence.
	 */
	public LexiconTagCorr(LexiconTagPair tagPair) {
		this();
		
		// A correspondence built from one lexicon pair starts with both counts at 1.
		this.entriesOfSlTag = 1;
		this.isSlMultiTag = tagPair.isSlMultiTag;
		this.slTags = tagPair.getSlTags();
		
		LexiconTagCorrTL lexiconTagCorrTL = new LexiconTagCorrTL(tagPair.isTlMultiTag, tagPair.tlTags, 1);
		this.addToList(lexiconTagCorrTL);
		
	}
	
	/**
	 * Returns the entries of SL tag.
	 * 
	 * @return the entriesOfSlTag field.
	 */
	public int numOfSlEntries() {
		return this.entriesOfSlTag;
	}
	
	/**
	 * Returns the entries of TL tag pair.
	 * 
	 * @param tlElement the tl tag.
	 * 
	 * @return the sum of the entries of all TL parts matching tlElement.
	 */
	public int numOfTlEntries(Element tlElement) {
		int sum = 0;
		
		// Looser matching can let one element match several TL parts, so their counts are summed;
		// no match gives 0.
		for(LexiconTagCorrTL tagCorrTL:list) {
			if (tagCorrTL.equalTlPart(tlElement)) {
				sum = sum + tagCorrTL.entriesOfTagPairSlTl;
			}
		}
		
		return sum;
		
	}
	
	/**
	 * Add the TL tags of the given tag pair.
	 * Notice: it is assumed that the SL part is the same. 
	 * In this case, the time that exists this SL is increased.
	 * 
	 * @param lexTagPair the tags of pair that correspond with others already collected.
	 */
	public void addTlPart(LexiconTagPair lexTagPair) {
		// The SL count rises on every call, whether or not the TL part is new, so it always equals
		// the sum of all TL pair counts added here.
		this.entriesOfSlTag++;
		
		for(LexiconTagCorrTL lexTagCorrTL:this.list){
			if(lexTagCorrTL.equalTlPart(lexTagPair)) {
				lexTagCorrTL.entriesOfTagPairSlTl++;
				
				return;
			}
		}
		
		// A new TL part starts at count 1 and holds the pair's own tag vector.
		LexiconTagCorrTL lexTagCorrTL = new LexiconTagCorrTL(lexTagPair.isTlMultiTag, lexTagPair.tlTags, 1);
		this.list.add(lexTagCorrTL);
		
	}
	
	/**
	 * Add the TL tags of the given lexTagCorr.
	 * Notice: it is assumed that the SL part is the same. 
	 * In this case, the time that exists this SL is not increased.
	 * 
     * Notice: it is assumed that the TL part is not the same.
     *
	 * @param lexTagCorr the tags of pair that correspond with others already collected.
	 */
	public void addTlPart(LexiconTagCorr lexTagCorr) {
		
		// Every file line for one SL tag repeats its SL count, so the counts must agree; a
		// mismatch ends the process with a failure exit status.
		if( this.entriesOfSlTag != lexTagCorr.entriesOfSlTag ) {
			System.out.print("\nERROR: The Tag Correspondence file is corrupted." + lexTagCorr );
			System.exit(1);
		}
		
		// A file-built object holds exactly one TL part, so only the first is taken; the SL count
		// is left unchanged because it already covers all lines.
		this.list.add( lexTagCorr.list.get(0) );
		
	}
	
	/**
	 * Checks if the given word is the same as slTags.
	 *  
	 * @param slElem the word to examine.
	 * 
	 * @return true if is the same.
	 */
	public boolean equalsSlPart(Element slElem) {
		
		// Same kind rule as on the TL side: a MultiWord needs an SL multi tag, a Word a single
		// tag.
		if( (slElem instanceof MultiWord) && this.isSlMultiTag ) {
			MultiWord slMultiWord = (MultiWord) slElem;
			
			// Word count must equal the number of SL tags.
			if(this.slTags.size() != slMultiWord.size()) return false;
			
			for (int i = 0; i < slMultiWord.size(); i++) {
				Word slElemWord = (Word) slMultiWord.getElement(i);
				if( ! equalSlPartWord(slElemWord) ) return false;
			}
			
			return true;
			
		} else if ( (slElem instanceof Word) && !this.isSlMultiTag ) {
			Word slElemWord = (Word) slElem;
			
			return this.equalSlPartWord(slElemWord);
			
		} else {
			
			return false;
				
		}
			
		
	}
	
	/**
	 * Checks if the other object has the same SL part.
	 * 
	 * @param other the other LexiconTagCorr object.
	 * 
	 * @return true if is the same.
	 */
	public boolean equalsSlPart(LexiconTagCorr other) {
		
		if(this.isSlMultiTag != other.isSlMultiTag) return false;
		
		if(this.slTags.size() != other.slTags.size()) return false;
		
		for(int i=0; i<this.slTags.size(); i++) {
			// Case is ignored, and order matters: "A B" differs from "B A".
			if( ! this.slTags.get(i).equalsIgnoreCase( (other.slTags).get(i) ) ) return false;
		}
		
		return true;
		
	}
	
	/**
	 * Sorts the list of TL tags.
	 */
	public void sort() {
		
		// Orders TL parts as defined in LexiconTagCorrTL.compareTo.
		Collections.sort(this.list);
		
	}
	
	/**
	 * Compares by the entries of the SL tag, more entries first.
	 * 
	 * @param o the other LexiconTagCorr object.
	 * 
	 * @return negative if this comes first, positive if o comes first, 0 otherwise.
	 */
	public int compareTo(LexiconTagCorr o) {
		
		// Higher SL count sorts first; equal counts give 0, so ties keep their relative order in a
		// stable sort.
		if (this.entriesOfSlTag > o.entriesOfSlTag) {
			return -1;
		} else if (this.entriesOfSlTag < o.entriesOfSlTag) {
			return 1;
		}
		
		return 0;
		
	}
	
	/**
	 * Return a string presentation of the object.
	 * 
	 * @return the semantic string of this object. 
	 */
	public String toString() {
		StringBuffer retString = new StringBuffer();
		
		for(LexiconTagCorrTL lexiconTagCorr: this.list) {
			// One line per TL part, all sharing the same SL tags and SL count.
			retString.append(lexiconTagCorr.toString() + "\n");
		}
		
		return retString.toString();
		
	}
	
	/** 
	 * Checks a word to see if is the same as this.slTags.
	 * 
	 * @param slElem the word that examined with this.slTags.
	 */
	private boolean equalSlPartWord(Word slElem) {
		// Same cascade as on the TL side, from the most specific key to POS alone, each compared
		// to the first SL tag only.
		String[] slParts = Pair.getInstance().getSlLangAttributes().splitTag(slElem.toTagString());
		
		//first try with POS - type - case
		try {
			String slTagParts;
			slTagParts = slParts[0] + slParts[1] + slParts[2];

			if(Pair.getInstance().getSlLangAttributes().areEqualTags(slTagParts, this.slTags.firstElement() )) {
				Printer.detailedDebug("\n"+slElem.toTagString() + "-");
				Printer.detailedDebug(slElem.toTagString() + SPACE + this.toString() + SPACE);
				return true;
			}
		} catch(Exception e) {
			//do nothing
		}
		
		//if unsuccessful, try with POS - type
		try {
			String slTagParts;
			slTagParts = slParts[0] + slParts[1];

			if(Pair.getInstance().getSlLangAttributes().areEqualTags(slTagParts, this.slTags.firstElement() )) {
				Printer.detailedDebug("\n"+slElem.toTagString() + "-");
				Printer.detailedDebug(slElem.toTagString() + SPACE + this.toString() + SPACE);
				return true;
			}
		} catch(Exception e) {
			//do nothing
		}
		
		//if unsuccessful, try with POS
		String slTagParts;
		slTagParts = slParts[0];

		if(Pair.getInstance().getSlLangAttributes().areEqualTags(slTagParts, this.slTags.firstElement() )) {
			Printer.detailedDebug("\n"+slElem.toTagString() + "-");
			Printer.detailedDebug(slElem.toTagString() + SPACE + this.toString() + SPACE);
			return true;
		}
		
		// Prefix matching runs only when partial lexicon tags are enabled.
		if (!Constants.LEXICON_WITH_PARTIAL_TAGS){
			return false;
		}
		
		
		//first try with POS - type - case
		try {
			String slParts1;
			slParts1 = slParts[0] + slParts[1] + slParts[2];

			if(Pair.getInstance().getSlLangAttributes().isTagStartsWithLexTag(slParts1, this.slTags.firstElement() )) {
				Printer.detailedDebug("\n"+slElem.toTagString() + "-");
				Printer.detailedDebug(slElem.toTagString() + SPACE + this.toString() + SPACE);
				return true;
			}
		} catch(Exception e) {
			//do nothing
		}
		
		//if unsuccessful, try with POS - type
		try {
			String slParts2;
			slParts2 = slParts[0] + slParts[1];

			if(Pair.getInstance().getSlLangAttributes().isTagStartsWithLexTag(slParts2, this.slTags.firstElement() )) {
				Printer.detailedDebug("\n"+slElem.toTagString() + "-");
				Printer.detailedDebug(slElem.toTagString() + SPACE + this.toString() + SPACE);
				return true;
			}
		} catch(Exception e) {
			//do nothing
		}
		
		//if unsuccessful, try with POS
		String slParts3;
		slParts3 = slParts[0];

		if(Pair.getInstance().getSlLangAttributes().isTagStartsWithLexTag(slParts3, this.slTags.firstElement() )) {
			Printer.detailedDebug("\n"+slElem.toTagString() + "-");
			Printer.detailedDebug(slElem.toTagString() + SPACE + this.toString() + SPACE);
			return true;
		}

		
		return false;
	}
	
	/**
	 * Add the given object to the list.
	 * 
	 * @param lexiconTagCorrTL object to be added.
	 */
	private void addToList(LexiconTagCorrTL lexiconTagCorrTL) {

		for(LexiconTagCorrTL currentLexTagCorrTL: this.list){
			// LexiconTagCorrTL does not override equals, so this matches only the very same
			// instance; in both constructors the list is still empty here, so the entry is always
			// appended.
			if(currentLexTagCorrTL.equals( lexiconTagCorrTL)) {
				currentLexTagCorrTL.entriesOfTagPairSlTl = currentLexTagCorrTL.entriesOfTagPairSlTl + lexiconTagCorrTL.entriesOfTagPairSlTl;
				
				return;
			}
		}

		this.list.add(lexiconTagCorrTL);
		
	}
	
}
