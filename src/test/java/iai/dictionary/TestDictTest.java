/*
 * Runs TestDict as a separate program and checks its error stream for the annotated adjective alt
 * and for three translations of sehr or alt.
 */
package iai.dictionary;

import iai.ProgramRun;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Assert;
import org.junit.Test;

public class TestDictTest {

	@Test
	public void annotatesTheGermanPhraseAndPrintsItsTranslations() throws Exception {
		// Everything checked here is in the error stream, which also serves as the failure
		// message.
		ProgramRun run = ProgramRun.run("iai.dictionary.TestDict");
		Assert.assertEquals(run.err, 0, run.exitCode);
		Assert.assertTrue(run.err, run.err.contains("token=\"alt\" tag=\"ADJD.ADJD.Pos\" lemma=\"alt\""));
		// one translation for each word, the repeated one included
		Matcher translations = Pattern.compile("sehr->\\[very\\]|alt->\\[old\\]").matcher(run.err);
		int count = 0;
		while (translations.find()) {
			count++;
		}
		Assert.assertEquals(run.err, 3, count);
	}
}
