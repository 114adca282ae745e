/*
 * Builds flat one-clause sentences whose words carry a source tag and a source word, runs the
 * comma handler with a small rule file, and compares each resulting word's index and form. The
 * first line of the rule file is $,. Every further rule needs three fields: a source lemma or the
 * start of a source tag, the side L or R, and + to insert a comma or - to delete one.
 */
package iai.components.impl;

import iai.ProgramRun;
import iai.langtools.SentUtils;

import ilsp.core.Clause;
import ilsp.core.Sentence;
import ilsp.core.Word;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class CommaHandlerTest {

	/**
	 * Builds a sentence of words "form/sourceTag/sourceLemma", one phrase each.
	 */
	private static Sentence sentence(String... words) {
		// Word ids start at 10 and phrase ids at 20, so they never clash with clause id 1.
		Sentence sent = new Sentence(1);
		Clause clause = SentUtils.makeClause(1, 0, "MC", sent);
		for (int i = 0; i < words.length; i++) {
			String[] parts = words[i].split("/");
			Word word = SentUtils.makeWord(10 + i, i, parts[0], parts[0], "X", false, false, sent, clause,
					SentUtils.makePhrase(20 + i, i, "NC", sent, clause));
			// The German tag of every word is X, so any rule match must come from these source
			// features.
			word.setFeature("sourceTag", Arrays.asList(parts[1]));
			word.setFeature("sourceWd", Arrays.asList(SentUtils.toWord(parts[2])));
		}
		return sent;
	}

	private static List<String> forms(Sentence sent) {
		List<String> output = new ArrayList<String>();
		for (Word word : SentUtils.getWords(sent)) {
			// The index is prepended so that the checks also cover renumbering after an insertion
			// or deletion.
			output.add(word.getIndex() + word.getForm());
		}
		return output;
	}

	@Test
	public void insertsByLemmaAndDeletesByTag() throws Exception {
		CommaHandler handler = new CommaHandler(ProgramRun.textFile(
				"$,\nbecause L +\nVV L -\nNN R +\n", StandardCharsets.UTF_8));
		// The source lemma because of weil inserts a comma to its left, and weil and er move up to
		// indices 2 and 3.
		Assert.assertEquals(Arrays.asList("0Hund", "1,", "2weil", "3er"),
				forms(handler.process(sentence("Hund/DT/dog", "weil/IN/because", "er/PP/he"))));
		// The comma left of schläft is dropped because its source tag VVZ begins with VV.
		Assert.assertEquals(Arrays.asList("0er", "1schläft"),
				forms(handler.process(sentence("er/PP/he", ",/,/,", "schläft/VVZ/sleep"))));
		// a comma after a word whose source tag starts with NN
		Assert.assertEquals(Arrays.asList("0Haus", "1,", "2alt"),
				forms(handler.process(sentence("Haus/NNS/house", "alt/JJ/old"))));
	}

	@Test
	public void deletingTheCommaAfterAWordKeepsTheWordsIndex() throws Exception {
		// PP R - removes the comma right of er. Er keeps index 1 and schläft moves down from 3 to
		// 2.
		CommaHandler handler = new CommaHandler(ProgramRun.textFile("$,\nPP R -\n", StandardCharsets.UTF_8));
		Assert.assertEquals(Arrays.asList("0Hund", "1er", "2schläft"),
				forms(handler.process(sentence("Hund/DT/dog", "er/PP/he", ",/,/,", "schläft/VVZ/sleep"))));
	}

	@Test(expected = iai.resources.ResourcesParseException.class)
	public void aRuleOfTwoFieldsIsRefused() throws Exception {
		// The rule because + has no side field, so the handler rejects the rule file.
		new CommaHandler(ProgramRun.textFile("$,\nbecause +\n", StandardCharsets.UTF_8));
	}
}
