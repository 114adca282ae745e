/*
 * Tests the disambiguation tools: the Main experiment end to end, bigram decoding by
 * NgramsDisambiguator with and without an n-gram file, and DocProcessor decoding a sentence of two
 * clauses. The decoder input is a Vector of positions, each a Vector of one-word alternatives;
 * decoding returns one chosen alternative per position.
 */
package ilsp.disambiguationTools;

import iai.ProgramRun;

import ilsp.components.FromXmlToInternal;
import ilsp.core.Document;
import ilsp.core.Word;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Assert;
import org.junit.Test;

public class MainTest {

	@Test
	public void experimentDecodesTheHomesDocument() throws Exception {
		ProgramRun run = ProgramRun.run("ilsp.disambiguationTools.Main");
		Assert.assertEquals(run.err, 0, run.exitCode);
		Assert.assertTrue(run.out, run.out.contains("man read book\ncat sleep\n@@ Document score: 100.0"));
	}

	/**
	 * Each lemma becomes its own one-word alternative with id 1 and tag NN, so the returned Vector
	 * holds the choices for one position.
	 */
	private static Vector<Word[]> candidates(String... lemmas) {
		Vector<Word[]> output = new Vector<Word[]>();
		for (String lemma : lemmas)
			output.add(new Word[] { new Word(1, lemma, lemma, "NN") });
		return output;
	}

	@Test
	public void aMissingNGramFileCountsAsUnseen() throws Exception {
		File dir = Files.createTempDirectory("bigrams").toFile();
		Vector<Vector<Word[]>> words = new Vector<Vector<Word[]>>();
		words.add(candidates("kitten", "cat"));
		words.add(candidates("rest", "sleep"));
		// The directory is empty and serves as both paths, so no bigram can be found.
		NgramsDisambiguator none = new NgramsDisambiguator(dir.getPath(), dir.getPath());
		// nothing is known: the first candidates stay
		Assert.assertEquals("kitten", none.decodeBigram(words).get(0)[0].getLemma());
		// The file name joins the two lemmas with _~_ and holds the score -0.7; it is the only
		// bigram present, so cat followed by sleep is preferred over every unseen pair.
		Files.write(new File(dir, "cat_~_sleep").toPath(), "-0.7\n".getBytes());
		// A new disambiguator is built over the directory that now holds the file.
		Vector<Word[]> decoded = new NgramsDisambiguator(dir.getPath(), dir.getPath()).decodeBigram(words);
		Assert.assertEquals("cat", decoded.get(0)[0].getLemma());
		Assert.assertEquals("sleep", decoded.get(1)[0].getLemma());
	}

	@Test
	public void eachClauseGetsItsOwnDecodedWords() throws Exception {
		Document doc = new Document(0);
		new FromXmlToInternal(doc, "<text><sent id=\"1\">"
				+ "<clause id=\"1\" type=\"\"><phrase id=\"2\" type=\"PC\"><word id=\"3\" token=\"man\" tag=\"NN\" lemma=\"man\"/></phrase></clause>"
				+ "<clause id=\"4\" type=\"\"><phrase id=\"5\" type=\"VC\"><word id=\"6\" token=\"read\" tag=\"VV\" lemma=\"read\"/></phrase></clause>"
				+ "</sent></text>").transformXML();
		// without heads the words of the whole sentence are decoded at once, then laid back clause by clause
		DocProcessor dp = new DocProcessor("data/disambiguationTools/map.dat", null, false, false, null, null);
		// Each clause gets back its own word, so man and read come out in clause order.
		Assert.assertEquals("man read", dp.decodeElement(doc.getElement(0)).toLemmaString());
	}
}
