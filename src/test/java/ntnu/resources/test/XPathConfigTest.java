/*
 * Checks that a default XPathConfig answers an XPath query against its configuration.
 */
package ntnu.resources.test;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import ntnu.resources.XPathConfig;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.xml.sax.SAXException;

public class XPathConfigTest {

	@Before
	public void setUp() throws Exception {

	}

	@After
	public void tearDown() throws Exception {

	}

	@Test
	public void test() 
			throws XPathExpressionException, ParserConfigurationException, SAXException, IOException
	{
		XPathConfig conf = new XPathConfig();
		
		// Expects the useWsm text of the langPair with source EN and target DE to be the string
		// true.
		Assert.assertEquals(conf.query("//langPair[@source='EN' and @target='DE']/useWsm/text()"), "true");
	}

}
