/*
 * Rewrites a token by scanning it left to right and, at each position, replacing the longest
 * prefix matched by any loaded rule with that rule's target. Characters that no rule matches are
 * copied one at a time. Rules come from an XML file: loadAttributes parses each transliteration
 * element into a Transliteration holding its replacement strings and a single target, and appends
 * it to the shared list that transliterate and getTransliteration read. The class is a
 * process-wide singleton, so loadAttributes must run before transliterate for any rule to apply,
 * and each further call appends more rules.
 */
package ilsp.phraseAligner.resources;

import ilsp.phraseAligner.global.StringSizeCompare;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Transliterator {

	/**
	 * Declaring the field volatile makes the instance created by the double-checked creation in
	 * getInstance visible across threads.
	 */
	private static volatile Transliterator INSTANCE = null; 
	
	private ArrayList<Transliteration> list = new ArrayList<>();
	
	private Transliterator() {
		 list = new ArrayList<>();
	}
	
	public static synchronized Transliterator getInstance() {
		if(INSTANCE == null) {
			synchronized(Transliterator.class) {
				if(INSTANCE == null)
					INSTANCE = new Transliterator();
			}
		}
		return INSTANCE;
	}
	
	/**
	 * A path that does not exist is ignored and leaves the rule list unchanged; a file that exists
	 * but fails to parse ends the process inside ParseXML.
	 */
	public void loadAttributes(final String pathFile){
		if (new File(pathFile).exists()) {
			ParseXML parseXML = new ParseXML(pathFile);
			parseXML.parse();
		}
		
	}
	
	public String transliterate(String token) {
		
		StringBuffer transliteratedString = new StringBuffer(); 
		// i indexes the next unconsumed character, and every step advances it by at least one,
		// because a rule is only chosen when its matched prefix is non-empty. For "tha" with a
		// rule matching "th" to X, "th" gives X and sets i to 2, then "a" has no match and is
		// copied, giving "Xa".
		int i = 0;
		do {
			String subToken = token.substring(i);
			Transliteration transliteration = getTransliteration(subToken);
			if(transliteration == null) {
				transliteratedString.append(subToken.subSequence(0, 1));
				i++;
			} else {
				transliteratedString.append(transliteration.target);
				// The rule's prefix is matched again here to learn how many input characters its
				// target covered.
				String repl = transliteration.getEqualReplacement(subToken);
				i += repl.length();
			}
		} while(i<token.length());
		return transliteratedString.toString();
	}
	
	/**
	 * Returns the rule whose matched prefix of token is longest, or null if none matches. On equal
	 * lengths the earlier rule in load order wins, since only a strictly longer match replaces the
	 * current choice.
	 */
	private Transliteration getTransliteration(String token) {
		Transliteration transliteration = null;
		for(Transliteration tr: list) {
			if(transliteration == null) {
				if(tr.getEqualReplacement(token).length()>0)
					transliteration = tr;
			} else if(tr.getEqualReplacement(token).length() > transliteration.getEqualReplacement(token).length()) {
				transliteration = tr;
			}
		}
		return transliteration;
	}
	
	private class Transliteration {
		
		private Vector<String> replacement;
		private String target;
		
		public void setReplacementStrings(Vector<String> replacement) {
			// The sort fixes the order in which getEqualReplacement tries the strings, so which
			// matching prefix is found first depends on StringSizeCompare.
			Collections.sort(replacement, new StringSizeCompare());
			this.replacement = replacement;
		}
		
		public void setTargetString(Vector<String> target) {
			// Each rule needs exactly one target element; any other count ends the process.
			if (target.size()!=1){
				System.out.print("ERROR: Translitaration file is corrupted.Program will exit.");
				System.exit(0);
			}
			this.target = target.firstElement();
		}
		
		/**
		 * Returns the first replacement, in sorted order, that sub starts with, or the empty
		 * string when none does; callers treat length zero as no match.
		 */
		public String getEqualReplacement(String sub) {
			Iterator iterator = replacement.iterator();
			String string;
			do {
				if(!iterator.hasNext())
					return "";
				string = (String)iterator.next();
			} while(!sub.startsWith(string));
			return string;
		}
		
		@Override
		public String toString() {
			StringBuffer buffer = new StringBuffer();
			for (String s: replacement) {
				buffer.append(s+ ", ");
			}
			return buffer.toString() +" --> " + target;
		}
	}
	
	private class ParseXML {

		private String filePath;
		private final static String transliterateAttributesName = "transliteration";
		private final static String replacementName = "replacement";
		private final static String targetName = "target";
		
		public ParseXML(String filePath){
			this.filePath = filePath;
		}
		
		public void parse(){
			
			//parse the xml file and get the dom object
			Document dom = parseXmlFile();
			//get each transliteration element and create an object
			parseDocument(dom);
		}

		private Document parseXmlFile(){
			Document dom = null;
			//get the factory
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {

				//do not resolve external entities or DTDs
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				//Using factory get an instance of document builder
				DocumentBuilder db = dbf.newDocumentBuilder();
				//parse using builder to get DOM representation of the XML file
				dom = db.parse(filePath);

			}catch(ParserConfigurationException pce) {
				pce.printStackTrace();
			}catch(SAXException se) {
				se.printStackTrace();
			}catch(IOException ioe) {
				ioe.printStackTrace();
			}
			// Each of the caught failures leaves dom null, which ends the process here, so
			// parseDocument never receives null.
			if (dom==null){
				System.out.print("ERROR: "+"Translitaration file" +": "+filePath+" is corrupted.Program will exit.");
				System.exit(0);
			}
				
			return dom;
		}

		private void parseDocument(Document dom){

			//get the root element
			Element docEle = dom.getDocumentElement();

			//get a nodelist of <transliteration> elements
			NodeList nl = docEle.getElementsByTagName(transliterateAttributesName);
			if(nl != null && nl.getLength() > 0) {
				for(int i = 0 ; i < nl.getLength();i++) {

					//get the emlement
					Element el = (Element)nl.item(i);

					//create the transliteration object
					setupObject(el);
				}
			}
		}

		/**
		 * Reads the replacement and target values of a transliteration
		 * element and adds a transliteration object to the list
		 * @param empEl
		 */
		
		private void setupObject(Element empEl) {
			Transliteration transliteration = new Transliteration();
			transliteration.setReplacementStrings(getTextValue(empEl, replacementName));
			transliteration.setTargetString(getTextValue(empEl, targetName));
			list.add(transliteration);
		}


		/**
		 * Takes an xml element and the tag name, looks for the tags and
		 * returns the text content of each of them
		 * @param ele
		 * @param tagName
		 * @return
		 */
		private Vector<String> getTextValue(Element ele, String tagName) {
			Vector<String> retVector = new Vector<>();
			String textVal = null;
			NodeList nl = ele.getElementsByTagName(tagName);
			if(nl != null && nl.getLength() > 0) {
				for(int i = 0 ; i < nl.getLength();i++) {

					Element el = (Element)nl.item(i);
					// Only the first child node's value is read, and an element with no children
					// yields the empty string; getElementsByTagName matches descendants at any
					// depth, not just direct children.
					textVal = el.hasChildNodes() ? el.getFirstChild().getNodeValue() : "";
					retVector.add(textVal);
				}
			} else
				return retVector;
			return retVector;
		}

	}
	
	
}
