package ilsp.phraseAligner.multipleAlignment;

import ilsp.core.Element;
import ilsp.core.Phrase;
import ilsp.phraseAligner.components.AlignMap;
import ilsp.phraseAligner.core.lexiconTagCor.LexiconTagCorrList;
import ilsp.phraseAligner.core.pair.Pair;
import ilsp.phraseAligner.global.Constants;

import java.util.Vector;

/**
 * 	Class : Distance
 *  Description : A structure which holds SL and TL elements with the
 *  distance of the SL element of the SL alignment of the TL element of
 *  the TL alignment.
 * 
 */
public class Distance implements Comparable<Distance>{

	/**
	 * Used when no single aligned neighbor is found. isInsideLimitOrUnknownDistance accepts it,
	 * and compareTo orders it after any smaller finite distance.
	 */
	public static final double UNKNOWN_DISTANCE = 10000;
	
	/** This is for two crossing alignments the crossing distance will change according to the following constant. */
	private static final double DISTANCE_PENALTY_OF_CROSSING = 1.5;

	private Element slElement;
	
	private Element tlElement;

	private double distance;
	
	private double complicationRate;
	
	private Vector<Neighbor> neighbors;
	
	/**
	 * Counted once per neighbor in setDistance, so it is only filled in after that call.
	 */
	private int singleAlignNeighNum = 0;;
	
	
	/**
	 * 	Class : Neighbor
	 *  Description : A structure which holds info for 
	 *  the neighbors of the distance.
	 */
	private class Neighbor {
		
		/** The single aligned sl elem. */
		private Element singleAlignedSlElem = null;
		
		/** The single aligned tl elem. */
		private Element singleAlignedTlElem;
		
		/** The are cross. */
		private boolean areCross = false;
		
		/**
		 * Instantiates a new neighbor.
		 *
		 * @param setSingleAlignedTlElem the set single aligned tl elem
		 */
		public Neighbor(Element setSingleAlignedTlElem) {
			AlignMap map = Pair.getInstance().getAlignMap();
			
			this.singleAlignedTlElem = setSingleAlignedTlElem;
			
			// singleAlignedSlElem stays null unless the TL element has exactly one word alignment,
			// and isSingleAligned relies on that.
			if (map.isSingleAlignedWithWord(setSingleAlignedTlElem)) {
				this.singleAlignedSlElem = map.getSourceElements(setSingleAlignedTlElem).firstElement();
			}
		}
		
		/**
		 * Are cross.
		 *
		 * @return true, if successful
		 */
		public boolean areCross() {
			return this.areCross;
		}
		
		/**
		 * Sets the cross.
		 */
		public void setCross(boolean state) {
			this.areCross = state;
		}
		
		/**
		 * Checks if is single aligned.
		 *
		 * @return true, if is single aligned
		 */
		public boolean isSingleAligned() {
			if (this.singleAlignedSlElem == null){
				return false;
			}
			return true;
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			// This needs a single aligned neighbor, since the SL element is read without a null
			// check.
			String retString = "(" + this.singleAlignedSlElem.getId() + ")"
			+ this.singleAlignedSlElem.toTokenString() + " -> " +
			this.singleAlignedTlElem.toTokenString() + "(" + this.singleAlignedTlElem.getId() + ")";
			
			return retString;
		}
	}




	/**
	 * Instantiates a new distance.
	 *
	 * @param setSlElement the set sl element
	 * @param setTlElement the set tl element
	 * @param extendNeighborhood the extend neighborhood
	 */
	public Distance(Element setSlElement
			, Element setTlElement
			, boolean extendNeighborhood) {
	
		// The vector must exist before buildNeighborhood, which fills it.
		neighbors = new Vector<Neighbor>();
		
		this.slElement = setSlElement;
		this.tlElement = setTlElement;
		
		buildNeighborhood(extendNeighborhood);
	}
	
	
	
	

	/**
	 * Gets the sl.
	 *
	 * @return The SL word of the distance.
	 */
	public Element getSL() {
		return this.slElement;
	}
	
	
	/**
	 * Gets the tl.
	 *
	 * @return The TL word of the distance.
	 */
	public Element getTL() {
		return this.tlElement;
	}
	
	
	/**
	 * Gets the distance.
	 *
	 * @return the distance
	 */
	public double getDistance() {
		return this.distance;
	}
	
	
	/**
	 * Gets the complication rate.
	 *
	 * @return the ratio of single aligned neighbors to all neighbors
	 */
	public double getComplicationRate(){
		return this.complicationRate;
	}
	
	/**
	 * Checks if is valid distance.
	 *
	 * @return true, if is valid distance
	 */
	public boolean isValidDistance() {
		if (distance > 0
				&& distance <= Constants.DISTANCE_THRESHOLD) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Checks if is valid distance.
	 *
	 * @param validDistance the valid distance
	 * @return true, if is valid distance
	 */
	public boolean isValidDistance(int validDistance) {
		if (distance > 0
				&& distance <= validDistance) {
			return true;
		}
		else {
			return false;
		}
	}
	
	
	/**
	 * Whether the distance is inside the limit or is unknown distance.
	 *
	 * @return true, if successful
	 */
	public boolean isInsideLimitOrUnknownDistance() {
		// Unlike isValidDistance, this also accepts UNKNOWN_DISTANCE.
		if (distance > 0
				&& distance <= Constants.DISTANCE_THRESHOLD) {
			return true;
		}
		else if (distance == UNKNOWN_DISTANCE) {
			return true;
		}
		else {
			return false;
		}
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		
		String retString = "";
		retString += "(" + this.slElement.getId() + ")" +
			this.slElement.toTokenString() + " -> ";
		retString += this.tlElement.toTokenString() +
			"(" + this.tlElement.getId() + ")" + "::{";
		
	
		
		
		for (Neighbor tlNeighbor : this.neighbors) {
			
			retString += tlNeighbor.singleAlignedTlElem.toTokenString();
		
				if (tlNeighbor.singleAlignedSlElem != null ) {
					retString +=  ( "<=" + tlNeighbor.singleAlignedSlElem.toTokenString() );
				}
				retString += ", ";
		
		}
		
		// The complication rate prints as -1.00 when there are no neighbors.
		retString = "\n" + retString + "}::" + String.format("%.2f",distance) + 
		"::"+String.format("%.2f",this.complicationRate);
		
		return retString;
	}



	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Distance o) {
		// Orders by ascending distance, so a sort puts the closest first; equal distances compare
		// as 0.
		if (this.distance > o.distance) {
			return 1;
		}
		else if (this.distance < o.distance) {
			return -1;
		}
		else {
			return 0;
		}
	}
	


	/**
	 * Builds the neighborhood of tl element.
	 *
	 * @param extendNeighbors the extend neighbors
	 */
	private void buildNeighborhood(boolean extendNeighbors) {
		
		// These are the elements to have their single alignment neighbors explored.
		Vector<Element> tlElements = new Vector<Element>();
		
		boolean TL_OUT_PHRASE ;
		boolean TL_PHRASE_UNIQUE ;
		boolean TO_EXTEND_NEIGHBOR; 
		
		// True when the TL element belongs to no phrase.
		TL_OUT_PHRASE = Pair.getInstance().getTlSentWM().
				getPhrasesOf(this.tlElement).size() == 0 ? true : false;
		
		// True when the TL element is alone in its phrase.
		TL_PHRASE_UNIQUE = Pair.getInstance().getTlSentWM().
				getOtherElemsOfPhrase(this.tlElement).size() == 0 ? true : false;
		
		
		// If set, the previous and next phrases are already used below, so the later extension
		// step is skipped.
		TO_EXTEND_NEIGHBOR = (TL_OUT_PHRASE  || TL_PHRASE_UNIQUE ) ? true : false;
		
		
		// Without useful phrase mates, neighbors come from the phrases before and after; otherwise
		// they come from the rest of its own phrase.
		if (TL_OUT_PHRASE || TL_PHRASE_UNIQUE) {
			
			Phrase previousPhrase = Pair.getInstance().getTlSentWM().
				getPreviousPhraseOfWord(this.tlElement);
			
			if (previousPhrase != null) {
				tlElements.addAll(Pair.getInstance().getTlSentWM().
						getElemsOfPhrase(previousPhrase));
			}
			
			Phrase nextPhrase = Pair.getInstance().getTlSentWM().
				getNextPhraseOfWord(this.tlElement);
			
			if (nextPhrase != null) {
				tlElements.addAll(Pair.getInstance().getTlSentWM().
						getElemsOfPhrase(nextPhrase));
			}
		}
		else {
			tlElements.addAll(Pair.getInstance().getTlSentWM().getOtherElemsOfPhrase(this.tlElement));
		}
		
		
		/** Initial setup of single alignment neighbors*/
		setUpNeighbor(tlElements, true);
		tlElements.clear();
		
		
		
		
		
		/**** NO SINGLE ALIGNED CLOSE NEIGHBORS ARE FOUND ****/
		if (extendNeighbors) {
			/* check whether to extend neighborhood (for one not already to have been extended)*/
			if (neighbors.size() == 0 && TO_EXTEND_NEIGHBOR == false) {
				Phrase previousPhrase = Pair.getInstance().getTlSentWM().
					getPreviousPhraseOfWord(this.tlElement);
				
				if (previousPhrase != null) {
					tlElements.addAll(Pair.getInstance().getTlSentWM().
							getElemsOfPhrase(previousPhrase));
				}
				
				Phrase nextPhrase = Pair.getInstance().getTlSentWM().
					getNextPhraseOfWord(this.tlElement);
				
				if (nextPhrase != null) {
					tlElements.addAll(Pair.getInstance().getTlSentWM().
							getElemsOfPhrase(nextPhrase));
				}
			}
		}
		
		/** Extended neighborhood is evaluated for the single aligned neighbors*/
		setUpNeighbor(tlElements, false);
		/** Distance is set based on valid neighbors distances. */
		setDistance(this.neighbors);
		// Must follow setDistance, which counts singleAlignNeighNum.
		setComplicationRate();
		
	}
	

	
	/**
	 * Sets the complication rate as the ratio of single aligned neighbors to all neighbors,
	 * or -1 when there are no neighbors.
	 */
	private void setComplicationRate(){
			// -1 marks that there are no neighbors, apart from any real ratio.
			if(neighbors.size() == 0) complicationRate = -1;
		
			else complicationRate = (double)singleAlignNeighNum/(double)neighbors.size();
	}
	
	/**
	 * This method checks whether each element is single aligned or not and builds the appropriate neighbors.
	 *
	 * @param elements the elements
	 * @param ignoreNeighWithLowRef the ignore neigh with low ref
	 */
	private void setUpNeighbor(Vector<Element> elements, boolean ignoreNeighWithLowRef) {
		
		LexiconTagCorrList lexTagCorr = Pair.getInstance().getLexiconTagCorrespondence();
		
		for (Element e : elements) {			
			Neighbor neighbor = new Neighbor(e);
			if (neighbor.isSingleAligned()) {
							
				if (ignoreNeighWithLowRef) {
					int lowSlEntriesThreshold = Constants.LEXICON_LOW_SL_ENTRIES;
					if (lexTagCorr.hasLowSlTagEntries(neighbor.singleAlignedSlElem, 1, lowSlEntriesThreshold)) {
						continue;
					}
				}
				
				// A crossing means the SL order and the TL order disagree. For example, SL ids 5
				// against 3 with TL ids 2 against 4 cross. Equal ids never count as a crossing.
				if (this.slElement.getId() > neighbor.singleAlignedSlElem.getId()
						&& this.tlElement.getId() < neighbor.singleAlignedTlElem.getId()) {
					neighbor.setCross(true);
				}
				
				else if (this.slElement.getId() < neighbor.singleAlignedSlElem.getId()
						&& this.tlElement.getId() > neighbor.singleAlignedTlElem.getId()) {
					neighbor.setCross(true);
				}
				
				neighbors.add(neighbor);
			}
		}
	}		
			
	/**
	 * Sets the distance according to the neighbors.
	 *
	 * @param neighbors the neighbors contaning information for each neighbor.
	 */
	private void setDistance(Vector<Neighbor> neighbors) {

		// The smallest SL distance to any neighbor wins, and a crossing one is scaled by 1.5
		// first. For example, crossing 2 becomes 3.0, which still beats a non-crossing 4.
		double minDistance = Double.MAX_VALUE;
		
		for(Neighbor neighbor : neighbors) {
			double tempDist = 
				Pair.getInstance().getSlSentWM().distanceOfElements(this.slElement, neighbor.singleAlignedSlElem);
			if (neighbor.areCross()){
				tempDist *= DISTANCE_PENALTY_OF_CROSSING; // Increase distance for same crossing links
			}
			if (tempDist < minDistance)
				minDistance = tempDist;			
			singleAlignNeighNum++;							
		}
		
		// With no neighbors, UNKNOWN_DISTANCE is stored instead of Double.MAX_VALUE.
		if(singleAlignNeighNum==0) //No single alignment neighbor
			this.distance = UNKNOWN_DISTANCE;
		else
			this.distance = minDistance;
	}
}
