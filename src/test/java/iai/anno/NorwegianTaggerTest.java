/*
 * Runs two Norwegian tagger programs, each in a JVM of its own, and checks the XML they write. It
 * then builds Text directly from tab-separated tagger lines. The file test gives three sentences,
 * split at '.', '!' and a line break. It expects no sentence with id 3, and word ids that start
 * again at 0 in each sentence.
 */
package iai.anno;

import iai.ProgramRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ntnu.tagger.Text;

import org.junit.Assert;
import org.junit.Test;

/**
 * The Norwegian tagger programs on the stand-in tools/OBT/linux/run.sh.
 */
public class NorwegianTaggerTest {

	@Test
	public void testNorTaggerWritesOneSentenceASentenceOfTheText() throws Exception {
		File out = File.createTempFile("norwegian", ".xml");
		ProgramRun run = ProgramRun.run("ntnu.tagger.TestNorTagger", ProgramRun.textFile(
				"Været er meget bra. Hunden bjeffer!\nKatten sover", StandardCharsets.UTF_8).getPath(), out.getPath());
		Assert.assertEquals(run.err, 0, run.exitCode);
		String xml = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		Assert.assertTrue(xml, xml.contains("<word lemma=\"vær\" tag=\"subst_appell_nøyt_be_ent\" token=\"Været\" id=\"0\"/>"));
		Assert.assertTrue(xml, xml.contains("<sent id=\"1\">\n        <word lemma=\"hund\" tag=\"subst_appell_mask_be_ent\" token=\"Hunden\" id=\"0\"/>"));
		Assert.assertTrue(xml, xml.contains("<word lemma=\"sove\" tag=\"verb_pres\" token=\"sover\" id=\"1\"/>\n    </sent>\n</text>"));
		Assert.assertFalse(xml, xml.contains("<sent id=\"3\""));
	}

	@Test
	public void obTaggerTagsItsOwnSentence() throws Exception {
		// With no arguments and no input, OBTagger tags a sentence of its own and prints its XML
		// to standard output.
		ProgramRun run = ProgramRun.run("ntnu.tagger.OBTagger");
		Assert.assertEquals(run.err, 0, run.exitCode);
		Assert.assertTrue(run.out, run.out.contains("<word lemma=\"være\" tag=\"verb_pres\" token=\"er\""));
		Assert.assertTrue(run.out, run.out.contains("<word lemma=\".\" tag=\"clb\" token=\".\""));
	}

	@Test
	public void everyBlankLineEndsASentenceAndALastOneNeedsNone() {
		// After "Hei", the first line end closes the token line, the first blank line ends
		// sentence 0, and the next blank line gives an empty sentence 1. The last sentence ends
		// with the text and needs no blank line.
		Text text = new Text("Hei\thei\tinterj\n\n\nNå\tnå\tadv\tx\nså\tså\tadv\n");
		Assert.assertEquals(3, text.sentences.size());
		Assert.assertTrue(text.sentences.get(1).tokens.isEmpty());
		// Sentence ids count from 0, the empty sentence included; token ids start again at 0 in
		// each sentence. The tag is the third field even when a fourth one follows.
		Assert.assertEquals(2, text.sentences.get(2).id);
		Assert.assertEquals(1, text.sentences.get(2).tokens.get(1).id);
		Assert.assertEquals("adv", text.sentences.get(2).tokens.get(0).tag);
	}
}
