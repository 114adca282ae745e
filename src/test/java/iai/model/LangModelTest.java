package iai.model;

import iai.ProgramRun;
import iai.mwviterbi.IWord;

import java.nio.charset.StandardCharsets;

import org.junit.Assert;
import org.junit.Test;

public class LangModelTest {

	private static IWord w(final String lemma) {
		return new IWord() {
			public String getLemma() {
				return lemma;
			}
		};
	}

	@Test
	public void knownNGramsBackOffAndUnknownWords() throws Exception {
		String arpa = "\\data\\\nngram 1=3\nngram 2=1\n\n\\1-grams:\n-1.0\tdie\t-0.3\n-1.5\tKatze\t-0.2\n"
				+ "-2.0\tschlafen\n\n\\2-grams:\n-0.4\tdie Katze\n\n\\end\\\n";
		LangModel model = new LangModel(ProgramRun.textFile(arpa, StandardCharsets.UTF_8));
		Assert.assertEquals(2, model.getOrder());
		Assert.assertEquals(-0.4, model.getProb(w("die"), w("Katze")), 1e-6);
		// unseen bigram: back-off weight of the context plus the unigram
		Assert.assertEquals(-0.2 - 2.0, model.getProb(w("Katze"), w("schlafen")), 1e-6);
		// an unknown word costs the fixed penalty, and so does each unknown context
		Assert.assertEquals(-40.0, model.getProb(w("Hund")), 1e-6);
		Assert.assertEquals(-60.0, model.getProb(w("Hund"), w("Maus")), 1e-6);
	}
}
