/*
 * Aligns the words of a source sentence with those of a target sentence, and derives phrase and
 * clause alignments from the aligned word pairs. align(Sentence, Sentence) clears the previous
 * results, then runs each combination of filter, range and lookup strategy in a fixed order,
 * repeating full sweeps until one adds nothing. Each run builds a Matcher over the still-unaligned
 * words, turns candidate translations into ordered word chains, drops conflicting candidates and
 * records the survivors in the shared alignment maps. In collect mode only the NONE filter runs
 * and tag signatures of accepted alignments are counted, and the TAGINDEX filter later ranks
 * candidates by those counts.
 */
package iai.rulegen;

import iai.dictionary.MultiwordDict;
import iai.langtools.ElementComparator;
import iai.langtools.SentUtils;
import iai.levenshtein.LCSRCalculator;
import iai.utils.BestChooser;
import iai.utils.CollectionUtils;
import iai.utils.Counter;
import iai.utils.datastructures.MultiMap;
import iai.utils.datastructures.OrderedPair;
import iai.utils.datastructures.SortedList;
import iai.utils.datastructures.SortedMultiMap;

import ilsp.core.Clause;
import ilsp.core.Element;
import ilsp.core.MultiWord;
import ilsp.core.Phrase;
import ilsp.core.Sentence;
import ilsp.core.Word;
import ilsp.core.WordTranslation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * One instance holds the results of the most recent align call; the word, phrase and clause
 * getters return copies, while the LCSR and unaligned lists are the live internal lists that the
 * next align call clears.
 */
class Aligner {
	/**
	 * NONE passes every candidate through; TAGINDEX keeps one candidate per contested chain,
	 * ranked by tag-signature count and then by distance.
	 */
	private enum Filter {
		NONE, TAGINDEX
	}

	/**
	 * Selects how candidate translation pairs are produced: dictionary lookup, per-word transitive
	 * lookup, LCSR string similarity, or the tag mapping, which yields pairs only with
	 * Range.UNITS.
	 */
	private enum Lookup {
		NORMAL, TRANSITIVE, LCSR, TAGS
	}

	/**
	 * ALL matches across whole sentences; UNITS matches only inside each source phrase and the
	 * target phrases already aligned to it.
	 */
	private enum Range {
		ALL, UNITS
	}

	private static final Logger log = Logger.getLogger(Aligner.class.getName());

	/**
	 * Candidate link between an ordered chain of source words and an ordered chain of target
	 * words; equality and hash cover both lists, so duplicate candidates collapse in the hash sets
	 * used below.
	 */
	private static class MWAlignment {
		private final List<Word> slMultiWord;
		private final List<Word> tlMultiWord;

		private MWAlignment(List<Word> slMultiWord, List<Word> tlMultiWord) {
			this.slMultiWord = slMultiWord;
			this.tlMultiWord = tlMultiWord;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final MWAlignment other = (MWAlignment) obj;
			if (!slMultiWord.equals(other.slMultiWord))
				return false;
			if (!tlMultiWord.equals(other.tlMultiWord))
				return false;
			return true;
		}

		@Override
		public int hashCode() {
			final int prime = 1877;
			int result = 199;
			result = prime * result + slMultiWord.hashCode();
			result = prime * result + tlMultiWord.hashCode();
			return result;
		}

		@Override
		public String toString() {
			StringBuilder b = new StringBuilder();
			// Renders both sides as lemma and index, e.g. "[take (2), off (6)]->[start (4)]".
			for (boolean sl : new boolean[] { true, false }) {
				b.append("[");
				boolean first = true;
				for (Word word : sl ? slMultiWord : tlMultiWord) {
					b.append((!first ? ", " : "") + word.getLemma() + " (" + word.getIndex() + ")");
					first = false;
				}
				b.append("]");
				if (sl)
					b.append("->");
			}
			return b.toString();
		}

		/**
		 * True only when this side's chain has strictly more words, so equal sizes fall through to
		 * the tie rules in findGoodAlignments.
		 */
		private boolean bigger(boolean sl, MWAlignment ali) {
			if (getWord(sl).size() > ali.getWord(sl).size())
				return true;
			return false;
		}

		/**
		 * Compares one side only, word by word in order, unlike equals(Object), which needs both
		 * sides equal.
		 */
		private boolean equals(boolean sl, MWAlignment yourAlignment) {
			List<Word> myWords = getWord(sl);
			List<Word> yourWords = yourAlignment.getWord(sl);
			if (myWords.size() != yourWords.size())
				return false;
			for (int i = 0; i < myWords.size(); i++)
				if (!myWords.get(i).equals(yourWords.get(i)))
					return false;
			return true;
		}

		/**
		 * Measured from the first word of this side's chain to the given word.
		 */
		private int getDistance(boolean sl, Word aligned) {
			return Math.abs(getWord(sl).get(0).getIndex() - aligned.getIndex());
		}

		/**
		 * Keeps the part of each tag before its first dot, so "NN.sg" gives "NN"; a tag without a
		 * dot is kept whole.
		 */
		private List<String> getTags(boolean sl) {
			List<String> output = new ArrayList<String>();
			for (Word w : getWord(sl))
				output.add(w.getTag().split("\\.")[0]);
			return output;
		}

		/**
		 * Builds the key under which collect mode counts alignments and TAGINDEX ranks candidates.
		 */
		private OrderedPair<List<String>, List<String>> getTagSignature() {
			OrderedPair<List<String>, List<String>> output = new OrderedPair<List<String>, List<String>>(
					new ArrayList<String>(), new ArrayList<String>());
			output.first.addAll(getTags(true));
			output.second.addAll(getTags(false));
			return output;
		}

		private List<Word> getWord(boolean sl) {
			return sl ? slMultiWord : tlMultiWord;
		}

		private boolean overlaps(boolean sl, MWAlignment tmp) {
			for (Word myEle : getWord(sl))
				for (Word yourEle : tmp.getWord(sl))
					if (myEle.equals(yourEle))
						return true;
			return false;
		}
	}

	/**
	 * Built anew for each strategy run, it indexes only words that are unaligned when it is
	 * constructed, so words claimed by earlier runs are not matched again.
	 */
	private class Matcher {
		private final MultiMap<String, Word> tWords = new MultiMap<String, Word>();
		private final MultiMap<String, Word> sWords = new MultiMap<String, Word>();

		private Matcher(List<Word> sWords, List<Word> tWords) {
			for (Word word : sWords)
				addUnalignedWords(true, word);
			for (Word word : tWords)
				addUnalignedWords(false, word);
		}

		/**
		 * A word is reachable under its form, lowercased form, full lemma, and each "|"-separated
		 * lemma part with its lowercase, so a lemma "go|went" is filed under "go", "went" and
		 * "go|went".
		 */
		private void addUnalignedWords(boolean source, Word word) {
			if (isAligned(source, word))
				return;
			MultiMap<String, Word> words = getMap(source);
			words.put(word.getForm(), word);
			words.put(word.getForm().toLowerCase(), word);
			for (String lemma : word.getLemma().split("\\|")) {
				words.put(lemma, word);
				words.put(lemma.toLowerCase(), word);
			}
			words.put(word.getLemma(), word);
		}

		/**
		 * For each chain that has several candidates on a side, picks one by tag count, falling
		 * back to distance when tag counts tie. A chain with a single candidate adds nothing on
		 * that side, so its alignment is kept only if it wins through its chain on the other side.
		 */
		private Collection<MWAlignment> filterWordIndex(Collection<MWAlignment> allPossibleAlignments) {
			if (strat.filter.equals(Filter.NONE))
				return allPossibleAlignments;
			Collection<MWAlignment> output = new HashSet<MWAlignment>();
			for (boolean sl : new boolean[] { true, false }) {
				MultiMap<List<Word>, MWAlignment> mw2alignment = getAlignments(allPossibleAlignments, sl);
				for (List<Word> wordList : mw2alignment.keySet()) {
					Collection<MWAlignment> vals = mw2alignment.getVals(wordList);
					if (vals.size() == 1)
						continue;
					BestChooser<MWAlignment> chooser = getTagChooser(sl, vals);
					if (!chooser.gotUniqueBest())
						chooser = getDistChooser(sl, wordList, chooser.getBest());
					if (chooser.gotUniqueBest())
						output.add(chooser.getBest().iterator().next());
				}
			}
			return output;
		}

		/**
		 * Resolves overlapping candidates: on each side the longer chain removes the shorter,
		 * equal-sized different chains remove each other, and identical chains remove each other
		 * only when their other sides are disjoint. Survivors are recorded, then removed
		 * candidates that overlap no survivor are retried recursively.
		 */
		private void findGoodAlignments(Collection<MWAlignment> alignments) {
			Collection<MWAlignment> removeTmp = new HashSet<MWAlignment>();
			Collection<MWAlignment> removeFinal = new HashSet<MWAlignment>();
			for (MWAlignment myAlignment : alignments)
				for (MWAlignment yourAlignment : alignments) {
					if (myAlignment.equals(yourAlignment))
						continue;
					for (boolean sl : new boolean[] { true, false })
						if (myAlignment.overlaps(sl, yourAlignment))
							if (myAlignment.bigger(sl, yourAlignment))
								removeTmp.add(yourAlignment);
							else if (yourAlignment.bigger(sl, myAlignment))
								removeTmp.add(myAlignment);
							else {
								// Identical chains whose other sides overlap are left here; the
								// pass over the other side, where they differ, settles them.
								if (myAlignment.equals(sl, yourAlignment)) {
									if (!myAlignment.overlaps(!sl, yourAlignment)) {
										removeTmp.add(yourAlignment);
										removeTmp.add(myAlignment);
									}
								} else {
									removeTmp.add(yourAlignment);
									removeTmp.add(myAlignment);
								}
							}
				}
			alignments.removeAll(removeTmp);
			if (alignments.isEmpty())
				return;
			// Recording survivors updates wordAlignment, but this Matcher's word maps stay as
			// built.
			align(alignments);
			for (MWAlignment fixed : alignments)
				for (MWAlignment tmp : removeTmp)
					if (fixed.overlaps(true, tmp) || fixed.overlaps(false, tmp))
						removeFinal.add(tmp);
			removeTmp.removeAll(removeFinal);
			findGoodAlignments(removeTmp);
		}

		private MultiMap<List<Word>, MWAlignment> getAlignments(Collection<MWAlignment> allPossibleAlignments,
				boolean sl) {
			MultiMap<List<Word>, MWAlignment> output = new MultiMap<List<Word>, MWAlignment>();
			for (MWAlignment ali : allPossibleAlignments)
				output.put(ali.getWord(sl), ali);
			return output;
		}

		/**
		 * Looks up every indexed word variant, then expands each translation's source entry and
		 * each target entry into sentence chains and pairs every source chain with every target
		 * chain.
		 */
		private Collection<MWAlignment> getAllPossibleAlignments() {
			Set<MWAlignment> output = new HashSet<MWAlignment>();
			Collection<WordTranslation> pairs = strat.lookup(getWords(true), getWords(false));
			for (WordTranslation pair : pairs)
				for (List<Word> slmw : getMatches(true, pair.getSourceWord()))
					for (MultiWord next : pair.getTargetWords())
						for (List<Word> tlmw : getMatches(false, next))
							output.add(new MWAlignment(slmw, tlmw));
			return output;
		}

		/**
		 * The comparator ranks a smaller distance as greater, just as the tag chooser ranks a
		 * higher count as greater. Distance is taken on the other side, to the counterpart of the
		 * nearest aligned neighbour; with no such neighbour every candidate compares equal.
		 */
		private BestChooser<MWAlignment> getDistChooser(final boolean sl, List<Word> wordList,
				List<MWAlignment> alis) {
			final Word aligned = getClosestAligned(sl, wordList);
			BestChooser<MWAlignment> output = new BestChooser<MWAlignment>(new Comparator<MWAlignment>() {
				@Override
				public int compare(MWAlignment o1, MWAlignment o2) {
					if (aligned == null)
						return 0;
					return new Integer(o2.getDistance(!sl, aligned)).compareTo(o1.getDistance(!sl, aligned));
				}
			});
			output.addAll(alis);
			return output;
		}

		private MultiMap<String, Word> getMap(boolean source) {
			return source ? sWords : tWords;
		}

		/**
		 * Builds every chain of sentence words, with strictly increasing indices, whose keys match
		 * the entry's lemmas in order; gaps are allowed. For "take off" with take(2), take(5) and
		 * off(6), the result is [take2, off6] and [take5, off6]. An entry word with no match gives
		 * an empty result at once.
		 */
		private List<List<Word>> getMatches(boolean sl, MultiWord lexMWE) {
			List<List<Word>> output = new ArrayList<List<Word>>();
			output.add(new ArrayList<Word>());
			for (Element lexWord : lexMWE) {
				Collection<Word> sentenceWords = getMap(sl).getVals(((Word) lexWord).getLemma());
				List<List<Word>> outputTmp = new ArrayList<List<Word>>();
				for (Word sentWord : sentenceWords)
					for (List<Word> nextChain : output)
						if (nextChain.isEmpty() || nextChain.get(nextChain.size() - 1).getIndex() < sentWord.getIndex()) {
							ArrayList<Word> newChain = new ArrayList<Word>(nextChain);
							newChain.add(sentWord);
							outputTmp.add(newChain);
						}
				output = outputTmp;
				if (output.isEmpty())
					return Collections.emptyList();
			}
			return output;
		}

		private BestChooser<MWAlignment> getTagChooser(boolean sl, Collection<MWAlignment> vals) {
			BestChooser<MWAlignment> tagChooser = new BestChooser<MWAlignment>(new Comparator<MWAlignment>() {
				@Override
				public int compare(MWAlignment o1, MWAlignment o2) {
					return new Integer(counter.getCount(o1.getTagSignature())).compareTo(counter.getCount(o2
							.getTagSignature()));
				}
			});
			tagChooser.addAll(vals);
			return tagChooser;
		}

		/**
		 * Makes one synthetic word per key and indexed word, carrying the original index and tag,
		 * so the lookup sees every form and lemma variant; results are sorted by
		 * ElementComparator.
		 */
		private List<Word> getWords(boolean source) {
			Collection<Word> words = new SortedList<Word>(new ElementComparator());
			MultiMap<String, Word> wds = getMap(source);
			for (String nextLemma : wds.keySet())
				for (Word nextWord : wds.getVals(nextLemma)) {
					Word word = SentUtils.toWord(nextLemma);
					word.setIndex(nextWord.getIndex());
					word.setTag(nextWord.getTag());
					words.add(word);
				}
			return new ArrayList<Word>(words);
		}

		/**
		 * Candidates are gathered, filtered and then settled, in that order.
		 */
		private void process() {
			findGoodAlignments(filterWordIndex(getAllPossibleAlignments()));
		}
	}

	/**
	 * Source word to target words; a word counts as aligned when it is a key (source) or a value
	 * (target) here.
	 */
	private final MultiMap<Word, Word> wordAlignment = new SortedMultiMap<Word, Word>(new ElementComparator(),
			new ElementComparator());
	private final MultiMap<Phrase, Phrase> phraseAlignment = new SortedMultiMap<Phrase, Phrase>(
			new ElementComparator(), new ElementComparator());
	private final MultiMap<Clause, Clause> clauseAlignment = new SortedMultiMap<Clause, Clause>(
			new ElementComparator(), new ElementComparator());

	private final List<String> unalignedSource = new ArrayList<String>();
	private final List<String> unalignedTarget = new ArrayList<String>();

	private final List<String> lcsrMatches = new ArrayList<String>();

	// source-language and target-language sentences
	private Sentence sSent;
	private Sentence tSent;

	// dictionary
	private final MultiwordDict dict;

	private AlignmentStrategy strat;
	private boolean collectMode;

	/**
	 * Tag-signature counts; align does not reset them, so they build up over every sentence
	 * processed in collect mode.
	 */
	private final Counter<OrderedPair<List<String>, List<String>>> counter = new Counter<OrderedPair<List<String>, List<String>>>();

	/**
	 * Set by the recording step whenever at least one alignment is accepted; it drives the repeat
	 * loop in align.
	 */
	private boolean addedSomething;
	private final MultiMap<String, String> tagMapping;

	Aligner(MultiwordDict dict, MultiMap<String, String> tagMapping) {
		this.dict = dict;
		this.tagMapping = tagMapping;
	}

	/**
	 * Each sweep runs one or two filters times two ranges times four lookups, so 8 or 16 runs.
	 * Earlier runs claim words first, and UNITS runs use the phrase alignments produced by earlier
	 * runs.
	 */
	void align(Sentence sSent, Sentence tSent) {
		this.sSent = sSent;
		this.tSent = tSent;
		this.wordAlignment.clear();
		this.phraseAlignment.clear();
		this.clauseAlignment.clear();
		this.lcsrMatches.clear();
		this.unalignedSource.clear();
		this.unalignedTarget.clear();
		do {
			addedSomething = false;
			for (Filter f : collectMode ? new Filter[] { Filter.NONE } : new Filter[] { Filter.NONE, Filter.TAGINDEX })
				for (Range r : new Range[] { Range.ALL, Range.UNITS })
					for (Lookup l : new Lookup[] { Lookup.NORMAL, Lookup.TRANSITIVE, Lookup.LCSR, Lookup.TAGS }) {
						AlignmentStrategy s = new AlignmentStrategy(r, f, l);
						log.fine("Strategy employed: " + s);
						setStrategy(s);
						makeWordAlignment();
					}
		} while (addedSomething);
		rememberUnalignedWords();
	}

	void collectMode(boolean b) {
		collectMode = b;
	}

	/**
	 * Returns copies, so callers cannot change the internal maps.
	 */
	MultiMap<Clause, Clause> getClauseAlignment() {
		return new SortedMultiMap<Clause, Clause>(clauseAlignment);
	}

	List<String> getLcsrMatches() {
		return lcsrMatches;
	}

	MultiMap<Phrase, Phrase> getPhraseAlignment() {
		return new SortedMultiMap<Phrase, Phrase>(phraseAlignment);
	}

	Sentence getSLSent() {
		return sSent;
	}

	Sentence getTLSent() {
		return tSent;
	}

	List<String> getUnalignedSource() {
		return unalignedSource;
	}

	List<String> getUnalignedTarget() {
		return unalignedTarget;
	}

	MultiMap<Word, Word> getWordAlignment() {
		return new SortedMultiMap<Word, Word>(wordAlignment);
	}

	/**
	 * Links every source word of a chain to every target word, and links their enclosing phrases
	 * and clauses the same way.
	 */
	private void align(Collection<MWAlignment> alignments) {
		for (MWAlignment ali : alignments) {
			addedSomething = true;
			if (collectMode)
				counter.add(ali.getTagSignature());
			if (strat.lookup.equals(Lookup.LCSR))
				lcsrMatches.add(ali.toString());
			log.fine("Aligned: " + ali);
			for (Word sWord : ali.slMultiWord)
				for (Word tWord : ali.tlMultiWord) {
					wordAlignment.put(sWord, tWord);
					phraseAlignment.put(SentUtils.getPhraseByWord(sSent, sWord), SentUtils.getPhraseByWord(tSent, tWord));
					clauseAlignment.put(SentUtils.getClauseByWord(sSent, sWord), SentUtils.getClauseByWord(tSent, tWord));
				}
		}
	}

	/**
	 * Collects all words of every target phrase aligned to the given source phrase, aligned or
	 * not; the Matcher skips the aligned ones.
	 */
	private List<Word> getAlignedWords(Phrase sPhrase) {
		List<Word> tWords = new ArrayList<Word>();
		for (Phrase tPhrase : phraseAlignment.getVals(sPhrase))
			tWords.addAll(SentUtils.getWords(tPhrase));
		return tWords;
	}

	/**
	 * Searches the first chain word's phrase first, then the whole sentence, for the nearest
	 * aligned word on either side. Equal distances go to the right one. Returns the first word
	 * aligned to it on the other side.
	 */
	private Word getClosestAligned(boolean sl, List<Word> wordList) {
		Word inputWord = wordList.get(0);
		Word nearestOverall = null;
		Sentence sent = sl ? sSent : tSent;
		for (List<Word> allWords : new List[] { SentUtils.getWords(SentUtils.getPhraseByWord(sent, inputWord)),
				SentUtils.getWords(sent) }) {
			Word nearestLeft = getNearest(false, allWords, inputWord, sl);
			Word nearestRight = getNearest(true, allWords, inputWord, sl);
			nearestOverall = nearestLeft == null ? nearestRight : nearestRight == null ? nearestLeft
					: Math.abs(nearestLeft.getIndex() - inputWord.getIndex()) < Math.abs(nearestRight.getIndex()
							- inputWord.getIndex()) ? nearestLeft : nearestRight;
			if (nearestOverall != null)
				return (sl ? wordAlignment.getVals(nearestOverall) : wordAlignment.getKeys(nearestOverall)).iterator()
						.next();
		}
		return null;
	}

	/**
	 * Walks from one end toward inputWord and remembers the last aligned word passed, which is the
	 * aligned word nearest to it on that side. Returns null when none is passed or when inputWord
	 * is not in the list.
	 */
	private Word getNearest(boolean toRight, List<Word> allWords, Word inputWord, boolean sl) {
		Word nearest = null;
		for (int i = toRight ? allWords.size() - 1 : 0; toRight ? i >= 0 : i < allWords.size(); i = toRight ? i - 1
				: i + 1) {
			Word next = allWords.get(i);
			if (next.equals(inputWord))
				return nearest;
			if (isAligned(sl, next))
				nearest = next;
		}
		return null;
	}

	private boolean isAligned(boolean source, Word word) {
		return source ? wordAlignment.containsKey(word) : wordAlignment.containsValue(word);
	}

	/**
	 * Yields one single-word pair for each source and target word whose lemmas or forms satisfy
	 * matchLCSE; the running id only keeps each MultiWord distinct.
	 */
	private Set<WordTranslation> lcsrLookup(List<Word> sourceWords, List<Word> targetWords) {
		int id = 0;
		Set<WordTranslation> output = new HashSet<WordTranslation>();
		LCSRCalculator calc = new LCSRCalculator();
		for (Word sWord : sourceWords)
			for (Word tWord : targetWords)
				if (calc.matchLCSE(sWord.getLemma(), tWord.getLemma()) || calc.matchLCSE(sWord.getForm(), tWord.getForm())) {
					MultiWord sourceMwe = new MultiWord(id++);
					sourceMwe.addToVector(sWord);
					MultiWord targetMwe = new MultiWord(id++);
					targetMwe.addToVector(tWord);
					output.add(new WordTranslation(sourceMwe, CollectionUtils.asList(targetMwe)));
				}
		return output;
	}

	/**
	 * With UNITS, one Matcher runs per aligned source phrase over the words of the target phrases
	 * aligned to it; otherwise one Matcher covers both whole sentences.
	 */
	private void makeWordAlignment() {
		if (strat.range.equals(Range.UNITS))
			for (Phrase sPhrase : phraseAlignment.keySet())
				new Matcher(SentUtils.getWords(sPhrase), getAlignedWords(sPhrase)).process();
		else
			new Matcher(SentUtils.getWords(sSent), SentUtils.getWords(tSent)).process();
	}

	/**
	 * Records each word left unaligned as "lemma (index)", source and target separately.
	 */
	private void rememberUnalignedWords() {
		for (boolean sl : new boolean[] { true, false })
			for (Word w : SentUtils.getWords(sl ? sSent : tSent))
				if (!isAligned(sl, w))
					(sl ? unalignedSource : unalignedTarget).add(w.getLemma() + " (" + w.getIndex() + ")");
	}

	private void setStrategy(AlignmentStrategy alignmentStrategy) {
		strat = alignmentStrategy;
	}

	private class AlignmentStrategy {
		private final Range range;
		private final Lookup lookup;
		private final Filter filter;

		private AlignmentStrategy(Range range, Filter filter, Lookup lookup) {
			this.range = range;
			this.filter = filter;
			this.lookup = lookup;
		}

		@Override
		public String toString() {
			return filter + " " + lookup + " " + range;
		}

		/**
		 * NORMAL and TRANSITIVE ignore targetWords; TRANSITIVE looks up each source word on its
		 * own.
		 */
		private Collection<WordTranslation> lookup(List<Word> sourceWords, List<Word> targetWords) {
			switch (lookup) {
			case NORMAL:
				return dict.lookupNoTags(sourceWords);
			case TRANSITIVE:
				Collection<WordTranslation> output = new ArrayList<WordTranslation>();
				for (Word sWord : sourceWords)
					output.addAll(dict.lookupTransNoTags(CollectionUtils.asList(sWord)));
				return output;
			case LCSR:
				return lcsrLookup(sourceWords, targetWords);
			case TAGS:
				// Tag-only matching is too loose across whole sentences, so it applies only within
				// aligned phrases.
				if (range.equals(Range.ALL))
					return Collections.emptyList();
				int id = 0;
				Set<WordTranslation> output2 = new HashSet<WordTranslation>();
				for (Word sWord : sourceWords)
					for (Word tWord : targetWords)
						if (matchTags(sWord, tWord)) {
							MultiWord sourceMwe = new MultiWord(id++);
							sourceMwe.addToVector(sWord);
							MultiWord targetMwe = new MultiWord(id++);
							targetMwe.addToVector(tWord);
							output2.add(new WordTranslation(sourceMwe, CollectionUtils.asList(targetMwe)));
						}
				return output2;
			default:
				throw new IllegalStateException();
			}
		}

		/**
		 * Prefix match on both sides: with a mapping "NN" to "NO", source tag "NNsg" and target
		 * tag "NOpl" match.
		 */
		private boolean matchTags(Word sWord, Word tWord) {
			for (String key : tagMapping.keySet())
				if (sWord.getTag().startsWith(key))
					for (String value : tagMapping.getVals(key))
						if (tWord.getTag().startsWith(value))
							return true;
			return false;
		}
	}
}
