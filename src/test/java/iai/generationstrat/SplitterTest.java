/*
 * Splits on +: a leading separator gives an empty first field, a doubled separator leaves a
 * literal + at the start of the next field, and the trailing one adds no field.
 */
package iai.generationstrat;

import org.junit.Assert;
import org.junit.Test;

public class SplitterTest {

	@Test
	public void splitsAtSeparatorAndKeepsAnEscapedOne() {
		Assert.assertArrayEquals(new String[] { "", "plumpa.", "+quatsch." },
				new Splitter('+').split("+plumpa.++quatsch.+"));
	}
}
