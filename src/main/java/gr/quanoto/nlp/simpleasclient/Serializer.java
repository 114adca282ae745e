/*
 * Turns a UIMA analysis (JCas) that holds paragraph, sentence and token annotations into XML text.
 * Both serializeCas methods walk the same nesting: each paragraph in index order, then the
 * sentences inside it, then the tokens inside each sentence. Each token becomes one empty element
 * whose attributes carry its lemma, its tag and its covered text. The two-argument form returns a
 * compact document as a String, and it can rewrite lemmas through fixPronoun and relabel colons.
 * The one-argument form prints a cesDoc-wrapped version to standard output, with paragraph
 * elements and prefixed ids. Sentence and token ids come from counters that run across the whole
 * document.
 */
package gr.quanoto.nlp.simpleasclient;

import gr.quanoto.types.Paragraph;
import gr.quanoto.types.Sentence;
import gr.quanoto.types.Token;

import java.io.StringWriter;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.log4j.Logger;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;

/**
 * Every field is static, so an instance carries no state of its own, and repeated calls on one
 * instance do not affect each other.
 */
public class Serializer {

	// Replaces the lemma of a pronoun or article with a form-specific lemma chosen by its tag
	private String fixPronoun(String lemma, String tag) {
		
		// The branch is chosen by the lemma, compared without regard to case, and the replacement
		// is chosen by the tag. A lemma or tag that matches none of the patterns comes back
		// unchanged. For example, lemma "εγώ" with a tag of the form PnPe??01SgAc?? yields
		// "εμένα".
		if (lemma.compareToIgnoreCase("εγώ") == 0) { 
			// String.matches must cover the whole tag, so each pattern accepts only a 14-character
			// tag in which every dot stands for any single character. The first pattern that
			// matches in the else-if chain wins.
			if (tag.matches("PnPe..01SgGe..")) { lemma = "μού";
			} else if (tag.matches("PnPe..01SgAc..")) { lemma = "εμένα";
			} else if (tag.matches("PnPe..01PlNm..")) { lemma = "εμείς";
			} else if (tag.matches("PnPe..01PlGe..")) { lemma = "μάς";
			} else if (tag.matches("PnPe..01PlAc..")) { lemma = "εμάς";
			} else if (tag.matches("PnPe..02SgNm..")) { lemma = "εσύ";
			} else if (tag.matches("PnPe..02SgGe..")) { lemma = "σού";
			} else if (tag.matches("PnPe..02SgAc..")) { lemma = "εσένα";
			} else if (tag.matches("PnPe..02PlNm..")) { lemma = "εσείς";
			} else if (tag.matches("PnPe..02PlGe..")) { lemma = "σάς";
			} else if (tag.matches("PnPe..02PlAc..")) { lemma = "εσάς";
			} else if (tag.matches("PnPeMa03SgGe..")) { lemma = "τού";
			} else if (tag.matches("PnPeMa03SgAc..")) { lemma = "τόν";
			} else if (tag.matches("PnPeFe03SgGe..")) { lemma = "τής";
			} else if (tag.matches("PnPeFe03SgAc..")) { lemma = "τήν";
			} else if (tag.matches("PnPeNe03SgGe..")) { lemma = "τού_ουδ";
			} else if (tag.matches("PnPeNe03SgAc..")) { lemma = "τό";
			} else if (tag.matches("PnPeMa03PlGe..")) { lemma = "τούς_αρσ";
			} else if (tag.matches("PnPeFe03PlGe..")) { lemma = "τούς_θηλ";
			} else if (tag.matches("PnPeNe03PlGe..")) { lemma = "τούς_ουδ";
			} else if (tag.matches("PnPeMa03PlAc..")) { lemma = "τούς";
			} else if (tag.matches("PnPeFe03PlAc..")) { lemma = "τίς";
			} else if (tag.matches("PnPeNe03PlAc..")) { lemma = "τά"; }
		}

		else if (lemma.compareToIgnoreCase("μου") == 0) { 
			// These patterns pin only person and number, plus gender for third-person singular.
			// The last four positions are wildcards, so case does not affect the result.
			if (tag.matches("PnPo..01Sg....")) { lemma = "μου";
			} else if (tag.matches("PnPo..01Pl....")) { lemma = "μας";
			} else if (tag.matches("PnPo..02Sg....")) { lemma = "σου";
			} else if (tag.matches("PnPo..02Pl....")) { lemma = "σας";
			} else if (tag.matches("PnPoMa03Sg....")) { lemma = "του";
			} else if (tag.matches("PnPoFe03Sg....")) { lemma = "της";
			} else if (tag.matches("PnPoNe03Sg....")) { lemma = "του_ουδ";
			} else if (tag.matches("PnPo..03Pl....")) { lemma = "τους"; }
		}
		
		else if (lemma.compareToIgnoreCase("αυτός") == 0) { 
			// The three demonstrative branches use the same tag patterns, so a change to the tag
			// layout must be made in all of them. Suffixes such as "_ονομ" and "_αιτ" keep forms
			// that would otherwise be identical distinct.
			if (tag.matches("PnDmMa03SgGe..")) { lemma = "αυτού";
			} else if (tag.matches("PnDmMa03SgAc..")) { lemma = "αυτόν";
			} else if (tag.matches("PnDmFe03SgNm..")) { lemma = "αυτή";
			} else if (tag.matches("PnDmFe03SgGe..")) { lemma = "αυτής";
			} else if (tag.matches("PnDmFe03SgAc..")) { lemma = "αυτήν";
			} else if (tag.matches("PnDmNe03SgNm..")) { lemma = "αυτό_ονομ";
			} else if (tag.matches("PnDmNe03SgGe..")) { lemma = "αυτού_ουδ";
			} else if (tag.matches("PnDmNe03SgAc..")) { lemma = "αυτό_αιτ";
			} else if (tag.matches("PnDmMa03PlNm..")) { lemma = "αυτοί";
			} else if (tag.matches("PnDmMa03PlGe..")) { lemma = "αυτών_αρσ";
			} else if (tag.matches("PnDmMa03PlAc..")) { lemma = "αυτούς";
			} else if (tag.matches("PnDmFe03PlNm..")) { lemma = "αυτές_ονομ";
			} else if (tag.matches("PnDmFe03PlGe..")) { lemma = "αυτών_θηλ";
			} else if (tag.matches("PnDmFe03PlAc..")) { lemma = "αυτές_αιτ";
			} else if (tag.matches("PnDmNe03PlNm..")) { lemma = "αυτά_ονομ";
			} else if (tag.matches("PnDmNe03PlGe..")) { lemma = "αυτών_ουδ";
			} else if (tag.matches("PnDmNe03PlAc..")) { lemma = "αυτά_αιτ"; }
		}
		
		else if (lemma.compareToIgnoreCase("εκείνος") == 0) { 
			if (tag.matches("PnDmMa03SgGe..")) { lemma = "εκείνου";
			} else if (tag.matches("PnDmMa03SgAc..")) { lemma = "εκείνον";
			} else if (tag.matches("PnDmFe03SgNm..")) { lemma = "εκείνη";
			} else if (tag.matches("PnDmFe03SgGe..")) { lemma = "εκείνης";
			} else if (tag.matches("PnDmFe03SgAc..")) { lemma = "εκείνην";
			} else if (tag.matches("PnDmNe03SgNm..")) { lemma = "εκείνο_ονομ";
			} else if (tag.matches("PnDmNe03SgGe..")) { lemma = "εκείνου_ουδ";
			} else if (tag.matches("PnDmNe03SgAc..")) { lemma = "εκείνο_αιτ";
			} else if (tag.matches("PnDmMa03PlNm..")) { lemma = "εκείνοι";
			} else if (tag.matches("PnDmMa03PlGe..")) { lemma = "εκείνων_αρσ";
			} else if (tag.matches("PnDmMa03PlAc..")) { lemma = "εκείνους";
			} else if (tag.matches("PnDmFe03PlNm..")) { lemma = "εκείνες_ονομ";
			} else if (tag.matches("PnDmFe03PlGe..")) { lemma = "εκείνων_θηλ";
			} else if (tag.matches("PnDmFe03PlAc..")) { lemma = "εκείνες_αιτ";
			} else if (tag.matches("PnDmNe03PlNm..")) { lemma = "εκείνα_ονομ";
			} else if (tag.matches("PnDmNe03PlGe..")) { lemma = "εκείνων_ουδ";
			} else if (tag.matches("PnDmNe03PlAc..")) { lemma = "εκείνα_αιτ"; }
		}
		
		else if (lemma.compareToIgnoreCase("τούτος") == 0) { 
			if (tag.matches("PnDmMa03SgGe..")) { lemma = "τούτου";
			} else if (tag.matches("PnDmMa03SgAc..")) { lemma = "τούτον";
			} else if (tag.matches("PnDmFe03SgNm..")) { lemma = "τούτη";
			} else if (tag.matches("PnDmFe03SgGe..")) { lemma = "τούτης";
			} else if (tag.matches("PnDmFe03SgAc..")) { lemma = "τούτην";
			} else if (tag.matches("PnDmNe03SgNm..")) { lemma = "τούτο_ονομ";
			} else if (tag.matches("PnDmNe03SgGe..")) { lemma = "τούτου_ουδ";
			} else if (tag.matches("PnDmNe03SgAc..")) { lemma = "τούτο_αιτ";
			} else if (tag.matches("PnDmMa03PlNm..")) { lemma = "τούτοι";
			} else if (tag.matches("PnDmMa03PlGe..")) { lemma = "τούτων_αρσ";
			} else if (tag.matches("PnDmMa03PlAc..")) { lemma = "τούτους";
			} else if (tag.matches("PnDmFe03PlNm..")) { lemma = "τούτες_ονομ";
			} else if (tag.matches("PnDmFe03PlGe..")) { lemma = "τούτων_θηλ";
			} else if (tag.matches("PnDmFe03PlAc..")) { lemma = "τούτες_αιτ";
			} else if (tag.matches("PnDmNe03PlNm..")) { lemma = "τούτα_ονομ";
			} else if (tag.matches("PnDmNe03PlGe..")) { lemma = "τούτων_ουδ";
			} else if (tag.matches("PnDmNe03PlAc..")) { lemma = "τούτα_αιτ"; }
		}
				
		else if (lemma.compareToIgnoreCase("ο") == 0) { 
			// This pattern is 10 characters long, so only tags of exactly that length are
			// rewritten.
			if (tag.matches("AtDf....Ge")) { lemma = "τουγεν";
			}
		}
		
		else if (lemma.compareToIgnoreCase("οποίος") == 0) {
			// These three tests are separate if statements rather than one else-if chain, so every
			// one of them is evaluated for each tag.
			if (tag.matches("PnReMa03SgGe..") || tag.matches("PnReNe03SgGe..")) { lemma = "οποίου";
			} if (tag.matches("PnReFe03SgGe..")) { lemma = "οποίας";
			} if (tag.matches("PnRe..03PlGe..")) { lemma = "οποίων"; }
		}

		return lemma;
		
	}

	/**
	 * LEMMA_ELE, TAG_ELE and WORD_ELE are used as attribute names. The covered text goes into the
	 * "token" attribute, while the element itself is named "word".
	 */
	private static final String NL_STR = "\n",
			WORD_ELE = "token", TAG_ELE = "tag", LEMMA_ELE = "lemma",
			T_ELE = "word", S_ELE = "sent", P_ELE = "parag", ID_ATTR = "id";

	/**
	 * Produces a text root holding sent elements with plain numeric ids and word children.
	 * Paragraphs are walked to reach their sentences but are not written. When bPronoun is true,
	 * each lemma first passes through fixPronoun.
	 */
	public String serializeCas(JCas jCas, boolean bPronoun)
			throws Exception {

		// Only XMLStreamException is logged before being rethrown; exceptions from the CAS
		// accessors propagate without a log entry.
		try {

			XMLOutputFactory factory = XMLOutputFactory.newInstance();
			StringWriter sWriter = new StringWriter();
			XMLStreamWriter writer = factory.createXMLStreamWriter(sWriter);

			// The prolog declares UTF-8, but the result is a Java String, so the actual bytes
			// depend on how the caller encodes it.
			writer.writeStartDocument("UTF-8", "1.0");
			writer.writeCharacters(NL_STR);
			writer.writeStartElement("text");
			writer.writeCharacters(NL_STR);
			AnnotationIndex paraIndex = jCas.getJFSIndexRepository()
					.getAnnotationIndex(Paragraph.type);
			AnnotationIndex sentenceIndex = jCas.getJFSIndexRepository()
					.getAnnotationIndex(Sentence.type);
			AnnotationIndex tokenIndex = jCas.getJFSIndexRepository()
					.getAnnotationIndex(Token.type);

			// The counters start at 1 and never reset. If paragraph one has two sentences, the
			// first sentence of paragraph two gets id 3.
			int pi = 1, si = 1, ti = 1;

			for (FSIterator paraIterator = paraIndex.iterator(); paraIterator
					.hasNext();) {

				Paragraph paragraph = (Paragraph) paraIterator.next();

				// subiterator yields only sentences whose span lies within the paragraph, so
				// sentences outside every paragraph, and their tokens, are never emitted.
				for (FSIterator sentenceIterator = sentenceIndex
						.subiterator(paragraph); sentenceIterator.hasNext();) {

					Sentence sentence = (Sentence) sentenceIterator.next();

					writer.writeStartElement(S_ELE);
					writer.writeAttribute(ID_ATTR, (new StringBuilder())
							.append(si++).toString());
					writer.writeCharacters(NL_STR);

					for (FSIterator tokenIterator = tokenIndex
							.subiterator(sentence); tokenIterator.hasNext();) {

						Token token = (Token) tokenIterator.next();

						writer.writeStartElement(T_ELE);
						writer.writeAttribute(ID_ATTR, (new StringBuilder())
								.append(ti++).toString());
						String lemma = token.getLemma().getValue();
						String tag = token.getPosTag().getValue();

						// This runs before the colon check, so that check sees the possibly
						// rewritten lemma.
						if (bPronoun)
							lemma = fixPronoun(lemma, tag);
						
						// For the tokens "α", ":", "β", the colon's tag becomes PUNCT because
						// another token follows it in the sentence. A colon that ends its sentence
						// keeps its original tag.
						if(lemma.compareTo(":") == 0 && tokenIterator.hasNext())
							tag = "PUNCT";

						writer.writeAttribute(LEMMA_ELE, lemma);
						writer.writeAttribute(TAG_ELE, tag);
						writer.writeAttribute(WORD_ELE, token.getCoveredText());
						writer.writeEndElement();
						writer.writeCharacters(NL_STR);

					}
					writer.writeEndElement();
					writer.writeCharacters(NL_STR);
				}

			}
			writer.writeEndElement();
			writer.writeCharacters(NL_STR); // </text>
			writer.writeEndDocument();
			// The flush pushes any output the stream writer still buffers into sWriter before its
			// contents are read.
			writer.flush();
			return sWriter.toString();
		}

		catch (XMLStreamException e) {
			logger.error("Could not create XML");
			throw e;
		}
	}

	private static final String CLASS_NAME = Serializer.class
			.getCanonicalName();
	/**
	 * Shared by both serializers, which log here before rethrowing a stream failure.
	 */
	static Logger logger = Logger.getLogger(CLASS_NAME);

	/**
	 * Writes straight to standard output and returns nothing. Lemmas and tags are copied as
	 * stored, with no pronoun rewriting and no colon relabelling.
	 */
	public void serializeCas(JCas jCas) throws Exception {

		try {

			XMLOutputFactory factory = XMLOutputFactory.newInstance();
			XMLStreamWriter writer = factory.createXMLStreamWriter(System.out);

			writer.writeStartDocument("UTF-8", "1.0");
			writer.writeCharacters(NL_STR);
			// The namespace is written as an ordinary xmlns attribute on the root, followed by an
			// empty cesHeader and then the text and body wrappers.
			writer.writeStartElement("cesDoc");
			writer.writeAttribute("version", "0.4");
			writer.writeAttribute("xmlns", "http://www.xces.org/schema/2003");
			writer.writeCharacters(NL_STR);
			writer.writeStartElement("cesHeader");
			writer.writeAttribute("version", "0.4");
			writer.writeEndElement();
			writer.writeCharacters(NL_STR);
			writer.writeStartElement("text");
			writer.writeCharacters(NL_STR);
			writer.writeStartElement("body");
			writer.writeCharacters(NL_STR);
			AnnotationIndex<Annotation> paraIndex = jCas
					.getJFSIndexRepository().getAnnotationIndex(
							Paragraph.type);
			AnnotationIndex<Annotation> sentenceIndex = jCas
					.getJFSIndexRepository().getAnnotationIndex(
							Sentence.type);
			AnnotationIndex<Annotation> tokenIndex = jCas
					.getJFSIndexRepository()
					.getAnnotationIndex(Token.type);

			int pi = 1, si = 1, ti = 1;

			for (FSIterator<Annotation> paraIterator = paraIndex.iterator(); paraIterator
					.hasNext();) {

				Paragraph paragraph = (Paragraph) paraIterator.next();

				// Each id is prefixed with its element name, so the third paragraph gets "parag3".
				// Sentences and tokens follow the same pattern with "sent" and "word".
				writer.writeStartElement(P_ELE);
				writer.writeAttribute(ID_ATTR,
						(new StringBuilder(P_ELE)).append(pi++)
								.toString());
				writer.writeCharacters(NL_STR);

				for (FSIterator<Annotation> sentenceIterator = sentenceIndex
						.subiterator(paragraph); sentenceIterator.hasNext();) {

					Sentence sentence = (Sentence) sentenceIterator.next();

					writer.writeStartElement(S_ELE);
					writer.writeAttribute(ID_ATTR, (new StringBuilder(
							S_ELE)).append(si++).toString());
					writer.writeCharacters(NL_STR);

					for (FSIterator<Annotation> tokenIterator = tokenIndex
							.subiterator(sentence); tokenIterator.hasNext();) {

						Token token = (Token) tokenIterator.next();

						writer.writeStartElement(T_ELE);
						writer.writeAttribute(ID_ATTR, (new StringBuilder(
								T_ELE)).append(ti++).toString());
						writer.writeAttribute(LEMMA_ELE, token
								.getLemma().getValue());
						writer.writeAttribute(TAG_ELE, token.getPosTag()
								.getValue());
						writer.writeAttribute(WORD_ELE, token
								.getCoveredText());
						writer.writeEndElement();
						writer.writeCharacters(NL_STR);

					}
					writer.writeEndElement();
					writer.writeCharacters(NL_STR);
				}

				writer.writeEndElement();
				writer.writeCharacters(NL_STR);
			}
			// The elements close in reverse order of opening: body first, then text, and
			// writeEndDocument closes the remaining cesDoc.
			writer.writeEndElement();
			writer.writeCharacters(NL_STR); // </body>
			writer.writeEndElement();
			writer.writeCharacters(NL_STR); // </text>
			writer.writeEndDocument();
			writer.flush();
			// The XML is flushed first, so this newline appears after the complete document.
			System.out.println("");

		}

		catch (XMLStreamException e) {
			logger.error("Could not create XML");
			throw e;
		}
	}
}
