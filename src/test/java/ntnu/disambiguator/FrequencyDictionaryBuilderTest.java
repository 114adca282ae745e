/*
 * Points the four list-path fields of FrequencyDictionaryBuilder and the four database-path fields
 * of FrequencyDictionary at a temporary directory, runs the builder's main, and reads counts back
 * through FrequencyDictionary. These are shared static fields, so their prior values are saved
 * first and put back in finally, and then the temporary files are deleted. A second main call on
 * the databases it just made must throw a RuntimeException and leave the stored counts unchanged.
 */
package ntnu.disambiguator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Assert;
import org.junit.Test;

public class FrequencyDictionaryBuilderTest {

	/**
	 * Writes the lines as UTF-8 into a file of the given name in dir and returns its path, ready
	 * to be assigned to a list field.
	 */
	private static String list(File dir, String name, String lines) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), lines.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	/**
	 * Opens the database for a single lookup and disposes of it in finally, so each check releases
	 * the database before the next one opens the same path.
	 */
	private static int lookup(String db, String lemma) throws Exception {
		FrequencyDictionary dict = new FrequencyDictionary(new File(db));
		try {
			return dict.lookup(lemma);
		} finally {
			dict.dispose();
		}
	}

	@Test
	public void mainBuildsTheFourDatabasesOnceFromTheListsItsFieldsName() throws Exception {
		// Prior paths are captured here so the finally block can restore them.
		String[] lists = { FrequencyDictionaryBuilder.deTenTenLemmaFreqPath, FrequencyDictionaryBuilder.deTenTenLemPosFreqPath,
				FrequencyDictionaryBuilder.enTenTenLemmaFreqPath, FrequencyDictionaryBuilder.enTenTenLemPosFreqPath };
		String[] dbs = { FrequencyDictionary.deTenTenLemmaDBPath, FrequencyDictionary.deTenTenLemPosDBPath,
				FrequencyDictionary.enTenTenLemmaDBPath, FrequencyDictionary.enTenTenLemPosDBPath };
		File dir = Files.createTempDirectory("freqs").toFile();
		try {
			// The third field of each line is the count: 120 + 30 gives 150 for the folded key,
			// while Garten's 8 is not stored.
			FrequencyDictionaryBuilder.deTenTenLemmaFreqPath = list(dir, "de-lemma", "1 Haus 120\n2 haus 30\n3 Garten 8\n");
			FrequencyDictionaryBuilder.deTenTenLemPosFreqPath = list(dir, "de-lempos", "1 Haus/n 120\n");
			FrequencyDictionaryBuilder.enTenTenLemmaFreqPath = list(dir, "en-lemma", "1 house 99\n");
			FrequencyDictionaryBuilder.enTenTenLemPosFreqPath = list(dir, "en-lempos", "1 house/n 99\n");
			FrequencyDictionary.deTenTenLemmaDBPath = dir + "/deTenTenLemma-db";
			FrequencyDictionary.deTenTenLemPosDBPath = dir + "/deTenTenLemPos-db";
			FrequencyDictionary.enTenTenLemmaDBPath = dir + "/enTenTenLemma-db";
			FrequencyDictionary.enTenTenLemPosDBPath = dir + "/enTenTenLemPos-db";
			FrequencyDictionaryBuilder.main(new String[0]);
			// case folded and summed; counts of 10 and less left out
			Assert.assertEquals(150, lookup(FrequencyDictionary.deTenTenLemmaDBPath, "Haus"));
			// A key that was not stored reads back as 0.
			Assert.assertEquals(0, lookup(FrequencyDictionary.deTenTenLemmaDBPath, "garten"));
			// The lemma/POS key is looked up in lower case even though the list spells it Haus/n.
			Assert.assertEquals(120, lookup(FrequencyDictionary.deTenTenLemPosDBPath, "haus/n"));
			Assert.assertEquals(99, lookup(FrequencyDictionary.enTenTenLemmaDBPath, "house"));
			Assert.assertEquals(99, lookup(FrequencyDictionary.enTenTenLemPosDBPath, "house/n"));
			try {
				FrequencyDictionaryBuilder.main(new String[0]);
				Assert.fail("a database that exists is not built again");
			} catch (RuntimeException e) {
				// The lower-case key also gives 150 after the failed rebuild, so the existing
				// database was left as built.
				Assert.assertEquals(150, lookup(FrequencyDictionary.deTenTenLemmaDBPath, "haus"));
			}
		} finally {
			FrequencyDictionaryBuilder.deTenTenLemmaFreqPath = lists[0];
			FrequencyDictionaryBuilder.deTenTenLemPosFreqPath = lists[1];
			FrequencyDictionaryBuilder.enTenTenLemmaFreqPath = lists[2];
			FrequencyDictionaryBuilder.enTenTenLemPosFreqPath = lists[3];
			FrequencyDictionary.deTenTenLemmaDBPath = dbs[0];
			FrequencyDictionary.deTenTenLemPosDBPath = dbs[1];
			FrequencyDictionary.enTenTenLemmaDBPath = dbs[2];
			FrequencyDictionary.enTenTenLemPosDBPath = dbs[3];
			for (File file : dir.listFiles())
				file.delete();
			dir.delete();
		}
	}
}
