package ilsp.components;

import org.junit.Assert;
import org.junit.Test;

public class StableMarriageTest {

	@Test
	public void twoPhrasesThatWantTheSamePlace() {
		StableMarriage sm = new StableMarriage(null);
		// both source phrases prefer target place 0; place 0 prefers source phrase 1
		int[] places = sm.marriage(new int[][] { { 0, 1 }, { 0, 1 } }, new int[][] { { 1, 0 }, { 0, 1 } });
		Assert.assertArrayEquals(new int[] { 1, 0 }, places);
	}
}
