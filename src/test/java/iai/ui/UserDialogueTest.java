package iai.ui;

import iai.ProgramRun;

import java.util.Collections;

import org.junit.Assert;
import org.junit.Test;

public class UserDialogueTest {

	@Test
	public void translatesEachLineAfterTheLanguagesAreChosen() throws Exception {
		ProgramRun run = ProgramRun.run("en\nde\n\nThe man reads a book today.\nThe cat sleeps.\nq\n",
				Collections.<String>emptyList(), "iai.ui.UserDialogue");
		Assert.assertEquals(run.err, 0, run.exitCode);
		Assert.assertTrue(run.err, run.err.contains("# Der Mann liest heute ein Buch.\n"));
		Assert.assertTrue(run.err, run.err.contains("# Die Katze schläft.\n"));
		Assert.assertTrue(run.err, run.err.contains("# Goodbye!"));
	}
}
