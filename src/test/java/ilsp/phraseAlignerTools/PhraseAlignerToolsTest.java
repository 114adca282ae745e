/*
 * Exercises the tools that work on the aligner's output: RemoveSentFromParsed, a round trip
 * through CreateFlatFromAlgn and CreateGoldAlgnFromFlat, and PhraseAlignerTrainer. SavedFiles is
 * handed the parsed and alignment files, the gold file and the .old copies the removal tool
 * writes, and restore() runs after every test. Each test therefore starts from the same files. The
 * sentence helper cuts single <sent> elements out of XML strings so pairs can be compared one at a
 * time.
 */
package ilsp.phraseAlignerTools;

import iai.ProgramRun;
import ilsp.SavedFiles;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * The tools run on the aligner's output as shipped: pair 5 of the corpus is
 * left out of parsed.xml and alignments.xml for its low lexicon coverage.
 */
public class PhraseAlignerToolsTest {

	private static final String CORPUS = "data/Corpora/DE-EN/";
	private static final File PARSED = new File(CORPUS + "parsed.xml");
	private static final File ALIGNMENTS = new File(CORPUS + "alignments.xml");
	private static final File GOLD = new File(CORPUS + "alignmentsGolden.xml");

	private SavedFiles saved;

	@Before
	public void save() throws Exception {
		saved = new SavedFiles(PARSED.getPath(), ALIGNMENTS.getPath(), GOLD.getPath(), PARSED + ".old",
				ALIGNMENTS + ".old");
	}

	@After
	public void restore() throws Exception {
		saved.restore();
	}

	@Test
	public void removingAPairKeepsEveryOtherWithItsOwnAlignments() throws Exception {
		String parsed = ProgramRun.read(PARSED), alignments = ProgramRun.read(ALIGNMENTS);
		// The id file holds a # comment line and a single id, so only pair 2 is removed.
		ProgramRun run = ProgramRun.run("ilsp.phraseAlignerTools.RemoveSentFromParsed", "-lang", "DE-EN", "-sent",
				"1-7", "-file", ProgramRun.textFile("# the second pair\n2\n", StandardCharsets.UTF_8).getPath());
		Assert.assertTrue(run.out, run.out.contains("The Sentence with ID= 2 was removed"));
		// The files as they were before removal are kept as .old copies with unchanged content.
		Assert.assertEquals(parsed, ProgramRun.read(new File(PARSED + ".old")));
		Assert.assertEquals(alignments, ProgramRun.read(new File(ALIGNMENTS + ".old")));
		String newParsed = ProgramRun.read(PARSED), newAlignments = ProgramRun.read(ALIGNMENTS);
		for (int id = 1; id <= 7; id++) {
			// Pair 2 is removed now and pair 5 was never in the files, so both must be absent;
			// every other pair must keep its old XML exactly.
			boolean kept = id != 2 && id != 5;
			Assert.assertEquals(newParsed, kept, newParsed.contains("<sent id=\"" + id + "\">"));
			// sentence returns "" for a missing pair, so a removed pair compares equal to the
			// empty string.
			Assert.assertEquals(kept ? sentence(parsed, "<sent id=\"" + id + "\">") : "",
					sentence(newParsed, "<sent id=\"" + id + "\">"));
			Assert.assertEquals(kept ? sentence(alignments, "<sent ID=\"" + id + "\">") : "",
					sentence(newAlignments, "<sent ID=\"" + id + "\">"));
		}
	}

	@Test
	public void anIndentedLineOfIdsIsRead() throws Exception {
		// The ids share one tab-indented line, separated by a space, and a line of spaces follows;
		// both ids are still read.
		ProgramRun run = ProgramRun.run("ilsp.phraseAlignerTools.RemoveSentFromParsed", "-lang", "DE-EN", "-sent",
				"1-7", "-file", ProgramRun.textFile("\t2 3\n  \n", StandardCharsets.UTF_8).getPath());
		Assert.assertTrue(run.out, run.out.contains("The Sentence with ID= 3 was removed"));
		Assert.assertFalse(ProgramRun.read(PARSED).contains("<sent id=\"2\">"));
	}

	@Test
	public void theFlatListingRoundTripsIntoGoldFilesThatTheAlignerScoresBy() throws Exception {
		File dir = Files.createTempDirectory("gold").toFile();
		File flat = new File(dir, "flat.txt");
		// the pairs after the one the aligner left out
		ProgramRun run = ProgramRun.run("ilsp.phraseAlignerTools.CreateFlatFromAlgn", "-lang", "DE-EN", "-sent", "6-7",
				"-parsed", "-flatPath", flat.getPath());
		// Each pair in the listing starts with a SENTENCE PAIR WITH ID== header followed by its
		// <sent> line.
		Assert.assertTrue(run.out, ProgramRun.read(flat).contains("SENTENCE PAIR WITH ID==7\n<sent id=\"7\">"));
		// A word line gives source id, token, source phrase, then target id and token: word 3 hat
		// in VC5 goes with 6 has.
		Assert.assertTrue(ProgramRun.read(flat), ProgramRun.read(flat).contains("\n3 hat VC5 6 has \n"));
		Assert.assertTrue(ProgramRun.read(flat), ProgramRun.read(flat).contains("\n5 im PC8 9 in \n6 Garten PC8 11 garden \n"));
		// The listing is read back, and alignmentsGolden.xml and parsedGolden.xml are written into
		// the -goldPath directory.
		run = ProgramRun.run("ilsp.phraseAlignerTools.CreateGoldAlgnFromFlat", "-lang", "DE-EN", "-sent", "6-7",
				"-flatPath", flat.getPath(), "-goldPath", dir.getPath());
		File gold = new File(dir, "alignmentsGolden.xml");
		String alignments = ProgramRun.read(ALIGNMENTS);
		// From pair 6 on, the gold file must equal the aligner's alignments once the extra blank
		// line after each </sent> is folded away.
		Assert.assertEquals(run.out, alignments.substring(alignments.indexOf("<sent ID=\"6\">")),
				ProgramRun.read(gold).substring(ProgramRun.read(gold).indexOf("<sent ID=\"6\">")).replace("</sent>\n\n", "</sent>\n"));
		Assert.assertEquals(sentence(ProgramRun.read(PARSED), "<sent id=\"7\">"),
				sentence(ProgramRun.read(new File(dir, "parsedGolden.xml")), "<sent id=\"7\">"));
		// gold alignments of these two pairs only: each pair is scored by its own
		Files.copy(gold.toPath(), GOLD.toPath(), StandardCopyOption.REPLACE_EXISTING);
		run = ProgramRun.run("ilsp.phraseAligner.PhraseAligner", "-lang", "DE-EN", "-sent", "6-7", "-l");
		// Two matches, one for each pair of the range 6-7.
		Assert.assertEquals(run.out, 2, run.out.split("Accuracy:100.0", -1).length - 1);
	}

	@Test
	public void separatorLinesOfTheFlatListingAreLeftOut() throws Exception {
		File dir = Files.createTempDirectory("gold").toFile();
		File flat = new File(dir, "flat.txt");
		ProgramRun.run("ilsp.phraseAlignerTools.CreateFlatFromAlgn", "-lang", "DE-EN", "-sent", "6-7", "-parsed",
				"-flatPath", flat.getPath());
		// A line of = signs is put before each pair header; the reader must skip it and still
		// rebuild pair 6 unchanged.
		Files.write(flat.toPath(), ProgramRun.read(flat).replace("SENTENCE PAIR", "==========\nSENTENCE PAIR")
				.getBytes(StandardCharsets.UTF_8));
		ProgramRun run = ProgramRun.run("ilsp.phraseAlignerTools.CreateGoldAlgnFromFlat", "-lang", "DE-EN", "-sent", "6-7",
				"-flatPath", flat.getPath(), "-goldPath", dir.getPath());
		File gold = new File(dir, "alignmentsGolden.xml");
		Assert.assertTrue(run.out, gold.exists());
		Assert.assertEquals(sentence(ProgramRun.read(ALIGNMENTS), "<sent ID=\"6\">"),
				sentence(ProgramRun.read(gold), "<sent ID=\"6\">"));
	}

	@Test
	public void aFlatLineThatDoesNotMatchTheCorpusWritesNoGold() throws Exception {
		File dir = Files.createTempDirectory("gold").toFile();
		// Word 1 of pair 6 is given as Der in NC2 aligned to 3 The; this does not match the
		// corpus, so the word is reported and no gold file is written.
		ProgramRun run = ProgramRun.run("ilsp.phraseAlignerTools.CreateGoldAlgnFromFlat", "-lang", "DE-EN", "-sent",
				"6-6", "-flatPath", ProgramRun.textFile("SENTENCE PAIR WITH ID==6\n1 Der NC2 3 The\n",
						StandardCharsets.UTF_8).getPath(), "-goldPath", dir.getPath());
		Assert.assertTrue(run.out, run.out.contains("Flat Word: id==[1], token==[Der]"));
		Assert.assertFalse(new File(dir, "alignmentsGolden.xml").exists());
	}

	@Test
	public void theTrainerTriesEachCandidateAndLogsTheBestSettings() throws Exception {
		File log = new File(Files.createTempDirectory("trainer").toFile(), "trainer.log");
		// The trainer runs the aligner on pairs 1-7 for each candidate setting and writes its
		// summary to the -log file.
		ProgramRun run = ProgramRun.run("ilsp.phraseAlignerTools.PhraseAlignerTrainer", "-lang", "DE-EN", "-sent",
				"1-7", "-log", log.getPath());
		Assert.assertEquals(run.err, 0, run.exitCode);
		// 52 settings are tried; the best score of 100.0 comes at iteration 52, where
		// _4similarityMatchPerc is 80.
		Assert.assertTrue(run.out, run.out.contains("Current Configuration contains: 52 iterations"));
		Assert.assertTrue(ProgramRun.read(log), ProgramRun.read(log).contains("The Best Result is:: 100.0 @ Iteration:: 52"));
		Assert.assertTrue(ProgramRun.read(log), ProgramRun.read(log).contains("_4similarityMatchPerc == 80"));
	}

	/** The XML of the sentence that starts with the given tag, or "" */
	private static String sentence(String xml, String start) {
		// The cut runs from the start tag up to, but not including, the next </sent>; with no
		// start tag the result is "".
		int begin = xml.indexOf(start);
		return begin < 0 ? "" : xml.substring(begin, xml.indexOf("</sent>", begin));
	}

}
