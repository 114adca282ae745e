/*
 * Drives UserDialogue as a program of its own through standard input and checks the "# " lines it
 * writes to standard error. The first two input lines choose source and target language, and "q"
 * ends the dialogue with a farewell.
 */
package iai.ui;

import iai.ProgramRun;

import java.io.File;
import java.util.Collections;

import org.junit.Assert;
import org.junit.Test;

public class UserDialogueTest {

	@Test
	public void translatesEachLineAfterTheLanguagesAreChosen() throws Exception {
		// An empty line follows "en" and "de". Each sentence line after it is translated in turn,
		// and "q" stops the loop.
		ProgramRun run = ProgramRun.run("en\nde\n\nThe man reads a book today.\nThe cat sleeps.\nq\n",
				Collections.<String>emptyList(), "iai.ui.UserDialogue");
		Assert.assertEquals(run.err, 0, run.exitCode);
		Assert.assertTrue(run.err, run.err.contains("# Der Mann liest heute ein Buch.\n"));
		Assert.assertTrue(run.err, run.err.contains("# Die Katze schläft.\n"));
		Assert.assertTrue(run.err, run.err.contains("# Goodbye!"));
	}

	@Test
	public void germanToEnglishWithTheUsersSentencePair() throws Exception {
		// The user's sentence pair can leave this folder behind. Deleting it in finally keeps
		// later runs on the home's rules.
		File userDir = new File("data/Grammars/de_en/10");
		try {
			ProgramRun run = ProgramRun.run("de\nen\nHeute liest die Frau ein Buch.\nThe woman reads a book today.\n"
					+ "\n\nHeute sieht der Mann den Hund.\nq\n", Collections.<String>emptyList(), "iai.ui.UserDialogue");
			Assert.assertEquals(run.err, 0, run.exitCode);
			// the adverb goes to the end as in the user's pair, not before the subject as in the home's rules
			Assert.assertTrue(run.err, run.err.contains("# The man sees the dog today.\n"));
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
