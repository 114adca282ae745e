/*
 * Restricts lemma disambiguation to content words, using a model loaded for the target language
 * only. getWords offers the search just the content-word readings of each position and leaves out
 * positions that have none. CWordViterbiOutput rebuilds each position from its non-content words
 * plus the chosen content word, so the chosen states are consumed in the same order in which the
 * positions were filtered.
 */
package iai.disambig;

import iai.cfg.grammar.values.PosFreq;
import iai.globals.Language;
import iai.langtools.SentUtils;
import iai.langtools.SentenceCopier;
import iai.mwviterbi.ILangModel;
import iai.mwviterbi.IMultiWord;
import iai.resources.Resources;
import iai.resources.ResourcesParseException;
import iai.utils.CollectionUtils;

import ilsp.core.Sentence;
import ilsp.core.Word;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class NGramContentWordDisambiguator extends NGramLemmaDisambiguator {
	
	private class CWordViterbiOutput extends ViterbiOutput {
		
		private CWordViterbiOutput(Sentence input, List<IMultiWord> multiWords, double logProb) {
			super(input, multiWords, logProb);
		}

		/**
		 * The iterator advances only at positions that contain a content word, matching exactly
		 * the positions getWords kept, so each chosen state lands back at its own position.
		 */
		@Override protected Sentence getResult() {
			SentenceCopier cloner = new SentenceCopier(input);
			List<List<Word>> wStruc = SentUtils.getWordStructure(input);
			Iterator<IMultiWord> it = multiWords.iterator();
			for (List<Word> words : wStruc) {
				List<Word> toAdd = new ArrayList<Word>();
				boolean addWord = false;
				for (Word word : words) {
					if (!isContentWord(word)) {
						toAdd.add(word);
					} else {
						addWord = true;
					}
				}
				if (addWord) {
					toAdd.add(((LemmaMultiWord)it.next()).getWord());
				}
				cloner.add(toAdd);
			}
			return cloner.getResult();
		}
		
	}

	private final Language tLang;

	/**
	 * A word with no pos feature, or an empty one, gets a single "?" tag with frequency 1, so
	 * isContentWord judges it by how SentUtils treats "?".
	 */
	private static Collection<Object> getPos(Word word) {
		Collection<Object> poss = (Collection<Object>) word.getFeature("pos");
		if (poss == null || poss.isEmpty()) return CollectionUtils.asList((Object)new PosFreq("?", 1));
		return poss;
	}
	
	private static ILangModel initModel(Language tLang) throws IllegalArgumentException, IOException, ResourcesParseException {
		return Resources.getContWdModel(tLang);
	}

	public NGramContentWordDisambiguator(Language sLang, Language tLang) throws IllegalArgumentException, ResourcesParseException, IOException {
		super(initModel(tLang), sLang, tLang);
		this.tLang = tLang;
	}

	public NGramContentWordDisambiguator(NGramContentWordDisambiguator existing) {
		super(existing);
		this.tLang = existing.tLang;
	}

	@Override
	public NGramContentWordDisambiguator copyDisamb() {
		return new NGramContentWordDisambiguator(this);
	}

	@Override protected ViterbiOutput getViterbiOutput(Sentence input, List<IMultiWord> states, double logProb) {
		return new CWordViterbiOutput(input, states, logProb);
	}

	@Override protected List<List<IMultiWord>> getWords(Sentence sent) {
		ArrayList<List<IMultiWord>> output = new ArrayList<List<IMultiWord>>();
		for (List<Word> words : SentUtils.getWordStructure(sent)) {
			List<IMultiWord> next = new ArrayList<IMultiWord>();
			for (Word word : words) {
				if (isContentWord(word)) {
					next.add(new LemmaMultiWord(word));
				}
			}
			if (!next.isEmpty()) {
				output.add(next);
			}
		}
		return output;
	}

	/**
	 * A word counts as a content word only if every one of its POS tags is a content tag for the
	 * target language; a single non-content tag excludes it.
	 */
	private boolean isContentWord(Word word) {
		for (Object o : getPos(word)) {
			PosFreq pos = (PosFreq)o;
			if (!SentUtils.isContentWord(pos.getPos(), tLang)) return false;
		}
		return true;
	}

	
}
