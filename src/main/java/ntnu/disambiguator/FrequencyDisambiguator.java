package ntnu.disambiguator;

import com.almworks.sqlite4java.SQLiteException;

import iai.globals.Language;

import ilsp.core.DisjunctiveWord;
import ilsp.core.Element;
import ilsp.core.VectorElement;
import ilsp.core.Word;

import java.io.File;
import java.util.Vector;

/**
 * Simple frequency-based WSD approach.
 */
public class FrequencyDisambiguator extends BaseDisambiguator {
	private FrequencyDictionary frequencyDict; // dictionary for lemma frequencies
	public static String dewacDBPath = "data/Disambiguator/dewac-freq-db";

	/**
	 * Instantiate a frequency-based disambiguator for a particular target language.
	 * @param targetLanguage the target language of the input to disambiguate.
	 * @throws SQLiteException
	 * @throws IllegalArgumentException when the target language is not supported by the system.
	 */
	public FrequencyDisambiguator(Language targetLanguage) throws SQLiteException, IllegalArgumentException {
		// Only German is supported; any other language throws.
		if (targetLanguage == Language.GERMAN)
			frequencyDict = new FrequencyDictionary(new File(dewacDBPath));
		else
			throw new IllegalArgumentException();
	}

	/**
	 * Create a disambiguator sharing the frequency dictionary of an existing one.
	 * @param existing the disambiguator to copy.
	 */
	public FrequencyDisambiguator(FrequencyDisambiguator existing) {
		frequencyDict = new FrequencyDictionary();
		frequencyDict = existing.frequencyDict;
	}
	
	/**
	 * The dictionary is shared with copies made by copyDisamb, so disposing here closes it for
	 * them too.
	 */
	public void dispose() {
		frequencyDict.dispose();
	}

	@Override
	public Word disambiguateDisjunctiveWord(DisjunctiveWord word, Vector<Element> context) {
		// Each candidate first gets its raw frequency, then its share of the total. For example,
		// 30 and 10 become 0.75 and 0.25, and on a tie the earlier candidate wins.
		double total = 0;
		Vector<Element> candidates = word.getElements();
		for (Element e : candidates) {
			Word candidate = (Word)e;
			int freq = 0;
			try {
				freq =  frequencyDict.lookup(candidate.getLemma());
			} catch (SQLiteException e1) {
				// Rethrown unchecked because the overridden signature declares no checked
				// exceptions.
				throw new RuntimeException();
			}
			candidate.setDisambiguationScore(freq);
			total += freq;
		}
		Word topWord = null;
		// When no candidate has a frequency, a random reading gets a fixed low score and the rest
		// keep 0.
		if (total!=0.0) {
			for (Element e: candidates) {
				Word candidate = (Word) e;
				double freq = candidate.getDisambiguationScore();
				candidate.setDisambiguationScore(freq/total); 
				if (topWord==null || (candidate.getDisambiguationScore() > topWord.getDisambiguationScore())) {
					topWord = candidate;
				}
			}
			prob += Math.log(topWord.getDisambiguationScore());
		} else {
			topWord = RandomDisambiguator.disambiguateDisjunctiveWord(word);
			topWord.setDisambiguationScore(Math.log(0.0000001)); // arbitrary score here
			prob += topWord.getDisambiguationScore();
		}
		return topWord;
	}

	@Override
	public FrequencyDisambiguator copyDisamb() {
		/* copy constructor */
		return new FrequencyDisambiguator(this);
	}

	/**
	 * The words of the result are new copies without scores, so the log scores of the chosen
	 * readings are summed while disambiguating.
	 */
	@Override
	public void disambiguate(VectorElement ele) {
		prob = 0;
		super.disambiguate(ele);
	}

	@Override
	public double getLogProb() {
		return prob;
	}
}
