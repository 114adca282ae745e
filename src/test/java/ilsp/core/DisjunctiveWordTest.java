/*
 * Checks how disjunctive words and the phrases, clauses and sentences holding them behave when
 * copied and expanded. Cloning must carry the phrase and clause ids. A phrase with a two-way
 * disjunctive word expands into one phrase per alternative. A multiword child is dropped when a
 * clause or sentence is expanded.
 */
package ilsp.core;

import org.junit.Assert;
import org.junit.Test;

public class DisjunctiveWordTest {

	@Test
	public void aCloneKeepsThePhraseAndClauseOfTheWord() {
		Word word = new Word(4, "Haus", "Haus", "NN");
		word.setPhraseID(7);
		word.setClauseID(3);
		DisjunctiveWord alternatives = new DisjunctiveWord(1);
		// cloneWord copies the ids from the given word, so phrase 7 and clause 3 must carry over
		// to the disjunctive word.
		alternatives.cloneWord(word);
		Assert.assertEquals(7, alternatives.getPhraseID());
		Assert.assertEquals(3, alternatives.getClauseID());
	}

	@Test
	public void expandKeepsTheFheadAndTheWordsBeforeANestedPhrase() {
		Phrase phrase = new Phrase(1, "PC");
		Word article = new Word(2, "das", "das", "ART");
		article.setfHead(true);
		phrase.addToVector(article);
		DisjunctiveWord house = new DisjunctiveWord(3);
		house.addToVector(new Word(3, "Haus", "Haus", "NN"));
		house.addToVector(new Word(3, "Heim", "Heim", "NN"));
		phrase.addToVector(house);
		phrase.addToVector(new Phrase(4, "PC"));
		// The two alternatives of house give two expanded phrases, and the second holds Heim; the
		// article flagged as function head stays the fhead of each copy.
		DisjunctivePhrase expanded = phrase.expand(null, null);
		Assert.assertEquals(2, expanded.size());
		Assert.assertEquals("das Heim", expanded.getElement(1).toLemmaString());
		Assert.assertEquals("das", ((Phrase) expanded.getElement(1)).getfHead().toLemmaString());
	}

	@Test
	public void aMultiwordChildIsSkippedWhenAClauseOrSentenceIsExpanded() {
		Clause clause = new Clause(1, 0, "MC");
		MultiWord multiword = new MultiWord(2);
		multiword.addToVector(new Word(2, "ins", "in", "APPRART"));
		clause.addToVector(multiword);
		clause.addToVector(new Word(3, "Haus", "Haus", "NN"));
		// Both translation collections are empty here, so only the structure of the result is
		// tested.
		java.util.Vector<Element> clauses = clause.translateDisj(new java.util.HashSet<WordTranslation>(),
				new java.util.HashMap<String, WordTranslation>());
		// The multiword ins is gone, so the first element left is Haus.
		Assert.assertEquals("Haus", clauses.get(0).toLemmaString());
		Sentence sentence = new Sentence(1, 0, "");
		sentence.addToVector(multiword);
		sentence.addToVector(new Word(3, "Haus", "Haus", "NN"));
		Assert.assertEquals("Haus", sentence.translateDisj(new java.util.HashSet<WordTranslation>(),
				new java.util.HashMap<String, WordTranslation>()).getElement(0).toLemmaString());
	}
}
