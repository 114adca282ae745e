/*
 * Builds gold-standard alignments from a hand-written flat text file and writes them, with the
 * parsed SL sentences, as two XML files. main checks eight or nine positional arguments, sets the
 * static extended flag and then builds the object, whose constructor loads the SL and TL corpus
 * documents for the language pair. run filters the flat lines, cuts out each sentence block by ID,
 * and handleOneSentence stores the current sentence pair in the slSentence and tlSentence fields
 * that handleOneLine and the word and phrase lookups read, so those must run after it. Each gold
 * AlignMap then goes through the parser, which adds phrase-to-phrase alignments, and its XML is
 * collected. Most format or lookup errors print a message and call System.exit(0).
 */
package ilsp.phraseAlignerTools;

import iai.globals.Language;
import iai.resources.Paths;

import ilsp.core.Document;
import ilsp.core.Element;
import ilsp.core.Phrase;
import ilsp.core.Sentence;
import ilsp.core.Word;
import ilsp.ioTools.FileIO;
import ilsp.phraseAligner.components.AlignMap;
import ilsp.phraseAligner.components.Parser;
import ilsp.phraseAligner.core.Alignment;
import ilsp.phraseAligner.core.MultiWordSent;
import ilsp.phraseAligner.core.pair.Pair;
import ilsp.phraseAligner.global.FileMethods;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

public class CreateGoldAlgnFromFlat {

	/**
	 * Set only by main when the ninth argument is -extend, and passed to toXML for every sentence
	 * written by run.
	 */
	private static boolean extended = false;
	private Language sLang;
	private Language tLang;
	private Document slDocument;
	private Document tlDocument;
	private Parser parser;
	/**
	 * Current sentence pair, assigned by handleOneSentence and then read by the lookups and by run
	 * when it loads the parser.
	 */
	private Sentence slSentence;
	private Sentence tlSentence;
	private String goldOutputPath;
	private String flatInputPath;

	public CreateGoldAlgnFromFlat(Language sLang, Language tLang) {
		this.sLang = sLang;
		this.tLang = tLang;
		parser = new Parser(this.sLang, this.tLang);
		// Loading happens in the constructor, so a missing corpus file ends the program before any
		// setter or run call.
		loadParallelDocument();
	}

	public void setFlatPath(String flatPath) {
		this.flatInputPath = flatPath;
	}

	public void setGoldPath(String goldPath) {
		this.goldOutputPath = goldPath;
	}

	/**
	 * Run the corresponding sentences.
	 * 
	 * @param minId
	 *            The minimum Id
	 * @param maxId
	 *            The maximum Id
	 */
	public void run(int minId, int maxId) {
		// The file is filtered once, but each sentence ID is then searched from the start of the
		// filtered list.
		ArrayList<String> lines = FileMethods.readFile(flatInputPath, "UTF-8");
		ArrayList<String> usefullLines = removeUselessLines(lines);
		StringBuffer alignments = new StringBuffer();
		alignments.append(AlignMap.initXML());
		Sentence parsedSentence;
		Document parsedDocument = new Document(slDocument.getId());
		// The range is inclusive and IDs are 1-based because handleOneSentence reads element id-1;
		// for -sent 1-3 the elements 0, 1 and 2 are used. If minId is greater than maxId the loop
		// does not run and both files are still written with no sentences.
		for (int id = minId; id <= maxId; id++) {
			ArrayList<String> linesOfSentence = getLinesOfSentence(usefullLines, id);
			AlignMap goldAlignMap = handleOneSentence(linesOfSentence, id);
			// handleOneSentence must come first, since it sets the slSentence and tlSentence
			// fields passed here.
			parser.loadSentencePair(slSentence, tlSentence, goldAlignMap);
			parser.parseSlSentence(false);
			// Parser alignments join the same map after the gold ones, so the written XML holds
			// both kinds.
			goldAlignMap.addAll(parser.getP2PAlignments());
			parsedSentence = parser.getParsedSentence();
			alignments.append(goldAlignMap.toXML(id, extended) + "\n");
			parsedDocument.addToVector(parsedSentence);
			System.out.print("\nSentence with ID: " + id + " finished successfully!");
		}
		System.out.print("\n\nAll sentences finish successfully!!!");
		alignments.append(AlignMap.finilizeXML());
		String parsedDoc = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		parsedDoc += parsedDocument.toXML("");
		// Both files are written only after every sentence in the range has passed, so an exit
		// inside the loop leaves no output.
		FileMethods.saveToFile(goldOutputPath + "/alignmentsGolden.xml", alignments.toString());
		FileMethods.saveToFile(goldOutputPath + "/parsedGolden.xml", parsedDoc);
		System.out.print("\nThe Golden Alignments saved " + goldOutputPath + "/alignmentsGolden.xml");
		System.out.print("\nThe Golden Parsed saved " + goldOutputPath + "/parsedGolden.xml");
	}

	/**
	 * Get the lines of a given sentence.
	 * 
	 * @param lines
	 *            The input lines
	 * @param id
	 *            The ID
	 * @return A list with lines of a given sentence
	 */
	private ArrayList<String> getLinesOfSentence(ArrayList<String> lines, int id) {
		// Finds the header line exactly equal to "SENTENCE PAIR WITH ID==<id>" and collects the
		// lines after it up to the next line starting with "SE" or the end of input, skipping
		// lines that begin with "=". A header on the last line yields an empty list, and a missing
		// header exits.
		ArrayList<String> sentenceLines = new ArrayList<String>();
		Iterator<String> it = lines.iterator();
		String line;
		while (true) {
			if (it.hasNext()) {
				line = it.next();
				if (line.equals("SENTENCE PAIR WITH ID==" + Integer.toString(id))) {
					if (!it.hasNext()) {
						break;
					}
					line = it.next();
					while (true) {
						// The next block's header starts with "SENTENCE", so this ends the current
						// block.
						if (line.startsWith("SE")) {
							break;
						}
						if (!line.startsWith("=")) {
							sentenceLines.add(line);
						}
						if (it.hasNext()) {
							line = it.next();
						} else {
							break;
						}
					}
					break;
				}
			} else {
				System.out.print("\nERROR: The Sentence with ID==" + id + " is missing.");
				System.out.print("\nSystem exit.");
				System.exit(0);
				return null;
			}
		}
		return sentenceLines;
	}

	/**
	 * Remove useless lines from input.
	 * 
	 * @param input
	 *            The input lines
	 * @return The lines with useful content
	 */
	private ArrayList<String> removeUselessLines(ArrayList<String> input) {
		// Keeps the accepted lines in their original order, so block boundaries found later stay
		// intact.
		ArrayList<String> outLines = new ArrayList<String>();
		for (String line : input) {
			if (isUsefulLine(line)) {
				outLines.add(line);
			}
		}
		return outLines;

	}

	/**
	 * Handle one sentence.
	 * 
	 * @param linesOfSentence
	 *            The input lines
	 * @param index
	 *            The index
	 * @return The gold alignment map
	 */
	private AlignMap handleOneSentence(ArrayList<String> linesOfSentence, int index) {
		Sentence slSent;
		// Sentence ID N maps to the Nth element of each document; both documents must list their
		// sentences in the same order.
		slSent = (Sentence) slDocument.getElement(index - 1);
		slSentence = slSent;
		Sentence tlSent;
		tlSent = (Sentence) tlDocument.getElement(index - 1);
		tlSentence = tlSent;
		AlignMap goldAlignmentMap = new AlignMap();
		for (String line : linesOfSentence) {
			handleOneLine(goldAlignmentMap, line);
		}
		// Convert the AlignMap to LinkedLIst
		LinkedList<Alignment> alignments = goldAlignmentMap.toAlignments();
		Collections.sort(alignments);

		return goldAlignmentMap;
	}

	/**
	 * The parallel document is loaded.
	 */
	private void loadParallelDocument() {
		// Both files sit in the corpus folder for the pair and are named by the upper-cased short
		// form, so de to en reads DE.xml and EN.xml.
		String slPath = Paths.getResParCorpus(sLang, tLang).getAbsolutePath();
		slPath += "/" + sLang.getShortForm().toUpperCase() + ".xml";
		String tlPath = Paths.getResParCorpus(sLang, tLang).getAbsolutePath();
		tlPath += "/" + tLang.getShortForm().toUpperCase() + ".xml";
		try {
			slDocument = (Document) FileIO.readXMLFileToElement(slPath, "UTF-8");
			tlDocument = (Document) FileIO.readXMLFileToElement(tlPath, "UTF-8");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.out.print("\nERROR: Cannot read the SL.xml and/or TL.xml");
			System.exit(0);
		}
	}

	/**
	 * Handle one line of the flat format and add its alignments to the map.
	 * 
	 * @param alignMap
	 *            The alignment map
	 * @param line
	 *            The input line
	 */
	private void handleOneLine(AlignMap alignMap, String line) {
		// A line is read as SL id and token, then one TL field (a TL id and token pair, "0" for
		// unaligned, or a phrase label), then further TL id and token pairs. For example "3 Haus 5
		// house" aligns SL word 3 to TL word 5, and "3 Haus 0" adds nothing.
		int counter = 0;
		Vector<Element> tlElements = new Vector<>();
		String[] lineParts = line.split("\\s+");
		// getSlWord returns null on token mismatch, so a second try joins two fields for SL tokens
		// containing a space and moves the TL start to field 3.
		Element slElement = getSlWord(lineParts[0], lineParts[1]);
		counter = 2;
		if (slElement == null) {// The sl word is bigger
			slElement = getSlWord(lineParts[0], lineParts[1] + " " + lineParts[2]);
			counter = 3;
		}
		if (slElement == null) {
			System.out.print("\nERROR: At SL Sentence: " + slSentence.getId());
			System.out.print("\nFlat Word: id==[" + lineParts[0] + "], token==[" + lineParts[1] + "]");
			System.exit(0);
		}

		// counter now points at the first TL field, which must exist.
		if (lineParts.length <= counter) {
			System.out.print("\nERROR: Missing the TL part.");
			System.out.print("\n>>>>At sentence " + slSentence.getId() + "\n");
			System.out.print("\n>>>>At line " + line + "\n\n");
			System.exit(0);
		}
		Phrase tlPhrase = null;
		// There is a TL word
		if (Character.isDigit(lineParts[counter].charAt(0)) && !(lineParts[counter].equals("0"))) {
			Element tlElement = null;
			try {
				tlElement = getTlWord(lineParts[counter], lineParts[counter + 1]);
			} catch (Exception e) {
				System.out.print(">>>>" + slSentence.getId() + "\n");
				System.out.print("\n>>>>" + line + "\n\n");
				System.exit(0);
			}
			tlElements.add(tlElement);
			counter += 2;
		} else if (lineParts[counter].equals("0")) { // The sl word is not
														// aligned to tl word
			counter += 1;
		} else { // There is a Phrase
			tlPhrase = getTlPhrase(lineParts[counter]);
			counter += 1;
		}
		// Remaining fields are read in pairs; a missing token makes lineParts[index + 1] throw
		// inside the try, which is reported and exits.
		for (int index = counter; index < lineParts.length; index += 2) {
			Element tlElement = null;
			try {
				tlElement = getTlWord(lineParts[index], lineParts[index + 1]);
			} catch (Exception e) {
				System.out.print("\n\nERROR: (Propably missing the ID or the token of TL word)");
				System.out.print("\n>>>>" + line + "\n\n");
				System.exit(0);
			}
			tlElements.add(tlElement);
		}
		// Wraps the TL sentence so the phrases containing a given word can be looked up.
		MultiWordSent tlSent = new MultiWordSent(tlSentence);
		/**
		 * The TL words belong to same Phrases, thus the phrases aligned to the
		 * SL word each other
		 */
		if (tlElements.size() >= 2) {
			Phrase phraseOfTlWord;
			phraseOfTlWord = tlSent.getPhrasesOf(tlElements.firstElement()).firstElement();
			for (int i = 1; i < tlElements.size(); i++) {
				Phrase phraseOfTlWord2 = tlSent.getPhrasesOf(tlElements.get(i)).firstElement();
				if (phraseOfTlWord != phraseOfTlWord2) {
					System.out.print("\nERROR: The TL words belong to different Phrases.");
					System.out.print("\n" + tlElements.firstElement().toTokenString() + "(" + tlElements.firstElement().getId() + ")");
					System.exit(0);
				}
			}
		}
		// Passes only when the first TL word's first phrase is the same object as the labelled
		// phrase, or both are null, as when no label was given and the lookup threw so
		// phraseOfTlWord stayed null.
		if (tlElements.size() >= 1) {
			Phrase phraseOfTlWord = null;
			try {
				phraseOfTlWord = tlSent.getPhrasesOf(tlElements.firstElement()).firstElement();
			} catch (Exception e) {
				System.out.print("");
			}
			if (phraseOfTlWord != tlPhrase) {
				System.out.print("\n\nERROR: The TL word belongs to different TL word(s).");
				System.out.print("\n@line: " + line);
				System.out.print("\nThe TL word:: " + tlElements.firstElement().toTokenString() + "(" + tlElements.firstElement().getId() + ")]"
						+ " seems to belong to phrases with different ID");
				System.out.print("\nParallel Corpus:: ID==" + phraseOfTlWord.getId() + ", " + phraseOfTlWord);

				System.out.print("\nFlat Format:: ID== " + tlPhrase.getId() + ", " + tlPhrase);
				System.exit(0);
			}
		}

		// The TL word was Phrase
		if (tlPhrase != null) {
			Alignment alignment = new Alignment(slElement, tlPhrase, "");
			alignMap.add(alignment);
		}
		// Each TL word gets its own alignment to the same SL element, all with an empty string as
		// the third argument.
		for (Element tl : tlElements) {
			if (slElement == null || tl == null) {
				new Exception().printStackTrace();
				System.out.print("\n>>>>" + slSentence.getId() + "\n");
				System.out.print("\n>>>>" + line + "\n\n");
				System.exit(0);
			}
			Alignment alignment = new Alignment(slElement, tl, "");
			alignMap.add(alignment);
		}
	}

	/**
	 * It is checked if the line is useful
	 * 
	 * @param line
	 *            The input line
	 * @return True if the flat line is useful
	 */
	private boolean isUsefulLine(String line) {
		// Keeps sentence headers, "=" separator lines and lines starting with a digit, which are
		// alignment rows; blank and other lines are dropped.
		if (line.startsWith("SENTENCE")) {
			return true;
		}
		if (line.startsWith("=")) {
			return true;
		}
		for (int i = 0; i < 10; i++) {
			if (line.startsWith(Integer.toString(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Get the SL word with the given ID if its token matches.
	 * 
	 * @param id
	 *            The ID
	 * @param goldLemma
	 *            The token
	 * @return The word
	 */
	private Word getSlWord(String id, String goldLemma) {
		// Non-numeric IDs throw NumberFormatException here. The token check ignores case, and null
		// is returned both when the ID is absent and when the token differs, which lets
		// handleOneLine retry with a two-field token.
		int i = Integer.parseInt(id);
		for (Word slWord : slSentence.getWordList()) {
			if (slWord.getId() == i) {
				if (slWord.toTokenString().equalsIgnoreCase(goldLemma)) {
					return slWord;
				} else {
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Get the Word which is th TL word.
	 * 
	 * @param id
	 *            The ID
	 * @param flatToken
	 *            The token
	 * @return The Word
	 * @throws Exception
	 *             Is thrown when exception occurs
	 */
	private Word getTlWord(String id, String flatToken) throws Exception {
		// Unlike the SL lookup, this compares toString() rather than toTokenString(), and a
		// mismatch or a missing ID exits instead of returning null.
		int i = -1;
		i = Integer.parseInt(id);
		for (Word tlWord : tlSentence.getWordList()) {
			if (tlWord.getId() == i) {
				if (tlWord.toString().equalsIgnoreCase(flatToken)) {
					return tlWord;
				} else {
					System.out.print("\nERROR: At TL Sentence: " + tlSentence.getId());
					System.out.print("\nFlat Word: id==[" + id + "], token==[" + flatToken + "]");
					System.out.print("\nTL Word: id==[" + tlWord.getId() + "], token==[" + tlWord.toString() + "]");
					System.exit(0);
				}
			}
		}
		System.out.print("\nERROR: At TL Sentence: " + tlSentence.getId());
		System.out.print("\nFlat Word: id==[" + id + "], token==[" + flatToken + "]");
		System.out.print("\n The TL sentence does not contain word with such an ID");
		System.exit(0);
		return null;
	}

	/**
	 * Get the TL phrase whose type followed by its ID equals the given string.
	 * 
	 * @param tlPhrase
	 *            The TL phrase
	 * @return The phrase
	 */
	private Phrase getTlPhrase(String tlPhrase) {
		String stringPhrase;
		for (Element e : tlSentence.getPhrases()) {
			// The label is the phrase type followed directly by its ID, and the first phrase whose
			// label matches is returned.
			stringPhrase = String.valueOf(((Phrase) e).getType()) + ((Phrase) e).getId();
			if (stringPhrase.equals(tlPhrase)) {
				return (Phrase) e;
			}
		}

		System.out.print("\nError@Sentence: " + tlSentence.getId() + "\n");
		System.out.print("\nThe phrase :" + tlPhrase + " does not exist");
		System.exit(0);
		return null;
	}

	/**
	 * Present the usage of the software.
	 */
	private static void usage() {
		System.out.println("\nUsage:  createGoldFromFlat -lang <languages> -sent <sentences> -flatPath <path> -goldPath <path> [-extend]");
		System.out.println("where languages :");
		System.out.println("\t[srcLang]-[tgtLang]   Retrieves the language pair of \"srcLang\" and \"tgtLang\"");
		System.out.println("where sentences :");
		System.out.println(
				"\t[minSent]-[maxSent]   Retrieves all sentences with id: \"minSent\" - \"maxSent\" with (\"minSent\",\"maxSent\">0 && \"minSent\"<=\"maxSent\")");
		System.out.println("where path :");
		System.out.println("\t                      Sets the path with alignments ");
		System.out.println("where -extend :");
		System.out.println("\t                      Use extended info for elements in \"alignmentsGolden.xml\" file.");
		System.out.println("\nExample: createGoldFromFlat -lang DE-EN -sent 1-100 -flatPath c:\\flat.xml -goldPath c:\\folderName");
		System.exit(0);
	}

	public static void main(String[] args) {
		// Arguments are positional: -lang, pair, -sent, range, -flatPath, path, -goldPath, path
		// and an optional -extend; usage() exits, so later lines never see a bad count.
		if (!(args.length == 8 || args.length == 9)) {
			usage();
		}
		String paramLang = args[0];
		String language = args[1];
		String paramSent = args[2];
		String sentences = args[3];
		String paramFlat = args[4];
		String flatPath = args[5];
		String paramGoldPath = args[6];
		String goldPath = args[7];

		// Languages
		if (!paramLang.equals("-lang")) {
			usage();
		}
		// A pair such as "DE-EN" becomes de and en, the forms passed to fromShortForm.
		String[] langs = language.toLowerCase().split("-");
		if (langs.length != 2) {
			usage();
		}
		Language sLang = Language.fromShortForm(langs[0].toLowerCase());
		Language tLang = Language.fromShortForm(langs[1].toLowerCase());

		// Sentences
		if (!paramSent.equals("-sent")) {
			usage();
		}
		// A range such as "1-100" gives 1 and 100; no check enforces that the first is not greater
		// than the second.
		String[] splitSent = sentences.split("-");
		if (splitSent.length != 2) {
			usage();
		}
		int minSent = 0;
		int maxSent = 0;
		try {
			minSent = Integer.parseInt(splitSent[0]);
			maxSent = Integer.parseInt(splitSent[1]);
		} catch (NumberFormatException e) {
			usage();
		}
		// Flat path
		if (!paramFlat.equals("-flatPath")) {
			usage();
		}

		// Gold path
		if (!paramGoldPath.equals("-goldPath")) {
			usage();
		}

		// The extended feature
		if (args.length == 9) {
			if (!args[8].equals("-extend")) {
				usage();
			}
			extended = true;
		}

		Pair.getInstance(sLang, tLang);
		CreateGoldAlgnFromFlat goldenConstructor = new CreateGoldAlgnFromFlat(sLang, tLang);
		goldenConstructor.setFlatPath(flatPath);
		goldenConstructor.setGoldPath(goldPath);
		goldenConstructor.run(minSent, maxSent);
	}
}
