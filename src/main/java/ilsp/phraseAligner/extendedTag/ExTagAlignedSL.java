package ilsp.phraseAligner.extendedTag;

import ilsp.core.Element;
import ilsp.core.Phrase;
import ilsp.phraseAligner.core.pair.Pair;

import java.util.HashSet;
import java.util.Vector;

/** 
 * <p>
 * The class holds meta-info for previous aligned SL words. It is used in the ExTagUnalignedSL class. <br />
 * 1) A previous aligned SL word. 	 (SL-word)    <br />
 * 2) Its similarity percentage with the current SL word under process. (double percentage)  <br />
 * 3) Unaligned TL words which are alignment candidate. (Vector<Words>)
 * </p>
 */
public class ExTagAlignedSL implements Comparable<ExTagAlignedSL> {
	/**
	 * The SL word that already exist in an alignment pair
	 */
	private Element singleAlignedSL;
	/**
	 * The corresponding similarity percentage of the previous two words.
	 */
	private double exTagSlNormSimilarity;
	/**
	 * The aligned TL for the singleAligned SL Word. 
	 */
	private Element singleAlignedTL;
	/**
	 * The need to save only unaligned TL Words.  
	 */
	private HashSet<Element> tlUnalignedElemsOfPhrase;
	
	
	/**
	 * Constructor
	 * 
	 * @param singleAlignedSlElem
	 * @param normSimilarity
	 */
	public ExTagAlignedSL(Element singleAlignedSlElem, double normSimilarity) {
		this.singleAlignedSL = singleAlignedSlElem;
		// The SL word must already have at least one target word, because firstElement throws
		// NoSuchElementException on an empty Vector. Only the first target is kept, which is why
		// callers pass single-aligned words.
		this.singleAlignedTL = Pair.getInstance().getAlignMap().getTargetWords(this.singleAlignedSL).firstElement();
		this.exTagSlNormSimilarity = normSimilarity;
		this.tlUnalignedElemsOfPhrase = new HashSet<Element>();
	}
	
	public double getExTagSlNormSimilarity() {
		return this.exTagSlNormSimilarity;
	}
	
	/**
	 * Check if here are unaligned TL words within the same phrase. If yes, put it on the  tmp vector
	 */
	public Vector<Element> getUnalignedTLs() {
		if(this.singleAlignedTL == null){
			System.err.print("Internal ERROR: @ExTagSimSolver.alignAllWords()");
			System.exit(0);
		}
		Vector<Element> tmpTlElemsOfPhrase = Pair.getInstance().getTlSentWM().getOtherElemsOfPhrase(this.singleAlignedTL);

		// The set is refilled on each call, so it holds only TL words that are unaligned now. Being a set, a
		// word seen twice is kept once.
		this.tlUnalignedElemsOfPhrase.clear();
		for(Element e: tmpTlElemsOfPhrase) {
			// If TL element is not aligned, so keep it down
			if( Pair.getInstance().getAlignMap().isUnaligned(e) ) tlUnalignedElemsOfPhrase.add(e);
		}
		// A copy is returned, so callers cannot change the stored set.
		Vector<Element> retVector = new Vector<Element>();
		retVector.addAll(this.tlUnalignedElemsOfPhrase);
		return retVector;
	}
	
	public Vector<Phrase> getPhasesofSingleAlignedTL(){
		return Pair.getInstance().getTlSentWM().getPhrasesOf(this.singleAlignedTL);
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\"" + String.format("%.3f", this.getExTagSlNormSimilarity()) + "\"");
		sb.append( "(" + this.singleAlignedSL.getId() +")" + this.singleAlignedSL.toTokenString());
		sb.append(" --> [");
		for(Element unalignedTL: this.tlUnalignedElemsOfPhrase) {
			sb.append(unalignedTL.toTokenString() + "(" + unalignedTL.getId() + "), ");
		}
		sb.append("]" + ", ");
		return 	sb.toString();
	}

	@Override
	public int compareTo(ExTagAlignedSL obj) {
		// Higher similarity sorts first, so after Collections.sort the best match is getFirst().
		if(this.getExTagSlNormSimilarity()>obj.getExTagSlNormSimilarity())
			return -1;
		if(this.getExTagSlNormSimilarity()<obj.getExTagSlNormSimilarity())
			return 1;
		return 0;
	} 
}
