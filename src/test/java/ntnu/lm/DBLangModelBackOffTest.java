/*
 * Queries DBLangModel on the de-lemma database for log probabilities of n-grams. The checks cover
 * back-off to shorter grams, the -20 cost of an unseen history or word, and lower-casing of
 * lemmas, which the constructor's boolean turns on. Every model is disposed of in finally.
 */
package ntnu.lm;

import iai.mwviterbi.IWord;

import org.junit.Assert;
import org.junit.Test;

/**
 * On data/Models/db/de-lemma, which the build makes from de-lemma.arpa beside it.
 */
public class DBLangModelBackOffTest {

	@Test
	public void missesBackOffToShorterGramsAndAMissingHistoryCostsTwenty() throws Exception {
		DBLangModel model = new DBLangModel("de-lemma", false, DBLangModel.defaultCacheSize);
		try {
			Assert.assertEquals(-0.1249, model.getProb("kennen", "die", "Frau"), 1e-4);
			// history "<s> die" is stored with no back-off weight: P(Mann | die)
			Assert.assertEquals(-0.9031, model.getProb("<s>", "die", "Mann"), 1e-4);
			// bow(kennen) + P(Frau)
			Assert.assertEquals(-0.2629 - 1.7745, model.getProb("kennen", "Frau"), 1e-4);
			// no history "Mann kennen": -20 + P(die | kennen)
			Assert.assertEquals(-20 - 0.3010, model.getProb("Mann", "kennen", "die"), 1e-4);
			// An unknown single word scores -20 with nothing added.
			Assert.assertEquals(-20, model.getProb("Xylophon"), 1e-4);
			// retrieveFromDB gives null for a gram that is not stored, which is why the history
			// above costs -20.
			Assert.assertNull(model.retrieveFromDB(new String[] { "Mann", "kennen" }));
		} finally {
			model.dispose();
		}
	}

	@Test
	public void wordsAreDowncasedOnlyWhenAsked() throws Exception {
		// An IWord that supplies only an upper-case lemma; the lower-casing model finds it at
		// -1.7745, and the other scores it -20.
		IWord word = new IWord() {
			public String getLemma() {
				return "KENNEN";
			}
		};
		DBLangModel downcasing = new DBLangModel("de-lemma", true, DBLangModel.defaultCacheSize);
		DBLangModel asGiven = new DBLangModel("de-lemma", false, DBLangModel.defaultCacheSize);
		try {
			Assert.assertEquals(-1.7745, downcasing.getProb(word), 1e-4);
			Assert.assertEquals(-20, asGiven.getProb(word), 1e-4);
		} finally {
			downcasing.dispose();
			asGiven.dispose();
		}
	}
}
