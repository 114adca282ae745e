package ilsp.phraseAligner.global;

import ilsp.core.MultiWord;
import ilsp.core.WordTranslation;

import java.util.Comparator;

/**
 * Compares two WordTranslations. Orders them first according to their source
 * MultiWord size and then with the size of the longest target MultiWord.
 * More words means first.
 */
public class WordTranslationCompare implements Comparator<WordTranslation> {

	@Override
	public int compare(WordTranslation o1, WordTranslation o2) {

		// The order is reversed, so larger source MultiWords sort first.
		if (o1.getSourceWord().size() < o2.getSourceWord().size()) {
			return 1;
		} else if (o1.getSourceWord().size() > o2.getSourceWord().size()) {
			return -1;
		} else {

			// With no target words the helper returns null, so each translation needs at least one
			// target MultiWord.
			int wordsContainMaxTLOfO1 = getTLMultWordWithMaxWords(o1).size();
			int wordsContainMaxTLOfO2 = getTLMultWordWithMaxWords(o2).size();

			if (wordsContainMaxTLOfO1 < wordsContainMaxTLOfO2) {
				return 1;
			} else if (wordsContainMaxTLOfO1 > wordsContainMaxTLOfO2) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Returns the target MultiWord with the most words contained in the WordTranslation.
	 */
	private MultiWord getTLMultWordWithMaxWords(WordTranslation wt) {

		MultiWord maxMultWord = null;

		for (MultiWord mw : wt.getTargetWords()) {
			if (maxMultWord == null) {
				maxMultWord = mw;
			} else if (mw.size() > maxMultWord.size()) {
				maxMultWord = mw;
			}
		}

		return maxMultWord;
	}

}
