/*
 * Fills gaps in a source-to-target alignment by attaching still-unaligned source-language (SL)
 * words to target-language (TL) phrases chosen from their neighbors. align runs a fixed sequence
 * of passes over the shared Pair singleton. It first rebuilds word-to-phrase links, then applies
 * positional patterns at the sentence edges and between aligned words, then similarity and
 * phrase-type choices, and finally the optional tag model. Each pass reads current links through
 * ParallelSentences and the AlignMap and writes back through insertAlignment or ParallelSentences,
 * so later passes see what earlier ones added. The tag model and phrase type model may be null, in
 * which case the code that consults them is bypassed.
 */
package ilsp.phraseAligner.components;

import ilsp.core.Element;
import ilsp.core.MultiWord;
import ilsp.core.Phrase;
import ilsp.core.Word;
import ilsp.phraseAligner.core.Alignment;
import ilsp.phraseAligner.core.MultiWordSent;
import ilsp.phraseAligner.core.pair.Pair;
import ilsp.phraseAligner.global.Constants;
import ilsp.phraseAligner.global.NoExtendedTagException;
import ilsp.phraseAligner.logger.Logger;
import ilsp.phraseAligner.models.PhraseTypeModel;
import ilsp.phraseAligner.models.SameTypeException;
import ilsp.phraseAligner.models.TagModel;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class NeighborAligner {

	/**
	 * Prefix for every log tag given to insertAlignment and alignWithPhrase calls here, built from
	 * the neighbor-aligner phase name plus "@"; each added link records this phase and, after the
	 * prefix, the rule that produced it.
	 */
	private final static String FORCE_LOCATION = Logger.Phase.PHASE_NEIGH_ALINGER.getName() + "@";
	/**
	 * Passed to removeMWs negated on the first call and as-is on the second, so align first passes
	 * false and later passes true.
	 */
	private final static boolean REMOVE_ALL_MULTIALIGNMENTS = true;
	private final static boolean REMOVE_MULTIPHRASE_ALIGNMENTS = false;

	/**
	 * Called twice by align, and createW2PAlignments is rerun after each call so word-to-phrase
	 * links match the remaining multiword links.
	 */
	private MultiWordRemover multiWordRemover = new MultiWordRemover();
	/**
	 * Used without a null check by helpGetSlHeadOfTlPhrase, so it must be set before align reaches
	 * alignWithNeighborPhrase with an unaligned, non-skipped word.
	 */
	private Parser parser;
	/**
	 * Optional; when null, alignWithModel returns at once and the final pass does nothing.
	 */
	private TagModel model;
	/**
	 * Optional; when null, alignWithNeighborPhrase keeps the less-completed phrase without a type
	 * check, and alignSimExTagWithNeighbor adds no links.
	 */
	private PhraseTypeModel phraseTypeModel;

	/**
	 * Set the tag model.
	 * 
	 * @param model the tag model
	 */
	public void setTagModel(TagModel model) {
		this.model = model;
	}

	/**
	 * Set phrase type model.
	 * 
	 * @param model
	 */
	public void setPhraseTypeModel(PhraseTypeModel model) {
		this.phraseTypeModel = model;
	}

	/**
	 * Set parser.
	 * 
	 * @param parser
	 */
	public void setParser(Parser parser) {
		this.parser = parser;
	}

	/**
	 * Start alignments based on neighborhood.
	 */
	public void align() {
		Printer.print("\n\n==============================================");
		Printer.print("\n\t\tNEIGHBORHOOD ALIGNER");
		Printer.print("\n==============================================\n");
		// The order matters because each pass reads the links added by earlier ones. The safe
		// passes, which need the edge phrase already used, run before the first/last passes, which
		// need it unused. The tag model runs last, only on words that every positional and
		// similarity pass left unaligned.
		multiWordRemover.removeMWs(!REMOVE_ALL_MULTIALIGNMENTS);
		createW2PAlignments();
		safeAlignUsedFirstPhrase();
		safeAlignUsedLastPhrase();
		alignFirstPhrase();
		alignLastPhrase();
		safeAlignBetweenPhrase();
		safeAlignPunctBetweenPhrase();
		alignWithMiddleUnusedPhrase();
		alignWithNeighborPhrase();
		alignSimExTagWithNeighbor();
		multiWordRemover.removeMWs(REMOVE_ALL_MULTIALIGNMENTS);
		createW2PAlignments();
		alignWithModel();
	}

	/**
	 * Create word -> phrase alignments.
	 */
	private void createW2PAlignments() {
		Printer.print("\n\n---------------------");
		Printer.print("\n<X.ADD_MISSING_W2P>");
		// Checks the shape of every alignment. Where a source maps to exactly one TL word or
		// multiword, it adds the missing link from that source to the word's enclosing TL phrase.
		// Any shape outside the accepted ones prints diagnostics and ends the process via
		// System.exit(0).
		for (Alignment alignment : Pair.getInstance().getAlignMap().toAlignments()) {
			// The source side must be a Word or MultiWord; a phrase-level source aborts.
			if (!((alignment.getSource() instanceof Word) || (alignment.getSource() instanceof MultiWord))) {
				String s = Pair.getInstance().getAlignMap().getLogInfo(alignment.getSource(), alignment.getTarget());
				System.out.print(s);
				System.out.print(alignment.toXML(true));
				System.out.print("\nERROR@ setW2PAlignments1");
				System.exit(0);
			}
			// One target: a word or multiword gets its phrase added, a lone Phrase target is
			// accepted unchanged, and anything else aborts.
			if (alignment.getTarget().size() == 1) {
				Element uniqueTgWord = alignment.getTarget().iterator().next();
				if ((uniqueTgWord instanceof Word) || (uniqueTgWord instanceof MultiWord)) {
					Vector<Phrase> tlPhrases = Pair.getInstance().getTlSentWM().getPhrasesOf(uniqueTgWord);
					// Zero enclosing phrases means the TL word lies outside every phrase, so
					// nothing is added; more than one enclosing phrase aborts.
					if (tlPhrases.size() == 1) {
						String log = Pair.getInstance().getAlignMap().getLogInfo(alignment.getSource(), uniqueTgWord);
						// The log info of the existing source-to-word link is passed along, so the
						// new phrase link carries the same provenance.
						Pair.getInstance().getAlignMap().insertAlignment(alignment.getSource(), tlPhrases.firstElement(), log);
					} else if (tlPhrases.size() > 1) {
						System.out.print("Internal ERROR @ setW2PAlignments(propably a MultiWord which belong to more than one phrase");
						System.exit(0);
					}
				} else if (!(uniqueTgWord instanceof Phrase)) {
					String s = Pair.getInstance().getAlignMap().getLogInfo(alignment.getSource(), alignment.getTarget());
					System.out.print(s);
					System.out.print(alignment.toXML(true));
					System.out.print("\nERROR@ setW2PAlignments2");
					System.exit(0);
				}
			} else if (alignment.getTarget().size() == 2) {
				// Two targets are valid only as a word or multiword plus a Phrase, in either
				// iteration order; this is the shape the single-target branch leaves behind, e.g.
				// source s linked to TL word w and to w's phrase P.
				Iterator<Element> it = alignment.getTarget().iterator();
				Element firstTgWord = it.next();
				Element secondTgWord = it.next();
				if (firstTgWord instanceof Word || firstTgWord instanceof MultiWord) {
					if (!(secondTgWord instanceof Phrase)) {
						String s = Pair.getInstance().getAlignMap().getLogInfo(alignment.getSource(), alignment.getTarget());
						System.out.print(s);
						System.out.print(alignment.toXML(true));
						System.out.print("\nERROR@ setW2PAlignments3");
						System.exit(0);
					}
				} else if (firstTgWord instanceof Phrase) {
					if (!((secondTgWord instanceof Word) || (secondTgWord instanceof MultiWord))) {
						String s = Pair.getInstance().getAlignMap().getLogInfo(alignment.getSource(), alignment.getTarget());
						System.out.print("\n===========\n" + s);
						System.out.print(alignment.toXML(true));
						System.out.print("\nERROR@ setW2PAlignments4");
						System.exit(0);
					}
				} else {
					String s = Pair.getInstance().getAlignMap().getLogInfo(alignment.getSource(), alignment.getTarget());
					System.out.print(s);
					System.out.print(alignment.toXML(true));
					System.out.print("\nERROR@ setW2PAlignments5");
					System.exit(0);
				}
			} else {
				// Zero targets or more than two targets abort.
				String s = Pair.getInstance().getAlignMap().getLogInfo(alignment.getSource(), alignment.getTarget());
				System.out.print(s);
				System.out.print(alignment.toXML(true));
				System.out.print("\nERROR@ setW2PAlignments6");
				System.exit(0);
			}
		}
		Printer.print("\n\n---------------------");
		Printer.print("\n</X.ADD_MISSING_W2P>");
	}

	/**
	 * Align the first unaligned words with the first phrase, only when the first phrase is already aligned with the following word.
	 */
	private void safeAlignUsedFirstPhrase() {
		Printer.print("\n\n------------------------");
		Printer.print("\n<1.USED_FIRST_PHRASE(SAFE)>");
		// Not available phrases
		if (Pair.getInstance().getTlSentWM().getPhrases().size() == 0) {
			// With no TL phrases there is nothing to align to, so the pass only closes its banner
			// and returns.
			Printer.print("\n\n____________________");
			Printer.print("\n</1.USED_FIRST_PHRASE(SAFE)>");
			return;
		}
		// DECLARATIONS
		Phrase realFirst = ParallelSentences.getTlPhrase(0);
		Phrase realSecond = ParallelSentences.getTlPhrase(1);
		Phrase realThird = ParallelSentences.getTlPhrase(2);
		// Both patterns need the first TL phrase to be in use already. If positions 0,1 read
		// null,P with P the first TL phrase, position 0 joins P. If they read null,null,P,
		// positions 0 and 1 join P. Example: SL word 1 maps to the first phrase and word 0 maps
		// nowhere, so word 0 joins that phrase.
		Phrase wishedFirstPhrase = (Phrase) Pair.getInstance().getTlSentWM().getPhrases().get(0); // Assumption
																																															// template:
																																															// first
																																															// phrase
		// DECISION
		if (realFirst == null && realSecond != null && realSecond == wishedFirstPhrase) { // When
																																			// aligned
																																			// are:
																																			// null,
																																			// Phrase
			ParallelSentences.alignWithPhrase(0, wishedFirstPhrase, FORCE_LOCATION + "##Safe##First");
		} else if (realFirst == null && realSecond == null && realThird != null && realThird == wishedFirstPhrase) { // When
																																																	// aligned
																																																	// are:
																																																	// null,
																																																	// null,
																																																	// Phrase
			ParallelSentences.alignWithPhrase(0, wishedFirstPhrase, FORCE_LOCATION + "##Safe##First");
			ParallelSentences.alignWithPhrase(1, wishedFirstPhrase, FORCE_LOCATION + "##Safe##First");
		}
		Printer.print("\n\n____________________");
		Printer.print("\n</1.USED_FIRST_PHRASE(SAFE)>");
	}

	/**
	 * Align the last unaligned word with the last phrase, only when the last phrase is already aligned with the preceding word.
	 */
	private void safeAlignUsedLastPhrase() {
		Printer.print("\n\n------------------------");
		Printer.print("\n<2.USED_LAST_PHRASE(SAFE)>");
		// Not available phrases
		if (Pair.getInstance().getTlSentWM().getPhrases().size() == 0) {
			Printer.print("\n\n____________________");
			Printer.print("\n</2.USED_LAST_PHRASE(SAFE)>");
			return;
		}
		// DECLARATIONS
		int size = Pair.getInstance().getSlSentWM().getWords().size();
		// Compares only positions size-3 and size-2. With 7 SL words these are positions 4 and 5:
		// position 5 joins the last TL phrase when it has no phrase and position 4 already maps to
		// that phrase.
		Phrase realPreLast = ParallelSentences.getTlPhrase(size - 3);
		Phrase realLast = ParallelSentences.getTlPhrase(size - 2);
		Phrase wishedLastPhrase = (Phrase) Pair.getInstance().getTlSentWM().getPhrases().lastElement(); // Assumption
																																																			// template:
																																																			// last
																																																			// phrase
		// DECISION
		if (realLast == null && realPreLast != null && realPreLast == wishedLastPhrase) { // When
																																			// aligned
																																			// are:
																																			// null,
																																			// Phrase
			ParallelSentences.alignWithPhrase(size - 2, wishedLastPhrase, FORCE_LOCATION + "##Safe##Last");
		}
		Printer.print("\n\n____________________");
		Printer.print("\n</2.USED_LAST_PHRASE(SAFE)>");
	}

	/**
	 * Align the first cluster of unaligned words, with first phrase only and only when first phrase is not used.
	 */
	private void alignFirstPhrase() {
		Printer.print("\n\n---------------------");
		Printer.print("\n<3.FIRST_PHRASE>");
		// Not available phrases
		if (Pair.getInstance().getTlSentWM().getPhrases().size() == 0) {
			Printer.print("\n\n_______________");
			Printer.print("\n</3.FIRST_PHRASE>");
			return;
		}
		// DECLARATIONS
		Phrase realFirst = ParallelSentences.getTlPhrase(0);
		Phrase realSecond = ParallelSentences.getTlPhrase(1);
		// Unlike the safe pass, here the first TL phrase must not be used yet (hasUsed false), so
		// an unclaimed first phrase absorbs the leading unaligned words.
		Phrase wishedFirstPhrase = (Phrase) Pair.getInstance().getTlSentWM().getPhrases().get(0); // Assumption
																																															// template:
																																															// first
																																															// phrase
		// DECISION
		if (realFirst == null && realSecond == null && wishedFirstPhrase != null && !ParallelSentences.hasUsed(wishedFirstPhrase)) { // When aligned are: null, null
			// Both leading words lack a phrase, so positions 0 and 1 go to the first phrase. The
			// else branch covers position 0 alone, when position 1 already has a phrase.
			ParallelSentences.alignWithPhrase(0, wishedFirstPhrase, FORCE_LOCATION + "##First");
			ParallelSentences.alignWithPhrase(1, wishedFirstPhrase, FORCE_LOCATION + "##First");
		} else if (realFirst == null && wishedFirstPhrase != null && !ParallelSentences.hasUsed(wishedFirstPhrase)) { // When aligned is: null
			ParallelSentences.alignWithPhrase(0, wishedFirstPhrase, FORCE_LOCATION + "##First");
		}
		Printer.print("\n\n_______________");
		Printer.print("\n</3.FIRST_PHRASE>");
	}

	/**
	 * Align the last cluster of unaligned words, with last phrase only and only when last phrase is not used.
	 */
	private void alignLastPhrase() {
		Printer.print("\n\n---------------------");
		Printer.print("\n<4.LAST_PHRASE>");
		// Not available phrases
		if (Pair.getInstance().getTlSentWM().getPhrases().size() == 0) {
			Printer.print("\n\n______________");
			Printer.print("\n</4.LAST_PHRASE>");
			return;
		}
		// DECLARATIONS
		int size = Pair.getInstance().getSlSentWM().getWords().size();
		// With 6 SL words the positions read are 2, 3 and 4. Phrase,null,null aligns 4 and 3 to
		// the last TL phrase, and Phrase,null aligns only 4. If all three are null, nothing
		// happens, because the leading position must already hold a phrase.
		Phrase realPrePreLast = ParallelSentences.getTlPhrase(size - 4);
		Phrase realPreLast = ParallelSentences.getTlPhrase(size - 3);
		Phrase realLast = ParallelSentences.getTlPhrase(size - 2);
		Phrase wishedLastPhrase = (Phrase) Pair.getInstance().getTlSentWM().getPhrases().lastElement(); // Assumption
																																																			// template:
																																																			// last
																																																			// phrase
		// DECISION
		if (realLast == null && realPreLast == null && realPrePreLast != null && !ParallelSentences.hasUsed(wishedLastPhrase)) { // When aligned are: Phrase, null, null
			ParallelSentences.alignWithPhrase(size - 2, wishedLastPhrase, FORCE_LOCATION + "##EndWords");
			ParallelSentences.alignWithPhrase(size - 3, wishedLastPhrase, FORCE_LOCATION + "##EndWords");
		} else if (realLast == null && realPreLast != null && !ParallelSentences.hasUsed(wishedLastPhrase)) { // When aligned are: Phrase, null
			ParallelSentences.alignWithPhrase(size - 2, wishedLastPhrase, FORCE_LOCATION + "##EndWords");
		}
		Printer.print("\n\n______________");
		Printer.print("\n</4.LAST_PHRASE>");
	}

	/**
	 * Align in "between" phrase unaligned words when previous, next aligned elements are the same phrase
	 */
	private void safeAlignBetweenPhrase() {
		Printer.print("\n\n---------------------");
		Printer.print("\n<5.SAFE_BETWEEN_PHRASE>");
		/*
		 * Safe alignment of 3 words
		 */
		for (int position = 0; position < Pair.getInstance().getSlSentWM().getWords().size(); position++) {
			// DECLARATIONS
			Phrase realFirst = ParallelSentences.getTlPhrase(position);
			// Window of three SL positions: an unaligned word between two words that map to the
			// same TL phrase P is pulled into P. Example: positions 4,5,6 read P,null,P, so 5
			// joins P.
			Phrase realMiddle = ParallelSentences.getTlPhrase(position + 1);
			Phrase realLast = ParallelSentences.getTlPhrase(position + 2);
			// DECISION
			if (realFirst != null && realFirst == realLast && realMiddle == null) { // When
																																							// aligned
																																							// are:
																																							// Phrase
																																							// ,null,Phrase
				ParallelSentences.alignWithPhrase(position + 1, realFirst, FORCE_LOCATION + "#Safe#Between");
			}
		}
		/*
		 * Safe alignment of 4 words
		 */
		for (int position = 0; position < Pair.getInstance().getSlSentWM().getWords().size(); position++) {
			// DECLARATIONS
			Phrase realFirst = ParallelSentences.getTlPhrase(position);
			// Four-position window run after the three-position one: P,null,null,P aligns both
			// inner positions to P, covering two-word gaps.
			Phrase realMiddle1 = ParallelSentences.getTlPhrase(position + 1);
			Phrase realMiddle2 = ParallelSentences.getTlPhrase(position + 2);
			Phrase realLast = ParallelSentences.getTlPhrase(position + 3);
			// DECISION
			if (realFirst != null && realFirst == realLast && realMiddle1 == null && realMiddle2 == null) { // When
																																																				// aligned
																																																				// are:
																																																				// Phrase
																																																				// ,null,null,Phrase
				ParallelSentences.alignWithPhrase(position + 1, realFirst, FORCE_LOCATION + "#Safe#Between");
				ParallelSentences.alignWithPhrase(position + 2, realFirst, FORCE_LOCATION + "#Safe#Between");
			}
		}
		Printer.print("\n\n____________________");
		Printer.print("\n<5.SAFE_BETWEEN_PHRASE>");
	}

	/**
	 * Align any unaligned punctuation whose left and right neighbors are aligned with the same phrase
	 */
	private void safeAlignPunctBetweenPhrase() {
		Printer.print("\n\n---------------------");
		Printer.print("\n<6.SAFE_PUNC_BETWEEN_PHRASE>");
		// Iterates over all SL elements via size() rather than the words list the other passes
		// use. It skips anything that is not punctuation or that is already aligned.
		for (int index = 0; index < Pair.getInstance().getSlSentWM().size(); index++) {
			Element slElement = Pair.getInstance().getSlSentWM().getElement(index);
			if (!Pair.getInstance().getSlLangAttributes().isPunc(slElement) || !Pair.getInstance().getAlignMap().isUnaligned(slElement)) {
				continue;
			}
			// The punctuation is linked only when the elements immediately left and right map to
			// the same non-null TL phrase, e.g. a comma whose words on both sides map to P.
			Phrase leftTlPhrase = ParallelSentences.getTlPhrase(index - 1);
			Phrase rightTlPhrase = ParallelSentences.getTlPhrase(index + 1);
			if ((leftTlPhrase == rightTlPhrase) && (rightTlPhrase != null)) {
				Printer.print("\nAlignment punctuation:" + slElement + " -> " + rightTlPhrase);
				// Inserted straight into the align map, not through ParallelSentences.
				Pair.getInstance().getAlignMap().insertAlignment(slElement, rightTlPhrase, FORCE_LOCATION + "PunctInPhrase");
			}
		}
		Printer.print("\n\n__________________________");
		Printer.print("\n</6.SAFE_PUNC_BETWEEN_PHRASE>");
	}

	/**
	 * Align unaligned words between two aligned words with the unused phrase(s) lying between the phrases of those words
	 */
	private void alignWithMiddleUnusedPhrase() {
		Printer.print("\n\n---------------------");
		Printer.print("\n<7.ONE_MIDDLE_PHRASE>");
		/*
		 * Align one word with one middle phrase
		 */
		for (int position = 0; position < Pair.getInstance().getSlSentWM().getWords().size(); position++) {
			// DECLARATIONS
			Phrase realFirst = ParallelSentences.getTlPhrase(position);
			// Pattern P1,null,P3 over three SL positions. In TL order, the phrase after P1 must be
			// unused and the phrase after that must be exactly P3; the unaligned word then takes
			// the middle phrase. Example: TL phrases A,B,C and SL positions A,null,C, with B
			// unused, so the middle word goes to B.
			Phrase realMiddle = ParallelSentences.getTlPhrase(position + 1);
			Phrase realLast = ParallelSentences.getTlPhrase(position + 2);
			Phrase wishedMiddle = Pair.getInstance().getTlSentWM().getNextPhrase(realFirst); // Assumption:
																																												// Phrase
			Phrase wishedLast = Pair.getInstance().getTlSentWM().getNextPhrase(wishedMiddle); // Assumption:
																																												// Phrase
			// DECISION:
			if (realFirst != null && realMiddle == null && realLast != null && wishedMiddle != null && !ParallelSentences.hasUsed(wishedMiddle) && realLast == wishedLast) { // When
																																																																										// aligned
																																																																										// are:
																																																																										// Phrase
																																																																										// ,null,Phrase
				ParallelSentences.alignWithTagCorrPhrase(position + 1, wishedMiddle, FORCE_LOCATION + "##UniqueOneMiddle");
			}
		}
		/*
		 * Align one word with two middle phrases
		 */
		for (int position = 0; position < Pair.getInstance().getSlSentWM().getWords().size(); position++) {
			// DECLARATIONS
			Phrase realFirst = ParallelSentences.getTlPhrase(position);
			Phrase realMiddle = ParallelSentences.getTlPhrase(position + 1);
			Phrase realLast = ParallelSentences.getTlPhrase(position + 2);
			// Same SL pattern, but with two unused TL phrases between. Example: TL phrases A,B,C,D
			// and SL positions A,null,D. The first loop fails because the phrase after B is C, not
			// D; here the single middle word is aligned to both B and C.
			Phrase wishedMiddle1 = Pair.getInstance().getTlSentWM().getNextPhrase(realFirst); // Assumption:
																																													// Phrase
			Phrase wishedMiddle2 = Pair.getInstance().getTlSentWM().getNextPhrase(wishedMiddle1); // Assumption:
																																													// Phrase
			Phrase wishedLast = Pair.getInstance().getTlSentWM().getNextPhrase(wishedMiddle2); // Assumption:
																																												// Phrase
			// DECISION:
			if (realFirst != null && realMiddle == null && realLast != null && wishedMiddle1 != null && !ParallelSentences.hasUsed(wishedMiddle1) && wishedMiddle2 != null && !ParallelSentences.hasUsed(wishedMiddle2) && realLast == wishedLast) { // When
																																																																																																					// aligned
																																																																																																					// are:
																																																																																																					// Phrase
																																																																																																					// ,null,Phrase
				ParallelSentences.alignWithTagCorrPhrase(position + 1, wishedMiddle1, FORCE_LOCATION + "##OneMiddle");
				ParallelSentences.alignWithTagCorrPhrase(position + 1, wishedMiddle2, FORCE_LOCATION + "##OneMiddle");
			}
		}
		/*
		 * Align two words with two middle phrases
		 */
		for (int position = 0; position < Pair.getInstance().getSlSentWM().getWords().size(); position++) {
			// DECLARATIONS
			Phrase realFirst = ParallelSentences.getTlPhrase(position);
			Phrase realMiddle1 = ParallelSentences.getTlPhrase(position + 1);
			Phrase realMiddle2 = ParallelSentences.getTlPhrase(position + 2);
			Phrase realLast = ParallelSentences.getTlPhrase(position + 3);
			// Two unaligned SL words between P1 and P4, with two unused TL phrases between them in
			// TL order. Example: TL A,B,C,D and SL A,null,null,D gives positions +1 and +2 each
			// linked to B and to C, four links in all.
			Phrase wishedMiddle1 = Pair.getInstance().getTlSentWM().getNextPhrase(realFirst); // Assumption:
																																												// Phrase
			Phrase wishedMiddle2 = Pair.getInstance().getTlSentWM().getNextPhrase(wishedMiddle1); // Assumption:
																																												// Phrase
			Phrase wishedLast = Pair.getInstance().getTlSentWM().getNextPhrase(wishedMiddle2); // Assumption:
																																												// Phrase
			// DECISION:
			if (realFirst != null && realMiddle1 == null && realMiddle2 == null && realLast != null && wishedMiddle1 != null && !ParallelSentences.hasUsed(wishedMiddle1) && wishedMiddle2 != null && !ParallelSentences.hasUsed(wishedMiddle2) && realLast == wishedLast) { // When aligned are: Phrase ,null,null,Phrase
				ParallelSentences.alignWithTagCorrPhrase(position + 1, wishedMiddle1, FORCE_LOCATION + "##TwoMiddle");
				ParallelSentences.alignWithTagCorrPhrase(position + 1, wishedMiddle2, FORCE_LOCATION + "##TwoMiddle");
				ParallelSentences.alignWithTagCorrPhrase(position + 2, wishedMiddle1, FORCE_LOCATION + "##TwoMiddle");
				ParallelSentences.alignWithTagCorrPhrase(position + 2, wishedMiddle2, FORCE_LOCATION + "##TwoMiddle");
			}
		}
		Printer.print("\n\n_____________________");
		Printer.print("\n</7.ONE_MIDDLE_PHRASE>");
	}

	/**
	 * Align unaligned words with one of their neighbor phrases.
	 */
	private void alignWithNeighborPhrase() {
		Printer.print("\n\n---------------------");
		Printer.print("\n<8.NEIGHBOR_PHRASE>");
		/*
		 * Align the TL word that follows a phrase out of any phrase, when the next aligned phrase is the expected one
		 */
		for (int position = 0; position < ((Pair.getInstance().getSlSentWM().getWords().size()) - 2); position++) {
			// The phrases at position and position+2 surround the SL word at position+1, the
			// candidate for a TL word that sits right after the first phrase but outside any
			// phrase.
			Phrase commonTlFirst = ParallelSentences.getTlPhrase(position);
			Phrase realTlNext = ParallelSentences.getTlPhrase(position + 2);
			Phrase wishedTlNext = Pair.getInstance().getTlSentWM().getNextPhrase(commonTlFirst);
			Word tlWordOutOfPhrase = null;
			// Scans the TL sentence's top-level elements for that phrase followed immediately by a
			// Word. The loop stops one short of the end so index+1 stays in range, and a later
			// match overwrites an earlier one.
			for (int index = 0; index < (Pair.getInstance().getTlSentWM().getElements().size() - 1); index++) {
				Element tlElement = Pair.getInstance().getTlSentWM().getElements().elementAt(index);
				if ((commonTlFirst == tlElement) && Pair.getInstance().getTlSentWM().getElements().elementAt(index + 1) instanceof Word) {
					tlWordOutOfPhrase = (Word) Pair.getInstance().getTlSentWM().getElements().elementAt(index + 1);
				}
			}
			// The link is added only when the phrase at position+2 is exactly the TL phrase that
			// follows the one at position. Example: SL positions read A,?,B and TL reads A w B, so
			// the SL word in between goes to the loose TL word w.
			if (tlWordOutOfPhrase != null && commonTlFirst != null && realTlNext == wishedTlNext && realTlNext != null) {
				Element sl = Pair.getInstance().getSlSentWM().getElement(position + 1);
				Pair.getInstance().getAlignMap().insertAlignment(sl, tlWordOutOfPhrase, FORCE_LOCATION + "##MiddleWordOutPhrase");
			}
		}
		/*
		 * Align single unaligned word with its left or right neighbor phrase
		 */
		for (int position = 0; position < ((Pair.getInstance().getSlSentWM().getWords().size()) - 2); position++) {
			// The bound size-2 keeps position+2 a valid index into the words list; the middle word
			// is position+1, and the right fallback reads position+2.
			Element realMiddleSlWord = Pair.getInstance().getSlSentWM().getWords().get(1 + position);
			// skipped & aligned sl words
			if (Pair.getInstance().getSlLangAttributes().isSkippedAssignment(realMiddleSlWord) || Pair.getInstance().getAlignMap().getTargetElements(realMiddleSlWord).size() > 0) {
				continue;
			}
			// SL heads of the neighbor phrases, or the neighbor SL words when no head is found
			Phrase leftPhrase = ParallelSentences.firstLeftTlPhrase(position + 1);
			// Each side is represented by the SL head of the nearest TL phrase found outward from
			// position+1; if no head is found, the adjacent SL word stands in.
			Element leftSlHead = helpGetSlHeadOfTlPhrase(leftPhrase);
			if (leftSlHead == null) {
				leftSlHead = Pair.getInstance().getSlSentWM().getWords().get(position);
			}
			Phrase rightPhrase = ParallelSentences.firstRightTlPhrase(position + 1);
			Element rightSlHead = helpGetSlHeadOfTlPhrase(rightPhrase);
			if (rightSlHead == null) {
				rightSlHead = Pair.getInstance().getSlSentWM().getWords().get(position + 2);
			}
			// The choice depends on which SL representatives are available: with both,
			// extended-tag similarity decides; with one, that side's phrase is taken.
			Phrase mostSimilarTlPhrase = null;
			if (leftSlHead == null && rightSlHead == null) {
				mostSimilarTlPhrase = null;
			}
			// only left
			else if (leftSlHead != null && rightSlHead == null) {
				mostSimilarTlPhrase = leftPhrase;
			}
			// only right
			else if (leftSlHead == null && rightSlHead != null) {
				mostSimilarTlPhrase = rightPhrase;
			}
			// both
			else {
				// Returns the TL phrase of whichever SL representative is strictly more similar to
				// the middle word and above the threshold. Ties or low similarity yield null and
				// fall through to the less-completed rule.
				mostSimilarTlPhrase = helpMostSimilarPhraseOfNeighbor(leftSlHead, realMiddleSlWord, rightSlHead);
			}
			if (mostSimilarTlPhrase != null) {
				Printer.print("\nAlignment sim:" + realMiddleSlWord + " -> " + mostSimilarTlPhrase);
				Pair.getInstance().getAlignMap().insertAlignment(realMiddleSlWord, mostSimilarTlPhrase, FORCE_LOCATION + "Neigh#Sim");
				// Setting position to 0 before continue makes the scan restart at position 1 after
				// the increment, so earlier words are looked at again with the new link in place.
				position = 0;
				continue;
			}
			/**
			 * Align to phrase unused with less complication and check if types are similar
			 */
			Phrase mostEmptyPhrase = helpLessCompletedTlPhrase(leftPhrase,
							rightPhrase);
			// null means no assignment
			if (phraseTypeModel != null) {
				// The phrase type model can veto the less-completed choice: if it names a
				// different non-null phrase, nothing is aligned for this word.
				try {
					Phrase phraseType = phraseTypeModel.modelType(leftPhrase, rightPhrase, realMiddleSlWord);
					if (mostEmptyPhrase != phraseType && phraseType != null) {
						mostEmptyPhrase = null;
					}
				} catch (SameTypeException e) {
					// same type on both sides: keep the less completed phrase
				}
			}
			if (mostEmptyPhrase != null) {
				Printer.print("\nAlignment empty:" + realMiddleSlWord + " -> " + mostEmptyPhrase);
				Pair.getInstance().getAlignMap().insertAlignment(realMiddleSlWord, mostEmptyPhrase, FORCE_LOCATION + "Neigh#MostEmpty");
				position = 0;
				continue;
			}
			// A word reaching here gets no link in this pass; later passes, such as the tag model,
			// may still align it.
			Printer.debug("\nNO alignment take place for: (" + realMiddleSlWord.getId() + ")" + realMiddleSlWord);
		}
		Printer.print("\n\n__________________");
		Printer.print("\n</8.NEIGHBOR_PHRASE>");
	}

	/**
	 * Align neighbor extended with similar tags
	 */
	private void alignSimExTagWithNeighbor_() {
		Printer.print("\n\n---------------------");
		Printer.print("\n<9.GROUPING_SIMILAR_EXTAG>");
		MultiWordSent slSentMW = Pair.getInstance().getSlSentWM();
		// Works over the words list. It groups two adjacent unaligned non-punctuation words whose
		// extended tags are similar enough, and gives both the same TL phrase.
		for (int i = 0; i < slSentMW.getWords().size() - 2; i++) {
			Element current = slSentMW.getWords().get(i);
			Element next = slSentMW.getWords().get(i + 1);
			if (!Pair.getInstance().getAlignMap().isUnaligned(current) || !Pair.getInstance().getAlignMap().isUnaligned(next) || Pair.getInstance().getSlLangAttributes().isPunc(current) || Pair.getInstance().getSlLangAttributes().isPunc(next)) {
				// current is aligned || next is aligned || current is
				// punctuation || next is punctuation
				continue;
			}
			double similarity;
			try {
				similarity = Pair.getInstance().getSlSlTagSimilarCache(current, next);
			} catch (NoExtendedTagException e) {
				// A missing extended tag yields -1 instead of dropping the pair outright; the
				// threshold test below then decides.
				similarity = -1;
			}
			// A pair whose similarity equals the threshold passes here, while
			// alignSimExTagWithNeighbor requires strictly greater.
			if (similarity < Constants.SL_SL_EXTAG_SIMILARITY_THRESHOLD) {
				// current and next not more similar than a threshold
				continue;
			}
			Phrase tlPhrase = null;
			// At the sentence start the pair takes the phrase at position 2, the word right after
			// the pair. In the middle, the neighbor whose extended tag is closer to current
			// decides, with the phrase type model as a fallback.
			if (i == 0) {
				tlPhrase = ParallelSentences.getTlPhrase(2);
			} else if (i == slSentMW.getWords().size() - 2) {
				tlPhrase = ParallelSentences.getTlPhrase(i - 1);
			} else if (i - 1 >= 0 && i + 2 < slSentMW.getWords().size()) {
				// These are the SL elements immediately around the pair;
				// helpMostSimilarPhraseOfNeighbor compares each of them with current, the first
				// word of the pair.
				Element leftSlElem = slSentMW.getElement(i - 1);
				Element rightSlElem = slSentMW.getElement(i + 2);
				tlPhrase = helpMostSimilarPhraseOfNeighbor(leftSlElem, current, rightSlElem);
				// fall back to the phrase type model when neighboring is not applicable
				if (tlPhrase == null && phraseTypeModel != null){
					Phrase leftPhrase = ParallelSentences.getTlPhrase(leftSlElem);
					Phrase rightPhrase = ParallelSentences.getTlPhrase(rightSlElem);
					try {
						tlPhrase = phraseTypeModel.modelType(leftPhrase, rightPhrase, current);
					} catch (SameTypeException e) {
						tlPhrase = null;
					}
				}
			}
			if (tlPhrase != null) {
				Printer.print("\nAlignment of SL elements due to exTag similarity");
				Printer.print("\nAlignment: (" + current.getId() + ")" + current + " -> " + tlPhrase);
				Printer.print("\nAlignment: (" + next.getId() + ")" + next + " -> " + tlPhrase);
				// Both words of the pair get the same phrase; the log tags end in A and B to tell
				// the two links apart.
				Pair.getInstance().getAlignMap().insertAlignment(current, tlPhrase, FORCE_LOCATION + "ExTagSL_SL#NeighA");
				Pair.getInstance().getAlignMap().insertAlignment(next, tlPhrase, FORCE_LOCATION + "ExTagSL_SL#NeighB");
			}
		}
		Printer.print("\n\n_________________________");
		Printer.print("\n</9.GROUPING_SIMILAR_EXTAG>");
	}

	/**
	 * Align neighbor extended with similar tags
	 */
	private void alignSimExTagWithNeighbor() {
		Printer.print("\n\n---------------------");
		Printer.print("\n<9.GROUPING_SIMILAR_EXTAG>");
		MultiWordSent slSent = Pair.getInstance().getSlSentWM();
		// Iterates over all SL elements. Both elements of the pair (i, i+1) must be unaligned and
		// not marked for skipped assignment, and the bound size-2 leaves room for the right
		// neighbor at i+2.
		for (int i = 0; i < slSent.size() - 2; i++) {
			Element current = slSent.getElement(i);
			Element next = slSent.getElement(i + 1);
			if (!Pair.getInstance().getAlignMap().isUnaligned(current) || !Pair.getInstance().getAlignMap().isUnaligned(next) || Pair.getInstance().getSlLangAttributes().isSkippedAssignment(current) || Pair.getInstance().getSlLangAttributes().isSkippedAssignment(next)) {
				continue;
			}
			double similarity = -1;
			try {
				similarity = Pair.getInstance().getSlSlTagSimilarCache(current, next);
			} catch (NoExtendedTagException e) {
				// Pairs lacking extended tags are skipped outright, with no fallback value.
				continue;
			}
			// Requires similarity strictly above the threshold. The TL phrases at i-1 and i+2 are
			// then the candidates, and the phrase type model picks one for current.
			if (similarity > Constants.SL_SL_EXTAG_SIMILARITY_THRESHOLD) {
				Phrase tlLeftPhrase = ParallelSentences.getTlPhrase(i - 1);
				Phrase tlRightPhrase = ParallelSentences.getTlPhrase(i + 2);
				Phrase alignmentPhrase = null;
				if (phraseTypeModel != null) {
					try {
						alignmentPhrase = phraseTypeModel.modelType(tlLeftPhrase, tlRightPhrase, current);
					} catch (SameTypeException e) {
						// On a same-type result, the right neighbor's phrase wins.
						alignmentPhrase = tlRightPhrase;
					}
				}
				// Without a phrase type model, alignmentPhrase stays null and the pair is left
				// unaligned.
				if (alignmentPhrase != null) {
					Printer.print("\nAlignment TwoSimSL :" + current + " -> " + alignmentPhrase);
					Printer.print("\nAlignment TwoSimSL :" + next + " -> " + alignmentPhrase);
					Pair.getInstance().getAlignMap().insertAlignment(current, alignmentPhrase, FORCE_LOCATION + "Neigh#TwoSimSL");
					Pair.getInstance().getAlignMap().insertAlignment(next, alignmentPhrase, FORCE_LOCATION + "Neigh#TwoSimSL");
				}
			}
		}
		Printer.print("\n\n_________________________");
		Printer.print("\n</9.GROUPING_SIMILAR_EXTAG>");
	}

	/**
	 * Tag Model
	 */
	private void alignWithModel() {
		if (model == null) {
			return;
		}
		Printer.print("\n\n---------------");
		Printer.print("\n<11.TAG MODEL>");
		/**
		 * TWO words
		 */
		for (int index = 0; index < Pair.getInstance().getSlSentWM().size() - 1; index++) {
			// First pass, over adjacent pairs of SL elements; both must be unaligned, so the model
			// only fills gaps.
			Element slElementOne = Pair.getInstance().getSlSentWM().getElement(index);
			Element slElementTwo = Pair.getInstance().getSlSentWM().getElement(index + 1);
			/**
			 * Use model only in unaligned
			 */
			if (Pair.getInstance().getAlignMap().isUnaligned(slElementOne) && Pair.getInstance().getAlignMap().isUnaligned(slElementTwo)) {
				// The surrounding words give the model a four-element context (previous, one, two,
				// next). It returns the element whose phrase the pair should share, or null.
				Element previous = Pair.getInstance().getSlSentWM().getPreviousWord(slElementOne);
				Element next = Pair.getInstance().getSlSentWM().getNextWord(slElementTwo);
				Element commonElem = model.assignWithModel(previous, slElementOne, slElementTwo, next);
				Phrase tlPhrase = null;
				if (commonElem == null) {
					Printer.debug("\nNOT AVAILABLE model for : " + previous + " - " + slElementOne + "," + slElementTwo + " - " + next);
				} else if (commonElem == slElementOne || commonElem == slElementTwo) {
					// If the model returns a pair member, the middle phrase from
					// getEmptyMiddleTlPhraseOf(slElementOne) is used. Otherwise the model has
					// named a neighbor and the pair joins that neighbor's phrase; e.g. returning
					// previous gives both words previous's phrase.
					tlPhrase = ParallelSentences.getEmptyMiddleTlPhraseOf(slElementOne);
				} else {
					tlPhrase = ParallelSentences.getTlPhrase(commonElem);
				}
				if (tlPhrase != null) {
					Printer.print("\nAVAILABLE model for : " + previous + " - " + slElementOne + "," + slElementTwo + " - " + next + " ==> " + commonElem);
					Printer.print("\nAlignment based on model: (" + slElementOne.getId() + ")" + slElementOne + " -> " + tlPhrase);
					Printer.print("\nAlignment based on model: (" + slElementTwo.getId() + ")" + slElementTwo + " -> " + tlPhrase);
					// Both elements get the same phrase, and only when a phrase was found, so a
					// failed lookup leaves both unaligned for the single-word pass.
					Pair.getInstance().getAlignMap().insertAlignment(slElementOne, tlPhrase, FORCE_LOCATION + "Modeling#2");
					Pair.getInstance().getAlignMap().insertAlignment(slElementTwo, tlPhrase, FORCE_LOCATION + "Modeling#2");
				}
			}
		}
		/**
		 * SINGLE word
		 */
		for (int index = 0; index < Pair.getInstance().getSlSentWM().size(); index++) {
			// Second pass, for single elements still unaligned, including any pair the first pass
			// could not place, with a three-element context.
			Element slElement = Pair.getInstance().getSlSentWM().getElement(index);
			/**
			 * Use model only in unaligned
			 */
			if (Pair.getInstance().getAlignMap().isUnaligned(slElement)) {
				Element previous = Pair.getInstance().getSlSentWM().getPreviousWord(slElement);
				Element next = Pair.getInstance().getSlSentWM().getNextWord(slElement);
				Element commonElem = model.assignWithModel(previous, slElement, next);
				Phrase tlPhrase = null;
				if (commonElem == null) {
					Printer.debug("\nNOT AVAILABLE model for : " + previous + " - " + slElement + " - " + next);
				} else {
					if (commonElem == slElement) {
						// Same rule as for pairs: the element itself points to the middle phrase,
						// and a neighbor points to that neighbor's phrase.
						tlPhrase = ParallelSentences.getEmptyMiddleTlPhraseOf(slElement);
					} else {
						tlPhrase = ParallelSentences.getTlPhrase(commonElem);
					}
					if (tlPhrase != null) {
						Printer.print("\nAVAILABLE model for : " + previous + " - " + slElement + " - " + next + " ==> " + commonElem);
						Printer.print("\nAlignment based on model: (" + slElement.getId() + ")" + slElement + " -> " + tlPhrase);
						Pair.getInstance().getAlignMap().insertAlignment(slElement, tlPhrase, FORCE_LOCATION + "Modeling");
					}
				}
			}
		}
		Printer.print("\n\n__________________");
		Printer.print("\n</11.TAG MODEL>");
	}

	/**
	 * Force alignment for the rest SL elements.
	 */
	private void forceAlignments() {
		Printer.print("\n\n---------------------");
		Printer.print("\n<10.FORCING>");
		// Every word that has no TL phrase and is not marked for skipped assignment is forced to
		// its nearest aligned neighbor, trying the right side first.
		for (int position = 0; position < Pair.getInstance().getSlSentWM().getWords().size(); position++) {
			Element element = Pair.getInstance().getSlSentWM().getWords().get(position);
			if (ParallelSentences.getTlPhrase(position) == null && !Pair.getInstance().getSlLangAttributes().isSkippedAssignment(element)) {
				helpForce(position, true);
			}
		}
		Printer.print("\n\n__________________");
		Printer.print("\n</10.FORCING>");
	}

	/**
	 * Get SL head element for TL phrase
	 * 
	 * @param tlPhrase
	 * @return
	 */
	private Element helpGetSlHeadOfTlPhrase(Phrase tlPhrase) {
		/**
		 * Decide Head if head file exist.
		 */
		if (parser.existHeadCriteriaFile()) {
			// With a head criteria file, the parser's criteria pick the head among SL elements
			// linked to the phrase. Otherwise the phrase's marked TL head is followed back to its
			// SL source. Both paths return null for a null phrase.
			return helpDetermineHeadByHeadCriteria(tlPhrase);
		}
		/**
		 * Otherwise decide if only one of TL parser's head is aligned
		 */
		return helpDetermineHeadByTlHead(tlPhrase);
	}

	/**
	 * Use head criteria to determine sl element head.
	 * 
	 * @param tlPhrase
	 * @return
	 */
	private Element helpDetermineHeadByHeadCriteria(Phrase tlPhrase) {
		if (tlPhrase == null) {
			return null;
		}
		// Kept in a set, so an SL element linked both to the phrase and to one of its words is
		// tested once.
		HashSet<Element> slElements = new HashSet<Element>();
		AlignMap map = Pair.getInstance().getAlignMap();
		Vector<Element> tlElementsOfPhrase = Pair.getInstance().getTlSentWM().getElemsOfPhrase(tlPhrase);
		// Sources are gathered from links to the phrase itself and to each of its elements.
		slElements.addAll(map.getSourceElements(tlPhrase));
		for (Element tlElem : tlElementsOfPhrase) {
			slElements.addAll(map.getSourceElements(tlElem));
		}
		// HashSet iteration order is not insertion order, so when several SL elements pass the
		// head test, the one returned does not follow alignment order.
		for (Element slElem : slElements) {
			// A positive isHead score, for the phrase type and the SL element's tag string, marks
			// the element as head.
			if (parser.isHead(tlPhrase.getType(), slElem.toTagString(), "SL") > 0) {
				return slElem;
			}
		}
		return null;
	}

	/**
	 * Use the single aligned TL head of the phrase to determine sl element head.
	 * 
	 * @param tlPhrase
	 * @return
	 */
	private Element helpDetermineHeadByTlHead(Phrase tlPhrase) {
		if (tlPhrase == null) {
			return null;
		}
		Vector<Element> tlElementsOfPhrase = Pair.getInstance().getTlSentWM().getElemsOfPhrase(tlPhrase);
		Element tlHead = null;
		// If several elements of the phrase are marked head, the last one in the phrase is kept.
		for (Element tlElem : tlElementsOfPhrase) {
			if (tlElem instanceof Word) {
				if (((Word) tlElem).isHead()) {
					tlHead = tlElem;
				}
			} else if (tlElem instanceof MultiWord) {
				if (((MultiWord) tlElem).isHead()) {
					tlHead = tlElem;
				}
			}
		}
		// The first source element is returned only when isSingleAligned holds for the TL head;
		// otherwise the result is null.
		if (Pair.getInstance().getAlignMap().isSingleAligned(tlHead)) {
			return Pair.getInstance().getAlignMap().getSourceElements(tlHead).firstElement();
		}
		return null;
	}

	/**
	 * NEIGHBOR: Check if leftSlWord or rightSlWord is most similar to slUnaligned based on similarity of Extended Tags of SL
	 * words
	 * 
	 * @param leftSlElem
	 * @param slUnaligned
	 * @param rightSlElem
	 * @return
	 */
	private Phrase helpMostSimilarPhraseOfNeighbor(Element leftSlElem, Element slUnaligned, Element rightSlElem) {
		double leftSimilarity;
		double rightSimilarity;
		// Both similarities come from the pair cache. If either lookup lacks an extended tag, the
		// whole comparison is abandoned and null is returned.
		try {
			leftSimilarity = Pair.getInstance().getSlSlTagSimilarCache(leftSlElem, slUnaligned);
			rightSimilarity = Pair.getInstance().getSlSlTagSimilarCache(slUnaligned, rightSlElem);
		} catch (NoExtendedTagException e) {
			Printer.debug("\nCannot calculate similarity due to not extend tag: ");
			Printer.debug(leftSlElem + " - " + slUnaligned + " - " + rightSlElem);
			return null;
		}
		Printer.debug("\n\n#Left Similarity: " + leftSlElem + " - " + slUnaligned + "=" + leftSimilarity);
		Printer.debug("\n#Right Similarity: " + slUnaligned + " - " + rightSlElem + "=" + rightSimilarity);
		// The winning side must be strictly more similar and strictly above the threshold.
		// Example: left 0.4 and right 0.7 returns the phrase of rightSlElem when 0.7 exceeds the
		// threshold; equal values return null.
		if (leftSimilarity < rightSimilarity && rightSimilarity > Constants.SL_SL_EXTAG_SIMILARITY_THRESHOLD) {
			return ParallelSentences.getTlPhrase(rightSlElem);
		} else if (rightSimilarity < leftSimilarity && leftSimilarity > Constants.SL_SL_EXTAG_SIMILARITY_THRESHOLD) {
			return ParallelSentences.getTlPhrase(leftSlElem);
		}
		return null;
	}

	/**
	 * Choose the neighbor phrase with the lower ratio of aligned SL elements to tokens
	 * 
	 * @param leftTlPhrase
	 * @param rightTlPhrase
	 * @return
	 */
	private Phrase helpLessCompletedTlPhrase(Phrase leftTlPhrase, Phrase rightTlPhrase) {
		// Both phrases must exist and be non-empty, otherwise no choice is made.
		if ((leftTlPhrase == null) || (rightTlPhrase == null) || leftTlPhrase.size() == 0 || rightTlPhrase.size() == 0) {
			return null; // because rate will be devide with zero
		}
		// Completion rate = distinct SL elements linked to the phrase or to its elements, divided
		// by the number of its words with a non-empty token string.
		HashSet<Element> slElements = new HashSet<>();
		AlignMap map = Pair.getInstance().getAlignMap();
		slElements.addAll(map.getSourceElements(leftTlPhrase));
		for (Element tl : Pair.getInstance().getTlSentWM().getElemsOfPhrase(leftTlPhrase)) {
			slElements.addAll(map.getSourceElements(tl));
		}
		// Calculate phrase size, some words are bound
		// with previous with no tokens
		int phraseSize = 0;
		// Words whose token string is empty are left out of the size, so a phrase of 4 words with
		// one empty token counts as 3.
		for (Element e : leftTlPhrase) {
			Word w = (Word) e;
			if (!w.toTokenString().equals("")) {
				phraseSize++;
			}
		}
		Printer.debug("\nLeft phrase complication: " + slElements.size() + " / " + phraseSize);
		double leftComplicationRate = ((double) slElements.size()) / phraseSize;
		slElements.clear();
		slElements.addAll(map.getSourceElements(rightTlPhrase));
		for (Element tl : Pair.getInstance().getTlSentWM().getElemsOfPhrase(rightTlPhrase)) {
			slElements.addAll(map.getSourceElements(tl));
		}
		// Calculate phrase size, some words are bound
		// with previous with no tokens
		phraseSize = 0;
		for (Element e : Pair.getInstance().getTlSentWM().getElemsOfPhrase(rightTlPhrase)) {
			if (e instanceof Word) {
				Word w = (Word) e;
				if (!w.toTokenString().equals("")) {
					phraseSize++;
				}
			}
		}
		Printer.debug("\nRight phrase complication: " + slElements.size() + " / " + phraseSize);
		double rightComplicationRate = ((double) slElements.size()) / phraseSize;
		// The lower rate wins, but the left phrase must be below 1 while the right may equal 1.
		// Example: left 3/4 = 0.75 and right 2/2 = 1.0 gives left; left 0.75 and right 0.5 gives
		// right; equal rates give null.
		if (leftComplicationRate < rightComplicationRate && leftComplicationRate < 1) {
			return leftTlPhrase;
		} else if (rightComplicationRate < leftComplicationRate && rightComplicationRate <= 1) {
			return rightTlPhrase;
		}
		return null;
	}

	/**
	 * Force aligment of element with id position in left or right side
	 * 
	 * @param position
	 * @param rightPriority
	 *          true if force must try right first
	 */
	private void helpForce(int position, boolean rightPriority) {
		int limit = 0;
		// limit grows by one each round, up to the word count, widening the search window; the
		// first aligned neighbor found in a round decides.
		while (limit < Pair.getInstance().getSlSentWM().getWords().size()) {
			limit++;
			if (rightPriority) {
				// The right scan covers position+1 through position+limit; e.g. position 3 in
				// round 2 checks 4 and 5.
				for (int i = position + 1; i <= position + limit; i++) {
					if (ParallelSentences.getTlPhrase(i) != null) {
						ParallelSentences.alignWithPhrase(position, ParallelSentences.getTlPhrase(i), FORCE_LOCATION + "FINAL_FORCING_R");
						return;
					}
				}
				// The left scan starts at position-1 and runs down to limit-position.
				for (int i = position - 1; i >= limit - position; i--) {
					if (ParallelSentences.getTlPhrase(i) != null) {
						ParallelSentences.alignWithPhrase(position, ParallelSentences.getTlPhrase(i), FORCE_LOCATION + "FINAL_FORCING_L");
						return;
					}
				}
			} else {
				for (int i = position - 1; i >= limit - position; i--) {
					if (ParallelSentences.getTlPhrase(i) != null) {
						ParallelSentences.alignWithPhrase(position, ParallelSentences.getTlPhrase(i), FORCE_LOCATION + "FINAL_FORCING_L");
						return;
					}
				}
				for (int i = position + 1; i <= position + limit; i++) {
					if (ParallelSentences.getTlPhrase(i) != null) {
						ParallelSentences.alignWithPhrase(position, ParallelSentences.getTlPhrase(i), FORCE_LOCATION + "FINAL_FORCING_R");
						return;
					}
				}
			}
		}
		// Reached only when no round found any position with a TL phrase.
		Printer.print("\nWARNING: Forcing alignment failed due to not available alignments\n");
	}
}
