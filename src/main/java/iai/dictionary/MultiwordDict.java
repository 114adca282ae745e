package iai.dictionary;

import iai.langtools.SentUtils;
import iai.resources.ResourcesParseException;
import iai.utils.CollectionUtils;
import iai.utils.datastructures.SaveMemMap;

import ilsp.components.Server;
import ilsp.core.Element;
import ilsp.core.MultiWord;
import ilsp.core.Word;
import ilsp.core.WordTranslation;
import ilsp.phraseAligner.core.lexiconTagCor.LexiconTagPair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * 
 * Dictionary of multiword entries, looked up in a recursive way.
 * Hence (source) words of a multiword can be any word (incl. punctuation marks
 * etc.).
 *
 */
public class MultiwordDict {
	
	private static final Logger log = Logger.getLogger(MultiwordDict.class.getName());
	
	/**
	 * Target words are cloned so each result list holds its own Word instances instead of the ones
	 * stored in the entries.
	 */
	private static List<Word> cloneDeeply(final List<Word> targetWords) {
		List<Word> output = new ArrayList<Word>();
		for (Word word: targetWords) output.add(word.clone());
		return output;
	}
	
	/** Yet another small helper class. */
	private static class WordMatch {
		/** Source word as input and providing a lemma and POS (the latter for partial translations). */
		private final Word inputWord;
		/** Matches may be either to the lemma or to the form of the input word. */
		private final String surface;
	
		/**
		 * surface is one lookup variant of inputWord: its lemma, its form, a lowercased one or a
		 * transitive source word.
		 */
		WordMatch(final Word inputWord, final String surface) {
			this.inputWord = inputWord;
			this.surface = surface;
		}
		
		public String toString() {
			return surface;
		}
		
		/** Assembles a new word from the surface produced. */
		private Word getWordSurface() {
			// Lemma and form both become the surface, while the input tag is kept so tag matching
			// still applies. Each call draws a new ID from the server.
			return new Word(Server.getInstance().getID(), surface, surface, inputWord.getTag());
		}
	}

	/** Convenience accessor. */
	private static List<Word> getOrigWords(final List<WordMatch> wordMatches) {
		List<Word> output = new ArrayList<Word>();
		for (final WordMatch next: wordMatches) output.add(next.inputWord);
		return output;
	}

	/** And convenience again. */
	private static Set<List<Word>> getWordSet() {
		// Orders by length, then lemma and tag at each position. Form and ID are ignored, so
		// target lists that differ only there count as duplicates and only one is kept.
		return new TreeSet<List<Word>>(new Comparator<List<Word>>() {
	
			public int compare(final List<Word> list1, final List<Word> list2) {
				int cmp = new Integer(list1.size()).compareTo(new Integer(list2.size()));
				if (cmp != 0) return cmp;
				for (int i=0; i<list1.size(); i++) {
					Word wd1 = list1.get(i);
					Word wd2 = list2.get(i);
					cmp = compStrings(wd1.getLemma(), wd2.getLemma());
					if (cmp != 0) return cmp;
					cmp = compStrings(wd1.getTag(), wd2.getTag());
					if (cmp != 0) return cmp;
				}
				return 0;
			}
	
			private int compStrings(final String string1, final String string2) {
				// A null string sorts after any non-null one.
				if (string1 == null) return string2 == null? 0 : 1;
				if (string2 == null) return -1;
				return string1.compareTo(string2);
			}
			
		});
	}

	/** A word as output would be for a match as per WordMatch. */
	private static List<Word> getWordsLookedUp(final List<WordMatch> wordMatches) {
		List<Word> output = new ArrayList<Word>();
		for (final WordMatch next: wordMatches) output.add((next.getWordSurface()));
		return output;
	}
	
	/**
	 * The dict file contains fully specified tags, whereas parsing can produce less
	 * specific ones. Thus, we have to rely on tags matching only if the one from the
	 * dict is more specific.
	 */
	private static boolean matchTags(final String lexTag, final String textTag) {
		// Case-insensitive prefix test: the text tag must begin with the lexicon tag, e.g. lexTag
		// "VV" matches textTag "VVP". The placeholder "?" of an untagged entry matches any tag.
		// Otherwise a null tag on either side throws NullPointerException.
		if ("?".equals(lexTag)) return true;
		return textTag.toLowerCase().startsWith(lexTag.toLowerCase());
	}

	/** Make sure have a tag for each of the input strings. */
	private static List<String> synchronize(final List<String> lemmas, final List<String> tags) {
		// The result is as long as lemmas. Missing tags repeat the last tag given, or "?" if there
		// is none: lemmas [a,b,c] with tags [X] give [X,X,X]. Extra tags are dropped.
		List<String> output = new ArrayList<String>();
		String nextTag = "?";
		for (int i=0; i<lemmas.size(); i++) {
			nextTag = i < tags.size()? tags.get(i) : nextTag;
			output.add(nextTag);
		}
		return output;
	}

	
	/**
	 * This switch, when set, means interpreting source and target language converse to
	 * how this is intended in this class (think of a translation pair with the target
	 * language the language of the user interface ...).
	 * 
	 */
	private final boolean switchLan;
	
	private final Entries entries = new Entries();
	
	/**
	 * Additional map from single-word (lemma) target values to the source words, for
	 * better partial translations.
	 */
	private final Map<String,List<String>> target2source;
	
	/** Cache of Word instances, keyed by lemma and tag. */
	private final Map<String,Word> wordCache = new HashMap<String,Word>();

	private final boolean lowercase;

	/**
	 * Constructor. The <code>lowercase</code> flag indicates that searching needs to
	 * be performed in a case-insensitive manner (though surface Words are always
	 * constructed as they appear) - the recognized format of the entries in the
	 * dictionary file can be found in the documentation of
	 * <code>DictTextFormatParser</code>.
	 */
	public MultiwordDict(final File f, final boolean lowercase, final boolean switchLan) throws IOException, ResourcesParseException {
		// Both flags and target2source must be set before read, which uses switchLan and fills
		// target2source.
		this.lowercase = lowercase;
		this.switchLan = switchLan;
		this.target2source = new HashMap<String,List<String>>();
		MultiwordDict.log.info("Reading dict from file " + f + " ...");
		read(f);
	}

	/**
	 * A clone constructor. We have to preserve the words in the multiword entries,
	 * while adding new entries might also replace previous ones instead of adding.
	 * That is, the lists shared with the original dictionary are cloned on demand
	 * before being modified.
	 */
	public MultiwordDict(final MultiwordDict dict) {
		this.switchLan = dict.switchLan;
		this.lowercase = dict.lowercase;
		// Shares the per-lemma entry lists by reference. They are copied only when a later add
		// touches them.
		this.entries.addAll(dict.entries);
		// A shallow copy: the value lists are still shared until cloneTgt2Src replaces them.
		this.target2source = new HashMap<String,List<String>>(dict.target2source);
	}

	/** Tells whether the lookup of the argument word yields a target word other than the word itself. */
	public boolean contains(final Word w) {
		// Entry targets are always clones and the fallback maps a word to itself. So the identity
		// test is true exactly when some single-word entry matched a variant of w.
		for (final WordTranslation next: lookupNoTags(CollectionUtils.<Word>asList(w))) {
			for (final MultiWord mw: next.getTargetWords()) {
				for (final Element ele: mw.getElements()) if (ele != w) return true;
			}
		}
		return false;
	}
	
	/**
	 * Determines information of the POS tests and the no POS tests.
	 */
	public Vector<LexiconTagPair> getTagPairs(final File f)
	{
		// Entries with a missing or empty tag list, or with any null tag, are skipped. Any
		// exception ends parsing and returns the pairs collected so far.
		Vector<LexiconTagPair> source2targetTags = new Vector<LexiconTagPair>();
		try {
			// Parse the file.
			Iterator<DictEntry> parser = f.getAbsolutePath().endsWith(".xml")? new DictXMLParser(f)
					: new DictTextFormatParser(f);
			while (parser.hasNext()) {
				final DictEntry next = parser.next();
				// Inside each entry we have the source and target MultiWord Words (with one or more words
				// depending on whether we have or not a multiword)
				List<String> sourceWords = next.getSlWords(switchLan);
				List<String> targetWords = next.getTlWords(switchLan);
				// Get the tags of the source and target multiwords (if we have multiwords then we have
				// multiple tags)
				List<String> targetTags = next.getTlTags(switchLan);
				List<String> sourceTags = next.getSlTags(switchLan);
				boolean isSlMultiWord = false;
				boolean isTlMultiWord = false;
				if (sourceWords.size()>1) isSlMultiWord=true;
				if (targetWords.size()>1) isTlMultiWord=true;
				if ((sourceTags != null) && (targetTags != null)
					&& (sourceTags.size() != 0) && (targetTags.size() != 0)) {
					boolean valid = true;
					for (int i = 0; i < sourceTags.size(); i++) {
						if (sourceTags.get(i) == null) {
							valid = false;
						}
					}
					for (int i = 0; i < targetTags.size(); i++) {
						if (targetTags.get(i) == null) {
							valid = false;
						}
					}
					if (valid) {
						// Create a pair of grammatical tags for pos test
						LexiconTagPair tags = new LexiconTagPair(sourceTags, isSlMultiWord, targetTags, isTlMultiWord);
						source2targetTags.add(tags);
					}
				}
			}
		} catch (final Exception e) { e.printStackTrace(); }
		
		return source2targetTags;
	}

	/**
	 * tags turns on tag prefix matching. trans adds source words that share a single-word
	 * translation.
	 */
	public Set<WordTranslation> lookup(final List<Word> words) {
		return lookup(words, false, true);
	}

	public Set<WordTranslation> lookupNoTags(final List<Word> words) {
		return lookup(words, false, false);
	}

	public Set<WordTranslation> lookupTrans(final List<Word> words) {
		return lookup(words, true, true);
	}

	public Set<WordTranslation> lookupTransNoTags(final List<Word> words) {
		return lookup(words, true, false);
	}

	/**
	 * Adds an entry while cloning the affected data shared with the dictionary this
	 * one was cloned from.
	 */
	void addEntryToClone(final DictEntry entry, final boolean isFixed) {
		addEntry(entry.getSlWords(), entry.getSlTags(), entry.getTlWords(), entry.getTlTags(), isFixed, true);
	}

	private void addEntry(final List<String> sourceWords, final List<String> sourceTags, final List<String> targetWords, final List<String> targetTags, final boolean isFixed, final boolean clone) {
		// Tags are padded to the word count first, because makeWords walks lemmas and tags in
		// step.
		dealWithEntries(sourceWords, synchronize(sourceWords, sourceTags), targetWords, synchronize(targetWords, targetTags), isFixed, clone);
		dealWithTarget2Source(sourceWords, targetWords, isFixed, clone);
	}
	
	/**
	 * Extends the given set by the source words sharing a single-word translation
	 * with the words already in it.
	 */
	private void addTransitiveMatches(final Set<String> output) {
		// Iterates over a copy because output grows in the loop. Only one step is taken: added
		// words are not expanded again. E.g. "big" -> "groß" with target2source "groß" = [big,
		// large] adds "large".
		for (final String sourceWord: new ArrayList<String>(output)) {
			for (final Entry node: entries.get(sourceWord)) {
				if (node.sourceMW.size() != 1 || node.targetMW.size() != 1) continue;
				List<String> sWords = target2source.get(node.targetMW.get(0).getLemma()); 
				if (sWords == null) continue;
				output.addAll(sWords);
			}
		}
	}
	
	private void cloneTgt2Src(final String key) {
		// Puts a private copy in place of a list that may be shared with the dictionary this one
		// was cloned from.
		if (target2source.containsKey(key)) target2source.put(key, new ArrayList<String>(target2source.get(key)));
	}
	
	private void dealWithEntries(final List<String> sourceMW, final List<String> sourceTags, final List<String> targetMW, final List<String> targetTags, final boolean isFixed, final boolean clone) {
		// Sanity check first.
		if (sourceMW.size() == 0) { MultiwordDict.log.warning("Entry without source words!"); return; }
		if (targetMW.size() == 0) { MultiwordDict.log.warning("Entry without target words!"); return; }
		// The list keyed by the first source word is copied before removeEntries or add changes
		// it.
		if (clone) entries.cloneEntries(sourceMW.iterator().next());
		List<Word> sourceWords = makeWords(sourceMW, sourceTags);
		// A fixed entry replaces all entries with the same lemmas, whatever their tags.
		if (isFixed) entries.removeEntries(sourceWords);
		entries.add(sourceWords, makeWords(targetMW, targetTags));
	}

	// Only single-word entries are recorded; lists shared with a clone source are copied before being modified.
	private void dealWithTarget2Source(final List<String> sourceWords, final List<String> targetWords, final boolean isFixed, final boolean clone) {
		// Only one-to-one entries are recorded.
		if (sourceWords.size() != 1 || targetWords.size() != 1) return;
		String wd = sourceWords.get(0);
		String targ = targetWords.get(0);
		// The list must exist before it is cloned, so the final add writes to this dictionary's
		// own list.
		if (!target2source.containsKey(targ)) target2source.put(targ, new ArrayList<String>());
		if (clone) cloneTgt2Src(targ);
		if (isFixed) {
			// put on an existing key changes no structure, so iterating keySet during the loop is
			// allowed.
			for (final String key: target2source.keySet()) {
				// With a fixed entry, wd is removed from every target list, including targ's, and
				// then added back under targ only.
				if (!target2source.get(key).contains(wd)) continue;
				if (clone) cloneTgt2Src(key);
				target2source.get(key).remove(wd);
			}
		}
		target2source.get(targ).add(wd);
	}
	
	private Set<WordTranslation> lookup(final List<Word> words, final boolean trans, final boolean tags) {
		LookupDevice dev = new LookupDevice(words, trans, tags);
		dev.lookup();
		return dev.getWordTranslations();
		
	}

	/**
	 * Words are shared across entries by lemma and tag, keyed as e.g. "alt_ADJ".
	 */
	private List<Word> makeWords(final List<String> lemmas, final List<String> tags) {
		List<Word> output = new ArrayList<Word>();
		Iterator<String> lemmaIt = lemmas.iterator();
		Iterator<String> tagIt = tags.iterator();
		while (lemmaIt.hasNext()) {
			String lemma = lemmaIt.next();
			String tag = tagIt.next();
			String lempos = lemma + "_" + tag;
			if (!wordCache.containsKey(lempos)) wordCache.put(lempos, new Word(Server.getInstance().getID(), lemma, lemma, tag));
			output.add(wordCache.get(lempos));
		}
		return output;
	}

	private void read(final File f) throws IOException, ResourcesParseException {
		try {
			// Parse the file.
			Iterator<DictEntry> parser = f.getAbsolutePath().endsWith(".xml")? new DictXMLParser(f)
					: new DictTextFormatParser(f);
			while (parser.hasNext()) {
				// Add a corresponding entry.
				final DictEntry next = parser.next();
				addEntry(next.getSlWords(switchLan), next.getSlTags(switchLan), next.getTlWords(switchLan), next.getTlTags(switchLan), false, false);
			}
		} catch (final IOException  e) {
			throw e;
		} catch ( final Exception e) {
			throw new ResourcesParseException(e);
		}	
		// the cache is only needed while reading
		wordCache.clear();
	}

	
	/**
	 * Entries grouped by the lemma of their first source word.
	 */
	private static class Entries {
		
		
		/**
		 * We have to be able to replace entries with newly added ones. However, entries
		 * already attached to unmodified words should not be modified - so mutable instances
		 * may be exchanged only for clones.
		 */
		private final Map<String,List<Entry>> data = new SaveMemMap<String,List<Entry>>();
		
		private void add(final List<Word> sourceMW, final List<Word> targetMW) {
			final String lemma = sourceMW.iterator().next().getLemma();
			// The list must be stored first, because get returns a detached empty list for an
			// unknown lemma and an add to it would be lost.
			if (!data.containsKey(lemma)) data.put(lemma, new ArrayList<Entry>());
			getEntriesByFirstLemma(sourceMW).add(new Entry(sourceMW, targetMW));
		}

		private void addAll(final Entries entries) {
			for (final String key: entries.data.keySet()) data.put(key, entries.data.get(key));
		}

		private void cloneEntries(final String sourceLemma) {
			if (data.containsKey(sourceLemma))
					data.put(sourceLemma, new ArrayList<Entry>(data.get(sourceLemma)));
		}
		
		private List<Entry> get(final String sourceLemma) {
			// The new list for a missing key is not stored in data.
			return data.containsKey(sourceLemma)? data.get(sourceLemma) : new ArrayList<Entry>();
		}

		private List<Entry> getEntries(final List<Word> sourceMW, final boolean matchTags) {
			List<Entry> output = new ArrayList<Entry>();
			for (final Entry node: getEntriesByFirstLemma(sourceMW))
				if (node.matches(sourceMW, matchTags)) output.add(node);
			return output;
		}

		private List<Entry> getEntriesByFirstLemma(final List<Word> sourceMW) {
			final String firstLemma = sourceMW.iterator().next().getLemma();
			return get(firstLemma);
		}
		
		private boolean gotEntriesStartingWith(final List<Word> sourceMW, final boolean lookupTags) {
			for (final Entry node: getEntriesByFirstLemma(sourceMW))
				if (node.matchesStart(sourceMW, lookupTags)) return true;
			return false;
		}

		private void removeEntries(final List<Word> sourceMW) {
			List<Entry> nodes = getEntriesByFirstLemma(sourceMW);
			// Iterates over a copy while removing from the list. Lemmas must match exactly; tags
			// are ignored.
			for (Entry next: new ArrayList<Entry>(nodes)) if (next.matches(sourceMW, false)) nodes.remove(next);
		}
		
	}

	/** Atomic entry type. */
	private static class Entry {
		
		private final List<Word> sourceMW;
		private final List<Word> targetMW;

		/**
		 * The lists are copied, but the Word instances are shared.
		 */
		private Entry(final List<Word> sourceMW, final List<Word> targetMW) {
			this.targetMW = new ArrayList<Word>(targetMW);
			this.sourceMW = new ArrayList<Word>(sourceMW);
		}
		
		/** Debugging. */
		public String toString() { return sourceMW.toString() + targetMW.toString(); }
		
		/**
		 * Needs equal length. Entry [sehr, alt] does not match [sehr] but matchesStart does.
		 */
		private boolean matches(final List<Word> sourceMW, final boolean matchTags) {
			if (this.sourceMW.size() != sourceMW.size()) return false;
			return matchesStart(sourceMW, matchTags);
		}

		private boolean matchesStart(final List<Word> sourceMW, final boolean matchTags) {
			if (this.sourceMW.size() < sourceMW.size()) return false;
			for (int i=0; i<sourceMW.size(); i++)
				if (!this.sourceMW.get(i).getLemma().equals(sourceMW.get(i).getLemma()) || matchTags && !MultiwordDict.matchTags(this.sourceMW.get(i).getTag(), sourceMW.get(i).getTag())) return false;
			return true;
		}
		
	}
	
	/**
	 * Built anew for each lookup call; result maps the matched input words to their target lists.
	 */
	private class LookupDevice {
		
		/**
		 * As long as all possible variants of a word are used, by value semantics can be used.
		 * Hence the target words, if coming from entry lookup, must be cloned. 
		 */
		private final Map<List<Word>,Set<List<Word>>> result = new HashMap<List<Word>,Set<List<Word>>>();
		private final List<Word> allSourceWords;
		
		private final boolean useTransLookup;
		
		private final boolean lookupTags;
		
		private LookupDevice(final List<Word> allSourceWords, final boolean transLookup, final boolean lookupTags) {
			this.allSourceWords = allSourceWords;
			this.useTransLookup = transLookup;
			this.lookupTags = lookupTags;
		}

		private void addToResult(final List<Word> sourceMW, final List<Word> targetMW) {
			if (!result.containsKey(sourceMW)) result.put(sourceMW, getWordSet());
			result.get(sourceMW).add(targetMW);
		}
		
		/**
		 * The set means a variant is tried once even when lemma and form are equal.
		 */
		private Collection<String> getVariants(final Word word) {
			final Set<String> lookup = new HashSet<String>();
			lookup.add(word.getLemma()); lookup.add(word.getForm());
			if (lowercase) { lookup.add(word.getLemma().toLowerCase()); lookup.add(word.getForm().toLowerCase()); }
			if (useTransLookup) addTransitiveMatches(lookup);
			return lookup;
		}
		
		private Set<WordTranslation> getWordTranslations() {
			Set<WordTranslation> output = new HashSet<WordTranslation>();
			for (final Collection<Word> nextKey: result.keySet())
				output.add(new WordTranslation(SentUtils.toMultiWord(nextKey), SentUtils.toMultiWords(result.get(nextKey))));
			return output;
		}
		
		private void lookup() {
			lookup(new ArrayList<WordMatch>(), 0);
		}

		/**
		 * Recursion tries every later word, not only the next one, so the words of an entry need
		 * not be adjacent in the input.
		 */
		private void lookup(final List<WordMatch> sourceWordsMatchedEarlier, final int inputIndex) {
			for (int sWordIndex=inputIndex; sWordIndex<allSourceWords.size(); sWordIndex++) {
				final Word nextSourceWord = allSourceWords.get(sWordIndex);
				// The self-translation fallback is possible only at the top level, where the
				// partial match is empty.
				boolean noResult = sourceWordsMatchedEarlier.isEmpty();
				for (final String form: getVariants(nextSourceWord)) {
					List<WordMatch> allSourceWordsMatched = new ArrayList<WordMatch>(sourceWordsMatchedEarlier);
					allSourceWordsMatched.add(new WordMatch(nextSourceWord, form));
					for (final Entry entry: entries.getEntries(getWordsLookedUp(allSourceWordsMatched), lookupTags)) {
						noResult = false;
						// The key holds the original input Words, not the surface words built for
						// matching.
						addToResult(getOrigWords(allSourceWordsMatched), MultiwordDict.cloneDeeply(entry.targetMW));
					}
					// Recursion goes deeper only while some entry still starts with the partial
					// match. Its depth is therefore bounded by the longest entry.
					if (entries.gotEntriesStartingWith(getWordsLookedUp(allSourceWordsMatched), lookupTags)) lookup(allSourceWordsMatched, sWordIndex+1);
				}
				// A word with no single-word entry for any variant is translated as itself. This
				// happens even when it starts a multiword match.
				if (noResult) addToResult(CollectionUtils.<Word>asList(nextSourceWord), CollectionUtils.<Word>asList(nextSourceWord));
			}
		}
	}
}
