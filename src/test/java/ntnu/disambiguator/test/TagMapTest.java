/*
 * Checks that TagMap maps a language plus a source tag to the single-letter tag expected for the
 * model, and that getInstance returns an object.
 */
package ntnu.disambiguator.test;

import iai.globals.Language;

import java.io.FileNotFoundException;

import ntnu.disambiguator.TagMap;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TagMapTest {

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testGetModelTag() throws FileNotFoundException {
		Assert.assertEquals("j", TagMap.getModelTag(Language.GERMAN, "adj"));
		Assert.assertEquals("v", TagMap.getModelTag(Language.GERMAN, "v*.full"));
		Assert.assertEquals("a", TagMap.getModelTag(Language.ENGLISH, "adv"));
		Assert.assertEquals("v", TagMap.getModelTag(Language.ENGLISH, "vb"));
	}
	
	@Test
	public void testGetInstance() throws FileNotFoundException {
		// Only checks for non-null; whether repeated calls return the same instance is not tested.
		Assert.assertNotNull(TagMap.getInstance());
	}
}
