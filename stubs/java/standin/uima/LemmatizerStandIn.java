package standin.uima;

import gr.quanoto.types.Lemma;
import gr.quanoto.types.Paragraph;
import gr.quanoto.types.PosTag;
import gr.quanoto.types.Sentence;
import gr.quanoto.types.Token;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.jcas.JCas;

/**
 * Stand-in for the Greek tagger and lemmatiser behind the UIMA AS queue
 * ilsp-lemmatizer-aggregate-queue. Paragraphs end at blank lines, sentences after . ! ? or ;
 * and tokens are runs of letters and digits or single signs. The definite articles and the
 * pronouns of a small table get their lemma and tag from it; every other token gets its
 * lower-case form as lemma and the tag PUNCT for a sign, else the noun tag NoCmMaSgNm.
 */
public class LemmatizerStandIn extends JCasAnnotator_ImplBase {

	private static final Pattern PARAGRAPH = Pattern.compile("\\S(?:.|\\n(?![ \\t\\r]*\\n))*",
			Pattern.UNIX_LINES);
	private static final Pattern SENTENCE = Pattern.compile("[^\\s.!?;][^.!?;]*[.!?;]*|[.!?;]+");
	private static final Pattern TOKEN = Pattern.compile("[\\p{L}\\p{M}\\p{N}]+|\\S");
	private static final Locale GREEK = new Locale("el");
	// form, lemma and tag of the articles and pronouns known (forms that are also prepositions,
	// such as με, are left out)
	private static final String[] WORDS = { "ο ο AtDfMaSgNm", "η ο AtDfFeSgNm", "το ο AtDfNeSgNm",
			"του ο AtDfMaSgGe", "της ο AtDfFeSgGe", "τον ο AtDfMaSgAc", "την ο AtDfFeSgAc", "τη ο AtDfFeSgAc",
			"οι ο AtDfMaPlNm", "τα ο AtDfNePlNm", "των ο AtDfMaPlGe", "τους ο AtDfMaPlAc", "τις ο AtDfFePlAc",
			"εγώ εγώ PnPeXx01SgNmSt", "εμένα εγώ PnPeXx01SgAcSt", "εμείς εγώ PnPeXx01PlNmSt",
			"εσύ εγώ PnPeXx02SgNmSt", "εσένα εγώ PnPeXx02SgAcSt", "αυτός αυτός PnDmMa03SgNmXx",
			"αυτόν αυτός PnDmMa03SgAcXx", "αυτή αυτός PnDmFe03SgNmXx", "αυτήν αυτός PnDmFe03SgAcXx",
			"αυτό αυτός PnDmNe03SgNmXx", "εκείνος εκείνος PnDmMa03SgNmXx", "εκείνη εκείνος PnDmFe03SgNmXx" };
	private static final Map<String, String[]> TABLE = new HashMap<String, String[]>();
	static {
		for (String word : WORDS)
			TABLE.put(word.substring(0, word.indexOf(' ')), word.split(" "));
	}

	public void process(JCas jCas) {
		String text = jCas.getDocumentText();
		Matcher p = PARAGRAPH.matcher(text);
		while (p.find()) {
			new Paragraph(jCas, p.start(), end(text, p.start(), p.end())).addToIndexes();
			Matcher s = SENTENCE.matcher(text).region(p.start(), p.end());
			while (s.find()) {
				new Sentence(jCas, s.start(), end(text, s.start(), s.end())).addToIndexes();
				Matcher t = TOKEN.matcher(text).region(s.start(), s.end());
				while (t.find()) {
					Token token = new Token(jCas, t.start(), t.end());
					String form = t.group().toLowerCase(GREEK);
					String[] word = TABLE.getOrDefault(form, new String[] { form, form,
							Character.isLetterOrDigit(form.codePointAt(0)) ? "NoCmMaSgNm" : "PUNCT" });
					Lemma lemma = new Lemma(jCas, t.start(), t.end());
					lemma.setValue(word[1]);
					PosTag tag = new PosTag(jCas, t.start(), t.end());
					tag.setValue(word[2]);
					token.setLemma(lemma);
					token.setPosTag(tag);
					token.addToIndexes();
				}
			}
		}
	}

	// The end of a span without its trailing white space
	private static int end(String text, int begin, int end) {
		while (end > begin && Character.isWhitespace(text.charAt(end - 1)))
			end--;
		return end;
	}
}
