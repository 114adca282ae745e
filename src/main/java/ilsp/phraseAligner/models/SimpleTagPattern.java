package ilsp.phraseAligner.models;

import ilsp.core.Element;
import ilsp.core.Word;
import ilsp.phraseAligner.components.AlignMap;

import java.util.Vector;

/**
 * Concrete class extending TagPattern and denotes a tag pattern (sequence of tags)
 * that is not included in a specific phrase. 
 * When referring to a specific pattern in tag model, the tag pattern has the form:
 *  <I>previousTag - unassignedTag - nextTag</I>
 *  where unassignedTag do not align to any phrase of the phrase map, previousTag
 *  is the Pos tag preceding the unassignedTag, and nextTag is Pos tag following
 *  the unassignedTag.
 * For every occurrence of this tag pattern, its number of occurrences in the parsed sentence
 * file is stored. Also, some counters are used for each case of words that occurred i.e.
 * 1. unassignedPhrase = previousPhrase, 
 * 2. unassignedPhrase = nextPhrase,
 * 3. unassignedPhrase != previousPhrase, unassignedPhrase != nextPhrase,
 * 4. unassignedPhrase = previousPhrase and unassignedPhrase = nextPhrase,
 * 5. unassigned word is not included in any phrase.
 * @see TagPattern
 * @see ComplexTagPattern
 */
public class SimpleTagPattern extends TagPattern {

    /**
     * Unassigned Tag at pattern of form
     * previousTag - unassignedTag - nextTag
     */
    private String unassignedTag;

    /**
     * Constructs a tag pattern of form
     * previousTag - unassignedTag - nextTag
     * @param previous Pos tag before unassigned word
     * @param unassigned Pos tag of unassigned word
     * @param next Pos tag after unassigned word
     */
    public SimpleTagPattern(String previous, String unassigned, String next) {

        super(previous, next);
        //Set unassigned Tag
        this.unassignedTag = unassigned;
    }

    /**
     * Checks this pattern has the same tags with the parameters.
     * @param previous Pos tag before unassigned word
     * @param unassigned Pos tag of unassigned word
     * @param next Pos tag after unassigned word
     * @return true if passed <CODE>previousTag</CODE>, <CODE>unassignedTag</CODE>
     * and <CODE>nextTag</CODE> values are the same to the respective of their
     * patterns. False otherwise
     */
    public boolean contains(String previous, String unassigned, String next) {

        if (previousTag.equalsIgnoreCase(previous) &&
            unassignedTag.equalsIgnoreCase(unassigned) &&
            nextTag.equalsIgnoreCase(next))
        {
            return true;
        }
        return false;
    }

    /**
     * set Existing phrases of previous, next and unassigned words to each case of phrases.
     * Update the counters of this tag pattern.
     * @param previous Word before unassigned word
     * @param unassigned Word of unassigned case
     * @param next Word after unassigned word
     * @param map AlignMap where Word are annotated
     */
    public void setStatistics(Word previous, Word unassigned, Word next, AlignMap map) {

        //Phrases contain previous and next words
        Vector<Element> previousPhrases = map.getTargetPhrases(previous);
        Vector<Element> unassignedPhrases = map.getTargetPhrases(unassigned);
        Vector<Element> nextPhrases = map.getTargetPhrases(next);
        Element unassignedPhrase = null;

        //When unassigned word is not included at phrases
        if (unassignedPhrases.size() == 0 && unassigned != null) {
            assignmentsWithWord++;
            return;
        }        

        //When unassignedPhrase is unique
        if (unassignedPhrases.size() == 1) {
            unassignedPhrase = unassignedPhrases.firstElement();
        }
        else {
            return;
        }
        //Not same phrase for unassignedPhrase and previousPhrase if exists
        Element previousPhrase = null;
        //When previous phrase is unique
        if (previousPhrases.size() == 1) {
            previousPhrase = previousPhrases.firstElement();
        }
        //Not same phrase for unassignedPhrase and nextPhrase if exists
        Element nextPhrase = null;
        //When next phrase is unique
        if (nextPhrases.size() == 1) {
            nextPhrase = nextPhrases.firstElement();
        }

        //When unassignedPhrase have some words belonging to the same phrases of previous
        //or next word or when it hasn't any words at the previous or next phrases
        if (unassignedPhrase == previousPhrase &&
            unassignedPhrase == nextPhrase)             
        {
            assignmentsWithBoth++;
        }
        //When unassignedPhrase have some words belonging to the same phrases of previous word
        //and not belonging to any of the next word
        else if (unassignedPhrase == previousPhrase &&
                 unassignedPhrase != nextPhrase) 
        {
            assignmentsWithPrevious++;
        }
        //When unassignedPhrase's words has not any words belonging to the same phrases of previous word
        //but has some words belonging to the same phrase of next word 
        else if (unassignedPhrase != previousPhrase &&
                 unassignedPhrase == nextPhrase)        
        {
            assignmentsWithNext++;
        }
        //When unassignedPhrase includes its words belonging to none of the
        //same phrases of previous and next words.
        else {
            assignmentsWithNone++;
        }
    }

    /**
     * Returns a string buffer containing the tag pattern and statistics.
     * @return StringBuffer containing the tag pattern and statistics.
     */
    public StringBuffer toStringBuffer() {

        StringBuffer buffer = new StringBuffer();

        buffer.append("\nTags: " + previousTag + " - " + unassignedTag + " - " + nextTag + ", Total Num:" + unassignedNumPattern);
        buffer.append("\nAssignments with prev:" + assignmentsWithPrevious);
        buffer.append("\nAssignments with next:" + assignmentsWithNext);
        buffer.append("\nAssignments with both:" + assignmentsWithBoth);
        buffer.append("\nAssignments with none:" + assignmentsWithNone);
        buffer.append("\nAssignments with word:" + assignmentsWithWord);
        buffer.append("\nAssignment: " + super.getAppropriateAssignment());

        return buffer;
    }
}
