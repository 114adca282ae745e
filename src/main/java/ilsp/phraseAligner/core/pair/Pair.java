/*
 * Single shared instance holding the sentence pair currently being aligned: both sentences, their
 * multi-word forms, the working alignment map, the gold alignments, an optional parsed source
 * sentence and the alignments removed by filtering. getInstance(sLang, tLang) must create it
 * before the no-argument getInstance is used, since that one ends the program when no instance
 * exists yet. loadSentencePair moves to a new pair ID and resets the per-pair state, reading
 * sentences and gold alignments from the data that DocumentPair has loaded.
 */
package ilsp.phraseAligner.core.pair;

import iai.globals.Language;

import ilsp.core.Element;
import ilsp.core.Sentence;
import ilsp.core.WordTranslation;
import ilsp.phraseAligner.components.AlignMap;
import ilsp.phraseAligner.core.Alignment;
import ilsp.phraseAligner.core.MultiWordSent;
import ilsp.phraseAligner.global.NoExtendedTagException;

import java.util.LinkedList;
import java.util.Vector;

public final class Pair extends DocumentPair {

	//singleton
	private volatile static Pair INSTANCE = null;

	//pair id
	private int pairId = -1;
	
	//sentences
	private Sentence slSentence = null;
	private Sentence tlSentence = null;
	
	//sentences to multiword sentences
	private MultiWordSent slSentenceMW = null;
	private MultiWordSent tlSentenceMW = null;
	
	//	alignments
	private AlignMap alignMap;
	//	gold alignments 
	private AlignMap goldAlignments;
	
	//parsed sl Sentence
	private Sentence parsedSlSent = null;

	//the removed alignments after filtering
	private LinkedList<Alignment> removedAlignments;
	
	private Pair(Language sLang, Language tLang){
		super(sLang, tLang);
		this.alignMap = null;
		this.goldAlignments = null;
		this.removedAlignments = new LinkedList<Alignment>();
	}
	
	/**
	 * Ends the JVM with exit status 0 if the two-language getInstance has not yet created the
	 * instance.
	 */
	public static synchronized Pair getInstance() {
		
	      if( INSTANCE == null ){
	            
	          synchronized( Pair.class ){
	    	  
	              if( INSTANCE == null ) {
	            	  
	            	System.out.print("\nInternal ERROR: Undefined Langage Pair.");
	            	System.exit(0);
	              }
	          }
	      }
	      
	      return INSTANCE;
	 }

	/**
	 * The languages are used only on the first call; later calls return the existing instance
	 * whatever languages they pass.
	 */
	public static synchronized Pair getInstance(Language sLang, Language tLang) {
		
	      if( INSTANCE == null ){
	            
	          synchronized( Pair.class ){
	    	  
	              if( INSTANCE == null ) {
	            	  
	                INSTANCE = new Pair(sLang, tLang);
	              }
	          }
	      }
	      
	      return INSTANCE;
	 }
 
//Methods
	
	public void loadSentencePair(int pairId){
		
		// Gold alignments are fetched through DocumentPair, so they must be loaded before this
		// call; a new empty AlignMap replaces the old one, and the parsed sentence and removed
		// alignments from the previous pair are cleared.
		this.pairId 		= pairId;

		slSentence 		= super.getSlSentence(this.pairId);
		slSentenceMW 	= new MultiWordSent(slSentence);
		
		tlSentence 		= super.getTlSentence(this.pairId);
		tlSentenceMW 	= new MultiWordSent(tlSentence);
		
		this.alignMap 	= new AlignMap();
		goldAlignments = super.getGoldAlignments(this.pairId);
		
		parsedSlSent = null;
		this.removedAlignments.clear();
	}
	
	public int getPairId() {
		return pairId;
	}

	public Sentence getSlSentence() {
		return slSentence;
	}

	public Sentence getTlSentence() {
		return tlSentence;
	}

	public MultiWordSent getSlSentWM() {
		return slSentenceMW;
	}
	
	public MultiWordSent getTlSentWM() {
		return tlSentenceMW;
	}

	public Sentence getParsedSlSentence() {
		return parsedSlSent;
	}
	
	public void setParsedSlSentence(Sentence parsed) {
		this.parsedSlSent = parsed;
	}

	public void setAlignments(AlignMap alignMap) {
		this.alignMap = alignMap;
	}
	
	public AlignMap getAlignMap() {
		return alignMap;
	}

	public AlignMap getGoldAlignMap() {
		return goldAlignments;
	}
	
	public LinkedList<WordTranslation> translate() {
		return super.translate(this.slSentence);
	}
	
	public LinkedList<Alignment> getRemovedAlignments(){
		return this.removedAlignments;
	}
	
	/**
	 * Replaces the stored list rather than adding to it, so the next loadSentencePair clears this
	 * same list object, even if the caller still holds it.
	 */
	public void storeAlignments(LinkedList<Alignment> alignments){
		this.removedAlignments = alignments;
	}

	public String toStringTranslations() {
		return super.toStringTranslations(this.slSentence);
	}

	/**
	 * Both elements are compared with the source-language attribute table, so loadLangAttributes
	 * must have run; NoExtendedTagException passes straight through to the caller.
	 */
	public double getSlSlTagSimilarCache(Element elem1, Element elem2) throws NoExtendedTagException {
		return	getSlLangAttributes().getPercTagSimilarities(elem1, elem2);
	}
	
	public Vector<Element> getUnalignedSlWords() {
		
		Vector<Element> unalignedWords = new Vector<>();
		
		// A word counts as unaligned when the singleton's current alignment map gives it no target
		// elements; words are taken from the multi-word sentence, not the plain one.
		for(Element sl : this.slSentenceMW.getWords())
			if(Pair.getInstance().getAlignMap().getTargetElements(sl).size() == 0)
				unalignedWords.add(sl);
		
		return unalignedWords;
	}
	
	public Vector<Element> getUnalignedTlWords() {
		
		Vector<Element> unalignedWords = new Vector<>();
		
		// Mirror of the source-side check: a target word is unaligned when the map gives it no
		// source elements.
		for(Element tl : this.tlSentenceMW.getWords())
			if(Pair.getInstance().getAlignMap().getSourceElements(tl).size() == 0)
				unalignedWords.add(tl);
		
		return unalignedWords;
	}

	
	/**
	 * Needs loadSentencePair first, because the sentences and multi-word sentences are
	 * dereferenced; the parsed line is added only when a parsed sentence has been set.
	 */
	@Override
	public String toString() {
		
		String retString = "\nSentence ID=" + pairId;
		retString += "\nSL: " 	  + "      " + slSentence.toString();
		retString += "\nMULT SL: "+ " " 	+ slSentenceMW.toString();
		retString += "\nTL: " 	  + "      "+ tlSentence.toString();
		retString += "\nMULT TL: "+ " "   + tlSentenceMW.toString();
		if(parsedSlSent!= null) retString += "\nPARSED: " 	  + "  "+ parsedSlSent.toString();
		retString += "\n";
		
		return retString;
	}
}
