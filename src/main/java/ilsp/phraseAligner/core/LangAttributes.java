/*
 * Loads one language's tagging settings from an XML file, then splits morphosyntactic tags and
 * scores how similar they are. loadAttributes runs the inner ParseXML class, which writes straight
 * into this object's fields: part-of-speech lists, tag separator, wildcard, unsplit prefixes, skip
 * list and the multiword flag. splitTag is the core step, and the POS lookup, the tag
 * normalisation and the similarity scoring all build on it. It loops over unsplittedTags, which
 * stays null until loadAttributes has run, so the file must be loaded before any tag is split.
 */
package ilsp.phraseAligner.core;

import iai.globals.Language;

import ilsp.core.Element;
import ilsp.core.MultiWord;
import ilsp.core.Word;
import ilsp.phraseAligner.global.NoExtendedTagException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LangAttributes {

	/**
	 * A character class, so each single whitespace character or a literal '+' splits a multiword's
	 * combined tag.
	 */
	private static final String SPACES = "[\\s+]";
	private Language language;
	private Vector<String> verbs;
	private Vector<String> nouns;
	private Vector<String> adjectives;
	private Vector<String> adverbs;
	private String tagSeparator;
	/**
	 * Stays as set here unless a tagWildCard element is present in the file.
	 */
	private String tagWildCard = "";
	/**
	 * Both lists stay null until loading, yet splitTag and areSamePartialTags loop over them.
	 */
	private Vector<String> unsplittedTags = null;
	private Vector<String> skipPartOfTagSimilarity = null;
	/**
	 * Overwritten only when the file has an exclusiveConsecutiveMWs element.
	 */
	private boolean exclusiveConsecutiveMWs = true;
	private static final String[] PUNCTUATIONS = {"-", ":", "(", ")",",",".","\'", "\""}; 

	public LangAttributes() {
		this.language = null;
		this.verbs = null;
		this.nouns = null;
		this.adjectives = null;
		this.adverbs = null;
		this.tagSeparator = null;
	}

	public Language getLanguage() {
		return language;
	}

	/**
	 * ParseXML fills this object's fields directly. If the file has several Language elements,
	 * each one overwrites the fields, so the last one wins. A parse failure ends the process.
	 */
	public void loadAttributes(String pathFile) {

		// parse and load
		ParseXML parseXML = new ParseXML(pathFile);
		parseXML.parse();
	}

	/**
	 * find() is true if any ASCII digit appears anywhere in the token, for example in "3rd" or
	 * "A4", not only when the whole token is numeric.
	 */
	public boolean isDigit(Element element) {
		String token = element.toTokenString();
		return Pattern.compile("[0-9]").matcher(token).find();
	}

	/**
	 * Only a whole token that exactly matches one of PUNCTUATIONS counts, so "(-" or "..." do not.
	 * Elements that are neither Word nor MultiWord are never punctuation.
	 */
	public boolean isPunc (Element element) {
		if (element instanceof Word || element instanceof MultiWord) {
			String token = element.toTokenString();
			for (String punc : PUNCTUATIONS) {
				if (token.equalsIgnoreCase(punc))
					return true;
			}
			return false;
		} else {
			return false;
		}
	}

	public boolean isSkippedAssignment (Element element) {
		return isPunc(element);
	}

	public boolean exclusiveConsecutiveMWs () {
		return exclusiveConsecutiveMWs;
	}

	/**
	 * Element 0 of splitTag is the lowercased part of speech, or a whole unsplit prefix when one
	 * matches.
	 */
	public String Pos(Element e) {
		return splitTag(e.toTagString())[0];
	}

	/**
	 * Fixed order: adjectives, adverbs, nouns, verbs. Entries are null before loading.
	 */
	public ArrayList<Vector<String>> getPartsOfSpeech() {
		ArrayList<Vector<String>> retList = new ArrayList<Vector<String>>();
		retList.add(adjectives);
		retList.add(adverbs);
		retList.add(nouns);
		retList.add(verbs);
		return retList;
	}

	/**
	 * Returns -1.0 when both arguments are the same object or either is null. For anything other
	 * than two Words, each MultiWord tag is split into per-word tags and the pairwise scores are
	 * averaged. For example, a two-word MultiWord against a Word makes two comparisons, divided by
	 * 2. A NoExtendedTagException from any pair propagates.
	 */
	public double getPercTagSimilarities(Element elem1, Element elem2)
			throws NoExtendedTagException {
		if (elem1 != elem2 && elem1 != null && elem2 != null) {
			if (elem1 instanceof Word && elem2 instanceof Word) {
				return getPercTagSimilarities(elem1.toTagString(),
						elem2.toTagString());
			} else {
				Vector<String> fullTags1 = new Vector<String>();
				Vector<String> fullTags2 = new Vector<String>();
				if (elem1 instanceof Word) {
					fullTags1.add(((Word) elem1).getTag());
				} else if (elem1 instanceof MultiWord) {
					String tags = ((MultiWord) elem1).getTag();
					String[] partTags = tags.split(SPACES);
					for (String tag : partTags) {
						fullTags1.add(tag);
					}
				}
				if (elem2 instanceof Word) {
					fullTags2.add(((Word) elem2).getTag());
				} else if (elem2 instanceof MultiWord) {
					String tags = ((MultiWord) elem2).getTag();
					String[] partTags = tags.split(SPACES);
					for (String tag : partTags) {
						fullTags2.add(tag);
					}
				}
				double sumPerc = 0;
				for (String fullTag1 : fullTags1) {
					for (String fullTag2 : fullTags2) {
						sumPerc += getPercTagSimilarities(fullTag1, fullTag2);
					}
				}
				// Elements that are neither Word nor MultiWord add no tags, so this returns 0.0
				// rather than dividing zero by zero.
				if (fullTags1.size() * fullTags2.size() == 0) {
					return 0.0;
				}
				return sumPerc / (fullTags1.size() * fullTags2.size());
			}
		} else {
			return -1.0;
		}
	}

	/**
	 * Compares the lowercased POS against the lowercase entries loaded from the file. A non-Word
	 * is always false.
	 */
	public boolean isTagStartsWith(Element elem, Vector<String> langAttrTags) {
		if (elem instanceof Word) {
			String PoS = this.getPoS((Word) elem).toLowerCase();
			for (String langAttrTag : langAttrTags) {
				if (PoS.startsWith(langAttrTag)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * After separators and wildcard are removed, either tag may be a prefix of the other. With
	 * separator "." the tags "n.c" and "ncms" become "nc" and "ncms" and match.
	 */
	public boolean isTagStartsWithLexTag(String tagOfTagger, String tagOfLexicon) {

		tagOfTagger = removeSplitterAndWildCard(tagOfTagger);
		tagOfLexicon = removeSplitterAndWildCard(tagOfLexicon);

		if (tagOfTagger.startsWith(tagOfLexicon)
				|| tagOfLexicon.startsWith(tagOfTagger)) {
			return true;
		} else {
			return false;
		}
	}

	public boolean areEqualTags(String firstTag, String secondTag) {
		firstTag = removeSplitterAndWildCard(firstTag);
		secondTag = removeSplitterAndWildCard(secondTag);
		return firstTag.equalsIgnoreCase(secondTag);
	}

	/**
	 * The first entry of unsplittedTags that the lowercased tag starts with is kept whole as
	 * element 0, and only the rest is split. With unsplittedTags ["vb"] and separator "\\.", the
	 * tag "VBpres.3" becomes "vbpres.3", which yields ["vb", "pres", "3"]. List order matters,
	 * because the first matching prefix wins.
	 */
	public String[] splitTag(String fullTag) {
		fullTag = fullTag.toLowerCase();
		for (String unsplittedPartOfTag : unsplittedTags) {
			if (fullTag.startsWith(unsplittedPartOfTag)) {
				if (unsplittedPartOfTag.length() == fullTag.length()) {
					String[] retStrings = new String[1];
					retStrings[0] = fullTag;
					return retStrings;
				}
				String splittedPartOfTag = fullTag
						.substring(unsplittedPartOfTag.length());
				String[] splittedParts = splittedPartOfTag
						.split(tagSeparator);
				String[] retStrings = new String[splittedParts.length + 1];
				retStrings[0] = unsplittedPartOfTag;
				for (int i = 0; i < splittedParts.length; i++) {
					retStrings[i + 1] = splittedParts[i];
				}
				return retStrings;
			}
		}

		// ALRITE WE DIDN'T found ANY LOCAL TAG PART
		String[] retStrings;
		if (this.tagSeparator == null) {
			// if tagSeparator IS NOT INITIALIZED RETURN FULLTAG
			retStrings = new String[1];
			retStrings[0] = fullTag;
		} else {
			// tagSeparator is used as a regex; loading escapes ".", "*", "+" and "?" for this
			// call.
			retStrings = fullTag.split(tagSeparator);
		}
		return retStrings;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("\n --Language Attributes--");
		sb.append("\nLanguage: " + this.language);
		sb.append("\nVerbs: " + this.verbs);
		sb.append("\nNouns: " + this.nouns);
		sb.append("\nAdjectives: " + this.adjectives);
		sb.append("\nAdverbs: " + this.adverbs);
		sb.append("\nWildCharacter: " + this.tagWildCard);
		sb.append("\nTagSeparator: " + this.tagSeparator);
		sb.append("\nUnsplittedTags: " + this.unsplittedTags);

		return sb.toString();
	}

	private String getPoS(Word word) {
		return getPoS(word.getTag());
	}

	private String getPoS(String fullTag) {
		String pos = this.splitTag(fullTag)[0];
		return pos;
	}

	/**
	 * Throws when either tag has nothing beyond its POS. Otherwise it counts matches between every
	 * non-POS part of the longer tag and every non-POS part of the shorter one, then divides by
	 * the longer tag's part count minus one. For example, "n.m.s" against "n.m.p" compares [m, s]
	 * with [m, p]; only m–m matches, so the score is 1/2 = 0.5.
	 */
	private double getPercTagSimilarities(String fullTag1, String fullTag2)
			throws NoExtendedTagException {
		if (fullTag1 == null || fullTag2 == null) {
			return -1.0;
		} else {
			String fullTags1[] = splitTag(fullTag1);
			String fullTags2[] = splitTag(fullTag2);

			String bigExtendedTag[] = fullTags1;
			String smallExtendedTag[] = fullTags2;
			if (bigExtendedTag.length < smallExtendedTag.length) {
				bigExtendedTag = fullTags2;
				smallExtendedTag = fullTags1;
			}

			if (fullTags1.length == 1 || fullTags2.length == 1) {
				throw new NoExtendedTagException();
			}

			int counter = 0;
			// ignore first position of the tag -> part of speech
			for (int i = 1; i < bigExtendedTag.length; i++) {
				for (int j = 1; j < smallExtendedTag.length; j++) {
					if (areSamePartialTags(bigExtendedTag[i],
							smallExtendedTag[j])) {
						counter++;
					}
				}
			}
			if (bigExtendedTag.length == 1) {
				return 0.0;
			}
			return (double) counter / (bigExtendedTag.length - 1);
		}
	}

	/**
	 * Splitting and re-joining drops separators: with separator "." and wildcard "*", "N.c*"
	 * becomes "nc*", then "nc".
	 */
	private String removeSplitterAndWildCard(String tag) {
		tag = tag.toLowerCase();
		String tagReconstructed = "";
		for (String part : splitTag(tag)) {
			tagReconstructed += part;
		}
		tagReconstructed = tagReconstructed.replace(this.tagWildCard, "");
		return tagReconstructed;
	}

	// parts listed in skipPartOfTagSimilarity never match any other part;
	// otherwise parts match when equal or one is a prefix of the other,
	// ignoring the wildcard
	private boolean areSamePartialTags(String partOfTag1, String partOfTag2) {
		partOfTag1 = partOfTag1.toLowerCase();
		partOfTag2 = partOfTag2.toLowerCase();
		for (String skipPartTag : skipPartOfTagSimilarity) {
			if (partOfTag1.equalsIgnoreCase(skipPartTag)
					|| partOfTag2.equalsIgnoreCase(skipPartTag)) {
				return false;
			}
		}
		// After skip-listed parts are excluded, the wildcard is stripped so that "m*" and "m"
		// compare equal.
		String localPartOfTag1 = partOfTag1.replace(this.tagWildCard, "");
		String localPartOfTag2 = partOfTag2.replace(this.tagWildCard, "");

		if (localPartOfTag1.equalsIgnoreCase(localPartOfTag2)) {
			return true;
		} else if (localPartOfTag1.startsWith(localPartOfTag2)) {
			return true;
		} else if (localPartOfTag2.startsWith(localPartOfTag1)) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * 
	 * XML Language Attributes PARSE Class
	 */
	private class ParseXML {

		/**
		 * Passed to DocumentBuilder.parse(String), which treats it as a URI.
		 */
		private String filePath;
		private static final String langAttributesName = "Language";
		private static final String langAttributesLangName = "lang";
		private static final String verbName = "verb";
		private static final String nounName = "noun";
		private static final String adjectiveName = "adjective";
		private static final String adverbName = "adverb";
		private static final String tagSeparatorName = "tagSeparator";
		private static final String tagWildCardName = "tagWildCard";
		private static final String unsplittedTagName = "unsplittedTag";
		private static final String skipPartOfTagSimilarityName = "skipTagSimilarity";
		private static final String exclusiveConsecutiveMWsName = "exclusiveConsecutiveMWs";

		public ParseXML(String filePath) {
			this.filePath = filePath;
		}

		public void parse() {
			// parse XML
			Document dom = parseXmlFile();
			parseDocument(dom);
		}

		/**
		 * Any configuration, SAX or IO failure prints its stack trace and ends the JVM with status
		 * 0, so the null return is never reached by callers.
		 */
		private Document parseXmlFile() {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// do not resolve external entities
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setXIncludeAware(false);
				dbf.setExpandEntityReferences(false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				return db.parse(filePath);
			} catch (ParserConfigurationException pce) {
				pce.printStackTrace();
			} catch (SAXException se) {
				se.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			System.out
					.print("Fatal Error During XML parsing.Program will exit.");
			System.exit(0);
			return null;
		}

		/**
		 * getElementsByTagName searches all descendants of the root but not the root itself, so a
		 * root element named Language is not picked up.
		 */
		private void parseDocument(Document dom) {
			// get the root elememt
			org.w3c.dom.Element docEle = dom.getDocumentElement();
			// get a nodelist of elements
			NodeList nl = docEle.getElementsByTagName(langAttributesName);
			if (nl != null && nl.getLength() > 0) {
				for (int i = 0; i < nl.getLength(); i++) {
					// get the Language element
					org.w3c.dom.Element el = (org.w3c.dom.Element) nl.item(i);

					setupObject(el);
				}
			} else
				return;
		}

		/**
		 * tagSeparator is required: firstElement throws NoSuchElementException when it is missing,
		 * and nothing here catches it. The escaping keeps regex metacharacters literal for
		 * String.split.
		 */
		private void setupObject(org.w3c.dom.Element empEl) {
			setLanguage(empEl.getAttribute(langAttributesLangName));
			verbs = toLowerCase(getTextValue(empEl, verbName));
			nouns = toLowerCase(getTextValue(empEl, nounName));
			adjectives = toLowerCase(getTextValue(empEl, adjectiveName));
			adverbs = toLowerCase(getTextValue(empEl, adverbName));
			tagSeparator = getTextValue(empEl, tagSeparatorName).firstElement();
			if (tagSeparator.equals(".") || tagSeparator.equals("*")
					|| tagSeparator.equals("+") || tagSeparator.equals("?")) {
				tagSeparator = "\\" + tagSeparator;
			}
			try {
				// Only the first occurrence is used; if the element is absent the earlier wildcard
				// value is kept.
				tagWildCard = getTextValue(empEl, tagWildCardName)
						.firstElement();
			} catch (NoSuchElementException e) {
				// the tag wildcard is optional
			}
			unsplittedTags = toLowerCase(getTextValue(empEl, unsplittedTagName));
			skipPartOfTagSimilarity = toLowerCase(getTextValue(empEl,
					skipPartOfTagSimilarityName));

			try {
				String stringValue = getTextValue(empEl,
						exclusiveConsecutiveMWsName).firstElement();
				// parseBoolean gives true only for "true" in any case, so any other text turns the
				// setting off.
				exclusiveConsecutiveMWs = Boolean.parseBoolean(stringValue);
			} catch (NoSuchElementException e) {
				// the setting is optional, keep the default
			}

		}

		/**
		 * A new vector is built, so the raw text from the file is left unchanged.
		 */
		private Vector<String> toLowerCase(Vector<String> textValue) {
			Vector<String> lowerCaseVector = new Vector<String>();
			for (String text : textValue) {
				lowerCaseVector.add(text.toLowerCase());
			}
			return lowerCaseVector;
		}

		private void setLanguage(String lang) {
			language = Language.fromShortForm(lang.toLowerCase());
		}

		/**
		 * Collects the text content of every element with the given tag name
		 * below the given element.
		 */
		private Vector<String> getTextValue(org.w3c.dom.Element ele,
				String tagName) {
			// Returns an empty vector, never null, when no element matches, which is why callers
			// can use firstElement and catch NoSuchElementException.
			Vector<String> retVector = new Vector<String>();
			String textVal = null;
			NodeList nl = ele.getElementsByTagName(tagName);
			if (nl != null && nl.getLength() > 0) {
				for (int i = 0; i < nl.getLength(); i++) {
					org.w3c.dom.Element el = (org.w3c.dom.Element) nl.item(i);
					// get the text
					textVal = el.getFirstChild().getNodeValue();
					retVector.add(textVal);
				}
				return retVector;
			} else {
				return retVector;
			}
		}
	}

}
