/*
 * Builds a new Sentence with a fresh server id by copying words from an original sentence, singly
 * or as groups of alternatives, and recreating their clauses and phrases on first use. Two maps
 * translate old clause and phrase ids into the ids of the new containers, so words from one old
 * container land in one new one. Copies keep form, lemma, tag, head flags, index and features but
 * get fresh ids. Their forms build up the text that getResult sets, so getResult belongs after the
 * last add.
 */
package iai.langtools;

import ilsp.components.Server;
import ilsp.core.Clause;
import ilsp.core.DisjunctiveWord;
import ilsp.core.Phrase;
import ilsp.core.Sentence;
import ilsp.core.Word;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SentenceCopier {

    private final Sentence oldSent;
    private final Map<Integer, Integer> oldClauseId2newClauseId = new HashMap<Integer, Integer>();
    private final Map<Integer, Integer> oldPhraseId2newPhraseId = new HashMap<Integer, Integer>();
    private final Sentence newSent;
    private final StringBuilder text = new StringBuilder();

    public SentenceCopier(Sentence originalSent) {
        this.oldSent = originalSent;
        this.newSent = new Sentence(Server.getInstance().getID());
    }

    /**
     * All words go into one DisjunctiveWord indexed like the first word and attached to that
     * word's new phrase, so the first word must have a phrase.
     */
    public DisjunctiveWord add(Collection<Word> words) {
        if (words.isEmpty()) {
            throw new IllegalArgumentException("word list must not be empty");
        }
        Word first = words.iterator().next();
        final DisjunctiveWord output =
                new DisjunctiveWord(Server.getInstance().getID(), first.getIndex());
        getPhrase(first).addToVector(output);
        for (Word word : words) {
            add(word, output);
        }
        return output;
    }

    public Word add(Word word) {
        return add(word, null);
    }

    public Sentence getResult() {
        newSent.setText(text.toString().trim());
        return newSent;
    }

    private Word add(Word word, DisjunctiveWord dWord) {
        text.append(word.getForm() + " ");
        final Word output = SentUtils.makeWord(Server.getInstance().getID(), word.getIndex(),
                word.getForm(), word.getLemma(),
                word.getTag(), word.isHead(),
                word.isfHead(), newSent,
                getClause(word), getPhrase(word),
                dWord);
        output.getFeatures().putAll(word.getFeatures());
        return output;
    }

    private Clause getClause(Word word) {
        final int oldClauseId = word.getClauseID();
        // If the old clause is not found, the NullPointerException is caught and null returned
        // without storing a mapping, so makeWord gives the copy clause ID 0.
        if (!oldClauseId2newClauseId.containsKey(oldClauseId)) {
            try {
                final Clause oldClause = SentUtils.getClauseByWord(oldSent, word);
                oldClauseId2newClauseId.put(oldClauseId,
                        SentUtils.makeClause(Server.getInstance().getID(),
                                oldClause.getIndex(), oldClause.getType(), newSent).getId());
            } catch (NullPointerException e) {
                return null;
            }
        }
        return SentUtils.getClauseById(newSent, oldClauseId2newClauseId.get(oldClauseId));
    }

    private Phrase getPhrase(Word word) {
        final int oldPhraseId = word.getPhraseID();
        if (oldPhraseId == -1) {
            return null;
        }
        // Creating the phrase also maps its clause; if that gives null, makePhrase throws and the
        // word is copied without a phrase.
        if (!oldPhraseId2newPhraseId.containsKey(oldPhraseId)) {
            try {
                final Phrase oldPhrase = SentUtils.getPhraseByWord(oldSent, word);
                oldPhraseId2newPhraseId.put(oldPhraseId,
                        SentUtils.makePhrase(Server.getInstance().getID(),
                                oldPhrase.getIndex(), oldPhrase.getType(),
                                newSent, getClause(word)).getId());
            } catch (NullPointerException e) {
                return null;
            }
        }
        return SentUtils.getPhraseById(newSent, oldPhraseId2newPhraseId.get(oldPhraseId));
    }
}
