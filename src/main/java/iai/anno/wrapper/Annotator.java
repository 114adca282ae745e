/*
 * Turns raw text into nested sent, clause, phrase and word XML elements. convert has the tagger
 * wrapper write tab-separated annotated lines to a temporary file, and toXMLInternal reads them
 * back. It opens elements as sentence markers and clause or phrase labels change, and buffers each
 * phrase's words until flushWords writes them with head and fhead flags. Heads are chosen by
 * criteria that CriterionParser reads from HeadCriteria.xml, for the wrapper's language only.
 * Feature calls are forwarded to the generation strategy, and ids come from the shared Server
 * counter.
 */
package iai.anno.wrapper;

import iai.anno.AnnotationException;
import iai.anno.IAnnotator;
import iai.anno.IGenerationStrategy;
import iai.globals.CharsetConstants;
import iai.utils.FileUtils;
import iai.utils.IndentingXMLStreamWriter;
import iai.utils.ProcessExecutor;
import iai.utils.XMLParserIterator;

import ilsp.chunker.Chunker;
import ilsp.components.Server;
import ilsp.core.Element;
import ilsp.core.Phrase;
import ilsp.core.Sentence;
import ilsp.core.Word;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.logging.Logger;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Annotates a raw text with clauses, phrases, heads and PoS tags.
 */
public class Annotator implements IAnnotator {

	/**
	 * Head-finding rule for one phrase type: ordered regex lists for head and fhead, plus whether
	 * the leftmost or the rightmost match wins.
	 */
	public static class HeadCriterion {

		private final String phaseType;

		/**
		 * True only when the priority attribute is exactly "left"; any other value, null included,
		 * makes the last match win.
		 */
		private final boolean headLeft;

		private final boolean fheadLeft;

		private final List<String> headTags = new ArrayList<String>();

		private final List<String> fheadTags = new ArrayList<String>();

		private HeadCriterion(String phType, String head, String fHead) {
			this.phaseType = phType;
			this.headLeft = "left".equals(head);
			this.fheadLeft = "left".equals(fHead);
		}

		private void add(String text, boolean fHead) {
			(fHead ? fheadTags : headTags).add(text);
		}

		/**
		 * Tries each pattern in list order against every word's lowercased tag, using a full regex
		 * match. The first pattern that matches any word decides, so earlier patterns outrank
		 * later ones. Among that pattern's matches, left priority keeps the first word and
		 * otherwise the last. For example, patterns [n.*, a.*] over tags Aj, Nc, Np with right
		 * priority give Np. Returns null when no pattern matches.
		 */
		private WordInfo getHead(List<WordInfo> wordInfos, boolean fhead) {
			WordInfo output = null;
			for (final String headTag : (fhead ? fheadTags : headTags)) {
					for (final WordInfo wordInfo : wordInfos) {
						if (wordInfo.tag.toLowerCase().matches(headTag)) {
							if (output == null) {
								output = wordInfo;
							} else {
							    output = (fhead ? fheadLeft : headLeft) ? output : wordInfo;
							}
						}
					}
					if (output != null) {
						return output;
					}
			}
			return output;
		}

	}

	/**
	 * Streams the criteria XML. The parse flag is re-evaluated at every language element and is
	 * true only when its lowercased init attribute equals the wrapper language's short form, so
	 * sections for other languages are skipped.
	 */
	private class CriterionParser extends XMLParserIterator<HeadCriterion> {

		private boolean parse;
		private boolean fHead;
		private HeadCriterion currentCriterion;

		public CriterionParser(File file, String charset) throws FileNotFoundException, XMLStreamException {
			super(file, charset);
		}

		@Override
		protected void process(Characters characters) {
			if (!parse) {
				return;
			}
			// Each non-empty text chunk read while parsing goes to the list picked by the latest
			// head or fhead start tag.
			final String text = getText(characters);
			if (text != null && text.length() > 0) {
				currentCriterion.add(text, fHead);
			}
		}

		@Override
		protected void process(EndElement ele) {
			if (!parse) {
				return;
			}
			// Closing a phrase element hands the finished criterion to the iterator as its next
			// item.
			if (equals(ele, "phrase")) {
				setNext(currentCriterion);
			}
		}

		@Override
		protected void process(StartElement ele) {
			if (equals(ele, "language")) {
				this.parse = Annotator.this.getAnnoWrapper().getLan().getShortForm()
						.equals(getAttribute(ele, "init").toLowerCase());
			}
			if (!this.parse) {
				return;
			}
			if (equals(ele, "phrase")) {
				currentCriterion = new HeadCriterion(getAttribute(ele, "type"), getAttribute(ele, "priority"),
						getAttribute(ele, "fpriority"));
			} else if (equals(ele, "head")) {
				this.fHead = false;
			} else if (equals(ele, "fhead")) {
				this.fHead = true;
			}
		}

		@Override
		protected void process(XMLEvent e) {
			// ignore
		}

	}

	/**
	 * One buffered word of the open phrase; phraseType is the phrase label with its digits
	 * stripped. equals is not overridden, so flushWords marks heads by object identity.
	 */
	private static class WordInfo {

		private final String token, lemma, tag, phraseType;

		private WordInfo(String token, String tag, String lemma, String phraseType) {
			this.token = token;
			this.tag = tag;
			this.lemma = lemma;
			this.phraseType = phraseType;
		}

		@Override
		public String toString() {
			return this.token;
		}

	}

	private static final Logger log = Logger.getLogger(Annotator.class.getName());

	/**
	 * Column positions in the wrapper's tab-separated lines. A line with fewer than eight columns
	 * cannot be read.
	 */
	private static final int	TOKEN_INDEX		= 1,
			TAG_INDEX		= 2,
			LEMMA_INDEX		= 3,
			PHRASE_INDEX	= 4,
			CLAUSE_INDEX	= 7;

	/**
	 * Only the first word's phrase type is consulted, since a buffer holds one phrase. Criterion
	 * types are compared as written, so only lowercase types can match. Returns null for an empty
	 * list or an unknown type.
	 */
	private static HeadCriterion getCriterion(List<HeadCriterion> criteria, List<WordInfo> wordsFromPhrase) {
		if (wordsFromPhrase.isEmpty()) {
			return null;
		}
		final String phType = wordsFromPhrase.get(0).phraseType.toLowerCase();
		for (final HeadCriterion crit : criteria) {
			if (crit.phaseType.equals(phType)) {
				return crit;
			}
		}
		return null;
	}

	private static WordInfo getHead(List<HeadCriterion> criteria, List<WordInfo> wordsOfPhrase, boolean fhead) {
		final HeadCriterion crit = getCriterion(criteria, wordsOfPhrase);
		if (crit == null) {
			return null;
		}
		return crit.getHead(wordsOfPhrase, fhead);
	}

	/**
	 * Drops every digit, so a label such as np12 becomes np, leaving only the type.
	 */
	private static String getType(String stringWithId) {
		return stringWithId.replaceAll("\\d", "");
	}

	/**
	 * Supplies the annotated lines, the charsets and the criteria directory.
	 */
	private final ITaggerWrapper wrapper;

	private final IGenerationStrategy stratDelegate;

	protected Annotator(ITaggerWrapper wrapper, IGenerationStrategy strat) {
		this.wrapper = wrapper;
		this.stratDelegate = strat;
	}

	/**
	 * Two nulls score 100 and a single null scores 0. Otherwise only the first two characters of
	 * each tag string are compared.
	 */
	@Override
	public int comparePoS(Element el1, Element el2) {
		if (el1 == null && el2 == null) {
			return 100;
		}
		if (el1 == null || el2 == null) {
			return 0;
		}
		String tag1 = el1.toTagString();
		String tag2 = el2.toTagString();
		if (tag1.length() > 2) {
			tag1 = tag1.substring(0, 2);
		}
		if (tag2.length() > 2) {
			tag2 = tag2.substring(0, 2);
		}
		return comparePoS(tag1, tag2);
	}

	/**
	 * Scores agreement from 0 to 100, and both tags must be non-empty. Different first letters
	 * give 0, and the longer tag is always moved to tag2. A strict prefix gives 100, and equal
	 * three-letter tags are judged by their first two letters. Other cases give the share of equal
	 * positions over tag2's length. For example, nc against npx scores 100*1/3 = 33, and nc
	 * against np scores 50.
	 */
	public int comparePoS(String tag1, String tag2) {
		int iRet = 0;
		tag1 = tag1.toLowerCase();
		tag2 = tag2.toLowerCase();
		if (tag1.charAt(0) != tag2.charAt(0)) {
			return 0; // Different main PoS
		} else if (tag1.length() > tag2.length()) {
			return comparePoS(tag2, tag1); // swap
		} else if (tag1.length() < tag2.length()) {
			if (tag2.startsWith(tag1)) {
				return 100;
			}
		} else if (tag1.length() == tag2.length()) {
			// equal length: three-letter tags are compared by their first two letters
			if (tag1.length() == 3) {
				return comparePoS(tag1.substring(0, 2), tag2.substring(0, 2));
			}
		}

		for (int i = 0; i < tag1.length(); i++) {
			if (tag1.charAt(i) == tag2.charAt(i)) {
				iRet++;
			}
		}
		// Integer division rounds down. tag2 is at least as long as tag1 here, so every index is
		// valid.
		return 100 * iRet / tag2.length();
	}

	/**
	 * tag1 may list alternatives joined by '-'; each is scored against tag2 and the best score is
	 * kept. A pair scores only when the chunker's isHead results for both tags agree, both
	 * positive or both zero. For alternatives, an empty phrase type skips that check.
	 */
	@Override
	public int comparePoS(String tag1, String tag2, String ptype, Chunker chunker) {
		int tag = 0, tmp = 0;
		if (tag1.contains("-") && tag1.length() > 1) {
			final String[] stag = tag1.split("-");
			final int ittH = chunker.isHead(ptype, tag2, "TL");
			for (final String element : stag) {
				int istH = 0;
				istH = chunker.isHead(ptype, element, "TL");
				if ((istH > 0 && ittH > 0) || (istH == 0 && ittH == 0) || ptype.compareTo("") == 0) {
					tmp = comparePoS(element, tag2);
				} else {
					tmp = 0;
				}
				if (tmp > tag) {
					tag = tmp;
				}
			}
		} else {
			final int istH = chunker.isHead(ptype, tag1, "TL");
			final int ittH = chunker.isHead(ptype, tag2, "TL");
			if ((istH > 0 && ittH > 0) || (istH == 0 && ittH == 0)) {
				tag = comparePoS(tag1, tag2);
			}
		}
		return tag;
	}

	@Override
	public String getCase(String tag) {
		return "xx";
	}

	/**
	 * The generation methods below forward to the strategy passed to the constructor.
	 */
	@Override
	public Map<String, String> getDefaultFeatures(Word word) {
		return this.stratDelegate.getDefaultFeatures(word);
	}

	@Override
	public Map<String, String> getFeaturesFromTag(String fullTag) {
		return this.stratDelegate.getFeaturesFromTag(fullTag);
	}

	@Override
	public List<String> getKeys(Word word) {
		return stratDelegate.getKeys(word);
	}

	@Override
	public String getOOVTag() {
		return stratDelegate.getOOVTag();
	}

	@Override
	public Phrase getSubject(Sentence sent, Phrase phrase) {
		return this.stratDelegate.getSubject(sent, phrase);
	}

	@Override
	public Element getSubjectForProDrop(String verbTag) {
		return null;
	}

	@Override
	public String getTagFromFeatures(Map<String, String> features) {
		return this.stratDelegate.getTagFromFeatures(features);
	}

	@Override
	public boolean isWellFormedTag(Word word, String fullTag) {
		return this.stratDelegate.isWellFormedTag(word, fullTag);
	}

	/**
	 * Builds the XML in memory. Process failures from the wrapper are rethrown as
	 * AnnotationException.
	 */
	@Override
	public String toXML(File inputFile) throws IOException, AnnotationException {
		final StringWriter output = new StringWriter();
		try {
			convert(inputFile, output);
		} catch (final ProcessExecutor.ProcessException e) {
			throw new AnnotationException(e);
		}
		output.close();
		return output.toString();
	}

	/**
	 * The file is written in getOutXMLCharset and is closed even when conversion fails.
	 */
	@Override
	public void toXML(File inputFile, File outputXMLFile) throws IOException, AnnotationException {
		final BufferedWriter output = FileUtils.getBufferedWriter(outputXMLFile, getOutXMLCharset());
		try {
			convert(inputFile, output);
		} catch (final ProcessExecutor.ProcessException e) {
			throw new AnnotationException(e);
		} finally {
			output.close();
		}
	}

	/**
	 * Writes the string to a temporary file in the wrapper's input charset so it can follow the
	 * same file-based path as the other overloads.
	 */
	@Override
	public String toXML(String input) throws AnnotationException {
		final StringWriter output = new StringWriter();
		try {
			final File tmp = FileUtils.createRandomTmpFile();
			final BufferedWriter w = FileUtils.getBufferedWriter(tmp, getAnnoWrapper().getInCharset());
			w.write(input);
			w.close();
			convert(tmp, output);
			tmp.delete();
			output.close();
			return output.toString();
		} catch (final IOException e) {
			throw new AnnotationException(e);
		} catch (final ProcessExecutor.ProcessException e) {
			throw new AnnotationException(e);
		}
	}

	protected Charset getOutXMLCharset() {
		return CharsetConstants.XML_OUT;
	}

	/**
	 * A line starting with <s opens a sent element and resets both labels, so the first word opens
	 * a new clause and phrase. A line starting with </s flushes the buffer and closes sent. A word
	 * whose full label, digits included, differs from the previous word's closes the open phrase
	 * after flushing it, or the open clause. It then opens a new one, so adjacent np1 and np2
	 * chunks stay separate.
	 */
	protected void toXMLInternal(Scanner input, Writer output) throws IOException, AnnotationException {
		// Criteria are reloaded for every conversion. An unreadable file yields an empty list, and
		// then no word is marked as head.
		final List<HeadCriterion> criteria = loadCriteria();

		final ArrayList<WordInfo> wordInfos = new ArrayList<Annotator.WordInfo>();
		int sentId = 1;
		String phrase = "";
		String clause = "";
		try {
			final XMLStreamWriter xmlWriter = new IndentingXMLStreamWriter(XMLOutputFactory.newInstance()
					.createXMLStreamWriter(output));

			xmlWriter.writeStartDocument(getOutXMLCharset().toString(), "1.0");
			// The shared Server id counter is reset at document start and at each sentence start;
			// clause, phrase and word ids all draw from it.
			Server.getInstance().resetID();
			xmlWriter.writeStartElement("text"); // open text
			String nextLine;
			while (input.hasNextLine()) {
				nextLine = input.nextLine().trim();
				try {
					if (nextLine.length() == 0) {
						continue;
					} else if (nextLine.startsWith("<s")) {
						// new sentence
						xmlWriter.writeStartElement("sent"); // open sent
						xmlWriter.writeAttribute("id", Integer.toString(sentId++));
						Server.getInstance().resetID();
						phrase = ""; // reset phrase
						clause = "";
					} else if (nextLine.startsWith("</s")) {
						// sentence end
						if (flushWords(criteria, wordInfos, xmlWriter)) {
							// We have written sth
							xmlWriter.writeEndElement(); // close phrase
							xmlWriter.writeEndElement(); // close clause

						}
						xmlWriter.writeEndElement(); // close sent
					} else {
						final String[] lineArray = nextLine.split("\t");
						final boolean newClause = !lineArray[CLAUSE_INDEX].equals(clause);
						final boolean newPhrase = !lineArray[PHRASE_INDEX].equals(phrase);
						// An empty label means a sentence just started and nothing is open yet.
						if (newPhrase && phrase.length() > 0) {
							flushWords(criteria, wordInfos, xmlWriter);
							xmlWriter.writeEndElement(); // close phrase
						}
						if (newClause && clause.length() > 0) {
							xmlWriter.writeEndElement(); // close clause
						}

						phrase = lineArray[PHRASE_INDEX];
						clause = lineArray[CLAUSE_INDEX];
						if (newClause) {
							xmlWriter.writeStartElement("clause"); // open clause
							xmlWriter.writeAttribute("id", Server.getInstance().getID() + "");
							xmlWriter.writeAttribute("type", getType(clause));
						}
						if (newPhrase) {
							xmlWriter.writeStartElement("phrase"); // open phrase
							xmlWriter.writeAttribute("id", Server.getInstance().getID() + "");
							xmlWriter.writeAttribute("type", getType(phrase));
						}
						wordInfos.add(new WordInfo(lineArray[TOKEN_INDEX], lineArray[TAG_INDEX],
								lineArray[LEMMA_INDEX], getType(phrase)));
					}
				} catch (final ArrayIndexOutOfBoundsException e) {
					throw new AnnotationException("Could not parse \"" + nextLine + "\"");
				}
			}

			// Close text
			xmlWriter.writeEndElement();
			xmlWriter.writeEndDocument();
			xmlWriter.flush();
			xmlWriter.close();
		} catch (final XMLStreamException e) {
			// XML writer errors reach callers as IOException.
			throw new IOException(e);
		}
	}

	/**
	 * The temporary file is read in the wrapper's output charset and removed even when building
	 * the XML fails.
	 */
	private void convert(File plainText, Writer xmlWriter) throws IOException, AnnotationException,
			ProcessExecutor.ProcessException {
		final File tmp = FileUtils.createRandomTmpFile();
		getAnnoWrapper().anno(plainText, tmp);
		final Scanner annoOut = new Scanner(tmp, getAnnoWrapper().getOutCharset().toString());
		try {
			toXMLInternal(annoOut, xmlWriter);
		} finally {
			annoOut.close();
			tmp.delete();
		}
	}

	/**
	 * @return
	 *         true if actually all words in wordInfos have been written to xmlWriter and wordInfos has been cleared
	 *         false otherwise
	 */
	private boolean flushWords(List<HeadCriterion> criteria, List<WordInfo> wordInfos, XMLStreamWriter xmlWriter)
			throws XMLStreamException {
		if (wordInfos.isEmpty()) {
			return false;
		}
		final WordInfo head = getHead(criteria, wordInfos, false);
		final WordInfo fhead = getHead(criteria, wordInfos, true);
		for (final WordInfo wordInfo : wordInfos) {
			xmlWriter.writeStartElement("word"); // open word
			xmlWriter.writeAttribute("id", Integer.toString(Server.getInstance().getID()));
			xmlWriter.writeAttribute("head", (wordInfo.equals(head)) ? "y" : "n");
			xmlWriter.writeAttribute("fhead", (wordInfo.equals(fhead)) ? "y" : "n");
			xmlWriter.writeAttribute("token", wordInfo.token);
			xmlWriter.writeAttribute("tag", wordInfo.tag);
			xmlWriter.writeAttribute("lemma", wordInfo.lemma);
			xmlWriter.writeEndElement(); // close word
		}
		wordInfos.clear();
		return true;
	}

	private ITaggerWrapper getAnnoWrapper() {
		return this.wrapper;
	}

	/**
	 * Any exception, including a missing file, is logged as a warning and the criteria parsed so
	 * far are returned.
	 */
	private List<HeadCriterion> loadCriteria() {
		final List<HeadCriterion> output = new ArrayList<HeadCriterion>();
		final File critFile = new File(getAnnoWrapper().getHeadCritDir(), "HeadCriteria.xml");
		try {
			log.info("Reading in head criteria from file : " + critFile);
			final CriterionParser parser = new CriterionParser(critFile, CharsetConstants.CRIT_FILE.toString());
			while (parser.hasNext()) {
				output.add(parser.next());
			}
		} catch (final Exception e) {
			log.warning("Could not read criterion file " + critFile);
		}
		return output;
	}

}
