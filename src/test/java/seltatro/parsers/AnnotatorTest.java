/*
 * Runs the English and German annotator programs on a Latin-1 input file and reads back the UTF-8
 * XML they write. comparePoS is then called directly with a Chunker whose isHead always returns 0,
 * so the scores come from the tags alone.
 */
package seltatro.parsers;

import iai.ProgramRun;

import ilsp.chunker.Chunker;
import ilsp.core.Document;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Assert;
import org.junit.Test;

public class AnnotatorTest {

	/**
	 * Writes the text as ISO-8859-1, passes the input and output paths first and any extra
	 * arguments after them, and fails on a non-zero exit with the child's error output as the
	 * message.
	 */
	private static String annotate(String program, String latin1Text, String... more) throws Exception {
		File out = File.createTempFile("annotated", ".xml");
		String[] args = new String[2 + more.length];
		args[0] = ProgramRun.textFile(latin1Text, StandardCharsets.ISO_8859_1).getPath();
		args[1] = out.getPath();
		System.arraycopy(more, 0, args, 2, more.length);
		ProgramRun run = ProgramRun.run(program, args);
		Assert.assertEquals(run.err, 0, run.exitCode);
		return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void englishSentencesClausesPhrasesAndHeads() throws Exception {
		// Two sentences give a second sent element; in the NC, "The" is marked fhead and "cat"
		// head.
		String xml = annotate("seltatro.parsers.EnAnnotator", "The cat sleeps. The old man reads a book.", "x");
		Assert.assertTrue(xml, xml.contains("<sent id=\"2\">"));
		Assert.assertTrue(xml, xml.contains("<phrase id=\"2\" type=\"NC\">"));
		Assert.assertTrue(xml, xml.contains("head=\"n\" fhead=\"y\" token=\"The\" tag=\"DT\" lemma=\"the\""));
		Assert.assertTrue(xml, xml.contains("head=\"y\" fhead=\"n\" token=\"cat\" tag=\"NN\" lemma=\"cat\""));
	}

	@Test
	public void germanTagsJoinBothTaggers() throws Exception {
		// The expected tags are dot-joined, as in NN.N.Reg.Nom.Sg.Fem, and "Garten" after "im"
		// must carry a dative tag.
		String xml = annotate("seltatro.parsers.GerAnnotator", "Die Katze schläft im Garten.");
		Assert.assertTrue(xml, xml.contains("head=\"y\" fhead=\"n\" token=\"Katze\" tag=\"NN.N.Reg.Nom.Sg.Fem\" lemma=\"Katze\""));
		Assert.assertTrue(xml, xml.contains("token=\"schläft\" tag=\"VVFIN.VFIN.Full.3.Sg.Pres.Ind\" lemma=\"schlafen\""));
		Assert.assertTrue(xml, xml.contains("token=\"Garten\" tag=\"NN.N.Reg.Dat.Sg.Masc\""));
	}

	/** A hyphenated tag scores as its best part, here the part equal to the other tag. */
	@Test
	public void aHyphenatedTagScoresItsBestPart() {
		// Every method returns a fixed value, so no head information feeds the comparison.
		Chunker noHeads = new Chunker() {
			public String parseToString(Document doc) { return ""; }
			protected String toXmlInternal(String out) { return out; }
			protected String toXmlInternal(File out) { return ""; }
			public int isHead(String pType, String tag, String sLang) { return 0; }
		};
		// "IN-DT" against "DT" scores 100, as does "APPR-ART" against "ART" in German.
		Assert.assertEquals(100, new EnAnnotator().comparePoS("IN-DT", "DT", "NC", noHeads));
		Assert.assertEquals(100, new GerAnnotator().comparePoS("APPR-ART", "ART", "NC", noHeads));
	}
}
