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
		alternatives.cloneWord(word);
		Assert.assertEquals(7, alternatives.getPhraseID());
		Assert.assertEquals(3, alternatives.getClauseID());
	}
}
