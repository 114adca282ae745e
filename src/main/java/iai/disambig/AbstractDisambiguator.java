/*
 * Base for disambiguators that pick one alternative per word position through a beam Viterbi
 * search over a language model. disambiguate casts the element to a Sentence, asks the subclass
 * for candidate lists through getWords, and runs the search with boundary tokens wrapped around
 * them. It then hands the chosen sequence to the subclass's ViterbiOutput, whose getResult builds
 * the new sentence. The log probability and the sentence are kept in fields, so getLogProb and
 * getResult report the latest disambiguate call, or the state copied from another instance.
 */
package iai.disambig;

import iai.components.IDisambiguator;
import iai.mwviterbi.ILangModel;
import iai.mwviterbi.IMultiWord;
import iai.mwviterbi.ViterbiMWSearcher;
import iai.resources.ResourcesParseException;
import iai.utils.LogUtils;

import ilsp.core.Sentence;
import ilsp.core.VectorElement;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Parent class for all Disambiguator module implementations
 *
 */
public abstract class AbstractDisambiguator implements IDisambiguator {

	private static final Logger log = Logger.getLogger(AbstractDisambiguator.class.getName());

	/**
	 * Pairs one input sentence with the states the search chose and their log probability;
	 * subclasses decide how the states become a sentence.
	 */
	protected static abstract class ViterbiOutput {

		protected final List<IMultiWord> multiWords;
		protected final Sentence input;
		private final double logProb;

		

		protected ViterbiOutput(Sentence input, List<IMultiWord> multiWords, double logProb) {
			this.multiWords = multiWords;
			this.input = input;
			this.logProb = logProb;
		}
		
		protected abstract Sentence getResult();

		/**
		 * Divides the log probability by the number of chosen states; for example, -12.0 over 4
		 * states gives -3.0. With no states, double division gives infinity or NaN rather than an
		 * exception.
		 */
		private double getNormProb() {
			return getProb() / multiWords.size();
		}
		
		private double getProb() {
			return logProb;
		}

	}
	
	private double logProb;
	
	private Sentence newSent;

	private final int beamSize;
	private final ILangModel model;
	
	private final boolean normalizeProb;
	
	/**
	 * Builds a fixed pseudo-word used for the sentence boundary markers: no multiword id, not a
	 * multiword start, and prior and weight of 1.
	 */
	private static IMultiWord makeViterbiWord(final String name) {
		return new IMultiWord() {

			public String getLemma() {
				return name;
			}

			public int getMWordId() {
				return -1;
			}

			public double getPrior() {
				return 1;
			}

			public double getWTDWeight() {
				return 1;
			}

			public boolean isMultiWord() {
				return false;
			}

			public boolean isMWStart() {
				return false;
			}
			
			@Override public String toString() {
				return name;
			}
			
		};
	}
	
	/**
	 * Constructs an <code>AbstractDisambiguator</code> from another <code>AbstractDisambiguator</code>.
	 * @param existing The existing <code>AbstractDisambiguator</code>
	 */
	protected AbstractDisambiguator(AbstractDisambiguator existing) {
		// The copy takes over both the configuration and the last outcome, so its getLogProb and
		// getResult match the original until it disambiguates on its own.
		beamSize = existing.getBeamSize();
		model = existing.getModel();
		normalizeProb = existing.normalizeProb;
		
		logProb = existing.getLogProb();
		newSent = existing.getResult();
	}
	
	/**
	 * Full constructor for <code>AbstractDisambiguator</code> initializes resources, etc
	 * @param beamSize Beam search beamSize
	 * @param model Language model to use
	 * @param normalize Normalization flag
	 * @throws IllegalArgumentException wrong parameters given
	 * @throws ResourcesParseException resources parse exception
	 */
	protected AbstractDisambiguator(int beamSize, ILangModel model, boolean normalize) throws IllegalArgumentException, ResourcesParseException {
		this.beamSize = beamSize;
		this.model = model;
		this.normalizeProb = normalize;
	}

	public void disambiguate(VectorElement ele) {
		Sentence sent = (Sentence)ele;
		ViterbiOutput vit = getOptimalViterbiSequence(sent, getWords(sent), getModel());
		logProb = normalizeProb ? vit.getNormProb() : vit.getProb();
		newSent = vit.getResult();
	}

	public double getLogProb() {
		return logProb;
	}
	
	public Sentence getResult() {
		return newSent;
	}

	protected ViterbiOutput getOptimalViterbiSequence(Sentence input, List<List<IMultiWord>> words, ILangModel model) {
		// The search is sized for the word positions plus two boundary positions; k numbers
		// positions in order, so "<s>" sits at 0 and "</s>" at words.size() + 1.
		ViterbiMWSearcher searcher = new ViterbiMWSearcher(words.size() + 2, getBeamSize(), model);
		
		int k = 0;
		searcher.addAlternative(makeViterbiWord("<s>"), k++);
		for (List<IMultiWord> next : words) {
			searcher.addAlternatives(next, k++);
		}
		searcher.addAlternative(makeViterbiWord("</s>"), k++);
		List<IMultiWord> states = searcher.getOptimalSequence();
		// The boundary markers are removed so the remaining states line up one to one with the
		// lists from getWords.
		states.remove(0);
		states.remove(states.size() - 1);
		if (LogUtils.debugEnabled(log, Level.INFO)) log.fine(states.toString());
		return getViterbiOutput(input, states, searcher.getLogProb());
	}

	protected abstract ViterbiOutput getViterbiOutput(Sentence input,
			List<IMultiWord> states, double logProb);

	protected abstract List<List<IMultiWord>> getWords(Sentence sent);

	private int getBeamSize() {
		return beamSize;
	}

	private ILangModel getModel() {
		return model;
	}

	

}
