package ilsp.phraseAligner.components;

import ilsp.core.Element;
import ilsp.core.MultiWord;
import ilsp.core.Word;
import ilsp.core.WordTranslation;
import ilsp.phraseAligner.core.Alignment;
import ilsp.phraseAligner.core.MultiWordSent;
import ilsp.phraseAligner.core.pair.Pair;
import ilsp.phraseAligner.global.WordTranslationCompare;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * This class uses the translations coming from bilingual lexicon.
 */
public class TransAlignment{

    private static final int MAX_COMBINATIONS = 100000;
    private String LOCATION; // Alignment Location;
    /**
     * Words Translation from Dictionary.
     */
    //These translations are stored in Multiword format!
    private ArrayList<WordTranslation> slWordsTranslation;
    /**
     * Constructor
     * @param location - The location of this TransAlignment.
     */
    public TransAlignment(String location){
        this.LOCATION = location;
    }
    /**
     * Sets the translations to Target Language. The existing
     * translations regard the Source Language MultiWord Sentence.
     *
     * A WordTranslation is a relation from a MultiWord in SL
     * to a set of MultiWords in TL.
     *
     * @param translation The translations from bilingual lexicon
     */
    public void setTranslations(ArrayList<WordTranslation> translation){
        this.slWordsTranslation = translation;
    }

    /**
     * Does the alignment.
     */
    public void align(){

        Printer.debug("\n\n1.Lexicon Translations");
        for(WordTranslation wt: slWordsTranslation){
            Printer.debug("\n"+wt.toString());
        }
        /**
         * SIMPLIFY TRANSLATION
         * For complex translations (one to many)
         * split them to one to one.
         */
        ArrayList<WordTranslation> simplifiedTrans = helpSimplifyTranslation(slWordsTranslation);

        Printer.detailedDebug("\n\n2.Simplified Translations");
        for(WordTranslation wt: simplifiedTrans){
            Printer.detailedDebug("\n"+wt.toString());
        }

        /**
         * GET USEFUL TRANSLATIONS
         * Checks if the returned Translations
         * are useful or not (based on the actual sent to be aligned).
         */
        ArrayList<WordTranslation> usefullTrans = helpGetUsefullTrans(simplifiedTrans);
        simplifiedTrans=null;// Free memory

        Printer.detailedDebug("\n\n3.Useful Translations");
        for(WordTranslation wt: usefullTrans){
            Printer.detailedDebug("\n"+wt.toString());
        }

        /**
         * REMOVE DUPLICATE ENTRIES
         * Does not store the duplicate Translations
         */
        ArrayList<WordTranslation> uniqueTrans = helpRemoveDuplicateEntries(usefullTrans);
        usefullTrans=null;// Free memory.

        Printer.detailedDebug("\n\n4.Unique Translations");
        for(WordTranslation wt: uniqueTrans){
            Printer.detailedDebug("\n"+wt.toString());
        }

        /**
         * DETERMINE INDEPENDENT AND DEPENDENT TRANSLATIONS
         * Construct a Vector that stores only Dependent Translations
         * where :   (dep:Dependent:  (Sh1, T1),(Sh1,T2))
         *          (ind:Independent: (Sh1, T1)) and (Sk,Tk) k!=h
         */
        ArrayList<WordTranslation> dependentTrans = helpDependentTranslation(uniqueTrans);
        // Independent translations are the unique ones left after removing the dependent ones;
        // this changes uniqueTrans in place.
        uniqueTrans.removeAll(dependentTrans);
        ArrayList<WordTranslation> independentTrans = uniqueTrans;
        uniqueTrans=null;

        /**
         * UNIFY Translations that share the same SL part
         */
        dependentTrans = helpUnifyTranslation(dependentTrans);
        // Both lists are unified only after the split, so each regains one entry per SL lemma set,
        // possibly with several targets again.
        independentTrans = helpUnifyTranslation(independentTrans);

        Printer.detailedDebug("\n\n5.Independent Translations");
        for(WordTranslation wt: independentTrans){
            Printer.detailedDebug("\n"+wt.toString());
        }

        Printer.debug("\n\n6.Dependent Translations");
        // The sorted order also fixes how groups form and the bit position of each translation in
        // solveGroup. The set that collects dependent translations gives no defined order.
        Collections.sort(dependentTrans, new WordTranslationCompare());
        for(WordTranslation wt: dependentTrans){
            Printer.debug("\n"+wt.toString());
        }

        /**
         * CREATES ALIGNMENTS FOR INDEPENDENT TRANSLATIONS
         */
        Printer.print("\n\nIndependent Alignments:");
        // Independent alignments are applied first, so every group's basis state already contains
        // them.
        makeAlignments(independentTrans);
        /**
         * COMBINES DEPENDENT TRANSLATIONS
         */
        combineTranslations(dependentTrans);
    }
    /**
     * Try to create alignments for dependent translations.
     *
     */
    private void combineTranslations(ArrayList<WordTranslation> dependentTrans) {

        // Creates Independent Groups
        Vector<Group> groups = getIndependentGroups(dependentTrans);

        // Calculate Total Number of Combinations
        int totalNumCombinations=0;
        // Groups are solved one after another, so the cost is the sum of 2^size over the groups,
        // not the product. For example, groups of 3 and 4 give 8 + 16 = 24 trials.
        for(Group group: groups){
            totalNumCombinations+= (int)Math.pow(2,group.wordTranslations.size());
            Printer.print("\n\nGroup:"+group.toString());
        }
        Printer.print("\n");

        Printer.print("Total Combinations: "+totalNumCombinations+"  ");
        // Over the limit, no dependent translation is aligned at all. A single group of 17
        // translations (131072 trials) is already enough to reach this.
        if(totalNumCombinations> MAX_COMBINATIONS){
            return;
        }

        for(Group group: groups){
            solveGroup(group);
        }
        Printer.print(Pair.getInstance().getAlignMap().toString());

    }
    /**
     * Given a group of Word Translations start the solve procedure
     * @param group
     */
    private void solveGroup(Group group) {
        // The snapshot is taken before any combination is applied. Restoring it after each trial
        // makes every combination start from the same multiwords and alignments, so trials never
        // build on each other.
        State basisState = new State();
        basisState.storeCurrentState(-1);

        // There is one bit per translation, so n translations give 2^n trials. For example, 3
        // translations give 8 trials, and toBinaryString(7) = "111" gives a width of 3. A group
        // always holds at least one translation.
        int numCombinations = (int)Math.pow(2,group.wordTranslations.size());
        int binaryLength = Integer.toBinaryString(numCombinations-1).length();
        Evaluation evaluation = new Evaluation(binaryLength);
        Evaluation bestEvaluation = new Evaluation(binaryLength);
        // The baseline is the basis state with nothing applied, which matches the all-zero
        // combination. A trial replaces the best only when it scores strictly higher, so on ties
        // the earlier iteration wins.
        bestEvaluation.load(0);
        String bestCombination = toBinary(0, binaryLength);
        for(int currentIteration=0; currentIteration<numCombinations; currentIteration++){

            String binaryComb = toBinary(currentIteration,binaryLength);

            ArrayList<WordTranslation> list = getCombinationOf(group.wordTranslations, binaryComb);
            makeAlignments(list);
            evaluation.load(currentIteration);
            Printer.detailedDebug(evaluation.toString());
            if(evaluation.hasHigherScoreOf(bestEvaluation)){
                Printer.detailedDebug(" [New Best]");
                bestEvaluation.load(currentIteration);
                bestCombination = binaryComb;
            }

            // Restore only after this trial has been evaluated, since Evaluation.load reads the
            // same global Pair state.
            basisState.load();


        }
        Printer.print("\n\nBest Iteration: "+bestEvaluation.toString());
        Printer.print("\nBest Group:");
        ArrayList<WordTranslation> bestTransList = getCombinationOf(group.wordTranslations, bestCombination);
        // The winning combination is applied again on the restored basis state and left in place,
        // so the next group's snapshot already includes it.
        makeAlignments(bestTransList);
        for(WordTranslation wt: bestTransList){
            Printer.print("\n"+wt.toString());
        }
    }
    /**
     * Given a Vector of WordTranslations, creates aligments for each
     * element in the vector.
     * @param translation
     */
    private void makeAlignments(ArrayList<WordTranslation> translation){

        MultiWordSent slSentMW = Pair.getInstance().getSlSentWM();
        MultiWordSent tlSentMW = Pair.getInstance().getTlSentWM();

        boolean exclusiveSlConsecutiveMWs = Pair.getInstance().getSlLangAttributes().exclusiveConsecutiveMWs();
        boolean exclusiveTlConsecutiveMWs = Pair.getInstance().getTlLangAttributes().exclusiveConsecutiveMWs();


        // Every multiword of the list is created in both sentences before any lookup, so the
        // second pass sees the sentences after the whole list has been applied.
        for(WordTranslation wt: translation){
            // Create Source Language (SL) Multi Word
            MultiWord src = wt.getSourceWord();
            for(MultiWord tgt: wt.getTargetWords()){
                // Create Target Language (TL) Multi Word
                slSentMW.createMultiWords(src, exclusiveSlConsecutiveMWs, false);
                tlSentMW.createMultiWords(tgt,exclusiveTlConsecutiveMWs, false);
            }
        }

        for(WordTranslation wt: translation){
            MultiWord src = wt.getSourceWord();
            for(MultiWord tgt: wt.getTargetWords()){

                // Every SL element equal to src is aligned with every TL element equal to tgt, so
                // repeated occurrences give a cross product of alignments.
                for(Element sEl: slSentMW.getEqualOf(src)){
                    for(Element tEl: tlSentMW.getEqualOf(tgt)){

                        Printer.detailedDebug("\nAlignment: ("+sEl.getId()+")"+sEl.toTokenString()+" -> ");
                        Printer.detailedDebug(tEl.toTokenString()+"("+tEl.getId()+")");

                        // Alignments from this class are tagged with the location followed by
                        // "Trans".
                        Pair.getInstance().getAlignMap().insertAlignment(sEl, tEl, LOCATION+"Trans");
                    }
                }
            }
        }
    }
    /**
     * Returns a list of independent groups.
     * A group includes translations with equal parts.
     *
     * @param dependentTrans
     * @return A List of Independent Groups
     */
    private Vector<Group> getIndependentGroups(ArrayList<WordTranslation> dependentTrans) {

        // Creates a new Vector.
        Vector<Group> groups = new Vector<Group>();
        // A working list is needed because
        // dependentTrans includes various (not-solved) Independent Groups.
        LinkedList<WordTranslation> list = new LinkedList<WordTranslation>();
        list.addAll(dependentTrans);

        // The working list holds translations not yet placed. Entries pulled into a group by
        // addWithEqualPart are removed from it, and the check below skips them.
        nextTranslation:
        for(WordTranslation wt: dependentTrans){
            if(!list.contains(wt)){
                continue;
            }
            list.remove(wt);
            // Search Existing groups
            for(Group group: groups){
                for(WordTranslation groupWT: group.wordTranslations){
                    // Membership here is by identity, not by lemma equality.
                    if(wt==groupWT){
                        // This Translation has been inserted in a group.
                        continue nextTranslation;
                    }
                }
            }
            // Search for existing Group.
            for(Group group: groups){
                // A translation joins the first group that shares a lemma with it, then pulls in,
                // transitively, every remaining translation linked to the grown group. A
                // translation that matches no group starts its own group without pulling in
                // others.
                if(group.contains(wt)){
                    // Add wt and all entries with equal parts to group
                    group.add(wt);
                    group.addWithEqualPart(wt, list);
                    continue nextTranslation;
                }
            }
            Group newGroup = new Group();
            newGroup.add(wt);
            groups.add(newGroup);
        }

        return groups;
    }
    /**
     * Returns the wordTranslations of multipleTrans that regard the
     * binaryCombination.
     * Bits of binaryCombination with value 1, insert the respective Word Translation
     * found in the same posotion of multipleTrans.
     *
     * @param binaryCombination
     * @param multipleTrans
     * @return Returns List of Translation of the binary Combination
     */
    private ArrayList<WordTranslation> getCombinationOf(ArrayList<WordTranslation> multipleTrans, String binaryCombination){

        ArrayList<WordTranslation> selectionList = new ArrayList<WordTranslation>();

        // String index i selects multipleTrans.get(i), and the string puts the most significant
        // bit first. So iteration 1 ("001" for three entries) selects only the last entry. Walking
        // from the end returns the selection in reverse: "101" over [A,B,C] gives [C,A].
        for(int index=binaryCombination.length()-1; index>=0; index--){
            char c = binaryCombination.charAt(index);
            if(c=='1'){
                selectionList.add(multipleTrans.get(index));
            }
        }

        return selectionList;
    }
    /**
     * Returns the binary presentation of num, with a length of length bits.
     * @param num
     * @param length
     * @return The binary presentation of num
     */
    private String toBinary(int num, int length){
        String binary = Integer.toBinaryString(num);

        int initialLength = binary.length();

        // Pads with leading zeros up to length; a longer value is not cut. For example,
        // toBinary(5, 5) = "00101".
        for(int i=initialLength; i<length; i++){
            binary = "0"+binary;
        }

        return binary;
    }
    /**
     * Only the SL term is checked for equality!
     *
     * Returns an Existing Word Translation that it's SL Word is equal to wt's SL Word.
     * @param wt
     * @param list
     * @return An Existing Word Translation that it's SL Word is equal to wt's SL Word.
     */
    private WordTranslation getWordTransWithSlPart(WordTranslation wt, ArrayList<WordTranslation> list) {
        // Returns the first match by SL lemmata, or null when there is none.
        for(WordTranslation tempWT: list){
            if(wt.getSourceWord().equalLemmata(tempWT.getSourceWord())){
                return tempWT;
            }
        }
        return null;
    }
    /**
     * Used only for dependent Translations!
     * Returns a List of ArrayList<WordTranslation> where
     * ret = {all translations that uniqueTrans includes any part of wt}
     *
     * A part of a MultiWord can be
     *              a  Word or
     *              a  Lemma of the Word.
     *
     * @param uniqueTrans
     * @param wt
     * @return A List of ArrayList<WordTranslation> where
     * ret = {all translations that uniqueTrans includes any part of wt}
     */
    private ArrayList<WordTranslation> getWordTransWithAnyPartOf(WordTranslation wt,
            ArrayList<WordTranslation> uniqueTrans) {

        ArrayList<WordTranslation> ret = new ArrayList<WordTranslation>();
        MultiWord src = wt.getSourceWord();
        MultiWord tgt = wt.getTargetWords().get(0);

        for (WordTranslation temp : uniqueTrans) {
            for (Element e : src.getElements()) {
                for (Element tlPart : temp.getSourceWord().getElements()) {

                    // The lemma of an element of wt is compared, ignoring case, with the lemma or
                    // the form of an element of the candidate. Every element must be a Word.
                    if (((Word) e).getLemma().equalsIgnoreCase(((Word) tlPart).getLemma())) {
                        ret.add(temp);
                    } else if (((Word) e).getLemma().equalsIgnoreCase(((Word) tlPart).getForm())) {
                        ret.add(temp);
                    }
                }
            }
        }

        // Targets are compared only with the first target of each candidate.
        for (WordTranslation temp : uniqueTrans) {
            for (Element e : tgt.getElements()) {
                for (Element tlPart : temp.getTargetWords().get(0).getElements()) {
                    if (((Word) e).getLemma().equalsIgnoreCase(((Word) tlPart).getLemma())) {
                        ret.add(temp);
                    } else if (((Word) e).getLemma().equalsIgnoreCase(((Word) tlPart).getForm())) {
                        ret.add(temp);
                    }
                }
            }
        }


        return ret;
    }
    /**
     * Each wordTranslation may have a one to many relation!
     *
     * This method will trun one to many relation to one to one.
     *
     * IN : (ο-ο, (ο,αυτός), (ο,αυτό))
     * so the ArrayList<MultiWord> of the wordTranslation
     * will have more than one entry!
     *
     * OUT : Two MultiWordTranslations
     *          1) (ο-ο, (ο,αυτός))
     *          2) (ο-ο, ο,αυτό))
     * @param usefullTrans
     * @return The one to one Translations.
     */
    private ArrayList<WordTranslation> helpSimplifyTranslation(ArrayList<WordTranslation> usefullTrans) {
        ArrayList<WordTranslation> retList = new ArrayList<WordTranslation>();

        // Entries with one target are kept as the same objects, so later in-place changes such as
        // unification reach objects of the input list. An entry with no targets produces nothing.
        for(WordTranslation wt: usefullTrans){
            // Simplifying first lets every later step up to unification treat
            // getTargetWords().get(0) as the only target.
            if(wt.getTargetWords().size()==1){
                retList.add(wt);
                continue;
            }
            for(MultiWord tgtMW: wt.getTargetWords()){
                WordTranslation newWordTranslation = new WordTranslation(wt.getSourceWord());
                newWordTranslation.addTranslation(tgtMW);
                retList.add(newWordTranslation);
            }
        }

        return retList;
    }
    /**
     * Check if the returned Translations
     * are usefull or not (based on the actual sent to be aligned).
     * @return Useful Translations.
     */
   private ArrayList<WordTranslation> helpGetUsefullTrans(ArrayList<WordTranslation> simplifiedWordsTranslation) {

        boolean exclusiveConsecutiveTlMWs = Pair.getInstance().getTlLangAttributes().exclusiveConsecutiveMWs();
        boolean exclusiveConsecutiveSlMWs = Pair.getInstance().getSlLangAttributes().exclusiveConsecutiveMWs();
        MultiWordSent slSent = Pair.getInstance().getSlSentWM();
        MultiWordSent tlSent = Pair.getInstance().getTlSentWM();

        ArrayList<WordTranslation> retTransl = new ArrayList<WordTranslation>();

        for (WordTranslation wt : simplifiedWordsTranslation) {

            // The target must occur in the TL sentence. The source is checked only when it has
            // more than one element, so single-word sources are kept whatever the SL sentence
            // holds.
            if (!tlSent.contains(wt.getTargetWords().get(0), exclusiveConsecutiveTlMWs, false)) {
                continue;
            }
            if (wt.getSourceWord().getElements().size() > 1) {
                if (!slSent.contains(wt.getSourceWord(), exclusiveConsecutiveSlMWs, false)) {
                    continue;
                }
            }

            retTransl.add(wt);
        }


        return retTransl;
    }

    /**
     * Checks for duplicated entries and does not insert
     * them in retTransl List.
     * @param wordTrans
     * @return A List of unique ArrayList<WordTranslations>.
     */
    private ArrayList<WordTranslation> helpRemoveDuplicateEntries(ArrayList<WordTranslation> wordTrans) {

        boolean douplicate;
        // Removes one duplicate per pass and rescans, so of two equal entries the first found goes
        // and the other stays. For example, [A, B, A'] with A equal to A' becomes [B, A']. The
        // input list itself is changed and returned.
        do {
            WordTranslation toRemove = null;
            douplicate = false;
            for (WordTranslation wt : wordTrans) {
                if (helpIsDuplicateEntry(wt, wordTrans)) {
                    douplicate = true;
                    toRemove = wt;
                    break;
                }
            }

            // When no duplicate is found, toRemove is null and nothing is removed.
            wordTrans.remove(toRemove);
        } while (douplicate);


        return wordTrans;
    }
    /**
     * Helper Method for helpRemoveDuplicateEntries
     *
     * Uses lemma equality for comparing the wTrans.
     *
     * Checks if the given WordTranslation exists in retTransl,
     * or an equal WordTranslation exists there.
     *
     * @param wTrans is the WordTranslation to be checked
     * @param retTransl is the List of WordTranlsations already checked.
     * @return true if wTrans exists in List or equal already exists.
     * false if wTrans does not exist.
     */
    private boolean helpIsDuplicateEntry(WordTranslation wTrans, ArrayList<WordTranslation> retTransl) {

        MultiWord srcMW = wTrans.getSourceWord();
        MultiWord tgtMW = wTrans.getTargetWords().get(0);
        for (WordTranslation wt : retTransl) {
            // The identity skip keeps an entry from matching itself. A duplicate needs equal
            // lemmata on both sides.
            if (wt == wTrans) {
                continue;
            }

            MultiWord testSrcMW = wt.getSourceWord();
            MultiWord testTgtMW = wt.getTargetWords().get(0);

            if ( srcMW.equalLemmata(testSrcMW) && tgtMW.equalLemmata(testTgtMW) ) {
                return true;
            }
        }
        return false;
    }
    /**
     * @param wordTrans
     * @return A Vector that contains all WordTranslations that include
     * dependent translations .
     */
    private ArrayList<WordTranslation> helpDependentTranslation(ArrayList<WordTranslation> wordTrans) {

        //checks for possible equal translations.
        ArrayList<WordTranslation> ret = new ArrayList<WordTranslation>();

        HashSet<WordTranslation> set = new HashSet<WordTranslation>();

        // Only entries with a multi-element side seed the search. A seed always matches its own
        // lemmas, so every such entry ends up dependent.
        for (WordTranslation wt : helpGetWordTransWithRealMWs(wordTrans)) {
            // An entry can be returned several times, once per matching element pair; the set
            // drops the repeats.
            set.addAll(getWordTransWithAnyPartOf(wt, wordTrans));
        }
        ret.addAll(set);

        return ret;
    }

    private ArrayList<WordTranslation> helpUnifyTranslation(ArrayList<WordTranslation> trans) {
        //Checks for unify Translation

        ArrayList<WordTranslation> retList = new ArrayList<WordTranslation>();


        // The first entry seen for an SL lemma set is kept and receives the first target of each
        // later entry with an equal SL part. Order follows first occurrence.
        for (WordTranslation wt : trans) {
            WordTranslation existedWT = getWordTransWithSlPart(wt, retList);
            if (existedWT == null) {
                retList.add(wt);
            } else {
                // Unite translations
                existedWT.addTranslation(wt.getTargetWords().get(0));
            }
        }
        return retList;
    }

    /**
     * We need MultiWords in alignment procedure.
     * That means words that are parts and the whole.
     * @param wordTrans
     * @return The Word Translations that include
     * real MultiWords.
     */
    private ArrayList<WordTranslation> helpGetWordTransWithRealMWs(ArrayList<WordTranslation> wordTrans) {
        ArrayList<WordTranslation> ret = new ArrayList<WordTranslation>();
        for (WordTranslation wt : wordTrans) {
            if (wt.getSourceWord().getElements().size() > 1 || wt.getTargetWords().get(0).getElements().size() > 1) {
                ret.add(wt);
            }
        }

        return ret;
    }

    private class Group {

        private ArrayList<WordTranslation> wordTranslations = new ArrayList<WordTranslation>();

        public Group() {
        }

        /**
         * Adds to the group wt and all WordTranslations in dependentTrans
         * that have common parts with wt and the rest of wt's in them.
         *
         * @param wt
         * @param dependentTrans
         */
        public void addWithEqualPart(WordTranslation wt, LinkedList<WordTranslation> dependentTrans) {

            // Iterates over a copy because the recursive calls remove entries from dependentTrans.
            // The contains check skips entries already taken deeper in the recursion.
            Vector<WordTranslation> crossing = new Vector<WordTranslation>();
            crossing.addAll(dependentTrans);

            for (WordTranslation temp : crossing) {
                if (!dependentTrans.contains(temp)) {
                    continue;
                }
                // The test is against the whole group, not only wt, so anything linked to any
                // member is added.
                if (this.contains(temp)) {
                    // Add them to group and remove them from Dependent Translations.
                    this.add(temp);
                    dependentTrans.remove(temp);
                    // Connect it with the rest.
                    addWithEqualPart(temp, dependentTrans);
                }

            }
        }

        /**
         * Adds a Word Translation to the Group.
         * @param wt
         */
        public void add(WordTranslation wt) {
            wordTranslations.add(wt);
        }

        /**
         * Return true if any entry of thid Group has Lemma Equality
         * with wTrans.
         *
         * IN :     α´ = (ο-ο, (ο,αυτος),  (ο,αυτο)),
         * Group:  β´ = (ο-ο, (ο,τέτοιος), (ο,τόσος))
         *
         * OUT:     contains(α΄)= TRUE because of ο-ο
         * @param wTrans
         * @return true if any entry has Lemma Equality with wTrans.
         */
        public boolean contains(WordTranslation wTrans) {

            MultiWord srcMW = wTrans.getSourceWord();
            MultiWord tgtMW = wTrans.getTargetWords().get(0);

            for (WordTranslation wt : wordTranslations) {

                MultiWord testSrcMW = wt.getSourceWord();
                MultiWord testTgtMW = wt.getTargetWords().get(0);
                // Lemmas are compared case-insensitively, first on the SL side and then on the TL
                // side. Only the first target of each entry is used.
                for (Element srcMWElem : srcMW.getElements()) {
                    for (Element testSrcMWElem : testSrcMW.getElements()) {
                        if (((Word) srcMWElem).getLemma().equalsIgnoreCase(((Word) testSrcMWElem).getLemma())) {
                            return true;
                        }
                    }
                }

                // if there is no equality for srcMW use tgt...
                for (Element tgtMWElem : tgtMW.getElements()) {
                    for (Element testTgtMWElem : testTgtMW.getElements()) {
                        if (((Word) tgtMWElem).getLemma().equalsIgnoreCase(((Word) testTgtMWElem).getLemma())) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();
            for (WordTranslation temp : wordTranslations) {
                buffer.append("\n" + temp);
            }
            return buffer.toString();
        }
    }

    private class Evaluation {

        private static final int MAX_VALUE = 10000;
        private double slCoverage = 0;
        private int numSlConsecutive = 0;
        private double tlCoverage = 0;
        /**
         * Starts at the worst value, so an evaluation that was never loaded loses on this
         * criterion.
         */
        private int numTlNonConsecutive = MAX_VALUE;
        private int numAlignments = 0;
        private int iteration = -1;
        private int binaryStringLength;

        /**
         * Determine how much  good is the current structure of
         * MultWord Sentence!
         * @param binaryStringLength The length of the binary combination string.
         */
        public Evaluation(int binaryStringLength) {
            this.binaryStringLength = binaryStringLength;
        }

        /**
         * Returns true if the current structure is better (in quality)
         * than evaluation.
         * @param evaluation
         * @return true if the current structure has higher score than the EvaluationValue
         * passed as an argument.
         */
        public boolean hasHigherScoreOf(Evaluation evaluation) {
            // Criteria are compared in strict order: higher SL coverage, more consecutive SL
            // multiwords, higher TL coverage, fewer non-consecutive TL words, then more
            // alignments. A later criterion counts only when all earlier ones are equal, and full
            // equality returns false.
            if (this.slCoverage > evaluation.slCoverage) {
                return true;
            }
            if (this.slCoverage == evaluation.slCoverage) {
                if (this.numSlConsecutive > evaluation.numSlConsecutive) {
                    return true;
                }
                if (this.numSlConsecutive == evaluation.numSlConsecutive) {
                    if (this.tlCoverage > evaluation.tlCoverage) {
                        return true;
                    }
                    if (this.tlCoverage == evaluation.tlCoverage) {
                        if (this.numTlNonConsecutive < evaluation.numTlNonConsecutive) {
                            return true;
                        }
                         if (this.numTlNonConsecutive == evaluation.numTlNonConsecutive) {
                            if (this.numAlignments > evaluation.numAlignments) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Reads the global Pair state, so it must run after makeAlignments and before the basis
         * state is restored.
         */
        public void load(int iteration) {
            MultiWordSent slSent = (Pair.getInstance().getSlSentWM());
            this.iteration = iteration;

            this.slCoverage = coverage(Pair.getInstance().getSlSentWM(), false);
            this.numSlConsecutive = consecutiveMultiWordsOf(slSent);
            this.tlCoverage = coverage(Pair.getInstance().getTlSentWM(), false);
            this.numTlNonConsecutive = nonConsecutive(Pair.getInstance().getTlSentWM());
            this.numAlignments = numOfAlignments(Pair.getInstance().getAlignMap());
        }

        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("\nIteration= " + iteration + " Binary Combination: " + TransAlignment.this.toBinary(iteration, binaryStringLength));
            buffer.append(" SL coverage: " + this.slCoverage);
            buffer.append(" SL consecutive: " + this.numSlConsecutive);
            buffer.append(" TL coverage: " + this.tlCoverage);
            buffer.append(" TL NON-consec: " + this.numTlNonConsecutive);
            buffer.append(" Num alignments: " + this.numAlignments);
            return buffer.toString();
        }

        /**
         * @return The number of the non consecutive Words in sentWM
         */
        private int nonConsecutive(MultiWordSent sentWM) {
            int counter = 0;
            for (Element e : sentWM.getWords()) {
                if (!isConsecutive(e, sentWM)) {
                    counter++;
                }
            }

            return counter;
        }

        /**
         * @param sentWM
         * @return The number of the consecutive MultiWords in sentWM
         */
        private int consecutiveMultiWordsOf(MultiWordSent sentWM) {
            int counter = 0;
            for (Element e : sentWM.getWords()) {
                if (isConsecutive(e, sentWM) && (e instanceof MultiWord)) {
                    counter++;
                }
            }
            return counter;
        }

        /**
         * Returns a value between [0,1] that indicates how much covered is the sentence.
         *
         * If we are based on Multi Words, then the coverage is clearly indicated
         * by the number of Multi Words of Sentence.
         * In case we don't care about Multi Words, only the number of Words aligned
         * in Sentence is considered.
         *
         * @param sentence
         * @param basedOnMultiWords
         * @return A value [0,1] that indicates how much is the sentence covered by the alignment.
         * Normalized to 1.
         */
        private double coverage(MultiWordSent sentence, boolean basedOnMultiWords) {

            int aligned = 0;
            int total = 0;
            if (basedOnMultiWords) {
                for (Element e : sentence.getWords()) {
                    if (!Pair.getInstance().getAlignMap().isUnaligned(e)) {
                        aligned++;
                    }
                }
                total = sentence.getWords().size();
            } else {
                int unaligned = Pair.getInstance().getUnalignedTlWords().size();
                // The sentence is matched by identity against the SL sentence; any other sentence
                // is measured against the unaligned TL words. For example, 10 words with 3
                // unaligned give 0.7.
                if (sentence == Pair.getInstance().getSlSentWM()) {
                    unaligned = Pair.getInstance().getUnalignedSlWords().size();
                }

                total = sentence.getWordList().size();
                aligned = (total - unaligned);
            }
            // An empty sentence counts as uncovered instead of dividing by zero.
            if (total == 0) {
                return 0;
            }
            return (double) aligned / total;
        }

        /**
         * Checks if e is a consecutive element!
         * If MultiWord it checks if it's contained words are
         * positioned consecutive in sent. List!!!
         * @param e
         * @param sent
         * @return true if e is a consecutive element, false if not.
         */
        private boolean isConsecutive(Element e, MultiWordSent sent) {
            if (e instanceof MultiWord) {
                MultiWord mw = (MultiWord) e;
                List<Word> words = sent.getWordList();
                Element commonElement = mw.getElement(0);
                Element sentElement = mw.getElement(0);
                // The first element is skipped, and each later element must be the very object
                // that follows the previous one in the word list. A multiword of the words at
                // positions 2, 3 and 4 passes; one of positions 2 and 4 fails.
                for (Element multiWordElement : mw) {
                    if (commonElement == multiWordElement) {
                        continue;
                    }
                    int index = words.indexOf(sentElement);
                    // When the previous element is the last word, there is no following word, so
                    // the multiword cannot continue.
                    if ((index + 1) == words.size()) {
                        return false;
                    }
                    sentElement = words.get(index + 1);
                    if (multiWordElement != sentElement) {
                        return false;
                    }
                }
                return true;
            }
            // A plain Word always counts as consecutive.
            return true;
        }

        private int numOfAlignments(AlignMap alignMap) {
            int counter = 0;

            for (Alignment a : alignMap.toAlignments()) {
                counter += a.getTarget().size();
            }
            return counter;
        }
    }

    private class State {

        private Vector<MultiWord> slMultiWords = null;
        private Vector<MultiWord> tlMultiWords = null;
        private LinkedList<Alignment> alignments = null;
        private int iteration;

        public State() {
        }

        public void storeCurrentState(int iteration) {
            this.iteration = iteration;
            // Store for SL
            slMultiWords = new Vector<MultiWord>();
            // The containers are new, but they hold the same MultiWord and Alignment objects as
            // the live state.
            for (MultiWord mw : Pair.getInstance().getSlSentWM().getAllMultiWords()) {
                slMultiWords.add(mw);
            }
            // Store for TL
            tlMultiWords = new Vector<MultiWord>();
            for (MultiWord mw : Pair.getInstance().getTlSentWM().getAllMultiWords()) {
                tlMultiWords.add(mw);
            }

            // Store alignments.
            alignments = new LinkedList<Alignment>();
            for (Alignment a : Pair.getInstance().getAlignMap().toAlignments()) {
                alignments.add(a);
            }
        }

        public void load() {

            Pair.getInstance().getSlSentWM().setMultiWords(this.slMultiWords);
            Pair.getInstance().getTlSentWM().setMultiWords(this.tlMultiWords);
            // A fresh map is built from the snapshot on every restore, so it holds only the
            // snapshot's alignments.
            AlignMap map = new AlignMap();
            map.addAll(this.alignments);
            Pair.getInstance().setAlignments(map);
        }

        @Override
        public String toString() {

            StringBuffer buffer = new StringBuffer();
            buffer.append("\n=================================================");
            buffer.append("\nSTATE with I==" + this.iteration + "\nSL MultiWords: " + this.slMultiWords);
            buffer.append("\nTL MultiWords: " + this.tlMultiWords);
            buffer.append("\n\n" + this.alignments.toString());
            buffer.append("\n=================================================\n");

            return buffer.toString();
        }
    }
}
