package ilsp.phraseAligner.core.lexiconTagCor;

import ilsp.core.Element;
import ilsp.ioTools.FileIO;
import ilsp.phraseAligner.core.pair.Pair;
import ilsp.phraseAligner.global.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

/**
 * Tag correspondences grouped by SL tag part. The add methods merge any entry whose SL part is
 * already present, so each SL part appears at most once.
 */
public class LexiconTagCorrList extends ArrayList<LexiconTagCorr> {

	private static final long serialVersionUID = 7600260080947730297L;

	/**
	 * A character class, because String.split takes a regex and a bare "|" would match the empty
	 * string and split between every character.
	 */
	private static final String TAG_CORRESPONDENCE_SPLITTER = "[|]";

	private Vector<String> lexiconTagSeparator = null;
	
	/**
	 * Each separator is later passed to String.split, so it is read as a regex. Set this before
	 * loadTagCorrespondences, since iterating a null vector throws NullPointerException.
	 */
	public void setTagSeparators(Vector<String> lexTagSeparator) {
		lexiconTagSeparator = lexTagSeparator;
	}
	
	/**
	 * Builds the list from the singleton Pair's lexicon, sorts it, then overwrites the file at the
	 * path with toString output. The file is written, never read, here.
	 */
	public void loadTagCorrespondences(String tagCorrspondencePath) {
		
		//generate the correspondences from the lexicon and write them to the given path
		loadFromLexicon();
		
		//sort lexiconTagCorr
		Collections.sort(this);
		
		FileIO.writeFile(new File (tagCorrspondencePath), this.toString(), "UTF-8");
	}
	
	/**
	 * the function that should be called to decide if there exist tag correspondence between SL and TL tags
	 * @param slElem
	 * @param tlElem
	 * @return
	 */
	public boolean haveTagCorrespondence(Element slElem, Element tlElem){
		
		// Share of the SL entries that also match the TL element, from 0 to 1.
		double lexTagCorrProb = lexiconTagCorrespondence(slElem, tlElem); //check if there is correspondence from the lexion
		// An SL count exactly equal to LEXICON_LOW_SL_ENTRIES is treated as low by the first test
		// below.
		int slTagEntries = numSlTagEntries(slElem);
		
		//No correspondence between SL & TL (LOW SL_TL WORD)
		if(lexTagCorrProb < Constants.SL_TL_TAG_CORR_LOW_ENTRIES_THRESHOLD &&
			slTagEntries <= Constants.LEXICON_LOW_SL_ENTRIES)
			return false;
		
		//No correspondence between SL & TL (HIGH SL_TL WORD)
		if(lexTagCorrProb < Constants.SL_TL_TAG_CORR_HIGH_ENTRIES_THRESHOLD &&
			slTagEntries > Constants.LEXICON_LOW_SL_ENTRIES)
			return false;

		// if we have come so far then there is a correspondence from lexicon
		return true;
	}

	/**
	 * Uses the first entry whose SL part matches. An unknown SL element counts 0, so it returns
	 * true only if lowLimit <= 0 <= upLimit. Both bounds are inclusive.
	 */
	public boolean hasLowSlTagEntries(Element slElement, int lowLimit, int upLimit) {
		
		int numOfSlTagEntries = 0;
		for(LexiconTagCorr lexiconTagCorr : this) {
			if(lexiconTagCorr.equalsSlPart(slElement)) {
				numOfSlTagEntries = lexiconTagCorr.numOfSlEntries();
				break;
			}
		}
		
		if(numOfSlTagEntries >= lowLimit && numOfSlTagEntries <= upLimit)
			return true;
		else
			return false;
		
	}
	
	@Override
	public String toString() {

		// One entry per line, each newline-terminated. This is the exact text
		// loadTagCorrespondences writes to file.
		StringBuffer buffer = new StringBuffer();
		for(LexiconTagCorr currentTagCorr : this) 
			buffer.append( currentTagCorr.toString() + "\n");

		return buffer.toString();
	}

	private void addFromLexicon(LexiconTagPair tagPair) {
		
		// One empty tag on either side drops the whole pair, not just that tag.
		for(String tag : tagPair.slTags)
			if(tag.equals(""))
				return;
		
		for(String tag : tagPair.tlTags)
			if(tag.equals(""))
				return;
		
		LexiconTagCorr newTagCorr = new LexiconTagCorr(tagPair);
		
		//search to see if tagCorr with the same sl Part exist
		for(LexiconTagCorr currentTagCorr : this) {
			// Linear scan per insert, so building the list is quadratic in the number of distinct
			// SL parts.
			if(currentTagCorr.equalsSlPart(newTagCorr)) {
				currentTagCorr.addTlPart(tagPair);
				return;
			}
		}
		super.add(newTagCorr);
				
	}

	private void addFromFile(LexiconTagCorr lexTagCorr) {
		
		//search to see if tagCorr with the same sl Part exist
		for(LexiconTagCorr lexTag : this) {
			if(lexTag.equalsSlPart(lexTagCorr)) {
				lexTag.addTlPart(lexTagCorr);
				return;
			}
		}
		super.add(lexTagCorr);
	}

	//return a vector of LexiconTagPair being the result of lexicon tag separation
	private Vector<LexiconTagPair> separateLexiconTags(LexiconTagPair tagPair) {
		
		Vector<LexiconTagPair> retVector = new Vector<LexiconTagPair>();
		
		//first create separated tags of LexiconTagPair.slTags and tlTags
		tagPair.separateLexiconTags(lexiconTagSeparator);
		
		// No multi-tag on either side gives one pair per SL and TL combination, e.g. 2 SL tags by
		// 3 TL tags gives 6 pairs.
		if(!tagPair.isSlMultiTag	&& !tagPair.isTlMultiTag) {
			for (String slTag : tagPair.slTags) 
				for (String tlTag : tagPair.tlTags) {
					LexiconTagPair newTagPair = new LexiconTagPair(slTag, tagPair.isSlMultiTag, tlTag, tagPair.isTlMultiTag);
					retVector.add(newTagPair);
				}
			
			return retVector;
		} 
		else if(tagPair.isSlMultiTag 		&& !tagPair.isTlMultiTag) {
			
			// A multi-tag SL side stays whole, paired with each TL tag alone.
			for (String tlTag : tagPair.tlTags) {
				
				ArrayList<String> list = new ArrayList<String>();
				list.add(tlTag);
				LexiconTagPair newTagPair = new LexiconTagPair(tagPair.slTags, tagPair.isSlMultiTag, list, tagPair.isTlMultiTag);
				retVector.add(newTagPair);
			}
			
			return retVector;
		} 
		else if(!tagPair.isSlMultiTag 		&& tagPair.isTlMultiTag) {
			
			// A multi-tag TL side stays whole, paired with each SL tag alone.
			for (String slTag : tagPair.slTags) {
			
				ArrayList<String> list = new ArrayList<String>();
				list.add(slTag);
				LexiconTagPair newTagPair = new LexiconTagPair(list, tagPair.isSlMultiTag, tagPair.tlTags, tagPair.isTlMultiTag);
				retVector.add(newTagPair);
			}
			
			return retVector;
		} 
	
		//else add just the original
		retVector.add(tagPair);
		
		// Both sides multi-tag: the single pair is returned with its tags already split by the
		// call above.
		return retVector;
	}
	
	private void loadFromLexicon() {
		// Needs Pair.getInstance() to exist with a lexicon set, or the process exits or throws.
		System.err.print("INFO: Generation of tag correspondence file from lexicon...\n");
		
		for(LexiconTagPair tagPair : Pair.getInstance().getLexicon().getTagPairs()) {
			//first separate into lexicon tags
			for(LexiconTagPair newTagPair : separateLexiconTags(tagPair))
				addFromLexicon(newTagPair);
		}
		
		//sort lexiconTagCorr
		for(LexiconTagCorr tagCorr : this)
			tagCorr.sort();
	}

	private void loadFromFile(String tagCorrspondencePath) {
		
		ArrayList<String> tagCorr = FileIO.readFile(tagCorrspondencePath, "UTF-8");
					
			for(String line : tagCorr) {
				if(line == null || line.equals("") || line.startsWith("#"))
					continue;
						
			String parts[] = line.split(TAG_CORRESPONDENCE_SPLITTER);
			if(parts.length !=4) {
				System.out.print("\nERROR: Tag correspondence file is corrupted");
				System.exit(0);
			}
			
			LexiconTagCorr lexTagCorr = new LexiconTagCorr(parts[0], parts[1], parts[2], parts[3]);
			addFromFile(lexTagCorr);
		}
		
	}
	
	/**
	 * @param slElem displayForm, lemma, pos in SL Element
	 * @param tlElem displayForm, lemma, pos in TL Element
	 * @return percentage of SL-TL Correspodences over number of SL entries
	 */
	private double lexiconTagCorrespondence(Element slElem, Element tlElem) {
		
		// Example: 3 matching SL-TL entries out of 12 SL entries gives 0.25.
		int sumOfSlTl = numSlTlTagEntries(slElem, tlElem);
		int sumOfSl   = numSlTagEntries(slElem);
		
		//unknown word from lexion as there are no entries
		if(sumOfSl !=0)	return ((double)sumOfSlTl/(double)sumOfSl);
	
		// With no SL entries, 0 is returned instead of dividing, which would give NaN for doubles.
		return 0;
	}
	
	/**
	 * Count from the first matching SL entry. 0 when the SL element is absent.
	 */
	private int numSlTagEntries(Element slElement) {
		
		for(LexiconTagCorr lexiconTagCorr: this) {
			
			if(lexiconTagCorr.equalsSlPart(slElement))
					return lexiconTagCorr.numOfSlEntries();
		}
		return 0;
	}

	/**
	 * 0 when the SL element has no entry, whatever the TL element.
	 */
	private int numSlTlTagEntries(Element slElement, Element tlElement) {
		
		for(LexiconTagCorr lexiconTagCorr: this) {
			
			if(lexiconTagCorr.equalsSlPart(slElement))
				return lexiconTagCorr.numOfTlEntries(tlElement);
		}
		return 0;
	}

}
