package ilsp.phraseAligner.extendedTag;

import ilsp.core.Element;
import ilsp.phraseAligner.components.Printer;
import ilsp.phraseAligner.core.pair.Pair;
import ilsp.phraseAligner.global.Constants;
import ilsp.phraseAligner.global.ExTagUnalignedSLCompare;

import java.util.Collections;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * The candidate list for the extended-tag solver. It is cleared and rebuilt each round, because
 * every alignment changes which SL and TL words are still unaligned.
 */
public class ExTagSimilaritySolver extends LinkedList<ExTagUnalignedSL> {

	private static final long serialVersionUID = -8264896083306169637L;
	
	// Stands to the addAll() for the personalization policy
	private static final boolean COLLECT_PHRASES = true;
	private static final boolean DO_NOT_COLLECT_PHRASES = false;
	
	
	/**
	 * Aligns unaligned SL words with unaligned TL words round by round,
	 * each round aligning the best-ranked unaligned SL word, until no
	 * further alignment is made.
	 */
	public void alignWords(boolean removeSlWithLowRef, String phaseLocation) {
		boolean toContinue;
		Printer.detailedDebug("\n" + Pair.getInstance().getAlignMap().toString());
		do{
			toContinue = false;
			
			//Create a new exTagSolver at each round
			clear();
			// Only unaligned SL words that pass the lexicon check and still have candidates are
			// added, so an empty list means nothing is left to align.
			addAll(Pair.getInstance().getUnalignedSlWords(),DO_NOT_COLLECT_PHRASES, removeSlWithLowRef);
			
			//Solver was empty due to low similarity or lexicon correspondence. 
			//Without the unaligned elements, there are no more available words
			try {
				// getFirst throws NoSuchElementException on an empty list, and this ends the
				// rounds. The same exception from the sort or the alignment also ends them.
				Collections.sort(this, new ExTagUnalignedSLCompare()); 
				Printer.debug("\n\nSORTED (By using two criteria:1.Available unaligned TL,2.Similarity):" + this.toString());
				// The loop repeats only while the top entry actually aligned something. A round
				// that aligns nothing stops the solver, even if lower entries could still align.
				toContinue = getFirst().alignWithAllUnalignedTlWords(phaseLocation);
			} catch (NoSuchElementException e2){
				return;
			} 
		} while(toContinue);
	}
	
	/**
	 * Aligns unaligned SL words with phrases round by round, sorted by similarity.
	 * Entries that fail with an exception are excluded from the following rounds.
	 * @param phaseLocation
	 */
	public void alignPhrases(String phaseLocation) {
		boolean REMOVE_LOW_LEX_REFERNCES = true;
		Vector<ExTagUnalignedSL> toRemove = new Vector<ExTagUnalignedSL>();
		int counter = 1; 
		boolean toContinue;
		do {
			toContinue = false;
			clear();
			addAll(Pair.getInstance().getUnalignedSlWords(),COLLECT_PHRASES, REMOVE_LOW_LEX_REFERNCES);
			// Entries that failed in earlier rounds are dropped before sorting. Without this, the
			// same failing entry could sort first again and the loop would never end.
			removeAllFromList(toRemove);
			try{
				// This uses the natural order of ExTagUnalignedSL: entries with more aligned
				// neighbours come first, then those with a higher best similarity.
				Collections.sort(this); 
				Printer.debug("\n\n\t----Round==" + (counter++) + "----");
				Printer.debug("\n\nSORTED (only by Similarity Percentage):" + this.toString());
				toContinue = getFirst().alignWithPhrases(phaseLocation); 
			} catch (NoSuchElementException e) {
				// On failure the top entry is remembered and the round is retried without it. With
				// an empty list the loop stops.
				if(this.size()>0) {
					toRemove.add(this.getFirst());
					toContinue = true;
				}
			} 
		} while(toContinue);
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for(ExTagUnalignedSL exTagSim: this){
			sb.append(exTagSim.toString());
		}
		return sb.toString();
	}
	
	/**
	 * Add a list of un-aligned SL elements to the list for processing.
	 * 
	 * @param unalignedSlWords
	 */
	private void addAll(Vector<Element> unalignedSlWords,boolean collectPhrases, boolean removeSlWithLowRef) {
		for(Element e : unalignedSlWords) {
			add(e,collectPhrases,removeSlWithLowRef);
		}
	}
	
	/**
	 * Adds an un-aligned SL element for processing, if it passes the lexicon tag entry check
	 * and still has alignment candidates after filtering.
	 * 
	 * @param unalignedSL The specific element which could be aligned.
	 */
	 private void add(Element unalignedSL, boolean collectPhrases, boolean removeSlWithLowRef) {
		int slTagEntries = Constants.LEXICON_LOW_SL_ENTRIES;
		// The word is skipped unless hasLowSlTagEntries returns true for the range 0 to
		// LEXICON_LOW_SL_ENTRIES.
		if( !Pair.getInstance().getLexiconTagCorrespondence().hasLowSlTagEntries(unalignedSL, 0, slTagEntries)) return;
	
		ExTagUnalignedSL exTagUnalignedSl = new ExTagUnalignedSL(unalignedSL);

		
		//Retrieve similarity distances of all unaligned SL with alignedUnique SLs
		if(removeSlWithLowRef) { 
			// With removeSlWithLowRef, LEXICON_LOW_SL_ENTRIES is the upper limit used to filter
			// neighbours; otherwise 0 is passed.
			exTagUnalignedSl.loadNormDistances(Constants.LEXICON_LOW_SL_ENTRIES,Constants.EXTAG_SL_SL_NORM_SIM_THERSHOLD);
		} else {
			exTagUnalignedSl.loadNormDistances(0,Constants.EXTAG_SL_SL_NORM_SIM_THERSHOLD); 
		}
		

		
		//Collect the alignment candidates: phrases or unaligned TL words
		if(collectPhrases) {
			exTagUnalignedSl.collectPhrases(true);
		} else {
			exTagUnalignedSl.collectAllUnalignedTL(true);
			exTagUnalignedSl.removeUnalignedTLWithLowSlTlLexPerc(); //Remove the candidates without tag correspondence
		}
		// isEmpty checks the list of aligned neighbours, not the collected TL words or phrases. An
		// entry whose candidates were all filtered out is still added.
		if ( exTagUnalignedSl.isEmpty() ) {
			Printer.detailedDebug("\n" + "REMOVED: " + exTagUnalignedSl.toString());
			return; 
		}
		Printer.detailedDebug(exTagUnalignedSl.toString());
		add(exTagUnalignedSl);
	}
	

	 /**
	  * Check which of the unAlignedSL words have ever processed and remove them 
	  * @param unAlignedSL
	  */
	private void removeAllFromList(Vector<ExTagUnalignedSL> unAlignedSL) {
		Vector<ExTagUnalignedSL> remove = new Vector<ExTagUnalignedSL>();
		for(ExTagUnalignedSL exTagUnalignedSL: this) {
			for(ExTagUnalignedSL exTagUnalignedSL2: unAlignedSL) {
				// Entries are rebuilt each round, so they are matched by identity of the SL
				// element rather than by the entry object.
				if(exTagUnalignedSL.getUniqueUnalignedSL()==exTagUnalignedSL2.getUniqueUnalignedSL()) {
					remove.add(exTagUnalignedSL);
				}
			}
		}
		removeAll(remove);	
	}
}
