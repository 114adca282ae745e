/*
 * Builds, for one sentence at a time, the grammar rules used to translate it, and adds them to a
 * Grammar. Setup reads a map from source chunk tags to target chunk tags and the template rule
 * systems from a directory. addTmpRules then creates a RuleAdder for the sentence, which first
 * looks up dictionary translations, splitting compounds and expanding target words to their
 * lemmas. It next searches every template system against the sentence words with TemplateMatcher,
 * then makes fallback matchers through FallBackGenerator for adjacent translations that no
 * template covered. Each distinct matcher becomes rules, and MWManager gives multiword target
 * lemma lists ids that are shared within that sentence.
 */
package iai.cfg.grammar.reader;

import static iai.globals.CharsetConstants.GRAMMAR_CHARSET;
import static iai.langtools.SentUtils.toWord;
import static iai.utils.CollectionUtils.asList;
import static iai.utils.CollectionUtils.asSet;
import static iai.utils.LangUtils.treeTaglemmaToLemma;

import iai.cfg.grammar.Grammar;
import iai.cfg.grammar.ModifiableSymbol;
import iai.cfg.grammar.Rule;
import iai.cfg.grammar.values.PosFreq;
import iai.decomp.Decomposer;
import iai.dictionary.MultiwordDict;
import iai.langtools.SentUtils;
import iai.pos.PosFinder;
import iai.pos.PosReducer;
import iai.resources.ResourcesParseException;
import iai.utils.Counter;
import iai.utils.FileUtils;
import iai.utils.Permutator;
import iai.utils.PriorUtils;
import iai.utils.ProcessExecutor.ProcessException;
import iai.utils.datastructures.SortedMultiMap;

import ilsp.components.Server;
import ilsp.core.Element;
import ilsp.core.MultiWord;
import ilsp.core.Sentence;
import ilsp.core.Word;
import ilsp.core.WordTranslation;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Logger;

public class LexGramGenerator {

	/**
	 * Switches the part-of-speech check in TemplateMatcher.isTranslation on or off.
	 */
	private static final boolean CHECK_POS = true;
	private static final Logger log = Logger.getLogger(LexGramGenerator.class.getName());
	private static final String TMPL = ".tmpl";
	/**
	 * Numbers the dump files gram0.txt, gram1.txt and so on; it advances only when an output
	 * directory is set.
	 */
	private int gramCount = 0;

	/**
	 * Stays null until setOutDir is called; while it is null, addTmpRules writes no dump file.
	 */
	private File outdir;
	private final GrammarReader reader = new GrammarReader();
	private final MultiwordDict dict;
	private final PosFinder finder;
	/**
	 * Maps a source chunk type to a target chunk tag; it is filled by readChunkBareMap and read
	 * through getTLChunk.
	 */
	private final Map<String, String> sl2tlTags = new HashMap<String, String>();
	private final Decomposer slDecomp;
	private final PosReducer reducer;

	/**
	 * Compares a word list with a multiword's elements, pairwise with Word.equals and in order;
	 * different lengths give false at once.
	 */
	private static boolean equals(List<Word> srcWds, MultiWord sourceWord) {
		int size = srcWds.size();
		if (size != sourceWord.getElements().size()) return false;
		for (int i = 0; i < size; i++) {
			if (!(srcWds.get(i).equals(sourceWord.getElement(i)))) return false;
		}
		return true;
	}

	/**
	 * Builds a fresh map from coref position to feature name, 0 to 6, for each call; addCorefs
	 * copies it into every constituent of a lexical SL rule.
	 */
	private static Map<Integer, String> getCorefMapLex() {
		Map<Integer, String> output = new HashMap<Integer, String>();
		int i = 0;
		output.put(i++, "chId");
		output.put(i++, "chTy");
		output.put(i++, "clId");
		output.put(i++, "clTy");
		output.put(i++, "taTy");
		output.put(i++, "lastChId");
		output.put(i++, "lem");
		return output;
	}

	/**
	 * Gives four coref positions, 0 to 3, for recursive phrase rules; finishRec then appends
	 * "head" and "leftSiCat" at the next free indexes.
	 */
	private static Map<Integer, String> getCorefMapRec() {
		Map<Integer, String> output = new HashMap<Integer, String>();
		int i = 0;
		output.put(i++, "chId");
		output.put(i++, "clId");
		output.put(i++, "clTy");
		output.put(i++, "lastChId");
		return output;
	}

	private static Map<Integer, String> getCorefMapStrucCh() {
		Map<Integer, String> output = new HashMap<Integer, String>();
		int i = 0;
		output.put(i++, "chId");
		output.put(i++, "clId");
		output.put(i++, "clTy");
		output.put(i++, "lastChId");
		return output;
	}

	/**
	 * Gives the same four positions as the recursive map plus "leftSiCat" at index 4, for unary
	 * phrase rules.
	 */
	private static Map<Integer, String> getCorefMapUnary() {
		Map<Integer, String> output = new HashMap<Integer, String>();
		int i = 0;
		output.put(i++, "chId");
		output.put(i++, "clId");
		output.put(i++, "clTy");
		output.put(i++, "lastChId");
		output.put(i++, "leftSiCat");
		return output;
	}

	/**
	 * Orders multiwords by element count first, then lemma by lemma; for example [a] comes before
	 * [a b], and [a b] before [a c]. It returns 0 only when the sizes and all the lemmas match,
	 * which lets SortedMultiMap treat two such multiwords as equal.
	 */
	private static Comparator<MultiWord> getMultiWordComparator() {
		return new Comparator<MultiWord>() {

			@Override
			public int compare(MultiWord mw1, MultiWord mw2) {
				int size = mw1.getElements().size();
				int ret = new Integer(size).compareTo(mw2.getElements().size());
				if (ret != 0) return ret;
				for (int i = 0; i < size; i++) {
					ret = compareTo((Word) mw1.getElement(i), (Word) mw2.getElement(i));
					if (ret != 0) return ret;
				}
				return 0;
			}

			private int compareTo(Word element, Word element2) {
				return element.getLemma().compareTo(element2.getLemma());
			}

		};
	}

	/**
	 * Reads the "compound" feature of the first element only, so the multiword must have at least
	 * one element.
	 */
	private static boolean isCompound(MultiWord mw) {
		if (((Word) mw.getElements().iterator().next()).getFeature("compound") != null)
			return true;
		return false;
	}

	/**
	 * Marks a multiword as built from a compound by setting a feature on its first word;
	 * setMultiWordInfo later skips such multiwords.
	 */
	private static void setCompound(MultiWord mw) {
		((Word) mw.getElements().iterator().next()).setFeature("compound", Boolean.TRUE);
	}

	/**
	 * Lists the lemmas in element order; the result serves as a value-based key in mw2id and for
	 * duplicate checks in getTranslations.
	 */
	private static List<String> toStringList(MultiWord mwe) {
		List<String> output = new ArrayList<String>();
		for (Element e : mwe) {
			output.add(((Word) e).getLemma());
		}
		return output;
	}

	public LexGramGenerator(Decomposer slDecomp, MultiwordDict dict, PosFinder finder, PosReducer reducer) {
		this.dict = dict;
		this.slDecomp = slDecomp;
		this.reducer = reducer;
		this.finder = finder;
	}

	/**
	 * Builds the matchers and rules for one sentence and adds them to the grammar. Building the
	 * RuleAdder rewrites the lemmas of the sentence's words in place.
	 */
	public void addTmpRules(Sentence sent, Grammar gram) throws IOException, IllegalStateException, ResourcesParseException,
	                                                            ProcessException {
		RuleAdder adder = new RuleAdder(sent);
		adder.makeRules();
		gram.addRules(adder.resultRules, true);
		if (outdir != null) {
			BufferedWriter w = FileUtils.getBufferedWriter(new File(outdir, "gram" + gramCount++ + ".txt"), GRAMMAR_CHARSET);
			adder.writeGram(w);
			w.close();
		}
	}

// =============================================================
// Initialization
// =============================================================

	public void readChunkBareMap(File chunkBareMap) throws FileNotFoundException {
		// Reads tab-separated lines and keeps only those with exactly two fields; a repeated key
		// overwrites its earlier value.
		Scanner reader = FileUtils.getScanner(chunkBareMap, GRAMMAR_CHARSET);
		while (reader.hasNextLine()) {
			String[] parts = reader.nextLine().split("\t");
			if (parts.length == 2) sl2tlTags.put(parts[0], parts[1]);
		}
		reader.close();
	}

	/**
	 * Reads every file ending in .tmpl in name order, because the TreeSet sorts the names, so the
	 * order of the systems in reader does not depend on the file system. This must run before
	 * addTmpRules, because template matching iterates over reader's systems.
	 */
	public void readTemplateDir(File inputTmplDir) throws FileNotFoundException, ResourcesParseException {
		for (String next: new TreeSet<String>(Arrays.asList(inputTmplDir.list(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(TMPL);
			}

		}))) ) {
			File file = new File(inputTmplDir, next);
			log.info("Reading template file " + file.getAbsolutePath() + " ...");
			reader.read(file);
		}
	}

	public void setOutDir(File dir) {
		this.outdir = dir;
	}

// =============================================================
// Lexical rules
// =============================================================

	private List<MultiWord> checkCompound(Word sourceWord) {
		List<String[]> res = slDecomp.decomp(sourceWord.getLemma());
		if (res.isEmpty()) res = slDecomp.decomp(sourceWord.getForm());
		List<MultiWord> output = new ArrayList<MultiWord>();
		// No analysis, or an ambiguous one, yields no compound translations.
		if (res.size() != 1) return output;
		List<List<String>> translationsByWord = new ArrayList<List<String>>();
		String[] analysis = res.iterator().next();
		Iterator<WordTranslation> wIt;
		if (analysis.length != 1) {
			for (String nextSWord: analysis) {
				List<String> wordList = new ArrayList<String>();
				for (WordTranslation wdtrans : dict.lookupNoTags(asList(toWord(nextSWord)))) {
					for (MultiWord tgtWord : wdtrans.getTargetWords()) {
						// Target translations longer than one word are ignored, so each part
						// contributes single words only.
						if (tgtWord.getElements().size() != 1) continue;
						wordList.add(((Word) tgtWord.getElements().iterator().next()).getLemma());
					}
				}
				// A part with no dictionary translation keeps its source string, so each part's
				// list is never empty.
				if (wordList.isEmpty())
					wordList.add(nextSWord);
				translationsByWord.add(wordList);
			}
		} else {
			wIt = dict.lookupNoTags(asList(toWord(analysis[0]))).iterator();
			if (wIt.hasNext()) {
				WordTranslation wdtrans = wIt.next();
				return wdtrans.getTargetWords();
			}
		}
		int multiWordIndex = 0;
		// The loop ends once multiWordIndex has passed the end of every list. If the list of parts
		// is empty, allExceeded stays true and the empty output is returned on the first pass.
		while (true) {
			MultiWord nextOutputMW = new MultiWord(Server.getInstance().getID());
			boolean allExceeded = true;
			for (List<String> translations : translationsByWord) {
				boolean exceeded = multiWordIndex >= translations.size();
				nextOutputMW.getElements().add(toWord(translations.get(exceeded? translations.size() - 1: multiWordIndex)));
				allExceeded = allExceeded && exceeded;
			}
			if (allExceeded) return output;
			setCompound(nextOutputMW);
			output.add(nextOutputMW);
			multiWordIndex++;
		}
	}

	/**
	 * Returns the mapped target chunk tag, or "??" when the source chunk is missing from
	 * sl2tlTags.
	 */
	private String getTLChunk(String slChunk) {
		String output = sl2tlTags.get(slChunk);
		if (output == null) output = "??";
		return output;
	}

	/**
	 * True only for one source word with exactly one one-word target whose element is the very
	 * same object as the source element (compared by identity, not by equals). Only in that case
	 * does getTranslations try compound splitting.
	 */
	private boolean isDefaultTranslation(WordTranslation pair) {
		Vector<Element> sWds = pair.getSourceWord().getElements();
		if (sWds.size() != 1) return false;
		List<MultiWord> tMultiWds = pair.getTargetWords();
		if (tMultiWds.size() != 1) return false;
		Vector<Element> tWds = tMultiWds.iterator().next().getElements();
		if (tWds.size() != 1) return false;
		if (sWds.iterator().next() == tWds.iterator().next()) return true;
		return false;
	}

	/**
	 * For each position it collects candidate words from finder's lemmas of that word, keeping the
	 * original Word object when a lemma equals its own lemma. It then builds a multiword from each
	 * combination that Permutator yields from these lists. The HashSet removes duplicate
	 * combinations, so the returned order is not defined.
	 */
	private List<MultiWord> wordForm2Lemma(MultiWord mw) {
		List<Word>[] lemmaWords = new List[mw.size()];
		Iterator<Element> it = mw.iterator();
		for (int i = 0; i < mw.size(); i++) {
			Word next = (Word) it.next();
			lemmaWords[i] = new ArrayList<Word>();
			// The lemma collection is copied before iterating over it.
			for (String lemma: new ArrayList<String>(finder.getLemmas(next.getLemma(), null))) {
				lemmaWords[i].add(lemma.equals(next.getLemma())? next: toWord(lemma));
			}
			// A word with no known lemmas stands for itself, so no position is ever left empty.
			if (lemmaWords[i].isEmpty()) lemmaWords[i].add(next);
		}
		Permutator<Word> perm = new Permutator<Word>(lemmaWords);
		Set<MultiWord> output = new HashSet<MultiWord>();
		for (List<Word> next: perm) {
			output.add(SentUtils.toMultiWord((Collection) next));
		}
		return new ArrayList<MultiWord>(output);
	}

	/**
	 * Exists once per RuleAdder, so multiword ids are unique only within one sentence.
	 */
	private class MWManager {

		/**
		 * Gives each distinct lemma list a dense id, 0, 1, 2 and so on, in the order the lists are
		 * first seen.
		 */
		private final Map<List<String>, Integer> mw2id = new HashMap<List<String>, Integer>();

		/**
		 * Returns one lexical symbol per target multiword, each describing that multiword's word
		 * at mwIndex.
		 */
		private List<ModifiableSymbol> getAlternatives(Counter<String> posFreqs, int mwIndex, Collection<MultiWord> multiWords) {
			List<ModifiableSymbol> output = new ArrayList<ModifiableSymbol>();
			for(MultiWord mw: multiWords) {
				output.add(getMWInfo(posFreqs, mw, mwIndex));
			}
			return output;
		}

		/**
		 * Adds the counts of all tags into overall, and those of the tags under which finder knows
		 * the lemma into freqOfThis. Only the known tags become "pos" features. For example, NN:8
		 * and VB:2 with the lemma known only as NN give a pos feature NN/8 and a prior from 8 out
		 * of 10.
		 */
		private ModifiableSymbol getMWInfo(Counter<String> posFreqs, MultiWord mword, int mwIndex) {
			int overall = 0;
			int freqOfThis = 0;
			String lemma = ((Word) mword.getElements().get(mwIndex)).getLemma();
			List<String> validTags = new ArrayList<String>();
			for (String tag : posFreqs) {
				int tagCount = posFreqs.getCount(tag);
				if (finder.gotLemmas(lemma, tag)) {
					validTags.add(tag);
					freqOfThis += tagCount;
				}
				overall += tagCount;
			}
			ModifiableSymbol sym = new ModifiableSymbol(true, lemma);
			setMultiWordInfo(sym, mword, mwIndex);
			for (String pos: validTags) {
				sym.addPosFeat("pos", new PosFreq(pos, posFreqs.getCount(pos)));
			}
			sym.addPosFeat("prior", PriorUtils.getPrior(freqOfThis, overall));
			return sym;
		}

		private void setMultiWordInfo(ModifiableSymbol sym, MultiWord mword, int mwIndex) {
			// Ids go only to real multiword expressions; single words and compound splits get no
			// "mwId" or "mwFirst".
			if (isCompound(mword) || mword.size() == 1) return;
			List<String> wordStrings = toStringList(mword);
			if (!mw2id.containsKey(wordStrings)) {
				mw2id.put(wordStrings, mw2id.size());
			}
			sym.addPosFeat("mwId", mw2id.get(wordStrings));
			// Marks the first word of the multiword so that the rules can tell where the
			// expression starts.
			sym.addPosFeat("mwFirst", mwIndex == 0);
		}

	}

// =============================================================
// RuleAdder
// =============================================================

	private class RuleAdder {

		private final Sentence sent;
		private final MWManager manager = new MWManager();
		/**
		 * Holds the rules of all distinct matchers, in the order makeRules produces them.
		 */
		private final ArrayList<Rule> resultRules = new ArrayList<Rule>();
		/**
		 * Holds the matchers' string forms, sorted and without duplicates; writeGram writes these.
		 */
		private final Set<String> resultGrammarStrings = new TreeSet<String>();
		private final List<Word> words;
		/**
		 * Collects template matchers from the match search and fallback matchers from
		 * addFallbackMatchers.
		 */
		private final List<TemplateMatcher> matchers = new ArrayList<TemplateMatcher>();
		private final Set<WordTranslation> translations;

		/**
		 * Translations are computed here, once per sentence, before any matching.
		 */
		private RuleAdder(Sentence sent) {
			this.sent = sent;
			words = SentUtils.getWords(this.sent);
			translations = getTranslations();
		}

		/**
		 * Groups each unused translation's targets by word count and makes one FallBackGenerator
		 * per group, because a generator takes its target length from its first target. Within a
		 * group, the comparator orders the multiwords.
		 */
		private void addFallbackMatchers() throws ResourcesParseException, IllegalStateException, IOException, ProcessException {
			for (WordTranslation trans : getUnusedTranslations()) {
				SortedMultiMap<Integer, MultiWord> data = new SortedMultiMap<Integer, MultiWord>(null, getMultiWordComparator());
				for (MultiWord mw : trans.getTargetWords())
					data.put(mw.getElements().size(), mw);
				for (Integer i : data.keySet()) {
					matchers.addAll(new FallBackGenerator(SentUtils.toWordList(trans.getSourceWord()), data.getVals(i)).getMatchers());
				}
			}
		}

		/**
		 * Starts each template system's search at rule 0 and word 0; matchers that bind fully add
		 * themselves to matchers inside match.
		 */
		private void addTemplateMatchers() throws ResourcesParseException {
			for (RuleSystem sys : reader.getSystems()) {
				new TemplateMatcher(sys).match(0, 0);
			}
		}

		/**
		 * Checks that the source word indices are consecutive, so 3,4,5 passes and 3,5 fails; a
		 * source with zero or one element passes.
		 */
		private boolean adjacent(WordTranslation translation) {
			int old = -1;
			for (Element ele : translation.getSourceWord().getElements()) {
				int index = ((Word) ele).getIndex();
				if (old != -1 && index != old + 1) return false;
				old = index;
			}
			return true;
		}

		/**
		 * Rewrites each word's lemma with treeTaglemmaToLemma before the lookup, so the dictionary
		 * sees the converted lemmas. For each dictionary pair it replaces the targets with their
		 * lemma expansions, using compound splits instead when the pair is a default translation
		 * and the split gives results.
		 */
		private Set<WordTranslation> getTranslations() {
			for (Word word : words) {
				word.setLemma(treeTaglemmaToLemma(word.getLemma()));
			}
			Set<WordTranslation> res = new HashSet<WordTranslation>();
			for (WordTranslation pair: dict.lookupNoTags(words)) {
				// Skips targets whose lemma list was already expanded for this pair.
				Set<List<String>> check = new HashSet<List<String>>();
				List<MultiWord> comps = isDefaultTranslation(pair)?
					checkCompound((Word) pair.getSourceWord().getElement(0)): new ArrayList<MultiWord>();
				List<MultiWord> mwes = new ArrayList<MultiWord>();
				for (MultiWord mw: comps.isEmpty()? pair.getTargetWords(): comps) {
					List<String> targetMWE = toStringList(mw);
					if (!check.contains(targetMWE)) mwes.addAll(wordForm2Lemma(mw));
					check.add(targetMWE);
				}
				res.add(new WordTranslation(pair.getSourceWord(), mwes));
			}
			return res;
		}

		/**
		 * Keeps adjacent translations whose source sequence is not a key in any matcher's
		 * slWords2tlWords. It therefore depends on addTemplateMatchers having filled matchers
		 * first.
		 */
		private Collection<WordTranslation> getUnusedTranslations() {
			Collection<WordTranslation> all = new ArrayList<WordTranslation>();
			for (WordTranslation next: translations) {
				if (adjacent(next)) all.add(next);
			}
			for (WordTranslation trans : new ArrayList<WordTranslation>(all)) {
				for (TemplateMatcher matcher : matchers) {
					for (List<Word> srcWds : matcher.slWords2tlWords.keySet()) {
						if (LexGramGenerator.equals(srcWds, trans.getSourceWord())) {
							all.remove(trans);
							break;
						}
					}
				}
			}
			return all;
		}

		private List<Word> getWords() {
			return words;
		}

		/**
		 * Template matchers must exist before the fallback step, which reads them. The HashSet
		 * merges matchers with equal rule systems, so each system yields rules once, and lexRuId
		 * numbers follow the set's iteration order.
		 */
		private void makeRules() throws IOException, IllegalStateException, ResourcesParseException, ProcessException {
			addTemplateMatchers();
			addFallbackMatchers();
			int i = 0;
			for (TemplateMatcher matcher: new HashSet<TemplateMatcher>(matchers)) {
				matcher.addRuleId(i++);
				resultGrammarStrings.add(matcher.toString());
				resultRules.addAll(matcher.makeRules());
			}
		}

		private void writeGram(BufferedWriter w) throws IOException {
			for (String next: resultGrammarStrings) {
				w.write(next);
				w.newLine();
			}
		}

		/**
		 * Builds rule systems for one source word sequence and its target multiwords, which all
		 * have the same word count.
		 */
		private class FallBackGenerator {

			private final List<MultiWord> targetMWs = new ArrayList<MultiWord>();
			private final List<Word> sourceWds = new ArrayList<Word>();
			private final int tlMWLength;
			/**
			 * Decides which finish method a phrase matcher gets and whether the recursive chunk
			 * constituents are added; getMatchers sets it before each phrase build.
			 */
			private boolean recursive;

			private FallBackGenerator(List<Word> sourceWds, Collection<MultiWord> targetMWs) {
				this.sourceWds.addAll(sourceWds);
				this.targetMWs.addAll(targetMWs);
				// All targets are assumed to have the length of the first one, which the grouping
				// in addFallbackMatchers guarantees.
				tlMWLength = targetMWs.iterator().next().size();
			}

			@Override
			public String toString() {
				return sourceWds+"->"+targetMWs;
			}

			/**
			 * A multiword source gets the structure-change finish; a single word gets the
			 * recursive or the unary finish, depending on the flag.
			 */
			private void finish(TemplateMatcher matcher) {
				if (sourceWds.size() != 1)
					matcher.finishStrucChange();
				else if (recursive)
					matcher.finishRec();
				else
					matcher.finishUnary();
			}

			/**
			 * Groups consecutive source words by chunk type, so types NP NP VP give [[w1 w2]
			 * [w3]]. Two adjacent separate chunks of the same type fall into one group.
			 */
			private List<List<Word>> getChunks() {
				List<List<Word>> output = new ArrayList<List<Word>>();
				String newChunk;
				String oldChunk = null;
				for (Word next: sourceWds) {
					newChunk = getSLChunk(next);
					if (!newChunk.equals(oldChunk)) output.add(new ArrayList<Word>());
					output.get(output.size() - 1).add(next);
					oldChunk = newChunk;
				}
				return output;
			}

			/**
			 * Both the SL rules and the TL rules of the lexical system are made here. Its matcher
			 * carries the word bindings and the source-to-target map that later make these words
			 * count as used.
			 */
			private TemplateMatcher getLexicalRule() throws IllegalStateException, IOException, ProcessException,
			                                                ResourcesParseException {
				List<SLRule> slRules = getSLRulesForLexicalRule();
				TemplateMatcher matcherLex = new TemplateMatcher(new RuleSystem(0.0, slRules, getTLRulesForLexicalRules(slRules)),
				                                                 getRuleNo2Word(),
				                                                 getSlWords2TlWords());
				matcherLex.finishLex();
				return matcherLex;
			}

			/**
			 * Returns the lexical matcher and a non-recursive phrase matcher, plus a recursive
			 * phrase matcher when the source is a single word.
			 */
			private List<TemplateMatcher> getMatchers() throws ResourcesParseException, IllegalStateException, IOException,
			                                                   ProcessException {
				List<TemplateMatcher> output = new ArrayList<TemplateMatcher>();
				if (targetMWs.isEmpty()) return output;
				recursive = false;
				output.add(getLexicalRule());
				output.add(getPhraseRule());
				if (sourceWds.size() == 1) {
					recursive = true;
					output.add(getPhraseRule());
				}
				return output;
			}

			private TemplateMatcher getPhraseRule() throws ResourcesParseException, IllegalStateException, IOException,
			                                               ProcessException {
				// A recursive phrase rule is defined only for a single source word.
				if (recursive && sourceWds.size() != 1)
					throw new IllegalArgumentException();
				List<SLRule> slRules = getSLRulesForPhrasalRule();
				TemplateMatcher output =
					new TemplateMatcher(new RuleSystem(0.0, slRules, asList(getTLRuleForPhrasalRule(slRules))),
					                    new HashMap<Integer, Word>(),
					                    new HashMap<List<Word>, List<MultiWord>>());
				finish(output);
				return output;
			}

			/**
			 * Adds up the tag counts for the target word at mwIndex, taking each distinct lemma
			 * once. Every token with no known tags adds 1 to the OOV tag; tags are reduced before
			 * counting, so several full tags can add to one reduced tag.
			 */
			private Counter<String> getPos2Count(int mwIndex) {
				Counter<String> output = new Counter<String>();
				Set<String> lemmasSettled = new HashSet<String>();
				for (MultiWord mw: targetMWs) {
					String lemma = ((Word) mw.getElement(mwIndex)).getLemma();
					if (lemmasSettled.contains(lemma)) continue;
					lemmasSettled.add(lemma);
					for (String token: finder.getTokens(lemma)) {
						List<String> poss = new ArrayList<String>(finder.getTagsForLemma(token));
						if (poss.isEmpty()) output.add(finder.getGenerationStrategy().getOOVTag(), 1);
						else {
							for (String pos: poss) {
								output.add(reducer.getReducedTag(pos), finder.getCount(token, pos));
							}
						}
					}
				}
				return output;
			}

			/**
			 * Makes one non-lexical symbol per reduced tag, carrying its count as "freq".
			 */
			private Set<ModifiableSymbol> getPosSymbols(int mwIndex) throws IllegalStateException, IOException,
			                                                                ProcessException {
				Counter<String> pos2count = getPos2Count(mwIndex);
				Set<ModifiableSymbol> output = new HashSet<ModifiableSymbol>();
				for (String pos: pos2count) {
					ModifiableSymbol sym = new ModifiableSymbol(false, pos);
					sym.addPosFeat("freq", pos2count.getCount(pos));
					output.add(sym);
				}
				return output;
			}

			/**
			 * Binds rule number i to the i-th source word, matching the rule numbers used in
			 * getSLRulesForLexicalRule.
			 */
			private Map<Integer, Word> getRuleNo2Word() {
				HashMap<Integer, Word> output = new HashMap<Integer, Word>();
				for (int ruleIndex = 0; ruleIndex < sourceWds.size(); ruleIndex++) {
					output.put(ruleIndex, sourceWds.get(ruleIndex));
				}
				return output;
			}

			private String getSLChunk(Word sourceWd) {
				return SentUtils.getPhraseByWord(sent, sourceWd).getType();
			}

			private SLConstituent getSLChunkConst(int id, String chunk, int ruleNumber,
			                                      int posInRule, Set<Integer> links) {
				return new SLConstituent(id, chunk, false, ruleNumber, posInRule, links);
			}

			private Set<Integer> getSLDaughterLinks(List<SLRule> slRules) {
				Set<Integer> output = new HashSet<Integer>();
				// Collects the ids of every non-mother constituent. With recursive set the last SL
				// rule is left out; a single source word has one rule, so the set is then empty.
				for (int i = 0; i < slRules.size() - (recursive?1: 0); i++) {
					SLRule slRule = slRules.get(i);
					for (int j = 1; j < slRule.size(); j++)
						output.add(slRule.get(j).getId());
				}
				return output;
			}

			private Set<Integer> getSLMotherLinks(List<SLRule> slRules) {
				Set<Integer> output = new HashSet<Integer>();
				// Collects each SL rule's mother id, leaving out the last rule when recursive is
				// set.
				for (int i = 0; i < slRules.size() - (recursive? 1: 0); i++) {
					output.add(slRules.get(i).get(0).getId());
				}
				return output;
			}

			/**
			 * Each source word gets one rule of a tag constituent and a lemma constituent. On the
			 * target side, the tag constituents take even ids and the word constituents odd ids,
			 * as getTLRulesForLexicalRules numbers them; with two target words the tag links are
			 * {0,2} and the word links {1,3}.
			 */
			private List<SLRule> getSLRulesForLexicalRule() {
				Set<Integer> tlTagLinks = new HashSet<Integer>();
				Set<Integer> tlWordLinks = new HashSet<Integer>();
				int id = 0;
				for (int mwIndex = 0; mwIndex < tlMWLength; mwIndex++) {
					tlTagLinks.add(id++);
					tlWordLinks.add(id++);
				}
				List<SLRule> output = new ArrayList<SLRule>();
				id = 0;
				for (int ruleIndex = 0; ruleIndex < sourceWds.size(); ruleIndex++) {
					Word sourceWd = sourceWds.get(ruleIndex);
					SLRule slRule = new SLRule();
					slRule.add(getSLTagConst(id++, sourceWd, ruleIndex, 0, tlTagLinks));
					slRule.add(getSLWordConst(id++, sourceWd, ruleIndex, 1, tlWordLinks));
					output.add(slRule);
				}
				return output;
			}

			/**
			 * Each chunk group gets a rule whose mother is linked to TL id 0 and whose tag
			 * daughters are linked to TL ids 1 to tlMWLength. When recursive, a chunk constituent
			 * with id sourceWds.size()+1 is appended and linked to TL id tlMWLength+1. For one
			 * word and two targets, the ids are 0, 1 and 2, linked to {0}, {1,2} and {3}.
			 */
			private List<SLRule> getSLRulesForPhrasalRule() {
				List<SLRule> output = new ArrayList<SLRule>();
				int ruleCount = 0;
				int id = 0;
				for (List<Word> chunkWords: getChunks()) {
					String slChunk = getSLChunk(chunkWords.get(0));
					SLRule slRule = new SLRule();
					int posInRule = 0;
					slRule.add(getSLChunkConst(id++, slChunk, ruleCount, posInRule++, asSet(0)));
					for (Word slWord: chunkWords) {
						slRule.add(getSLTagConst(id++, slWord, ruleCount, posInRule++, getTLTagLinksForPhraseRule()));
					}
					if (recursive) {
						slRule.add(getSLChunkConst(sourceWds.size() + 1, slChunk, ruleCount, posInRule++, asSet(tlMWLength + 1)));
					}
					ruleCount++;
					output.add(slRule);
				}
				return output;
			}

			private SLConstituent getSLTagConst(int id, Word sourceWd, int ruleNumber,
			                                    int posInRule, Set<Integer> links) {
				return new SLConstituent(id, sourceWd.getTag(), false, ruleNumber, posInRule, links);
			}

			private SLConstituent getSLWordConst(int id, Word sourceWd, int ruleNumber,
			                                     int posInRule, Set<Integer> links) {
				return new SLConstituent(id, sourceWd.getLemma(), true, ruleNumber, posInRule, links);
			}

			private Map<List<Word>, List<MultiWord>> getSlWords2TlWords() {
				Map<List<Word>, List<MultiWord>> output = new HashMap<List<Word>, List<MultiWord>>();
				output.put(sourceWds, targetMWs);
				return output;
			}

			private TLConstituent getTLChunkConst(int id, String slChunk, int ruleNumber,
			                                      int posInRule, Set<Integer> links) {
				return new TLConstituent(id, asList(new ModifiableSymbol(false, getTLChunk(slChunk))), ruleNumber, posInRule, links);
			}

			/**
			 * Mirrors the SL phrase ids: chunk mother 0, tag constituents 1 to n, and, when
			 * recursive, a chunk with id n+1 linked back to SL id sourceWds.size()+1.
			 */
			private TLRule getTLRuleForPhrasalRule(List<SLRule> slRules) throws IllegalStateException, IOException,
			                                                                   ProcessException {
				String firstChunk = getSLChunk(sourceWds.get(0));
				TLRule output = new TLRule();
				output.add(getTLChunkConst(0, firstChunk, 0, 0, getSLMotherLinks(slRules)));
				for (int mwIndex = 0; mwIndex < tlMWLength; mwIndex++) {
					output.add(getTLTagConst(mwIndex + 1, mwIndex, 0, mwIndex + 1, getSLDaughterLinks(slRules)));
				}
				if (recursive) {
					output.add(getTLChunkConst(tlMWLength + 1, firstChunk, 0, tlMWLength + 1, asSet(sourceWds.size() + 1)));
				}
				return output;
			}

			/**
			 * Makes one TL rule per target position, with the tag at id 2k and the word at id
			 * 2k+1, which are the ids the SL lexical links point to.
			 */
			private List<TLRule> getTLRulesForLexicalRules(List<SLRule> slRules) throws IllegalStateException, IOException,
			                                                                            ProcessException {
				ArrayList<TLRule> output = new ArrayList<TLRule>();
				int id = 0;
				for (int mwIndex = 0; mwIndex < tlMWLength; mwIndex++) {
					TLRule tlRule = new TLRule();
					tlRule.add(getTLTagConst(id++, mwIndex, mwIndex, 0, getSLMotherLinks(slRules)));
					tlRule.add(getTLWordConst(id++, mwIndex, mwIndex, 1, getSLDaughterLinks(slRules)));
					output.add(tlRule);
				}
				return output;
			}

			private TLConstituent getTLTagConst(int id, int mwIndex, int ruleNumber, int posInRule,
			                                    Set<Integer> links) throws IllegalStateException, IOException,
			                                                               ProcessException {
				return new TLConstituent(id, getPosSymbols(mwIndex), ruleNumber, posInRule, links);
			}

			private Set<Integer> getTLTagLinksForPhraseRule() {
				Set<Integer> tlTagLinks = new HashSet<Integer>();
				for (int mwIndex = 0; mwIndex < tlMWLength; mwIndex++) {
					tlTagLinks.add(mwIndex + 1);
				}
				return tlTagLinks;
			}

			/**
			 * Offers one lexical symbol per target multiword at this position, with the tag counts
			 * taken from getPos2Count.
			 */
			private TLConstituent getTLWordConst(int id, int mwIndex, int ruleNumber, int posInRule,
			                                     Set<Integer> links) throws IllegalStateException, IOException,
			                                                                ProcessException {
				return new TLConstituent(id, manager.getAlternatives(getPos2Count(mwIndex), mwIndex, targetMWs),
				                         ruleNumber, posInRule, links);
			}

		}

		/**
		 * Holds a copy of a rule system together with the sentence words bound to its rule numbers
		 * and the targets chosen for the bound source words. Equality and hash use only the rule
		 * system.
		 */
		private class TemplateMatcher {

			private final Map<Integer, Word> ruleNo2Word;
			private final RuleSystem sys;
			private final Map<List<Word>, List<MultiWord>> slWords2tlWords;

			private TemplateMatcher(RuleSystem sys) throws ResourcesParseException {
				this(sys, new HashMap<Integer, Word>(), new HashMap<List<Word>, List<MultiWord>>());
			}

			private TemplateMatcher(RuleSystem sys, Map<Integer, Word> ruleNo2Word,
			                        Map<List<Word>, List<MultiWord>> slWords2tlWords) {
				// The system is cloned and the maps are copied, so setting features or bindings in
				// one search branch cannot change the template or a sibling branch.
				this.sys = sys.clone();
				this.ruleNo2Word = new HashMap<Integer, Word>(ruleNo2Word);
				this.slWords2tlWords = new HashMap<List<Word>, List<MultiWord>>(slWords2tlWords);
			}

			@Override
			public boolean equals(Object obj) {
				if (this == obj) return true;
				if (obj == null) return false;
				if (getClass() != obj.getClass()) return false;
				TemplateMatcher other = (TemplateMatcher)obj;
				return sys.equals(other.sys);
			}

			@Override
			public int hashCode() {
				final int prime = 683;
				int result = 311;
				result = prime*result + sys.hashCode();
				return result;
			}

			@Override
			public String toString() {
				return sys.toString();
			}

			private void addCorefs(SLRule rule, Map<Integer, String> corefMap) {
				for (SLConstituent cons: rule)
					cons.corefMap.putAll(corefMap);
			}

			/**
			 * Puts the matcher's number on the mother constituent of every SL rule.
			 */
			private void addRuleId(int id) {
				for (SLRule slRule: sys.slrules) {
					slRule.get(0).setFeature("lexRuId", id);
				}
			}

			/**
			 * Stores the position of the bound word in the sentence word list; List.indexOf gives
			 * -1 when no word is bound.
			 */
			private void addTagId(SLRule rule) {
				rule.get(1).setFeature("taId", RuleAdder.this.getWords().indexOf(ruleNo2Word.get(rule.getNumber())));
			}

			private boolean areLinked(SLRule slrule, TLRule tlRule) {
				return getLinkedRules(slrule).contains(tlRule);
			}

			/**
			 * Passes when finder knows the target lemma under at least one of the rule's pos tags.
			 */
			private boolean checkPos(Word token, TLRule rule) {
				for (String rulePos: rule.getPosFreqs()) {
					if (finder.gotLemmas(token.getLemma(), rulePos))
						return true;
				}
				return false;
			}

			/**
			 * For each group of empty SL rules, looks up the translations of the bound words and
			 * keeps those that fit the linked empty TL rules. A group with no fitting target makes
			 * the whole match fail. Otherwise the lemmas go into both sides and the pair is
			 * recorded in slWords2tlWords.
			 */
			private boolean fillInBlanks() {
				Map<List<SLRule>, List<TLRule>> toTranslate = getRulesToTranslate();
				for (List<SLRule> slrules: toTranslate.keySet()) {
					List<TLRule> tlrules = toTranslate.get(slrules);
					List<Word> slWords = getWords(slrules);
					List<MultiWord> tlWords = new ArrayList<MultiWord>();
					for (MultiWord mw: lookup(slWords))
						if (isTranslation(tlrules, mw))
							tlWords.add(mw);
					if (tlWords.isEmpty()) return false;
					transferLemmaInfo(tlrules, tlWords);
					transferLemmaInfo(slrules, slWords);
					slWords2tlWords.put(slWords, tlWords);
				}
				return true;
			}

			private void finishLex() {
				for (SLRule slRule: sys.slrules) {
					addCorefs(slRule, getCorefMapLex());
					addTagId(slRule);
				}
				setSourceWords();
			}

			/**
			 * Expects three constituents per SL rule: the chunk mother, the tag daughter and the
			 * recursive chunk.
			 */
			private void finishRec() {
				for (SLRule slRule: sys.slrules) {
					addCorefs(slRule, getCorefMapRec());
					SLConstituent mother = slRule.get(0);
					SLConstituent leftDaughter = slRule.get(1);
					SLConstituent rightDaughter = slRule.get(2);
					String slChunk = mother.getTagName();
					String slTag = leftDaughter.getTagName();
					mother.setFeature("chTy", slChunk);
					leftDaughter.setFeature("chTy", slChunk);
					rightDaughter.setFeature("chTy", slChunk);
					mother.setFeature("leftDauCat", slTag);
					leftDaughter.setFeature("taTy", slTag);
					leftDaughter.setFeature("moCat", slChunk);
					// The appended names take the next free index, so they come after the
					// positions copied from getCorefMapRec.
					mother.corefMap.put(mother.corefMap.size(), "head");
					rightDaughter.corefMap.put(rightDaughter.corefMap.size(), "head");
					mother.corefMap.put(mother.corefMap.size(), "leftSiCat");
					leftDaughter.corefMap.put(rightDaughter.corefMap.size(), "leftSiCat");
					rightDaughter.setFeature("leftSiCat", slTag);
				}
			}

			/**
			 * The mother's head is the last constituent's tag, and each daughter records its own
			 * tag as taTy.
			 */
			private void finishStrucChange() {
				for (SLRule slRule: sys.slrules) {
					addCorefs(slRule, getCorefMapStrucCh());
					SLConstituent mother = slRule.get(0);
					String slChunk = mother.getTagName();
					mother.setFeature("chTy", slChunk);
					mother.setFeature("leftDauCat", slRule.get(1).getTagName());
					mother.setFeature("head", slRule.get(slRule.size() - 1).getTagName());
					SLConstituent daughter;
					for (int i = 1; i < slRule.size(); i++) {
						daughter = slRule.get(i);
						daughter.setFeature("chTy", slChunk);
						daughter.setFeature("taTy", daughter.getTagName());
					}
				}
			}

			private void finishUnary() {
				for (SLRule slRule: sys.slrules) {
					addCorefs(slRule, getCorefMapUnary());
					SLConstituent mother = slRule.get(0);
					SLConstituent daughter = slRule.get(1);
					String slChunk = mother.getTagName();
					String slTag = daughter.getTagName();
					mother.setFeature("chTy", slChunk);
					daughter.setFeature("chTy", slChunk);
					mother.setFeature("leftDauCat", slTag);
					daughter.setFeature("taTy", slTag);
					daughter.setFeature("moCat", slChunk);
					mother.setFeature("head", slTag);
					daughter.setFeature("head", slTag);
				}
			}

			/**
			 * Follows the colinks of each rule's second constituent to SL rules, by rule number.
			 */
			private List<SLRule> getColinkedRules(SLRule slrule) {
				List<SLRule> output = new ArrayList<SLRule>();
				for (SLConstituent next: slrule.get(1).getAllColinks()) {
					output.add(sys.slrules.get(next.getRuleNumber()));
				}
				return output;
			}

			private List<SLRule> getEmptySLRules(SLRule slrule) {
				List<SLRule> output = new ArrayList<SLRule>();
				for (SLRule next : getColinkedRules(slrule)) {
					if (next.isEmptyRule()) output.add(next);
				}
				return output;
			}

			private List<TLRule> getEmptyTLRules(SLRule slrule) {
				List<TLRule> output = new ArrayList<TLRule>();
				for (TLRule next: getLinkedRules(slrule)) {
					if (next.isEmptyRule()) output.add(next);
				}
				return output;
			}

			/**
			 * Follows the TL links of the second constituent to TL rules, by rule number.
			 */
			private List<TLRule> getLinkedRules(SLRule slrule) {
				List<TLRule> output = new ArrayList<TLRule>();
				for (TLConstituent next: slrule.get(1).getConstLinks()) {
					output.add(sys.tlrules.get(next.getRuleNumber()));
				}
				return output;
			}

			/**
			 * Keys are lists of empty SL rules, so equal groups reached from different rules
			 * collapse into one entry.
			 */
			private Map<List<SLRule>, List<TLRule>> getRulesToTranslate() {
				Map<List<SLRule>, List<TLRule>> toTranslate = new HashMap<List<SLRule>, List<TLRule>>();
				for (SLRule slrule: sys.slrules) {
					List<SLRule> slEmpties = getEmptySLRules(slrule);
					if (slEmpties.isEmpty()) continue;
					toTranslate.put(slEmpties, getEmptyTLRules(slrule));
				}
				return toTranslate;
			}

			private List<Word> getWords(List<SLRule> rules) {
				List<Word> words = new ArrayList<Word>();
				for (SLRule rule: rules)
					words.add(ruleNo2Word.get(rule.getNumber()));
				return words;
			}

			/**
			 * The number of linked TL rules must equal the target length. A one-word target whose
			 * lemma has no known tags is accepted without checks; otherwise target position i is
			 * checked against the i-th linked rule in iteration order.
			 */
			private boolean isTranslation(Collection<TLRule> tlLinks, MultiWord targetMWE) {
				if (tlLinks.size() != targetMWE.size()) return false;
				if (targetMWE.size() == 1 && finder.getTagsForLemma(((Word) targetMWE.getElement(0)).getLemma()).isEmpty()) return true;
				int i = 0;
				TLRule nextInfo;
				for (Iterator<TLRule> it = tlLinks.iterator(); it.hasNext(); i++) {
					nextInfo = it.next();
					if (CHECK_POS) {
						if (!checkPos((Word) targetMWE.getElement(i), nextInfo))
							return false;
					}
				}
				return true;
			}

			/**
			 * Takes the targets of every translation whose source has the same length and equal
			 * words position by position; the last-index check adds them only after all positions
			 * have passed.
			 */
			private List<MultiWord> lookup(List<Word> slWords) {
				List<MultiWord> output = new ArrayList<MultiWord>();
				int size = slWords.size();
				for (WordTranslation next: translations) {
					if (size != next.getSourceWord().getElements().size()) continue;
					for (int i = 0; i < size; i++) {
						if (!slWords.get(i).equals(next.getSourceWord().getElement(i)))
							break;
						if (i == size - 1) output.addAll(next.getTargetWords());
					}
				}
				return output;
			}

			private List<Rule> makeRules() throws ResourcesParseException {
				return sys.makeRules();
			}

			/**
			 * A backtracking search that binds the rules, in order, to words at strictly
			 * increasing positions. It stops early when fewer words than rules remain; for
			 * example, 5 words at wordIndex 4 with 3 rules left return at once. At the first
			 * matching word it first forks a copy, without this binding, to try later words for
			 * the same rule, then binds the word and goes on to the next rule. Complete bindings
			 * that pass fillInBlanks are finished and registered.
			 */
			private void match(int ruleIndex, int wordIndex) {
				if (RuleAdder.this.getWords().size() - wordIndex < sys.slrules.size() - ruleIndex)
					return;
				if (ruleIndex == sys.slrules.size()) {
					if (fillInBlanks()) {
						finishLex();
						matchers.add(this);
					}
					return;
				}
				SLRule nextRule = sys.slrules.get(ruleIndex);
				for (; wordIndex < RuleAdder.this.getWords().size(); wordIndex++) {
					Word nextWord = RuleAdder.this.getWords().get(wordIndex);
					if (nextRule.match(nextWord)) {
						new TemplateMatcher(sys, ruleNo2Word, new HashMap<List<Word>, List<MultiWord>>())
							.match(ruleIndex, wordIndex + 1);
						ruleNo2Word.put(nextRule.getNumber(), nextWord);
						match(ruleIndex + 1, wordIndex + 1);
						// Later words for this rule are covered by the forked copy, so the loop
						// stops here.
						break;
					}
				}
			}

			/**
			 * Gives each TL rule the bound words and left-hand tags of the SL rules linked to it.
			 */
			private void setSourceWords() {
				for (TLRule tlRule: sys.tlrules) {
					Collection<Word> words = new ArrayList<Word>();
					Collection<String> tags = new ArrayList<String>();
					for (SLRule slRule: sys.slrules) {
						if (areLinked(slRule, tlRule)) {
							words.add(ruleNo2Word.get(slRule.getNumber()));
							tags.add(slRule.getLHSTag());
						}
					}
					tlRule.setSourceWords(words);
					tlRule.setSourceTags(tags);
				}
			}

			/**
			 * Copies the lemma of each bound word into the SL rule at the same index; the two
			 * lists must be aligned and the same length.
			 */
			private void transferLemmaInfo(List<SLRule> slrules, List<Word> slWords) {
				for (int i = 0; i < slrules.size(); i++) {
					slrules.get(i).setLemma(slWords.get(i).getLemma());
				}
			}

			/**
			 * Replaces each TL rule's symbols with one alternative per target multiword, for
			 * position i, weighted by that rule's own tag counts.
			 */
			private void transferLemmaInfo(List<TLRule> tlrules, Collection<MultiWord> tlWords) {
				for (int i = 0; i < tlrules.size(); i++) {
					tlrules.get(i).setSymbols(manager.getAlternatives(tlrules.get(i).getPosFreqs(), i, tlWords));
				}
			}

		}

	}

}
