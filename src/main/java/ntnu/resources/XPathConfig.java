/*
 * Parses the configuration file once, in the constructor, into a DOM tree. Each query then runs an
 * XPath expression against that same tree.
 */
package ntnu.resources;

import iai.resources.Paths;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * The configuration file, queried with XPath.
 */
public class XPathConfig {
	private final Document config;

	public XPathConfig() throws ParserConfigurationException, SAXException, IOException {
		config = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(Paths.getConfigFilePath());
	}

	/**
	 * @return the text the expression selects in the configuration
	 */
	public String query(String xpath) throws XPathExpressionException {
		// Makes a new XPath object on every call; a string result gives the text of the first
		// selected node, or "" when nothing matches.
		return XPathFactory.newInstance().newXPath().evaluate(xpath, config);
	}
}
