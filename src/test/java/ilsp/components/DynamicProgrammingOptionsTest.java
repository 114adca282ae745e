package ilsp.components;

import iai.ProgramRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

/**
 * English to German on the dynamic-programming route with each option of the equivalent
 * selection on.
 */
public class DynamicProgrammingOptionsTest {

	private static final String ENGLISH = "The man reads a book today.\nThe cat sees the dog.\n"
			+ "The old man reads a book in the garden because the dog sleeps.\nThe child knows it.\n";

	private static String translate(String... replacements) throws Exception {
		String config = new String(Files.readAllBytes(new File("data/config/config-dp.xml").toPath()),
				StandardCharsets.UTF_8);
		for (int i = 0; i < replacements.length; i += 2)
			config = config.replace(replacements[i], replacements[i + 1]);
		ProgramRun run = ProgramRun.run(null,
				Arrays.asList("-DCONFIG=" + ProgramRun.textFile(config, StandardCharsets.UTF_8).getPath()),
				"iai.ui.Translate", "-srcLang", "en", "-tgtLang", "de", "-input",
				ProgramRun.textFile(ENGLISH, StandardCharsets.UTF_8).getPath());
		Assert.assertEquals(run.err, 0, run.exitCode);
		Assert.assertEquals(run.out, 4, run.out.split("(?m)^Translation\t", -1).length - 1);
		// an exception in the head decoding is printed and the heads stay as they were
		Assert.assertFalse(run.out, run.out.contains("EXCEPTION"));
		return run.out;
	}

	@Test
	public void phrasesFromTheTargetLanguageIndex() throws Exception {
		String out = translate("<useTLCorpus>false", "<useTLCorpus>true");
		// the index knows the garden only as "im Garten"
		Assert.assertTrue(out, out.contains(" im dem Garten "));
	}

	@Test
	public void selfOrganisingMaps() throws Exception {
		translate("<useSOM>false", "<useSOM>true");
	}

	@Test
	public void headModelUnderEachNGramModel() throws Exception {
		for (String model : new String[] { "jhead", "headfhead" }) {
			String out = translate("<useHEADMODEL>false", "<useHEADMODEL>true", "<sriHeadModel>jhead", "<sriHeadModel>" + model);
			// only headfhead has the trigram Kind wissen es, in its "trigram-remaining" folder
			Assert.assertEquals(out, model.equals("headfhead"), out.contains("Translation\tDas Kind weiß es."));
		}
	}

	@Test
	public void headModelWithSelfOrganisingMaps() throws Exception {
		translate("<useHEADMODEL>false", "<useHEADMODEL>true", "<useSOM>false", "<useSOM>true");
	}
}
