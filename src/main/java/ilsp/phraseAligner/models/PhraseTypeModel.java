package ilsp.phraseAligner.models;

import ilsp.core.Document;
import ilsp.core.Element;
import ilsp.core.Phrase;
import ilsp.core.Sentence;
import ilsp.phraseAligner.components.Printer;
import ilsp.phraseAligner.core.LangAttributes;
import ilsp.phraseAligner.core.pair.Pair;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

/**
 * PhraseTypeModel is a LinkedList where the elements are objects of PhraseType
 * type, containing POS-Frequency tables. It is used to compute the most likely type of a phrase
 * using frequencies of PoS tags occurred in it.
 * @see PhraseType
 */
public class PhraseTypeModel extends LinkedList<PhraseType> implements Serializable {

	
	/**
	 * Changing this value makes previously serialized models unreadable.
	 */
	private static final long serialVersionUID = 5007566649634005585L;
	/**
     * Marker for a position outside the sentence bounds
     */
    public static final String OUT_OF_BOUNDS = "out_of_bounds";
    
    /**
     * source language raw attributes, such as POS tags.
     */
    private LangAttributes langAttributes;

    /**
     * The document that contains parsed sentences.
     */
    private Document parsedDocument;    

    /**
     * The source-language attributes are fetched once here, from whatever the Pair singleton holds
     * at that moment.
     */
    public PhraseTypeModel(Document parsedDocument) {
        
        //Get language attributes
        langAttributes = Pair.getInstance().getSlLangAttributes();
        //Set parsed document
        this.parsedDocument = parsedDocument;
    }

    /**
     * Generates phrase type model. For every phrase of every parsed sentence,
     * the frequencies of the PoS tags of its words are counted under the
     * phrase's type.
     */
    public void generateModel() {

        // Every document element must be a Sentence. Counts are never reset, so calling this twice
        // doubles every frequency.
        int parsedDocSize = parsedDocument.getElements().size();
        for (int i = 0; i < parsedDocSize; i++) {
            Sentence sent = (Sentence) parsedDocument.getElement(i);
            generateModel(sent);
        }
    }

    /**
     * Chooses between two phrases of different type for an element. The frequencies
     * of the element's PoS tag in both phrase types are compared; the phrase whose type
     * has the higher (non zero) frequency is inferred.
     * @param phrase1 First Phrase
     * @param phrase2 Second Phrase
     * @param element Element that occupy parts of phrase1 and phrase2
     * @return phrase1 if phrase1 type is inferred.
     *         phrase2 if phrase2 type is inferred.
     *         null if it cannot specify the type of element with confidence.
     * @throws SameTypeException when both phrases have the same type
     */
    public Phrase modelType(Phrase phrase1, Phrase phrase2, Element element) throws SameTypeException {
        
        if (phrase1 == null || phrase2 == null) {
            return null;
        }
        // Types are compared case-sensitively here but looked up ignoring case. So two types that
        // differ only in case pass this check, then get equal frequencies, and the method returns
        // null.
        if (phrase1.getType().equals(phrase2.getType())) {
            throw new SameTypeException();
        }
        
        //Get the element PoS Tags
        String pos = langAttributes.Pos(element);
        //Check if the PoS tags occurs frequently in phrase types
        int numInFirstPhrase = this.frequency(phrase1.getType(), pos);
        int numInSecondPhrase = this.frequency(phrase2.getType(), pos);

        Printer.print("\nType:" + phrase1.getType() + "==" + numInFirstPhrase + " - " + 
                      "Type:" + phrase2.getType() + "==" + numInSecondPhrase);
        //Compare frequencies of the PoS more frequent in the same phrase type 
        if (numInFirstPhrase > numInSecondPhrase && numInFirstPhrase > 0) {
            Printer.print(" Returns: " + phrase1);
            return phrase1;
        }
        else if (numInSecondPhrase > numInFirstPhrase && numInSecondPhrase > 0) {
            Printer.print(" Returns : " + phrase2);
            return phrase2;
        }
        else {
            Printer.print(" Returns NULL");
            return null;
        }
    }    

    public String toString() {

        StringBuffer buffer = new StringBuffer();

        buffer.append("\n\n### PHRASE TYPE MODEL ###");
        Iterator<PhraseType> iterator = this.iterator();
        while(iterator.hasNext()) {
            PhraseType model = iterator.next();
            buffer.append("\n" + model.toString());
        }
        buffer.append("\n");
        return buffer.toString();
    }

    private void generateModel(Sentence sent){

        for (Element phraseEl : sent.getPhrases()) {
            // Every element of getPhrases must be a Phrase. One tag vector is built per phrase.
            Phrase phrase = (Phrase) phraseEl;
            Vector<String> pos = new Vector<String>();
            for (Element wordEl : phrase.getElements()) {
                String tag = langAttributes.Pos(wordEl);
                pos.add(tag);
            }
            //Add Phrase Type
            this.add(phrase.getType(), pos);
        }
    }

    private int frequency(String type, String pos) {

        // The first type that matches ignoring case wins. An unknown type gives 0.
        Iterator<PhraseType> iterator = this.iterator();
        while(iterator.hasNext()) {
            PhraseType model = iterator.next();
            if (model.isType(type)) {
                return model.getFrequencyOf(pos);
            }
        }

        return 0;
    }

    private void add(String phraseTypeString, Vector<String> pos) {

        // An empty phrase creates no PhraseType, so a type appears only once it has at least one
        // tag.
        if (pos.size() == 0) {
            return;
        }

        // At most one PhraseType exists per type name, with names compared ignoring case.
        Iterator<PhraseType> iterator = this.iterator();
        while(iterator.hasNext()) {
            PhraseType model = iterator.next();
            if (model.isType(phraseTypeString)) {
                model.add(pos);
                return;
            }
        }
        //Not Found
        PhraseType newPhraseType = new PhraseType(phraseTypeString);
        newPhraseType.add(pos);
        this.add(newPhraseType);
    }
}
