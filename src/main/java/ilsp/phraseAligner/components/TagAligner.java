/*
 * Runs a fixed series of tag-based alignment passes over the shared Pair singleton. Each pass
 * reads the source (SL) and target (TL) words and the current AlignMap, and inserts SL-to-TL links
 * labelled with a location string. align() calls the passes in a set order, so each later pass
 * works mostly on what earlier ones left unaligned. Candidates are matched by part-of-speech
 * groups at the same index in the SL and TL lists, by lexicon tag correspondence, by extended tag
 * similarity through ExTagSimilaritySolver, or by phrase structure. Candidates are rejected on
 * phrase conflict or invalid distance, and passes that can create several links per element then
 * resolve them through MultiAlignSolver.
 */
package ilsp.phraseAligner.components;

import ilsp.core.Element;
import ilsp.core.MultiWord;
import ilsp.core.Phrase;
import ilsp.core.Word;
import ilsp.core.WordTranslation;
import ilsp.phraseAligner.core.lexiconTagCor.LexiconTagCorrList;
import ilsp.phraseAligner.core.pair.Pair;
import ilsp.phraseAligner.extendedTag.ExTagSimilaritySolver;
import ilsp.phraseAligner.global.Constants;
import ilsp.phraseAligner.logger.Logger;
import ilsp.phraseAligner.multipleAlignment.Distance;
import ilsp.phraseAligner.multipleAlignment.MultiAlignSolver;
import ilsp.phraseAligner.resources.Configuration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class TagAligner {

	/**
	 * Prefix of every alignment label written by this class: the tag-aligner phase name plus "@".
	 * Each pass appends its order marker and a method name, giving labels such as LOCATION + "#3#"
	 * + "ExTag@".
	 */
	private static final String LOCATION = new StringBuilder(String.valueOf(Logger.Phase.PHASE_TAG_ALINGER.getName())).append("@").toString();

	// indicate that the word is not found in the ArrayList
	private static final int UNKNOWN_INDEX_POS = -1;

	/**
	 * Both solvers are built once per TagAligner and reused by every pass; gauss produces word and
	 * phrase links, and multiAlignSolver resolves elements left with several links.
	 */
	private ExTagSimilaritySolver gauss;
	private MultiAlignSolver multiAlignSolver;

	public TagAligner() {
		gauss = new ExTagSimilaritySolver();
		multiAlignSolver = new MultiAlignSolver();
	}

	/**
	 * Entry point. The pass order matters because most passes collect only still-unaligned
	 * elements, so an earlier link removes candidates from every later pass. The cheap, strict
	 * unique-PoS pass is repeated between the looser passes to pick up elements that became unique
	 * after those passes linked their neighbours.
	 */
	public void align() {
		Printer.print("\n\n==============================================");
		Printer.print("\n\t\tTAG ALIGNER");
		Printer.print("\n==============================================");
		// These flags are reused as plain true/false arguments. The #3# pass receives
		// removeLowRef=true, force=true, extend=false, while the #7# pass receives
		// removeLowRef=false with the same force and extend values.
		boolean FORCE_ALIGNMENT = true;
		boolean COLLECT_ALL_WORDS = true;
		boolean COLLECT_ONLY_UNALIGNED_WORDS = false;
		// The counter is pre-incremented in each call, so the labels run from "#1#" to "#15#" in
		// call order; the final empty-phrase pass gets "#15#".
		int counter = 0;
		alignByUniquePoS(new StringBuilder("#").append(++counter).append("#").toString(), COLLECT_ALL_WORDS); // #1#
		alignByUniquePoS(new StringBuilder("#").append(++counter).append("#").toString(), COLLECT_ONLY_UNALIGNED_WORDS); // #2#
		alignExTagSim(new StringBuilder("#").append(++counter).append("#").toString(), FORCE_ALIGNMENT, FORCE_ALIGNMENT, !FORCE_ALIGNMENT); // #3#
		alignByUniquePoS(new StringBuilder("#").append(++counter).append("#").toString(), COLLECT_ALL_WORDS); // #4#
		alignWithEmptyMiddlePhrase(new StringBuilder("#").append(++counter).append("#").toString()); // #5#
		alignExTagSimWithPhrases(new StringBuilder("#").append(++counter).append("#").toString());	 // #6# 
		alignExTagSim(new StringBuilder("#").append(++counter).append("#").toString(), COLLECT_ONLY_UNALIGNED_WORDS, FORCE_ALIGNMENT, !FORCE_ALIGNMENT); // #7#
		alignByUniquePoS(new StringBuilder("#").append(++counter).append("#").toString(), COLLECT_ONLY_UNALIGNED_WORDS); // #8#
		alignLexTagCorrespondence(new StringBuilder("#").append(++counter).append("#").toString(), FORCE_ALIGNMENT, FORCE_ALIGNMENT); // #9#
		alignByUniquePoS(new StringBuilder("#").append(++counter).append("#").toString(), COLLECT_ONLY_UNALIGNED_WORDS); // #10#
		alignByUniquePhrasePos(new StringBuilder("#").append(++counter).append("#").toString()); // #11#
		alignByPoS(COLLECT_ONLY_UNALIGNED_WORDS, new StringBuilder("#").append(++counter).append("#").toString(), FORCE_ALIGNMENT, FORCE_ALIGNMENT); // #12#
		alignUniqueWord(new StringBuilder("#").append(++counter).append("#").toString()); // #13#
		alignByUniquePoS(new StringBuilder("#").append(++counter).append("#").toString(), COLLECT_ONLY_UNALIGNED_WORDS); // #14#
		alignEmptyPhrases(new StringBuilder("#").append(++counter).append("#").toString());
	}

	/**
	 * This method searches for SL-TL elements that have a unique tag in the
	 * Parallel Sentence and aligns them, if both are still unaligned.
	 * 
	 * @param collectAllWords
	 *            true if we collect all words, false if we want only the
	 *            unaligned or partially aligned ones.
	 */
	private void alignByUniquePoS(String order, boolean collectAllWords) {
		Printer.print("\n\n---------------------");
		Printer.print("\n<1.UNIQUE_POS>");

		ArrayList<Vector<String>> slPartOfSpeech = Pair.getInstance().getSlLangAttributes().getPartsOfSpeech();
		ArrayList<Vector<String>> tlPartOfSpeech = Pair.getInstance().getTlLangAttributes().getPartsOfSpeech();

		Vector<Element> slElements = new Vector<Element>();
		Vector<Element> tlElements = new Vector<Element>();
		// SL and TL PoS groups are paired by list index, so both lists must have the same length;
		// otherwise the process prints an error and exits.
		if (slPartOfSpeech.size() != tlPartOfSpeech.size()) {
			System.out.print("\nInternal ERROR@ alignByUniqueTag");
			System.exit(0);
		}

		Vector<Element> slWords, tlWords;
		Printer.detailedDebug(Pair.getInstance().getAlignMap().toString());
		// Each index is one PoS group. The word lists are fetched again per group, so a link
		// inserted for an earlier group already removes its elements when collectAllWords is
		// false.
		for (int index = 0; index < slPartOfSpeech.size(); index++) {
			slElements.clear();
			tlElements.clear();

			// Collect all sl-tl words to be checked
			if (collectAllWords) {
				// With all words, an already-linked element still counts toward uniqueness. For
				// example, two SL nouns of which one is aligned give a count of 2 here and no
				// link, but a count of 1 when only unaligned words are collected.
				slWords = Pair.getInstance().getSlSentWM().getWords();
				tlWords = Pair.getInstance().getTlSentWM().getWords();
			} else {
				slWords = Pair.getInstance().getUnalignedSlWords();
				tlWords = Pair.getInstance().getUnalignedTlWords();
			}

			for (Element e : slWords) {
				if (Pair.getInstance().getSlLangAttributes().isTagStartsWith(e, slPartOfSpeech.get(index))) {
					slElements.add(e);
				}
			}

			for (Element e : tlWords) {
				if (Pair.getInstance().getTlLangAttributes().isTagStartsWith(e, tlPartOfSpeech.get(index))) {
					tlElements.add(e);
				}
			}
			Printer.detailedDebug(new StringBuilder("\nSL:").append(slElements).toString());
			Printer.detailedDebug(new StringBuilder("\nTL:").append(tlElements).toString());
			Printer.debug(new StringBuilder("\nThe SL Sentence contains ").append(slElements.size()).toString());
			Printer.debug(new StringBuilder(" element(s) with the SL tag: ").append(slPartOfSpeech.get(index)).toString());
			Printer.debug(new StringBuilder("\nThe TL Sentence contains ").append(tlElements.size()).toString());
			Printer.debug(new StringBuilder(" element(s) with the TL tag: ").append(tlPartOfSpeech.get(index)).append("\n").toString());

			// A link is made only when exactly one element on each side carries the group's tag.
			// The checks then run in order: SL already aligned, TL already aligned, strict phrase
			// conflict, and distance outside the limit. The first failing check cancels the link.
			if (slElements.size() == 1 && tlElements.size() == 1) {
				// If an element is already aligned the cancel the alignment
				if (!Pair.getInstance().getAlignMap().isUnaligned(slElements.firstElement())) {
					Printer.print("<CANCELED> due to already aligned element(s)\n");
				} else if (!Pair.getInstance().getAlignMap().isUnaligned(tlElements.firstElement())) {
					Printer.print("<CANCELED> due to already aligned element(s)\n");
				} else if (ParallelSentences.hasPhraseConflict(slElements.firstElement(), tlElements.firstElement(), true)) {
					// Check for Phrase Conflict
					Printer.print(new StringBuilder("<CANCELED> due to Phrase Conflict: (").append(slElements.firstElement().getId())
							.append(")").append(slElements.firstElement().toTokenString()).toString());
					Printer.print(new StringBuilder(" - ").append(tlElements.firstElement().toTokenString()).append("(")
							.append(tlElements.firstElement().getId()).append(")").toString());
				} else if (!new Distance(slElements.firstElement(), tlElements.firstElement(), true).isInsideLimitOrUnknownDistance()) {
					// Check for Not Valid Distance
					Printer.print(new StringBuilder("<CANCELED> due to Not Valid Distance: (")
							.append(slElements.firstElement().getId()).append(")").append(slElements.firstElement().toTokenString())
							.toString());
					Printer.print(new StringBuilder(" - ").append(tlElements.firstElement().toTokenString()).append("(")
							.append(tlElements.firstElement().getId()).append(")").toString());
				} else {
					Printer.print(new StringBuilder("Alignment: (").append(slElements.firstElement().getId()).append(")")
							.append(slElements.firstElement().toTokenString()).append(" -> ").toString());
					Printer.print(new StringBuilder(String.valueOf(tlElements.firstElement().toTokenString())).append("(")
							.append(tlElements.firstElement().getId()).append(") ").toString());
					// The Distance is built again here only to print its value; the link itself
					// does not depend on it.
					Printer.print(new StringBuilder("Distance: ").append(new Distance(slElements.firstElement(), tlElements.firstElement(), true).getDistance())
							.append("\n").toString());
					Pair.getInstance().getAlignMap()
							.insertAlignment(slElements.firstElement(), tlElements.firstElement(),
									new StringBuilder(String.valueOf(LOCATION)).append(order).append("ByUniqueTag").toString());
				}
			}
		}
		Printer.print("\n_________________");
		Printer.print("\n</1.UNIQUE_POS>");
	}

	/**
	 * Works like alignByUniquePoS but without the uniqueness rule. Every unaligned SL element of a
	 * group is linked to every unaligned TL element of the same group that passes the non-strict
	 * phrase conflict test and isValidDistance. Two SL and two TL verbs can therefore produce four
	 * links, which solveAll and removeMultiAligns then reduce.
	 */
	private void alignByPoS(boolean collectAllWords, String order, boolean force, boolean extend) {
		Printer.print("\n\n----------------------------");
		Printer.print("\n<6.POS_ALIGNMENT>");

		ArrayList<Vector<String>> slPartOfSpeech = Pair.getInstance().getSlLangAttributes().getPartsOfSpeech();
		ArrayList<Vector<String>> tlPartOfSpeech = Pair.getInstance().getTlLangAttributes().getPartsOfSpeech();

		// Sets are used so that each element enters a group's candidate list once.
		HashSet<Element> slElements = new HashSet<Element>();
		HashSet<Element> tlElements = new HashSet<Element>();
		if (slPartOfSpeech.size() != tlPartOfSpeech.size()) {
			System.out.print("\nInternal ERROR@ alignByUniqueTag");
			System.exit(0);
		}

		Vector<Element> slWords, tlWords;
		Printer.detailedDebug(Pair.getInstance().getAlignMap().toString());
		for (int index = 0; index < slPartOfSpeech.size(); index++) {
			slElements.clear();
			tlElements.clear();

			// Collect all sl-tl words to be checked
			if (collectAllWords) {
				slWords = Pair.getInstance().getSlSentWM().getWords();
				tlWords = Pair.getInstance().getTlSentWM().getWords();
			} else {
				slWords = Pair.getInstance().getUnalignedSlWords();
				tlWords = Pair.getInstance().getUnalignedTlWords();
			}

			for (Element e : slWords) {
				if (Pair.getInstance().getSlLangAttributes().isTagStartsWith(e, slPartOfSpeech.get(index))) {
					// The isUnaligned test applies even when collectAllWords is true, so elements
					// linked before this pass never take part. Links inserted inside the pair loop
					// below are not re-tested, which lets one SL element collect several TL links
					// for the solver.
					if (Pair.getInstance().getAlignMap().isUnaligned(e)) {
						slElements.add(e);
					}
				}
			}

			for (Element e : tlWords) {
				if (Pair.getInstance().getTlLangAttributes().isTagStartsWith(e, tlPartOfSpeech.get(index))) {
					if (Pair.getInstance().getAlignMap().isUnaligned(e)) {
						tlElements.add(e);
					}
				}
			}
			Printer.detailedDebug(new StringBuilder("\nSL:").append(slElements).toString());
			Printer.detailedDebug(new StringBuilder("\nTL:").append(tlElements).toString());
			Printer.debug(new StringBuilder("\nThe SL Sentence contains ").append(slElements.size()).toString());
			Printer.debug(new StringBuilder(" element(s) with the SL tag: ").append(slPartOfSpeech.get(index)).toString());
			Printer.debug(new StringBuilder("\nThe TL Sentence contains ").append(tlElements.size()).toString());
			Printer.debug(new StringBuilder(" element(s) with the TL tag: ").append(tlPartOfSpeech.get(index)).append("\n").toString());

			for (Element sl : slElements) {
				for (Element tl : tlElements) {
					// Check Phrase conflicts
					if (ParallelSentences.hasPhraseConflict(sl, tl, false)) {
						Printer.print(new StringBuilder("<CANCELED> By Phrase Conflict: (").append(sl.getId()).append(")")
								.append(sl.toTokenString()).toString());
						Printer.print(new StringBuilder(" - ").append(tl.toTokenString()).append("(").append(tl.getId())
								.append(")").toString());
						continue;
					}
					// Check Valid Distance
					if (new Distance(sl, tl, true).isValidDistance()) {
						Printer.print(new StringBuilder("\nAlignment: (").append(sl.getId()).append(")").append(sl.toTokenString())
								.append(" -> ").toString());
						Printer.print(new StringBuilder(String.valueOf(tl.toTokenString())).append("(").append(tl.getId())
								.append(")").toString());
						Pair.getInstance().getAlignMap().insertAlignment(sl, tl,
								new StringBuilder(String.valueOf(LOCATION)).append(order).append("ByPos").toString());
					} else {
						Printer.print(new StringBuilder("<CANCELED> By Not Valid Distance: (").append(sl.getId()).append(")")
								.append(sl.toTokenString()).toString());
						Printer.print(new StringBuilder(" - ").append(tl.toTokenString()).append("(").append(tl.getId())
								.append(")").toString());
					}
				}
			}
		}
		// The solver runs once after all groups, with the force and extend flags passed in by the
		// caller.
		multiAlignSolver.solveAll(new StringBuilder(String.valueOf(LOCATION)).append(order).append("ByPos").toString(), force, extend);
		multiAlignSolver.removeMultiAligns();
		Printer.print("\n______________________________");
		Printer.print("\n</6.POS_ALIGNMENT>");
	}

	/**
	 * This method searches for SL elements that have unique tags in the source
	 * sentence PoS's and TL phrases that also have unique PoS's in the
	 * sentence.
	 */
	private void alignByUniquePhrasePos(String order) {
		Printer.print("\n\n----------------------------");
		Printer.print("\n<7.UNIQUE_PHRASE_POS>");

		ArrayList<Vector<String>> slPartOfSpeech = Pair.getInstance().getSlLangAttributes().getPartsOfSpeech();
		ArrayList<Vector<String>> tlPartOfSpeech = Pair.getInstance().getTlLangAttributes().getPartsOfSpeech();

		Vector<Element> slElements = new Vector<Element>();
		Vector<Element> tlElements = new Vector<Element>();
		if (slPartOfSpeech.size() != tlPartOfSpeech.size()) {
			System.out.print("\nInternal ERROR@ alignByUniqueTag");
			System.exit(0);
		}

		Printer.detailedDebug(Pair.getInstance().getAlignMap().toString());
		// The label lets a TL candidate that lies outside every phrase abandon the whole PoS
		// group, not just that element.
		indexLoop: for (int index = 0; index < slPartOfSpeech.size(); index++) {
			slElements.clear();
			tlElements.clear();

			// Only unaligned words are considered, and they are re-fetched per group so that links
			// made for earlier groups are excluded.
			Vector<Element> slWords = Pair.getInstance().getUnalignedSlWords();
			Vector<Element> tlWords = Pair.getInstance().getUnalignedTlWords();
			for (Element e : slWords) {
				if (Pair.getInstance().getSlLangAttributes().isTagStartsWith(e, slPartOfSpeech.get(index))) {
					slElements.add(e);
				}
			}

			for (Element e : tlWords) {
				if (Pair.getInstance().getTlLangAttributes().isTagStartsWith(e, tlPartOfSpeech.get(index))) {
					tlElements.add(e);
				}
			}
			Printer.detailedDebug(new StringBuilder("\nSL:").append(slElements).toString());
			Printer.detailedDebug(new StringBuilder("\nTL:").append(tlElements).toString());
			Printer.debug(new StringBuilder("\nThe SL Sentence contains ").append(slElements.size()).toString());
			Printer.debug(new StringBuilder(" element(s) with the SL tag: ").append(slPartOfSpeech.get(index)).toString());
			Printer.debug(new StringBuilder("\nThe TL Sentence contains ").append(tlElements.size()).toString());
			Printer.debug(new StringBuilder(" element(s) with the TL tag: ").append(tlPartOfSpeech.get(index)).append("\n").toString());

			// Gathers the TL phrases that contain the group's TL candidates; the set merges
			// duplicates. For example, two TL adjectives inside the same noun phrase give one
			// phrase, so a single SL adjective is linked to that phrase.
			HashSet<Phrase> tlPhrases = new HashSet<Phrase>();
			Iterator<Element> iterator = tlElements.iterator();
			while (iterator.hasNext()) {
				Element tlElement = iterator.next();
				Vector<Phrase> tlVectorPhrases = Pair.getInstance().getTlSentWM().getPhrasesOf(tlElement);
				if (tlVectorPhrases.size() != 0) {
					tlPhrases.addAll(Pair.getInstance().getTlSentWM().getPhrasesOf(tlElement));
				} else {
					// A TL element outside any phrase: skip this PoS
					continue indexLoop;
				}
			}

			// When there are no TL candidates the phrase set is empty and this test fails, so
			// firstElement() below is reached only when tlElements has at least one entry.
			if (slElements.size() == 1 && tlPhrases.size() == 1) {
				Element sl = slElements.firstElement();
				Phrase tlUniquePhrase = tlPhrases.iterator().next();

				// The conflict test uses only the first TL candidate, while the link goes to the
				// phrase as a whole.
				if (ParallelSentences.hasPhraseConflict(sl, tlElements.firstElement(), false)) {
					Printer.print(new StringBuilder("<CANCELED> By Phrase Conflict: (").append(sl.getId()).append(")")
							.append(sl.toTokenString()).toString());
					Printer.print(new StringBuilder(" - ").append(tlElements.firstElement().toTokenString()).append("(")
							.append(tlElements.firstElement().getId()).append(")").toString());
				} else {
					Printer.print(new StringBuilder("\nAlignment: (").append(sl.getId()).append(")").append(sl.toTokenString())
							.append(" -> ").toString());
					Printer.print(new StringBuilder(String.valueOf(tlUniquePhrase.getType())).append("(")
							.append(tlUniquePhrase.getId()).append(")").toString());
					Pair.getInstance().getAlignMap().insertAlignment(sl, tlUniquePhrase,
							new StringBuilder(String.valueOf(LOCATION)).append(order).append("UniquePhrase").toString());
				}
			}
		}
		Printer.print("\n______________________________");
		Printer.print("\n</7.UNIQUE_PHRASE_POS>");
	}

	/**
	 * Tries every pair of unaligned SL and TL words. An SL word with too few tag entries in the
	 * lexicon, as measured against Constants.LEXICON_LOW_SL_ENTRIES, is skipped. Otherwise a link
	 * requires lexicon tag correspondence, no non-strict phrase conflict and a valid distance, and
	 * each inserted link increments the counter.
	 */
	private void alignLexTagCorrespondence(String order, boolean force, boolean extend) {
		Printer.print("\n\n----------------------------");
		Printer.print("\n<5.LEXICON_TAG_CORRESPONDENCE>");
		LexiconTagCorrList lexixonTagCorrList = Pair.getInstance().getLexiconTagCorrespondence();
		int counter = 0;
		// Both lists are fetched once, before the loops, so a link made here does not remove its
		// SL or TL word from later pairs. One word can thus gain several links in this pass.
		Vector<Element> unalignedSLs = Pair.getInstance().getUnalignedSlWords();
		Vector<Element> unalignedTLs = Pair.getInstance().getUnalignedTlWords();

		for (Element unalignedSL : unalignedSLs) {
			for (Element unalignedTL : unalignedTLs) {
				int lowSlEntriesThreshold = Constants.LEXICON_LOW_SL_ENTRIES;
				// The low-entries test depends only on the SL word but sits in the inner loop, so
				// it is repeated and a cancellation is printed for each TL word.
				if (lexixonTagCorrList.hasLowSlTagEntries(unalignedSL, 0, lowSlEntriesThreshold)) {
					Printer.print(new StringBuilder("\n<CANCELED> By Low SL tag refernces: (").append(unalignedSL.getId())
							.append(")").append(unalignedSL.toTokenString()).toString());
					Printer.print(new StringBuilder(" - ").append(unalignedTL.toTokenString()).append("(").append(unalignedTL.getId())
							.append(")").toString());
					continue;
				}
				boolean tagCorr = Pair.getInstance().getLexiconTagCorrespondence().haveTagCorrespondence(unalignedSL, unalignedTL);

				if (!tagCorr) {
					Printer.print(new StringBuilder("\n<CANCELED> By SL_TL tag correspondence: (").append(unalignedSL.getId()).append(")")
							.append(unalignedSL.toTokenString()).toString());
					Printer.print(new StringBuilder(" - ").append(unalignedTL.toTokenString()).append("(").append(unalignedTL.getId())
							.append(")").toString());
				} else if (ParallelSentences.hasPhraseConflict(unalignedSL, unalignedTL, false)) {
					Printer.print(new StringBuilder("<CANCELED> By Phrase Conflict: (").append(unalignedSL.getId()).append(")")
							.append(unalignedSL.toTokenString()).toString());
					Printer.print(new StringBuilder(" - ").append(unalignedTL.toTokenString()).append("(").append(unalignedTL.getId())
							.append(")").toString());
					Printer.print(Pair.getInstance().getTlSentWM().getPhrasesOf(unalignedTL).toString());
				} else if (!new Distance(unalignedSL, unalignedTL, true).isValidDistance()) {
					// Cancel alignment for not valid distance
					Printer.print(new StringBuilder("\n<CANCELED> Exceeds the maximum distance between SL-TL elements: (")
							.append(unalignedSL.getId()).append(")").append(unalignedSL.toTokenString()).toString());
					Printer.print(new StringBuilder(" - ").append(unalignedTL.toTokenString()).append("(")
							.append(unalignedTL.getId()).append(")").toString());
				} else {
					Printer.print(new StringBuilder("\n<Alignment>: (").append(unalignedSL.getId()).append(")")
							.append(unalignedSL.toTokenString()).toString());
					Printer.print(new StringBuilder(" - ").append(unalignedTL.toTokenString()).append("(")
							.append(unalignedTL.getId()).append(")").toString());
					Printer.print(new StringBuilder(" [").append(unalignedSL.toTagString()).append("] - [")
							.append(unalignedTL.toTagString()).append("]").toString());
					Pair.getInstance().getAlignMap().insertAlignment(unalignedSL, unalignedTL,
							new StringBuilder(String.valueOf(LOCATION)).append(order).append("LexCor").toString());
					++counter;
				}
			}
		}

		// With zero or one link inserted here, no element linked in this pass can hold more than
		// one link from it, so the solver is skipped.
		if (counter >= 2) { // more than one element aligned
			multiAlignSolver.solveAll(new StringBuilder(String.valueOf(LOCATION)).append(order).append("LexCor").append("@").toString(),
					force, extend);
			multiAlignSolver.removeMultiAligns();
		}
		Printer.print("\n_____________________________");
		Printer.print("\n</5.LEXICON_TAG_CORRESPONDENCE>");
	}

	/**
	 * Calls alignWords to align words by extended tag similarities and then
	 * solves the multiple aligned elements.
	 * 
	 * @param order
	 *            the method order on the solver
	 * @param removeLowRef
	 *            if it is true then remove elements with low reference to
	 *            target lang
	 * @param force
	 *            if it is true it sets to true the forced flag.
	 * @param extend
	 *            if it is true it sets to true the extend flag.
	 */
	private void alignExTagSim(String order, boolean removeLowRef, boolean force, boolean extend) {
		Printer.print("\n\n----------------------------");
		Printer.print("\n<2.EXTENDED_TAG_SIMILARITIES>");
		// The same label is built for gauss.alignWords and for solveAll. As in every pass here,
		// removeMultiAligns runs after solveAll.
		gauss.alignWords(removeLowRef,
				new StringBuilder(String.valueOf(LOCATION)).append(order).append("ExTag").append("@").toString());
		multiAlignSolver.solveAll(new StringBuilder(String.valueOf(LOCATION)).append(order).append("ExTag").append("@").toString(), force, extend);
		multiAlignSolver.removeMultiAligns();
		Printer.print("\n____________________________");
		Printer.print("\n</2.EXTENDED_TAG_SIMILARITIES>");
	}

	/**
	 * Delegates phrase-level similarity alignment to gauss.alignPhrases. Unlike the word-level
	 * pass, it runs no multi-align resolution afterwards.
	 */
	private void alignExTagSimWithPhrases(String order) {
		Printer.print("\n\n----------------------------");
		Printer.print("\n<4.EXTENDED_TAG_SIMILARITIES(PHRASES)>");
		gauss.alignPhrases(new StringBuilder(String.valueOf(LOCATION)).append(order).append("@").toString());
		Printer.print("\n_____________________________________");
		Printer.print("\n</4.EXTENDED_TAG_SIMILARITIES(PHRASES)>");
	}

	/**
	 * Aligns the only remaining unaligned non-punctuation SL and TL words, if
	 * there is no phrase conflict and their tags correspond.
	 */
	private void alignUniqueWord(String order) {
		Printer.print("\n\n----------------------------");
		Printer.print("\n<8.UNIQUE_WORD>");
		Vector<Element> slWordsPunc = Pair.getInstance().getUnalignedSlWords();
		Vector<Element> tlWordsPunc = Pair.getInstance().getUnalignedTlWords();
		Vector<Element> sl = new Vector<Element>();
		Vector<Element> tl = new Vector<Element>();
		// Remove punctuation from SL and TL
		for (Element e : slWordsPunc) {
			if (!Pair.getInstance().getSlLangAttributes().isPunc(e)) {
				sl.add(e);
			}
		}

		for (Element e : tlWordsPunc) {
			if (!Pair.getInstance().getTlLangAttributes().isPunc(e)) {
				tl.add(e);
			}
		}
		Printer.debug(new StringBuilder("\nSL:").append(sl).append("\nTL:").append(tl).toString());

		if (sl.size() == 1 && tl.size() == 1) {
			// The strict phrase conflict test is used here. When it fails, the method returns
			// before printing the closing marker.
			if (ParallelSentences.hasPhraseConflict(sl.firstElement(), tl.firstElement(), true)) {
				// Cancel aligning because there is phrase conflict
				return;
			} else {
				// Check if there is tag correspondence between the given
				// elements
				boolean tagCor = Pair.getInstance().getLexiconTagCorrespondence().haveTagCorrespondence(sl.firstElement(), tl.firstElement());
				// If the approach found any matching then align
				if (tagCor) {
					Printer.print(new StringBuilder("\n<Alignment>: (").append(sl.firstElement().getId()).append(")")
							.append(sl.firstElement().toTokenString()).toString());
					Printer.print(new StringBuilder(" - ").append(tl.firstElement().toTokenString()).append("(")
							.append(tl.firstElement().getId()).append(")").toString());
					Pair.getInstance().getAlignMap().insertAlignment(sl.firstElement(), tl.firstElement(),
							new StringBuilder(String.valueOf(LOCATION)).append(order).append("MiddlePhrase").toString());
				}
			}
		}
		Printer.print("\n______________________________");
		Printer.print("\n</8.UNIQUE_WORD>");
	}

	/**
	 * This method searches for empty middle phrases in the TL for unaligned SL
	 * words. It aligns the SL word with the empty Phrase, if there is tag
	 * correspondence between the SL word and a TL element of the empty Phrase.
	 */
	private void alignWithEmptyMiddlePhrase(String order) {
		Printer.print("\n\n----------------------------");
		Printer.print("\n<3.TAG_EMPTY_MIDDLE_PHRASE>");
		Phrase missingTlPhrase;
		// Each unaligned SL word is checked once for an empty middle TL phrase; when the lookup
		// returns null, no such phrase exists for that word.
		for (Element unalignedSL : Pair.getInstance().getUnalignedSlWords()) {
			missingTlPhrase = ParallelSentences.getEmptyMiddleTlPhraseOf(unalignedSL);
			if (missingTlPhrase == null) { // no missing phrase
				continue;
			}

			// Go through TL missing phrase partial elements and check if any of
			// them matches with SL element
			for (Element tlPhrasePart : missingTlPhrase) {
				boolean tagCor = Pair.getInstance().getLexiconTagCorrespondence().haveTagCorrespondence(unalignedSL, tlPhrasePart);
				// If the approach found any matching then align
				if (tagCor) {
					Printer.print(new StringBuilder("\n<Alignment>: (").append(unalignedSL.getId()).append(")")
							.append(unalignedSL.toTokenString()).toString());
					Printer.print(new StringBuilder(" - ").append(missingTlPhrase.getType()).append(missingTlPhrase.getId()).toString());
					Printer.print(new StringBuilder(" with SL-TL tag Correspondance: ").append(tlPhrasePart).toString());
					// The link goes to the whole empty phrase, not to the part that matched.
					Pair.getInstance().getAlignMap().insertAlignment(unalignedSL, missingTlPhrase,
							new StringBuilder(String.valueOf(LOCATION)).append(order).append("EmpMiddlePhr").toString());
					break; // Stop searching for other SL-TLparts and go to the
							// next SL element
				}
				Printer.print(new StringBuilder("\nCanceled Alignment between ").append(unalignedSL).append(" - ")
						.append(missingTlPhrase).append(" by SL-TL tag correspondence: ").append(tagCor).toString());
			}
		}
		Printer.print("\n_____________________________________");
		Printer.print("\n</3.TAG_EMPTY_MIDDLE_PHRASE>");
	}

	/**
	 * For each TL phrase, highRefElement counts the parts seen so far whose PoS is in a known
	 * group. alignCounter adds the SL links of the phrase itself to those of each part as the part
	 * is reached. A part is offered an SL match only while at least one known-PoS part has been
	 * seen and that running count is still zero.
	 */
	private void alignEmptyPhrases(String order) {
		Printer.print("\n\n----------------------------");
		Printer.print("\n<9.EMPTY_PHRASES>");
		Pair pair = Pair.getInstance();
		AlignMap map = Pair.getInstance().getAlignMap();
		ArrayList<Vector<String>> tlTags = pair.getTlLangAttributes().getPartsOfSpeech();

		Printer.debug(map.toString());
		int alignCounter = 0;
		int highRefElement = 0;
		for (Element tlPhraseElement : pair.getTlSentWM().getPhrases()) {
			// getPhrases returns Elements, and each one is treated as a Phrase for the map and
			// member lookups.
			Phrase tlPhrase = (Phrase) tlPhraseElement;
			// Both counters restart for every phrase, so links on one phrase never block another.
			highRefElement = 0;
			alignCounter = map.getSourceElements(tlPhrase).size();
			for (Element tlPartOfPhrase : pair.getTlSentWM().getElemsOfPhrase(tlPhrase)) {
				alignCounter += map.getSourceElements(tlPartOfPhrase).size();
				String tlPoS = pair.getTlLangAttributes().Pos(tlPartOfPhrase);
				if (helpGetIndexPoS(tlPoS, tlTags) != UNKNOWN_INDEX_POS) {
					++highRefElement;
				}

				if (highRefElement > 0 && alignCounter == 0) {
					// The index is taken from the current part. That part may itself have no known
					// group (UNKNOWN_INDEX_POS) when highRefElement was raised by an earlier part;
					// helpGetUnalignedSL then matches SL words whose PoS is also in no group.
					int tlIndex = helpGetIndexPoS(tlPoS, tlTags);
					Element slElem = helpGetUnalignedSL(tlPartOfPhrase, tlIndex);
					if (slElem != null) {
						Printer.print(new StringBuilder("\n<Alignment>: (").append(slElem.getId()).append(")")
								.append(slElem.toTokenString()).toString());
						Printer.print(new StringBuilder(" - ").append(tlPartOfPhrase.toTokenString()).append("(")
								.append(tlPartOfPhrase.getId()).append(")").toString());
						Printer.print(new StringBuilder(String.valueOf(slElem.toTagString())).append(" ")
								.append(tlPartOfPhrase.toTagString()).toString());
						map.insertAlignment(slElem, tlPartOfPhrase,
								new StringBuilder(String.valueOf(LOCATION)).append(order).append("EmptyPhrase").toString());
					}
				}
			}
		}

		Printer.print("\n\n______________________________");
		Printer.print("\n</9.EMPTY_PHRASES>");
	}

	/**
	 * For each unaligned SL word, links it to every unaligned TL word whose tag equals a lexicon
	 * tag of one of its translations. The resulting multi-links are then resolved with force true
	 * and extend false.
	 */
	private void alignBasedTranslTags(String order) {
		Printer.print("\n\n----------------------------");
		Printer.print("\n<2.TRANSLATION_TAG>");
		Vector<Element> unalignedSLs = Pair.getInstance().getUnalignedSlWords();
		Vector<Element> unalignedTLs = Pair.getInstance().getUnalignedTlWords();

		for (Element unalignedSL : unalignedSLs) {
			helpAlignWithTransTags(order, unalignedSL, unalignedTLs);
		}

		multiAlignSolver.solveAll(new StringBuilder(String.valueOf(LOCATION)).append(order).append("TlTlTags").append("@").toString(),
				true, false);
		multiAlignSolver.removeMultiAligns();
		Printer.print("\n\n----------------------------");
		Printer.print("\n</2.TRANSLATION_TAG>");
	}

	/**
	 * Return the corresponding PoS position in the list of PoSs of the language
	 * 
	 * @param Pos
	 * @param tagsList
	 * @return the index of the PoS group containing the tag, or
	 *         UNKNOWN_INDEX_POS if none does
	 */
	private int helpGetIndexPoS(String Pos, ArrayList<Vector<String>> tagsList) {
		// Returns the first group whose tag list contains Pos, compared exactly but ignoring case.
		// This differs from the prefix test isTagStartsWith used by the PoS passes. With groups
		// [["N1","N2"],["V1"]], the input "n2" returns 0 and "X" returns UNKNOWN_INDEX_POS.
		for (int index = 0; index < tagsList.size(); index++) {
			Vector<String> tags = tagsList.get(index);
			for (String tag : tags) {
				if (tag.equalsIgnoreCase(Pos)) {
					return index;
				}
			}
		}
		return UNKNOWN_INDEX_POS;
	}

	/**
	 * Returns an SL partner for the TL element, or null. First it looks for exactly one unaligned
	 * SL word in the same PoS group with no strict phrase conflict. If two or more share the
	 * group, it gives up at once. If there are none, or the single one conflicts, it falls back to
	 * lexicon tag correspondence, which also needs exactly one conflict-free match.
	 */
	private Element helpGetUnalignedSL(Element tl, int tlIndex) {
		// Check if there is only one SL element that has the tl tag index
		// position in its PoS label
		ArrayList<Vector<String>> slTags = Pair.getInstance().getSlLangAttributes().getPartsOfSpeech();
		Vector<Element> slElements = new Vector<Element>();
		for (Element slElem : Pair.getInstance().getUnalignedSlWords()) {
			String slPoS = Pair.getInstance().getSlLangAttributes().Pos(slElem);
			int slIndex = helpGetIndexPoS(slPoS, slTags);
			if (tlIndex == slIndex) {
				slElements.add(slElem);
			}
		}

		if (slElements.size() == 1 && !ParallelSentences.hasPhraseConflict(slElements.firstElement(), tl, true)) {
			// just add this sl -> tl mapping
			return slElements.firstElement();
		} else if (slElements.size() > 1) {
			// Several SL words in the same group make the choice ambiguous, so the
			// tag-correspondence fallback is not tried.
			return null;
		}

		// try to find a match based on tag similarities
		slElements.clear();
		for (Element slElem : Pair.getInstance().getUnalignedSlWords()) {
			boolean tagCorr = Pair.getInstance().getLexiconTagCorrespondence().haveTagCorrespondence(slElem, tl);
			if (tagCorr) {
				slElements.add(slElem);
			}
		}

		if (slElements.size() == 1 && !ParallelSentences.hasPhraseConflict(slElements.firstElement(), tl, true)) {
			return slElements.firstElement();
		} else {
			return null;
		}
	}

	/**
	 * Every TL tag match inserts a link, so one SL word can be linked to several TL words. The
	 * caller resolves these through solveAll. The TL list stays fixed for the whole pass and is
	 * not narrowed as links are added.
	 */
	private void helpAlignWithTransTags(String order, Element unalignedSL, Vector<Element> unalignedTLs) {
		for (WordTranslation wt : helpTranslationOf(unalignedSL)) {
			// Find translation of UnSL element
			for (MultiWord translationOfUnSL : wt.getTargetWords()) {
				for (String lexTlTag : helpGetAllTags(translationOfUnSL)) {
					for (Element unalignedTl : unalignedTLs) {
						if (Pair.getInstance().getTlLangAttributes().areEqualTags(lexTlTag, unalignedTl.toTagString())) {
							Printer.print(new StringBuilder("\nAlignment: (").append(unalignedSL.getId()).append(")")
									.append(unalignedSL).append(" -> ").toString());
							Printer.print(unalignedTl + "(" + unalignedTl.getId() + ")");
							Printer.print(new StringBuilder(" ,").append(unalignedSL).append(":").append(translationOfUnSL).append("[")
									.append(lexTlTag).append("] -> ").append(unalignedTl).append("[")
									.append(unalignedTl.toTagString()).append("]").toString());
							Pair.getInstance().getAlignMap().insertAlignment(unalignedSL, unalignedTl,
									new StringBuilder(String.valueOf(LOCATION)).append(order).append("TlTlTags").toString());
						}
					}
				}
			}
		}
	}

	// Return all translations of SL element based on its lemma and/or form
	private Vector<WordTranslation> helpTranslationOf(Element slElem) {
		Vector<WordTranslation> retVector = new Vector<WordTranslation>();
		Word sl = null;
		// Only single Word elements are looked up; any other Element type gets an empty result.
		if (slElem instanceof Word) {
			sl = (Word) slElem;
		} else {
			return retVector;
		}

		Word sourceWord;
		// Pair.translate() is called once per SL element. Only entries whose source side has
		// exactly one element are compared, and that element is cast to Word.
		for (WordTranslation wt : Pair.getInstance().translate()) {
			if (wt.getSourceWord().getElements().size() == 1) {
				sourceWord = (Word) wt.getSourceWord().getElement(0);
				// An entry matches when the SL lemma or form equals the entry's lemma or form,
				// ignoring case. The continue statements stop a matching entry from being added a
				// second time.
				if (sl.getLemma().equalsIgnoreCase(sourceWord.getLemma()) || sl.getLemma().equalsIgnoreCase(sourceWord.getForm())) {
					retVector.add(wt);
					continue;
				}
				if (sl.getForm().equalsIgnoreCase(sourceWord.getLemma()) || sl.getForm().equalsIgnoreCase(sourceWord.getForm())) {
					retVector.add(wt);
					continue;
				}
			}
		}
		return retVector;
	}

	/**
	 * Return all tags of a MultiWord based on lexicon tag seperator
	 * 
	 * @param mw
	 * @return Vector with all separated tags
	 */
	private Vector<String> helpGetAllTags(MultiWord mw) {
		Vector<String> tags = new Vector<String>();
		String tag = mw.toTagString();
		// The whole tag string is split once per configured separator, and the pieces from every
		// split are appended, with each separator used as a regular expression. For example, tag
		// "X/Y" with separators "/" and ";" yields [X, Y, X/Y], because the second split leaves
		// the string whole.
		for (String lexiconTagSeparator : Configuration.getInstance().getLexTagSeparator()) {
			for (String singleTag : tag.split(lexiconTagSeparator)) {
				tags.add(singleTag);
			}

		}
		return tags;
	}

}
