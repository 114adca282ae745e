/*
 * Aligns the words of a source-language (SL) and target-language (TL) sentence pair held by the
 * Pair singleton, recording each link in the shared AlignMap under a pass-specific label.
 * alignByGroup is the entry point: it loads the SL word translations into slWordsTranslation, then
 * runs a fixed series of passes that match by translation, compound parts, prefix and
 * edit-distance similarity, transliteration, unique part-of-speech tag and terminal punctuation,
 * pruning conflicting links in between. Most passes read only elements still unaligned, so the
 * order of passes decides which evidence claims a word first. The inner CompoundWords class and
 * getTranslationOf read slWordsTranslation, so they only work after alignByGroup has filled it.
 * getLexiconCoverage reads the resulting map to report what share of SL words ended up aligned.
 */
package ilsp.phraseAligner.components;

import ilsp.core.Element;
import ilsp.core.MultiWord;
import ilsp.core.Phrase;
import ilsp.core.Word;
import ilsp.core.WordTranslation;
import ilsp.phraseAligner.core.Alignment;
import ilsp.phraseAligner.core.MultiWordSent;
import ilsp.phraseAligner.core.lexiconTagCor.LexiconTagCorrList;
import ilsp.phraseAligner.core.pair.Pair;
import ilsp.phraseAligner.global.Constants;
import ilsp.phraseAligner.global.ElementIdCompare;
import ilsp.phraseAligner.logger.Logger;
import ilsp.phraseAligner.multipleAlignment.Distance;
import ilsp.phraseAligner.multipleAlignment.MultiAlignSolver;
import ilsp.phraseAligner.resources.Transliterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Holds no per-sentence data of its own except the translation list; every pass reads and writes
 * the sentence pair and alignment map through Pair.getInstance().
 */
public class LexiconAligner {

    /**
     * Prefix of every alignment label and solver tag, so each link in the map can be traced back
     * to the pass that made it, e.g. LOCATION + "TokenSimilarity".
     */
    private static final String LOCATION = Logger.Phase.PHASE_LEX_ALINGER.getName() + "@";
    /**
     * A string whose length is at most this value counts as too short for fuzzy comparison, so a
     * string must reach Constants.SIMILARITY_REQUIRED_LENGTH characters before the similarity and
     * edit-distance measures give it a non-zero score.
     */
    private static final int MIN_LENGTH_SIMILARITY = Constants.SIMILARITY_REQUIRED_LENGTH - 1;
    /**
     * Returned by helpGetIndexPoS when a tag belongs to no part-of-speech group;
     * areCorrespondenceTags turns two such results into -1 rather than a match.
     */
    private static final int UNKNOWN_INDEX_POS = -1;
    /**
     * Named flags passed by position; translatedSimilarity takes requireSameTag first, so at step
     * 5 its arguments mean tag check on, only unaligned words, no solving, and at step 11 tag
     * check off, only unaligned words, solving on.
     */
    private static final boolean COLLECT_ONLY_UNALIGNED = true;
    private static final boolean SOLVE_MULTIALIGNMENTS = true;
    private static final boolean DO_NOT_SOLVE_MULTIALIGNMENTS = false;

    /**
     * Filled only by alignByGroup; getTranslationOf walks it with a for-each loop, so calling a
     * pass before alignByGroup would throw a NullPointerException.
     */
    private ArrayList<WordTranslation> slWordsTranslation;
    /**
     * One solver is shared by every pass, so each pass's solveAll and removeMultiAligns calls act
     * on the same map as the passes before it.
     */
    private MultiAlignSolver multiAlignSolver = new MultiAlignSolver();
    /**
     * Performs the translation-coincidence pass; it receives the translation list in alignByGroup
     * before align is called.
     */
    private TransAlignment transAlignment = new TransAlignment(LOCATION + "Trans");

    public LexiconAligner() {
    }

    /**
     * Ratio of aligned to all non-punctuation elements of the SL sentence; e.g. 10 elements with 2
     * punctuation marks and 6 aligned words gives 6 / 8 = 0.75.
     */
    public double getLexiconCoverage() {
        int totalCount = 0;
        int totalAlignedCount = 0;

        for (Element slElem : Pair.getInstance().getSlSentWM()) {
            if (Pair.getInstance().getSlLangAttributes().isPunc(slElem)) {
                continue;
            }
            totalCount++;
            if (Pair.getInstance().getAlignMap().isUnaligned(slElem)) {
                continue;
            }
            totalAlignedCount++;
        }
        // The cast makes the division floating-point; if every element is punctuation or the
        // sentence is empty this is 0.0 / 0 and yields NaN rather than throwing.
        return (double) totalAlignedCount / totalCount;
    }

    /**
     * Runs the passes in a fixed order, so a new pass placed earlier would claim words before the
     * later, weaker heuristics see them; steps 3 to 6 repeat at 9 to 12, with multi-alignment
     * solving switched on only in the second round.
     */
    public void alignByGroup() {
        // Auxiliary Classes
        CompoundWords compoundWords = new CompoundWords();

        //______________________________________________________________________
        // 1. GET TRANSLATIONS --------------------------------------------------
        //______________________________________________________________________
        Printer.print(Pair.getInstance().toString());
        // Copied into an ArrayList because getTranslationOf and CompoundWords scan it repeatedly
        // and it must stay fixed for the whole run.
        LinkedList<WordTranslation> tempLinkedList = Pair.getInstance().translate();
        slWordsTranslation = new ArrayList<>(tempLinkedList);

        Printer.print("\n==============================================");
        Printer.print("\n\t\tLEXICON_ALIGNER");
        Printer.print("\n==============================================");

        //______________________________________________________________________
        // 2. TRANSLATIONS COINCIDENCE --------------------------------------------------
        //______________________________________________________________________
        transAlignment.setTranslations(slWordsTranslation);
        // The translation-coincidence pass runs first, so every later pass that asks for unaligned
        // words skips what it linked.
        transAlignment.align();
        // Must run after align: it drops the SL and TL multiwords that the translation pass left
        // unaligned, so later passes that walk the sentences no longer see them.
        helpRemoveUnusedMultiWords();

        //______________________________________________________________________
        // 3. TRANSLATIONS COINCIDENCE OF COMPOUND TL WORDS --------------------------------------------------
        //______________________________________________________________________
        compoundWords.alignWithTlCompoundWords();

        //______________________________________________________________________
        // 4. TOKEN SIMILARITY -------------------------------------------------
        //______________________________________________________________________
        tokenSimilatity(COLLECT_ONLY_UNALIGNED, DO_NOT_SOLVE_MULTIALIGNMENTS);

        //______________________________________________________________________
        // 5. TRANSLATED SIMILARITY --------------------------------------------
        //______________________________________________________________________
        translatedSimilarity(COLLECT_ONLY_UNALIGNED, SOLVE_MULTIALIGNMENTS, DO_NOT_SOLVE_MULTIALIGNMENTS);

        //______________________________________________________________________
        // 6. TOKEN TRANSLITERATION --------------------------------------------
        //______________________________________________________________________
        tokenTransliteration(COLLECT_ONLY_UNALIGNED, DO_NOT_SOLVE_MULTIALIGNMENTS);

        //______________________________________________________________________
        // 7.SOLVE_MULTI_TRANS_ALIGNS-------------------------------------------------
        //______________________________________________________________________
        Printer.print(Pair.getInstance().getAlignMap().toString());
        // Here solveAll gets (false, true), the reverse of the (true, false) used inside the
        // individual passes; the links removeMultiAligns takes out are handed to
        // Pair.storeAlignments rather than discarded.
        multiAlignSolver.solveAll(LOCATION + "Trans" + "@", !SOLVE_MULTIALIGNMENTS, SOLVE_MULTIALIGNMENTS);
        LinkedList<Alignment> removedAlignments = multiAlignSolver.removeMultiAligns(LOCATION + "Trans" + "@");
        // Keeps the alignments the solver removed in the Pair, so they stay available after they
        // leave the map.
        Pair.getInstance().storeAlignments(removedAlignments);
        Printer.print(Pair.getInstance().getAlignMap().toString());

        //______________________________________________________________________
        // 8. ALIGN BY UNIQUE POS TAG-------------------------------------------
        //______________________________________________________________________
        alignByUniquePoS();

        //______________________________________________________________________
        // 9. TRANSLATIONS COINCIDENCE WITH COMPOUND TL WORDS-------------------------------------------
        //______________________________________________________________________
        compoundWords.alignWithTlCompoundWords();

        //______________________________________________________________________
        // 10. TOKEN SIMILARITY -------------------------------------------------
        //______________________________________________________________________
        tokenSimilatity(COLLECT_ONLY_UNALIGNED, SOLVE_MULTIALIGNMENTS);

        //______________________________________________________________________
        // 11. TRANSLATED SIMILARITY --------------------------------------------
        //______________________________________________________________________
        translatedSimilarity(!COLLECT_ONLY_UNALIGNED, SOLVE_MULTIALIGNMENTS, SOLVE_MULTIALIGNMENTS);
        //______________________________________________________________________
        // 12. TOKEN TRANSLITERATION --------------------------------------------
        //______________________________________________________________________
        tokenTransliteration(COLLECT_ONLY_UNALIGNED, SOLVE_MULTIALIGNMENTS);
        //______________________________________________________________________
        // 13. REMOVE_LOW_REF_WORDS_AND_PHRASE_CONFLICTS--------------------------------------------
        //______________________________________________________________________
        removeLowRefAndConflict();
        //______________________________________________________________________
        // 14. PARTIAL_TOKEN_TRANSLATION --------------------------------------------
        //______________________________________________________________________
        compoundWords.alignWithPartOfTlCompound();
        //______________________________________________________________________
        // 15. TERMINALS ----------------------------------------------------
        //______________________________________________________________________
        alignTerminals();
        Printer.print(Pair.getInstance().getAlignMap().toString());
    }

    /**
     * Links an SL word to a TL word when one of the SL word's translations is close in spelling to
     * the TL lemma, e.g. translation lemma "house" against TL lemma "houses": common prefix 5 of 6
     * characters and one edit in 6, both 83.3.
     */
    private void translatedSimilarity(boolean requireSameTag, boolean collectOnlyUnaligned, boolean solveMultiAlign) {
        Printer.print("\n\n---------------------");
        Printer.print("\n<TRANSLATIONS_SIMILARITY>");

        Vector<Element> slElems;
        Vector<Element> tlElems;
        Vector<Element> slElements = new Vector<>();

        // Choosing all words instead of only unaligned ones lets this pass add further links to
        // words that already have some.
        if (collectOnlyUnaligned) {
            slElems = Pair.getInstance().getUnalignedSlWords();
            tlElems = Pair.getInstance().getUnalignedTlWords();
        } else {
            slElems = Pair.getInstance().getSlSentWM().getWords();
            tlElems = Pair.getInstance().getTlSentWM().getWords();
        }

        int counter = 0;
        for (Element sl : slElems) {
            WordTranslation wt = getTranslationOf(sl);
            if (wt == null) {
                continue;
            }
            for (MultiWord multiWordTranslationOfSl : wt.getTargetWords()) {
                for (Element partOfSlTrans : multiWordTranslationOfSl) {
                    // Every part of a translation multiword is cast to Word, so a non-Word part
                    // would throw a ClassCastException here.
                    Word translationOfSl = (Word) partOfSlTrans;
                    for (Element tl : tlElems) {
                        if (tl instanceof MultiWord) {
                            continue;
                        }
                        // Any result other than 0 skips the pair, so a pair with no known tag
                        // group on either side (result -1) is rejected as well as a pair of
                        // different groups.
                        if (requireSameTag && areCorrespondenceTags(sl, tl) != 0) {
                            continue;
                        }
                        // Only TL words within the allowed position distance of the SL word, or
                        // whose distance cannot be measured, are considered.
                        if (!new Distance(sl, tl, true).isInsideLimitOrUnknownDistance()) {
                            continue;
                        }
                        // Cheap filter before the costlier distance measures: the translation
                        // lemma and TL lemma must share their first letter, ignoring case.
                        if (!translationOfSl.getLemma().substring(0, 1).equalsIgnoreCase(tl.toLemmaString().substring(0, 1))) {
                            continue;
                        }

                        // Both scores are computed on lemmas; passing either threshold is enough,
                        // so a shared long prefix can win even when the endings differ a lot.
                        double editDistance = editDistancePercentage(translationOfSl.getLemma(), tl.toLemmaString());
                        double similarityDistance = similarityPercentage(translationOfSl.getLemma(), tl.toLemmaString());

                        // One SL word can be linked here to several TL words, once for each
                        // matching translation part, and is then added to slElements once per
                        // link.
                        if (editDistance > Constants.SIMILARITY_MATCH_PERC || similarityDistance > Constants.SIMILARITY_MATCH_PERC) {
                            Printer.print("\nEdit Distance Similarity of: " + sl + "->[" + translationOfSl + "] - " + tl + " :" + editDistance);
                            Printer.print("\nAlignment: (" + sl.getId() + ")" + sl.toTokenString() + " -> ");
                            Printer.print(tl.toTokenString() + "(" + tl.getId() + ")");
                            Pair.getInstance().getAlignMap().insertAlignment(sl, tl, LOCATION + "TranslSim");
                            slElements.add(sl);
                            counter++;
                        }
                    }
                }
            }
        }
        // The solver runs only when this pass inserted more than one link; a single new link is
        // left as it is.
        if (counter > 1 && solveMultiAlign) {
            multiAlignSolver.solveAll(LOCATION + "Transl" + "@", SOLVE_MULTIALIGNMENTS, !SOLVE_MULTIALIGNMENTS);
            multiAlignSolver.removeMultiAligns();
        }

        //Exclude_Alignments_With_Phrase_Conflict
        if (solveMultiAlign) {
            // After solving, an SL word from this pass that kept exactly one target but conflicts
            // with it at phrase level loses all of its source links, not only the one added here.
            for (Element sl : slElements) {
                Vector<Element> tlElements = Pair.getInstance().getAlignMap().getTargetWords(sl);
                if (tlElements.size() == 1) {
                    if (ParallelSentences.haveAlignedElemsPhraseConflict(sl, tlElements.firstElement(), false)) {
                        Printer.debug("\nRemoved Already Alignment by Translated Sim: [" + sl + "] -> " + tlElements);
                        Pair.getInstance().getAlignMap().removeSourceAlignments(sl);
                    }
                }
            }
        }

        Printer.print("\n_________________");
        Printer.print("\n</TRANSLATIONS_SIMILARITY>");

    }

    /**
     * Links words whose surface tokens look alike; short tokens need an exact case-insensitive
     * match, longer ones need a long common prefix.
     */
    private void tokenSimilatity(boolean collectOnlyUnaligned, boolean solveMultiAlign) {
        Printer.print("\n\n---------------------");
        Printer.print("\n<TOKEN_SIMILARITY>");

        Vector<Element> slElems;
        Vector<Element> tlElems;

        if (collectOnlyUnaligned) {
            slElems = Pair.getInstance().getUnalignedSlWords();
            tlElems = Pair.getInstance().getUnalignedTlWords();
        } else {
            slElems = Pair.getInstance().getSlSentWM().getWords();
            tlElems = Pair.getInstance().getTlSentWM().getWords();
        }

        int counter = 0;
        for (Element sl : slElems) {
            for (Element tl : tlElems) {
                // If either token is too short for a prefix score, only exact equality ignoring
                // case links them, e.g. "EU" to "eu"; the continue keeps short tokens out of the
                // prefix test below.
                if (sl.toTokenString().length() <= MIN_LENGTH_SIMILARITY || tl.toTokenString().length() <= MIN_LENGTH_SIMILARITY) {
                    if (sl.toTokenString().equalsIgnoreCase(tl.toTokenString())) {
                        Printer.print("\nAlignment: (" + sl.getId() + ")" + sl.toTokenString() + " -> ");
                        Printer.print(tl.toTokenString() + "(" + tl.getId() + ")");
                        Pair.getInstance().getAlignMap().insertAlignment(sl, tl, LOCATION + "TokenMinSim");
                        counter++;
                    }
                    continue;
                }
                // The prefix score compares characters case-sensitively, e.g. "Paris" and "Parisi"
                // share 5 of 6 characters, 83.3; the first-letter test that follows ignores case.
                if (similarityPercentage(sl.toTokenString(), tl.toTokenString()) > Constants.SIMILARITY_MATCH_PERC) {
                    if (sl.toTokenString().substring(0, 1).equalsIgnoreCase(tl.toTokenString().substring(0, 1))) {
                        Printer.print("\nAlignment: (" + sl.getId() + ")" + sl.toTokenString() + " -> ");
                        Printer.print(tl.toTokenString() + "(" + tl.getId() + ")");
                        Pair.getInstance().getAlignMap().insertAlignment(sl, tl, LOCATION + "TokenSimilarity");
                        counter++;
                    }
                }
            }
        }
        // As in the other passes, multi-alignments are solved only when the pass added two or more
        // links.
        if (counter > 1 && solveMultiAlign) {
            multiAlignSolver.solveAll(LOCATION + "TOK_SIM" + "@", SOLVE_MULTIALIGNMENTS, !SOLVE_MULTIALIGNMENTS);
            multiAlignSolver.removeMultiAligns();
        }

        Printer.print("\n_____________________");
        Printer.print("\n</TOKEN_SIMILARITY>");

    }

    /**
     * Links words whose SL token, transliterated, is close to a TL token by edit distance, which
     * catches names and loanwords written in another script.
     */
    private void tokenTransliteration(boolean collectOnlyUnaligned, boolean solveMultiAlign) {
        Printer.print("\n\n---------------------");
        Printer.print("\n<TRANSLITERATE_TOKENS>");

        Vector<Element> slElems;
        Vector<Element> tlElems;

        if (collectOnlyUnaligned) {
            slElems = Pair.getInstance().getUnalignedSlWords();
            tlElems = Pair.getInstance().getUnalignedTlWords();
        } else {
            slElems = Pair.getInstance().getSlSentWM().getWords();
            tlElems = Pair.getInstance().getTlSentWM().getWords();
        }
        int counter = 0;
        String greeklishSLtoken;

        for (Element unalignedSL : slElems) {
            // Transliterated once per SL word, outside the TL loop; both strings are lowercased
            // below so case never lowers the score.
            greeklishSLtoken = Transliterator.getInstance().transliterate(unalignedSL.toTokenString());
            for (Element unalignedTL : tlElems) {
                // No first-letter or position check is applied here, unlike the similarity passes,
                // so the edit-distance score alone decides.
                double editDistance = editDistancePercentage(greeklishSLtoken.toLowerCase(), unalignedTL.toTokenString().toLowerCase());
                if (editDistance > Constants.SIMILARITY_MATCH_PERC) {
                    Printer.print("\nAlignment: (" + unalignedSL.getId() + ")" + unalignedSL.toTokenString() + " -> ");
                    Printer.print(unalignedTL.toTokenString() + "(" + unalignedTL.getId() + ")");
                    Pair.getInstance().getAlignMap().insertAlignment(unalignedSL, unalignedTL, LOCATION + "TranslitToks");
                    counter++;
                }
            }
        }
        if (counter > 1 && solveMultiAlign) {
            multiAlignSolver.solveAll(LOCATION + "Transliterate" + "@", SOLVE_MULTIALIGNMENTS, !SOLVE_MULTIALIGNMENTS);
            multiAlignSolver.removeMultiAligns();
        }

        Printer.print("\n_______________________");
        Printer.print("\n</TRANSLITERATE_TOKENS>");
    }

    /**
     * Forces the last SL word and last TL word onto each other when both are punctuation,
     * replacing any links either of them had.
     */
    private void alignTerminals() {
        Printer.print("\n\n---------------------");
        Printer.print("\n<ALIGN_TERMINALS>\n");

        // Vector.lastElement throws NoSuchElementException on an empty vector, so both sentences
        // must have at least one word.
        Element sl = Pair.getInstance().getSlSentWM().getWords().lastElement();
        Element tl = Pair.getInstance().getTlSentWM().getWords().lastElement();

        // Both sides are cleared first so the final marks end up linked only to each other, even
        // if earlier passes linked them elsewhere.
        if (Pair.getInstance().getSlLangAttributes().isPunc(sl) && Pair.getInstance().getTlLangAttributes().isPunc(tl)) {
            Pair.getInstance().getAlignMap().removeSourceAlignments(sl);
            Pair.getInstance().getAlignMap().removeTargetAlignments(tl);
            Printer.print("\nAlignment: (" + sl.getId() + ")" + sl.toTokenString() + " -> ");
            Printer.print(tl.toTokenString() + "(" + tl.getId() + ")");
            Pair.getInstance().getAlignMap().insertAlignment(sl, tl, LOCATION + "Terminals");
        }
        Printer.print("\n_____________________");
        Printer.print("\n</ALIGN_TERMINALS>\n");
    }

    /**
     * For each part-of-speech group, links the two words when the SL and TL sentences each contain
     * exactly one word of that group, e.g. one verb on each side.
     */
    private void alignByUniquePoS() {
        Printer.print("\n\n---------------------");
        Printer.print("\n<UNIQUE_POS>");
        ArrayList<Vector<String>> slPartOfSpeech = Pair.getInstance().getSlLangAttributes().getPartsOfSpeech();
        ArrayList<Vector<String>> tlPartOfSpeech = Pair.getInstance().getTlLangAttributes().getPartsOfSpeech();

        // Group index i on the SL side is paired with group index i on the TL side, so the TL list
        // must have at least as many groups as the SL list or get(index) throws.
        for (int index = 0; index < slPartOfSpeech.size(); index++) {
            Vector<Element> slElements = new Vector<>();
            Vector<Element> tlElements = new Vector<>();

            Vector<Element> slWords = Pair.getInstance().getSlSentWM().getWords();
            Vector<Element> tlWords = Pair.getInstance().getTlSentWM().getWords();
            for (Element sl : slWords) {
                if (Pair.getInstance().getSlLangAttributes().isTagStartsWith(sl, slPartOfSpeech.get(index))) {
                    slElements.add(sl);
                }
            }
            for (Element tl : tlWords) {
                // Membership is by tag prefix here, while areCorrespondenceTags uses exact tag
                // equality through helpGetIndexPoS.
                if (Pair.getInstance().getTlLangAttributes().isTagStartsWith(tl, tlPartOfSpeech.get(index))) {
                    tlElements.add(tl);
                }
            }
            // Two words of a group on either side make the match ambiguous and skip that group;
            // both words must also still be unaligned and free of a phrase conflict.
            if (slElements.size() == 1 && tlElements.size() == 1) {
                if (Pair.getInstance().getAlignMap().isUnaligned(slElements.firstElement()) && Pair.getInstance().getAlignMap().isUnaligned(tlElements.firstElement())) {
                    if (!ParallelSentences.hasPhraseConflict(slElements.firstElement(), tlElements.firstElement(), false)) {
                        Printer.print("Alignment: (" + slElements.firstElement().getId() + ")" + slElements.firstElement().toTokenString() + " -> ");
                        Printer.print(tlElements.firstElement().toTokenString() + "(" + tlElements.firstElement().getId() + ")\n");
                        Pair.getInstance().getAlignMap().insertAlignment(slElements.firstElement(), tlElements.firstElement(), LOCATION + "ByUniqueTag");
                    }
                }
            }
        }

        Printer.print("\n______________");
        Printer.print("\n</UNIQUE_POS>");
    }

    /**
     * Prunes single word-to-word links of SL words that have few lexicon tag entries when they
     * clash with the phrase structure or the tags of their target.
     */
    private void removeLowRefAndConflict() {
        Printer.print("\n\n---------------------");
        Printer.print("\n<PHRASE_CONFLICT_WITH_LOW>\n\n");

        AlignMap map = Pair.getInstance().getAlignMap();
        LexiconTagCorrList tagCorr = Pair.getInstance().getLexiconTagCorrespondence();

        // Walks the SL sentence from getSlSentence, not the multiword view used by the other
        // passes, and looks only at plain Word elements with exactly one word target.
        for (Element slElement : Pair.getInstance().getSlSentence().getWords()) {
            if (slElement instanceof Word) {
                if (map.isSingleAlignedWithWord(slElement)) {
                    if (Pair.getInstance().getSlLangAttributes().isDigit(slElement)) {
                        continue;
                    }
                    //references
                    if (!tagCorr.hasLowSlTagEntries(slElement, 1, Constants.LEXICON_LOW_SL_ENTRIES)) {
                        continue;
                    }
                    // The target is read before any removal, so the tag-conflict check below still
                    // uses it even if the phrase check has already removed the link.
                    Element singleAlignedTL = map.getTargetWords(slElement).firstElement();

                    // Passes true as the third argument, while translatedSimilarity passes false
                    // for the same check.
                    if (ParallelSentences.haveAlignedElemsPhraseConflict(slElement, singleAlignedTL, true)) {
                        Printer.debug("\n#Removed Alignment# By Lexicon: (" + slElement.getId() + ")" + slElement + " -> "
                                + singleAlignedTL + "(" + singleAlignedTL.getId() + ")\n");
                        Pair.getInstance().getAlignMap().removeSourceAlignments(slElement);
                    }
                    // The tag check is skipped when the SL word's TL phrase has exactly one SL
                    // element.
                    if (ParallelSentences.getSlElemOfTlPhrase(ParallelSentences.getTlPhrase(slElement)).size() == 1) {
                        continue;
                    }
                    // A tag clash between the SL word and its single target removes every source
                    // link of the SL word.
                    if (ParallelSentences.haveTagConflict(slElement, singleAlignedTL)) {
                        Printer.debug("\n#Removed Alignment# By Tag Conflict: (" + slElement.getId() + ")" + slElement + " -> "
                                + singleAlignedTL + "(" + singleAlignedTL.getId() + ")\n");
                        Pair.getInstance().getAlignMap().removeSourceAlignments(slElement);
                    }

                }
            }
        }
        Printer.print("\n___________________________");
        Printer.print("\n</PHRASE_CONFLICT_WITH_LOW>");
    }

    /*
	 * 0 if their correspondence tags are of same type
     */
    private int areCorrespondenceTags(Element slElem, Element tlElem) {
        // Returns 0 when both tags fall in the same group, -1 when neither tag is in any group,
        // and 1 otherwise, including when only one side is known; e.g. SL group 2 and TL group 2
        // give 0, SL group 2 and TL unknown give 1.
        ArrayList<Vector<String>> slTags = Pair.getInstance().getSlLangAttributes().getPartsOfSpeech();
        ArrayList<Vector<String>> tlTags = Pair.getInstance().getTlLangAttributes().getPartsOfSpeech();

        String slPoS = Pair.getInstance().getSlLangAttributes().Pos(slElem);
        String tlPoS = Pair.getInstance().getTlLangAttributes().Pos(tlElem);

        int slIndex = helpGetIndexPoS(slPoS, slTags);
        int tlIndex = helpGetIndexPoS(tlPoS, tlTags);

        // Two unknown tags share the index -1, so this branch separates them from a real match.
        if (slIndex == tlIndex) {
            if (slIndex != UNKNOWN_INDEX_POS) {
                return 0;
            } else {
                return -1;
            }
        } else {
            return 1;
        }

    }

    /*
	 * Return the percentage of equal leading characters of the given strings, relative to the longer one.
     */
    private double similarityPercentage(String transOfSL, String tlString) {
        // Example: "house" and "houses" share 5 leading characters and the longer has 6, giving
        // 83.3; "hose" and "house" share only "ho", giving 40.
        int lengthOfSameChars = 0;
        int minLength;
        int maxLength;
        if (transOfSL.length() < tlString.length()) {
            minLength = transOfSL.length();
            maxLength = tlString.length();
        } else {
            minLength = tlString.length();
            maxLength = transOfSL.length();
        }

        // When the shorter string is too short, the score is 0, so such pairs can never pass a
        // percentage threshold.
        if (minLength <= MIN_LENGTH_SIMILARITY) {
            return 0;
        }
        // Stops at the first differing character and compares with ==, so case matters: "Paris"
        // and "paris" score 0.
        for (int k = 0; k < minLength; k++) {
            if (transOfSL.charAt(k) == tlString.charAt(k)) {
                lengthOfSameChars++;
            } else {
                break;
            }
        }
        // Divides by the longer length, so extra trailing characters lower the score even when the
        // prefix matches fully.
        return 100 * (double) lengthOfSameChars / maxLength;
    }

    /**
     * Turns Levenshtein distance into a similarity score between 0 and 100 relative to the longer
     * string, since the distance never exceeds that length; e.g. "color" and "colour" need 1
     * change out of 6, giving 83.3.
     */
    private double editDistancePercentage(String s, String t) {
        double editDistance;
        if (s.length() <= MIN_LENGTH_SIMILARITY || t.length() <= MIN_LENGTH_SIMILARITY) {
            return 0;
        }

        // Both strings are compared exactly as given, so callers that want case-insensitive scores
        // lowercase them first, as tokenTransliteration does.
        int requiredChanges = helpLD(s, t);
        if (s.length() > t.length()) {
            // Divides by the longer length; with equal lengths the else branch uses t, which gives
            // the same value.
            editDistance = 100 - 100 * ((double) requiredChanges / s.length());
        } else {
            editDistance = 100 - 100 * ((double) requiredChanges / t.length());

        }
        return editDistance;
    }

    /**
     * Linear search that returns the first entry whose source word MultiWordSent.areEqual accepts,
     * or null when the word has no translation; callers skip the word on null.
     */
    private WordTranslation getTranslationOf(Element slElem) {
        for (WordTranslation wt : slWordsTranslation) {
            if (MultiWordSent.areEqual(slElem, wt.getSourceWord())) {
                return wt;
            }
        }
        return null;
    }

    // Implementation of Levenshtein distance.
    private int helpLD(String s, String t) {
        // Classic dynamic-programming Levenshtein distance: minimum number of single-character
        // insertions, deletions and substitutions turning s into t.
        int n = s.length(); // length of s
        int m = t.length(); // length of t

        if (n == 0) {
            return m;
        }
        if (m == 0) {
            return n;
        }
        // d[i][j] holds the distance between the first i characters of s and the first j of t;
        // e.g. "cat" to "cut" fills a 4 by 4 table ending in d[3][3] = 1. Memory grows with the
        // product of both lengths.
        int[][] d = new int[n + 1][m + 1]; // matrix

        // Step 2
        for (int i = 0; i <= n; i++) {
            d[i][0] = i;
        }
        for (int j = 0; j <= m; j++) {
            d[0][j] = j;
        }

        // Step 3
        for (int i = 1; i <= n; i++) {
            char s_i = s.charAt(i - 1);
            // Step 4
            for (int j = 1; j <= m; j++) {
                char t_j = t.charAt(j - 1);
                // Step 5
                int cost;
                if (s_i == t_j) {
                    cost = 0;
                } else {
                    cost = 1;
                }

                // Step 6
                d[i][j] = helpMinimum(d[i - 1][j] + 1, d[i][j - 1] + 1, d[i - 1][j - 1] + cost);
            }
        }

        // Step 7
        return d[n][m];
    }

    /**
     * Smallest of the three costs: deletion, insertion, or substitution or match.
     */
    private int helpMinimum(int a, int b, int c) {
        int mi = a;
        if (b < mi) {
            mi = b;
        }
        if (c < mi) {
            mi = c;
        }
        return mi;
    }

    /**
     * Drops SL and TL multiwords the translation pass left unaligned, so later passes see only
     * their single words.
     */
    private void helpRemoveUnusedMultiWords() {
        Pair pair = Pair.getInstance();
        for (Element sl : pair.getSlSentWM()) {
            if (sl instanceof MultiWord) {
                if (pair.getAlignMap().isUnaligned(sl)) {
                    Printer.debug("\nRemoved Unused SL MultiWord: " + sl);
                    pair.getSlSentWM().removeMultiWord(sl);
                }
            }
        }
        for (Element tl : pair.getTlSentWM()) {
            if (tl instanceof MultiWord) {
                if (pair.getAlignMap().isUnaligned(tl)) {
                    Printer.debug("\nRemoved Unused TL MultiWord: " + tl);
                    pair.getTlSentWM().removeMultiWord(tl);
                }
            }
        }
    }

    /**
     * Returns the index of the first group holding a tag equal to Pos ignoring case, or
     * UNKNOWN_INDEX_POS; a null Pos matches nothing, since equalsIgnoreCase(null) is false.
     */
    private int helpGetIndexPoS(String Pos, ArrayList<Vector<String>> tagsList) {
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
     * Inner, non-static class, so it uses the outer class's getTranslationOf and
     * editDistancePercentage and needs slWordsTranslation filled.
     */
    private class CompoundWords {

        private static final double EDIT_DISTANCE_THRESHOLD = 100;
        /**
         * A TL string of at most this many characters that has neither '-' nor '_' is never
         * treated as a compound in helpHasPart.
         */
        private static final int MIN_COMPOUND_LENGTH = 8;

        /**
         * For each unaligned TL word, finds unaligned SL words whose translations occur inside it;
         * the closest becomes the head and is linked to the TL word, while the others are linked
         * to the TL word's phrase.
         */
        public void alignWithTlCompoundWords() {
            Printer.print("\n\n---------------------");
            Printer.print("\n<ALIGN_WITH_TL_COMPOUND>");

            Vector<Element> unalignedTlWords = Pair.getInstance().getUnalignedTlWords();
            for (Element tlUnalignedElement : unalignedTlWords) {
                boolean isTlCompound = false;
                // Each candidate stands for one part of the compound; when several SL words share
                // a part, only the closest is kept.
                Vector<Element> unalignedSlElements = getUnalignedSlWithPartsOf(tlUnalignedElement);
                // Null when no candidate exists; the loops below then have nothing to iterate, so
                // the null head is never dereferenced.
                Element unalignedSlWithMinDist = getSlWithMinDistance(unalignedSlElements, tlUnalignedElement);

                // The head and any candidate sharing its lemma are removed, so only other parts
                // are linked to the phrase; if nothing remains, even the head is left unlinked.
                Vector<Element> restUnalignedSLElems = removeElementsWithSameLemma(unalignedSlElements, unalignedSlWithMinDist);

                if (restUnalignedSLElems.size() > 0) {
                    Printer.print("\nThe SL elements :[");
                    for (Element e : unalignedSlElements) {
                        Printer.print("(" + e.getId() + ")" + e.toTokenString());
                        if (unalignedSlElements.indexOf(e) != unalignedSlElements.size() - 1) {
                            Printer.print(" ,");
                        }
                    }
                    Printer.print("] have parts in the TL compound word: "
                            + tlUnalignedElement + "(" + tlUnalignedElement.getId() + ")");
                }
                // A non-head part is linked to the TL word's phrase when it is within the allowed
                // distance of the TL word, within 3 positions of the head, or when all candidates
                // form a consecutive run.
                for (Element unalignedSL : restUnalignedSLElems) {
                    Distance distance = new Distance(unalignedSL, tlUnalignedElement, true);
                    int sameSentDistance = Pair.getInstance().getSlSentWM().distanceOfElements(unalignedSL, unalignedSlWithMinDist);
                    // The OR short-circuits, so areConsecutive runs only when the first two tests
                    // fail.
                    if (distance.isValidDistance() || sameSentDistance <= 3 || areConsecutive(unalignedSlElements)) {
                        Vector<Phrase> tlPhrase = Pair.getInstance().getTlSentWM().getPhrasesOf(tlUnalignedElement);
                        // A phrase link is made only when the TL word belongs to exactly one
                        // phrase.
                        if (tlPhrase.size() == 1) {
                            Printer.print("\nPhrase Alignment: (" + unalignedSL.getId() + ")" + unalignedSL.toTokenString() + " -> ");
                            Printer.print(String.valueOf(tlPhrase.firstElement().getType()) + tlPhrase.firstElement().getId());
                            Pair.getInstance().getAlignMap().insertAlignment(unalignedSL, tlPhrase.firstElement(), LOCATION + "compoundWords");
                            isTlCompound = true;
                        }
                    }
                }

                // The head is linked only if at least one other part was linked to the phrase, so
                // a lone match never aligns the compound.
                if (isTlCompound) {
                    Printer.print("\nAlignment: (" + unalignedSlWithMinDist.getId() + ")" + unalignedSlWithMinDist.toTokenString() + " -> ");
                    Printer.print(tlUnalignedElement.toTokenString() + "(" + tlUnalignedElement.getId() + ")");
                    Pair.getInstance().getAlignMap().insertAlignment(unalignedSlWithMinDist, tlUnalignedElement, LOCATION + "compoundWords");
                }
            }

            Printer.print("\n___________________________");
            Printer.print("\n</ALIGN_WITH_TL_COMPOUND>");
        }

        /**
         * True when the elements, sorted by ElementIdCompare, follow each other through
         * getNextWord; one element counts as consecutive, an empty vector does not.
         */
        private boolean areConsecutive(Vector<Element> unalignedSlElements) {
            if (unalignedSlElements.size() == 0) {
                return false;
            }
            // The assignment copies the reference, so the sort below reorders the caller's vector
            // too.
            Vector<Element> tempUnalignedSlElements = unalignedSlElements;
            Collections.sort(tempUnalignedSlElements, new ElementIdCompare());
            Element elemOfSent = tempUnalignedSlElements.firstElement();
            // Each element must equal the next word of the one before; the first mismatch returns
            // false.
            for (Element e : tempUnalignedSlElements) {
                if (elemOfSent != e) {
                    return false;
                }
                elemOfSent = Pair.getInstance().getSlSentWM().getNextWord(e);
            }
            return true;
        }

        /**
         * Links an unaligned SL word to an unaligned hyphenated TL word when one of its
         * translations, by token or lemma and ignoring case, equals a hyphen-separated part, e.g.
         * translation "known" against TL "well-known".
         */
        public void alignWithPartOfTlCompound() {
            Printer.print("\n\n---------------------");
            Printer.print("\n<7.COMPOUND_TL_WORDS>");

            for (Element tl : Pair.getInstance().getUnalignedTlWords()) {
                if (!(tl instanceof Word)) {
                    continue;
                }
                // Only hyphens split here; an underscore counts as a splitter only in helpHasPart.
                if (tl.toTokenString().contains("-")) {
                    String[] parts = tl.toTokenString().split("-");
                    for (Element sl : Pair.getInstance().getUnalignedSlWords()) {
                        WordTranslation wt = getTranslationOf(sl);
                        if (wt == null) {
                            continue;
                        }
                        // Every matching part inserts a link again, so a translation that matches
                        // two parts inserts the same pair twice.
                        for (Element translation : wt.getTargetWords()) {
                            for (String part : parts) {
                                if (translation.toTokenString().equalsIgnoreCase(part)) {
                                    Printer.print("\nAlignment: (" + sl.getId() + ")" + sl.toTokenString() + " -> ");
                                    Printer.print(tl.toTokenString() + "(" + tl.getId() + ")");
                                    Pair.getInstance().getAlignMap().insertAlignment(sl, tl, LOCATION + "TranslBySplitter");
                                } else if (translation.toLemmaString().equalsIgnoreCase(part)) {
                                    Printer.print("\nAlignment: (" + sl.getId() + ")" + sl.toTokenString() + " -> ");
                                    Printer.print(tl.toTokenString() + "(" + tl.getId() + ")");
                                    Pair.getInstance().getAlignMap().insertAlignment(sl, tl, LOCATION + "TranslBySplitter");
                                }
                            }
                        }
                    }
                }
            }
            Printer.print("\n\n____________________");
            Printer.print("\n</7.COMPOUND_TL_WORDS>");
        }

        /**
         * Returns an empty list rather than null when the word has no translation, so callers can
         * loop without checking.
         */
        private List<MultiWord> getTranslationsOf(Element slElement) {
            ArrayList<MultiWord> retList = new ArrayList<>();
            WordTranslation wt = getTranslationOf(slElement);
            if (wt != null) {
                retList.addAll(wt.getTargetWords());
            }
            return retList;
        }

        /**
         * For every unaligned SL word, finds the compound part its translation covers and all
         * other SL words covering the same part; the word itself is kept if it is alone, otherwise
         * the closest of the group.
         */
        private Vector<Element> getUnalignedSlWithPartsOf(Element tlCompoundElement) {
            Vector<Element> unalignedSlElements = Pair.getInstance().getUnalignedSlWords();

            HashSet<Element> slElementsSet = new HashSet<>();
            for (Element unalignedSL : unalignedSlElements) {
                String partInTlCompound = getPartInCompoundTLWord(unalignedSL, tlCompoundElement);
                // An SL word with no part gets an empty group and is skipped; a word whose own
                // part is found always appears in its group, so the group is never empty for it.
                Vector<Element> slElemsWithCommonTlPart = getSlWithPartInTlCompound(partInTlCompound, unalignedSlElements, tlCompoundElement);
                if (slElemsWithCommonTlPart.size() == 1) { //The only one slElement has a common part with the given tlCompound
                    slElementsSet.add(unalignedSL);
                } else if (slElemsWithCommonTlPart.size() > 1) {

                    // Several SL words in one group add the same closest word again, which the set
                    // collapses; the returned vector follows the set's order, not sentence order.
                    Element slElem = getSLWithMinimumDistace(slElemsWithCommonTlPart, tlCompoundElement);
                    slElementsSet.add(slElem);
                }
            }
            //Collected in a HashSet to eliminate possible duplicate elements
            Vector<Element> retSlElements = new Vector<>(slElementsSet);
            return retSlElements;
        }

        /**
         * Returns the element closest to the TL compound, keeping the earliest on ties since the
         * comparison is strict, or null for an empty vector.
         */
        private Element getSLWithMinimumDistace(Vector<Element> slElems, Element tlCompoundElement) {
            Element minDistElem = null;
            if (slElems.size() > 0) {
                minDistElem = slElems.firstElement();
            }
            // The current minimum's distance is rebuilt on each step rather than cached.
            for (Element e : slElems) {
                Distance minDist = new Distance(minDistElem, tlCompoundElement, true);
                Distance currDist = new Distance(e, tlCompoundElement, true);
                if (currDist.getDistance() < minDist.getDistance()) {
                    minDistElem = e;
                }
            }
            return minDistElem;
        }

        /**
         * Returns the SL words whose translations cover the same compound part, ignoring case;
         * empty when the part is null.
         */
        private Vector<Element> getSlWithPartInTlCompound(String partInTlCompound, Vector<Element> slElements, Element tlCompoundElement) {
            Vector<Element> slElementsVector = new Vector<>();
            String tlPart;
            if (partInTlCompound == null) {
                return slElementsVector;
            }
            for (Element elem : slElements) {
                tlPart = getPartInCompoundTLWord(elem, tlCompoundElement);
                if (tlPart != null) {
                    if (tlPart.equalsIgnoreCase(partInTlCompound)) {
                        slElementsVector.add(elem);
                    }
                }
            }
            return slElementsVector;
        }

        /**
         * Tries translation token, then lemma, against the compound's token and then its lemma,
         * and returns the first translation string found inside the compound, or null.
         */
        private String getPartInCompoundTLWord(Element unalignedSL, Element tlCompoundElement) {
            for (Element translationOfSl : getTranslationsOf(unalignedSL)) {
                if (helpHasPart(translationOfSl.toTokenString(), tlCompoundElement.toTokenString())) {
                    return translationOfSl.toTokenString();
                }
                if (helpHasPart(translationOfSl.toTokenString(), tlCompoundElement.toLemmaString())) {
                    return translationOfSl.toTokenString();
                }
                if (helpHasPart(translationOfSl.toLemmaString(), tlCompoundElement.toTokenString())) {
                    return translationOfSl.toLemmaString();
                }
                if (helpHasPart(translationOfSl.toLemmaString(), tlCompoundElement.toLemmaString())) {
                    return translationOfSl.toLemmaString();
                }
            }
            return null;
        }

        /**
         * Same rule as getSLWithMinimumDistace, but returns the SL element of the winning
         * Distance; null for an empty vector.
         */
        private Element getSlWithMinDistance(Vector<Element> unalignedSlElements, Element tlCompoundElement) {
            if (unalignedSlElements.size() == 0) {
                return null;
            }
            Distance minDist = new Distance(unalignedSlElements.firstElement(), tlCompoundElement, true);
            for (int i = 1; i < unalignedSlElements.size(); i++) {
                Distance dist = new Distance(unalignedSlElements.get(i), tlCompoundElement, true);
                // Strict comparison, so on a tie the earlier candidate stays the head.
                if (dist.getDistance() < minDist.getDistance()) {
                    minDist = dist;
                }
            }
            return minDist.getSL();
        }

        /**
         * Keeps only elements whose lemma differs from the head's, ignoring case; this also
         * excludes the head itself.
         */
        private Vector<Element> removeElementsWithSameLemma(Vector<Element> unalignedSlElements, Element unalignedHeadSL) {
            Vector<Element> ret = new Vector<>();
            for (Element e : unalignedSlElements) {
                if (!e.toLemmaString().equalsIgnoreCase(unalignedHeadSL.toLemmaString())) {
                    ret.add(e);
                }
            }
            return ret;
        }

        //Auxiliary functions------------------------------------------------------------------------------------------------------
        private boolean helpHasPart(String part, String tlCompoundFullPart) {
            // Parts at or below the short-length limit are marked so the fuzzy branch below never
            // accepts them.
            boolean tinyLengthPart = false;
            boolean contaisSplitters = false;
            if (part.length() <= MIN_LENGTH_SIMILARITY) {
                tinyLengthPart = true;
            }
            if (tlCompoundFullPart.contains("-") || tlCompoundFullPart.contains("_")) {
                contaisSplitters = true;
            }
            // Example: "boot" inside "hausboot" gives false, as 8 characters without '-' or '_' is
            // too short, while "boat" in "houseboat" (9 characters) is tested.
            if (tlCompoundFullPart.length() <= MIN_COMPOUND_LENGTH && !contaisSplitters) {
                return false;
            }
            // Slides a window of the part's length across the compound and accepts a
            // case-insensitive exact match; a part longer than the compound never enters the loop
            // and gives false.
            for (int i = 0; i <= tlCompoundFullPart.length() - part.length(); i++) {
                String partOfBig = tlCompoundFullPart.substring(i, i + part.length());
                if (part.equalsIgnoreCase(partOfBig)) {
                    return true;
                }
                Double editDistance = editDistancePercentage(part, partOfBig);
                if ((editDistance > EDIT_DISTANCE_THRESHOLD) && !tinyLengthPart) {
                    return true;
                }
            }
            return false;
        }

    }
}
