/*
 * Runs the TreeTagger converter on chunker output: token lines of token, tag and lemma separated
 * by tabs, with chunks marked by opening and closing tags. The main program takes language, input
 * path, encoding, mode and output path. The later tests call toXML on a TreeTagger object with a
 * file or a string. Newlines and the tabs after them are stripped from the XML, so expected markup
 * can be matched on one line.
 */
package ilsp.chunker;

import iai.ProgramRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Assert;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The converter of TreeTagger chunker output into sentence/clause/phrase/word XML.
 */
public class TreeTaggerTest {

	private static final String CHUNKED = "<NC>\nThe\tDT\tthe\nold\tJJ\told\nhouse\tNN\thouse\n</NC>\n<VC>\nis\tVBZ\tbe\n</VC>\n"
			+ "<ADJC>\nbig\tJJ\tbig\n</ADJC>\n.\tSENT\t.\n<NC>\nA\tDT\ta\ndog\tNN\tdog\n</NC>\n<VC>\nbarks\tVVZ\tbark\n</VC>\n!\tSENT\t!\n";

	/**
	 * Each call writes to a fresh temp file and returns its whole text read as UTF-8.
	 */
	private static String convert(String mode) throws Exception {
		File out = File.createTempFile("treetagger", ".out");
		ProgramRun run = ProgramRun.run("ilsp.chunker.TreeTagger", "en",
				ProgramRun.textFile(CHUNKED, StandardCharsets.UTF_8).getPath(), "utf-8", mode, out.getPath());
		Assert.assertEquals(run.err, 0, run.exitCode);
		return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void xmlModeWritesPhrasesWithHeads() throws Exception {
		// Ids count up within a sentence across clause, phrase and word. The clause is 1, the
		// phrase 2 and the "-" word 3, then The is 4, old 5 and house 6, so the VC phrase is 7 and
		// "is" is 8.
		String xml = convert("xml").replaceAll("\n\t*", "");
		Assert.assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"utf-8\"?><text><sent id=\"1\"><clause id=\"1\" type=\"\">"
				+ "<phrase id=\"2\" type=\"PC\"><word id=\"3\" head=\"n\" fhead=\"y\" token=\"-\" tag=\"-\" lemma=\"-\"/>"));
		Assert.assertTrue(xml, xml.contains("<word id=\"6\" head=\"y\" fhead=\"n\" token=\"house\" tag=\"NN\" lemma=\"house\"/></phrase>"
				+ "<phrase id=\"7\" type=\"VC\"><word id=\"8\" head=\"y\" fhead=\"y\" token=\"is\""));
		Assert.assertTrue(xml, xml.contains("<phrase id=\"9\" type=\"ADJC\"><word id=\"10\" head=\"y\""));
		// The SENT line closes clause and sentence, and the next sentence opens with id 2.
		Assert.assertTrue(xml, xml.contains("token=\".\" tag=\"SENT\" lemma=\".\"/></clause></sent><sent id=\"2\">"));
		Assert.assertTrue(xml, xml.endsWith("token=\"!\" tag=\"SENT\" lemma=\"!\"/></clause></sent></text>"));
	}

	/**
	 * The xml file is written in the charset its declaration names.
	 */
	@Test
	public void xmlModeWritesInTheEncodingArgument() throws Exception {
		File out = File.createTempFile("treetagger", ".xml");
		// The input is written in ISO-8859-1 while the argument names ISO-8859-15. The umlauts and
		// ß used here have the same bytes in both, so a parser that follows the declaration must
		// read them back unchanged.
		ProgramRun run = ProgramRun.run("ilsp.chunker.TreeTagger", "de", ProgramRun.textFile(
				"<NC>\ngroße\tADJA\tgroß\n</NC>\n<VC>\nschläft\tVVFIN\tschlafen\n</VC>\n.\t$.\t.\n",
				StandardCharsets.ISO_8859_1).getPath(), "iso-8859-15", "xml", out.getPath());
		Assert.assertEquals(run.err, 0, run.exitCode);
		String tokens = "";
		NodeList words = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(out)
				.getElementsByTagName("word");
		for (int i = 0; i < words.getLength(); i++) {
			tokens += ((Element) words.item(i)).getAttribute("token") + " ";
		}
		// The leading "-" is the placeholder word that comes before the first chunk's words.
		Assert.assertEquals("- große schläft . ", tokens);
	}

	@Test
	public void normalModeWritesTheChunkerOutputItself() throws Exception {
		// In normal mode the output must equal the input text exactly.
		Assert.assertEquals(CHUNKED, convert("normal"));
	}

	/**
	 * A chunk inside a chunk is left out, the rightmost of equal heads wins, a blank line is
	 * skipped, and "SENT", ".	$.	." and "SYM.Pun.Sent" lines each end a sentence.
	 */
	@Test
	public void innerChunksHeadsAndSentenceEnds() throws Exception {
		File in = ProgramRun.textFile("<NC>\nbig\tJJ\tbig\n<ADJC>\nold\tJJ\told\n</ADJC>\nhouse\tNN\thouse\nroof\tNN\troof\n</NC>\n\n"
				+ "<VC>\nstands\tVVZ\tstand\n</VC>\n.\tSENT\t.\nJa\tPTKANT\tja\n.\t$.\t.\nOk\tUH\tok\n!\tSYM.Pun.Sent\t!\n",
				StandardCharsets.UTF_8);
		String xml = new TreeTagger("en", "utf-8").toXML(in).replaceAll("\n\t*", "");
		// The inner ADJC markers add no phrase, so the ids of big, old, house and roof run from 4
		// to 7 without a gap. The blank line adds nothing before VC phrase 8.
		Assert.assertTrue(xml, xml.contains("token=\"-\" tag=\"-\" lemma=\"-\"/><word id=\"4\" head=\"n\" fhead=\"n\" token=\"big\""
				+ " tag=\"JJ\" lemma=\"big\"/><word id=\"5\" head=\"n\" fhead=\"n\" token=\"old\" tag=\"JJ\" lemma=\"old\"/>"
				+ "<word id=\"6\" head=\"n\" fhead=\"n\" token=\"house\" tag=\"NN\" lemma=\"house\"/>"
				+ "<word id=\"7\" head=\"y\" fhead=\"n\" token=\"roof\" tag=\"NN\" lemma=\"roof\"/></phrase><phrase id=\"8\" type=\"VC\">"));
		// "Ja" lies outside any chunk and sits straight in the clause with no phrase. The "$."
		// line then ends sentence 2.
		Assert.assertTrue(xml, xml.contains("lemma=\".\"/></clause></sent><sent id=\"2\"><clause id=\"1\" type=\"\">"
				+ "<word id=\"2\" head=\"n\" fhead=\"n\" token=\"Ja\" tag=\"PTKANT\" lemma=\"ja\"/>"
				+ "<word id=\"3\" head=\"n\" fhead=\"n\" token=\".\" tag=\"$.\" lemma=\".\"/></clause></sent><sent id=\"3\">"));
		Assert.assertTrue(xml, xml.endsWith("tag=\"SYM.Pun.Sent\" lemma=\"!\"/></clause></sent></text>"));
	}

	/**
	 * Sentence and glue markup lines that the tagger passes through are skipped.
	 */
	@Test
	public void markupLinesAreSkipped() throws Exception {
		File in = ProgramRun.textFile("<s>\n<NC>\nA\tDT\ta\ndog\tNN\tdog\n</NC>\n<VC>\nbarks\tVVZ\tbark\n</VC>\n<g/>\n!\tSENT\t!\n</s>\n",
				StandardCharsets.UTF_8);
		String xml = new TreeTagger("en", "utf-8").toXML(in).replaceAll("\n\t*", "");
		// The "<s>" line takes no id: the clause is still 1 and the first phrase is 2.
		Assert.assertTrue(xml, xml.contains("<clause id=\"1\" type=\"\"><phrase id=\"2\" type=\"PC\">"));
		// "<g/>" takes no id either. A is 4, dog 5, the VC phrase 6 and barks 7, so "!" is 8.
		Assert.assertTrue(xml, xml.contains("lemma=\"bark\"/></phrase><word id=\"8\" head=\"n\" fhead=\"n\" token=\"!\""));
	}

	/**
	 * A text whose last sentence has no sentence end still closes its phrase, clause and sentence.
	 */
	@Test
	public void lastSentenceWithoutEndIsClosed() throws Exception {
		String chunked = "<NC>\nA\tDT\ta\ndog\tNN\tdog\n</NC>\n<VC>\nbarks\tVVZ\tbark\n";
		TreeTagger tagger = new TreeTagger("en", "utf-8");
		// Both input forms, file and string, must close the open VC phrase, the clause, the
		// sentence and the text.
		String end = "lemma=\"bark\"/></phrase></clause></sent></text>";
		String xml = tagger.toXML(ProgramRun.textFile(chunked, StandardCharsets.UTF_8)).replaceAll("\n\t*", "");
		Assert.assertTrue(xml, xml.endsWith(end));
		xml = tagger.toXML(chunked).replaceAll("\n\t*", "");
		Assert.assertTrue(xml, xml.endsWith(end));
	}
}
