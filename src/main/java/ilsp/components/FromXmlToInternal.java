package ilsp.components;

import ilsp.core.Element;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Parses XML with SAX into an XmlCorpusHandler. Results are read from the public handler after
 * transformXML returns.
 */
public class FromXmlToInternal {
	
	private String sXml = null; 
	private InputSource xmlSource = null;
	public XmlCorpusHandler handler;
		
	public FromXmlToInternal(Element el, String elXML) {
		handler = new XmlCorpusHandler(el);
		sXml = elXML;		
	}

	public FromXmlToInternal(File fXML) {
		handler = new XmlCorpusHandler();
		xmlSource = new InputSource(fXML.toURI().toString());
	}

	public void transformXML() {
		try{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// If the factory does not recognise one of these features, setFeature throws and the
			// catch below ends the call without parsing.
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser saxParser = factory.newSAXParser();

			if (sXml == null) { 
				saxParser.parse(xmlSource, handler);
			} else {
				/*
				 * before parsing the input string with the xml corpus handler, there is sometimes a problem of including 
				 * the byte-order mark (BOM) at the beginning of the parsed input string. this problem is particular to 
				 * files that are encoded in utf-8 and need to be eliminated from the input string before starting 
				 * the parsing of the string
				*/
				sXml = sXml.replace("\uFEFF", "");
				// The string is already decoded, so the encoding declaration is not used for
				// decoding. Every U+FEFF was stripped above, not only a leading one.
				saxParser.parse(new InputSource(new StringReader(sXml)), handler);				
			}
		} catch (Exception e){
			// Any failure is printed and swallowed, so the handler may hold partial results or
			// none.
			e.printStackTrace();
		}
	}

}
