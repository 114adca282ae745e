/*
 * Reads small documents in the tab-separated property format and in the XML format, then checks
 * the sentences, words, phrases and clauses built from them. A property line gives index, form,
 * tag, lemma, phrase label with number, head flag, fhead flag and clause label. A six-column line
 * leaves out the two flags, and a three-column line is rejected.
 */
package iai.langtools;

import iai.langtools.SentenceReader.FormatType;

import ilsp.core.Document;
import ilsp.core.Sentence;
import ilsp.core.Word;

import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class SentenceReaderTest {

	@Test
	public void propertyFormatWithEightOrSixColumns() throws Exception {
		// The id attribute of each <s> becomes the sentence id, so the first sentence is 4. The
		// flags true false make The a head, and false true make cat an fhead.
		Document doc = new SentenceReader("<s id=\"4\">\n0\tThe\tDT\tthe\tNC1\ttrue\tfalse\tMC0\n"
				+ "1\tcat\tNN\tcat\tNC1\tfalse\ttrue\tMC0\n</s>\n<s id=\"5\">\n0\tit\tPP\tit\tNC3\tSC2\n</s>\n",
				FormatType.PROP).toDocument();
		Assert.assertEquals(2, doc.size());
		Sentence first = (Sentence) doc.getElement(0);
		Assert.assertEquals(4, first.getId());
		List<Word> words = SentUtils.getWords(first);
		Assert.assertEquals("cat", words.get(1).getForm());
		Assert.assertTrue(words.get(0).isHead());
		Assert.assertTrue(words.get(1).isfHead());
		// The type keeps only the letters of NC1, without its number.
		Assert.assertEquals("NC", SentUtils.getPhraseByWord(first, words.get(1)).getType());
		Word it = SentUtils.getWords((Sentence) doc.getElement(1)).get(0);
		Assert.assertEquals("SC", SentUtils.getClauseByWord((Sentence) doc.getElement(1), it).getType());
	}

	@Test
	public void xmlFormatKeepsClausesPhrasesAndHeads() throws Exception {
		// In XML the head and fhead attributes take y or n.
		Document doc = new SentenceReader("<text><sent id=\"1\"><clause id=\"1\" type=\"MC\">"
				+ "<phrase id=\"2\" type=\"NC\"><word id=\"3\" head=\"n\" fhead=\"y\" token=\"The\" tag=\"DT\" lemma=\"the\"/>"
				+ "<word id=\"4\" head=\"y\" fhead=\"n\" token=\"cat\" tag=\"NN\" lemma=\"cat\"/></phrase>"
				+ "</clause></sent></text>", FormatType.XML).toDocument();
		Sentence sent = (Sentence) doc.getElement(0);
		List<Word> words = SentUtils.getWords(sent);
		Assert.assertEquals(2, words.size());
		Assert.assertEquals("NN", words.get(1).getTag());
		Assert.assertTrue(words.get(1).isHead());
		Assert.assertEquals("MC", SentUtils.getClauseByWord(sent, words.get(0)).getType());
	}

	@Test(expected = RuntimeException.class)
	public void aLineWithTooFewColumnsIsRefused() throws Exception {
		// Three columns are fewer than six, and the reader fails with an unchecked exception.
		new SentenceReader("<s id=\"1\">\n0\tThe\tDT\n</s>\n", FormatType.PROP).toDocument();
	}
}
