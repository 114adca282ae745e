package iai.model;

import iai.globals.CharsetConstants;
import iai.mwviterbi.ILangModel;
import iai.mwviterbi.IWord;
import iai.resources.ResourcesParseException;
import iai.utils.FileUtils;
import iai.utils.datastructures.AbstractTrie;
import iai.utils.datastructures.LongTrie;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;
import java.util.logging.Logger;

/**
 * A language model using backoff n-grams.
 * 
 */
public class LangModel implements ILangModel {

	/**
	 * Used when an n-gram line has no trailing backoff field or it fails to parse; as a log
	 * weight, 0 adds nothing on backoff.
	 */
	private static final float DEFAULT_BACKOFF = 0.0f;
	//if a word is unknown, it is given a fixed probability
	private static final float UNKNOWN_PENALTY = -20.0f;

	/**
	 * Each match counts as the next block, whatever its digit, so blocks must run 1, 2, 3 ...
	 * without gaps.
	 */
	private static final String NGRAM_HEADER = "^\\\\\\d-grams:\\s*$";
	private static final String SPACES = "\\s+";
	private static final String NGRAM_END = "^\\\\end\\\\s*$";
	
	/** a log probability is never lower than the negative of this value */
	private static final double CEILING_COST = 100.0;

	/**
	 * This value is used for the backoff weight when a string is searched for
	 * that is not in the model. As all strings are, in addition to the search
	 * string, repeatedly searched for with the first token cut off in every
	 * alternation, this value should be strongly negative because for every
	 * unknown string, there are a lot of sublists of it that are unknown.
	 */
	private static float UNKNOWN_BACKOFF_WEIGHT = UNKNOWN_PENALTY;
	
	
	private final AbstractTrie<Prob> data = new LongTrie<Prob>();
	private int nGramOrder;

	private static final Logger log = Logger.getLogger(LangModel.class
			.getName());

	
	/**
	 * Drops the first token, e.g. {a, b, c} becomes {b, c}; the input must hold at least one
	 * token.
	 */
	private static String[] cutoffFirst(String[] input) {
		String[] output = new String[input.length - 1];
		System.arraycopy(input, 1, output, 0, output.length);

		return output;
	}

	private static String[] cutoffLast(String[] input) {
		String[] output = new String[input.length - 1];
		System.arraycopy(input, 0, output, 0, output.length);

		return output;
	}

	public LangModel(File file) throws IOException, ResourcesParseException {
		log.info("Reading input file " + file.getAbsolutePath() + " ...");
		read(file);
	}

	/**
	 * @see iai.mwviterbi.ILangModel#getOrder()
	 */
	@Override
	public int getOrder() {
		return nGramOrder;
	}

	/**
	 * Only lemmas reach the model; the words are expected oldest first.
	 */
	@Override
	public double getProb(IWord... words) {
		String[] ws = new String[words.length];
		int i = 0;
		for(IWord word : words)
			ws[i++] = word.getLemma();
		return getLogProb(ws);
	}

	/**
	 * Get backoff weight for the n-1 gram ordered by the cutoff.
	 */
	private double getBackoffWeight(String[] cutoffLast) {
		Prob prob = data.get(cutoffLast);
		if (prob == null)
			return UNKNOWN_BACKOFF_WEIGHT;
		else
			return prob.backoff;
	}
	
	/**
	 * Results are clamped so no path scores below -CEILING_COST, e.g. -130 becomes -100.
	 */
	private double getLogProb(String... words) {
		double probability = getLogProbRec(words);

		if (probability < -CEILING_COST)
			probability = -CEILING_COST;

		return probability;
	}

	/**
	 * A known n-gram returns its stored log probability. An unknown one adds the backoff weight of
	 * its context to the score of the n-gram without its first word. E.g. unknown {a, b, c} gives
	 * bow(a b) + P(b c), and unknown {b, c} further gives bow(b) + P(c).
	 */
	private double getLogProbRec(String[] words) {
		// Ends the recursion once every word has been cut off.
		if (words.length == 0)
			return UNKNOWN_PENALTY;
		
		Prob prob = data.get(words);
		if (prob != null) {
			return prob.logProb;
		} else {
			return getBackoffWeight(cutoffLast(words)) + getLogProbRec(cutoffFirst(words));
		}
	}

	/**
	 * Read in the n-gram model. Implementation notes:
	 * 
	 * ORDER: n-gram orders have to come in order from lowest to highest to
	 * correctly assign backoff weights and probabilities.
	 */
	private void read(File file) throws IOException, ResourcesParseException {
		Scanner reader = iai.utils.FileUtils.getScanner(file,
				CharsetConstants.LANG_MODEL_CHARSET);
		try {

		int lineCount = 0;
		while (reader.hasNextLine()) {
			String line = reader.nextLine();

			// lineCount is increased after the test, so the first message reports 1 line.
			if (lineCount++ % 100000 == 0)
				log.finest(lineCount + " lines read!");

			// Lines before the first header fall through without being stored because nGramOrder
			// is still 0.
			if (line.isEmpty())
				continue;

			// Get number of next ngram block
			if (line.matches(NGRAM_HEADER)) {
				// After reading, this equals the number of headers and is what getOrder reports.
				nGramOrder++;
				continue;
			}

			// Read done
			if (line.matches(NGRAM_END))
				break;

			// lines before the first n-gram block are skipped
			if (nGramOrder != 0 ) {
				try {
					// Expected format: log probability, nGramOrder tokens, optional backoff. E.g.
					// "-1.2 a b -0.3" in the 2-gram block gives {a, b} with -1.2 and backoff -0.3.
					String[] parts = line.split(SPACES);
	
					float logProb = Float.valueOf(parts[0]);

					String[] nGram = new String[nGramOrder];
					for (int i = 1; i <= nGramOrder; i++)
						nGram[i - 1] = parts[i];
					
					float backoff;
					// A backoff is present only when there are more fields than the probability
					// plus the tokens.
					if (parts.length > nGramOrder + 1) {
						try{
							backoff = Float.valueOf(parts[parts.length - 1]);
						} catch(NumberFormatException nfe){
							log.severe("Could not parse line: " + line + " (order = " + nGramOrder + ")");
							backoff = DEFAULT_BACKOFF;
						}
					} else	
						backoff = DEFAULT_BACKOFF;
	
					data.put(new Prob(logProb, backoff), nGram);
				} catch (ArrayIndexOutOfBoundsException aioobe) {
					// Reached when a line has fewer tokens than the current order.
					throw new ResourcesParseException("Could not parse line \""
							+ line + "\"");
				}
			}
		}

		data.isEmpty();
		} finally {
			reader.close();
		}
	}
}
