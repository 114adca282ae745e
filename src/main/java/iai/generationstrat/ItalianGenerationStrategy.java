/*
 * Adapts the abstract generation strategy to Italian morphosyntactic tags such as "SS+n+m+sing",
 * which are split on '+' into a first tag, a second tag and feature values. The poss array holds
 * one recognizer per word class; each checks the first two or three pieces of a split tag for
 * exact equality, and no first piece is accepted by two of them. ItalianPos turns a tag into
 * features and back. When a subclass sets a replace index, the singular or plural letter in the
 * first tag is carried by the number feature and masked with '*'. getSubject finds the noun chunk
 * serving as subject of a verb phrase within its clause.
 */
package iai.generationstrat;

import iai.langtools.SentUtils;

import ilsp.core.Phrase;
import ilsp.core.Sentence;
import ilsp.core.Word;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ItalianGenerationStrategy extends
		AbstractGenerationStrategy {
	/**
	 * Proper-name tag returned by getOOVTag; its first two pieces match ProperName.isCaseOf.
	 */
	private static final String OOV_CAT = "SPN+pn+m+sing+p";
	private static final String PERSON ="person";
	private static final String TENSE ="tense";
	private static final String MOOD ="mood";
	private static final String PLU ="plu";
	private static final String SIN ="sin";
	private static final String PLUR ="plur";
	private static final String SING ="sing";
	private static final String COMP ="comp";
	private static final String GENDER ="gender";
	private static final String NUMBER ="number";
	
	private static final String FIRST_POS="1st";
	private static final String SECOND_POS="2nd";
	private static final String THIRD_POS="3rd";
	private static final String TYPE ="type";
	private static final String CASE ="case";
	private static final String PRONTYPE ="prontype";
	
	

	/**
	 * Each entry's isCaseOf compares exact strings, and their accepted first tags are disjoint, so
	 * a split tag matches at most one entry.
	 */
	private final POS[] poss = new POS[] { new Noun(), new Adj(), new Det(),
			new PrepArt(), new ProperName(), new SNoun(), new FinVerb(),
			new AuxVerb(), new AuxPart(), new Part(), new Pronoun(),
			new Clitic() };

	/**
	 * Splits tags on '+'; the same character is returned by getFeatureSeparator.
	 */
	private final Splitter splitter = new Splitter('+');

	/**
	 * Returns false for a null word, which happens when getWordBefore finds no predecessor.
	 */
	private static boolean equals(final Word lastWord, final String... lemmas) {
		if (lastWord == null)
			return false;
		for (final String lemma : lemmas)
			if (lastWord.getLemma().equals(lemma))
				return true;
		return false;
	}

	private static String getFirst(final String[] tag) {
		return safeGet(tag, 0);
	}

	private static String getSecond(final String[] tag) {
		return safeGet(tag, 1);
	}

	private static String getThird(final String[] tag) {
		return safeGet(tag, 2);
	}

	/**
	 * Returns null when the word is first in the sentence or not found, since indexOf gives -1 and
	 * both cases fail i < 1.
	 */
	private static Word getWordBefore(final Sentence sent, final Word word) {
		final List<Word> words = SentUtils.getWords(sent);
		final int i = words.indexOf(word);
		return i < 1 ? null : words.get(i - 1);
	}

	/**
	 * The "V*P" prefix covers tags whose number letter has already been masked by ItalianPos.
	 */
	private static boolean isAParticiple(final Word word) {
		if (word.getTag().startsWith("VSP") || word.getTag().startsWith("VPP")
				|| word.getTag().startsWith("V*P"))
			return true;
		return false;
	}

	private static boolean isAVerb(final Word word) {
		return word.getTag().startsWith("VI");
	}

	/**
	 * Registers the permitted values of each feature before initKeysVals runs. Number lists both
	 * the long forms and the short "sin"/"plu" forms used in preposition-article tags.
	 */
	public ItalianGenerationStrategy() {
		this.key2vals.put("number", Arrays.asList(SING, PLUR, SIN, PLU));
		this.key2vals.put("gender", Arrays.asList("m", "f", "nil"));
		this.key2vals.put("comp", Arrays.asList("pst", "sup"));
		this.key2vals.put("case", Arrays.asList("nom", "acc", "dat", "gen","loc"));
		this.key2vals.put("prontype", Arrays.asList("neg", "ind", "dim","rel", "clit", "strong"));
		this.key2vals.put(MOOD, Arrays.asList("indic", "cond", "cong", "gerundio","part"));
		this.key2vals.put(TENSE, Arrays.asList("pres", "imperf", "pass", "fut"));
		this.key2vals.put(PERSON, Arrays.asList("3", "nil", "1", "2"));
		this.initKeysVals();
	}

	@Override
	public String getOOVTag() {
		return OOV_CAT;
	}

	@Override
	public Phrase getSubject(final Sentence sent, final Phrase verbPhrase) {
		for (final Word word : SentUtils.getWords(verbPhrase)) {
			if (isAVerb(word)
					|| isAParticiple(word)
					&& equals(getWordBefore(sent, word), "essere", "venire")) {

				Phrase lastNC = null;
				boolean returnNext = false;
				for (final Phrase subj : SentUtils.getPhrases(SentUtils
						.getClauseByWord(sent, word))) {
					if (subj.getType().equals("NC")) {
						if (returnNext)
							return subj;
						lastNC = subj;
					}
					// returnNext is set only here, so an NC is returned from the check above only
					// after verbPhrase has been passed.
					if (subj.equals(verbPhrase))
						if (lastNC != null)
							return lastNC;
						else
							returnNext = true;
				}
			}
		}
		return null;
	}

	@Override
	protected String[] splitTag(final String tag) {
		return this.splitter.split(tag);
	}

	@Override
	String getFeatureSeparator() {
		return "+";
	}

	@Override
	POS[] getPoss() {
		return this.poss;
	}

	private class Adj extends ItalianPos {

		private static final String ADJ = "adj";

		private static final String A = "A*";

		private static final String AP = "AP";

		private static final String AS = "AS";
		
		/**
		 * The order of keys follows the piece order of an adjective tag; comparison degree sits
		 * after number.
		 */
		private final String[] keys = new String[] { FIRST_POS, SECOND_POS, GENDER,
				NUMBER, COMP };

		private Adj() {
			super();
		}

		@Override
		String[] getKeys() {
			return this.keys;
		}

		@Override
		int getReplaceIndex() {
			return 1;
		}

		@Override
		boolean isCaseOf(final String[] tag) {
			if ((!getFirst(tag).equals(AS) && !getFirst(tag).equals(AP) && !getFirst(
					tag).equals(A))
					|| !getSecond(tag).equals(ADJ))
				return false;
			return true;
		}

	}

	private class AuxPart extends Part {

		private static final String V = "v";

		private static final String V_PY = "V*PY";

		private static final String VPPY = "VPPY";

		private static final String VSPY = "VSPY";

		@Override
		boolean isCaseOf(final String[] tag) {
			if ((!getFirst(tag).equals(VSPY) && !getFirst(tag).equals(VPPY) && !getFirst(
					tag).equals(V_PY))
					|| !getSecond(tag).equals(V))
				return false;
			return true;
		}

	}

	private class AuxVerb extends FinVerb {

		private static final String V = "v";

		private static final String VIY = "VIY";

		@Override
		int getReplaceIndex() {
			// "VIY" has no singular/plural letter at index 1, so the first tag is left unchanged.
			return -1;
		}

		@Override
		boolean isCaseOf(final String[] tag) {
			if (!getFirst(tag).equals(VIY) || !getSecond(tag).equals(V))
				return false;
			return true;
		}

	}

	private class Clitic extends Pronoun {

		private static final String PRON = "pron";

		private static final String PN = "PN";

		@Override
		int getReplaceIndex() {
			// Index 1 of "PN" is not a number letter, unlike the "PS"/"PP" tags handled by
			// Pronoun.
			return -1;
		}

		@Override
		boolean isCaseOf(final String[] tag) {
			if (!getFirst(tag).equals(PN) || !getSecond(tag).equals(PRON))
				return false;
			return true;
		}

	}

	private class Det extends ItalianPos {

		private static final String ART = "art";

		private static final String R = "R*";

		private static final String RP = "RP";

		private static final String RS = "RS";

		private final String[] keys = new String[] { FIRST_POS, SECOND_POS, GENDER,
				NUMBER };

		private Det() {
			super();
		}

		@Override
		String[] getKeys() {
			return this.keys;
		}

		@Override
		int getReplaceIndex() {
			return 1;
		}

		@Override
		boolean isCaseOf(final String[] tag) {
			if ((!getFirst(tag).equals(RS) && !getFirst(tag).equals(RP) && !getFirst(
					tag).equals(R))
					|| !getSecond(tag).equals(ART))
				return false;
			return true;
		}

	}

	private class FinVerb extends ItalianPos {

		private static final String VI = "VI";

		private static final String V = "v";
		
		private final String[] keys = new String[] { FIRST_POS, SECOND_POS, MOOD, TENSE, GENDER,PERSON, NUMBER };

		private FinVerb() {
			super();
		}

		@Override
		String[] getKeys() {
			return this.keys;
		}

		@Override
		int getReplaceIndex() {
			return -1;
		}

		@Override
		boolean isCaseOf(final String[] tag) {
			if (!getFirst(tag).equals(VI) || !getSecond(tag).equals(V))
				return false;
			return true;
		}

	}

	/**
	 * The number feature is normalised to "sing"/"plur". When getReplaceIndex is not -1, the
	 * letter at that index of the first tag is the number marker and overrides the feature. For
	 * example, first tag "SP" with index 1 reads 'P', which sets number to "plur" and stores the
	 * first tag as "S*". getTag reverses this: number "sing" turns "S*" back into "SS".
	 */
	private abstract class ItalianPos extends POS {
		@Override
		Map<String, String> getFeatures(final String[] tag) {
			final Map<String, String> output = super.getFeatures(tag);
			if (safeGet(output, NUMBER).equals(SIN))
				safePut(output, NUMBER, SING);
			if (safeGet(output, NUMBER).equals(PLU))
				safePut(output, NUMBER, PLUR);
			String firstTag = safeGet(output, FIRST_POS);
			// The length check covers first tags shorter than the index, such as "S", which are
			// left as they are.
			if (this.getReplaceIndex() != -1
					&& this.getReplaceIndex() < firstTag.length()) {
				final char spChar = firstTag.charAt(this.getReplaceIndex());
				if (spChar == 'S')
					safePut(output, NUMBER, SING);
				if (spChar == 'P')
					safePut(output, NUMBER, PLUR);
				// The mask means singular and plural variants share one first tag, and number
				// alone tells them apart.
				firstTag = this.replaceAt(firstTag, '*');
				safePut(output, FIRST_POS, firstTag);
			}
			return output;
		}

		abstract int getReplaceIndex();

		@Override
		String[] getTag(final Map<String, String> features) {
			final String[] output = super.getTag(features);
			final boolean sing = safeGet(features, NUMBER).equals(SING);
			final boolean plur = safeGet(features, NUMBER).equals(PLUR);
			// Values other than sing/plur, such as "nil", keep whatever first tag the superclass
			// produced.
			if ((sing || plur) && this.getReplaceIndex() != -1) {
				output[0] = this.replaceAt(output[0], sing ? 'S' : 'P');
			}
			return output;
		}

		/**
		 * Returns orig untouched if it has no character at the replace index, so getTag cannot go
		 * out of bounds.
		 */
		private String replaceAt(final String orig, final char newChar) {
			if (this.getReplaceIndex() + 1 > orig.length())
				return orig;
			return orig.substring(0, this.getReplaceIndex()) + newChar
					+ orig.substring(this.getReplaceIndex() + 1, orig.length());
		}
	}

	private class Noun extends ItalianPos {

		private static final String N = "n";

		private static final String S = "S*";

		private static final String SP = "SP";

		private static final String SS = "SS";
		
		private final String[] keys = new String[] { FIRST_POS, SECOND_POS, GENDER, NUMBER };

		private Noun() {
			super();
		}

		@Override
		String[] getKeys() {
			return this.keys;
		}

		@Override
		int getReplaceIndex() {
			return 1;
		}

		@Override
		boolean isCaseOf(final String[] tag) {
			if ((!getFirst(tag).equals(SS) && !getFirst(tag).equals(SP) && !getFirst(
					tag).equals(S))
					|| !getSecond(tag).equals(N))
				return false;
			return true;
		}

	}

	private class Part extends FinVerb {

		private static final String V2 = "v";

		private static final String V_P = "V*P";

		private static final String VPP = "VPP";

		private static final String VSP = "VSP";

		@Override
		int getReplaceIndex() {
			// Overrides FinVerb's -1 because participle tags such as "VSP" carry number at index
			// 1. AuxPart inherits this value for "VSPY".
			return 1;
		}

		@Override
		boolean isCaseOf(final String[] tag) {
			if ((!getFirst(tag).equals(VSP) && !getFirst(tag).equals(VPP) && !getFirst(
					tag).equals(V_P))
					|| !getSecond(tag).equals(V2))
				return false;
			return true;
		}

	}

	private class PrepArt extends ItalianPos {

		private static final String ART = "art";

		private static final String PREP = "prep";

		private static final String E = "E*";

		private static final String EP = "EP";

		private static final String ES = "ES";
		
		private final String[] keys = new String[] { FIRST_POS, SECOND_POS, THIRD_POS, GENDER,
				NUMBER };

		private PrepArt() {
			super();
		}

		@Override
		String[] getKeys() {
			return this.keys;
		}

		@Override
		int getReplaceIndex() {
			return 1;
		}

		/**
		 * Index 4 is NUMBER in this class's keys. Preposition-article tags spell number as
		 * "sin"/"plu", so this undoes the long-form normalisation done by getFeatures. For
		 * example, number "plur" writes "plu".
		 */
		@Override
		String[] getTag(final Map<String, String> features) {
			final String[] output = super.getTag(features);
			if (safeGet(features, NUMBER).equals(SING))
				output[4] = SIN;
			if (safeGet(features, NUMBER).equals(PLUR))
				output[4] = PLU;
			return output;
		}

		@Override
		boolean isCaseOf(final String[] tag) {
			if ((!getFirst(tag).equals(ES) && !getFirst(tag).equals(EP) && !getFirst(
					tag).equals(E))
					|| !getSecond(tag).equals(PREP)
					|| !getThird(tag).equals(ART))
				return false;
			return true;
		}

	}

	private class Pronoun extends ItalianPos {
		private final String[] keys = new String[] { FIRST_POS, SECOND_POS, CASE, GENDER, PERSON,NUMBER, PRONTYPE};
		
		private Pronoun() {
			super();
		}

		@Override
		String[] getKeys() {
			return this.keys;
		}

		@Override
		int getReplaceIndex() {
			return 1;
		}

		@Override
		boolean isCaseOf(final String[] tag) {
			if ((!getFirst(tag).equals("PS") && !getFirst(tag).equals("PP") && !getFirst(
					tag).equals("P*"))
					|| !getSecond(tag).equals("pron"))
				return false;
			return true;
		}

	}

	private class ProperName extends ItalianPos {
		
		private final String[] keys = new String[] { FIRST_POS, SECOND_POS, GENDER,
				NUMBER, TYPE };

		private ProperName() {
			super();
		}

		@Override
		String[] getKeys() {
			return this.keys;
		}

		@Override
		int getReplaceIndex() {
			// "SPN" has no number letter at index 1, so the tag is rebuilt as is.
			return -1;
		}

		@Override
		boolean isCaseOf(final String[] tag) {
			if (!getFirst(tag).equals("SPN") || !getSecond(tag).equals("pn"))
				return false;
			return true;
		}

	}

	private class SNoun extends ItalianPos {
		private final String[] keys = new String[] { FIRST_POS, SECOND_POS, GENDER, NUMBER };

		private SNoun() {
			super();
		}

		@Override
		String[] getKeys() {
			return this.keys;
		}

		@Override
		int getReplaceIndex() {
			// Index 1 of "SN" is 'N', not a number letter, so no masking is applied.
			return -1;
		}

		@Override
		boolean isCaseOf(final String[] tag) {
			if (!getFirst(tag).equals("SN") || !getSecond(tag).equals("n"))
				return false;
			return true;
		}
	}

}
