/*
 * Attaches frequency scores to the readings of every disjunctive word in a sentence, changing the
 * sentence in place and returning the same object.
 */
package ntnu.disambiguator;

import com.almworks.sqlite4java.SQLiteException;

import iai.globals.Language;

import ilsp.core.DisjunctiveWord;
import ilsp.core.Element;
import ilsp.core.Sentence;

import java.util.logging.Level;

/**
 * An instance of a frequency scorer.
 *
 * TODO: dispose
 */
public class FrequencyScorer implements IScorer {
	FrequencyDisambiguator disambiguator;
		
	public FrequencyScorer(Language targetLanguage) throws IllegalArgumentException, SQLiteException {
		disambiguator = new FrequencyDisambiguator(targetLanguage);
	}

	@Override
	public Sentence process(Sentence sent) {
		for (Element e:sent.getWordsFlat()) {
			if (e instanceof DisjunctiveWord) {
				DisjunctiveWord word = (DisjunctiveWord)e;
				// The returned reading is discarded; what remains are the scores written onto the
				// readings. The null context is never read.
				disambiguator.disambiguateDisjunctiveWord(word,null);
			}
		}
		return sent;
	}

	@Override
	public void setLogLevel(Level logLevel) {
	}

}
