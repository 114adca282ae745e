/*
 * Adapts the decoding pipeline to the IDisambiguator interface: each disambiguate or
 * translateThenDisambiguate call passes an element to DocProcessor.decodeElement and appends the
 * result to a first-in, first-out queue. getLogProb scores the oldest queued result without
 * removing it, and getResult removes and returns it, so results come back in submission order.
 * copyDisamb builds a new processor and queue holding the same pending elements.
 */
package ilsp.disambiguationTools;

import iai.components.IDisambiguator;
import iai.globals.Language;
import iai.ui.profile.IUserProfile;

import ilsp.core.Document;
import ilsp.core.Element;
import ilsp.core.VectorElement;

import java.io.IOException;
import java.util.LinkedList;

public class Disambiguator implements IDisambiguator {

    private DocProcessor dp;
    private LinkedList<Element> store;
    private boolean hasLexiconInstance;

    /**
     * remakeVectsFlag is not passed on; the processor is built with both of its flags false.
     */
    public Disambiguator(String wordMapSrc, String wordFreqsSrc, boolean remakeVectsFlag) {
        dp = new DocProcessor(wordMapSrc,wordFreqsSrc, false, false);
        store = new LinkedList<Element>();
        hasLexiconInstance = true;
    }

    public Disambiguator(Disambiguator d) {
        dp = new DocProcessor(d.dp);
        store = new LinkedList<Element>();
        // Queued elements are shared by reference with the source, but each queue can then be
        // consumed separately.
        store.addAll(d.store);
        hasLexiconInstance = d.hasLexiconInstance;
    }

    public void translateThenDisambiguate(Language sLang, Language tLang,
            Element lemma, IUserProfile prof) {
        // Both constructors set hasLexiconInstance to true, so the translated element is decoded
        // and queued.
        if (hasLexiconInstance) {
            store.addLast(dp.decodeElement(lemma.translate(sLang, tLang, prof)));
        }

    }

    @Override
    public void disambiguate(VectorElement lemma) {
        store.addLast(dp.decodeElement(lemma));
    }

    public void disambiguate(Element lemma) {
        store.addLast(dp.decodeElement(lemma));
    }

    public void disambiguateFile(String fileName, String encoding) throws IOException {
        Document doc = dp.LoadDocumentFromFile(fileName, encoding);
        // The loaded document goes through disambiguate, so its decoded form is queued like any
        // other element.
        disambiguate(doc);
    }

    @Override
    public double getLogProb() {
        if (store.isEmpty()) {
            // -Double.MAX_VALUE is the most negative finite double, returned when nothing is queued.
            return -Double.MAX_VALUE;
        } else {
            return dp.getElementCost(store.getFirst());
        }
    }

    @Override
    public Element getResult() {
        // LinkedList.removeFirst throws NoSuchElementException when nothing is queued, so every
        // call needs a prior disambiguate.
        return store.removeFirst();

    }

    @Override
    public Disambiguator copyDisamb() {
        return new Disambiguator(this);
    }
}
