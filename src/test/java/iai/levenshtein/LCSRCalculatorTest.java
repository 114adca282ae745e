package iai.levenshtein;

import org.junit.Assert;
import org.junit.Test;

public class LCSRCalculatorTest {

	@Test
	public void similarWordsMatchAndDifferentOnesDoNot() {
		LCSRCalculator calc = new LCSRCalculator();
		Assert.assertEquals(5 / 6f, calc.getLCSR("colour", "color"), 1e-6);
		Assert.assertTrue(calc.matchLCSE("colour", "colours"));
		Assert.assertFalse(calc.matchLCSE("colour", "kettle"));
		// shorter than five characters: no match, unless one starts with a digit
		Assert.assertFalse(calc.matchLCSE("car", "cars"));
		Assert.assertTrue(calc.matchLCSE("12", "12"));
	}
}
