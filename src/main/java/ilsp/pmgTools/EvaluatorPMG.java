/*
 * Scores a parsed document against a golden one over a range of sentence ids, by how many golden
 * words end up grouped the same way. The constructor loads both documents. run then calls
 * evaluateSentence for each id, which fills the shared sentence fields, builds the alignments map
 * by mutual best matching of phrases, and scores the pair, adding to the running correctAll and
 * wrongAll totals. A missing sentence, a missing file or a word-count mismatch ends the process
 * through System.exit(0).
 */
package ilsp.pmgTools;

import iai.globals.Language;

import ilsp.core.Document;
import ilsp.core.Element;
import ilsp.core.Phrase;
import ilsp.core.Sentence;
import ilsp.core.Word;
import ilsp.ioTools.FileIO;
import ilsp.phraseAligner.components.AlignMap;
import ilsp.phraseAligner.core.GoldAlignments;
import ilsp.phraseAligner.core.MultiWordSent;
import ilsp.phraseAligner.core.pair.Pair;
import ilsp.phraseAligner.resources.PhraseAlignerPaths;

import java.io.FileNotFoundException;
import java.util.Vector;

public class EvaluatorPMG {

	private boolean printXML = false;
	private boolean printAlignments = false;
	private boolean printSentAccuracy = true;

	private Language sLang;
	private Language tLang;
	private Document parsedSlDocument;
	private Document goldenSlDocument;

	private MultiWordSent goldenSlSentenceMW;
	private MultiWordSent parsedSlSentenceMW;

	private GoldAlignments goldAlignments;
	private AlignMap alignments;

	/**
	 * Running token totals across run calls; they are never reset, so a second run on the same
	 * instance adds to the first.
	 */
	private int correctAll = 0;
	private int wrongAll = 0;

	public EvaluatorPMG(Language sLang, Language tLang, String pathFile) {
		this.sLang = sLang;
		this.tLang = tLang;

		// Load Parsed File
		parsedSlDocument = loadParsedDocument(pathFile);

		// Load Golden Parsed File
		PhraseAlignerPaths.getInstance(this.sLang, this.tLang);
		String goldenParsed = PhraseAlignerPaths.getInstance().getParsedGoldenFullPath();
		goldenSlDocument = loadParsedDocument(goldenParsed);

		goldAlignments = new GoldAlignments(this.sLang, this.tLang);
		goldAlignments.loadAlignments();

	}

	public void run(int minId, int maxId) {

		Pair.getInstance(sLang, tLang);

		double accuracy = 0;
		// Sentence accuracy is the mean of the per-sentence ratios; for example, ids 3 to 4
		// scoring 1.0 and 0.5 give 1.5/2 == 75.0.
		for (int pairIndex = minId; pairIndex <= maxId; pairIndex++) {
			accuracy += evaluateSentence(pairIndex);
		}
		// With an empty range the loop is skipped, and both printed ratios then divide zero by
		// zero or by a negative count.
		int totalSentences = maxId - minId + 1;
		int totalTokens = correctAll + wrongAll;
		System.out.println("\n\nPMG Evaluator 2.1");
		System.out.println("Language Pair: " + sLang.getShortForm().toUpperCase() + "-"
				+ tLang.getShortForm().toUpperCase());
		System.out.println("Accuracy of Sentences(" + minId + "-" + maxId + ") :: " + accuracy + "/" + totalSentences
				+ "==" + (accuracy * 100) / totalSentences);
		System.out.println("Accuracy of Tokens \t:: " + correctAll + "/" + totalTokens + "=="
				+ ((double) (correctAll * 100) / totalTokens));
	}

	private double evaluateSentence(int pairIndex) {

		collectSentence(pairIndex);
		alignWithOptimalPhrases();
		return evaluateSentencePair();
	}

	/**
	 * Does a linear search by id in each document and takes the first match; matched elements must
	 * be Sentence instances for the cast.
	 */
	private void collectSentence(int id) {

		goldenSlSentenceMW = null;
		parsedSlSentenceMW = null;
		for (Element e : parsedSlDocument.getElements()) {
			if (e.getId() == id) {
				parsedSlSentenceMW = new MultiWordSent((Sentence) e);
				break;
			}
		}
		for (Element e : goldenSlDocument.getElements()) {
			if (e.getId() == id) {
				goldenSlSentenceMW = new MultiWordSent((Sentence) e);
				break;
			}
		}
		if (parsedSlSentenceMW == null || goldenSlSentenceMW == null) {
			System.out.print("The sentence with ID==" + id + " is missing.");
			System.exit(0);
		}
		if (printXML) {
			System.out.print("\nGold XML:" + goldenSlSentenceMW.toXML(""));
			System.out.print("\nParsed XML:" + parsedSlSentenceMW.toXML(""));
		}
	}

	/**
	 * A parsed phrase is aligned only when it and its best golden phrase choose each other,
	 * compared by reference. Example: parsed P1{1,2}, P2{3} and golden G1{1,2,3}. P1 scores 2/3
	 * against G1, and G1's best parsed phrase is P1, so they align. P2 also picks G1 (1/3), but G1
	 * points back to P1, so P2 stays unaligned. Each golden phrase therefore gets at most one
	 * parsed partner.
	 */
	private void alignWithOptimalPhrases() {

		alignments = new AlignMap();

		if (printAlignments) {
			System.out.println("\nPhrase alignment:");
		}
		for (Element parsedElement : parsedSlSentenceMW.getPhrases()) {
			Phrase bestMatchGoldenPhrase = getBestMatchPhrase((Phrase) parsedElement,
					goldenSlSentenceMW.getPhrases());
			// This is null only when the golden sentence has no phrases, since every score beats
			// the initial -1.
			if (bestMatchGoldenPhrase == null) {
				continue;
			}
			Phrase bestMatchParsedPhrase = getBestMatchPhrase(bestMatchGoldenPhrase,
					parsedSlSentenceMW.getPhrases());
			double maxPercentag = helpAveragePercentage(bestMatchGoldenPhrase, bestMatchParsedPhrase);

			if (parsedElement == bestMatchParsedPhrase) {
				alignments.insertAlignment(bestMatchGoldenPhrase, parsedElement);

				if (printAlignments) {
					String types = "TYPE::" + bestMatchGoldenPhrase.getType() + "-" + bestMatchParsedPhrase.getType();
					System.out.println(bestMatchGoldenPhrase + " -> " + bestMatchParsedPhrase + ", " + types + ", SIM=="
							+ maxPercentag);
				}
			}
		}
	}

	/**
	 * Returns the phrase with the highest score, keeping the earliest on ties because only a
	 * strictly greater score replaces it; returns null for an empty vector.
	 */
	private Phrase getBestMatchPhrase(Phrase phrase, Vector<Element> phrases) {

		double maxPercentage = -1;
		double currentPercentage;
		Phrase bestMatchPhrase = null;

		for (Element aPhrase : phrases) {
			currentPercentage = helpAveragePercentage(phrase, (Phrase) aPhrase);
			if (currentPercentage > maxPercentage) {
				maxPercentage = currentPercentage;
				bestMatchPhrase = (Phrase) aPhrase;
			}
		}
		return bestMatchPhrase;
	}

	/**
	 * Counts each golden word once. Loose golden words are correct when the parsed sentence also
	 * leaves a word with the same id outside phrases. All words of unaligned golden phrases are
	 * wrong. Words of aligned golden phrases are correct when shared with their single parsed
	 * partner.
	 */
	private double evaluateSentencePair() {

		int correct = 0;
		int wrong = 0;

		for (Element goldWord : goldenSlSentenceMW.getElsNotInPhrase()) {
			if (!(goldWord instanceof Word)) {
				continue;
			} else {
				boolean found = false;
				for (Element parsedWord : parsedSlSentenceMW.getElsNotInPhrase()) {
					if (!(parsedWord instanceof Word)) {
						continue;
					}
					if (goldWord.getId() == parsedWord.getId()) {
						if (printAlignments) {
							System.out.print("\nWord Alignment: " + goldWord + " -> " + parsedWord);
						}
						correct++;
						found = true;
						break;
					}
				}
				if (!found) {
					if (printAlignments) {
						System.out.print("\nMissing Word Alignment: " + goldWord);
					}
					wrong++;
				}
			}
		}

		for (Element phrase : goldenSlSentenceMW.getPhrases()) {
			if ((alignments.getTargetElements(phrase).size()) == 0) {
				Phrase goldenPhrase = (Phrase) phrase;
				wrong += goldenPhrase.getWordList().size();
			}
		}

		for (Element phrase : goldenSlSentenceMW.getPhrases()) {
			Vector<Element> parsedAligned = alignments.getTargetPhrases(phrase);
			if (parsedAligned.size() > 0) {
				int cor = helpNumCommonGoldWords((Phrase) phrase, (Phrase) parsedAligned.firstElement());
				correct += cor;
				wrong += ((Phrase) phrase).getWordList().size() - cor;
			}
		}

		// The three counts must together cover every golden word exactly once; otherwise the
		// process exits.
		if ((correct + wrong) != goldenSlSentenceMW.getWords().size()) {
			System.out.print("The number of words are not correct: ");
			System.out.print((correct + wrong) + " vs " + goldenSlSentenceMW.getWords().size());
			System.out.print("\n Sentence Pair " + goldenSlSentenceMW.getId());
			System.exit(0);
		}

		this.correctAll += correct;
		this.wrongAll += wrong;

		// A golden sentence without words gives 0/0 here, which is NaN.
		double accuracy = (double) correct / ((double) correct + wrong);
		if (this.printSentAccuracy) {
			System.out.print("\nAccuracy of Sentence: " + parsedSlSentenceMW.getId() + ": " + correct + "/"
					+ (correct + wrong) + "==" + accuracy);
		}
		return accuracy;
	}

	private Document loadParsedDocument(String fullPath) {
		Document docMW = null;
		try {
			docMW = (Document) FileIO.readXMLFileToElement(fullPath, "UTF-8");
		} catch (FileNotFoundException e1) {
			System.out.print("\nERROR: System cannot find the file: " + fullPath);
			System.exit(0);
		}
		return docMW;
	}

	/**
	 * Overlap divided by the larger element count; for example, 2 shared ids between phrases of 3
	 * and 2 elements give 2/3, and two empty phrases give 0.0.
	 */
	private double helpAveragePercentage(Phrase gold, Phrase parsed) {
		int common = helpNumCommonGoldWords(gold, parsed);
		int sumWords = gold.getElements().size();
		if (sumWords < parsed.getElements().size()) {
			sumWords = parsed.getElements().size();
		}
		if (sumWords == 0) {
			return 0.0;
		}
		return ((double) common) / sumWords;
	}

	/**
	 * Counts every id-equal pair, so an id repeated in either phrase is counted once per matching
	 * pair.
	 */
	private int helpNumCommonGoldWords(Phrase gold, Phrase parsed) {
		int counter = 0;
		for (Element goldWord : gold.getElements()) {
			for (Element parsedWord : parsed.getElements()) {
				if (goldWord.getId() == parsedWord.getId()) {
					counter++;
				}
			}
		}
		return counter;
	}

	private static void usage() {
		System.out.print("Usage: evaluatorPMG -lang <Sentence Pairs> -lang <Language Pair> -parsedPath <Parsed File>");
		System.out.print("\nExample:: evaluatorPMG -lang DE-EN -sent 23-33 -parsedPath c:\\DE_parsed.xml");
		System.exit(0);
	}

	public static void main(String[] args) {

		// Arguments are positional: -lang, a pair such as DE-EN, -sent, a range such as 23-33,
		// then -parsedPath and the file. usage exits the process, so nothing runs past a failed
		// check.
		if (args.length != 6) {
			usage();
		}
		String paramLang = args[0];
		String language = args[1];
		String paramSent = args[2];
		String sentences = args[3];
		String paramParsedPathfile = args[4];
		String parsedPathfile = args[5];

		// Get the parameter of language
		if (!paramLang.equals("-lang")) {
			usage();
		}
		String[] langs = language.toLowerCase().split("-");
		if (langs.length != 2) {
			usage();
		}
		Language sLang = Language.fromShortForm(langs[0].toLowerCase());
		Language tLang = Language.fromShortForm(langs[1].toLowerCase());

		// Get the parameter of sentence pairs
		if (!paramSent.equals("-sent")) {
			usage();
		}
		// Because the range is split on '-', negative ids cannot be given.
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

		// Unlike the other flags, this one is matched ignoring case.
		if (!(paramParsedPathfile.equalsIgnoreCase("-parsedPath"))) {
			usage();
		}

		EvaluatorPMG evaluator = new EvaluatorPMG(sLang, tLang, parsedPathfile);
		evaluator.run(minSent, maxSent);
	}
}
