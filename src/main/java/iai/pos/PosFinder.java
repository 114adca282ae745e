package iai.pos;

import iai.anno.IGenerationStrategy;
import iai.globals.CharsetConstants;
import iai.resources.ResourcesParseException;
import iai.utils.FileUtils;
import iai.utils.datastructures.MultiMap;

import ilsp.core.Word;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Logger;

/**
 * Takes as input an annotated corpus or dictionary of words with POS tags.
 * Enables access to all possible POS's for a single token, as well as other
 * information.
 * 
 */
public class PosFinder {

	private static final Logger log = Logger.getLogger(PosFinder.class
			.getName());

	private final MultiMap<String, Token> surface2tokens = new MultiMap<String, Token>();
	private final MultiMap<String, Token> lemma2tokens = new MultiMap<String, Token>();

	/**
	 * Interns strings while reading so equal lemmas, tags and tokens share one instance; cleared
	 * once the file is read.
	 */
	private final Map<String, String> cache = new HashMap<String, String>();
	private final Set<String> poss = new HashSet<String>();
	private final IGenerationStrategy strat;

	public PosFinder(File file, IGenerationStrategy strat) throws IOException,
			ResourcesParseException {
		log.info("Reading token table from " + file + " ...");
		// readFile does not use strat, so it can be assigned afterwards.
		readFile(file);
		this.strat = strat;
	}

	public Set<String> getAllTags() {
		return Collections.unmodifiableSet(poss);
	}

	public int getCount(String lemma, String tag) {
		// Returns the count of the first entry with this lemma and tag, or 0 if none.
		for (Token token : lemma2tokens.getVals(lemma))
			if (token.tag.equals(tag))
				return token.tokenCount;
		return 0;
	}

	/**
	 * @return the generation strategy that is connected to the lexicon by the
	 *         tags in the token table
	 */
	public IGenerationStrategy getGenerationStrategy() {
		return strat;
	}

	public List<String> getKeys(Word word) {
		return strat.getKeys(word);
	}

	/**
	 * @param token
	 *            surface form or lemma
	 * @param tagWithWildcards
	 *            tag with wildcards or null
	 * @return the set of lemmas corresponding to the token/lemma and matching
	 *         the tag with wildcards
	 */
	public Set<String> getLemmas(String token, String tagWithWildcards) {
		Set<String> output = new HashSet<String>();
		// The query counts as a lemma itself if any entry with that lemma matches. Lemmas of
		// entries whose surface form equals the query are added too.
		for (Token word : this.lemma2tokens.getVals(token))
			if (this.tagMatches(word, tagWithWildcards)) {
				output.add(token);
				break;
			}

		for (Token word : this.surface2tokens.getVals(token))
			if (this.tagMatches(word, tagWithWildcards)) {
				output.add(word.lemma);
			}

		return output;
	}

	/**
	 * @param lemma
	 *            linguistic lemma
	 * @return all tags in the table that belong to the lemma
	 */
	public Set<String> getTagsForLemma(String lemma) {
		Set<String> output = new HashSet<String>();
		for (Token token : this.lemma2tokens.getVals(lemma))
			output.add(token.tag);

		return output;
	}

	/**
	 * @return all tags in the table that belong to the word, but returns only
	 *         those related to the word set, so, e.g. all verbal tags for a
	 *         single word only, etc
	 */
	public SortedSet<String> getTagsForWord(Word word) {
		SortedSet<String> output = new TreeSet<String>();
		for (String tag : getTagsForLemma(word.getLemma()))
			if (getGenerationStrategy().isWellFormedTag(word, tag))
				output.add(tag);

		return output;
	}

	/**
	 * @return the surface form for the lemma and pos combination. If the pair
	 *         is not in the token table null is returned.
	 */
	public String getToken(String lemma, String fulltag) {
		// With several forms for one lemma and tag, the first entry stored wins.
		for (Token token : this.lemma2tokens.getVals(lemma))
			if (fulltag.equals(token.tag))
				return token.token;
		return null;
	}

	/**
	 * @return all surface forms for this lemma from the token table should be
	 *         taken as an open set, the resulting list may be incomplete
	 */
	public Set<String> getTokens(String lemma) {
		Set<String> output = new HashSet<String>();
		for (Token token : lemma2tokens.getVals(lemma))
			output.add(token.token);
		// The lemma itself is always included, even when the table has no entry for it.
		output.add(lemma);
		return output;
	}

	public boolean gotLemmas(String token, String tagWithWildcards) {
		for (Token word : this.lemma2tokens.getVals(token))
			if (this.tagMatches(word, tagWithWildcards))
				return true;

		for (Token word : this.surface2tokens.getVals(token))
			if (this.tagMatches(word, tagWithWildcards))
				return true;

		return false;
	}

	private void addData(String lemma, String pos, String token, int count) {
		Token word = new Token(lemma, pos, token, count);
		surface2tokens.put(token, word);
		lemma2tokens.put(lemma, word);

		poss.add(pos);
	}

	private String getFromCache(String toBeCached) {
		if (!cache.containsKey(toBeCached))
			cache.put(toBeCached, toBeCached);

		return cache.get(toBeCached);
	}

	private void readFile(File file) throws IOException,
			ResourcesParseException {
		Scanner reader = FileUtils.getScanner(file,
				CharsetConstants.TAGFINDER_CHARSET);

		int lineNumber = 0;
		String line = "";
		try {
			while (reader.hasNextLine()) {
				++lineNumber;
				line = reader.nextLine();
				// Tab-separated columns: lemma, tag, surface form, count, each trimmed, with
				// further columns ignored. E.g. "house\tNN\thouses\t3". A missing column or
				// non-integer count stops reading with the line and its number.
				String[] parts = line.split("\\t");
				addData(getFromCache(parts[0].trim()),
						getFromCache(parts[1].trim()),
						getFromCache(parts[2].trim()),
						Integer.parseInt(parts[3].trim()));
			}
		} catch (Exception e) {
			ResourcesParseException ex = new ResourcesParseException(e);
			ex.setLineNumber(lineNumber);
			ex.setLine(line);
			throw ex;
		} finally {
			reader.close();
		}
		cache.clear();
	}

	/**
	 * A null pattern matches every tag. Otherwise each feature the pattern names must exist in the
	 * tag with an equal value; features only in the tag are ignored.
	 */
	private boolean tagMatches(Token word, String tagWithWildcards) {
		if (tagWithWildcards == null)
			return true;

		String tag = word.tag;
		Map<String, String> features = this.strat.getFeaturesFromTag(tag);
		Map<String, String> wildcardFeatures = this.strat
				.getFeaturesFromTag(tagWithWildcards);

		Set<String> keys = features.keySet();
		if (!keys.containsAll(wildcardFeatures.keySet()))
			return false;

		for (String key : keys) {
			if (!wildcardFeatures.containsKey(key))
				continue;

			if (!features.get(key).equals(wildcardFeatures.get(key)))
				return false;
		}
		return true;
	}

	/**
	 * A datatype for information in the token table.
	 * 
	 */
	private static class Token {
		// linguistic lemma
		private final String lemma;
		private final String tag;
		private final String token;
		private final int tokenCount;

		private Token(String lemma, String pos, String token, int tokenCount) {
			this.lemma = lemma;
			this.tag = pos;
			this.token = token;
			this.tokenCount = tokenCount;
		}

		/**
		 * tokenCount is ignored, so entries differing only in count are equal; hashCode uses the
		 * same three fields.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Token other = (Token) obj;
			if (this.lemma.equals(other.lemma) && this.tag.equals(other.tag)
					&& this.token.equals(other.token))
				return true;
			else
				return false;
		}

		@Override
		public int hashCode() {
			int prime = 1187;
			int result = 1039;
			result = prime * result + lemma.hashCode();
			result = prime * result + tag.hashCode();
			result = prime * result + token.hashCode();
			return result;
		}

		@Override
		public String toString() {
			return lemma + "#" + tag + "#" + token;
		}
	}
}
