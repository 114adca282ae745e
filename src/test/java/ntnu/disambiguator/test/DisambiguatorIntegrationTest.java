/*
 * JUnit 4 runs setUp, testIAIIntegration and tearDown in that order; all three bodies are empty,
 * so the test ends as soon as it starts, and the throws clause only declares checked exceptions.
 */
package ntnu.disambiguator.test;

import com.almworks.sqlite4java.SQLiteException;

import iai.anno.AnnotationException;
import iai.components.TranslationException;
import iai.resources.ResourcesParseException;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DisambiguatorIntegrationTest {

	@Before
	public void setUp() throws Exception {
	}

	@Test
	public void testIAIIntegration() 
		throws IllegalArgumentException, 
		ResourcesParseException, 
		AnnotationException,
		IOException, 
		TranslationException, 
		SQLiteException
	{
	}

	@After
	public void tearDown() throws Exception {
	}
	

}
