/*
 * Checks the Serializer's XML on small CASes built by hand: one paragraph, one sentence, and one
 * token for each lemma-tag pair. Lemma and tag attribute values are then pulled out with a regular
 * expression, in token order. With the flag true, the lemmas of pronouns and genitive articles are
 * rewritten from their tags; with false they stay as given. A colon is tagged PUNCT only when
 * another token follows it.
 */
package gr.quanoto.nlp.simpleasclient;

import static org.junit.Assert.assertEquals;

import gr.quanoto.types.Lemma;
import gr.quanoto.types.Paragraph;
import gr.quanoto.types.PosTag;
import gr.quanoto.types.Sentence;
import gr.quanoto.types.Token;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.uima.UIMAFramework;
import org.apache.uima.jcas.JCas;
import org.apache.uima.util.CasCreationUtils;
import org.apache.uima.util.XMLInputSource;
import org.junit.Test;

public class SerializerTest {

	/** One paragraph and sentence of tokens, each given as lemma and tag; the token is the lemma. */
	private static JCas sentence(String... lemmaTag) throws Exception {
		// Builds an empty CAS from the type system description on the classpath, so that the
		// Paragraph, Sentence, Token, Lemma and PosTag types exist.
		JCas jCas = CasCreationUtils.createCas(UIMAFramework.getXMLParser().parseTypeSystemDescription(
				new XMLInputSource(Serializer.class.getResource("/gr/quanoto/types/TypeSystem.xml"))), null, null)
				.getJCas();
		StringBuilder text = new StringBuilder();
		// Each lemma is followed by one space: the pairs "ο","X","σπίτι","Y" give the text "ο
		// σπίτι " of length 8.
		for (int i = 0; i < lemmaTag.length; i += 2)
			text.append(lemmaTag[i]).append(' ');
		jCas.setDocumentText(text.toString());
		new Paragraph(jCas, 0, text.length()).addToIndexes();
		// The sentence stops before the trailing space, at length - 1, which is 7 in that example.
		new Sentence(jCas, 0, text.length() - 1).addToIndexes();
		// begin moves past the lemma and its space, so it is 0 and then 2 in the example, matching
		// the offsets in the text.
		for (int i = 0, begin = 0; i < lemmaTag.length; begin += lemmaTag[i].length() + 1, i += 2) {
			Token token = new Token(jCas, begin, begin + lemmaTag[i].length());
			token.setLemma(new Lemma(jCas));
			token.getLemma().setValue(lemmaTag[i]);
			token.setPosTag(new PosTag(jCas));
			token.getPosTag().setValue(lemmaTag[i + 1]);
			token.addToIndexes();
		}
		return jCas;
	}

	private static List<String> attributes(String name, String xml) {
		List<String> values = new ArrayList<String>();
		// The leading space in the pattern makes it match only a whole attribute name, not a name
		// that merely ends in the given one.
		Matcher m = Pattern.compile(" " + name + "=\"([^\"]*)\"").matcher(xml);
		while (m.find())
			values.add(m.group(1));
		return values;
	}

	@Test
	public void pronounLemmasFollowTheirTag() throws Exception {
		JCas jCas = sentence("εγώ", "PnPeMa01SgGeXx", "Εγώ", "PnPeFe02PlAcXx", "εγώ", "PnPeMa01SgGe",
				"μου", "PnPoFe03SgXxXx", "αυτός", "PnDmMa03SgNmXx", "αυτός", "PnDmNe03PlAcXx",
				"εκείνος", "PnDmFe03SgGeXx", "τούτος", "PnDmMa03PlNmXx", "ο", "AtDfMaSgGe", "ο", "AtDfMaSgNm",
				"οποίος", "PnReNe03SgGeXx", "οποίος", "PnReMa03PlGeXx", "σπίτι", "PnPeMa01SgGeXx");
		// The last token, "σπίτι", keeps its lemma although it carries a pronoun tag.
		assertEquals(Arrays.asList("μού", "εσάς", "εγώ", "της", "αυτός", "αυτά_αιτ", "εκείνης", "τούτοι",
				"τουγεν", "ο", "οποίου", "οποίων", "σπίτι"),
				attributes("lemma", new Serializer().serializeCas(jCas, true)));
		assertEquals(Arrays.asList("εγώ", "Εγώ", "εγώ", "μου", "αυτός", "αυτός", "εκείνος", "τούτος", "ο", "ο",
				"οποίος", "οποίος", "σπίτι"), attributes("lemma", new Serializer().serializeCas(jCas, false)));
	}

	@Test
	public void aColonBeforeAnotherTokenIsPunct() throws Exception {
		JCas jCas = sentence("λέει", "VbMn", ":", "Ps", "ναι", "Ad", ":", "Ps");
		// The first colon is followed by "ναι" and becomes PUNCT; the last colon has no token
		// after it and keeps Ps.
		assertEquals(Arrays.asList("VbMn", "PUNCT", "Ad", "Ps"),
				attributes("tag", new Serializer().serializeCas(jCas, false)));
	}
}
