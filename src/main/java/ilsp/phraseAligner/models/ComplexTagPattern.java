package ilsp.phraseAligner.models;

import ilsp.core.Element;
import ilsp.core.Word;
import ilsp.phraseAligner.components.AlignMap;

import java.util.Vector;

/**
 * Concrete class extending TagPattern and denotes a tag pattern (sequence of tags)
 * that is not included in a specific phrase. 
 * When referring to a specific pattern in tag model, the tag pattern has the form:
 *  <I>previousTag - unassignedTagOne - unassignedTagTwo - nextTag</I>
 *  where unassignedTagOne and unassignedTagTwo consist a sub list which do not align to any phrase
 *  of the phrase map, previousTag is the tag preceding the unassignedTagOne, and
 *  nextTag is the tag following unassignedTagTwo.
 * For every occurrence of this tag pattern, its number of occurrences in the parsed sentence
 * file is stored. Also, some counters are used for each case of word pairs that occurred
 * (when unassignedPhraseOne = unassignedPhraseTwo) i.e.
 * 1. unassignedPhraseOne = previousPhrase and unassignedPhraseOne = nextPhrase,
 * 2. unassignedPhraseOne = previousPhrase and unassignedPhraseOne != nextPhrase,
 * 3. unassignedPhraseOne != previousPhrase and unassignedPhraseOne = nextPhrase,
 * 4. None of the above,
 * 5. Both unassigned words are not included in any phrase.
 * @see TagPattern
 * @see SimpleTagPattern
 */
public class ComplexTagPattern extends TagPattern {

    /**
     * Unassigned Tag at pattern of form
     * previousTag - unassignedTagOne - unassignedTagTwo - nextTag
     */
    private String unassignedTagOne;

    /**
     * Unassigned Tag at pattern of form
     * previousTag - unassignedTagOne - unassignedTagTwo - nextTag
     */
    private String unassignedTagTwo;

    /**
     * Constructs a tag pattern of form
     * previousTag - unassignedTagOne - unassignedTagTwo - nextTag
     * @param previous Pos tag before unassigned words
     * @param unassignedOne First Pos tag of unassigned sub list
     * @param unassignedTwo Second Pos tag of unassigned sub list 
     * @param next Pos tag after unassigned words
     */
    public ComplexTagPattern(String previous, String unassignedOne, String unassignedTwo, String next) {

        // The previous and next tags are kept by TagPattern; this class adds only the two middle
        // tags.
        super(previous, next);
        //Set unassigned Tag
        this.unassignedTagOne = unassignedOne;
        this.unassignedTagTwo = unassignedTwo;
    }

    /**
     * Checks this pattern has the same Pos tags with the parameters.
     * @param previous Pos tag before unassigned words
     * @param unassignedOne First Pos tag of unassigned sub list
     * @param unassignedTwo Second Pos tag of unassigned sub list 
     * @param next Pos tag after unassigned words
     * @return true if passed <CODE>previousTag</CODE>, <CODE>unassignedTag</CODE>
     * and <CODE>nextTag</CODE> values are the same to the respective of their
     * patterns. False otherwise
     */
    public boolean contains(String previous, String unassignedOne, String unassignedTwo, String next) {

        // Tags are compared ignoring case, so patterns that differ only in letter case count as
        // one pattern. A null argument makes the match false rather than throwing.
        if (previousTag.equalsIgnoreCase(previous) &&
            unassignedTagOne.equalsIgnoreCase(unassignedOne) &&
            unassignedTagTwo.equalsIgnoreCase(unassignedTwo) &&            
                nextTag.equalsIgnoreCase(next))
        {
            return true;
        }
        return false;
    }

    /**
     * set Existing phrases of previous, next and unassigned words to each case of phrases.
     * Update the counters of this tag pattern.
     * @param previous Word before unassigned sub list
     * @param unassignedOne Word of unassigned sub list
     * @param unassignedTwo Word of unassigned sub list
     * @param next Word after unassigned sub list
     * @param map AlignMap where Word are annotated
     */
    public void setStatistics(Word previous, Word unassignedOne, Word unassignedTwo, Word next, AlignMap map) {

        //Phrases contain previous and next words
        Vector<Element> previousPhrases = map.getTargetPhrases(previous);
        Vector<Element> unassignedPhrasesOne = map.getTargetPhrases(unassignedOne);
        Vector<Element> unassignedPhrasesTwo = map.getTargetPhrases(unassignedTwo);
        Vector<Element> nextPhrases = map.getTargetPhrases(next);
        Element unassignedPhraseOne = null;
        Element unassignedPhraseTwo = null;

        // When unaligned of both word 1st and word 2nd and update statistics
        if (unassignedPhrasesOne.size() == 0 && 
            unassignedOne != null && 
            unassignedPhrasesTwo.size() == 0 &&
            unassignedTwo != null) 
        {
            // This is counted only when both words exist and neither has a target phrase. If only
            // one of them lacks a phrase, no counter changes at all, because the next check needs
            // exactly one phrase for each word.
            assignmentsWithWord++;
            return;
        }

        //When unassignedPhrase is unique
        if (unassignedPhrasesOne.size() == 1 &&
            unassignedPhrasesTwo.size() == 1)
        {
            // This is reached only when each word has exactly one target phrase. A word with
            // several phrases leaves every counter unchanged.
            unassignedPhraseOne = unassignedPhrasesOne.firstElement();
            unassignedPhraseTwo = unassignedPhrasesTwo.firstElement();
            //Not same phrase for unassignedPhraseOne and unassignedPhraseTwo
            if (unassignedPhraseOne != unassignedPhraseTwo) {
                // Phrases are compared by reference. Two words in different phrases add nothing,
                // so every counter below describes a pair that shares one phrase.
                return;
            }
            //Not same phrase for unassignedPhraseOneTwo and previousPhrase if exists
            Element previousPhrase = null;
            //When previous phrase is unique
            if (previousPhrases.size() == 1) {
                // If the previous word has zero or several phrases, previousPhrase stays null. A
                // null neighbour cannot match a non-null shared phrase, so it counts as not
                // matching.
                previousPhrase = previousPhrases.firstElement();
            }
            //Not same phrase for unassignedPhraseOne and unassignedPhraseTwo and nextPhrase if exists
            Element nextPhrase = null;
            //When next phrase is unique
            if (nextPhrases.size() == 1) {
                nextPhrase = nextPhrases.firstElement();
            }
            // The four branches are exclusive, so exactly one of both, previous, next or none is
            // incremented for each qualifying pair. The pattern's total occurrence count is not
            // touched here.
            if (unassignedPhraseOne == previousPhrase &&
                unassignedPhraseOne == nextPhrase) 
            {
                assignmentsWithBoth++;
            }
            else if (unassignedPhraseOne == previousPhrase &&
                     unassignedPhraseOne != nextPhrase)
            {
                assignmentsWithPrevious++;
            }
            else if (unassignedPhraseOne != previousPhrase &&
                     unassignedPhraseOne == nextPhrase)
            {
                assignmentsWithNext++;
            }
            else {
                assignmentsWithNone++;
            }
        }
    }

    /**
     * Returns a string buffer containing the tag pattern and statistics.
     * @return StringBuffer containing the tag pattern and statistics.
     */
    public StringBuffer toStringBuffer() {

        StringBuffer buffer = new StringBuffer();

        // Total Num is the occurrence count from TagModel's collection pass. The assignment
        // counters come from its later statistics pass.
        buffer.append("\nTags: " + previousTag + " - " + unassignedTagOne + "," + unassignedTagTwo + " - " + nextTag + ", Total Num:" + unassignedNumPattern);
        buffer.append("\nAssignments with previous:" + assignmentsWithPrevious);
        buffer.append("\nAssignments with next:" + assignmentsWithNext);
        buffer.append("\nAssignments with both:" + assignmentsWithBoth);
        buffer.append("\nAssignments with none:" + assignmentsWithNone);
        buffer.append("\nAssignments with word:" + assignmentsWithWord);
        buffer.append("\nAssignment: " + super.getAppropriateAssignment());

        return buffer;
    }
}
