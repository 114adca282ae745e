/*
 * Static helpers that align source-language (SL) words to target-language (TL) phrases and test
 * whether an alignment would clash with the phrases of neighbouring SL words. All state is read
 * from and written to the shared Pair singleton: the SL and TL sentence word models and the
 * alignment map. getTlPhrase is the core lookup. It resolves an SL word to one TL phrase, either
 * directly or through a single aligned TL word. The neighbour walkers, the usage checks and every
 * conflict test build on it, while only the two align methods write to the map.
 */
package ilsp.phraseAligner.components;

import ilsp.core.Element;
import ilsp.core.Phrase;
import ilsp.phraseAligner.core.pair.Pair;
import ilsp.phraseAligner.global.Constants;
import ilsp.phraseAligner.global.NoExtendedTagException;
import ilsp.phraseAligner.multipleAlignment.Distance;

import java.util.Vector;

public class ParallelSentences
{
    /**
     * Minimum distance passed to Distance.isValidDistance when haveAlignedElemsPhraseConflict is
     * asked to check distance first.
     */
    private static final int SAFE_MIN_DISTANCE=4;


    /**
     * This method aligns SlwordNo(@position) Word/Phrase with Phrse @param phrase
     */
    public static void alignWithPhrase(int position, Phrase phrase,String TYPE)
    {
    	// A position past the end of the SL word list returns silently, so callers may probe one
    	// word beyond the sentence.
    	if (position>=Pair.getInstance().getSlSentWM().getWords().size()) return;//may occur
    	Element  slElement = Pair.getInstance().getSlSentWM().getWords().get(position);
        // Only words with no alignment yet receive one, so an existing alignment is never
        // replaced.
        if (!Pair.getInstance().getAlignMap().isUnaligned(slElement))
        { 
           return;
        }       
        if (Pair.getInstance().getSlLangAttributes().isPunc(slElement)) return;		        
        Printer.print("\nAlignment: ("+slElement.getId()+")"+slElement.toTokenString()+" -> "+ phrase.getType()+phrase.getId());
        // TYPE is stored unchanged with the alignment as its label.
        Pair.getInstance().getAlignMap().insertAlignment(slElement, phrase,TYPE);
        
    }

    /**
     *This method aligns slWord@ position with tlPhrase if one of its elements has a tag correspondence
     */
    public static void alignWithTagCorrPhrase(int position, Phrase tlPhrase,String TYPE)
    {
        Element slElement = Pair.getInstance().getSlSentWM().getWords().get(position);
        if (!Pair.getInstance().getAlignMap().isUnaligned(slElement))
        { 
           return;
        }        		        
        if (Pair.getInstance().getSlLangAttributes().isPunc(slElement)) return;	        
    	Vector<Element> elemsOfPhrase = Pair.getInstance().getTlSentWM().getElemsOfPhrase(tlPhrase);
    	// Scans the TL words of the phrase in order and stops at the first one with a lexicon tag
    	// correspondence, so each call inserts at most one alignment even when several words
    	// match.
    	for(Element tlElemOfPhrase:elemsOfPhrase)
    	{
    		boolean tagCor=Pair.getInstance().getLexiconTagCorrespondence().haveTagCorrespondence(slElement, tlElemOfPhrase);
    		if(tagCor) 
    		{       			     
    			Printer.print("\n<Alignment>: ("+slElement.getId()+")"+slElement.toTokenString());
    			Printer.print(" - "+tlElemOfPhrase.toTokenString()+"("+ tlElemOfPhrase.getId()+")"+ " with tagCor:"+ tagCor);
    			Pair.getInstance().getAlignMap().insertAlignment(slElement, tlPhrase, TYPE);     
    			break;
    		}
    	}//for        
        
    }

    /**This method checks if typical alignment of this sl elem with tl elem may cause a tag conflict
     *given the aligned neighbors
     */
    public static boolean haveTagConflict(Element unalignedSL,Element unalignedTL)
    {
       Element previousSL = Pair.getInstance().getSlSentWM().getPreviousWord(unalignedSL);
       Element nextSL = Pair.getInstance().getSlSentWM().getNextWord(unalignedSL);
       // Both neighbours must exist, so the first and last SL words never report a tag conflict.
       if (previousSL == null || unalignedSL == null || nextSL == null)
       {
           return false;
       }
       // Phrase of whichever neighbour is more tag-similar to this word, or null when neither is
       // clearly more similar.
       Phrase mostSimilarTlPhrase = helpMostSimilarPhraseOfNeighbor(previousSL,unalignedSL,nextSL);       
       Phrase phrase = getTlPhrase(unalignedSL);             
       // A conflict is reported only when both phrases are known and the word's own phrase differs
       // from the preferred neighbour's phrase.
       if (mostSimilarTlPhrase ==phrase ||
           phrase == null || 
           mostSimilarTlPhrase == null) return false;
       Printer.print("\n\n"+Pair.getInstance().getSlSentWM().toString());
       Printer.print("\nTag Conflict@ Most similar phrase: "+mostSimilarTlPhrase+" - Current Phrase: "+phrase);
       Printer.print("\nTAG conflict: ("+unalignedSL.getId()+")"+unalignedSL);
       return true;
    }
    
    /**
     * @param unalignedSL
     * @param unalignedTL
     * @param onlyMinDistance if true, check the minimum distance first
     * @return true if unalignedSL cannot align with unalignedTL because of a phrase conflict
     */
    public static boolean hasPhraseConflict(Element unalignedSL,Element unalignedTL,boolean onlyMinDistance)
    {
        // When the distance check fails, a conflict is returned at once; when it passes, the
        // phrase checks below still run.
        if (onlyMinDistance)
        {
            Distance distance = new Distance(unalignedSL,unalignedTL,false);
            if (!distance.isValidDistance())
            {
                Printer.debug("\n\nPhraseConflict: TRUE due to minDistance: "+distance.getDistance()+"(Code:1)");                                    
                return true;
            }            
        }

    	// A TL word outside every phrase never conflicts, and a TL word in more than one phrase
    	// always does.
    	Vector<Phrase> middlePhrases = Pair.getInstance().getTlSentWM().getPhrasesOf(unalignedTL);
     if(middlePhrases.size()==0) return false; 
     if (middlePhrases.size()>1) return true; //unalignedTL inside two phrases??        
    	 
 	// Left and right are the phrases of the nearest SL neighbours that resolve to a phrase;
 	// consecutiveRightPhrase is the TL phrase directly after the left one.
 	Phrase leftPhrase = firstAvailableLeftTlPhrase(unalignedSL);//returns the Phrase, given it has already an alignment
 	Phrase rightPhrase=firstAvailableRightTlPhrase(unalignedSL);
 	Phrase middlePhrase=middlePhrases.firstElement();
 	Phrase consecutiveRightPhrase=Pair.getInstance().getTlSentWM().getNextPhrase(leftPhrase);
 	
 	
 	//special cases: either the two following Sl words must be assigned to the same phrase or to the two consecutive
 	if((rightPhrase==consecutiveRightPhrase) && (rightPhrase!=null) && (middlePhrase!=leftPhrase) && (middlePhrase!=rightPhrase)
 			&& hasUsed(middlePhrase) && Pair.getInstance().getTlLangAttributes().exclusiveConsecutiveMWs())
     {
         Printer.debug("\n\nPhraseConflict: TRUE due to consecutive phrases.(Code:2)");
         return true;
     }

      // Both neighbours map to one phrase, so aligning into a different, already used phrase would
      // break into that span.
      if((leftPhrase==rightPhrase) && (leftPhrase!=null) &&(middlePhrase!=leftPhrase) && (middlePhrase!=null) && hasUsed(middlePhrase))
     {
        Printer.debug("\n\nPhraseConflict: TRUE due to enter inside phrase.(Code:3)");
        return true;
     }
    //pote to deutero apotrepei ontos na mpaivnei mesa sti frasi
     if(  (firstAvailableLeftTlPhrase(unalignedSL)==firstAvailableRightTlPhrase(unalignedSL)) && 
    		  (firstAvailableRightTlPhrase(unalignedSL)!=null) && (firstAvailableLeftTlPhrase(unalignedSL)!=middlePhrase) && 
    		  (middlePhrase!=null) && (!hasUsed(middlePhrase)))
     {
         Printer.debug("\n\nPhraseConflict: TRUE due to enter inside phrase.(Code:4)");
         return true;
     }    
    
  // The first SL word may take an unused phrase only if that phrase is the right neighbour's
  // phrase or directly precedes it. With TL phrases P1, P2, P3 and the right neighbour on P2, a
  // middle P1 is accepted; with the right neighbour on P3, P1 is rejected.
  if((Pair.getInstance().getSlSentWM().getElement(0)==unalignedSL) && !hasUsed(middlePhrase))
  {
      Phrase next=Pair.getInstance().getTlSentWM().getNextPhrase(middlePhrase);
      //middlePhrase is the next phrase
      if ((rightPhrase==next || middlePhrase==rightPhrase) ){}//ok to assign to the next 
      else
      {
          Printer.debug("\n\nPhraseConflict: TRUE due different first phrase.(Code:5b)");
          return true;//conflict         
      }      
  }
 
  // A phrase already used elsewhere that matches neither neighbour is rejected when the language
  // keeps consecutive multiword units exclusive.
  if((hasUsed(middlePhrase)) && (middlePhrase!=leftPhrase) && 
   (middlePhrase!=rightPhrase) && (Pair.getInstance().getTlLangAttributes().exclusiveConsecutiveMWs()))
  {        
       Printer.debug("\n\nPhraseConflict: TRUE due already used phrase.(Code:6)");    	   
    return true;
  }
        
    return false;
    }
    
    
    public static boolean haveAlignedElemsPhraseConflict(Element alignedSL, Element alignedTL,boolean onlyMinDistance) 
    {        
        // Only TL words inside exactly one phrase are checked; any other case reports no conflict.
        if (Pair.getInstance().getTlSentWM().getPhrasesOf(alignedTL).size()!=1)
        {
            return false;
        }
        if (onlyMinDistance)
        {
            // Unlike hasPhraseConflict, this distance uses the true flag and the SAFE_MIN_DISTANCE
            // bound.
            Distance dis = new Distance(alignedSL, alignedTL, true);            
            if (!dis.isValidDistance(SAFE_MIN_DISTANCE))
            {
                Printer.debug("\nPhrase Conflict(Aligned): Distance: "+dis.getDistance()+" minDistance: "+SAFE_MIN_DISTANCE);
                return true;
            }
        }        

        Element previousSL = Pair.getInstance().getSlSentWM().getPreviousWord(alignedSL);
        Phrase realPhrase = Pair.getInstance().getTlSentWM().getPhrasesOf(alignedTL).firstElement();        
        Element nextSL = Pair.getInstance().getSlSentWM().getNextWord(alignedSL);
        Phrase firstLeft = firstAvailableLeftTlPhrase(alignedSL);
        Phrase firstRight = firstAvailableRightTlPhrase(alignedSL);
        
        // Case 1: the previous SL word points to a TL word outside any phrase, another SL word
        // also uses realPhrase, and the next SL word resolves to a different phrase.
        if((isOutOfPhrase(previousSL)) && 
            hasUsed(realPhrase,alignedSL)
            &&(realPhrase!=getTlPhrase(nextSL) && realPhrase!=null 
            && getTlPhrase(nextSL)!=null))
        {
            Printer.debug("\nAlignedElemsPhraseConflict: TRUE due to conflict Case 1");
            return true;
        }
        
        // Case 2: realPhrase is used by another SL word yet is not the phrase of the nearest
        // resolvable neighbour on either side.
        if( firstLeft!=realPhrase && hasUsed(realPhrase,alignedSL) && (firstRight!=realPhrase))
        {
            Printer.debug("\nAlignedElemsPhraseConflict: TRUE due to conflict Case 2");
            return true;            
        }

        return false;
    }
    
    /**
     * Finds the single TL phrase lying between the phrases of the left and right neighbours when
     * nothing uses it yet. For example, with the left neighbour on P1, the right on P3 and P2
     * unused, it returns P2. Any other layout, including a gap of two or more phrases, returns
     * null.
     */
    public static Phrase getEmptyMiddleTlPhraseOf(Element slElem)
    {
        // Words that already have any target, or whose assignment the SL language says to skip,
        // get no suggestion.
        if (Pair.getInstance().getAlignMap().getTargetElements(slElem).size()>0)
        {//the slElem has already an alignment
            return null;
        }
        if (Pair.getInstance().getSlLangAttributes().isSkippedAssignment(slElem))
        {
            return null;
        }

        Phrase previous= firstAvailableLeftTlPhrase(slElem);
        Phrase next = firstAvailableRightTlPhrase(slElem);
        Phrase wishedMiddle = Pair.getInstance().getTlSentWM().getNextPhrase(previous);
        Phrase wishedNext = Pair.getInstance().getTlSentWM().getNextPhrase(wishedMiddle);
        Phrase wishedNextNext = Pair.getInstance().getTlSentWM().getNextPhrase(wishedNext);
        
        if ((previous != null) && (next != null) && !hasUsed(wishedMiddle) && 
            wishedNext == next) return wishedMiddle;
        if ((previous != null) && (next != null) && !hasUsed(wishedMiddle)) ;
        return null;
    }
    
    /**
     * Compares by identity against the resolved phrase of every SL word. Passing null returns true
     * as soon as any SL word has no resolvable phrase.
     */
    public static boolean hasUsed(Phrase tlPhrase)
    {
        for(int i=0;i<Pair.getInstance().getSlSentWM().getWords().size();i++)
        {
            if (getTlPhrase(i)==tlPhrase)
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Index-based wrapper that returns null for positions outside the word list before delegating
     * to the element walker.
     */
    public static Phrase firstLeftTlPhrase(int position)
    {
        if ((position>=Pair.getInstance().getSlSentWM().getWords().size()) || (position<0))
        {
           return null;
        }
        Element unalignedSL = Pair.getInstance().getSlSentWM().getWords().get(position);
        return firstAvailableLeftTlPhrase(unalignedSL);
    }

    public static Phrase firstRightTlPhrase(int position)
    {
        if (position>=Pair.getInstance().getSlSentWM().getWords().size())
        {
            return null;
        }
        Element unalignedSL = Pair.getInstance().getSlSentWM().getWords().get(position);
        return firstAvailableRightTlPhrase(unalignedSL);
    }
    
    /**
     * Inverse of getTlPhrase: collects, in sentence order, every SL word that resolves to exactly
     * this phrase object.
     */
    public static Vector<Element> getSlElemOfTlPhrase(Phrase tlPhrase)
    {
        Vector<Element> slElements = new Vector<Element>();
        for(Element slElem:Pair.getInstance().getSlSentWM().getWords())
        {
            if (getTlPhrase(slElem) == tlPhrase) slElements.add(slElem);
        }
        return slElements;
    }    
    
    public static Phrase getTlPhrase(int position)
    {
        if ((position>=Pair.getInstance().getSlSentWM().getWords().size()) || (position<0))
        {
           return null;
        }
        Element slElem = Pair.getInstance().getSlSentWM().getWords().get(position);
        return getTlPhrase(slElem);
    }
        
    /**
     * The phrase is found in two steps. First it looks for exactly one direct phrase target.
     * Failing that, it looks for exactly one target TL word that belongs to exactly one phrase. An
     * SL word aligned to two TL words therefore gets null, even when both words lie in the same
     * phrase.
     */
    public static Phrase getTlPhrase(Element slElement)
    {                
        Vector<Element> phrases = Pair.getInstance().getAlignMap().getTargetPhrases(slElement);
        if (phrases.size()==1) 
        {                                        
            return (Phrase)phrases.firstElement();            
        }
        Vector<Element> tlWords = Pair.getInstance().getAlignMap().getTargetWords(slElement);
        if (tlWords.size()==1)
        {            
            Vector<Phrase> phrasesVector = Pair.getInstance().getTlSentWM().getPhrasesOf(tlWords.firstElement());
            if (phrasesVector.size()==1)
            {
                return phrasesVector.firstElement();
            }
            else return null;
        }        
        else return null;
    }
    
    /**
     * Same scan as hasUsed, but ignores the given SL word, so an aligned word does not count as a
     * user of its own phrase.
     */
    private static boolean hasUsed(Phrase phrase,Element excludeAlignWithSlElem)
    {
        for(int i=0;i<Pair.getInstance().getSlSentWM().getWords().size();i++)
        {                        
            if (Pair.getInstance().getSlSentWM().getWords().get(i) == excludeAlignWithSlElem) continue;                         
            if (getTlPhrase(i)==phrase) return true;
        }
        return false;
    }

    /**
     * True only when the word has no phrase target and exactly one TL word target, and that TL
     * word lies in no phrase; a null word gives false.
     */
    private static boolean isOutOfPhrase(Element slElem)
    {
        if (slElem == null) return false;
        if (Pair.getInstance().getAlignMap().getTargetPhrases(slElem).size()!=0) return false;
        if (Pair.getInstance().getAlignMap().getTargetWords(slElem).size()!=1) return false;
        Element tlElem=Pair.getInstance().getAlignMap().getTargetWords(slElem).firstElement();
        if (Pair.getInstance().getTlSentWM().getPhrasesOf(tlElem).size()==0) return true;
        return false;           
    }

    /**
     * Walks leftward past words whose phrase cannot be resolved. For example, with w0 on P1 and w1
     * unresolved, the left phrase of w2 is P1. It returns null on reaching the sentence start.
     */
    private static Phrase firstAvailableLeftTlPhrase(Element unalignedSL)
    {
        Element previousSL=unalignedSL;
        do {
            previousSL = Pair.getInstance().getSlSentWM().getPreviousWord(previousSL);
            if (previousSL == null) return null;
        }while (getTlPhrase(previousSL)==null);
        return getTlPhrase(previousSL);
    }
    /**
     * Return the first available phrase right of unalignedSL
     */
    private static Phrase firstAvailableRightTlPhrase(Element unalignedSL)
    {
        Element nextSL=unalignedSL;
        do {
            nextSL = Pair.getInstance().getSlSentWM().getNextWord(nextSL);
            if (nextSL == null) return null;
        }while (getTlPhrase(nextSL)==null);
        return getTlPhrase(nextSL);
    }
    /**
     * @param leftSlElem
     * @param slUnaligned
     * @param rightSlElem
     * @return most similar Phrase for the language of this unaligned element.
     * Compare tag similarity of the left and right neighbors and return the phrase of the more similar one
     */
    private static Phrase helpMostSimilarPhraseOfNeighbor(Element leftSlElem,Element slUnaligned,Element rightSlElem)
    {
        Element previousLeftSlElem = Pair.getInstance().getSlSentWM().getPreviousWord(leftSlElem);
        Element nextRightSlElem = Pair.getInstance().getSlSentWM().getNextWord(rightSlElem);
        boolean usePreviousLeft=false;
        boolean useNextRight=false;
        double leftSimilarity=0;
        double rightSimilarity=0;
        
        try
        {
            leftSimilarity=Pair.getInstance().getSlSlTagSimilarCache(leftSlElem, slUnaligned);
        }catch (NoExtendedTagException e){
            usePreviousLeft = true;
        }
        
        try{
            if (usePreviousLeft) 
            {
                leftSimilarity=Pair.getInstance().getSlSlTagSimilarCache(previousLeftSlElem, slUnaligned);
            }
        }catch (NoExtendedTagException e){
            return null;
        }        
        
        try
        {
            rightSimilarity=Pair.getInstance().getSlSlTagSimilarCache(slUnaligned, rightSlElem);
        }catch (NoExtendedTagException e){
            useNextRight=true;
        }       
        
        try
        {
            if (useNextRight)
            {
                rightSimilarity=Pair.getInstance().getSlSlTagSimilarCache(slUnaligned, nextRightSlElem);
            }
        }catch (NoExtendedTagException e){
            return null;
        }        
        
        //if both use of previousLeft AND nextRight, then finish calculation
        if (usePreviousLeft && useNextRight) return null;
        
        Printer.debug("\n\n#Left Similarity: ("+leftSlElem.getId()+")"+leftSlElem+" - "+slUnaligned+"="+leftSimilarity);
        if (usePreviousLeft)
        {
            Printer.debug(" @Beware used "+previousLeftSlElem+" instead of "+leftSlElem);
        }
        
        Printer.debug("\n#Right Similarity: "+slUnaligned+" - "+rightSlElem+"="+rightSimilarity);
        if (useNextRight)
        {
            Printer.debug(" @Beware used "+nextRightSlElem +" instead of "+rightSlElem);
        }        
        
        if ((leftSimilarity<rightSimilarity) && (rightSimilarity>Constants.SL_SL_EXTAG_SIMILARITY_THRESHOLD))return getTlPhrase(rightSlElem);
        if ((rightSimilarity<leftSimilarity) && (leftSimilarity>Constants.SL_SL_EXTAG_SIMILARITY_THRESHOLD))return getTlPhrase(leftSlElem);
        return null;
    }    
    
}
