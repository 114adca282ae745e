/*
 * Picks one lemma reading per word position by a beam Viterbi search over a lemma model for the
 * language pair. getWords wraps every reading of each position in a LemmaMultiWord. That wrapper
 * exposes the lemma, the multiword id and the start flag from word features, along with log10
 * prior and disambiguation scores scaled by factors from the global configuration.
 * LemmaViterbiOutput copies each chosen reading into the output sentence and records the other
 * lemmas of its position as "alternatives".
 */
package iai.disambig;

import iai.globals.Language;
import iai.langtools.SentUtils;
import iai.langtools.SentenceCopier;
import iai.mwviterbi.ILangModel;
import iai.mwviterbi.IMultiWord;
import iai.resources.GlobalConfigFile;
import iai.resources.Resources;
import iai.resources.ResourcesParseException;
import iai.utils.PriorUtils;

import ilsp.core.Sentence;
import ilsp.core.Word;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NGramLemmaDisambiguator extends AbstractDisambiguator {

	private static class LemmaViterbiOutput extends ViterbiOutput {

		private LemmaViterbiOutput(Sentence input, List<IMultiWord> multiWords, double logProb) {
			super(input, multiWords, logProb);
		}

		@Override protected Sentence getResult() {
			SentenceCopier cloner = new SentenceCopier(input);
			List<List<Word>> wStruc = SentUtils.getWordStructure(input);
			// i indexes both the chosen states and the word structure, which holds because
			// getWords emits exactly one list per position in the same order.
			for (int i = 0; i < multiWords.size(); i++) {
				Word w = ((LemmaMultiWord)multiWords.get(i)).word;
				addAlternatives(w, wStruc.get(i));
				cloner.add(w);
			}
			return cloner.getResult();
		}

	}

	protected class LemmaMultiWord implements IMultiWord {

		private final Word word;

		protected LemmaMultiWord(Word word) {
			this.word = word;
		}
		
		public String getLemma() {
			return word.getLemma();
		}

		public int getMWordId() {
			// Uses the first value of the mwId feature; a missing feature gives -1, which
			// isMultiWord treats as not part of a multiword.
			Collection<Integer> mwId = (Collection<Integer>) word.getFeature("mwId");
			return mwId == null ? -1 : mwId.iterator().next();
		}

		public double getPrior() {
			// Scales the log10 prior by the configured factor; for example, a prior of 0.01 with
			// factor 2 gives -4. A prior of 0 gives negative infinity.
			return priorFactor * Math.log10(PriorUtils.getPrior(word));
		}

		public double getWTDWeight() {
			return wdtFactor * Math.log10(word.getDisambiguationScore());
		}

		public boolean isMultiWord() {
			return getMWordId() >= 0;
		}

		public boolean isMWStart() {
			Collection<Boolean> mwFirst = (Collection<Boolean>) word.getFeature("mwFirst");
			return mwFirst == null ? false : mwFirst.iterator().next();
		}
		
		@Override public String toString() {
			return getLemma();
		}

		protected Word getWord() {
			return word;
		}
		
	}

	/**
	 * Collects each distinct lemma of the position other than the chosen one and stores the set as
	 * a feature on the chosen word itself, which is the same Word object then added to the output.
	 */
	private static void addAlternatives(Word add, List<Word> alternatives) {
		Set<String> alts = new HashSet<String>();
		for (Word next : alternatives) {
			if (!next.getLemma().equals(add.getLemma()))
				alts.add(next.getLemma());
		}
		add.setFeature("alternatives", alts);
	}

	private final double wdtFactor;
	private final double priorFactor;

	private static ILangModel initModel(Language sLang,  Language tLang) throws IllegalArgumentException, IOException, ResourcesParseException {
		return Resources.getLemmaModel(sLang, tLang);
	}

	public NGramLemmaDisambiguator(Language sLang, Language tLang) throws IllegalArgumentException, ResourcesParseException, IOException {
		this(initModel(sLang, tLang), sLang, tLang);
	}

	public NGramLemmaDisambiguator(NGramLemmaDisambiguator existing) {
		super(existing);
		this.wdtFactor = existing.wdtFactor;
		this.priorFactor = existing.priorFactor;
	}

	protected NGramLemmaDisambiguator(ILangModel model, Language sLang, Language tLang) throws IllegalArgumentException, ResourcesParseException, IOException {
		// The beam size, the normalization flag and both weighting factors are read per language
		// pair from the global configuration.
		super(GlobalConfigFile.getInstance().getBeamSize(sLang, tLang), model, GlobalConfigFile.getInstance().normalizeProb(sLang, tLang));
		wdtFactor = GlobalConfigFile.getInstance().getWWTD(sLang, tLang);
		priorFactor = GlobalConfigFile.getInstance().getWPrior(sLang, tLang);
	}

	@Override
	public NGramLemmaDisambiguator copyDisamb() {
		return new NGramLemmaDisambiguator(this);
	}

	@Override protected ViterbiOutput getViterbiOutput(Sentence input, List<IMultiWord> states, double logProb) {
		return new LemmaViterbiOutput(input, states, logProb);
	}

	@Override protected List<List<IMultiWord>> getWords(Sentence sent) {
		ArrayList<List<IMultiWord>> output = new ArrayList<List<IMultiWord>>();
		for (List<Word> words : SentUtils.getWordStructure(sent)) {
			List<IMultiWord> next = new ArrayList<IMultiWord>();
			// Every position gets a list, added before it is filled, so the output stays
			// index-aligned with the word structure that LemmaViterbiOutput reads.
			output.add(next);
			for (Word word : words) {
				next.add(new LemmaMultiWord(word));
			}
		}
		return output;
	}

}
