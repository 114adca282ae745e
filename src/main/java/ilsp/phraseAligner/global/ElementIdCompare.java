package ilsp.phraseAligner.global;

import ilsp.core.Element;

import java.util.Comparator;

/**
 * Compares two elements by id, so that sorting restores sentence order.
 */
public class ElementIdCompare implements Comparator<Element> {

	@Override
	public int compare(Element o1, Element o2) {

		if (o1.getId() > o2.getId()) {
			return 1;
		} else if (o1.getId() < o2.getId()) {
			return -1;
		} else {
			return 0;
		}
	}

}
