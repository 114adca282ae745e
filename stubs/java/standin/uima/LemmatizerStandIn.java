package standin.uima;

import gr.quanoto.types.Lemma;
import gr.quanoto.types.Paragraph;
import gr.quanoto.types.PosTag;
import gr.quanoto.types.Sentence;
import gr.quanoto.types.Token;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.jcas.JCas;

/**
 * Stand-in for the Greek tagger and lemmatiser behind the UIMA AS queue
 * ilsp-lemmatizer-aggregate-queue. Paragraphs end at blank lines, sentences after . ! ? or ;
 * and tokens are runs of letters and digits or single signs. Each token gets its lower-case form
 * as lemma and the tag PUNCT for a sign, else the noun tag NoCmMaSgNm.
 */
public class LemmatizerStandIn extends JCasAnnotator_ImplBase {

	private static final Pattern PARAGRAPH = Pattern.compile("\\S(?:.|\\n(?![ \\t\\r]*\\n))*",
			Pattern.UNIX_LINES);
	private static final Pattern SENTENCE = Pattern.compile("[^\\s.!?;][^.!?;]*[.!?;]*|[.!?;]+");
	private static final Pattern TOKEN = Pattern.compile("[\\p{L}\\p{M}\\p{N}]+|\\S");
	private static final Locale GREEK = new Locale("el");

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
					Lemma lemma = new Lemma(jCas, t.start(), t.end());
					lemma.setValue(t.group().toLowerCase(GREEK));
					PosTag tag = new PosTag(jCas, t.start(), t.end());
					tag.setValue(Character.isLetterOrDigit(t.group().codePointAt(0)) ? "NoCmMaSgNm" : "PUNCT");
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
