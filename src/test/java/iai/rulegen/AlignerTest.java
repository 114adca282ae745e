/*
 * Reads one English and one German sentence in the property format and aligns them with the en-de
 * dictionary and tag mapping from Resources. The test checks which German forms each English word
 * maps to and that no word on either side is left unaligned. It also checks that the object chunk
 * maps across the adverb chunk, counts the aligned phrases, and checks that the one clause on each
 * side is aligned with the other.
 */
package iai.rulegen;

import iai.globals.Language;
import iai.langtools.SentUtils;
import iai.langtools.SentenceReader;
import iai.langtools.SentenceReader.FormatType;
import iai.resources.Resources;

import ilsp.core.Phrase;
import ilsp.core.Sentence;
import ilsp.core.Word;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class AlignerTest {

	/**
	 * The columns are index, form, tag, lemma, chunk label with number, head, fhead and clause.
	 * The full stop sits in chunk --4.
	 */
	static final String ENGLISH = "<s id=\"1\">\n0\tThe\tDT\tthe\tNC0\tfalse\ttrue\tMC0\n"
			+ "1\tman\tNN\tman\tNC0\ttrue\tfalse\tMC0\n2\treads\tVVZ\tread\tVC1\ttrue\ttrue\tMC0\n"
			+ "3\ta\tDT\ta\tNC2\tfalse\ttrue\tMC0\n4\tbook\tNN\tbook\tNC2\ttrue\tfalse\tMC0\n"
			+ "5\ttoday\tRB\ttoday\tADVC3\ttrue\ttrue\tMC0\n6\t.\tSENT\t.\t--4\tfalse\tfalse\tMC0\n</s>\n";

	static final String GERMAN = "<s id=\"1\">\n0\tDer\tART.ART.Def.Nom.Sg.Masc\tdie\tNC0\tfalse\ttrue\tMC0\n"
			+ "1\tMann\tNN.N.Reg.Nom.Sg.Masc\tMann\tNC0\ttrue\tfalse\tMC0\n"
			+ "2\tliest\tVVFIN.VFIN.Full.3.Sg.Pres.Ind\tlesen\tVC1\ttrue\ttrue\tMC0\n"
			+ "3\theute\tADV\theute\tADVC2\ttrue\ttrue\tMC0\n"
			+ "4\tein\tART.ART.Indef.Acc.Sg.Neut\teine\tNC3\tfalse\ttrue\tMC0\n"
			+ "5\tBuch\tNN.N.Reg.Acc.Sg.Neut\tBuch\tNC3\ttrue\tfalse\tMC0\n6\t.\t$.\t.\t--4\tfalse\tfalse\tMC0\n</s>\n";

	@Test
	public void wordsPhrasesAndClausesOfASentencePairAreAligned() throws Exception {
		Language en = Language.fromShortForm("en");
		Language de = Language.fromShortForm("de");
		// next returns the first sentence of the text, the only one here.
		Sentence source = new SentenceReader(ENGLISH, FormatType.PROP).next();
		Sentence target = new SentenceReader(GERMAN, FormatType.PROP).next();
		Aligner aligner = new Aligner(Resources.getDict(en, de), Resources.getTagMapping(en, de));
		aligner.align(source, target);
		List<Word> sWords = SentUtils.getWords(source);
		List<Word> tWords = SentUtils.getWords(target);
		// by the dictionary (the article by its lemma), and the full stop by its spelling
		String[] expected = { "Der", "Mann", "liest", "ein", "Buch", "heute", "." };
		// The expected forms are in English word order, so today at index 5 maps to heute and book
		// at index 4 maps to Buch.
		for (int i = 0; i < expected.length; i++) {
			Assert.assertEquals(sWords.get(i).getForm(), expected[i],
					forms(aligner.getWordAlignment().getVals(sWords.get(i))));
		}
		Assert.assertTrue(aligner.getUnalignedSource().isEmpty() && aligner.getUnalignedTarget().isEmpty());
		// the object chunk crosses the adverb chunk
		Collection<Phrase> object = aligner.getPhraseAlignment().getVals(
				SentUtils.getPhraseByWord(source, sWords.get(4)));
		// The book chunk NC2 maps to exactly one German chunk, the one holding Buch.
		Assert.assertEquals(1, object.size());
		Assert.assertSame(SentUtils.getPhraseByWord(target, tWords.get(5)), object.iterator().next());
		// The five source chunks are NC0, VC1, NC2, ADVC3 and --4, so every chunk has an
		// alignment.
		Assert.assertEquals(5, aligner.getPhraseAlignment().keySet().size());
		// There is a single clause partition, and the English MC0 maps to the German clause of
		// Der.
		Assert.assertEquals(1, aligner.getClauseAlignment().partition().size());
		Assert.assertEquals(SentUtils.getClauseByWord(target, tWords.get(0)), aligner.getClauseAlignment()
				.getVals(SentUtils.getClauseByWord(source, sWords.get(0))).iterator().next());
	}

	/**
	 * Forms are joined with spaces in the order getVals returns them.
	 */
	private static String forms(Collection<Word> words) {
		List<String> forms = new ArrayList<String>();
		for (Word word : words) {
			forms.add(word.getForm());
		}
		return String.join(" ", forms);
	}
}
