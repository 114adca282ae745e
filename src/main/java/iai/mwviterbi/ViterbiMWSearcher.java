package iai.mwviterbi;

import iai.utils.CollectionUtils;
import iai.utils.LogUtils;
import iai.utils.datastructures.Beam;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A viterbi decoder that finds the most probable path through a lattice of
 * (multi-word) words using a language model. The maximum order of the n-grams
 * depends on the order of the language model.
 * 
 * 
 */
public class ViterbiMWSearcher {

	private static final Logger log = Logger.getLogger(ViterbiMWSearcher.class
			.getName());

	/**
	 * Orders states by log probability, lowest first.
	 */
	private static final Comparator<ViterbiState> VITERBI_STATE_COMPARATOR = new Comparator<ViterbiState>() {
		@Override
		public int compare(ViterbiState item1, ViterbiState item2) {
			return new Double(item1.getLogProb()).compareTo(item2.getLogProb());
		}
	};

	private final ILangModel lm;

	// Positions are counted from zero!
	private final List<IMultiWord>[] index2words;

	private final int beamWidth;

	/**
	 * Cached result; cleared by every addAlternatives so the next query recomputes.
	 */
	private ViterbiState best;

	/**
	 * @param inputLength
	 *            the length of the input sentence, number of (multiword-)words
	 *            per sentence
	 * @param beamWidth
	 *            the beam width
	 * @param lm
	 *            the language model
	 * @throws IllegalArgumentException
	 *             if inputLength <= 0
	 */
	@SuppressWarnings("unchecked")
	public ViterbiMWSearcher(final int inputLength, int beamWidth, ILangModel lm)
			throws IllegalArgumentException {
		if (inputLength <= 0)
			throw new IllegalArgumentException("input length must be greater 0");

		this.lm = lm;
		this.beamWidth = beamWidth;
		index2words = new List[inputLength];
		for (int i = 0; i < inputLength; i++)
			index2words[i] = new ArrayList<IMultiWord>();
	}

	/**
	 * Add a multi-word or word alternative to the lattice.
	 * 
	 * @param word
	 *            the (multi-)word alternative to add
	 * @param inputIndex
	 *            the position in the lattice
	 * @throws IllegalArgumentException
	 *             when the input index is out of bounds
	 */
	public void addAlternative(IMultiWord word, int inputIndex)
			throws IllegalArgumentException {
		addAlternatives(CollectionUtils.asList(word), inputIndex);
	}

	/**
	 * This is the same as addAlternative but accepts a collection of
	 * alternatives.
	 */
	public void addAlternatives(Collection<IMultiWord> word, int inputIndex)
			throws IllegalArgumentException {
		// Only the upper bound is checked; a negative index fails with
		// ArrayIndexOutOfBoundsException from the array access.
		if (inputIndex >= index2words.length)
			throw new IllegalArgumentException();

		best = null;
		index2words[inputIndex].addAll(word);
	}

	/**
	 * @return the log probability of the most probable path
	 */
	public double getLogProb() {
		return getBest().getLogProb();
	}

	/**
	 * @return the most probable path through the lattice
	 */
	public List<IMultiWord> getOptimalSequence() {
		return getBest().readOutPath();
	}

	/*
	 * The first state in the list with the highest probability is taken.
	 */
	private ViterbiState getBest() {
		if (best == null) {
			Collection<ViterbiState> oldStates = new ArrayList<ViterbiState>();
			// initialization step
			for (IMultiWord word : index2words[0])
				oldStates.add(new ViterbiState(word, null));

			// iterate over input positions
			for (int index = 1; index < index2words.length; index++) {
				Collection<ViterbiState> newStates = new ArrayList<ViterbiState>();
				// iterate over alternatives
				for (IMultiWord word : index2words[index]) {
					Collection<ViterbiState> newStatesTmp;
					// Positions before the model order keep every path. From there on, each
					// alternative keeps at most beamWidth states. E.g. with order 3, positions 1
					// and 2 are unpruned.
					if (index < lm.getOrder())
						newStatesTmp = new ArrayList<ViterbiState>();
					else
						newStatesTmp = new Beam<ViterbiState>(beamWidth,
								VITERBI_STATE_COMPARATOR);

					// get edges (from old states) to a new state
					for (ViterbiState oldState : oldStates) {
						newStatesTmp.add(new ViterbiState(word, oldState));
					}

					// collect best states for each alternative
					newStates.addAll(newStatesTmp);
				}

				oldStates = newStates;
				if (LogUtils.debugEnabled(log, Level.FINE))
					log.fine(getBest(oldStates).toString());
			}

			best = getBest(oldStates);
		}
		return best;
	}

	private ViterbiState getBest(Collection<ViterbiState> states) {
		// Needs at least one state: a position without alternatives makes next() throw
		// NoSuchElementException. On ties the first state wins.
		ViterbiState best = states.iterator().next();
		for (ViterbiState state : states)
			if (state.getLogProb() > best.getLogProb())
				best = state;
		return best;
	}

	/**
	 * A node in a trellis for the viterbi algorithm.
	 * 
	 */
	private class ViterbiState {
		private final double score;
		private final ViterbiState predecessor;
		private final IMultiWord word;
		private final Set<Integer> mwIds;

		private ViterbiState(IMultiWord word, ViterbiState predecessor) {
			this.predecessor = predecessor;
			this.word = word;

			// The id set is shared with the predecessor unless this word starts a multi-word. It
			// is copied then, so sibling paths from the same predecessor do not see the new id.
			Set<Integer> predIds;
			if (this.predecessor == null)
				predIds = new HashSet<Integer>();
			else
				predIds = this.predecessor.mwIds;

			if (this.word.isMWStart()) {
				mwIds = new HashSet<Integer>(predIds);
				mwIds.add(this.word.getMWordId());
			} else
				mwIds = predIds;

			// calcScore already contains the predecessor's score, so the score sums along the
			// whole path.
			score = word.getPrior() + calcScore() + word.getWTDWeight();
		}

		/**
		 * @return the log probability of this state
		 */
		public double getLogProb() {
			return score;
		}

		/**
		 * @return a string representation of the path up to this state including the log probability
		 */
		@Override
		public String toString() {
			return readOutPath() + " " + getLogProb();
		}

		private double calcScore() {
			if (predecessor == null)
				return lm.getProb(word);
			// Once a path is impossible it stays at negative infinity.
			if (predecessor.score == Double.NEGATIVE_INFINITY)
				return Double.NEGATIVE_INFINITY;
			// A multi-word part whose id was never started on this path (itself included) cannot
			// be chosen.
			if (word.isMultiWord() && !mwIds.contains(word.getMWordId()))
				return Double.NEGATIVE_INFINITY;

			return predecessor.score + lm.getProb(getNGram());
		}

		/**
		 * Returns the last getOrder() words, oldest first. E.g. order 3 on path a b c d gives {b,
		 * c, d}.
		 */
		private IWord[] getNGram() {
			ArrayList<IWord> nGram = new ArrayList<IWord>();
			ViterbiState parent = this;
			while (nGram.size() < lm.getOrder() && parent != null) {
				nGram.add(parent.word);
				parent = parent.predecessor;
			}

			Collections.reverse(nGram);
			return nGram.toArray(new IMultiWord[nGram.size()]);
		}

		/**
		 * Reads out the path to this state from the lattice.
		 */
		private List<IMultiWord> readOutPath() {
			List<IMultiWord> output = new ArrayList<IMultiWord>();
			ViterbiState parent = this;
			while (parent != null) {
				output.add(parent.word);
				parent = parent.predecessor;
			}

			Collections.reverse(output);
			return output;
		}
	}
}
