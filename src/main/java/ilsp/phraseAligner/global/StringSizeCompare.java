package ilsp.phraseAligner.global;

import java.util.Comparator;

/**
 * Compares two strings by length, the longest first.
 */
public class StringSizeCompare implements Comparator<String> {

	@Override
	public int compare(String o1, String o2) {

		if (o1.length() > o2.length()) {
			return -1;
		} else if (o1.length() < o2.length()) {
			return 1;
		} else {
			return 0;
		}
	}

}
