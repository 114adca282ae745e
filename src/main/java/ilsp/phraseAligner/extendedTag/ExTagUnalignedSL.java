package ilsp.phraseAligner.extendedTag;

import ilsp.core.Element;
import ilsp.core.Phrase;
import ilsp.phraseAligner.components.ParallelSentences;
import ilsp.phraseAligner.components.Printer;
import ilsp.phraseAligner.core.lexiconTagCor.LexiconTagCorrList;
import ilsp.phraseAligner.core.pair.Pair;
import ilsp.phraseAligner.global.Constants;
import ilsp.phraseAligner.global.ElementIdCompare;
import ilsp.phraseAligner.global.NoExtendedTagException;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Vector;

/** 
 * <p>
 * The object of this class stands to holds metadata for an specific source unaligned word <br />
 * (The metadata which are needed by the solver in order to decide for alignment). <br />
 * <br /> 
 * 1) The current source unaligned word		   (SL-word)        <br />
 * 2) All the previous aligned source words <br />
 * 		and their similarity percentage that is needed for further processing (PrevMinus1Words-SimilarityPerc)<br />
 * 3) Finally the not-aligned target words for the current source unaligned word<br />
 *		These are the actual string alignment candidates. (HashSet of unalignedTLWords) <br />
 *
 * </p>
 */
public class ExTagUnalignedSL extends LinkedList<ExTagAlignedSL> implements Comparable<ExTagUnalignedSL>  {
	private static final long serialVersionUID = -7443805391416953670L;
	
	/**
	 * the unaligned SL element
	 */
	private Element uniqueUnalignedSL;
	/**
	 * Each unaligned to SL element keeps its unaligned TL words
	 */
	private HashSet<Element> unalignedTLWords;
	/**
	 * Each unaligned SL element keeps the phrases (compensation phrases) that succeed.
	 */
	private HashSet<Phrase> availablePhrases;
	/**
	 * The distance in order to consider that the some unaligned and some aligned SL words are connected through EXTAG  
	 */
	private final static int DISTANCE_OF_UNALIGNED_ALIGNED = 3;
	
	/**
	 * Constructor
	 * 
	 * @param unlignedSlElement
	 */
	public ExTagUnalignedSL(Element unlignedSlElement) {
		this.uniqueUnalignedSL = unlignedSlElement;
		this.unalignedTLWords = new HashSet<Element>();
		this.availablePhrases = new HashSet<Phrase>();
	}
	
	/**
	 * Getter
	 * 
	 * @return
	 */
	public Element getUniqueUnalignedSL() {
		return this.uniqueUnalignedSL;
	}
	
	/**
	 * Getter 
	 * 
	 * @return
	 */
	public Vector<Element> getUnalignedTLWords() {
		Vector<Element> retVector = new Vector<Element>();
		retVector.addAll(unalignedTLWords);
		return retVector;
	}

	
	/**
	 * Load the nearby single-aligned SL words of the unaligned SL word, together with
	 * their normalized similarity, and sort them by similarity.
	 */
	public void loadNormDistances(int slTagEntriesUpperLimit,double normSimilarityThreshold) {
		LexiconTagCorrList lexixonTagCorrList = Pair.getInstance().getLexiconTagCorrespondence();
		Printer.detailedDebug("\n");
		// For the current source unaligned word collect all its SOURCE associated words which are aligned 
		for(Element alignedSL:Pair.getInstance().getSlSentWM().getWords()) {
			// Condition (1): Define the distance between the unique unaligned word and the aligned words 
			if( (Pair.getInstance().getSlSentWM().distanceOfElements(uniqueUnalignedSL, alignedSL)<DISTANCE_OF_UNALIGNED_ALIGNED )
					// Condition (2): The aligned SL words must be a single-aligned word 
					&&  ( Pair.getInstance().getAlignMap().isSingleAlignedWithWord(alignedSL) )) {
				
				// Condition(3): If one aligned SL word does not have a corresponding TL with approved value skip it
				if(lexixonTagCorrList.hasLowSlTagEntries(alignedSL, 0, slTagEntriesUpperLimit) ) {
					Printer.detailedDebug("\nRemoved for low Lexicon Ref :      ");
					Printer.detailedDebug(uniqueUnalignedSL.toTokenString() + " -> " + alignedSL.toTokenString() + " ");
				}
				// Condition (4): The SL-SL normalized similarity between the unique Aligned word and the each aligned one
				else {
					double normalizedSimilarity = getNormalizedTagSimilarity(alignedSL); 
					if(normalizedSimilarity <normSimilarityThreshold) {
						Printer.detailedDebug("\nRemoved for low SL-SL normalized : ");
						Printer.detailedDebug(uniqueUnalignedSL.toTokenString() + " -> " + alignedSL.toTokenString() + " ");
						Printer.detailedDebug(String.format("%.3f", normalizedSimilarity) + " < " + normSimilarityThreshold);
					}
				 	else {
						// The constructor reads the neighbour's first TL word; the single-aligned
						// check above ensures one exists.
						ExTagAlignedSL alingedSLSimilarity = new ExTagAlignedSL(alignedSL,normalizedSimilarity);
						this.add(alingedSLSimilarity);
				 	}
				}
			}		
		}
		// The neighbours are sorted by descending similarity, so getFirst() is the closest and
		// best match.
		Collections.sort(this);
	}

	
	/**
	 * Collects all unaligned words of the current Unique unaligned SL words to a list.
	 * All previous aligned words that have approved normSimilarity(compered to the best normSimilarity) with the Unique SL 
	 * will contribute.
	 */
	public void collectAllUnalignedTL(boolean collectOnlyBestSim) {
		// With no neighbours nothing is collected, and the solver drops the entry.
		if(this.size()==0) return;
		if(collectOnlyBestSim) {
			double bestNormSimil = this.getFirst().getExTagSlNormSimilarity();
			unalignedTLWords.addAll(this.getFirst().getUnalignedTLs());
			for(ExTagAlignedSL alignedSL: this) {
				if(alignedSL.getExTagSlNormSimilarity() >= bestNormSimil) {
					unalignedTLWords.addAll(alignedSL.getUnalignedTLs());
				} else
					return;
			} 
		} else if (!collectOnlyBestSim) {
			for(ExTagAlignedSL alignedSL: this) {
				unalignedTLWords.addAll(alignedSL.getUnalignedTLs());
			}
		}
	}
	
	/**
	 * Collects all available phrases of the current Unique unaligned SL words to a list.
	 * All previous aligned words that have approved normSimilarity(compered to the best normSimilarity) with the Unique SL 
	 * will contribute.
	 */
	public void collectPhrases(boolean loadFromAllSingleAlignedSL) {
		if(this.size()==0) return;
		if(loadFromAllSingleAlignedSL) { 
			// the similarity of the aligned word which has the latest bigger similarity percentage
			double bestNormSimil = this.getFirst().getExTagSlNormSimilarity();
			availablePhrases.addAll(this.getFirst().getPhasesofSingleAlignedTL());
			for(ExTagAlignedSL alignedSL: this) {
				if(bestNormSimil >= alignedSL.getExTagSlNormSimilarity()) {
					availablePhrases.addAll(alignedSL.getPhasesofSingleAlignedTL());
				} else
					return;
			} 
		} else if (!loadFromAllSingleAlignedSL) {
			for(ExTagAlignedSL alignedSL: this) {
				availablePhrases.addAll(alignedSL.getPhasesofSingleAlignedTL());
			}
		}

	}
	
	
	/**
	 * A new set of kept words is built instead of removing during iteration, because removing from
	 * a HashSet inside a for-each throws ConcurrentModificationException.
	 */
	public void removeUnalignedTLWithLowSlTlLexPerc() {
		Vector<Element> toKeep = new Vector<Element>();
		boolean tagCorr;
		for(Element unalignedTl: unalignedTLWords) {
			tagCorr = Pair.getInstance().getLexiconTagCorrespondence().haveTagCorrespondence(uniqueUnalignedSL, unalignedTl);
			if(!tagCorr) { //No tag correspondence: the TL word is dropped
				Printer.detailedDebug("\nThe unaligned TL word: " + unalignedTl.toTokenString());
				Printer.detailedDebug("(" + unalignedTl.getId() + ")");
				Printer.detailedDebug(" was removed because:");
				Printer.detailedDebug("[" + uniqueUnalignedSL.toTagString() + "] - [" + unalignedTl.toTagString() + "] ");
			} else {
				toKeep.add(unalignedTl);
			}
		}
		this.unalignedTLWords.clear();
		this.unalignedTLWords.addAll(toKeep);
	}
	
	
	/**
	 * Align the unique unaligned SL word with every collected unaligned TL word.
	 * @return false if there are no unaligned TL words
	 */
	public boolean alignWithAllUnalignedTlWords(String phaseLocation) {
		// The suffix marks word-level alignments from this phase in the alignment map.
		phaseLocation += "Word";
		// A false result ends the solver's rounds.
		if(unalignedTLWords.size() == 0) return false;
		else {
			//Finally the aligment
			for(Element unTL: unalignedTLWords) {
				Printer.print("\nAlignment: (" + uniqueUnalignedSL.getId()+ ")" + uniqueUnalignedSL.toTokenString() + " -> " );
				Printer.print(unTL.toTokenString() + "(" + unTL.getId() + ") ");
				Pair.getInstance().getAlignMap().insertAlignment(uniqueUnalignedSL,unTL,phaseLocation);
			}
			return true;
		}
	}
	
	/**
	 * Align an unaligned word with an a phrase.
	 *  - If an aligned SL word belongs to more than one phrase, there is not alignment
	 *  - If there is not any candidate phrase, there is not alignment 
	 *  - If there is a unique candidate phrase, an alignment is performed
	 *  - The Unaligned word can be aligned with more than one phrases. In this case, the phrase
	 *    witch ID is maximum will be chosen for the alignment
	 *   
	 * @param phaseLocation 
	 * @return
	 */
	public boolean alignWithPhrases(String phaseLocation) {
		// Phrase candidates for the current unique SL unaligned word
		HashSet<Phrase> setPhrases = new HashSet<Phrase>();
		Vector<Phrase> phrases;
		for(ExTagAlignedSL exTagAlignedSL: this) {
			phrases = exTagAlignedSL.getPhasesofSingleAlignedTL();
			// One ambiguous neighbour cancels the whole alignment, even if the other neighbours
			// agree on a single phrase.
			if(phrases.size()>1) { //More than one phrase for an aligned SL word, cant align
				Printer.debug("<CANCELED> Alignment because there are more than one phrases for :" + exTagAlignedSL);
				Printer.debug(phrases.toString());
				return false;
			}
			setPhrases.addAll(phrases);
		}

		if(setPhrases.size()==0) { //No available phrases 
			Printer.print("\n<CANCELED> Alignment because not available phrase");
			return false;			
		} else if (setPhrases.size()==1) { //A single candidate phrase
			Phrase phrase = setPhrases.iterator().next();
			Printer.print("\n<Alignment> with unique phrase: ");
			Printer.print("(" + uniqueUnalignedSL.getId() + ")" + uniqueUnalignedSL + " -> " + phrase.toString());
			Pair.getInstance().getAlignMap().insertAlignment(uniqueUnalignedSL, phrase,phaseLocation + "Phrase");
			return true;
		} else {    //More than one candidate phrase: take the one with the max ID
			// Phrases are placed in an Element vector so that ElementIdCompare applies. The last
			// element after sorting is the one taken as the max ID.
			Vector<Element> uniquePhrases = new Vector<Element>(); 
			uniquePhrases.addAll(setPhrases);
			Collections.sort(uniquePhrases, new ElementIdCompare());
			Printer.print("\n<Alignment> with the phrase with max ID: ");
			Printer.print("(" + uniqueUnalignedSL.getId() + ")" + uniqueUnalignedSL + " -> " + uniquePhrases.lastElement().toString());
			Pair.getInstance().getAlignMap().insertAlignment(uniqueUnalignedSL, uniquePhrases.lastElement(),phaseLocation + "Phrase");
			return true;

		}
	}
	
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(String.format("%-15s", "\n(" + uniqueUnalignedSL.getId() + ")" + uniqueUnalignedSL.toTokenString() + ":: "));
		for(ExTagAlignedSL exTagSimEl: this) {
			sb.append(exTagSimEl.toString());
		}
		sb.append(" ##UNALIGNED TLs: [");
		for(Element e: this.unalignedTLWords) {
			sb.append(e.toTokenString() + "(" + e.getId() + "), ");
		}
		sb.append("]" + ", ");
		HashSet<Phrase> phrases = new HashSet<Phrase>(); 
		sb.append(" ##BELONG TO PHRASES: ");
		for(ExTagAlignedSL exTagSimEl: this) {
			phrases.addAll(exTagSimEl.getPhasesofSingleAlignedTL());
		}
		sb.append(phrases);
		return sb.toString();
	}

	
	@Override
	public int compareTo(ExTagUnalignedSL other) {
		// Longer lists come first; lists of equal length are compared by their best similarity.
		// Two empty entries are equal.
		if(this.size()>other.size()) 
			return -1;
		if(this.size()<other.size()) 
			return 1;
		if(this.size()==0 && other.size()==0)
			return 0;
		if(this.getFirst().getExTagSlNormSimilarity()>other.getFirst().getExTagSlNormSimilarity()) 
			return -1;
		if(this.getFirst().getExTagSlNormSimilarity()<other.getFirst().getExTagSlNormSimilarity())
			return 1; 
		return 0;
	}

	/**
	 * Weights the SL-SL tag similarity by the distance of the two words. Words two apart
	 * count as adjacent when the middle word belongs to the same TL phrase.
	 */
	private double getNormalizedTagSimilarity(Element alignedSL) {
		double similarity;
		try{
			similarity = Pair.getInstance().getSlSlTagSimilarCache(uniqueUnalignedSL,alignedSL);
		}catch (NoExtendedTagException e) {
			// With no extended tag the similarity is 0, so the neighbour ends up below any
			// positive threshold.
			similarity = 0;
		}
		int distance = Pair.getInstance().getSlSentWM().distanceOfElements(alignedSL, uniqueUnalignedSL);
		if(distance==2){
			// The middle word lies between the two words: the next word if the aligned word comes
			// first, otherwise the previous one.
			Element middleWord = Pair.getInstance().getSlSentWM().getNextWord(alignedSL);
			if(alignedSL.getId()>uniqueUnalignedSL.getId()) {
				middleWord = Pair.getInstance().getSlSentWM().getPreviousWord(alignedSL);
			} 
			// The null check stops two words that both lack a TL phrase from counting as the same
			// phrase.
			if( (ParallelSentences.getTlPhrase(alignedSL)==ParallelSentences.getTlPhrase(middleWord)) &&
				(ParallelSentences.getTlPhrase(alignedSL)!=null) ) {
				distance =1;
			}
		}
		
		return gaussianDistribution(similarity,distance, Constants.EXTAG_GAUSS_SIGMA);
	}

	
	/**
	 * Define the Gaussian distribution function
	 * @param similarity
	 * @param distance
	 * @param sigma
	 * @return
	 */
	private double gaussianDistribution(double similarity,int distance, double sigma) {
		double variance = Math.pow(sigma,2);
		// The result is similarity × exp(−d²/2σ²) / (σ√2π). For σ=1, d=1 gives 0.6065/2.5066 ≈
		// 0.242 and d=2 gives 0.1353/2.5066 ≈ 0.054. So a neighbour at distance 1 weighs about 4.5
		// times more, and the threshold applies on this scale, not on 0 to 1.
		double dividend = Math.exp(-1 * (Math.pow(distance,2)/(2 * variance)));
		double divisor = Math.sqrt(2 * Math.PI * variance);
		return (dividend/divisor) * similarity;
	}
}
