/*
 * Runs the Translate program as a separate process and looks for each expected translation in
 * standard output, written after the word Translation and a tab. The tests cover the grammar route
 * with its BLEU, log and grammar outputs, and the dynamic-programming route chosen by another
 * config file given as a system property. They also cover German to English through both taggers
 * on both routes, and the usage exit when the source language is missing.
 */
package iai.ui;

import iai.ProgramRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Assert;
import org.junit.Test;

public class TranslateTest {

	/**
	 * One sentence per line, each testing something else: adverb placement, the verb of a
	 * subordinate clause, a plural subject, a plural object and a predicative adjective.
	 */
	private static final String ENGLISH = "The man reads a book today.\n"
			+ "The cat sees the dog because the man reads a book.\n"
			+ "The cats sleep.\nThe man sees the dogs.\nThe dog is not old.\n";

	@Test
	public void grammarRouteGivesTheGrammarsWordOrderAndWritesItsFiles() throws Exception {
		File dir = Files.createTempDirectory("translate").toFile();
		// All outputs share one temporary folder, because gram0.txt is later read from the folder
		// that holds gram.txt.
		File bleu = new File(dir, "bleu.xml"), log = new File(dir, "log.txt"), gram = new File(dir, "gram.txt");
		ProgramRun run = ProgramRun.run("iai.ui.Translate", "-srcLang", "en", "-tgtLang", "de", "-input",
				ProgramRun.textFile(ENGLISH, StandardCharsets.UTF_8).getPath(), "-bleu", bleu.getPath(),
				"-log", log.getPath(), "-outgram", gram.getPath());
		Assert.assertEquals(run.err, 0, run.exitCode);
		// the adverb moves before the object, the verb of the subordinate clause to its end
		Assert.assertTrue(run.out, run.out.contains("Translation\tDer Mann liest heute ein Buch.\n"));
		Assert.assertTrue(run.out, run.out.contains("Translation\tDie Katze sieht den Hund, weil der Mann ein Buch liest.\n"));
		// a noun's template keeps its number, and the verb agrees with a plural subject
		Assert.assertTrue(run.out, run.out.contains("Translation\tDie Katzen schlafen.\n"));
		Assert.assertTrue(run.out, run.out.contains("Translation\tDer Mann sieht die Hunde.\n"));
		// an adjective after the verb is predicative
		Assert.assertTrue(run.out, run.out.contains("Translation\tDer Hund ist nicht alt.\n"));
		// The BLEU file holds each translation as a <seg> element.
		Assert.assertTrue(read(bleu).contains("<seg>Der Mann liest heute ein Buch.</seg>"));
		Assert.assertTrue(read(log).contains("TRANSLATION_TIME"));
		Assert.assertTrue(read(gram).contains("ruleLink=MC_NC_VC_ADVC_NC_--"));
		// the recursive rule of a chunk hands the chunk type and head on to its right daughter
		Assert.assertTrue(read(new File(dir, "gram0.txt")).contains("--{chTy=--,leftSiCat=SENT,"));
	}

	@Test
	public void dynamicProgrammingRouteTakesTheCorpusStructure() throws Exception {
		// The option list sets CONFIG for the child JVM to the dynamic-programming config file.
		ProgramRun run = ProgramRun.run(null, Arrays.asList("-DCONFIG=data/config/config-dp.xml"),
				"iai.ui.Translate", "-srcLang", "en", "-tgtLang", "de", "-input",
				ProgramRun.textFile(ENGLISH, StandardCharsets.UTF_8).getPath());
		Assert.assertEquals(run.err, 0, run.exitCode);
		// Only fragments are checked here, so the article at the start of the sentence is not
		// fixed.
		Assert.assertTrue(run.out, run.out.contains(" Mann liest heute ein Buch.\n"));
		// two clauses merge into one for German without losing a word
		Assert.assertTrue(run.out, run.out.contains("Translation\tDie Katze sieht den Hund weil d"));
		Assert.assertTrue(run.out, run.out.contains(" Mann liest ein Buch.\n"));
		Assert.assertTrue(run.out, run.out.contains("Translation\tDie Katzen "));
		Assert.assertTrue(run.out, run.out.contains(" sieht die Hunde.\n"));
	}

	@Test
	public void germanToEnglishThroughBothTaggers() throws Exception {
		File input = ProgramRun.textFile("Heute liest der Mann ein Buch.\nDie Katzen schlafen.\n"
				+ "Der Mann sieht die Hunde.\nHeute sehen die Hunde den Mann.\nDie Frau kennt den Mann.\n",
				StandardCharsets.UTF_8);
		ProgramRun run = ProgramRun.run("iai.ui.Translate", "-srcLang", "de", "-tgtLang", "en", "-input",
				input.getPath());
		Assert.assertEquals(run.err, 0, run.exitCode);
		Assert.assertTrue(run.out, run.out.contains("Translation\tToday the man reads a book.\n"));
		// the templates keyed by the whole German tags give the plural its English tag
		Assert.assertTrue(run.out, run.out.contains("Translation\tThe cats sleep.\n"));
		Assert.assertTrue(run.out, run.out.contains("Translation\tThe man sees the dogs.\n"));
		Assert.assertTrue(run.out, run.out.contains("Translation\tToday the dogs see the man.\n"));
		Assert.assertTrue(run.out, run.out.contains("Translation\tThe woman knows the man.\n"));
		// Runs the same German input again on the dynamic-programming route.
		run = ProgramRun.run(null, Arrays.asList("-DCONFIG=data/config/config-dp.xml"), "iai.ui.Translate",
				"-srcLang", "de", "-tgtLang", "en", "-input", input.getPath());
		Assert.assertTrue(run.out, run.out.contains("Translation\tThe cats sleep.\n"));
		Assert.assertTrue(run.out, run.out.contains("Translation\tThe man sees the dogs.\n"));
		Assert.assertTrue(run.out, run.out.contains("Translation\tThe woman knows the man.\n"));
	}

	@Test
	public void withoutSourceLanguageTheUsageAndExit() throws Exception {
		// The JVM option list is empty and -srcLang is left out.
		ProgramRun run = ProgramRun.run(null, Collections.<String>emptyList(), "iai.ui.Translate",
				"-tgtLang", "de", "-input", "x");
		Assert.assertEquals(255, run.exitCode);
		Assert.assertTrue(run.err, run.err.contains("Usage: java Translate"));
	}

	private static String read(File file) throws Exception {
		// ISO-8859-1 maps each byte to one character, so the ASCII text checked here reads the
		// same whatever the file's real encoding.
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
	}
}
