package ilsp.phraseAligner.global;

import ilsp.core.MultiWord;

import java.util.Comparator;

/**
 * Compares two multiwords by their number of parts, the largest first.
 */
public class MultiWordSizeCompare implements Comparator<MultiWord> {

	@Override
	public int compare(MultiWord o1, MultiWord o2) {

		if (o1.size() > o2.size()) {
			return -1;
		} else if (o1.size() < o2.size()) {
			return 1;
		} else {
			return 0;
		}
	}

}
