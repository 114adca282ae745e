/*
 * Computes prior probabilities as floats, either from counts or from a Word's prior feature, with
 * a floor of 0.001.
 */
package iai.utils;

import ilsp.core.Word;

import java.util.Collection;

public class PriorUtils {

	private static final Float MIN_PRIOR = 0.001F;

	public static float getPrior(int freqOfThis, int overall) {
		float prior = (float) freqOfThis / overall;
		if (prior < MIN_PRIOR)
			prior = MIN_PRIOR;
		// Rounds to three decimals; for example, 3 of 7 gives 0.42857, which rounds to 0.429, and
		// 0 of 7 is raised to 0.001.
		return Math.round(prior * 1000) / 1000F ;
	}

	public static double getPrior(Word word) {
		Collection<Float> prior = (Collection) word
				.getFeature("prior");

		float p = (prior == null) ? MIN_PRIOR : prior
				.iterator().next();

		return p;
	}

}
