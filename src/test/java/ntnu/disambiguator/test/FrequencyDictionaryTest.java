/*
 * Checks the in-memory frequency dictionary built from a test data file: one test checks its entry
 * count, the other checks the counts looked up for single words. Each test builds its own
 * dictionary and disposes it at the end.
 */
package ntnu.disambiguator.test;

import com.almworks.sqlite4java.SQLiteException;

import java.io.File;
import java.io.FileNotFoundException;

import ntnu.disambiguator.FrequencyDictionary;
import ntnu.disambiguator.FrequencyDictionaryBuilder;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class FrequencyDictionaryTest {

	public static String testFreqs = "data/Disambiguator/test/freq-test-data";
	
	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testMemoryDictionaryBuilder() throws FileNotFoundException, SQLiteException {
		FrequencyDictionary freqDict = FrequencyDictionaryBuilder.memoryFrequencyDictionary(new File(testFreqs));
		// The l suffix makes this assertEquals(long, long), so getLength is compared as a long.
		Assert.assertEquals(45l, freqDict.getLength());
		freqDict.dispose();
	}
	
	@Test
	public void testLookup() throws FileNotFoundException, SQLiteException {
		FrequencyDictionary freqDict = FrequencyDictionaryBuilder.memoryFrequencyDictionary(new File(testFreqs));
		Assert.assertEquals(369697, freqDict.lookup("universit\ufffdt"));
		Assert.assertEquals(205080, freqDict.lookup("institut"));
		Assert.assertEquals(0, freqDict.lookup("ba"));
		freqDict.dispose();
	}
}
