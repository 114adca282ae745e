package ilsp.phraseAligner.models;

import ilsp.core.Word;
import ilsp.phraseAligner.components.AlignMap;
import ilsp.phraseAligner.core.LangAttributes;
import ilsp.phraseAligner.core.pair.Pair;

/**
 * Holds information about the assignments of a language pair.
 *
 */
public abstract class TagPattern {

	/**
	 * POSSIBLE ASSIGNMENTS.
	 */
	public enum Assignment{
		
		/** ASSIGN UNASSIGHNED WORD TO PREVIOUS ONE. */
		ASSIGNMENT_PREVIOUS,
		/** ASSIGN UNASSIGHNED WORD TO NEXT ONE. */
		ASSIGNMENT_NEXT,
		/** ASSIGN UNASSIGHNED WORD TO BOTH ONES. */
		ASSIGNMENT_BOTH, 
		/** DO NOT PHRASE ASSIGN WORD. */
		ASSIGNMENT_OUT_PHRASE, 
		/** ASSIGN TO OTHER PHRASE. */
		ASSINGMENT_OTHER_PHRASE,
		/** NO ASSIGNMENT CAN BE APPLIED. */
		NO_ASSIGNMENT
	}
	
	/** The OBJECT WHICH HOLDS LANGUAGE DEPENDED ATTRIBUTES.  */
	protected LangAttributes langAttributes = Pair.getInstance().getSlLangAttributes();

	/** The number of times the pattern appears, starting at one. */
	protected int unassignedNumPattern = 1;

	/** The part of speech tag of the previous word. */
	protected String previousTag;
	
	/** The part of speech tag of the next word. */
	protected String nextTag;
	
	/** The past assignments with the previous word. */
	protected int assignmentsWithPrevious;

	/** The past assignments with the next word. */
	protected int assignmentsWithNext;

	/** The past assignments with both previous and next word. */
	protected int assignmentsWithBoth;
	
	/** The past assignments with no word. */
	protected int assignmentsWithNone;
	
	/** The assignments with word. */
	protected int assignmentsWithWord;
	
	/**
	 * Instantiates a new tag pattern.
	 *
	 * @param setPreviousTag the previous tag
	 * @param setNextTag the next tag
	 */
	public TagPattern(String setPreviousTag, String setNextTag) {
		super();
		this.previousTag=setPreviousTag;
		this.nextTag=setNextTag;

		this.assignmentsWithPrevious = 0;
		this.assignmentsWithNext = 0;
		this.assignmentsWithBoth = 0;
		this.assignmentsWithNone = 0;
		this.assignmentsWithWord = 0;
	}
	
	/**
	 * Gets the appropriate assignment for the unassigned word.
	 *
	 * @return the appropriate assignment for the unassigned word.
	 */
	public Assignment getAppropriateAssignment() {

		// The none count is left out of this sum, so the ratio below can go above 1.
		int sum = assignmentsWithPrevious + assignmentsWithNext + assignmentsWithBoth + assignmentsWithWord;
		
		// The pattern's counts must exceed the times it was seen (one at first, so at least two).
		// sum > 0 keeps the division from dividing by zero.
		if (unassignedNumPattern<sum && sum>0) {
			// For example, none 2 with previous 3 and next 2 gives 2/5 = 0.4, which is above 0.3,
			// so ASSINGMENT_OTHER_PHRASE is returned.
			double noneProbability = (double)assignmentsWithNone/sum;
			// The none check comes first and wins over everything below. Past it, only a strict
			// maximum among the four counts picks an assignment, and any tie for the top gives
			// NO_ASSIGNMENT.
			if (noneProbability>0.3)	// 30% Chance the word to not be assigned to any of the surrounding ones
				return Assignment.ASSINGMENT_OTHER_PHRASE;
			else if (assignmentsWithPrevious > assignmentsWithNext && assignmentsWithPrevious > assignmentsWithBoth && assignmentsWithPrevious > assignmentsWithWord)
				return Assignment.ASSIGNMENT_PREVIOUS;
			else if (assignmentsWithNext > assignmentsWithPrevious && assignmentsWithNext > assignmentsWithBoth && assignmentsWithNext > assignmentsWithWord)
				return Assignment.ASSIGNMENT_NEXT;
			else if (assignmentsWithBoth > assignmentsWithPrevious && assignmentsWithBoth > assignmentsWithNext && assignmentsWithBoth > assignmentsWithWord)
				return Assignment.ASSIGNMENT_BOTH;
			else if (assignmentsWithWord > assignmentsWithPrevious && assignmentsWithWord > assignmentsWithNext && assignmentsWithWord > assignmentsWithBoth)
				return Assignment.ASSIGNMENT_OUT_PHRASE;
			else
				return Assignment.NO_ASSIGNMENT;
		}
		else
			return Assignment.NO_ASSIGNMENT;
	}

	/**
	 * Increase the number the pattern appears in text.
	 */
	public void increaseUnassingedNum() {
		// Each call raises the bar that sum must pass in getAppropriateAssignment.
		this.unassignedNumPattern++;
	}

	/**
	 * Whether the examined tag pattern contains the given tags.
	 *
	 * @param previous the previous tag
	 * @param unassigned the unassigned tag
	 * @param next the next tag
	 * @return true, if successful
	 */
	public boolean contains(String previous, String unassigned, String next){
		// The base version matches nothing; a subclass must override it to match any tags.
		return false;
	}
	
	/**
	 * Contains.
	 *
	 * @param previous the previous tag
	 * @param unassignedTagOne the first unassigned tag
	 * @param unassignedTagTwo the second unassigned tag
	 * @param next the next tag
	 * @return true, if successful
	 */
	public boolean contains(String previous, String unassignedTagOne, String unassignedTagTwo, String next){
		// The base version matches nothing; a subclass must override it to match any tags.
		return false;
	}
	
	/**
	 * Sets the statistics.
	 *
	 * @param previous the previous word
	 * @param unassigned the unassigned word
	 * @param next the next word
	 * @param map the map
	 */
	public void setStatistics(Word previous, Word unassigned, Word next, AlignMap map){
	}
	
	/**
	 * Sets the statistics.
	 *
	 * @param previous the previous word
	 * @param unassignedOne the first unassigned word
	 * @param unassignedTwo the second unassigned word
	 * @param next the next word
	 * @param map the map
	 */
	public void setStatistics(Word previous, Word unassignedOne, Word unassignedTwo, Word next, AlignMap map){
	}
	
	/**
	 * To string buffer.
	 *
	 * @return the string buffer
	 */
	public abstract StringBuffer toStringBuffer();
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString(){
		return this.toStringBuffer().toString();
	}
}
