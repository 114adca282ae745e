package ntnu.disambiguator;

import iai.components.IDisambiguator;
import iai.langtools.SentenceCopier;

import ilsp.core.DisjunctiveWord;
import ilsp.core.Element;
import ilsp.core.Sentence;
import ilsp.core.VectorElement;
import ilsp.core.Word;

import java.util.Vector;

/**
 * Base WSD implementation that can be extended to deal with particular disambiguators.
 */
public abstract class BaseDisambiguator implements IDisambiguator {
	/**
	 * Stays null until disambiguate runs, and each call replaces it.
	 */
	protected Sentence result = null;

	protected double prob = Double.NEGATIVE_INFINITY;

	/**
	 * Disambiguate a disjunctive word.
	 * @param word the word to choose a particular reading for.
	 * @param context the flat list of all elements in the document where <em>word</em> occurs.
	 * @return the chosen reading.
	 */
	public abstract Word disambiguateDisjunctiveWord(DisjunctiveWord word, Vector<Element> context);

	@Override
	public void disambiguate(VectorElement ele) {
		Sentence sent = (Sentence)ele;
		Vector<Element>context = sent.getWordsFlat();
		SentenceCopier cloner = new SentenceCopier(sent);
		for (Element e:sent.getWordsFlat()) {
			if (e instanceof Word) {
				cloner.add((Word) e);
			} else {
				cloner.add(disambiguateDisjunctiveWord((DisjunctiveWord)e,context));
			}
		}
		Sentence clone = cloner.getResult();
		this.result=clone;
	}

	@Override
	public abstract double getLogProb();

	/**
	 * Return the sentence with the disambiguated element(s).
	 */
	@Override
	public Sentence getResult() {
		return result;
	}

}
