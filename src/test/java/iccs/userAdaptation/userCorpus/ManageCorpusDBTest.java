/*
 * Checks the user corpus store under data/Corpora/RT_TL_UA. A demo program creates it and reads
 * two sentences back, and repeated createDB calls must keep inserts in one corpus. The folder is
 * deleted before and after each test so no run sees another run's data.
 */
package iccs.userAdaptation.userCorpus;

import iai.ProgramRun;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.Assert;
import org.junit.Test;

public class ManageCorpusDBTest {

	private static void delete(File dir) throws IOException {
		if (!dir.exists())
			return;
		try (Stream<java.nio.file.Path> files = Files.walk(dir.toPath())) {
			// Reverse order puts each path before its parent, so files and subfolders go before
			// the folder holding them.
			files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
		}
	}

	@Test
	public void testCreateCorpusStoresTheXmlCorpusAndReadsItBack() throws Exception {
		File corpus = new File("data/Corpora/RT_TL_UA");
		delete(corpus);
		try {
			ProgramRun run = ProgramRun.run("iccs.userAdaptation.test.testCreateCorpus");
			Assert.assertEquals(run.err, 0, run.exitCode);
			Assert.assertTrue(run.out, run.out.contains("has been created succesfully in data/Corpora/RT_TL_UA\n"));
			Assert.assertTrue(run.out, run.out.contains("Found sentenceNC1(Der Mann) VC2(liest) NC3(ein Buch) .\n"
					+ "Found sentenceNC1(Die Katze) VC2(schläft) .\n"));
			Assert.assertTrue(new File(corpus, "TL.db").isFile());
		} finally {
			delete(corpus);
		}
	}

	@Test
	public void aSecondInsertOfThePairGoesToTheSameCorpus() throws Exception {
		File corpus = new File("data/Corpora/RT_TL_UA");
		delete(corpus);
		try {
			ManageCorpusDB db = ManageCorpusDB.getInstance();
			for (int id = 1; id <= 2; id++) {
				// createDB runs again before the second insert. Both sentences must land in one
				// corpus, and no nested RT_TL_UA folder may appear.
				ManageCorpusDB.createDB("RT", "TL", null);
				db.insert("u1", "<sent id=\"" + id + "\"><phrase id=\"1\" type=\"NC\">"
						+ "<word id=\"1\" token=\"Haus\" lemma=\"Haus\" tag=\"NN\" head=\"y\" fhead=\"y\"/></phrase></sent>", "RT");
			}
			Assert.assertEquals(2, db.retrieveSentence("u1", "RT").size());
			Assert.assertFalse(new File(corpus, "RT_TL_UA").exists());
		} finally {
			delete(corpus);
		}
	}
}
