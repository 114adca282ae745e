/*
 * Runs the PMG tool programs in separate processes through ProgramRun on the German-English
 * corpus, then checks their console output or the files they write. Resource creation is the only
 * test that changes shared files: the corpus parse, the alignments and the CRF model. Their paths
 * and the .old paths are handed to SavedFiles before the run, and restore() is called in finally,
 * so it also runs when an assertion fails. The export, validator and evaluator tests only read the
 * corpus and write to temporary files.
 */
package ilsp.pmgTools;

import iai.ProgramRun;
import ilsp.SavedFiles;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import org.junit.Assert;
import org.junit.Test;

public class PMGToolsTest {

	/**
	 * Paths below are made by appending a file name to this string, so it must end with a slash.
	 */
	private static final String CORPUS = "data/Corpora/DE-EN/";

	@Test
	public void createResourcesAlignsRemovesThePairsGivenAndTrainsThePmg() throws Exception {
		File model = new File("data/PMG/Models/model_DE-EN.crf");
		SavedFiles saved = new SavedFiles(CORPUS + "parsed.xml", CORPUS + "alignments.xml", CORPUS + "parsed.xml.old",
				CORPUS + "alignments.xml.old", model.getPath());
		try {
			// The old model is deleted first so that the length check further down reflects the
			// file this run writes.
			model.delete();
			// The removal list is a temporary UTF-8 file that holds the single ID 2 and is passed
			// with -removeIDsPath.
			ProgramRun run = ProgramRun.run("ilsp.pmgTools.CreateResourcesPAM", "-srcLang", "de", "-tgtLang", "en",
					"-removeIDsPath", ProgramRun.textFile("2\n", StandardCharsets.UTF_8).getPath());
			// Only ID 2 was listed, but the output must still report ID 5 as not included, and the
			// next check expects the warning about training on fewer pairs.
			Assert.assertTrue(run.out, run.out.contains("ID=5, were not included"));
			Assert.assertTrue(run.out, run.out.contains("WARNING: The CRF model was trained with reduced number"));
			Assert.assertTrue(model.length() > 0);
			String parsed = ProgramRun.read(new File(CORPUS + "parsed.xml"));
			// Neither sentence 2 nor sentence 5 may remain in parsed.xml, while sentence 7 shows
			// that the remaining pairs were written back.
			Assert.assertFalse(parsed, parsed.contains("<sent id=\"2\">") || parsed.contains("<sent id=\"5\">"));
			Assert.assertTrue(parsed, parsed.contains("<sent id=\"7\">"));
		} finally {
			saved.restore();
		}
	}

	@Test
	public void exportTrainingTagsWritesEachSentencesReplacedTagsByPhrase() throws Exception {
		File output = File.createTempFile("tags", ".txt");
		ProgramRun.run("ilsp.pmgTools.ExportTrainingTags", "-srcLang", "de", "-tgtLang", "en", "-outputFile",
				output.getPath());
		// Splitting on \n gives one line per exported pair, and the count is checked before
		// indexing the last one.
		String[] lines = ProgramRun.read(output).split("\n");
		// the six pairs of parsed.xml; the last is "Die alte Frau liest im Garten."
		Assert.assertEquals(6, lines.length);
		// Pattern.matches must cover the whole line, so the trailing space after the last chunk is
		// required; \d+ accepts any chunk numbers, and each group lists the replaced tags ending
		// in an underscore.
		Assert.assertTrue(lines[5], Pattern.matches("NC\\d+\\(art_ adja_ nn_\\) VC\\d+\\(vvfin_\\) "
				+ "PC\\d+\\(apprart_ nn_\\) --\\d+\\(\\$_\\) ", lines[5]));
	}

	@Test
	public void regexValidatorListsTheTagsOfEachReplacedTag() throws Exception {
		ProgramRun run = ProgramRun.run("ilsp.pmgTools.RegexValidator", "-lang", "DE-EN", "-sent", "1-7");
		Assert.assertTrue(run.out, run.out.contains("ART.ART.Def.Acc.Sg.Fem==> art_"));
		// The pattern accepts any run of spaces after vvfin_, so the column padding is not fixed,
		// but the bracketed list must end with a space and a newline.
		Assert.assertTrue(run.out, Pattern.compile("vvfin_ +==> \\[VVFIN.VFIN.Full.3.Sg.Pres.Ind\\] \n")
				.matcher(run.out).find());
		// The leading \n makes nn_ start a line, and the count 11 follows the padded arrow.
		Assert.assertTrue(run.out, run.out.contains("\nnn_            -> 11"));
	}

	@Test
	public void theEvaluatorMatchesEachGoldPhraseWithItsBestMutualParsedPhrase() throws Exception {
		// "Der Mann liest heute ein Buch." with "ein Buch" cut in two
		String word = "<word id=\"%d\" token=\"%s\" lemma=\"%s\" tag=\"%s\"/>";
		// Phrase ids are not in word order, and "ein" (NC 10) and "Buch" (NC 14) sit in separate
		// phrases, which gives seven words in all.
		String parsed = "<text><sent id=\"2\"><clause id=\"13\" type=\"\">"
				+ "<phrase id=\"8\" type=\"NC\">" + String.format(word, 1, "Der", "die", "ART.ART")
				+ String.format(word, 2, "Mann", "Mann", "NN.N.Reg") + "</phrase>"
				+ "<phrase id=\"9\" type=\"VC\">" + String.format(word, 3, "liest", "lesen", "VVFIN.VFIN") + "</phrase>"
				+ "<phrase id=\"11\" type=\"ADVC\">" + String.format(word, 4, "heute", "heute", "ADV.ADV") + "</phrase>"
				+ "<phrase id=\"10\" type=\"NC\">" + String.format(word, 5, "ein", "eine", "ART.ART") + "</phrase>"
				+ "<phrase id=\"14\" type=\"NC\">" + String.format(word, 6, "Buch", "Buch", "NN.N.Reg") + "</phrase>"
				+ "<phrase id=\"12\" type=\"--\">" + String.format(word, 7, ".", ".", "$..SYM") + "</phrase>"
				+ "</clause></sent></text>";
		// -parsedPath gives the evaluator this file as the parse, and -sent 2-2 limits it to
		// sentence 2, which is the sent id written above; one of the seven tokens is wrong, hence
		// 6/7.
		ProgramRun run = ProgramRun.run("ilsp.pmgTools.EvaluatorPMG", "-lang", "DE-EN", "-sent", "2-2", "-parsedPath",
				ProgramRun.textFile(parsed, StandardCharsets.UTF_8).getPath());
		// the gold "ein Buch" goes with "ein" alone: "Buch" is a word wrong
		Assert.assertTrue(run.out, run.out.contains("Accuracy of Tokens \t:: 6/7=="));
	}

}
