package ilsp.phraseAligner.global;

import ilsp.phraseAligner.extendedTag.ExTagUnalignedSL;

import java.util.Comparator;

/**
 * A comparator for the {@link ExTagUnalignedSL} objects. It orders first the
 * extended tags with at least one target elements not yet aligned, and then the
 * extended tags with the maximum source elements aligned.
 *
 */
public class ExTagUnalignedSLCompare implements Comparator<ExTagUnalignedSL> {

	@Override
	public int compare(ExTagUnalignedSL o1, ExTagUnalignedSL o2) {

		// Extended tags that still have unaligned target words sort before those with none. Ties
		// among them fall back to their own compareTo, and two with none compare equal.
		if (o1.getUnalignedTLWords().size() != 0
				&& o2.getUnalignedTLWords().size() != 0) {
			return o1.compareTo(o2);
		} else if (o1.getUnalignedTLWords().size() != 0
				&& o2.getUnalignedTLWords().size() == 0) {
			return -1;
		} else if (o1.getUnalignedTLWords().size() == 0
				&& o2.getUnalignedTLWords().size() != 0) {
			return 1;
		} else {
			return 0;
		}
	}

}
