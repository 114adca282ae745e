/*
 * Checks the dynamic-programming structure matcher on sentences built from XML fragments. It
 * covers the alignment score of a source against a corpus structure, selection when a phrase
 * stands before the first clause, and a phrase's head found in a nested clause. Tests that need
 * settings point CONFIG at config-dp.xml and reload the global settings. They clear and reload
 * them in finally so later tests see the defaults.
 */
package ilsp.components;

import iai.globals.Language;
import iai.resources.GlobalConfigFile;
import iai.resources.Paths;

import ilsp.core.Clause;
import ilsp.core.Document;
import ilsp.core.Phrase;
import ilsp.core.Sentence;
import ilsp.core.Word;

import java.util.HashMap;

import org.junit.Assert;
import org.junit.Test;

public class DynamicProgrammingTest {

	private static Sentence sentence(String phrases) {
		return parsed("<clause id=\"1\" type=\"MC\">" + phrases + "</clause>");
	}

	private static Sentence parsed(String sentence) {
		Document doc = new Document(0);
		// The fragment is wrapped in text and sent elements and parsed into doc; the document's
		// first element is the sentence.
		new FromXmlToInternal(doc, "<text><sent id=\"1\">" + sentence + "</sent></text>").transformXML();
		return (Sentence) doc.getElement(0);
	}

	private static final String MAN = "<phrase id=\"2\" type=\"NC\"><word id=\"3\" head=\"n\" fhead=\"y\" token=\"The\" tag=\"DT\" lemma=\"the\"/>"
			+ "<word id=\"4\" head=\"y\" fhead=\"n\" token=\"man\" tag=\"NN\" lemma=\"man\"/></phrase>";
	private static final String READS = "<phrase id=\"5\" type=\"VC\"><word id=\"6\" head=\"y\" fhead=\"y\" token=\"reads\" tag=\"VVZ\" lemma=\"read\"/></phrase>";
	private static final String TODAY = "<phrase id=\"7\" type=\"ADVC\"><word id=\"8\" head=\"y\" fhead=\"n\" token=\"today\" tag=\"RB\" lemma=\"today\"/></phrase>";

	@Test
	public void alikeStructuresScoreHigherThanShiftedOnes() throws Exception {
		System.setProperty(Paths.CONFIG, "data/config/config-dp.xml");
		GlobalConfigFile.getInstance().load();
		try {
			StructureSelection selection = new StructureSelection(Language.fromShortForm("en"),
					Language.fromShortForm("de"));
			DynamicProgramming dp = new DynamicProgramming(selection);
			// each pair of phrases alike in type, heads and case gains 100
			Assert.assertEquals(200, dp.run(sentence(MAN + READS), sentence(MAN + READS)));
			// With the same two phrases in reverse order the score drops to 0, so the order of
			// phrases counts and not only their presence.
			Assert.assertEquals(0, dp.run(sentence(MAN + READS), sentence(READS + MAN)));
			// the alignment may end before the last corpus phrase at no cost
			Assert.assertEquals(200, dp.run(sentence(MAN + READS), sentence(MAN + READS + TODAY)));
		} finally {
			System.clearProperty(Paths.CONFIG);
			GlobalConfigFile.getInstance().load();
		}
	}

	@Test
	public void aPhraseBeforeTheFirstClauseIsKeptForAGermanTarget() throws Exception {
		System.setProperty(Paths.CONFIG, "data/config/config-dp.xml");
		GlobalConfigFile.getInstance().load();
		try {
			StructureSelection selection = new StructureSelection(Language.fromShortForm("en"),
					Language.fromShortForm("de"));
			// TODAY sits in the sentence outside any clause. It comes ahead of the first MC clause
			// and of a clause holding only the sentence end.
			Sentence sent = parsed(TODAY + "<clause id=\"1\" type=\"MC\">" + MAN + READS + "</clause>"
					+ "<clause id=\"9\" type=\"MC\"><phrase id=\"10\" type=\"--\">"
					+ "<word id=\"11\" head=\"y\" fhead=\"n\" token=\".\" tag=\"SENT\" lemma=\".\"/></phrase></clause>");
			Assert.assertNotNull(selection.process(sent, new HashMap<String, Word>()));
		} finally {
			System.clearProperty(Paths.CONFIG);
			GlobalConfigFile.getInstance().load();
		}
	}

	@Test
	public void aPhraseTakesItsHeadFromAClauseThatClosesInIt() {
		Sentence sent = sentence("<phrase id=\"2\" type=\"NC\"><clause id=\"3\" type=\"SC\">" + READS + "</clause></phrase>");
		Phrase phrase = (Phrase) ((Clause) sent.getElement(0)).getElement(0);
		// The NC phrase holds no word of its own, only the SC clause with READS. Its head still
		// comes back as the lemma read.
		Assert.assertEquals("read", phrase.getHead().toLemmaString());
	}
}
