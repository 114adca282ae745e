package iai.ui;

import iai.ProgramRun;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

/**
 * English "know" is German "kennen" or "wissen". The flat lemma model of the grammar route knows
 * "kennen die" and ranks "kennen" first, so it gives "Das Kind kennt es."; each model below
 * brings what decides otherwise.
 */
public class TranslateWithModelsTest {

	private static final String ENGLISH = "The man knows the woman.\nThe child knows it.\n"
			+ "The cat sees the dog because the man reads a book.\n";

	private static ProgramRun translate(String config) throws Exception {
		ProgramRun run = ProgramRun.run(null, Arrays.asList("-DCONFIG=data/config/" + config),
				"iai.ui.Translate", "-srcLang", "en", "-tgtLang", "de", "-input",
				ProgramRun.textFile(ENGLISH, StandardCharsets.UTF_8).getPath());
		Assert.assertEquals(run.err, 0, run.exitCode);
		Assert.assertTrue(run.out, run.out.contains("Translation\tDer Mann kennt die Frau.\n"));
		return run;
	}

	@Test
	public void sqliteLemmaModelKnowsWissenEs() throws Exception {
		// only the trigram model in data/Models/db/de-lemma holds "wissen es"
		ProgramRun run = translate("config-sqlite.xml");
		Assert.assertTrue(run.out, run.out.contains("Translation\tDas Kind weiß es.\n"));
	}

	@Test
	public void wordSenseModelScoresTheAlternativesByTheirContext() throws Exception {
		ProgramRun run = translate("config-wsm.xml");
		Assert.assertTrue(run.out, run.out.contains("Translation\tDas Kind weiß es.\n"));
		Assert.assertTrue(run.err, run.err.contains("Similarities for know/VVZ"));
	}

	@Test
	public void contentWordModelChoosesTheVerb() throws Exception {
		ProgramRun run = translate("config-contwd.xml");
		Assert.assertTrue(run.out, run.out.contains("Translation\tDas Kind kennt es.\n"));
		Assert.assertTrue(run.err, run.err.contains("data/Models/de/contWd.arpa"));
		// the comma the comma handler adds is no content word
		Assert.assertTrue(run.out, run.out.contains("Translation\tDie Katze sieht den Hund, weil der Mann ein Buch liest.\n"));
	}
}
