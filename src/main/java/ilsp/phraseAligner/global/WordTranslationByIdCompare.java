/*
 * Orders word translations in ascending order of the id of the first element of their source
 * words.
 */
package ilsp.phraseAligner.global;

import ilsp.core.WordTranslation;

import java.util.Comparator;

/**
 * Compares two word translations by id.
 */
public class WordTranslationByIdCompare implements Comparator<WordTranslation> {

	@Override
	public int compare(WordTranslation o1, WordTranslation o2) {

		// Only element 0 counts, so translations sharing it compare as equal.
		if (o1.getSourceWord().getElement(0).getId() > o2.getSourceWord()
				.getElement(0).getId()) {
			return 1;
		} else if (o1.getSourceWord().getElement(0).getId() < o2.getSourceWord()
				.getElement(0).getId()) {
			return -1;
		} else {
			return 0;
		}
	}

}
