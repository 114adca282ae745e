package ilsp.phraseAligner.models;

import ilsp.core.Document;
import ilsp.core.Element;
import ilsp.core.Sentence;
import ilsp.core.Word;
import ilsp.phraseAligner.components.AlignMap;
import ilsp.phraseAligner.components.Printer;
import ilsp.phraseAligner.core.LangAttributes;
import ilsp.phraseAligner.core.pair.Pair;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

/**
 * TagModel is a LinkedList where the elements are objects of TagPattern type.
 * It is used to infer the assignment that have the highest probability for 
 * a specific unassigned word or sequence of unassigned words using linguistic
 * knowledge of the PoS tag patterns.
 * @see TagPattern
 */
public class TagModel extends LinkedList<TagPattern> implements Serializable {

	/**
	 * Changing this value makes previously serialized models unreadable.
	 */
	private static final long serialVersionUID = 6130553932355749726L;

    /**
     * At tag model, the OUT_OF_BOUNDS marker appears in a tag pattern
     * in place of the previous or next tag when that word lies outside the sentence
     */
    public static final String OUT_OF_BOUNDS = "out_of_bounds";

    /**
     * source language raw attributes, such as PoS tags
     */
    private LangAttributes langAttributes;

    /**
     * The document that contains parsed sentences
     */
    private Document parsedDocument;

    /**
     * A vector of AlignMap, one per parsed sentence
     */
    private Vector<AlignMap> maps;
    
    /**
     * maps is indexed in parallel with the document: maps.elementAt(i) is used for sentence i. It
     * therefore needs at least as many entries as the document has elements.
     */
    public TagModel(Document parsedDocument, Vector<AlignMap> maps) {
        
        //Get language attributes
        langAttributes = Pair.getInstance().getSlLangAttributes();
        //Set parsed document
        this.parsedDocument = parsedDocument;
        //Set AlignMap vector
        this.maps = maps;
        
    }

    /**
     * Generates tag model. Useful statistics are stored for each of the word
     * pairs that fits the patterns, in statistics storing structure. These
     * statistics are used to calculate finally which assignment infers with higher
     * probability.
     */
    public void generateModel() {

        // Two passes are required because statistics only update patterns that already exist.
        // Merging the loops would miss occurrences in earlier sentences of patterns first seen in
        // later ones. Counts are never reset, so a second call adds to the existing ones.
        int parsedDocSize = parsedDocument.getElements().size();
        for (int i = 0; i < parsedDocSize; i++) {
            Sentence sent = (Sentence) parsedDocument.getElement(i);
            Pair.getInstance().loadSentencePair(sent.getId());
            AlignMap map = maps.elementAt(i);
            collectTags(sent, map);
        }
        for (int i = 0; i < parsedDocSize; i++) {
            Sentence sent = (Sentence) parsedDocument.getElement(i);
            // The pair is reloaded for each sentence in this pass too. Otherwise the last sentence
            // loaded by the first pass would stay loaded.
            Pair.getInstance().loadSentencePair(sent.getId());
            AlignMap map = maps.elementAt(i);
            setStatistics(sent, map);
        }
    }

    /**
     * Infers the proper assignment for unassigned word given the previous and next words of it.
     * Uses the first tag pattern matching the tags of the words.
     * @param previous Word before unassigned word
     * @param unassigned Word of unassigned case
     * @param next Word after unassigned word
     * @return previous when previous phrase is inferred. If next -> next phrase is inferred.
     *         unassigned if unassigned default phrase is inferred.
     *         null if none phrase can infers the unassigned word.
     */
    public Element assignWithModel(Element previous, Element unassigned, Element next) {

        //The tag pattern matched to tags of previous-unssigned-next elements
        TagPattern tagPattern = getTagPattern(previous, unassigned, next);
        if (tagPattern == null) {
            return null;
        }

        Printer.debug("\n" + tagPattern.toStringBuffer().toString());
        TagPattern.Assignment assignment = tagPattern.getAppropriateAssignment();
        // BOTH maps to previous. An out-of-phrase assignment gives null, just like a missing
        // pattern, so callers cannot tell those two apart. Any other value, such as NO_ASSIGNMENT,
        // also falls through to null.
        if (assignment == TagPattern.Assignment.ASSIGNMENT_PREVIOUS) {
            return previous;
        }
        else if (assignment == TagPattern.Assignment.ASSIGNMENT_NEXT) {
            return next;
        }
        else if (assignment == TagPattern.Assignment.ASSIGNMENT_BOTH) {
            return previous;
        }
        else if (assignment == TagPattern.Assignment.ASSIGNMENT_OUT_PHRASE) {
            return null;
        }
        else if (assignment == TagPattern.Assignment.ASSINGMENT_OTHER_PHRASE) {
            return unassigned;
        }

        return null;
    }

    /**
     * Infers the proper assignment for unassigned words given the previous and next words of them.
     * Uses the first tag pattern matching the tags of the words.
     * @param previous Word before unassigned word
     * @param unassignedOne Word of unassigned case
     * @param unassignedTwo Word of unassigned case
     * @param next Word after unassigned word
     * @return previous when previous phrase is inferred. If next -> next phrase is inferred.
     *         unassignedOne if unassigned default phrase is inferred.
     *         null if none phrase can infers the unassigned words.
     */
    public Element assignWithModel(Element previous, Element unassignedOne, Element unassignedTwo, Element next) {

        //The tag pattern matched to tags of previous-unssigned-next elements
        TagPattern tagPattern = getTagPattern(previous, unassignedOne, unassignedTwo, next);
        if (tagPattern == null) {
            return null;
        }

        Printer.debug("\n" + tagPattern.toStringBuffer().toString());
        TagPattern.Assignment assignment = tagPattern.getAppropriateAssignment();
        if (assignment == TagPattern.Assignment.NO_ASSIGNMENT) {
            return null;
        }
        else if (assignment == TagPattern.Assignment.ASSIGNMENT_PREVIOUS) {
            return previous;
        }
        else if (assignment == TagPattern.Assignment.ASSIGNMENT_NEXT) {
            return next;
        }
        else if (assignment == TagPattern.Assignment.ASSIGNMENT_BOTH) {
            return previous;
        }
        else if (assignment == TagPattern.Assignment.ASSIGNMENT_OUT_PHRASE) {
            return null;
        }
        else if (assignment == TagPattern.Assignment.ASSINGMENT_OTHER_PHRASE) {
            // The other-phrase case is reported through the first unassigned word only.
            return unassignedOne;
        }

        return null;
    }

    public String toString() {

        StringBuffer buffer = new StringBuffer();

        buffer.append("\n### TAG MODEL ###");
        Iterator<TagPattern> iterator = this.iterator();
        while(iterator.hasNext()) {
            TagPattern model = iterator.next();
            buffer.append("\n" + model.toStringBuffer());
        }
        return buffer.toString();
    }

    private TagPattern getTagPattern(Element previous, Element unassigned, Element next) {

        //Get Tags
        String previousTag = OUT_OF_BOUNDS;
        // A missing neighbour stands for a sentence edge and is matched by OUT_OF_BOUNDS, the same
        // marker used when collecting.
        if (previous != null) {
            previousTag = langAttributes.Pos(previous);
        }
        String nextTag = OUT_OF_BOUNDS;
        if (next != null) {
            nextTag = langAttributes.Pos(next);
        }
        String unassignedTag = langAttributes.Pos(unassigned);
        //Check for equivalent pattern
        Iterator<TagPattern> iterator = this.iterator();
        while(iterator.hasNext()) {
            TagPattern tagPattern = iterator.next();
            // The first matching pattern in insertion order wins.
            if (tagPattern.contains(previousTag, unassignedTag, nextTag)) {
                return tagPattern;
            }
        }

        return null;
    }
    
    private TagPattern getTagPattern(Element previous, Element unassignedOne, Element unassignedTwo, Element next) {

        //Get Tags
        String previousTag = OUT_OF_BOUNDS;
        if (previous != null) {
            previousTag = langAttributes.Pos(previous);
        }
        String nextTag = OUT_OF_BOUNDS;
        if (next != null) {
            nextTag = langAttributes.Pos(next);
        }
        String unassignedTagOne = langAttributes.Pos(unassignedOne);
        String unassignedTagTwo = langAttributes.Pos(unassignedTwo);        
        //Check for equivalent pattern
        Iterator<TagPattern> iterator = this.iterator();
        while(iterator.hasNext()) {
            TagPattern tagPattern = iterator.next();
            if (tagPattern.contains(previousTag, unassignedTagOne, unassignedTagTwo, nextTag)) {
                return tagPattern;
            }
        }

        return null;
    }    
    
    /**
     * Simple and complex patterns go into the same list, and every lookup takes the first match.
     */
    private void collectTags(Sentence sent, AlignMap map) {

        //Collect simple cases
        collectSimpleTags(sent, map);
        //Collect complex cases
        collectComplexTags(sent, map);        
    }
    
    private void collectSimpleTags(Sentence sent, AlignMap map) {

        //Get unaligned Words when previous and next words are single aligned or out of bounds
        for (int i = 0; i < sent.getWordList().size(); i++) {
            Word unassignedWord = sent.getWordList().get(i);
            // A pattern is recorded only when each existing neighbour is single aligned; otherwise
            // the word is skipped. At either end of the sentence the missing side becomes
            // OUT_OF_BOUNDS, so a one-word sentence gives OUT_OF_BOUNDS - tag - OUT_OF_BOUNDS.
            if (map.isUnaligned(unassignedWord)) {
                //Get Tag
                String unassignedTag = langAttributes.Pos(unassignedWord);
                //Find previous and next words
                Word previous = null;
                String previousTag = OUT_OF_BOUNDS;
                if (i - 1 >= 0) {
                    previous = sent.getWordList().get(i - 1);                
                    if (!map.isSingleAligned(previous)) {
                        continue;
                    }
                    else {
                        previousTag = langAttributes.Pos(previous);
                    }
                }
                Word next = null;
                String nextTag = OUT_OF_BOUNDS;
                if (i + 1 < sent.getWordList().size()) {
                    next = sent.getWordList().get(i + 1);
                    if (!map.isSingleAligned(next)) {
                        continue;
                    }
                    else {
                        nextTag = langAttributes.Pos(next);
                    }
                }
                //Add data to TagModel
                add(previousTag, unassignedTag, nextTag);
            }
        }        
    }
    
    private void collectComplexTags(Sentence sent, AlignMap map) {
        
        // The loop stops at size - 2 so that i + 1 always exists, and a sentence of fewer than two
        // words yields nothing. For four words the pairs are (0,1), (1,2) and (2,3); (0,1) has
        // OUT_OF_BOUNDS before it and (2,3) after it.
        int sentenceSize = sent.getWordList().size();
        //Get unassigned sub list when previous and next words are single aligned or out of bounds
        for (int i = 0; i < sentenceSize - 1; i++) {
            //Get ith and i+1th words 
            Word unassignedWordOne = sent.getWordList().get(i);
            Word unassignedWordTwo = sent.getWordList().get(i + 1);
            //Check if ith and i+1th words are unassigned
            if (map.isUnaligned(unassignedWordOne) && map.isUnaligned(unassignedWordTwo)) {
                //Get Tags
                String unassignedTagOne = langAttributes.Pos(unassignedWordOne);
                String unassignedTagTwo = langAttributes.Pos(unassignedWordTwo);
                //Find previous and next words
                Word previous = null;
                String previousTag = OUT_OF_BOUNDS;
                if (i - 1 >= 0) {
                    previous = sent.getWordList().get(i - 1);                
                    if (!map.isSingleAligned(previous)) {
                        continue;
                    }
                    else {
                        previousTag = langAttributes.Pos(previous);
                    }
                }
                Word next = null;
                String nextTag = OUT_OF_BOUNDS;
                if (i + 2 < sent.getWordList().size()) {
                    // The next word is at i + 2, after both unaligned words.
                    next = sent.getWordList().get(i + 2);
                    if (!map.isSingleAligned(next)) {
                        continue;
                    }
                    else {
                        nextTag = langAttributes.Pos(next);
                    }
                }
                //Add data to TagModel
                add(previousTag, unassignedTagOne, unassignedTagTwo, nextTag);
            }
        }
    }

    private void setStatistics(Sentence sent, AlignMap map) {

        setSimpleStatistics(sent, map);
        setComplexStatistics(sent, map);        
    }

    private void setSimpleStatistics(Sentence sent, AlignMap map) {

        // This uses the same neighbour rule as collection but takes single aligned centre words.
        // What aligned words do in a tag context is recorded on the pattern learned from unaligned
        // words in that context.
        int sentenceSize = sent.getWordList().size();
        //Count single aligned words whose previous and next words are single aligned or out of bounds
        for (int i = 0; i < sentenceSize; i++) {
            //Find previous and next words
            Word previous = null;
            if (i - 1 >= 0) {
                previous = sent.getWordList().get(i - 1);
                if (!map.isSingleAligned(previous)) {
                    continue;
                }
            }
            Word next = null;
            if (i + 1 < sent.getWordList().size()) {
                next = sent.getWordList().get(i + 1);
                if (!map.isSingleAligned(next)) {
                    continue;
                }
            }
            Word unassigned = sent.getWordList().get(i);
            if (map.isSingleAligned(unassigned)) {
                TagPattern tagPattern = getTagPattern(previous, unassigned, next);
                // A context never seen around an unaligned word has no pattern and is skipped.
                if (tagPattern != null) {
                    Printer.debug("\nSetting statistics for :" + tagPattern.toString());
                    tagPattern.setStatistics(previous, unassigned, next, map);
                }
            }
        }
    }

    private void setComplexStatistics(Sentence sent, AlignMap map) {
        
        // The bounds match collectComplexTags: pairs (i, i + 1) with neighbours at i - 1 and i +
        // 2, and here both words must be single aligned.
        int sentenceSize = sent.getWordList().size();
        //Count single aligned word pairs whose previous and next words are single aligned or out of bounds
        for (int i = 0; i < sentenceSize - 1; i++) {
            //Find previous-next words
            Word previous = null;
            if (i - 1 >= 0) {
                previous = sent.getWordList().get(i - 1);
                if (!map.isSingleAligned(previous)) {
                    continue;
                }
            }
            Word next = null;
            if (i + 2 < sent.getWordList().size()) {
                next = sent.getWordList().get(i + 2);
                if (!map.isSingleAligned(next)) {
                    continue;
                }
            }
            //Get ith and i+1th words 
            Word unassignedOne = sent.getWordList().get(i);
            Word unassignedTwo = sent.getWordList().get(i + 1);
            //Check if ith and i+1th words are each single aligned
            if (map.isSingleAligned(unassignedOne) && map.isSingleAligned(unassignedTwo)) {                
                TagPattern tagPattern = getTagPattern(previous, unassignedOne, unassignedTwo, next);
                if (tagPattern != null) {
                    Printer.debug("\nSetting statistics for :" + tagPattern.toString());
                    tagPattern.setStatistics(previous, unassignedOne, unassignedTwo, next, map);
                }
            }
        }
    }
    
    /**
     * Patterns are unique per tag triple, compared ignoring case. A repeat only raises the
     * occurrence count, and a new pattern is appended without being incremented here. Each
     * occurrence scans the whole list, so the cost grows with the number of distinct patterns.
     */
    private void add(String previous, String unassigned, String next) {

        Iterator<TagPattern> iterator= this.iterator();
        while(iterator.hasNext()) {
            TagPattern model = iterator.next();
            if (model.contains(previous, unassigned, next)) {
                //Found
                model.increaseUnassingedNum();
                return;
            }
        }
        //Not Found
        TagPattern newTagPattern = new SimpleTagPattern(previous, unassigned, next);
        this.add(newTagPattern);
    }

    /**
     * The same uniqueness and counting rule applies to the four-tag form.
     */
    private void add(String previous, String unassignedTagOne, String unassignedTagTwo, String next) {

        Iterator<TagPattern> iterator= this.iterator();
        while(iterator.hasNext()) {
            TagPattern tagPattern = iterator.next();
            if (tagPattern.contains(previous, unassignedTagOne, unassignedTagTwo, next)) {
                //Found
                tagPattern.increaseUnassingedNum();
                return;
            }
        }
        //Not Found
        TagPattern newTagPattern = new ComplexTagPattern(previous, unassignedTagOne, unassignedTagTwo, next);
        this.add(newTagPattern);
    }    
}
