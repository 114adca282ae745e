/*
 * Runs the Italian annotator and the Italian tagger wrapper as child processes and checks the XML
 * they write: sentences, clauses, typed phrases taken from parse-tree chunks, and words with head
 * flags, tags and lemmas. The wrapper reads a tab-separated token file (token, sentence mark, part
 * of speech, lemma and an optional morphology column) together with a bracketed parse file holding
 * one tree per sentence. Two of the runs get ISO-8859-1 as their default charset, so UTF-8 input
 * must be read explicitly. trimMorph is tested directly, and the Greek annotator must exit with
 * status 1.
 */
package seltatro.parsers;

import iai.ProgramRun;
import iai.anno.wrapper.ItalianTaggerWrapper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/**
 * The Italian annotator programs on TextPro output (tools/TextPro/parse.sh or files written
 * here), and the Greek annotator, which stops at its tagger wrapper.
 */
public class ItElAnnotatorTest {

	/** A default charset that is not UTF-8: the TextPro files must still be read as UTF-8. */
	private static final List<String> LATIN1_DEFAULT = Arrays.asList("-Dfile.encoding=ISO-8859-1");


	@Test
	public void italianTextGetsThePhrasesOfItsParseTrees() throws Exception {
		// The accented letters in città and è would come out wrong if the input were read with the
		// Latin-1 default.
		File in = ProgramRun.textFile("Il gatto nero dorme nella casa della ragazza.\nUna città è bella!",
				StandardCharsets.UTF_8);
		File out = File.createTempFile("italian", ".xml");
		// The annotator leaves two files next to its input, ending in .utf.txp and .utf.const.mrg;
		// the test asserts that deleting each one succeeds, so both must have been written.
		ProgramRun run = ProgramRun.run(null, LATIN1_DEFAULT, "seltatro.parsers.ItAnnotator", in.getPath(),
				out.getPath());
		Assert.assertEquals(run.err, 0, run.exitCode);
		String xml = ProgramRun.read(out);
		Assert.assertTrue(xml, xml.contains("<sent id=\"2\">"));
		Assert.assertTrue(xml, xml.contains("<phrase id=\"2\" type=\"NC\">"));
		// The tag is the part of speech followed by the morphology minus its leading lemma part:
		// SS plus n+m+sing.
		Assert.assertTrue(xml, xml.contains("head=\"y\" fhead=\"n\" token=\"gatto\" tag=\"SS+n+m+sing\" lemma=\"gatto\""));
		Assert.assertTrue(xml, xml.contains("<phrase id=\"6\" type=\"VC\">"));
		// an articled preposition keeps the whole morphology after its "/" part
		Assert.assertTrue(xml, xml.contains("<phrase id=\"11\" type=\"PC\">"));
		Assert.assertTrue(xml, xml.contains("fhead=\"y\" token=\"della\" tag=\"ES+prep+art+f+sing\" lemma=\"di\""));
		Assert.assertTrue(xml, xml.contains("token=\"città\" tag=\"SS+n+f+sing\""));
		Assert.assertTrue(xml, xml.contains("type=\"ADJC\""));
		Assert.assertTrue(new File(in.getPath() + ".utf.const.mrg").delete());
		Assert.assertTrue(new File(in.getPath() + ".utf.txp").delete());
	}

	@Test
	public void wrapperTurnsTextProFilesIntoXml() throws Exception {
		// Lines starting with # head the file, and the last row has four fields instead of five.
		File txp = ProgramRun.textFile("# FILE: x\n# FIELDS: token tokensent pos lemma comp_morpho\n"
				+ "La\t-\tRS\til\til+art+f+sing\ncittà\t-\tSS\tcittà\tcittà+n+f+sing\ndorme\t-\tVI\tdormire\tdormire+v+indic\n"
				+ ".\t<eos>\tXPS\t.\n", StandardCharsets.UTF_8);
		File mrg = ProgramRun.textFile("( (S (NP (RS La) (SS città)) (VP (VI dorme)) (XPS .)) )\n",
				StandardCharsets.UTF_8);
		File out = File.createTempFile("italian", ".xml");
		ProgramRun run = ProgramRun.run(null, LATIN1_DEFAULT, "iai.anno.wrapper.ItalianTaggerWrapper",
				txp.getPath(), mrg.getPath(), out.getPath());
		Assert.assertEquals(run.err, 0, run.exitCode);
		String xml = ProgramRun.read(out);
		Assert.assertTrue(xml, xml.contains("<phrase id=\"2\" type=\"NC\">"));
		Assert.assertTrue(xml, xml.contains("head=\"y\" fhead=\"n\" token=\"città\" tag=\"SS+n+f+sing\" lemma=\"città\""));
		// trimMorph turns dormire+v+indic into v+indic, and the part of speech is put in front:
		// VI+v+indic.
		Assert.assertTrue(xml, xml.contains("token=\"dorme\" tag=\"VI+v+indic\""));
		// four columns: the tag is the part of speech alone
		Assert.assertTrue(xml, xml.contains("<phrase id=\"7\" type=\"--\">"));
		Assert.assertTrue(xml, xml.contains("token=\".\" tag=\"XPS\" lemma=\".\""));
	}

	/**
	 * A word takes the outermost chunk of the first type found in the order PX, NP, VP, VXI,
	 * ADJP, ADVP; "(())" marks a sentence the parser could not parse.
	 */
	@Test
	public void chunkOfAWordFollowsTheTypeOrderAndTheOutermostNode() throws Exception {
		// No header and four fields per row; <eos> closes one sentence after bene and another that
		// holds only sì.
		File txp = ProgramRun.textFile("gatto\t-\tSS\tgatto\ndi\t-\tE\tdi\nRoma\t-\tSPN\tRoma\n"
				+ "dorme\t-\tVI\tdormire\nbene\t<eos>\tB\tbene\nsì\t<eos>\tB\tsì\n", StandardCharsets.UTF_8);
		// The first tree nests NP Roma inside PX inside the NP of gatto, and the bare (()) line
		// belongs to the sì sentence.
		File mrg = ProgramRun.textFile("( (S (NP (SS gatto) (PX (E di) (NP (SPN Roma)))) (VP (VI dorme) (ADVP (B bene)))) )\n"
				+ "(())\n", StandardCharsets.UTF_8);
		File out = File.createTempFile("italian", ".xml");
		ProgramRun run = ProgramRun.run("iai.anno.wrapper.ItalianTaggerWrapper", txp.getPath(), mrg.getPath(),
				out.getPath());
		Assert.assertEquals(run.err, 0, run.exitCode);
		// Whitespace before each tag is dropped so the checks can span element boundaries whatever
		// the indentation.
		String xml = ProgramRun.read(out).replaceAll("\\s+<", "<");
		Assert.assertTrue(xml, xml.contains("<phrase id=\"2\" type=\"NC\"><word id=\"3\" head=\"y\" fhead=\"n\" token=\"gatto\""));
		// PX comes before NP in the order and is the outermost PX, so di and Roma share the PC
		// chunk, while gatto, with no PX above it, stays in NC.
		Assert.assertTrue(xml, xml.contains("<phrase id=\"4\" type=\"PC\"><word id=\"5\" head=\"n\" fhead=\"y\" token=\"di\""));
		Assert.assertTrue(xml, xml.contains("token=\"di\" tag=\"E\" lemma=\"di\"></word><word id=\"6\" head=\"y\" fhead=\"n\" token=\"Roma\""));
		// bene lies in both VP and ADVP; VP comes first in the order, so bene follows dorme in the
		// same VC as word 9.
		Assert.assertTrue(xml, xml.contains("<phrase id=\"7\" type=\"VC\"><word id=\"8\" head=\"y\" fhead=\"y\" token=\"dorme\""));
		Assert.assertTrue(xml, xml.contains("token=\"dorme\" tag=\"VI\" lemma=\"dormire\"></word><word id=\"9\""));
		// The unparsed sentence still gets an MC clause, holding one phrase of type ERROR.
		Assert.assertTrue(xml, xml.contains("<sent id=\"2\"><clause id=\"1\" type=\"MC\"><phrase id=\"2\" type=\"ERROR\">"));
	}

	@Test
	public void trimMorphDropsTheFirstPartAndASlashPart() {
		// The first +-part is dropped, a /-part such as /IJ is dropped too, and a tag with no +
		// comes back unchanged.
		Assert.assertEquals("GNTN+FP", ItalianTaggerWrapper.trimMorph("AT+GNTN+FP"));
		Assert.assertEquals("TO+MS", ItalianTaggerWrapper.trimMorph("AT+TO/IJ+MS"));
		Assert.assertEquals("B", ItalianTaggerWrapper.trimMorph("B"));
	}

	@Test
	public void greekAnnotatorEndsAtTheEnglishGermanTaggerWrapper() throws Exception {
		File out = File.createTempFile("greek", ".xml");
		ProgramRun run = ProgramRun.run("seltatro.parsers.ElAnnotator",
				ProgramRun.textFile("Ο σκύλος γαβγίζει.", StandardCharsets.UTF_8).getPath(), out.getPath(), "true");
		// The run must exit with status 1, and standard error must show IllegalArgumentException
		// for language el.
		Assert.assertEquals(1, run.exitCode);
		Assert.assertTrue(run.err, run.err.contains("IllegalArgumentException: Unknown language el"));
	}
}
