package iai.ui;

import iai.ProgramRun;

import java.io.File;
import java.util.Collections;

import org.junit.Assert;
import org.junit.Test;

public class UserAdaptationTest {

	@Test
	public void theUsersWordPairAndSentencePairsShowInTheTranslation() throws Exception {
		// a sentence pair with the word pair tree = Baum, two sentence pairs for the user's rules
		String input = "en\nde\nThe dog sees a tree.\nDer Hund sieht einen Baum.\ntree\nBaum\ny\n"
				+ "Today the man reads a book.\nHeute liest der Mann ein Buch.\n\n"
				+ "The cat sleeps.\nDie Katze schläft.\n\n\nToday the woman sees a tree.\nq\n";
		File userDir = new File("data/Grammars/en_de/10");
		try {
			ProgramRun run = ProgramRun.run(input, Collections.<String>emptyList(), "iai.ui.UserDialogue");
			Assert.assertEquals(run.err, 0, run.exitCode);
			// the user's word, and the verb second of the user's sentence pair
			Assert.assertTrue(run.err, run.err.contains("# Heute sieht die Frau einen Baum.\n"));
		} finally {
			if (userDir.isDirectory()) {
				for (File file : userDir.listFiles()) {
					file.delete();
				}
				userDir.delete();
			}
		}
	}
}
