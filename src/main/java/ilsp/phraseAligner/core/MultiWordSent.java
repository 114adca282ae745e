package ilsp.phraseAligner.core;

import ilsp.core.Clause;
import ilsp.core.Element;
import ilsp.core.MultiWord;
import ilsp.core.Phrase;
import ilsp.core.Sentence;
import ilsp.core.Word;
import ilsp.phraseAligner.components.Printer;
import ilsp.phraseAligner.core.pair.Pair;
import ilsp.phraseAligner.global.Constants;
import ilsp.phraseAligner.global.ElementIdCompare;
import ilsp.phraseAligner.global.MultiWordSizeCompare;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 *         UniSent contains multiwords or words except those included in multiwords.
 */
public class MultiWordSent extends Sentence {

	private static final long serialVersionUID = 4839553133316515297L;

	private HashSet<MultiWord> multiWordsSet;

	/**
	 * Used to keep the original contents from where the MultiWord sentence
	 * generated. When clone() is called, the constructor of this class uses this
	 * attribute in order to generate a new instance of MultiWordSent object.
	 */
	private Sentence sent;

	/**
	 * The clause-free elements go to the superclass, but getElements is overridden, so callers see
	 * the word/multiword view. The source sentence is kept so clone can rebuild from it.
	 */
	public MultiWordSent(Sentence sentence) {
		super(sentence.getId());
		Vector<Element> elements = removeClauses(sentence);
		super.setElements(elements);
		multiWordsSet = new HashSet<MultiWord>();
		sent = sentence;
	}

	/**
	 * It returns only the MWs found in current MultiWord sentence
	 * 
	 * @return A vector of elements, each of which is either a word or a multiword.
	 *         Note that the words are only those without declared multiword
	 */
	@Override
	public Vector<Element> getElements() {
		// This always equals getWords, so it reflects the current multiword set rather than the
		// elements stored at construction.
		return getWords();
	}

	@Override
	public Vector<Element> getWords() {
		// A multiword is looked up once for each of its parts, so the set keeps a single copy.
		// Sorting by id then restores sentence order, which the set loses. Words with an empty
		// token string never appear.
		HashSet<Element> set = new HashSet<Element>();
		for (Word w : super.getWordList()) {
			if (w.toTokenString().equals("")) {
				continue;
			}
			if (getMultiWordContains(w) == null) {
				set.add(w);
			} else {
				set.add(getMultiWordContains(w));
			}
		}

		Vector<Element> retVector = new Vector<Element>();
		retVector.addAll(set);
		Collections.sort(retVector, new ElementIdCompare());
		return retVector;
	}

	/**
	 * Phrase parts are cast to Word, so a phrase must hold only words. Parts of one multiword
	 * collapse into a single entry.
	 */
	public Vector<Element> getElemsOfPhrase(Phrase phrase) {
		HashSet<Element> set = new HashSet<Element>();
		for (Element element : phrase) {
			Word wordOfPhrase = (Word) element;
			MultiWord multiWord = getMultiWordContains(wordOfPhrase);
			if (multiWord == null) {
				set.add(wordOfPhrase);
			} else {
				set.add(multiWord);
			}
		}

		Vector<Element> retVector = new Vector<Element>();
		retVector.addAll(set);
		Collections.sort(retVector, new ElementIdCompare());
		return retVector;
	}

	public Vector<Element> getElemsOutsidePhrases() {
		Vector<Element> retElements = new Vector<Element>();
		for (Element element : getWords()) {
			if (getPhrasesOf(element).size() == 0) {
				retElements.add(element);
			}
		}
		return retElements;
	}

	/**
	 * This returns false when the multiword lies in no phrase at all; only a multiword that is
	 * partly inside a phrase counts.
	 */
	public boolean hasPartOutsidePhrase(MultiWord multiWord) {
		if (getPhrasesOf(multiWord).size() > 0) {
			for (Element part : multiWord) {
				if (getPhrasesOf(part).size() == 0) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Past the last element, Vector.get throws ArrayIndexOutOfBoundsException, which becomes null.
	 * getWords is rebuilt on each call.
	 */
	public Element getNextWord(Element element) {
		int currentIndex = getWords().indexOf(element);
		if (currentIndex == -1) {
			return null;
		}
		try {
			return getWords().get(currentIndex + 1);
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	/**
	 * The match is by identity. The first element and elements not present both yield null,
	 * because the loop compares only from the second element on.
	 */
	public Element getPreviousWord(Element element) {
		if (getWords().size() <= 1) {
			return null;
		}
		Iterator<Element> wIt = getWords().iterator();
		Element previous = wIt.next();

		while (wIt.hasNext()) {
			Element current = wIt.next();
			if (current == element) {
				return previous;
			}
			previous = current;
		}

		return null;
	}

	/**
	 * A multiword whose parts fall in different phrases yields several phrases. The order comes
	 * from a HashSet and is not defined. Null or any other element type yields an empty vector.
	 */
	public Vector<Phrase> getPhrasesOf(Element element) {

		HashSet<Phrase> phrasesSet = new HashSet<Phrase>();
		if (element instanceof MultiWord) {
			for (Element w : ((MultiWord) element).getElements()) {
				Phrase aPhrase = getPhraseOf((Word) w);
				if (aPhrase != null) {
					phrasesSet.add(aPhrase);
				}
			}

		} else if (element instanceof Word) {
			Phrase aPhrase = getPhraseOf((Word) element);
			if (aPhrase != null) {
				phrasesSet.add(aPhrase);
			}
		}

		Vector<Phrase> retPhrases = new Vector<Phrase>();
		retPhrases.addAll(phrasesSet);
		return retPhrases;

	}

	/**
	 * Returns the elements that correspond in different multiword phrases of the
	 * same source sentence.
	 * 
	 * @param targetElement
	 *            a word or multiword
	 * 
	 * @note the elements defined inside the multiword phrase of targetElement are
	 *       neglected.
	 */
	public Vector<Element> getOtherElemsOfPhrase(Element targetElement) {
		// TODO check that the initial targetElement exists? (elem0)

		HashSet<Element> retHash = new HashSet<Element>();

		// Each phrase is expanded through the target-language sentence held by Pair. Elements not
		// mapped to this sentence (null) and the target itself are skipped.
		for (Phrase phrase : getPhrasesOf(targetElement)) {
			for (Element e : Pair.getInstance().getTlSentWM().getElemsOfPhrase(phrase)) {
				Element validFormationElement = toMultiWordSentenceElement(e);
				if ((validFormationElement == targetElement) || (validFormationElement == null)) {
					continue;
				}
				retHash.add(e);
			}
		}

		Vector<Element> retVector = new Vector<Element>();
		retVector.addAll(retHash);

		return retVector;
	}

	/**
	 * When the element has no phrase, at most two following elements are tried. getNextWord may
	 * return null, which getPhrasesOf treats as having no phrase.
	 */
	public Phrase getNextPhraseOfWord(Element element) {
		if ((super.getPhrases().size() == 0) || (element == null)) {
			return null;
		}

		Phrase currentPhrase;
		Vector<Phrase> currentPhrases = getPhrasesOf(element);
		if (currentPhrases.size() == 0) {
			// search in the next element
			Element nextWord = getNextWord(element);
			if (getPhrasesOf(nextWord).size() == 0) {
				nextWord = getNextWord(nextWord);
			}

			if (getPhrasesOf(nextWord).size() == 0) {
				return null;
			} else {
				return getPhrasesOf(nextWord).firstElement();

			}
		} else if (currentPhrases.size() != 0) {
			Collections.sort(currentPhrases, new ElementIdCompare());
			currentPhrase = currentPhrases.lastElement();
			return getNextPhrase(currentPhrase);
		} else {
			return null;
		}

	}

	public Phrase getPreviousPhraseOfWord(Element element) {

		if ((super.getPhrases().size() == 0) || (element == null)) {
			return null;
		}

		Phrase currentPhrase;
		Vector<Phrase> currentPhrases = getPhrasesOf(element);
		if (currentPhrases.size() == 0) {
			// search in the previous element
			Element previousWord = getPreviousWord(element);
			if (getPhrasesOf(previousWord).size() == 0) {
				previousWord = getPreviousWord(previousWord);
			}

			if (getPhrasesOf(previousWord).size() == 0) {
				return null;
			} else {
				return getPhrasesOf(previousWord).lastElement();
			}

		} else {
			Collections.sort(currentPhrases, new ElementIdCompare());
			currentPhrase = currentPhrases.firstElement();
			return getPreviousPhrase(currentPhrase);
		}

	}

	/**
	 * The loop stops before the last phrase, so the last phrase, or a phrase matched by something
	 * other than identity, gives null.
	 */
	public Phrase getNextPhrase(Phrase element) {

		if (element == null) {
			return null;
		}

		for (int index = 0; index < super.getPhrases().size() - 1; index++) {
			Phrase curPhrase = (Phrase) super.getPhrases().get(index);
			if (curPhrase == element) {
				return (Phrase) super.getPhrases().get(index + 1);
			}
		}

		return null;
	}

	/**
	 * The candidates found by getAllMultiWords are checked along with the current elements. A
	 * single Word matches only a one-part lexicon entry, and a multiword matches only an entry
	 * with more than one part.
	 */
	public boolean contains(MultiWord lexMultiWord, boolean exclusiveConsecutiveParts, boolean partsBelongSamePhrase) {

		Vector<Element> allElements = new Vector<Element>();
		allElements.addAll(getWords());
		allElements.addAll(getAllMultiWords(lexMultiWord));

		for (Element mw : allElements) {
			if (!areEqual(mw, lexMultiWord)) {
				continue;
			}

			if (exclusiveConsecutiveParts) {
				if (!isConsecutive(mw)) {
					continue;
				}
			}

			if (partsBelongSamePhrase) {
				if (!areAllPartsToUniquePhrase(mw)) {
					continue;
				}
			}

			return true;
		}

		return false;
	}

	/**
	 * Candidates are processed in MultiWordSizeCompare order. Any candidate sharing a part with a
	 * committed multiword, including one added earlier in this loop, is dropped, so committed
	 * multiwords never overlap.
	 */
	public void createMultiWords(MultiWord multiWord, boolean exclusiveConsecutiveParts, boolean uniquePhrase) {

		Vector<MultiWord> uncommitedMWs = getAllMultiWords(multiWord);
		Collections.sort(uncommitedMWs, new MultiWordSizeCompare());

		for (MultiWord mw : uncommitedMWs) {
			if (!areEqual(mw, multiWord)) {
				continue;
			}

			if (exclusiveConsecutiveParts) {
				if (!isConsecutive(mw)) {
					continue;
				}
			}

			if (uniquePhrase) {
				if (!areAllPartsToUniquePhrase(mw)) {
					continue;
				}
			}

			// to make sure that a multiword which is the same with one from the confirmed
			// list is not created

			boolean isCreatedSuccesfully = true;
			for (Element e : mw) {
				if (getMultiWordContains((Word) e) != null) {
					isCreatedSuccesfully = false;
					break;
				}
			}

			if (!isCreatedSuccesfully) {
				continue;
			}

			multiWordsSet.add(mw);

			Printer.detailedDebug("\nMULTIWORD creation: " + mw.toString());
		}
	}

	public Vector<Element> getEqualOf(MultiWord lexMultiWord) {

		Vector<Element> retVector = new Vector<Element>();

		for (Element e : getWords()) {
			if (areEqual(e, lexMultiWord)) {
				retVector.add(e);
			}
		}

		return retVector;
	}

	/**
	 * Worked example: elements at positions 2 and 5 of getWords give 3, whichever argument comes
	 * first. If either element is missing, the result is 0.
	 */
	public int distanceOfElements(Element element1, Element element2) {
		if (element1 == element2) {
			return 0;
		}

		int position = -1;
		int firstElementPos = -1;
		for (Element current : getWords()) {
			position++;
			if ((current == element1) || (current == element2)) {
				if (firstElementPos == -1) {
					firstElementPos = position;
				} else {
					return position - firstElementPos;
				}
			}
		}

		return 0;
	}

	/**
	 * This is a linear identity search over every part of every multiword. setMultiWords does not
	 * check for overlap, so with overlapping sets the set's iteration order decides which
	 * multiword is returned.
	 */
	public MultiWord getMultiWordContains(Word word) {
		for (MultiWord mw : multiWordsSet) {
			for (Element e : mw.getElements()) {
				if (e == word) {
					return mw;
				}
			}
		}
		return null;
	}

	/**
	 * After removal, the former parts show up again as single words in getWords.
	 */
	public void removeMultiWord(Element multiWord) {
		multiWordsSet.remove(multiWord);
	}

	public Vector<MultiWord> removeAllMultiWords() {
		Vector<MultiWord> removedElement = new Vector<MultiWord>();
		removedElement.addAll(multiWordsSet);
		multiWordsSet.clear();
		return removedElement;
	}

	public Vector<MultiWord> getAllMultiWords() {
		Vector<MultiWord> removedElement = new Vector<MultiWord>();
		removedElement.addAll(multiWordsSet);
		return removedElement;
	}

	public void setMultiWords(Vector<MultiWord> multiWords) {
		multiWordsSet.clear();
		multiWordsSet.addAll(multiWords);
	}

	/**
	 * Lemmas are always compared, ignoring case. Form combinations are tried only when
	 * LEXICON_CHECK_TOKENS is set.
	 */
	public static boolean areEqual(Element element, MultiWord lexiconMW) {

		if ((element instanceof Word) && (lexiconMW.size() == 1)) {
			Word wordOfSent = (Word) element;
			Word wordOfLex = (Word) lexiconMW.getElement(0);

			// always check lemmas
			if (wordOfSent.getLemma().equalsIgnoreCase(wordOfLex.getLemma())) {
				return true;
			} else if (!Constants.LEXICON_CHECK_TOKENS) {
				return false;
			}

			if (wordOfSent.getLemma().equalsIgnoreCase(wordOfLex.getForm())) {
				return true;
			}

			if (wordOfSent.getForm().equalsIgnoreCase(wordOfLex.getLemma())) {
				return true;
			}

			if (wordOfSent.getForm().equalsIgnoreCase(wordOfLex.getForm())) {
				return true;
			}

			return false;

		} else if ((element instanceof MultiWord) && (lexiconMW.size() > 1)) {
			MultiWord multiWord = (MultiWord) element;

			if (multiWord.size() != lexiconMW.size()) {
				return false;
			}

			for (int i = 0; i < multiWord.size(); i++) {
				Word wordOfSent = (Word) multiWord.getElement(i);
				// Each lexicon part is wrapped in a one-part MultiWord so that the single-word
				// branch does the part comparison.
				MultiWord multiWordOfLex = new MultiWord(lexiconMW.getElement(i).getId());
				multiWordOfLex.addToVector(lexiconMW.getElement(i));

				if (!areEqual(wordOfSent, multiWordOfLex)) {
					return false;
				}

			}

			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {

		// Unlike getWords, no set is used here, so a multiword is appended once for each of its
		// parts.
		StringBuffer sb = new StringBuffer();
		for (Element e : getMWs()) {
			if (e instanceof MultiWord) {
				sb.append("{");
				for (Element mwEl : ((MultiWord) e).getElements()) {
					sb.append(mwEl.toString() + " ");
				}

				sb.append("} ");
			} else {
				sb.append(e.toString() + " ");
			}
		}

		return sb.toString();
	}

	@Override
	public MultiWordSent clone() {
		// The copy is rebuilt from the source sentence, and only the multiword set is cloned on
		// top of it.
		MultiWordSent cloneSent = new MultiWordSent(sent);

		for (MultiWord mw : multiWordsSet) {
			cloneSent.multiWordsSet.add(mw.clone());
		}

		return cloneSent;
	}

	/**********************************************************************************************
	 * PRIVATE METHODS
	 **********************************************************************************************/

	private Phrase getPreviousPhrase(Phrase element) {
		if (element == null) {
			return null;
		}

		for (int index = 1; index < super.getPhrases().size(); index++) {
			Phrase curPhrase = (Phrase) super.getPhrases().get(index);
			if (curPhrase == element) {
				return (Phrase) super.getPhrases().get(index - 1);
			}
		}

		return null;
	}

	/**
	 * convert clauses to their elements and removes the clauses from the vector of
	 * elements
	 * 
	 * @param sent
	 *            a sentence
	 * @return a vector of words or multiwords
	 */
	private Vector<Element> removeClauses(Sentence sent) {
		// Only one level of clauses is flattened. The contents of a clause are added as they are.
		Vector<Element> elements = new Vector<Element>();

		for (Element e : sent.getElements()) {
			if (e instanceof Clause) {
				elements.addAll(((Clause) e).getElements());
			} else {
				elements.add(e);
			}
		}

		return elements;
	}

	private Vector<Element> getMWs() {

		Vector<Element> retVector = new Vector<Element>();

		for (Word w : super.getWordList()) {
			if (w.toTokenString().equals("")) {
				continue;
			}

			if (getMultiWordContains(w) != null) {
				retVector.add(getMultiWordContains(w));
			} else {
				retVector.add(w);
			}
		}

		return retVector;
	}

	/**
	 * Searches for a multiword in the current sentence. The searching is performed
	 * over the words of the UniSent that have not been included in multiwords,
	 * matching their lemmas against the parts of the given multiword.
	 * 
	 * @param multiWord
	 *            the multiword that you search for
	 * @return all the multiwords found in the sentence
	 */
	private Vector<MultiWord> getAllMultiWords(MultiWord multiWord) {

		// This is a greedy scan. The index into the lexicon parts stays in range because the
		// partial match is cleared once it is full. A mismatching lemma that equals the first
		// lexicon lemma restarts the match. Any other mismatch keeps it, so gaps are allowed. For
		// example, "in case of" is found in "in the case of". MultiWord elements are skipped
		// without breaking a partial match.
		Vector<Word> sentenceParts = new Vector<Word>();
		Vector<MultiWord> multiWords = new Vector<MultiWord>();

		if (multiWord.size() < 1) {
			return multiWords;
		}

		Word firstLexWord = (Word) multiWord.getElement(0);

		for (Element e : getWords()) {

			if (!(e instanceof Word)) {
				continue;
			}

			Word translationWord = (Word) multiWord.getElements().get(sentenceParts.size());
			Word sentenceWord = (Word) e;

			if (sentenceWord.getLemma().equalsIgnoreCase(translationWord.getLemma())) {
				sentenceParts.add(sentenceWord);
				if (multiWord.size() == sentenceParts.size()) {
					MultiWord newMultiWord = new MultiWord(sentenceParts.firstElement().getId());
					for (Word sentencePart : sentenceParts) {
						newMultiWord.addToVector(sentencePart);
					}
					multiWords.add(newMultiWord);
					sentenceParts.clear();
				}

			} else if (sentenceWord.getLemma().equalsIgnoreCase(firstLexWord.getLemma())) {
				sentenceParts.clear();
				sentenceParts.add(sentenceWord);
			}

		}

		return multiWords;
	}

	/**
	 * Returns true is it is a word, or the words constructing the multiword are
	 * consecutive. False otherwise.
	 */
	private boolean isConsecutive(Element e) {

		if (e instanceof MultiWord) {

			MultiWord mw = (MultiWord) e;
			// The first part is the starting point and is skipped in the loop. Each later part
			// must be exactly the next element of getWords. A committed multiword fails this test,
			// because its parts are not in getWords and getNextWord returns null.
			Element commonElement = mw.getElement(0);
			Element sentElement = mw.getElement(0);

			for (Element multiWordElement : mw) {

				if (commonElement == multiWordElement) {
					continue;
				}

				sentElement = getNextWord(sentElement);

				if (multiWordElement != sentElement) {
					return false;
				}
			}
			return true;

		} else {
			return true;
		}
	}

	/**
	 * Elements belong to only one phrase which contains one or more elements too.
	 * For instance "in case of X" is inside a phrase that also contains "mode of X",
	 * and the element "in case of" should be excluded from the task.
	 * 
	 * @return false if all the parts of the current element are not of the same
	 *         phrase, true otherwise
	 */
	private boolean areAllPartsToUniquePhrase(Element e) {

		// No phrase gives true. One phrase gives true unless some part is outside it. Two or more
		// phrases give false.
		if (getPhrasesOf(e).size() == 1) {
			if (e instanceof MultiWord) {

				if (hasPartOutsidePhrase((MultiWord) e)) {
					return false;

				}
			}
		} else if (getPhrasesOf(e).size() != 0) {
			return false;
		}

		return true;
	}

	private Phrase getPhraseOf(Word word) {

		if (word == null) {
			return null;

		}

		// This returns the first phrase that holds the word by identity.
		for (Element phrase : super.getPhrases()) {

			Vector<Element> phraseElements = ((Phrase) phrase).getElements();
			for (Element e : phraseElements) {
				if (e == word) {
					return (Phrase) phrase;
				}
			}
		}

		return null;
	}

	/**
	 * @return the corresponding element that belongs to MultiWordSent object or
	 *         null if it does not exist
	 * 
	 * @note if the given element is a Word and occurs inside a MultiWord instance,
	 *       the method returns the MultiWord instance. If a word occurs as a single
	 *       element inside the sentence, then this same word is returned.
	 */
	private Element toMultiWordSentenceElement(Element e) {

		if (!(e instanceof Word)) {
			return null;
		}

		if (getMultiWordContains((Word) e) != null) {
			return getMultiWordContains((Word) e);
		} else {
			for (Element element : getWords()) {
				if (element == e) {
					return e;
				}
			}
		}

		return null;

	}
}
