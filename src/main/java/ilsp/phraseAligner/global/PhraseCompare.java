package ilsp.phraseAligner.global;

import ilsp.core.Element;
import ilsp.core.Phrase;

import java.util.Comparator;

/**
 * Compares two elements by id. A phrase is represented by its head, or by its
 * last element when it has no head.
 */
public class PhraseCompare implements Comparator<Element> {

	public PhraseCompare() {

	}

	@Override
	public int compare(Element o1, Element o2) {

		Element com1 = o1;
		Element com2 = o2;

		// A phrase with no head and no elements is compared by its own id.
		if (o1 instanceof Phrase) {

			if (((Phrase) o1).getHead() == null
					&& ((Phrase) o1).getElements().size() > 0) {
				com1 = ((Phrase) o1).getElements().lastElement();
			} else if (((Phrase) o1).getHead() != null) {
				com1 = ((Phrase) o1).getHead();
			}

		}

		if (o2 instanceof Phrase) {

			if (((Phrase) o2).getHead() == null
					&& ((Phrase) o2).getElements().size() > 0) {
				com2 = ((Phrase) o2).getElements().lastElement();
			} else if (((Phrase) o2).getHead() != null) {
				com2 = ((Phrase) o2).getHead();
			}
		}

		// Only ids are compared, so a phrase and its own head element compare as equal.
		if (com1.getId() > com2.getId()) {
			return 1;
		} else if (com1.getId() < com2.getId()) {
			return -1;
		} else {
			return 0;
		}
	}

}
