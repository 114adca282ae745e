/*
 * Runs the PhraseAligner program on the DE-EN test corpus and checks its console report and the
 * parsed.xml and alignments.xml it writes. SavedFiles is handed the source corpus, the gold
 * alignments and both outputs before each test, and restore() runs after each one. That is what
 * lets a test edit DE.xml or delete the gold file. Both outputs are deleted first, so a test only
 * sees files its own run writes.
 */
package ilsp.phraseAligner;

import iai.ProgramRun;
import ilsp.SavedFiles;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class PhraseAlignerTest {

	private static final String CORPUS = "data/Corpora/DE-EN/";
	private static final File PARSED = new File(CORPUS + "parsed.xml");
	private static final File ALIGNMENTS = new File(CORPUS + "alignments.xml");
	private static final String ALIGNER = "ilsp.phraseAligner.PhraseAligner";

	private SavedFiles saved;

	@Before
	public void removeTheOutput() throws Exception {
		saved = new SavedFiles(CORPUS + "DE.xml", CORPUS + "alignmentsGolden.xml", PARSED.getPath(),
				ALIGNMENTS.getPath());
		PARSED.delete();
		ALIGNMENTS.delete();
	}

	@After
	public void restore() throws Exception {
		saved.restore();
	}

	@Test
	public void alignsTheCorpusLeavingOutThePairOfLowCoverageAndScoresEachPair() throws Exception {
		ProgramRun run = ProgramRun.run(ALIGNER, "-lang", "DE-EN", "-sent", "1-7");
		Assert.assertEquals(run.err, 0, run.exitCode);
		// Pair 5 falls short on coverage and is reported as not included.
		Assert.assertTrue(run.out, run.out.contains("ID=5, were not included"));
		// every pair, the one left out too, is scored against the gold alignments
		Assert.assertEquals(run.out, 7, run.out.split("Accuracy:100.0", -1).length - 1);
		String parsed = ProgramRun.read(PARSED), alignments = ProgramRun.read(ALIGNMENTS);
		// parsed.xml marks sentences with id and alignments.xml with ID; neither may hold pair 5.
		Assert.assertFalse(parsed.contains("<sent id=\"5\">") || alignments.contains("<sent ID=\"5\">"));
		// the target phrases projected on the source: "im Garten" is the prepositional chunk of "in the garden"
		Assert.assertTrue(parsed, Pattern.compile("<sent id=\"7\">.*<phrase id=\"\\d+\" type=\"PC\">\\s*"
				+ "<word id=\"5\"[^>]*token=\"im\"[^>]*/>\\s*<word id=\"6\"[^>]*token=\"Garten\"", Pattern.DOTALL)
				.matcher(parsed).find());
		// In pair 7, source word 6 (Garten) is linked word to word to target word 11.
		Assert.assertTrue(alignments, Pattern.compile("<sent ID=\"7\">.*<alignment type=\"W-W\">\\s*<SL id=\"6\"/>"
				+ "\\s*<TL id=\"11\"/>", Pattern.DOTALL).matcher(alignments).find());
	}

	@Test
	public void theListOptionWritesNothingAndABadRangeIsRefused() throws Exception {
		// With -l the alignment is shown but no parsed file is written, as the warning reports.
		ProgramRun run = ProgramRun.run(ALIGNER, "-lang", "DE-EN", "-sent", "1-7", "-l");
		Assert.assertTrue(run.out, run.out.contains("WARNING: Parsed files do not created."));
		// A range whose start is above its end prints the usage and processes no sentence.
		run = ProgramRun.run(ALIGNER, "-lang", "DE-EN", "-sent", "3-1");
		Assert.assertTrue(run.out, run.out.contains("Usage:  phraseAligner"));
		Assert.assertFalse(run.out, run.out.contains("Proccesing"));
		// Neither run may leave an output file behind; the @Before step deleted both.
		Assert.assertFalse(PARSED.exists() || ALIGNMENTS.exists());
	}

	@Test
	public void lexiconTagAndNeighbourAlignersEachAlignAWordOfOnePair() throws Exception {
		// With -l each word line shows the source id and token, the target token and id, and a tag
		// such as LEX@, TAG@ or NEIGH@ for the aligner that made the link.
		ProgramRun run = ProgramRun.run(ALIGNER, "-lang", "DE-EN", "-sent", "5-5", "-l");
		// "Der Vogel sieht den großen Garten." - "The bird sees the garden."
		Assert.assertTrue(run.out, Pattern.compile("\\(6\\) Garten +garden\\(9\\) [^\n]*LEX@").matcher(run.out).find());
		// the only unknown noun goes with the only unaligned English noun
		Assert.assertTrue(run.out, Pattern.compile("\\(2\\) Vogel +bird\\(4\\) [^\n]*TAG@").matcher(run.out).find());
		// an adjective without translation falls into the phrase of its aligned neighbours
		Assert.assertTrue(run.out, Pattern.compile("\\(5\\) großen [^\n]*<NO_LOG> +\\| NC7 [^\n]*NEIGH@")
				.matcher(run.out).find());
	}

	@Test
	public void aSentenceWithoutConsecutiveOrUniqueIdsStopsTheRun() throws Exception {
		File sl = new File(CORPUS + "DE.xml");
		String corpus = ProgramRun.read(sl);
		// the gold alignments would miss the word first
		new File(CORPUS + "alignmentsGolden.xml").delete();
		// Renumbering word 3 of that sentence to 9 breaks the consecutive run of ids.
		Files.write(sl.toPath(), corpus.replaceFirst("<word id=\"3\" token=\"sieht\"", "<word id=\"9\" token=\"sieht\"")
				.getBytes(StandardCharsets.UTF_8));
		ProgramRun run = ProgramRun.run(ALIGNER, "-lang", "DE-EN", "-sent", "1-7");
		Assert.assertTrue(run.out, run.out.contains("corrupted @ SL sentence: 3 (NOT CONSECUTIVE ELEMENT'S IDS)"));
		// Id 2 repeats the id of the word before it instead.
		Files.write(sl.toPath(), corpus.replaceFirst("<word id=\"3\" token=\"sieht\"", "<word id=\"2\" token=\"sieht\"")
				.getBytes(StandardCharsets.UTF_8));
		run = ProgramRun.run(ALIGNER, "-lang", "DE-EN", "-sent", "1-7");
		// a repeated id is told without the note
		Assert.assertTrue(run.out, Pattern.compile("corrupted @ SL sentence: 3(?! \\()").matcher(run.out).find());
		// The run stops before writing either output.
		Assert.assertFalse(PARSED.exists() || ALIGNMENTS.exists());
	}

}
