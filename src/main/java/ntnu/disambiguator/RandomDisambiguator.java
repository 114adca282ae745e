package ntnu.disambiguator;

import ilsp.core.DisjunctiveWord;
import ilsp.core.Element;
import ilsp.core.Word;

import java.util.Random;
import java.util.Vector;

/**
 * Dummy disambiguator that randomly chooses a reading for every disjunctive word.
 */
public class RandomDisambiguator extends BaseDisambiguator {

	/**
	 * The context is ignored.
	 */
	@Override
	public Word disambiguateDisjunctiveWord(DisjunctiveWord word, Vector<Element> context) {
		return disambiguateDisjunctiveWord(word);
	}
	
	/**
	 * Static version of disambiguateDisjunctiveWord.
	 * @param word
	 * @return a randomly chosen reading for the disjunctive word.
	 */
	public static Word disambiguateDisjunctiveWord(DisjunctiveWord word) {
		Vector<Element> candidates = word.getElements();
		int candidateCount = candidates.size();
		int selection = new Random().nextInt(candidateCount);
		return (Word)candidates.get(selection);
	}

	public RandomDisambiguator() {
		// nothing much to do here
	}
	
	@Override
	public double getLogProb() {
		// A fixed value, independent of the sentence.
		return Math.log(1e-4); // arbitrary
	}

	@Override
	public RandomDisambiguator copyDisamb() {
		return new RandomDisambiguator();
	}
}
