/*
 * Builds a tiny German sentence with Kind in a noun phrase and a verb phrase holding one
 * DisjunctiveWord, whose readings are the lemmas given, and runs FrequencyDisambiguator over it.
 * Each disambiguator opened for GERMAN is disposed of in finally, and constructing one for ENGLISH
 * must throw IllegalArgumentException.
 */
package ntnu.disambiguator;

import iai.globals.Language;
import iai.langtools.SentUtils;

import ilsp.core.Clause;
import ilsp.core.DisjunctiveWord;
import ilsp.core.Phrase;
import ilsp.core.Sentence;
import ilsp.core.Word;

import org.junit.Assert;
import org.junit.Test;

/**
 * Reads data/Disambiguator/dewac-freq-db, which the build makes from dewac-freq-list.
 */
public class FrequencyDisambiguatorTest {

	/**
	 * "Das Kind" and a verb of the given readings.
	 */
	private static Sentence sentence(DisjunctiveWord verb, String... lemmas) {
		// Ids 1 to 5 go to the sentence, the clause, the phrases and Kind, and the readings start
		// at 10, clear of the DisjunctiveWord id 6 that the tests pass in.
		Sentence sent = new Sentence(1);
		Clause clause = SentUtils.makeClause(2, 0, "MC", sent);
		Phrase np = SentUtils.makePhrase(3, 0, "NC", sent, clause);
		SentUtils.makeWord(4, 0, "Kind", "Kind", "NN", true, true, sent, clause, np);
		Phrase vc = SentUtils.makePhrase(5, 1, "VC", sent, clause);
		// The DisjunctiveWord joins the VC first; each reading is then created with it as the last
		// argument, so its elements follow the order of the lemmas.
		vc.addToVector(verb);
		for (int i = 0; i < lemmas.length; i++)
			SentUtils.makeWord(10 + i, 1, lemmas[i], lemmas[i], "VVFIN", true, true, sent, clause, vc, verb);
		return sent;
	}

	@Test
	public void picksTheMostFrequentReading() throws Exception {
		FrequencyDisambiguator disambiguator = new FrequencyDisambiguator(Language.GERMAN);
		try {
			DisjunctiveWord verb = new DisjunctiveWord(6, 1);
			disambiguator.disambiguate(sentence(verb, "kennen", "wissen"));
			// Kind is word 0, so word 1 of the result is the verb slot, which must now hold
			// wissen.
			Assert.assertEquals("wissen", SentUtils.getWords(disambiguator.getResult()).get(1).getLemma());
			// Element 1 (wissen) is scored 380217 / 530615, about 0.7166.
			Assert.assertEquals(380217.0 / (380217 + 150398), ((Word) verb.getElements().get(1)).getDisambiguationScore(), 1e-9);
		} finally {
			disambiguator.dispose();
		}
	}

	@Test
	public void logProbIsTheLogOfTheChosenShare() throws Exception {
		FrequencyDisambiguator disambiguator = new FrequencyDisambiguator(Language.GERMAN);
		try {
			disambiguator.disambiguate(sentence(new DisjunctiveWord(6, 1), "kennen", "wissen"));
			// The natural log of that same fraction, about -0.3333.
			Assert.assertEquals(Math.log(380217.0 / (380217 + 150398)), disambiguator.getLogProb(), 1e-9);
		} finally {
			disambiguator.dispose();
		}
	}

	@Test
	public void unknownReadingsGetAFixedLowScoreAndOnlyGermanIsServed() throws Exception {
		FrequencyDisambiguator disambiguator = new FrequencyDisambiguator(Language.GERMAN);
		try {
			DisjunctiveWord verb = new DisjunctiveWord(6, 1);
			// The sentence is built only to attach the readings to verb, which is then passed
			// straight to disambiguateDisjunctiveWord with a null second argument.
			sentence(verb, "glauben", "meinen");
			Word chosen = disambiguator.disambiguateDisjunctiveWord(verb, null);
			Assert.assertTrue(verb.getElements().contains(chosen));
			// Neither lemma has a frequency, so the chosen reading gets ln(1e-7), about -16.12.
			Assert.assertEquals(Math.log(1e-7), chosen.getDisambiguationScore(), 1e-9);
		} finally {
			disambiguator.dispose();
		}
		try {
			new FrequencyDisambiguator(Language.ENGLISH);
			Assert.fail("English has no frequency list");
		} catch (IllegalArgumentException e) {
		}
	}
}
