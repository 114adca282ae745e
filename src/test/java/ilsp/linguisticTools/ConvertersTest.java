/*
 * Runs each converter program on a small input written to a temporary file and checks the text the
 * program writes. The run helper fails on a non-zero exit code and reads the output back from the
 * path given as the last argument. VERTICAL is a one-sentence input shared by the VertToXML and
 * VertToRawText tests.
 */
package ilsp.linguisticTools;

import iai.ProgramRun;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Assert;
import org.junit.Test;

/**
 * The converter programs of ilsp.linguisticTools, each on a small file made here.
 */
public class ConvertersTest {

	/**
	 * Tab-separated token, tag and lemma lines between <s> and </s>; R&D checks the escaping of &
	 * and carries a lemma with a -n suffix.
	 */
	private static final String VERTICAL = "<s>\nThe\tDT\tthe\nR&D\tNN\tR&D-n\nwork\tVVZ\twork\n.\tSENT\t.\n</s>\n";

	private static String run(Charset charset, String program, String... args) throws Exception {
		ProgramRun run = ProgramRun.run(program, args);
		Assert.assertEquals(run.err, 0, run.exitCode);
		// Reads args[args.length - 1], so every caller must pass the output path last.
		return new String(Files.readAllBytes(new File(args[args.length - 1]).toPath()), charset);
	}

	private static String tmp() throws Exception {
		// createTempFile makes an empty file with a unique name; only its path is passed on.
		return File.createTempFile("converted", ".out").getPath();
	}

	@Test
	public void tagReplacePutsTheRfTagsOnTheTreeTaggerWords() throws Exception {
		// The TreeTagger input is written and the result read in ISO-8859-15 while the RFTagger
		// input is UTF-8, so schläft must survive both charsets.
		Charset latin9 = Charset.forName("ISO-8859-15");
		String treeTagger = ProgramRun.textFile("<NC>\nDie\tART\tdie\nKatze\tNN\tKatze\n</NC>\n<VC>\nschläft\tVVFIN\tschlafen\n"
				+ "</VC>\n.\t$.\t.\n", latin9).getPath();
		String rfTagger = ProgramRun.textFile("Die\tART.Def.Nom.Sg.Fem\tdie\nKatze\tN.Reg.Nom.Sg.Fem\tKatze\n"
				+ "schläft\tVFIN.Full.3.Sg.Pres.Ind\tschlafen\n.\tSYM.Pun.Sent\t.\n", StandardCharsets.UTF_8).getPath();
		// Both inputs are given as NAME=path arguments, with the output path last as run requires.
		String xml = run(latin9, "ilsp.linguisticTools.TagReplace", "TREETAGGER=" + treeTagger, "RFTTAGGER=" + rfTagger, tmp());
		Assert.assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-15\"?>\n<text>\n"));
		// A word whose token, tag and lemma are all - is written with fhead="y".
		Assert.assertTrue(xml, xml.contains("fhead=\"y\" token=\"-\" tag=\"-\" lemma=\"-\"/>"));
		Assert.assertTrue(xml, xml.contains("token=\"Die\" tag=\"ART.Def.Nom.Sg.Fem\" lemma=\"die\"/>"));
		// Katze takes the RFTagger tag in place of NN and is marked head but not function head.
		Assert.assertTrue(xml, xml.contains("head=\"y\" fhead=\"n\" token=\"Katze\" tag=\"N.Reg.Nom.Sg.Fem\" lemma=\"Katze\"/>"));
		Assert.assertTrue(xml, xml.contains("token=\"schläft\" tag=\"VFIN.Full.3.Sg.Pres.Ind\" lemma=\"schlafen\"/>"));
		Assert.assertTrue(xml, xml.contains("token=\".\" tag=\"SYM.Pun.Sent\" lemma=\".\"/>\n\t\t</clause>\n\t</sent>\n</text>"));
	}

	@Test
	public void vertToXmlDropsTheLemmaSuffixOfTheTag() throws Exception {
		String xml = run(StandardCharsets.UTF_8, "ilsp.linguisticTools.VertToXML",
				ProgramRun.textFile(VERTICAL, StandardCharsets.UTF_8).getPath(), tmp());
		Assert.assertTrue(xml, xml.contains("<sent id=\"1\">\n\t\t<word id=\"1\" token=\"The\" tag=\"DT\" lemma=\"the\"/>"));
		// & becomes &amp; in both token and lemma, and the -n suffix of the lemma is gone.
		Assert.assertTrue(xml, xml.contains("<word id=\"2\" token=\"R&amp;D\" tag=\"NN\" lemma=\"R&amp;D\"/>"));
	}

	@Test
	public void vertToXmlSkipsALineWithoutLemma() throws Exception {
		String xml = run(StandardCharsets.UTF_8, "ilsp.linguisticTools.VertToXML",
				ProgramRun.textFile("<s>\nThe\tDT\tthe\nR&D\tNN\nwork\tVVZ\twork\n</s>\n", StandardCharsets.UTF_8).getPath(), tmp());
		// The R&D line has only two fields and is dropped, so work becomes word 2 and the last
		// word of the sentence.
		Assert.assertTrue(xml, xml.contains("<word id=\"2\" token=\"work\" tag=\"VVZ\" lemma=\"work\"/>\n\t</sent>\n</text>"));
	}

	@Test
	public void vertToRawTextWritesTheWordsOfEachSentence() throws Exception {
		Assert.assertEquals("The R&D work .\n", run(StandardCharsets.UTF_8, "ilsp.linguisticTools.VertToRawText",
				ProgramRun.textFile(VERTICAL, StandardCharsets.UTF_8).getPath(), "UTF-8", tmp()));
	}

	@Test
	public void vertToRawTextReadsItsOwnXmlAsUtf8WhateverTheEncodingGiven() throws Exception {
		// The input is UTF-8 but ISO-8859-1 is named, and schläft must still come out right.
		Assert.assertEquals("Die Katze schläft .\n", run(StandardCharsets.UTF_8, "ilsp.linguisticTools.VertToRawText",
				ProgramRun.textFile("<s>\nDie\tART\tdie\nKatze\tNN\tKatze\nschläft\tVVFIN\tschlafen\n.\tSENT\t.\n</s>\n",
						StandardCharsets.UTF_8).getPath(), "ISO-8859-1", tmp()));
	}

	@Test
	public void polytonTransWritesTheTextBesideIt() throws Exception {
		File in = ProgramRun.textFile("Ο σκύλος γαβγίζει.\n", StandardCharsets.UTF_8);
		ProgramRun run = ProgramRun.run("ilsp.linguisticTools.PolytonTrans", in.getPath());
		Assert.assertEquals(run.err, 0, run.exitCode);
		// PolytonTrans takes only the input path and writes beside it, with .txt replaced by
		// -out.txt; this text comes out unchanged, and the file is deleted afterwards.
		File out = new File(in.getPath().replace(".txt", "-out.txt"));
		Assert.assertEquals("Ο σκύλος γαβγίζει.\n", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
		Assert.assertTrue(out.delete());
	}

	@Test
	public void fbtTokeniserPrintsItsSentenceInTheTaggerFormat() throws Exception {
		ProgramRun run = ProgramRun.run("ilsp.linguisticTools.FbtTokeniser");
		Assert.assertEquals(run.err, 0, run.exitCode);
		// With no arguments the program still prints a tokenised sentence after a >>> prompt, in
		// the same line format as tokenise.
		Assert.assertTrue(run.out, run.out.startsWith(">>> \t(SENT\t<S>\n1\\1\tTOK\tσε\n"));
		Assert.assertTrue(run.out, run.out.contains("\tNBABBR\tκλπ.\n"));
		Assert.assertTrue(run.out, run.out.contains("\tTOK\tοδηγός\n"));
	}
}
