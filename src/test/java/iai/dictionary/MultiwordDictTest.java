/*
 * Looks words up in the multiword dictionary, loaded either from an XML lexicon or from a plain
 * text format. Each translation's string form goes into a sorted set, so a whole result compares
 * as text. With true as the third constructor argument the lookup runs the other way, from target
 * lemmas to source ones. The text format reads German to English, and its XML conversion must give
 * the same answers.
 */
package iai.dictionary;

import iai.ProgramRun;

import ilsp.core.Word;
import ilsp.core.WordTranslation;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Assert;
import org.junit.Test;

public class MultiwordDictTest {

	/**
	 * Entry 0 has two source lemmas, so in front is a multiword key, and entry 1 has the same
	 * first word on its own.
	 */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<lexicon sl=\"en\" tl=\"de\">\n"
			+ "<entry id=\"0\"><slLemma tag=\"IN\">in</slLemma><slLemma tag=\"NN\">front</slLemma>"
			+ "<tlLemma tag=\"APPR\">vor</tlLemma></entry>\n"
			+ "<entry id=\"1\"><slLemma tag=\"IN\">in</slLemma><tlLemma tag=\"APPR\">in</tlLemma></entry>\n"
			+ "<entry id=\"2\"><slLemma tag=\"NN\">house</slLemma><tlLemma tag=\"NN\">Haus</tlLemma></entry>\n"
			+ "</lexicon>\n";

	@Test
	public void multiwordEntriesAreFoundAmongTheWordsAndReadInEitherDirection() throws Exception {
		File file = ProgramRun.textFile(XML, StandardCharsets.UTF_8);
		File xml = new File(file.getPath() + ".xml");
		Assert.assertTrue(file.renameTo(xml));
		// deleteOnExit is set on the renamed file, because the rename gives the file a new path.
		xml.deleteOnExit();
		// Both in front and in are reported, so a multiword match does not hide the single-word
		// entry of its first word.
		Set<String> found = lookup(new MultiwordDict(xml, false, false), "in", "front", "of", "the", "house");
		Assert.assertTrue(found.toString(), found.contains("in front->[vor]") && found.contains("in->[in]")
				&& found.contains("house->[Haus]"));
		// a word without an entry stands for itself
		Assert.assertTrue(found.toString(), found.contains("of->[of]"));
		Assert.assertEquals("[vor->[in front]]", lookup(new MultiwordDict(xml, false, true), "vor").toString());
	}

	@Test
	public void theTextFormatIsReadFromGermanToEnglishAndConvertedToXml() throws Exception {
		// Underscores join the words of a lemma and come back as spaces. The entry written
		// *sich_freuen is found by the lemma freuen alone.
		File text = ProgramRun.textFile("{de=Haus,mde={c=n},en=house,men={c=n}}.\n"
				+ "{de=vor,mde={c=appr},en=in_front,men={c=prep}}.\n"
				+ "{de=*sich_freuen,mde={sc=refl},en=be_glad,men={c=v}}.\n", StandardCharsets.ISO_8859_1);
		File xml = File.createTempFile("lexicon", ".xml");
		xml.deleteOnExit();
		DictTextFormatParser.toXML(text, xml);
		// The same expectations hold for the text file and its XML conversion, so the conversion
		// keeps both lookup directions.
		for (File file : new File[] { text, xml }) {
			Assert.assertEquals(file.getName(), "[freuen->[be glad], vor->[in front]]",
					lookup(new MultiwordDict(file, false, false), "vor", "freuen").toString());
			// Read backwards, front has no entry and stands for itself, while in front still maps
			// to vor.
			Assert.assertEquals(file.getName(), "[front->[front], in front->[vor], in->[in]]",
					lookup(new MultiwordDict(file, false, true), "in", "front").toString());
		}
	}

	/**
	 * Every word gets the tag X, so lookupNoTags can only match on lemmas. The TreeSet keeps the
	 * order of the result stable.
	 */
	private static Set<String> lookup(MultiwordDict dict, String... lemmas) {
		List<Word> words = new ArrayList<Word>();
		for (int i = 0; i < lemmas.length; i++) {
			words.add(new Word(i, lemmas[i], lemmas[i], "X"));
		}
		Set<String> output = new TreeSet<String>();
		for (WordTranslation next : dict.lookupNoTags(words)) {
			output.add(next.toString());
		}
		return output;
	}
}
