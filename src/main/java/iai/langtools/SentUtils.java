/*
 * Static helpers that walk, build, edit and print the ilsp sentence tree. In that tree a Document
 * holds Sentences or DisjunctiveSentences, a Sentence holds Clauses and Phrases, Clauses hold
 * Phrases, and Phrases hold Words or nested groups of them. Lookups flatten part of the tree into
 * a list and scan it linearly by id or index, returning the first match or null. Sentence-start
 * and weight marks are stored as features on every word of a sentence. This lets splitSentences
 * cut a document into one sentence per clause and joinSentences merge the pieces back, after which
 * stray commas are removed.
 */
package iai.langtools;

import iai.globals.Language;
import iai.globals.StringConstants;
import iai.utils.CollectionUtils;
import iai.utils.StringUtils;

import ilsp.components.Server;
import ilsp.core.Clause;
import ilsp.core.DisjunctiveSentence;
import ilsp.core.DisjunctiveWord;
import ilsp.core.Document;
import ilsp.core.Element;
import ilsp.core.MultiWord;
import ilsp.core.Phrase;
import ilsp.core.Sentence;
import ilsp.core.VectorElement;
import ilsp.core.Word;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

public class SentUtils {

    /**
     * Evaluates to "<s", the sentence opening tag without its closing bracket, so attributes can
     * be appended before the ">"; e.g. appending " id=\"3\">" gives <s id="3">.
     */
    public static final String SENT_START_START = "<s>".substring(0, "<s>".length() - 1);

    /**
     * Tag prefixes that isContentWord treats as content words, matched with startsWith, so a tag
     * such as "VVD" counts because it starts with "VV"; the German list below works the same way.
     */
    private static final String[] enContentTags = { "VV", "IN" };
    private static final String[] deContentTags = { "VV", "APPR" };

    /**
     * Returns the words of s sorted and deduplicated by ElementComparator, and records lemma
     * variants on the kept words: the sorted set picks one representative per group, then the loop
     * revisits every original word in order and finds the first representative that equals it.
     */
    public static List<Word> getAlternatives(VectorElement s) {
        SortedSet<Word> output = new TreeSet<Word>(new ElementComparator());
        List<Word> words = getWords(s);
        output.addAll(words);
        List<Word> finalOutput = new ArrayList<Word>(output);
        l1: for (Word word : words) {
            for (Word existingWord : finalOutput) {
                if (existingWord.equals(word)) {
                    // A word whose lemma differs from its representative's adds that lemma to the
                    // representative's "alternatives" list, which is read back from the feature;
                    // the representative itself, met as the same object, gets a fresh empty list.
                    if (!existingWord.getLemma().equals(word.getLemma())) {
                        @SuppressWarnings("unchecked")
                        List<String> existingLemmas = (List<String>) existingWord
                                .getFeature("alternatives");
                        existingLemmas.add(word.getLemma());
                    } else if (existingWord == word) {
                        existingWord.setFeature("alternatives", new ArrayList<String>());
                    }
                    // Only the first equal representative is updated; the labelled continue moves
                    // straight on to the next original word.
                    continue l1;
                }
            }
        }
        return finalOutput;
    }

    /**
     * Searches only the sentence's top-level clauses; null if none has that id.
     */
    public static Clause getClauseById(Sentence s, int id) {
        return getElemById(id, getClauses(s));
    }

    public static Clause getClauseByIndex(Sentence s, int index) {
        return getElemByIndex(index, getClauses(s));
    }

    /**
     * Resolves through the phrase's stored clause ID, so it returns null when that ID matches no
     * top-level clause.
     */
    public static Clause getClauseByPhrase(Sentence s, Phrase phrase) {
        return getClauseById(s, phrase.getClauseID());
    }

    public static Clause getClauseByWord(Sentence s, Word word) {
        return getClauseById(s, word.getClauseID());
    }

    /**
     * Keeps only direct children of s that are Clauses; phrases or words placed directly under the
     * sentence are skipped.
     */
    public static List<Clause> getClauses(Sentence s) {
        List<Clause> output = new ArrayList<Clause>();
        for (Element clause : s.getElements()) {
            if (clause instanceof Clause) {
                output.add((Clause) clause);
            }
        }
        return output;
    }

    public static Phrase getPhraseById(Clause c, int id) {
        return getElemById(id, getPhrases(c));
    }

    public static Phrase getPhraseById(Sentence s, int id) {
        return getElemById(id, getPhrases(s));
    }

    public static Phrase getPhraseByIndex(Clause c, int index) {
        return getElemByIndex(index, getPhrases(c));
    }

    public static Phrase getPhraseByIndex(Sentence s, int index) {
        return getElemByIndex(index, getPhrases(s));
    }

    public static Phrase getPhraseByWord(Clause c, Word word) {
        return getPhraseById(c, word.getPhraseID());
    }

    public static Phrase getPhraseByWord(Sentence s, Word word) {
        return getPhraseById(s, word.getPhraseID());
    }

    public static List<Phrase> getPhrases(Clause c) {
        List<Phrase> output = new ArrayList<Phrase>();
        for (Element phrase : c.getElements()) {
            if (phrase instanceof Phrase) {
                output.add((Phrase) phrase);
            }
        }
        return output;
    }

    /**
     * Collects phrases in element order, expanding each clause into its phrases and also keeping
     * phrases that sit directly under the sentence, so lookups by id or index see both.
     */
    public static List<Phrase> getPhrases(Sentence s) {
        List<Phrase> output = new ArrayList<Phrase>();
        for (Element element : s.getElements()) {
            if (element instanceof Clause) {
                output.addAll(getPhrases((Clause) element));
            } else if (element instanceof Phrase) {
                output.add((Phrase) element);
            }
        }
        return output;
    }

    public static List<Sentence> getSentences(DisjunctiveSentence sent) {
        List<Sentence> output = new ArrayList<Sentence>();
        for (Element element : sent.getElements()) {
            if (element instanceof Sentence) {
                output.add((Sentence) element);
            }
        }
        return output;
    }

    /**
     * Flattens one level: the sentences inside a DisjunctiveSentence are listed in its place, and
     * other element types are skipped.
     */
    public static List<Sentence> getSentences(Document doc) {
        List<Sentence> output = new ArrayList<Sentence>();
        for (Element element : doc.getElements()) {
            if (element instanceof Sentence) {
                output.add((Sentence) element);
            } else if (element instanceof DisjunctiveSentence) {
                output.addAll(getSentences((DisjunctiveSentence) element));
            }
        }
        return output;
    }

    /**
     * Returns the first "sentenceWeight" feature found while scanning words in order, since
     * setSentWeight stores it on every word; a sentence without the feature, or without words,
     * weighs 0.0.
     */
    public static Double getSentWeight(Sentence sent) {
        Object output = null;
        for (Word w : getWords(sent)) {
            output = w.getFeature("sentenceWeight");
            if (output != null) {
                break;
            }
        }
        return output == null ? 0.0 : ((Double) output).doubleValue();
    }

    public static Word getWordById(Clause c, int id) {
        return getElemById(id, getWords(c));
    }

    public static Word getWordById(Phrase p, int id) {
        return getElemById(id, getWords(p));
    }

    public static Word getWordById(Sentence s, int id) {
        return getElemById(id, getWords(s));
    }

    public static Word getWordByIndex(Clause c, int index) {
        return getElemByIndex(index, getWords(c));
    }

    public static Word getWordByIndex(Phrase p, int index) {
        return getElemByIndex(index, getWords(p));
    }

    public static Word getWordByIndex(Sentence s, int index) {
        return getElemByIndex(index, getWords(s));
    }

    /**
     * Unlike the Sentence overload, the clause and phrase overloads keep nesting order and any
     * duplicates.
     */
    public static List<Word> getWords(Clause c) {
        return getWords((VectorElement) c);
    }

    public static List<Word> getWords(Phrase p) {
        return getWords((VectorElement) p);
    }

    /**
     * Sorts and deduplicates the recursively collected words with ElementComparator, so the order
     * follows that comparator rather than the tree layout, and words it ranks equal collapse to
     * one.
     */
    public static List<Word> getWords(Sentence s) {
        SortedSet<Word> output = new TreeSet<Word>(new ElementComparator());
        output.addAll(getWords((VectorElement) s));
        return new ArrayList<Word>(output);
    }

    public static List<List<Word>> getWordStructure(Clause c) {
        List<List<Word>> output = new ArrayList<List<Word>>();
        for (Phrase phrase : getPhrases(c)) {
            output.addAll(getWordStructure(phrase));
        }
        return output;
    }

    /**
     * Returns one inner list per direct element of the phrase: a Word gives a one-word list, a
     * nested VectorElement gives all its words, anything else an empty list; e.g. elements [w1,
     * group(w2, w3)] yield [[w1], [w2, w3]].
     */
    public static List<List<Word>> getWordStructure(Phrase p) {
        List<List<Word>> output = new ArrayList<List<Word>>();
        for (Element word : p.getElements()) {
            List<Word> next = new ArrayList<Word>();
            if (word instanceof Word) {
                next.add((Word) word);
            } else if (word instanceof VectorElement) {
                next.addAll(getWords((VectorElement) word));
            }
            output.add(next);
        }
        return output;
    }

    /**
     * Also covers phrases placed directly under the sentence, not only those inside clauses,
     * because it uses getPhrases(Sentence).
     */
    public static List<List<Word>> getWordStructure(Sentence s) {
        List<List<Word>> output = new ArrayList<List<Word>>();
        for (Phrase phrase : getPhrases(s)) {
            output.addAll(getWordStructure(phrase));
        }
        return output;
    }

    /**
     * Prefix test against the chosen language's tag list; e.g. German "VVFIN" is a content word
     * and "NN" is not. Any language other than German or English throws IllegalArgumentException.
     */
    public static boolean isContentWord(final String tag, Language lang) {
        // heuristics for determining whether the given word is a content word
        String[] contentTags;
        if (lang.equals(Language.GERMAN)) {
            contentTags = deContentTags;
        } else if (lang.equals(Language.ENGLISH)) {
            contentTags = enContentTags;
        } else {
            throw new IllegalArgumentException("lang not supported");
        }
        for (String contentTag : contentTags) {
            if (tag.startsWith(contentTag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the "<s>" flag from the first word carrying it; without one the sentence is treated as
     * not starting a new sentence.
     */
    public static boolean isSentStart(Sentence sent) {
        Object output = null;
        for (Word w : getWords(sent)) {
            output = w.getFeature("<s>");
            if (output != null) {
                break;
            }
        }
        return output == null ? false : ((Boolean) output).booleanValue();
    }

    /**
     * Merges consecutive input sentences into one output sentence until the next one marked by
     * setSentStart, reversing splitSentences; output ids run from 0. Every input element must be a
     * Sentence, or the cast fails.
     */
    public static Document joinSentences(Document input) {
        Document output = new Document(Server.getInstance().getID());
        int sentIds = 0;
        int wordIndex = 0;
        Sentence copy = null;
        for (Element next : input.getElements()) {
            final Sentence sent = (Sentence) next;
            // The null check opens a first output sentence even when the first input carries no
            // start mark.
            if (isSentStart(sent) || copy == null) {
                copy = new Sentence(sentIds++);
                output.addToVector(copy);
                wordIndex = 0;
            }
            // Only clauses are carried over, and the same Clause objects are moved in, not copied.
            // Word indexes restart at 0 per output sentence and run on across merged inputs: a
            // marked 3-word input followed by an unmarked 2-word input gives one sentence indexed
            // 0 to 4.
            for (Clause cl : SentUtils.getClauses(sent)) {
                for (Word nextWd : SentUtils.getWords(cl)) {
                    nextWd.setIndex(wordIndex++);
                }
                copy.addToVector(cl);
            }
            // Text is recomputed after each merged input so it covers every clause added so far.
            copy.setText(getText(copy));
        }
        // Comma cleanup runs after all merging so the edge and neighbour checks see each merged
        // sentence's final word sequence.
        for (Element next : output.getElements()) {
            deleteCommas((Sentence) next);
        }
        return output;
    }

    public static Clause makeClause(int clauseId, int clauseIndex,
                                    String clauseType, Sentence sent) {
        // Appends the new clause after the sentence's existing elements and returns it so callers
        // can attach phrases.
        Clause clause = new Clause(clauseId, clauseIndex);
        clause.setType(clauseType);
        sent.addToVector(clause);
        return clause;
    }

    public static Phrase makePhrase(int phraseId, int phraseIndex,
                                    String phraseType, Sentence nextSentence,
                                    Clause clause) {
        // The clause must be non-null: its id becomes the phrase's clause ID and the phrase is
        // appended to it.
        Phrase phrase = new Phrase(phraseId, phraseIndex);
        phrase.setType(phraseType);
        phrase.setClauseID(clause.getId());
        clause.addToVector(phrase);
        return phrase;
    }

    /**
     * Delegates with no disjunctive word, so the word goes straight into its phrase or clause.
     */
    public static Word makeWord(int wordId, int wordIndex, String form, String lemma, String pos,
                                boolean head, boolean fhead, Sentence sentence, Clause clause,
                                Phrase phrase) {
        return makeWord(wordId, wordIndex, form, lemma, pos, head, fhead, sentence,
                clause, phrase, null);
    }

    public static Word makeWord(int wordId, int wordIndex, String form, String lemma, String pos,
                                boolean head, boolean fhead, Sentence sentence, Clause clause,
                                Phrase phrase, DisjunctiveWord disWd) {
        Word word = new Word(wordId, wordIndex);
        word.setForm(form);
        word.setLemma(lemma);
        word.setTag(pos);
        // A null clause throws on getId and the word gets clause ID 0 instead.
        try {
            word.setClauseID(clause.getId());
        } catch (NullPointerException e) {
            word.setClauseID(0);
        }
        word.setfHead(fhead);
        word.setHead(head);
        // With a phrase, the word is stored in disWd when one is given, otherwise in the phrase;
        // disWd itself is not attached here, so the caller must place it.
        if (phrase != null) {
            word.setPhraseID(phrase.getId());
            (disWd == null ? phrase : disWd).addToVector(word);
        } else {
            // Phrase ID -1 marks a word with no phrase, and SentenceCopier.getPhrase tests for it.
            // Such a word goes into disWd or the clause, but if the clause is null it is left
            // unattached even when disWd is given.
            word.setPhraseID(-1);
            if (clause != null) {
                (disWd == null ? clause : disWd).addToVector(word);
            }
        }
        return word;
    }

    /**
     * Removes cl only if it is a direct child of s; returns whether anything was removed.
     */
    public static boolean removeClause(Sentence s, Clause cl) {
        return s.getElements().remove(cl);
    }

    /**
     * Finds the clause through the phrase's clause ID and removes the phrase from that clause's
     * direct elements; a clause left empty is removed from the sentence too. Returns false if no
     * clause has that ID.
     */
    public static boolean removePhrase(Sentence s, Phrase ph) {
        Clause cl = getClauseByPhrase(s, ph);
        if (cl == null) {
            return false;
        }
        Vector<Element> elems = cl.getElements();
        boolean res = elems.remove(ph);
        if (elems.isEmpty()) {
            removeClause(s, cl);
        }
        return res;
    }

    /**
     * Removes w from the direct elements of the phrase named by its phrase ID, cascading upward:
     * an emptied phrase is removed, which can in turn remove an emptied clause. Returns false if
     * no phrase has that ID.
     */
    public static boolean removeWord(Sentence s, Word w) {
        Phrase ph = getPhraseByWord(s, w);
        if (ph == null) {
            return false;
        }
        Vector<Element> elems = ph.getElements();
        boolean res = elems.remove(w);
        if (elems.isEmpty()) {
            removePhrase(s, ph);
        }
        return res;
    }

    /**
     * Flags every word so isSentStart finds the mark on whichever word comes first.
     */
    public static void setSentStart(Sentence sent) {
        for (Word w : getWords(sent)) {
            w.setFeature("<s>", new Boolean(true));
        }
    }

    /**
     * Stored on every word, like the start mark, so getSentWeight can read it from the first word.
     */
    public static void setSentWeight(Sentence sent, double weight) {
        for (Word w : getWords(sent)) {
            w.setFeature("sentenceWeight", weight);
        }
    }

    /**
     * Output sentences get running ids from 0, and only the first clause of each input is marked
     * as a start, so joinSentences regroups the pieces into the input sentences. Clause objects
     * are shared with the input rather than copied, and elements outside clauses are dropped.
     */
    public static Document splitSentences(Document input) {
        Document output = new Document(Server.getInstance().getID());
        int sentIds = 0;
        for (Element next : input.getElements()) {
            final Sentence sent = (Sentence) next;
            boolean first = true;
            for (Clause cl : SentUtils.getClauses(sent)) {
                // each clause becomes a sentence of its own
                final Sentence copy = new Sentence(sentIds++);
                copy.addToVector(cl);
                output.addToVector(copy);
                copy.setText(getText(copy));
                // Because the words are shared, the start mark also lands on the input sentence's
                // words.
                if (first) {
                    setSentStart(copy);
                }
                first = false;
            }
        }
        return output;
    }

    /**
     * Wraps the given Word objects themselves under a new id; nothing is copied.
     */
    public static MultiWord toMultiWord(Collection<Word> words) {
        MultiWord mw = new MultiWord(Server.getInstance().getID());
        for (Word word : words) {
            mw.addToVector(word);
        }
        return mw;
    }

    /**
     * Builds fresh words from the strings via toWord, each string serving as both lemma and form.
     */
    public static MultiWord toMultiWord(List<String> list) {
        MultiWord output = new MultiWord(Server.getInstance().getID());
        for (String next : list) {
            output.addToVector(toWord(next));
        }
        return output;
    }

    public static List<MultiWord> toMultiWords(Collection<List<Word>> listOfWordLists) {
        List<MultiWord> output = new ArrayList<MultiWord>();
        for (List<Word> words : listOfWordLists) {
            MultiWord mw = new MultiWord(Server.getInstance().getID());
            for (Word next : words) {
                mw.addToVector(next);
            }
            output.add(mw);
        }
        return output;
    }

    /**
     * Emits one tab-separated line per phrase element between an opening tag carrying the sentence
     * id and a closing </s>. The fields are id, form, tag, lemma, phrase type plus id (type NP
     * with id 4 gives NP4), head, fhead, and clause type plus id.
     */
    public static String toString(Sentence sent) {
        final String nl = System.getProperty("line.separator");
        StringBuilder builder = new StringBuilder();
        builder.append(StringConstants.SENT_START_START + " id=\"" + sent.getId() + "\">" + nl);
        for (Phrase phrase : getPhrases(sent)) {
            final Clause clause = getClauseByPhrase(sent, phrase);
            for (Element ele : phrase.getElements()) {
                // Any phrase element that is not a Word is cast to DisjunctiveWord, so phrases
                // must hold only these two kinds.
                if (ele instanceof Word) {
                    builder.append(word2String((Word) ele, phrase, clause) + nl);
                } else {
                    builder.append(word2String((DisjunctiveWord) ele, phrase, clause) + nl);
                }
            }
        }
        builder.append("</s>" + nl);
        return builder.toString();
    }

    /**
     * Joins forms with single spaces in getWords order and capitalizes the first with the
     * language's locale. No space follows an opening bracket or precedes closing punctuation; e.g.
     * forms he, said, ",", (, yes, ) give "He said, (yes)".
     */
    public static String toText(Sentence inputSent, Language lang) {
        Set<String> noBlankAfter = CollectionUtils.asSet("([{".toCharArray());
        Set<String> noBlankBefore = CollectionUtils.asSet(")]},.!?%;:".toCharArray());
        StringBuilder output = new StringBuilder();
        List<Word> words = SentUtils.getWords(inputSent);
        for (int i = 0; i < words.size(); i++) {
            final String form = words.get(i).getForm();
            if (i == 0) {
                output.append(StringUtils.uppercaseFirst(form, lang.getLocale()));
            } else {
                output.append(form);
            }
            if (i != words.size() - 1 && !noBlankAfter.contains(form) &&
                    !noBlankBefore.contains(words.get(i + 1).getForm())) {
                output.append(" ");
            }
        }
        return output.toString();
    }

    /**
     * Creates an unattached word with a fresh server id whose form and lemma are both the given
     * string; no tag, clause ID or phrase ID is set.
     */
    public static Word toWord(String lemma) {
        Word wd = new Word(Server.getInstance().getID());
        wd.setLemma(lemma);
        wd.setForm(lemma);
        return wd;
    }

    /**
     * Every element of the multiword must be a Word, or the cast fails.
     */
    public static List<Word> toWordList(MultiWord mw) {
        List<Word> output = new ArrayList<Word>();
        for (Element next : mw.getElements()) {
            output.add((Word) next);
        }
        return output;
    }

    /**
     * Collects commas to drop: a comma at the start or end, a comma directly followed by a comma,
     * . : ; - or a double quote, and a comma directly preceded by . : ; - or a double quote.
     * Removal waits until the scan is done so the word list is not changed while read. Lemmas must
     * be non-null.
     */
    private static void deleteCommas(Sentence sent) {
        final List<Word> toDelete = new ArrayList<Word>();
        Word prev = null;
        List<Word> allWords = getWords(sent);
        if (allWords.isEmpty()) {
            return;
        }
        Word firstWord = allWords.iterator().next();
        if (firstWord.getLemma().equals(",")) {
            toDelete.add(firstWord);
        }
        final Word lastWord = allWords.get(allWords.size() - 1);
        if (lastWord.getLemma().equals(",")) {
            toDelete.add(lastWord);
        }
        // Example with lemmas a , , . : the first comma is dropped because a comma follows it, and
        // the second because a period follows it; a word may be listed twice, and its second
        // removal returns false.
        for (Word wd : allWords) {
            if (prev != null) {
                final String prevLemma = prev.getLemma();
                final String thisLemma = wd.getLemma();
                if (prevLemma.equals(",") &&
                        (thisLemma.equals(",") || thisLemma.equals(".") ||
                                thisLemma.equals(":") || thisLemma.equals(";") ||
                                thisLemma.equals("-") || thisLemma.equals("\""))) {
                    toDelete.add(prev);
                }
                if (thisLemma.equals(",") &&
                        (prevLemma.equals(".") || prevLemma.equals(":") ||
                                prevLemma.equals(";") || prevLemma.equals("-") || prevLemma.equals("\""))) {
                    toDelete.add(wd);
                }
            }
            prev = wd;
        }
        for (Word w : toDelete) {
            removeWord(sent, w);
        }
    }

    /**
     * Linear scan returning the first element with the id, or null; the caller's flattened list
     * decides which elements are searched.
     */
    private static <E extends Element> E getElemById(int id, List<E> elems) {
        for (E elem : elems) {
            if (elem.getId() == id) {
                return elem;
            }
        }
        return null;
    }

    /**
     * Same scan as getElemById but compared on index.
     */
    private static <E extends Element> E getElemByIndex(int index, List<E> elems) {
        for (E elem : elems) {
            if (elem.getIndex() == index) {
                return elem;
            }
        }
        return null;
    }

    /**
     * Each form gets a trailing blank, and trim strips the last one.
     */
    private static String getText(VectorElement e) {
        StringBuilder output = new StringBuilder();
        for (Word next : getWords(e)) {
            output.append(next.getForm() + " ");
        }
        return output.toString().trim();
    }

    /**
     * Depth-first walk collecting words in element order, descending into any nested
     * VectorElement; the public getWords overloads all build on it.
     */
    private static List<Word> getWords(VectorElement ele) {
        List<Word> output = new ArrayList<Word>();
        for (Element word : ele.getElements()) {
            if (word instanceof Word) {
                output.add((Word) word);
            } else if (word instanceof VectorElement) {
                output.addAll(getWords((VectorElement) word));
            }
        }
        return output;
    }

    /**
     * Same fields as the single-word form, but each per-word field lists the group's members
     * joined by |, so ids 7 and 9 become 7|9. The clause must be non-null here and every member
     * must be a Word.
     */
    private static String word2String(DisjunctiveWord word, Phrase phrase, Clause clause) {

        final ArrayList<String> ids = new ArrayList<String>();
        final ArrayList<String> forms = new ArrayList<String>();
        final ArrayList<String> tags = new ArrayList<String>();
        final ArrayList<String> lemmas = new ArrayList<String>();
        final ArrayList<String> heads = new ArrayList<String>();
        final ArrayList<String> fheads = new ArrayList<String>();
        for (Element ele : word.getElements()) {
            final Word w = (Word) ele;
            ids.add(Integer.toString(w.getId()));
            forms.add(w.getForm());
            tags.add(w.getTag());
            lemmas.add(w.getLemma());
            heads.add(Boolean.toString(w.isHead()));
            fheads.add(Boolean.toString(w.isfHead()));
        }
        return StringUtils.join(ids, "|") + "\t" + StringUtils.join(forms, "|") + "\t" +
                StringUtils.join(tags, "|") + "\t" + StringUtils.join(lemmas, "|")
                + "\t" + phrase.getType() + phrase.getId() + "\t" +
                StringUtils.join(heads, "|") + "\t" +
                StringUtils.join(fheads, "|") + "\t" +
                clause.getType() + clause.getId();
    }

    /**
     * A null clause is printed as "null" instead of its type and id.
     */
    private static String word2String(Word word, Phrase phrase, Clause clause) {
        return word.getId() + "\t" + word.getForm() + "\t" + word.getTag() + "\t" +
                word.getLemma() + "\t" + phrase.getType() +
                phrase.getId() + "\t" + word.isHead() + "\t" + word.isfHead() +
                "\t" + (clause == null ? "null" : clause.getType() + clause.getId());
    }

    private SentUtils() {
        // only static methods
    }
}
