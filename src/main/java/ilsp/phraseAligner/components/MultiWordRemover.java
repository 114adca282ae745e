package ilsp.phraseAligner.components;

import ilsp.core.Element;
import ilsp.core.MultiWord;
import ilsp.core.Phrase;
import ilsp.core.Word;
import ilsp.phraseAligner.core.MultiWordSent;
import ilsp.phraseAligner.core.pair.Pair;
import ilsp.phraseAligner.logger.Logger;

import java.util.ArrayList;
import java.util.Vector;

/**
 * This class removes all multiwords and whenever there is a contain of a part
 * of multiword inside a phrase, transform it to phrase aligned.
 *
 */
public class MultiWordRemover {
    /**
     * A sub information that adds in the post processing
     */
    private static final String POST_LOCATION = Logger.Phase.PHASE_LEX_ALINGER.getName() + "@";
    /**
     * index returned when a part of speech is not found in the tags list
     */
    private static final int UNKNOWN_INDEX_POS = -1;

    /**
     * Removes all MultiWords from Sentence Wm and also if your choise is true
     * remove all multiwords from sl and tl
     *
     * @param removeAll removes all multiwords from sl and tl if it is true
     */
    public void removeMWs(boolean removeAll) {
        for (Element slElem : Pair.getInstance().getSlSentWM().getWords()) {
            Vector<Element> targetElements = Pair.getInstance().getAlignMap().getTargetElements(slElem);
            breakMWs(slElem, targetElements, removeAll);
        }
        if (removeAll) {
            Vector<MultiWord> slMultiWords = Pair.getInstance().getSlSentWM().removeAllMultiWords();
            Vector<MultiWord> tlMultiWords = Pair.getInstance().getTlSentWM().removeAllMultiWords();
            Printer.debug("\nThe SL MultiWords that removed: " + slMultiWords);
            Printer.debug("\nThe TL MultiWords that removed: " + tlMultiWords);

        }
    }

    /**
     *
     * @param slElem the source element in alignment
     * @param targetElements target elements in alignment
     * @param breakAll breaks everything to words from multiwords
     */
    private void breakMWs(Element slElem, Vector<Element> targetElements, boolean breakAll) {
        if (slElem instanceof Word) {
            breakDownSlSingleWord((Word) slElem, targetElements, breakAll);
        } else if (slElem instanceof MultiWord) {
            breakDownSlMultiWord((MultiWord) slElem, targetElements, breakAll);
        }
    }

    /**
     * Break Down the source language Word
     *
     * @param slWord
     * @param targetElements
     * @param breakAll breaks everything to words from multiwords
     */
    private void breakDownSlSingleWord(Word slWord, Vector<Element> targetElements, boolean breakAll) {
        MultiWordSent tlMWSent = Pair.getInstance().getTlSentWM();

        for (Element tlElem : targetElements) {
            if (tlElem instanceof MultiWord) {
                // A TL multiword spread over several phrases, or inside one phrase with a part
                // outside it, is always broken up; any other one only when breakAll is set.
                if (tlMWSent.getPhrasesOf(tlElem).size() > 1) {
                    placeSlWordToPhrase(slWord, (MultiWord) tlElem, false);
                } else if (tlMWSent.getPhrasesOf(tlElem).size() == 1 && tlMWSent.hasPartOutsidePhrase((MultiWord) tlElem)) {
                    placeSlWordToPhrase(slWord, (MultiWord) tlElem, true);
                } else if (breakAll) {
                    placeSlWordToPhrase(slWord, (MultiWord) tlElem, false);
                }

            }
        }
    }

    /**
     * Break Down the source language MultiWord in tl Sentences
     *
     * @param slMultiWord
     * @param targetElements
     * @param breakAll breaks everything to words from multiwords
     *
     */
    private void breakDownSlMultiWord(MultiWord slMultiWord, Vector<Element> targetElements, boolean breakAll) {
        MultiWordSent tlMWSent = Pair.getInstance().getTlSentWM();

        /**
         * Is it not aligned
         */
        if (targetElements.size() == 0) {
            Pair.getInstance().getSlSentWM().removeMultiWord(slMultiWord);
            Printer.debug("\nThe SL multiWord {" + slMultiWord + "} was removed because was unaligned");
        } else if (breakAll && targetElements.size() == 1 && targetElements.firstElement() instanceof Phrase) {
            for (Element sl : slMultiWord) {
                Pair.getInstance().getAlignMap().insertAlignment(sl, targetElements.firstElement(), POST_LOCATION + "BreakDown");
                Pair.getInstance().getSlSentWM().removeMultiWord(slMultiWord);
                Printer.debug("\nThe SL multiWord {" + slMultiWord + "} was removed and replaced by ");
                Printer.debug("\nSL: " + sl + " and TL: " + targetElements.firstElement());
            }
            Pair.getInstance().getAlignMap().removeSourceAlignments(slMultiWord);

        } else {
            for (Element tlElem : targetElements) {
                if (tlElem instanceof MultiWord) {
                    // Multiwords touching a phrase, or all of them under breakAll, are paired part
                    // by part.
                    if (tlMWSent.getPhrasesOf(tlElem).size() > 0 || breakAll) {
                        placeSlMultiWordToPhrase(slMultiWord, (MultiWord) tlElem);

                    }
                } else if (tlElem instanceof Word) {
                    placeSlMultiWord(slMultiWord, (Word) tlElem);
                }
            }
        }
    }

    /**
     * when a source multiword is aligned with a target word, align its parts
     * with the phrase of the target word, align its first part with the
     * target word and remove the multiword
     *
     * @param slMultiWord
     * @param tlWord
     */
    private void placeSlMultiWord(MultiWord slMultiWord, Word tlWord) {
        if (slMultiWord == null || tlWord == null || slMultiWord.size() == 0) {
            return;
        }
        AlignMap alignMap = Pair.getInstance().getAlignMap();
        // If the target word sits in a phrase, every SL part is moved onto that word's first
        // phrase.
        if (Pair.getInstance().getTlSentWM().getPhrasesOf(tlWord).size() > 0) {
            for (Element e : slMultiWord) {
                alignMap.removeSourceAlignments(e);
                alignMap.insertAlignment(e, Pair.getInstance().getTlSentWM().getPhrasesOf(tlWord).firstElement(), POST_LOCATION + "BreakDown");
                Printer.debug("\nAlignment By Multiword: " + e + " and TL: " + Pair.getInstance().getTlSentWM().getPhrasesOf(tlWord).firstElement());
            }
        }
        alignMap.insertAlignment(slMultiWord.getElement(0), tlWord, POST_LOCATION + "BreakDown");
        Printer.debug("\nAlignment By Multiword: " + slMultiWord.getElement(0) + " and TL: " + tlWord);

        // The alignments of the multiword itself are dropped before it leaves the SL sentence, so
        // none refer to a removed element.
        alignMap.removeSourceAlignments(slMultiWord);
        Printer.debug("\nRemoved Alignments with SL multiWord {" + slMultiWord + "}");
        //remove the multiword
        Pair.getInstance().getSlSentWM().removeMultiWord(slMultiWord);
        Printer.debug("\nRemoved MultiWord {" + slMultiWord + "} from SL Sentence");

    }

    /**
     * when a source word is aligned with a target multiword, remove the target
     * multiword and align the source word with a part of it and, where there
     * is one, with the phrase that contains that part
     *
     * @param slElem
     * @param tlMultiWord
     * @param outOfPhrase
     */
    private void placeSlWordToPhrase(Word slElem, MultiWord tlMultiWord, boolean outOfPhrase) {
        if (slElem == null || tlMultiWord == null || tlMultiWord.size() == 0) {
            return;
        }
        AlignMap alignMap = Pair.getInstance().getAlignMap();
        MultiWordSent tlMWSent = Pair.getInstance().getTlSentWM();
        // The phrases are read before the multiword is removed from the TL sentence, and the
        // branches below depend on this count.
        Vector<Phrase> tlPhrases = tlMWSent.getPhrasesOf(tlMultiWord);
        // The word's old alignments and those of the whole target multiword are dropped, so only
        // the part-level alignments added below remain.
        alignMap.removeSourceAlignments(slElem);
        alignMap.removeTargetAlignments(tlMultiWord);
        Printer.debug("\nRemoved TL multiWord {" + tlMultiWord + "}");

        Pair.getInstance().getTlSentWM().removeMultiWord(tlMultiWord);
        if (tlPhrases.size() == 0) {
            // no phrase contains the multiword, so align with its first part
            alignMap.insertAlignment(slElem, tlMultiWord.getElement(0), POST_LOCATION + "BreakDown0");
            Printer.debug("\nAlignment By Multiword: " + slElem + " and TL: " + tlMultiWord.getElement(0));
        } else if (tlPhrases.size() == 1) {
            // The first part that lies in no phrase gets the word alone; the first part in exactly
            // one phrase gets the word and the multiword's phrase. Parts in two or more phrases
            // are skipped, so if every part is like that the word is left with no alignment.
            for (Element e : tlMultiWord.getElements()) {
                if (tlMWSent.getPhrasesOf(e).size() == 0) {
                    alignMap.insertAlignment(slElem, e, POST_LOCATION + "BreakDown");
                    Printer.debug("\nAlignment By Multiword: " + slElem + " and TL word: " + e);
                    return;
                } else if (tlMWSent.getPhrasesOf(e).size() == 1) {
                    alignMap.insertAlignment(slElem, e, POST_LOCATION + "BreakDown");
                    Printer.debug("\nAlignment By Multiword: " + slElem + " and TL: " + e);
                    alignMap.insertAlignment(slElem, tlPhrases.firstElement(), POST_LOCATION + "BreakDown1");
                    Printer.debug("\nAlignment By Multiword: " + slElem + " and TL: " + tlPhrases.firstElement());
                    break;
                }
            }
        } else {

            ArrayList<Vector<String>> slPartOfSpeech = Pair.getInstance().getSlLangAttributes().getPartsOfSpeech();
            ArrayList<Vector<String>> tlPartOfSpeech = Pair.getInstance().getTlLangAttributes().getPartsOfSpeech();
            // Tags are matched by the index of their group, so both languages must list the same
            // number of groups; otherwise the process exits with a non-zero status.
            if (slPartOfSpeech.size() != tlPartOfSpeech.size()) {
                System.out.print("\nInternal ERROR@ PostProcessing@");
                System.exit(1);
            }
            boolean aligned = false;

            String slPoS = Pair.getInstance().getSlLangAttributes().Pos(slElem);
            for (Element tlPartOfWord : tlMultiWord.getElements()) {
                String tlPoS = Pair.getInstance().getTlLangAttributes().Pos(tlPartOfWord);
                int slIndex = helpGetIndexPoS(slPoS, slPartOfSpeech), tlIndex = helpGetIndexPoS(tlPoS, tlPartOfSpeech);
                // A part matches only when both tags fall in the same group. Two unknown tags both
                // give -1 and never count as a match.
                if (slIndex == tlIndex && slIndex != UNKNOWN_INDEX_POS) {
                    alignMap.insertAlignment(slElem, tlPartOfWord, POST_LOCATION + "BreakDown2");
                    Printer.debug("\nAlignment By Multiword: " + slElem + " and TL: " + tlPartOfWord);
                    // The matched part's first phrase is added only when the part lies in one.
                    Vector<Phrase> partPhrases = tlMWSent.getPhrasesOf(tlPartOfWord);
                    if (partPhrases.size() > 0) {
                        alignMap.insertAlignment(slElem, partPhrases.firstElement(), POST_LOCATION + "BreakDown2");

                        Printer.debug("\nAlignment By Multiword: " + slElem + " and TL: " + partPhrases.firstElement());
                    }
                    aligned = true;
                    break;
                }

            }
            // With no PoS match, fall back to the first part, plus its first phrase when it has
            // one.
            if (aligned == false) {
                alignMap.insertAlignment(slElem, tlMultiWord.getElement(0), POST_LOCATION + "BreakDown2");
                Printer.debug("\nAlignment By Multiword: " + slElem + " and TL: " + tlMultiWord.getElement(0));
                Vector<Phrase> phrase = tlMWSent.getPhrasesOf(tlMultiWord.getElement(0));
                if (phrase.size() > 0) {
                    alignMap.insertAlignment(slElem, phrase.firstElement(), POST_LOCATION + "BreakDown2");
                    Printer.debug("\nAlignment By Multiword: " + slElem + " and TL: " + phrase.firstElement());
                }
                aligned = true;
            }

        }

    }

    /**
     * a source multiword is aligned to target multiword and contains some
     * phrases, so align with the corresponding parts
     *
     * @param slMultiWord
     * @param tlMultiWord
     *
     */
    private void placeSlMultiWordToPhrase(MultiWord slMultiWord, MultiWord tlMultiWord) {

        AlignMap alignMap = Pair.getInstance().getAlignMap();
        alignMap.removeSourceAlignments(slMultiWord);

        // First part goes with first part and last with last; for a one-part multiword both calls
        // use the same element.
        alignMap.insertAlignment(slMultiWord.getElement(0), tlMultiWord.getElement(0), POST_LOCATION + "MultPhrases");
        alignMap.insertAlignment(slMultiWord.getElements().lastElement(), tlMultiWord.getElements().lastElement(), POST_LOCATION + "MultPhrases");

        // Middle parts are paired by the same index only while the TL multiword still has a middle
        // part there. For example, with 5 SL parts and 3 TL parts: SL0-TL0, SL4-TL2, SL1-TL1, and
        // SL2 and SL3 get no alignment.
        for (int index = 1; index < slMultiWord.getElements().size() - 1; index++) {
            if (tlMultiWord.getElements().size() - 2 >= index) {
                alignMap.insertAlignment(slMultiWord.getElement(index), tlMultiWord.getElement(index), POST_LOCATION + "MultPhrases");
            }
        }
        Pair.getInstance().getSlSentWM().removeMultiWord(slMultiWord);
        Pair.getInstance().getTlSentWM().removeMultiWord(tlMultiWord);
    }

    private static int helpGetIndexPoS(String Pos, ArrayList<Vector<String>> tagsList) {
        // Returns the index of the first group holding the tag, ignoring case, or -1
        // (UNKNOWN_INDEX_POS) when no group has it.
        for (int index = 0; index < tagsList.size(); index++) {
            Vector<String> tags = tagsList.get(index);
            for (String tag : tags) {
                if (tag.equalsIgnoreCase(Pos)) {
                    return index;
                }
            }
        }
        return -1;
    }
}
