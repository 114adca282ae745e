/*
 * Runs the tree-to-tree translator as a separate program on an ISO-8859-1 input file and looks for
 * the translation in its error stream. Without -disambig only the reordered lemmas come out. With
 * it the inflected forms appear, and -switch turns the direction to German to English.
 */
package iai.main;

import iai.ProgramRun;

import java.nio.charset.StandardCharsets;

import org.junit.Assert;
import org.junit.Test;

public class TreeToTreeTranslatorTest {

	private static String translate(String latin1Text, String... options) throws Exception {
		// The input file comes first as -input, and the options follow it.
		String[] args = new String[options.length + 2];
		args[0] = "-input";
		args[1] = ProgramRun.textFile(latin1Text, StandardCharsets.ISO_8859_1).getPath();
		System.arraycopy(options, 0, args, 2, options.length);
		ProgramRun run = ProgramRun.run("iai.main.TreeToTreeTranslator", args);
		Assert.assertEquals(run.err, 0, run.exitCode);
		return run.err;
	}

	@Test
	public void structureAloneGivesTheReorderedLemmas() throws Exception {
		String log = translate("The man reads a book today.\n", "-generate", "-recover");
		// Die Mann and eine Buch show lemmas in German word order without any agreement.
		Assert.assertTrue(log, log.contains("Die Mann lesen heute eine Buch. Translation"));
	}

	@Test
	public void disambiguationGeneratesTheForms() throws Exception {
		String log = translate("The cat sees the dog because the man reads a book.\n", "-generate",
				"-recover", "-disambig");
		// With -disambig the articles agree in case and the verb of the weil clause goes to its
		// end.
		Assert.assertTrue(log, log.contains("Die Katze sieht den Hund, weil der Mann ein Buch liest. Translation"));
	}

	@Test
	public void switchTranslatesGermanToEnglish() throws Exception {
		String log = translate("Der Mann liest heute ein Buch.\n", "-generate", "-recover", "-disambig",
				"-switch");
		Assert.assertTrue(log, log.contains("The man reads a book today. Translation"));
	}
}
